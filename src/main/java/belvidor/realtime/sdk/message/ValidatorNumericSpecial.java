/*
 * Accepts byte data when every byte is printable ASCII other than a letter. Digits, space and
 * punctuation pass, while control values, letters, DEL at 127 and all bytes from 128 up fail.
 */
package belvidor.realtime.sdk.message;

final class ValidatorNumericSpecial implements IValidator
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

		for (int i=    0; i<   32; i++) { invalid[i] = true;  }
		for (int i=   65; i<   91; i++) { invalid[i] = true;  }
		for (int i=   97; i<  123; i++) { invalid[i] = true;  }		
		for (int i=  127; i<  256; i++) { invalid[i] = true;  }

		// These three ranges and the four invalid ones above assign all 256 entries; 32..64,
		// 91..96 and 123..126 are the printable values that are not letters.
		for (int i=   32; i<   65; i++) { invalid[i] = false; }
		for (int i=   91; i<   97; i++) { invalid[i] = false; }
		for (int i=  123; i<  127; i++) { invalid[i] = false; }		
	}			

	// Methods
	// =========================================================================
	public final String describe ()
	{
		return "ns  ";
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
			// Negative signed bytes map to 128..255, which are all invalid here.
			if (val < 0) { val += 256; }
			if (invalid[val]) { return false; }
		}
		
		return true;
	}
}
