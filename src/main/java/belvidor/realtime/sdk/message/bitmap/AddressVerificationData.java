/*
 * Holds address verification data as 29 bytes: a 9-character ZIP code at offset 0 followed by a
 * 20-character address at offset 9. Short input is padded with spaces at construction and in the
 * put methods, and content is checked with Validator.isValidAns. Whole-value input longer than 29
 * characters is rejected, while the two-part constructor and the put methods copy only the first 9
 * or 20 characters.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

public final class AddressVerificationData 
{
	private byte[] data = null;

	
	private AddressVerificationData ()
	{
	} //AddressVerificationData
		
	
	AddressVerificationData (byte[] buffer_par)
		throws XFieldUnableToConstruct
	{
		if (buffer_par.length < 29)
		{
			// Builds a 29-byte space-filled array through Pack.resize and Transform.getData, then
			// copies the short input over its start. A 12-byte buffer ends up with bytes 12-28 as
			// spaces.
			byte[] padded_array = Transform.getData (Pack.resize ("", 29, ' ', true));
	
			System.arraycopy (buffer_par, 0, padded_array, 0, buffer_par.length);	
			buffer_par = padded_array;
		} 

		// Only a buffer that is exactly 29 bytes is accepted, so a longer one always throws. An
		// accepted buffer is kept without copying.
		if (buffer_par.length  == 29 && Validator.isValidAns (buffer_par, 0, 29))
		{
			data = buffer_par;
		} 
		else
		{
			throw new XFieldUnableToConstruct ("AddressVerificationData(byte[])", buffer_par);
		}
	} //AddressVerificationData (byte[] buffer)
	
	
	public AddressVerificationData (String address_verification_data_par)
		throws XFieldUnableToConstruct
	{
		if (address_verification_data_par.length () < 29)
		{
			// Only short strings are padded; a longer one is rejected by the length check below.
			address_verification_data_par = Pack.resize (address_verification_data_par, 29, ' ', true);
		}
		int len = address_verification_data_par.length ();
		data = new byte[len];
		address_verification_data_par.getBytes (0, len, data, 0);	
		
		if (!(len == 29 && Validator.isValidAns (data, 0, 29)))
		{
			throw new XFieldUnableToConstruct ("AddressVerificationData(String)", data);
		}
	} //AddressVerificationData (String address_verification_data_par)
	
	
	public AddressVerificationData (String zip_code_par, String address_par)
		throws XFieldUnableToConstruct
	{
		if (zip_code_par.length () < 9)
		{
			zip_code_par = Pack.resize (zip_code_par, 9, ' ', true);
		}	
		if (address_par.length () < 20)
		{
			address_par = Pack.resize (address_par, 20, ' ', true);
		}
		data = new byte[29];
		// getBytes copies only the first 9 and 20 characters, so longer arguments are cut rather
		// than rejected. For example, an 11-character ZIP keeps its first 9 characters.
		zip_code_par.getBytes (0, 9, data, 0);
		address_par.getBytes (0, 20, data, 9);
			
		if (!Validator.isValidAns (data, 0, 29))
		{
			throw new XFieldUnableToConstruct ("AddressVerificationData(String,String)", data);
		}
	} //AddressVerificationData (String zip_code_par, String address_par)
	
	
	public final String toString ()
	{
		return new String (data, 0, 0, 29);
	} //toString

	
	public final String getAddress ()
	{
		return new String (data, 0, 9, 20);
	}
	
	
	public final void putAddress (String address_par)
		throws XFieldUnableToPutSubfield
	{
		if (address_par.length () < 20)
		{
			address_par = Pack.resize (address_par, 20, ' ', true);
		}
		// Only bytes 9-28 are written and checked, which leaves the ZIP code untouched.
		address_par.getBytes (0, 20, data, 9);
		
		if (!Validator.isValidAns (data, 9, 20))
		{
			throw new XFieldUnableToPutSubfield (this, "Address", address_par);
		}
	} //putAddress
		
	
	public final String getZIPCode ()
	{
		return new String (data, 0, 0, 9);
	} //getZIPCode
				
	public final void putZIPCode (String zip_code_par)
		throws XFieldUnableToPutSubfield
	{
		if (zip_code_par.length () < 9)
		{
			zip_code_par = Pack.resize (zip_code_par, 9, ' ', true);
		}
		zip_code_par.getBytes (0, 9, data, 0);
	
		if (!Validator.isValidAns (data, 0, 9))
		{
			throw new XFieldUnableToPutSubfield (this, "ZipCode", zip_code_par);
		}
	} //putZIPCode (String zip_code_par)	
	
		
	/**
	 * Returns the live 29-byte array rather than a copy.
	 */
	final byte[] getData ()
	{
		return data;
	} //getData	
} // AddressVerificationData
