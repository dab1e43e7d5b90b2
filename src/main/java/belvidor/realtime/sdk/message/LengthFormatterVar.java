/*
 * Encodes a variable field length as a fixed number of ASCII decimal digits ahead of the data.
 * Reading rejects non-digits and lengths above max_length, and describeFormat shows one L per
 * digit followed by VAR.
 */
package belvidor.realtime.sdk.message;

final class LengthFormatterVar implements ILengthFormatter
{
	private int format_length, max_length;

	public LengthFormatterVar(int format_length, int max_length)
	{
		this.format_length = format_length;
		this.max_length    = max_length;
	}
	
	public final int fromMsg(byte[] in_msg, int offset, Int length) throws XFormatFailure
	{
		int total = 0;

		for ( int i = 0; i < format_length; i = i+1 )
		{
			if ((in_msg[offset] < 0x30) || (in_msg[offset] > 0x39))
			{
				throw new XFormatFailure();
			}
			// An ASCII digit's low nibble is its value, so bytes 0x31 0x32 read as 12.
			total = (total * 10) + (in_msg[offset++] & 0x0f);
		}
		// The limit is checked only after all digits are read, so a bad length leaves the Int
		// holder untouched.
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
			// Writes from the last digit backwards; with format_length 3, length 45 becomes "045".
			out_msg_buf[--t] = (byte)((length % 10) | 0x30);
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
		return "None";
	}
		

	public final String describeFormat()
	{
		String temp = "";

		for ( int i = format_length; i > 0; i = i - 1 )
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
