package belvidor.realtime.sdk.crypto.impl.rg7000;
import java.util.Hashtable;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.IHsmMessage;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.message.FieldSensitizer;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.AStreamFormatter;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamFormatterPeek;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Utility class defining the structure of a request and the tables which define 
 * how to interpret the response based on the request.
 */
public abstract class RG7000Msg extends StreamMessage implements IHsmMessage {

    /**
     * Starts as null and is set by the static block near the end of the class. Static initializers
     * run in textual order, so this declaration must stay above that block, or its null would
     * overwrite the computed length.
     */
    private static DesKeyLength zmk_length = null;
    private static Integer tkb_lmk_id = null;

    /**
     * A header made of '0' characters, as long as the configured header length. For example, a
     * length of 4 gives "0000". It uses the same length call as message_header below, so the
     * default matches that fixed field's width.
     */
    public static final String DEFAULT_MESSAGE_HEADER = Pack.resize("", getMsgHeaderLength(), (char) '0', true);
    /**
     * A one-character string with character code 25. key_check_value ends at this same character,
     * and message_block rejects it in its content.
     */
    public static final String END_MESSAGE_DELIMITER  = String.format("%c", (char) 25);

    
    /**
     * The header width is fixed when the class loads, because getMsgHeaderLength() is called only
     * during static initialisation.
     */
    private static IStreamFormatter message_header = new StreamFormatterFieldFixed(  FieldName.MESSAGE_HEADER.value, Validator.getAns(), getMsgHeaderLength());

    private static IStreamFormatter command_code = new StreamFormatterFieldFixed(  FieldName.COMMAND_CODE.value, Validator.getAn(), 2);

    private static IStreamFormatter response_code = new StreamFormatterFieldFixed(  FieldName.RESPONSE_CODE.value, Validator.getAn(), 2);
    /**
     * Twelve digits. csc_account_number reuses the ACCOUNT_NUMBER name with a width of 19, so the
     * formatter a message uses decides how many digits are read under that name.
     */
    private static AStreamFormatter account_number = new StreamFormatterFieldFixed(  FieldName.ACCOUNT_NUMBER.value, Validator.getN(), 12);
    private static IStreamFormatter account_number_pointer = new StreamFormatterFieldFixed(  FieldName.ACCOUNT_NUMBER_POINTER.value, Validator.getHex(), 2);
    private static IStreamFormatter algorithm = new StreamFormatterFieldFixed(  FieldName.ALGORITHM.value, Validator.getAn(), 2);
    /**
     * getNone applies no character check, so this and the other fixed binary values, such as arpc
     * and arqc_tc_aac, accept any character.
     */
    private static IStreamFormatter arc = new StreamFormatterFieldFixed(  FieldName.ARC.value, Validator.getNone(), 2);
    private static IStreamFormatter arpc = new StreamFormatterFieldFixed(  FieldName.ARPC.value, Validator.getNone(), 8);
    private static IStreamFormatter arqc_tc_aac = new StreamFormatterFieldFixed(  FieldName.ARQC_TC_AAC.value, Validator.getNone(), 8);
    private static IStreamFormatter atalla_variant = new RG7000VariableFieldStreamFormatter(FieldName.ATALLA_VARIANT, 0, 2, Validator.getN(), new char[] { '%', '&', '!', '#' } );
    private static IStreamFormatter atc = new StreamFormatterFieldFixed(  FieldName.ATC.value, Validator.getNone(), 2);
    private static IStreamFormatter atc_5_n = new StreamFormatterFieldFixed(  FieldName.ATC_5_N.value, Validator.getN(), 5);
    private static IStreamFormatter atc_6_n = new StreamFormatterFieldFixed(  FieldName.ATC_6_N.value, Validator.getN(), 6);
    
    private static IStreamFormatter auth_para = new StreamFormatterFieldFixed(  FieldName.AUTH_PARA.value, Validator.getHex(), 16);
    private static IStreamFormatter auth_para_data_block = new StreamFormatterFieldFixed(  FieldName.AUTH_PARA_DATA_BLOCK.value, Validator.getHex(), 16);
    private static IStreamFormatter certificate = new RG7000StreamFormatterFieldSeparateLengthVar(  FieldName.CERTIFICATE.value, LengthFormatter.getVar(4, getMaxMsgLength()), Validator.getNone(), -20, getMaxMsgLength(), true, ';' );
    private static IStreamFormatter certificate_length = new StreamFormatterFieldFixed(  FieldName.CERTIFICATE_LENGTH.value, Validator.getN(), 4);
    private static IStreamFormatter change_field = new StreamFormatterFieldFixed(  FieldName.CHANGE_FIELD.value, Validator.getN(), 1);
    private static IStreamFormatter check_length = new StreamFormatterFieldFixed(  FieldName.CHECK_LENGTH.value, Validator.getN(), 2);
    private static IStreamFormatter check_value_length = new StreamFormatterFieldFixed(  FieldName.CHECK_VALUE_LENGTH.value, Validator.getN(), 2);
    private static IStreamFormatter check_value_offset = new StreamFormatterFieldFixed(  FieldName.CHECK_VALUE_OFFSET.value, Validator.getN(), 4);
    /**
     * The length prefix is 4 hex digits, which could express up to 0xFFFF, but values are capped
     * at 512. plaintext_message_data and reencrypted_ciphertext_message_data use the same cap.
     */
    private static IStreamFormatter ciphertext_message_data = new StreamFormatterFieldVar(  FieldName.CIPHERTEXT_MESSAGE_DATA.value, Validator.getNone(), LengthFormatter.getVarHex(4, 512), true);
    private static IStreamFormatter ciphertext_message_data_delimiter = new StreamFormatterFieldFixed(  FieldName.CIPHERTEXT_MESSAGE_DATA_DELIMITER.value, Validator.getAns(), 1);
    private static IStreamFormatter confidentiality_session_data = new StreamFormatterFieldFixed(  FieldName.CONFIDENTIALITY_SESSION_DATA.value, Validator.getNone(), 8);
    private static IStreamFormatter cs_old_value = new RG7000VariableFieldStreamFormatter(FieldName.CS_OLD_VALUE, 1, getMaxMsgLength(), Validator.getAn(), new char[] { ';' } );
    private static IStreamFormatter cs_new_value = new RG7000VariableFieldStreamFormatter(FieldName.CS_NEW_VALUE, 1, getMaxMsgLength(), Validator.getAn(), new char[] { '%' } );
    private static IStreamFormatter csu = new StreamFormatterFieldFixed(  FieldName.CSU.value, Validator.getNone(), 4);
    private static IStreamFormatter csc_5_digit = new StreamFormatterFieldFixed(  FieldName.CSC_5_DIGIT.value, Validator.getHex(), 5);
    private static IStreamFormatter csc_4_digit = new StreamFormatterFieldFixed(  FieldName.CSC_4_DIGIT.value, Validator.getHex(), 4);
    private static IStreamFormatter csc_3_digit = new StreamFormatterFieldFixed(  FieldName.CSC_3_DIGIT.value, Validator.getHex(), 3);
    private static IStreamFormatter csc_5_digit_verification = new StreamFormatterFieldFixed(  FieldName.CSC_5_DIGIT_VERIFICATION.value, Validator.getN(), 1);
    private static IStreamFormatter csc_4_digit_verification = new StreamFormatterFieldFixed(  FieldName.CSC_4_DIGIT_VERIFICATION.value, Validator.getN(), 1);
    private static IStreamFormatter csc_3_digit_verification = new StreamFormatterFieldFixed(  FieldName.CSC_3_DIGIT_VERIFICATION.value, Validator.getN(), 1);
    /**
     * Nineteen digits with '0' as the fill character. It shares the ACCOUNT_NUMBER name with the
     * 12-digit account_number.
     */
    private static AStreamFormatter csc_account_number = new StreamFormatterFieldFixed(  FieldName.ACCOUNT_NUMBER.value, Validator.getN(), 19, '0', true, false);
    /**
     * Same field name and the same 4-digit width as expiration_date.
     */
    private static IStreamFormatter csc_expiration_date = new StreamFormatterFieldFixed(  FieldName.EXPIRATION_DATE.value, Validator.getN(), 4);
    private static IStreamFormatter csc_mode = new StreamFormatterFieldFixed(  FieldName.CSC_MODE.value, Validator.getN(), 1);
    private static AStreamFormatter cvc3 = new StreamFormatterFieldFixed(  FieldName.CVC3.value, Validator.getAn(), 5);

    private static IStreamFormatter cvk_a_check_value = new StreamFormatterFieldFixed(  FieldName.CVK_A_CHECK_VALUE.value, Validator.getHex(), 6);
    private static IStreamFormatter cvk_b_check_value = new StreamFormatterFieldFixed(  FieldName.CVK_B_CHECK_VALUE.value, Validator.getHex(), 6);
    private static IStreamFormatter cvk_ab_check_value = new StreamFormatterFieldFixed(  FieldName.CVK_AB_CHECK_VALUE.value, Validator.getHex(), 6);
    private static IStreamFormatter cvk_key_scheme = new StreamFormatterFieldFixed(  FieldName.CVK_KEY_SCHEME.value, Validator.getA(), 1);
    private static AStreamFormatter cvv = new StreamFormatterFieldFixed(  FieldName.CVV.value, Validator.getN(), 3);
    private static AStreamFormatter data = new RG7000VariableFieldStreamFormatter(FieldName.DATA, 0, 2047, Validator.getNone());
    private static AStreamFormatter dcvv = new StreamFormatterFieldFixed(  FieldName.DCVV.value, Validator.getN(), 3);
    private static IStreamFormatter decimalization_table = new StreamFormatterFieldFixed(  FieldName.DECIMALIZATION_TABLE.value, Validator.getHex(), 16);
    /**
     * 32000 is 0x7D00, so it fits in the 4-hex-digit length prefix. encrypted_message and message
     * use the same cap.
     */
    private static AStreamFormatter decrypted_message = new StreamFormatterFieldVar(  FieldName.DECRYPTED_MESSAGE.value, Validator.getNone(), LengthFormatter.getVarHex(4, 32000), true);
    private static IStreamFormatter delimiter = new StreamFormatterFieldFixed(  FieldName.DELIMITER.value, Validator.getAns(), 1);
    private static IStreamFormatter delimiter2 = new StreamFormatterFieldFixed(  FieldName.DELIMITER2.value, Validator.getAns(), 1);
    private static IStreamFormatter delimiter3 = new StreamFormatterFieldFixed(  FieldName.DELIMITER3.value, Validator.getAns(), 1);
    private static IStreamFormatter delimiter4 = new StreamFormatterFieldFixed(  FieldName.DELIMITER4.value, Validator.getAns(), 1);
    private static IStreamFormatter derive_key_mode = new StreamFormatterFieldFixed(  FieldName.DERIVE_KEY_MODE.value, Validator.getAn(), 1);
    private static AStreamFormatter destination_pin_block = new StreamFormatterFieldFixed(  FieldName.DESTINATION_PIN_BLOCK.value, Validator.getHex(), 16);
    /**
     * Same field name as destination_pin_block, but 32 hex digits instead of 16. The formatter
     * chosen for a message decides which width is read.
     */
    private static AStreamFormatter destination_pin_block_ju = new StreamFormatterFieldFixed(  FieldName.DESTINATION_PIN_BLOCK.value, Validator.getHex(), 32);
    private static IStreamFormatter destination_pin_block_format_code = new StreamFormatterFieldFixed(  FieldName.DESTINATION_PIN_BLOCK_FORMAT.value, Validator.getN(), 2);
    private static IStreamFormatter des_key_flag_gk = new StreamFormatterFieldFixed(  FieldName.DES_KEY_FLAG_GK.value, Validator.getHex(), 1);
    
    /**
     * One digit, whereas destination_pin_block_format_code uses two digits under the same field
     * name.
     */
    private static IStreamFormatter destination_pin_block_format_code_ju = new StreamFormatterFieldFixed(  FieldName.DESTINATION_PIN_BLOCK_FORMAT.value, Validator.getN(), 1);
    

    private static IStreamFormatter application_cryptogram = new StreamFormatterFieldFixed(  FieldName.APPLICATION_CRYPTOGRAM.value, Validator.getNone(), 8);
    /**
     * A literal name rather than a FieldName constant, as with dsp_firmware_nr, ethernet_type,
     * firmware_nr and io_buffer_size. Anything that looks these fields up must use exactly this
     * text.
     */
    private static IStreamFormatter dsp_fitted = new StreamFormatterFieldFixed(  "DSP Fitted", Validator.getN(), 1);
    private static IStreamFormatter dsp_firmware_nr = new StreamFormatterFieldFixed(  "DSP Firmware Nr", Validator.getAns(), 4);

    private static IStreamFormatter dukpt_master_key_type = new StreamFormatterFieldFixed(  FieldName.DUKPT_MASTER_KEY_TYPE.value, Validator.getHex(), 1);
    private static IStreamFormatter emv_mac = new StreamFormatterFieldFixed(  FieldName.EMV_MAC.value, Validator.getNone(), 8);
    private static IStreamFormatter encryption_id = new StreamFormatterFieldFixed(  FieldName.ENCRYPTION_ID.value, Validator.getN(), 2);
    private static IStreamFormatter encrypted_key = new StreamFormatterFieldVar(  FieldName.ENCRYPTED_KEY.value, Validator.getNone(), LengthFormatter.getVar(4, getMaxMsgLength()), true);
    private static AStreamFormatter encrypted_pin = new StreamFormatterFieldFixed(  FieldName.ENCRYPTED_PIN.value, Validator.getHex(), 16);
    private static AStreamFormatter encrypted_message = new StreamFormatterFieldVar(  FieldName.ENCRYPTED_MESSAGE.value, Validator.getNone(), LengthFormatter.getVarHex( 4, 32000 ), true );
    private static IStreamFormatter error_code = new StreamFormatterFieldFixed(  FieldName.ERROR_CODE.value, Validator.getAn(), 2);
    private static IStreamFormatter ethernet_type = new StreamFormatterFieldFixed(  "Ethernet Type", Validator.getN(), 1);
    private static IStreamFormatter excluded_pin_count = new StreamFormatterFieldFixed(  FieldName.EXCLUDED_PIN_COUNT.value, Validator.getN(), 2);
    private static IStreamFormatter excluded_pin_length = new StreamFormatterFieldFixed(  FieldName.EXCLUDED_PIN_LENGTH.value, Validator.getN(), 2);
    private static IStreamFormatter excluded_pin_table = new StreamFormatterFieldVar(  FieldName.EXCLUDED_PIN_TABLE.value, Validator.getN(), 1188, true);
    private static IStreamFormatter expiration_date = new StreamFormatterFieldFixed(  FieldName.EXPIRATION_DATE.value, Validator.getN(), 4);
    private static IStreamFormatter exportability = new StreamFormatterFieldFixed(  FieldName.EXPORTABILITY.value, Validator.getA(), 1);
    private static IStreamFormatter expresspay_cryptogram = new StreamFormatterFieldFixed( FieldName.EXPRESSPAY_CRYPTOGRAM.value, Validator.getN(), 5 );
    
    private static IStreamFormatter extended_account_number_pointer  = new StreamFormatterFieldFixed( FieldName.EXTENDED_ACCOUNT_NUMBER_POINTER.value, Validator.getHex(), 4);
    
    private static IStreamFormatter extended_pin_block_pointer = new StreamFormatterFieldFixed(  FieldName.EXTENDED_PIN_BLOCK_POINTER.value, Validator.getHex(), 4);

    private static IStreamFormatter fields_a_and_b = new StreamFormatterFieldFixed(  FieldName.FIELDS_A_AND_B.value, Validator.getHex(), 16);
    private static IStreamFormatter fields_c_and_d = new StreamFormatterFieldFixed(  FieldName.FIELDS_C_AND_D.value, Validator.getHex(), 16);
    private static IStreamFormatter firmware_nr = new StreamFormatterFieldFixed(  "Firmware Nr", Validator.getAns(), 9);
    private static IStreamFormatter flag = new StreamFormatterFieldFixed(  FieldName.FLAG.value, Validator.getN(), 1);
    
    private static AStreamFormatter generic_body = new StreamFormatterFieldVar( FieldName.GENERIC_BODY.value, Validator.getNone(), getMaxMsgLength(), false );
    
    private static IStreamFormatter hash_id = new StreamFormatterFieldFixed(  FieldName.HASH_ID.value, Validator.getN(), 2);
    private static IStreamFormatter hash_length = new StreamFormatterFieldFixed(  FieldName.HASH_LENGTH.value, Validator.getN(), 4);
    private static IStreamFormatter hash_offset = new StreamFormatterFieldFixed(  FieldName.HASH_OFFSET.value, Validator.getN(), 4);

    
    /**
     * hmac has a 4-digit decimal length prefix, while hmac_data below uses a 5-digit one. Both are
     * capped at getMaxMsgLength().
     */
    private static AStreamFormatter hmac = new StreamFormatterFieldVar(  FieldName.HMAC.value, Validator.getNone(), LengthFormatter.getVar(4, getMaxMsgLength()), true);
    private static AStreamFormatter hmac_data = new StreamFormatterFieldVar(  FieldName.HMAC_DATA.value, Validator.getNone(), LengthFormatter.getVar(5, getMaxMsgLength()), true);
    private static IStreamFormatter hmac_key_input_format = new StreamFormatterFieldFixed(  FieldName.HMAC_KEY_INPUT_FORMAT.value, Validator.getN(), 2);
    private static AStreamFormatter hmac_key_under_lmk = new StreamFormatterFieldVar(  FieldName.HMAC_KEY_UNDER_LMK.value, Validator.getNone(), LengthFormatter.getVar(4, getMaxMsgLength()), true);
    private static AStreamFormatter hmac_key_under_zmk = new StreamFormatterFieldVar(  FieldName.HMAC_KEY_UNDER_ZMK.value, Validator.getNone(), LengthFormatter.getVar(4, getMaxMsgLength()), true);
    private static IStreamFormatter hmac_key_output_format = new StreamFormatterFieldFixed(  FieldName.HMAC_KEY_OUTPUT_FORMAT.value, Validator.getN(), 2);
    private static AStreamFormatter hmac_key_length = new StreamFormatterFieldFixed(  FieldName.HMAC_KEY_LENGTH.value, Validator.getN(), 4, '0', false, true);
    private static IStreamFormatter hmac_key_usage = new StreamFormatterFieldFixed(  FieldName.HMAC_KEY_USAGE.value, Validator.getN(), 2);
    private static IStreamFormatter hmac_length = new StreamFormatterFieldFixed(  FieldName.HMAC_LENGTH.value, Validator.getN(), 4, '0', false, true);
    private static IStreamFormatter io_buffer_size = new StreamFormatterFieldFixed( "IO Buffer Size", Validator.getN(), 1);
    private static AStreamFormatter ivcvc3 = new StreamFormatterFieldFixed(  FieldName.IVCVC3.value, Validator.getN(), 5);
    private static IStreamFormatter input_format_flag = new StreamFormatterFieldFixed( FieldName.INPUT_FORMAT_FLAG.value, Validator.getN(), 1);
    private static IStreamFormatter integrity_session_data = new StreamFormatterFieldFixed(  FieldName.INTEGRITY_SESSION_DATA.value, Validator.getNone(), 8);
    
    private static IStreamFormatter key_block_template_length = new StreamFormatterFieldFixed(  FieldName.KEY_BLOCK_TEMPLATE_LENGTH.value, Validator.getN(), 4);
    /**
     * Hex digits up to getMaxMsgLength(), ending at ';'. primary_account_number follows the same
     * pattern, with up to 19 digits.
     */
    private static IStreamFormatter key_block_template = new StreamFormatterFieldVar( FieldName.KEY_BLOCK_TEMPLATE.value, Validator.getHex(), getMaxMsgLength(), true, ';' );

    static {
        // Static blocks and field initializers run top to bottom. Every formatter assigned here
        // therefore exists before the initialisation block at the end of the class uses it.
        key_block_type = new StreamFormatterFieldFixed(  FieldName.KEY_BLOCK_TYPE.value, Validator.getN(), 2);
        key_block_version_id = new StreamFormatterFieldFixed(  FieldName.KEY_BLOCK_VERSION_ID.value, Validator.getAn(), 1);
        // key_check_value_a1 is a fixed 6 hex digits. key_check_value shares its field name but
        // holds up to 16 hex digits and ends at character 25, the same character as
        // END_MESSAGE_DELIMITER.
        key_check_value_a1 = new StreamFormatterFieldFixed(  FieldName.KEY_CHECK_VALUE.value, Validator.getHex(), 6);
        key_check_value = new StreamFormatterFieldVar(  FieldName.KEY_CHECK_VALUE.value, Validator.getHex(), 16, true, (char) 25 );
        key_check_value_type = new StreamFormatterFieldFixed(  FieldName.KEY_CHECK_VALUE_TYPE.value, Validator.getAn(), 1);
        key_derivation_method = new StreamFormatterFieldFixed(  FieldName.KEY_DERIVATION_METHOD.value, Validator.getA(), 1);
        key_length = new StreamFormatterFieldFixed(  FieldName.KEY_LENGTH.value, Validator.getHex(), 1);
        key_offset = new StreamFormatterFieldFixed(  FieldName.KEY_OFFSET.value, Validator.getN(), 4);
        key_scheme_lmk = new StreamFormatterFieldFixed(  FieldName.KEY_SCHEME_LMK.value, Validator.getAn(), 1);
        key_scheme_tmk = new StreamFormatterFieldFixed( FieldName.KEY_SCHEME_TMK.value, Validator.getA(), 1);
        key_scheme_zmk = new StreamFormatterFieldFixed( FieldName.KEY_SCHEME_ZMK.value, Validator.getAn(), 1);
        key_serial_number = new RG7000StreamFormatterKsn( FieldName.KEY_SERIAL_NUMBER.value, Validator.getHex());
        initial_key_serial_number = new StreamFormatterFieldFixed(  FieldName.IKSN.value, Validator.getHex(), 15);
        key_type = new StreamFormatterFieldFixed(  FieldName.KEY_TYPE.value, Validator.getHex(), 3);
        
        key_type_key_pair = new StreamFormatterFieldFixed(  FieldName.KEY_TYPE_EI.value, Validator.getN(), 1);
        key_type_delimiter = new StreamFormatterFieldFixed(  FieldName.KEY_TYPE_DELIMITER.value, Validator.getAns(), 1);
        key_type_gk = new StreamFormatterFieldFixed( FieldName.KEY_TYPE_GK.value, Validator.getHex(), 4);
        key_type_ku = new StreamFormatterFieldFixed( FieldName.KEY_TYPE_KU.value, Validator.getHex(), 1);
        key_type_ky = new StreamFormatterFieldFixed( FieldName.KEY_TYPE_KY.value, Validator.getHex(), 1);
        key_type_ju = new StreamFormatterFieldFixed( FieldName.KEY_TYPE_JU.value, Validator.getHex(), 1);
        key_type_ms = new StreamFormatterFieldFixed( FieldName.KEY_TYPE_MS.value, Validator.getN(), 1); 

        key_type_code = new StreamFormatterFieldFixed( FieldName.KEY_TYPE_CODE.value, Validator.getAn(), 2);
        keyval = new RG7000RtksKeyvalStreamFormatter( FieldName.KEYVAL );
        key_version_number = new StreamFormatterFieldFixed(  FieldName.KEY_VERSION_NUMBER.value, Validator.getN(), 2);
        key_usage = new StreamFormatterFieldFixed(  FieldName.KEY_USAGE.value, Validator.getAn(), 2);
        ksn_descriptor = new StreamFormatterFieldFixed(  FieldName.KSN_DESCRIPTOR.value, Validator.getHex(), 3);
        
        ku_offset = new StreamFormatterFieldFixed(  FieldName.KU_OFFSET.value, Validator.getHex(), 4);
        ky_offset = new StreamFormatterFieldFixed(  FieldName.KY_OFFSET.value, Validator.getHex(), 4);
        lmk_id_delimiter = new StreamFormatterFieldFixed(  FieldName.LMK_ID_DELIMITER.value, Validator.getAns(), 1);
        lmk_flag = new StreamFormatterFieldFixed(  FieldName.LMK_FLAG.value, Validator.getA(), 1);
        lmk_identifier = new StreamFormatterFieldFixed(  FieldName.LMK_IDENTIFIER.value, Validator.getN(), 2);
        mab = new StreamFormatterFieldFixed(  FieldName.MAB.value, Validator.getHex(), 16);
        mac_algorithm = new StreamFormatterFieldFixed(  FieldName.MAC_ALGORITHM.value, Validator.getN(), 1);
        mac_mode = new StreamFormatterFieldFixed(  FieldName.MAC_MODE.value, Validator.getN(), 1);
        mac_message_data_ju = new StreamFormatterFieldVar(  FieldName.MAC_MESSAGE_DATA.value, Validator.getNone(), LengthFormatter.getVarHex(4, getMaxMsgLength()), true);
        
        mac_method = new StreamFormatterFieldFixed( FieldName.MAC_METHOD.value, Validator.getN(), 1 );
        
        mac_residue = new StreamFormatterFieldFixed(  FieldName.MAC_RESIDUE.value, Validator.getHex(), 8);
        mac_size = new StreamFormatterFieldFixed(  FieldName.MAC_SIZE.value, Validator.getN(), 1);
        mask_generation_function = new StreamFormatterFieldFixed( FieldName.MASK_GENERATION_FUNCTION.value, Validator.getN(), 2);
        mgf_hash_function = new StreamFormatterFieldFixed( FieldName.MGF_HASH_FUNCTION.value, Validator.getN(), 2);
        maximum_pin_length = new StreamFormatterFieldFixed(  FieldName.MAXIMUM_PIN_LENGTH.value, Validator.getN(), 2);
    }

    private static AStreamFormatter message = new StreamFormatterFieldVar(  FieldName.MESSAGE.value, Validator.getNone(), LengthFormatter.getVarHex(4, 32000), true);
    /**
     * Rejects characters 3 and 25 in its content. message_block_2 and message_block_3 share the
     * MESSAGE_BLOCK name but accept any character. message_block_3 also reads a 4-digit length
     * prefix.
     */
    private static AStreamFormatter message_block = new RG7000VariableFieldStreamFormatter(FieldName.MESSAGE_BLOCK, 0, getMaxMsgLength(), new ValidatorSpecifiedAsciiNotPresent( new byte[]{ (char) 3, (char) 25 } ) );
    private static AStreamFormatter message_block_2 = new RG7000VariableFieldStreamFormatter(FieldName.MESSAGE_BLOCK, 0, getMaxMsgLength(), Validator.getNone());
    private static AStreamFormatter message_block_3 = new StreamFormatterFieldVar(  FieldName.MESSAGE_BLOCK.value, Validator.getNone(), LengthFormatter.getVar(4, getMaxMsgLength()), true);

    static {
        message_block_number = new StreamFormatterFieldFixed(  FieldName.MESSAGE_BLOCK_NUMBER.value, Validator.getN(), 1);
    }

    private static AStreamFormatter message_data  = new StreamFormatterFieldVar(  FieldName.MESSAGE_DATA.value, Validator.getNone(), LengthFormatter.getVar( 4, getMaxMsgLength() ), true);

    static {
        message_type = new StreamFormatterFieldFixed(  FieldName.MESSAGE_TYPE.value, Validator.getN(), 1);
        mode = new StreamFormatterFieldFixed(  FieldName.MODE.value, Validator.getHex(), 1);
        mode_of_use = new StreamFormatterFieldFixed(  FieldName.MODE_OF_USE.value, Validator.getA(), 1);
        modified_export_value = new StreamFormatterFieldFixed( FieldName.MODIFIED_EXPORT_VALUE.value, Validator.getA(), 1 );    
        
        modulus_length = new StreamFormatterFieldFixed(  FieldName.MODULUS_LENGTH.value, Validator.getN(), 4);
        nr_optional_blocks = new StreamFormatterFieldFixed(  FieldName.NR_OPTIONAL_BLOCKS.value, Validator.getN(), 2);
        nr_tcp_sockets = new RG7000NrTcpSocketsStreamFormatter();
        // Two decimal length digits allow at most 99, the same limit as pan_pan_sequence_no_var.
        oaep_enc_params = new StreamFormatterFieldVar(  FieldName.OAEP_ENC_PARAMS.value, Validator.getNone(), LengthFormatter.getVar( 2, 99 ), false);
    }

    /**
     * Twelve hex digits. offset_ju reuses the OFFSET name with a width of 4.
     */
    private static AStreamFormatter offset = new StreamFormatterFieldFixed(  FieldName.OFFSET.value, Validator.getHex(), 12);

    static {
        /// Used in hex format.
        offset_ju = new StreamFormatterFieldFixed( FieldName.OFFSET.value, Validator.getHex(), 4 );
        
        output_format_flag = new StreamFormatterFieldFixed(  FieldName.OUTPUT_FORMAT_FLAG.value, Validator.getN(), 1);
        // A single length digit, with the value capped at 8.
        proprietary_auth_data = new StreamFormatterFieldVar(  FieldName.PROPRIETARY_AUTH_DATA.value, Validator.getNone(), LengthFormatter.getVar( 1, 8 ), false);
        pad_mode_id = new StreamFormatterFieldFixed(  FieldName.PAD_MODE_ID.value, Validator.getN(), 2);
        padding_method = new StreamFormatterFieldFixed(  FieldName.PADDING_METHOD.value, Validator.getN(), 1);
        padding_flag = new StreamFormatterFieldFixed(  FieldName.PADDING_FLAG.value, Validator.getN(), 1);
        // pan_pan_sequence_no is a fixed 8 characters. pan_pan_sequence_no_var stores under the
        // same name but is read through a 2-digit length prefix.
        pan_pan_sequence_no = new StreamFormatterFieldFixed( FieldName.PAN_PAN_SEQUENCE_NO.value, Validator.getNone(), 8 );
        pan_pan_sequence_no_var = new StreamFormatterFieldVar( FieldName.PAN_PAN_SEQUENCE_NO.value, Validator.getNone(), LengthFormatter.getVar( 2, 99 ), true  );
        
        pin_eom = new RG7000VariableFieldStreamFormatter( FieldName.PIN, 5, 13, Validator.getHex(), new char[] { '%' } );
        pin_de = new StreamFormatterPeek(-17, "P", null, new PinFieldStreamFormatter( FieldName.PIN, 47 ), new PinFieldStreamFormatter( FieldName.PIN, 42), FieldName.PIN.value, new PinFieldStreamFormatter( FieldName.PIN, 42), null, true );
        
        pin_dg = new PinFieldStreamFormatter(  FieldName.PIN, 13);
        // Stored under CLEAR_PIN, while pin_de, pin_dg and pin_jg are stored under PIN.
        pin_nh = new PinFieldStreamFormatter(  FieldName.CLEAR_PIN, 12);
        
        pin_jg = new PinFieldStreamFormatter(  FieldName.PIN, 0);
    }
    
    private static AStreamFormatter pin_block = new StreamFormatterFieldFixed(  FieldName.PIN_BLOCK.value, Validator.getHex(), 16);

    static {
        pin_block_format_code = new StreamFormatterFieldFixed( FieldName.PIN_BLOCK_FORMAT_CODE.value, Validator.getN(), 2);
        pin_block_pointer = new StreamFormatterFieldFixed(  FieldName.PIN_BLOCK_POINTER.value, Validator.getHex(), 2);
        pin_length = new RG7000VariableFieldStreamFormatter( FieldName.PIN_LENGTH, 0, 2, Validator.getN() );
    }

    private static AStreamFormatter pin_validation_data = new RG7000PINValidationDataStreamFormatter( FieldName.PIN_VALIDATION_DATA);

    static {
        primary_account_number = new StreamFormatterFieldVar(  FieldName.PRIMARY_ACCOUNT_NUMBER.value, Validator.getN(), 19, true, ';');
        private_key_data_variant  = new StreamFormatterFieldVar(  FieldName.PRIVATE_KEY_DATA.value, Validator.getNone(), LengthFormatter.getVar(4, getMaxMsgLength()), true);
        private_key_length  = new StreamFormatterFieldFixed(  FieldName.PRIVATE_KEY_LENGTH.value, Validator.getHex(), 4);    
        private_key_keyblock  = new RG7000KeyBlockPkiKeyStreamFormatter(  FieldName.PRIVATE_KEY_DATA );
        private_key_flag  = new StreamFormatterFieldFixed(  FieldName.PRIVATE_KEY_FLAG.value, Validator.getN(), 2);
        plaintext_message_data  = new StreamFormatterFieldVar(  FieldName.PLAINTEXT_MESSAGE_DATA.value, Validator.getNone(), LengthFormatter.getVarHex(4, 512), false);
        plaintext_message_data_ju_ky  = new StreamFormatterFieldVar(  FieldName.PLAINTEXT_MESSAGE_DATA.value, Validator.getNone(), LengthFormatter.getVarHex(4, getMaxMsgLength()), true);

        public_key_auth_data = new RG7000VariableFieldStreamFormatter( FieldName.PUBLIC_KEY_AUTH_DATA, 0, getMaxMsgLength(), Validator.getNone(), new char[] { '~' } );
        public_key_encoding = new StreamFormatterFieldFixed(  FieldName.PUBLIC_KEY_ENCODING.value, Validator.getN(), 2);
        public_key_offset = new StreamFormatterFieldFixed(  FieldName.PUBLIC_KEY_OFFSET.value, Validator.getN(), 4);
        public_key_mac = new StreamFormatterFieldFixed( FieldName.PUBLIC_KEY_MAC.value, Validator.getNone(), 4 );

        pvki = new StreamFormatterFieldFixed(  FieldName.PVKI.value, Validator.getN(), 1);
    }

    private static AStreamFormatter pvv = new StreamFormatterFieldFixed(  FieldName.PVV.value, Validator.getN(), 4);

    static {
        /// Reencrypted data.
        reencrypted_ciphertext_message_data = new StreamFormatterFieldVar( FieldName.REENCRYPTED_CIPHERTEXT_MESSAGE_DATA.value, Validator.getNone(), LengthFormatter.getVarHex( 4, 512 ), false );
        reference_number = new StreamFormatterFieldFixed(  FieldName.REFERENCE_NUMBER.value, Validator.getN(), 12);
        reserved = new StreamFormatterFieldFixed(  FieldName.RESERVED.value, Validator.getAn(), 1);
        scheme_id = new StreamFormatterFieldFixed( FieldName.SCHEME_ID.value, Validator.getN(), 1 );
        service_code = new StreamFormatterFieldFixed(  FieldName.SERVICE_CODE.value, Validator.getN(), 3);
        sequence_number = new StreamFormatterFieldFixed(  FieldName.SEQUENCE_NUMBER.value, Validator.getN(), 2);
        signature  = new StreamFormatterFieldVar(  FieldName.SIGNATURE.value, Validator.getNone(), LengthFormatter.getVar(4, getMaxMsgLength()), true);
        signature_algorithm = new StreamFormatterFieldFixed( FieldName.SIGNATURE_ALGORITHM.value, Validator.getN(), 2 );
        signature_footer_block = new StreamFormatterFieldVar(FieldName.SIGNATURE_FOOTER_BLOCK.value, Validator.getNone(), getMaxMsgLength(), false, ';');
        signature_footer_block_length = new StreamFormatterFieldFixed(FieldName.SIGNATURE_FOOTER_BLOCK_LENGTH.value, Validator.getN(), 4 );
        signature_indicator = new StreamFormatterFieldFixed(  FieldName.SIGNATURE_INDICATOR.value, Validator.getAns(), 1);    
        signature_id = new StreamFormatterFieldFixed( FieldName.SIGNATURE_ID.value, Validator.getN(), 2 );
        signature_hash_id = new StreamFormatterFieldFixed( FieldName.SIGNATURE_HASH_ID.value, Validator.getN(), 2 );
        signature_header_block = new StreamFormatterFieldVar(FieldName.SIGNATURE_HEADER_BLOCK.value, Validator.getNone(), getMaxMsgLength(), false, ';');
        signature_header_block_length = new StreamFormatterFieldFixed( FieldName.SIGNATURE_HEADER_BLOCK_LENGTH.value, Validator.getN(), 4 );
        signature_length = new StreamFormatterFieldFixed(  FieldName.SIGNATURE_LENGTH.value, Validator.getN(), 4);
        signature_offset = new StreamFormatterFieldFixed(  FieldName.SIGNATURE_OFFSET.value, Validator.getN(), 4);
        signature_pad_mode_id = new StreamFormatterFieldFixed( FieldName.SIGNATURE_PAD_MODE_ID.value, Validator.getN(), 2 );
    }

    private static AStreamFormatter source_encrypted_block = new StreamFormatterFieldFixed(  FieldName.SOURCE_ENCRYPTED_BLOCK.value, Validator.getHex(), 16);
    private static AStreamFormatter source_current_pin_block_ju = new StreamFormatterFieldFixed( FieldName.SOURCE_CURRENT_PIN_BLOCK.value, Validator.getHex(), 16);
    private static AStreamFormatter source_new_pin_block_ju = new StreamFormatterFieldFixed( FieldName.SOURCE_NEW_PIN_BLOCK.value, Validator.getHex(), 16);
    private static AStreamFormatter source_pin_block = new StreamFormatterFieldFixed( FieldName.SOURCE_PIN_BLOCK.value, Validator.getHex(), 16);

    static {
        source_pin_block_format = new StreamFormatterFieldFixed( FieldName.SOURCE_PIN_BLOCK_FORMAT.value, Validator.getN(), 2);
        // Three decimal length digits allow at most 999.
        track_data  = new StreamFormatterFieldVar( FieldName.TRACK_DATA.value, Validator.getNone(), LengthFormatter.getVar( 3, 999 ), true );
        // Two hex length digits cap the value at 0xFF = 255.
        transaction_data = new StreamFormatterFieldVar( FieldName.TRANSACTION_DATA.value, Validator.getNone(), LengthFormatter.getVarHex( 2, 255 ), false );
        transport_format = new StreamFormatterFieldFixed( FieldName.TRANSPORT_FORMAT.value, Validator.getN(), 2 );
        
        terminal_key_register = new RG7000KeyStreamFormatter(  FieldName.TERMINAL_KEY_REGISTER  );

        un = new StreamFormatterFieldFixed(  FieldName.UN.value, Validator.getNone(), 4 );
        un_8_d = new StreamFormatterFieldFixed(  FieldName.UN_8_D.value, Validator.getN(), 8 );
        version = new StreamFormatterFieldFixed(  FieldName.VERSION.value, Validator.getN(), 1);
        
        // The keys.
        bdk = new RG7000KeyPairStreamFormatter( FieldName.BDK );
        csck = new RG7000KeyPairStreamFormatter( FieldName.CSCK );
        current_tmk_tpk_pvk = new RG7000KeyStreamFormatter( FieldName.CURRENT_TMK_TPK_PVK );
        cvk_ab = new RG7000KvcKeyStreamFormatter( FieldName.CVK_AB ); 
        // Thirty-two hex digits, that is 16 bytes, read as one fixed field. cvk_ab is read through
        // its own key formatter instead.
        cvk_ab_pair = new StreamFormatterFieldFixed( FieldName.CVK_AB_PAIR.value, Validator.getHex(), 32 );
        destination_zpk = new RG7000KeyStreamFormatter( FieldName.DESTINATION_ZPK );
        dukpt_master_key = new RG7000KeyStreamFormatter( FieldName.DUKPT_MASTER_KEY );
        des_key_gk = new RG7000KeyStreamFormatter( FieldName.DES_KEY_GK );    
        key = new RG7000KeyStreamFormatter( FieldName.KEY );
        key_under_lmk = new RG7000KeyStreamFormatter( FieldName.KEY_UNDER_LMK );
    }

    /**
     * Among the key formatters, this is the only one that initSensitiveFields marks as sensitive.
     */
    private static AStreamFormatter key_under_zmk = new RG7000KeyStreamFormatter( FieldName.KEY_UNDER_ZMK );

    static {
        mk_ac = new RG7000KeyStreamFormatter( FieldName.MK_AC );
        mk_dcvv = new RG7000KeyStreamFormatter( FieldName.MK_DCVV );
        mk_smi = new RG7000KeyStreamFormatter( FieldName.MK_SMI );
        mk_smc = new RG7000KeyStreamFormatter( FieldName.MK_SMC );    
        new_key_under_current_key = new RG7000KeyStreamFormatter( FieldName.NEW_KEY_UNDER_THE_CURRENT_KEY);
        new_key_under_lmk = new RG7000KeyStreamFormatter( FieldName.NEW_KEY_UNDER_LMK );
        public_key_asn1_der = new RG7000StreamFormatterAsn1Der( FieldName.PUBLIC_KEY.value, getMaxMsgLength() );
        public_key_keyblock = new RG7000KeyBlockPkiKeyStreamFormatter(  FieldName.PUBLIC_KEY );
        pvk = new RG7000KeyStreamFormatter( FieldName.PVK );
        pvk_pair = new RG7000KeyPairStreamFormatter( FieldName.PVK_PAIR );
        source_tpk = new RG7000KeyStreamFormatter( FieldName.SOURCE_TPK );
        source_zpk = new RG7000KeyStreamFormatter( FieldName.SOURCE_ZPK );
        stored_key_under_current_key = new RG7000KeyStreamFormatter( FieldName.STORED_KEY_UNDER_THE_CURRENT_KEY);
        stored_tmk_tpk_pvk  = new RG7000KeyStreamFormatter( FieldName.STORED_TMK_TPK_PVK);
        tak = new RG7000KeyStreamFormatter( FieldName.TAK );
        tak_under_lmk = new RG7000KeyStreamFormatter( FieldName.TAK_UNDER_LMK );
        tak_under_tmk = new RG7000KeyStreamFormatter( FieldName.TAK_UNDER_TMK );
        tmk = new RG7000KeyStreamFormatter( FieldName.TMK );
        tmk_tpk_pvk = new RG7000KeyStreamFormatter( FieldName.TMK_TPK_PVK );    
        tpk = new RG7000KeyStreamFormatter( FieldName.TPK );
        zak = new RG7000KeyStreamFormatter( FieldName.ZAK );
        zak_for_storage = new RG7000KeyStreamFormatter( FieldName.ZAK_FOR_STORAGE );
        zak_for_transmission = new RG7000KeyStreamFormatter( FieldName.ZAK_FOR_TRANSMISSION );
        zmk_tmk_flag = new StreamFormatterFieldFixed( FieldName.ZMK_TMK_FLAG.value, Validator.getN(), 1 );
        zpk = new RG7000KeyStreamFormatter( FieldName.ZPK );
        zpk_under_lmk = new RG7000KeyStreamFormatter( FieldName.ZPK_UNDER_LMK );    
        zpk_under_zmk = new RG7000KeyStreamFormatter( FieldName.ZPK_UNDER_ZMK );
    }
    
    /**
     * Read once when the class loads, and false when the property is not set. Changing the system
     * property afterwards does not change what isMessageBlockTreatedAsBinary() returns.
     */
    private static boolean isMessageBlockTreatedAsBinary = SystemProperties.getAsBoolean("belvidor.crypto.rg7000.is_message_block_treated_as_binary", false);

    static {
        // The ZMK length is taken once at class load, and every later use sees this value.
        zmk_length = getZmkLength();
        // Fall back to a double length ZMK when the configured length is invalid.
        if (zmk_length == DesKeyLength.INVALID) {
            zmk_length = DesKeyLength.DOUBLE;
        }
        // Both tables must exist before initDataFieldCases receives them as arguments. Hashtable
        // throws on a null key or value, so no case entry can be null.
        request_data_field_cases = new Hashtable<>();
        response_data_field_cases = new Hashtable<>();
        // This block must stay below every formatter declaration above. If it were moved higher,
        // these calls would find null fields and class loading would fail with
        // ExceptionInInitializerError.
        initSensitiveFields();
        initCompositeFields();
        initDataFieldCases(request_data_field_cases, response_data_field_cases);
        initReqAndRspMsgs();
    }

    /**
     * Package-private, so only classes in this package can read the setting through this method.
     */
    static boolean isMessageBlockTreatedAsBinary()  { return isMessageBlockTreatedAsBinary; }

    
    /**
     * Gives each listed formatter the sensitizer that covers the whole value. Every formatter
     * touched here is declared as AStreamFormatter, the type on which setFieldSensitizer is
     * called.
     */
    private static void initSensitiveFields() {
        // pin field
        pin_block.setFieldSensitizer( FieldSensitizer.getAll() );
        
        source_pin_block.setFieldSensitizer( FieldSensitizer.getAll() );
        
        // destination_pin_block_ju is marked separately below, because the sensitizer belongs to
        // the formatter object and not to the shared field name.
        destination_pin_block.setFieldSensitizer( FieldSensitizer.getAll() );
        
        encrypted_pin.setFieldSensitizer( FieldSensitizer.getAll() );

        source_encrypted_block.setFieldSensitizer( FieldSensitizer.getAll() );

        source_current_pin_block_ju.setFieldSensitizer( FieldSensitizer.getAll() );
        
        source_new_pin_block_ju.setFieldSensitizer( FieldSensitizer.getAll() );
        
        destination_pin_block_ju.setFieldSensitizer( FieldSensitizer.getAll() );
        
        // CVV entered by card holder.
        cvv.setFieldSensitizer( FieldSensitizer.getAll() );;
        
        pvv.setFieldSensitizer( FieldSensitizer.getAll() );
        
        offset.setFieldSensitizer( FieldSensitizer.getAll() );
        
        // this can contain the offset or can contain the cvv.
        pin_validation_data.setFieldSensitizer( FieldSensitizer.getAll() );
        
        // could be clear text pin.
        data.setFieldSensitizer( FieldSensitizer.getAll() );
        
        // message_block, message_block_2 and message_block_3 share one field name but are separate
        // formatters, so each one needs its own call.
        message_block.setFieldSensitizer( FieldSensitizer.getAll() );
        
        message_block_2.setFieldSensitizer( FieldSensitizer.getAll() );

        message_block_3.setFieldSensitizer( FieldSensitizer.getAll() );        
        
        // The clear text message.
        message.setFieldSensitizer( FieldSensitizer.getAll() );
        
        encrypted_message.setFieldSensitizer( FieldSensitizer.getAll() );
        
        decrypted_message.setFieldSensitizer( FieldSensitizer.getAll() );
        
        
        message_data.setFieldSensitizer( FieldSensitizer.getAll() );
        generic_body.setFieldSensitizer( FieldSensitizer.getAll() );

        key_under_zmk.setFieldSensitizer(FieldSensitizer.getAll());
    }
}
