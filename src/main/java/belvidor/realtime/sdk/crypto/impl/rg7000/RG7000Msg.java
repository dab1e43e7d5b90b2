/*
 * Defines the field formatters and message layouts for an HSM command protocol. Each request is a
 * header, a two-character command code, command-specific data and an optional trailer. Each
 * response carries a header, a two-character response code, a two-character error code, then its
 * data and the trailer. A long chain of static initialisers and blocks builds the formatters,
 * including configuration lookups made through a stored procedure. It wires them into case and
 * peek formatters that pick a layout from an earlier field value or a look-ahead string, and
 * registers one container per command and per response code in two tables. Subclasses get the
 * finished request and response containers through two protected getters, and instances parse
 * bytes with them, keeping the parsed header as echo data.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.IHsmMessage;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.FieldSensitizer;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.AStreamFormatter;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterCase;
import belvidor.realtime.sdk.message.stream.StreamFormatterCaseCompositeField;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamFormatterPeek;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.EnumType;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Base class for RG7000 HSM messages. Holds the message-level settings and the stream formatter fields used to
 * build and parse RG7000 messages. The static formatters are single shared instances used by many command
 * layouts, so changing one formatter changes every command that lists it.
 */
public abstract class RG7000Msg extends StreamMessage implements IHsmMessage
{
    // --- Attributes -------------------------------------------------------------------------------------------

    private static int max_msg_length           = -1;
    /**
     * Uses the same -1 sentinel as above. DEFAULT_MESSAGE_HEADER and message_header call
     * getMsgHeaderLength() during class loading, so this line must run before them. Otherwise they
     * would see the default 0 and build a zero-width header.
     */
    private static int msg_header_length        = -1;
    /**
     * Follows the same sentinel scheme; getMaxMessageTrailerLength() fills it on first call. No
     * formatter built in this class reads it during static initialisation.
     */
    private static int max_msg_trailer_length   = -1;
    private static final int                    OLD_DOUBLE_ZMK_FIELD_LENGTH = 32;

    // Message terminator
    public  static final char           END_MESSAGE_DELIMITER_CHAR      = 25;   //  'end of medium' character (EM)

    /**
     * Per-instance, unlike the static formatters. It stays null until fromMsg() parses a header or
     * a caller uses setEchoData(). The getter hands back this same array reference.
     */
    private        byte[] echo_data = null;

    // ===========================================================================================================
    //     Message fields
    // ===========================================================================================================

    private static IStreamFormatter   account_number_04;
    /**
     * Assigned in initCompositeFields() as a case on the source PIN block format, falling back to
     * a case on the destination format. Format "04" on either side selects the 18-hex account
     * number, and anything else selects the 12-digit account_number.
     */
    private static IStreamFormatter   account_number_translate; 

    /**
     * A look-ahead for ';' picks the fixed ";" field. Any other text goes to a variable field that
     * stops at ';'.
     */
    private static IStreamFormatter   auth_data;

    /**
     * Built as a case on the command code. The GK layout reads 16 fixed hex characters, and every
     * other command reads a variable field of up to 16 hex characters ending at character 25.
     */
    private static IStreamFormatter   check_value;

    private static IStreamFormatter   extended_message_text; 

    /**
     * iv chooses the 16-hex iv_fixed from the mode flag for M0 and M2, and from the message block
     * number for other commands. iv_rsp reads its mode flag from the response header instead of
     * from a body field.
     */
    private static IStreamFormatter   iv;
    private static IStreamFormatter   iv_fixed;
    private static IStreamFormatter   iv_rsp;

    private static IStreamFormatter   key_block_type;  
    /**
     * A case on KEY_TYPE_GK. Key type "3401" reads an input format flag plus a key under LMK, and
     * any other key type reads a flag, a key and check_value.
     */
    private static IStreamFormatter   key_block_gk;
    private static IStreamFormatter   key_block_version_id;
    private static IStreamFormatter   key_check_value_a1;
    private static IStreamFormatter   key_check_value;
    private static IStreamFormatter   key_check_value_type;
    private static IStreamFormatter   key_derivation_method;
    private static IStreamFormatter   key_length;
    private static IStreamFormatter   key_offset; 
    private static IStreamFormatter   key_scheme_lmk;
    private static IStreamFormatter   key_scheme_tmk;
    private static IStreamFormatter   key_scheme_zmk;  
    private static IStreamFormatter   key_serial_number;
    private static IStreamFormatter   initial_key_serial_number;  
    private static IStreamFormatter   key_type;

    private static IStreamFormatter   key_type_key_pair;    
    private static IStreamFormatter   key_type_delimiter;    
    /**
     * Four hex characters whose value selects the layout of key_block_gk, so in the GK request it
     * must be parsed before key_block_gk.
     */
    private static IStreamFormatter   key_type_gk;
    private static IStreamFormatter   key_type_ku; 
    private static IStreamFormatter   key_type_ky; 
    private static IStreamFormatter   key_type_ju; 
    private static IStreamFormatter   key_type_ms;
    private static IStreamFormatter   key_type_code;  

    private static IStreamFormatter   keyval;
    private static IStreamFormatter   key_version_number;
    private static IStreamFormatter   key_usage;
    private static IStreamFormatter   ksn_descriptor; 
    private static IStreamFormatter   ku_offset;
    private static IStreamFormatter   ky_offset;

    private static IStreamFormatter   lmk_id_delimiter;
    private static IStreamFormatter   lmk_flag;
    private static IStreamFormatter   lmk_identifier;

    private static IStreamFormatter   mab;
    /**
     * mac picks a 4- or 8-character MAC from the command or response code. mac_m6 and mac_m8 pick
     * 8 or 16 hex characters from a size flag. All three are assigned in initCompositeFields().
     */
    private static IStreamFormatter   mac;
    private static IStreamFormatter   mac_m6;
    private static IStreamFormatter   mac_m8;    
    private static IStreamFormatter   mac_algorithm;
    private static IStreamFormatter   mac_mode;
    private static IStreamFormatter   mac_message_data_ju;
    private static IStreamFormatter   mac_method;
    private static IStreamFormatter   mac_residue;
    private static IStreamFormatter   mac_size; 
    private static IStreamFormatter   mask_generation_function;
    private static IStreamFormatter   mgf_hash_function;
    private static IStreamFormatter   maximum_pin_length;

    // generic & complex
    private static IStreamFormatter   message_block_number;
    /**
     * Three hex characters by default and four for GW, MS, M6 and M8, chosen by command code in
     * initCompositeFields().
     */
    private static IStreamFormatter   message_length;
    private static IStreamFormatter   message_text;
    private static IStreamFormatter   message_type;

    // commands specific
    private static IStreamFormatter   mode;
    /**
     * One hex character by default, two digits for M0 and M2, and two hex characters for NO,
     * chosen by command code. Case formatters keyed on MODE_FLAG read the value this field leaves,
     * which is why the IV table for M0 and M2 uses two-character keys "01" to "03".
     */
    private static IStreamFormatter   mode_flag;
    private static IStreamFormatter   mode_of_use;
    private static IStreamFormatter   modified_export_value;
    private static IStreamFormatter   modulus_length;   

    private static IStreamFormatter   nr_optional_blocks; 
    private static IStreamFormatter   nr_tcp_sockets; 

    private static IStreamFormatter   oaep_enc_params;
    private static AStreamFormatter   offset_ju;
    private static IStreamFormatter   output_format_flag;
    private static IStreamFormatter   proprietary_auth_data;
    private static IStreamFormatter   pad_mode_id;
    private static IStreamFormatter   padding_method;
    private static IStreamFormatter   padding_flag;
    private static IStreamFormatter   pan_pan_sequence_no;
    private static IStreamFormatter   pan_pan_sequence_no_var;
    private static IStreamFormatter   pin_eom; 
    private static IStreamFormatter   pin_de;
    private static IStreamFormatter   pin_dg;
    private static IStreamFormatter   pin_nh;
    private static IStreamFormatter   pin_jg;
    private static IStreamFormatter   pin_block_format_code;
    private static IStreamFormatter   pin_block_pointer;
    private static IStreamFormatter   pin_length;
    private static AStreamFormatter   primary_account_number;
    private static AStreamFormatter   private_key_data_variant;
    private static IStreamFormatter   private_key_length;
    private static IStreamFormatter   private_key_keyblock;
    private static IStreamFormatter   private_key_data;
    private static IStreamFormatter   private_key_flag;
    private static IStreamFormatter   plaintext_message_data;
    private static IStreamFormatter   plaintext_message_data_ju_ky;
    private static IStreamFormatter   public_key_auth_data;
    private static IStreamFormatter   public_key_encoding;
    private static IStreamFormatter   public_key_offset;
    private static IStreamFormatter   public_key_mac; 
    private static IStreamFormatter   pvki;

    private static IStreamFormatter   reencrypted_ciphertext_message_data;
    private static IStreamFormatter   reference_number;
    private static IStreamFormatter   reserved;

    private static IStreamFormatter   scheme_id;
    private static IStreamFormatter   service_code;
    private static IStreamFormatter   sequence_number;

    private static IStreamFormatter   signature;
    private static IStreamFormatter   signature_algorithm;

    private static IStreamFormatter   signature_footer_block;
    private static IStreamFormatter   signature_footer_block_length; 

    private static IStreamFormatter   signature_gl;
    private static IStreamFormatter   signature_indicator;
    private static IStreamFormatter   signature_id;
    private static IStreamFormatter   signature_hash_id;

    private static IStreamFormatter   signature_header_block;
    private static IStreamFormatter   signature_header_block_length;  
    private static IStreamFormatter   signature_length;
    private static IStreamFormatter   signature_offset;
    private static IStreamFormatter   signature_pad_mode_id;

    private static IStreamFormatter   source_pin_block_format;

    private static AStreamFormatter   track_data;  
    private static IStreamFormatter   transaction_data;
    private static IStreamFormatter   transport_format;
    private static IStreamFormatter   terminal_key_register;

    private static IStreamFormatter   un;
    private static IStreamFormatter   un_8_d;

    private static IStreamFormatter    version;

    // ===========================================================================================================
    //    COMPLEX MESSAGE FIELDS
    // ===========================================================================================================

    //   Keys
    //   ~~~~
    private static IStreamFormatter  key_under_zmk_a1;
    private static IStreamFormatter  bdk;
    private static IStreamFormatter  csck;
    private static IStreamFormatter  current_tmk_tpk_pvk;
    private static IStreamFormatter  cvk_ab;
    private static IStreamFormatter  cvk_ab_pair;
    private static IStreamFormatter  destination_zpk;
    private static IStreamFormatter  dukpt_master_key;

    private static IStreamFormatter  des_key_gk;
    private static IStreamFormatter  key;
    private static IStreamFormatter  key_under_lmk;
    private static IStreamFormatter  mk_ac;
    private static IStreamFormatter  mk_dcvv;
    private static IStreamFormatter  mk_smi;
    private static IStreamFormatter  mk_smc;
    private static IStreamFormatter  new_key_under_current_key;
    private static IStreamFormatter  new_key_under_lmk;
    private static IStreamFormatter  key_bw;
    private static IStreamFormatter  public_key_asn1_der;
    private static IStreamFormatter  public_key_keyblock;
    private static IStreamFormatter  public_key_data_no_delim_auth_data;
    private static IStreamFormatter  public_key_data_delim_auth_data;
    private static IStreamFormatter  public_key_data_no_auth_data;
    private static IStreamFormatter  public_key_data_2_no_auth_data;
    private static IStreamFormatter  public_key_data_mac_only;
    private static IStreamFormatter  public_key_data_2_delim_auth_data;
    private static IStreamFormatter  pvk;
    private static IStreamFormatter  pvk_pair;
    private static IStreamFormatter  source_tpk;
    private static IStreamFormatter  source_zpk;
    private static IStreamFormatter  stored_key_under_current_key;
    private static IStreamFormatter  stored_tmk_tpk_pvk;
    private static IStreamFormatter  tak;
    private static IStreamFormatter  tak_under_lmk;
    private static IStreamFormatter  tak_under_tmk;
    private static IStreamFormatter  tmk;
    private static IStreamFormatter  tmk_tpk_pvk;
    private static IStreamFormatter  tpk; 
    private static IStreamFormatter  zak;
    private static IStreamFormatter  zak_for_storage;
    private static IStreamFormatter  zak_for_transmission;

    /**
     * Its formatter class follows zmk_length: a pair formatter when the configured length is
     * DOUBLE and a single-key formatter otherwise. zmki and zmk_under_zmki follow the same rule.
     */
    private static IStreamFormatter  zmk;

    private static AStreamFormatter  zmk_under_zmki;
    private static IStreamFormatter  zmk_tmk_flag;
    private static IStreamFormatter  zmki;
    private static IStreamFormatter  zpk;
    private static IStreamFormatter  zpk_or_flag;
    private static IStreamFormatter  zpk_under_lmk;
    private static IStreamFormatter  zpk_under_zmk;

    // Message terminator
    private static IStreamFormatter  message_trailer;    

    /**
     * A case on DERIVE_KEY_MODE in which only mode "0" reads a master key type, a master key and a
     * 15-hex initial serial number. Any other mode reads nothing.
     */
    private static StreamFormatterCase derive_key_mode_data;

    private static IStreamFormatter extended_msg_ri; 
    private static IStreamFormatter extended_acc_num_msg;
    private static IStreamFormatter extended_msg;

    /**
     * A case on MODE_FLAG with keys "0", "1" and "2". Any other mode reads no body after the flag.
     */
    private static StreamFormatterCase kq_modes;

    private static StreamFormatterCase ku_modes_case_formatter;  

    private static StreamFormatterCase ku_mode_4_case_formatter;   

    private static IStreamFormatter kv_reencrypted_ciphertext_optional;

    private static StreamFormatterCase ky_mode_4_case_formatter;  

    private static StreamFormatterCase ky_mode_4_pin_block_case_formatter;  

    private static StreamFormatterCase ky_modes_case_formatter; 

    private static StreamFormatterCase ky_mode_5_case_formatter;   

    private static IStreamFormatter kz_reencrypted_ciphertext_optional;

    private static IStreamFormatter optional_key_type;

    //Optional Field Data TMK/TPK
    private static IStreamFormatter optional_data_tmk;

    //Optional Field Data ZMK
    private static IStreamFormatter optional_data_zmk;

    //Optional Field Data LMK
    private static IStreamFormatter optional_data_lmk;

    //Optional Signature Block
    private static IStreamFormatter optional_signature_block;

    //Optional OAEP Block
    private static IStreamFormatter optional_oaep_block;

    //Optional Key Block
    private static IStreamFormatter optional_key_block;

    private static StreamFormatterCase pm_modes;
    private static StreamFormatterCase pn_modes;

    /**
     * A case on PRIVATE_KEY_FLAG in which only "99" reads private_key_data. The EW request
     * therefore carries the key only when that flag is "99".
     */
    private static StreamFormatterCase private_key;

    // ARPC or Diagnostic verification Data
    private static IStreamFormatter arpc_or_diagnostic_data;

    // A0 mode dependent data
    private static IStreamFormatter a0_mode_dependent_data;

    private static IStreamFormatter optional_lmk_identifier;
    // ei & em - optional Thales key block data
    private static IStreamFormatter ei_em_optional_thales_key_block_data;

    // eo, es & eu - optional Thales key block data
    private static IStreamFormatter eo_es_eu_optional_thales_key_block_data;
    private static IStreamFormatter eo_eu_optional_delimiter;

    // Peek of the CVK key scheme
    private static IStreamFormatter cvk_key_scheme_peek;

    // Peek of the CVK check value
    private static IStreamFormatter cvk_check_value_peek; 

    /**
     * Registered as the KW request body itself instead of being wrapped in a new container. It
     * starts with mode_flag because the cases inside it key on that value.
     */
    private static StreamFormatterContainer kw;

    //Optional Data LMK HMAC key
    private static StreamFormatterCase optional_hmac_key_info_lu;

    private static StreamFormatterPeek optional_hmac_key_info_lx;

    private static IStreamFormatter csc_operation_req_fields;
    private static IStreamFormatter csc_operation_rsp_fields;

    private static StreamFormatterPeek a0_optional_thales_key_block_data;
    private static StreamFormatterPeek a6_optional_thales_key_block_data;
    private static StreamFormatterPeek by_optional_thales_key_block_data;
    private static StreamFormatterPeek bw_optional_thales_key_block_data;

    //JS Modes
    private static StreamFormatterCase js_modes;

    //JU Modes  
    private static StreamFormatterCase ju_modes; 

    //JV Modes   
    private static IStreamFormatter jv_pin_block_or_ciphertext; 

    // Request and response messages
    //
    private static StreamFormatterContainer request_message;
    /**
     * Both stay null until initReqAndRspMsgs() runs at the end of the main static block, and the
     * protected getters return them as they are.
     */
    private static StreamFormatterContainer response_message;

    // request & response data field mappings
    //
    private static Hashtable      request_data_field_cases;
    /**
     * Keyed by command code and by response code respectively, with the body container as the
     * value. initReqAndRspMsgs() wraps each table in a case formatter, so a code missing from a
     * table falls back to generic_body.
     */
    private static Hashtable      response_data_field_cases;



    /**
     * Static and null until assigned. It is shared by every RG7000 message, so reading it before
     * it is set yields null.
     *
     * Starts as null and is set by the static block near the end of the class. Static initializers
     * run in textual order, so this declaration must stay above that block, or its null would
     * overwrite the computed length.
     */
    private static DesKeyLength zmk_length = null;
    /**
     * null means "not read yet". The key block LMK id getter loads and caches it, and caches -1 on
     * a parse failure.
     */
    private static Integer tkb_lmk_id = null;

    /**
     * Not a compile-time constant: other classes read its value at run time rather than having it
     * copied into their own code.
     *
     * A header made of '0' characters, as long as the configured header length. For example, a
     * length of 4 gives "0000". It uses the same length call as message_header below, so the
     * default matches that fixed field's width.
     */
    public static final String DEFAULT_MESSAGE_HEADER = Pack.resize("", getMsgHeaderLength(), '0', true);
    /**
     * Holds the same character 25 as END_MESSAGE_DELIMITER_CHAR, as a String for the peek
     * formatters that look for the terminator. It is not a compile-time constant, so it must be
     * initialised above the static block that calls initCompositeFields(), where it is first used.
     */
    public static final String END_MESSAGE_DELIMITER  = String.format("%c", (char) 25);

    
    /**
     * Its width is the configured header length; with the default "8" it reads eight characters of
     * any kind. The header-composite formatters in initCompositeFields() split that same width to
     * read mode flags and LMK type from the last characters.
     */
    private static IStreamFormatter message_header = new StreamFormatterFieldFixed(  FieldName.MESSAGE_HEADER.value, Validator.getAns(), getMsgHeaderLength());

    /**
     * Two alphanumeric characters. Their value is the lookup key for the request table and for
     * every case formatter keyed on COMMAND_CODE.
     */
    private static IStreamFormatter command_code = new StreamFormatterFieldFixed(  FieldName.COMMAND_CODE.value, Validator.getAn(), 2);

    /**
     * Two alphanumeric characters. Their value selects the response body table entry and the
     * error-code rules built in initReqAndRspMsgs().
     */
    private static IStreamFormatter response_code = new StreamFormatterFieldFixed(  FieldName.RESPONSE_CODE.value, Validator.getAn(), 2);
    /**
     * Declared as AStreamFormatter rather than the IStreamFormatter interface. Through this field,
     * members of the abstract class can be used without a cast. Narrowing the declared type would
     * remove that access for any code relying on it. The same holds for every other field declared
     * this way.
     *
     * Twelve digits. csc_account_number reuses the ACCOUNT_NUMBER name with a width of 19, so the
     * formatter a message uses decides how many digits are read under that name.
     */
    private static AStreamFormatter account_number = new StreamFormatterFieldFixed(  FieldName.ACCOUNT_NUMBER.value, Validator.getN(), 12);
    /**
     * A two-hex-digit pointer, whereas the extended pointer used after the "00;" look-ahead is
     * four hex digits.
     */
    private static IStreamFormatter account_number_pointer = new StreamFormatterFieldFixed(  FieldName.ACCOUNT_NUMBER_POINTER.value, Validator.getHex(), 2);
    private static IStreamFormatter algorithm = new StreamFormatterFieldFixed(  FieldName.ALGORITHM.value, Validator.getAn(), 2);
    private static IStreamFormatter arc = new StreamFormatterFieldFixed(  FieldName.ARC.value, Validator.getNone(), 2);
    private static IStreamFormatter arpc = new StreamFormatterFieldFixed(  FieldName.ARPC.value, Validator.getNone(), 8);
    private static IStreamFormatter arqc_tc_aac = new StreamFormatterFieldFixed(  FieldName.ARQC_TC_AAC.value, Validator.getNone(), 8);
    // ATALLA field
    private static IStreamFormatter atalla_variant = new RG7000VariableFieldStreamFormatter(FieldName.ATALLA_VARIANT, 0, 2, Validator.getN(), new char[] { '%', '&', '!', '#' } );
    private static IStreamFormatter atc = new StreamFormatterFieldFixed(  FieldName.ATC.value, Validator.getNone(), 2);
    private static IStreamFormatter atc_5_n = new StreamFormatterFieldFixed(  FieldName.ATC_5_N.value, Validator.getN(), 5); // 5 bytes numeric
    private static IStreamFormatter atc_6_n = new StreamFormatterFieldFixed(  FieldName.ATC_6_N.value, Validator.getN(), 6); // 6 bytes numeric
    
    private static IStreamFormatter auth_para = new StreamFormatterFieldFixed(  FieldName.AUTH_PARA.value, Validator.getHex(), 16);
    private static IStreamFormatter auth_para_data_block = new StreamFormatterFieldFixed(  FieldName.AUTH_PARA_DATA_BLOCK.value, Validator.getHex(), 16);
    /**
     * The length is carried in 4 digits, bounded by the configured maximum message length, and ';'
     * is passed as its end character. In the ES request it follows the certificate length and the
     * hash and signature offset and length fields.
     */
    private static IStreamFormatter certificate = new RG7000StreamFormatterFieldSeparateLengthVar(  FieldName.CERTIFICATE.value, LengthFormatter.getVar(4, getMaxMsgLength()), Validator.getNone(), -20, getMaxMsgLength(), true, ';' );
    private static IStreamFormatter certificate_length = new StreamFormatterFieldFixed(  FieldName.CERTIFICATE_LENGTH.value, Validator.getN(), 4);
    private static IStreamFormatter change_field = new StreamFormatterFieldFixed(  FieldName.CHANGE_FIELD.value, Validator.getN(), 1);
    private static IStreamFormatter check_length = new StreamFormatterFieldFixed(  FieldName.CHECK_LENGTH.value, Validator.getN(), 2);
    private static IStreamFormatter check_value_length = new StreamFormatterFieldFixed(  FieldName.CHECK_VALUE_LENGTH.value, Validator.getN(), 2);
    private static IStreamFormatter check_value_offset = new StreamFormatterFieldFixed(  FieldName.CHECK_VALUE_OFFSET.value, Validator.getN(), 4);
    /**
     * Its length prefix is 4 hex characters with a limit of 512. The same shared formatter is
     * listed in KU and KY mode 4 and returned for JV modes "1" and "2".
     */
    private static IStreamFormatter ciphertext_message_data = new StreamFormatterFieldVar(  FieldName.CIPHERTEXT_MESSAGE_DATA.value, Validator.getNone(), LengthFormatter.getVarHex(4, 512), true);
    private static IStreamFormatter ciphertext_message_data_delimiter = new StreamFormatterFieldFixed(  FieldName.CIPHERTEXT_MESSAGE_DATA_DELIMITER.value, Validator.getAns(), 1);
    private static IStreamFormatter confidentiality_session_data = new StreamFormatterFieldFixed(  FieldName.CONFIDENTIALITY_SESSION_DATA.value, Validator.getNone(), 8);
    /**
     * Ends at ';', and the CS request reads a separate delimiter field straight after it.
     */
    private static IStreamFormatter cs_old_value = new RG7000VariableFieldStreamFormatter(FieldName.CS_OLD_VALUE, 1, getMaxMsgLength(), Validator.getAn(), new char[] { ';' } );
    /**
     * Ends at '%', the character that the optional LMK identifier following it in the CS request
     * looks for.
     */
    private static IStreamFormatter cs_new_value = new RG7000VariableFieldStreamFormatter(FieldName.CS_NEW_VALUE, 1, getMaxMsgLength(), Validator.getAn(), new char[] { '%' } );
    private static IStreamFormatter csu = new StreamFormatterFieldFixed(  FieldName.CSU.value, Validator.getNone(), 4);
    private static IStreamFormatter csc_5_digit = new StreamFormatterFieldFixed(  FieldName.CSC_5_DIGIT.value, Validator.getHex(), 5);
    private static IStreamFormatter csc_4_digit = new StreamFormatterFieldFixed(  FieldName.CSC_4_DIGIT.value, Validator.getHex(), 4);
    private static IStreamFormatter csc_3_digit = new StreamFormatterFieldFixed(  FieldName.CSC_3_DIGIT.value, Validator.getHex(), 3);
    private static IStreamFormatter csc_5_digit_verification = new StreamFormatterFieldFixed(  FieldName.CSC_5_DIGIT_VERIFICATION.value, Validator.getN(), 1);
    private static IStreamFormatter csc_4_digit_verification = new StreamFormatterFieldFixed(  FieldName.CSC_4_DIGIT_VERIFICATION.value, Validator.getN(), 1);
    private static IStreamFormatter csc_3_digit_verification = new StreamFormatterFieldFixed(  FieldName.CSC_3_DIGIT_VERIFICATION.value, Validator.getN(), 1);
    private static AStreamFormatter csc_account_number = new StreamFormatterFieldFixed(  FieldName.ACCOUNT_NUMBER.value, Validator.getN(), 19, '0', true, false);
    private static IStreamFormatter csc_expiration_date = new StreamFormatterFieldFixed(  FieldName.EXPIRATION_DATE.value, Validator.getN(), 4);
    private static IStreamFormatter csc_mode = new StreamFormatterFieldFixed(  FieldName.CSC_MODE.value, Validator.getN(), 1);
    private static AStreamFormatter cvc3 = new StreamFormatterFieldFixed(  FieldName.CVC3.value, Validator.getAn(), 5);

    /**
     * Six hex characters each. The A and B values are read as a pair when no 'U' scheme precedes
     * the CVK pair, while the combined AB value is read alone when it does.
     */
    private static IStreamFormatter cvk_a_check_value = new StreamFormatterFieldFixed(  FieldName.CVK_A_CHECK_VALUE.value, Validator.getHex(), 6);
    private static IStreamFormatter cvk_b_check_value = new StreamFormatterFieldFixed(  FieldName.CVK_B_CHECK_VALUE.value, Validator.getHex(), 6);
    private static IStreamFormatter cvk_ab_check_value = new StreamFormatterFieldFixed(  FieldName.CVK_AB_CHECK_VALUE.value, Validator.getHex(), 6);
    /**
     * One alphabetic character, read only when the look-ahead sees 'U' at the start of the AT
     * response body.
     */
    private static IStreamFormatter cvk_key_scheme = new StreamFormatterFieldFixed(  FieldName.CVK_KEY_SCHEME.value, Validator.getA(), 1);
    private static AStreamFormatter cvv = new StreamFormatterFieldFixed(  FieldName.CVV.value, Validator.getN(), 3);
    /**
     * Reads 0 to 2047 characters with no validation. It is the MA request body after the TAK and
     * is sensitized because it may carry a clear PIN.
     */
    private static AStreamFormatter data = new RG7000VariableFieldStreamFormatter(FieldName.DATA, 0, 2047, Validator.getNone());
    private static AStreamFormatter dcvv = new StreamFormatterFieldFixed(  FieldName.DCVV.value, Validator.getN(), 3);
    private static IStreamFormatter decimalization_table = new StreamFormatterFieldFixed(  FieldName.DECIMALIZATION_TABLE.value, Validator.getHex(), 16);
    /**
     * Its length prefix is 4 hex characters with a limit of 32000, like message and
     * encrypted_message. M3 returns it after iv_rsp.
     */
    private static AStreamFormatter decrypted_message = new StreamFormatterFieldVar(  FieldName.DECRYPTED_MESSAGE.value, Validator.getNone(), LengthFormatter.getVarHex(4, 32000), true);
    /**
     * Four one-character delimiter fields with distinct names, so a single layout can carry up to
     * four delimiters, each under its own field name.
     */
    private static IStreamFormatter delimiter = new StreamFormatterFieldFixed(  FieldName.DELIMITER.value, Validator.getAns(), 1);
    private static IStreamFormatter delimiter2 = new StreamFormatterFieldFixed(  FieldName.DELIMITER2.value, Validator.getAns(), 1);
    private static IStreamFormatter delimiter3 = new StreamFormatterFieldFixed(  FieldName.DELIMITER3.value, Validator.getAns(), 1);
    private static IStreamFormatter delimiter4 = new StreamFormatterFieldFixed(  FieldName.DELIMITER4.value, Validator.getAns(), 1);
    private static IStreamFormatter derive_key_mode = new StreamFormatterFieldFixed(  FieldName.DERIVE_KEY_MODE.value, Validator.getAn(), 1);
    /**
     * Sixteen hex characters for the two-digit format layouts. destination_pin_block_ju below uses
     * the same field name at 32 characters.
     */
    private static AStreamFormatter destination_pin_block = new StreamFormatterFieldFixed(  FieldName.DESTINATION_PIN_BLOCK.value, Validator.getHex(), 16);
    /**
     * Thirty-two hex characters under DESTINATION_PIN_BLOCK. JV returns it for header mode flags
     * "3" and "4".
     */
    private static AStreamFormatter destination_pin_block_ju = new StreamFormatterFieldFixed(  FieldName.DESTINATION_PIN_BLOCK.value, Validator.getHex(), 32);
    private static IStreamFormatter destination_pin_block_format_code = new StreamFormatterFieldFixed(  FieldName.DESTINATION_PIN_BLOCK_FORMAT.value, Validator.getN(), 2);
    private static IStreamFormatter des_key_flag_gk = new StreamFormatterFieldFixed(  FieldName.DES_KEY_FLAG_GK.value, Validator.getHex(), 1);
    
    /**
     * A one-digit destination format used by the JU layouts. The JU current-PIN-block case keys on
     * its value "1".
     */
    private static IStreamFormatter destination_pin_block_format_code_ju = new StreamFormatterFieldFixed(  FieldName.DESTINATION_PIN_BLOCK_FORMAT.value, Validator.getN(), 1);
    

    private static IStreamFormatter application_cryptogram = new StreamFormatterFieldFixed(  FieldName.APPLICATION_CRYPTOGRAM.value, Validator.getNone(), 8);
    /**
     * These fields are named by literal strings rather than FieldName constants. Only the NO
     * response lists them, so lookups must use these exact strings.
     */
    private static IStreamFormatter dsp_fitted = new StreamFormatterFieldFixed(  "DSP Fitted", Validator.getN(), 1);
    private static IStreamFormatter dsp_firmware_nr = new StreamFormatterFieldFixed(  "DSP Firmware Nr", Validator.getAns(), 4);

    private static IStreamFormatter dukpt_master_key_type = new StreamFormatterFieldFixed(  FieldName.DUKPT_MASTER_KEY_TYPE.value, Validator.getHex(), 1);
    private static IStreamFormatter emv_mac = new StreamFormatterFieldFixed(  FieldName.EMV_MAC.value, Validator.getNone(), 8);
    private static IStreamFormatter encryption_id = new StreamFormatterFieldFixed(  FieldName.ENCRYPTION_ID.value, Validator.getN(), 2);
    /**
     * Its length prefix is 4 decimal digits bounded by the maximum message length. It is the first
     * field of the GL response.
     */
    private static IStreamFormatter encrypted_key = new StreamFormatterFieldVar(  FieldName.ENCRYPTED_KEY.value, Validator.getNone(), LengthFormatter.getVar(4, getMaxMsgLength()), true);
    private static AStreamFormatter encrypted_pin = new StreamFormatterFieldFixed(  FieldName.ENCRYPTED_PIN.value, Validator.getHex(), 16);
    private static AStreamFormatter encrypted_message = new StreamFormatterFieldVar(  FieldName.ENCRYPTED_MESSAGE.value, Validator.getNone(), LengthFormatter.getVarHex( 4, 32000 ), true );
    private static IStreamFormatter error_code = new StreamFormatterFieldFixed(  FieldName.ERROR_CODE.value, Validator.getAn(), 2);
    private static IStreamFormatter ethernet_type = new StreamFormatterFieldFixed(  "Ethernet Type", Validator.getN(), 1);
    private static IStreamFormatter excluded_pin_count = new StreamFormatterFieldFixed(  FieldName.EXCLUDED_PIN_COUNT.value, Validator.getN(), 2);
    private static IStreamFormatter excluded_pin_length = new StreamFormatterFieldFixed(  FieldName.EXCLUDED_PIN_LENGTH.value, Validator.getN(), 2);
    /**
     * Takes up to 1188 digits, read after the excluded PIN count and length in the BM request.
     */
    private static IStreamFormatter excluded_pin_table = new StreamFormatterFieldVar(  FieldName.EXCLUDED_PIN_TABLE.value, Validator.getN(), 1188, true);
    private static IStreamFormatter expiration_date = new StreamFormatterFieldFixed(  FieldName.EXPIRATION_DATE.value, Validator.getN(), 4);
    private static IStreamFormatter exportability = new StreamFormatterFieldFixed(  FieldName.EXPORTABILITY.value, Validator.getA(), 1);
    private static IStreamFormatter expresspay_cryptogram = new StreamFormatterFieldFixed( FieldName.EXPRESSPAY_CRYPTOGRAM.value, Validator.getN(), 5 );
    
    /**
     * Four hex characters, read only inside the "00;" look-ahead containers used by RK, RU and RI.
     */
    private static IStreamFormatter extended_account_number_pointer  = new StreamFormatterFieldFixed( FieldName.EXTENDED_ACCOUNT_NUMBER_POINTER.value, Validator.getHex(), 4);
    
    private static IStreamFormatter extended_pin_block_pointer = new StreamFormatterFieldFixed(  FieldName.EXTENDED_PIN_BLOCK_POINTER.value, Validator.getHex(), 4);

    private static IStreamFormatter fields_a_and_b = new StreamFormatterFieldFixed(  FieldName.FIELDS_A_AND_B.value, Validator.getHex(), 16);
    private static IStreamFormatter fields_c_and_d = new StreamFormatterFieldFixed(  FieldName.FIELDS_C_AND_D.value, Validator.getHex(), 16);
    private static IStreamFormatter firmware_nr = new StreamFormatterFieldFixed(  "Firmware Nr", Validator.getAns(), 9);
    private static IStreamFormatter flag = new StreamFormatterFieldFixed(  FieldName.FLAG.value, Validator.getN(), 1);
    
    /**
     * Takes up to the maximum message length with no validation. It is the fallback body for any
     * command or response code missing from the tables, and initSensitiveFields() sensitizes it
     * because such a body may hold anything.
     */
    private static AStreamFormatter generic_body = new StreamFormatterFieldVar( FieldName.GENERIC_BODY.value, Validator.getNone(), getMaxMsgLength(), false );
    
    private static IStreamFormatter hash_id = new StreamFormatterFieldFixed(  FieldName.HASH_ID.value, Validator.getN(), 2);
    private static IStreamFormatter hash_length = new StreamFormatterFieldFixed(  FieldName.HASH_LENGTH.value, Validator.getN(), 4);
    private static IStreamFormatter hash_offset = new StreamFormatterFieldFixed(  FieldName.HASH_OFFSET.value, Validator.getN(), 4);

    
    /**
     * Its length prefix is four digits, while hmac_data below uses five, so the two fields accept
     * different length prefixes.
     */
    private static AStreamFormatter hmac = new StreamFormatterFieldVar(  FieldName.HMAC.value, Validator.getNone(), LengthFormatter.getVar(4, getMaxMsgLength()), true);
    private static AStreamFormatter hmac_data = new StreamFormatterFieldVar(  FieldName.HMAC_DATA.value, Validator.getNone(), LengthFormatter.getVar(5, getMaxMsgLength()), true);
    private static IStreamFormatter hmac_key_input_format = new StreamFormatterFieldFixed(  FieldName.HMAC_KEY_INPUT_FORMAT.value, Validator.getN(), 2);
    private static AStreamFormatter hmac_key_under_lmk = new StreamFormatterFieldVar(  FieldName.HMAC_KEY_UNDER_LMK.value, Validator.getNone(), LengthFormatter.getVar(4, getMaxMsgLength()), true);
    private static AStreamFormatter hmac_key_under_zmk = new StreamFormatterFieldVar(  FieldName.HMAC_KEY_UNDER_ZMK.value, Validator.getNone(), LengthFormatter.getVar(4, getMaxMsgLength()), true);
    private static IStreamFormatter hmac_key_output_format = new StreamFormatterFieldFixed(  FieldName.HMAC_KEY_OUTPUT_FORMAT.value, Validator.getN(), 2);
    /**
     * Four digits; the two trailing boolean arguments differ from csc_account_number's. L0, and LU
     * or LX through the HMAC key info group, list it.
     */
    private static AStreamFormatter hmac_key_length = new StreamFormatterFieldFixed(  FieldName.HMAC_KEY_LENGTH.value, Validator.getN(), 4, '0', false, true);
    private static IStreamFormatter hmac_key_usage = new StreamFormatterFieldFixed(  FieldName.HMAC_KEY_USAGE.value, Validator.getN(), 2);
    private static IStreamFormatter hmac_length = new StreamFormatterFieldFixed(  FieldName.HMAC_LENGTH.value, Validator.getN(), 4, '0', false, true);
    private static IStreamFormatter io_buffer_size = new StreamFormatterFieldFixed( "IO Buffer Size", Validator.getN(), 1);
    private static AStreamFormatter ivcvc3 = new StreamFormatterFieldFixed(  FieldName.IVCVC3.value, Validator.getN(), 5);
    private static IStreamFormatter input_format_flag = new StreamFormatterFieldFixed( FieldName.INPUT_FORMAT_FLAG.value, Validator.getN(), 1);
    private static IStreamFormatter integrity_session_data = new StreamFormatterFieldFixed(  FieldName.INTEGRITY_SESSION_DATA.value, Validator.getNone(), 8);
    
    private static IStreamFormatter key_block_template_length = new StreamFormatterFieldFixed(  FieldName.KEY_BLOCK_TEMPLATE_LENGTH.value, Validator.getN(), 4);
    /**
     * Hex characters up to the maximum message length, ending at ';'. The GK optional key block
     * reads it after its 4-digit template length.
     */
    private static IStreamFormatter key_block_template = new StreamFormatterFieldVar( FieldName.KEY_BLOCK_TEMPLATE.value, Validator.getHex(), getMaxMsgLength(), true, ';' );

    static {
        // Static blocks and field initialisers run in the order they are written, so each block
        // here may only use fields declared above it.
        key_block_type = new StreamFormatterFieldFixed(  FieldName.KEY_BLOCK_TYPE.value, Validator.getN(), 2);
        key_block_version_id = new StreamFormatterFieldFixed(  FieldName.KEY_BLOCK_VERSION_ID.value, Validator.getAn(), 1);
        key_check_value_a1 = new StreamFormatterFieldFixed(  FieldName.KEY_CHECK_VALUE.value, Validator.getHex(), 6);
        // Up to 16 hex characters, ending at character 25, the terminator. It is the last field of
        // many key responses, such as A7, A9 and the ZMK translation responses.
        key_check_value = new StreamFormatterFieldVar(  FieldName.KEY_CHECK_VALUE.value, Validator.getHex(), 16, true, (char) 25 );
        key_check_value_type = new StreamFormatterFieldFixed(  FieldName.KEY_CHECK_VALUE_TYPE.value, Validator.getAn(), 1);
        key_derivation_method = new StreamFormatterFieldFixed(  FieldName.KEY_DERIVATION_METHOD.value, Validator.getA(), 1);
        key_length = new StreamFormatterFieldFixed(  FieldName.KEY_LENGTH.value, Validator.getHex(), 1);
        key_offset = new StreamFormatterFieldFixed(  FieldName.KEY_OFFSET.value, Validator.getN(), 4);
        key_scheme_lmk = new StreamFormatterFieldFixed(  FieldName.KEY_SCHEME_LMK.value, Validator.getAn(), 1);
        key_scheme_tmk = new StreamFormatterFieldFixed( FieldName.KEY_SCHEME_TMK.value, Validator.getA(), 1);
        key_scheme_zmk = new StreamFormatterFieldFixed( FieldName.KEY_SCHEME_ZMK.value, Validator.getAn(), 1);
        // A dedicated serial number formatter with hex validation. In CI, G0, GW, M0 and M2 it is
        // preceded by the 3-hex ksn_descriptor.
        key_serial_number = new RG7000StreamFormatterKsn( FieldName.KEY_SERIAL_NUMBER.value, Validator.getHex());
        initial_key_serial_number = new StreamFormatterFieldFixed(  FieldName.IKSN.value, Validator.getHex(), 15);
        // Three hex characters. BW also reads it after a delimiter, and the optional ';'
        // look-ahead in BU reads it too.
        key_type = new StreamFormatterFieldFixed(  FieldName.KEY_TYPE.value, Validator.getHex(), 3);
        
        key_type_key_pair = new StreamFormatterFieldFixed(  FieldName.KEY_TYPE_EI.value, Validator.getN(), 1);
        key_type_delimiter = new StreamFormatterFieldFixed(  FieldName.KEY_TYPE_DELIMITER.value, Validator.getAns(), 1);
        // Four hex characters; "3401" is the only value with its own key_block_gk layout.
        key_type_gk = new StreamFormatterFieldFixed( FieldName.KEY_TYPE_GK.value, Validator.getHex(), 4);
        key_type_ku = new StreamFormatterFieldFixed( FieldName.KEY_TYPE_KU.value, Validator.getHex(), 1);
        key_type_ky = new StreamFormatterFieldFixed( FieldName.KEY_TYPE_KY.value, Validator.getHex(), 1);
        key_type_ju = new StreamFormatterFieldFixed( FieldName.KEY_TYPE_JU.value, Validator.getHex(), 1);
        key_type_ms = new StreamFormatterFieldFixed( FieldName.KEY_TYPE_MS.value, Validator.getN(), 1); 

        key_type_code = new StreamFormatterFieldFixed( FieldName.KEY_TYPE_CODE.value, Validator.getAn(), 2);
        // The same formatter object serves as both the RW request and the RX response field.
        keyval = new RG7000RtksKeyvalStreamFormatter( FieldName.KEYVAL );
        key_version_number = new StreamFormatterFieldFixed(  FieldName.KEY_VERSION_NUMBER.value, Validator.getN(), 2);
        key_usage = new StreamFormatterFieldFixed(  FieldName.KEY_USAGE.value, Validator.getAn(), 2);
        ksn_descriptor = new StreamFormatterFieldFixed(  FieldName.KSN_DESCRIPTOR.value, Validator.getHex(), 3);
        
        // Four hex characters. KU and KY mode 4 each read their own offset field before the
        // ciphertext.
        ku_offset = new StreamFormatterFieldFixed(  FieldName.KU_OFFSET.value, Validator.getHex(), 4);
        ky_offset = new StreamFormatterFieldFixed(  FieldName.KY_OFFSET.value, Validator.getHex(), 4);
        lmk_id_delimiter = new StreamFormatterFieldFixed(  FieldName.LMK_ID_DELIMITER.value, Validator.getAns(), 1);
        lmk_flag = new StreamFormatterFieldFixed(  FieldName.LMK_FLAG.value, Validator.getA(), 1);
        lmk_identifier = new StreamFormatterFieldFixed(  FieldName.LMK_IDENTIFIER.value, Validator.getN(), 2);
        mab = new StreamFormatterFieldFixed(  FieldName.MAB.value, Validator.getHex(), 16);
        mac_algorithm = new StreamFormatterFieldFixed(  FieldName.MAC_ALGORITHM.value, Validator.getN(), 1);
        mac_mode = new StreamFormatterFieldFixed(  FieldName.MAC_MODE.value, Validator.getN(), 1);
        // Its length prefix is 4 hex characters, bounded by the maximum message length. It sits in
        // the JU common part before delimiter.
        mac_message_data_ju = new StreamFormatterFieldVar(  FieldName.MAC_MESSAGE_DATA.value, Validator.getNone(), LengthFormatter.getVarHex(4, getMaxMsgLength()), true);
        
        mac_method = new StreamFormatterFieldFixed( FieldName.MAC_METHOD.value, Validator.getN(), 1 );
        
        mac_residue = new StreamFormatterFieldFixed(  FieldName.MAC_RESIDUE.value, Validator.getHex(), 8);
        mac_size = new StreamFormatterFieldFixed(  FieldName.MAC_SIZE.value, Validator.getN(), 1);
        mask_generation_function = new StreamFormatterFieldFixed( FieldName.MASK_GENERATION_FUNCTION.value, Validator.getN(), 2);
        mgf_hash_function = new StreamFormatterFieldFixed( FieldName.MGF_HASH_FUNCTION.value, Validator.getN(), 2);
        maximum_pin_length = new StreamFormatterFieldFixed(  FieldName.MAXIMUM_PIN_LENGTH.value, Validator.getN(), 2);
    }

    /**
     * Its length prefix is 4 hex characters with a limit of 32000. M0, M6 and M8 read their data
     * through it, and it is sensitized.
     */
    private static AStreamFormatter message = new StreamFormatterFieldVar(  FieldName.MESSAGE.value, Validator.getNone(), LengthFormatter.getVarHex(4, 32000), true);
    /**
     * Reads 0 to the maximum message length and rejects the values 3 and 25, the latter being the
     * terminator. MS always uses it, and MQ uses it unless the binary flag is set.
     */
    private static AStreamFormatter message_block = new RG7000VariableFieldStreamFormatter(FieldName.MESSAGE_BLOCK, 0, getMaxMsgLength(), new ValidatorSpecifiedAsciiNotPresent( new byte[]{ (char) 3, (char) 25 } ) );
    /**
     * Has the same range as message_block but no validation, so values 3 and 25 pass. MQ uses it
     * when the binary flag is true.
     */
    private static AStreamFormatter message_block_2 = new RG7000VariableFieldStreamFormatter(FieldName.MESSAGE_BLOCK, 0, getMaxMsgLength(), Validator.getNone());
    /**
     * Its length prefix is 4 decimal digits, unlike the hex prefixes of message. GW reads its data
     * through it.
     */
    private static AStreamFormatter message_block_3 = new StreamFormatterFieldVar(  FieldName.MESSAGE_BLOCK.value, Validator.getNone(), LengthFormatter.getVar(4, getMaxMsgLength()), true);

    static {
        // One digit. Its value "2" or "3" makes iv read a 16-hex IV for commands other than M0 and
        // M2.
        message_block_number = new StreamFormatterFieldFixed(  FieldName.MESSAGE_BLOCK_NUMBER.value, Validator.getN(), 1);
    }

    /**
     * Its length prefix is 4 decimal digits. EW and EY read it around a delimiter.
     */
    private static AStreamFormatter message_data  = new StreamFormatterFieldVar(  FieldName.MESSAGE_DATA.value, Validator.getNone(), LengthFormatter.getVar( 4, getMaxMsgLength() ), true);

    static {
        message_type = new StreamFormatterFieldFixed(  FieldName.MESSAGE_TYPE.value, Validator.getN(), 1);
        // One hex character. The A0 mode-dependent data keys on it, with "1" and "A" the only
        // cases.
        mode = new StreamFormatterFieldFixed(  FieldName.MODE.value, Validator.getHex(), 1);
        mode_of_use = new StreamFormatterFieldFixed(  FieldName.MODE_OF_USE.value, Validator.getA(), 1);
        modified_export_value = new StreamFormatterFieldFixed( FieldName.MODIFIED_EXPORT_VALUE.value, Validator.getA(), 1 );    
        
        modulus_length = new StreamFormatterFieldFixed(  FieldName.MODULUS_LENGTH.value, Validator.getN(), 4);
        nr_optional_blocks = new StreamFormatterFieldFixed(  FieldName.NR_OPTIONAL_BLOCKS.value, Validator.getN(), 2);
        // A dedicated formatter used only in the NP response, between ethernet_type and
        // firmware_nr.
        nr_tcp_sockets = new RG7000NrTcpSocketsStreamFormatter();
        // Its length prefix is 2 digits with a limit of 99. It is read only inside the OAEP block,
        // when the pad mode is "02".
        oaep_enc_params = new StreamFormatterFieldVar(  FieldName.OAEP_ENC_PARAMS.value, Validator.getNone(), LengthFormatter.getVar( 2, 99 ), false);
    }

    /**
     * Twelve hex characters, sensitized. offset_ju below shares the field name but is four hex
     * characters and is not sensitized.
     */
    private static AStreamFormatter offset = new StreamFormatterFieldFixed(  FieldName.OFFSET.value, Validator.getHex(), 12);

    static {
        /// Used in hex format.
        offset_ju = new StreamFormatterFieldFixed( FieldName.OFFSET.value, Validator.getHex(), 4 );
        
        output_format_flag = new StreamFormatterFieldFixed(  FieldName.OUTPUT_FORMAT_FLAG.value, Validator.getN(), 1);
        // Its length prefix is 1 digit with a limit of 8. KW reads it only for mode flags "3" and
        // "4".
        proprietary_auth_data = new StreamFormatterFieldVar(  FieldName.PROPRIETARY_AUTH_DATA.value, Validator.getNone(), LengthFormatter.getVar( 1, 8 ), false);
        pad_mode_id = new StreamFormatterFieldFixed(  FieldName.PAD_MODE_ID.value, Validator.getN(), 2);
        padding_method = new StreamFormatterFieldFixed(  FieldName.PADDING_METHOD.value, Validator.getN(), 1);
        padding_flag = new StreamFormatterFieldFixed(  FieldName.PADDING_FLAG.value, Validator.getN(), 1);
        // Eight fixed characters. The var version below carries a 2-digit length up to 99 under
        // the same field name, and layouts with scheme id "7" (or "3" in KW) use that one plus a
        // delimiter.
        pan_pan_sequence_no = new StreamFormatterFieldFixed( FieldName.PAN_PAN_SEQUENCE_NO.value, Validator.getNone(), 8 );
        pan_pan_sequence_no_var = new StreamFormatterFieldVar( FieldName.PAN_PAN_SEQUENCE_NO.value, Validator.getNone(), LengthFormatter.getVar( 2, 99 ), true  );
        
        // Reads 5 to 13 hex characters and stops at '%', so the optional LMK identifier can follow
        // it in NG. EF, JB, JD and JF return their encrypted PIN through it.
        pin_eom = new RG7000VariableFieldStreamFormatter( FieldName.PIN, 5, 13, Validator.getHex(), new char[] { '%' } );
        // Peeks for "P" 17 characters before the current position to choose between PIN formatters
        // sized 47 and 42. The DE request reads it after the PVK.
        pin_de = new StreamFormatterPeek(-17, "P", null, new PinFieldStreamFormatter( FieldName.PIN, 47 ), new PinFieldStreamFormatter( FieldName.PIN, 42), FieldName.PIN.value, new PinFieldStreamFormatter( FieldName.PIN, 42), null, true );
        
        // PIN formatters sized 13 for DG and 12 for the NH response, the latter under CLEAR_PIN.
        // pin_jg uses 0.
        pin_dg = new PinFieldStreamFormatter(  FieldName.PIN, 13);
        pin_nh = new PinFieldStreamFormatter(  FieldName.CLEAR_PIN, 12);
        
        pin_jg = new PinFieldStreamFormatter(  FieldName.PIN, 0);
    }
    
    /**
     * Sixteen hex characters, sensitized. The pin_block_format_code that usually follows it drives
     * account_number_04.
     */
    private static AStreamFormatter pin_block = new StreamFormatterFieldFixed(  FieldName.PIN_BLOCK.value, Validator.getHex(), 16);

    static {
        // Two digits. account_number_04 keys on the value "04".
        pin_block_format_code = new StreamFormatterFieldFixed( FieldName.PIN_BLOCK_FORMAT_CODE.value, Validator.getN(), 2);
        pin_block_pointer = new StreamFormatterFieldFixed(  FieldName.PIN_BLOCK_POINTER.value, Validator.getHex(), 2);
        // Reads 0 to 2 digits. It opens the CB, CD, CJ and G1 responses and also appears in the JA
        // request.
        pin_length = new RG7000VariableFieldStreamFormatter( FieldName.PIN_LENGTH, 0, 2, Validator.getN() );
    }

    /**
     * A dedicated formatter, sensitized because it can hold an offset or a CVV.
     */
    private static AStreamFormatter pin_validation_data = new RG7000PINValidationDataStreamFormatter( FieldName.PIN_VALIDATION_DATA);

    static {
        // Up to 19 digits, ending at ';'. CW, CY and the PM modes read it.
        primary_account_number = new StreamFormatterFieldVar(  FieldName.PRIMARY_ACCOUNT_NUMBER.value, Validator.getN(), 19, true, ';');
        // Its length prefix is 4 decimal digits. It is the branch private_key_data takes when the
        // text does not start with "FFFF".
        private_key_data_variant  = new StreamFormatterFieldVar(  FieldName.PRIVATE_KEY_DATA.value, Validator.getNone(), LengthFormatter.getVar(4, getMaxMsgLength()), true);
        private_key_length  = new StreamFormatterFieldFixed(  FieldName.PRIVATE_KEY_LENGTH.value, Validator.getHex(), 4);    
        // Dedicated key block formatters for private and public keys. They are chosen when the
        // private key starts with "FFFF", or when the header LMK type selects the key block case.
        private_key_keyblock  = new RG7000KeyBlockPkiKeyStreamFormatter(  FieldName.PRIVATE_KEY_DATA );
        private_key_flag  = new StreamFormatterFieldFixed(  FieldName.PRIVATE_KEY_FLAG.value, Validator.getN(), 2);
        // The KU and KY mode 4 version: 4-hex length up to 512, with the flag false. The ju_ky
        // version below allows the maximum message length and passes true.
        plaintext_message_data  = new StreamFormatterFieldVar(  FieldName.PLAINTEXT_MESSAGE_DATA.value, Validator.getNone(), LengthFormatter.getVarHex(4, 512), false);
        plaintext_message_data_ju_ky  = new StreamFormatterFieldVar(  FieldName.PLAINTEXT_MESSAGE_DATA.value, Validator.getNone(), LengthFormatter.getVarHex(4, getMaxMsgLength()), true);

        // Reads up to the maximum message length and stops at '~'. That is the character
        // eo_eu_optional_delimiter looks for next in the EO request.
        public_key_auth_data = new RG7000VariableFieldStreamFormatter( FieldName.PUBLIC_KEY_AUTH_DATA, 0, getMaxMsgLength(), Validator.getNone(), new char[] { '~' } );
        public_key_encoding = new StreamFormatterFieldFixed(  FieldName.PUBLIC_KEY_ENCODING.value, Validator.getN(), 2);
        public_key_offset = new StreamFormatterFieldFixed(  FieldName.PUBLIC_KEY_OFFSET.value, Validator.getN(), 4);
        // Four characters with no validation. It opens the variant public key layouts selected by
        // LMK type "0" or "2".
        public_key_mac = new StreamFormatterFieldFixed( FieldName.PUBLIC_KEY_MAC.value, Validator.getNone(), 4 );

        pvki = new StreamFormatterFieldFixed(  FieldName.PVKI.value, Validator.getN(), 1);
    }

    private static AStreamFormatter pvv = new StreamFormatterFieldFixed(  FieldName.PVV.value, Validator.getN(), 4);

    static {
        /// Reencrypted data.
        reencrypted_ciphertext_message_data = new StreamFormatterFieldVar( FieldName.REENCRYPTED_CIPHERTEXT_MESSAGE_DATA.value, Validator.getNone(), LengthFormatter.getVarHex( 4, 512 ), false );
        // Twelve digits, read after the clear PIN in the NH response.
        reference_number = new StreamFormatterFieldFixed(  FieldName.REFERENCE_NUMBER.value, Validator.getN(), 12);
        reserved = new StreamFormatterFieldFixed(  FieldName.RESERVED.value, Validator.getAn(), 1);
        scheme_id = new StreamFormatterFieldFixed( FieldName.SCHEME_ID.value, Validator.getN(), 1 );
        service_code = new StreamFormatterFieldFixed(  FieldName.SERVICE_CODE.value, Validator.getN(), 3);
        sequence_number = new StreamFormatterFieldFixed(  FieldName.SEQUENCE_NUMBER.value, Validator.getN(), 2);
        // Its length prefix is 4 decimal digits. signature_gl wraps the same object for GL so that
        // it becomes optional there.
        signature  = new StreamFormatterFieldVar(  FieldName.SIGNATURE.value, Validator.getNone(), LengthFormatter.getVar(4, getMaxMsgLength()), true);
        signature_algorithm = new StreamFormatterFieldFixed( FieldName.SIGNATURE_ALGORITHM.value, Validator.getN(), 2 );
        // The signature header and footer blocks end at ';' and are each preceded by their own
        // 4-digit length field in the "=" signature block.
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

    /**
     * Sixteen hex characters each, all sensitized in initSensitiveFields().
     */
    private static AStreamFormatter source_encrypted_block = new StreamFormatterFieldFixed(  FieldName.SOURCE_ENCRYPTED_BLOCK.value, Validator.getHex(), 16);
    private static AStreamFormatter source_current_pin_block_ju = new StreamFormatterFieldFixed( FieldName.SOURCE_CURRENT_PIN_BLOCK.value, Validator.getHex(), 16);
    private static AStreamFormatter source_new_pin_block_ju = new StreamFormatterFieldFixed( FieldName.SOURCE_NEW_PIN_BLOCK.value, Validator.getHex(), 16);
    private static AStreamFormatter source_pin_block = new StreamFormatterFieldFixed( FieldName.SOURCE_PIN_BLOCK.value, Validator.getHex(), 16);

    static {
        // Two digits. account_number_translate and the KY and JU account number cases key on its
        // value.
        source_pin_block_format = new StreamFormatterFieldFixed( FieldName.SOURCE_PIN_BLOCK_FORMAT.value, Validator.getN(), 2);
        // Its length prefix is 3 digits with a limit of 999, read only in PM scheme "1".
        track_data  = new StreamFormatterFieldVar( FieldName.TRACK_DATA.value, Validator.getNone(), LengthFormatter.getVar( 3, 999 ), true );
        // Its length prefix is 2 hex characters with a limit of 255. In KQ, JS, PM scheme "2" and
        // KW a delimiter follows it.
        transaction_data = new StreamFormatterFieldVar( FieldName.TRANSACTION_DATA.value, Validator.getNone(), LengthFormatter.getVarHex( 2, 255 ), false );
        transport_format = new StreamFormatterFieldFixed( FieldName.TRANSPORT_FORMAT.value, Validator.getN(), 2 );
        
        // A key formatter used at the start of the R-series requests and at the end of the RR
        // response.
        terminal_key_register = new RG7000KeyStreamFormatter(  FieldName.TERMINAL_KEY_REGISTER  );

        un = new StreamFormatterFieldFixed(  FieldName.UN.value, Validator.getNone(), 4 );
        un_8_d = new StreamFormatterFieldFixed(  FieldName.UN_8_D.value, Validator.getN(), 8 );
        version = new StreamFormatterFieldFixed(  FieldName.VERSION.value, Validator.getN(), 1);
        
        // The keys.
        bdk = new RG7000KeyPairStreamFormatter( FieldName.BDK );
        // bdk, csck and pvk_pair use the key pair formatter and the other keys here the single-key
        // formatter. zmk, zmki and zmk_under_zmki are chosen later from the configured ZMK length.
        csck = new RG7000KeyPairStreamFormatter( FieldName.CSCK );
        current_tmk_tpk_pvk = new RG7000KeyStreamFormatter( FieldName.CURRENT_TMK_TPK_PVK );
        // A dedicated formatter for the CVK pair used in AU, AW, CW and CY. The AT response reads
        // a 32-hex fixed pair instead.
        cvk_ab = new RG7000KvcKeyStreamFormatter( FieldName.CVK_AB ); 
        // Exactly 32 hex characters. The AT check value look-back of 33 covers this pair plus the
        // one scheme character before it.
        cvk_ab_pair = new StreamFormatterFieldFixed( FieldName.CVK_AB_PAIR.value, Validator.getHex(), 32 );
        destination_zpk = new RG7000KeyStreamFormatter( FieldName.DESTINATION_ZPK );
        dukpt_master_key = new RG7000KeyStreamFormatter( FieldName.DUKPT_MASTER_KEY );
        des_key_gk = new RG7000KeyStreamFormatter( FieldName.DES_KEY_GK );    
        key = new RG7000KeyStreamFormatter( FieldName.KEY );
        key_under_lmk = new RG7000KeyStreamFormatter( FieldName.KEY_UNDER_LMK );
    }

    /**
     * Declared between static blocks, so it exists before initSensitiveFields() sensitizes it. A6
     * reads it in the request and A9 in the response.
     */
    private static AStreamFormatter key_under_zmk = new RG7000KeyStreamFormatter( FieldName.KEY_UNDER_ZMK );

    static {
        mk_ac = new RG7000KeyStreamFormatter( FieldName.MK_AC );
        mk_dcvv = new RG7000KeyStreamFormatter( FieldName.MK_DCVV );
        mk_smi = new RG7000KeyStreamFormatter( FieldName.MK_SMI );
        mk_smc = new RG7000KeyStreamFormatter( FieldName.MK_SMC );    
        new_key_under_current_key = new RG7000KeyStreamFormatter( FieldName.NEW_KEY_UNDER_THE_CURRENT_KEY);
        new_key_under_lmk = new RG7000KeyStreamFormatter( FieldName.NEW_KEY_UNDER_LMK );
        // Reads the public key with the ASN.1 DER formatter, bounded by the maximum message
        // length.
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
        // One digit, read after a delimiter in A0 mode "1" and in A8.
        zmk_tmk_flag = new StreamFormatterFieldFixed( FieldName.ZMK_TMK_FLAG.value, Validator.getN(), 1 );
        zpk = new RG7000KeyStreamFormatter( FieldName.ZPK );
        zpk_under_lmk = new RG7000KeyStreamFormatter( FieldName.ZPK_UNDER_LMK );    
        zpk_under_zmk = new RG7000KeyStreamFormatter( FieldName.ZPK_UNDER_ZMK );
    }
    
    /**
     * A static flag with a default of false. Changing it affects how every RG7000 message in the
     * JVM is treated, not just the current one.
     *
     * Read once when the class loads, and false when the property is not set. Changing the system
     * property afterwards does not change what isMessageBlockTreatedAsBinary() returns.
     */
    private static boolean isMessageBlockTreatedAsBinary = SystemProperties.getAsBoolean("belvidor.crypto.rg7000.is_message_block_treated_as_binary", false);

    static {
        // zmk_length still holds the null from its own initialiser here, so getZmkLength() queries
        // the configuration, with "DOUBLE" as the default.
        zmk_length = getZmkLength();
        // Fall back to a double length ZMK when the configured length is invalid.
        if (zmk_length == DesKeyLength.INVALID) {
            zmk_length = DesKeyLength.DOUBLE;
        }
        // The tables must exist before initDataFieldCases() fills them and before
        // initReqAndRspMsgs() wraps them.
        request_data_field_cases = new Hashtable<>();
        response_data_field_cases = new Hashtable<>();
        // Sensitizers are set on the shared formatters first, so every layout that later lists
        // them carries the setting.
        initSensitiveFields();
        // Builds zmk and the case and peek formatters that the command layouts reference. Run
        // after this, initDataFieldCases() would list null for them.
        initCompositeFields();
        // Needs zmk, the composites and the binary flag set above.
        initDataFieldCases(request_data_field_cases, response_data_field_cases);
        // Must come last, because it wraps the two filled tables into the request and response
        // containers.
        initReqAndRspMsgs();
    }

    /**
     * Package-private and fixed for the life of the class. Changing the property later does not
     * alter the MQ layout already built.
     */
    static boolean isMessageBlockTreatedAsBinary()  { return isMessageBlockTreatedAsBinary; }

    
    /**
     * Attaches FieldSensitizer.getAll() to the shared formatters that hold PIN blocks, card
     * values, messages and keys. Every layout listing one of these objects gets the same setting.
     */
    private static void initSensitiveFields() {
        // pin field
        pin_block.setFieldSensitizer( FieldSensitizer.getAll() );
        
        // Sensitized the same way as pin_block, so the translate and verify layouts treat every
        // PIN block width alike.
        source_pin_block.setFieldSensitizer( FieldSensitizer.getAll() );
        
        destination_pin_block.setFieldSensitizer( FieldSensitizer.getAll() );
        
        encrypted_pin.setFieldSensitizer( FieldSensitizer.getAll() );

        source_encrypted_block.setFieldSensitizer( FieldSensitizer.getAll() );

        // The JU source blocks are separate formatter objects, so they need their own calls.
        source_current_pin_block_ju.setFieldSensitizer( FieldSensitizer.getAll() );
        
        source_new_pin_block_ju.setFieldSensitizer( FieldSensitizer.getAll() );
        
        // The 32-character destination block is a separate object from destination_pin_block and
        // needs its own call.
        destination_pin_block_ju.setFieldSensitizer( FieldSensitizer.getAll() );
        
        // CVV entered by card holder.
        cvv.setFieldSensitizer( FieldSensitizer.getAll() );;
        
        // The PVV is sensitized like the CVV above it.
        pvv.setFieldSensitizer( FieldSensitizer.getAll() );
        
        // Only the 12-hex offset is covered here; offset_ju and the key offsets are left as they
        // are.
        offset.setFieldSensitizer( FieldSensitizer.getAll() );
        
        // this can contain the offset or can contain the cvv.
        pin_validation_data.setFieldSensitizer( FieldSensitizer.getAll() );
        
        // could be clear text pin.
        data.setFieldSensitizer( FieldSensitizer.getAll() );
        
        // All three message block variants are covered, so the MQ layout is sensitized whichever
        // variant the binary flag chose.
        message_block.setFieldSensitizer( FieldSensitizer.getAll() );
        
        message_block_2.setFieldSensitizer( FieldSensitizer.getAll() );

        // The GW data block is sensitized like the two MQ variants.
        message_block_3.setFieldSensitizer( FieldSensitizer.getAll() );        
        
        // The clear text message.
        message.setFieldSensitizer( FieldSensitizer.getAll() );
        
        // The encrypted and decrypted payloads of M0, M2 and M3 are sensitized like the clear
        // message.
        encrypted_message.setFieldSensitizer( FieldSensitizer.getAll() );
        
        decrypted_message.setFieldSensitizer( FieldSensitizer.getAll() );
        
        
        // generic_body is included because it carries the whole body for any code missing from the
        // tables.
        message_data.setFieldSensitizer( FieldSensitizer.getAll() );
        generic_body.setFieldSensitizer( FieldSensitizer.getAll() );

        // The key under ZMK is sensitized here; zmk_under_zmki and the A1 key field get the same
        // treatment inside initCompositeFields().
        key_under_zmk.setFieldSensitizer(FieldSensitizer.getAll());
    }

	/**
	 * Builds every formatter whose layout depends on another field, a look-ahead or the header,
	 * and stores them in the static fields. It reads zmk_length, END_MESSAGE_DELIMITER and
	 * getMsgHeaderLength(), so it must run after those are set and before initDataFieldCases(),
	 * which lists its results.
	 */
	private static void initCompositeFields() {
		// A '%' delimiter followed by a two-digit LMK identifier.
		StreamFormatterContainer lmk_identifier_data = new StreamFormatterContainer();
		lmk_identifier_data.add(lmk_id_delimiter);
		lmk_identifier_data.add(lmk_identifier);
		// Peeks at offset 0 for '%'. When it is there, the delimiter and identifier are read;
		// otherwise nothing is read. In CS this works because cs_new_value stops at '%'.
		optional_lmk_identifier =
			new StreamFormatterPeek(0, "%", null, lmk_identifier_data,
					null, FieldName.LMK_ID_DELIMITER.value, lmk_identifier_data, null);

		// The non-empty form reads up to the maximum message length and ends at ';'.
		StreamFormatterFieldVar auth_data_field =
			new StreamFormatterFieldVar(
					FieldName.AUTH_DATA.value,
					Validator.getNone(),
					getMaxMsgLength(),
					true, ';');
		// A fixed field holding the literal ";", used for empty auth data.
		StreamFormatterFieldFixed auth_data_empty_field =
			new StreamFormatterFieldFixed(
					FieldName.AUTH_DATA.value,
					";");

		Hashtable auth_data_cases = new Hashtable();
		// The case maps a value of ";" to the fixed empty field and anything else to the variable
		// field.
		auth_data_cases.put(";", auth_data_empty_field);

		StreamFormatterCase auth_data_format =
			new StreamFormatterCase(
					FieldName.AUTH_DATA.value,
					auth_data_cases,
					auth_data_field);

		// A look-ahead for ';' at offset 0 picks the fixed ";" field, so auth data that begins
		// with the separator is taken as empty.
		auth_data =
			new StreamFormatterPeek(
					0, ";", null, auth_data_empty_field,
					auth_data_field, FieldName.AUTH_DATA.value,
					auth_data_format, null);

		// The key block form of a private key: a length, then the key block.
		StreamFormatterContainer private_key_data_keyblock = new StreamFormatterContainer();
		private_key_data_keyblock.add(private_key_length);
		private_key_data_keyblock.add(private_key_keyblock);

		// Peeks for "FFFF" at offset 0; a match reads the length plus key block, and anything else
		// the variable field with a 4-digit length. For example, "FFFF0123..." takes the key block
		// branch, while "0512..." is read as a 512-character variant key.
		private_key_data =
			new StreamFormatterPeek(0,
									"FFFF",
									null,
									private_key_data_keyblock,
									private_key_data_variant,
									FieldName.PRIVATE_KEY_LENGTH.value,
									private_key_data_keyblock,
									private_key_data_variant);

		// '\031' is octal 31, that is character 25, the same terminator that key_check_value stops
		// at.
		StreamFormatterFieldVar check_value_default_case =
			new StreamFormatterFieldVar(FieldName.CHECK_VALUE.value, Validator.getHex(), 16, true, '\031');

		// The GK layout reads exactly 16 hex characters instead of a terminated field.
		StreamFormatterFieldFixed check_value_case_gk =
			new StreamFormatterFieldFixed(FieldName.CHECK_VALUE.value, Validator.getHex(), 16);
		Hashtable check_value_cases = new Hashtable();
		check_value_cases.put(CommandCode.GK_EXPORT_KEY_UNDER_RSA_PUBLIC_KEY, check_value_case_gk);

		// Keys on the request's command code, so any command other than GK keeps the terminated
		// default.
		check_value = new StreamFormatterCase(FieldName.COMMAND_CODE.value, check_value_cases, check_value_default_case);

		// The default GK key block: a one-hex flag, the key, then check_value, which is itself the
		// 16-hex fixed case for GK.
		StreamFormatterContainer des_key_block_fields = new StreamFormatterContainer();
		des_key_block_fields.add(des_key_flag_gk);
		des_key_block_fields.add(des_key_gk);
		des_key_block_fields.add(check_value);

		// The HMAC key block used when the GK key type is "3401".
		StreamFormatterContainer hmac_key_block_fields = new StreamFormatterContainer();
		hmac_key_block_fields.add(hmac_key_input_format);
		hmac_key_block_fields.add(hmac_key_under_lmk);

		Hashtable key_block_gk_cases = new Hashtable();
		key_block_gk_cases.put("3401", hmac_key_block_fields);

		// Keys on the GK key type read just before it, and falls back to the DES key fields for
		// any other type.
		key_block_gk =
			new StreamFormatterCase(
					FieldName.KEY_TYPE_GK.value,
					key_block_gk_cases,
					des_key_block_fields);

		// The signature section: indicator, hash id, signature id, pad mode, header and footer
		// blocks each with their length, then the private key flag, the private key and a closing
		// delimiter.
		StreamFormatterContainer optional_data_signature_generation_fields = new StreamFormatterContainer();
		optional_data_signature_generation_fields.add(signature_indicator);
		optional_data_signature_generation_fields.add(signature_hash_id);
		optional_data_signature_generation_fields.add(signature_id);
		optional_data_signature_generation_fields.add(signature_pad_mode_id);
		optional_data_signature_generation_fields.add(signature_header_block_length);
		optional_data_signature_generation_fields.add(signature_header_block);
		optional_data_signature_generation_fields.add(signature_footer_block_length);
		optional_data_signature_generation_fields.add(signature_footer_block);
		optional_data_signature_generation_fields.add(private_key_flag);
		optional_data_signature_generation_fields.add(private_key_data);
		optional_data_signature_generation_fields.add(delimiter);

		// Read only when '=' is the next character; otherwise the section is skipped entirely.
		optional_signature_block =
			new StreamFormatterPeek(0, "=", null, optional_data_signature_generation_fields,
									null, FieldName.SIGNATURE_INDICATOR.value,
									optional_data_signature_generation_fields, null);

		// A template length and template, then the key offset and the check value length and
		// offset.
		StreamFormatterContainer optional_key_block_fields = new StreamFormatterContainer();
		optional_key_block_fields.add(key_block_template_length);
		optional_key_block_fields.add(key_block_template);
		optional_key_block_fields.add(key_offset);
		optional_key_block_fields.add(check_value_length);
		optional_key_block_fields.add(check_value_offset);

		Hashtable optional_key_block_cases = new Hashtable();
		optional_key_block_cases.put("02", optional_key_block_fields);

		// Only key block type "02" reads the template fields; any other type reads nothing after
		// key_block_type.
		optional_key_block =
			new StreamFormatterCase(FieldName.KEY_BLOCK_TYPE.value,
									optional_key_block_cases,
									null);

		StreamFormatterContainer optional_key_type_fields = new StreamFormatterContainer();
		optional_key_type_fields.add(key_type_delimiter);
		optional_key_type_fields.add(key_type);

		// A ';' look-ahead for an optional key type. BU reads it after the key under LMK.
		optional_key_type =
			new StreamFormatterPeek(0, ";", null, optional_key_type_fields,
									null, FieldName.KEY_TYPE_DELIMITER.value,
									optional_key_type_fields, null);

		// A ';' delimiter followed by the ZMK scheme, LMK scheme and check value type.
		StreamFormatterContainer optional_data_zmk_fields = new StreamFormatterContainer();
		optional_data_zmk_fields.add(delimiter);
		optional_data_zmk_fields.add(key_scheme_zmk);
		optional_data_zmk_fields.add(key_scheme_lmk);
		optional_data_zmk_fields.add(key_check_value_type);

		// Read only when ';' comes next, so requests without the trailing scheme data still parse.
		optional_data_zmk =
			new StreamFormatterPeek(0, ";", null, optional_data_zmk_fields,
									null, FieldName.DELIMITER.value,
									optional_data_zmk_fields, null);

		// The LMK variant puts a one-character reserved field where the ZMK variant has the ZMK
		// scheme.
		StreamFormatterContainer optional_data_lmk_fields = new StreamFormatterContainer();
		optional_data_lmk_fields.add(delimiter);
		optional_data_lmk_fields.add(reserved);
		optional_data_lmk_fields.add(key_scheme_lmk);
		optional_data_lmk_fields.add(key_check_value_type);

		optional_data_lmk = new StreamFormatterPeek(0, ";", null, optional_data_lmk_fields,
									null, FieldName.DELIMITER.value,
									optional_data_lmk_fields, null);

		// The TMK variant uses key_scheme_tmk, an alphabetic field, in the first scheme position.
		StreamFormatterContainer optional_data_tmk_fields = new StreamFormatterContainer();
		optional_data_tmk_fields.add(delimiter);
		optional_data_tmk_fields.add(key_scheme_tmk);
		optional_data_tmk_fields.add(key_scheme_lmk);
		optional_data_tmk_fields.add(key_check_value_type);

		optional_data_tmk =
			new StreamFormatterPeek(0, ";", null, optional_data_tmk_fields,
									null, FieldName.DELIMITER.value,
									optional_data_tmk_fields, null);

		// Sixteen hex characters, shared by both IV selection paths.
		iv_fixed = new StreamFormatterFieldFixed(FieldName.IV.value, Validator.getHex(), 16);

		// For commands other than M0 and M2, the IV is read only for message block numbers "2" and
		// "3". For example, MQ with block number "1" reads no IV, and with "2" reads 16 hex
		// characters.
		Hashtable message_block_number_cases = new Hashtable();
		message_block_number_cases.put("2", iv_fixed);
		message_block_number_cases.put("3", iv_fixed);

		StreamFormatterCase iv_default =
			new StreamFormatterCase(
					FieldName.MESSAGE_BLOCK_NUMBER.value,
					message_block_number_cases,
					null);

		// M0 and M2 read the IV only for two-character mode flags "01" to "03"; mode "00" reads
		// none.
		Hashtable iv_mode_flag_cases = new Hashtable();
		iv_mode_flag_cases.put("01", iv_fixed);
		iv_mode_flag_cases.put("02", iv_fixed);
		iv_mode_flag_cases.put("03", iv_fixed);

		StreamFormatterCase iv_m =
			new StreamFormatterCase(
					FieldName.MODE_FLAG.value,
					iv_mode_flag_cases,
					null);

		// M0 and M2 use the mode-flag case, while every other command falls back to the
		// block-number case.
		Hashtable iv_cases = new Hashtable();
		iv_cases.put(
				CommandCode.M0_ENCRYPT_DATA_BLOCK_3DES_DUKPT.value,
				iv_m);
		iv_cases.put(
				CommandCode.M2_DECRYPT_DATA_BLOCK_3DES_DUKPT.value,
				iv_m);
		iv = new StreamFormatterCase(FieldName.COMMAND_CODE.value, iv_cases, iv_default);

		// The response IV is 16 hex characters under the IV_RSP name.
		IStreamFormatter iv_rsp_fixed = new StreamFormatterFieldFixed(FieldName.IV_RSP.value, Validator.getHex(), 16);

		// The mode flag is read back from the end of the message header
		StreamFormatterContainer subStreamCont = new StreamFormatterContainer();
		// Splits the header into header length minus two characters of padding and a two-character
		// mode flag. With the default header length of 8, that is 6 characters of padding and 2 of
		// mode flag.
		subStreamCont.add(new StreamFormatterFieldFixed("padding", Validator.getNone(), getMsgHeaderLength() - 2));
		subStreamCont.add(new StreamFormatterFieldFixed("mode_flag", Validator.getNone(), 2));

		// Response IV cases "01" to "03" mirror the request mode flag values; any other header
		// ending reads no IV.
		Hashtable iv_rsp_mode_flag_cases = new Hashtable();
		iv_rsp_mode_flag_cases.put("01", iv_rsp_fixed);
		iv_rsp_mode_flag_cases.put("02", iv_rsp_fixed);
		iv_rsp_mode_flag_cases.put("03", iv_rsp_fixed);
		// Reads the already parsed MESSAGE_HEADER field through the substream, so the M1 and M3
		// responses depend on the mode flag being in the last two header characters.
		iv_rsp = new StreamFormatterCaseCompositeField(FieldName.MESSAGE_HEADER.value, subStreamCont, "mode_flag",
				iv_rsp_mode_flag_cases, null);

		// MAC widths: 16 hex, 8 hex, or 4 characters without validation.
		StreamFormatterFieldFixed mac_16b_case = new StreamFormatterFieldFixed(FieldName.MAC.value, Validator.getHex(), 16);
		StreamFormatterFieldFixed mac_8b_case = new StreamFormatterFieldFixed(FieldName.MAC.value, Validator.getHex(), 8);
		StreamFormatterFieldFixed mac_4b_case = new StreamFormatterFieldFixed(FieldName.MAC.value, Validator.getNone(), 4);

		StreamFormatterContainer m7SubStreamCont = new StreamFormatterContainer();
		// Splits the header into header length minus one characters of padding and a one-character
		// MAC size.
		m7SubStreamCont.add(new StreamFormatterFieldFixed("padding", Validator.getNone(), getMsgHeaderLength() - 1));
		m7SubStreamCont.add(new StreamFormatterFieldFixed("mac_size", Validator.getNone(), 1));

		// A size flag of "0" gives an 8-hex MAC and "1" a 16-hex MAC; any other value reads none.
		Hashtable mac_ms_cases = new Hashtable();
		mac_ms_cases.put("0", mac_8b_case);
		mac_ms_cases.put("1", mac_16b_case);
		// The M7 response has no size field of its own, so the size is read from the last header
		// character.
		mac_m6 = new StreamFormatterCaseCompositeField(FieldName.MESSAGE_HEADER.value, m7SubStreamCont, "mac_size",
				mac_ms_cases, null);

		// M8 sends the size in its own request field, so the same table keys on MAC_SIZE directly.
		mac_m8 = new StreamFormatterCase(FieldName.MAC_SIZE.value, mac_ms_cases, null);

		// In requests, GK and ES take a 4-character MAC.
		Hashtable mac_req_cases = new Hashtable();
		mac_req_cases.put(CommandCode.GK_EXPORT_KEY_UNDER_RSA_PUBLIC_KEY, mac_4b_case);
		mac_req_cases.put(CommandCode.ES_VALIDATE_CERT_IMPORT_PUBLIC_KEY, mac_4b_case);

		Hashtable mac_rsp_cases = new Hashtable();
		mac_rsp_cases.put(RspCommandCode.ET_VALIDATE_CERT_IMPORT_PUBLIC_KEY, mac_4b_case);

		// In responses, ET takes 4 characters and every other response code 8 hex characters.
		StreamFormatterCase mac_alternative = new StreamFormatterCase(FieldName.RESPONSE_CODE.value, mac_rsp_cases, mac_8b_case);

		// The command code is tried first and the response code case is the fallback. For a
		// response such as MB, the command code table does not match, so the ET check decides and
		// gives 8 hex characters.
		mac = new StreamFormatterCase(FieldName.COMMAND_CODE.value, mac_req_cases, mac_alternative);

		// The OAEP parameters: mask generation function, its hash function, encoding parameters
		// and a closing delimiter.
		StreamFormatterContainer optional_oaep_fields = new StreamFormatterContainer();
		optional_oaep_fields.add(mask_generation_function);
		optional_oaep_fields.add(mgf_hash_function);
		optional_oaep_fields.add(oaep_enc_params);
		optional_oaep_fields.add(delimiter2);

		Hashtable optional_oaep_block_cases = new Hashtable();
		optional_oaep_block_cases.put("02", optional_oaep_fields);

		// Keys on the pad mode read earlier in GK; only "02" adds the OAEP parameters.
		optional_oaep_block =
			new StreamFormatterCase(FieldName.PAD_MODE_ID.value,
									optional_oaep_block_cases,
									null);

		// Peeks at offset 0 for the terminator. When it is there no signature is read; otherwise
		// the signature field follows the encrypted key in GL.
		signature_gl =
			new StreamFormatterPeek(0,
					END_MESSAGE_DELIMITER,
					null,
					null,
					signature,
					FieldName.SIGNATURE.value,
					signature, null);

		Hashtable private_key_case = new Hashtable();
		// "99" is the only private key flag value that reads key data.
		private_key_case.put("99", private_key_data);

		private_key =
			new StreamFormatterCase(
					FieldName.PRIVATE_KEY_FLAG.value,
					private_key_case,
					null);

		// KQ mode 0 reads transaction data and a delimiter before the cryptogram.
		StreamFormatterContainer kq_mode_0 = new StreamFormatterContainer();
		kq_mode_0.add(scheme_id);
		kq_mode_0.add(mk_ac);
		kq_mode_0.add(pan_pan_sequence_no);
		kq_mode_0.add(atc);
		kq_mode_0.add(un);
		kq_mode_0.add(transaction_data);
		kq_mode_0.add(delimiter);
		kq_mode_0.add(arqc_tc_aac);

		// Mode 1 is mode 0 plus the two-character arc.
		StreamFormatterContainer kq_mode_1 = new StreamFormatterContainer();
		kq_mode_1.add(scheme_id);
		kq_mode_1.add(mk_ac);
		kq_mode_1.add(pan_pan_sequence_no);
		kq_mode_1.add(atc);
		kq_mode_1.add(un);
		kq_mode_1.add(transaction_data);
		kq_mode_1.add(delimiter);
		kq_mode_1.add(arqc_tc_aac);
		kq_mode_1.add(arc);

		// Mode 2 drops the transaction data and its delimiter but keeps arc.
		StreamFormatterContainer kq_mode_2 = new StreamFormatterContainer();
		kq_mode_2.add(scheme_id);
		kq_mode_2.add(mk_ac);
		kq_mode_2.add(pan_pan_sequence_no);
		kq_mode_2.add(atc);
		kq_mode_2.add(un);
		kq_mode_2.add(arqc_tc_aac);
		kq_mode_2.add(arc);

		Hashtable kq_mode_cases = new Hashtable();
		kq_mode_cases.put("0", kq_mode_0);
		kq_mode_cases.put("1", kq_mode_1);
		kq_mode_cases.put("2", kq_mode_2);

		// Keys on the mode flag read just before it in the KQ request; an unknown mode reads
		// nothing more.
		kq_modes =
			new StreamFormatterCase(
					FieldName.MODE_FLAG.value,
					kq_mode_cases,
					null);

		// The PM modes are selected by scheme id, not by a mode flag.
		StreamFormatterContainer pm_mode_0 = new StreamFormatterContainer();
		StreamFormatterContainer pm_mode_1 = new StreamFormatterContainer();
		StreamFormatterContainer pm_mode_2 = new StreamFormatterContainer();

		// Scheme "0" uses mk_ac, a 6-digit ATC and a 3-digit value.
		pm_mode_0.add(version);
		pm_mode_0.add(mk_ac);
		pm_mode_0.add(key_derivation_method);
		pm_mode_0.add(primary_account_number);
		pm_mode_0.add(expiration_date);
		pm_mode_0.add(service_code);
		pm_mode_0.add(atc_6_n);
		pm_mode_0.add(dcvv);

		// Scheme "1" uses the DCVV master key, a sequence number, track data, an 8-digit UN, a
		// 5-digit ATC and a CVC3.
		pm_mode_1.add(version);
		pm_mode_1.add(mk_dcvv);
		pm_mode_1.add(key_derivation_method);
		pm_mode_1.add(primary_account_number);
		pm_mode_1.add(sequence_number);
		pm_mode_1.add(track_data);
		pm_mode_1.add(un_8_d);
		pm_mode_1.add(atc_5_n);
		pm_mode_1.add(cvc3);

		// Scheme "2" uses transaction data, then a delimiter, then a 5-digit cryptogram.
		pm_mode_2.add(version);
		pm_mode_2.add(mk_dcvv);
		pm_mode_2.add(key_derivation_method);
		pm_mode_2.add(primary_account_number);
		pm_mode_2.add(sequence_number);
		pm_mode_2.add(transaction_data);
		pm_mode_2.add(delimiter);
		pm_mode_2.add(expresspay_cryptogram);

		Hashtable pm_mode_cases = new Hashtable();
		pm_mode_cases.put("0", pm_mode_0);
		pm_mode_cases.put("1", pm_mode_1);
		pm_mode_cases.put("2", pm_mode_2);

		// Keys on scheme_id, which the PM request reads just before it; schemes other than "0" to
		// "2" read nothing further.
		pm_modes =
			new StreamFormatterCase(FieldName.SCHEME_ID.value, pm_mode_cases, null);

		// Peeks 3 characters ahead, the width of a 3-digit value, for the terminator. It chooses
		// among dcvv and cvc3 for the diagnostic data.
		IStreamFormatter cvc_type_peek = new StreamFormatterPeek(3, END_MESSAGE_DELIMITER, dcvv, cvc3, cvc3,
				FieldName.CVC3.value, null,
										null);

		// Peeks at offset 0 for the terminator, so an empty remainder reads nothing and otherwise
		// defers to the 3-character peek.
		IStreamFormatter pn_diag_data_peek = new StreamFormatterPeek(0, END_MESSAGE_DELIMITER, null,
				cvc_type_peek, cvc_type_peek,
				FieldName.CVC3.value, null,
										null);

		Hashtable pn_mode_cases = new Hashtable();
		// Only error code "01" in the PN response reads diagnostic data; "00" and other codes read
		// nothing here.
		pn_mode_cases.put("01", pn_diag_data_peek);

		pn_modes = new StreamFormatterCase(FieldName.ERROR_CODE.value, pn_mode_cases, null);

		// KU mode 0 ends with the plaintext and its delimiter.
		StreamFormatterContainer ku_mode_0 = new StreamFormatterContainer();
		ku_mode_0.add(scheme_id);
		ku_mode_0.add(mk_smi);
		ku_mode_0.add(pan_pan_sequence_no);
		ku_mode_0.add(integrity_session_data);
		ku_mode_0.add(plaintext_message_data);
		ku_mode_0.add(delimiter);

		// Mode 4 repeats mode 0, then adds the confidentiality key, offset, ciphertext, key type,
		// ZPK and both PIN block formats.
		StreamFormatterContainer ku_mode_4 = new StreamFormatterContainer();
		ku_mode_4.add(scheme_id);
		ku_mode_4.add(mk_smi);
		ku_mode_4.add(pan_pan_sequence_no);
		ku_mode_4.add(integrity_session_data);
		ku_mode_4.add(plaintext_message_data);
		ku_mode_4.add(delimiter);
		ku_mode_4.add(mk_smc);
		ku_mode_4.add(confidentiality_session_data);
		ku_mode_4.add(ku_offset);
		ku_mode_4.add(ciphertext_message_data);
		ku_mode_4.add(ciphertext_message_data_delimiter);
		ku_mode_4.add(key_type_ku);
		ku_mode_4.add(source_zpk);
		ku_mode_4.add(source_pin_block_format);
		ku_mode_4.add(destination_pin_block_format_code);

		// Destination formats "34" and "35" add only the 12-digit account number.
		StreamFormatterContainer ku_mode_4_dest_pinblockformat_34_or_35 = new StreamFormatterContainer();
		ku_mode_4_dest_pinblockformat_34_or_35.add(account_number);

		// Formats "41" and "42" add the account number and an AC master key.
		StreamFormatterContainer ku_mode_4_dest_pinblockformat_41_or_42 = new StreamFormatterContainer();
		ku_mode_4_dest_pinblockformat_41_or_42.add(account_number);
		ku_mode_4_dest_pinblockformat_41_or_42.add(mk_ac);

		Hashtable ku_mode_4_cases = new Hashtable();
		ku_mode_4_cases.put("34", ku_mode_4_dest_pinblockformat_34_or_35);
		ku_mode_4_cases.put("35", ku_mode_4_dest_pinblockformat_34_or_35);
		ku_mode_4_cases.put("41", ku_mode_4_dest_pinblockformat_41_or_42);
		ku_mode_4_cases.put("42", ku_mode_4_dest_pinblockformat_41_or_42);

		// Keys on the destination format read just before it, so it must be added after
		// destination_pin_block_format_code. Other formats add nothing.
		ku_mode_4_case_formatter =
			new StreamFormatterCase(
					FieldName.DESTINATION_PIN_BLOCK_FORMAT.value,
					ku_mode_4_cases,
					null);

		// Appended last because it depends on the format fields added above.
		ku_mode_4.add(ku_mode_4_case_formatter);

		Hashtable ku_mode_cases = new Hashtable();
		ku_mode_cases.put("0", ku_mode_0);
		ku_mode_cases.put("4", ku_mode_4);

		// Modes other than "0" and "4" read no KU body after the flag.
		ku_modes_case_formatter =
			new StreamFormatterCase(
					FieldName.MODE_FLAG.value,
					ku_mode_cases,
					null);

		// The formatter created here is not stored in any field or container.
		new StreamFormatterPeek(
				4,
				END_MESSAGE_DELIMITER,
				null,
				null,
				reencrypted_ciphertext_message_data,
				FieldName.EMV_MAC.value,
				reencrypted_ciphertext_message_data,
				null);

		// Peeks at offset 0 for the terminator. When the next character is it, no reencrypted
		// ciphertext is read; otherwise the reencrypted data follows the MAC in KV.
		IStreamFormatter kv_ciphertext_peek_0 =
			new StreamFormatterPeek(
					0,
					END_MESSAGE_DELIMITER,
					null,
					null,
					reencrypted_ciphertext_message_data,
					FieldName.EMV_MAC.value,
					reencrypted_ciphertext_message_data,
					null);
		kv_reencrypted_ciphertext_optional = kv_ciphertext_peek_0;

		// Eight characters of diagnostic data, with no validation.
		IStreamFormatter diagnostic_data_fixed = new StreamFormatterFieldFixed(FieldName.DIAGNOSTIC_DATA.value,
				Validator.getNone(), 8);

		// The ARPC peeks look for the terminator at offsets 7, 0 and 8. Offset 8 equals the width
		// of both the 8-character ARPC and the diagnostic data.
		IStreamFormatter arpc_peek_7 = new StreamFormatterPeek(7, END_MESSAGE_DELIMITER, null, arpc, arpc, FieldName.ARPC.value,
										arpc, null);
		IStreamFormatter arpc_peek_0 = new StreamFormatterPeek(0, END_MESSAGE_DELIMITER, null, arpc_peek_7, arpc, FieldName.ARPC.value,
									arpc, null);
		IStreamFormatter diagnostic_data_peek_0 = new StreamFormatterPeek(0, END_MESSAGE_DELIMITER, null, null,
					diagnostic_data_fixed, FieldName.DIAGNOSTIC_DATA.value, diagnostic_data_fixed, null);
		IStreamFormatter arpc_peek = new StreamFormatterPeek(8, END_MESSAGE_DELIMITER, arpc_peek_0, arpc, null,
									FieldName.ARPC.value, arpc, null);
		IStreamFormatter diagnostic_data_peek = new StreamFormatterPeek(8, END_MESSAGE_DELIMITER, diagnostic_data_peek_0,
				diagnostic_data_fixed, null, FieldName.DIAGNOSTIC_DATA.value, diagnostic_data_fixed, null);

		// Error "00" routes to the ARPC look-ahead and "01" to the diagnostic look-ahead; any
		// other error code reads nothing. JT, KR and KX all use this case.
		Hashtable arpc_diagnostic_cases = new Hashtable();

		arpc_diagnostic_cases.put("00", arpc_peek);
		arpc_diagnostic_cases.put("01", diagnostic_data_peek);

		// Keys on the response's own error code, which response_message reads before the body.
		arpc_or_diagnostic_data = new StreamFormatterCase(FieldName.ERROR_CODE.value, arpc_diagnostic_cases, null);

		// DesKeyLength.DOUBLE selects the pair formatter for zmk, zmki and zmk_under_zmki, and
		// anything else selects the single-key formatter. Because the static block replaced
		// INVALID with DOUBLE, an unreadable setting ends up here as the pair form.
		if (DesKeyLength.DOUBLE.equals(zmk_length)) {
			zmk = new RG7000KeyPairStreamFormatter(FieldName.ZMK);
			zmki = new RG7000KeyPairStreamFormatter(FieldName.ZMKI);
			zmk_under_zmki = new RG7000KeyPairStreamFormatter(FieldName.ZMK);
		} else {
			zmk = new RG7000KeyStreamFormatter(FieldName.ZMK);
			zmki = new RG7000KeyStreamFormatter(FieldName.ZMKI);
			zmk_under_zmki = new RG7000KeyStreamFormatter(FieldName.ZMK);
		}
		// zmk_under_zmki is built here rather than in the field list, so its sensitizer is set
		// here rather than in initSensitiveFields().
		zmk_under_zmki.setFieldSensitizer(FieldSensitizer.getAll());

		// Two widths of hex message length, 3 and 4 characters.
		IStreamFormatter message_length_fixed_3 =
			new StreamFormatterFieldFixed(FieldName.MESSAGE_LENGTH.value, Validator.getHex(), 3);
		IStreamFormatter message_length_fixed_4 =
			new StreamFormatterFieldFixed(FieldName.MESSAGE_LENGTH.value, Validator.getHex(), 4);

		// GW, MS, M6 and M8 get 4 hex characters; any other command, such as MQ, gets 3.
		Hashtable message_length_cases = new Hashtable();
		message_length_cases.put(CommandCode.GW_GENERATE_MAC_3DES_DUKPT.value, message_length_fixed_4);
		message_length_cases.put(CommandCode.MS_GENERATE_MAC_ANSI_X919.value, message_length_fixed_4);
		message_length_cases.put(CommandCode.M6_GENERATE_MAC.value, message_length_fixed_4);
		message_length_cases.put(CommandCode.M8_VERIFY_MAC.value, message_length_fixed_4);

		message_length =
			new StreamFormatterCase(
					FieldName.COMMAND_CODE.value,
					message_length_cases,
					message_length_fixed_3);

		// Three mode flag shapes: one hex character, two hex characters, and two digits.
		IStreamFormatter mode_flag_1 =
			new StreamFormatterFieldFixed(
					FieldName.MODE_FLAG.value,
					Validator.getHex(),
					1);

		IStreamFormatter mode_flag_2 =
			new StreamFormatterFieldFixed(
					FieldName.MODE_FLAG.value,
					Validator.getHex(),
					2);

		IStreamFormatter mode_flag_3 =
			new StreamFormatterFieldFixed(
					FieldName.MODE_FLAG.value,
					Validator.getN(),
					2);

		// JS, JU, M6 and M8 are listed with the one-character form, which is also the default; M0
		// and M2 get two digits, and NO gets two hex characters.
		Hashtable mode_flag_cases = new Hashtable();
		mode_flag_cases.put(CommandCode.JS_ARQC_VERIFICATION, mode_flag_1);
		mode_flag_cases.put(CommandCode.JU_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY, mode_flag_1);
		mode_flag_cases.put(CommandCode.M0_ENCRYPT_DATA_BLOCK_3DES_DUKPT.value, mode_flag_3);
		mode_flag_cases.put(CommandCode.M2_DECRYPT_DATA_BLOCK_3DES_DUKPT.value, mode_flag_3);
		mode_flag_cases.put(CommandCode.M6_GENERATE_MAC.value, mode_flag_1);
		mode_flag_cases.put(CommandCode.M8_VERIFY_MAC.value, mode_flag_1);
		mode_flag_cases.put(CommandCode.NO_HSM_STATUS.value, mode_flag_2);

		mode_flag =
			new StreamFormatterCase(
					FieldName.COMMAND_CODE.value,
					mode_flag_cases,
					mode_flag_1);

		// One character with no validation, holding the terminator when present.
		IStreamFormatter end_message_delimiter =
			new StreamFormatterFieldFixed(
					FieldName.END_MESSAGE_DELIMITER.value,
					Validator.getNone(), 1);

		// Up to 32 characters after the terminator.
		IStreamFormatter message_trailer_field = new StreamFormatterFieldVar(FieldName.MESSAGE_TRAILER.value,
				Validator.getNone(), 32, false);

		StreamFormatterContainer message_trailer_container = new StreamFormatterContainer();
		message_trailer_container.add(end_message_delimiter);
		message_trailer_container.add(message_trailer_field);

		// Peeks for the terminator at offset 0; when it is there, the terminator and trailer are
		// read, otherwise the message simply ends.
		message_trailer = new StreamFormatterPeek(0, END_MESSAGE_DELIMITER, null, message_trailer_container,
				null, FieldName.END_MESSAGE_DELIMITER.value,
				message_trailer_container, null);

		// message_text has a 2-hex length up to 160, and extended_message_text a 4-hex length up
		// to 8192.
		message_text = new StreamFormatterFieldVar(FieldName.MESSAGE_TEXT.value, Validator.getNone(),
				LengthFormatter.getVarHex(2, 160), false);
		extended_message_text = new StreamFormatterFieldVar(FieldName.EXTENDED_MESSAGE_TEXT.value, Validator.getNone(),
				LengthFormatter.getVarHex(4, 8192), false);

		// A delimiter followed by the extended text.
		StreamFormatterContainer extended_msg_container = new StreamFormatterContainer();
		extended_msg_container.add(delimiter);
		extended_msg_container.add(extended_message_text);
		// Peeks for "00;" two characters before the current position. A match reads the delimiter
		// and extended text; otherwise nothing is read.
		extended_msg = new StreamFormatterPeek(-2, "00;", null, extended_msg_container, null,
				FieldName.EXTENDED_MESSAGE_TEXT.value, extended_msg_container, null);

		// The same look-back as above, with a 4-hex account number pointer between the delimiter
		// and the text.
		StreamFormatterContainer extended_acc_num_msg_container = new StreamFormatterContainer();
		extended_acc_num_msg_container.add(delimiter);
		extended_acc_num_msg_container.add(extended_account_number_pointer);
		extended_acc_num_msg_container.add(extended_message_text);
		// Passes the names of both fields, for layouts where the pointer and the text travel
		// together.
		extended_acc_num_msg = new StreamFormatterPeek(-2, "00;", null, extended_acc_num_msg_container, null,
				new String[]{FieldName.EXTENDED_ACCOUNT_NUMBER_POINTER.value, FieldName.EXTENDED_MESSAGE_TEXT.value},
				extended_acc_num_msg_container, null);

		// Adds a 4-hex PIN block pointer after the account number pointer, for RI.
		StreamFormatterContainer extended_msg_ri_container = new StreamFormatterContainer();
		extended_msg_ri_container.add(delimiter);
		extended_msg_ri_container.add(extended_account_number_pointer);
		extended_msg_ri_container.add(extended_pin_block_pointer);
		extended_msg_ri_container.add(extended_message_text);
		extended_msg_ri = new StreamFormatterPeek(-2, "00;", null, extended_msg_ri_container, null,
				new String[]{FieldName.EXTENDED_ACCOUNT_NUMBER_POINTER.value,
				FieldName.EXTENDED_PIN_BLOCK_POINTER.value, FieldName.EXTENDED_MESSAGE_TEXT.value},
				extended_msg_ri_container, null);

		// The ZPK form of the field, under the ZPK_OR_FLAG name.
		IStreamFormatter zpk_or_flag_zpk = new RG7000KeyStreamFormatter(FieldName.ZPK_OR_FLAG);
		// Peeks for "L" at offset 0. A match reads the one-character LMK flag; otherwise the key
		// formatter reads a ZPK. RO uses it after fields A and B.
		zpk_or_flag = new StreamFormatterPeek(0, "L", null, lmk_flag,
										zpk_or_flag_zpk,
										FieldName.ZPK_OR_FLAG.value,
										zpk_or_flag_zpk,
										lmk_flag);

		// A delimiter followed by the ZMK/TMK flag.
		StreamFormatterContainer a0_zmk_tmk_flag_container = new StreamFormatterContainer();
		a0_zmk_tmk_flag_container.add(delimiter);
		a0_zmk_tmk_flag_container.add(zmk_tmk_flag);

		// The ZMK, its scheme and the variant.
		StreamFormatterContainer a0_mode1_zmk_data_container = new StreamFormatterContainer();
		a0_mode1_zmk_data_container.add(zmk);
		a0_mode1_zmk_data_container.add(key_scheme_zmk);
		a0_mode1_zmk_data_container.add(atalla_variant);

		StreamFormatterContainer a0_mode1_data_container = new StreamFormatterContainer();
		a0_mode1_data_container.add(a0_zmk_tmk_flag_container);
		a0_mode1_data_container.add(a0_mode1_zmk_data_container);

		// Peeks for ';'. A match reads the flag pair and then the ZMK data; otherwise only the ZMK
		// data is read.
		StreamFormatterPeek a0_mode1_data = new StreamFormatterPeek(0,
										";",
										null,
										a0_mode1_data_container,
										a0_mode1_zmk_data_container,
										FieldName.DELIMITER.value,
										a0_mode1_data_container,
										a0_mode1_zmk_data_container
										);
		// Derive-key mode "0" reads a master key type, the master key and a 15-hex initial serial
		// number.
		StreamFormatterContainer a0_derive_key_mode_0 = new StreamFormatterContainer();
		a0_derive_key_mode_0.add(dukpt_master_key_type);
		a0_derive_key_mode_0.add(dukpt_master_key);
		a0_derive_key_mode_0.add(initial_key_serial_number);

		Hashtable derive_key_mode_cases = new Hashtable();
		derive_key_mode_cases.put("0", a0_derive_key_mode_0);

		derive_key_mode_data =
			new StreamFormatterCase(
					FieldName.DERIVE_KEY_MODE.value,
					derive_key_mode_cases,
					null);

		// Mode "A" reads its derive mode, then the mode-dependent data.
		StreamFormatterContainer a0_modeA_data_container = new StreamFormatterContainer();
		a0_modeA_data_container.add(derive_key_mode);
		a0_modeA_data_container.add(derive_key_mode_data);

		Hashtable a0_mode_cases = new Hashtable();
		a0_mode_cases.put("1", a0_mode1_data);
		a0_mode_cases.put("A", a0_modeA_data_container);
		// Keys on mode, which the A0 request reads first; modes other than "1" and "A" add
		// nothing.
		a0_mode_dependent_data = new StreamFormatterCase(FieldName.MODE.value, a0_mode_cases, null);

		// The fixed part of the optional key block data: delimiter2, usage, algorithm, mode of
		// use, version number, exportability and the count of optional blocks.
		StreamFormatterContainer a0_key_block_required_fields = new StreamFormatterContainer();
		a0_key_block_required_fields.add(delimiter2);
		a0_key_block_required_fields.add(key_usage);
		a0_key_block_required_fields.add(algorithm);
		a0_key_block_required_fields.add(mode_of_use);
		a0_key_block_required_fields.add(key_version_number);
		a0_key_block_required_fields.add(exportability);
		a0_key_block_required_fields.add(nr_optional_blocks);

		// An '&' delimiter with the modified export value, read only when '&' comes next.
		StreamFormatterContainer a0_modified_export_container = new StreamFormatterContainer();
		a0_modified_export_container.add(delimiter3);
		a0_modified_export_container.add(modified_export_value);
		StreamFormatterPeek a0_modified_export_peek = new StreamFormatterPeek(0,
										"&",
										null,
										a0_modified_export_container,
										null,
										FieldName.DELIMITER3.value,
										a0_modified_export_container,
										null);
		// A '!' delimiter with the key block version id, read only when '!' comes next.
		StreamFormatterContainer a0_key_block_version_container = new StreamFormatterContainer();
		a0_key_block_version_container.add(delimiter4);
		a0_key_block_version_container.add(key_block_version_id);
		StreamFormatterPeek a0_key_block_version_peek = new StreamFormatterPeek(0,
										"!",
										null,
										a0_key_block_version_container,
										null,
										FieldName.DELIMITER4.value,
										a0_key_block_version_container,
										null);

		// The required fields come first; the '&' and '!' sections may then follow in that order.
		StreamFormatterContainer a0_thales_key_block_data_container = new StreamFormatterContainer();
		a0_thales_key_block_data_container.add(a0_key_block_required_fields);
		a0_thales_key_block_data_container.add(a0_modified_export_peek);
		a0_thales_key_block_data_container.add(a0_key_block_version_peek);
		// The whole block is read only when '#' comes next; the variant field before it stops at
		// '#' so the peek can see it.
		a0_optional_thales_key_block_data = new StreamFormatterPeek(0,
										"#",
										null,
										a0_thales_key_block_data_container,
										null,
										FieldName.DELIMITER2.value,
										a0_thales_key_block_data_container,
										null);

		// Built here with its own sensitizer, separate from key_under_zmk.
		AStreamFormatter key_under_zmk_a1_field = new RG7000KeyStreamFormatter(FieldName.KEY_UNDER_ZMK_A1);
		key_under_zmk_a1_field.setFieldSensitizer(FieldSensitizer.getAll());
		// Peeks 6 characters ahead for the terminator. Six is the width of key_check_value_a1 that
		// follows in A1, so when only the check value remains, no key under ZMK is read.
		key_under_zmk_a1 = new StreamFormatterPeek(6, END_MESSAGE_DELIMITER, null, null,
										key_under_zmk_a1_field,
										FieldName.KEY_UNDER_ZMK_A1.value,
										key_under_zmk_a1_field,
										null);

		// Required: delimiter2 and key usage. The optional fields, mode of use, version number and
		// exportability, are added when the scheme indicator is not "R".
		StreamFormatterContainer a6_key_block_required_fields = new StreamFormatterContainer();
		a6_key_block_required_fields.add(delimiter2);
		a6_key_block_required_fields.add(key_usage);

		StreamFormatterContainer a6_key_block_optional_fields = new StreamFormatterContainer();
		a6_key_block_optional_fields.add(mode_of_use);
		a6_key_block_optional_fields.add(key_version_number);
		a6_key_block_optional_fields.add(exportability);

		StreamFormatterContainer a6_key_block_non_tr31_fields = new StreamFormatterContainer();
		a6_key_block_non_tr31_fields.add(a6_key_block_required_fields);
		a6_key_block_non_tr31_fields.add(a6_key_block_optional_fields);

		// Re-reads the parsed KEY_UNDER_ZMK value as a one-character scheme indicator followed by
		// the rest of the key.
		StreamFormatterContainer a6_key_zmk_container = new StreamFormatterContainer();
		a6_key_zmk_container.add(new StreamFormatterFieldFixed(
				"scheme_indicator", Validator.getAn(), 1));
		a6_key_zmk_container.add(new StreamFormatterFieldVar("key", Validator
				.getNone(), 9999, true));

		Hashtable a6_scheme_indicator_table = new Hashtable();
		// Indicator "R" reads only the required fields; every other indicator reads required plus
		// optional.
		a6_scheme_indicator_table.put("R", a6_key_block_required_fields);

		// A composite case, so it inspects a field already parsed earlier in A6 rather than the
		// next bytes of the stream.
		StreamFormatterCase a6_scheme_indicator_case =
			new StreamFormatterCaseCompositeField(
					FieldName.KEY_UNDER_ZMK.value,
					a6_key_zmk_container,
					"scheme_indicator",
					a6_scheme_indicator_table,
					a6_key_block_non_tr31_fields);

		// The indicator-dependent fields come first, then the optional block count.
		StreamFormatterContainer a6_thales_key_block_data_container = new StreamFormatterContainer();
		a6_thales_key_block_data_container.add(a6_scheme_indicator_case);
		a6_thales_key_block_data_container.add(nr_optional_blocks);

		// Read only when '#' comes next, after the variant and the optional LMK identifier.
		a6_optional_thales_key_block_data = new StreamFormatterPeek(0,
										"#",
										null,
										a6_thales_key_block_data_container,
										null,
										FieldName.DELIMITER2.value,
										a6_thales_key_block_data_container,
										null);

		// The BY key block data: delimiter2, usage and the optional block count.
		StreamFormatterContainer by_thales_key_block_container = new StreamFormatterContainer();
		by_thales_key_block_container.add(delimiter2);
		by_thales_key_block_container.add(key_usage);
		by_thales_key_block_container.add(nr_optional_blocks);

		by_optional_thales_key_block_data = new StreamFormatterPeek(0,
									"#",
									null,
									by_thales_key_block_container,
									null,
									FieldName.DELIMITER2.value,
									by_thales_key_block_container,
									null);

		Hashtable key_length_cases = new Hashtable();
		// Key length "1" reads a key pair; any other length reads a single key.
		key_length_cases.put("1", new RG7000KeyPairStreamFormatter(FieldName.KEY));

		// Keys on key_length, which the BW request reads just before it.
		key_bw =
			new StreamFormatterCase(
					FieldName.KEY_LENGTH.value,
					key_length_cases,
					key);

		// BW's key block section uses delimiter3, since delimiter and delimiter2 are already taken
		// earlier in the same layout.
		StreamFormatterContainer bw_thales_key_block_container = new StreamFormatterContainer();
		bw_thales_key_block_container.add(delimiter3);
		bw_thales_key_block_container.add(key_usage);
		bw_thales_key_block_container.add(mode_of_use);
		bw_thales_key_block_container.add(key_version_number);
		bw_thales_key_block_container.add(exportability);
		bw_thales_key_block_container.add(nr_optional_blocks);

		bw_optional_thales_key_block_data = new StreamFormatterPeek(0,
			"#", null,  bw_thales_key_block_container, null, FieldName.DELIMITER3.value,
			bw_thales_key_block_container, null);

		Hashtable account_number_cases = new Hashtable();
		// Eighteen hex characters for PIN block format "04".
		IStreamFormatter account_number_04_18 =
			new StreamFormatterFieldFixed(FieldName.ACCOUNT_NUMBER.value, Validator.getHex(), 18);
		account_number_cases.put("04", account_number_04_18);

		// Keys on pin_block_format_code. Format "04" reads 18 hex characters, and any other format
		// reads the 12-digit account number.
		account_number_04 =
			new StreamFormatterCase(
					FieldName.PIN_BLOCK_FORMAT_CODE.value,
					account_number_cases,
					account_number);

		// Both tables map "04" to the 18-hex field, so it does not matter which table each case
		// uses.
		Hashtable src_cases = new Hashtable();
		Hashtable dst_cases = new Hashtable();
		src_cases.put("04", account_number_04_18);
		dst_cases.put("04", account_number_04_18);

		// The inner case is the fallback when the source format is not "04". For example, source
		// "01" with destination "04" reads 18 hex characters, while "01" with "03" reads 12
		// digits.
		StreamFormatterCase dst_case =
			new StreamFormatterCase(FieldName.DESTINATION_PIN_BLOCK_FORMAT.value, src_cases, account_number);

		account_number_translate =
			new StreamFormatterCase(FieldName.SOURCE_PIN_BLOCK_FORMAT.value, dst_cases, dst_case);

		// Peeks for 'U' at offset 0 of the AT body; a match reads the one-character scheme,
		// otherwise nothing is read.
		cvk_key_scheme_peek = new StreamFormatterPeek(0,
			"U",
			null,
			cvk_key_scheme,
			null,
			FieldName.CVK_KEY_SCHEME.value,
			cvk_key_scheme,
			null);

		// Check values for the 'U' case and the other case. The look-back below, at 33 characters,
		// lands on the scheme character when 'U' was present and on the last error code character
		// otherwise. 'U' reads one combined 6-hex value, and anything else reads the A and B
		// values.
		StreamFormatterContainer kvc_type_0_check_values = new StreamFormatterContainer();
		kvc_type_0_check_values.add(cvk_a_check_value);
		kvc_type_0_check_values.add(cvk_b_check_value);

		// Looks back over the check values for the CVK key scheme
		cvk_check_value_peek = new StreamFormatterPeek(-33,
									"U",
									null,
									cvk_ab_check_value,
									kvc_type_0_check_values,
									FieldName.CVK_KEY_SCHEME.value,
									cvk_ab_check_value,
									kvc_type_0_check_values);

		// KY mode 5: scheme id and integrity key, then a PAN shape chosen by scheme, the
		// application cryptogram, plaintext and delimiter2.
		StreamFormatterContainer ky_mode_5 = new StreamFormatterContainer();
		ky_mode_5.add(scheme_id);
		ky_mode_5.add(mk_smi);

		// Scheme "7" reads the variable PAN with a delimiter, and "5" the fixed 8-character PAN.
		StreamFormatterContainer ky_mode_5_scheme_id_7 = new StreamFormatterContainer();
		ky_mode_5_scheme_id_7.add(pan_pan_sequence_no_var);
		ky_mode_5_scheme_id_7.add(delimiter);

		StreamFormatterContainer ky_mode_5_scheme_id_5 = new StreamFormatterContainer();
		ky_mode_5_scheme_id_5.add(pan_pan_sequence_no);

		Hashtable ky_mode_5_cases = new Hashtable();
		ky_mode_5_cases.put("7", ky_mode_5_scheme_id_7);
		ky_mode_5_cases.put("5", ky_mode_5_scheme_id_5);

		// Mode 5 has no "6" entry, so scheme "6" in mode 5 reads no PAN at all.
		ky_mode_5_case_formatter =
			new StreamFormatterCase(
					FieldName.SCHEME_ID.value,
					ky_mode_5_cases,
					null);
		// Added right after mk_smi so the scheme_id read at the start of the container is
		// available.
		ky_mode_5.add(ky_mode_5_case_formatter);

		ky_mode_5.add(application_cryptogram);
		ky_mode_5.add(plaintext_message_data_ju_ky);
		ky_mode_5.add(delimiter2);

		// KY mode 4 adds the confidentiality key, offset, ciphertext, key type, ZPK and both PIN
		// block formats after the mode 5 style prefix.
		StreamFormatterContainer ky_mode_4 = new StreamFormatterContainer();
		ky_mode_4.add(scheme_id);
		ky_mode_4.add(mk_smi);

		StreamFormatterContainer ky_mode_4_scheme_id_5_6 = new StreamFormatterContainer();
		ky_mode_4_scheme_id_5_6.add(pan_pan_sequence_no);

		StreamFormatterContainer ky_mode_4_scheme_id_7 = new StreamFormatterContainer();
		ky_mode_4_scheme_id_7.add(pan_pan_sequence_no_var);
		ky_mode_4_scheme_id_7.add(delimiter);

		// Mode 4 accepts schemes "5" and "6" for the fixed PAN and "7" for the variable one.
		Hashtable ky_mode_4_cases = new Hashtable();
		ky_mode_4_cases.put("7", ky_mode_4_scheme_id_7);
		ky_mode_4_cases.put("6", ky_mode_4_scheme_id_5_6);
		ky_mode_4_cases.put("5", ky_mode_4_scheme_id_5_6);

		ky_mode_4_case_formatter =
			new StreamFormatterCase(
					FieldName.SCHEME_ID.value,
					ky_mode_4_cases,
					null);
		ky_mode_4.add(ky_mode_4_case_formatter);

		ky_mode_4.add(application_cryptogram);
		ky_mode_4.add(plaintext_message_data);
		ky_mode_4.add(delimiter2);
		ky_mode_4.add(mk_smc);
		ky_mode_4.add(ky_offset);
		ky_mode_4.add(ciphertext_message_data);
		ky_mode_4.add(ciphertext_message_data_delimiter);
		ky_mode_4.add(key_type_ky);
		ky_mode_4.add(source_zpk);
		ky_mode_4.add(source_pin_block_format);
		ky_mode_4.add(destination_pin_block_format_code);

		// Source format "04" reads 18 hex characters, and any other format the 12-digit account
		// number. JU reuses this table.
		Hashtable account_number_ju_ky_cases = new Hashtable();
		IStreamFormatter account_number_ju_ky_04_18 =
			new StreamFormatterFieldFixed(FieldName.ACCOUNT_NUMBER.value, Validator.getHex(), 18);
		account_number_ju_ky_cases.put("04", account_number_ju_ky_04_18);

		StreamFormatterCase ky_account_number =
			new StreamFormatterCase(
					FieldName.SOURCE_PIN_BLOCK_FORMAT.value,
					account_number_ju_ky_cases,
					account_number);

		StreamFormatterContainer ky_mode_4_dest_pinblockformat_34_or_35 = new StreamFormatterContainer();
		ky_mode_4_dest_pinblockformat_34_or_35.add(ky_account_number);

		StreamFormatterContainer ky_mode_4_dest_pinblockformat_41_or_42 = new StreamFormatterContainer();
		ky_mode_4_dest_pinblockformat_41_or_42.add(ky_account_number);
		ky_mode_4_dest_pinblockformat_41_or_42.add(mk_ac);

		// The destination formats map as in KU, except that the account number here depends on the
		// source format.
		Hashtable ky_mode_4_pinblock_cases = new Hashtable();
		ky_mode_4_pinblock_cases.put("34", ky_mode_4_dest_pinblockformat_34_or_35);
		ky_mode_4_pinblock_cases.put("35", ky_mode_4_dest_pinblockformat_34_or_35);
		ky_mode_4_pinblock_cases.put("41", ky_mode_4_dest_pinblockformat_41_or_42);
		ky_mode_4_pinblock_cases.put("42", ky_mode_4_dest_pinblockformat_41_or_42);

		ky_mode_4_pin_block_case_formatter =
			new StreamFormatterCase(
					FieldName.DESTINATION_PIN_BLOCK_FORMAT.value,
					ky_mode_4_pinblock_cases,
					null);

		// Appended after destination_pin_block_format_code, the field it keys on.
		ky_mode_4.add(ky_mode_4_pin_block_case_formatter);

		// Only modes "4" and "5" have KY bodies.
		Hashtable ky_mode_cases = new Hashtable();
		ky_mode_cases.put("5", ky_mode_5);
		ky_mode_cases.put("4", ky_mode_4);

		ky_modes_case_formatter =
			new StreamFormatterCase(
					FieldName.MODE_FLAG.value,
					ky_mode_cases,
					null);

		// Scheme "2" reads the fixed PAN, and "3" the variable PAN with a delimiter; other schemes
		// read no PAN.
		StreamFormatterContainer kw_var_pan_container = new StreamFormatterContainer();
		kw_var_pan_container.add(pan_pan_sequence_no_var);
		kw_var_pan_container.add(delimiter);
		Hashtable kw_pan_cases = new Hashtable();
		kw_pan_cases.put("2", pan_pan_sequence_no);
		kw_pan_cases.put("3", kw_var_pan_container);

		StreamFormatterCase kw_pan = new StreamFormatterCase(FieldName.SCHEME_ID.value, kw_pan_cases, null);

		// Modes "1", "3" and "5" read transaction data and delimiter2.
		StreamFormatterContainer kw_tran_data_container = new StreamFormatterContainer();
		kw_tran_data_container.add(transaction_data);
		kw_tran_data_container.add(delimiter2);

		Hashtable kw_tran_data_cases = new Hashtable();
		kw_tran_data_cases.put("1", kw_tran_data_container);
		kw_tran_data_cases.put("3", kw_tran_data_container);
		kw_tran_data_cases.put("5", kw_tran_data_container);

		StreamFormatterCase kw_tran_data = new StreamFormatterCase(FieldName.MODE_FLAG.value, kw_tran_data_cases, null);

		// Modes "1" and "2" add arc, modes "3" to "6" add csu, and modes "3" and "4" add
		// proprietary auth data. For example, mode "3" reads transaction data, csu and proprietary
		// data, but no arc.
		Hashtable kw_arc_cases = new Hashtable();
		kw_arc_cases.put("1", arc);
		kw_arc_cases.put("2", arc);

		StreamFormatterCase kw_arc = new StreamFormatterCase(FieldName.MODE_FLAG.value, kw_arc_cases, null);

		Hashtable kw_csa_cases = new Hashtable();
		kw_csa_cases.put("3", csu);
		kw_csa_cases.put("5", csu);
		kw_csa_cases.put("4", csu);
		kw_csa_cases.put("6", csu);

		StreamFormatterCase kw_csu = new StreamFormatterCase(FieldName.MODE_FLAG.value, kw_csa_cases, null);

		Hashtable kw_pad_cases = new Hashtable();
		kw_pad_cases.put("3", proprietary_auth_data);
		kw_pad_cases.put("4", proprietary_auth_data);

		StreamFormatterCase kw_proprietary_auth_data = new StreamFormatterCase(FieldName.MODE_FLAG.value, kw_pad_cases, null);

		// The cases after mode_flag and scheme_id rely on values read earlier in this same
		// container.
		kw = new StreamFormatterContainer();
		kw.add(mode_flag);
		kw.add(scheme_id);
		kw.add(mk_ac);
		kw.add(kw_pan);
		kw.add(atc);
		kw.add(kw_tran_data);
		kw.add(arqc_tc_aac);
		kw.add(kw_arc);
		kw.add(kw_csu);
		kw.add(kw_proprietary_auth_data);

		// Built the same way as the KV peek: a terminator at offset 0 means no reencrypted data
		// follows the KZ MAC.
		IStreamFormatter kz_ciphertext_peek_0 = new StreamFormatterPeek(0, END_MESSAGE_DELIMITER, null, null,
				reencrypted_ciphertext_message_data, FieldName.EMV_MAC.value,
				reencrypted_ciphertext_message_data,
				null);
		kz_reencrypted_ciphertext_optional = kz_ciphertext_peek_0;

		// Hash id, HMAC key usage and key length, read together.
		StreamFormatterContainer optional_hmac_key_info_field_collection = new StreamFormatterContainer();
		optional_hmac_key_info_field_collection.add(hash_id);
		optional_hmac_key_info_field_collection.add(hmac_key_usage);
		optional_hmac_key_info_field_collection.add(hmac_key_length);

		// LU reads the group only for transport formats "01" to "03".
		Hashtable optional_hmac_key_info_lu_cases = new Hashtable();
		optional_hmac_key_info_lu_cases.put("01", optional_hmac_key_info_field_collection);
		optional_hmac_key_info_lu_cases.put("02", optional_hmac_key_info_field_collection);
		optional_hmac_key_info_lu_cases.put("03", optional_hmac_key_info_field_collection);

		optional_hmac_key_info_lu =
			new StreamFormatterCase(FieldName.TRANSPORT_FORMAT.value,
									optional_hmac_key_info_lu_cases,
									null);

		// LX reads the group unless the terminator comes next, and lists the three field names for
		// the layout built from it.
		optional_hmac_key_info_lx = new StreamFormatterPeek(0,
			END_MESSAGE_DELIMITER,
			null,
			null,
			optional_hmac_key_info_field_collection,
			new String[]{FieldName.HASH_ID.value, FieldName.HMAC_KEY_USAGE.value, FieldName.HMAC_KEY_LENGTH.value},
			optional_hmac_key_info_field_collection,
			null);

		// The GK-free common CSC fields: key, 19-digit account number and expiry date.
		StreamFormatterContainer common_csc_generation_req_fields = new StreamFormatterContainer();
		common_csc_generation_req_fields.add(csck);
		common_csc_generation_req_fields.add(csc_account_number);
		common_csc_generation_req_fields.add(csc_expiration_date);

		// Refers to the same container as the common fields, which is also nested inside the
		// service-code version.
		StreamFormatterContainer csc_generation_req_fields_no_service_code = common_csc_generation_req_fields;

		StreamFormatterContainer csc_generation_req_fields_with_service_code = new StreamFormatterContainer();
		csc_generation_req_fields_with_service_code.add(common_csc_generation_req_fields);
		csc_generation_req_fields_with_service_code.add(service_code);

		// Flag "0" omits the service code, and "2" and "3" include it; other flags read nothing.
		Hashtable csc_generation_req_cases = new Hashtable();
		csc_generation_req_cases.put("0", csc_generation_req_fields_no_service_code);
		csc_generation_req_cases.put("2", csc_generation_req_fields_with_service_code);
		csc_generation_req_cases.put("3", csc_generation_req_fields_with_service_code);

		StreamFormatterCase csc_generation_req_fields =
			new StreamFormatterCase(
					FieldName.FLAG.value,
					csc_generation_req_cases,
					null);

		// Verification repeats the fields rather than nesting them, and adds the 5-, 4- and
		// 3-character CSC values at the end.
		StreamFormatterContainer csc_verification_req_fields_no_service_code = new StreamFormatterContainer();
		csc_verification_req_fields_no_service_code.add(csck);
		csc_verification_req_fields_no_service_code.add(csc_account_number);
		csc_verification_req_fields_no_service_code.add(csc_expiration_date);
		csc_verification_req_fields_no_service_code.add(csc_5_digit);
		csc_verification_req_fields_no_service_code.add(csc_4_digit);
		csc_verification_req_fields_no_service_code.add(csc_3_digit);

		StreamFormatterContainer csc_verification_req_fields_with_service_code = new StreamFormatterContainer();
		csc_verification_req_fields_with_service_code.add(csck);
		csc_verification_req_fields_with_service_code.add(csc_account_number);
		csc_verification_req_fields_with_service_code.add(csc_expiration_date);
		csc_verification_req_fields_with_service_code.add(service_code);
		csc_verification_req_fields_with_service_code.add(csc_5_digit);
		csc_verification_req_fields_with_service_code.add(csc_4_digit);
		csc_verification_req_fields_with_service_code.add(csc_3_digit);

		Hashtable csc_verification_req_cases = new Hashtable();
		csc_verification_req_cases.put("0", csc_verification_req_fields_no_service_code);
		csc_verification_req_cases.put("2", csc_verification_req_fields_with_service_code);
		csc_verification_req_cases.put("3", csc_verification_req_fields_with_service_code);

		StreamFormatterCase csc_verification_req_fields =
			new StreamFormatterCase(
					FieldName.FLAG.value,
					csc_verification_req_cases,
					null);

		// csc_mode "3" selects generation and "4" verification. RY reads the mode and flag before
		// this case.
		Hashtable csc_operation_req_cases = new Hashtable();
		csc_operation_req_cases.put("3", csc_generation_req_fields);
		csc_operation_req_cases.put("4", csc_verification_req_fields);

		csc_operation_req_fields =
			new StreamFormatterCase(
					FieldName.CSC_MODE.value,
					csc_operation_req_cases,
					null);

		// The RZ response returns the three CSC values for mode "3" and three one-digit results
		// for mode "4", keyed on the csc_mode echoed in the response.
		StreamFormatterContainer csc_generation_rsp_fields = new StreamFormatterContainer();
		csc_generation_rsp_fields.add(csc_5_digit);
		csc_generation_rsp_fields.add(csc_4_digit);
		csc_generation_rsp_fields.add(csc_3_digit);

		StreamFormatterContainer csc_verification_rsp_fields = new StreamFormatterContainer();
		csc_verification_rsp_fields.add(csc_5_digit_verification);
		csc_verification_rsp_fields.add(csc_4_digit_verification);
		csc_verification_rsp_fields.add(csc_3_digit_verification);

		Hashtable csc_operation_rsp_cases = new Hashtable();
		csc_operation_rsp_cases.put("3", csc_generation_rsp_fields);
		csc_operation_rsp_cases.put("4", csc_verification_rsp_fields);

		csc_operation_rsp_fields =
			new StreamFormatterCase(
					FieldName.CSC_MODE.value,
					csc_operation_rsp_cases,
					null);

		// The LMK type is the last character of the message header
		StreamFormatterContainer lmk_type_sub_stream_cont = new StreamFormatterContainer();
		// Splits the header into header length minus one characters of padding and the LMK type in
		// the last character. The five public key composites below share this container.
		lmk_type_sub_stream_cont.add(new StreamFormatterFieldFixed("padding",
				Validator.getNone(), getMsgHeaderLength() - 1));
		lmk_type_sub_stream_cont.add(new StreamFormatterFieldFixed("lmk_type",
				Validator.getNone(), 1));

		// LMK types "0" and "2" read public key MAC, DER key and '~'-terminated auth data; type
		// "1" reads the key block form.
		StreamFormatterContainer variant_public_key_data_1 = new StreamFormatterContainer();
		variant_public_key_data_1.add(public_key_mac);
		variant_public_key_data_1.add(public_key_asn1_der);
		variant_public_key_data_1.add(public_key_auth_data);

		Hashtable lmk_type_cases_1 = new Hashtable();
		lmk_type_cases_1.put("0", variant_public_key_data_1);
		lmk_type_cases_1.put("1", public_key_keyblock);
		lmk_type_cases_1.put("2", variant_public_key_data_1);

		// With the default 8-character header, the eighth character decides; a value outside the
		// table reads nothing.
		public_key_data_no_delim_auth_data = new StreamFormatterCaseCompositeField(FieldName.MESSAGE_HEADER.value,
				lmk_type_sub_stream_cont, "lmk_type", lmk_type_cases_1, null);

		// This variant uses the command-dependent mac and the ';'-based auth_data instead of
		// public_key_mac and the '~' field.
		StreamFormatterContainer variant_public_key_data_2 = new StreamFormatterContainer();
		variant_public_key_data_2.add(mac);
		variant_public_key_data_2.add(public_key_asn1_der);
		variant_public_key_data_2.add(auth_data);

		// Unlike the first table, this one has no "2" entry.
		Hashtable lmk_type_cases_2_a = new Hashtable();
		lmk_type_cases_2_a.put("0", variant_public_key_data_2);
		lmk_type_cases_2_a.put("1", public_key_keyblock);

		public_key_data_delim_auth_data = new StreamFormatterCaseCompositeField(FieldName.MESSAGE_HEADER.value,
				lmk_type_sub_stream_cont, "lmk_type", lmk_type_cases_2_a, null);

		// In the key block form a delimiter3 follows the key, for GK.
		StreamFormatterContainer keyblock_public_key_data_2 = new StreamFormatterContainer();
		keyblock_public_key_data_2.add(public_key_keyblock);
		keyblock_public_key_data_2.add(delimiter3);

		Hashtable lmk_type_cases_2_b = new Hashtable();
		lmk_type_cases_2_b.put("0", variant_public_key_data_2);
		lmk_type_cases_2_b.put("1", keyblock_public_key_data_2);

		public_key_data_2_delim_auth_data = new StreamFormatterCaseCompositeField(FieldName.MESSAGE_HEADER.value,
				lmk_type_sub_stream_cont, "lmk_type", lmk_type_cases_2_b, null);

		// A MAC and the DER key, with no auth data.
		StreamFormatterContainer variant_public_key_data_3 = new StreamFormatterContainer();
		variant_public_key_data_3.add(mac);
		variant_public_key_data_3.add(public_key_asn1_der);

		Hashtable lmk_type_cases_3 = new Hashtable();
		lmk_type_cases_3.put("0", variant_public_key_data_3);
		lmk_type_cases_3.put("1", public_key_keyblock);

		public_key_data_no_auth_data = new StreamFormatterCaseCompositeField(FieldName.MESSAGE_HEADER.value,
				lmk_type_sub_stream_cont, "lmk_type", lmk_type_cases_3, null);

		// Only the MAC, for type "0"; types "1" and "2" read the key block, unlike the first table
		// where "2" reads the variant form.
		StreamFormatterContainer variant_public_key_data_4 = new StreamFormatterContainer();
		variant_public_key_data_4.add(public_key_mac);

		Hashtable lmk_type_cases_4 = new Hashtable();
		lmk_type_cases_4.put("0", variant_public_key_data_4);
		lmk_type_cases_4.put("1", public_key_keyblock);
		lmk_type_cases_4.put("2", public_key_keyblock);

		public_key_data_mac_only = new StreamFormatterCaseCompositeField(FieldName.MESSAGE_HEADER.value,
				lmk_type_sub_stream_cont, "lmk_type", lmk_type_cases_4, null);

		// The public key MAC and DER key, with no auth data, for the EP response.
		StreamFormatterContainer variant_public_key_data_5 = new StreamFormatterContainer();
		variant_public_key_data_5.add(public_key_mac);
		variant_public_key_data_5.add(public_key_asn1_der);

		Hashtable lmk_type_cases_5 = new Hashtable();
		lmk_type_cases_5.put("0", variant_public_key_data_5);
		lmk_type_cases_5.put("1", public_key_keyblock);

		public_key_data_2_no_auth_data = new StreamFormatterCaseCompositeField(FieldName.MESSAGE_HEADER.value,
				lmk_type_sub_stream_cont, "lmk_type", lmk_type_cases_5, null);

		// A delimiter, version number and optional block count, read when '#' comes next in EI and
		// EM.
		StreamFormatterContainer ei_em_thales_key_block_data = new StreamFormatterContainer();
		ei_em_thales_key_block_data.add(delimiter);
		ei_em_thales_key_block_data.add(key_version_number);
		ei_em_thales_key_block_data.add(nr_optional_blocks);

		ei_em_optional_thales_key_block_data = new StreamFormatterPeek(0,
									"#",
									null,
									ei_em_thales_key_block_data,
									null,
									FieldName.DELIMITER.value,
									ei_em_thales_key_block_data,
									null);

		// delimiter2, mode of use, version number, exportability and the optional block count,
		// read when '#' comes next in EO, ES and EU.
		StreamFormatterContainer eo_es_eu_thales_key_block_data = new StreamFormatterContainer();
		eo_es_eu_thales_key_block_data.add(delimiter2);
		eo_es_eu_thales_key_block_data.add(mode_of_use);
		eo_es_eu_thales_key_block_data.add(key_version_number);
		eo_es_eu_thales_key_block_data.add(exportability);
		eo_es_eu_thales_key_block_data.add(nr_optional_blocks);

		eo_es_eu_optional_thales_key_block_data = new StreamFormatterPeek(0,
			"#", null,  eo_es_eu_thales_key_block_data, null, FieldName.DELIMITER2.value,
			eo_es_eu_thales_key_block_data, null);

		// Reads a single delimiter only when '~' comes next; in EO it follows the auth data that
		// stopped at '~'.
		eo_eu_optional_delimiter = new StreamFormatterPeek(0, "~", null,
				delimiter, null,
				FieldName.DELIMITER.value, delimiter, null);

		// JS modes share the scheme id, AC master key, PAN and ATC.
		StreamFormatterContainer js_mode_common = new StreamFormatterContainer();
		js_mode_common.add(scheme_id);
		js_mode_common.add(mk_ac);
		js_mode_common.add(pan_pan_sequence_no);
		js_mode_common.add(atc);

		// Mode "0" adds a padding flag, transaction data, a delimiter and the cryptogram; mode "1"
		// adds arc as well; mode "2" has only the cryptogram and arc.
		StreamFormatterContainer js_mode_0 = new StreamFormatterContainer();
		js_mode_0.add(js_mode_common);
		js_mode_0.add(padding_flag);
		js_mode_0.add(transaction_data);
		js_mode_0.add(delimiter);
		js_mode_0.add(arqc_tc_aac);

		StreamFormatterContainer js_mode_1 = new StreamFormatterContainer();
		js_mode_1.add(js_mode_common);
		js_mode_1.add(padding_flag);
		js_mode_1.add(transaction_data);
		js_mode_1.add(delimiter);
		js_mode_1.add(arqc_tc_aac);
		js_mode_1.add(arc);

		StreamFormatterContainer js_mode_2 = new StreamFormatterContainer();
		js_mode_2.add(js_mode_common);
		js_mode_2.add(arqc_tc_aac);
		js_mode_2.add(arc);

		Hashtable js_mode_cases = new Hashtable();
		js_mode_cases.put("0", js_mode_0);
		js_mode_cases.put("1", js_mode_1);
		js_mode_cases.put("2", js_mode_2);

		js_modes =
			new StreamFormatterCase(
					FieldName.MODE_FLAG.value,
					js_mode_cases,
					null);

		// JU modes share scheme, integrity key, PAN, ATC, padding flag, MAC data and a delimiter.
		StreamFormatterContainer ju_mode_common = new StreamFormatterContainer();
		ju_mode_common.add(scheme_id);
		ju_mode_common.add(mk_smi);
		ju_mode_common.add(pan_pan_sequence_no);
		ju_mode_common.add(atc);
		ju_mode_common.add(padding_flag);
		ju_mode_common.add(mac_message_data_ju);
		ju_mode_common.add(delimiter);

		StreamFormatterContainer ju_mode_0 = new StreamFormatterContainer();
		ju_mode_0.add(ju_mode_common);

		// Mode "1" adds a 4-hex offset and plaintext; mode "2" adds the confidentiality key first.
		StreamFormatterContainer ju_mode_1 = new StreamFormatterContainer();
		ju_mode_1.add(ju_mode_common);
		ju_mode_1.add(offset_ju);
		ju_mode_1.add(plaintext_message_data_ju_ky);
		ju_mode_1.add(delimiter2);

		StreamFormatterContainer ju_mode_2 = new StreamFormatterContainer();
		ju_mode_2.add(ju_mode_common);
		ju_mode_2.add(mk_smc);
		ju_mode_2.add(offset_ju);
		ju_mode_2.add(plaintext_message_data_ju_ky);
		ju_mode_2.add(delimiter2);

		// The JU copy of the source-format case, built on the same "04" table as KY.
		StreamFormatterCase ju_account_number = new StreamFormatterCase(
				FieldName.SOURCE_PIN_BLOCK_FORMAT.value, account_number_ju_ky_cases, account_number);

		// Mode "3" carries PIN fields: key type, ZPK, source format, account number and a
		// one-digit destination format.
		StreamFormatterContainer ju_mode_3 = new StreamFormatterContainer();
		ju_mode_3.add(ju_mode_common);
		ju_mode_3.add(offset_ju);
		ju_mode_3.add(key_type_ju);
		ju_mode_3.add(source_zpk);
		ju_mode_3.add(source_pin_block_format);
		ju_mode_3.add(ju_account_number);
		ju_mode_3.add(destination_pin_block_format_code_ju);

		// Destination format "1" also reads the source current PIN block; other formats read only
		// the new block.
		Hashtable ju_dest_pin_block_cases = new Hashtable();
		ju_dest_pin_block_cases.put("1", source_current_pin_block_ju);
		StreamFormatterCase optional_source_current_pin_block_ju =
			new StreamFormatterCase(
					FieldName.DESTINATION_PIN_BLOCK_FORMAT.value,
					ju_dest_pin_block_cases,
					null);

		// The new block comes before the optional current block, so the destination format is
		// already known when the case is reached.
		ju_mode_3.add(source_new_pin_block_ju);
		ju_mode_3.add(optional_source_current_pin_block_ju);

		// Mode "4" is mode "3" with the confidentiality key placed after the common part.
		StreamFormatterContainer ju_mode_4 = new StreamFormatterContainer();
		ju_mode_4.add(ju_mode_common);
		ju_mode_4.add(mk_smc);
		ju_mode_4.add(offset_ju);
		ju_mode_4.add(key_type_ju);
		ju_mode_4.add(source_zpk);
		ju_mode_4.add(source_pin_block_format);
		ju_mode_4.add(ju_account_number);
		ju_mode_4.add(destination_pin_block_format_code_ju);
		ju_mode_4.add(source_new_pin_block_ju);
		ju_mode_4.add(optional_source_current_pin_block_ju);

		Hashtable ju_mode_cases = new Hashtable();
		ju_mode_cases.put("0", ju_mode_0);
		ju_mode_cases.put("1", ju_mode_1);
		ju_mode_cases.put("2", ju_mode_2);
		ju_mode_cases.put("3", ju_mode_3);
		ju_mode_cases.put("4", ju_mode_4);

		// Modes "0" to "4" have JU bodies; any other mode reads nothing after the flag.
		ju_modes =
			new StreamFormatterCase(
					FieldName.MODE_FLAG.value,
					ju_mode_cases,
					null);

		// The JV response takes its mode from the last header character, with padding of header
		// length minus one characters.
		StreamFormatterContainer jv_sub_stream_cont = new StreamFormatterContainer();
		jv_sub_stream_cont.add(new StreamFormatterFieldFixed("padding",
				Validator.getNone(), getMsgHeaderLength() - 1));
		jv_sub_stream_cont.add(new StreamFormatterFieldFixed("mode_flag",
				Validator.getNone(), 1));

		// Modes "1" and "2" return ciphertext, and modes "3" and "4" the 32-hex destination PIN
		// block.
		Hashtable jv_mode_cases = new Hashtable();
		jv_mode_cases.put("1", ciphertext_message_data);
		jv_mode_cases.put("2", ciphertext_message_data);
		jv_mode_cases.put("3", destination_pin_block_ju);
		jv_mode_cases.put("4", destination_pin_block_ju);

		jv_pin_block_or_ciphertext = new StreamFormatterCaseCompositeField(FieldName.MESSAGE_HEADER.value, jv_sub_stream_cont,
				"mode_flag", jv_mode_cases, null);
	}


    /**
     * Fills the two tables: each command code maps to its request body container, and each
     * response code to its response body container. Each container lists shared formatters in wire
     * order, so any case formatter must come after the field whose value it reads.
     */
    private static void initDataFieldCases(Hashtable req_struc, Hashtable rsp_struc) {

        StreamFormatterContainer req_struc_fields;
        StreamFormatterContainer rsp_struc_fields;


        // A0 reads mode first because a0_mode_dependent_data keys on it.
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(mode);
        req_struc_fields.add(key_type);
        req_struc_fields.add(key_scheme_lmk);
        req_struc_fields.add(a0_mode_dependent_data);
        // The LMK identifier comes before the key block section, matching the order of the '%' and
        // '#' look-aheads.
        req_struc_fields.add(optional_lmk_identifier);
        req_struc_fields.add(a0_optional_thales_key_block_data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.A0_GENERATE_KEY.value, req_struc_fields);


        // response
        rsp_struc_fields = new StreamFormatterContainer();
        // A1 returns the key under LMK, the optional key under ZMK and then a 6-hex check value.
        rsp_struc_fields.add(key_under_lmk);
        rsp_struc_fields.add(key_under_zmk_a1);
        rsp_struc_fields.add(key_check_value_a1);
        rsp_struc.put(RspCommandCode.A1_GENERATE_KEY.value, rsp_struc_fields);


        // A2 & A3 not implemented
        req_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields = new StreamFormatterContainer();


        // request
        req_struc_fields = new StreamFormatterContainer();
        // A6 lists the variant straight after key_scheme_lmk, so its stop characters end it before
        // the LMK identifier or key block data.
        req_struc_fields.add(key_type);
        req_struc_fields.add(zmk);
        req_struc_fields.add(key_under_zmk);
        req_struc_fields.add(key_scheme_lmk);
        req_struc_fields.add(atalla_variant);
        req_struc_fields.add(optional_lmk_identifier);
        // The key block section re-reads key_under_zmk through a composite case, so key_under_zmk
        // must stay earlier in this layout.
        req_struc_fields.add(a6_optional_thales_key_block_data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.A6_IMPORT_KEY.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(key_under_lmk);
        rsp_struc_fields.add(key_check_value);
        rsp_struc.put(RspCommandCode.A7_IMPORT_KEY.value, rsp_struc_fields);


        // data_field (with alternate formats) for A8
        // chosen by whether the data starts with a ";" delimiter
        StreamFormatterContainer zmk_tmk_flag_only = new StreamFormatterContainer();
        // The flag alternative: a ';' delimiter and the ZMK/TMK flag.
        zmk_tmk_flag_only.add(delimiter);
        zmk_tmk_flag_only.add(zmk_tmk_flag);

        // The ZMK data alternative: ZMK, key under LMK, ZMK scheme and variant.
        StreamFormatterContainer zmk_data_only = new StreamFormatterContainer();
        zmk_data_only.add(zmk);
        zmk_data_only.add(key_under_lmk);
        zmk_data_only.add(key_scheme_zmk);
        zmk_data_only.add(atalla_variant);

        StreamFormatterContainer data_container = new StreamFormatterContainer();
        data_container.add(zmk_tmk_flag_only);
        data_container.add(zmk_data_only);

        // Peeks for ';' at offset 0. When found, it reads the flag pair and then the ZMK data;
        // otherwise only the ZMK data is read.
        StreamFormatterPeek data_field =
                new StreamFormatterPeek(
                        0,
                        ";",
                        null,
                        data_container,
                        zmk_data_only,
                        FieldName.DELIMITER.value,
                        data_container,
                        zmk_data_only);

        // data_field ("conditional") for A8
        StreamFormatterContainer modified_export_value_container = new StreamFormatterContainer();
        modified_export_value_container.add(delimiter3);
        modified_export_value_container.add(modified_export_value);

        // Reads the modified export value only when '&' comes next.
        StreamFormatterPeek modified_export_value_format = new StreamFormatterPeek(
                0,
                "&",
                null,
                modified_export_value_container,
                null,
                FieldName.DELIMITER3.value,
                modified_export_value_container,
                null
        );

        // data_field ("conditional") for A8
        StreamFormatterContainer key_block_version_id_container = new StreamFormatterContainer();
        key_block_version_id_container.add(delimiter4);
        key_block_version_id_container.add(key_block_version_id);

        // Reads the key block version id only when '!' comes next.
        StreamFormatterPeek key_block_version_id_format = new StreamFormatterPeek(
                0,
                "!",
                null,
                key_block_version_id_container,
                null,
                FieldName.DELIMITER4.value,
                key_block_version_id_container,
                null
        );


        // request
        req_struc_fields = new StreamFormatterContainer();
        // A8's optional '&' and '!' sections follow the data field, in that order.
        req_struc_fields.add(key_type);
        req_struc_fields.add(data_field);
        req_struc_fields.add(modified_export_value_format);
        req_struc_fields.add(key_block_version_id_format);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.A8_EXPORT_KEY.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(key_under_zmk);
        rsp_struc_fields.add(key_check_value);
        rsp_struc.put(RspCommandCode.A9_EXPORT_KEY.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // AE: current key, stored key, then the optional ';' TMK scheme data.
        req_struc_fields.add(current_tmk_tpk_pvk);
        req_struc_fields.add(stored_tmk_tpk_pvk);
        req_struc_fields.add(optional_data_tmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.AE_TRANSLATE_TMK_TPK_PVK_FROM_LMK_TMK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(stored_key_under_current_key);
        rsp_struc.put(RspCommandCode.AF_TRANSLATE_TMK_TPK_PVK_FROM_LMK_TMK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(tmk);
        req_struc_fields.add(tak);
        req_struc_fields.add(optional_data_tmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.AG_TRANSLATE_TAK_FROM_LMK_TMK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(tak);
        rsp_struc.put(RspCommandCode.AH_TRANSLATE_TAK_FROM_LMK_TMK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // AS has only the optional LMK scheme data.
        req_struc_fields.add(optional_data_lmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.AS_GENERATE_CVK_PAIR.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // AT: the optional 'U' scheme, the 32-hex pair, then check values chosen by looking back
        // 33 characters.
        rsp_struc_fields.add(cvk_key_scheme_peek);
        rsp_struc_fields.add(cvk_ab_pair);
        rsp_struc_fields.add(cvk_check_value_peek);
        rsp_struc.put(RspCommandCode.AT_GENERATE_CVK_PAIR.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // The ZMK translation requests share one shape: ZMK, translated key, variant, then the
        // optional ZMK scheme data.
        req_struc_fields.add(zmk);
        req_struc_fields.add(cvk_ab);
        req_struc_fields.add(atalla_variant);
        req_struc_fields.add(optional_data_zmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.AU_TRANSLATE_CVK_PAIR_FROM_LMK_ZMK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(cvk_ab);
        rsp_struc_fields.add(key_check_value);
        rsp_struc.put(RspCommandCode.AV_TRANSLATE_CVK_PAIR_FROM_LMK_ZMK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(zmk);
        req_struc_fields.add(cvk_ab);
        req_struc_fields.add(atalla_variant);
        req_struc_fields.add(optional_data_lmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.AW_TRANSLATE_CVK_PAIR_FROM_ZMK_LMK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(cvk_ab);
        rsp_struc_fields.add(key_check_value);
        rsp_struc.put(RspCommandCode.AX_TRANSLATE_CVK_PAIR_FROM_ZMK_LMK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(optional_data_zmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.BI_GENERATE_A_BASE_DERIVATION_KEY.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(bdk);
        rsp_struc.put(RspCommandCode.BJ_GENERATE_A_BASE_DERIVATION_KEY.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // BM: count and length come before the table itself.
        req_struc_fields.add(excluded_pin_count);
        req_struc_fields.add(excluded_pin_length);
        req_struc_fields.add(excluded_pin_table);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.BM_LOAD_EXCLUDED_PIN_TABLE.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // An empty container gives the BN response no body fields while still keeping the code out
        // of the generic_body fallback.
        rsp_struc.put(RspCommandCode.BN_LOAD_EXCLUDED_PIN_TABLE.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // BU: two-character key type code, one-hex key length, the key, then the two optional ';'
        // sections.
        req_struc_fields.add(key_type_code);
        req_struc_fields.add(key_length);
        req_struc_fields.add(key_under_lmk);
        req_struc_fields.add(optional_key_type);
        req_struc_fields.add(optional_data_zmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.BU_GENERATE_A_KEY_CHECK_VALUE.value, req_struc_fields);


        // response
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(key_check_value);
        rsp_struc.put(RspCommandCode.BV_GENERATE_A_KEY_CHECK_VALUE.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(key_type_code);
        req_struc_fields.add(key_length);
        // key_bw keys on key_length from the line before; "1" reads a key pair.
        req_struc_fields.add(key_bw);
        req_struc_fields.add(delimiter);
        req_struc_fields.add(key_type);
        req_struc_fields.add(delimiter2);
        req_struc_fields.add(key_scheme_zmk);
        req_struc_fields.add(key_scheme_lmk);
        req_struc_fields.add(key_check_value_type);
        // The optional LMK identifier precedes the '#' key block data, whose delimiter3 cannot
        // clash with the earlier delimiter and delimiter2.
        req_struc_fields.add(optional_lmk_identifier);
        req_struc_fields.add(bw_optional_thales_key_block_data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.BW_TRANSLATE_KEY_FROM_OLD_TO_NEW_LMK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(key);
        rsp_struc.put(RspCommandCode.BX_TRANSLATE_KEY_FROM_OLD_TO_NEW_LMK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // BY: the importing ZMK, then the ZMK under it, both formatted by the ZMK length setting.
        req_struc_fields.add(zmki);
        req_struc_fields.add(zmk_under_zmki);
        req_struc_fields.add(atalla_variant);
        req_struc_fields.add(optional_data_zmk);
        req_struc_fields.add(optional_lmk_identifier);
        req_struc_fields.add(by_optional_thales_key_block_data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.BY_TRANSLATE_ZMK_FROM_ZMK_LMK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(zmk);
        rsp_struc_fields.add(key_check_value);
        rsp_struc.put(RspCommandCode.BZ_TRANSLATE_ZMK_FROM_ZMK_LMK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // CA: account_number_translate comes after both format fields because it reads both.
        req_struc_fields.add(source_tpk);
        req_struc_fields.add(destination_zpk);
        req_struc_fields.add(maximum_pin_length);
        req_struc_fields.add(source_pin_block);
        req_struc_fields.add(source_pin_block_format);
        req_struc_fields.add(destination_pin_block_format_code);
        req_struc_fields.add(account_number_translate);

        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.CA_TRANSLATE_PIN_FROM_TPK_ZPK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // CB and CD return the PIN length, a 16-hex destination block and its format.
        rsp_struc_fields.add(pin_length);
        rsp_struc_fields.add(destination_pin_block);
        rsp_struc_fields.add(destination_pin_block_format_code);
        rsp_struc.put(RspCommandCode.CB_TRANSLATE_PIN_FROM_TPK_ZPK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(source_zpk);
        req_struc_fields.add(destination_zpk);
        req_struc_fields.add(maximum_pin_length);
        req_struc_fields.add(source_pin_block);
        req_struc_fields.add(source_pin_block_format);
        req_struc_fields.add(destination_pin_block_format_code);
        req_struc_fields.add(account_number_translate);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.CC_TRANSLATE_PIN_FROM_ZPK_ZPK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(pin_length);
        rsp_struc_fields.add(destination_pin_block);
        rsp_struc_fields.add(destination_pin_block_format_code);
        rsp_struc.put(RspCommandCode.CD_TRANSLATE_PIN_FROM_ZPK_ZPK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // CI: key serial number after its descriptor, then the encrypted block, the destination
        // format and a plain 12-digit account number.
        req_struc_fields.add(bdk);
        req_struc_fields.add(zpk);
        req_struc_fields.add(ksn_descriptor);
        req_struc_fields.add(key_serial_number);
        req_struc_fields.add(source_encrypted_block);
        req_struc_fields.add(destination_pin_block_format_code);
        req_struc_fields.add(account_number);

        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.CI_TRANSLATE_PIN_FROM_BDK_ZPK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(pin_length);
        rsp_struc_fields.add(encrypted_pin);
        rsp_struc_fields.add(destination_pin_block_format_code);
        rsp_struc.put(RspCommandCode.CJ_TRANSLATE_PIN_FROM_BDK_ZPK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // CS: key, change field, then the old value ending at ';', a delimiter, and the new value
        // ending at '%'.
        req_struc_fields.add(key);
        req_struc_fields.add(change_field);
        req_struc_fields.add(cs_old_value);
        req_struc_fields.add(delimiter);
        req_struc_fields.add(cs_new_value);
        req_struc_fields.add(optional_lmk_identifier);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.CS_MODIFY_KEY_BLOCK_HEADER.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(key);
        rsp_struc.put(RspCommandCode.CT_MODIFY_KEY_BLOCK_HEADER.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // CW and CY use the ';'-terminated PAN, followed by the expiry date and service code.
        req_struc_fields.add(cvk_ab);
        req_struc_fields.add(primary_account_number);
        req_struc_fields.add(expiration_date);
        req_struc_fields.add(service_code);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.CW_GENERATE_VISA_CVV.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(cvv);
        rsp_struc.put(RspCommandCode.CX_GENERATE_VISA_CVV.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(cvk_ab);
        req_struc_fields.add(cvv);
        req_struc_fields.add(primary_account_number);
        req_struc_fields.add(expiration_date);
        req_struc_fields.add(service_code);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.CY_VERIFY_VISA_CVV.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc.put(RspCommandCode.CZ_VERIFY_VISA_CVV.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(tpk);
        req_struc_fields.add(pvk);
        req_struc_fields.add(maximum_pin_length);
        // DA: pin_block_format_code precedes account_number_04, which reads it.
        req_struc_fields.add(pin_block);
        req_struc_fields.add(pin_block_format_code);
        req_struc_fields.add(check_length);
        req_struc_fields.add(account_number_04);
        req_struc_fields.add(decimalization_table);
        // The validation data is read before the 12-hex offset that follows it.
        req_struc_fields.add(pin_validation_data);
        req_struc_fields.add(offset);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.DA_VERIFY_TERMINAL_PIN_IBM.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc.put(RspCommandCode.DB_VERIFY_TERMINAL_PIN_IBM.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(tpk);
        // DC uses the key pair formatter for the PVK pair and ends with the PVK index and the
        // 4-digit PVV.
        req_struc_fields.add(pvk_pair);
        req_struc_fields.add(pin_block);
        req_struc_fields.add(pin_block_format_code);
        req_struc_fields.add(account_number_04);
        req_struc_fields.add(pvki);
        req_struc_fields.add(pvv);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.DC_VERIFY_TERMINAL_PIN_VISA.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc.put(RspCommandCode.DD_VERIFY_TERMINAL_PIN_VISA.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(pvk);
        // DE uses the look-back PIN formatter in place of a PIN block.
        req_struc_fields.add(pin_de);
        req_struc_fields.add(check_length);
        req_struc_fields.add(account_number);
        req_struc_fields.add(decimalization_table);
        req_struc_fields.add(pin_validation_data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.DE_GENERATE_IBM_PIN_OFFSET.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(offset);
        rsp_struc.put(RspCommandCode.DF_GENERATE_IBM_PIN_OFFSET.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(pvk_pair);
        // DG reads a 13-sized PIN, then the account number and PVK index.
        req_struc_fields.add(pin_dg);
        req_struc_fields.add(account_number);
        req_struc_fields.add(pvki);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.DG_GENERATE_VISA_PVV.value, req_struc_fields);


        // response
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(pvv);
        rsp_struc.put(RspCommandCode.DH_GENERATE_VISA_PVV.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // DW and DY share the layout; only the command code differs.
        req_struc_fields.add(zmk);
        req_struc_fields.add(bdk);
        req_struc_fields.add(atalla_variant);
        req_struc_fields.add(optional_data_zmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.DW_TRANSLATE_BDK_FROM_ZMK_LMK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(bdk);
        rsp_struc_fields.add(key_check_value);

        rsp_struc.put(RspCommandCode.DX_TRANSLATE_BDK_FROM_ZMK_LMK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(zmk);
        req_struc_fields.add(bdk);
        req_struc_fields.add(atalla_variant);
        req_struc_fields.add(optional_data_zmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.DY_TRANSLATE_BDK_FROM_LMK_ZMK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(bdk);
        rsp_struc_fields.add(key_check_value);

        rsp_struc.put(RspCommandCode.DZ_TRANSLATE_BDK_FROM_LMK_ZMK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // EA matches DA with a ZPK in place of the TPK.
        req_struc_fields.add(zpk);
        req_struc_fields.add(pvk);
        req_struc_fields.add(maximum_pin_length);
        req_struc_fields.add(pin_block);
        req_struc_fields.add(pin_block_format_code);
        req_struc_fields.add(check_length);
        req_struc_fields.add(account_number_04);
        req_struc_fields.add(decimalization_table);
        req_struc_fields.add(pin_validation_data);
        req_struc_fields.add(offset);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.EA_VERIFY_INTERCHANGE_PIN_IBM.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc.put(RspCommandCode.EB_VERIFY_INTERCHANGE_PIN_IBM.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(zpk);
        req_struc_fields.add(pvk_pair);
        req_struc_fields.add(pin_block);
        req_struc_fields.add(pin_block_format_code);
        req_struc_fields.add(account_number_04);
        req_struc_fields.add(pvki);
        req_struc_fields.add(pvv);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.EC_VERIFY_INTERCHANGE_PIN_VISA.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc.put(RspCommandCode.ED_VERIFY_INTERCHANGE_PIN_VISA.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(pvk);
        req_struc_fields.add(offset);
        req_struc_fields.add(check_length);
        req_struc_fields.add(account_number);
        req_struc_fields.add(decimalization_table);
        req_struc_fields.add(pin_validation_data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.EE_DERIVE_PIN_IBM.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // EF returns the PIN through the 5-to-13 hex field ending at '%'.
        rsp_struc_fields.add(pin_eom);
        rsp_struc.put(RspCommandCode.EF_DERIVE_PIN_IBM.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // EI: one-digit key type, 4-digit modulus length and 2-digit encoding, then the optional
        // LMK identifier and '#' section.
        req_struc_fields.add(key_type_key_pair);
        req_struc_fields.add(modulus_length);
        req_struc_fields.add(public_key_encoding);
        req_struc_fields.add(optional_lmk_identifier);
        req_struc_fields.add(ei_em_optional_thales_key_block_data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.EI_GENERATE_PUBLIC_PRIVATE_PAIR.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // EJ returns the DER public key, then the private key, which takes the key block branch
        // when it starts with "FFFF".
        rsp_struc_fields.add(public_key_asn1_der);
        rsp_struc_fields.add(private_key_data);
        rsp_struc.put(RspCommandCode.EJ_GENERATE_PUBLIC_PRIVATE_KEY_PAIR, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // EM and EN both carry the private key through the same "FFFF" look-ahead.
        req_struc_fields.add(private_key_data);
        req_struc_fields.add(optional_lmk_identifier);
        req_struc_fields.add(ei_em_optional_thales_key_block_data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.EM_TRANSLATE_PRIVATE_KEY.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(private_key_data);
        rsp_struc.put(RspCommandCode.EN_TRANSLATE_PRIVATE_KEY.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // EO: encoding, DER key, auth data ending at '~', the optional '~' delimiter, the LMK
        // identifier and the '#' section.
        req_struc_fields.add(public_key_encoding);
        req_struc_fields.add(public_key_asn1_der);
        req_struc_fields.add(public_key_auth_data);
        req_struc_fields.add(eo_eu_optional_delimiter);
        req_struc_fields.add(optional_lmk_identifier);
        req_struc_fields.add(eo_es_eu_optional_thales_key_block_data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.EO_IMPORT_PUBLIC_KEY.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // EP reads the key through the LMK type in the response header.
        rsp_struc_fields.add(public_key_data_2_no_auth_data);
        rsp_struc.put(RspCommandCode.EP_IMPORT_PUBLIC_KEY.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // ES opens with the public key chosen by header LMK type, using the ';' auth data form.
        req_struc_fields.add(public_key_data_delim_auth_data);
        req_struc_fields.add(certificate_length);
        req_struc_fields.add(hash_offset);
        req_struc_fields.add(hash_length);
        req_struc_fields.add(signature_offset);
        req_struc_fields.add(signature_length);
        // The certificate follows its length and the hash and signature offsets and lengths.
        req_struc_fields.add(certificate);
        req_struc_fields.add(hash_id);
        req_struc_fields.add(signature_algorithm);
        req_struc_fields.add(pad_mode_id);
        req_struc_fields.add(public_key_encoding);
        req_struc_fields.add(public_key_offset);
        req_struc_fields.add(optional_lmk_identifier);
        req_struc_fields.add(eo_es_eu_optional_thales_key_block_data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.ES_VALIDATE_CERT_IMPORT_PUBLIC_KEY.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // ET reads the MAC through mac, which gives 4 characters for the ET response code.
        rsp_struc_fields.add(public_key_data_no_auth_data);
        rsp_struc.put(RspCommandCode.ET_VALIDATE_CERT_IMPORT_PUBLIC_KEY.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // EU uses the first public key composite, in which type "2" reads the variant form.
        req_struc_fields.add(public_key_data_no_delim_auth_data);
        req_struc_fields.add(eo_eu_optional_delimiter);
        req_struc_fields.add(optional_lmk_identifier);
        req_struc_fields.add(eo_es_eu_optional_thales_key_block_data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.EU_TRANSLATE_PUBLIC_KEY.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // EV returns only the MAC for type "0" and the key block for types "1" and "2".
        rsp_struc_fields.add(public_key_data_mac_only);
        rsp_struc.put(RspCommandCode.EV_TRANSLATE_PUBLIC_KEY.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // EW reads the private key flag before the private_key case that keys on it.
        req_struc_fields.add(hash_id);
        req_struc_fields.add(signature_id);
        req_struc_fields.add(pad_mode_id);
        req_struc_fields.add(message_data);
        req_struc_fields.add(delimiter);
        req_struc_fields.add(private_key_flag);
        req_struc_fields.add(private_key);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.EW_GENERATE_RSA_SIGNATURE.value, req_struc_fields);


        // response
        rsp_struc_fields = new StreamFormatterContainer();
        // EX returns the signature with its 4-digit length.
        rsp_struc_fields.add(signature);
        rsp_struc.put(RspCommandCode.EX_GENERATE_RSA_SIGNATURE.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(hash_id);
        req_struc_fields.add(signature_id);
        req_struc_fields.add(pad_mode_id);
        // EY: signature, delimiter, message data, delimiter2, then the public key.
        req_struc_fields.add(signature);
        req_struc_fields.add(delimiter);
        req_struc_fields.add(message_data);
        req_struc_fields.add(delimiter2);
        req_struc_fields.add(public_key_data_no_delim_auth_data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.EY_VALIDATE_RSA_SIGNATURE.value, req_struc_fields);


        // answer (no fields)
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc.put(RspCommandCode.EZ_VALIDATE_RSA_SIGNATURE.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(zmk);
        req_struc_fields.add(zpk);
        req_struc_fields.add(atalla_variant);
        req_struc_fields.add(optional_data_zmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.FA_TRANSLATE_ZPK_FROM_ZMK_LMK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(zpk);
        rsp_struc_fields.add(key_check_value);
        rsp_struc.put(RspCommandCode.FB_TRANSLATE_ZPK_FROM_ZMK_LMK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(zmk);
        req_struc_fields.add(tmk_tpk_pvk);
        req_struc_fields.add(atalla_variant);
        req_struc_fields.add(optional_data_zmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.FC_TRANSLATE_TMK_TPK_PVK_FROM_ZMK_LMK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(tmk_tpk_pvk);
        rsp_struc_fields.add(key_check_value);

        rsp_struc.put(RspCommandCode.FD_TRANSLATE_TMK_TPK_PVK_FROM_ZMK_LMK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(zmk);
        req_struc_fields.add(tmk_tpk_pvk);
        req_struc_fields.add(atalla_variant);
        req_struc_fields.add(optional_data_zmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.FE_TRANSLATE_TMK_TPK_PVK_FROM_LMK_ZMK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(tmk_tpk_pvk);
        rsp_struc_fields.add(key_check_value);

        rsp_struc.put(RspCommandCode.FF_TRANSLATE_TMK_TPK_PVK_FROM_LMK_ZMK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // FI: one-digit flag, ZMK, variant and optional ZMK data.
        req_struc_fields.add(flag);
        req_struc_fields.add(zmk);
        req_struc_fields.add(atalla_variant);
        req_struc_fields.add(optional_data_zmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.FI_GENERATE_ZEK_ZAK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // FJ returns two ZAK fields and check_value, which uses the terminated form because FJ is
        // not GK.
        rsp_struc_fields.add(zak_for_transmission);
        rsp_struc_fields.add(zak_for_storage);
        rsp_struc_fields.add(check_value);
        rsp_struc.put(RspCommandCode.FJ_GENERATE_ZEK_ZAK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(flag);
        req_struc_fields.add(zmk);
        req_struc_fields.add(zak);
        req_struc_fields.add(atalla_variant);
        req_struc_fields.add(optional_data_zmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.FK_TRANSLATE_ZEK_ZAK_FROM_ZMK_LMK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(zak);
        rsp_struc_fields.add(check_value);

        rsp_struc.put(RspCommandCode.FL_TRANSLATE_ZEK_ZAK_FROM_ZMK_LMK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(flag);
        req_struc_fields.add(zmk);
        req_struc_fields.add(zak);
        req_struc_fields.add(atalla_variant);
        req_struc_fields.add(optional_data_zmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.FM_TRANSLATE_ZEK_ZAK_FROM_LMK_ZMK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(zak);
        rsp_struc_fields.add(check_value);

        rsp_struc.put(RspCommandCode.FN_TRANSLATE_ZEK_ZAK_FROM_LMK_ZMK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(bdk);
        req_struc_fields.add(zpk);
        req_struc_fields.add(ksn_descriptor);
        req_struc_fields.add(key_serial_number);
        req_struc_fields.add(source_encrypted_block);
        req_struc_fields.add(source_pin_block_format);
        req_struc_fields.add(destination_pin_block_format_code);
        req_struc_fields.add(account_number);

        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.G0_TRANSLATE_PIN_FROM_BDK_ZPK_3DES_DUKPT.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // G1 returns the same three fields as CJ.
        rsp_struc_fields.add(pin_length);
        rsp_struc_fields.add(encrypted_pin);
        rsp_struc_fields.add(destination_pin_block_format_code);
        rsp_struc.put(RspCommandCode.G1_TRANSLATE_PIN_FROM_BDK_ZPK_3DES_DUKPT.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(zmk);
        req_struc_fields.add(zpk);
        req_struc_fields.add(atalla_variant);
        req_struc_fields.add(optional_data_zmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.GC_TRANSLATE_ZPK_FROM_LMK_ZMK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(zpk);
        rsp_struc_fields.add(key_check_value);

        rsp_struc.put(RspCommandCode.GD_TRANSLATE_ZPK_FROM_LMK_ZMK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // GK: encryption id, pad mode, then optional_oaep_block keyed on that pad mode.
        req_struc_fields.add(encryption_id);
        req_struc_fields.add(pad_mode_id);
        req_struc_fields.add(optional_oaep_block);
        // The key type is read before the '=' signature section and before key_block_gk, which
        // keys on it.
        req_struc_fields.add(key_type_gk);
        req_struc_fields.add(optional_signature_block);
        req_struc_fields.add(key_block_gk);
        // The public key uses the key block form with a trailing delimiter3 when the header says
        // LMK type "1".
        req_struc_fields.add(public_key_data_2_delim_auth_data);
        req_struc_fields.add(key_block_type);
        // optional_key_block keys on key_block_type from the previous line.
        req_struc_fields.add(optional_key_block);

        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.GK_EXPORT_KEY_UNDER_RSA_PUBLIC_KEY, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // GL: encrypted key, then a signature unless the terminator comes next.
        rsp_struc_fields.add(encrypted_key);
        rsp_struc_fields.add(signature_gl);
        rsp_struc.put(RspCommandCode.GL_EXPORT_KEY_UNDER_RSA_PUBLIC_KEY, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // GW: MAC mode, method, BDK, descriptor and serial number, then the data block with a
        // 4-digit length.
        req_struc_fields.add(mac_mode);
        req_struc_fields.add(mac_method);
        req_struc_fields.add(bdk);
        req_struc_fields.add(ksn_descriptor);
        req_struc_fields.add(key_serial_number);
        req_struc_fields.add(message_block_3);

        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.GW_GENERATE_MAC_3DES_DUKPT.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(mab);
        rsp_struc.put(RspCommandCode.GX_GENERATE_MAC_3DES_DUKPT.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(tmk);
        req_struc_fields.add(optional_data_tmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.HA_GENERATE_TAK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // HB returns the TAK under TMK before the TAK under LMK.
        rsp_struc_fields.add(tak_under_tmk);
        rsp_struc_fields.add(tak_under_lmk);
        rsp_struc.put(RspCommandCode.HB_GENERATE_TAK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(current_tmk_tpk_pvk);
        req_struc_fields.add(optional_data_tmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.HC_GENERATE_TMK_TPK_PVK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // HD returns the new key under the current key, then under the LMK.
        rsp_struc_fields.add(new_key_under_current_key);
        rsp_struc_fields.add(new_key_under_lmk);
        rsp_struc.put(RspCommandCode.HD_GENERATE_TMK_TPK_PVK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(zmk);
        req_struc_fields.add(atalla_variant);
        req_struc_fields.add(optional_data_zmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.IA_GENERATE_ZPK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // IB returns the ZPK under ZMK, under LMK, then check_value.
        rsp_struc_fields.add(zpk_under_zmk);
        rsp_struc_fields.add(zpk_under_lmk);
        rsp_struc_fields.add(check_value);
        rsp_struc.put(RspCommandCode.IB_GENERATE_ZPK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // JA: account number, PIN length and the optional LMK identifier.
        req_struc_fields.add(account_number);
        req_struc_fields.add(pin_length);
        req_struc_fields.add(optional_lmk_identifier);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.JA_GENERATE_RANDOM_PIN.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(pin_eom); // encrypted pin
        rsp_struc.put(RspCommandCode.JB_GENERATE_RANDOM_PIN.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(source_tpk);
        req_struc_fields.add(pin_block);
        req_struc_fields.add(pin_block_format_code);
        req_struc_fields.add(account_number_04);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.JC_TRANSLATE_PIN_FROM_TPK_LMK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(pin_eom); // encrypted pin
        rsp_struc.put(RspCommandCode.JD_TRANSLATE_PIN_FROM_TPK_LMK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(source_zpk);
        req_struc_fields.add(pin_block);
        req_struc_fields.add(pin_block_format_code);
        req_struc_fields.add(account_number_04);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.JE_TRANSLATE_PIN_FROM_ZPK_LMK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(pin_eom); // encrypted pin
        rsp_struc.put(RspCommandCode.JF_TRANSLATE_PIN_FROM_ZPK_LMK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(destination_zpk);
        req_struc_fields.add(pin_block_format_code);
        req_struc_fields.add(account_number_04);
        // JG reads the PIN after the account number, through the PIN formatter built with 0.
        req_struc_fields.add(pin_jg);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.JG_TRANSLATE_PIN_FROM_LMK_ZPK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(pin_block);
        rsp_struc.put(RspCommandCode.JH_TRANSLATE_PIN_FROM_LMK_ZPK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // JS uses the one-character mode flag, which js_modes then reads.
        req_struc_fields.add(mode_flag);
        req_struc_fields.add(js_modes);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.JS_ARQC_VERIFICATION.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // JT and KR share the error-code case for ARPC or diagnostic data.
        rsp_struc_fields.add(arpc_or_diagnostic_data);
        rsp_struc.put(RspCommandCode.JT_ARQC_VERIFICATION.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(mode_flag);
        // JU is keyed without .value, unlike most entries in this table.
        req_struc_fields.add(ju_modes);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.JU_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(emv_mac);
        // JV chooses its second field from the last header character.
        rsp_struc_fields.add(jv_pin_block_or_ciphertext);
        rsp_struc.put(RspCommandCode.JV_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(mode_flag);
        req_struc_fields.add(kq_modes);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.KQ_ARQC_VERIFICATION.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(arpc_or_diagnostic_data);
        rsp_struc.put(RspCommandCode.KR_ARQC_VERIFICATION.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(mode_flag);
        // KU's body is the mode case, with "0" and "4" defined.
        req_struc_fields.add(ku_modes_case_formatter);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.KU_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(emv_mac);
        // KV: the MAC, then reencrypted data unless the terminator comes next.
        rsp_struc_fields.add(kv_reencrypted_ciphertext_optional);
        rsp_struc.put(RspCommandCode.KV_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY.value, rsp_struc_fields);

        // request
        req_struc.put(CommandCode.KW_VERIFY_ARQC_GENERATE_ARPC.value, kw);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // KX reads ARPC or diagnostic data for error codes "00" and "01".
        rsp_struc_fields.add(arpc_or_diagnostic_data);
        rsp_struc.put(RspCommandCode.KX_VERIFY_ARQC_GENERATE_ARPC.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(mode_flag);
        // KY keys its body on mode "4" or "5".
        req_struc_fields.add(ky_modes_case_formatter);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.KY_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(emv_mac);
        rsp_struc_fields.add(kz_reencrypted_ciphertext_optional);
        rsp_struc.put(RspCommandCode.KZ_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // L0: hash id, key usage, key length and input format, with no key data.
        req_struc_fields.add(hash_id);
        req_struc_fields.add(hmac_key_usage);
        req_struc_fields.add(hmac_key_length);
        req_struc_fields.add(hmac_key_input_format);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.L0_GENERATE_HMAC_SECRET_KEY, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // L1 returns the key with a 4-digit length prefix.
        rsp_struc_fields.add(hmac_key_under_lmk);
        rsp_struc.put(RspCommandCode.L1_GENERATE_HMAC_SECRET_KEY, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(hash_id);
        // LQ: hash id, a 4-digit HMAC length, the key, a delimiter, then data with a 5-digit
        // length prefix.
        req_struc_fields.add(hmac_length);
        req_struc_fields.add(hmac_key_input_format);
        req_struc_fields.add(hmac_key_under_lmk);
        req_struc_fields.add(delimiter);
        req_struc_fields.add(hmac_data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.LQ_GENERATE_HMAC_ON_DATA_BLOCK, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(hmac);
        rsp_struc.put(RspCommandCode.LR_GENERATE_HMAC_ON_DATA_BLOCK, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(hash_id);
        // LS sends the HMAC to verify in place of LQ's length.
        req_struc_fields.add(hmac);
        req_struc_fields.add(hmac_key_input_format);
        req_struc_fields.add(hmac_key_under_lmk);
        req_struc_fields.add(delimiter);
        req_struc_fields.add(hmac_data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.LS_VERIFY_HMAC_ON_DATA_BLOCK, req_struc_fields);


// answer no fields
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc.put(RspCommandCode.LT_VERIFY_HMAC_ON_DATA_BLOCK, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(zmk);
        // LU: ZMK, the key under ZMK, a delimiter, transport format and input format, then the
        // hash group for transport formats "01" to "03".
        req_struc_fields.add(hmac_key_under_zmk);
        req_struc_fields.add(delimiter);
        req_struc_fields.add(transport_format);
        req_struc_fields.add(hmac_key_input_format);
        req_struc_fields.add(optional_hmac_key_info_lu);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.LU_IMPORT_HMAC_UNDER_ZMK, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(hmac_key_under_lmk);
        rsp_struc.put(RspCommandCode.LV_IMPORT_HMAC_UNDER_ZMK, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(zmk);
        req_struc_fields.add(hmac_key_input_format);
        req_struc_fields.add(transport_format);
        req_struc_fields.add(hmac_key_under_lmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.LW_EXPORT_HMAC_UNDER_ZMK, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // LX returns the key under ZMK and, unless the terminator comes next, the hash group.
        rsp_struc_fields.add(hmac_key_under_zmk);
        rsp_struc_fields.add(optional_hmac_key_info_lx);
        rsp_struc.put(RspCommandCode.LX_EXPORT_HMAC_UNDER_ZMK, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(hmac_key_input_format);
        req_struc_fields.add(hmac_key_output_format);
        req_struc_fields.add(hmac_key_under_lmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.LY_TRANSLATE_HMAC_FROM_OLD_TO_NEW_LMK, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(hmac_key_under_lmk);
        rsp_struc.put(RspCommandCode.LZ_TRANSLATE_HMAC_FROM_OLD_TO_NEW_LMK, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // MA: TAK and a free data field of up to 2047 characters.
        req_struc_fields.add(tak);
        req_struc_fields.add(data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.MA_GENERATE_MAC.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // MB reads an 8-hex MAC through mac's response-code fallback.
        rsp_struc_fields.add(mac);
        rsp_struc.put(RspCommandCode.MB_GENERATE_MAC.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(zmk);
        req_struc_fields.add(tak);
        req_struc_fields.add(atalla_variant);
        req_struc_fields.add(optional_data_zmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.MG_TRANSLATE_TAK_FROM_LMK_ZMK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(tak);
        rsp_struc_fields.add(key_check_value);

        rsp_struc.put(RspCommandCode.MH_TRANSLATE_TAK_FROM_LMK_ZMK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(zmk);
        req_struc_fields.add(tak);
        req_struc_fields.add(atalla_variant);
        req_struc_fields.add(optional_data_zmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.MI_TRANSLATE_TAK_FROM_ZMK_TO_LMK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(tak);
        rsp_struc_fields.add(key_check_value);
        rsp_struc.put(RspCommandCode.MJ_TRANSLATE_TAK_FROM_ZMK_LMK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // MQ: block number first, because iv reads it.
        req_struc_fields.add(message_block_number);
        req_struc_fields.add(zak);
        req_struc_fields.add(iv);
        // message_length is 3 hex characters for MQ, since MQ is not in the 4-character list.
        req_struc_fields.add(message_length);
        // Checked once while this layout is built; the setting is read from the system property
        // when the class loads.
        if (isMessageBlockTreatedAsBinary()) {
            req_struc_fields.add(message_block_2);
        } else {
            req_struc_fields.add(message_block);
        }
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.MQ_GENERATE_MAC_LARGE_MESSAGE.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(mab);
        rsp_struc.put(RspCommandCode.MR_GENERATE_MAC_LARGE_MESSAGE.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // MS: block number, key type, key length and message type come before the key and IV.
        req_struc_fields.add(message_block_number);
        req_struc_fields.add(key_type_ms);
        req_struc_fields.add(key_length);
        req_struc_fields.add(message_type);
        req_struc_fields.add(key);
        req_struc_fields.add(iv);
        // Four hex characters for MS.
        req_struc_fields.add(message_length);
        req_struc_fields.add(message_block);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.MS_GENERATE_MAC_ANSI_X919.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(mab);
        rsp_struc.put(RspCommandCode.MT_GENERATE_MAC_ANSI_X919.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // M0 reads its two-digit mode flag first; the IV case for M0 keys on it.
        req_struc_fields.add(mode_flag);
        req_struc_fields.add(input_format_flag);
        req_struc_fields.add(output_format_flag);
        req_struc_fields.add(key_type);
        req_struc_fields.add(key);
        req_struc_fields.add(ksn_descriptor);
        // Serial number after descriptor, then the IV for modes "01" to "03", then the message.
        req_struc_fields.add(key_serial_number);
        req_struc_fields.add(iv);
        req_struc_fields.add(message);

        req_struc.put(CommandCode.M0_ENCRYPT_DATA_BLOCK_3DES_DUKPT.value, req_struc_fields);

        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // M1 takes the IV from the header's last two characters rather than from the body.
        rsp_struc_fields.add(iv_rsp);
        rsp_struc_fields.add(encrypted_message);
        rsp_struc.put(RspCommandCode.M1_ENCRYPT_DATA_BLOCK_3DES_DUKPT.value, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(mode_flag);
        req_struc_fields.add(input_format_flag);
        req_struc_fields.add(output_format_flag);
        req_struc_fields.add(key_type);
        req_struc_fields.add(key);
        req_struc_fields.add(ksn_descriptor);
        req_struc_fields.add(key_serial_number);
        req_struc_fields.add(iv);
        // M2 reads the encrypted message where M0 reads the clear one.
        req_struc_fields.add(encrypted_message);
        req_struc.put(CommandCode.M2_DECRYPT_DATA_BLOCK_3DES_DUKPT.value, req_struc_fields);

        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(iv_rsp);
        rsp_struc_fields.add(decrypted_message);
        rsp_struc.put(RspCommandCode.M3_DECRYPT_DATA_BLOCK_3DES_DUKPT.value, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(mode_flag);
        req_struc_fields.add(input_format_flag);
        // M6: the MAC size flag precedes the algorithm and padding method.
        req_struc_fields.add(mac_size);
        req_struc_fields.add(mac_algorithm);
        req_struc_fields.add(padding_method);
        req_struc_fields.add(key_type);
        req_struc_fields.add(key);
        req_struc_fields.add(message);
        req_struc.put(CommandCode.M6_GENERATE_MAC, req_struc_fields);

        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // M7 reads its MAC size from the header, since the response has no size field.
        rsp_struc_fields.add(mac_m6);
        rsp_struc.put(RspCommandCode.M7_GENERATE_MAC, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(mode_flag);
        req_struc_fields.add(input_format_flag);
        req_struc_fields.add(mac_size);
        req_struc_fields.add(mac_algorithm);
        req_struc_fields.add(padding_method);
        req_struc_fields.add(key_type);
        req_struc_fields.add(key);
        req_struc_fields.add(message);
        // M8 appends the MAC to verify, sized by the mac_size field read earlier in the request.
        req_struc_fields.add(mac_m8);
        req_struc.put(CommandCode.M8_VERIFY_MAC, req_struc_fields);

        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // M9 has no body fields.
        rsp_struc.put(RspCommandCode.M9_VERIFY_MAC, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // NG: account number, encrypted PIN ending at '%', then the optional LMK identifier.
        req_struc_fields.add(account_number);
        req_struc_fields.add(pin_eom); // encrypted pin
        req_struc_fields.add(optional_lmk_identifier);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.NG_DECRYPT_ENCRYPTED_PIN.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // NH returns a 12-sized clear PIN and a 12-digit reference number.
        rsp_struc_fields.add(pin_nh);
        rsp_struc_fields.add(reference_number);
        rsp_struc.put(RspCommandCode.NH_DECRYPT_ENCRYPTED_PIN.value, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        // NO's mode flag is two hex characters, by the mode_flag case.
        req_struc_fields.add(mode_flag);
        req_struc.put(CommandCode.NO_HSM_STATUS.value, req_struc_fields);

        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // NP returns status fields, several of them named by literal strings.
        rsp_struc_fields.add(io_buffer_size);
        rsp_struc_fields.add(ethernet_type);
        rsp_struc_fields.add(nr_tcp_sockets);
        rsp_struc_fields.add(firmware_nr);
        rsp_struc_fields.add(dsp_fitted);
        rsp_struc_fields.add(dsp_firmware_nr);
        rsp_struc.put(RspCommandCode.NP_HSM_STATUS.value, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(scheme_id);
        // PM keys its body on the scheme_id read just before.
        req_struc_fields.add(pm_modes);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.PM_VERIFY_DYNAMIC_CVV.value, req_struc_fields);

        // response
        rsp_struc_fields = new StreamFormatterContainer();
        // PN reads diagnostic data only for error "01"; initReqAndRspMsgs also lets "01" responses
        // reach this body.
        rsp_struc_fields.add(pn_modes);
        rsp_struc.put(RspCommandCode.PN_VERIFY_DYNAMIC_CVV.value, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        // RI: register key, account pointer, fields C and D, a PIN block pointer, the message
        // text, then the optional extended part.
        req_struc_fields.add(terminal_key_register);
        req_struc_fields.add(account_number_pointer);
        req_struc_fields.add(fields_c_and_d);
        req_struc_fields.add(pin_block_pointer);
        req_struc_fields.add(message_text);
        // The extended part peeks back for "00;", then reads a delimiter, two 4-hex pointers and
        // the extended text.
        req_struc_fields.add(extended_msg_ri);
        req_struc.put(CommandCode.RI_TRANSACTION_REQUEST_WITH_PIN_AQ.value, req_struc_fields);

        // response
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(mac_residue);
        // RJ returns a MAC residue and a TPK.
        rsp_struc_fields.add(tpk);
        rsp_struc.put(RspCommandCode.RJ_TRANSACTION_REQUEST_WITH_PIN.value, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(terminal_key_register);
        req_struc_fields.add(account_number_pointer);
        req_struc_fields.add(message_text);
        // RK reads only the account pointer and the extended text.
        req_struc_fields.add(extended_acc_num_msg);
        req_struc.put(CommandCode.RK_TRANSACTION_REQUEST_WITHOUT_PIN.value, req_struc_fields);

        // response
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(mac_residue);
        rsp_struc.put(RspCommandCode.RL_TRANSACTION_REQUEST_WITHOUT_PIN.value, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(terminal_key_register);
        // RQ: fields A and B, the auth data block and the MAC residue before the text.
        req_struc_fields.add(fields_a_and_b);
        req_struc_fields.add(auth_para_data_block);
        req_struc_fields.add(mac_residue);
        req_struc_fields.add(message_text);
        req_struc_fields.add(extended_msg);
        req_struc.put(CommandCode.RQ_GENERATE_TRANSACTION_RESPONSE.value, req_struc_fields);

        // response
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(mac_residue);
        rsp_struc_fields.add(mac);
        rsp_struc_fields.add(terminal_key_register);
        rsp_struc.put(RspCommandCode.RR_GENERATE_TRANSACTION_RESPONSE.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(terminal_key_register);
        req_struc_fields.add(account_number_pointer);
        req_struc_fields.add(message_text);
        req_struc_fields.add(extended_acc_num_msg);
        req_struc.put(CommandCode.RU_TRANSACTION_REQUEST_WITH_PIN_CI.value, req_struc_fields);

        // response
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(mac_residue);
        rsp_struc.put(RspCommandCode.RV_TRANSACTION_REQUEST_WITH_PIN_CI.value, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(zpk);
        // RW and RX use the same keyval formatter object.
        req_struc_fields.add(keyval);
        req_struc.put(CommandCode.RW_TRANSLATE_KEYVAL.value, req_struc_fields);

        // response
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(keyval);
        rsp_struc.put(RspCommandCode.RX_TRANSLATE_KEYVAL.value, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(csc_mode);
        req_struc_fields.add(flag);
        // RY: csc_mode and flag come first, because the CSC case and its inner flag case key on
        // them.
        req_struc_fields.add(csc_operation_req_fields);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.RY_AMEX_CSC.value, req_struc_fields);

        // response
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(csc_mode);
        // RZ echoes csc_mode so that the response case can key on it.
        rsp_struc_fields.add(csc_operation_rsp_fields);
        rsp_struc.put(RspCommandCode.RZ_AMEX_CSC.value, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(terminal_key_register);
        req_struc_fields.add(fields_a_and_b);
        req_struc_fields.add(message_text);
        req_struc_fields.add(extended_msg);
        req_struc.put(CommandCode.RM_ADMINISTRATION_REQUEST_MESSAGE.value, req_struc_fields);

        // response
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(mac_residue);
        rsp_struc.put(RspCommandCode.RN_ADMINISTRATION_REQUEST_MESSAGE.value, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(terminal_key_register);
        req_struc_fields.add(fields_a_and_b);
        // RO: the 'L' look-ahead picks the LMK flag or a ZPK.
        req_struc_fields.add(zpk_or_flag);
        req_struc_fields.add(auth_para);
        req_struc_fields.add(mac_residue);
        req_struc_fields.add(message_text);
        req_struc_fields.add(extended_msg);
        req_struc.put(CommandCode.RO_TRANSACTION_RESPONSE.value, req_struc_fields);

        // response
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(mac_residue);
        rsp_struc_fields.add(mac);
        rsp_struc.put(RspCommandCode.RP_TRANSACTION_RESPONSE.value, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(terminal_key_register);
        req_struc_fields.add(fields_a_and_b);
        req_struc_fields.add(mac_residue);
        req_struc_fields.add(message_text);
        req_struc_fields.add(extended_msg);
        req_struc.put(CommandCode.RS_CONFIRMATION.value, req_struc_fields);

        // response (no fields)
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc.put(RspCommandCode.RT_CONFIRMATION.value, rsp_struc_fields);

        // response (no fields)
        rsp_struc_fields = new StreamFormatterContainer();
        // ZZ has an empty body, so it does not fall back to generic_body.
        rsp_struc.put(RspCommandCode.ZZ.value, rsp_struc_fields);
    }


	/**
	 * Wraps the two filled tables into the full request and response containers. It must run after
	 * initDataFieldCases(), because each case formatter holds a reference to its table.
	 */
	private static void initReqAndRspMsgs()
	{
		// Selects the body by command code, falling back to generic_body for codes not in the
		// table.
		IStreamFormatter req_data_fields = new StreamFormatterCase(FieldName.COMMAND_CODE.value, request_data_field_cases, generic_body);

		// Request order: header, command code, body, optional trailer.
		request_message = new StreamFormatterContainer();
		request_message.add(message_header);
		request_message.add(command_code);
		request_message.add(req_data_fields);
		request_message.add(message_trailer);

		//
		// Response message data fields selected by response code
		//
		IStreamFormatter rsp_data_fields =  new StreamFormatterCase(FieldName.RESPONSE_CODE.value, response_data_field_cases, generic_body);

		// Wrapped in a container so the error-code cases below can share one object.
		StreamFormatterContainer response_with_data_fields = new StreamFormatterContainer();
		response_with_data_fields.add(rsp_data_fields);

		//
		// No response message data fields
		//
		StreamFormatterContainer response_without_data_fields = new StreamFormatterContainer();

		//
		// Response message data fields for any command code with error code '00'
		//
		Hashtable error_code_cases = new Hashtable();
		// By default only error "00" reads body fields; any other error code reads none.
		error_code_cases.put(ErrorCode._00_NO_ERRORS.value, response_with_data_fields);

		StreamFormatterCase rsp_data_fields_error_code_case = new StreamFormatterCase(FieldName.ERROR_CODE.value, error_code_cases, response_without_data_fields);

		//
		// Response message data fields for multiple command codes (with '00' and '01' error codes)
		//
		Hashtable error_code_01_cases = new Hashtable();
		// Responses listed below also read their body on error "01".
		error_code_01_cases.put(ErrorCode._00_NO_ERRORS.value, response_with_data_fields);
		error_code_01_cases.put(ErrorCode._01_VERIFICATION_FAILURE.value, response_with_data_fields);

		StreamFormatterCase rsp_data_fields_error_code_01_case = new StreamFormatterCase(FieldName.ERROR_CODE.value, error_code_01_cases, response_without_data_fields);

		//
		// Response message data fields for some command codes
		//
		Hashtable response_code_cases = new Hashtable();
		// A7, AX, BZ, FB, FD, MJ, FL, PN, KX and RZ read their body on "00" or "01".
		response_code_cases.put(RspCommandCode.A7_IMPORT_KEY.value, rsp_data_fields_error_code_01_case);
		response_code_cases.put(RspCommandCode.AX_TRANSLATE_CVK_PAIR_FROM_ZMK_LMK.value, rsp_data_fields_error_code_01_case);
		response_code_cases.put(RspCommandCode.BZ_TRANSLATE_ZMK_FROM_ZMK_LMK.value, rsp_data_fields_error_code_01_case);
		response_code_cases.put(RspCommandCode.FB_TRANSLATE_ZPK_FROM_ZMK_LMK.value, rsp_data_fields_error_code_01_case);
		response_code_cases.put(RspCommandCode.FD_TRANSLATE_TMK_TPK_PVK_FROM_ZMK_LMK.value, rsp_data_fields_error_code_01_case);
		response_code_cases.put(RspCommandCode.MJ_TRANSLATE_TAK_FROM_ZMK_LMK.value, rsp_data_fields_error_code_01_case);
		response_code_cases.put(RspCommandCode.FL_TRANSLATE_ZEK_ZAK_FROM_ZMK_LMK.value, rsp_data_fields_error_code_01_case);
		response_code_cases.put(RspCommandCode.PN_VERIFY_DYNAMIC_CVV.value, rsp_data_fields_error_code_01_case);
		response_code_cases.put(RspCommandCode.KX_VERIFY_ARQC_GENERATE_ARPC.value, rsp_data_fields_error_code_01_case);
		response_code_cases.put(RspCommandCode.RZ_AMEX_CSC, rsp_data_fields_error_code_01_case);

		// DF and EF also read their body on error "02".
		Hashtable error_code_02_cases = new Hashtable();
		error_code_02_cases.put(ErrorCode._00_NO_ERRORS.value, response_with_data_fields);
		error_code_02_cases.put(ErrorCode._02_INVALID_KEY_LENGTH_FOR_OP.value, response_with_data_fields);

		StreamFormatterCase rsp_data_fields_error_code_02_case = new StreamFormatterCase(FieldName.ERROR_CODE.value, error_code_02_cases, response_without_data_fields);

		response_code_cases.put(RspCommandCode.DF_GENERATE_IBM_PIN_OFFSET, rsp_data_fields_error_code_02_case);
		response_code_cases.put(RspCommandCode.EF_DERIVE_PIN_IBM, rsp_data_fields_error_code_02_case);

		// The PIN translate and verify responses also read their body on error "88".
		Hashtable error_code_88_cases = new Hashtable();
		error_code_88_cases.put(ErrorCode._00_NO_ERRORS.value, response_with_data_fields);
		error_code_88_cases.put(ErrorCode._88_ZERO_PIN_BLOCK.value, response_with_data_fields);

		StreamFormatterCase rsp_data_fields_error_code_88_case = new StreamFormatterCase(FieldName.ERROR_CODE.value, error_code_88_cases, response_without_data_fields);

		response_code_cases.put(RspCommandCode.CB_TRANSLATE_PIN_FROM_TPK_ZPK, rsp_data_fields_error_code_88_case);
		response_code_cases.put(RspCommandCode.CD_TRANSLATE_PIN_FROM_ZPK_ZPK, rsp_data_fields_error_code_88_case);
		response_code_cases.put(RspCommandCode.DB_VERIFY_TERMINAL_PIN_IBM, rsp_data_fields_error_code_88_case);
		response_code_cases.put(RspCommandCode.DD_VERIFY_TERMINAL_PIN_VISA, rsp_data_fields_error_code_88_case);
		response_code_cases.put(RspCommandCode.EB_VERIFY_INTERCHANGE_PIN_IBM, rsp_data_fields_error_code_88_case);
		response_code_cases.put(RspCommandCode.ED_VERIFY_INTERCHANGE_PIN_VISA, rsp_data_fields_error_code_88_case);

		// Responses not listed fall back to the "00"-only case. For example, an A1 response with
		// error "01" reads no body, while CB with "88" does.
		StreamFormatterCase rsp_data_fields_response_code_case = new StreamFormatterCase(FieldName.RESPONSE_CODE.value, response_code_cases, rsp_data_fields_error_code_case);

		// Response order: header, response code, error code, body, optional trailer.
		response_message = new StreamFormatterContainer();
		response_message.add(message_header);
		response_message.add(response_code);
		response_message.add(error_code);
		response_message.add(rsp_data_fields_response_code_case);
		response_message.add(message_trailer);
	}

	//--------------------------------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------------------------------

	public RG7000Msg(IStreamFormatter message_formatter)
	{
		// Passes the configured maximum message length as the limit. It was normally loaded during
		// class initialisation, though a failed parse leaves it at -1 and makes this call query
		// again.
		super(getMaxMsgLength(), message_formatter);
	}

	public RG7000Msg(int max_length, IStreamFormatter formatter)
	{
		// Takes an explicit limit instead of the configured maximum.
		super(max_length, formatter);
	}

	//--------------------------------------------------------------------------------------
	// Methods
	//--------------------------------------------------------------------------------------

	/**
	 * @see belvidor.realtime.sdk.message.stream.StreamMessage#fromMsg(byte[], int)
	 */
	public int fromMsg(byte msg[], int offset) throws XStreamBase
	{
		// The superclass parses the bytes with the formatter given at construction; this method
		// then stores the parsed header as echo data.
		offset = super.fromMsg(msg, offset);
		// A message without a header field leaves any echo data set earlier unchanged.
		String echo = getField(FieldName.MESSAGE_HEADER);
		if (echo != null)
		{
			// Converts the header text with Transform.getData before storing it.
			setEchoData(Transform.getData(echo));
		}
		return offset;
	}

	public void putField(FieldName name, String value)
	{
		// Delegates to the string-keyed version using the enum's value.
		putField(name.value, value);
	}

	public void putField(FieldName name, EnumType value)
	{
		// Stores the EnumType's value string under the field name.
		putField(name.value, value.value);
	}

	public String getField(FieldName name)
	{
		// Reads by the enum's string value, so it matches fields stored under that name by any
		// putField overload.
		return getField(name.value);
	}

	/**
	 * Get the command for this message.
	 *
	 * @return the command for this message
	 */
	abstract public String getCommand() throws XBelvidor;

	/**
	 * @see belvidor.realtime.sdk.crypto.IHsmMessage#getEchoData()
	 */
	public byte[] getEchoData()
	{
		// Returns the stored array itself, so changes by the caller show up here.
		return echo_data;
	}

	/**
	 * @see belvidor.realtime.sdk.crypto.IHsmMessage#setEchoData(byte[])
	 */
	public void setEchoData(byte[] echo_data)
	{
		// Keeps the reference given, without copying.
		this.echo_data = echo_data;
	}

	//--------------------------------------------------------------------------------------
	// Static methods
	//--------------------------------------------------------------------------------------

	static String getHsmProperty(String property_name, String default_value)
	{
		// Looks up one configuration value through the crypto_hsm_property_get procedure, keyed by
		// the default HSM type, its description and the property name. Any exception in the lookup
		// is recorded and the default is used.
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		String property_value = null;
		try
		{
			try
			{
				// JdbcManager.getDefaultConnection() supplies the connection; cleanup in the
				// finally block runs whether or not the call succeeds.
				cn = JdbcManager.getDefaultConnection();
				// JDBC escape syntax for a procedure call with three input parameters.
				stmt = cn.prepareCall("{call crypto_hsm_property_get (?, ?, ?)}");
				// The first two parameters come from the CryptoManager static configuration on
				// every call.
				stmt.setString(1, CryptoManager.getStaticConfiguration().getDefaultHsmType().getValue());
				stmt.setString(2, CryptoManager.getStaticConfiguration().getDefaultHsmDescription());
				stmt.setString(3, property_name);
				rs = stmt.executeQuery();
				// Only the first column of the first row is used; further rows are ignored.
				if (rs.next())
				{
					property_value = rs.getString(1);
				}
				// Committed only on success; on an exception the flow skips to cleanup and then
				// the catch.
				JdbcManager.commit(cn, stmt);
			}
			finally
			{
				JdbcManager.cleanup(cn, stmt);
			}
		}
		catch (Exception e)
		{
			// The exception is recorded but not rethrown, so the caller cannot tell a failed
			// lookup from a missing row.
			EventRecorder.recordEvent(e);
		}
		// A missing row, a SQL NULL or a failed lookup all yield default_value.
		if (property_value == null) property_value = default_value;
		return property_value;
	}

	/**
	 * Get the maximum message length in characters that the HSM can handle.
	 * @return the maximum message length
	 */
	public static int getMaxMsgLength()
	{
		// Loads once and caches. A missing value gives "4096", which becomes 4096. A value that is
		// not an integer is recorded and leaves the field at -1, so this call returns -1 and the
		// next call queries again.
		if (max_msg_length == -1)
		{
			try
			{
				max_msg_length = Integer.parseInt(getHsmProperty("max_msg_length", "4096"));
			}
			catch (NumberFormatException e)
			{
				EventRecorder.recordEvent(e);
			}
		}
		return max_msg_length;
	}

	/**
	 * Get the message header length in characters that the HSM uses.
	 * @return the message header length
	 */
	public static int getMsgHeaderLength()
	{
		// Same scheme with a default of "8". Because the header formatters call this during class
		// loading, the value cannot change their widths later.
		if (msg_header_length == -1)
		{
			try
			{
				msg_header_length = Integer.parseInt(getHsmProperty("msg_header_length", "8"));
			}
			catch (NumberFormatException e)
			{
				EventRecorder.recordEvent(e);
			}
		}
		return msg_header_length;
	}

	/**
	 * Get the maximum message trailer length in characters that the HSM uses.
	 * @return the maximum message trailer length
	 */
	public static int getMaxMessageTrailerLength()
	{
		// Same scheme with a default of "512"; nothing built in this class reads it.
		if (max_msg_trailer_length == -1)
		{
			try
			{
				max_msg_trailer_length = Integer.parseInt(getHsmProperty("max_msg_trailer_length", "512"));
			}
			catch (NumberFormatException e)
			{
				EventRecorder.recordEvent(e);
			}
		}
		return max_msg_trailer_length;
	}

	/**
	 * Get the LMK ID to be used for generating or managing Thales Keyblock
	 * format keys.
	 * @return the Thales keyblock LMK id
	 */
	public static int getThalesKeyBlockLmkId()
	{
		// Loads once. The default "-1" means no id is configured.
		if (tkb_lmk_id == null)
		{
			try
			{
				tkb_lmk_id = new Integer(getHsmProperty("thales_keyblock_lmk_id", "-1"));
			}
			catch (NumberFormatException e)
			{
				// A value that cannot be parsed is cached as -1, so unlike the length getters this
				// one does not query again.
				tkb_lmk_id = new Integer(-1);
				EventRecorder.recordEvent(e);
			}
		}

		return tkb_lmk_id.intValue();
	}

	/**
	 * Is a LMK ID configured to be used for generating or managing Thales
	 * Keyblock format keys.
	 * @return <true> if a LMK ID is configured
	 */
	public static boolean isThalesKeyBlockLmkIdConfigured()
	{
		// True only when the stored id is something other than -1, so a configured id of -1 counts
		// as not configured.
		return getThalesKeyBlockLmkId() != -1;
	}

	/**
	 * Get the length of ZMK key.
	 * @return the length of ZMK
	 */
	public static DesKeyLength getZmkLength()
	{
		// Queries only while the field is null. After the static block the field holds DOUBLE in
		// place of INVALID, so callers see the replaced value.
		if (zmk_length == null) zmk_length = DesKeyLength.getFromValue(getHsmProperty("zmk_length", "DOUBLE"));
		return zmk_length;
	}

	/**
	 * Get the message formatter used to specifically format request messages.
	 * @return a RG7000 request message format
	 */
	protected static IStreamFormatter getRequestMessageFormatter()
	{
		// Null until the static block has finished.
		return request_message;
	}
	/**
	 * Get the message formatter used to specifically format response messages.
	 * @return a RG7000 response message format
	 */
	protected static IStreamFormatter getResponseMessageFormatter()
	{
		// Same as the request getter; the container also parses the error code and trailer.
		return response_message;
	}


	/**
	 * String constants matching the "0", "1" and "2" keys that the public key composites read from
	 * the last header character.
	 */
	public static class LmkTypeFlag
	{
		public static final String _0_VARIANT = "0";
		public static final String _1_KEYBLOCK = "1";
		public static final String _2_VARIANT_AND_KEYBLOCK = "2";
	}
}
