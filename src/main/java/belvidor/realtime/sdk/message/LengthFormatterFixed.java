/*
 * Handles fields of one fixed length with no prefix in the message. Reading sets the length to the
 * configured value without consuming bytes, writing emits nothing, and checkLength accepts only
 * that exact length.
 */
package belvidor.realtime.sdk.message;

final class LengthFormatterFixed implements ILengthFormatter
{
	private int fixed_length;

	public LengthFormatterFixed(int length)
	{
		fixed_length = length;
	}

	public final int fromMsg(byte[] in_msg, int offset, Int length)
	{
		length.data = fixed_length;
		return offset;
	}

	public final int toMsg(int length, byte[] out_msg_buf, int offset)
	{
		return offset;
	}

	public final boolean checkLength(int length)
	{
		return (length == fixed_length);
	}

	public final int getFormatLength()
	{
		return 0;
	}

	public final String describePacking()
	{
		return "";
	}

	public final String describeFormat()
	{
		return "Fixed";
	}

	public final String describeLen()
	{
		return "  " + fixed_length;
	}
}
