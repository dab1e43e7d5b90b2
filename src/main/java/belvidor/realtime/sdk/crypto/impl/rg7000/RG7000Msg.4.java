package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.util.Hashtable;
import belvidor.realtime.sdk.crypto.IHsmMessage;
import belvidor.realtime.sdk.message.stream.AStreamFormatter;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterPeek;
import belvidor.realtime.sdk.message.stream.StreamMessage;

/**
 * Base for RG7000 host security module messages, built on StreamMessage. The static formatters
 * below are single shared instances used by many command layouts, so changing one formatter
 * changes every command that lists it.
 */
public abstract class RG7000Msg extends StreamMessage implements IHsmMessage {

    /**
     * Shared, class-wide formatters. One instance may appear in several request and response
     * containers at once.
     */
    private static AStreamFormatter account_number;
    private static IStreamFormatter account_number_04;
    private static IStreamFormatter account_number_translate;
    private static IStreamFormatter account_number_pointer;
    private static IStreamFormatter atalla_variant;
    private static IStreamFormatter auth_para;
    private static IStreamFormatter auth_para_data_block;
    private static IStreamFormatter certificate;
    private static IStreamFormatter certificate_length;
    private static IStreamFormatter change_field;
    private static IStreamFormatter check_length;
    private static IStreamFormatter check_value;
    private static IStreamFormatter cs_old_value;
    private static IStreamFormatter cs_new_value;
    private static IStreamFormatter csc_mode;
    private static AStreamFormatter cvv;
    private static AStreamFormatter data;

    private static IStreamFormatter decimalization_table;
    private static AStreamFormatter decrypted_message;
    private static IStreamFormatter delimiter;
    private static IStreamFormatter delimiter2;
    private static IStreamFormatter delimiter3;
    private static IStreamFormatter delimiter4;
    private static AStreamFormatter destination_pin_block;
    private static IStreamFormatter destination_pin_block_format_code;
    private static IStreamFormatter dsp_fitted;
    private static IStreamFormatter dsp_firmware_nr;
    private static IStreamFormatter emv_mac;
    private static IStreamFormatter encryption_id;
    private static IStreamFormatter encrypted_key;
    private static AStreamFormatter encrypted_pin;
    private static AStreamFormatter encrypted_message;

    private static IStreamFormatter ethernet_type;
    private static IStreamFormatter excluded_pin_count;
    private static IStreamFormatter excluded_pin_length;
    private static IStreamFormatter excluded_pin_table;
    private static IStreamFormatter expiration_date;
    private static IStreamFormatter fields_a_and_b;

    private static IStreamFormatter fields_c_and_d;
    private static IStreamFormatter firmware_nr;
    private static IStreamFormatter flag;
    private static IStreamFormatter hash_id;
    private static IStreamFormatter hash_length;
    private static IStreamFormatter hash_offset;
    private static AStreamFormatter hmac;
    private static AStreamFormatter hmac_data;
    private static IStreamFormatter hmac_key_input_format;
    private static AStreamFormatter hmac_key_under_lmk;
    private static AStreamFormatter hmac_key_under_zmk;
    private static IStreamFormatter hmac_key_output_format;
    private static AStreamFormatter hmac_key_length;
    private static IStreamFormatter hmac_key_usage;
    private static IStreamFormatter hmac_length;
    private static IStreamFormatter io_buffer_size;
    private static IStreamFormatter iv;
    private static IStreamFormatter iv_rsp;

    private static IStreamFormatter input_format_flag;
    private static IStreamFormatter key_block_type;
    private static IStreamFormatter key_block_gk;
    private static IStreamFormatter key_block_version_id;
    private static IStreamFormatter key_check_value_a1;
    private static IStreamFormatter key_check_value;
    private static IStreamFormatter key_check_value_type;
    private static IStreamFormatter key_length;
    private static IStreamFormatter key_scheme_lmk;
    private static IStreamFormatter key_scheme_zmk;
    private static IStreamFormatter key_serial_number;
    private static IStreamFormatter key_type;
    private static IStreamFormatter key_type_key_pair;
    private static IStreamFormatter key_type_gk;
    private static IStreamFormatter key_type_ms;
    private static IStreamFormatter key_type_code;
    private static IStreamFormatter keyval;
    private static IStreamFormatter ksn_descriptor;
    private static IStreamFormatter mab;
    private static IStreamFormatter mac;
    private static IStreamFormatter mac_m6;
    private static IStreamFormatter mac_m8;
    private static IStreamFormatter mac_algorithm;
    private static IStreamFormatter mac_mode;
    private static IStreamFormatter mac_method;
    private static IStreamFormatter mac_residue;
    private static IStreamFormatter mac_size;
    private static IStreamFormatter maximum_pin_length;
    private static AStreamFormatter message;
    private static AStreamFormatter message_block;
    private static AStreamFormatter message_block_2;
    private static AStreamFormatter message_block_3;
    private static IStreamFormatter message_block_number;
    private static AStreamFormatter message_data;
    private static IStreamFormatter message_length;
    private static IStreamFormatter message_text;
    private static IStreamFormatter message_type;
    private static IStreamFormatter mode;
    private static IStreamFormatter mode_flag;
    private static IStreamFormatter modified_export_value;
    private static IStreamFormatter modulus_length;
    private static IStreamFormatter nr_tcp_sockets;

    private static AStreamFormatter offset;
    private static IStreamFormatter output_format_flag;
    private static IStreamFormatter pad_mode_id;
    private static IStreamFormatter padding_method;
    private static IStreamFormatter pin_eom;
    private static IStreamFormatter pin_de;
    private static IStreamFormatter pin_dg;
    private static IStreamFormatter pin_nh;
    private static IStreamFormatter pin_jg;

    /**
     * Fills req_struc with request layouts keyed by command code and rsp_struc with response
     * layouts keyed by response code. Each container lists its formatters in the order the fields
     * occur in the message, so reordering add calls changes the wire layout. Every formatter read
     * here must already be assigned; one still null at this point is added as null. Hashtable.put
     * replaces an earlier entry under the same key, so a code registered twice keeps only its last
     * layout.
     */
    private static void initDataFieldCases(Hashtable req_struc, Hashtable rsp_struc) {

        StreamFormatterContainer req_struc_fields;
        StreamFormatterContainer rsp_struc_fields;


        // A0 request. a0_mode_dependent_data follows mode, key_type and key_scheme_lmk, and the
        // optional LMK identifier and key block data come last.
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(mode);
        req_struc_fields.add(key_type);
        req_struc_fields.add(key_scheme_lmk);
        req_struc_fields.add(a0_mode_dependent_data);
        req_struc_fields.add(optional_lmk_identifier);
        req_struc_fields.add(a0_optional_thales_key_block_data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.A0_GENERATE_KEY.value, req_struc_fields);


        // response
        rsp_struc_fields = new StreamFormatterContainer();
        // A1 response. key_under_zmk_a1 and key_check_value_a1 are A1-specific formatters,
        // distinct from the plain key_under_zmk and key_check_value used by other commands.
        rsp_struc_fields.add(key_under_lmk);
        rsp_struc_fields.add(key_under_zmk_a1);
        rsp_struc_fields.add(key_check_value_a1);
        rsp_struc.put(RspCommandCode.A1_GENERATE_KEY.value, rsp_struc_fields);


        // A2 & A3 not implemented
        req_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields = new StreamFormatterContainer();


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(key_type);
        req_struc_fields.add(zmk);
        req_struc_fields.add(key_under_zmk);
        req_struc_fields.add(key_scheme_lmk);
        req_struc_fields.add(atalla_variant);
        req_struc_fields.add(optional_lmk_identifier);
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
        // Branch for data that starts with the delimiter; the flag is read straight after it.
        zmk_tmk_flag_only.add(delimiter);
        zmk_tmk_flag_only.add(zmk_tmk_flag);

        // This container is both the fallback branch and the second member of data_container.
        // Editing it changes both A8 shapes at once.
        StreamFormatterContainer zmk_data_only = new StreamFormatterContainer();
        zmk_data_only.add(zmk);
        zmk_data_only.add(key_under_lmk);
        zmk_data_only.add(key_scheme_zmk);
        zmk_data_only.add(atalla_variant);

        // The order here is wire order: the ";" and flag come before the zmk group, never after
        // it.
        StreamFormatterContainer data_container = new StreamFormatterContainer();
        data_container.add(zmk_tmk_flag_only);
        data_container.add(zmk_data_only);

        // Peeks at offset 0 for ";". When it matches, the whole data_container is used, so the
        // delimiter and flag group and then the full zmk group are all present. When it doesn't,
        // only zmk_data_only is used. For example, A8 data starting ";" carries delimiter,
        // zmk_tmk_flag, zmk, key_under_lmk, key_scheme_zmk and atalla_variant; data starting with
        // anything else carries just the last four. The same pair of containers is passed again
        // after FieldName.DELIMITER, the name tied to the delimiter that only the ";" branch
        // contains.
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
        // delimiter3 is used instead of delimiter because the same A8 request may already hold the
        // ";" delimiter from data_field. Each delimiter formatter is tied to its own FieldName
        // (DELIMITER, DELIMITER3, DELIMITER4), so reusing one would make two fields share a name.
        modified_export_value_container.add(delimiter3);
        modified_export_value_container.add(modified_export_value);

        // Same shape as data_field, but null sits where data_field names its fallback. When the
        // data at this point does not start with "&", this element contributes no fields.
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
        // delimiter4 keeps this block's marker separate from the ";" and "&" markers in the same
        // request.
        key_block_version_id_container.add(delimiter4);
        key_block_version_id_container.add(key_block_version_id);

        // Optional block keyed on "!", with null as the fallback like the "&" block above.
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
        // A8 is key_type, then the ";"-or-zmk choice, then the optional "&" block, then the
        // optional "!" block. The "&" check runs first, so an "&" block must come before a "!"
        // block.
        req_struc_fields.add(key_type);
        req_struc_fields.add(data_field);
        req_struc_fields.add(modified_export_value_format);
        req_struc_fields.add(key_block_version_id_format);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.A8_EXPORT_KEY.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // A9 response reuses key_under_zmk from the A6 request, so both stay in step with that one
        // formatter.
        rsp_struc_fields.add(key_under_zmk);
        rsp_struc_fields.add(key_check_value);
        rsp_struc.put(RspCommandCode.A9_EXPORT_KEY.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // AE request. The current key must precede the stored key because the AF response returns
        // the stored key under the current one.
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
        // AS request consists of optional LMK data only, so it may carry no fields at all.
        req_struc_fields.add(optional_data_lmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.AS_GENERATE_CVK_PAIR.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // AT response puts the CVK pair between two other formatters. Their order must match the
        // reply.
        rsp_struc_fields.add(cvk_key_scheme_peek);
        rsp_struc_fields.add(cvk_ab_pair);
        rsp_struc_fields.add(cvk_check_value_peek);
        rsp_struc.put(RspCommandCode.AT_GENERATE_CVK_PAIR.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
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
        req_struc_fields.add(excluded_pin_count);
        req_struc_fields.add(excluded_pin_length);
        req_struc_fields.add(excluded_pin_table);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.BM_LOAD_EXCLUDED_PIN_TABLE.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // BN has no response fields; the empty container still gives the response code a layout to
        // look up.
        rsp_struc.put(RspCommandCode.BN_LOAD_EXCLUDED_PIN_TABLE.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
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
        // BW uses two distinct delimiter formatters, delimiter after key_bw and delimiter2 after
        // key_type. Using the same one twice would give two fields one name.
        req_struc_fields.add(key_type_code);
        req_struc_fields.add(key_length);
        req_struc_fields.add(key_bw);
        req_struc_fields.add(delimiter);
        req_struc_fields.add(key_type);
        // Second separator in BW; it must stay delimiter2, not delimiter.
        req_struc_fields.add(delimiter2);
        req_struc_fields.add(key_scheme_zmk);
        req_struc_fields.add(key_scheme_lmk);
        req_struc_fields.add(key_check_value_type);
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
        // CA and CC take account_number_translate, while CI and G0 take account_number and the PIN
        // verify commands take account_number_04. These are separate formatters and must not be
        // swapped between commands.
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
        // CB, CD, CJ and G1 all answer with pin_length, the PIN block and the destination format
        // code, in that order.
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
        // CI request. bdk, zpk, the KSN descriptor and the key serial number precede the encrypted
        // block. The descriptor comes before the serial number it describes.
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
        // CS request. The old value and new value are split by delimiter, and the LMK identifier
        // follows the new value.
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
        req_struc_fields.add(cvk_ab);
        req_struc_fields.add(primary_account_number);
        req_struc_fields.add(expiration_date);
        req_struc_fields.add(service_code);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.CW_GENERATE_VISA_CVV.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // The cvv formatter produced by CX is the one CY takes as input, so both commands share
        // its layout.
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
        // CZ returns no fields beyond the response code.
        rsp_struc.put(RspCommandCode.CZ_VERIFY_VISA_CVV.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // DA request. offset is the last field here, but in EE it comes right after pvk. The
        // shared offset formatter must suit both positions.
        req_struc_fields.add(tpk);
        req_struc_fields.add(pvk);
        req_struc_fields.add(maximum_pin_length);
        req_struc_fields.add(pin_block);
        req_struc_fields.add(pin_block_format_code);
        req_struc_fields.add(check_length);
        req_struc_fields.add(account_number_04);
        req_struc_fields.add(decimalization_table);
        req_struc_fields.add(pin_validation_data);
        // The same offset formatter is the whole DF response, so DE output can be fed back into
        // DA, EA and EE unchanged.
        req_struc_fields.add(offset);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.DA_VERIFY_TERMINAL_PIN_IBM.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc.put(RspCommandCode.DB_VERIFY_TERMINAL_PIN_IBM.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // DC and EC end with pvki then pvv, the same order DG uses for pvki and DH returns pvv.
        req_struc_fields.add(tpk);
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
        // DE takes pin_de, one of several per-command PIN formatters (pin_de, pin_dg, pin_jg,
        // pin_nh, pin_eom). Each one is only used where listed.
        req_struc_fields.add(pvk);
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
        // DG request. The PIN sits between the key pair and the account number, and pvki comes
        // last.
        req_struc_fields.add(pvk_pair);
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
        // DW and DY share one request layout and one response layout; only their command codes
        // differ.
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
        // EB returns no fields beyond the response code.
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
        // EE request. offset comes before check_length, the reverse of DA and EA where offset is
        // last.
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
        // pin_eom is the EF response and also the JB, JD and JF responses and part of the NG
        // request, so those commands share one encrypted PIN layout.
        rsp_struc_fields.add(pin_eom);
        rsp_struc.put(RspCommandCode.EF_DERIVE_PIN_IBM.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // EI request. The optional LMK identifier and key block data go after the encoding, and EM
        // shares the same key block data formatter.
        req_struc_fields.add(key_type_key_pair);
        req_struc_fields.add(modulus_length);
        req_struc_fields.add(public_key_encoding);
        req_struc_fields.add(optional_lmk_identifier);
        req_struc_fields.add(ei_em_optional_thales_key_block_data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.EI_GENERATE_PUBLIC_PRIVATE_PAIR.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // private_key_data from this response is the first field of the EM request and the EN
        // response.
        rsp_struc_fields.add(public_key_asn1_der);
        rsp_struc_fields.add(private_key_data);
        rsp_struc.put(RspCommandCode.EJ_GENERATE_PUBLIC_PRIVATE_KEY_PAIR, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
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
        // EO, ES and EU share eo_es_eu_optional_thales_key_block_data as their last field. EO and
        // EU also share eo_eu_optional_delimiter before the LMK identifier.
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
        rsp_struc_fields.add(public_key_data_2_no_auth_data);
        rsp_struc.put(RspCommandCode.EP_IMPORT_PUBLIC_KEY.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // ES request. The length and offset fields come before the certificate they describe, and
        // the hash, signature and padding ids follow it.
        req_struc_fields.add(public_key_data_delim_auth_data);
        req_struc_fields.add(certificate_length);
        req_struc_fields.add(hash_offset);
        req_struc_fields.add(hash_length);
        req_struc_fields.add(signature_offset);
        req_struc_fields.add(signature_length);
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
        rsp_struc_fields.add(public_key_data_no_auth_data);
        rsp_struc.put(RspCommandCode.ET_VALIDATE_CERT_IMPORT_PUBLIC_KEY.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(public_key_data_no_delim_auth_data);
        req_struc_fields.add(eo_eu_optional_delimiter);
        req_struc_fields.add(optional_lmk_identifier);
        req_struc_fields.add(eo_es_eu_optional_thales_key_block_data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.EU_TRANSLATE_PUBLIC_KEY.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(public_key_data_mac_only);
        rsp_struc.put(RspCommandCode.EV_TRANSLATE_PUBLIC_KEY.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // EW request. The message data is closed by delimiter before the private key flag and key.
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
        rsp_struc_fields.add(signature);
        rsp_struc.put(RspCommandCode.EX_GENERATE_RSA_SIGNATURE.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // EY uses delimiter after the signature and delimiter2 after the message data. These are
        // two separate formatters because both occur in one request.
        req_struc_fields.add(hash_id);
        req_struc_fields.add(signature_id);
        req_struc_fields.add(pad_mode_id);
        req_struc_fields.add(signature);
        req_struc_fields.add(delimiter);
        req_struc_fields.add(message_data);
        req_struc_fields.add(delimiter2);
        req_struc_fields.add(public_key_data_no_delim_auth_data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.EY_VALIDATE_RSA_SIGNATURE.value, req_struc_fields);


        // answer (no fields)
        rsp_struc_fields = new StreamFormatterContainer();
        // EZ carries no fields.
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
        // FI, FK and FM start with flag, and flag also follows csc_mode in RY.
        req_struc_fields.add(flag);
        req_struc_fields.add(zmk);
        req_struc_fields.add(atalla_variant);
        req_struc_fields.add(optional_data_zmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.FI_GENERATE_ZEK_ZAK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // FJ returns the key for transmission, then the key for storage, then the check value.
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
        // G0 matches the CI request except that source_pin_block_format sits before the
        // destination format code.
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
        // GK request. Optional OAEP, signature and key blocks are interleaved with the fixed
        // fields. Their positions here fix where each one is read.
        req_struc_fields.add(encryption_id);
        req_struc_fields.add(pad_mode_id);
        req_struc_fields.add(optional_oaep_block);
        req_struc_fields.add(key_type_gk);
        req_struc_fields.add(optional_signature_block);
        req_struc_fields.add(key_block_gk);
        req_struc_fields.add(public_key_data_2_delim_auth_data);
        req_struc_fields.add(key_block_type);
        req_struc_fields.add(optional_key_block);

        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.GK_EXPORT_KEY_UNDER_RSA_PUBLIC_KEY, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(encrypted_key);
        rsp_struc_fields.add(signature_gl);
        rsp_struc.put(RspCommandCode.GL_EXPORT_KEY_UNDER_RSA_PUBLIC_KEY, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // GW request. message_block_3 is a separate formatter from message_block and
        // message_block_2 used by MQ and MS.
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
        // mab is the whole response for GW, MR and MT.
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
        // HB returns the TAK under TMK first, then under LMK.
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
        // HD returns the new key under the current key first, then under LMK.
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
        // IB returns the ZPK under ZMK, then under LMK, then the check value.
        rsp_struc_fields.add(zpk_under_zmk);
        rsp_struc_fields.add(zpk_under_lmk);
        rsp_struc_fields.add(check_value);
        rsp_struc.put(RspCommandCode.IB_GENERATE_ZPK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // JA request. pin_length here is the same formatter that CB, CD, CJ and G1 return.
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
        // JG takes the PIN last, after the account number, unlike JC and JE which take the PIN
        // block earlier.
        req_struc_fields.add(pin_jg);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.JG_TRANSLATE_PIN_FROM_LMK_ZPK.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // JH returns pin_block, the same formatter JC and JE take as input.
        rsp_struc_fields.add(pin_block);
        rsp_struc.put(RspCommandCode.JH_TRANSLATE_PIN_FROM_LMK_ZPK.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // mode_flag is the first field in every command that uses it (JS, JU, KQ, KU, KY, M0, M2,
        // M6, M8, NO). The mode-dependent part always follows it.
        req_struc_fields.add(mode_flag);
        req_struc_fields.add(js_modes);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.JS_ARQC_VERIFICATION.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // JT, KR and KX all answer with arpc_or_diagnostic_data.
        rsp_struc_fields.add(arpc_or_diagnostic_data);
        rsp_struc.put(RspCommandCode.JT_ARQC_VERIFICATION.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(mode_flag);
        req_struc_fields.add(ju_modes);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.JU_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // JV, KV and KZ all start with emv_mac, followed by a command-specific formatter.
        rsp_struc_fields.add(emv_mac);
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
        req_struc_fields.add(ku_modes_case_formatter);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.KU_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(emv_mac);
        rsp_struc_fields.add(kv_reencrypted_ciphertext_optional);
        rsp_struc.put(RspCommandCode.KV_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY.value, rsp_struc_fields);

        // request
        req_struc.put(CommandCode.KW_VERIFY_ARQC_GENERATE_ARPC.value, kw);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(arpc_or_diagnostic_data);
        rsp_struc.put(RspCommandCode.KX_VERIFY_ARQC_GENERATE_ARPC.value, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(mode_flag);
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
        // L0 request. The key usage and length come before the input format flag.
        req_struc_fields.add(hash_id);
        req_struc_fields.add(hmac_key_usage);
        req_struc_fields.add(hmac_key_length);
        req_struc_fields.add(hmac_key_input_format);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.L0_GENERATE_HMAC_SECRET_KEY, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(hmac_key_under_lmk);
        rsp_struc.put(RspCommandCode.L1_GENERATE_HMAC_SECRET_KEY, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // LQ request. The key under LMK is closed by delimiter before the data block.
        req_struc_fields.add(hash_id);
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
        // LS matches LQ except that the HMAC to check takes the place of hmac_length.
        req_struc_fields.add(hash_id);
        req_struc_fields.add(hmac);
        req_struc_fields.add(hmac_key_input_format);
        req_struc_fields.add(hmac_key_under_lmk);
        req_struc_fields.add(delimiter);
        req_struc_fields.add(hmac_data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.LS_VERIFY_HMAC_ON_DATA_BLOCK, req_struc_fields);


// answer no fields
        rsp_struc_fields = new StreamFormatterContainer();
        // LT carries no fields.
        rsp_struc.put(RspCommandCode.LT_VERIFY_HMAC_ON_DATA_BLOCK, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // LU request. The key under ZMK is closed by delimiter before the transport format and
        // input format.
        req_struc_fields.add(zmk);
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
        // LW lists the input format before the transport format, the reverse of LU.
        req_struc_fields.add(zmk);
        req_struc_fields.add(hmac_key_input_format);
        req_struc_fields.add(transport_format);
        req_struc_fields.add(hmac_key_under_lmk);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.LW_EXPORT_HMAC_UNDER_ZMK, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // LX returns the key under ZMK and then optional key information, which only this response
        // includes.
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
        // LZ returns the key in the same hmac_key_under_lmk formatter that LY takes.
        rsp_struc_fields.add(hmac_key_under_lmk);
        rsp_struc.put(RspCommandCode.LZ_TRANSLATE_HMAC_FROM_OLD_TO_NEW_LMK, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        // MA request: tak, then the data to MAC.
        req_struc_fields.add(tak);
        req_struc_fields.add(data);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.MA_GENERATE_MAC.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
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
        req_struc_fields.add(message_block_number);
        req_struc_fields.add(zak);
        req_struc_fields.add(iv);
        req_struc_fields.add(message_length);
        // The binary or plain choice is made once, while this table is built. The stored MQ layout
        // keeps whichever message block formatter was chosen here, regardless of later calls.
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
        // MS always takes message_block; only MQ switches to message_block_2.
        req_struc_fields.add(message_block_number);
        req_struc_fields.add(key_type_ms);
        req_struc_fields.add(key_length);
        req_struc_fields.add(message_type);
        req_struc_fields.add(key);
        req_struc_fields.add(iv);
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
        // M0 and M2 share the same leading fields and differ only in the last one: message for M0,
        // encrypted_message for M2.
        req_struc_fields.add(mode_flag);
        req_struc_fields.add(input_format_flag);
        req_struc_fields.add(output_format_flag);
        req_struc_fields.add(key_type);
        req_struc_fields.add(key);
        req_struc_fields.add(ksn_descriptor);
        req_struc_fields.add(key_serial_number);
        req_struc_fields.add(iv);
        req_struc_fields.add(message);

        req_struc.put(CommandCode.M0_ENCRYPT_DATA_BLOCK_3DES_DUKPT.value, req_struc_fields);

        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // iv_rsp is a separate formatter from the request iv.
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
        // encrypted_message is the formatter M1 returns, so M1 output can be sent straight back as
        // M2 input.
        req_struc_fields.add(encrypted_message);
        req_struc.put(CommandCode.M2_DECRYPT_DATA_BLOCK_3DES_DUKPT.value, req_struc_fields);

        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(iv_rsp);
        // decrypted_message is only used by M3.
        rsp_struc_fields.add(decrypted_message);
        rsp_struc.put(RspCommandCode.M3_DECRYPT_DATA_BLOCK_3DES_DUKPT.value, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(mode_flag);
        req_struc_fields.add(input_format_flag);
        // M6 and M8 share the same leading fields. M8 adds mac_m8 at the end, and M7 returns
        // mac_m6; these are two separate MAC formatters.
        req_struc_fields.add(mac_size);
        req_struc_fields.add(mac_algorithm);
        req_struc_fields.add(padding_method);
        req_struc_fields.add(key_type);
        req_struc_fields.add(key);
        req_struc_fields.add(message);
        req_struc.put(CommandCode.M6_GENERATE_MAC, req_struc_fields);

        // answer
        rsp_struc_fields = new StreamFormatterContainer();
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
        req_struc_fields.add(mac_m8);
        req_struc.put(CommandCode.M8_VERIFY_MAC, req_struc_fields);

        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // M9 carries no fields.
        rsp_struc.put(RspCommandCode.M9_VERIFY_MAC, rsp_struc_fields);


        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(account_number);
        req_struc_fields.add(pin_eom); // encrypted pin
        req_struc_fields.add(optional_lmk_identifier);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.NG_DECRYPT_ENCRYPTED_PIN.value, req_struc_fields);


        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // NH returns the clear PIN through pin_nh and then the reference number.
        rsp_struc_fields.add(pin_nh);
        rsp_struc_fields.add(reference_number);
        rsp_struc.put(RspCommandCode.NH_DECRYPT_ENCRYPTED_PIN.value, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        // NO request is just mode_flag.
        req_struc_fields.add(mode_flag);
        req_struc.put(CommandCode.NO_HSM_STATUS.value, req_struc_fields);

        // answer
        rsp_struc_fields = new StreamFormatterContainer();
        // The six NP fields are read in this fixed order.
        rsp_struc_fields.add(io_buffer_size);
        rsp_struc_fields.add(ethernet_type);
        rsp_struc_fields.add(nr_tcp_sockets);
        rsp_struc_fields.add(firmware_nr);
        rsp_struc_fields.add(dsp_fitted);
        rsp_struc_fields.add(dsp_firmware_nr);
        rsp_struc.put(RspCommandCode.NP_HSM_STATUS.value, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        // PM request puts scheme_id before the mode-dependent part, and the PN response is
        // mode-dependent as well.
        req_struc_fields.add(scheme_id);
        req_struc_fields.add(pm_modes);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.PM_VERIFY_DYNAMIC_CVV.value, req_struc_fields);

        // response
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(pn_modes);
        rsp_struc.put(RspCommandCode.PN_VERIFY_DYNAMIC_CVV.value, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        // terminal_key_register leads every R command request shown here (RI, RK, RQ, RU, RM, RO,
        // RS).
        req_struc_fields.add(terminal_key_register);
        req_struc_fields.add(account_number_pointer);
        req_struc_fields.add(fields_c_and_d);
        req_struc_fields.add(pin_block_pointer);
        req_struc_fields.add(message_text);
        req_struc_fields.add(extended_msg_ri);
        req_struc.put(CommandCode.RI_TRANSACTION_REQUEST_WITH_PIN_AQ.value, req_struc_fields);

        // response
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(mac_residue);
        rsp_struc_fields.add(tpk);
        rsp_struc.put(RspCommandCode.RJ_TRANSACTION_REQUEST_WITH_PIN.value, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(terminal_key_register);
        req_struc_fields.add(account_number_pointer);
        req_struc_fields.add(message_text);
        req_struc_fields.add(extended_acc_num_msg);
        req_struc.put(CommandCode.RK_TRANSACTION_REQUEST_WITHOUT_PIN.value, req_struc_fields);

        // response
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(mac_residue);
        rsp_struc.put(RspCommandCode.RL_TRANSACTION_REQUEST_WITHOUT_PIN.value, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        req_struc_fields.add(terminal_key_register);
        req_struc_fields.add(fields_a_and_b);
        req_struc_fields.add(auth_para_data_block);
        // mac_residue is both an input here and the first field of the RR response.
        req_struc_fields.add(mac_residue);
        req_struc_fields.add(message_text);
        req_struc_fields.add(extended_msg);
        req_struc.put(CommandCode.RQ_GENERATE_TRANSACTION_RESPONSE.value, req_struc_fields);

        // response
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(mac_residue);
        rsp_struc_fields.add(mac);
        // RR ends with terminal_key_register, the same formatter that leads the request.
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
        // keyval is both the RW input and the whole RX response.
        req_struc_fields.add(keyval);
        req_struc.put(CommandCode.RW_TRANSLATE_KEYVAL.value, req_struc_fields);

        // response
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(keyval);
        rsp_struc.put(RspCommandCode.RX_TRANSLATE_KEYVAL.value, rsp_struc_fields);

        // request
        req_struc_fields = new StreamFormatterContainer();
        // csc_mode is sent in RY and read back as the first field of RZ.
        req_struc_fields.add(csc_mode);
        req_struc_fields.add(flag);
        req_struc_fields.add(csc_operation_req_fields);
        // now add in table (and build case in lookup)
        req_struc.put(CommandCode.RY_AMEX_CSC.value, req_struc_fields);

        // response
        rsp_struc_fields = new StreamFormatterContainer();
        rsp_struc_fields.add(csc_mode);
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
        // RO puts zpk_or_flag and auth_para between fields_a_and_b and mac_residue.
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
        // RT carries no fields.
        rsp_struc.put(RspCommandCode.RT_CONFIRMATION.value, rsp_struc_fields);

        // response (no fields)
        rsp_struc_fields = new StreamFormatterContainer();
        // ZZ is registered with no fields, so a lookup by this code finds an empty layout.
        rsp_struc.put(RspCommandCode.ZZ.value, rsp_struc_fields);
    }

}
