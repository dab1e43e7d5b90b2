/*
 * Accepts byte data only when every byte is an ASCII letter, A to Z or a to z. A lookup of 256
 * flags, indexed by the unsigned byte value, marks every other value invalid.
 */
package belvidor.realtime.sdk.message;

final class ValidatorAlpha implements IValidator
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
		for (int i=    0; i<   65; i++) { invalid[i] = true;  }
		for (int i=   91; i<   97; i++) { invalid[i] = true;  }		
		for (int i=  123; i<  256; i++) { invalid[i] = true;  }

		// These run after the invalid ranges, and together the five loops assign all 256 entries.
		for (int i=   65; i<   91; i++) { invalid[i] = false; }
		for (int i=   97; i<  123; i++) { invalid[i] = false; }		
	}			

	// Methods
	// =========================================================================
	public final String describe ()
	{
		return "a   ";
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
			// Java bytes are signed, so values from 0x80 up arrive negative and are shifted into
			// 128..255 before indexing.
			if (val < 0) { val += 256; }			
			if (invalid[val]) { return false; }
		}
		
		return true;
	}
	
}
