/*
 * Wraps the public-key operations of a hardware security module behind
 * IHardwareBasedPkiPublicKeyImpl by building RG7000Request command messages, sending them with
 * sendAndReceive and turning error codes into exceptions through processErrorCode. A key's HSM
 * form is kept as a message string of crypto values (public key plus an optional MAC), and its
 * storage scheme sits in the hardware extended data. Either a MAC or the "TKB" scheme marks a key
 * the HSM has imported. loadFromCert builds that state by having the HSM check each certificate
 * down the chain from a trusted parent. validateSignature and the two re-encryption methods then
 * read that state back.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.util.Hashtable;

import belvidor.realtime.sdk.crypto.EPkiSignatureAlgo;
import belvidor.realtime.sdk.crypto.EPkiSignatureHashAlgo;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IHardwareBasedPkiPublicKeyImpl;
import belvidor.realtime.sdk.crypto.PkiHardwareKeyPairExtendedData;
import belvidor.realtime.sdk.crypto.PkiKey;
import belvidor.realtime.sdk.crypto.PkiPublicKey;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XCryptoImplError;
import belvidor.realtime.sdk.crypto.XCryptoOperationFailure;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XKeyStorageSchemeError;
import belvidor.realtime.sdk.crypto.XPkiKeyInvalid;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoPkiKeyContext;
import belvidor.realtime.sdk.ipc.CertificateContainer;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * This class implements the functionality for public keys offered by the Racal
 * Payment Guardian 7000 series of hardware security modules.
 * 
 */
public class RG7000PkiPublicKeyImpl extends RG7000PkiKeyImpl implements IHardwareBasedPkiPublicKeyImpl {
	/**
	 * This class is used to encode the allowed signature algorithms.
	 * 
	 */
	public static class SignatureAlgorithm {
		/**
		 * Value sent in the SIGNATURE_ID and SIGNATURE_ALGORITHM fields; it is the only signature
		 * algorithm this class sends.
		 */
		public static String _01_RSA = "01";
	}

	/**
	 * This class is used to encode the allowed hash algorithms.
	 * 
	 */
	public static class HashIdentifier {
		/**
		 * HASH_ID codes chosen by loadFromCert from a certificate's signature algorithm: MD5,
		 * SHA-1 or SHA-256 with RSA, with no other combination accepted.
		 */
		public static String _01_SHA1 = "01";
		public static String _02_MD5 = "02";
		public static String _06_SHA256 = "06";
	}

	/**
     * This class is used to encode the allowed modes in which the public key
     * encoding can be specified.
     * 
     */
    public static class PublicKeyEncoding {
        /**
         * Only the two's-complement value is sent, as the PUBLIC_KEY_ENCODING field of the
         * certificate import request.
         */
        public static String _01_UNSIGNED = "01";
        public static String _02_TWOS_COMPLEMENT = "02";
    }

    /**
     * Maps error codes of the signature validation command to messages for processErrorCode; code
     * 02 has no entry because processErrorCode returns on it before any lookup.
     */
    public static class SignatureValidationErrorCodes {
        /**
         * Filled once by the static block below; processErrorCode reads it only through
         * containsKey and get.
         */
        private static Hashtable<String, String> error_codes = new Hashtable<String, String>();
        
        public static final String _01_MAC_VALIDATION_FAILURE = "01";
        public static final String _02_SIGNATURE_VERIFICATION_FAILURE = "02";
        public static final String _04_PUBLIC_KEY_ENCODING_INVALID = "04";
        public static final String _05_INVALID_HASH_ID = "05";
        public static final String _06_INVALID_SIGNATURE_ID = "06";
        public static final String _07_INVALID_PAD_MODE = "07";
        public static final String _85_INVALID_OAEP_MASK_GENERATION_FUNCTION = "85";
        public static final String _86_INVALID_OAEP_MGF_HASH_FUNCTION = "86";
        public static final String _87_OAEP_PARAMETER_ERROR = "87";
        public static final String _88_OAEP_ERROR = "88";
                
        static {
            error_codes.put(_01_MAC_VALIDATION_FAILURE, "MAC verification failure.");
            error_codes.put(_04_PUBLIC_KEY_ENCODING_INVALID, "Public Key does not conform to encoding rules.");
            error_codes.put(_05_INVALID_HASH_ID, "Invalid hash identifier.");
            error_codes.put(_06_INVALID_SIGNATURE_ID, "Invalid signature identifier.");
            error_codes.put(_07_INVALID_PAD_MODE, "Invalid pad mode.");
            error_codes.put(_85_INVALID_OAEP_MASK_GENERATION_FUNCTION, "Invalid OAEP mask generation function.");
            error_codes.put(_86_INVALID_OAEP_MGF_HASH_FUNCTION, "Invalid OAEP MGF hash function.");
            error_codes.put(_87_OAEP_PARAMETER_ERROR, "OAEP parameter error.");
            error_codes.put(_88_OAEP_ERROR, "OAEP error.");
        }
    }

    /**
     * Maps error codes of the certificate validation and import command to the messages carried by
     * the HSM failure exception that processErrorCode throws.
     */
    public static class CertificateValidationErrorCodes {
        private static Hashtable<String, String> error_codes = new Hashtable<String, String>();
        
        public static final String _01_MAC_VERIFICATION_FAILURE = "01";
        public static final String _02_CERTIFICATE_VALIDATION_FAILURE = "02";
        public static final String _04_PUBLIC_KEY_ENCODING_INVALID = "04";
        public static final String _05_INVALID_HASH_ID = "05";
        public static final String _06_INVALID_SIGNATURE_ID = "06";
        public static final String _07_INVALID_PAD_MODE = "07";
        public static final String _47_ALGORITHM_NOT_LICENSED = "47";
        public static final String _68_COMMAND_DISABLED = "68";
        public static final String _74_INVALID_DIGEST_INFO_SYNTAX = "74";
        public static final String _76_PUBLIC_KEY_LENGTH_ERROR = "76";
        public static final String _77_CLEAR_DATA_BLOCK_ERROR = "77";
        public static final String _78_PRIVATE_KEY_LENGTH_ERROR = "78";
        public static final String _79_HASH_ALGORITHM_ID_ERROR = "79";
        public static final String _80_CERTIFICATE_LENGTH_ERROR = "80";
        public static final String _81_INVALID_CERTIFICATE_HEADER = "81";
        public static final String _85_INVALID_OAEP_MASK_GENERATION_FUNCTION = "85";
        public static final String _86_INVALID_OAEP_MGF_HASH_FUNCTION = "86";
        public static final String _87_OAEP_PARAMETER_ERROR = "87";
        public static final String _88_OAEP_ERROR = "88";
                
        static {
            error_codes.put(_01_MAC_VERIFICATION_FAILURE, "MAC verification failure.");
            error_codes.put(_02_CERTIFICATE_VALIDATION_FAILURE, "Certificate validation failure.");
            error_codes.put(_04_PUBLIC_KEY_ENCODING_INVALID, "Public Key does not conform to encoding rules.");
            error_codes.put(_05_INVALID_HASH_ID, "Invalid hash identifier.");
            error_codes.put(_06_INVALID_SIGNATURE_ID, "Invalid signature identifier.");
            error_codes.put(_07_INVALID_PAD_MODE, "Invalid pad mode.");
            error_codes.put(_47_ALGORITHM_NOT_LICENSED, "Algorithm not licensed");
            error_codes.put(_68_COMMAND_DISABLED, "Command disabled");            
            error_codes.put(_74_INVALID_DIGEST_INFO_SYNTAX, "Invalid digest info syntax (no-hash mode only)");
            error_codes.put(_76_PUBLIC_KEY_LENGTH_ERROR, "Public key length error");
            error_codes.put(_77_CLEAR_DATA_BLOCK_ERROR, "Clear data block error");
            error_codes.put(_78_PRIVATE_KEY_LENGTH_ERROR, "Private key length error");
            error_codes.put(_79_HASH_ALGORITHM_ID_ERROR, "Hash algorithm object identifier error");
            error_codes.put(_80_CERTIFICATE_LENGTH_ERROR, "Certificate length error");
            error_codes.put(_81_INVALID_CERTIFICATE_HEADER, "Invalid certificate header");            
            error_codes.put(_85_INVALID_OAEP_MASK_GENERATION_FUNCTION, "Invalid OAEP mask generation function.");
            error_codes.put(_86_INVALID_OAEP_MGF_HASH_FUNCTION, "Invalid OAEP MGF hash function.");
            error_codes.put(_87_OAEP_PARAMETER_ERROR, "OAEP parameter error.");
            error_codes.put(_88_OAEP_ERROR, "OAEP error.");
        }
    }
	
	/**
	 * Returns true only when the HSM answers code 00 and false when verification fails. Invalid
	 * keys, configuration gaps, unsupported algorithms and other HSM errors throw instead.
	 */
	@Override
	public boolean validateSignature(byte[] data, byte[] signature, EPkiSignatureAlgo signature_algorithm,
                                     EPkiSignatureHashAlgo hash_algorithm, PkiPublicKey public_key) throws XCrypto {        
	    // Stays null when the key has no extended data, which this method treats the same as any
	    // non-"TKB" scheme.
	    String pbl_storage_scheme = null;
	    
	    if ( public_key.getHardwareKeyPairContents().getExtendedData() != null ) {
	        pbl_storage_scheme = public_key.getHardwareKeyPairContents().getExtendedData().getPublicKeyStorageScheme();
	    }
	    
		ICryptoConnection connection = public_key.getHardwareKeyPairContents().getConnectionToHsmService();
		RG7000PkiKeyPairCryptoValues public_key_crypto_values = new RG7000PkiKeyPairCryptoValues();
		public_key_crypto_values.fromMsgString((String) public_key.getKeyPairCryptoValues());
		String public_key_contents = public_key_crypto_values.getPublicKey();
		
		// A key with no stored public key has never been imported, so it cannot be sent to the
		// HSM.
		if ( public_key_contents == null ) {
			throw new XPkiKeyInvalid(public_key);
		}
		
		String public_key_mac = public_key_crypto_values.getPublicKeyMac();
		
		// Keys outside the "TKB" scheme prove their import only through the MAC, so one is
		// required here. "TKB" keys are sent without it.
		if ( !"TKB".equals(pbl_storage_scheme) && public_key_mac == null ) {
            throw new XPkiKeyInvalid(public_key);
        }
		
		// A "TKB" key needs the key-block LMK id setting, because the request header tells the HSM
		// which storage form the key uses. The error names the certificate alias so the missing
		// setting can be traced.
		if ( "TKB".equals(pbl_storage_scheme) && !RG7000Msg.isThalesKeyBlockLmkIdConfigured() ) {
            throw new XKeyStorageSchemeError(public_key.getCertificateAlias(), "TKB", null, null, "The key storage scheme" +
                    " is configured to indicate that the Thales Key Block format is used for this key. However, the HSM" +
                    " property thales_keyblock_lmk_id is not configured.");
        }
		
		RG7000Request req = new RG7000Request(CommandCode.EY_VALIDATE_RSA_SIGNATURE);
		
        try {
            // The data is replaced by the result of hashAndDEREncode for the chosen hash before
            // any field is built. The message data sent is that encoding, not the raw input.
            data = hashAndDEREncode(data, hash_algorithm);
        } catch (NoSuchAlgorithmException exception) {
            throw new XCryptoOperationFailure(exception, public_key, "Validate RSA Signature");
        }
		
		switch ( signature_algorithm ) {
			case RSA_PKCS1_V1_5: {
				// The SIGNATURE_ID, PAD_MODE_ID and HASH_ID values are fixed for this case. The
				// caller's hash choice only affects the encoding done above.
				req.putField(FieldName.SIGNATURE_ID, SignatureAlgorithm._01_RSA);
				req.putField(FieldName.PAD_MODE_ID, "01");
				req.putField(FieldName.HASH_ID, "04");
				req.putField(FieldName.SIGNATURE, Transform.getString(signature));
				// The delimiters separate the variable-length signature and message data from the
				// following fields, so their order among the putField calls matters.
				req.putField(FieldName.DELIMITER, ";");
				req.putField(FieldName.MESSAGE_DATA, Transform.getString(data));
				req.putField(FieldName.DELIMITER2, ";");
				req.putField(FieldName.PUBLIC_KEY, public_key_contents);
				String lmk_type_flag = "0";
				// Flag "1" marks a key stored in the "TKB" form, which carries no MAC. Other keys
				// use flag "0" and must send their MAC.
				if ( "TKB".equals(pbl_storage_scheme) ) {
				    lmk_type_flag = "1";
				} else {
				    req.putField(FieldName.PUBLIC_KEY_MAC, public_key_mac);
				}
				// The flag is resized to the configured header length with '0' fill and sent as
				// the message header.
				req.putField(FieldName.MESSAGE_HEADER, Pack.resize(lmk_type_flag, RG7000Msg.getMsgHeaderLength(), '0', false));
				RG7000Response rsp = sendAndReceive(public_key, req, connection);
				// The error code is read before processing. processErrorCode lets code 02 of this
				// command through without throwing, so a failed verification reaches the false
				// branch below.
				ErrorCode ec = rsp.getErrorCode();
				processResponseAndErrorCode(public_key, "Validate RSA Signature", req, rsp);
				if ( ec.getValue().equals(ErrorCode._00_NO_ERRORS.getValue()) ) {
				    return true;
				} else {
				    return false;
				}				
				
			}
			// Reached for every algorithm other than RSA_PKCS1_V1_5. By then the data has already
			// been hashed, but nothing has been sent.
			default: {
				throw new XInvalidData(new CryptoPkiKeyContext(public_key).getName(),
                        "Signature or pad mode identifier",
                        "Unsupported signature algorithm or padding mode.",
                        "Validate RSA Signature");				
			}
		}
	}

	/**
	 * Rebuilds a standard encoded RSA public key from the HSM's stored blob. No HSM call is made.
	 */
	@Override
	public byte[] exportInClear(PkiPublicKey key) throws XCrypto {
		RG7000PkiKeyPairCryptoValues crypto_values = new RG7000PkiKeyPairCryptoValues();
		crypto_values.fromMsgString((String) key.getKeyPairCryptoValues());
		byte[] rg7000_pub_key_data = Transform.getData( crypto_values.getPublicKey() );
		
		try {
		    // Convert the blob received from the HSM to an unencrypted X.509 key 
		    ASN1 public_key_asn1 = new ASN1(rg7000_pub_key_data);
		    // The blob is read as an ASN.1 SEQUENCE whose first two components are the modulus and
		    // the public exponent. A blob of any other shape fails the cast or index and is
		    // reported as an operation failure.
		    SEQUENCE pub_key_seq = (SEQUENCE) public_key_asn1.toASN1Object();

		    BigInteger modulus = (BigInteger) pub_key_seq.getComponentAt(0).getValue();
		    BigInteger exponent = (BigInteger) pub_key_seq.getComponentAt(1).getValue();

		    RSAPublicKeySpec rsa_pub_key_spec = new RSAPublicKeySpec(modulus, exponent);
		    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		    PublicKey public_key = keyFactory.generatePublic(rsa_pub_key_spec);

		    // KeyFactory output for an RSA public key encodes as an X.509 SubjectPublicKeyInfo
		    // structure, so the returned bytes are that DER form.
		    return public_key.getEncoded();    
		} catch(Exception e) {
			throw new XCryptoOperationFailure(e, key, "Export in clear");
		}
	}
	
	/**
	 * Walks the chain from just below the trusted parent down to the leaf. Each certificate is
	 * checked by the HSM with the previous certificate's imported key, and the leaf's imported
	 * values are stored on the key.
	 */
	@Override
	public void loadFromCert(PkiPublicKey key) throws XCrypto {
		CertificateContainer[] certificate_chain = key.getCertificateChain();
		// Certificates with an index at or above this one are not sent to the HSM. Only the
		// trusted parent's stored crypto values start the chain.
		int trusted_cert_index = key.getHardwareKeyPairContents().getTrustedParentCertIndex();
		RG7000PkiKeyPairCryptoValues crypto_values = new RG7000PkiKeyPairCryptoValues();
		crypto_values.fromMsgString(key.getHardwareKeyPairContents().getTrustedParentCertCryptoValues());
		CertificateContainer cert_container;
		// For example, index 2 first validates chain[1] with the trusted parent's values, then
		// chain[0] with chain[1]'s. With index 0 the loop does not run, and the trusted parent's
		// values are stored unchanged.
		int i = trusted_cert_index -1;

		while ( i >= 0 ) {
			cert_container = certificate_chain[i];
			AlgorithmID sig_alg = cert_container.getCertificate().getSignatureAlgorithm();
			String hash_id = null;
			
			// The HASH_ID is chosen from the certificate's own signature algorithm. Any other
			// algorithm stops the whole load before that certificate is sent.
			if ( AlgorithmID.md5WithRSAEncryption.equals(sig_alg) ) {
				hash_id = HashIdentifier._02_MD5;
			} else if ( AlgorithmID.sha1WithRSAEncryption.equals(sig_alg) ) {
				hash_id = HashIdentifier._01_SHA1;
			} else if ( AlgorithmID.sha256WithRSAEncryption.equals(sig_alg) ) {
				hash_id = HashIdentifier._06_SHA256;
			} else {
				throw new XCryptoImplError("Signature and hashing algorithm combination (" + sig_alg.toString() + ") encountered in the certificate associated with alias '" + 
						                  cert_container.getAlias() + "' is unsupported on the " + HsmType.RACAL.value + ".",
						                  HsmType.RACAL);
			}

			try {
				// The result replaces crypto_values, so the next iteration validates the child
				// below with this certificate's imported key and MAC.
				crypto_values = validateCertificateAndImportPublicKey(crypto_values, cert_container.getCertificate(), hash_id, key);
			} catch (Exception e) {
				throw new XCryptoOperationFailure(e, key, "Load from certificate");
			}				
			i--;
		}
		
		// The key length comes from the leaf certificate's modulus bit count, not from the values
		// the HSM returned.
		PublicKey public_key = key.getCertificateChain()[0].getCertificate().getPublicKey();
        int key_length;
        
        try {
            key_length = getModulusBitLength(getEncodedPublicKey(public_key));
        } catch (CodingException e) {
            throw new XCryptoOperationFailure(e, key, "Load from certificate");
        }
        
		// Stored on the hardware contents; isTrustedByHsm reads these values back through
		// getCryptoValues.
		key.getHardwareKeyPairContents().setCryptoValues(crypto_values.toMsgString(), key_length);

		// With the key-block LMK id configured, the import requests were sent in key-block form
		// and no MAC was kept. Recording "TKB" lets validateSignature and isTrustedByHsm accept
		// the key without a MAC.
		if ( RG7000Msg.isThalesKeyBlockLmkIdConfigured() ) {
	        PkiHardwareKeyPairExtendedData extended_data = key.getHardwareKeyPairContents().getExtendedData();
	        
	        // Existing extended data is reused so that its other entries are kept. Only the
	        // storage scheme is added.
	        if ( extended_data == null ) {
	            extended_data = new PkiHardwareKeyPairExtendedData();
	        }
	        
	        extended_data.putPublicKeyStorageScheme("TKB");
	        key.getHardwareKeyPairContents().setExtendedData(extended_data);
		}
	}

	/**
	 * Counts a key as trusted when its stored values carry a MAC or its extended data names the
	 * "TKB" scheme. The HSM is not contacted.
	 */
	@Override
	public boolean isTrustedByHsm(PkiPublicKey key) throws XCrypto {
	    PkiHardwareKeyPairExtendedData extended_data = key.getHardwareKeyPairContents().getExtendedData();
	    RG7000PkiKeyPairCryptoValues crypto_values = new RG7000PkiKeyPairCryptoValues();
        crypto_values.fromMsgString(key.getHardwareKeyPairContents().getCryptoValues());
        
	    return ( crypto_values.getPublicKeyMac() != null || 
	             (extended_data != null && "TKB".equals(extended_data.getPublicKeyStorageScheme())) );
	}

	/**
	 * Re-translates a MAC-protected public key and replaces only its MAC with the one in the
	 * response. The public key string stays the same.
	 */
	@Override
	public void encryptKeyUnderNewKsk(PkiPublicKey public_key, String authentication_data) throws XCrypto {
		ICryptoConnection connection = public_key.getHardwareKeyPairContents().getConnectionToHsmService();
		RG7000PkiKeyPairCryptoValues public_key_crypto_values = new RG7000PkiKeyPairCryptoValues();
		public_key_crypto_values.fromMsgString((String) public_key.getKeyPairCryptoValues());
		String public_key_contents = public_key_crypto_values.getPublicKey();
		String public_key_mac = public_key_crypto_values.getPublicKeyMac();
		
		// Keys without a MAC, including "TKB" keys, are left unchanged and nothing is sent.
		if ( public_key_mac != null ) {		    
		    RG7000Request req = new RG7000Request(CommandCode.EU_TRANSLATE_PUBLIC_KEY);
		    req.putField(FieldName.PUBLIC_KEY_MAC, public_key_mac);
		    req.putField(FieldName.PUBLIC_KEY, public_key_contents);
		    
		    if (authentication_data != null) {
		        req.putField(FieldName.PUBLIC_KEY_AUTH_DATA, authentication_data);
		    }
		    
		    req.putField(FieldName.MESSAGE_HEADER, Pack.resize("0", RG7000Msg.getMsgHeaderLength(), '0', false));
		    RG7000Response rsp = sendAndReceive(public_key, req, connection);
		    processResponseAndErrorCode(public_key, "Translate a public key", req, rsp);
		    public_key_crypto_values.putPublicKeyMac(rsp.getField(FieldName.PUBLIC_KEY_MAC));
		    // The key length is carried over unchanged; only the crypto values string is
		    // rewritten.
		    public_key.getKeyPairContents().setCryptoValues(public_key_crypto_values.toMsgString(), 
		            public_key.getKeyPairContents().getKeyLength());
		}
	}
	
	/**
	 * Moves a key into the "TKB" form. A MAC key or a key already in that form is translated by
	 * the HSM, its MAC is dropped and the returned key replaces the stored one. A key with neither
	 * is left as is.
	 */
	@Override
    public void encryptKeyUnderNewKeyblockKsk(PkiPublicKey public_key, String authentication_data) throws XCrypto {
	    ICryptoConnection connection = public_key.getHardwareKeyPairContents().getConnectionToHsmService();
        RG7000PkiKeyPairCryptoValues public_key_crypto_values = new RG7000PkiKeyPairCryptoValues();
        public_key_crypto_values.fromMsgString((String) public_key.getKeyPairCryptoValues());
        String public_key_contents = public_key_crypto_values.getPublicKey();
        String public_key_mac = public_key_crypto_values.getPublicKeyMac();
        PkiHardwareKeyPairExtendedData extended_data = public_key.getHardwareKeyPairContents().getExtendedData();
        boolean public_key_uses_tkb = false;
        
        if ( extended_data != null && "TKB".equals(extended_data.getPublicKeyStorageScheme()) ) {
            public_key_uses_tkb = true;
        }
        
        if ( public_key_uses_tkb || public_key_mac != null ) {          
            RG7000Request req = new RG7000Request(CommandCode.EU_TRANSLATE_PUBLIC_KEY);
            // Flag "2" is used for a MAC key being converted and "1" for a key already in "TKB"
            // form. Only the MAC key sends its MAC, optional authentication data and the "~"
            // delimiter.
            String lmk_type_flag = "2";
            
            if ( !public_key_uses_tkb ) {
                req.putField(FieldName.PUBLIC_KEY_MAC, public_key_mac);
                
                if (authentication_data != null) {
                    req.putField(FieldName.PUBLIC_KEY_AUTH_DATA, authentication_data);
                }
                req.putField(FieldName.DELIMITER, "~");
            } else {
                lmk_type_flag = "1";
            }          

            req.putField(FieldName.MESSAGE_HEADER, Pack.resize(lmk_type_flag, RG7000Msg.getMsgHeaderLength(), '0', false));
            req.putField(FieldName.PUBLIC_KEY, public_key_contents);
            req.putField(FieldName.LMK_ID_DELIMITER, "%");
            // The configured LMK id is resized to two characters with '0' fill and sent after the
            // "%" delimiter.
            req.putField(FieldName.LMK_IDENTIFIER, Pack.resize(String.valueOf(RG7000Msg.getThalesKeyBlockLmkId()), 2, '0', false));
            
            // Only a key coming from MAC form gets the key-block header fields after "#", the same
            // values the certificate import sends in key-block mode.
            if ( !public_key_uses_tkb ) {
                req.putField(FieldName.DELIMITER2, "#");
                req.putField(FieldName.MODE_OF_USE, "B");
                req.putField(FieldName.KEY_VERSION_NUMBER, "00");
                req.putField(FieldName.EXPORTABILITY, "S");
                req.putField(FieldName.NR_OPTIONAL_BLOCKS, "00");
            }
            RG7000Response rsp = sendAndReceive(public_key, req, connection);
            processResponseAndErrorCode(public_key, "Translate a public key", req, rsp);
            // Clearing the MAC keeps the stored values consistent with the "TKB" scheme, which
            // isTrustedByHsm and validateSignature check instead of a MAC.
            public_key_crypto_values.putPublicKeyMac(null);
            public_key_crypto_values.putPublicKey(rsp.getField(FieldName.PUBLIC_KEY));
            public_key.getKeyPairContents().setCryptoValues(public_key_crypto_values.toMsgString(), 
                    public_key.getKeyPairContents().getKeyLength());
            
            // Existing extended data is kept and only its storage scheme is set, so other entries
            // survive the change.
            if ( extended_data == null ) {
                extended_data = new PkiHardwareKeyPairExtendedData();
            }
            
            extended_data.putPublicKeyStorageScheme("TKB");
            public_key.getHardwareKeyPairContents().setExtendedData(extended_data);
        }
    }
	
	/**
	 * Handles the command-specific codes first and passes any code it does not consume to the
	 * superclass handler. Code 00 always returns quietly.
	 */
	@Override
    protected void processErrorCode(PkiKey key, String operation,
    		CommandCode command_code, ErrorCode error_code) throws XCrypto {		
		// Process command codes that we're specifically interested in first.
		if ( error_code.getValue().equals(ErrorCode._00_NO_ERRORS.getValue()) ) {
			return;			
		} else if ( CommandCode.EY_VALIDATE_RSA_SIGNATURE.equals(command_code) ) {
			// A verification failure is not an exception here, so validateSignature can return
			// false instead of throwing.
			if ( error_code.getValue().equals(SignatureValidationErrorCodes._02_SIGNATURE_VERIFICATION_FAILURE) ) {
			    return;				
			} else if ( SignatureValidationErrorCodes.error_codes != null && SignatureValidationErrorCodes.error_codes.containsKey(error_code.getValue()) ) {
				throw XCryptoHsmFailure.getInternalHsmFailure(operation, command_code.getValue(), error_code.getValue(), 
							SignatureValidationErrorCodes.error_codes.get(error_code.getValue()));
			}
		} else if ( CommandCode.ES_VALIDATE_CERT_IMPORT_PUBLIC_KEY.equals(command_code) ) {
			// Every certificate validation code in the table, including 02, becomes an exception
			// that loadFromCert wraps as an operation failure.
			if ( CertificateValidationErrorCodes.error_codes != null &&  CertificateValidationErrorCodes.error_codes.containsKey(error_code.getValue()) ) {
				throw XCryptoHsmFailure.getInternalHsmFailure(operation, command_code.getValue(), error_code.getValue(), 
							CertificateValidationErrorCodes.error_codes.get(error_code.getValue()));
			}
		} else if ( CommandCode.EU_TRANSLATE_PUBLIC_KEY.equals(command_code) && ErrorCode._04_INVALID_KEY_TYPE == error_code ) {
		    throw new XCryptoImplError("The public key does not conform to encoding rules.", HsmType.RACAL);
		}
				
		// Process standard error codes.
		super.processErrorCode(key, operation, command_code, error_code);
	}	
	
	/**
	 * Asks the HSM to check one certificate's signature with the parent's imported key and to
	 * import the certificate's public key. Returns new crypto values holding the imported key and,
	 * outside key-block mode, its MAC.
	 */
	private RG7000PkiKeyPairCryptoValues validateCertificateAndImportPublicKey(
			RG7000PkiKeyPairCryptoValues parent_crypto_values,
			X509Certificate certificate,
			String hash_identifier, PkiPublicKey key) throws XCrypto, CertificateEncodingException, InvalidKeyException {
		// Read once so that the request layout and the way the response is read agree even if the
		// setting is queried again elsewhere.
		boolean keyblock_lmk_id_config = RG7000Msg.isThalesKeyBlockLmkIdConfigured();
		String mac = parent_crypto_values.getPublicKeyMac();
		String parent_key = parent_crypto_values.getPublicKey();
		String signature_algo = SignatureAlgorithm._01_RSA;
		String public_key_encoding = PublicKeyEncoding._02_TWOS_COMPLEMENT;
		String padding_mode = "01";
		String cert_string = Transform.getString( certificate.getEncoded() );
		int hash_length =0, signature_length = 0;
		int hash_offset = 0, signature_offset = 0, public_key_offset = 0;
		
		// Lengths are counted in bytes of the TBS part and the signature. Offsets are positions in
		// the string form of the whole certificate.
		hash_length = certificate.getTBSCertificate().length;
		signature_length = certificate.getSignature().length;
		// Each offset is found by searching the certificate string for the string form of its
		// part. If a part were not found, indexOf would give -1.
		hash_offset = cert_string.indexOf( Transform.getString( certificate.getTBSCertificate() ) );
		signature_offset = cert_string.indexOf( Transform.getString( certificate.getSignature() ) );
		
		String encoded_key_str;
		
        try {
            // The search target is the inner RSA key bytes from the BIT STRING, not the full
            // SubjectPublicKeyInfo, so the offset points at the key itself.
            encoded_key_str = Transform.getString(RG7000PkiPublicKeyImpl.getEncodedPublicKey(certificate.getPublicKey()));
        } catch (CodingException e) {
            throw new XCryptoOperationFailure(e, key, "Load from certificate");
        }
        
        public_key_offset = cert_string.indexOf(encoded_key_str);
		
		RG7000Request req = new RG7000Request(CommandCode.ES_VALIDATE_CERT_IMPORT_PUBLIC_KEY);
        
		// Outside key-block mode the parent's MAC authenticates the parent key, and an empty
		// authentication data field is sent with it.
		if ( !keyblock_lmk_id_config ) {
		    req.putField(FieldName.MAC, mac);
		    req.putField(FieldName.AUTH_DATA, "");
		}
		
		req.putField(FieldName.PUBLIC_KEY, parent_key);
		req.putField(FieldName.CERTIFICATE, cert_string);
		req.putField(FieldName.HASH_ID, hash_identifier);
		req.putField(FieldName.SIGNATURE_ALGORITHM, signature_algo);
		req.putField(FieldName.PAD_MODE_ID, padding_mode);
		req.putField(FieldName.PUBLIC_KEY_ENCODING, public_key_encoding);
		// Each length and offset is resized to four characters with '0' fill before being added to
		// the request.
		req.putField(FieldName.CERTIFICATE_LENGTH, Pack.resize(Integer.toString(cert_string.length()), 4, '0', false));
		req.putField(FieldName.HASH_OFFSET, Pack.resize(Integer.toString(hash_offset), 4, '0', false));
		req.putField(FieldName.HASH_LENGTH, Pack.resize(Integer.toString(hash_length), 4, '0', false));
		req.putField(FieldName.SIGNATURE_OFFSET, Pack.resize(Integer.toString(signature_offset), 4, '0', false));
		req.putField(FieldName.SIGNATURE_LENGTH, Pack.resize(Integer.toString(signature_length), 4, '0', false));
		req.putField(FieldName.PUBLIC_KEY_OFFSET, Pack.resize(Integer.toString(public_key_offset), 4, '0', false));
		String lmk_type_flag = "0";
		
		// In key-block mode the flag becomes "1" and the LMK id and key-block header fields are
		// added in place of the MAC.
		if ( keyblock_lmk_id_config ) {
		    lmk_type_flag = "1";
		    req.putField(FieldName.LMK_ID_DELIMITER, "%");
            req.putField(FieldName.LMK_IDENTIFIER, Pack.resize(Integer.toString(RG7000Msg.getThalesKeyBlockLmkId()), 2, '0', false));
		    req.putField(FieldName.DELIMITER2, "#");
		    req.putField(FieldName.MODE_OF_USE, "B");
		    req.putField(FieldName.KEY_VERSION_NUMBER, "00");
		    req.putField(FieldName.EXPORTABILITY, "S");
		    req.putField(FieldName.NR_OPTIONAL_BLOCKS, "00");
		}
		req.putField(FieldName.MESSAGE_HEADER, Pack.resize(lmk_type_flag, RG7000Msg.getMsgHeaderLength(), '0', false));
		
		// The request is sent on the HSM connection of the key being loaded, and error codes are
		// checked before the response fields are read.
		RG7000Response rsp = sendAndReceive(key, req, key.getHardwareKeyPairContents().getConnectionToHsmService());
		processResponseAndErrorCode(key, "Validate Certificate and Import RSA Public Key", req, rsp);
		
		RG7000PkiKeyPairCryptoValues child_crypto_values = new RG7000PkiKeyPairCryptoValues();
		child_crypto_values.putPublicKey(rsp.getField(FieldName.PUBLIC_KEY));

		// In key-block mode the response's MAC field is not read, so the child values hold only
		// the public key.
		if ( !keyblock_lmk_id_config ) {
		    child_crypto_values.putPublicKeyMac(rsp.getField(FieldName.MAC));
		}
		return child_crypto_values;
	}
	
    /**
     * Takes a key's standard SubjectPublicKeyInfo DER encoding and returns the bytes inside its
     * second component, the BIT STRING holding the RSA key. Any other type there raises
     * CodingException.
     */
    protected static byte[] getEncodedPublicKey(PublicKey public_key) throws CodingException {
        ASN1Object public_key_data;
        
        public_key_data = new ASN1(public_key.getEncoded()).getComponentAt(1);

        if ( public_key_data.getAsnType() == ASN.BIT_STRING ) {
            return (byte[]) (( BIT_STRING ) public_key_data).getValue();
        } else {
            throw new CodingException("Unexpected DER encoded ASN.1 structure encountered for RSA public key.");   
        }
    }
    
    /**
     * Expects the inner RSA key encoding returned by getEncodedPublicKey: its first component is
     * the modulus INTEGER. A 2048-bit modulus yields 2048.
     */
    protected static int getModulusBitLength(byte[] encoded_public_key) throws CodingException {
        ASN1 public_key = new ASN1(encoded_public_key);
        ASN1Object modulus_obj;
        
        modulus_obj = public_key.getComponentAt(0);
        BigInteger modulus = (BigInteger) (( INTEGER ) modulus_obj).getValue();
        return modulus.bitLength();
    }

    /**
     * Reports whether the stored crypto values hold a public key at all, without checking for a
     * MAC or the storage scheme.
     */
    @Override
    public boolean isPublicKeySet(PkiPublicKey public_key) throws XCrypto {
        RG7000PkiKeyPairCryptoValues public_key_crypto_values;
        public_key_crypto_values = new RG7000PkiKeyPairCryptoValues();
        public_key_crypto_values.fromMsgString((String) public_key.getKeyPairCryptoValues());
        return ( public_key_crypto_values.getPublicKey() != null );
    }
}
