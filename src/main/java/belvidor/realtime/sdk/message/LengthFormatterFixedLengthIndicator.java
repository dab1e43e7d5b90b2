/*
 * Reads and writes a length indicator of ASCII decimal digits for a field whose length must match
 * a configured value. The indicator still travels in the message even though checkLength passes
 * only one length.
 */
package belvidor.realtime.sdk.message;

public class LengthFormatterFixedLengthIndicator implements ILengthFormatter
{	
	private int indicator_length;
	private int field_length;
	
	public LengthFormatterFixedLengthIndicator(int indicator_length, int field_length)
	{
		this.indicator_length = indicator_length;
		this.field_length     = field_length;
	}

	public final int fromMsg(byte[] in_msg, int offset, Int length) throws XFormatFailure
	{
		int total = 0;

		for ( int i = 0; i < indicator_length; i = i+1 )
		{
			// Each indicator byte must be an ASCII digit 0x30..0x39. Otherwise XFormatFailure is
			// thrown before any length is stored.
			if ((in_msg[offset] < 0x30) || (in_msg[offset] > 0x39))
			{
				throw new XFormatFailure();
			}
			total = (total * 10) + (in_msg[offset++] & 0x0f);
		}
		// Reading accepts any indicator up to field_length, which is looser than checkLength's
		// demand for equality.
		if (total > field_length)
		{
			throw new XFormatFailure();
		}
		length.data = total;
		return offset;
	}

	public final int toMsg(int length, byte[] out_msg_buf, int offset)
	{
		offset += indicator_length;
		int t = offset;
		
		while ( t > (offset-indicator_length) )
		{
			// Digits are written right to left into the reserved bytes. With indicator_length 3,
			// length 37 becomes "037", that is bytes 0x30 0x33 0x37.
			out_msg_buf[--t] = (byte)((length % 10) | 0x30);
			length = length / 10;
		}
		return offset;
	}

	public final boolean checkLength(int length)
	{
		return (length == field_length);
	}

	public final int getFormatLength()
	{
		return indicator_length;
	}
	
	public final String describePacking()
	{
		return "None";
	}
	
	public final String describeFormat()
	{
		String temp = "";

		for ( int i = indicator_length; i > 0; i = i - 1 )
		{
			temp += "L";
		}
		return temp + "VAR";
	}

	public final String describeLen()
	{
		return "" + field_length;
	}
}
