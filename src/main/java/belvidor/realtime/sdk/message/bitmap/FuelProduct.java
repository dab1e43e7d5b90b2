/*
 * Holds a 22-byte all-digit field made of three fixed subfields: a 2-digit product id at bytes
 * 0–1, an 8-digit litreage at 2–9 and a 12-digit amount at 10–21. Constructors fill the buffer
 * from a byte slice, a whole string or three parts, and each rejects data that is not all numeric.
 * Getters slice the buffer, and put methods check a value and then overwrite their subfield in
 * place.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

public final class FuelProduct
{
	/**
	 *
	 *	Fuel Product (F036[22])
	 *
	 *	Field information:
	 *
	 *		product id		n2	0 - 01
	 *		litreage		n8	2 - 09
	 *		amount			n12	10 - 21
	 *
	 */


	// constructors
	private FuelProduct()
	{}

	/**
	 * The 22 bytes at offset in the caller's buffer are checked before anything is copied, so no
	 * copy is made of non-numeric data.
	 */
	FuelProduct(byte[] buf, int offset) throws XFieldUnableToConstruct
	{
		if (!Validator.isValidN(buf, offset, 22))
			throw new XFieldUnableToConstruct("FuelProduct(byte[],int)", data);
		data = new byte[22];
		System.arraycopy (buf, offset, data, 0, 22);
	}

	public FuelProduct(String str) throws XFieldUnableToConstruct
	{
		data = new byte[22];
		int len = str.length();
		str.getBytes(0, Math.min(len, 22), data, 0);
		// Only a string of exactly 22 characters can pass; longer input was cut to 22 bytes above
		// and still fails here.
		if ( ! (len == 22 && Validator.isValidN(data, 0, 22)))
			throw new XFieldUnableToConstruct("FuelProduct(String)", data);
	}

	public FuelProduct
		(String product_id, String litreage, String amount)
			throws XFieldUnableToConstruct
	{
		data = new byte[22];
		try
		{
			// The product id is written without its own check; the whole-buffer check at the end
			// rejects non-digits there.
			product_id.getBytes(0, 2, data, 0);
			putLitreage (litreage);
			putAmount (amount);
		}
		catch (XFieldUnableToPutSubfield e)
		{
			throw new XFieldUnableToConstruct
		    ("FuelProduct(String,String,String)", data);
		}

		if ( !Validator.isValidN(data, 0, 22))
			throw new XFieldUnableToConstruct
		   ("FuelProduct(String,String,String)", data);
	}

	public final String toString()	// format data
	{
		return new String(data, 0, 0, 22);
	}


	// amount subfield
	public final String getAmount()
	{
		return new String(data, 0, 10, 12);
	}
	public final void putAmount (String value) throws XFieldUnableToPutSubfield
	{
		byte[] temp = belvidor.realtime.sdk.util.convert.Transform.getData (value);
		if ( !Validator.isValidN(temp, 0, temp.length))
			throw new XFieldUnableToPutSubfield(this, "Amount", value);
		// The checked value is resized to the 12-byte width with '0' as fill, so "150" yields
		// twelve digits made of 150 and nine fill zeros.
		temp = Pack.resizeData(temp, 12, (byte)0x30, false); // 0x30 = '0'
		System.arraycopy (temp, 0, data, 10, 12);
	}


	// litreage subfield
	public final String getLitreage()
	{
		return new String(data, 0, 2, 8);
	}
	public final void putLitreage(String value) throws XFieldUnableToPutSubfield
	{
		if ( !Validator.isValidN(value))
			throw new XFieldUnableToPutSubfield(this, "Litreage", value);
		System.arraycopy(Pack.resizeData(Transform.getData(value), 8, (byte)0x30, false), 0, data, 2, 8);
	}


	// Product identifier subfield
	public final String getProductId()
	{
		return new String(data, 0, 0, 2);
	}
	public final void putProductId(String value) throws XFieldUnableToPutSubfield
	{
		// The bytes are written before the check, so a rejected value still stays in bytes 0–1
		// when the exception is thrown.
		value.getBytes(0, 2, data, 0);
		if ( !Validator.isValidN(data, 0, 2))
			throw new XFieldUnableToPutSubfield(this, "ProductId", value);
	}


	// raw data storage
	byte[] data = null;
	/**
	 * Returns the backing array itself, not a copy.
	 */
	final byte[] getData()
	{
		return data;
	}
}
