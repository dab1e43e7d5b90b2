/*
 * Derives and checks PVVs on the HSM from an encrypted PIN block, the PAN and a key index.
 * generatePvv and verifyPin follow the same path: validate both keys, require a double-length KVP
 * and reject a triple-length KWP. They then fill an AtallaRequest, send it with sendAndReceive and
 * decide the outcome from the reply's "Sanity check" field. Both PIN generation overloads are
 * unsupported and throw at once.
 */
package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyLengthSet;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesKvpVisaImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XInvalidPinBlock;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.crypto.XPinLengthError;
import belvidor.realtime.sdk.crypto.XPossibleKeySyncError;

/**
 * The Atalla specific implementation of the {@link IDesKvpVisaImpl}
 * interface. 
 */

public class AtallaDesKvpVisaImpl extends AtallaDesKeyImpl implements IDesKvpVisaImpl {

	/**
	 * @see IDesKvpVisaImpl#generatePin(int, String ,StringBuffer, StringBuffer, DesKey, ICryptoConnection)
	 */
	public void generatePin(
		int in_kvp_index,
		String in_pan,
		StringBuffer out_pvv,
		StringBuffer out_pin_in_clear,
		DesKey in_kvp,
		ICryptoConnection crypto_connection)
		throws XCrypto {
		// Always throws the operation-not-supported failure; neither output buffer is written.
		throw XCryptoHsmFailure.getOperationNotSupported(HsmType.ATALLA, "Generate VISA PIN");
	}

  /**
   * @see IDesKvpVisaImpl#generatePin(int, String, DesKwp, StringBuffer, StringBuffer, StringBuffer, DesKey, ICryptoConnection)
   */
  public void generatePin(int in_kvp_index, String pan, DesKwp kwp_for_output_pinblock, StringBuffer out_pvv, StringBuffer out_pin_in_clear, StringBuffer out_pin_block_under_kwp, DesKey key, ICryptoConnection connection) throws XCrypto {
    // Fails the same way as the other overload, leaving all three output buffers untouched.
    throw XCryptoHsmFailure.getOperationNotSupported(HsmType.ATALLA, "Generate VISA PIN"); 
  }
	
	/**
	 * @see IDesKvpVisaImpl#generatePvv
	 */
	public String generatePvv(
		int kvp_index,
		String encr_pin_block,
		String pan,
		DesKey kwp,
		DesKey kvp,
		ICryptoConnection crypto_connection)
		throws XCrypto, XPossibleKeySyncError {
		
		DesKeyContents kwp_contents = kwp.getContents();
		DesKeyContents kvp_contents = kvp.getContents();
		String operation = "Generate PVV(Visa)";

		// check the KVP
		verifyDesKeyContents(kvp_contents, "generatePvv", "KVP", operation);
		
		// check the KWP
		verifyDesKeyContents(kwp_contents, "generatePvv", "KWP", operation);
		
		// check correct lengths
		DesKeyLength our_length = kvp_contents.getLength();
		
		// The KVP must be double length under every storage scheme; only the cryptogram-length
		// check below depends on the scheme.
		if (our_length != DesKeyLength.DOUBLE)
			throw new XKeyLengthError(kvp_contents.getName(), our_length, DesKeyLengthSet.ONLY_DOUBLE, operation);
		
		String kvp_under_ksk = kvp_contents.getValueUnderKsk();
		
		// The same scheme test later chooses the split form of "PVK", so a cryptogram that gets
		// split has passed this length check first.
		if (kvp_contents.getStorageScheme() != 1)
			if (DesKeyLength.getFromCryptogram(kvp_under_ksk) != our_length)
				throw new XInvalidData(kvp_contents.getName(), "key under storage key", "invalid cryptogram length", operation);
			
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
		
		req.putField("Command", "37");
		req.putField("PIN method", "3");
		req.putField("PIN block format", getPinBlockFormatForMsg(pin_blk_format_atalla));
		// As in offset generation, the old-PIN block is empty and the caller's block goes in "New
		// PIN block"; the PIN method value is "3" here rather than "2".
		req.putField("PIN block", "");
		
		// kwp
		req.putField("Src key", kwp_under_ksk);
		
		// kvp: sent whole for storage scheme 1, otherwise split into halves
		if (kvp_contents.getStorageScheme() == 1) {
			// Scheme 1 sends the cryptogram unsplit, with an empty "Reserved" field in place of
			// the second half.
			req.putField("PVK", kvp_under_ksk);
			req.putField("Reserved", "");
		}
		else {
			// Other schemes split at character 16, e.g. a 32-character cryptogram gives characters
			// 0 to 15 and 16 to 31.
			req.putField("PVK left", kvp_under_ksk.substring(0, 16));
			req.putField("PVK right", kvp_under_ksk.substring(16));
		}
		// Generation sends four zeros here; verifyPin puts the caller's PVV in this field instead.
		req.putField("PVV", "0000");
  		// Sent in decimal, e.g. index 1 becomes "1".
  		req.putField("PVKI", Integer.toString(kvp_index));
		// substring(1) drops the first character of what twelveRightmostDigitsBarOne returns for
		// the PAN.
		req.putField("Partial PAN", AtallaDesKwpImpl.twelveRightmostDigitsBarOne(pan).substring(1));
		
		req.putField("New PIN block", encr_pin_block);

		AtallaDesKwpImpl.addPinBlockAdditionalData(req, pin_blk_format_atalla, pan);
		
		// send to the Atalla
		AtallaResponse rsp = sendAndReceive(kvp, req, crypto_connection, operation);
			
		String sanity_code = rsp.getField("Sanity check");
		
		// Only the exact value "NO" is success; any other value, or null, raises
		// XPossibleKeySyncError carrying the raw code.
		if (!"NO".equals(sanity_code)) {
			throw new XPossibleKeySyncError("37", "Sanity check: " + sanity_code, new XAtallaSanityCheckFailure(operation, "37", sanity_code));
		}
		
		// Returned as read from the reply, with no length or digit check.
		String pvv = rsp.getField("PIN offset/PVV");
		return pvv;
	}
	
	
	/**
	 * @see IDesKvpVisaImpl#verifyPin
	 */
	public boolean verifyPin(
		int kvp_index,
		String encr_pin_block,
		String pan,
		String pvv,
		DesKey kwp,
		DesKey kvp,
		ICryptoConnection crypto_connection)
		throws XCrypto, XPossibleKeySyncError {
		
		DesKeyContents kwp_contents = kwp.getContents();
		DesKeyContents kvp_contents = kvp.getContents();
		String operation = "VISA PIN verification";

		// check the KVP
		verifyDesKeyContents(kvp_contents, "verifyPin", "kvp", operation);
		
		// check the KWP
		verifyDesKeyContents(kwp_contents, "verifyPin", "kwp", operation);
		
		// check correct lengths
		DesKeyLength our_length = kvp_contents.getLength();
		
		// Checked for every storage scheme, so a single-length KVP is rejected before the split
		// below.
		if (our_length != DesKeyLength.DOUBLE)
			throw new XKeyLengthError(kvp_contents.getName(), our_length, DesKeyLengthSet.ONLY_DOUBLE, operation);
		
		String kvp_under_ksk = kvp_contents.getValueUnderKsk();
		
		if (kvp_contents.getStorageScheme() != 1)
			if (DesKeyLength.getFromCryptogram(kvp_under_ksk) != our_length)
				throw new XInvalidData(kvp_contents.getName(), "key under storage key", "invalid cryptogram length", operation);
			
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
		req.putField("PIN method", "3");
		req.putField("PIN block format", getPinBlockFormatForMsg(pin_blk_format_atalla));
		req.putField("PIN block", encr_pin_block);
		
		// kwp
		req.putField("Src key", kwp_under_ksk);
		
		// kvp: sent whole for storage scheme 1, otherwise split into halves
		if (kvp_contents.getStorageScheme() == 1) {
			req.putField("PVK", kvp_under_ksk);
			req.putField("Reserved", "");
		}
		else {
			// Splits at character 16 exactly as generatePvv does; verification must send the key
			// in the same form.
			req.putField("PVK left", kvp_under_ksk.substring(0, 16));
			req.putField("PVK right", kvp_under_ksk.substring(16));
		}
		// The caller's PVV goes in unchanged; its length is not checked here.
		req.putField("PVV", pvv);
  		req.putField("PVKI", Integer.toString(kvp_index));
		req.putField("Partial PAN", AtallaDesKwpImpl.twelveRightmostDigitsBarOne(pan).substring(1));
		
		req.putField("New PIN block", encr_pin_block);

		AtallaDesKwpImpl.addPinBlockAdditionalData(req, pin_blk_format_atalla, pan);
		
		// send to the Atalla
		AtallaResponse rsp = sendAndReceive(kvp, req, crypto_connection, operation);
		
		String sanity_code = rsp.getField("Sanity check");
		
		// "Y" returns true and "N" returns false. "L" raises XPossibleKeySyncError wrapping
		// XPinLengthError. Anything else, or null, raises one wrapping XInvalidPinBlock.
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
