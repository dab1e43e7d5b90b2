/*
 * Generates and verifies CVV values on an Atalla HSM with command 5D to generate and 5E to verify.
 * Each method first checks the key contents and requires a double-length key. It then checks that
 * the cryptogram length matches the declared length, unless the key uses storage scheme 1. It
 * builds the request in one of two shapes, sends it with the inherited sendAndReceive, and reads
 * the reply field. Both CSC operations throw a not-supported failure.
 */
package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.crypto.CscAlgorithm;
import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyLengthSet;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesKvcImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode;

public class AtallaDesKvcImpl extends AtallaDesKeyImpl implements
		IDesKvcImpl 
{
	
	public AtallaDesKvcImpl() {
		super();
	}
	
	@Override
	public String generateCvv(
			String pan, 
			String expiry_date, 
			ServiceRestrictionCode service_code,
			DesKey kvc, 
			ICryptoConnection crypto_connection) throws XCrypto 
	{
		DesKeyContents kvc_contents = kvc.getContents();
		String operation = "Generate CVV(Visa)";
		verifyDesKeyContents(kvc_contents, "generateCvv" , "kvc", operation);
		DesKeyLength kvc_length = kvc_contents.getLength();
		// Only DOUBLE is accepted; any other length throws XKeyLengthError naming ONLY_DOUBLE as
		// the allowed set.
		if(kvc_length != DesKeyLength.DOUBLE)
		{
			throw new XKeyLengthError(
					kvc_contents.getName(), kvc_length, DesKeyLengthSet.ONLY_DOUBLE, operation);
		}		
		String kvc_under_ksk = kvc_contents.getValueUnderKsk();
		// Storage scheme 1 holds the key as a key block, whose length is not checked
		if(kvc_contents.getStorageScheme() != 1)
		{
			// A cryptogram whose own length disagrees with the declared length is rejected here,
			// before the non-scheme-1 branch slices it into halves.
			if(DesKeyLength.getFromCryptogram(kvc_under_ksk) != kvc_length)
			{
				throw new XInvalidData(
						kvc_contents.getName() , "key under storage key" , 
						"invalid cryptogram length", operation);
			}			
		}		
		AtallaRequest req = new AtallaRequest();
		
		// The command code is the same for both shapes. Scheme 1 sends the whole key block in one
		// field, while other schemes send the first 16 characters as KVC left and the remainder as
		// KVC right.
		if(kvc_contents.getStorageScheme() == 1)
		{		
			req.putField("Command", "5D");
			req.putField("KVC AKB",kvc_under_ksk);
			req.clearField("Reserved");
			// The fields are joined with no separator, in the order PAN, expiry, service code. For
			// example, PAN "4000123412341234", expiry "9912" and a service code string of "201"
			// give "40001234123412342612201".
			req.putField("Validation data", pan + expiry_date + service_code.toString());
		}
		else
		{
			req.putField("Command", "5D");
			req.putField("KVC left", kvc_under_ksk.substring(0,16));
			req.putField("KVC right", kvc_under_ksk.substring(16));
			req.putField("Validation data", pan + expiry_date + service_code.toString());
		}
		
		// The same kvc key object is passed along with the request and the operation label.
		AtallaResponse rsp = sendAndReceive(kvc, req, crypto_connection, operation);
		
		// The CVV is returned exactly as the HSM's CVV field holds it, with no trimming or
		// conversion.
		return rsp.getField("CVV");
	}
	
	@Override
	public boolean verifyCvv(
			String pan, 
			String expiry_date, 
			ServiceRestrictionCode service_code,
			String cvv, 
			DesKey kvc, 
			ICryptoConnection crypto_connection) throws XCrypto 
	{		
		DesKeyContents kvc_contents = kvc.getContents();
		String operation = "Verify CVV(Visa)";
		verifyDesKeyContents(kvc_contents, "verifyCvv" , "kvc", operation);
		DesKeyLength kvc_length = kvc_contents.getLength();
		if(kvc_length != DesKeyLength.DOUBLE)
		{
			throw new XKeyLengthError(
						kvc_contents.getName(), kvc_length, DesKeyLengthSet.ONLY_DOUBLE, operation);
		}
		String kvc_under_ksk = kvc_contents.getValueUnderKsk();
		if(kvc_contents.getStorageScheme() != 1)
		{
			if(DesKeyLength.getFromCryptogram(kvc_under_ksk) != kvc_length)
			{
				throw new XInvalidData(
						kvc_contents.getName() , "key under storage key" , 
						"invalid cryptogram length", operation);
			}			
		}

		AtallaRequest req = new AtallaRequest();
		
		// This is the same two-shape layout as generateCvv, plus the CVV under test as an extra
		// field.
		if(kvc_contents.getStorageScheme() == 1)
		{
			req.putField("Command","5E");
			req.putField("KVC AKB",kvc_under_ksk);
			req.putField("Reserved", "");
			req.putField("Validation data",pan + expiry_date + service_code.toString());
			req.putField("CVV",cvv);
		}
		else 
		{
			req.putField("Command","5E");
			req.putField("KVC left", kvc_under_ksk.substring(0,16));
			req.putField("KVC right", kvc_under_ksk.substring(16));
			req.putField("Validation data", pan + expiry_date + service_code.toString());
			req.putField("CVV", cvv);
		}
		
		AtallaResponse rsp = sendAndReceive(kvc, req,crypto_connection, operation);
		
		// Only an exact "Y" counts as verified; any other value, or a missing field, returns
		// false.
		if("Y".equals(rsp.getField("Verified?")))
		{
			return true;
		}
		
		return false;
	}

	@Override
	public String[] generateCsc(
			CscAlgorithm algorithm, 
			String pan, 
			String expiry_date,
			ServiceRestrictionCode service_code, 
			DesKey key,
			ICryptoConnection crypto_connection) throws XCrypto {
		
		 // The exception is thrown before any argument is read, so the result array is never
		 // produced.
		 throw XCryptoHsmFailure.getOperationNotSupported(
		   HsmType.ATALLA, "Generation of CSC values is not supported");
	}

	@Override
	public boolean[] verifyCsc(
			CscAlgorithm algorithm, 
			String pan, 
			String expiry_date,
			ServiceRestrictionCode service_code, 
			String csc_5, 
			String csc_4,
			String csc_3, 
			DesKey key, 
			ICryptoConnection connection)
			throws XCrypto {
		 // This throws unconditionally, like generateCsc, so none of the three CSC lengths is ever
		 // checked.
		 throw XCryptoHsmFailure.getOperationNotSupported(
		   HsmType.ATALLA, "Verification of CSC values is not supported");
	}

}
