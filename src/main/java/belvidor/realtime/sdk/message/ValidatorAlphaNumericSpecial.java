/*
 * Accepts byte data when no byte is a control value below 32. Space, punctuation, letters, digits
 * and every byte from 127 to 255 pass.
 */
package belvidor.realtime.sdk.message;

final class ValidatorAlphaNumericSpecial implements IValidator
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
		// Control characters are invalid, everything else is valid
		for (int i=    0; i<   32; i++) { invalid[i] = true;  }
		// Every entry from 32 up is cleared, so this table rejects only the 32 control values.
		for (int i=   32; i<  256; i++) { invalid[i] = false; }
	}			

	// Methods
	// =========================================================================
	public final String describe ()
	{
		return "ans ";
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
			// Bytes at or above 0x80 are negative in Java and are moved into 128..255 here, where
			// they are all valid.
			if (val < 0) { val += 256; }
			if (invalid[val]) { return false; }
		}
		
		return true;
	}
	
}
