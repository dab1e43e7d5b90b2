package belvidor.realtime.sdk.env;

import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.util.Queue;

/**
 * An extension of Command which checks whether the received command is an XML
 * message. If the command is an XML message, then an XMLCommand.Event is
 * instantiated and queued on the user queue.
 */

public class XMLCommand extends Command
{
	// private constants
	// ______________________________________________________________________

	/**
	 * String constant used to determine whether an incoming command is an XML
	 * message.
	 */
	private static String XML_HEADER = "<?xml";

	// constructors
	// ______________________________________________________________________

	/**
	 * @see Command#Command( String, int, Queue, int, boolean, boolean )
	 */
	public XMLCommand (	String host, int port, Queue queue, int protocol,
						boolean secure, boolean audit)
	{
		super(host, port, queue, protocol, secure, audit);
	}

	// protected methods
	// ______________________________________________________________________

	protected void processSapDataEvent (Sap.DataEvent event)
	{
		// A null result means the data event did not hold a usable command, so nothing is queued
		// for it.
		Command.Event cmd_event = getCommandEvent(event);
		if (cmd_event == null)
			return;

		boolean is_xml = false;

		// A null command string counts as not XML and falls through to queueing the plain event.
		String cmd_str = cmd_event.getCommandData();
		if (cmd_str != null)
			is_xml = cmd_str.startsWith(XML_HEADER);

		if (is_xml)
		{
			// queue an XML command event.
			XMLCommand.Event xml_event = new XMLCommand.Event(cmd_str, event.endpoint);
			// The identity is copied from the command event so that handlers of XML events see the
			// same user and type as plain ones.
			xml_event.setUsername(cmd_event.getUserName());
			xml_event.setUserType(cmd_event.getUserType());
			// Exactly one event is appended per usable command: the XML wrapper or the original
			// event, never both.
			getUserQueue().append(xml_event);
		}
		else
		{
			// queue the plain command event.
			getUserQueue().append(cmd_event);
		}
	}

	// nested classes
	// ______________________________________________________________________

	/**
	 * An object containing both an XML command string and the endpoint from
	 * which it was received.
	 */
	public static class Event
	{
		// private members
		// ______________________________________________________________________

		private String xml_string;
		private IEndpoint endpoint;
		private String username;
		private int user_type = 0;

		// constructors
		// ______________________________________________________________________

		public Event (String xml_string, IEndpoint endpoint)
		{
			this.xml_string = xml_string;
			this.endpoint = endpoint;
		}

		// public methods
		// ______________________________________________________________________

		public IEndpoint getEndpoint ()
		{
			return endpoint;
		}

		public String getXMLMessage ()
		{
			return xml_string;
		}

		public String getUsername ()
		{
			// With no user name set, a placeholder is built from the endpoint address instead of
			// returning null.
			if (this.username == null) {
				String username = "<unknown";
				// The endpoint must not be null here, or this call throws a NullPointerException.
				String address = getEndpoint().getRemoteAddress();
				if (address == null) {
					return username + ">";
				} else {
					int addr_sep = address.lastIndexOf(',');
					if (addr_sep > 0) {
						address = address.substring(0, addr_sep);
					}
					return username + ", " + address + ">";
				}
			}
			else {
				return this.username;
			}
		}

		public void setUsername (String username)
		{
			this.username = username;
		}

		public int getUserType ()
		{
			return user_type;
		}

		public void setUserType (int user_type)
		{
			this.user_type = user_type;
		}
	}
}
