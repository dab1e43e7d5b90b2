/*
 * Builds and sends HSM host commands for IPEK keys, keeping each key in the matching storage
 * scheme. derive asks for a new IPEK to be generated from a named BDK and the key's initial KSN
 * with an A0 request, stores the returned value under the key store key, then generates check
 * digits. exportUnderPublicKey wraps the IPEK under an RSA public key with a GK request and can
 * also sign the result with a private key. Both methods validate the key and check storage schemes
 * first, then add either key block fields or legacy fields depending on the IPEK's storage scheme.
 * Both send through sendAndReceive and pass every response to processResponseAndErrorCode, which
 * turns error codes into exceptions.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.DesIpek;
import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyExtendedData;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyType;
import belvidor.realtime.sdk.crypto.EPkiPaddingMode;
import belvidor.realtime.sdk.crypto.EPkiSignatureHashAlgo;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesIpekImpl;
import belvidor.realtime.sdk.crypto.KeyBlockTemplate;
import belvidor.realtime.sdk.crypto.OAEPaddingConfig;
import belvidor.realtime.sdk.crypto.Parity;
import belvidor.realtime.sdk.crypto.PkiKey;
import belvidor.realtime.sdk.crypto.PkiPrivateKey;
import belvidor.realtime.sdk.crypto.PkiPublicKey;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoConfigError;
import belvidor.realtime.sdk.crypto.XCryptoImplError;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XKeyEmpty;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.crypto.XKeyParityError;
import belvidor.realtime.sdk.crypto.XKeyStorageSchemeError;
import belvidor.realtime.sdk.crypto.XKeyTypeError;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Contains the Racal-specific implementations of IDesIpekImpl.
 */
public class RG7000DesIpekImpl extends RG7000DesKeyImpl implements IDesIpekImpl {

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.crypto.IDesIpekImpl#derive(belvidor.realtime.sdk.crypto.DesIpek, belvidor.realtime.sdk.crypto.ICryptoConnection)
	 */
	public void derive(DesIpek key, ICryptoConnection connection) throws XCrypto {
		DesKeyContents contents = key.getContents();
		// Validation runs before any field is read or any request is built, so a bad key fails
		// without HSM traffic.
		verifyDesKeyContents(contents);
		
		DesKeyContents derivation_key     = null;
		DesKeyLength   key_length         = contents.getLength();
		// The same extended data as contents; it must hold the DesKey:IKSN and DesKey:BdkName
		// entries read below.
		DesKeyExtendedData extended_data  = key.getContents().getExtendedData();
		
        //Field value defaults for the A0 command
        String mode                       = "A";
		String bdk                        = null;
		String ksn                        = null;
		String derive_key_mode            = DeriveKeyMode._0_DUKPT;
		String derivation_key_name        = null;
		
		// Only the first 15 characters of the stored IKSN are sent, so a 20-character value loses
		// its last 5. A value shorter than 15 makes substring throw
		// StringIndexOutOfBoundsException.
		ksn                        = extended_data.get("DesKey:IKSN").substring(0, 15);
		derivation_key_name        = extended_data.get("DesKey:BdkName");
		// The BDK is looked up by the name held on the IPEK. It must have a storage scheme,
		// because its value is sent in LMK form as the DUKPT master key.
		derivation_key             = new DesKeyContents(derivation_key_name);

        if (derivation_key.getStorageScheme() == NO_KEY_SCHEME) {
        	throw new XCryptoConfigError("Invalid storage scheme specified for BDK derivation key '" + derivation_key_name 
        			   + "'. The storage scheme must be set to 1 or 2 (enabled) to derive an IPEK key.");
        }
        // The IPEK and the BDK must agree on storage scheme before the BDK value is fetched; the
        // string is only the operation text for the exception.
        failIfIncompatibleStorageSchemes(contents, derivation_key, "Generate random value for key");
        
        // The BDK converted to its form under the LMK; it is sent as DUKPT_MASTER_KEY below.
        bdk = getKeyUnderLmk(derivation_key);

		RG7000Request req = new RG7000Request(CommandCode.A0_GENERATE_KEY);
		req.putField(FieldName.MODE, mode);

		String key_type            = null;
		KeyScheme key_scheme_lmk   = null;
		
		// Key block storage sends key type "FFF" with the key block LMK scheme. Otherwise the key
		// type comes from the key and the scheme from its length.
		if (USE_TKB_FORMAT == contents.getStorageScheme()) {
			key_type        = "FFF";
			key_scheme_lmk  = KeyScheme.THALES_KEY_BLOCK;
		} else {
			key_type        = getRG7000KeyType(key);  
			key_scheme_lmk  = getKeySchemeLmk(key_length);
		}
		req.putField(FieldName.KEY_TYPE, key_type); 
		req.putField(FieldName.KEY_SCHEME_LMK, key_scheme_lmk);
		
		//Optional fields
		if ("A".equals(mode)) {
			req.putField(FieldName.DERIVE_KEY_MODE, derive_key_mode);
		}
        if (DeriveKeyMode._0_DUKPT.equals(derive_key_mode)) {
			req.putField(FieldName.DUKPT_MASTER_KEY_TYPE, KeyType._1_BDK_TYPE_I_BIDIRECTIONAL);
			req.putField(FieldName.DUKPT_MASTER_KEY, bdk);
			req.putField(FieldName.IKSN, ksn);
		}
		
		// Key block requests add the LMK identifier, filled with '0' to two characters, followed
		// by the key block header fields. Key usage always comes from getKeyUsage, and both key
		// version and optional block count are fixed at "00".
		if (RG7000DesKeyImpl.USE_TKB_FORMAT == contents.getStorageScheme()) {
			req.putField(FieldName.LMK_ID_DELIMITER, "%");
		    req.putField(FieldName.LMK_IDENTIFIER, Pack.resize(String.valueOf(RG7000Msg.getThalesKeyBlockLmkId()), 2, '0', false));

		    req.putField(FieldName.DELIMITER2, "#");
		    String key_usage = getKeyUsage(key);
			req.putField(FieldName.KEY_USAGE, key_usage);
			
			req.putField(FieldName.ALGORITHM, getAlgorithm(key_length));
			req.putField(FieldName.MODE_OF_USE, getModeOfUse(contents, key_usage));
			req.putField(FieldName.KEY_VERSION_NUMBER, "00");
			req.putField(FieldName.EXPORTABILITY, getExportability(contents));
			req.putField(FieldName.NR_OPTIONAL_BLOCKS, "00");
		}
		
		//Sending, receiving and responding to the request
		RG7000Response rsp = sendAndReceive(key, req, connection);
		// The response command code is checked before the error code, so a wrong response type is
		// reported even if its error code is 00.
		processResponseAndErrorCode(req, rsp, contents);
		String key_under_lmk = rsp.getField(FieldName.KEY_UNDER_LMK); 

		// The key scheme indicator is removed from the HSM's value before it is stored as the
		// value under the key store key. Check digits are generated only after that value is set
		// on the contents the key returns.
		contents.setValueUnderKsk(removeKeySchemeIndicator(key_under_lmk));
		generateCheckDigits(key, connection, 0);
		
		// Clearing the parent-encrypted value leaves the key held only in key store key form.
		contents.setValueUnderParent(null); //We generate the key under the key store key in RACAL local master key format
	}
	
    /* (non-Javadoc)
     * @see belvidor.realtime.sdk.crypto.IDesIpekImpl#exportUnderPublicKey(belvidor.realtime.sdk.crypto.PkiPublicKey, belvidor.realtime.sdk.crypto.EPkiPaddingMode, belvidor.realtime.sdk.crypto.OAEPaddingConfig, belvidor.realtime.sdk.crypto.KeyBlockTemplate, belvidor.realtime.sdk.crypto.EPkiSignatureHashAlgo, byte[], byte[], belvidor.realtime.sdk.crypto.PkiPrivateKey, belvidor.realtime.sdk.crypto.DesIpek, belvidor.realtime.sdk.crypto.ICryptoConnection)
     */
    public DesIpek.ExportedKeyData exportUnderPublicKey
    	(
    		PkiPublicKey 		public_key, 
    		EPkiPaddingMode 	padding_mode,
    		OAEPaddingConfig 	oaep_config,
    		KeyBlockTemplate 	key_block,
    		EPkiSignatureHashAlgo	hash_algo,
    		byte[] 				header_block,
    		byte[] 				footer_block,
    		PkiPrivateKey 		private_key,
    		DesIpek 			key,
    		ICryptoConnection 	connection 
    	)
    	throws XCrypto
    {
    	// A non-null private key is the only switch for signing; hash_algo and the header and
    	// footer blocks are read only in that case.
    	boolean generate_signature   		  = (private_key != null);
    	DesKeyContents ipek_contents          = key.getContents();
    	// lmk_type_flag becomes the message header at the end of the request: "1" for key block
    	// storage, "0" otherwise.
    	boolean use_thales_keyblocks          = USE_TKB_FORMAT == ipek_contents.getStorageScheme();
    	String lmk_type_flag                  = "0";
        if (use_thales_keyblocks) lmk_type_flag = "1";
        
        verifyDesKeyContents(ipek_contents);
        
        // The public key is checked using its public-key storage scheme and the private key using
        // its private-key scheme, so each half of a key pair is checked on its own.
        failIfIncompatibleStorageSchemes(ipek_contents, public_key, "Export Under Parent Key", true);
        if (generate_signature) failIfIncompatibleStorageSchemes(ipek_contents, private_key, "Export Under Parent Key", false);	

    	DesKeyLength key_length               = key.getKeyLength();
    	String key_length_specifier           = null;
    	RG7000PkiKeyPairCryptoValues key_crypto_values = new RG7000PkiKeyPairCryptoValues(); //For cracking the store internal keypair representation
    	
    	// Maps storage and length to the DES key flag: key block gives "F", and single, double and
    	// triple give "0", "1" and "2". Any other length throws XKeyLengthError before anything is
    	// sent.
    	if (use_thales_keyblocks) {
    		key_length_specifier = "F";
    	} 
    	else if (DesKeyLength.SINGLE.equals(key_length)) {
		    key_length_specifier = "0";
		} else if (DesKeyLength.DOUBLE.equals(key_length)) {
	    	key_length_specifier = "1";
		} else if (DesKeyLength.TRIPLE.equals(key_length)) {
			key_length_specifier = "2";
		} else {
			//This type of key is implemented/supported by the Racal class, but the machine does not support this type of key (shouldn't reach here)
			throw new XKeyLengthError(key.getName(), key_length);
		} 
    	
    	// The stored value is used as-is only when the key has no storage scheme; otherwise it is
    	// converted to its form under the LMK.
    	String key_under_lmk = ipek_contents.getValueUnderKsk();
    	if (ipek_contents.getStorageScheme() != NO_KEY_SCHEME) 	key_under_lmk = getKeyUnderLmk(ipek_contents);
    	
        // The check value length may be at most 8: a template with 8 passes, one with 9 throws
        // XInvalidData before the request is built.
        if (key_block.getCheckValueLength() > 8) {
        	throw new XInvalidData(key.getName(), "key_block", "The check value length (" + key_block.getCheckValueLength() 
        		+ ") specified in the key block provided is greater than 8, "
        		+ "the maximum supported on the " + HsmType.RACAL, "Export IPEK under Public Key");
        }
    	
    	// The four template numbers are sent as fixed-width '0'-filled fields of 4, 4, 2 and 4
    	// characters.
    	String key_block_template_length = Pack.resize(key_block.getKeyBlockLength() + "", 4, '0', false);
    	String key_offset                = Pack.resize(key_block.getKeyOffset() + "", 4, '0', false);
    	String check_value_length        = Pack.resize(Integer.toString(key_block.getCheckValueLength()), 2, '0', false);
    	String check_value_offset        = Pack.resize(Integer.toString(key_block.getCheckValueOffset()), 4, '0', false);
  
  	
		RG7000Request req = new RG7000Request(CommandCode.GK_EXPORT_KEY_UNDER_RSA_PUBLIC_KEY);
		req.putField(FieldName.ENCRYPTION_ID, "01");
		// OAEP adds the MGF1 function with the configured hash, the encoding parameters and a ';'
		// delimiter. PKCS#1 v1.5 adds only its identifier, and any other mode throws
		// XSoftwareFailure.
		switch (padding_mode) {
			case OAEP:
				String encoding_parameters_length     = Pack.resize(Integer.toString(oaep_config.getEncodingParametersLength()), 2, '0', false);
				
				req.putField(FieldName.PAD_MODE_ID, PadModeIdentifier._02_OAEP);
				req.putField(FieldName.MASK_GENERATION_FUNCTION, MaskGenerationFunction._01_MGF1);
				req.putField(FieldName.MGF_HASH_FUNCTION, oaep_config.getMaskGenerationHashAlgorithm());
				req.putField(FieldName.OAEP_ENC_PARAMS, oaep_config.getEncodingParameters());
				req.putField(FieldName.DELIMITER2, ";");
				break;
			case PKCS1_V1_5:
				req.putField(FieldName.PAD_MODE_ID, PadModeIdentifier._01_PKCS);
				break;
			default:
				throw new XSoftwareFailure("Illegal padding mode specified.");
		}
		// Legacy storage sends the IPEK key type; key block storage sends "FFFF" in the same
		// field.
		if (!use_thales_keyblocks) {
			req.putField(FieldName.KEY_TYPE_GK, KeyType._1403_IPEK);
		} 
		else {
			req.putField(FieldName.KEY_TYPE_GK, "FFFF");
		}
		
		//If we are going to generate a signature
		if (generate_signature) {
			String sig_hash_id = null;
			// Hash mapping for the signature: SHA_1 gives "01", MD5 gives "02" and SHA_256 gives
			// "06". Any other algorithm throws before key data is parsed.
			switch (hash_algo) {
				case MD5:
					sig_hash_id = "02";
					break;
				case SHA_1:
					sig_hash_id = "01";
					break;
				case SHA_256:
					sig_hash_id = "06";
					break;
				default:
					throw new XSoftwareFailure("Illegal hash algorithm specified.");
			}
			
			// Splits the private key's stored crypto values into parts. A missing or empty private
			// key part throws XKeyEmpty instead of sending an empty field.
			key_crypto_values.fromMsgString(private_key.getHardwareKeyPairContents().getCryptoValues());
			
			if (key_crypto_values.getPrivateKey() == null || "".equals(key_crypto_values.getPrivateKey())) {
				throw new XKeyEmpty(private_key);
			}
			
			req.putField(FieldName.SIGNATURE_INDICATOR, "=");
			req.putField(FieldName.SIGNATURE_HASH_ID, sig_hash_id);
			req.putField(FieldName.SIGNATURE_ID, "01");
			req.putField(FieldName.SIGNATURE_PAD_MODE_ID, "01");
			
			// Missing header or footer blocks are sent as empty data with a zero length field, so
			// callers may pass null for either.
			if (header_block == null) {
				header_block = new byte[0];
			}
			req.putField(FieldName.SIGNATURE_HEADER_BLOCK_LENGTH, Pack.resize(Integer.toString(header_block.length), 4, '0', false));
			req.putField(FieldName.SIGNATURE_HEADER_BLOCK, Transform.getString(header_block)); 
			
			if (footer_block == null) {
				footer_block = new byte[0];
			}
			req.putField(FieldName.SIGNATURE_FOOTER_BLOCK_LENGTH, Pack.resize(Integer.toString(footer_block.length), 4, '0', false));
			req.putField(FieldName.SIGNATURE_FOOTER_BLOCK, Transform.getString(footer_block));
			
			req.putField(FieldName.PRIVATE_KEY_FLAG, PrivateKeyFlag._99_PRIVATE_KEY_SPECIFIED);
			req.putField(FieldName.PRIVATE_KEY_DATA, key_crypto_values.getPrivateKey());
			// The private key length field is sent only in key block mode.
			if (use_thales_keyblocks) req.putField(FieldName.PRIVATE_KEY_LENGTH, "FFFF");
			
			req.putField(FieldName.DELIMITER, ";");
		}
		
			// The same holder is parsed again from the public key. The private key string was
			// already put into the request, so this must come after the signature block.
			key_crypto_values.fromMsgString(public_key.getHardwareKeyPairContents().getCryptoValues());
			
			if (key_crypto_values.getPublicKey() == null || "".equals(key_crypto_values.getPublicKey())) {
				throw new XKeyEmpty(public_key);
			}
			
			// The IPEK is sent with its length flag, its LMK value and its full check digits so
			// the HSM can check the key before wrapping it.
			req.putField(FieldName.DES_KEY_FLAG_GK, key_length_specifier);
				req.putField(FieldName.DES_KEY_GK, key_under_lmk);
				req.putField(FieldName.CHECK_VALUE, ipek_contents.getFullCheckDigits());
				req.putField(FieldName.PUBLIC_KEY, key_crypto_values.getPublicKey());
			// Legacy public keys carry a MAC, sent with empty authentication data. Key block
			// public keys send a ';' delimiter instead.
			if (!use_thales_keyblocks) {
				req.putField(FieldName.MAC, key_crypto_values.getPublicKeyMac());
				req.putField(FieldName.AUTH_DATA, "");
			} else {
				req.putField(FieldName.DELIMITER3, ";");
			}
			// Always asks the HSM to place the key into the caller's template, at the given key
			// offset, with a check value of the given length at the check value offset.
			req.putField(FieldName.KEY_BLOCK_TYPE, KeyBlockType._02_KEY_BLOCK_TEMPLATE_SPECIFIED);
			req.putField(FieldName.KEY_BLOCK_TEMPLATE_LENGTH, key_block_template_length);
			req.putField(FieldName.KEY_BLOCK_TEMPLATE, key_block.getKeyBlockAsHex());
			req.putField(FieldName.KEY_OFFSET, key_offset);
			req.putField(FieldName.CHECK_VALUE_LENGTH, check_value_length);
			req.putField(FieldName.CHECK_VALUE_OFFSET, check_value_offset);
			req.putField(FieldName.MESSAGE_HEADER, Pack.resize(lmk_type_flag, RG7000Msg.getMsgHeaderLength(), '0', false));
		
		//Sending, receiving and responding to the request
		RG7000Response rsp = sendAndReceive(key, req, connection);
		processResponseAndErrorCode(req, rsp, ipek_contents);
		// The encrypted key is always read. The signature is read only when one was requested, so
		// ExportedKeyData gets null otherwise.
		String encrypted_key   = rsp.getField(FieldName.ENCRYPTED_KEY);
		String signature       = null;
		if (generate_signature) signature = rsp.getField(FieldName.SIGNATURE);

		return key.new ExportedKeyData(encrypted_key, signature);
    }
    
    /**
     * Works out the type (NO_ERRORS, error etc) of the given response and 
     * calls processResponseCode() and processErrorCode() to generate the 
     * appropriate exception.
     * @param req The original request sent.
     * @param rsp The received response.
     * @param contents The contents of the key (null if not applicable to the specified command code).
     * @throws XCrypto if the response code does not match the command code or if 
     *                 the response code signifies an error.
     */
    protected static void processResponseAndErrorCode(RG7000Request req, RG7000Response rsp, DesKeyContents contents) throws XCrypto {
    	// Order matters: a response that does not answer this command fails before its error code
    	// is read.
    	processResponseCode(req.getCommandCode(), rsp.getRspCommandCode());
		processErrorCode(req.getCommandCode(), rsp.getErrorCode(), contents);
	}
    
    /**
     * Makes sure that the response is the appropriate return code to the given 
     * command code.
     * @param command_code The command code of the originating request (i.e. CC).
     * @param rsp_code The response command code to respond to the given request 
     *                 (Irrespective of the success of the response).
     * @throws XCrypto if the response code does not match the command code or if 
     *                 the response code signifies an error.
     */
    protected static void processResponseCode(CommandCode command_code, RspCommandCode rsp_code) throws XCrypto {
    	// Delegates to the inherited check, so this class's static calls resolve to the same
    	// behaviour.
    	RG7000DesKeyImpl.processResponseCode(command_code, rsp_code);
	}
	
    /**
     * Throws an exception if the error code signifies an error.
     * @param command_code The command code of the originating request.
     * @param error_code The error code received in the response.
     * @param contents The contents of the key (null if not applicable to the 
     *                 specified command code).
     * @throws XCrypto if the response code signifies an error. 
     * Note: If the response signifies success (00) the error code will be 
     *       ignored.
     */
	protected static void processErrorCode(CommandCode command_code, ErrorCode error_code, DesKeyContents contents) throws XCrypto {
		// Code 00 returns with no exception; every other code throws in one of the branches below.
		if (error_code != ErrorCode._00_NO_ERRORS) {
			String        name          = null;
			DesKeyType    type          = null;
			Parity        parity        = null;
			// contents may be null, as for commands that carry no key. Name, type and parity then
			// stay null in the exceptions built below.
			if (contents != null) {
				name =	 contents.getName();
        		type =	 contents.getType();
        		parity = contents.getParity();
			}
			     // Codes 05 and 10 become key type and parity exceptions, with 05 naming IPEK as
			     // the expected type. The other listed codes become XCryptoImplError with a fixed
			     // message.
			     if ("01".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("MAC verification failure", HsmType.RACAL);
			} else if ("02".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Check value verification failure", HsmType.RACAL);
			} else if ("03".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Invalid Private key type", HsmType.RACAL);
			} else if ("04".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Invalid Private key flag", HsmType.RACAL);
			} else if ("05".equals(error_code.getValue())) {
	        	throw new XKeyTypeError(name, DesKeyType.IPEK, type);
			} else if ("06".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Invalid encryption identifier", HsmType.RACAL);
	        } else if ("07".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Invalid pad mode identifier", HsmType.RACAL);
			} else if ("08".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("HMAC Key Block error", HsmType.RACAL);
			} else if ("10".equals(error_code.getValue())) {
	        	throw new XKeyParityError(name, parity);
			} else if ("34".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Invalid HMAC hash identifier value", HsmType.RACAL);
			} else if ("35".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Invalid HMAC key usage value", HsmType.RACAL);
			} else if ("36".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Invalid HMAC key format value", HsmType.RACAL);
			} else if ("47".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Algorithm not licensed", HsmType.RACAL);
			} else if ("50".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Public key does not conform to encoding rules", HsmType.RACAL);
			} else if ("51".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Invalid message header", HsmType.RACAL);
			} else if ("52".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Invalid signature identifier", HsmType.RACAL);
			} else if ("53".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Invalid signature pad mode identifier", HsmType.RACAL);		
			} else if ("54".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Header Data Block error", HsmType.RACAL);
			} else if ("55".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Footer Data Block error", HsmType.RACAL);
			} else if ("56".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Invalid DES key flag", HsmType.RACAL);
			} else if ("68".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Command Disabled", HsmType.RACAL);
			} else if ("74".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Invalid DigestInfo syntax (no hash mode only)", HsmType.RACAL);
			} else if ("76".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Key Block length error", HsmType.RACAL); 
			} else if ("78".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Private key length error", HsmType.RACAL);
			} else if ("81".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Invalid certificate header", HsmType.RACAL);
			} else if ("82".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Invalid check check value length", HsmType.RACAL);
	        } else if ("83".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Key block format error", HsmType.RACAL);
	        } else if ("84".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Key block check value error", HsmType.RACAL);
	        } else if ("85".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Invalid OAEP mask generation function", HsmType.RACAL);
	        } else if ("86".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("Invalid OAEP MGF hash function", HsmType.RACAL);
	        } else if ("87".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("OAEP parameter error", HsmType.RACAL);
	        } else if ("88".equals(error_code.getValue())) {
	        	throw new XCryptoImplError("OAEP error", HsmType.RACAL);
			} else {
				// Unlisted codes go to the inherited handler with null for its third argument.
				RG7000DesKeyImpl.processErrorCode(command_code, error_code, null, contents);
			}
		}
	}
	
	/**
	 * Executes a check to see if the storage scheme of the given key is 
	 * analogous to that of the given pk_key.
	 * @param key1 The key to be checked for compatibility with then pk_key.
	 * @param key2 The key to be checked for compatibility with key1.
	 * @param operation_description The description of the operation to be 
	 *                              inserted in the exception message or null. 
	 * @param is_public_key If the PKI key is to be treated as a public key.
	 * @throws XCrypto if the given keys are not compatible.
	 */
	protected static void failIfIncompatibleStorageSchemes(DesKeyContents key1, PkiKey key2, String operation_description, boolean is_public_key) throws XCrypto {
		String pki_storage_scheme = null;
		// Key pair contents with no extended data leave the PKI scheme null, which counts as not
		// "TKB".
		if (key2.getHardwareKeyPairContents().getExtendedData() != null) {
			if (is_public_key) {
				pki_storage_scheme = key2.getHardwareKeyPairContents().getExtendedData().getPublicKeyStorageScheme();
			} else {
				pki_storage_scheme = key2.getHardwareKeyPairContents().getExtendedData().getPrivateKeyStorageScheme();
			}
		}
		
		// Two checks, one for each direction: a key block IPEK with a non-TKB PKI key fails, and a
		// non-key block IPEK with a TKB PKI key fails. Both throw XKeyStorageSchemeError carrying
		// the IPEK's name and scheme.
		if (key1.getStorageScheme() == USE_TKB_FORMAT && !"TKB".equals(pki_storage_scheme)) {
			StringBuffer sb = new StringBuffer();
			sb.append("Storage scheme incompatibility.");
			sb.append(" Key '" + key1.getName() + "' uses the Thales key block format, but the key '" + key2.getCertificateAlias() + "' does not.");
    		throw new XKeyStorageSchemeError(key1.getName(), Integer.toString(key1.getStorageScheme()), null, operation_description, sb.toString());
		} 
		if (key1.getStorageScheme() != USE_TKB_FORMAT && "TKB".equals(pki_storage_scheme)) {
			StringBuffer sb = new StringBuffer();
			sb.append("Storage scheme incompatibility.");
			sb.append(" Key '" + key2.getCertificateAlias() + "' uses the Thales key block format, but the key '" + key1.getName() + "' does not.");
    		throw new XKeyStorageSchemeError(key1.getName(), Integer.toString(key1.getStorageScheme()), null, operation_description, sb.toString());
		} 
	}
	
    /**
     * Returns the key usage of this key.
     * @param key The key whose key usage is to be retrieved.
     * @return The key usage of this key.
     */
    protected String getKeyUsage(DesKey key) throws XCrypto {
        // Fixed value for every key passed in; it fills KEY_USAGE and feeds getModeOfUse in key
        // block requests.
        return "B1";
    }
        
    //Constants and Enums
    static class KeyType {
        static final String _1_BDK_TYPE_I_BIDIRECTIONAL = "1";
    	static final String _1403_IPEK = "1403";
    }
    
    /**
     * Only the template-specified type is used by the export request in this class.
     */
    static class KeyBlockType {
    	static final String _01_FORMAT_SUPPORTED_BY_EXISTING_FIRMWARE = "01";
    	static final String _02_KEY_BLOCK_TEMPLATE_SPECIFIED = "02";
    	static final String _03_UNFORMATTED_KEY_BLOCK = "03";
    	static final String _04_ASN1_ENCODED_KEY_BLOCK = "04";
    }
    
    static class PrivateKeyFlag {
    	static final String _99_PRIVATE_KEY_SPECIFIED = "99";
    }
    
    static class MaskGenerationFunction {
    	static final String _01_MGF1 = "01";
    }
    
    static class PadModeIdentifier {
    	static final String _01_PKCS = "01";
    	static final String _02_OAEP = "02";
    }
    
    /**
     * The one derive mode that derive sends, which also selects the DUKPT master key and IKSN
     * fields.
     */
    static class DeriveKeyMode {
    	static final String _0_DUKPT = "0";
    }
}
