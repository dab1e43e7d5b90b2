/*
 * Generates and verifies offset-style PINs on the HSM by building a request field by field and
 * reading the "Sanity check" field of the reply. generatePinOffset and verifyPin follow the same
 * path. They validate the KVP and KWP contents and lengths, then fill an AtallaRequest with both
 * cryptograms under the storage key, the decimalization table, the validation data and the PIN
 * block. They send it with sendAndReceive and turn the reply into a result or an exception. The
 * two PIN generation overloads are not supported here and throw at once. VALIDATION_PAD_CHAR is
 * the one field both request builders share.
 */
package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyLengthSet;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesKvpIbmImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XInvalidPinBlock;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.crypto.XPinLengthError;
import belvidor.realtime.sdk.crypto.XPossibleKeySyncError;

/**
 * The Atalla specific implementation of the {@link IDesKvpIbmImpl}
 * interface. 
 */

public class AtallaDesKvpIbmImpl extends AtallaDesKeyImpl implements IDesKvpIbmImpl {
	/**
	 * The character used to pad validation data.
	 */

	private String VALIDATION_PAD_CHAR =
		"0";

	/**
	 * @see IDesKvpIbmImpl#generatePin(int, String, String, String, String, StringBuffer, StringBuffer, DesKey, ICryptoConnection)
	 */
	public void generatePin(
		int in_pin_length,
		String in_pan,
		String in_current_pin_offset,
		String decimalization_table,
		String validation_data,
		StringBuffer out_new_pin_offset,
		StringBuffer out_pin_in_clear,
		DesKey in_kvp,
		ICryptoConnection crypto_connection)
		throws XCrypto {
		// Always throws the operation-not-supported failure, so neither output StringBuffer is
		// written.
		throw XCryptoHsmFailure.getOperationNotSupported(HsmType.ATALLA, "Generate IBM PIN");
	}
  /**
   * @see IDesKvpIbmImpl#generatePin(int, String, String, String, DesKwp, StringBuffer, StringBuffer, StringBuffer, DesKey, ICryptoConnection)
   */
  public void generatePin(int pin_length, String pan, String decimalization_table, String validation_data, DesKwp kwp_for_output_pinblock, StringBuffer out_new_pin_offset, StringBuffer out_pin_in_clear, StringBuffer out_pin_block_under_kwp, DesKey key, ICryptoConnection connection) throws XCrypto {
    // Fails the same way as the other overload, without writing any of its three output buffers.
    throw XCryptoHsmFailure.getOperationNotSupported(HsmType.ATALLA, "Generate IBM PIN");
  }

	/**
	 * @see IDesKvpIbmImpl#generatePinOffset
	 */
	public String generatePinOffset(
		String encrypted_pin_block,
		int pin_length,
		String pan,
		String decimalization_table,
		String validation_data,
		DesKey kwp,
		DesKey kvp,
		ICryptoConnection crypto_connection)
		throws XCrypto, XPossibleKeySyncError {
		
		// Every later check and request field reads from these two contents objects, not from the
		// DesKey arguments themselves.
		DesKeyContents kwp_contents = kwp.getContents();
		DesKeyContents kvp_contents = kvp.getContents();
		String operation = "Generate IBM PIN Offset";

		// check the KVP
		verifyDesKeyContents(kvp_contents, "generatePinOffset", "kvp", operation);
		
		// check the KWP
		verifyDesKeyContents(kwp_contents, "generatePinOffset", "kwp", operation);
		
		// check correct lengths
		DesKeyLength our_length = kvp_contents.getLength();
		// Used both for the cryptogram-length check and as the "PVK" field; under storage scheme 1
		// it goes into the request unchecked.
		String kvp_under_ksk = kvp_contents.getValueUnderKsk();
		
		// storage scheme 1 skips the length checks
		if  (kvp_contents.getStorageScheme() != 1) {
			// Outside storage scheme 1 the KVP must be single length, so a double-length KVP fails
			// with XKeyLengthError before anything is sent.
			if (our_length != DesKeyLength.SINGLE)
				throw new XKeyLengthError(kvp_contents.getName(), our_length, DesKeyLengthSet.ONLY_SINGLE, operation);
		
			// check length of value under ksk
			if (DesKeyLength.getFromCryptogram(kvp_under_ksk) != our_length)
				throw new XInvalidData(kvp_contents.getName(), "key under storage key", "invalid cryptogram length", operation);
		}
		
		// check the pin length
		if (pin_length < 4 || pin_length > 12)
			throw new XInvalidData(kvp_contents.getName(), "PIN length", "PIN is <4 or >12 digits", operation);
			
		// check kwp
		DesKeyLength kwp_length = kwp_contents.getLength();
		
		// kwp can't be triple length
		if (kwp_length == DesKeyLength.TRIPLE)
			throw new XKeyLengthError(kwp_contents.getName(), kwp_length, null, operation);
		// Storage scheme 1 again skips the cryptogram check; for other schemes, a single or double
		// KWP whose cryptogram implies a different length is rejected.
		String kwp_under_ksk = kwp_contents.getValueUnderKsk();
		if (kwp_contents.getStorageScheme() != 1)
			if (DesKeyLength.getFromCryptogram(kwp_under_ksk) != kwp_length)
				throw new XInvalidData(kwp_contents.getName(), "key under storage key", "invalid cryptogram length", operation);
		
		AtallaRequest req = new AtallaRequest();
		// Converted once and used twice: for the "PIN block format" field and as the format passed
		// with the PAN to addPinBlockAdditionalData.
		String pin_blk_format_atalla = getAtallaPinBlockFormat(kwp_contents.getPinBlockFormat());
		
		req.putField("Command", "37");
		req.putField("PIN method", "2");
		req.putField("PIN block format", getPinBlockFormatForMsg(pin_blk_format_atalla));
		// The old-PIN block is sent empty and the caller's block goes in "New PIN block" below;
		// this pairs with the option 66 mapping in the catch.
		req.putField("PIN block", "");
		// kwp
		req.putField("Src key", kwp_under_ksk);
		
		req.putField("Decimal tbl", decimalization_table);		
		// Builds a zero offset of exactly pin_length digits, e.g. 6 gives "000000"; the 4 to 12
		// range check keeps the substring inside the 16-character string.
		req.putField("PIN offset", "0000000000000000".substring(0, pin_length));		
		req.putField("Validation data", validation_data);
		req.putField("Src pad char", VALIDATION_PAD_CHAR);
		// Sent as one uppercase hex digit: 4 gives "4", 10 gives "A", 12 gives "C"; the range
		// check keeps it to a single digit.
		req.putField("PIN length", Long.toString(pin_length, 16).toUpperCase());
		
		// kvp
		req.putField("PVK", kvp_under_ksk);
		
		req.putField("New PIN block", encrypted_pin_block);
		
		AtallaDesKwpImpl.addPinBlockAdditionalData(req, pin_blk_format_atalla, pan);

		// send to the Atalla
		AtallaResponse rsp;
		try {
			// The KVP is the key handed to sendAndReceive; the KWP only appears as a request
			// field.
			rsp = sendAndReceive(kvp, req, crypto_connection, operation);
		} catch (XAtallaCommandFailure xacf) {
			// field 01 with failure code 03 is reported as option 66 being disabled
			if ("01".equals(xacf.getFieldNr()) && "03".equals(xacf.getFailureCode())) {
				throw new XAtallaOptionDisabled(operation, "66", "Don't verify old PIN in command 37", xacf.getFieldNr(), xacf.getDetailErrorCode()); 
			}
			// any other failure is passed on
			else {
				throw xacf;
			}
		}
			
		String sanity_check = rsp.getField("Sanity check");
		
		// Only the exact value "NO" counts as success; any other value, or null, raises
		// XPossibleKeySyncError wrapping the raw code.
		if (!"NO".equals(sanity_check)) {
			throw new XPossibleKeySyncError("37", "Sanity check: " + sanity_check, new XAtallaSanityCheckFailure(operation, "37", sanity_check));
		}
		
		// The offset is read from the reply field shared with PVV results and returned as is, with
		// no length check.
		String pin_offset = rsp.getField("PIN offset/PVV");
		return pin_offset;
	}
	
	
	/**
	 * @see IDesKvpIbmImpl#verifyPin
	 */
	public boolean verifyPin(String encrypted_pin_block, String pan, String pin_offset, String decimalization_table, String validation_data, DesKey kwp, DesKey kvp, ICryptoConnection crypto_connection) throws XCrypto, XPossibleKeySyncError {
		
		DesKeyContents kwp_contents = kwp.getContents();
		DesKeyContents kvp_contents = kvp.getContents();
		String operation = "IBM PIN verification";

		// check the KVP
		verifyDesKeyContents(kvp_contents, "verifyPin", "kvp", operation);
		
		// check the KWP
		verifyDesKeyContents(kwp_contents, "verifyPin", "kwp", operation);
		
		// check correct lengths
		DesKeyLength our_length = kvp_contents.getLength();
		String kvp_under_ksk = kvp_contents.getValueUnderKsk();
		
		// storage scheme 1 skips the length checks
		if  (kvp_contents.getStorageScheme() != 1) {
			if (our_length != DesKeyLength.SINGLE)
				throw new XKeyLengthError(kvp_contents.getName(), our_length, DesKeyLengthSet.ONLY_SINGLE, operation);
		
			// check length of value under ksk
			if (DesKeyLength.getFromCryptogram(kvp_under_ksk) != our_length)
				throw new XInvalidData(kvp_contents.getName(), "key under storage key", "invalid cryptogram length", operation);
		}
		
		// check the pin length, taken from the offset
		int pin_length = pin_offset.length();
		// Here the PIN length is the offset's length, not a parameter: a 6-character offset means
		// a 6-digit PIN, and an offset of 3 or 13 characters fails.
		if (pin_length < 4 || pin_length > 12)
			throw new XInvalidData(kvp_contents.getName(), "PIN length", "PIN is <4 or >12 digits", operation);
			
		// check kwp
		DesKeyLength kwp_length = kwp_contents.getLength();
		
		// kwp can't be triple length
		if (kwp_length == DesKeyLength.TRIPLE)
			throw new XKeyLengthError(kwp_contents.getName(), kwp_length, null, operation);
			
		String kwp_under_ksk = kwp_contents.getValueUnderKsk();
		
		if (kwp_contents.getStorageScheme() != 1)
			if (DesKeyLength.getFromCryptogram(kwp_under_ksk) != kwp_length)
				throw new XInvalidData(kwp_contents.getName(), "key under storage key", "invalid cryptogram length", operation);
		
		AtallaRequest req = new AtallaRequest();
		String pin_blk_format_atalla = getAtallaPinBlockFormat(kwp_contents.getPinBlockFormat());
		
		req.putField("Command", "32");
		req.putField("PIN method", "2");
		req.putField("PIN block format", getPinBlockFormatForMsg(pin_blk_format_atalla));
		// The same encrypted block fills both "PIN block" and "New PIN block" in this request.
		req.putField("PIN block", encrypted_pin_block);
		req.putField("Src key", kwp_under_ksk);
		
		req.putField("Decimal tbl", decimalization_table);		
		req.putField("PIN offset", pin_offset);		
		req.putField("Validation data", validation_data);
		req.putField("Validation pad character", VALIDATION_PAD_CHAR);
		req.putField("PIN length", Long.toString(pin_length, 16).toUpperCase());
		
		req.putField("PVK", kvp_under_ksk);
		req.putField("New PIN block", encrypted_pin_block);
		
		AtallaDesKwpImpl.addPinBlockAdditionalData(req, pin_blk_format_atalla, pan);

		// send to the Atalla
		AtallaResponse rsp = sendAndReceive(kvp, req, crypto_connection, operation);
		String sanity_code = rsp.getField("Sanity check");
		
		// "Y" returns true and "N" returns false. "L" raises XPossibleKeySyncError wrapping
		// XPinLengthError. Any other value, or null, raises one wrapping XInvalidPinBlock.
		if ("Y".equals(sanity_code))
			return true;
		
		if ("N".equals(sanity_code))
			return false;
		
		if ("L".equals(sanity_code))
			throw new XPossibleKeySyncError("32", "Sanity check: " + sanity_code, new XPinLengthError(operation, kvp_contents.getName()));
		else
			throw new XPossibleKeySyncError("32", "Sanity check: " + sanity_code, new XInvalidPinBlock(kvp_contents.getName(), kwp_contents.getPinBlockFormat(), operation));
	}
}
