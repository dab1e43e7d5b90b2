/*
 * Accepts byte data only when every byte is an ASCII digit or letter, checked against a 256-entry
 * table of invalid flags indexed by unsigned byte value. describe reports the code "an" padded to
 * four characters.
 */
package belvidor.realtime.sdk.message;

final class ValidatorAlphaNumeric implements IValidator
{
	// =========================================================================
	// Declarations
	// =========================================================================
	
	// Attributes - static class
	// =========================================================================
	private static final boolean[] invalid = new boolean[256];
	
	// Attributes - static
	// =========================================================================
	static 
	{
		// Mark the invalid ranges, then the valid ones

		for (int i=    0; i<   48; i++) { invalid[i] = true;  }
		// The gaps between the digits, the upper case letters and the lower case letters hold
		// punctuation, so they are marked invalid.
		for (int i=   58; i<   65; i++) { invalid[i] = true;  }
		for (int i=   91; i<   97; i++) { invalid[i] = true;  }		
		for (int i=  123; i<  256; i++) { invalid[i] = true;  }
		
		for (int i=   48; i<   58; i++) { invalid[i] = false; }
		for (int i=   65; i<   91; i++) { invalid[i] = false; }
		for (int i=   97; i<  123; i++) { invalid[i] = false; }		
	}			

	// Methods
	// =========================================================================
	public final String describe ()
	{
		return "an  ";
	}

	public final boolean isValid (final Field field)
	{
		return isValid(field.data, 0, field.data.length);
	}
	
	public static final boolean isValid (final byte[] data, int offset, final int length)
	{
		for (int i=0; i<length; ++i)
		{
			int val = data[offset++];
			// A signed byte such as (byte)0xE9 reads as -23 and becomes index 233, which is
			// invalid.
			if (val < 0) { val += 256; }			
			if (invalid[val]) { return false; }
		}
		
		return true;
	}

}
