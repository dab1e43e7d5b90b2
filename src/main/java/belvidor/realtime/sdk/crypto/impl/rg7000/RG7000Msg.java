package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.util.Hashtable;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.IHsmMessage;
import belvidor.realtime.sdk.message.stream.AStreamFormatter;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterCase;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterPeek;
import belvidor.realtime.sdk.message.stream.StreamMessage;

/**
 * Base class for RG7000 HSM messages. Holds the message-level settings and the stream formatter fields used to
 * build and parse RG7000 messages.
 */
public abstract class RG7000Msg extends StreamMessage implements IHsmMessage
{
    // --- Attributes -------------------------------------------------------------------------------------------

    private static int max_msg_length           = -1;
    /**
     * Static, so one value is shared by every RG7000 message in the JVM. Setting it for one
     * message changes it for all. It starts at -1 until assigned.
     */
    private static int msg_header_length        = -1;
    private static int max_msg_trailer_length   = -1;
    /**
     * Static and null until assigned. It is shared by every RG7000 message, so reading it before
     * it is set yields null.
     */
    private static DesKeyLength zmk_length;
    /**
     * A boxed Integer that stays null until assigned. Unboxing it into an int while it is still
     * null throws NullPointerException, so callers must test for null first.
     */
    private static Integer                      tkb_lmk_id;
    /**
     * Declared final with no initializer, so Java requires exactly one assignment in a static
     * initializer. It is therefore not a compile-time constant: other classes read its value at
     * run time rather than having it copied into their own code.
     */
    public  static final String                 DEFAULT_MESSAGE_HEADER;
    private static final int                    OLD_DOUBLE_ZMK_FIELD_LENGTH = 32;

    // Message terminator
    public  static final String      END_MESSAGE_DELIMITER;
    /**
     * A compile-time constant. Classes that use it get the value 25 copied into their own code, so
     * changing it here has no effect on them until they are recompiled too.
     */
    public  static final char           END_MESSAGE_DELIMITER_CHAR      = 25;   //  'end of medium' character (EM)

    /**
     * The only per-instance state declared here. Each message keeps its own echo data, while
     * everything else below is shared. It is null until set.
     */
    private        byte[] echo_data = null;

    // ===========================================================================================================
    //     Message fields
    // ===========================================================================================================

    private static IStreamFormatter   message_header;
    /**
     * Every formatter field in this class is static, so a single formatter instance serves every
     * RG7000 message and command in the JVM. Each reference is null until assigned. Any state a
     * formatter keeps, or any reassignment of the field, is seen by all messages.
     */
    private static IStreamFormatter   command_code;
    private static IStreamFormatter   response_code;


    /**
     * Declared as AStreamFormatter rather than the IStreamFormatter interface. Through this field,
     * members of the abstract class can be used without a cast. Narrowing the declared type would
     * remove that access for any code relying on it. The same holds for every other field declared
     * this way.
     */
    private static AStreamFormatter   account_number; 
    private static IStreamFormatter   account_number_04;
    private static IStreamFormatter   account_number_translate; 
    private static IStreamFormatter   account_number_pointer;
    
    private static IStreamFormatter   algorithm;
    private static IStreamFormatter   arc; 
    private static IStreamFormatter   arpc;
    private static IStreamFormatter   arqc_tc_aac;   

    // ATALLA field
    private static IStreamFormatter   atalla_variant;
    
    private static IStreamFormatter   atc;
    /**
     * Kept as a separate field from atc and atc_6_n. Pick the one that matches the length the
     * command expects, since the three are not interchangeable.
     */
    private static IStreamFormatter   atc_5_n; // 5 bytes numeric
    private static IStreamFormatter   atc_6_n; // 6 bytes numeric 
    private static IStreamFormatter   auth_data;
    private static IStreamFormatter   auth_para; 
    private static IStreamFormatter   auth_para_data_block; 
    
    private static IStreamFormatter   certificate;
    private static IStreamFormatter   certificate_length;
    private static IStreamFormatter   change_field;
    private static IStreamFormatter   check_length;
    private static IStreamFormatter   check_value;
    private static IStreamFormatter   check_value_length;
    private static IStreamFormatter   check_value_offset;
    
    private static IStreamFormatter   ciphertext_message_data;
    private static IStreamFormatter   ciphertext_message_data_delimiter;
    private static IStreamFormatter   confidentiality_session_data;

    private static IStreamFormatter   cs_old_value;
    private static IStreamFormatter   cs_new_value;  
    private static IStreamFormatter   csu; 
        
    private static IStreamFormatter   csc_5_digit;
    private static IStreamFormatter   csc_4_digit;
    private static IStreamFormatter   csc_3_digit;
    private static IStreamFormatter   csc_5_digit_verification;
    private static IStreamFormatter   csc_4_digit_verification;
    private static IStreamFormatter   csc_3_digit_verification;
    private static AStreamFormatter   csc_account_number;
    private static IStreamFormatter   csc_expiration_date;
    private static IStreamFormatter   csc_mode;
    
    private static AStreamFormatter   cvc3;
    private static IStreamFormatter   cvk_a_check_value;
    private static IStreamFormatter   cvk_b_check_value;
    private static IStreamFormatter   cvk_ab_check_value;
    private static IStreamFormatter   cvk_key_scheme;
    private static AStreamFormatter   cvv; 
    
    /**
     * A very generic field name next to several similar ones, such as data, message and
     * message_data. Check which of these a command's layout references before reusing one.
     */
    private static AStreamFormatter   data; 
    private static AStreamFormatter   dcvv;
    private static IStreamFormatter   decimalization_table;
    private static AStreamFormatter   decrypted_message;
    private static IStreamFormatter   delimiter;
    private static IStreamFormatter   delimiter2;
    private static IStreamFormatter   delimiter3;
    private static IStreamFormatter   delimiter4; 
    private static IStreamFormatter   derive_key_mode;

    private static AStreamFormatter   destination_pin_block;
    private static AStreamFormatter   destination_pin_block_ju;  
    private static IStreamFormatter   destination_pin_block_format_code;
    private static IStreamFormatter   des_key_flag_gk;
    private static IStreamFormatter   destination_pin_block_format_code_ju; 
    

    private static IStreamFormatter   application_cryptogram;
    private static IStreamFormatter   dsp_fitted;
    private static IStreamFormatter   dsp_firmware_nr;
    private static IStreamFormatter   dukpt_master_key_type;
    
    private static IStreamFormatter   emv_mac;
    private static IStreamFormatter   encryption_id;
    private static IStreamFormatter   encrypted_key;
    private static AStreamFormatter   encrypted_pin;
    private static AStreamFormatter   encrypted_message;
    private static IStreamFormatter   error_code;
    private static IStreamFormatter   ethernet_type;
    private static IStreamFormatter   excluded_pin_count;
    private static IStreamFormatter   excluded_pin_length;
    private static IStreamFormatter   excluded_pin_table;
    private static IStreamFormatter   expiration_date;
    private static IStreamFormatter   exportability;
    private static IStreamFormatter   expresspay_cryptogram;

    private static IStreamFormatter   extended_account_number_pointer;
    private static IStreamFormatter   extended_pin_block_pointer;
    private static IStreamFormatter   extended_message_text; 
    
    private static IStreamFormatter   fields_a_and_b;
    private static IStreamFormatter   fields_c_and_d;  

    private static IStreamFormatter   firmware_nr;
    private static IStreamFormatter   flag;

    private static AStreamFormatter   generic_body;
    
    private static IStreamFormatter   hash_id;
    private static IStreamFormatter   hash_length;
    private static IStreamFormatter   hash_offset; 
    private static AStreamFormatter   hmac; 
    private static AStreamFormatter   hmac_data;
    private static IStreamFormatter   hmac_key_input_format;
    private static AStreamFormatter   hmac_key_under_lmk;
    private static AStreamFormatter   hmac_key_under_zmk;
    private static IStreamFormatter   hmac_key_output_format;
    private static AStreamFormatter   hmac_key_length;
    private static IStreamFormatter   hmac_key_usage;
    private static IStreamFormatter   hmac_length;
  
    private static IStreamFormatter   io_buffer_size;
    private static IStreamFormatter   iv;
    private static IStreamFormatter   iv_fixed;
    private static IStreamFormatter   iv_rsp;
    private static AStreamFormatter   ivcvc3;
    private static IStreamFormatter   input_format_flag;

    private static IStreamFormatter   integrity_session_data;

    private static IStreamFormatter   key_block_template_length;
    private static IStreamFormatter   key_block_template;

    private static IStreamFormatter   key_block_type;  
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
    private static AStreamFormatter   message; 
    private static AStreamFormatter   message_block;
    private static AStreamFormatter   message_block_2;  
    private static AStreamFormatter   message_block_3;
    private static IStreamFormatter   message_block_number;
    private static AStreamFormatter   message_data;
    private static IStreamFormatter   message_length;
    private static IStreamFormatter   message_text;
    private static IStreamFormatter   message_type;

    // commands specific
    private static IStreamFormatter   mode;
    private static IStreamFormatter   mode_flag;
    private static IStreamFormatter   mode_of_use;
    private static IStreamFormatter   modified_export_value;
    private static IStreamFormatter   modulus_length;   

    private static IStreamFormatter   nr_optional_blocks; 
    private static IStreamFormatter   nr_tcp_sockets; 
 
    private static IStreamFormatter   oaep_enc_params;
    private static AStreamFormatter   offset;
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
    private static AStreamFormatter   pin_block;
    private static IStreamFormatter   pin_block_format_code;
    private static IStreamFormatter   pin_block_pointer;
    private static IStreamFormatter   pin_length;
    private static AStreamFormatter   pin_validation_data;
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
    private static AStreamFormatter   pvv;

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


    private static AStreamFormatter  source_encrypted_block;
    private static AStreamFormatter  source_current_pin_block_ju;
    private static AStreamFormatter  source_new_pin_block_ju;
    private static AStreamFormatter  source_pin_block;
    private static IStreamFormatter   source_pin_block_format;

    private static AStreamFormatter   track_data;  
    /**
     * A single static instance shared by all messages. Any command that uses it sees the same
     * formatter object as every other command.
     */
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
    private static AStreamFormatter  key_under_zmk;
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
     * Declared as StreamFormatterCase, not the interface. Code that needs the case-specific
     * members can use them directly through this field. The same applies to the other
     * StreamFormatterCase fields below.
     */
    private static StreamFormatterCase derive_key_mode_data;

    private static IStreamFormatter extended_msg_ri; 
    private static IStreamFormatter extended_acc_num_msg;
    private static IStreamFormatter extended_msg;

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
     * Typed as StreamFormatterContainer rather than IStreamFormatter, so the container's own
     * members are reachable without a cast.
     */
    private static StreamFormatterContainer kw;

    //Optional Data LMK HMAC key
    private static StreamFormatterCase optional_hmac_key_info_lu;

    /**
     * Typed as StreamFormatterPeek, so the peek-specific members are reachable through the field.
     * The same applies to the other StreamFormatterPeek fields below.
     */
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
     * Static like the field formatters. One request container and one response container are
     * shared by every RG7000 message instance.
     */
    private static StreamFormatterContainer response_message;

    // request & response data field mappings
    //
    private static Hashtable      request_data_field_cases;
    /**
     * Both tables are raw Hashtables, so nothing checks the key or value types at compile time and
     * every read needs a cast. Hashtable rejects null keys and null values with
     * NullPointerException, so every mapping put here must be non-null on both sides.
     */
    private static Hashtable      response_data_field_cases;
    
    /**
     * A static flag with a default of false. Changing it affects how every RG7000 message in the
     * JVM is treated, not just the current one.
     */
    private static boolean isMessageBlockTreatedAsBinary    = false;

}
