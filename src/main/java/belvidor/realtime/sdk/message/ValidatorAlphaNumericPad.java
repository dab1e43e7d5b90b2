/*
 * Accepts byte data only when every byte is an ASCII digit, letter or space, using a table of 256
 * invalid flags indexed by unsigned byte value. isValid(Field) checks the field's whole data
 * array.
 */
package belvidor.realtime.sdk.message;

final class ValidatorAlphaNumericPad implements IValidator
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
		for (int i=   58; i<   65; i++) { invalid[i] = true;  }		
		for (int i=   91; i<   97; i++) { invalid[i] = true;  }		
		for (int i=  123; i<  256; i++) { invalid[i] = true;  }

		for (int i=   48; i<   58; i++) { invalid[i] = false; }
		for (int i=   65; i<   91; i++) { invalid[i] = false; }
		for (int i=   97; i<  123; i++) { invalid[i] = false; }		
		
		// This must follow the range loops, since 32 lies in the invalid range 0..47 and would
		// otherwise be set back to true.
		invalid[32] = false;
	}			

	// Methods
	// =========================================================================
	public final String describe ()
	{
		return "anp ";
	}
	
	public final boolean isValid (final Field field)
	{
		return isValid(field.data, 0, field.data.length);
	}
	
	public static final boolean isValid (final byte[] data, int offset, final int length)
	{
		// The loop stops at the first invalid byte, and a length of zero passes.
		for (int i=0; i<length; ++i)
		{
			int val = data[offset++];
			if (val < 0) { val += 256; }			
			if (invalid[val]) { return false; }
		}
		
		return true;
	}
}
