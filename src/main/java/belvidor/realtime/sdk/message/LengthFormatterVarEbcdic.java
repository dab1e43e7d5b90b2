/*
 * Reads and writes a variable-length field's length prefix as a fixed count of EBCDIC decimal
 * digit bytes, and rejects lengths above a configured maximum. fromMsg parses the prefix at an
 * offset and returns the offset just past it; toMsg writes the prefix and returns the offset after
 * it. The describe methods report the layout: format length 2 and maximum 99 give "LLVAR" and
 * "..99".
 */
package belvidor.realtime.sdk.message;

final class LengthFormatterVarEbcdic implements ILengthFormatter
{
	// =========================================================================
	// Declarations
	// =========================================================================

	// Attributes - instance
	// =========================================================================
	private int format_length;
	private int max_length;

	// Constructors
	// =========================================================================
	public LengthFormatterVarEbcdic (final int format_length_, final int max_length_)
	{
		format_length = format_length_;
		max_length = max_length_;
	}

	// =========================================================================
	// Methods specific to the interface being implemented
	// =========================================================================
	public final int fromMsg (final byte[] in_msg, int offset, final Int length)
		throws XFormatFailure
	{
		int total = 0;
		int temp = 0;

		// Make sure there are enough bytes left in the buffer for the
		// format.
		if ((offset < 0) || ((in_msg.length - offset) < format_length))
		{
			throw new XFormatFailure();
		}

		// Extract from ebcdic
		for (int i = 0; i < format_length; ++i)
		{
			// Only bytes 0xF0 to 0xF9 are EBCDIC digits, and the low nibble holds the digit value,
			// so F1 F5 gives 1*10+5 = 15.
			temp = in_msg[offset++] & 0xFF;
			if ((temp >= 0xF0) && (temp <= 0xF9))
			{
				total = total * 10 + (temp & 0x0F);
			}
			else
			{
				throw new XFormatFailure();
			}
		}

		if (total > max_length)
		{
			throw new XFormatFailure();
		}

		length.data = total;
		return offset;
	}

	public final int toMsg (int length, final byte[] out_msg_buf, final int offset)
	{
		// Drop to ebcdic
		for (int i=offset+format_length; i>offset;)
		{
			--i;
			// Digits are written right to left with the zone nibble 0xF0 set, so length 7 with
			// format length 3 gives F0 F0 F7; only the low format_length digits fit.
			out_msg_buf[i] = (byte)( (length % 10) | 0xf0 );
			length = length / 10;
		}
		return (offset + format_length);
	}

	public final boolean checkLength (final int length)
	{
		return length <= max_length;
	}

	public final int getFormatLength ()
	{
		return format_length;
	}

    public final String describePacking ()
    {
        return "Ebcdic";
    }

    public final String describeFormat ()
    {
        String temp = "";
        for (int i = format_length; i > 0; --i) { temp += "L"; }
        temp += "VAR";
        return temp;
    }

    public final String describeLen ()
    {
        return ".." + max_length;
    }

}
