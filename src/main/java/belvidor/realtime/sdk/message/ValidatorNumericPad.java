/*
 * Accepts byte data only when every byte is an ASCII digit or a space, using a 256-entry table of
 * invalid flags indexed by unsigned byte value.
 */
package belvidor.realtime.sdk.message;

final class ValidatorNumericPad implements IValidator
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
		for (int i=   58; i<  256; i++) { invalid[i] = true;  }
		
		for (int i=   48; i<   58; i++) { invalid[i] = false; }
		// Space is cleared after the ranges because 32 falls inside the invalid range 0..47 set
		// above.
		invalid[32] = false;
	}			

	// Methods
	// =========================================================================
	public final String describe ()
	{
		return "np  ";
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
			// Signed bytes below zero are shifted by 256 so the index lies in 0..255.
			if (val < 0) { val += 256; }			
			if (invalid[val]) { return false; }
		}
		
		return true;
	}
}
