package belvidor.realtime.sdk.message;

import java.nio.charset.StandardCharsets;

import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Length prefix that keeps the legacy LLVAR style up to legacy_max_length and switches to the
 * 0xFF-marked extended form for longer fields.
 */
final class LengthFormatterVarExt implements ILengthFormatter
{
	// =========================================================================
	// Declarations
	// =========================================================================
	private static final char _FF_EXTENDED_FORMAT_INDICATOR = (char)0xff;

	// Attributes - instance
	// =========================================================================
	private int legacy_format_length;
	private int legacy_max_length;
	
	// Constructors
	// =========================================================================
	public LengthFormatterVarExt (final int legacy_format_length_, final int legacy_max_length_)
	{
		legacy_format_length = legacy_format_length_;
		legacy_max_length = legacy_max_length_;
	}

	// =========================================================================
	// Methods
	// =========================================================================

	// A field with a legacy format such as LLVAR can only hold lengths up
	// to the legacy maximum length.
	//
	// To support longer fields the legacy length bytes are filled with
	// 0xFF, followed by
	//
	//   'n'   a single digit giving the number of digits in the length.
	//   'L..' the decimal length of the field, 'n' digits long.
	//
	private int getFieldLength (final byte[] in_msg, final Int offset)
		throws XFormatFailure
	{
		if (isExpectingExtendedLength(in_msg, offset))
		{
			return getExtLength(in_msg, offset);
		}

		return getLegacyLength(in_msg, offset);
	}

	private int getLegacyLength (final byte[] in_msg, final Int offset)
		throws XFormatFailure
	{
		int total = 0;
		for (int i = 0; i < legacy_format_length; ++i)
		{
			// Digits are compared as ASCII '0'..'9' and the low nibble gives the value.
			if ((in_msg[offset.data] >= '0') && (in_msg[offset.data] <= '9'))
			{
				total = total * 10 + (in_msg[offset.data++] & 0xf);
			}
			else
			{
				throw new XFormatFailure();
			}
		}

		if (total > legacy_max_length)
		{
			throw new XFormatFailure();
		}

		return total;
	}

	private int getExtLength (final byte[] in_msg, final Int offset)
		throws XFormatFailure
	{
		// Skips the 0xFF marker bytes; the next byte is the count of length digits.
		offset.data += legacy_format_length;
		int remaining_length = in_msg.length - offset.data;
		if (remaining_length < 1)
		{
			throw new XFormatFailure();
		}

		int len_len = getComponentLength(in_msg, offset.data, 1);
		// The pre-decrement accounts for the count byte itself before comparing against what is
		// left.
		if (len_len > --remaining_length)
		{
			throw new XFormatFailure();
		}

		offset.data++;

		int comp_len = getComponentLength(in_msg, offset.data, len_len);
		remaining_length -= len_len;
		// The decoded length must also fit in the bytes remaining after the prefix, so a truncated
		// message fails here.
		if (comp_len > remaining_length)
		{
			throw new XFormatFailure();
		}

		offset.data += len_len;

		return comp_len;
	}

	private static int getComponentLength (final byte[] in_msg, final int offset, final int len_len)
		throws XFormatFailure
	{
		// Only the slice is decoded to a String; a zero-digit count
		// gives an empty slice, which is rejected.
		final String s = new String(in_msg, offset, len_len, StandardCharsets.US_ASCII);
		if (!Validator.isValidN(s) || (s.length() == 0))
		{
			throw new XFormatFailure();
		}

		int len = 0;
		try
		{
			// parseInt can still fail on values past int range, so that is mapped to a format
			// failure too.
			len = Integer.parseInt(s);
		}
		catch (final NumberFormatException e)
		{
			throw new XFormatFailure();
		}

		return len;
	}

	private boolean isExpectingExtendedLength (final byte[] in_msg, final Int offset)
		throws XFormatFailure
	{
		// Make sure there are enough bytes left in the buffer for the
		// format.
		if ((offset.data + legacy_format_length) > in_msg.length)
		{
			throw new XFormatFailure();
		}

		// We have an extended format if any length byte is 0xFF.
		boolean extended = false;
		for (int i = 0; i < legacy_format_length; ++i)
		{
			// Any single 0xFF among the legacy bytes selects the extended form, not only all of
			// them.
			extended |= (in_msg[offset.data + i] == (byte)_FF_EXTENDED_FORMAT_INDICATOR);
		}

		return extended;
	}

	public final int fromMsg (final byte[] in_msg, int offset, final Int length)
		throws XFormatFailure
	{
		// A copy is used so the caller's offset stays unchanged; the helpers advance the copy.
		final Int new_offset = new Int(offset);

		length.data = getFieldLength(in_msg, new_offset);
		return new_offset.data;
	}

	public final int toMsg (final int length, final byte[] out_msg_buf, final int offset)
		throws XFormatFailure
	{
		// Lengths that fit the legacy form always use it, so the extended form appears only above
		// legacy_max_length.
		if (length <= legacy_max_length)
		{
			return packStdLength(out_msg_buf, offset, length);
		}

		return packExtLength(out_msg_buf, offset, length);
	}

	private int packStdLength (final byte[] out_msg_buf, final int offset, int length)
	{
		for (int i=offset+legacy_format_length; i>offset;)
		{
			--i;
			// ASCII digits, right-aligned and zero-padded; 7 with two length bytes gives "07".
			out_msg_buf[i] = (byte)((length % 10) | 0x30);
			length = length / 10;
		}
		return (offset + legacy_format_length);
	}

	private int packExtLength (final byte[] out_msg_buf, final int offset, final int length)
		throws XFormatFailure
	{
		// Create the ext length field
		final String len = String.valueOf(length);
		final int len_len = len.length();
		// One count digit limits the length to nine digits.
		if (len_len > 9)
		{
			throw new XFormatFailure();
		}

		// Example with legacy_format_length 2 and length 1234: 0xFF 0xFF '4' '1' '2' '3' '4'.
		String length_string = Pack.resize("", legacy_format_length, (char)0xff, true);
		length_string += String.valueOf(len_len) + len;

		System.arraycopy(Transform.getData(length_string), 0, out_msg_buf, offset, length_string.length());

		return offset + length_string.length();
	}

	public final boolean checkLength (final int length)
	{
		// Any length is accepted because the extended form covers values beyond the legacy
		// maximum.
		return true;
	}

	public final int getFormatLength ()
	{
		// The legacy length field, one digit for the number of length
		// digits and up to nine length digits.
		return 10 + legacy_format_length;
	}

   public final String describePacking ()
    {
        return "None";
    }

	public final String describeFormat ()
	{
		String temp = "";
		for (int i = legacy_format_length; i > 0; --i) { temp += "L"; }
		temp += "VAR";
		return temp;
	}

	public final String describeLen ()
	{
		return ".." + legacy_max_length;
	}
}
