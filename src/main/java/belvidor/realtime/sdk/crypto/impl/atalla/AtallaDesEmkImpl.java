package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesEmkImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XCryptoImplError;
import belvidor.realtime.sdk.crypto.XInvalidConfigData;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Atalla implementation of EMV integrity value (MAC) calculation under an issuer master key, using
 * command 352.
 */
public class AtallaDesEmkImpl extends AtallaDesKeyImpl implements IDesEmkImpl 
{

	public AtallaDesEmkImpl()
	{
		super();
	}
	
	/**
	 * Scheme-driven variant: scheme "0" takes a 2-byte ATC as diversification data, scheme "1"
	 * takes 8 random bytes; the key must be double length.
	 */
	@Override
	public byte[] calculateIntegrityValue(
			String emv_scheme_id, 
			String pan, 
			String seq_num, 
			byte[] atc_or_random8bytes,
			byte[] plaintext_message_data, 
			DesKey key, 
			ICryptoConnection connection) throws XCrypto {
		//
		// Verify EMV scheme ID
		//
		if(!emv_scheme_id.equals("0") && !emv_scheme_id.equals("1"))
		{
			throw new XCryptoImplError(
					String.format(
							"Atalla supports the VISA EMV scheme ID ('%s') and the MasterCard/Europay EMV scheme ID ('%s') for EMV 3." ,
							 "0", "1"),
							 HsmType.ATALLA);
		}	
		//
		// Verify the application PAN.
		//
		if(pan.length() < 1)
		{
			throw new XCryptoImplError(
					"The application PAN needs to be at least 1 digit long.", 
					HsmType.ATALLA);
		}
		//
		// The application pan sequence number needs to be 2 digits long.
		//
		if(seq_num == null)
		{
			// A missing sequence number is treated as "00" rather than rejected.
			seq_num = "00";
		}
		
		// Only a length below 2 is rejected; longer values pass this check and are handed to
		// Pack.resize below.
		if(seq_num.length() < 2)
		{
			throw new XCryptoImplError(
					"The application PAN sequence number must be 2 digits long.", 
					HsmType.ATALLA);
		}
		//
		// Verify the diversification data.
		// If EMV scheme ID is "0" (VISA) diversification data is an Application Transaction Counter value of 2 bytes
		// If EMV scheme ID is "1" (MasterCard / Europay) diversification is an
		// Eight random bytes
		//
		if (emv_scheme_id.equals("0"))
		{
			//
			// Verify the external transaction counter value.
			//
			if(atc_or_random8bytes.length != 2)
			{
				throw new XCryptoImplError(
						"The Application Transaction Counter value needs to be 2 bytes long.",
						HsmType.ATALLA);
			}
		}

		if (emv_scheme_id.equals("1"))
		{
			if(atc_or_random8bytes.length != 8) 
			{
				throw new XCryptoImplError(
						"The diversification data needs to be 8 bytes long.",
						HsmType.ATALLA);
			}
		}
		//
		// Verify the plaintext message data
		//
		if(plaintext_message_data.length > 512)
		{
			throw new XCryptoImplError(
					"The plaintext message data needs to be specified and it needs to be 512 bytes or less.", 
					HsmType.ATALLA);
		}		

		DesKeyContents key_contents = key.getContents();
		//
		// Verify that this is a valid DES key suitable for this crypto operation
		//
		String operation = "Calculate Integrity Value";
		verifyDesKeyContents(key_contents, "calculateIntegrityValue" , "EMK", operation);
		//
		// Verify the key length
		//
		if(key_contents.getLength() != DesKeyLength.DOUBLE)
		{
			throw new XInvalidConfigData(
					key_contents.getName(), "Key Length" , key_contents.getLength().getValue(), DesKeyLength.DOUBLE.toString());
		}
		//
		// Build the request
		//
		AtallaRequest req = new AtallaRequest();
		// The derivation type comes from the scheme ID, which is why the scheme ID is checked
		// first; any other value would have no mapping.
		req.putField("Command", "352");
		//
		// Specify the derivation type.
		//
		req.putField("Derivation type", AtallaMsg.DerivationTypeEmvScripting.fromBelvidorEmvScheme(emv_scheme_id));
		//
		// Specify key under LMK
		//
		req.putField("Issuer master key",key.getValueUnderKsk());
		//
		// Specify application PAN 
		//
		req.putField("Application PAN", pan);
		//
		// Specify the application PAN sequence number.
		//
		String hsm_seq_num = Pack.resize(seq_num, 2, '0', false);				
		req.putField("Application PAN sequence number",hsm_seq_num);
		//
		// Specify the diversification data.
		//
		req.putField(
				"Diversification data", 
				Transform.getString(Transform.fromBinDataToHexData(atc_or_random8bytes)));
		//
		// Specify the MAC length
		//
		req.putField("MAC length", "3");
		//
		// Apply bit padding to the message data block.
		//
		byte[] padded_message_data = applyBitPadding(plaintext_message_data);
		//
		// Transform the padded data block
		//
		String padded_hex_string = Transform.getString(
				Transform.fromBinDataToHexData(padded_message_data));
		 req.putField("Padded data block", padded_hex_string);
		
		
		AtallaResponse rsp = sendAndReceive(key, req,connection, "Calculate Integrity Value");
		//
		// Get the calculated MAC (integrity value)
		//
		String mac = rsp.getField("MAC");
		
		// The response MAC may contain spaces, which must be stripped before hex decoding or
		// fromHexToBin would see non-hex characters.
		mac = mac.replaceAll(" ", "");
		
		return Transform.getData(Transform.fromHexToBin(mac));
	}
	
	/**
	 * Method-driven variant: the master key method must be "A" or "B", and only the common session
	 * key derivation is accepted. The diversification data is always 8 bytes.
	 */
	@Override
	public byte[] calculateIntegrityValue(
			String master_key_derivation_method,
			String session_key_derivation_method,
			String pan,
			String seq_num, 
			byte[] diversification_data,
			byte[] plaintext_message_data, 
			DesKey key,
			ICryptoConnection connection) throws XCrypto {
		//
		// Verify the Master Key derivation method. The valid values is A or B
		//
		if(!master_key_derivation_method.equals("A") 
				&& !master_key_derivation_method.equals("B"))
		{
			throw new XCryptoImplError(
					"The Master Key derivation method needs to have a value of either 'A' or 'B'.",
					HsmType.ATALLA);
		}
		
		// Verify the session key derivation method. The valid value is COMMON
		//
		if(!session_key_derivation_method.equals("COMMON") )
		{
			throw new XCryptoImplError(
					"Only Common Session Standard Derivation is supported.",
					HsmType.ATALLA);
		}
		
		// Verify the application PAN.
		//
		if(pan.length() < 1)
		{
			throw new XCryptoImplError(
					"The application PAN needs to be at least 1 digit long.", 
					HsmType.ATALLA);
		}
		//
		// The application pan sequence number needs to be 2 digits long.
		//
		if(seq_num == null)
		{
			// A missing sequence number is treated as "00" rather than rejected.
			seq_num = "00";
		}
		
		if(seq_num.length() < 2)
		{
			throw new XCryptoImplError(
					"The application PAN sequence number must be 2 digits long.", 
					HsmType.ATALLA);
		}	
		// 
		// The diversification data must be 8 bytes
		//
		if (diversification_data.length != 8)
		{
			throw new XCryptoImplError(
					"The diversification data needs to be 8 bytes long.",
					HsmType.ATALLA);
		}
		// Verify the plaintext message data
		//
		if(plaintext_message_data.length > 512)
		{
			throw new XCryptoImplError(
					"The plaintext message data needs to be specified and it needs to be less than 512 bytes long.", 
					HsmType.ATALLA);
		}	
				
		 DesKeyContents key_contents = key.getContents();
		 //
		 // Verify that this is a valid DES key suitable for this crypto operation
		 //
		 String operation = "Calculate Integrity Value";
		 verifyDesKeyContents(key_contents, "calculateIntegrityValue" , "EMK", operation);
		 //
		 // Verify the key length
		 //
		 if(key_contents.getLength() != DesKeyLength.DOUBLE)
		 {
		  throw new XInvalidConfigData(
		    key_contents.getName(), "Key Length" , key_contents.getLength().getValue(), DesKeyLength.DOUBLE.toString());
		 }
		 //
		 // Build the request
		 //
		 AtallaRequest req = new AtallaRequest();
		 // Derivation type "0" is fixed here because only COMMON session derivation passes the
		 // check above.
		 req.putField("Command", "352");
		 //
		 // Specify the derivation type (common session key derivation)
		 //
		 req.putField("Derivation type", "0");
		 //
		 // Specify key under LMK
		 //
		 req.putField("Issuer master key",key.getValueUnderKsk());
		 //
		 // Specify application PAN 
		 // For derivation method B the PAN is prefixed with 'B'
		 //
		 if(master_key_derivation_method.equals("B"))
		 {
			 // Method B is signalled to the HSM only by this 'B' prefix on the PAN field; the PAN
			 // length check above ran before the prefix was added.
			 pan = "B" + pan;
		 }
		 
		 req.putField("Application PAN", pan);
		 //
		 // Specify the application PAN sequence number.
		 //
		 String hsm_seq_num = Pack.resize(seq_num, 2, '0', false);				
		 req.putField("Application PAN sequence number",hsm_seq_num);
		 //
		 // Specify the diversification data.
		 //
		 req.putField("Diversification data", 
		   Transform.getString(Transform.fromBinDataToHexData(diversification_data)));
		 //
		 // Specify the MAC length
		 //
		 req.putField("MAC length", "3");
		 //
		 // Apply bit padding to the message data block.
		 //
		 byte[] padded_message_data = applyBitPadding(plaintext_message_data);
		 //
		 // Transform the padded data block
		 //
		 String padded_hex_string = Transform.getString(
		   Transform.fromBinDataToHexData(padded_message_data));
		  req.putField("Padded data block", padded_hex_string);
		  
		AtallaResponse rsp = sendAndReceive(key, req,connection, "Calculate Integrity Value");
		//
		// Get the calculated MAC (integrity value)
		//
		String mac = rsp.getField("MAC");
		
		// Spaces in the returned MAC are removed before hex decoding.
		mac = mac.replaceAll(" ", "");
		
		return Transform.getData(Transform.fromHexToBin(mac)); 	
	}

	/**
	 * Always throws; this HSM type has no UnionPay integrity value operation.
	 */
	@Override
	public byte[] calculateUnionPayIntegrityValue(
			String pan,
			String seq_num,
			byte[] atc,
			byte[] plaintext_message_data,
			DesKey key,
			ICryptoConnection connection) throws XCrypto {
		//
		// Throw a not support exception given than this operation is not supported by Atalla
		//
		throw XCryptoHsmFailure.getOperationNotSupported(
				HsmType.ATALLA, "Calculate UnionPay integrity value");
	}
}
