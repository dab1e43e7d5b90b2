package belvidor.realtime.sdk.message;

/**
 * Accepts only the hex digits '0'-'9', 'A'-'F' and 'a'-'f'; an empty field passes.
 */
final class ValidatorHex implements IValidator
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
		for (int i=    0; i<  256; i++) { invalid[i] = true;  }

		// The upper bounds are exclusive: 48-57 are '0'-'9', 65-70 'A'-'F' and 97-102 'a'-'f'.
		for (int i=   48; i<   58; i++) { invalid[i] = false; }
		for (int i=   65; i<   71; i++) { invalid[i] = false; }
		for (int i=   97; i<  103; i++) { invalid[i] = false; }
	}			

	// Methods
	// =========================================================================
	public final String describe ()
	{
		return "h   ";
	}
	
	public final boolean isValid (final Field field)
	{
		// The whole of field.data is checked from offset 0; a zero-length field passes.
		return isValid(field.data, 0, field.data.length);
	}
	
	public static final boolean isValid (final byte[] data, int offset, final int length)
	{
		for (int i=0; i<length; ++i)
		{
			// The signed byte is made unsigned so the table index stays in range.
			int val = data[offset++];
			// A byte of 0xC1 reads as -63 and becomes 193.
			if (val < 0) { val += 256; }			
			if (invalid[val]) { return false; }
		}
		
		return true;
	}

}
