/*
 * Translates encrypted PIN blocks for EMV PIN change by building an RG7000 secure-message command,
 * sending it over the connection tied to the ECK key, and returning the MAC and re-encrypted data
 * from the reply. There are three entry points, one for each command code: KU is chosen by a
 * scheme id, KY by a derivation and padding combination, and JU by a fixed scheme. All three
 * follow the same order. They read and verify the key contents, convert each key to its under-LMK
 * string, add the request fields, send, check the error code, and then copy two response fields
 * into an EmvPinChangeData. The KU and JU paths also overwrite the ECK contents' pin block format
 * with the KWP's before the request is built.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyDomain;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesEckImpl;
import belvidor.realtime.sdk.crypto.PinBlockFormat;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XCryptoImplError;
import belvidor.realtime.sdk.crypto.XCryptoUnsupportedEmvScheme;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XKeyDomainError;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Relies on helpers from its supertypes, such as verifyDesKeyContents, getKeyUnderLmk,
 * sendAndReceive, processResponseAndErrorCode, getRG7000PinBlockFormat and formatPan. It overrides
 * the key type, key usage and key-block support hooks with fixed values.
 */
public class RG7000DesEckImpl extends RG7000DesKeyImpl implements IDesEckImpl
{
    //
    // Pin block formats that carry the current PIN, and the domain of the source key.
    //
        
    private static final String _42_VISA_PINBLOCK_FORMAT_USING_CURRENT_PIN   = "42";
    /**
     * Compared with the string that getRG7000PinBlockFormatforUnionPay returns for
     * EMV_UNION_PAY_WITHCURRENTPIN. When they match, the JU request also carries the old PIN
     * block.
     */
    private static final String _1_UNION_PAY_PINBLOCK_FORMAT_USING_CURRENT_PIN   = "1";
    /**
     * Source key type code used when the KWP is in the ZONE domain and is not stored in the
     * USE_TKB_FORMAT scheme. TKB storage uses the literal "F" instead.
     */
    private static final String _0_ZPK                                       = "0";
    /**
     * Source key type code used by the KY and JU paths for any KWP domain other than ZONE.
     */
    private static final String _1_TPK                                       = "1";

    /**
     * Sends a KU command. A scheme id of "1" passes the two diversification inputs through whole,
     * and "0" places the first two bytes of each into an eight-byte block. Only ZONE-domain KWP
     * keys are accepted, and all four keys, including the CAK, are required.
     */
    @Override
    public EmvPinChangeData translatePinblockForEmvPinChange(
            String emv_scheme_id, 
            String pan, 
            String seq_num, 
            byte[] atc_or_random8bytes_for_integrity, 
            byte[] atc_or_random8bytes_for_confidentiality, 
            byte[] plaintext_message_data, 
            String old_encrypted_atm_pin_block, 
            String new_encrypted_atm_pin_block,
            PinBlockFormat destination_pin_block_format,
            DesKey kwp, 
            DesKey emk, 
            DesKey eck, 
            DesKey cak,
            ICryptoConnection connection) throws XCrypto
    {        
        // All four keys must be non-null here, because getContents is called on each one before
        // any validation.
        DesKeyContents kwp_contents = kwp.getContents();
        DesKeyContents emk_contents = emk.getContents();
        DesKeyContents eck_contents = eck.getContents();
        DesKeyContents cak_contents = cak.getContents();
        
        // Each key's contents are verified first, then checked against the ECK's storage scheme.
        // The ECK is the key whose connection and error context are used later.
        verifyDesKeyContents(kwp_contents);
        verifyDesKeyContents(emk_contents);
        verifyDesKeyContents(eck_contents);
        verifyDesKeyContents(cak_contents);
        failIfIncompatibleStorageSchemes(eck_contents, kwp_contents, " EMV PIN Translation");
        failIfIncompatibleStorageSchemes(eck_contents, emk_contents, " EMV PIN Translation");         
        failIfIncompatibleStorageSchemes(eck_contents, cak_contents, " EMV PIN Translation");                 

        //
        // We don't support plaintext_message_data data longer than 512 bytes.
        //
        if(plaintext_message_data.length > 512)
        {
            // The limit also keeps the hex offset built below at three digits or fewer: 512
            // becomes "200".
            throw new XInvalidData(eck_contents.getName(), "plaintext_message_data", "longer than 512 bytes", "EMV translatePinblockForEmvPinChange");
        }
        
        //
        // Get the secure keys from the contents. 
        //
        String mk_smi = getKeyUnderLmk(emk_contents);
        // The ECK supplies MK_SMC, the EMK supplies MK_SMI and the CAK supplies MK_AC. The KWP
        // string is sent as SOURCE_ZPK.
        String mk_smc = getKeyUnderLmk(eck_contents);
        String mk_ac = getKeyUnderLmk(cak_contents);
        String kwp_under_lmk = getKeyUnderLmk(kwp_contents);
        
        //
        // Match pin block between DesKeyContens and encrypted key
        //
        eck_contents.setPinBlockFormat(kwp_contents.getPinBlockFormat());

        // Both strings are set by the scheme branch below, and any scheme id other than "0" or "1"
        // throws before a request is built.
        String integrity_session_data = null;
        String confidentiality_session_data = null;
        
        // Null is tested first so that the equals calls below never run on a null id.
        if(emv_scheme_id == null)
        {
            throw new XInvalidInput("EMV scheme id was invalid (null)");
        }
        else if(emv_scheme_id.equals("1"))
        {
            //
            // ZKA Scheme
            // -- For master/session the Integrity (MAC) and Confidentiality (pin data) scheme have unique diversification data
            //
            integrity_session_data = Transform.getString(atc_or_random8bytes_for_integrity);
            // With scheme "1" each input array is passed through Transform.getString as-is, so the
            // integrity and confidentiality data can differ completely.
            confidentiality_session_data = Transform.getString(atc_or_random8bytes_for_confidentiality);
        }
        else if(emv_scheme_id.equals("0"))
        {
            //
            // EMV standard scheme.
            // The ATC is placed in the last two bytes of the 8 byte diversification data. 
            //
            byte[] eight_byte_array = null;
            
            // A new array starts as all zeros, so only the last two bytes carry data. For example,
            // ATC bytes 0x01 0x2A give 00 00 00 00 00 00 01 2A.
            eight_byte_array = new byte[8];
            // Only indexes 0 and 1 of the input are read. An array shorter than two bytes throws
            // ArrayIndexOutOfBoundsException.
            eight_byte_array[6] = atc_or_random8bytes_for_integrity[0];
            eight_byte_array[7] = atc_or_random8bytes_for_integrity[1];
            integrity_session_data = Transform.getString(eight_byte_array);
            
            // A fresh zeroed array is made for the confidentiality data rather than overwriting
            // the integrity array in place.
            eight_byte_array = new byte[8];
            eight_byte_array[6] = atc_or_random8bytes_for_confidentiality[0];
            eight_byte_array[7] = atc_or_random8bytes_for_confidentiality[1];
            confidentiality_session_data = Transform.getString(eight_byte_array);            
            
        }
        else 
        {
            throw new XInvalidInput("EMV scheme id was invalid (unknown value " + emv_scheme_id + ")");
        }
        
        // 
        // Build the request message
        //
        RG7000Request req = new RG7000Request(CommandCode.KU_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY);
        
        req.putField(FieldName.MODE_FLAG, "4");
        req.putField(FieldName.SCHEME_ID, emv_scheme_id);
        req.putField(FieldName.MK_SMI, mk_smi);
        // The PAN and sequence number are formatted by the overridable formatPanPanSeqNum hook,
        // which delegates to FormatterUtil.
        req.putField(FieldName.PAN_PAN_SEQUENCE_NO, Transform.getString(formatPanPanSeqNum(pan, seq_num)));
        req.putField(FieldName.INTEGRITY_SESSION_DATA, integrity_session_data);
        
        String plaintext_message_data_binstring = Transform.getString(plaintext_message_data);
        req.putField(FieldName.PLAINTEXT_MESSAGE_DATA, plaintext_message_data_binstring); // The source data prior to encryption in the secure messaging process.
        req.putField(FieldName.DELIMITER, ";");
        
        req.putField(FieldName.MK_SMC, mk_smc);        
        req.putField(FieldName.CONFIDENTIALITY_SESSION_DATA, confidentiality_session_data);
        
        // The offset equals the plaintext length, so the PIN data is placed right after the
        // plaintext. For example, 300 bytes gives Long.toString 12c, uppercased to 12C and then
        // resized to four characters with '0' fill.
        int new_pinblock_offset = plaintext_message_data.length;
        String encrypted_pin_data_offset_str = Long.toString(new_pinblock_offset, 16).toUpperCase(); // toString returns lower case hex digits, so convert to uppercase.
        encrypted_pin_data_offset_str = Pack.resize(encrypted_pin_data_offset_str, 4, '0', false);
        req.putField(FieldName.KU_OFFSET, encrypted_pin_data_offset_str); // encrypted pin data offset
        
        //
        // For the Visa format using the current PIN, the old pin block is passed in followed by the new pin block. 
        //
        StringBuffer effective_pinblock = new StringBuffer();
        // Converted once and reused both for the format-42 test and for the
        // DESTINATION_PIN_BLOCK_FORMAT field.
        String dest_pin_block_format_as_string = getRG7000PinBlockFormat(destination_pin_block_format);
        if(_42_VISA_PINBLOCK_FORMAT_USING_CURRENT_PIN.equals(dest_pin_block_format_as_string))
        {
            // For format "42" the old block goes first and the new block follows. For any other
            // format only the new block is sent. Both are hex strings converted through
            // Transform.fromHexToBin.
            effective_pinblock.append(Transform.fromHexToBin(old_encrypted_atm_pin_block));
        }
        effective_pinblock.append(Transform.fromHexToBin(new_encrypted_atm_pin_block));        
        
        req.putField(FieldName.CIPHERTEXT_MESSAGE_DATA, effective_pinblock.toString()); // ciphertext message data
        req.putField(FieldName.CIPHERTEXT_MESSAGE_DATA_DELIMITER, ";");

        DesKeyDomain key_domain = kwp_contents.getDomain();
        // A non-ZONE KWP reaches the XKeyDomainError at the end only after the request is built
        // but before anything is sent. This holds even when the KWP uses TKB storage.
        if(key_domain == DesKeyDomain.ZONE) // Only zone source keys are supported.
        {
              
            //
            // Source pin encryption key type.
            //
            String source_pin_encryption_key_type = null;
            // TKB storage takes precedence over the ZPK code, so the key type becomes "F" for any
            // TKB-stored zone key.
            if(kwp_contents.getStorageScheme() == USE_TKB_FORMAT)
            {
                source_pin_encryption_key_type = "F";
            }
            else
            {
                source_pin_encryption_key_type = _0_ZPK;
            }
              
            req.putField(FieldName.KEY_TYPE_KU, source_pin_encryption_key_type);
            req.putField(FieldName.SOURCE_ZPK, kwp_under_lmk);

            //
            // Source pin block format
            //
            String src_pin_block_format_as_string = getRG7000PinBlockFormat(kwp_contents.getPinBlockFormat());
            // The source format comes from the KWP contents, and its format was also just copied
            // onto the ECK contents.
            req.putField(FieldName.SOURCE_PIN_BLOCK_FORMAT, src_pin_block_format_as_string);

            //
            // Destination pin block format
            //
            req.putField(FieldName.DESTINATION_PIN_BLOCK_FORMAT, dest_pin_block_format_as_string);
            
            //
            // Account number field
            //
            String chopped_pan = pan.substring(0, pan.length() - 1); // chopped PAN minus existing check digit.
            // The last PAN digit is dropped and the right-most 12 of the remaining digits are
            // kept. For example, 4000123456789010 becomes 400012345678901 and then 012345678901. A
            // PAN shorter than 13 characters makes substring throw.
            chopped_pan = chopped_pan.substring(chopped_pan.length() - 12); // chopped PAN right-most 12 digits, excluding ISO check digit.                         
            req.putField(FieldName.ACCOUNT_NUMBER, chopped_pan);

            // 
            // Master key for the application cryptogram
            //
            req.putField(FieldName.MK_AC, mk_ac);

            //
            // Send request/Wait response
            //
            RG7000Response rsp = sendAndReceive(eck, req, connection);
            
            // Runs before any response field is read, so an HSM error is raised here instead of
            // turning up as a missing field.
            processResponseAndErrorCode(req, rsp, eck_contents);
            
            // 
            // Process response.
            //
            String emv_mac_string = rsp.getField(FieldName.EMV_MAC);
            // Only this field is null-checked. The MAC string is handed to Transform.getData as
            // returned.
            String emv_pin_change = rsp.getField(FieldName.REENCRYPTED_CIPHERTEXT_MESSAGE_DATA);
            
            //
            // Extract and return MAC and pin block data.
            //
            if(emv_pin_change == null)
            {
                throw new XCryptoImplError("The expected field REENCRYPTED_CIPHERTEXT_MESSAGE_DATA in the response message KV was not found!", HsmType.RACAL);
            }

            EmvPinChangeData return_result = new EmvPinChangeData();
            //
            // Racal emv mac is in binary.
            //
            return_result.emv_mac = Transform.getData(emv_mac_string);
            // Both response strings are converted with Transform.getData into the byte arrays of
            // the result.
            return_result.emv_pin_change_byte_sequence = Transform.getData(emv_pin_change);
            
            return return_result;                        
        }
        else
        {
            throw new XKeyDomainError(key_domain, DesKeyDomain.ZONE);
        }        

    }
    
    /**
     * Translates pin blocks using an algorithmic session key
     * derivation method for EMV pin change.
     */
    @Override
    public EmvPinChangeData translatePinblockForEmvPinChange(
        String master_key_derivation_method, 
        String session_key_derivation_method, 
        String padding_mode, 
        String pan, 
        String seq_num, 
        byte[] diversification_data, 
        byte[] plaintext_message_data, 
        String old_encrypted_atm_pin_block, 
        String new_encrypted_atm_pin_block, 
        PinBlockFormat destination_pin_block_format, 
        DesKey kwp, 
        DesKey emk, 
        DesKey eck, 
        DesKey cak, 
        ICryptoConnection connection) throws XCrypto
    {
        // The CAK is read further down and only when it is non-null, so this overload accepts a
        // null CAK.
        DesKeyContents kwp_contents = kwp.getContents();
        DesKeyContents emk_contents = emk.getContents();
        DesKeyContents eck_contents = eck.getContents();
        
        verifyDesKeyContents(kwp_contents);
        verifyDesKeyContents(emk_contents);
        verifyDesKeyContents(eck_contents);
        // The CAK's storage scheme is only compared with the ECK's when a CAK is present.
        failIfIncompatibleStorageSchemes(eck_contents, kwp_contents, " EMV PIN Translation");
        failIfIncompatibleStorageSchemes(eck_contents, emk_contents, " EMV PIN Translation");         
        
        //
        // Get the secure keys from the contents. 
        //
        String mk_smi = getKeyUnderLmk(emk_contents);
        String mk_smc = getKeyUnderLmk(eck_contents);
        String kwp_under_lmk = getKeyUnderLmk(kwp_contents);
        
        //
        // The CAK is optional.
        //
        String mk_ac = null;
        // When the CAK is null, mk_ac stays null and the MK_AC field is left out of the request.
        if(cak != null)
        {
            DesKeyContents cak_contents = cak.getContents();
            
            verifyDesKeyContents(cak_contents);
            failIfIncompatibleStorageSchemes(eck_contents, cak_contents, " EMV PIN Translation");        
            
            mk_ac = getKeyUnderLmk(cak_contents);
        }
        
        String emv_scheme_id = null;
        
        // Both derivation methods are null-checked before the combination test below, which calls
        // equals on them.
        if(session_key_derivation_method == null)
        {
            throw new XInvalidInput("EMV session key derivation scheme was invalid (null)");
        }
        if(master_key_derivation_method == null)
        {
            throw new XInvalidInput("EMV ICC master key derivation scheme was invalid (null)");
        }
        
        // Exactly three combinations are accepted. For example, padding "CCD" with master method
        // "B" and session method "COMMON" selects scheme "7". "VIS" or "MCHIP/DPAS" with "A" and
        // "COMMON" select "5" or "6".
        if(padding_mode.equals("VIS") && master_key_derivation_method.equals("A") && session_key_derivation_method.equals("COMMON"))
        {
            emv_scheme_id = "5";
        }
        else if(padding_mode.equals("MCHIP/DPAS") && master_key_derivation_method.equals("A") && session_key_derivation_method.equals("COMMON"))
        {
            emv_scheme_id = "6";            
        }
        else if(padding_mode.equals("CCD") && master_key_derivation_method.equals("B") && session_key_derivation_method.equals("COMMON"))
        {
            emv_scheme_id = "7";            
        }
        else 
        {
            // Any other combination fails before a request is created, and the error is reported
            // under the ECK's name.
            throw new XCryptoUnsupportedEmvScheme(eck.getName(), 
                    "Session key derivation method, master key derivation method or padding mode", 
                    "Unsupported session key derivation method, master key derivation method and padding mode combination.", 
                    "Translate Pin Block for EMV pin change");
        }
        
        RG7000Request req = null;

        req = new RG7000Request(CommandCode.KY_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY);
        
        req.putField(FieldName.MODE_FLAG, "4");
        req.putField(FieldName.SCHEME_ID, emv_scheme_id);
        req.putField(FieldName.MK_SMI, mk_smi);
        // Schemes "5" and "6" use the same PAN formatting as the KU path. Scheme "7" uses
        // FormatterUtil's option B formatting and adds a DELIMITER right after it.
        if("5".equals(emv_scheme_id) || "6".equals(emv_scheme_id))
        {
            req.putField(FieldName.PAN_PAN_SEQUENCE_NO, Transform.getString(formatPanPanSeqNum(pan, seq_num)));            
        }
        else
        {
            String pan_pan_seq_no = Transform.getString(FormatterUtil.formatPanPanSeqNumOptionB(pan, seq_num));
            req.putField(FieldName.PAN_PAN_SEQUENCE_NO, pan_pan_seq_no);     
            req.putField(FieldName.DELIMITER, ";");
        }
        // In this command the caller's diversification bytes are sent in the
        // APPLICATION_CRYPTOGRAM field.
        req.putField(FieldName.APPLICATION_CRYPTOGRAM, Transform.getString(diversification_data));        
        
        String plaintext_message_data_binstring = Transform.getString(plaintext_message_data);
        req.putField(FieldName.PLAINTEXT_MESSAGE_DATA, plaintext_message_data_binstring); // The source data prior to encryption in the secure messaging process.
        // This path uses DELIMITER2 after the plaintext, while the KU path uses DELIMITER there.
        req.putField(FieldName.DELIMITER2, ";");        
        
        req.putField(FieldName.MK_SMC, mk_smc);                
        
        // The offset is built the same way as in the KU path: the plaintext length in uppercase
        // hex, resized to four characters.
        int new_pinblock_offset = plaintext_message_data.length;
        String encrypted_pin_data_offset_str = Long.toString(new_pinblock_offset, 16).toUpperCase(); // toString returns lower case hex digits, so convert to uppercase.
        encrypted_pin_data_offset_str = Pack.resize(encrypted_pin_data_offset_str, 4, '0', false);
        req.putField(FieldName.KY_OFFSET, encrypted_pin_data_offset_str); // encrypted pin data offset
        
        //
        // For the Visa format using the current PIN, the old pin block is passed in followed by the new pin block. 
        //
        StringBuffer effective_pinblock = new StringBuffer();
        // Format "42" again puts the old PIN block before the new one, as in the KU path.
        String dest_pin_block_format_as_string = getRG7000PinBlockFormat(destination_pin_block_format);
        if(_42_VISA_PINBLOCK_FORMAT_USING_CURRENT_PIN.equals(dest_pin_block_format_as_string))
        {
            effective_pinblock.append(Transform.fromHexToBin(old_encrypted_atm_pin_block));
        }
        effective_pinblock.append(Transform.fromHexToBin(new_encrypted_atm_pin_block));        
        
        req.putField(FieldName.CIPHERTEXT_MESSAGE_DATA, effective_pinblock.toString()); // ciphertext message data
        req.putField(FieldName.CIPHERTEXT_MESSAGE_DATA_DELIMITER, ";");        
        
        //
        // Which key type do we have - TKB, ZPK or TPK?
        //
        DesKeyDomain key_domain = kwp_contents.getDomain();
        String source_pin_encryption_key_type = null;
        // TKB storage is tested first, so a TKB key gets "F" in any domain. Otherwise ZONE maps to
        // "0" and every other domain maps to "1", where the KU path rejects them.
        if(kwp_contents.getStorageScheme() == USE_TKB_FORMAT)
        {
            source_pin_encryption_key_type = "F";
        }
        else if(key_domain == DesKeyDomain.ZONE)
        {                    
            source_pin_encryption_key_type = _0_ZPK;            
        }
        else
        {
            source_pin_encryption_key_type = _1_TPK;            
        }            

        req.putField(FieldName.KEY_TYPE_KY, source_pin_encryption_key_type);
        req.putField(FieldName.SOURCE_ZPK, kwp_under_lmk);

        //
        // Source pin block format
        //
        String src_pin_block_format_as_string = getRG7000PinBlockFormat(kwp_contents.getPinBlockFormat());
        // The source format code also decides below which account-number layout is used.
        req.putField(FieldName.SOURCE_PIN_BLOCK_FORMAT, src_pin_block_format_as_string);

        //
        // Destination pin block format
        //
        req.putField(FieldName.DESTINATION_PIN_BLOCK_FORMAT, dest_pin_block_format_as_string);
        
        //
        // Account number field
        //
        if(getRG7000PinBlockFormat(PinBlockFormat.VISA_4).equals(src_pin_block_format_as_string))
        { 
            // When the source format matches the code for PinBlockFormat.VISA_4, the account
            // number comes from formatPan for that format. Otherwise the 12-digit chopped PAN is
            // used.
            String account_number = formatPan(pan, PinBlockFormat.VISA_4);
            req.putField(FieldName.ACCOUNT_NUMBER, account_number);
        }
        else
        {
            // Same chopping as in the KU path: drop the last digit, then keep the right-most 12.
            // The PAN needs at least 13 characters.
            String chopped_pan = pan.substring(0, pan.length() - 1); // chopped PAN minus existing check digit.
            chopped_pan = chopped_pan.substring(chopped_pan.length() - 12); // chopped PAN right-most 12 digits, excluding ISO check digit.                         
            req.putField(FieldName.ACCOUNT_NUMBER, chopped_pan);
        }

        // The same null test as above, so MK_AC is put only when mk_ac was set.
        if(cak != null)
        {
            // 
            // Master key for the application cryptogram
            //
            req.putField(FieldName.MK_AC, mk_ac);  
        }
        
        //
        // Send request/Wait response
        //
        RG7000Response rsp = sendAndReceive(eck, req, connection);        
        
        // The error code is checked before EMV_MAC and REENCRYPTED_CIPHERTEXT_MESSAGE_DATA are
        // read.
        processResponseAndErrorCode(req, rsp, eck_contents);

        // 
        // Process response.
        //
        String emv_mac_string = rsp.getField(FieldName.EMV_MAC);
        String emv_pin_change = rsp.getField(FieldName.REENCRYPTED_CIPHERTEXT_MESSAGE_DATA);

        //
        // Extract and return MAC and pin block data.
        //
        if(emv_pin_change == null)
        {
            // Only a missing pin-change field is treated as an error. A null MAC string goes
            // straight to Transform.getData.
            throw new XCryptoImplError("The expected field REENCRYPTED_CIPHERTEXT_MESSAGE_DATA in the response message KZ was not found!", HsmType.RACAL);
        }

        EmvPinChangeData return_result = new EmvPinChangeData();
        //
        // Racal emv mac is in binary.
        //
        return_result.emv_mac = Transform.getData(emv_mac_string);
        return_result.emv_pin_change_byte_sequence = Transform.getData(emv_pin_change);

        return return_result;        
    }

    /**
     * Translates pin blocks using an EMV pin derivation method
     * session key for China UnionPay Scheme EMV pin change.
     */
    @Override
    public EmvPinChangeData translatePinblockForUnionPayEmvPinChange(
        String pan, 
        String seq_num, 
        byte[] atc, 
        byte[] plaintext_message_data, 
        String old_encrypted_atm_pin_block, 
        String new_encrypted_atm_pin_block, 
        PinBlockFormat destination_pin_block_format, 
        DesKey kwp, 
        DesKey emk, 
        DesKey eck, 
        DesKey cak, 
        ICryptoConnection connection) throws XCrypto
    {
        // The CAK argument is never read in this method, so it is neither verified nor sent. No
        // storage-scheme comparison is made between the three keys that are used.
        DesKeyContents kwp_contents = kwp.getContents();
        DesKeyContents emk_contents = emk.getContents();
        DesKeyContents eck_contents = eck.getContents();
        
        verifyDesKeyContents(kwp_contents);
        verifyDesKeyContents(emk_contents);
        verifyDesKeyContents(eck_contents);
         
        //
        // We don't support plaintext_message_data data longer than 512 bytes.
        //
        if(plaintext_message_data.length > 512)
        {
            // Same 512-byte limit as the KU path, which keeps the offset at three hex digits or
            // fewer.
            throw new XInvalidData(eck_contents.getName(), "plaintext_message_data", "longer than 512 bytes", "EMV translatePinblockForEmvPinChange");
        }
        
        //
        // Get the secure keys from the contents. 
        //
        String mk_smi = getKeyUnderLmk(emk_contents);
        String mk_smc = getKeyUnderLmk(eck_contents);
        String kwp_under_lmk = getKeyUnderLmk(kwp_contents);
        
        //
        // Match pin block between DesKeyContens and encrypted key
        //
        eck_contents.setPinBlockFormat(kwp_contents.getPinBlockFormat());        

        RG7000Request req = null;

        req = new RG7000Request(CommandCode.JU_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY);
        
        req.putField(FieldName.MODE_FLAG, "4");
        // The scheme id is fixed at "1" for this command and is not chosen by the caller.
        req.putField(FieldName.SCHEME_ID, "1"); 
        req.putField(FieldName.MK_SMI, mk_smi);
        
        req.putField(FieldName.PAN_PAN_SEQUENCE_NO, Transform.getString(formatPanPanSeqNum(pan, seq_num)));            
        // The ATC bytes are sent as given. No eight-byte block is built here, unlike scheme "0" in
        // the KU path.
        req.putField(FieldName.ATC, Transform.getString(atc));
        req.putField(FieldName.PADDING_FLAG, "0"); //no padding
        // In this command the plaintext goes into MAC_MESSAGE_DATA, not PLAINTEXT_MESSAGE_DATA.
        req.putField(FieldName.MAC_MESSAGE_DATA, Transform.getString(plaintext_message_data));
        req.putField(FieldName.DELIMITER, ";");
        req.putField(FieldName.MK_SMC, mk_smc);                
        
        int new_pinblock_offset = plaintext_message_data.length;
        String encrypted_pin_data_offset_str = Long.toString(new_pinblock_offset, 16).toUpperCase(); // toString returns lower case hex digits, so convert to uppercase.
        encrypted_pin_data_offset_str = Pack.resize(encrypted_pin_data_offset_str, 4, '0', false);
        // The offset is the plaintext length in uppercase hex, resized to four characters, and is
        // sent in the OFFSET field.
        req.putField(FieldName.OFFSET, encrypted_pin_data_offset_str); // encrypted pin data offset
        
        //
        // Which key domain do we have?
        //
        String source_pin_encryption_key_type = "";
        DesKeyDomain key_domain = kwp_contents.getDomain();
        // There is no TKB branch here. The key type depends only on the domain: ZONE gives "0" and
        // anything else gives "1".
        if(key_domain == DesKeyDomain.ZONE)
        {
            source_pin_encryption_key_type = _0_ZPK;            
        }
        else
        {
            source_pin_encryption_key_type = _1_TPK;            
        }            

        req.putField(FieldName.KEY_TYPE_JU, source_pin_encryption_key_type);
        req.putField(FieldName.SOURCE_ZPK, kwp_under_lmk);

        //
        // Source pin block format
        //
        String src_pin_block_format_as_string = getRG7000PinBlockFormat(kwp_contents.getPinBlockFormat());
        req.putField(FieldName.SOURCE_PIN_BLOCK_FORMAT, src_pin_block_format_as_string);

        //
        // Account number field
        //
        if(getRG7000PinBlockFormat(PinBlockFormat.VISA_4).equals(src_pin_block_format_as_string))
        {
            // The account-number choice is the same as in the KY path: formatPan for the VISA_4
            // source format code, otherwise the chopped 12 digits.
            String account_number = formatPan(pan, PinBlockFormat.VISA_4);
            req.putField(FieldName.ACCOUNT_NUMBER, account_number);
        }
        else
        {
            // The PAN needs at least 13 characters. For example, 6200000000000000001 loses its
            // last digit and keeps the right-most 12 digits, 000000000000.
            String chopped_pan = pan.substring(0, pan.length() - 1); // chopped PAN minus existing check digit.
            chopped_pan = chopped_pan.substring(chopped_pan.length() - 12); // chopped PAN right-most 12 digits, excluding ISO check digit.                         
            req.putField(FieldName.ACCOUNT_NUMBER, chopped_pan);
        }

        //
        // Destination pin block format
        //
        String str_destination_pin_block_format = getRG7000PinBlockFormatforUnionPay(destination_pin_block_format);
        // getRG7000PinBlockFormatforUnionPay throws for any format except the two it maps, so
        // other destination formats fail before sending.
        req.putField(FieldName.DESTINATION_PIN_BLOCK_FORMAT, str_destination_pin_block_format);        
        
        //
        // Source new/current encrypted pin blocks
        //
        req.putField(FieldName.SOURCE_NEW_PIN_BLOCK, new_encrypted_atm_pin_block);
        // The pin blocks are put as the caller's hex strings, without fromHexToBin. The current
        // block is added only when the destination code is "1".
        if(_1_UNION_PAY_PINBLOCK_FORMAT_USING_CURRENT_PIN.equals(str_destination_pin_block_format))
        {
            req.putField(FieldName.SOURCE_CURRENT_PIN_BLOCK, old_encrypted_atm_pin_block);
        }
        
        //
        // Message header
        //
        req.putField(FieldName.MESSAGE_HEADER, Pack.resize("4", RG7000Msg.getMsgHeaderLength(), '0', false));        
        
        //
        // Send request/Wait response
        //
        RG7000Response rsp = sendAndReceive(eck, req, connection);  
        
        // Tested before processResponseAndErrorCode, so error code 67 is reported with a message
        // about licensing rather than the generic handling.
        if(rsp.getErrorCode() == ErrorCode._67_COMMAND_NOT_LICENSED)
        {
            throw XCryptoHsmFailure.getInternalHsmFailure("Translate PIN block for UnionPay EMV PIN Change", CommandCode.JU_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY.value, ErrorCode._67_COMMAND_NOT_LICENSED.getValue(), 
                    "The command is not licensed. Update the HSM with the license required to support the China UnionPay EMV scheme.");
        }
        
        // All other error codes are handled here before the response fields are read.
        processResponseAndErrorCode(req, rsp, eck_contents);

        // 
        // Process response.
        //
        String emv_mac_string = rsp.getField(FieldName.EMV_MAC);
        // This command returns the translated PIN in DESTINATION_PIN_BLOCK, not in
        // REENCRYPTED_CIPHERTEXT_MESSAGE_DATA.
        String emv_pin_change = rsp.getField(FieldName.DESTINATION_PIN_BLOCK);

        //
        // Extract and return MAC and pin block data.
        //
        if(emv_pin_change == null)
        {
            throw new XCryptoImplError("The expected field DESTINATION_PIN_BLOCK in the response message JV was not found!", HsmType.RACAL);
        }

        EmvPinChangeData return_result = new EmvPinChangeData();
        //
        // Racal emv mac is in binary.
        //
        return_result.emv_mac = Transform.getData(emv_mac_string);
        return_result.emv_pin_change_byte_sequence = Transform.getData(emv_pin_change);

        return return_result;        
    }    
    
    /**
     * A protected hook that delegates to FormatterUtil, so a subclass can change the PAN and
     * sequence-number layout used by the KU, KY and JU requests.
     */
    protected byte[] formatPanPanSeqNum(String pan, String pan_seq_num)
    {
        return FormatterUtil.formatPanPanSeqNum(pan, pan_seq_num);
    }
    
    /**
     * Maps the with-current-PIN format to "1" and the without-current-PIN format to "2". Any other
     * value throws XCryptoImplError, and a null argument fails with NullPointerException when
     * getValue is called on it.
     */
    protected String getRG7000PinBlockFormatforUnionPay(PinBlockFormat pin_block_format) throws XCrypto
    {
        if(pin_block_format == PinBlockFormat.EMV_UNION_PAY_WITHCURRENTPIN)
        {
            return "1";
        }
        else if(pin_block_format == PinBlockFormat.EMV_UNION_PAY_WITHOUTCURRENTPIN)
        {
            return  "2";
        }
        else
        {
            String msg = "The PIN block format " + pin_block_format.getValue() + " is not a UnionPay PIN block format.";
            throw new XCryptoImplError(msg, HsmType.RACAL);
        }
    }    

    /**
     * Returns "309" for every key and ignores the argument.
     */
    @Override
    protected String getRG7000KeyType(DesKey key) throws XCrypto
    {
        return "309";
    }

    /**
     * Always reports key-block support as true, with no check of any key or connection.
     */
    @Override
    public boolean supportsThalesKeyBlocks()
    {
        return true;
    }

    /**
     * Returns "E1" for every key and ignores the argument.
     */
    @Override
    protected String getKeyUsage(DesKey key) throws XCrypto
    {
        return "E1";
    }
}
