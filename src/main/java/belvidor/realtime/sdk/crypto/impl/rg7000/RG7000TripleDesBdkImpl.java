/*
 * Builds and sends HSM requests for triple-DES DUKPT work keyed by a base derivation key (BDK):
 * PIN translation to a zone PIN key, MAC generation, MAC check followed by decryption, and data
 * block encryption and decryption. Each public method runs in the same order. It checks the key
 * contents, then picks which BDK value to send, then falls back to a default KSN descriptor. It
 * then fills an RG7000Request field by field, calls sendAndReceive, and runs
 * processResponseAndErrorCode before reading any result field. authenticateAndDecrypt is built
 * from authenticate and decrypt, so a subclass that overrides either one changes it too. The
 * nested classes hold the fixed field codes these requests use.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.security.MessageDigest;
import java.util.Arrays;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyDomain;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyLengthSet;
import belvidor.realtime.sdk.crypto.EEncryptionMode;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoImplError;
import belvidor.realtime.sdk.crypto.XCryptoMacAuthenticationFailed;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XInvalidPinBlock;
import belvidor.realtime.sdk.crypto.XKeyDomainError;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.crypto.XKeyParityError;
import belvidor.realtime.sdk.crypto.XPinLengthError;
import belvidor.realtime.sdk.crypto.XPossibleKeySyncError;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Inherits key checking, LMK lookup, KSN descriptor lookup and the request exchange helpers from
 * its superclass chain, and overrides validateDesKeyLength so that double and triple length BDKs
 * are accepted.
 */
public class RG7000TripleDesBdkImpl extends RG7000DesBdkImpl
{
	/**
	 * KSN descriptor sent when getKSNDescriptor returns null for the BDK; translation, MAC
	 * generation, encryption and decryption all apply the same fallback.
	 */
	private static final String DEFAULT_KSN_DESCRIPTOR_605               = "605";
	
	/**
	 * Re-encrypts a PIN block from the DUKPT key derived from the BDK and key serial number to the
	 * zone PIN key kwp, and returns the ENCRYPTED_PIN response field. Parity, PIN block and PIN
	 * length errors reported by the HSM are rethrown as XPossibleKeySyncError with the command and
	 * error code, so callers can handle them as a possible key synchronisation problem.
	 */
	@Override
	public String translateDukptPinWithDerivedIpek(String key_serial_nr, String encrypted_pin_block, DesKey kwp, String pan, DesKey bdk, ICryptoConnection crypto_connection) 
	                                                                        throws XCrypto, XPossibleKeySyncError
	{
		// validations and get variants
		DesKeyContents kwp_contents = kwp.getContents();        
		DesKeyContents bdk_contents = bdk.getContents();
		// Both keys are checked before any of their fields are used to build the request.
		verifyDesKeyContents(bdk_contents);
		verifyDesKeyContents(kwp_contents);
		                                                                        
        // The override below rejects only a single-length BDK, so double and triple length keys go
        // through.
        validateDesKeyLength(bdk_contents, "Translate Dukpt Pin With Derived Ipek");

        // Both keys travel in one request, so their storage schemes are checked together before
        // anything is sent.
        failIfIncompatibleStorageSchemes(kwp_contents, bdk_contents, "Translate Dukpt Pin With Derived Ipek");
        
        //further validations
        if ( kwp_contents.getDomain() == DesKeyDomain.TERMINAL )
        {
            // The destination key must not be a terminal key; the error names ZONE as the domain
            // expected.
            throw new XKeyDomainError(
                            kwp_contents.getName(), 
                            kwp_contents.getDomain(), 
                            DesKeyDomain.ZONE, 
                            "Translate Dukpt Pin With Derived Ipek");
        }
        
        // get the decrypted/encrypted key passed to the hsm
        String zpk                             = getKeyUnderLmk(kwp_contents); 
        // A BDK with no descriptor of its own gets the 605 default on the next line.
        String ksn_descriptor = getKSNDescriptor(bdk_contents); 
        ksn_descriptor = ksn_descriptor == null ? DEFAULT_KSN_DESCRIPTOR_605 : ksn_descriptor;
        // The incoming block is always declared as code "01"; only the destination format follows
        // the zone key's configured PIN block format.
        String source_pin_block_format         = SourcePINFormat.ANSI_X9_8_FORMAT_0; 		                    
        String destination_pin_block_format    = getRG7000PinBlockFormat(kwp_contents.getPinBlockFormat()); 
        // The PAN is reformatted with '0' as the fill character; the serial number and PIN block
        // are sent as given.
        pan = formatPan(pan, '0');
        
        //create request command
        RG7000Request req = new RG7000Request(CommandCode.G0_TRANSLATE_PIN_FROM_BDK_ZPK_3DES_DUKPT);
        
        // set request fields
        // if the bdk is not stored encrypted we encrypt it with terminals ksk.
        String key_under_lmk = bdk_contents.getValueUnderKsk();
        // The KSK-encrypted value is the default; any storage scheme other than NO_KEY_SCHEME
        // sends the LMK-encrypted form instead.
        if (bdk_contents.getStorageScheme() != RG7000DesKeyImpl.NO_KEY_SCHEME)
        	key_under_lmk = getKeyUnderLmk(bdk_contents);
        
        req.putField(FieldName.BDK,                              key_under_lmk);
         
        req.putField(FieldName.ZPK,                              zpk);
        req.putField(FieldName.KSN_DESCRIPTOR,                   ksn_descriptor);
        req.putField(FieldName.KEY_SERIAL_NUMBER,                key_serial_nr);
        req.putField(FieldName.SOURCE_ENCRYPTED_BLOCK,           encrypted_pin_block);
        req.putField(FieldName.SOURCE_PIN_BLOCK_FORMAT,          source_pin_block_format);
        req.putField(FieldName.DESTINATION_PIN_BLOCK_FORMAT,     destination_pin_block_format);
        req.putField(FieldName.ACCOUNT_NUMBER,                   pan);
        
        // send request and wait for response
        RG7000Response rsp = sendAndReceive(bdk, req, crypto_connection);

        // Only errors raised while checking the response are converted; failures inside
        // sendAndReceive propagate unchanged.
        try
        {
            processResponseAndErrorCode(req, rsp, bdk_contents);
            return rsp.getField(FieldName.ENCRYPTED_PIN);
        }
        catch (XKeyParityError x)
        {
            // The operation name is set on the original exception before it becomes the cause, so
            // it stays visible in the cause chain.
            x.setOperation("Translate Dukpt Pin With Derived Ipek");
            throw new XPossibleKeySyncError(req.getCommand().toString(), rsp.getErrorCode().toString(), x);
        }
        catch (XInvalidPinBlock x)
        {
            x.setOperation("Translate Dukpt Pin With Derived Ipek");
            throw new XPossibleKeySyncError(req.getCommand().toString(), rsp.getErrorCode().toString(), x);
        }
        catch (XPinLengthError x)
        {
            x.setOperation("Translate Dukpt Pin With Derived Ipek");
            throw new XPossibleKeySyncError(req.getCommand().toString(), rsp.getErrorCode().toString(), x);
        }
	}

	
    /**
     * Generates a DUKPT MAC over msg and returns the first 8 characters of the MAB response field.
     * The message is padded with 0x00 characters up to a multiple of 8, and the BDK and KSN
     * descriptor are chosen as in the other methods.
     */
    @Override
    public String authenticate(String key_serial_nr, byte[] msg, DesKey bdk, ICryptoConnection crypto_connection) throws XCrypto
    {
        // get the variants
        DesKeyContents bdk_contents = bdk.getContents();
        verifyDesKeyContents(bdk_contents);

        // if the bdk is not stored encrypted we encrypt it with terminals ksk.
        String key_under_lmk = bdk_contents.getValueUnderKsk();
        if (bdk_contents.getStorageScheme() != RG7000DesKeyImpl.NO_KEY_SCHEME)
        	key_under_lmk = getKeyUnderLmk(bdk_contents);
        String ksn_descriptor = getKSNDescriptor(bdk_contents); 
        ksn_descriptor = ksn_descriptor == null ? DEFAULT_KSN_DESCRIPTOR_605 : ksn_descriptor;
        // Example: 13 characters get 3 padding characters and become 16; a 16-character or empty
        // message is sent unchanged.
        String message_data = padData(Transform.getString(msg), 8, (char) 0x00);
                                                                    

        // create request command
        RG7000Request req = new RG7000Request(CommandCode.GW_GENERATE_MAC_3DES_DUKPT);

        // set request fields
        req.putField(FieldName.MAC_MODE,                     "4");  //4 - Dukpt Message Authentication Key
        req.putField(FieldName.MAC_METHOD,                   "1");  //1 - ANSI X9.19
        req.putField(FieldName.BDK,                          key_under_lmk);
        req.putField(FieldName.KSN_DESCRIPTOR,               ksn_descriptor);
        req.putField(FieldName.KEY_SERIAL_NUMBER,            key_serial_nr);
        req.putField(FieldName.MESSAGE_BLOCK, 				 message_data);
        
        // send request and wait for response
        RG7000Response rsp = sendAndReceive(bdk, req, crypto_connection);
        // The error code is checked before MAB is read, so a failed response surfaces as an
        // exception rather than as a short MAC.
        processResponseAndErrorCode(req, rsp, bdk_contents);
        
        // substring(0, 8) throws StringIndexOutOfBoundsException if MAB holds fewer than 8
        // characters.
        return rsp.getField(FieldName.MAB).substring(0, 8);
	}

	/**
	 * Verifies expected_mac against a MAC computed over data_for_mac_calculation and only then
	 * decrypts encrypted_data. A mismatch throws before any decryption request is sent, so success
	 * costs two HSM exchanges.
	 */
	@Override
	public byte[] authenticateAndDecrypt(
	        String key_serial_nr, 
	        byte[] encrypted_data, 
	        byte[] init_vector,
	        byte[] expected_mac, 
	        byte[] data_for_mac_calculation, 
	        EEncryptionMode encrypt_mode,
	        DesKey bdk,
	        ICryptoConnection crypto_connection) throws XCrypto 
	{
        String operation = "Authenticate and decrypt";

        // get the variants
        DesKeyContents bdk_contents = bdk.getContents();
        // This is checked before any HSM call; authenticate and decrypt each verify the key
        // contents themselves.
        if ( expected_mac == null ) 
        {
            throw new XInvalidData(bdk_contents.getName(), "expected MAC", "the expected MAC is null", operation);
        }

        // generate the mac
        String calculated_mac = authenticate(key_serial_nr, data_for_mac_calculation, bdk, crypto_connection);
        // The MAC text from authenticate is turned into raw bytes so it can be compared with
        // expected_mac.
        byte[] mac_bytes = Transform.getData(Transform.fromHexToBin(calculated_mac));

        // check the mac
        if ( mac_bytes.length == 0 || expected_mac.length < mac_bytes.length )
        {
            throw new XInvalidData(bdk_contents.getName(), "expected MAC", "the expected MAC is shorter than the calculated MAC", operation);
        }
        int mac_length = mac_bytes.length;
        byte[] source_mac =  Arrays.copyOf(mac_bytes, mac_length);
        byte[] target_mac = Arrays.copyOf( expected_mac, mac_length);

        // MessageDigest.isEqual does not stop at the first differing byte.
        if ( !MessageDigest.isEqual(source_mac, target_mac) )
        {
            throw new XCryptoMacAuthenticationFailed(null, bdk, operation);
        }

        // decrypt the data and return it
        byte[] clear_data = decrypt(key_serial_nr, encrypted_data, bdk, encrypt_mode, init_vector, crypto_connection);
        return clear_data;
    }

    /**
     * Encrypts the data block with a key derived from the BDK (VISA DUKPT).
     */
    @Override
    public byte[] encrypt(String key_serial_nr, byte[] data, DesKey bdk, EEncryptionMode mode, byte[] init_vector, ICryptoConnection crypto_connection) throws XCrypto 
    {
        // Input checks come before any key access: null or empty data, more than 32000 bytes, or a
        // length that is not a multiple of 8 (20 bytes fails, 24 passes).
        if ( data == null || data.length == 0 )
        {
            throw new XInvalidData(bdk.getName(), 
                                   "data", 
                                   "no data was supplied or the data block was empty", 
                                   "Encrypt data block with double-length derived key (VISA DUKPT)");
        }
        else if ( data.length > 32000 )
        {
        	String msg = 
        	    "The data block specified for encryption has length (" +
        		data.length + ") which exceeds the maximum length supported by the " + HsmType.RACAL.getValue() + " HSM.";
        	throw new XCryptoImplError(msg, HsmType.RACAL);
        }
        else if ( data.length % 8 != 0 )
        {
            throw new XInvalidData(bdk.getName(), 
                    "data", "data block length (" + data.length + ") not a multiple of 8 as required by HSM " + HsmType.RACAL, 
                    "Encrypt data block with double-length derived key (VISA DUKPT)");
        }

        // get the variants
        DesKeyContents bdk_contents = bdk.getContents();
        verifyDesKeyContents(bdk_contents);

        // if the bdk is not stored encrypted we encrypt it with terminals ksk.
        String key_under_lmk = bdk_contents.getValueUnderKsk();
        if (bdk_contents.getStorageScheme() != RG7000DesKeyImpl.NO_KEY_SCHEME)
        	key_under_lmk = getKeyUnderLmk(bdk_contents);
        
        // ECB, CBC, CFB8 and CFB64 map to flags "00" to "03"; any other mode is rejected before a
        // request is built.
        String mode_flag = null;
        switch ( mode )
        {
            case CBC: mode_flag = EncryptionModeFlag._01_CBC; break;
            case ECB: mode_flag = EncryptionModeFlag._00_ECB; break;
            case CFB8:  mode_flag = EncryptionModeFlag._02_CFB8; break;
            case CFB64: mode_flag = EncryptionModeFlag._03_CFB64; break;
            default:
                throw new XInvalidData(bdk.getName(), 
                                       "mode", 
                                       "the specified encryption mode flag is not supported by the " + HsmType.RACAL + " HSM", 
                                       "Encrypt data block with double length derived key (VISA DUKPT)");
        }
        // Input and output are both declared binary, so the message bytes go as a string and the
        // result is turned back into bytes with Transform.getData.
        String input_format_flag = FormatFlag._0_BINARY;  
        String output_format_flag = FormatFlag._0_BINARY;
        // key type 009 unless the TKB (FFF) format is used
        String key_type = null;
        if ( USE_TKB_FORMAT == bdk_contents.getStorageScheme() ) {
            key_type = "FFF";
        }
        else {
            key_type = KeyType._009_BDK_TYPE_I_BIDIRECTIONAL;
        }
        String ksn_descriptor = getKSNDescriptor(bdk_contents); 
        ksn_descriptor = ksn_descriptor == null ? DEFAULT_KSN_DESCRIPTOR_605 : ksn_descriptor;
        // The raw bytes become the message string without hex encoding, in line with the binary
        // input flag.
        String message_data = Transform.getString(data);

        // create request command
        RG7000Request req = new RG7000Request(CommandCode.M0_ENCRYPT_DATA_BLOCK_3DES_DUKPT);

        // set request fields
        req.putField(FieldName.MODE_FLAG,                     mode_flag);
        req.putField(FieldName.INPUT_FORMAT_FLAG,             input_format_flag);
        req.putField(FieldName.OUTPUT_FORMAT_FLAG,            output_format_flag);
        req.putField(FieldName.KEY_TYPE,                      key_type);
        req.putField(FieldName.KEY,                           key_under_lmk);
        req.putField(FieldName.KSN_DESCRIPTOR, 				  ksn_descriptor);
        req.putField(FieldName.KEY_SERIAL_NUMBER, 			  key_serial_nr);
        req.putField(FieldName.MESSAGE,                       message_data);
        // The header holds the mode flag resized with '0' to the length RG7000Msg reports.
        req.putField(FieldName.MESSAGE_HEADER,                Pack.resize(mode_flag, RG7000Msg.getMsgHeaderLength(), '0', false));
        
        // Only chained modes send an IV, hex-encoded, so init_vector is not read for ECB. The !=
        // compares references, which matches because mode_flag is always assigned from these same
        // constants.
        if ( EncryptionModeFlag._00_ECB != mode_flag ) 
        {
            req.putField(FieldName.IV, Transform.getString(Transform.fromBinDataToHexData(init_vector)));
        }

        // send request and wait for response
        RG7000Response rsp = sendAndReceive(bdk, req, crypto_connection);
        processResponseAndErrorCode(req, rsp, bdk_contents);

        // The ENCRYPTED_MESSAGE field is returned as bytes, in keeping with the binary output
        // flag.
        return Transform.getData(rsp.getField(FieldName.ENCRYPTED_MESSAGE));
    }

    /**
     * Follows encrypt with the decrypt command: the same input checks, BDK selection, key type and
     * KSN fallback. The ciphertext goes in ENCRYPTED_MESSAGE and the clear data is read from
     * DECRYPTED_MESSAGE.
     */
    @Override
    public byte[] decrypt(String key_serial_nr, byte[] data, DesKey bdk, EEncryptionMode mode, byte[] init_vector, ICryptoConnection crypto_connection) throws XCrypto 
    {
        if ( data == null || data.length == 0 )
        {
            throw new XInvalidData(bdk.getName(), "data", "no data was supplied or an empty data block", "Decrypt data block with double-length derived key (VISA DUKPT)" );
        }
        else if ( data.length > 32000 )
        {
        	String msg =
        	    "The data block specified for encryption has length (" +
        		data.length + ") which exceeds the maximum length supported by the " + HsmType.RACAL.getValue() + " HSM.";
        	throw new XCryptoImplError(msg, HsmType.RACAL);
        }
        else if ( data.length % 8 != 0 )
        {
            throw new XInvalidData(bdk.getName(), 
                    "data", "data block length (" + data.length + ") not a multiple of 8 as required by HSM " + HsmType.RACAL, 
                    "Decrypt data block with double-length derived key (VISA DUKPT)");
        }

        // get the variants
        DesKeyContents bdk_contents = bdk.getContents();
        verifyDesKeyContents(bdk_contents);

        // if the bdk is not stored encrypted we encrypt it with terminals ksk.
        String key_under_lmk = bdk_contents.getValueUnderKsk();
        // As in encrypt, a storage scheme other than NO_KEY_SCHEME sends the LMK-encrypted BDK.
        if (bdk_contents.getStorageScheme() != RG7000DesKeyImpl.NO_KEY_SCHEME)
        	key_under_lmk = getKeyUnderLmk(bdk_contents);
        
        String mode_flag = null;
        switch ( mode )
        {
            case CBC:  mode_flag = EncryptionModeFlag._01_CBC; break;
            case ECB:  mode_flag = EncryptionModeFlag._00_ECB; break;
            case CFB8: mode_flag = EncryptionModeFlag._02_CFB8 ; break;
            case CFB64:mode_flag = EncryptionModeFlag._03_CFB64; break;
            default: break;
        }
        String input_format_flag = FormatFlag._0_BINARY;  
        String output_format_flag = FormatFlag._0_BINARY;
        // key type 009 unless the TKB (FFF) format is used
        String key_type = null;
        if ( USE_TKB_FORMAT == bdk_contents.getStorageScheme() ) {
            key_type = "FFF";
        }
        else {
            key_type = KeyType._009_BDK_TYPE_I_BIDIRECTIONAL;
        }
        String ksn_descriptor = getKSNDescriptor(bdk_contents); 
        ksn_descriptor = ksn_descriptor == null ? DEFAULT_KSN_DESCRIPTOR_605 : ksn_descriptor;
        String message_data = Transform.getString(data);

        // create request command
        RG7000Request req = new RG7000Request(CommandCode.M2_DECRYPT_DATA_BLOCK_3DES_DUKPT);
        // set request fields
        req.putField(FieldName.MODE_FLAG,                     mode_flag);
        req.putField(FieldName.INPUT_FORMAT_FLAG,             input_format_flag);
        req.putField(FieldName.OUTPUT_FORMAT_FLAG,            output_format_flag);
        req.putField(FieldName.KEY_TYPE,                      key_type);
        req.putField(FieldName.KEY,                           key_under_lmk);
        req.putField(FieldName.KSN_DESCRIPTOR, 				  ksn_descriptor);
        req.putField(FieldName.KEY_SERIAL_NUMBER, 			  key_serial_nr);
        req.putField(FieldName.ENCRYPTED_MESSAGE,             message_data);
		
        // As in encrypt, the IV is sent only when the mode flag is not the ECB constant.
        if ( EncryptionModeFlag._00_ECB != mode_flag ) 
        {
            req.putField(FieldName.IV, Transform.getString( Transform.fromBinDataToHexData(init_vector)));            
        }     
        req.putField(FieldName.MESSAGE_HEADER, Pack.resize(mode_flag, RG7000Msg.getMsgHeaderLength(), '0', false));

        // send request and wait for response
        RG7000Response rsp = sendAndReceive(bdk, req, crypto_connection);
        processResponseAndErrorCode(req, rsp, bdk_contents);

        // The clear data comes back as the bytes of the DECRYPTED_MESSAGE field.
        return Transform.getData(rsp.getField(FieldName.DECRYPTED_MESSAGE));
    }
    
	/**
	 * Only SINGLE length is refused; the error lists double or triple as allowed and uses message
	 * as the operation name.
	 */
	@Override
	void validateDesKeyLength(DesKeyContents des_key_contents, String message) throws XCrypto
	{
		if (des_key_contents.getLength() == DesKeyLength.SINGLE)
			throw new XKeyLengthError(des_key_contents.getName(), des_key_contents.getLength(), DesKeyLengthSet.DOUBLE_OR_TRIPLE, message);
	}
	
	/**
	 * Pads data with pad_char up to the next multiple of pad_boundary. diff is how many characters
	 * are missing: for 13 characters and boundary 8, 13 % 8 = 5 and diff = 3, giving 16. For 16
	 * characters diff is 8, equal to the boundary, so the input is returned as it is; null or
	 * empty input is also returned unchanged.
	 */
	protected static String padData(String data, int pad_boundary, char pad_char) 
	{
	    if ( data == null || data.length() == 0 ) 
	    {
	        return data;
	    }

	    int diff = pad_boundary - (data.length() % pad_boundary);
	    if (diff == pad_boundary) 
	    {
	            return data;
	    }
	     
	    data = Pack.resize(data, data.length() + diff, pad_char, true);
	    return data;
	} 
    // ---------------------------------------------------------------------
    // SourcePINFormat 
    // ---------------------------------------------------------------------
    static class SourcePINFormat
    {
        /**
         * Source format code sent in every PIN translation request, whatever the zone key's own
         * format.
         */
        static final String ANSI_X9_8_FORMAT_0     = "01";
    }
    
//  ---------------------------------------------------------------------
//  KeyType
//  ---------------------------------------------------------------------
    static class KeyType
    {
        /**
         * Key type sent for encryption and decryption unless the BDK uses the TKB storage scheme,
         * which sends "FFF".
         */
        static final String _009_BDK_TYPE_I_BIDIRECTIONAL              = "009";
    }

    // ---------------------------------------------------------------------
    // EncryptionModeFlag enumeration
    // ---------------------------------------------------------------------
    static class EncryptionModeFlag
    {
        /**
         * Mode codes chosen from EEncryptionMode; encrypt and decrypt also place them in the
         * message header.
         */
        static final String _00_ECB            = "00";
        static final String _01_CBC            = "01";
        static final String _02_CFB8           = "02";
        static final String _03_CFB64          = "03";
    }

    // ---------------------------------------------------------------------
    // FormatFlag enumeration
    // ---------------------------------------------------------------------
    static class FormatFlag
    {
        /**
         * Data format codes; encrypt and decrypt use only _0_BINARY, for both input and output.
         */
        static final String _0_BINARY              = "0";
        static final String _1_HEX_ENCODED_BINARY  = "1";
        static final String _2_TEXT                = "2";
    }
}
