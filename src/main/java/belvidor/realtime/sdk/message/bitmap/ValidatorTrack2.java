package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.convert.Transform;

/**
* The validator for bitmap field 35 (TRACK 2)
*/
public final class ValidatorTrack2 implements IValidator
{
	//---------------------------------------------------------------------------
	/**
	* 
	* Returns:
	* 
	* -	a human-readable description of the string validated by this validator
	*/
	public final String describe()
	{ return "z   "; }

	//---------------------------------------------------------------------------

	/**
	* Returns true if the byte at "data[pos]" is a valid separator.
	* @return	true/false
	*/
	public static final boolean isSeparator(byte[] data, int pos)
	{
		// The byte is widened to int so the comparison against character literals is a plain value
		// test; pos must lie inside data or this throws.
		int value = data[pos];
		// Four bytes count as the PAN/expiry separator: '=', 'D', '?' and 'F'.
		return value == '=' || value == 'D' || value == '?' || value == 'F';
	}

	//---------------------------------------------------------------------------

	/**
	* Returns:
	* 
	* -	true if field.data matches the format:
	*		"PAN yymm xxx ..." (where PAN is Variable(1-19)N)
	* 
	* -	false otherwise
	*/
	public final boolean isValid(Field field)
	{ 
		return isValid(field.data, 0, field.data.length); 
	}

	//---------------------------------------------------------------------------
	/**
	* Returns:
	* 
	* -	true if string matches the format:
	*		"PAN yymm xxx ..." (where PAN is Variable(1-19)N)
	* 
	* -	false otherwise
	*/
	public final static boolean isValid(String string)
	{ 
		byte[] data = Transform.getData(string);
		return isValid(data, 0, data.length); 
	}

	//---------------------------------------------------------------------------
	/**
	* Verifies that data[offset, limit>:
	* 
	* -	matches the format "PAN yymm xxx ..." (where PAN is Variable(1-19)N)
	* 
	* -	reaches the limit
	* 
	* Returns true if it does, false otherwise
	*/
	public final static boolean isValid(byte[] data, int pos, int lim)
	{
		// PAN must match Variable(1-19)N
		while (!ValidatorTrack2.isSeparator(data, pos)) 
		{
			// Any non-digit before the first separator rejects the track, so the PAN is numeric
			// only.
			if (data[pos] < '0' || data[pos] > '9') return false;
			// Running into the limit without a separator rejects the data, so a track made only of
			// a PAN is invalid.
			if (++pos == lim) return false;
		}
		// pos counts from the start of the array, so the 19-digit PAN limit only holds when the
		// scan started at offset 0.
		if (pos > 19) return false;

		// yymm must be numeric
		if (ValidatorTrack2.isSeparator(data, ++pos))
			++pos;
		else
		{
			// Expiry is four digits, for example "2512" read as yymm; a separator directly after
			// the PAN skips it instead.
			if (!Validator.isValidN(data, pos, 4)) return false;
			pos += 4;
		}

		// if we're at the limit then the data is valid
		if (pos == lim) return true;

		// if we've overshot the limit then the data is invalid
		if (pos >= lim) return false;

		// xxx must match N3 (if it exists)
		if (ValidatorTrack2.isSeparator(data, pos))
			++pos;
		else
		{
			// The three-digit group after the expiry is optional; a separator in its place is
			// skipped as one byte.
			if (!Validator.isValidN(data, pos, 3)) return false;
			pos += 3;
		}

		// if we're at the limit then the data is valid
		if (pos == lim) return true;
		// Any bytes after the three-digit group are accepted unchecked.
		if (pos > lim)  return false;

		// we haven't overshot the limit so the data is valid
		return true;
	}
}
