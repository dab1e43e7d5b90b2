/*
 * Computes a MAC over a byte message on an MCM-type HSM using a KWA key, and reports the HSM's
 * maximum MAC message size. authenticate checks the key and its storage cryptogram, then chooses
 * message code 013 or 123 and a MAC mode from the key's algorithm type and length, and returns the
 * MAC response field. maxDataSize queries the HSM with message 073, and verifyMAC throws
 * operation-not-supported.
 */
package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyLengthSet;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesKwaImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.util.convert.Transform;

public class McmDesKwaImpl extends McmDesKeyImpl implements IDesKwaImpl
{//===================================================================================================================

//-------------------------------------------------------------------------------------------------------------------
// IDesKwaImpl
//-------------------------------------------------------------------------------------------------------------------
public String authenticate(byte[] msg, DesKey kwa, ICryptoConnection crypto_connection) throws XCrypto
{
	DesKeyContents kwa_contents = kwa.getContents();

	String operation = "Message authentication (MAC)";
	
	verifyDesKeyContents(kwa_contents, "authenticate", "KWA");

	// verify that the KWA length is supported by HSM type
	DesKeyLength kwa_length = kwa_contents.getLength();
	// TRIPLE is refused here; SINGLE and DOUBLE continue to the algorithm switch.
	if (kwa_length == DesKeyLength.TRIPLE) throw new XKeyLengthError(kwa_contents.getName(), kwa_length, null, operation);

	String kwa_under_ksk = kwa_contents.getValueUnderKsk();
	if (DesKeyLength.getFromCryptogram(kwa_under_ksk) != kwa_length) throw new XInvalidData(kwa_contents.getName(), "key under storage key", "invalid cryptogram length", operation);

	// Algorithm types 2 and 0 accept a single or double length KWA, type 1 requires a double length KWA.
	McmRequest req = McmMsgFactory.newRequest();

	String msg_code;
	// Algorithm type 0 or 2 gives 013 for SINGLE and 123 mode 1 for DOUBLE. Type 1 requires DOUBLE
	// and gives 123 mode 2. Any other type is rejected as invalid data.
	if ((kwa_contents.getKeyTypeSpecificInfo() == 2) ||
	    (kwa_contents.getKeyTypeSpecificInfo() == 0)) 
	{
		if (kwa_length == DesKeyLength.SINGLE)
		{
			msg_code = "013";
		}
		else // double..
		{
			msg_code = "123";
			req.putField("MAC mode", "1");
		}
	}
	else if (kwa_contents.getKeyTypeSpecificInfo() == 1) 
	{
		if (kwa_length == DesKeyLength.SINGLE)
			throw new XKeyLengthError(kwa_contents.getName(), kwa_length, DesKeyLengthSet.ONLY_DOUBLE, operation);

		// otherwise
		msg_code = "123";
		req.putField("MAC mode", "2");
	}
	else
		throw new XInvalidData(kwa_contents.getName(), "authentication algorithm type", "Invalid MAC algortihm type", operation);

	// build request & send
	req.putField("Message Code", msg_code);
	req.putField("Key space",  getMcmKeySpaceId(kwa_contents.getVariantType()));
	req.putField("Key under KSK",  kwa_under_ksk);
	req.putField("Key parity",  getMcmKeyParity(kwa_contents.getParity()));
	req.putField("Check value", kwa_contents.getCheckValue());
	// The length is the byte count of msg written in decimal, and the bytes themselves are
	// converted with Transform.getString.
	req.putField("Msg length", Integer.toString(msg.length));
	req.putField("Message", Transform.getString(msg));

	McmResponse rsp = sendAndReceive(kwa, req, crypto_connection);
	return rsp.getField("MAC");	
}

public boolean verifyMAC(byte[] msg, DesKey key, String mac, ICryptoConnection endpoint) throws XCrypto
{	 
	throw XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM, "Verify MAC)");	

}

public int maxDataSize(DesKey key, ICryptoConnection crypto_connection) throws XCrypto
{
	McmRequest req = McmMsgFactory.newRequest();
	req.putField("Message Code", "073");
	try
	{		
		McmResponse rsp = sendAndReceive(key, req, crypto_connection);
		// The length comes back in hexadecimal, so for example 0400 parses to 1024.
		return Integer.parseInt(rsp.getField("Max MAC msg length"), 16);	
	}
	catch (XMcmCommandFailure x)
	{
		// Failure code 016 returns the McmMsg.MIN_MAX_MAC_DATA_LEN constant instead of an error;
		// any other failure propagates unchanged.
		if ("016".equals(x.getFailureCode()))
			return McmMsg.MIN_MAX_MAC_DATA_LEN; 
		else
			throw x;
	}
}


}//===================================================================================================================
