/*
 * Computes an EMV secure-messaging integrity MAC over plaintext message data on an RG7000 HSM,
 * with one method for each command variant (KU, KY and JU). Each method follows the same order:
 * verify the key contents, check the inputs, fill the request fields, call sendAndReceive, let
 * processResponseAndErrorCode raise any error, then convert the EMV_MAC response field to bytes.
 * All three variants place the key string from getKeyUnderLmk in the MK_SMI field. The overrides
 * at the end give the base class a fixed key type and key usage for this key.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesEmkImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XCryptoUnsupportedEmvScheme;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

public class RG7000DesEmkImpl extends RG7000DesKeyImpl implements IDesEmkImpl
{
    /**
     * Sends the KU command with mode flag "0". emv_scheme_id chooses how atc_or_random8bytes fills
     * the INTEGRITY_SESSION_DATA field.
     */
    @Override
    public byte[] calculateIntegrityValue (
            String emv_scheme_id, //must be 1 or 0
            String pan, 
            String seq_num,
            byte[] atc_or_random8bytes,
            byte[] plaintext_message_data,
            DesKey key,
            ICryptoConnection connection) 
    throws XCrypto
    {
        DesKeyContents contents = key.getContents();
        this.verifyDesKeyContents (contents);
        
        // The 512-byte limit is checked before any request is built, so oversized data fails
        // without contacting the HSM.
        if ( plaintext_message_data.length > 512 ) 
        {
            throw new XInvalidData (
                    contents.getName(), "plaintext_message_data", 
                    "longer than 512 bytes", "EMV calculateIntegrityValue");
        }
        
        String mk_smi = getKeyUnderLmk (contents);
        
        RG7000Request req = new RG7000Request (
                CommandCode.KU_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY);

        req.putField (FieldName.MODE_FLAG, "0");
        req.putField (FieldName.SCHEME_ID, emv_scheme_id);
        req.putField (FieldName.MK_SMI,    mk_smi);

        // Uses the overridable formatPanPanSeqNum, so a subclass can change the PAN layout for
        // this command.
        req.putField (FieldName.PAN_PAN_SEQUENCE_NO, 
            Transform.getString(this.formatPanPanSeqNum(pan, seq_num)));

        // These checks run after SCHEME_ID is set, but any failure throws before the request is
        // sent.
        if ( emv_scheme_id == null ) {
            throw new XInvalidInput ("EMV scheme id was invalid (null)");
        }
        else if ( emv_scheme_id.equals("1") ) {
            // Scheme "1" passes every byte of atc_or_random8bytes as given.
            req.putField (FieldName.INTEGRITY_SESSION_DATA, 
                    Transform.getString (atc_or_random8bytes));
        }
        else if ( emv_scheme_id.equals("0") ) {
            // Scheme "0" places the first two bytes right-aligned in a zeroed 8-byte block. For
            // example, ATC 00 2A becomes 00 00 00 00 00 00 00 2A. Input shorter than two bytes
            // throws ArrayIndexOutOfBoundsException.
            byte[] eight_byte_array = new byte[8];
            //assumes 2-byte ATC and not 4-byte ATC. 
            eight_byte_array[6] = atc_or_random8bytes[0];
            eight_byte_array[7] = atc_or_random8bytes[1];
            req.putField (FieldName.INTEGRITY_SESSION_DATA, 
                    Transform.getString (eight_byte_array));
        }
        else {
            throw new XInvalidInput ("EMV scheme id was invalid (unknown value "+emv_scheme_id+")");
        }
            
        String plaintext_message_data_binstring = Transform.getString(plaintext_message_data);
        req.putField (FieldName.PLAINTEXT_MESSAGE_DATA, plaintext_message_data_binstring);

        req.putField (FieldName.DELIMITER, ";");

        RG7000Response rsp = this.sendAndReceive (key, req, connection);
        
        // Any error code raises an exception here, so EMV_MAC is read only from a successful
        // response.
        this.processResponseAndErrorCode (req, rsp, contents);
        
        String mac = rsp.getField (FieldName.EMV_MAC);
        return Transform.getData(mac);
    }

    /**
     * Sends the KY command with mode flag "5". The pair of derivation methods selects the scheme
     * id, and only session method "COMMON" is accepted.
     */
    @Override
    public byte[] calculateIntegrityValue(
            String master_key_derivation_method, 
            String session_key_derivation_method, 
            String pan, String seq_num,
            byte[] diversification_data, 
            byte[] plaintext_message_data, 
            DesKey key,
            ICryptoConnection connection) 
    throws XCrypto 
    {
        DesKeyContents contents = key.getContents();
        this.verifyDesKeyContents (contents);
        
        RG7000Request req = new RG7000Request (
                CommandCode.KY_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY);
        
        req.putField (FieldName.MODE_FLAG,"5");
        String scheme_id = null; 

        // The null checks come before the equals calls, so null arguments give XInvalidInput
        // rather than a NullPointerException.
        if (session_key_derivation_method == null) {
            throw new XInvalidInput ("EMV session key derivation method was invalid (null)");
        }
        else if (master_key_derivation_method == null) {
            throw new XInvalidInput ("EMV ICC master key derivation method was invalid (null)");
        }
        else if (session_key_derivation_method.equals ("COMMON")
        &&  master_key_derivation_method.equals ("A")){
            // COMMON with A maps to scheme "5", and COMMON with B maps to scheme "7". Any other
            // pairing, such as COMMON with C, throws XCryptoUnsupportedEmvScheme.
            scheme_id = "5"; 
        }
        else if (session_key_derivation_method.equals ("COMMON")
        &&  master_key_derivation_method.equals ("B")){
            scheme_id = "7";
        }
        else { 
            throw new XCryptoUnsupportedEmvScheme (key.getName(), 
                    "Session key derivation method or master key derivation method",
                    "Unsupported session key derivation method and master key derivation method combination.",
                    "Calculate Integrity Value");
        }
        req.putField (FieldName.SCHEME_ID, scheme_id);
        
        String mk_smi = getKeyUnderLmk (contents);
        req.putField (FieldName.MK_SMI, mk_smi);
        
        if ("5".equals(scheme_id)) { 
            // Scheme "5" uses the same PAN formatting as the KU command.
            req.putField (FieldName.PAN_PAN_SEQUENCE_NO,
                Transform.getString(this.formatPanPanSeqNum(pan, seq_num)));
        }
        else { //i.e. (scheme_id == "7") 
            // Scheme "7" formats the PAN with option B and follows the field with a delimiter.
            String pan_pan_seq_no = Transform.getString(
                    FormatterUtil.formatPanPanSeqNumOptionB (pan, seq_num));
            String pan_pan_seq_no_byte_length = String.valueOf(pan_pan_seq_no.length());
            Pack.resize (pan_pan_seq_no_byte_length, 2, '0', false);
            req.putField (FieldName.PAN_PAN_SEQUENCE_NO, pan_pan_seq_no);
            req.putField (FieldName.DELIMITER, ";");
        }
        
        String diversification_data_binstring = Transform.getString(diversification_data);
        // The diversification data goes into the APPLICATION_CRYPTOGRAM field.
        req.putField (FieldName.APPLICATION_CRYPTOGRAM, diversification_data_binstring);
        String plaintext_message_data_binstring = Transform.getString(plaintext_message_data);
        req.putField (FieldName.PLAINTEXT_MESSAGE_DATA, plaintext_message_data_binstring);

        // DELIMITER2 follows the message data in both schemes.
        req.putField (FieldName.DELIMITER2, ";");

        RG7000Response rsp = this.sendAndReceive (key, req, connection);
        
        this.processResponseAndErrorCode (req, rsp, contents);
        
        String mac = rsp.getField (FieldName.EMV_MAC);
        return Transform.getData(mac);
    }

    /**
     * Sends the JU command with a fixed mode "0", scheme "1" and padding flag "0", using a
     * separate ATC field instead of session data.
     */
    @Override
    public byte[] calculateUnionPayIntegrityValue (
            String pan, 
            String seq_num, 
            byte[] atc, 
            byte[] plaintext_message_data, 
            DesKey key, 
            ICryptoConnection connection) 
    throws XCrypto
    {
        DesKeyContents emk_contents = key.getContents();
        this.verifyDesKeyContents (emk_contents);
        
        // Unlike the KU method, the key string is fetched before the 512-byte length check.
        String mk_smi = getKeyUnderLmk (emk_contents);

        if ( plaintext_message_data.length > 512 ) {
            throw new XInvalidData (
                    emk_contents.getName(), "plaintext_message_data", 
                    "longer than 512 bytes", "EMV calculateUnionPayIntegrityValue");
        }
        
        RG7000Request req = new RG7000Request (
                CommandCode.JU_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY);

        req.putField (FieldName.MODE_FLAG, "0");
        req.putField (FieldName.SCHEME_ID, "1");
        
        req.putField (FieldName.MK_SMI, mk_smi);
        
        req.putField (FieldName.PAN_PAN_SEQUENCE_NO,
            Transform.getString(this.formatPanPanSeqNum(pan, seq_num)));

        req.putField (FieldName.ATC, Transform.getString (atc));
        
        req.putField (FieldName.PADDING_FLAG, "0"); 

        String mac_message_data = Transform.getString(plaintext_message_data);
        req.putField (FieldName.MAC_MESSAGE_DATA, mac_message_data);
        req.putField (FieldName.DELIMITER, ";");
        
        
        // The header value "0" is padded with '0' to the length returned by getMsgHeaderLength.
        // For example, a length of 4 gives "0000".
        String message_header_length_in_bytes = "0";
        int pad_message_header_to_length_in_bytes = RG7000Msg.getMsgHeaderLength();
        String message_header_left_padded = Pack.resize (
                message_header_length_in_bytes, pad_message_header_to_length_in_bytes, 
                '0', false);
        req.putField (FieldName.MESSAGE_HEADER, message_header_left_padded);

        RG7000Response rsp = this.sendAndReceive (key, req, connection);

        // Error 67 is checked before processResponseAndErrorCode, so an unlicensed command raises
        // an HSM failure that says a license is needed. Without this check it would go through the
        // general error handling.
        if ( rsp.getErrorCode() == ErrorCode._67_COMMAND_NOT_LICENSED ) //error message  67
        {
            throw XCryptoHsmFailure.getInternalHsmFailure (
                    "Calculate UnionPay integrity value", CommandCode.JU_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY.value,
                    ErrorCode._67_COMMAND_NOT_LICENSED.getValue(), "The command is not licensed. Update the HSM with the license required to support the China UnionPay EMV scheme.");
        }
        
        this.processResponseAndErrorCode (req, rsp, emk_contents);
        
        String mac = rsp.getField (FieldName.EMV_MAC);
        return Transform.getData(mac);
    }


    /**
     * Delegates to FormatterUtil. The KU method, the KY method for scheme "5" and the JU method
     * all format the PAN through this method.
     */
    protected byte[] formatPanPanSeqNum (String pan, String pan_seq_num) {
        return FormatterUtil.formatPanPanSeqNum(pan, pan_seq_num);
    }

    /**
     * Returns the RG7000 key type
     */
    @Override
    protected String getRG7000KeyType (DesKey key) throws XCrypto 
    {
        // Returns "209" whatever key is passed.
        return "209";
    }

    /**
     * @return True if hsm implementation supporting Thales key blocks.
     */
    @Override
    public boolean supportsThalesKeyBlocks() {
        return true;
    }
    
    @Override
    protected String getKeyUsage (DesKey key) throws XCrypto {
        // Returns key usage "E2" whatever key is passed.
        return "E2";
    }
}
