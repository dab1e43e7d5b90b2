/*
 * Wraps a raw MCM message byte array with no parsing. fromMsg stores the given array and toMsg
 * returns that same array, while the command is read from a single byte at a fixed offset. Echo
 * data is kept separately and is not part of the message bytes.
 */
package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.crypto.IHsmMessage;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

public class SimpleMcmMsg implements IHsmMessage
{
	/**
	 * Creates an empty message.
	 */
	public SimpleMcmMsg()
	{
	}
	
	@Override
    public int fromMsg(byte[] msg)
    {
        the_msg = msg;
        return msg.length;
    }
	
	@Override
    public byte[] toMsg()
    {
        return the_msg;
    }

	@Override
	public String toString()
	{
		return Transform.fromBinToHex(Transform.getString(the_msg));
	}
	
	@Override
	public String getCommand()
	{
		if ((the_msg == null) || (the_msg.length <= CMD_OFFSET)) return "??";
		
		// Return command byte as string 
		int cmd = (int)the_msg[CMD_OFFSET];
		// The mask turns the signed byte into the range 0..255, so a byte of 0xC8 reads as -56 but
		// yields "200". Pack.resize then fits the digits to three characters, using '0' as the
		// filler.
		return Pack.resize(Integer.toString(cmd & 0xFF), 3, '0', false);
	}
	
	@Override
	public byte[] getEchoData()
	{
		return echo_data;
	}
	
	@Override
	public void setEchoData(byte[] echo_data)
	{
		this.echo_data = echo_data;
	}
	
	private byte[] the_msg;
	private byte[] echo_data = null;
	private static final int CMD_OFFSET = 2;
}
