package belvidor.realtime.sdk.message;

/**
 * A single unsigned binary byte holds the length.
 */
final class LengthFormatterVarBinary implements ILengthFormatter
{
	private int max_length;
	
	public LengthFormatterVarBinary (int max_length)
	{
		//There is only one length byte, and it is binary coded,
		//read as an unsigned value, so the highest length it can hold is 255
		if (max_length > 255) { this.max_length = 255; }
		else this.max_length = max_length; 

	}
	
	public final int fromMsg(byte[] in_msg, int offset, Int length)
	{
		//The single length byte is read as unsigned (0 to 255),
		//so correct the signedness of negative byte values:

		if(in_msg[offset] < 0) { length.data = 256 + in_msg[offset]; }
		else length.data = in_msg[offset];
		
		offset++;
		
		return offset;
	}

	public final int toMsg(int length, byte[] out_msg_buf, int offset)
	{
		// The cast keeps only the low 8 bits, so callers must check the length against the maximum
		// first.
		out_msg_buf[offset] = (byte)length;
		offset++;
		return offset;
	}

	public final boolean checkLength(int length)
	{
		return (length <= max_length);
	}
	
	public final int getFormatLength()
	{
		return 1;
	}
	
	public final String describePacking()
	{
		return "Binary";
	}
	

	public final String describeFormat()
	{
		return "LVAR";
	}

	public final String describeLen()
	{
		return ".." + max_length;
	}
}
