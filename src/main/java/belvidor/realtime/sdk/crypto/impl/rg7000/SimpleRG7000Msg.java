package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.IHsmMessage;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
* Facilitates the usage of RG7000-style messages with the crypto base classes e.g. ICryptoConnection
* This class is only meant for a very basic context; RG7000Msg offers more.
*/
public class SimpleRG7000Msg implements IHsmMessage
{
//	=========================================================================================================
//	CONSTANTS
//
	public static final int		CMD_OFFSET 	= RG7000Msg.getMsgHeaderLength();

//	=========================================================================================================
//	INSTANCE VARIABLES
//
	private byte[]	the_msg		= null;

//	=========================================================================================================
//	CONSTRUCTORS
//
	public SimpleRG7000Msg()
	{
		super();
	}

	//	=========================================================================================================
//	IMPLEMENT IHsmMessage
//
	private byte[] echo_data = null;

	/**
	 * Builds a message from the given bytes.
	 * 
	 * @return	the number of bytes that were actually used to build this message.
	 * 
	 * @throws XStreamUnableToExtract
	 */	 
	public int fromMsg(
			byte[]		msg
	) throws XStreamUnableToExtract
	{	
		// Rejects input too short to hold the header plus the two-character command code. For
		// example, with a 4-byte header at least 6 bytes are needed. A null array reports -1 as
		// its length in the exception.
		if (msg == null || msg.length < (CMD_OFFSET + 2))//need cmd
		{
			throw new XStreamUnableToExtract(msg, msg == null ? -1 : msg.length, "[None an "+RG7000Msg.getMsgHeaderLength()+" M] : 'Message Header'");
		}
		// Stores the caller's array itself, so later changes the caller makes to that array show
		// through toMsg and getCommand.
		the_msg = msg;

		// Echo data is the message header, the first getMsgHeaderLength() bytes, and it replaces
		// any value set earlier through setEchoData.
		echo_data = Pack.getData(msg, 0, RG7000Msg.getMsgHeaderLength());

		// The whole array counts as consumed; no framing or trailing-data check is done.
		return(msg.length);
	}


	public byte[] toMsg(
	)
	{
		// Returns null until fromMsg has succeeded.
		return the_msg;
	}





	/**
	 * Returns a string representation of this class.
	 */
	public String toString(
			)
	{
		if (the_msg == null)
		{
			// Returns null rather than an empty string when no message has been built.
			return null;
		}
		
		return Transform.getString(the_msg);
	}
	
	
	public String getCommand(
	)
	{
		// The command occupies the two bytes right after the header, at CMD_OFFSET and
		// CMD_OFFSET+1.
		if (the_msg != null && the_msg.length >= (CMD_OFFSET+2))//need cmd
		{
			return Transform.getString(Pack.getData(the_msg, CMD_OFFSET, 2));
		}
		// "??" marks a message that is missing or too short; it is not a real command code.
		return "??";
	}
	

	/**
	* Set the Echo Data for this message.
	*/
	public void setEchoData(byte[] echo_data)
	{
		this.echo_data = echo_data;
	}

	/**
	* Return the Echo Data, taken from the message header or set with
	* the setEchoData() call, or null.
	*/
	public byte[] getEchoData()
	{
		return echo_data;
	}
}
