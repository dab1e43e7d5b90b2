package belvidor.realtime.sdk.crypto.impl.rg7000;
import java.util.Hashtable;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.IHsmMessage;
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

/**
 * An abstract base-class containing the RG7000 message fields.
 *
 */
public abstract class RG7000Msg extends StreamMessage implements IHsmMessage {

	private static DesKeyLength zmk_length;
	public static final String END_MESSAGE_DELIMITER;

	private static AStreamFormatter account_number,
									csc_account_number,
									hmac_key_under_lmk,
									hmac_key_length,
									dcvv,
									cvc3,
									destination_pin_block_ju,
									offset_ju;

	private static IStreamFormatter account_number_04,
									account_number_translate,
									algorithm,
									arc,
									arpc,
									arqc_tc_aac,
									atalla_variant,
									atc,
									atc_5_n,
									atc_6_n,
									auth_data,
									check_value,
									check_value_length,
									check_value_offset,
									ciphertext_message_data,
									ciphertext_message_data_delimiter,
									confidentiality_session_data,
									csu,
									csc_5_digit,
									csc_4_digit,
									csc_3_digit,
									csc_5_digit_verification,
									csc_4_digit_verification,
									csc_3_digit_verification,
									csc_expiration_date,
									cvk_a_check_value,
									cvk_b_check_value,
									cvk_ab_check_value,
									cvk_key_scheme,
									delimiter,
									delimiter2,
									delimiter3,
									delimiter4,
									derive_key_mode,
									destination_pin_block_format_code,
									des_key_flag_gk,
									destination_pin_block_format_code_ju,
									application_cryptogram,
									dukpt_master_key_type,
									expiration_date,
									exportability,
									expresspay_cryptogram,
									extended_account_number_pointer,
									extended_pin_block_pointer,
									extended_message_text,
									hash_id,
									hmac_key_input_format,
									hmac_key_usage,
									iv,
									iv_fixed,
									iv_rsp,
									integrity_session_data,
									key_block_template_length,
									key_block_template,
									key_block_gk,
									key_block_version_id,
									key_check_value_type,
									key_derivation_method,
									key_offset,
									key_scheme_lmk,
									key_scheme_tmk,
									key_scheme_zmk,
									initial_key_serial_number,
									key_type,
									key_type_delimiter,
									key_type_ku,
									key_type_ky,
									key_type_ju,
									key_version_number,
									key_usage,
									ku_offset,
									ky_offset,
									lmk_id_delimiter,
									lmk_flag,
									lmk_identifier,
									mac,
									mac_m6,
									mac_m8,
									mac_message_data_ju,
									mask_generation_function,
									mgf_hash_function,
									message_length,
									message_text,
									mode_flag,
									mode_of_use,
									modified_export_value,
									nr_optional_blocks,
									oaep_enc_params,
									proprietary_auth_data,
									padding_flag,
									pan_pan_sequence_no;

	/**
	 * Builds every composite formatter from the static leaf formatters. Containers, cases and
	 * peeks keep the formatter object they are given, so each one must be assigned before it is
	 * first added. For example, check_value is built before des_key_block_fields takes it, and
	 * mode_flag before kw takes it. Anything still unassigned at that point stays null inside the
	 * composite. Formatters that are only assigned in this method take effect only once it has
	 * run.
	 */
	private static void initCompositeFields() {
		StreamFormatterContainer lmk_identifier_data = new StreamFormatterContainer();
		lmk_identifier_data.add(lmk_id_delimiter);
		lmk_identifier_data.add(lmk_identifier);
		// The LMK identifier pair is read only when '%' is the next character. When packing, the
		// choice follows whether LMK_ID_DELIMITER is set.
		optional_lmk_identifier =
			new StreamFormatterPeek(0, "%", null, lmk_identifier_data,
					null, FieldName.LMK_ID_DELIMITER.value, lmk_identifier_data, null);

		// A ';'-terminated field holding whatever authentication data the message carries, bounded
		// only by the maximum message length.
		StreamFormatterFieldVar auth_data_field =
			new StreamFormatterFieldVar(
					FieldName.AUTH_DATA.value,
					Validator.getNone(),
					getMaxMsgLength(),
					true, ';');
		// Fixed form used when the authentication data is empty: only the terminating ';' is on
		// the wire.
		StreamFormatterFieldFixed auth_data_empty_field =
			new StreamFormatterFieldFixed(
					FieldName.AUTH_DATA.value,
					";");

		// On the packing side, a value of exactly ";" selects the empty form so the separator is
		// not written twice. Any other value goes through the delimited field.
		Hashtable auth_data_cases = new Hashtable();
		auth_data_cases.put(";", auth_data_empty_field);

		StreamFormatterCase auth_data_format =
			new StreamFormatterCase(
					FieldName.AUTH_DATA.value,
					auth_data_cases,
					auth_data_field);

		// On reading, a ';' at the current position means empty authentication data. Only that
		// character is consumed. Otherwise the delimited field is read up to its ';'.
		auth_data =
			new StreamFormatterPeek(
					0, ";", null, auth_data_empty_field,
					auth_data_field, FieldName.AUTH_DATA.value,
					auth_data_format, null);

		StreamFormatterContainer private_key_data_keyblock = new StreamFormatterContainer();
		private_key_data_keyblock.add(private_key_length);
		private_key_data_keyblock.add(private_key_keyblock);

		// "FFFF" at the current position marks the key-block form: a length followed by the key
		// block. Any other text is read as the variant form. When packing, PRIVATE_KEY_LENGTH
		// being set selects the key-block form.
		private_key_data =
			new StreamFormatterPeek(0,
									"FFFF",
									null,
									private_key_data_keyblock,
									private_key_data_variant,
									FieldName.PRIVATE_KEY_LENGTH.value,
									private_key_data_keyblock,
									private_key_data_variant);

		// By default the check value is up to 16 hex characters, ended by the '\031' character.
		StreamFormatterFieldVar check_value_default_case =
			new StreamFormatterFieldVar(FieldName.CHECK_VALUE.value, Validator.getHex(), 16, true, '\031');

		// For GK the check value has no terminator and is always exactly 16 hex characters.
		StreamFormatterFieldFixed check_value_case_gk =
			new StreamFormatterFieldFixed(FieldName.CHECK_VALUE.value, Validator.getHex(), 16);
		Hashtable check_value_cases = new Hashtable();
		check_value_cases.put(CommandCode.GK_EXPORT_KEY_UNDER_RSA_PUBLIC_KEY, check_value_case_gk);

		check_value = new StreamFormatterCase(FieldName.COMMAND_CODE.value, check_value_cases, check_value_default_case);

		// Key data for every GK key type except "3401": flag, key, then check value. The check
		// value resolves to the fixed GK form.
		StreamFormatterContainer des_key_block_fields = new StreamFormatterContainer();
		des_key_block_fields.add(des_key_flag_gk);
		des_key_block_fields.add(des_key_gk);
		des_key_block_fields.add(check_value);

		StreamFormatterContainer hmac_key_block_fields = new StreamFormatterContainer();
		hmac_key_block_fields.add(hmac_key_input_format);
		hmac_key_block_fields.add(hmac_key_under_lmk);

		Hashtable key_block_gk_cases = new Hashtable();
		// Key type "3401" carries an HMAC key under the LMK instead of a DES key with a check
		// value.
		key_block_gk_cases.put("3401", hmac_key_block_fields);

		key_block_gk =
			new StreamFormatterCase(
					FieldName.KEY_TYPE_GK.value,
					key_block_gk_cases,
					des_key_block_fields);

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

		// The whole signature-generation group, including its trailing delimiter, is present only
		// when '=' is the next character.
		optional_signature_block =
			new StreamFormatterPeek(0, "=", null, optional_data_signature_generation_fields,
									null, FieldName.SIGNATURE_INDICATOR.value,
									optional_data_signature_generation_fields, null);

		StreamFormatterContainer optional_key_block_fields = new StreamFormatterContainer();
		optional_key_block_fields.add(key_block_template_length);
		optional_key_block_fields.add(key_block_template);
		optional_key_block_fields.add(key_offset);
		optional_key_block_fields.add(check_value_length);
		optional_key_block_fields.add(check_value_offset);

		Hashtable optional_key_block_cases = new Hashtable();
		optional_key_block_cases.put("02", optional_key_block_fields);

		// The template, offset and check-value fields exist only for key block type "02". No
		// formatter is given for other types.
		optional_key_block =
			new StreamFormatterCase(FieldName.KEY_BLOCK_TYPE.value,
									optional_key_block_cases,
									null);

		StreamFormatterContainer optional_key_type_fields = new StreamFormatterContainer();
		optional_key_type_fields.add(key_type_delimiter);
		optional_key_type_fields.add(key_type);

		// The key type is optional and is read only when introduced by ';'.
		optional_key_type =
			new StreamFormatterPeek(0, ";", null, optional_key_type_fields,
									null, FieldName.KEY_TYPE_DELIMITER.value,
									optional_key_type_fields, null);

		StreamFormatterContainer optional_data_zmk_fields = new StreamFormatterContainer();
		optional_data_zmk_fields.add(delimiter);
		optional_data_zmk_fields.add(key_scheme_zmk);
		optional_data_zmk_fields.add(key_scheme_lmk);
		optional_data_zmk_fields.add(key_check_value_type);

		// This group and the LMK and TMK groups below all start with ';' and differ only in their
		// second field. Each is read only when ';' comes next.
		optional_data_zmk =
			new StreamFormatterPeek(0, ";", null, optional_data_zmk_fields,
									null, FieldName.DELIMITER.value,
									optional_data_zmk_fields, null);

		StreamFormatterContainer optional_data_lmk_fields = new StreamFormatterContainer();
		optional_data_lmk_fields.add(delimiter);
		optional_data_lmk_fields.add(reserved);
		optional_data_lmk_fields.add(key_scheme_lmk);
		optional_data_lmk_fields.add(key_check_value_type);

		optional_data_lmk = new StreamFormatterPeek(0, ";", null, optional_data_lmk_fields,
									null, FieldName.DELIMITER.value,
									optional_data_lmk_fields, null);

		StreamFormatterContainer optional_data_tmk_fields = new StreamFormatterContainer();
		optional_data_tmk_fields.add(delimiter);
		optional_data_tmk_fields.add(key_scheme_tmk);
		optional_data_tmk_fields.add(key_scheme_lmk);
		optional_data_tmk_fields.add(key_check_value_type);

		optional_data_tmk =
			new StreamFormatterPeek(0, ";", null, optional_data_tmk_fields,
									null, FieldName.DELIMITER.value,
									optional_data_tmk_fields, null);

		// Shared by both IV tables below: always 16 hex characters.
		iv_fixed = new StreamFormatterFieldFixed(FieldName.IV.value, Validator.getHex(), 16);

		// Outside M0 and M2, an IV is present only for message block numbers "2" and "3". Any
		// other number gives no IV.
		Hashtable message_block_number_cases = new Hashtable();
		message_block_number_cases.put("2", iv_fixed);
		message_block_number_cases.put("3", iv_fixed);

		StreamFormatterCase iv_default =
			new StreamFormatterCase(
					FieldName.MESSAGE_BLOCK_NUMBER.value,
					message_block_number_cases,
					null);

		// For M0 and M2 the IV depends on the mode flag instead: "01" to "03" carry one, other
		// modes none.
		Hashtable iv_mode_flag_cases = new Hashtable();
		iv_mode_flag_cases.put("01", iv_fixed);
		iv_mode_flag_cases.put("02", iv_fixed);
		iv_mode_flag_cases.put("03", iv_fixed);

		StreamFormatterCase iv_m =
			new StreamFormatterCase(
					FieldName.MODE_FLAG.value,
					iv_mode_flag_cases,
					null);

		Hashtable iv_cases = new Hashtable();
		iv_cases.put(
				CommandCode.M0_ENCRYPT_DATA_BLOCK_3DES_DUKPT.value,
				iv_m);
		iv_cases.put(
				CommandCode.M2_DECRYPT_DATA_BLOCK_3DES_DUKPT.value,
				iv_m);
		// The command code is checked first, so M0 and M2 never fall through to the block-number
		// rule.
		iv = new StreamFormatterCase(FieldName.COMMAND_CODE.value, iv_cases, iv_default);

		IStreamFormatter iv_rsp_fixed = new StreamFormatterFieldFixed(FieldName.IV_RSP.value, Validator.getHex(), 16);

		// The mode flag is read back from the end of the message header
		StreamFormatterContainer subStreamCont = new StreamFormatterContainer();
		// The padding takes all but the last two header characters, so the mode flag is the final
		// two. For a 6-character header that is 4 padding plus 2 flag. The header must be at least
		// 2 characters long.
		subStreamCont.add(new StreamFormatterFieldFixed("padding", Validator.getNone(), getMsgHeaderLength() - 2));
		subStreamCont.add(new StreamFormatterFieldFixed("mode_flag", Validator.getNone(), 2));

		Hashtable iv_rsp_mode_flag_cases = new Hashtable();
		iv_rsp_mode_flag_cases.put("01", iv_rsp_fixed);
		iv_rsp_mode_flag_cases.put("02", iv_rsp_fixed);
		iv_rsp_mode_flag_cases.put("03", iv_rsp_fixed);
		// The response IV is decided by the mode flag at the end of the message header rather than
		// by a field in the body.
		iv_rsp = new StreamFormatterCaseCompositeField(FieldName.MESSAGE_HEADER.value, subStreamCont, "mode_flag",
				iv_rsp_mode_flag_cases, null);

		// Three MAC sizes: 16 or 8 hex characters, or 4 characters with no character check.
		StreamFormatterFieldFixed mac_16b_case = new StreamFormatterFieldFixed(FieldName.MAC.value, Validator.getHex(), 16);
		StreamFormatterFieldFixed mac_8b_case = new StreamFormatterFieldFixed(FieldName.MAC.value, Validator.getHex(), 8);
		StreamFormatterFieldFixed mac_4b_case = new StreamFormatterFieldFixed(FieldName.MAC.value, Validator.getNone(), 4);

		StreamFormatterContainer m7SubStreamCont = new StreamFormatterContainer();
		// The MAC size flag is the last header character: "0" means an 8-character MAC, "1" a
		// 16-character MAC, anything else none.
		m7SubStreamCont.add(new StreamFormatterFieldFixed("padding", Validator.getNone(), getMsgHeaderLength() - 1));
		m7SubStreamCont.add(new StreamFormatterFieldFixed("mac_size", Validator.getNone(), 1));

		Hashtable mac_ms_cases = new Hashtable();
		mac_ms_cases.put("0", mac_8b_case);
		mac_ms_cases.put("1", mac_16b_case);
		mac_m6 = new StreamFormatterCaseCompositeField(FieldName.MESSAGE_HEADER.value, m7SubStreamCont, "mac_size",
				mac_ms_cases, null);

		// M8 reads the size from its MAC_SIZE field. It shares the same table object with mac_m6,
		// so any entry added to that table changes both.
		mac_m8 = new StreamFormatterCase(FieldName.MAC_SIZE.value, mac_ms_cases, null);

		Hashtable mac_req_cases = new Hashtable();
		mac_req_cases.put(CommandCode.GK_EXPORT_KEY_UNDER_RSA_PUBLIC_KEY, mac_4b_case);
		mac_req_cases.put(CommandCode.ES_VALIDATE_CERT_IMPORT_PUBLIC_KEY, mac_4b_case);

		Hashtable mac_rsp_cases = new Hashtable();
		mac_rsp_cases.put(RspCommandCode.ET_VALIDATE_CERT_IMPORT_PUBLIC_KEY, mac_4b_case);

		// Responses fall back to the response code: ET gets the 4-character MAC, every other
		// response the 8-hex form.
		StreamFormatterCase mac_alternative = new StreamFormatterCase(FieldName.RESPONSE_CODE.value, mac_rsp_cases, mac_8b_case);

		// Requests for GK and ES get the 4-character MAC. Every other command code defers to the
		// response-code check above.
		mac = new StreamFormatterCase(FieldName.COMMAND_CODE.value, mac_req_cases, mac_alternative);

		StreamFormatterContainer optional_oaep_fields = new StreamFormatterContainer();
		optional_oaep_fields.add(mask_generation_function);
		optional_oaep_fields.add(mgf_hash_function);
		optional_oaep_fields.add(oaep_enc_params);
		optional_oaep_fields.add(delimiter2);

		Hashtable optional_oaep_block_cases = new Hashtable();
		optional_oaep_block_cases.put("02", optional_oaep_fields);

		// The OAEP fields and their trailing delimiter follow only for pad mode "02".
		optional_oaep_block =
			new StreamFormatterCase(FieldName.PAD_MODE_ID.value,
									optional_oaep_block_cases,
									null);

		// When the end-of-message delimiter is next, there is no signature. Otherwise the
		// signature is read.
		signature_gl =
			new StreamFormatterPeek(0,
					END_MESSAGE_DELIMITER,
					null,
					null,
					signature,
					FieldName.SIGNATURE.value,
					signature, null);

		Hashtable private_key_case = new Hashtable();
		private_key_case.put("99", private_key_data);

		// Private key data follows only when the private key flag is "99".
		private_key =
			new StreamFormatterCase(
					FieldName.PRIVATE_KEY_FLAG.value,
					private_key_case,
					null);

		// The mode 0 and mode 1 layouts are identical except that mode 1 adds the ARC after the
		// cryptogram.
		StreamFormatterContainer kq_mode_0 = new StreamFormatterContainer();
		kq_mode_0.add(scheme_id);
		kq_mode_0.add(mk_ac);
		kq_mode_0.add(pan_pan_sequence_no);
		kq_mode_0.add(atc);
		kq_mode_0.add(un);
		kq_mode_0.add(transaction_data);
		kq_mode_0.add(delimiter);
		kq_mode_0.add(arqc_tc_aac);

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

		// Mode 2 has no transaction data and no delimiter between the unpredictable number and the
		// cryptogram.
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

		// Mode flags other than "0", "1" and "2" select no further fields.
		kq_modes =
			new StreamFormatterCase(
					FieldName.MODE_FLAG.value,
					kq_mode_cases,
					null);

		// Despite the name, these three layouts are chosen by SCHEME_ID, not by the mode flag.
		StreamFormatterContainer pm_mode_0 = new StreamFormatterContainer();
		StreamFormatterContainer pm_mode_1 = new StreamFormatterContainer();
		StreamFormatterContainer pm_mode_2 = new StreamFormatterContainer();

		pm_mode_0.add(version);
		pm_mode_0.add(mk_ac);
		pm_mode_0.add(key_derivation_method);
		pm_mode_0.add(primary_account_number);
		pm_mode_0.add(expiration_date);
		pm_mode_0.add(service_code);
		pm_mode_0.add(atc_6_n);
		pm_mode_0.add(dcvv);

		pm_mode_1.add(version);
		pm_mode_1.add(mk_dcvv);
		pm_mode_1.add(key_derivation_method);
		pm_mode_1.add(primary_account_number);
		pm_mode_1.add(sequence_number);
		pm_mode_1.add(track_data);
		pm_mode_1.add(un_8_d);
		pm_mode_1.add(atc_5_n);
		pm_mode_1.add(cvc3);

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

		pm_modes =
			new StreamFormatterCase(FieldName.SCHEME_ID.value, pm_mode_cases, null);

		// The position of the end-of-message delimiter three characters ahead decides whether dcvv
		// or cvc3 is read.
		IStreamFormatter cvc_type_peek = new StreamFormatterPeek(3, END_MESSAGE_DELIMITER, dcvv, cvc3, cvc3,
				FieldName.CVC3.value, null,
										null);

		IStreamFormatter pn_diag_data_peek = new StreamFormatterPeek(0, END_MESSAGE_DELIMITER, null,
				cvc_type_peek, cvc_type_peek,
				FieldName.CVC3.value, null,
										null);

		Hashtable pn_mode_cases = new Hashtable();
		pn_mode_cases.put("01", pn_diag_data_peek);

		// The trailing CVC data is looked for only on error code "01". Other codes add no fields.
		pn_modes = new StreamFormatterCase(FieldName.ERROR_CODE.value, pn_mode_cases, null);

		StreamFormatterContainer ku_mode_0 = new StreamFormatterContainer();
		ku_mode_0.add(scheme_id);
		ku_mode_0.add(mk_smi);
		ku_mode_0.add(pan_pan_sequence_no);
		ku_mode_0.add(integrity_session_data);
		ku_mode_0.add(plaintext_message_data);
		ku_mode_0.add(delimiter);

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

		// For destination PIN block formats "34" and "35" only the account number follows. For
		// "41" and "42" the AC master key follows it as well.
		StreamFormatterContainer ku_mode_4_dest_pinblockformat_34_or_35 = new StreamFormatterContainer();
		ku_mode_4_dest_pinblockformat_34_or_35.add(account_number);

		StreamFormatterContainer ku_mode_4_dest_pinblockformat_41_or_42 = new StreamFormatterContainer();
		ku_mode_4_dest_pinblockformat_41_or_42.add(account_number);
		ku_mode_4_dest_pinblockformat_41_or_42.add(mk_ac);

		Hashtable ku_mode_4_cases = new Hashtable();
		ku_mode_4_cases.put("34", ku_mode_4_dest_pinblockformat_34_or_35);
		ku_mode_4_cases.put("35", ku_mode_4_dest_pinblockformat_34_or_35);
		ku_mode_4_cases.put("41", ku_mode_4_dest_pinblockformat_41_or_42);
		ku_mode_4_cases.put("42", ku_mode_4_dest_pinblockformat_41_or_42);

		ku_mode_4_case_formatter =
			new StreamFormatterCase(
					FieldName.DESTINATION_PIN_BLOCK_FORMAT.value,
					ku_mode_4_cases,
					null);

		// This is added last, so the per-format fields come after the destination PIN block format
		// code that selects them.
		ku_mode_4.add(ku_mode_4_case_formatter);

		Hashtable ku_mode_cases = new Hashtable();
		ku_mode_cases.put("0", ku_mode_0);
		ku_mode_cases.put("4", ku_mode_4);

		ku_modes_case_formatter =
			new StreamFormatterCase(
					FieldName.MODE_FLAG.value,
					ku_mode_cases,
					null);

		new StreamFormatterPeek(
				4,
				END_MESSAGE_DELIMITER,
				null,
				null,
				reencrypted_ciphertext_message_data,
				FieldName.EMV_MAC.value,
				reencrypted_ciphertext_message_data,
				null);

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
		// The re-encrypted ciphertext is read only when the end-of-message delimiter is not the
		// next character.
		kv_reencrypted_ciphertext_optional = kv_ciphertext_peek_0;

		IStreamFormatter diagnostic_data_fixed = new StreamFormatterFieldFixed(FieldName.DIAGNOSTIC_DATA.value,
				Validator.getNone(), 8);

		// For error code "00", whether an ARPC follows is decided by the end-of-message delimiter
		// at offset 8, with further checks at offsets 0 and 7.
		IStreamFormatter arpc_peek_7 = new StreamFormatterPeek(7, END_MESSAGE_DELIMITER, null, arpc, arpc, FieldName.ARPC.value,
										arpc, null);
		IStreamFormatter arpc_peek_0 = new StreamFormatterPeek(0, END_MESSAGE_DELIMITER, null, arpc_peek_7, arpc, FieldName.ARPC.value,
									arpc, null);
		IStreamFormatter diagnostic_data_peek_0 = new StreamFormatterPeek(0, END_MESSAGE_DELIMITER, null, null,
					diagnostic_data_fixed, FieldName.DIAGNOSTIC_DATA.value, diagnostic_data_fixed, null);
		// Offset 8 covers the 8-character ARPC or diagnostic data.
		IStreamFormatter arpc_peek = new StreamFormatterPeek(8, END_MESSAGE_DELIMITER, arpc_peek_0, arpc, null,
									FieldName.ARPC.value, arpc, null);
		// For error code "01", the 8-character diagnostic data is checked the same way at offsets
		// 8 and 0.
		IStreamFormatter diagnostic_data_peek = new StreamFormatterPeek(8, END_MESSAGE_DELIMITER, diagnostic_data_peek_0,
				diagnostic_data_fixed, null, FieldName.DIAGNOSTIC_DATA.value, diagnostic_data_fixed, null);

		Hashtable arpc_diagnostic_cases = new Hashtable();

		arpc_diagnostic_cases.put("00", arpc_peek);
		arpc_diagnostic_cases.put("01", diagnostic_data_peek);

		// Error codes other than "00" and "01" add no field here.
		arpc_or_diagnostic_data = new StreamFormatterCase(FieldName.ERROR_CODE.value, arpc_diagnostic_cases, null);

		// zmk_length is read only here. A null or non-DOUBLE value gives single-key formatters. A
		// later change to zmk_length has no effect until this method runs again.
		if (DesKeyLength.DOUBLE.equals(zmk_length)) {
			zmk = new RG7000KeyPairStreamFormatter(FieldName.ZMK);
			zmki = new RG7000KeyPairStreamFormatter(FieldName.ZMKI);
			zmk_under_zmki = new RG7000KeyPairStreamFormatter(FieldName.ZMK);
		} else {
			zmk = new RG7000KeyStreamFormatter(FieldName.ZMK);
			zmki = new RG7000KeyStreamFormatter(FieldName.ZMKI);
			zmk_under_zmki = new RG7000KeyStreamFormatter(FieldName.ZMK);
		}
		// Only the ZMK encrypted under ZMKI is marked sensitive in full. zmk and zmki keep their
		// default sensitizer.
		zmk_under_zmki.setFieldSensitizer(FieldSensitizer.getAll());

		// The length is written as hex digits: 3 digits reach 0xFFF (4095), 4 digits reach 0xFFFF
		// (65535).
		IStreamFormatter message_length_fixed_3 =
			new StreamFormatterFieldFixed(FieldName.MESSAGE_LENGTH.value, Validator.getHex(), 3);
		IStreamFormatter message_length_fixed_4 =
			new StreamFormatterFieldFixed(FieldName.MESSAGE_LENGTH.value, Validator.getHex(), 4);

		// Only GW, MS, M6 and M8 use the 4-digit length. Every other command uses 3 digits.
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

		// The mode flag is 1 hex character by default and for JS, JU, M6 and M8.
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

		// M0 and M2 use a 2-digit numeric mode flag, which matches the "01" to "03" IV keys above.
		// NO uses 2 hex characters.
		IStreamFormatter mode_flag_3 =
			new StreamFormatterFieldFixed(
					FieldName.MODE_FLAG.value,
					Validator.getN(),
					2);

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

		IStreamFormatter end_message_delimiter =
			new StreamFormatterFieldFixed(
					FieldName.END_MESSAGE_DELIMITER.value,
					Validator.getNone(), 1);

		// Up to 32 characters of trailer, read only after the end-of-message delimiter.
		IStreamFormatter message_trailer_field = new StreamFormatterFieldVar(FieldName.MESSAGE_TRAILER.value,
				Validator.getNone(), 32, false);

		StreamFormatterContainer message_trailer_container = new StreamFormatterContainer();
		message_trailer_container.add(end_message_delimiter);
		message_trailer_container.add(message_trailer_field);

		// The trailer and its delimiter are read only when the end-of-message delimiter is next.
		// Without it, nothing is consumed.
		message_trailer = new StreamFormatterPeek(0, END_MESSAGE_DELIMITER, null, message_trailer_container,
				null, FieldName.END_MESSAGE_DELIMITER.value,
				message_trailer_container, null);

		// The length prefix is 2 hex digits (at most 0xFF), and the text is further capped at 160
		// characters.
		message_text = new StreamFormatterFieldVar(FieldName.MESSAGE_TEXT.value, Validator.getNone(),
				LengthFormatter.getVarHex(2, 160), false);
		// The extended text has a 4-hex-digit length prefix, capped at 8192 (0x2000).
		extended_message_text = new StreamFormatterFieldVar(FieldName.EXTENDED_MESSAGE_TEXT.value, Validator.getNone(),
				LengthFormatter.getVarHex(4, 8192), false);

		StreamFormatterContainer extended_msg_container = new StreamFormatterContainer();
		extended_msg_container.add(delimiter);
		extended_msg_container.add(extended_message_text);
		// The peek starts two characters back and expects "00;". It matches only when the two
		// characters just read were "00" and a ';' comes next, for example after an empty
		// message_text with its 2-digit length.
		extended_msg = new StreamFormatterPeek(-2, "00;", null, extended_msg_container, null,
				FieldName.EXTENDED_MESSAGE_TEXT.value, extended_msg_container, null);

		StreamFormatterContainer extended_acc_num_msg_container = new StreamFormatterContainer();
		extended_acc_num_msg_container.add(delimiter);
		extended_acc_num_msg_container.add(extended_account_number_pointer);
		extended_acc_num_msg_container.add(extended_message_text);
		// This is the same "00;" test as extended_msg. When packing, any of the listed fields
		// being set selects the extended container.
		extended_acc_num_msg = new StreamFormatterPeek(-2, "00;", null, extended_acc_num_msg_container, null,
				new String[]{FieldName.EXTENDED_ACCOUNT_NUMBER_POINTER.value, FieldName.EXTENDED_MESSAGE_TEXT.value},
				extended_acc_num_msg_container, null);

		StreamFormatterContainer extended_msg_ri_container = new StreamFormatterContainer();
		extended_msg_ri_container.add(delimiter);
		extended_msg_ri_container.add(extended_account_number_pointer);
		extended_msg_ri_container.add(extended_pin_block_pointer);
		extended_msg_ri_container.add(extended_message_text);
		// Same test again. The pointers must appear in this order: account number, then PIN block,
		// then text.
		extended_msg_ri = new StreamFormatterPeek(-2, "00;", null, extended_msg_ri_container, null,
				new String[]{FieldName.EXTENDED_ACCOUNT_NUMBER_POINTER.value,
				FieldName.EXTENDED_PIN_BLOCK_POINTER.value, FieldName.EXTENDED_MESSAGE_TEXT.value},
				extended_msg_ri_container, null);

		IStreamFormatter zpk_or_flag_zpk = new RG7000KeyStreamFormatter(FieldName.ZPK_OR_FLAG);
		// An "L" at the current position means an LMK flag stands in place of the key. Any other
		// text is read as a ZPK. When packing, ZPK_OR_FLAG being set writes the key.
		zpk_or_flag = new StreamFormatterPeek(0, "L", null, lmk_flag,
										zpk_or_flag_zpk,
										FieldName.ZPK_OR_FLAG.value,
										zpk_or_flag_zpk,
										lmk_flag);

		StreamFormatterContainer a0_zmk_tmk_flag_container = new StreamFormatterContainer();
		a0_zmk_tmk_flag_container.add(delimiter);
		a0_zmk_tmk_flag_container.add(zmk_tmk_flag);

		StreamFormatterContainer a0_mode1_zmk_data_container = new StreamFormatterContainer();
		a0_mode1_zmk_data_container.add(zmk);
		a0_mode1_zmk_data_container.add(key_scheme_zmk);
		a0_mode1_zmk_data_container.add(atalla_variant);

		StreamFormatterContainer a0_mode1_data_container = new StreamFormatterContainer();
		a0_mode1_data_container.add(a0_zmk_tmk_flag_container);
		a0_mode1_data_container.add(a0_mode1_zmk_data_container);

		// For A0 mode 1, a ';' means the ZMK/TMK flag precedes the ZMK data. Without it only the
		// ZMK data is read.
		StreamFormatterPeek a0_mode1_data = new StreamFormatterPeek(0,
										";",
										null,
										a0_mode1_data_container,
										a0_mode1_zmk_data_container,
										FieldName.DELIMITER.value,
										a0_mode1_data_container,
										a0_mode1_zmk_data_container
										);
		StreamFormatterContainer a0_derive_key_mode_0 = new StreamFormatterContainer();
		a0_derive_key_mode_0.add(dukpt_master_key_type);
		a0_derive_key_mode_0.add(dukpt_master_key);
		a0_derive_key_mode_0.add(initial_key_serial_number);

		Hashtable derive_key_mode_cases = new Hashtable();
		derive_key_mode_cases.put("0", a0_derive_key_mode_0);

		// Only derive key mode "0" carries the DUKPT master key type, key and initial serial
		// number.
		derive_key_mode_data =
			new StreamFormatterCase(
					FieldName.DERIVE_KEY_MODE.value,
					derive_key_mode_cases,
					null);

		StreamFormatterContainer a0_modeA_data_container = new StreamFormatterContainer();
		a0_modeA_data_container.add(derive_key_mode);
		a0_modeA_data_container.add(derive_key_mode_data);

		Hashtable a0_mode_cases = new Hashtable();
		a0_mode_cases.put("1", a0_mode1_data);
		a0_mode_cases.put("A", a0_modeA_data_container);
		// Only A0 modes "1" and "A" carry mode-dependent data.
		a0_mode_dependent_data = new StreamFormatterCase(FieldName.MODE.value, a0_mode_cases, null);

		StreamFormatterContainer a0_key_block_required_fields = new StreamFormatterContainer();
		a0_key_block_required_fields.add(delimiter2);
		a0_key_block_required_fields.add(key_usage);
		a0_key_block_required_fields.add(algorithm);
		a0_key_block_required_fields.add(mode_of_use);
		a0_key_block_required_fields.add(key_version_number);
		a0_key_block_required_fields.add(exportability);
		a0_key_block_required_fields.add(nr_optional_blocks);

		StreamFormatterContainer a0_modified_export_container = new StreamFormatterContainer();
		a0_modified_export_container.add(delimiter3);
		a0_modified_export_container.add(modified_export_value);
		// The modified export value is optional inside the key block data and is introduced by
		// '&'.
		StreamFormatterPeek a0_modified_export_peek = new StreamFormatterPeek(0,
										"&",
										null,
										a0_modified_export_container,
										null,
										FieldName.DELIMITER3.value,
										a0_modified_export_container,
										null);
		StreamFormatterContainer a0_key_block_version_container = new StreamFormatterContainer();
		a0_key_block_version_container.add(delimiter4);
		a0_key_block_version_container.add(key_block_version_id);
		// The key block version is optional and is introduced by '!'. It must come after the '&'
		// group.
		StreamFormatterPeek a0_key_block_version_peek = new StreamFormatterPeek(0,
										"!",
										null,
										a0_key_block_version_container,
										null,
										FieldName.DELIMITER4.value,
										a0_key_block_version_container,
										null);

		StreamFormatterContainer a0_thales_key_block_data_container = new StreamFormatterContainer();
		a0_thales_key_block_data_container.add(a0_key_block_required_fields);
		a0_thales_key_block_data_container.add(a0_modified_export_peek);
		a0_thales_key_block_data_container.add(a0_key_block_version_peek);
		// All of the key block data, including the two optional groups, is present only when '#'
		// is next.
		a0_optional_thales_key_block_data = new StreamFormatterPeek(0,
										"#",
										null,
										a0_thales_key_block_data_container,
										null,
										FieldName.DELIMITER2.value,
										a0_thales_key_block_data_container,
										null);

		AStreamFormatter key_under_zmk_a1_field = new RG7000KeyStreamFormatter(FieldName.KEY_UNDER_ZMK_A1);
		key_under_zmk_a1_field.setFieldSensitizer(FieldSensitizer.getAll());
		// The ZMK-encrypted key is read only when the end-of-message delimiter is not found six
		// characters ahead.
		key_under_zmk_a1 = new StreamFormatterPeek(6, END_MESSAGE_DELIMITER, null, null,
										key_under_zmk_a1_field,
										FieldName.KEY_UNDER_ZMK_A1.value,
										key_under_zmk_a1_field,
										null);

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

		StreamFormatterContainer a6_key_zmk_container = new StreamFormatterContainer();
		// The scheme indicator is the first character of KEY_UNDER_ZMK, followed by up to 9999 key
		// characters.
		a6_key_zmk_container.add(new StreamFormatterFieldFixed(
				"scheme_indicator", Validator.getAn(), 1));
		a6_key_zmk_container.add(new StreamFormatterFieldVar("key", Validator
				.getNone(), 9999, true));

		Hashtable a6_scheme_indicator_table = new Hashtable();
		// Scheme "R" takes only the delimiter and key usage. Every other scheme also takes mode of
		// use, version and exportability.
		a6_scheme_indicator_table.put("R", a6_key_block_required_fields);

		StreamFormatterCase a6_scheme_indicator_case =
			new StreamFormatterCaseCompositeField(
					FieldName.KEY_UNDER_ZMK.value,
					a6_key_zmk_container,
					"scheme_indicator",
					a6_scheme_indicator_table,
					a6_key_block_non_tr31_fields);

		StreamFormatterContainer a6_thales_key_block_data_container = new StreamFormatterContainer();
		a6_thales_key_block_data_container.add(a6_scheme_indicator_case);
		a6_thales_key_block_data_container.add(nr_optional_blocks);

		// Present only when '#' follows. The optional-block count always comes after the
		// scheme-dependent fields.
		a6_optional_thales_key_block_data = new StreamFormatterPeek(0,
										"#",
										null,
										a6_thales_key_block_data_container,
										null,
										FieldName.DELIMITER2.value,
										a6_thales_key_block_data_container,
										null);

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
		// Key length "1" reads a key pair. Any other length falls back to the single-key
		// formatter.
		key_length_cases.put("1", new RG7000KeyPairStreamFormatter(FieldName.KEY));

		key_bw =
			new StreamFormatterCase(
					FieldName.KEY_LENGTH.value,
					key_length_cases,
					key);

		StreamFormatterContainer bw_thales_key_block_container = new StreamFormatterContainer();
		bw_thales_key_block_container.add(delimiter3);
		bw_thales_key_block_container.add(key_usage);
		bw_thales_key_block_container.add(mode_of_use);
		bw_thales_key_block_container.add(key_version_number);
		bw_thales_key_block_container.add(exportability);
		bw_thales_key_block_container.add(nr_optional_blocks);

		// Unlike the A0 and A6 forms, the BW key block data is keyed on DELIMITER3 when packing,
		// although '#' still introduces it.
		bw_optional_thales_key_block_data = new StreamFormatterPeek(0,
			"#", null,  bw_thales_key_block_container, null, FieldName.DELIMITER3.value,
			bw_thales_key_block_container, null);

		Hashtable account_number_cases = new Hashtable();
		// An account number of exactly 18 hex characters is used for PIN block format "04". Other
		// formats use account_number.
		IStreamFormatter account_number_04_18 =
			new StreamFormatterFieldFixed(FieldName.ACCOUNT_NUMBER.value, Validator.getHex(), 18);
		account_number_cases.put("04", account_number_04_18);

		account_number_04 =
			new StreamFormatterCase(
					FieldName.PIN_BLOCK_FORMAT_CODE.value,
					account_number_cases,
					account_number);

		Hashtable src_cases = new Hashtable();
		Hashtable dst_cases = new Hashtable();
		src_cases.put("04", account_number_04_18);
		dst_cases.put("04", account_number_04_18);

		// Both tables hold the same single "04" entry. The 18-character form is therefore used
		// when either the source or the destination format is "04", and account_number is used
		// only when neither is.
		StreamFormatterCase dst_case =
			new StreamFormatterCase(FieldName.DESTINATION_PIN_BLOCK_FORMAT.value, src_cases, account_number);

		account_number_translate =
			new StreamFormatterCase(FieldName.SOURCE_PIN_BLOCK_FORMAT.value, dst_cases, dst_case);

		// The CVK key scheme is read only when "U" is the next character.
		cvk_key_scheme_peek = new StreamFormatterPeek(0,
			"U",
			null,
			cvk_key_scheme,
			null,
			FieldName.CVK_KEY_SCHEME.value,
			cvk_key_scheme,
			null);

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

		StreamFormatterContainer ky_mode_5 = new StreamFormatterContainer();
		ky_mode_5.add(scheme_id);
		ky_mode_5.add(mk_smi);

		// Scheme "7" carries a variable-length PAN and sequence number ended by a delimiter.
		// Schemes "5" and "6" use the fixed form.
		StreamFormatterContainer ky_mode_5_scheme_id_7 = new StreamFormatterContainer();
		ky_mode_5_scheme_id_7.add(pan_pan_sequence_no_var);
		ky_mode_5_scheme_id_7.add(delimiter);

		StreamFormatterContainer ky_mode_5_scheme_id_5 = new StreamFormatterContainer();
		ky_mode_5_scheme_id_5.add(pan_pan_sequence_no);

		// In mode 5 only schemes "7" and "5" are listed, so scheme "6" adds no PAN field here.
		Hashtable ky_mode_5_cases = new Hashtable();
		ky_mode_5_cases.put("7", ky_mode_5_scheme_id_7);
		ky_mode_5_cases.put("5", ky_mode_5_scheme_id_5);

		ky_mode_5_case_formatter =
			new StreamFormatterCase(
					FieldName.SCHEME_ID.value,
					ky_mode_5_cases,
					null);
		ky_mode_5.add(ky_mode_5_case_formatter);

		ky_mode_5.add(application_cryptogram);
		ky_mode_5.add(plaintext_message_data_ju_ky);
		ky_mode_5.add(delimiter2);

		StreamFormatterContainer ky_mode_4 = new StreamFormatterContainer();
		ky_mode_4.add(scheme_id);
		ky_mode_4.add(mk_smi);

		StreamFormatterContainer ky_mode_4_scheme_id_5_6 = new StreamFormatterContainer();
		ky_mode_4_scheme_id_5_6.add(pan_pan_sequence_no);

		StreamFormatterContainer ky_mode_4_scheme_id_7 = new StreamFormatterContainer();
		ky_mode_4_scheme_id_7.add(pan_pan_sequence_no_var);
		ky_mode_4_scheme_id_7.add(delimiter);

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

		// KY and JU share this table: an 18-character account number for source format "04",
		// account_number otherwise.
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

		// As for KU, "41" and "42" add the AC master key after the account number, while "34" and
		// "35" do not.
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

		ky_mode_4.add(ky_mode_4_pin_block_case_formatter);

		// KY modes other than "4" and "5" select no fields.
		Hashtable ky_mode_cases = new Hashtable();
		ky_mode_cases.put("5", ky_mode_5);
		ky_mode_cases.put("4", ky_mode_4);

		ky_modes_case_formatter =
			new StreamFormatterCase(
					FieldName.MODE_FLAG.value,
					ky_mode_cases,
					null);

		StreamFormatterContainer kw_var_pan_container = new StreamFormatterContainer();
		kw_var_pan_container.add(pan_pan_sequence_no_var);
		kw_var_pan_container.add(delimiter);
		// Scheme "2" has the fixed PAN. Scheme "3" has the variable PAN plus delimiter. Any other
		// scheme has no PAN field.
		Hashtable kw_pan_cases = new Hashtable();
		kw_pan_cases.put("2", pan_pan_sequence_no);
		kw_pan_cases.put("3", kw_var_pan_container);

		StreamFormatterCase kw_pan = new StreamFormatterCase(FieldName.SCHEME_ID.value, kw_pan_cases, null);

		StreamFormatterContainer kw_tran_data_container = new StreamFormatterContainer();
		kw_tran_data_container.add(transaction_data);
		kw_tran_data_container.add(delimiter2);

		// Transaction data and its delimiter are present only for modes "1", "3" and "5".
		Hashtable kw_tran_data_cases = new Hashtable();
		kw_tran_data_cases.put("1", kw_tran_data_container);
		kw_tran_data_cases.put("3", kw_tran_data_container);
		kw_tran_data_cases.put("5", kw_tran_data_container);

		StreamFormatterCase kw_tran_data = new StreamFormatterCase(FieldName.MODE_FLAG.value, kw_tran_data_cases, null);

		// An ARC follows the cryptogram only in modes "1" and "2".
		Hashtable kw_arc_cases = new Hashtable();
		kw_arc_cases.put("1", arc);
		kw_arc_cases.put("2", arc);

		StreamFormatterCase kw_arc = new StreamFormatterCase(FieldName.MODE_FLAG.value, kw_arc_cases, null);

		// A CSU is present for modes "3" to "6", and proprietary authentication data only for
		// modes "3" and "4".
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

		// The mode flag comes first, so every mode-dependent case below can read it.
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

		IStreamFormatter kz_ciphertext_peek_0 = new StreamFormatterPeek(0, END_MESSAGE_DELIMITER, null, null,
				reencrypted_ciphertext_message_data, FieldName.EMV_MAC.value,
				reencrypted_ciphertext_message_data,
				null);
		kz_reencrypted_ciphertext_optional = kz_ciphertext_peek_0;

		StreamFormatterContainer optional_hmac_key_info_field_collection = new StreamFormatterContainer();
		optional_hmac_key_info_field_collection.add(hash_id);
		optional_hmac_key_info_field_collection.add(hmac_key_usage);
		optional_hmac_key_info_field_collection.add(hmac_key_length);

		Hashtable optional_hmac_key_info_lu_cases = new Hashtable();
		optional_hmac_key_info_lu_cases.put("01", optional_hmac_key_info_field_collection);
		optional_hmac_key_info_lu_cases.put("02", optional_hmac_key_info_field_collection);
		optional_hmac_key_info_lu_cases.put("03", optional_hmac_key_info_field_collection);

		// The hash ID, key usage and key length follow only for transport formats "01" to "03".
		optional_hmac_key_info_lu =
			new StreamFormatterCase(FieldName.TRANSPORT_FORMAT.value,
									optional_hmac_key_info_lu_cases,
									null);

		// For LX the same three fields are read unless the end-of-message delimiter is next. When
		// packing, any of the three being set writes them.
		optional_hmac_key_info_lx = new StreamFormatterPeek(0,
			END_MESSAGE_DELIMITER,
			null,
			null,
			optional_hmac_key_info_field_collection,
			new String[]{FieldName.HASH_ID.value, FieldName.HMAC_KEY_USAGE.value, FieldName.HMAC_KEY_LENGTH.value},
			optional_hmac_key_info_field_collection,
			null);

		StreamFormatterContainer common_csc_generation_req_fields = new StreamFormatterContainer();
		common_csc_generation_req_fields.add(csck);
		common_csc_generation_req_fields.add(csc_account_number);
		common_csc_generation_req_fields.add(csc_expiration_date);

		// This is the same container object, not a copy. Anything added to it also appears inside
		// the with-service-code variant.
		StreamFormatterContainer csc_generation_req_fields_no_service_code = common_csc_generation_req_fields;

		StreamFormatterContainer csc_generation_req_fields_with_service_code = new StreamFormatterContainer();
		csc_generation_req_fields_with_service_code.add(common_csc_generation_req_fields);
		csc_generation_req_fields_with_service_code.add(service_code);

		// Flag "0" has no service code, while flags "2" and "3" add it after the expiration date.
		Hashtable csc_generation_req_cases = new Hashtable();
		csc_generation_req_cases.put("0", csc_generation_req_fields_no_service_code);
		csc_generation_req_cases.put("2", csc_generation_req_fields_with_service_code);
		csc_generation_req_cases.put("3", csc_generation_req_fields_with_service_code);

		StreamFormatterCase csc_generation_req_fields =
			new StreamFormatterCase(
					FieldName.FLAG.value,
					csc_generation_req_cases,
					null);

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

		// CSC mode "3" generates and mode "4" verifies. Other modes add no fields.
		Hashtable csc_operation_req_cases = new Hashtable();
		csc_operation_req_cases.put("3", csc_generation_req_fields);
		csc_operation_req_cases.put("4", csc_verification_req_fields);

		csc_operation_req_fields =
			new StreamFormatterCase(
					FieldName.CSC_MODE.value,
					csc_operation_req_cases,
					null);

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
		lmk_type_sub_stream_cont.add(new StreamFormatterFieldFixed("padding",
				Validator.getNone(), getMsgHeaderLength() - 1));
		lmk_type_sub_stream_cont.add(new StreamFormatterFieldFixed("lmk_type",
				Validator.getNone(), 1));

		// LMK types "0" and "2" use the variant layout and "1" uses the key block.
		StreamFormatterContainer variant_public_key_data_1 = new StreamFormatterContainer();
		variant_public_key_data_1.add(public_key_mac);
		variant_public_key_data_1.add(public_key_asn1_der);
		variant_public_key_data_1.add(public_key_auth_data);

		// lmk_type_sub_stream_cont is shared by all the public key formatters that follow, so any
		// change to it affects every one of them.
		Hashtable lmk_type_cases_1 = new Hashtable();
		lmk_type_cases_1.put("0", variant_public_key_data_1);
		lmk_type_cases_1.put("1", public_key_keyblock);
		lmk_type_cases_1.put("2", variant_public_key_data_1);

		public_key_data_no_delim_auth_data = new StreamFormatterCaseCompositeField(FieldName.MESSAGE_HEADER.value,
				lmk_type_sub_stream_cont, "lmk_type", lmk_type_cases_1, null);

		StreamFormatterContainer variant_public_key_data_2 = new StreamFormatterContainer();
		variant_public_key_data_2.add(mac);
		variant_public_key_data_2.add(public_key_asn1_der);
		variant_public_key_data_2.add(auth_data);

		// This table has no entry for LMK type "2", so that type yields no public key data here.
		Hashtable lmk_type_cases_2_a = new Hashtable();
		lmk_type_cases_2_a.put("0", variant_public_key_data_2);
		lmk_type_cases_2_a.put("1", public_key_keyblock);

		public_key_data_delim_auth_data = new StreamFormatterCaseCompositeField(FieldName.MESSAGE_HEADER.value,
				lmk_type_sub_stream_cont, "lmk_type", lmk_type_cases_2_a, null);

		StreamFormatterContainer keyblock_public_key_data_2 = new StreamFormatterContainer();
		keyblock_public_key_data_2.add(public_key_keyblock);
		keyblock_public_key_data_2.add(delimiter3);

		// Like the previous table, but for the key block form a delimiter follows the key block.
		Hashtable lmk_type_cases_2_b = new Hashtable();
		lmk_type_cases_2_b.put("0", variant_public_key_data_2);
		lmk_type_cases_2_b.put("1", keyblock_public_key_data_2);

		public_key_data_2_delim_auth_data = new StreamFormatterCaseCompositeField(FieldName.MESSAGE_HEADER.value,
				lmk_type_sub_stream_cont, "lmk_type", lmk_type_cases_2_b, null);

		StreamFormatterContainer variant_public_key_data_3 = new StreamFormatterContainer();
		variant_public_key_data_3.add(mac);
		variant_public_key_data_3.add(public_key_asn1_der);

		Hashtable lmk_type_cases_3 = new Hashtable();
		lmk_type_cases_3.put("0", variant_public_key_data_3);
		lmk_type_cases_3.put("1", public_key_keyblock);

		public_key_data_no_auth_data = new StreamFormatterCaseCompositeField(FieldName.MESSAGE_HEADER.value,
				lmk_type_sub_stream_cont, "lmk_type", lmk_type_cases_3, null);

		StreamFormatterContainer variant_public_key_data_4 = new StreamFormatterContainer();
		variant_public_key_data_4.add(public_key_mac);

		// For LMK types "1" and "2" the key block is used. Only type "0" has the MAC on its own.
		Hashtable lmk_type_cases_4 = new Hashtable();
		lmk_type_cases_4.put("0", variant_public_key_data_4);
		lmk_type_cases_4.put("1", public_key_keyblock);
		lmk_type_cases_4.put("2", public_key_keyblock);

		public_key_data_mac_only = new StreamFormatterCaseCompositeField(FieldName.MESSAGE_HEADER.value,
				lmk_type_sub_stream_cont, "lmk_type", lmk_type_cases_4, null);

		StreamFormatterContainer variant_public_key_data_5 = new StreamFormatterContainer();
		variant_public_key_data_5.add(public_key_mac);
		variant_public_key_data_5.add(public_key_asn1_der);

		Hashtable lmk_type_cases_5 = new Hashtable();
		lmk_type_cases_5.put("0", variant_public_key_data_5);
		lmk_type_cases_5.put("1", public_key_keyblock);

		public_key_data_2_no_auth_data = new StreamFormatterCaseCompositeField(FieldName.MESSAGE_HEADER.value,
				lmk_type_sub_stream_cont, "lmk_type", lmk_type_cases_5, null);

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

		StreamFormatterContainer eo_es_eu_thales_key_block_data = new StreamFormatterContainer();
		eo_es_eu_thales_key_block_data.add(delimiter2);
		eo_es_eu_thales_key_block_data.add(mode_of_use);
		eo_es_eu_thales_key_block_data.add(key_version_number);
		eo_es_eu_thales_key_block_data.add(exportability);
		eo_es_eu_thales_key_block_data.add(nr_optional_blocks);

		eo_es_eu_optional_thales_key_block_data = new StreamFormatterPeek(0,
			"#", null,  eo_es_eu_thales_key_block_data, null, FieldName.DELIMITER2.value,
			eo_es_eu_thales_key_block_data, null);

		// The delimiter is optional and is read only when '~' is next.
		eo_eu_optional_delimiter = new StreamFormatterPeek(0, "~", null,
				delimiter, null,
				FieldName.DELIMITER.value, delimiter, null);

		// Fields shared by the three JS modes. Modes 0 and 1 add the padding flag and transaction
		// data, and mode 2 does not.
		StreamFormatterContainer js_mode_common = new StreamFormatterContainer();
		js_mode_common.add(scheme_id);
		js_mode_common.add(mk_ac);
		js_mode_common.add(pan_pan_sequence_no);
		js_mode_common.add(atc);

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

		// Fields shared by all JU modes, ending with the MAC data and its delimiter.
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

		StreamFormatterCase ju_account_number = new StreamFormatterCase(
				FieldName.SOURCE_PIN_BLOCK_FORMAT.value, account_number_ju_ky_cases, account_number);

		StreamFormatterContainer ju_mode_3 = new StreamFormatterContainer();
		ju_mode_3.add(ju_mode_common);
		ju_mode_3.add(offset_ju);
		ju_mode_3.add(key_type_ju);
		ju_mode_3.add(source_zpk);
		ju_mode_3.add(source_pin_block_format);
		ju_mode_3.add(ju_account_number);
		ju_mode_3.add(destination_pin_block_format_code_ju);

		// The current PIN block follows the new PIN block only when the destination format is "1".
		Hashtable ju_dest_pin_block_cases = new Hashtable();
		ju_dest_pin_block_cases.put("1", source_current_pin_block_ju);
		StreamFormatterCase optional_source_current_pin_block_ju =
			new StreamFormatterCase(
					FieldName.DESTINATION_PIN_BLOCK_FORMAT.value,
					ju_dest_pin_block_cases,
					null);

		// The new PIN block is always read before the optional current one.
		ju_mode_3.add(source_new_pin_block_ju);
		ju_mode_3.add(optional_source_current_pin_block_ju);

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

		ju_modes =
			new StreamFormatterCase(
					FieldName.MODE_FLAG.value,
					ju_mode_cases,
					null);

		// The last header character gives the JV mode: "1" and "2" carry ciphertext, "3" and "4" a
		// destination PIN block. Any other mode carries no field.
		StreamFormatterContainer jv_sub_stream_cont = new StreamFormatterContainer();
		jv_sub_stream_cont.add(new StreamFormatterFieldFixed("padding",
				Validator.getNone(), getMsgHeaderLength() - 1));
		jv_sub_stream_cont.add(new StreamFormatterFieldFixed("mode_flag",
				Validator.getNone(), 1));

		Hashtable jv_mode_cases = new Hashtable();
		jv_mode_cases.put("1", ciphertext_message_data);
		jv_mode_cases.put("2", ciphertext_message_data);
		jv_mode_cases.put("3", destination_pin_block_ju);
		jv_mode_cases.put("4", destination_pin_block_ju);

		jv_pin_block_or_ciphertext = new StreamFormatterCaseCompositeField(FieldName.MESSAGE_HEADER.value, jv_sub_stream_cont,
				"mode_flag", jv_mode_cases, null);
	}

}
