package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.crypto.IHsmMessage;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * (&lt;-- <i>In] and/or [Out</i> --&gt;) Utility class representing a Simple
 * Atalla message.
 * </p>
 * <b>Required Libraries </b> <i>(in [realtime]/lib/)</i>
 * <ul>
 * <li>(none)</li>
 * </ul>
 */
public class SimpleAtallaMsg implements IHsmMessage
{
	/**
	 * Message contents.
	 * 
	 */
	private byte[] the_msg;

	/**
	 * Extracted context tag (echo data) (if any).
	 * <p>
	 */
	private byte[] echo_data = null;

	/**
	 * Populate the data-structure of this ATALLA message from [msg]. Return the
	 * number of bytes in the ATALLA message.
	 * <p>
	 * 
	 * @param msg
	 *            the byte array containing the ATALLA message.
	 * @return the number of bytes in the message.
	 */
	public int fromMsg(byte[] msg)
	{
		// Only the reference is kept, so later changes to the caller's array show up in this
		// message and in toMsg(). Echo data is re-derived on every call, replacing any value set
		// earlier through setEchoData.
		the_msg = msg;
		echo_data = extractContextTag();
		return msg.length;
	}

	/**
	 * Return a byte array representing this message.
	 * <p>
	 */
	public byte[] toMsg()
	{
		return the_msg;
	}

	/**
	 * Returns the message contents as a string.
	 * 
	 * @return the message contents.
	 */
	public String toString()
	{
		return Transform.getString(the_msg);
	}

	/**
	 * Returns the command part of the Simple Atalla request.
	 * 
	 * @return associated Command Code or "??" if an associated code cannot be
	 *         obtained.
	 */
	public String getCommand()
	{
		// A message of 4 bytes or fewer cannot hold a command, so it yields "??".
		if (the_msg == null || the_msg.length <= 4)
		{ // '!' + 1 command char + '#' + at least 1 response char
			return "??";
		}

		String msg = toString();
		// The search starts at index 1 to skip the leading '!'. For "!AB#x" the command is "AB".
		int end_of_cmd = msg.indexOf('#', 1);

		if (end_of_cmd > 0)
		{
			return msg.substring(1, end_of_cmd);
		}

		return "??";
	}

	/*
	 * * * * * * * * * * * * * *
	 * Simple Atalla specific. *
	 * * * * * * * * * * * * * *
	 */

    /**
     * Gets the echo-data.
     * <p>
     * @see #setEchoData
     * @see #extractContextTag
     * @return the echo data.
     */
    public byte[] getEchoData() { return echo_data; }

    /**
     * Sets the echo-data.
     * <p>
     * @param echo_data the echo data
     * @see #getEchoData
     */
    public void setEchoData(byte[] echo_data) { this.echo_data = echo_data; }

	/**
	 * Extracts the context tag from Atalla message.
	 * <p>
	 * 
	 * @return the context tag.
	 */
	public byte[] extractContextTag()
	{

		if (the_msg == null)
		{
			return null;
		}

        String msg = Transform.getString(the_msg);
        // lastIndexOf returns -1 when the start sequence is absent, so adding 2 gives 1. The check
        // below treats that as "no tag". The 2 assumes the start sequence is two characters long.
        int start_of_tag = msg.lastIndexOf(AtallaMsg.MsgSequence.CONTEXT_TAG_START_SEQUENCE)+2;
        if (start_of_tag <= 0)
        {
        	return null;
        }

        // The last end sequence is used, so a tag is taken from the last start to the last end. If
        // the end sequence is missing, or lies before the start, no tag is returned.
        int end_of_tag = msg.lastIndexOf(AtallaMsg.MsgSequence.CONTEXT_TAG_END_SEQUENCE);
        if (end_of_tag < start_of_tag)
        {
        	return null;
        }

        String context_tag = msg.substring(
        	start_of_tag,
        	end_of_tag
        );

        // A '#' inside the candidate tag means the bytes span a field separator, so they are not
        // taken as a tag.
        if (context_tag.indexOf('#') != -1)
        {
           return null;
        }

		return Transform.getData(context_tag);
	}
}
