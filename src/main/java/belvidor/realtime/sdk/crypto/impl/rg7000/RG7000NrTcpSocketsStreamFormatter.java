/*
 * Reads and writes the number-of-TCP-sockets field of a response, using a one-digit numeric field
 * when the whole message is exactly 29 bytes and a two-digit field otherwise. Both directions
 * choose the width from the total buffer length, not from the offset.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.AStreamFormatter;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.XStreamBase;

public class RG7000NrTcpSocketsStreamFormatter extends AStreamFormatter
{

	private static final String FIELD_NAME = "Nr TCP Sockets";
	private static final String STRUCTURE = "[None       n   1/2 M]";
	private static final int RG7000_RSP_LENGTH = 29;


	private static final IStreamFormatter nr_tcp_sockets_rg7000 = new StreamFormatterFieldFixed (FIELD_NAME, Validator.getN(), 1);
	private static final IStreamFormatter nr_tcp_sockets_rg8000 = new StreamFormatterFieldFixed (FIELD_NAME, Validator.getN(), 2);

	public RG7000NrTcpSocketsStreamFormatter()
	{
	}

	public String describeStructure (String pre_str)
	{
		return pre_str + STRUCTURE;
	}

	public int fromMsg (byte[] in_msg, int offset, Hashtable fields) throws XStreamBase
	{
		// For example, a 29-byte message reads one digit at offset, while a 30-byte message reads
		// two.
		if (in_msg.length == RG7000_RSP_LENGTH)
		{
			return nr_tcp_sockets_rg7000.fromMsg (in_msg, offset, fields);
		}
		else
		{
			return nr_tcp_sockets_rg8000.fromMsg (in_msg, offset, fields);
		}
	}

	public void getValidNames (Hashtable valid_field_names, Hashtable valid_repeat_names)
	{
		// Only the one-digit formatter registers names, which is enough because both formatters
		// use FIELD_NAME.
		nr_tcp_sockets_rg7000.getValidNames (valid_field_names, valid_repeat_names);
	}

	public int toMsg (Hashtable fields, byte[] out_msg_buf, int offset) throws XStreamBase
	{
		// The output buffer must already be sized to the final message, because its length picks
		// the field width.
		if (out_msg_buf.length == RG7000_RSP_LENGTH)
		{
			return nr_tcp_sockets_rg7000.toMsg (fields, out_msg_buf, offset);
		}
		else
		{
			return nr_tcp_sockets_rg8000.toMsg (fields, out_msg_buf, offset);
		}
	}

	public String toString (String pre_str, Hashtable fields)
	{
		Field field = (Field)fields.get (FIELD_NAME);
		String temp = pre_str + STRUCTURE;
		temp += " : '" + FIELD_NAME + "' = " + describeData (field);
		temp += "\n";
		return temp;
	}


}
