/*
 * Builds and sends DES key management requests to a Racal/Thales HSM: importing a key encrypted
 * under its parent KEK, exporting it under that parent, generating a random key, computing check
 * values, and translating a key to a new LMK or into the Thales key block form. Each public
 * operation follows one path: validate the DesKeyContents, reject unsupported storage scheme,
 * transport format and KEK combinations, turn the key's type, domain, length and storage scheme
 * into HSM field values, fill an RG7000Request, call sendAndReceive, check the response and error
 * codes, then write the returned values back into the contents. The storage scheme integer
 * (NO_KEY_SCHEME, USE_KEY_SCHEME or USE_TKB_FORMAT) decides whether key block fields are added and
 * which key type code and key scheme are sent. Two HSM properties are read once and cached in
 * static fields. A static table supplies the default key block mode of use for each key usage.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.util.Hashtable;

import belvidor.realtime.sdk.crypto.AKeyContents;
import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyDomain;
import belvidor.realtime.sdk.crypto.DesKeyExtendedData;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyTransportFormat;
import belvidor.realtime.sdk.crypto.DesKeyType;
import belvidor.realtime.sdk.crypto.DesKeyVariant;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesKeyImpl;
import belvidor.realtime.sdk.crypto.PinBlockFormat;
import belvidor.realtime.sdk.crypto.XCheckDigitsFailure;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoConfigError;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XCryptoImplError;
import belvidor.realtime.sdk.crypto.XInvalidConfigData;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.crypto.XKeyStorageSchemeError;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * DES key operations for Racal (RG7000 / Thales) HSMs.
 **/
public class RG7000DesKeyImpl extends ARG7000KeyImpl implements IDesKeyImpl {

	/**
	 * Key schemes are used for the key under the LMK
	 */
	public static int USE_KEY_SCHEME = 1;

	/**
	 * The key is stored in a new Thales key block format
	 */
	public static int USE_TKB_FORMAT = 2;

	/**
	 * Key schemes are not used
	 */
	public static int NO_KEY_SCHEME = 0;

	/**
	 * Sent as the key type field whenever the storage scheme is USE_TKB_FORMAT, in place of the
	 * code that getRG7000KeyType would give.
	 */
	public static final String FFF_KEY_TYPE_NOT_APPLICABLE = "FFF";

	/**
	 * Constructor
	 */
	public RG7000DesKeyImpl() {
		super();
	}

	/**
	 * @see belvidor.realtime.sdk.crypto.IDesKeyImpl#loadClear(java.lang.String,
	 *      belvidor.realtime.sdk.crypto.DesKey,
	 *      belvidor.realtime.sdk.crypto.ICryptoConnection)
	 **/
	public void loadClear(String clear_key, DesKey des_key, ICryptoConnection connection) throws XCrypto {
		// Delegates with null check digits. The four-argument overload always throws, so loading a
		// clear key is unsupported whichever overload is called.
		loadClear(clear_key, null, des_key, connection);
	}

	/**
	 * @see belvidor.realtime.sdk.crypto.IDesKeyImpl#loadClear(java.lang.String,
	 *      java.lang.String, belvidor.realtime.sdk.crypto.DesKey,
	 *      belvidor.realtime.sdk.crypto.ICryptoConnection)
	 **/
	public void loadClear(String clear_key, String check_digits, DesKey key, ICryptoConnection connection) throws XCrypto {
		// No request is built or sent; every call ends with an operation-not-supported error for
		// HsmType.RACAL.
		throw XCryptoHsmFailure.getOperationNotSupported(HsmType.RACAL, "Load clear key");
	}

	/**
	 * @see belvidor.realtime.sdk.crypto.IDesKeyImpl#loadEncrypted(java.lang.String,
	 *      java.lang.String,
	 *      belvidor.realtime.sdk.crypto.DesKey,
	 *      belvidor.realtime.sdk.crypto.ICryptoConnection)
	 **/
	public void loadEncrypted(String key_under_parent, String check_digits, DesKey key, ICryptoConnection connection) throws XCrypto {
		// All checks here run before any HSM traffic, so these fail without a request: bad
		// contents, a null cryptogram, a cryptogram whose length differs from the configured
		// length, or a TR-31 transport format on a key not stored as a key block.
		DesKeyContents contents = key.getContents();
		verifyDesKeyContents(contents);
		verifyValueUnderParent(contents, key_under_parent);
		failIfTransportFormatNotSupported(contents, "Import/Load Encrypted Value");

		// Parent checks run only when a parent name is set: both keys must agree on key block
		// storage, and a zone KEK's length must suit the ZMK length configured for the HSM.
		if (contents.getParentName() != null) {
			DesKeyContents kek_contents = contents.getParentKeyContents();
			failIfIncompatibleStorageSchemes(contents, kek_contents, "Import/Load Encrypted Value");
			failIfKekLengthIsInCompatibleWithHsmConfiguration(kek_contents, "Import/Load Encrypted Value");
		}

		// The cryptogram gets the TR-31 key block indicator when key blocks are used for
		// transport. A single length cryptogram is left as is. Any other is prefixed with the
		// scheme chosen by length and variant; for example, a double length key with the RACAL
		// variant gets the VARIANT_DOUBLE value in front.
		String key_under_zmk = prependKeySchemeZmkIndicator(key_under_parent, contents);

		String key_type = null;
		String key_scheme_lmk = null;

		// Key block storage sends key type FFF and the THALES_KEY_BLOCK scheme. Otherwise the type
		// code comes from type and domain, and the LMK scheme from length alone (ANSI_SINGLE,
		// VARIANT_DOUBLE or VARIANT_TRIPLE).
		if (USE_TKB_FORMAT == contents.getStorageScheme()) {
			key_type = FFF_KEY_TYPE_NOT_APPLICABLE;
			key_scheme_lmk = KeyScheme.THALES_KEY_BLOCK.getValue();
		}
		else {
			key_type = getRG7000KeyType(key);
			key_scheme_lmk = getKeySchemeLmk(contents.getLength()).getValue();
		}

		// Value of the parent key (KEK) under the LMK.
		String zmk = getKeyUnderLmk(contents.getParentKeyContents(false));

		RG7000Request req = new RG7000Request();
		req.putField(FieldName.COMMAND_CODE, CommandCode.A6_IMPORT_KEY);
		req.putField(FieldName.KEY_TYPE, key_type);
		req.putField(FieldName.ZMK, zmk);
		req.putField(FieldName.KEY_UNDER_ZMK, key_under_zmk);
		req.putField(FieldName.KEY_SCHEME_LMK, key_scheme_lmk);
		// The variant comes from getAtallaVariant; as defined in this class it throws
		// XSoftwareFailure for key types outside its table, such as IPEK or CUSTOM.
		req.setAtallaVariant(contents, this.getAtallaVariant(contents));

		// Key block trailer: '%' and the configured LMK identifier, then '#' and the key usage.
		// The optional block count "00" is always sent last.
		if (USE_TKB_FORMAT == contents.getStorageScheme()) {
			req.putField(FieldName.LMK_ID_DELIMITER, "%");
			req.putField(FieldName.LMK_IDENTIFIER, Pack.resize(String.valueOf(RG7000Msg.getThalesKeyBlockLmkId()), 2, '0', false));
			req.putField(FieldName.DELIMITER2, "#");
			String key_usage = getKeyUsage(key);
			req.putField(FieldName.KEY_USAGE, key_usage);
			// Mode of use, version "00" and exportability are sent only when the cryptogram is not
			// being imported as a key block. When key blocks are used for transport, those three
			// fields are omitted.
			if (!contents.shouldExportAndImportKeysUsingKeyblocks()) {
				req.putField(FieldName.MODE_OF_USE, this.getModeOfUse(contents, key_usage));
				req.putField(FieldName.KEY_VERSION_NUMBER, "00");
				req.putField(FieldName.EXPORTABILITY, this.getExportability(contents));
			}
			req.putField(FieldName.NR_OPTIONAL_BLOCKS, "00");
		}

		// processResponseAndErrorCode throws if the response command code does not fit the
		// request, or if the error code is anything other than 00 or 01, so the fields below are
		// read only from an accepted response.
		RG7000Response rsp = sendAndReceive(key, req, connection);
		processResponseAndErrorCode(req, rsp, contents);
		String key_under_lmk = rsp.getField(FieldName.KEY_UNDER_LMK);
		// The indicator is stripped so that ValueUnderKsk holds the bare cryptogram;
		// getKeyUnderLmk adds the right indicator back on later use.
		key_under_lmk = removeKeySchemeIndicator(key_under_lmk);
		String hsm_check_value = rsp.getField(FieldName.KEY_CHECK_VALUE);

		// This does nothing when the caller gave no check digits. A mismatch throws
		// XCheckDigitsFailure before any setter below runs, so the contents stay unchanged on
		// failure.
		verifyCheckDigits(check_digits, hsm_check_value, contents.getName());

		contents.setValueUnderKsk(key_under_lmk);
		// The stored value under the parent is the caller's cryptogram as supplied, without the
		// prefix added for the request.
		contents.setValueUnderParent(key_under_parent);
		contents.setCheckDigits(hsm_check_value);
	}

	/**
	 * @see belvidor.realtime.sdk.crypto.IDesKeyImpl#exportUnderParent(belvidor.realtime.sdk.crypto.DesKey,
	 *      belvidor.realtime.sdk.crypto.ICryptoConnection)
	 **/
	public String exportUnderParent(DesKey key, ICryptoConnection connection) throws XCrypto {
		// Same validation as loadEncrypted, plus failIfKekNotSupported for A8, which rejects a
		// terminal parent KEK in legacy compatibility mode without 002 separation.
		DesKeyContents contents = key.getContents();
		verifyDesKeyContents(contents);
		failIfTransportFormatNotSupported(contents, "Export Under Parent Key");

		if (contents.getParentName() != null) {
			DesKeyContents kek_contents = contents.getParentKeyContents();
			failIfIncompatibleStorageSchemes(contents, kek_contents, "Export Under Parent Key");
			failIfKekLengthIsInCompatibleWithHsmConfiguration(kek_contents, "Export Under Parent Key");
			failIfKekNotSupported(kek_contents, CommandCode.A8_EXPORT_KEY.value, "Export Under Parent Key");
		}

		String key_type = null;

		if (USE_TKB_FORMAT == contents.getStorageScheme()) {
			key_type = FFF_KEY_TYPE_NOT_APPLICABLE;
		}
		else {
			key_type = getRG7000KeyType(key);
		}

		// Includes the LMK scheme indicator where getKeyUnderLmk adds one.
		String key_under_lmk = getKeyUnderLmk(contents);

		// This is the KEK that encrypts the key being exported, taken as its value under the LMK.
		DesKeyContents parent_contents = contents.getParentKeyContents(false);
		String zmk = getKeyUnderLmk(parent_contents);

		// TR_31_KEY_BLOCK when key blocks are used for transport; otherwise chosen from the key's
		// length and variant type.
		KeyScheme key_scheme_zmk = getKeySchemeZmk(contents);

		RG7000Request req = new RG7000Request();
		req.putField(FieldName.COMMAND_CODE, CommandCode.A8_EXPORT_KEY);
		req.putField(FieldName.KEY_TYPE, key_type);
		// The ';' delimiter and ZMK_TMK_FLAG "1" are added only when the parent KEK is in the
		// terminal domain and the key is not stored as a Thales key block.
		if (parent_contents.getDomain() == DesKeyDomain.TERMINAL && USE_TKB_FORMAT != contents.getStorageScheme()) {
			req.putField(FieldName.DELIMITER, ";");
			req.putField(FieldName.ZMK_TMK_FLAG, "1");
		}

		req.putField(FieldName.ZMK, zmk);
		req.putField(FieldName.KEY_UNDER_LMK, key_under_lmk);
		req.putField(FieldName.KEY_SCHEME_ZMK, key_scheme_zmk);
		req.setAtallaVariant(contents, this.getAtallaVariant(contents));
		// '!' and a version letter from getKeyblockVersionId: A, B or C for the three TR-31
		// formats.
		if (contents.shouldExportAndImportKeysUsingKeyblocks()) {
			req.putField(FieldName.DELIMITER4, "!");
			req.putField(FieldName.KEY_BLOCK_VERSION_ID, this.getKeyblockVersionId(contents.getTransportFormat()));
		}

		RG7000Response rsp = sendAndReceive(key, req, connection);
		processResponseAndErrorCode(req, rsp, contents);
		// Export only returns the value. Nothing is written to the contents, so the stored value
		// under the parent is left as it was.
		String value_under_parent = rsp.getField(FieldName.KEY_UNDER_ZMK);

		return removeKeySchemeIndicator(value_under_parent);
	}

	/**
	 * @see belvidor.realtime.sdk.crypto.IDesKeyImpl#generate(belvidor.realtime.sdk.crypto.DesKey,
	 *      belvidor.realtime.sdk.crypto.ICryptoConnection)
	 **/
	public void generate(DesKey key, ICryptoConnection connection) throws XCrypto {
		// Same validation as exportUnderParent, with failIfKekNotSupported checked against command
		// A0.
		DesKeyContents contents = key.getContents();
		verifyDesKeyContents(contents);
		failIfTransportFormatNotSupported(contents, "Generate random value for key");

		if (contents.getParentName() != null) {
			DesKeyContents kek_contents = contents.getParentKeyContents();
			failIfIncompatibleStorageSchemes(contents, kek_contents, "Generate random value for key");
			failIfKekLengthIsInCompatibleWithHsmConfiguration(kek_contents, "Generate random value for key");
			failIfKekNotSupported(kek_contents, CommandCode.A0_GENERATE_KEY.value, "Generate random value for key");
		}

		// Mode "0" means no parent. It becomes "1" only when a parent exists, and mode "1" gates
		// the ZMK fields, the terminal flag, the Atalla variant and the key block version fields
		// below.
		String mode = "0";
		DesKeyContents parent = null;
		String zmk = null;

		DesKeyLength key_length = contents.getLength();
		String key_type = null;
		KeyScheme key_scheme_lmk = null;
		if (USE_TKB_FORMAT == contents.getStorageScheme()) {
			key_type = FFF_KEY_TYPE_NOT_APPLICABLE;
			key_scheme_lmk = KeyScheme.THALES_KEY_BLOCK;
		}
		else {
			key_type = getRG7000KeyType(key);
			key_scheme_lmk = getKeySchemeLmk(key_length);
		}

		// Computed in both modes but sent only in mode "1".
		KeyScheme key_scheme_zmk = getKeySchemeZmk(contents);

		if (contents.getParentName() != null) {
			// Any KEK outside the terminal domain that has a parent is rejected before a request
			// is built.
			if (contents.getDomain() != DesKeyDomain.TERMINAL && contents.getType() == DesKeyType.KEK) {
				// Cannot generate network KEKs (i.e., ZMKs) that have a parent KEK.
				StringBuffer sb = new StringBuffer();
				sb.append("Cannot generate random value for a network KEK that has a parent KEK.");
				throw XCryptoHsmFailure.getOperationNotSupported(HsmType.RACAL, sb.toString());
			}
			mode = "1";
			// Read from the parent key; the zmk is its value under the LMK, with an indicator
			// where getKeyUnderLmk adds one.
			parent = contents.getParentKeyContents(false);
			zmk = getKeyUnderLmk(parent);
		}

		RG7000Request req = new RG7000Request();
		req.putField(FieldName.COMMAND_CODE, CommandCode.A0_GENERATE_KEY);
		req.putField(FieldName.MODE, mode);
		req.putField(FieldName.KEY_TYPE, key_type);
		req.putField(FieldName.KEY_SCHEME_LMK, key_scheme_lmk);
		// parent is non-null whenever mode is "1", because both are set together above; the mode
		// test comes first, so parent is dereferenced only in that case.
		if (mode.equals("1") && USE_TKB_FORMAT != contents.getStorageScheme() && parent.getDomain() == DesKeyDomain.TERMINAL) {
			req.putField(FieldName.DELIMITER, ";");
			req.putField(FieldName.ZMK_TMK_FLAG, "1");
		}

		if (mode.equals("1")) {
			req.putField(FieldName.ZMK, zmk);
			req.putField(FieldName.KEY_SCHEME_ZMK, key_scheme_zmk);
			req.setAtallaVariant(contents, this.getAtallaVariant(contents));
		}
		// Unlike import, generation always sends the algorithm (D1, T2 or T3 from the length),
		// mode of use, version "00" and exportability for key block storage.
		if (USE_TKB_FORMAT == contents.getStorageScheme()) {
			req.putField(FieldName.LMK_ID_DELIMITER, "%");
			req.putField(FieldName.LMK_IDENTIFIER, Pack.resize(String.valueOf(RG7000Msg.getThalesKeyBlockLmkId()), 2, '0', false));
			req.putField(FieldName.DELIMITER2, "#");
			String key_usage = getKeyUsage(key);
			req.putField(FieldName.KEY_USAGE, key_usage);
			req.putField(FieldName.ALGORITHM, this.getAlgorithm(key_length));
			req.putField(FieldName.MODE_OF_USE, this.getModeOfUse(contents, key_usage));
			req.putField(FieldName.KEY_VERSION_NUMBER, "00");
			req.putField(FieldName.EXPORTABILITY, this.getExportability(contents));
			req.putField(FieldName.NR_OPTIONAL_BLOCKS, "00");
		}

		// Key block version fields need both a parent and TR-31 transport; without a parent there
		// is no cryptogram under a ZMK to format.
		if (mode.equals("1") && contents.shouldExportAndImportKeysUsingKeyblocks()) {
			req.putField(FieldName.DELIMITER4, "!");
			req.putField(FieldName.KEY_BLOCK_VERSION_ID, this.getKeyblockVersionId(contents.getTransportFormat()));
		}

		RG7000Response rsp = sendAndReceive(key, req, connection);
		processResponseAndErrorCode(req, rsp, contents);

		String key_under_lmk = rsp.getField(FieldName.KEY_UNDER_LMK);
		// This field can be absent, for example in mode "0" with no parent.
		String key_under_zmk = rsp.getField(FieldName.KEY_UNDER_ZMK_A1);
		String check_digits = rsp.getField(FieldName.KEY_CHECK_VALUE);

		// removeKeySchemeIndicator throws XInvalidParameter if the HSM returned no key under LMK.
		contents.setValueUnderKsk(removeKeySchemeIndicator(key_under_lmk));
		if (key_under_zmk != null) {
			contents.setValueUnderParent(removeKeySchemeIndicator(key_under_zmk));
		}
		else {
			// Clears any value under the parent left from earlier, so contents never pair a new
			// LMK value with an old parent cryptogram.
			contents.setValueUnderParent(null);
		}

		// The check value is stored as returned; nothing is compared here, unlike loadEncrypted.
		contents.setCheckDigits(check_digits);
	}

	/**
	 * Instructs the HSM to generate a key check digits value for a single length key.
	 * Returns the check digits.
	 * @param value_under_ksk
	 * @param key
	 * @param connection
	 * @return
	 * @throws XCrypto
	 */
	protected String generateCheckDigitsForSingleLengthKey(String value_under_ksk, DesKey key, ICryptoConnection connection) throws XCrypto {
		// Unlike generateCheckDigits, this returns the check value and does not store it in the
		// contents.
		DesKeyContents contents = key.getContents();
		verifyDesKeyContents(contents);
		String key_under_lmk = value_under_ksk;
		String key_length_field;
		String key_type;
		// For key block storage the length field is "F", the type is FFF, and "S" is put before
		// the caller's value, which is taken to be the bare cryptogram.
		if (USE_TKB_FORMAT == contents.getStorageScheme()) {
			if (!DesKeyLength.SINGLE.equals(contents.getLength())) {
				throw new XCryptoConfigError("Key length passed to method generateCheckDigitsForSingleLengthKey() was not SINGLE.");
			}
			key_length_field = "F";
			key_type = FFF_KEY_TYPE_NOT_APPLICABLE;
			key_under_lmk = "S" + key_under_lmk;
		}
		else {
			// This method should always be called for single-length keys ("0")
			if (value_under_ksk.length() != 16) {
				throw new XCryptoConfigError("Key length passed to method generateCheckDigitsForSingleLengthKey() was not SINGLE.");
			}
			key_length_field = "0";
			key_type = getRG7000KeyType(key);
		}

		RG7000Request req = new RG7000Request();
		req.putField(FieldName.COMMAND_CODE, CommandCode.BU_GENERATE_A_KEY_CHECK_VALUE);
		// Fixed fields: key type code "FF", both key scheme fields "0" and check value type "1".
		// Only the length, the key and the key type vary.
		req.putField(FieldName.KEY_TYPE_CODE, "FF");
		req.putField(FieldName.KEY_LENGTH, key_length_field);
		req.putField(FieldName.KEY_UNDER_LMK, key_under_lmk);
		req.putField(FieldName.KEY_TYPE_DELIMITER, ";");
		req.putField(FieldName.KEY_TYPE, key_type);
		req.putField(FieldName.DELIMITER, ";");
		req.putField(FieldName.KEY_SCHEME_ZMK, "0");
		req.putField(FieldName.KEY_SCHEME_LMK, "0");
		req.putField(FieldName.KEY_CHECK_VALUE_TYPE, "1");

		RG7000Response rsp = sendAndReceive(key, req, connection);

		String checkdigits = rsp.getField(FieldName.KEY_CHECK_VALUE);
		return checkdigits;
	}

	/**
	 * @see belvidor.realtime.sdk.crypto.IDesKeyImpl#calculateCheckDigits(belvidor.realtime.sdk.crypto.DesKey,
	 *      belvidor.realtime.sdk.crypto.ICryptoConnection)
	 **/
	public void calculateCheckDigits(DesKey key, ICryptoConnection connection) throws XCrypto {
		// Uses check value type 1, so the result goes to setCheckDigits, not setFullCheckDigits.
		generateCheckDigits(key, connection);
	}

	/**
	 * @param key
	 * @param connection
	 * @throws XCrypto
	 */
	protected void generateCheckDigits(DesKey key, ICryptoConnection connection) throws XCrypto {
		// Type 1 selects the short check digits stored by setCheckDigits.
		generateCheckDigits(key, connection, 1);
	}

	/**
	 * @param key
	 * @param connection
	 * @param check_digit_type 0 for full check digits, otherwise the short check digits are stored
	 * @throws XCrypto
	 */
	protected void generateCheckDigits(DesKey key, ICryptoConnection connection, int check_digit_type) throws XCrypto {
		DesKeyContents contents = key.getContents();
		verifyDesKeyContents(contents);

		DesKeyLength key_length = contents.getLength();
		// The key is sent with its LMK scheme indicator from getKeyUnderLmk, for example the
		// THALES_KEY_BLOCK prefix for key block storage.
		String key_under_lmk = getKeyUnderLmk(key);
		String key_length_field;
		String key_type;
		// Key block keys send length "F" and type FFF. Others send getLength's code ("0", "1" or
		// "2") and the type code from getRG7000KeyType.
		if (USE_TKB_FORMAT == contents.getStorageScheme()) {
			key_length_field = "F";
			key_type = FFF_KEY_TYPE_NOT_APPLICABLE;
		}
		else {
			key_length_field = getLength(key_length);
			key_type = getRG7000KeyType(key);
		}

		RG7000Request req = new RG7000Request();
		req.putField(FieldName.COMMAND_CODE, CommandCode.BU_GENERATE_A_KEY_CHECK_VALUE);
		req.putField(FieldName.KEY_TYPE_CODE, "FF");
		req.putField(FieldName.KEY_LENGTH, key_length_field);
		req.putField(FieldName.KEY_UNDER_LMK, key_under_lmk);
		req.putField(FieldName.KEY_TYPE_DELIMITER, ";");
		req.putField(FieldName.KEY_TYPE, key_type);
		req.putField(FieldName.DELIMITER, ";");
		req.putField(FieldName.KEY_SCHEME_ZMK, "0");
		req.putField(FieldName.KEY_SCHEME_LMK, "0");
		// The int is sent as text; for example, 0 is sent as "0" and the result is stored as full
		// check digits, while any other value is stored as the short check digits.
		req.putField(FieldName.KEY_CHECK_VALUE_TYPE, Integer.toString(check_digit_type));

		RG7000Response rsp = sendAndReceive(key, req, connection);

		String checkdigits = rsp.getField(FieldName.KEY_CHECK_VALUE);
		if (check_digit_type == 0) {
			contents.setFullCheckDigits(checkdigits);
		}
		else {
			contents.setCheckDigits(checkdigits);
		}
	}

	/**
	 * @see belvidor.realtime.sdk.crypto.IDesKeyImpl#close()
	 **/
	public void close() throws XCrypto {
		// do nothing
	}

	/**
	 * Translates the stored cryptogram with BW_TRANSLATE_KEY_FROM_OLD_TO_NEW_LMK and keeps the
	 * length-based LMK scheme. The value sent always has the indicator from
	 * prependKeySchemeLmkIndicator, with no zone KEK exception. It also skips
	 * verifyDesKeyContents. After the stored value is replaced, check digits are computed again
	 * with type 1, because the cryptogram has changed.
	 */
	public void encryptUnderNewKsk(DesKey key, ICryptoConnection crypto_connection) throws XCrypto {
		DesKeyContents key_contents = key.getContents();
		String key_type = getRG7000KeyType(key);
		DesKeyLength length = key_contents.getLength();
		String val_under_ksk = prependKeySchemeLmkIndicator(key_contents.getValueUnderKsk(), length);
		String key_length_code = getLength(length);

		// Derived from length alone, as in getKeySchemeLmk.
		String key_scheme_lmk = getKeySchemeLmk(length).toString();
		RG7000Request req = new RG7000Request(CommandCode.BW_TRANSLATE_KEY_FROM_OLD_TO_NEW_LMK);
		req.putField(FieldName.KEY_TYPE_CODE, "FF");
		req.putField(FieldName.KEY_LENGTH, key_length_code);
		req.putField(FieldName.KEY, val_under_ksk);
		req.putField(FieldName.DELIMITER, ";");
		req.putField(FieldName.KEY_TYPE, key_type);
		req.putField(FieldName.DELIMITER2, ";");
		req.putField(FieldName.KEY_SCHEME_ZMK, "0");
		req.putField(FieldName.KEY_SCHEME_LMK, key_scheme_lmk);
		req.putField(FieldName.KEY_CHECK_VALUE_TYPE, "0");

		RG7000Response rsp = sendAndReceive(key, req, crypto_connection);
		processResponseAndErrorCode(req, rsp, key_contents);

		// The translated value replaces the old one without its indicator, so later calls add the
		// indicator again.
		String translated_key = rsp.getField(FieldName.KEY);
		translated_key = removeKeySchemeIndicator(translated_key);
		key_contents.setValueUnderKsk(translated_key);

		// Recalculate the check digits for the new key
		generateCheckDigits(key, crypto_connection);
	}

	/**
	 * Moves a key into Thales key block storage with BW_TRANSLATE_KEY_FROM_OLD_TO_NEW_LMK and
	 * always asks for the THALES_KEY_BLOCK LMK scheme. If the key is already a key block, it sends
	 * length "F" and type FFF and no usage fields. Otherwise it sends the length code, type code
	 * and the usage, mode of use, version and exportability fields. On success, the storage scheme
	 * becomes USE_TKB_FORMAT.
	 */
	public void encryptUnderNewKeyblockKsk(DesKey key, ICryptoConnection crypto_connection) throws XCrypto {
		DesKeyContents key_contents = key.getContents();
		DesKeyLength length = key_contents.getLength();
		// getKeyUnderLmk sends a zone KEK with NO_KEY_SCHEME bare and prefixes the others.
		String val_under_ksk = getKeyUnderLmk(key); // includes key scheme indicator where appropriate

		String key_length_code = null;
		String key_type = null;
		if (USE_TKB_FORMAT == key_contents.getStorageScheme()) {
			key_length_code = "F";
			key_type = FFF_KEY_TYPE_NOT_APPLICABLE;
		}
		else {
			key_length_code = getLength(length);
			key_type = getRG7000KeyType(key);
		}

		RG7000Request req = new RG7000Request(CommandCode.BW_TRANSLATE_KEY_FROM_OLD_TO_NEW_LMK);
		req.putField(FieldName.KEY_TYPE_CODE, "FF");
		req.putField(FieldName.KEY_LENGTH, key_length_code);
		req.putField(FieldName.KEY, val_under_ksk);
		req.putField(FieldName.DELIMITER, ";");
		req.putField(FieldName.KEY_TYPE, key_type);
		req.putField(FieldName.DELIMITER2, ";");
		req.putField(FieldName.KEY_SCHEME_ZMK, "0");
		req.putField(FieldName.KEY_SCHEME_LMK, KeyScheme.THALES_KEY_BLOCK);
		req.putField(FieldName.KEY_CHECK_VALUE_TYPE, "0");

		// Now specify the Thales key block parameters
		req.putField(FieldName.LMK_ID_DELIMITER, "%");
		// The LMK identifier goes through Pack.resize with width 2 and pad character '0'.
		req.putField(FieldName.LMK_IDENTIFIER, Pack.resize(String.valueOf(RG7000Msg.getThalesKeyBlockLmkId()), 2, '0', false));
		if (USE_TKB_FORMAT != key_contents.getStorageScheme()) {
			req.putField(FieldName.DELIMITER3, "#");
			String key_usage = getKeyUsage(key);
			req.putField(FieldName.KEY_USAGE, key_usage);
			req.putField(FieldName.MODE_OF_USE, this.getModeOfUse(key_contents, key_usage));
			req.putField(FieldName.KEY_VERSION_NUMBER, "00");
			// Exportability is fixed to "S" here and ignores extended data, while generation and
			// import use getExportability.
			req.putField(FieldName.EXPORTABILITY, "S");
			req.putField(FieldName.NR_OPTIONAL_BLOCKS, "00");
		}

		RG7000Response rsp = sendAndReceive(key, req, crypto_connection);
		processResponseAndErrorCode(req, rsp, key_contents);

		String translated_key = rsp.getField(FieldName.KEY);
		translated_key = removeKeySchemeIndicator(translated_key);
		key_contents.setValueUnderKsk(translated_key);
		// This must be set before generateCheckDigits runs, so that the check value request takes
		// the key block branch: length "F", type FFF and the THALES_KEY_BLOCK prefix.
		key_contents.setStorageScheme(USE_TKB_FORMAT);

		// Recalculate the check digits for the new key
		generateCheckDigits(key, crypto_connection);
	}

	/**
	 * Maps each key usage code to the mode of use sent when the key's extended data gives none.
	 * Each of the 15 TKBKeyUsage constants has an entry. getDefaultModeOfUse throws for any usage
	 * not in the table.
	 */
	private static Hashtable default_tkb_mode_of_use = new Hashtable();
	static {
		default_tkb_mode_of_use.put(TKBKeyUsage.KEY_USAGE_71, TKBModeOfUse._B_ENCRYPT_DECRYPT);
		default_tkb_mode_of_use.put(TKBKeyUsage.KEY_USAGE_72, TKBModeOfUse._B_ENCRYPT_DECRYPT);
		default_tkb_mode_of_use.put(TKBKeyUsage.KEY_USAGE_73, TKBModeOfUse._N_NO_RESTRICTIONS);
		default_tkb_mode_of_use.put(TKBKeyUsage.KEY_USAGE_V1, TKBModeOfUse._C_GENERATE_VERIFY);
		default_tkb_mode_of_use.put(TKBKeyUsage.KEY_USAGE_V2, TKBModeOfUse._C_GENERATE_VERIFY);
		default_tkb_mode_of_use.put(TKBKeyUsage.KEY_USAGE_E0, TKBModeOfUse._N_NO_RESTRICTIONS);
		default_tkb_mode_of_use.put(TKBKeyUsage.KEY_USAGE_E1, TKBModeOfUse._N_NO_RESTRICTIONS);
		default_tkb_mode_of_use.put(TKBKeyUsage.KEY_USAGE_E2, TKBModeOfUse._N_NO_RESTRICTIONS);
		default_tkb_mode_of_use.put(TKBKeyUsage.KEY_USAGE_51, TKBModeOfUse._B_ENCRYPT_DECRYPT);
		default_tkb_mode_of_use.put(TKBKeyUsage.KEY_USAGE_52, TKBModeOfUse._B_ENCRYPT_DECRYPT);
		default_tkb_mode_of_use.put(TKBKeyUsage.KEY_USAGE_B0, TKBModeOfUse._N_NO_RESTRICTIONS);
		default_tkb_mode_of_use.put(TKBKeyUsage.KEY_USAGE_B1, TKBModeOfUse._N_NO_RESTRICTIONS);
		default_tkb_mode_of_use.put(TKBKeyUsage.KEY_USAGE_C0, TKBModeOfUse._C_GENERATE_VERIFY);
		default_tkb_mode_of_use.put(TKBKeyUsage.KEY_USAGE_M1, TKBModeOfUse._C_GENERATE_VERIFY);
		default_tkb_mode_of_use.put(TKBKeyUsage.KEY_USAGE_M3, TKBModeOfUse._C_GENERATE_VERIFY);
	}

	/**
	 * Two-character key usage codes sent in the KEY_USAGE field and used as keys of the default
	 * mode of use table.
	 */
	public static class TKBKeyUsage {
		public static final String KEY_USAGE_72 = "72";
		public static final String KEY_USAGE_71 = "71";
		public static final String KEY_USAGE_73 = "73";
		public static final String KEY_USAGE_V1 = "V1";
		public static final String KEY_USAGE_V2 = "V2";
		public static final String KEY_USAGE_E1 = "E1";
		public static final String KEY_USAGE_E2 = "E2";
		public static final String KEY_USAGE_E0 = "E0";
		public static final String KEY_USAGE_52 = "52";
		public static final String KEY_USAGE_51 = "51";
		public static final String KEY_USAGE_B0 = "B0";
		public static final String KEY_USAGE_C0 = "C0";
		public static final String KEY_USAGE_M1 = "M1";
		public static final String KEY_USAGE_M3 = "M3";
		public static final String KEY_USAGE_B1 = "B1";
	}

	/**
	 * Mode of use codes. The default table uses only B, C and N; the others can still be sent if
	 * extended data supplies them.
	 */
	public static class TKBModeOfUse {
		public static final String _B_ENCRYPT_DECRYPT = "B";
		public static final String _C_GENERATE_VERIFY = "C";
		public static final String _D_DECRYPT_ONLY = "D";
		public static final String _E_ENCRYPT_ONLY = "E";
		public static final String _G_GENERATE_ONLY = "G";
		public static final String _N_NO_RESTRICTIONS = "N";
		public static final String _V_VERIFY_ONLY = "V";
		public static final String _X_DERIVATION_ONLY = "X";
	}

	/**
	 * Exportability codes; getExportability falls back to ALL_EXPORT_FORMATS_PERMITTED.
	 */
	public static class TKBExportability {
		public static final String KEY_BLOCK_FORMAT_ONLY = "E";
		public static final String ALL_EXPORT_FORMATS_PERMITTED = "S"; // Default value
		public static final String NO_EXPORT_PERMITTED = "N";
	}

	/**
	 * Key block algorithm codes returned by getAlgorithm for single, double and triple length.
	 */
	public static class TKBAlgorithm {
		public static final String ALGORITHM_SINGLE_LENGTH = "D1";
		public static final String ALGORITHM_DOUBLE_LENGTH = "T2";
		public static final String ALGORITHM_TRIPLE_LENGTH = "T3";
	}

	/**
	 * Both flags stay null until first asked for; after that, the cached value is used for as long
	 * as the class is loaded.
	 */
	private static Boolean enforce_key_type_002_separation = null;
	private static Boolean rg7000_compatibility_mode = null;

	/**
	 * synchronized, so the property is read and cached once even under concurrent first calls.
	 * Boolean(String) is true only for "true" in any case; a missing property defaults to "false".
	 * Changing the property after the first call has no effect.
	 */
	public static synchronized boolean enforceKeyType002Separation() {
		if (enforce_key_type_002_separation == null) {
			enforce_key_type_002_separation = new Boolean(RG7000Msg.getHsmProperty("enforce_key_type_002_separation", "false"));
		}
		return enforce_key_type_002_separation.booleanValue();
	}

	/**
	 * Cached the same way as the separation flag. It is read only by failIfKekNotSupported.
	 */
	public static synchronized boolean isUsingRg7000CompatibilityMode() {
		if (rg7000_compatibility_mode == null) {
			rg7000_compatibility_mode = new Boolean(RG7000Msg.getHsmProperty("rg7000_compatibility_mode", "false"));
		}
		return rg7000_compatibility_mode.booleanValue();
	}

	/**
	 * A length other than SINGLE, DOUBLE or TRIPLE throws XCryptoImplError naming the length and
	 * HsmType.RACAL.
	 */
	protected String getAlgorithm(DesKeyLength length) throws XCrypto {
		if (length == DesKeyLength.SINGLE) {
			return TKBAlgorithm.ALGORITHM_SINGLE_LENGTH;
		}
		else if (length == DesKeyLength.DOUBLE) {
			return TKBAlgorithm.ALGORITHM_DOUBLE_LENGTH;
		}
		else if (length == DesKeyLength.TRIPLE) {
			return TKBAlgorithm.ALGORITHM_TRIPLE_LENGTH;
		}
		else {
			String msg = "The key length " + length.getValue() + " is not supported by the " + HsmType.RACAL.getValue() + " HSM";
			throw new XCryptoImplError(msg, HsmType.RACAL);
		}
	}

	/**
	 * Gets the HSM key type code for a DesKey, based on its type and domain.
	 * For some types the code also depends on whether key type 002 separation
	 * is enforced.
	 * 
	 * @param key
	 * @return
	 * @throws XCrypto if the key type is not supported
	 */
	protected String getRG7000KeyType(DesKey key) throws XCrypto {
		// The code depends on type and domain, and for KWP, the named custom key and KEK also on
		// the 002 separation flag. For example, a terminal KEK gives "80D" with separation and
		// "002" without, and a zone KEK gives "000". A CUSTOM key with any other unique name, or
		// an unlisted type, throws XCryptoImplError.
		DesKeyContents contents = key.getContents();
		DesKeyType type = contents.getType();
		DesKeyDomain domain = contents.getDomain();

		// Begin to decode type to value expected by HSM
		if (type == DesKeyType.KWP) {
			if (domain == DesKeyDomain.ZONE) {
				return "001";
			}
			else if (enforceKeyType002Separation()) {
				return "70D";
			}
			else {
				return "002";
			}
		}
		else if (type == DesKeyType.CUSTOM && "CUSTOM DES KEY:RTKS".equals(contents.getCustomClassUniqueName())) {
			if (domain == DesKeyDomain.ZONE) {
				return "001";
			}
			else if (enforceKeyType002Separation()) {
				return "90D";
			}
			else {
				return "002";
			}
		}
		else if (type == DesKeyType.KVP) {
			return "002";
		}
		else if (type == DesKeyType.EMK) {
			return "209";
		}
		else if (type == DesKeyType.ECK) {
			return "309";
		}
		else if (type == DesKeyType.KEK) {
			if (domain == DesKeyDomain.ZONE) {
				return "000";
			}
			else if (enforceKeyType002Separation()) {
				return "80D";
			}
			else {
				// Without key type 002 separation, terminal KEKs share type 002 with KWPs.
				return "002";
			}
		}
		else if (type == DesKeyType.BDK) {
			return "009";
		}
		else if (type == DesKeyType.CAK) {
			return "109";
		}
		else if (type == DesKeyType.KVC) {
			return "402";
		}
		else if (type == DesKeyType.KWA) {
			// KWA has no separation case: zone gives "008", and any other domain gives "003".
			if (domain == DesKeyDomain.ZONE) {
				return "008";
			}
			else {
				return "003";
			}
		}
		else if (type == DesKeyType.IPEK) {
			return "302";
		}
		else {
			String msg = "The key type " + type.getValue() + " is not supported by the " + HsmType.RACAL.getValue() + " HSM.";
			throw new XCryptoImplError(msg, HsmType.RACAL);
		}
	}

	/**
	 * Maps each listed PinBlockFormat to its two-digit HSM code; any other format throws
	 * XCryptoImplError.
	 */
	protected String getRG7000PinBlockFormat(PinBlockFormat pin_block_format) throws XCrypto {
		if (pin_block_format == PinBlockFormat.ANSI_X98) {
			return "01";
		}
		else if (pin_block_format == PinBlockFormat.DOCUTEL_1) {
			return "02";
		}
		else if (pin_block_format == PinBlockFormat.OEM_1) {
			return "03";
		}
		else if (pin_block_format == PinBlockFormat.VISA_4) {
			return "04";
		}
		else if (pin_block_format == PinBlockFormat.ISO_1) {
			return "05";
		}
		else if (pin_block_format == PinBlockFormat.EMV_STANDARD) {
			return "34";
		}
		else if (pin_block_format == PinBlockFormat.EUROPAYMC_PAYNOWPAYLATER) {
			return "35";
		}
		else if (pin_block_format == PinBlockFormat.EMV_VISA_WITHOUTCURRENTPIN) {
			return "41";
		}
		else if (pin_block_format == PinBlockFormat.EMV_VISA_WITHCURRENTPIN) {
			return "42";
		}
		else if (pin_block_format == PinBlockFormat.AS2805_3_FORMAT_8) {
			return "46";
		}
		else {
			String msg = "The PIN block format " + pin_block_format.getValue() + " is not supported by the " + HsmType.RACAL.getValue()
					+ " HSM.";
			throw new XCryptoImplError(msg, HsmType.RACAL);
		}
	}

	/**
	 * The LMK scheme depends on length only. Double and triple always get the variant schemes,
	 * whatever the key's variant type, unlike getKeySchemeZmk.
	 */
	protected static KeyScheme getKeySchemeLmk(DesKeyLength length) throws XCrypto {
		if (length == DesKeyLength.SINGLE) {
			return KeyScheme.ANSI_SINGLE;
		}
		else if (length == DesKeyLength.DOUBLE) {
			return KeyScheme.VARIANT_DOUBLE;
		}
		else if (length == DesKeyLength.TRIPLE) {
			return KeyScheme.VARIANT_TRIPLE;
		}
		else {
			String msg = "The key length " + length.getValue() + " is not supported by the " + HsmType.RACAL.getValue() + " HSM";
			throw new XCryptoImplError(msg, HsmType.RACAL);
		}
	}

	/**
	 * Key blocks for transport win over length and variant; for example, a TR-31 key gives
	 * TR_31_KEY_BLOCK even when it is double length.
	 */
	protected static KeyScheme getKeySchemeZmk(DesKeyContents contents) throws XCrypto {
		if (contents.shouldExportAndImportKeysUsingKeyblocks()) {
			return KeyScheme.TR_31_KEY_BLOCK;
		}
		else {
			return getKeySchemeZmk(contents.getLength(), contents.getVariantType());
		}
	}

	/**
	 * The RACAL variant gives VARIANT_DOUBLE or VARIANT_TRIPLE. Any other variant, including null,
	 * gives ANSI_DOUBLE or ANSI_TRIPLE. Single length is ANSI_SINGLE either way. Unknown lengths
	 * throw.
	 */
	protected static KeyScheme getKeySchemeZmk(DesKeyLength length, DesKeyVariant variant) throws XCrypto {
		if (variant == DesKeyVariant.RACAL) {
			if (length == DesKeyLength.SINGLE) {
				return KeyScheme.ANSI_SINGLE;
			}
			else if (length == DesKeyLength.DOUBLE) {
				return KeyScheme.VARIANT_DOUBLE;
			}
			else if (length == DesKeyLength.TRIPLE) {
				return KeyScheme.VARIANT_TRIPLE;
			}
			else {
				String msg = "The key length " + length.getValue() + " is not supported by the " + HsmType.RACAL.getValue() + " HSM";
				throw new XCryptoImplError(msg, HsmType.RACAL);
			}
		}
		else {
			if (length == DesKeyLength.SINGLE) {
				return KeyScheme.ANSI_SINGLE;
			}
			else if (length == DesKeyLength.DOUBLE) {
				return KeyScheme.ANSI_DOUBLE;
			}
			else if (length == DesKeyLength.TRIPLE) {
				return KeyScheme.ANSI_TRIPLE;
			}
			else {
				String msg = "The key length " + length.getValue() + " is not supported by the " + HsmType.RACAL.getValue() + " HSM";
				throw new XCryptoImplError(msg, HsmType.RACAL);
			}
		}
	}

	/**
	 * May be overridden by sub-classes.
	 * Throws XInvalidParameter if the contents are null.
	 * @param contents
	 * @throws XCrypto
	 */
	protected void verifyDesKeyContents(DesKeyContents contents) throws XCrypto {

		// Protect against configuration errors.
		if (contents == null) {
			throw new XInvalidParameter("verifyDesKeyContents", "contents", "null");
		}
		// Contents configured for another HSM type fail here with XInvalidConfigData, before any
		// request is built.
		HsmType hsm_type = contents.getHsmType();
		if (hsm_type != HsmType.RACAL) {
			throw new XInvalidConfigData(contents.getName(), "HSM type", hsm_type.getValue(), HsmType.RACAL.getValue());
		}
		// Key block requests need RG7000Msg.getThalesKeyBlockLmkId, so key block storage without
		// thales_keyblock_lmk_id is rejected up front.
		if (contents.getStorageScheme() == USE_TKB_FORMAT && !RG7000Msg.isThalesKeyBlockLmkIdConfigured()) {
			throw new XKeyStorageSchemeError(contents.getName(), Integer.toString(USE_TKB_FORMAT), null, null,
					"The key storage scheme is configured to indicate that the Thales Key Block format is used for this key. However, the HSM property thales_keyblock_lmk_id is not configured.");
		}
	}

	/**
	 * @deprecated
	 * @param contents
	 * @return
	 */
	protected static String getAtallaVariantValue(DesKeyContents contents) {
		// Reads type and domain from the contents and applies the static mapping below.
		return getAtallaVariantValue(contents.getType(), contents.getDomain());
	}

	/**
	 * @deprecated
	 * @param key_type
	 * @param domain
	 * @return
	 */
	protected static String getAtallaVariantValue(DesKeyType key_type, DesKeyDomain domain) {
		// Only KEK depends on domain: terminal gives "5" and any other domain "0". KVC, KWA, EMK
		// and ECK share "3". IPEK, CUSTOM and any other type throw XSoftwareFailure.
		if (key_type == DesKeyType.KWP) {
			return "1";
		}
		else if (key_type == DesKeyType.KVP) {
			return "4";
		}
		else if (key_type == DesKeyType.KEK) {
			if (domain == DesKeyDomain.TERMINAL) {
				return "5";
			}
			else {
				return "0";
			}
		}
		else if (key_type == DesKeyType.BDK) {
			return "8";
		}
		else if (key_type == DesKeyType.CAK) {
			return "9";
		}
		else if (key_type == DesKeyType.KVC) {
			return "3";
		}
		else if (key_type == DesKeyType.KWA) {
			return "3";
		}
		else if (key_type == DesKeyType.EMK) {
			return "3";
		}
		else if (key_type == DesKeyType.ECK) {
			return "3";
		}
		else {
			throw new XSoftwareFailure("Key type (" + key_type + " for which the Atalla variant is unknown!");
		}
	}

	/**
	 * An instance hook that subclasses can override; the request builders above call this, not the
	 * deprecated static mapping.
	 */
	protected String getAtallaVariant(DesKeyContents contents) {
		return getAtallaVariant(contents.getType(), contents.getDomain());
	}

	protected String getAtallaVariant(DesKeyType key_type, DesKeyDomain domain) {
		return getAtallaVariantValue(key_type, domain);
	}

	/**
	 * Single length values are returned as is. Others get the LMK scheme value in front; for
	 * example, a 32-character double length value becomes 33 characters, which
	 * removeKeySchemeIndicator later cuts back to 32.
	 */
	protected static String prependKeySchemeLmkIndicator(String key_under_lmk, DesKeyLength key_length) throws XCrypto {
		if (key_length == DesKeyLength.SINGLE) {
			return key_under_lmk;
		}
		return getKeySchemeLmk(key_length).getValue() + key_under_lmk;
	}

	/**
	 * When key blocks are used for transport, the TR-31 indicator is added whatever the length, so
	 * single length keys are prefixed too in that case.
	 */
	protected static String prependKeySchemeZmkIndicator(String key_under_zmk, DesKeyContents contents) throws XCrypto {
		DesKeyLength length = contents.getLength();
		if (contents.shouldExportAndImportKeysUsingKeyblocks()) {
			return KeyScheme.TR_31_KEY_BLOCK.getValue() + key_under_zmk;
		}
		else {
			if (length == DesKeyLength.SINGLE) {
				return key_under_zmk;
			}
			return getKeySchemeZmk(length, contents.getVariantType()).getValue() + key_under_zmk;
		}
	}

	/**
	 * Only a zone KEK with NO_KEY_SCHEME is sent bare. Key block storage gets the THALES_KEY_BLOCK
	 * prefix, and every other case goes by length. For example, a double length terminal KEK with
	 * NO_KEY_SCHEME is still prefixed.
	 */
	protected static String getKeyUnderLmk(DesKeyContents contents) throws XCrypto {
		if (contents.getType() == DesKeyType.KEK && contents.getStorageScheme() == NO_KEY_SCHEME && contents.getDomain() == DesKeyDomain.ZONE) {
			return contents.getValueUnderKsk();
		}
		else if (contents.getStorageScheme() == USE_TKB_FORMAT) {
			return KeyScheme.THALES_KEY_BLOCK.getValue() + contents.getValueUnderKsk();
		}
		else {
			return prependKeySchemeLmkIndicator(contents.getValueUnderKsk(), contents.getLength());
		}
	}

	protected String getKeyUnderLmk(DesKey key) throws XCrypto {
		// The key wrapper adds nothing; the contents alone decide the result.
		return getKeyUnderLmk(key.getContents());
	}

	protected String removeKeySchemeIndicator(String key_string) throws XCrypto {
		if (key_string == null) {
			// verifyParameterNotNull throws here, so the code below never sees null.
			verifyParameterNotNull("removeKeySchemeIndicator", "key_string", key_string);
		}
		// A leading S or R is always dropped, whatever the length, which also covers key block
		// values of variable length.
		if (key_string.startsWith("S") || key_string.startsWith("R")) {
			return key_string.substring(1);
		}
		else {
			// Check length to determine whether a key scheme indicator is present.
			int length = key_string.length();

			// If a key scheme indicator is present the length will be 16+1, 32+1
			// or 48+1. Otherwise it will be the same as the length of the
			// encrypted value (single, double or triple length).
			if (length == 17 || length == 33 || length == 49) {
				// One extra character on a 16, 32 or 48 length is taken as the indicator; for
				// example, 33 characters are cut to the last 32.
				return key_string.substring(1);
			}
			else if (length == 16 || length == 32 || length == 48) {
				return key_string;
			}
			else {
				// Any length that is neither a bare cryptogram nor one with a single indicator is
				// rejected.
				throw new XInvalidInput("removeKeySchemeIndicator() received a key string of invalid length.");
			}
		}
	}

	/**
	 * Verifies that the check digits provided by the caller, if any, match those calculated
	 * by the HSM.
	 * Throws XCheckDigitsFailure if the supplied and generated check digits do not match.
	 * Check digit strings of 12 or 32 characters are reduced to two groups of 6
	 * separated by a space before comparing.
	 * @param supplied
	 * @param returned
	 * @param key_name
	 * @throws XCrypto
	 */
	protected void verifyCheckDigits(String supplied, String returned, String key_name) throws XCrypto {

		// Only do anything if both values are not null. This allows calling
		// with null values in cases where check values are not supplied.
		if (supplied != null && returned != null) {

			// A 12-character value becomes two groups of 6: "123456789012" turns into "123456
			// 789012". A 32-character value keeps characters 0 to 5 and 16 to 21. Once a
			// 12-character value becomes 13 characters, the 32 check cannot apply to it.
			if (supplied.length() == 12) {
				supplied = supplied.substring(0, 6) + " " + supplied.substring(6, 12);
			}
			if (returned.length() == 12) {
				returned = returned.substring(0, 6) + " " + returned.substring(6, 12);
			}
			if (supplied.length() == 32) {
				supplied = supplied.substring(0, 6) + " " + supplied.substring(16, 22);
			}
			if (returned.length() == 32) {
				returned = returned.substring(0, 6) + " " + returned.substring(16, 22);
			}

			// Comparison is left to CheckDigits.isEquivalentTo on the normalised strings, so a
			// 6-character value is compared as given.
			CheckDigits cd_supplied = new CheckDigits(supplied);
			CheckDigits cd_returned = new CheckDigits(returned);

			if (!cd_supplied.isEquivalentTo(cd_returned)) {
				// The exception carries the normalised strings, not the values as they were passed
				// in.
				throw new XCheckDigitsFailure(key_name, supplied, returned);
			}
		}
	}

	/**
	 * getClass gives the runtime class, so a subclass's name appears in the reported method name.
	 */
	protected void verifyParameterNotNull(String method_name, String parameter_name, Object parameter) {
		if (parameter == null) {
			String class_name = getClass().getName();
			method_name = class_name + "." + method_name;

			throw new XInvalidParameter(method_name, parameter_name, null);
		}
	}

	/**
	 * Throws XInvalidParameter for a null cryptogram. When key blocks are not used for transport,
	 * the length derived from the cryptogram must equal the configured key length, so a
	 * 32-character cryptogram for a SINGLE key fails with XInvalidData.
	 */
	protected void verifyValueUnderParent(DesKeyContents key_contents, String key_under_parent) throws XInvalidData, XKeyLengthError {

		if (key_under_parent == null) {
			throw new XInvalidParameter("verifyValueUnderParent", "key_under_parent", key_under_parent);
		}
		if (!key_contents.shouldExportAndImportKeysUsingKeyblocks()) {
			DesKeyLength configured_length = key_contents.getLength();
			DesKeyLength cryptogram_length = DesKeyLength.getFromCryptogram(key_under_parent);
			if (cryptogram_length != configured_length) {
				throw new XInvalidData(key_contents.getName(), "key under parent", "invalid cryptogram length", "<unknown>");
			}
			if (cryptogram_length == DesKeyLength.INVALID) {
				throw new XKeyLengthError(key_contents.getName(), cryptogram_length, null, "<unknown>");
			}
		}
	}

	protected static void processErrorCode(CommandCode command_code, ErrorCode error_code, DesKeyContents contents) throws XCrypto {
		// Passes a null PIN block format, so the format is taken from the contents when they are
		// given.
		processErrorCode(command_code, error_code, null, contents);
	}

	protected static void processErrorCode(CommandCode command_code, ErrorCode error_code, PinBlockFormat pin_block_format,
			DesKeyContents contents) throws XCrypto {

		// Error codes 00 and 01 both return normally; callers of verification commands must tell
		// success from failure by the code themselves.
		if (error_code == ErrorCode._00_NO_ERRORS || error_code == ErrorCode._01_VERIFICATION_FAILURE) {
			// in the case of verify command, 01 indicates that the ENTIRE verify was performed but
			// verification was not successful.
			return;
		}

		String name = null;
		DesKeyLength length = null;
		// Without contents, the name and length in any exception are null. A PIN block format
		// passed in explicitly takes precedence over the one in the contents.
		if (contents != null) {
			name = contents.getName();
			length = contents.getLength();
			if (pin_block_format == null) {
				pin_block_format = contents.getPinBlockFormat();
			}
		}

		// Error codes 02 and 27 both become XKeyLengthError with the key's name and length. Every
		// other code goes to the more general handler.
		if (error_code == ErrorCode._02_INVALID_KEY_LENGTH_FOR_OP) {
			throw new XKeyLengthError(name, length);
		}
		else if (error_code == ErrorCode._27_INCOMPATIBLE_KEY_LENGTH) {
			throw new XKeyLengthError(name, length);
		}
		else {
			// The cast makes Java choose an overload that takes AKeyContents; called with
			// DesKeyContents, it would resolve back to this same method and call itself.
			processErrorCode(command_code, error_code, pin_block_format, (AKeyContents) contents);
		}
	}

	protected static void processResponseAndErrorCode(RG7000Request req, RG7000Response rsp, DesKeyContents contents) throws XCrypto {
		// The response command code is checked before the error code, so a mismatched response
		// fails before its error code is read.
		processResponseCode(req.getCommandCode(), rsp.getRspCommandCode());
		processErrorCode(req.getCommandCode(), rsp.getErrorCode(), contents);
	}

	protected static void processResponseAndErrorCode(RG7000Request req, RG7000Response rsp, PinBlockFormat pin_block_format,
			DesKeyContents contents) throws XCrypto {
		// Same order as the overload above, with the caller's PIN block format passed through.
		processResponseCode(req.getCommandCode(), rsp.getRspCommandCode());
		processErrorCode(req.getCommandCode(), rsp.getErrorCode(), pin_block_format, contents);
	}

	/**
	 * @param pan
	 * @param padding_char
	 * @return Formatted PAN.
	 */
	protected String formatPan(String pan, char padding_char) {
		// remove check digit
		pan = pan.substring(0, pan.length() - 1);
		// resize to 12 precision
		pan = Pack.resize(pan, 12, padding_char, false);
		return pan;
	}

	/**
	 * @param pan
	 * @param pin_block_format
	 * @return Formatted PAN.
	 */
	protected String formatPan(String pan, PinBlockFormat pin_block_format) {
		// VISA_4 drops the check digit and resizes to 18 with 'F' padding. Every other format,
		// including null, uses formatPan(pan, '0') with width 12. Both paths throw
		// StringIndexOutOfBoundsException for an empty PAN.
		if (pin_block_format == PinBlockFormat.VISA_4) {
			// Remove the right-most check digit from the PAN
			pan = pan.substring(0, pan.length() - 1);
			// Resize to an 18 digit value, padding with 'F's
			return Pack.resize(pan, 18, 'F', false);
		}
		else {
			return formatPan(pan, '0');
		}
	}

	/**
	 * Applies only the KEK length check; storage scheme agreement is not checked here. Nothing
	 * happens for a key without a parent.
	 */
	protected void failIfParentIncompatibleWithHsmConfig(DesKeyContents contents_of_key_being_used, String operation_being_attempted)
			throws XCrypto {

		if (contents_of_key_being_used.getParentName() != null) {
			DesKeyContents kek_contents = contents_of_key_being_used.getParentKeyContents();
			failIfKekLengthIsInCompatibleWithHsmConfiguration(kek_contents, operation_being_attempted);
		}
	}

	protected void failIfKekLengthIsInCompatibleWithHsmConfiguration(DesKeyContents zmk_contents, String operation_description)
			throws XCrypto {

		if (zmk_contents.getDomain() == DesKeyDomain.TERMINAL) {
			// Terminal KEKs are not checked
			return;
		}

		// The ZMK length configured for the HSM is compared with the KEK's own length.
		DesKeyLength configured_length = RG7000Msg.getZmkLength();
		DesKeyLength actual_zmk_length = zmk_contents.getLength();

		// With USE_KEY_SCHEME, only a single length ZMK on an HSM configured for double length is
		// rejected. For example, a double length ZMK with a single length configuration passes.
		if (zmk_contents.getStorageScheme() == USE_KEY_SCHEME) {
			if (actual_zmk_length.equals(DesKeyLength.SINGLE) && configured_length.equals(DesKeyLength.DOUBLE)) {
				StringBuffer sb = new StringBuffer();
				sb.append(operation_description);
				sb.append(": Single length ZMK but HSM configured for double length ZMKs.");
				throw XCryptoHsmFailure.getOperationNotSupported(HsmType.RACAL, sb.toString());
			}
		}
		else if (zmk_contents.getStorageScheme() == NO_KEY_SCHEME) {
			// The length configured on the HSM must always match the actual length
			// for legacy keys (key scheme is not used)
			if (!configured_length.equals(actual_zmk_length)) {
				StringBuffer sb = new StringBuffer();
				sb.append(operation_description);
				sb.append(": No storage scheme, ZMK length (" + actual_zmk_length + ") mismatch with configured ZMK length on HSM ("
						+ configured_length + ").");
				throw XCryptoHsmFailure.getOperationNotSupported(HsmType.RACAL, sb.toString());
			}
		}
		else if (zmk_contents.getStorageScheme() != USE_TKB_FORMAT) {
			StringBuffer sb = new StringBuffer();
			sb.append("The storage scheme indicator for key ");
			sb.append(zmk_contents.getName());
			sb.append(" has an invalid value of ");
			sb.append(zmk_contents.getStorageScheme());
			throw new XCryptoConfigError(sb.toString());
		}
	}

	protected static void failIfTransportFormatNotSupported(DesKeyContents key_contents, String operation_description) throws XCrypto {

		// TR-31 transport is allowed only with key block storage; for example, USE_KEY_SCHEME with
		// TR_31_2010_CMAC is rejected.
		if (key_contents.getStorageScheme() != USE_TKB_FORMAT && DesKeyTransportFormat.isTR31(key_contents.getTransportFormat())) {
			StringBuffer sb = new StringBuffer();
			sb.append(operation_description);
			sb.append(": Use of a TR-31 transport format is not allowed for keys that don't use the Thales key block format.");
			throw XCryptoHsmFailure.getOperationNotSupported(HsmType.RACAL, sb.toString());
		}
	}

	protected static void failIfIncompatibleStorageSchemes(DesKeyContents key1, DesKeyContents key2, String operation_description)
			throws XCrypto {

		// The two keys must either both use Thales key block storage or both not. Which of the
		// other two schemes each uses does not matter here.
		if (key1.getStorageScheme() == USE_TKB_FORMAT && key2.getStorageScheme() != USE_TKB_FORMAT) {
			StringBuffer sb = new StringBuffer();
			sb.append("Storage scheme incompatibility.");
			sb.append(" Key '" + key1.getName() + "' uses the Thales key block format, but the key '" + key2.getName() + "' does not.");
			throw new XKeyStorageSchemeError(key1.getName(), Integer.toString(key1.getStorageScheme()), null, operation_description, sb
					.toString());
		}
		else if (key1.getStorageScheme() != USE_TKB_FORMAT && key2.getStorageScheme() == USE_TKB_FORMAT) {
			StringBuffer sb = new StringBuffer();
			sb.append("Storage scheme incompatibility.");
			sb.append(" Key '" + key2.getName() + "' uses the Thales key block format, but the key '" + key1.getName() + "' does not.");
			throw new XKeyStorageSchemeError(key1.getName(), Integer.toString(key1.getStorageScheme()), null, operation_description, sb
					.toString());
		}
	}

	protected static void failIfKekNotSupported(DesKeyContents kek_contents, String command, String operation_description)
			throws XCrypto {

		// All four conditions must hold: a terminal KEK, no 002 separation, compatibility mode on,
		// and no key block storage. Turning on separation or key block storage avoids the
		// rejection.
		if (kek_contents.getDomain() == DesKeyDomain.TERMINAL && !enforceKeyType002Separation()
				&& isUsingRg7000CompatibilityMode() && kek_contents.getStorageScheme() != USE_TKB_FORMAT) {

			StringBuffer sb = new StringBuffer();
			sb.append(operation_description);
			sb.append(": TMK not supported for command " + command + " on a Legacy RG7000 HSM.");
			throw XCryptoHsmFailure.getOperationNotSupported(HsmType.RACAL, sb.toString());
		}
	}

	protected String getExportability(DesKeyContents contents) {

		// The extended data's Thales exportability wins; with no extended data or no value, the
		// result is "S".
		DesKeyExtendedData extended_data = contents.getExtendedData();
		String exportability = null;
		if (extended_data != null) {
			exportability = extended_data.getThalesExportability();
		}
		if (exportability == null) {
			return TKBExportability.ALL_EXPORT_FORMATS_PERMITTED;
		}
		else {
			return exportability;
		}
	}

	/**
	 * Returns A, B or C for the three TR-31 formats and null for any other format.
	 */
	protected String getKeyblockVersionId(DesKeyTransportFormat transport_format) {
		if (transport_format == DesKeyTransportFormat.TR_31_2005_CBC) {
			return "A";
		}
		else if (transport_format == DesKeyTransportFormat.TR_31_2010_CMAC) {
			return "B";
		}
		else if (transport_format == DesKeyTransportFormat.TR_31_2010_CBC) {
			return "C";
		}
		return null;
	}

	/**
	 * "0", "1" or "2" for single, double or triple length, and null for any other length,
	 * including null.
	 */
	protected String getLength(DesKeyLength length) {
		if (DesKeyLength.SINGLE.equals(length)) {
			return "0";
		}
		else if (DesKeyLength.DOUBLE.equals(length)) {
			return "1";
		}
		else if (DesKeyLength.TRIPLE.equals(length)) {
			return "2";
		}
		else {
			return null;
		}
	}

	/**
	 * The extended data's mode of use wins; otherwise the default table is used, based on the key
	 * usage.
	 */
	protected String getModeOfUse(DesKeyContents contents, String key_usage) throws XCrypto {
		DesKeyExtendedData extended_data = contents.getExtendedData();
		String mode_of_use = null;
		if (extended_data != null) {
			mode_of_use = extended_data.getThalesModeOfUse();
		}
		if (mode_of_use == null) {
			mode_of_use = this.getDefaultModeOfUse(contents, key_usage);
		}
		return mode_of_use;
	}

	protected String getDefaultModeOfUse(DesKeyContents contents, String key_usage) throws XCrypto {
		// The lookup uses the usage string; for example, "V1" gives "C" and "E0" gives "N".
		String tkb_mode_of_use = (String) default_tkb_mode_of_use.get(key_usage);
		if (tkb_mode_of_use == null) {
			throw new XCryptoImplError("No default mode of use found for the key " + contents.getName() + " with key usage " + key_usage
					+ ".", HsmType.RACAL);
		}
		return tkb_mode_of_use;
	}

	/**
	 * @deprecated 
	 */
	protected static void processResponseCode(CommandCode commandCode, RspCommandCode rspCode) throws XCrypto {
		// Static methods are hidden, not overridden, so calls inside this class bind at compile
		// time to these wrappers, which forward to the ARG7000KeyImpl versions.
		ARG7000KeyImpl.processResponseCode(commandCode, rspCode);
	}

	/**
	 * @deprecated
	 */
	protected static void processResponseAndErrorCode(RG7000Request req, RG7000Response rsp) throws XCrypto {
		// Forwards without contents, so the base class does the error mapping with no key name or
		// length.
		ARG7000KeyImpl.processResponseAndErrorCode(req, rsp);
	}

	/**
	 * @deprecated
	 */
	protected static RG7000Response sendAndReceive(DesKey key, RG7000Request req, ICryptoConnection connection) throws XCrypto {
		// Every request in this class goes through this wrapper to the base class transport.
		return ARG7000KeyImpl.sendAndReceive(key, req, connection);
	}

}
