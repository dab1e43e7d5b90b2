/*
 * Runs Visa PIN and PVV commands on an MCM-type HSM. Each public method first checks the KVP, and
 * the KWP where one is used: the declared length must be allowed, and the cryptogram under the
 * storage key must match that length. It then fills a McmRequest with named fields, sends it
 * through the inherited sendAndReceive, and reads named response fields. The KWP-based generatePin
 * asks the HSM for a PIN block (message 019), then passes that block into generatePvv. generatePvv
 * and verifyPin pick a single-length message code or command 125, and turn failure codes 003 and
 * 004 into XPossibleKeySyncError.
 */
package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyLengthSet;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesKvpVisaImpl;
import belvidor.realtime.sdk.crypto.PinBlockFormat;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.crypto.XPossibleKeySyncError;

/**
 * Declares no instance fields, only one static table, and each method builds a fresh request, so
 * calls need no particular order.
 */
public class McmDesKvpVisaImpl extends McmDesKeyImpl implements IDesKvpVisaImpl
{//===================================================================================================================

//-------------------------------------------------------------------------------------------------------------------
// IDesKvpVisaImpl
//-------------------------------------------------------------------------------------------------------------------
public void generatePin
(
	int						kvp_index, 
	String					pan, 
	StringBuffer			out_pvv, 
	StringBuffer			out_pin_in_clear,
	DesKey					kvp,
	ICryptoConnection		crypto_connection  
)
	throws XCrypto
{
	DesKeyContents kvp_contents = kvp.getContents();
	String operation = "Generate Visa PIN";

	// verify things. KVP must be double length.
	verifyDesKeyContents(kvp_contents, "generatePin", "kvp");
	
	// Only a DOUBLE length KVP passes; SINGLE or TRIPLE raises XKeyLengthError with ONLY_DOUBLE as
	// the allowed set.
	DesKeyLength our_length = kvp_contents.getLength();
	if (our_length != DesKeyLength.DOUBLE) throw new XKeyLengthError(kvp_contents.getName(), our_length, DesKeyLengthSet.ONLY_DOUBLE, operation);

	String key_under_ksk = kvp_contents.getValueUnderKsk();
	// The length implied by the cryptogram must agree with the declared length, so a key whose
	// stored value and metadata disagree is rejected before any HSM traffic.
	if (DesKeyLength.getFromCryptogram(key_under_ksk) != our_length) throw new XInvalidData(kvp_contents.getName(), "key under storage key", "invalid cryptogram length", operation);
	// The accepted index range is 1 to 6 inclusive; the index becomes the digit written after the
	// PAN digits in the PAN block.
	if ((kvp_index < 1) || (kvp_index > 6)) throw new XInvalidData(kvp_contents.getName(), "kvp index", "index less than 1 or greater than 6", operation);
	
	// build the request
	McmRequest req = McmMsgFactory.newRequest();
	req.putField("Message Code",		 	"027");
	req.putField("KVP key space",		 	getMcmKeySpaceId(kvp_contents.getVariantType()));
	req.putField("KVP",						key_under_ksk);
	req.putField("KVP parity",		 		getMcmKeyParity(kvp_contents.getParity()));
	req.putField("KVP check value", 		kvp_contents.getCheckValue());
	req.putField("PAN block",		 		buildValidationBlock(pan, kvp_index));

	McmResponse rsp = sendAndReceive(kvp, req, crypto_connection);

	// The clear PIN is appended only when the caller passes a buffer, while out_pvv is appended
	// unconditionally, so a null out_pvv ends in NullPointerException after the HSM call.
	if (out_pin_in_clear != null) out_pin_in_clear.append(rsp.getField("Pin"));
	out_pvv.append(rsp.getField("PVV"));
}

/*
	Note: take special care that a failure to verify the PIN block will throw an XPossibleKeySyncError.
*/
public void generatePin
(
	int				kvp_index, 
	String 			pan,
	DesKwp 			kwp,
	StringBuffer	out_pvv, 
	StringBuffer	out_pin_in_clear, 
	StringBuffer	out_pin_block_under_kwp,
	DesKey 			kvp,
	ICryptoConnection connection 
) 
	throws XCrypto, XPossibleKeySyncError 
{
	String operation = "Generate Visa PIN";

	// verify things. KVP must be double length.
	verifyDesKeyContents(kvp.getContents(), "generatePin", "kvp");
	DesKeyLength kvp_key_length = kvp.getContents().getLength();
	if (kvp_key_length != DesKeyLength.DOUBLE) throw new XKeyLengthError(kvp.getName(), kvp_key_length, DesKeyLengthSet.ONLY_DOUBLE, operation);

	String key_under_ksk = kvp.getValueUnderKsk();
	if (DesKeyLength.getFromCryptogram(key_under_ksk) != kvp_key_length) throw new XInvalidData(kvp.getName(), "key under storage key", "invalid cryptogram length", operation);

	// verify things. KWP must not be triple length.
	DesKeyLength kwp_length = kwp.getContents().getLength();
	// In effect this rejects only a TRIPLE length KWP; SINGLE and DOUBLE pass on to the cryptogram
	// check.
	if (kwp_length == DesKeyLength.TRIPLE && kwp_length != DesKeyLength.DOUBLE) throw new XKeyLengthError(kwp.getName(), kwp_length, DesKeyLengthSet.ONLY_DOUBLE, operation);
	String kwp_under_ksk = kwp.getValueUnderKsk();
	if (DesKeyLength.getFromCryptogram(kwp_under_ksk) != kwp_length) throw new XInvalidData(kwp.getName(), "key under storage key", "invalid cryptogram length", operation);

	DesKeyContents kwp_contents = kwp.getContents();

	// build & send request
	McmRequest req = McmMsgFactory.newRequest();
	req.putField("Message Code", 			"019");
	req.putField("Key space", 				getMcmKeySpaceId(kwp_contents.getVariantType()));
	req.putField("KWP", 					kwp_under_ksk);
	req.putField("KWP parity",				getMcmKeyParity(kwp_contents.getParity()));
	req.putField("KWP check value",			kwp_contents.getCheckValue());
	// The PIN length field is fixed at 4 and is not taken from any argument.
	req.putField("Pin length",				Integer.toString(4));
	PinBlockFormat pin_block_format =		kwp_contents.getPinBlockFormat();
	req.putField("Pin block format",		getMcmPinBlockFormat(pin_block_format));
	// The additional data depends on the KWP's PIN block format, so the same PAN can produce
	// different data for different formats.
	req.putField("Additional data",			McmDesKwpImpl.buildPinBlockAdditionalData(pan, pin_block_format));

	McmResponse rsp = sendAndReceive(kvp, req, connection);
	// The PIN block is appended to the caller's buffer before generatePvv runs, so if generatePvv
	// throws, out_pin_block_under_kwp is already filled while out_pvv stays untouched.
	out_pin_block_under_kwp.append(rsp.getField("Pin block"));

	// then call generatePvv.
	String pvv = generatePvv(kvp_index, rsp.getField("Pin block"), pan, kwp, kvp, connection);
	out_pvv.append(pvv);
}

/*
	Note: take special care that a failure to verify the PIN block will throw an XPossibleKeySyncError.
*/
public String generatePvv
(
	int					kvp_index,
	String				encr_pin_block, 
	String 				pan, 
	DesKey		 		kwp, 
	DesKey		 		kvp,
	ICryptoConnection	crypto_connection
)
	throws XCrypto, XPossibleKeySyncError
{
	DesKeyContents kwp_contents = kwp.getContents();
	DesKeyContents kvp_contents = kvp.getContents();

	String operation = "Generate PVV(Visa)";

	// verify things. 
	verifyDesKeyContents(kvp_contents, "generatePvv", "KVP");
	verifyDesKeyContents(kwp_contents, "generatePvv", "KWP");

	// KVP must be double length
	DesKeyLength our_length = kvp_contents.getLength();
	if (our_length != DesKeyLength.DOUBLE) throw new XKeyLengthError(kvp_contents.getName(), our_length, DesKeyLengthSet.ONLY_DOUBLE, operation);
	String kvp_under_ksk = kvp_contents.getValueUnderKsk();
	if (DesKeyLength.getFromCryptogram(kvp_under_ksk) != our_length) throw new XInvalidData(kvp_contents.getName(), "key under storage key", "invalid cryptogram length", operation);

	// KWPs length
	DesKeyLength kwp_length = kwp_contents.getLength();
	// TRIPLE is rejected with a null allowed set; the request branch below then treats any length
	// other than SINGLE as double.
	if (kwp_length == DesKeyLength.TRIPLE) throw new XKeyLengthError(kwp_contents.getName(), kwp_length, null, operation);
	String kwp_under_ksk = kwp_contents.getValueUnderKsk();
	if (DesKeyLength.getFromCryptogram(kwp_under_ksk) != kwp_length) throw new XInvalidData(kwp_contents.getName(), "key under storage key", "invalid cryptogram length", operation);

	// build request
	McmRequest 		req 	= McmMsgFactory.newRequest();
	String			msg_code;
	// A SINGLE KWP uses message 069 with no extra fields; otherwise command 125 is used, which
	// also needs the mode, both key sizes, the decimal table and the offset fields.
	if (kwp_length == DesKeyLength.SINGLE)
	{
		msg_code = "069";
	}
	else // double..
	{
		msg_code = "125";
		// This method sends mode 2 on command 125, while verifyPin sends mode 1 on the same
		// command.
		req.putField("Mode", "2");
		req.putField("KVP size", getMcmKeyLength(DesKeyLength.DOUBLE));
		req.putField("KWP size", getMcmKeyLength(kwp_length));
		// The PVV is this call's output, so a placeholder of four zeros is sent in its field.
		req.putField("PVV", "0000");
		// substring(0, 12) yields twelve zeros for the PIN offset, which goes with an offset
		// length of 0.
		req.putField("Pin offset", "0000000000000000".substring(0, 12));
		req.putField("Decimal table", VISA_DECIMAL_TABLE);
		req.putField("Pin offset length", "0");
	}
	req.putField("Message Code",    		msg_code);
	req.putField("KVP key space",  			getMcmKeySpaceId(kvp_contents.getVariantType()));
	req.putField("KWP key space",  			getMcmKeySpaceId(kwp_contents.getVariantType()));
	req.putField("KVP", 					kvp_under_ksk);
	req.putField("KVP parity",				getMcmKeyParity(kvp_contents.getParity()));
	req.putField("KVP check value",			kvp_contents.getCheckValue());
	req.putField("KWP", 					kwp_under_ksk);
	req.putField("KWP parity",				getMcmKeyParity(kwp_contents.getParity()));
	req.putField("KWP check value",			kwp_contents.getCheckValue());
	req.putField("Pin block",				encr_pin_block);
	PinBlockFormat pin_blk_format = kwp_contents.getPinBlockFormat();
	req.putField("Pin block format",		getMcmPinBlockFormat(pin_blk_format));
	req.putField("Additional data",			McmDesKwpImpl.buildPinBlockAdditionalData(pan, pin_blk_format));	
	req.putField("PAN block",			    buildValidationBlock(pan, kvp_index));	

	try
	{
		// On success the PVV response field is returned unchanged.
		McmResponse rsp = sendAndReceive(kvp, req, crypto_connection);
		return rsp.getField("PVV");
	}
	catch (XMcmCommandFailure x)
	{
		// The operation name is set on the failure before it is either wrapped or rethrown, so
		// both paths report Generate PVV(Visa).
		String result_code = x.getFailureCode();
		x.setOperation(operation);
		// Codes 003 and 004 are wrapped together with the message code that was sent (069 or 125).
		// Every other failure code is rethrown as the original XMcmCommandFailure.
		if ("004".equals(result_code) 
			|| "003".equals(result_code))
			throw new XPossibleKeySyncError(msg_code, result_code, x);
		else
			throw x;
	}
}


/**
 * Returns true when the HSM accepts the encrypted PIN block against the given PVV, and false on
 * failure code 011. The key checks match generatePvv, and the request differs mainly in message
 * code, mode, and the real PVV it carries.
 */
public boolean verifyPin
(
	int					kvp_index,
	String				encr_pin_block, 
	String 				pan,
	String				pvv,
	DesKey		 		kwp,
	DesKey		 		kvp,
	ICryptoConnection	crypto_connection 
)
	throws XCrypto, XPossibleKeySyncError
{
	DesKeyContents kwp_contents = kwp.getContents();
	DesKeyContents kvp_contents = kvp.getContents();
	String operation = "VISA PIN verification";

	// verify things. 
	verifyDesKeyContents(kvp_contents, "verifyPin", "KVP");
	verifyDesKeyContents(kwp_contents, "verifyPin", "KWP");

	// KVP must be double length
	DesKeyLength our_length = kvp_contents.getLength();
	if (our_length != DesKeyLength.DOUBLE) throw new XKeyLengthError(kvp_contents.getName(), our_length, DesKeyLengthSet.ONLY_DOUBLE, operation);
	String kvp_under_ksk = kvp_contents.getValueUnderKsk();
	if (DesKeyLength.getFromCryptogram(kvp_under_ksk) != our_length) throw new XInvalidData(kvp_contents.getName(), "key under storage key", "invalid cryptogram length", operation);

	// KWPs length
	DesKeyLength kwp_length = kwp_contents.getLength();
	if (kwp_length == DesKeyLength.TRIPLE) throw new XKeyLengthError(kwp_contents.getName(), kwp_length, null, operation);
	String kwp_under_ksk = kwp_contents.getValueUnderKsk();
	if (DesKeyLength.getFromCryptogram(kwp_under_ksk) != kwp_length) throw new XInvalidData(kwp_contents.getName(), "key under storage key", "invalid cryptogram length", operation);


	// build request
	McmRequest 		req 	= McmMsgFactory.newRequest();
	String			msg_code;
	// A SINGLE KWP uses 031; DOUBLE uses command 125 in mode 1 with no PVV placeholder, because
	// the real PVV is added below for both lengths.
	if (kwp_length == DesKeyLength.SINGLE)
	{
		msg_code = "031";
	}
	else // double..
	{
		msg_code = "125";
		req.putField("Mode", "1");
		req.putField("KVP size", getMcmKeyLength(DesKeyLength.DOUBLE));
		req.putField("KWP size", getMcmKeyLength(kwp_length));
		req.putField("Decimal table", VISA_DECIMAL_TABLE);
		req.putField("Pin offset", "0000000000000000".substring(0, 12));
		req.putField("Pin offset length", "0");
	}
	req.putField("Message Code",    		msg_code);
	req.putField("KVP key space",  	getMcmKeySpaceId(kvp_contents.getVariantType()));
	req.putField("KWP key space",  	getMcmKeySpaceId(kwp_contents.getVariantType()));
	req.putField("KVP", 					kvp_under_ksk);
	req.putField("KVP parity",				getMcmKeyParity(kvp_contents.getParity()));
	req.putField("KVP check value",			kvp_contents.getCheckValue());
	req.putField("KWP", 					kwp_under_ksk);
	req.putField("KWP parity",				getMcmKeyParity(kwp_contents.getParity()));
	req.putField("KWP check value",			kwp_contents.getCheckValue());
	req.putField("Pin block",				encr_pin_block);
	PinBlockFormat pin_blk_format = kwp_contents.getPinBlockFormat();
	req.putField("Pin block format",		getMcmPinBlockFormat(pin_blk_format));
	req.putField("Additional data",			McmDesKwpImpl.buildPinBlockAdditionalData(pan, pin_blk_format));
	req.putField("PAN block",			    buildValidationBlock(pan, kvp_index));	
	req.putField("PVV", pvv);

	try
	{
		// The response content is ignored: returning from sendAndReceive without
		// XMcmCommandFailure counts as verified.
		sendAndReceive(kvp, req, crypto_connection);
		return true;
	}
	catch (XMcmCommandFailure x)
	{
		String result_code = x.getFailureCode();
		// 011 is checked before setOperation, so a mismatch returns false without changing the
		// exception.
		if ("011".equals(result_code))
		{
			return false; // pvv verification failure or incorrect pin length in enc pin block is failure to verify
		}
		x.setOperation(operation);
		if ("004".equals(result_code) 
			|| "003".equals(result_code))
			throw new XPossibleKeySyncError(msg_code, result_code, x);
		else
			throw x;
	}
}

/*
	Builds the 16 digit PAN block: the 11 PAN digits before the last one, followed by the KVP index,
	padded with zeros. A null PAN gives an all-zero block.
*/
private static String buildValidationBlock(String pan, int kvp_index)
{
	StringBuffer val_block = new StringBuffer(16);
	if (pan == null)
		return "0000000000000000"; // no pan

	int pan_len = pan.length();
	// nb caps the PAN digit count at 11 and sizes the zero padding so the block totals 16: 11
	// digits + 1 index digit + 16-11-1 = 4 zeros.
	int nb = (pan_len >= 11) ? 11 : pan_len;
	// For a 16-digit PAN, pan_len is 16, so substring(4, 15) takes the 11 digits just before the
	// final digit.
	val_block.append(pan.substring(pan_len-1-11, pan_len-1)); 

	val_block.append(String.valueOf(kvp_index));
	// Example: PAN 4111111111111111 with index 1 gives 11111111111 + 1 + 0000 = 1111111111110000.
	val_block.append("0000000000000000".substring(0, 16-nb-1));

	return val_block.toString();
}

/**
 * Sixteen entries, one per hex digit 0 to F: 0 to 9 map to themselves, and A to F map to 0 to 5.
 */
private static final String VISA_DECIMAL_TABLE = "0123456789012345";


}//===================================================================================================================
