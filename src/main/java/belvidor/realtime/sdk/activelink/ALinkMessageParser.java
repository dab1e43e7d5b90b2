package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * [Abstract]
 *
 * Parses the messages received over an active link and creates the messages sent over it. The
 * connections and queues of an ActiveLink share one parser.
 */
public abstract class ALinkMessageParser
{
	/**
	 * Determines the entity that a message belongs to. The store-and-forward queues keep the
	 * messages of one entity in order and have at most one of them in flight.
	 *
	 * @param msg the message
	 * @return the entity id
	 * @throws XBelvidor if the entity id could not be determined
	 */
	public abstract String determineEntityId(ActiveActiveMessage msg) throws XBelvidor;

	/**
	 * Creates a new, empty message.
	 *
	 * @return the new message
	 * @throws XBelvidor if the message could not be created
	 */
	public abstract ActiveActiveMessage newMsg() throws XBelvidor;

	/**
	 * Creates a message from its binary form.
	 *
	 * @param data the binary message
	 * @return the parsed message
	 * @throws XBelvidor if the data could not be parsed
	 */
	public abstract ActiveActiveMessage newMsg(byte[] data) throws XBelvidor;
}
