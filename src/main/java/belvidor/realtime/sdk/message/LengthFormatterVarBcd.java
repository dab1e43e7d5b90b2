package belvidor.realtime.sdk.message;

/**
 * Packed BCD length, with two decimal digits per byte, high nibble first.
 */
final class LengthFormatterVarBcd implements ILengthFormatter
{
	private int real_format_length, format_length, max_length;
	
	public LengthFormatterVarBcd (int format_length, int max_length)
	{
		// The original digit count is kept for describeFormat, while format_length becomes the
		// byte count.
		real_format_length = format_length;
		
		if(format_length%2 != 0)
		{
			// Three digits take two bytes, because the leading high nibble is zero.
			this.format_length = (format_length / 2) + 1; //need to add an extra byte to contain the last number if length is odd
		}
		else this.format_length = format_length / 2; 

		this.max_length = max_length;
	}
	
	public final int fromMsg(byte[] in_msg, int offset, Int length) throws XFormatFailure
	{
		int total = 0, tens_digit, units_digit;

		for ( int i = 0; i < format_length; i = i+1 )
		{
			//the high nibble holds the tens digit: take bits 4-6 with 0x70
			//and shift right by 4 bits; the sign bit is handled separately
			if((in_msg[offset] & 0x80) == 0)
			{
				//leftmost bit = 0
				tens_digit = (in_msg[offset] & 0x70) >> 4;
			}
			else
			{
				//leftmost bit = 1 which translates to 8 and adjust the hex value accordingly 
				tens_digit = ((in_msg[offset] & 0x70) >> 4) | 0x08;
			}
			
			// A nibble above 9 is not BCD, so the length is rejected.
			if(tens_digit > 9) throw new XFormatFailure();

			units_digit = in_msg[offset] & 0x0f;
			
			if(units_digit > 9) throw new XFormatFailure();
			
			// Each byte adds two decimal places. The bytes 0x01 and 0x23 give 1, then 123.
			total = (total * 100) + (tens_digit * 10) + (units_digit);
			
			offset++;
		}
		if (total > max_length)
		{
			throw new XFormatFailure();
		}
		length.data = total;
		return offset;
	}

	public final int toMsg(int length, byte[] out_msg_buf, int offset)
	{
		offset += format_length;
		int t = offset;
		
		while ( t > (offset-format_length) )
		{
			// Fills bytes from right to left, with the units digit in the low nibble and the tens
			// digit in the high nibble. 123 becomes 0x01 0x23.
			out_msg_buf[--t] = (byte)(length % 10);
			length = length / 10;
			out_msg_buf[t] |= (byte)((length % 10) << 4);
			length = length / 10;
		}
		return offset;
	}

	public final boolean checkLength(int length)
	{
		return (length <= max_length);
	}
	
	public final int getFormatLength()
	{
		return format_length;
	}
	
	public final String describePacking()
	{
		return "Bcd";
	}
	

	public final String describeFormat()
	{
		String temp = "";

		for ( int i = real_format_length; i > 0; i = i - 1 )
		{
			temp += "L";
		}
		return temp + "VAR";
	}

	public final String describeLen()
	{
		return ".." + max_length;
	}
}
