package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;

/***************************************************************
 * Validates that specified ascii characters are not present.
 **************************************************************/
public class ValidatorSpecifiedAsciiNotPresent implements IValidator
{
	/***************************************************************
	 * Flags for the byte values marked as invalid, indexed by value
	 **************************************************************/
	private boolean[] invalid = new boolean[256];
	
	/***************************************************************
	 * Constructs and initializes object
	 **************************************************************/
	public ValidatorSpecifiedAsciiNotPresent (char[] invalid_chars)
	{
		// Stays null when the char array is null or empty, and init then marks nothing, so every
		// field passes.
		byte[] invalid_bytes = null;
		
		if (invalid_chars != null && invalid_chars.length != 0)
		{
			// Collect invalid bytes
			invalid_bytes = new byte[invalid_chars.length];
			
			// Loop through all invalid characters
			for (int i = 0; i < invalid_bytes.length; i++)
			{
				// Save the byte equivalent to the invalid char
				invalid_bytes[i] = (byte)invalid_chars[i];
			}
		}				
		
		// Initialize the bytes
		init (invalid_bytes);			
	}
	
	/***************************************************************
	 * Constructs and initializes object
	 **************************************************************/
	public ValidatorSpecifiedAsciiNotPresent (byte[] invalid_bytes)
	{
		// Initialize the bytes
		init (invalid_bytes);	
	}
	
	/***************************************************************
	 * Marks the specified bytes as invalid
	 **************************************************************/
	private void init (byte[] invalid_bytes)
	{
		// A null array leaves every flag false; duplicates just set the same flag again.
		if (invalid_bytes != null)
		{
			// Go through bytes
			for (int i = 0; i < invalid_bytes.length; i++)
			{
				// Mark byte as invalid, using its unsigned value as index
				invalid[invalid_bytes[i] & 0xFF] = true;
			}
		}
	}
	
	/***************************************************************
	 * Returns description name of rule.
	 * @return Description name that describes this rule.
	 **************************************************************/
	@Override
	public String describe ()
	{
		// With nothing marked, the trailing-comma removal below cuts the '^' instead, giving "[]".
		StringBuffer description = new StringBuffer ();                                                
		
		// Set head
		description.append ("[^");                                
		                                                        
		// Go through the invalid characters
		for (int i = 0; i < invalid.length; i++)                
		{                                                       
			// Check to see if byte is invalid                                                       
			if (invalid[i] == true)
			{
				// Save
				description.append ("0x");
				// Hex without leading zeros, so a tab is written as 0x9 and byte 0xFF as 0xFF.
				description.append (Long.toString (i, 16).toUpperCase ());
				// Every entry gets a comma; the last one is trimmed after the loop.
				description.append (",");
			}
		}							
		                                                        
		// Set tail
		description.setLength (description.length () - 1); // Remove the trailing ','
		// With 0x0A and 0x0D marked, the result is "[^0xA,0xD]".
		description.append    ("]");                       
		                                                        
		// Return details of invalid chars cache only
		return description.toString ();
	}

	/***************************************************************
	 * Tests whether specified data passes rules.
	 * @return true if data passes rule.
	 **************************************************************/
	@Override
	public boolean isValid (Field field)
	{
		// Go through all bytes
		for (int i = 0; i < field.data.length; i++)
		{
			// Normalize signed byte
			int value = field.data[i];
			// Maps -128..-1 to 128..255 so the lookup matches the unsigned index set in init; for
			// example (byte)0xFF reads as -1 and becomes 255.
			if (value < 0) value = value + 256;
							
			// Check if the characters is part of the invalid chars
			if (invalid[value] == true) return false;
		}	
		
		// Passes rule
		return true;
	}
	
}
