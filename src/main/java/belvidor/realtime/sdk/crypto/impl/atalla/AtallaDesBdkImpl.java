/*
 * Implements the BDK side of Visa DUKPT for an Atalla HSM, where PIN translation is the only
 * operation carried out. Every other operation throws an operation-not-supported failure naming
 * HsmType.ATALLA without using the connection. translateDukptPinWithDerivedIpek checks both keys
 * and the request inputs in a fixed order, so the first failing check decides the exception. It
 * then builds a command 31 AtallaRequest and sends it through the inherited sendAndReceive with
 * the BDK. The reply's sanity check decides whether the translated PIN block is returned or a
 * possible key sync error is raised.
 */
package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.EEncryptionMode;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesBdkImpl;
import belvidor.realtime.sdk.crypto.PinBlockFormat;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XInvalidPinBlock;
import belvidor.realtime.sdk.crypto.XKeyEmpty;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.crypto.XKeyPinBlockFormatError;
import belvidor.realtime.sdk.crypto.XPossibleKeySyncError;
import belvidor.realtime.sdk.util.convert.Pack;

public class AtallaDesBdkImpl
extends AtallaDesKeyImpl
implements IDesBdkImpl
{
	//---------------------------------------------------------------------------------------------
	public String translateDukptPinWithDerivedIpek
	(
			String             key_serial_nr,
			String             enc_pin_block,
			DesKey             kwp,
			String             pan,
			DesKey             bdk,
			ICryptoConnection  crypto_connection
	)
	throws XCrypto, XPossibleKeySyncError
	{
		// The contents are read once, and all later checks and the key cryptograms placed in the
		// request come from these two objects.
		DesKeyContents kwp_contents = kwp.getContents();
		DesKeyContents bdk_contents = bdk.getContents();
		String         operation    = "Translate Dukpt Pin With Derived Ipek";

		/////////
		// Verify the key contents of this and the other key.
		/////////
		
		/////////
		//Verify the bdk
		/////////
		verifyDesKeyContents (bdk_contents, "translateDukptPinWithDerivedIpek", "BDK", operation);
		
		/////////
		//Verify the kwp
		/////////
		verifyDesKeyContents (kwp_contents, "translateDukptPinWithDerivedIpek", "KWP", operation);

		/////////
		//do bdk checks
		/////////
		String       bdk_under_ksk = bdk_contents.getValueUnderKsk();
		
		// A BDK with no value under the KSK is rejected as empty before any length check, since
		// there is no cryptogram to send.
		if(bdk_under_ksk == null)
		{
			throw new XKeyEmpty(bdk_contents.getName()); 
		}
		
		DesKeyLength bdk_length = bdk_contents.getLength();
		
		// Only triple-length BDKs are refused here, and any other length goes on to the cryptogram
		// check. The expected-length argument is passed as null.
		if (bdk_length == DesKeyLength.TRIPLE)
		{
			throw new XKeyLengthError(bdk_contents.getName(), bdk_length, null, operation);
		}
		
		// The cryptogram's length is compared with the declared length only when the storage
		// scheme is not 1. Under scheme 1 the cryptogram is accepted as stored.
		if ( (bdk_contents.getStorageScheme()  != 1 ) &&
			 (DesKeyLength.getFromCryptogram(bdk_under_ksk) != bdk_length) )
		{
			throw new XInvalidData(bdk_contents.getName(), "key under storage key","invalid cryptogram length", operation) ;
		}
		
		/////////
		//do PIN, PAN and KSN checks
		/////////
		if(key_serial_nr.length()<10||key_serial_nr.length()>20)
		{
			// The KSN length must lie in 10..20 inclusive: 9 characters is rejected, while 10 and
			// 20 are accepted. These input errors are reported under the BDK's name.
			throw new XInvalidData(bdk_contents.getName(), "key serial number (KSN)", "it is not 10 to 20 digits", operation);
		}
		
		// The encrypted PIN block must be exactly 16 characters, and it goes into the request
		// unchanged.
		if (enc_pin_block.length() != 16)
		{
			throw new XInvalidPinBlock (bdk_contents.getName(), "PIN block is not 16 digits", operation) ;
		}
		
		// Only null is rejected, so an empty PAN string gets past this check.
		if (pan == null)
		{
			throw new XInvalidData(bdk_contents.getName(), "PAN", "PAN is empty", operation);
		}
		
		
		/////////
		//do kwp checks
		/////////
		String       kwp_under_ksk = kwp_contents.getValueUnderKsk();
		
		// The KWP goes through the same empty, triple-length and cryptogram-length checks as the
		// BDK.
		if(kwp_under_ksk == null)
		{
			throw new XKeyEmpty(kwp_contents.getName()); 
		}
		
		DesKeyLength kwp_length = kwp_contents.getLength();
		
		if (kwp_length ==  DesKeyLength.TRIPLE)
		{
			throw new XKeyLengthError(kwp_contents.getName(), kwp_length, null, operation);
		}

		
		if ( (kwp_contents.getStorageScheme()  != 1      ) &&
			 (DesKeyLength.getFromCryptogram  (kwp_under_ksk) != kwp_length) )
		{
			throw new XInvalidData(kwp_contents.getName(), "key under storage key", "invalid cryptogram length",operation) ;
		}
		
		// The destination key must be set for ANSI_X98, and any other format is rejected, with the
		// exception carrying that format.
		if (kwp_contents.getPinBlockFormat() != PinBlockFormat.ANSI_X98)
		{
			throw new XKeyPinBlockFormatError (kwp_contents.getName(), 
				kwp_contents.getPinBlockFormat(), operation);
		}
		
		/////////
		//constructing command and sending it
		/////////
		String algorithm = "D";
		
		// The algorithm field defaults to "D" and becomes "1" when the BDK's key-type-specific
		// info is 0 or 1, so info 2 keeps "D".
		if ((bdk.getKeyTypeSpecificInfo() == 1) || 
			(bdk.getKeyTypeSpecificInfo() == 0)	)
		{
			algorithm = "1" ;
		}
			
		// Both keys are sent as their cryptograms under the KSK and the PIN block as given. The
		// PAN is reduced by the KWP helper, and the KSN is passed through Pack.strip with 'F'.
		AtallaRequest req = new AtallaRequest();
		req.putField("Command", "31");
		req.putField("PIN block format", "7");
		req.putField("Src key", bdk_under_ksk);
		req.putField("Dst key", kwp_under_ksk);
		req.putField("PIN block", enc_pin_block);
		req.putField("PAN digits", AtallaDesKwpImpl.twelveRightmostDigitsBarOne(pan));
		req.putField("Key serial nr", Pack.strip(key_serial_nr,'F',false,0));
		req.putField("Algorithm", algorithm);
		
		AtallaResponse rsp ;
		
		try
		{
			rsp = sendAndReceive  (bdk, req, crypto_connection,	operation); 
		}
		catch (XAtallaCommandFailure xacf)
		{
			// Failure code 03 on field 01 becomes an option-disabled error naming option 62, which
			// the code labels as allowing command 31.
			if ("03".equals(xacf.getFailureCode()) &&
				"01".equals(xacf.getFieldNr     ()))
			{
				throw new XAtallaOptionDisabled (operation, 
						// option nr
						"62",
						// options name
						"allow command 31 - VISA DUKPT PIN block translation",
						// addt description
						xacf.getFieldNr     (), 
						xacf.getDetailErrorCode  ()
						);
			}

			// Any other command failure is rethrown unchanged, keeping its own failure code and
			// field number.
			throw xacf;
			
		}
		
		
		/////////
		//evaluating sanity check value
		/////////
		String sanity_code = rsp.getField("Sanity check");

		// Any sanity value other than "Y", null included, raises a possible key sync error with
		// command code 31 and the returned value as result code. No original exception is
		// attached.
		if (!"Y".equals(sanity_code))
		{
			throw new XPossibleKeySyncError("31" , sanity_code);
		}
		
		// The PIN block is read from the response only after the sanity check has passed.
		return rsp.getField("PIN block");

	}
	
	//---------------------------------------------------------------------------------------------
    public String authenticate
	(
            String             key_serial_nr, 
            byte[]             msg, 
            DesKey             bdk, 
            ICryptoConnection  crypto_connection
	)
	throws XCrypto
    {
    	// MAC authentication is refused at once for Atalla, and the serial number, message and
    	// connection are never read.
    	throw XCryptoHsmFailure.getOperationNotSupported (HsmType.ATALLA, "Authenticate MAC with derived key (Visa DUKPT)");
    }
	
	//---------------------------------------------------------------------------------------------
	public byte[] authenticateAndDecrypt
	(
            String             key_serial_nr,
            byte[]             encrypted_data, 
            byte[]             init_vector,  
            byte[]             expected_mac, 
            byte[]             data_for_mac_calculation, 
            EEncryptionMode    encrypt_mode, 
            DesKey             bdk, 
            ICryptoConnection  crypto_connection
    )
	throws XCrypto
	{
    	// Authenticate-and-decrypt is likewise refused before any argument is inspected.
    	throw XCryptoHsmFailure.getOperationNotSupported(HsmType.ATALLA, "Authenticate and decrypt");
    }
	
	//---------------------------------------------------------------------------------------------
	public int maxDataSize
	(
    		DesKey             bdk, 
    		ICryptoConnection  crypto_connection
	)
	throws XCrypto
    {
    	// No maximum size is ever returned, because the call always throws.
    	throw XCryptoHsmFailure.getOperationNotSupported (HsmType.ATALLA, "Get max data size for authenticating MAC with derived key (Visa DUKPT)");
    }

    //---------------------------------------------------------------------------------------------
	public  byte[] encrypt
	(
            String             key_serial_nr, 
            byte[]             data,
            DesKey             bdk,
            EEncryptionMode    encrypt_mode,
            byte[]             init_vector, 
            ICryptoConnection  crypto_connection
	)
	throws XCrypto
    {
    	// Encryption with a derived key is refused regardless of mode or vector.
    	throw XCryptoHsmFailure.getOperationNotSupported (HsmType.ATALLA, "Encrypt data block with derived key (VISA DUKPT)");
    }

    //---------------------------------------------------------------------------------------------
	public  byte[] decrypt
	(
            String             key_serial_nr,
            byte[]             data,
            DesKey             bdk,
            EEncryptionMode    encrypt_mode,
            byte[]             init_vector,
            ICryptoConnection  crypto_connection
	)
	throws XCrypto
    {
    	// Decryption is refused the same way, so callers must handle XCrypto from every non-PIN
    	// operation.
    	throw XCryptoHsmFailure.getOperationNotSupported (HsmType.ATALLA, "Decrypt data block with derived key (VISA DUKPT)");
    }
}
