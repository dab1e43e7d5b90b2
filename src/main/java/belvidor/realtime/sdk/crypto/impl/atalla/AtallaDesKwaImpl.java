/*
 * Computes a MAC over a byte array on the HSM with a single or double length KWA. authenticate
 * checks the key and limits the message to half of maxDataSize, because the data is sent as hex.
 * It picks the MAC type from the key's type-specific info and length, and returns the reply's MAC
 * with its fifth character removed. verifyMAC is not supported and always throws.
 */
package belvidor.realtime.sdk.crypto.impl.atalla;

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

/**
 * The Atalla specific implementation of the {@link IDesKwaImpl}
 * interface. 
 */

public class AtallaDesKwaImpl extends AtallaDesKeyImpl implements IDesKwaImpl {

	public String authenticate(
		byte[] msg,
		DesKey kwa,
		ICryptoConnection crypto_connection)
		throws XCrypto {
			
		DesKeyContents kwa_contents = kwa.getContents();
		String operation = "Message authentication (MAC)";

		// check the KWA
		verifyDesKeyContents(kwa_contents, "authenticate", "KWA", operation);
			
		// check length of msg is not too big
		int max_data = maxDataSize(kwa, crypto_connection)/2;		
		// Each byte becomes two hex characters, so the byte limit is half the size; if maxDataSize
		// returned 200, a 101-byte message would be rejected.
		if (msg.length > max_data)
			throw new XInvalidData(kwa_contents.getName(), "msg", "More than " + max_data + " bytes of data", operation);
		
		// check kwa
		DesKeyLength kwa_length = kwa_contents.getLength();
		
		// kwa can't be triple length
		if (kwa_length == DesKeyLength.TRIPLE)
			throw new XKeyLengthError(kwa_contents.getName(), kwa_length, null, operation);
		String kwa_under_ksk = kwa_contents.getValueUnderKsk();
		
		if (kwa_contents.getStorageScheme() != 1)
			if (DesKeyLength.getFromCryptogram(kwa_under_ksk) != kwa_length)
				throw new XInvalidData(kwa_contents.getName(), "key under storage key", "invalid cryptogram length", operation);
		
		AtallaRequest req = new AtallaRequest();
		
		String mac_type;
		
		// MAC subtypes 2 and 0 allow single or double length keys, subtype 1 needs a double length key
		if (kwa_contents.getKeyTypeSpecificInfo() == 2 || kwa_contents.getKeyTypeSpecificInfo() == 0) {
			// With a single key the "MAC type" field is sent empty, otherwise "6"; triple length
			// was rejected above, so the else branch means double.
			if (kwa_length == DesKeyLength.SINGLE)
				mac_type = "";
			else
				mac_type = "6";
		}
		else if (kwa_contents.getKeyTypeSpecificInfo() == 1) {
			// A single key fails here, and a double key is sent with "MAC type" "7".
			if (kwa_length == DesKeyLength.SINGLE)
				throw new XKeyLengthError(kwa_contents.getName(), kwa_length, DesKeyLengthSet.ONLY_DOUBLE, operation);
			else
				mac_type = "7";
		}
		else {
			throw new XInvalidData(kwa_contents.getName(), "authentication algorithm type", "Invalid MAC algortihm type", operation);
		}
		
		
		req.putField("Command", "98");
		
		// kwa
		req.putField("MAC key", kwa_under_ksk);
		
		req.putField("MAC length", "1");
		req.putField("MAC type", mac_type);
		req.putField("Init vector", "");
		req.putField("Data type", "U");
		// Counts hex characters, not bytes, e.g. a 10-byte message gives "20".
		req.putField("Data length", Integer.toString(msg.length * 2));
		
		// hex string
		req.putField("Data to MAC", Transform.getString(Transform.fromBinDataToHexData(msg)));
		
		// send to the Atalla
		AtallaResponse rsp = sendAndReceive(kwa, req, crypto_connection, operation);
		
		// After reading, the fifth character is cut, e.g. "ABCDxEFGH" becomes "ABCDEFGH"; a reply
		// shorter than five characters makes substring throw.
		String mac = rsp.getField("MAC");
			
		// drop the fifth character of the result
		return mac.substring(0, 4) + mac.substring(5);
	}
	
	/**
	 * @see IDesKwaImpl#maxDataSize
	 */
	public int maxDataSize(DesKey key, ICryptoConnection endpoint) {
		return AtallaMsg.MAX_MAC_DATA_LENGTH;
	}
	
	
	/**
	 * @see IDesKwaImpl#verifyMAC
	 */
	public boolean verifyMAC(
		byte[] msg,
		DesKey key,
		String mac,
		ICryptoConnection endpoint)
		throws XCrypto {
			// Always throws the operation-not-supported failure, so no MAC comparison happens.
			throw XCryptoHsmFailure.getOperationNotSupported(HsmType.ATALLA, "Verify MAC)");
	}	
}
