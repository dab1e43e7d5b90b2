package belvidor.realtime.sdk.activelink;

import java.util.Hashtable;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.node.AActiveActiveMsgHandler;
import belvidor.realtime.sdk.util.XBelvidor;

/** 
 * implementation of link message parser
 */
public class LinkMessageParser extends ALinkMessageParser
{
	/**
	 * Null or empty map means every decoded message is returned unchanged; handlers are looked up
	 * by the ISO message type string.
	 */
	private Hashtable<String, AActiveActiveMsgHandler> aa_handlers = null;
	
	/**
	 * Constructor
	 * @param aa_handlers	a mapping between ISO message types and handlers
	 */
	public LinkMessageParser(Hashtable<String, AActiveActiveMsgHandler> aa_handlers)
	{
		this.aa_handlers = aa_handlers;
	}
	
	/**
	 * utility method to build the entity-id from an ActiveActiveMessage. 
	 *  
	 * @param msg target message
	 * @return entity id
	 * @throws XBelvidor thrown in case of any failure
	 */
	public String determineEntityId(ActiveActiveMessage msg) throws XBelvidor
	{
		// Field 7 is the base id; in a multi-tenant environment with a participant id it is
		// prefixed, e.g. participant 12 and field "ABC" give "12:ABC".
		String entity_id = msg.getField(7);
		if (SystemProperties.isMultiTenantEnvironment())
		{			
			Integer participant_id = msg.getParticipantId();
			if (participant_id != null)
			{
				entity_id = participant_id + ":" + entity_id;
			}
		}
		return entity_id;
	}

	/**
	 * Instantiates a new ActiveActiveMessage. 
	 * 
	 * @return an ActiveActiveMessage
	 * @throws XBelvidor thrown in case of any failure
	 */
	public ActiveActiveMessage newMsg() throws XBelvidor
	{
		return new ActiveActiveMessage();
	}
	
	/**
	 * Instantiates a new ActiveActiveMessage from a byte[]
	 *  
	 * @param data target byte[]
	 * @return an ActiveActiveMessage 
	 * @throws XBelvidor thrown in case of any failure
	 */
	public ActiveActiveMessage newMsg(byte[] data) throws XBelvidor 
	{
		ActiveActiveMessage msg = new ActiveActiveMessage();
		// The message is decoded before handler lookup because the message type used as key comes
		// from the decoded data.
		msg.fromMsg(data);

		// You can use a similar handler to handle the processing of incoming 
		// state update messages.
		if (aa_handlers != null && aa_handlers.size() != 0)
		{
			String msg_type = msg.getMessageType();		
			if (msg_type != null)
			{
				AActiveActiveMsgHandler handler = aa_handlers.get(msg_type);
				if (handler != null)
				{				
					try
					{
						// The handler gets both the raw bytes and the decoded message and may
						// return a replacement, which is what the caller then receives.
						msg = handler.newActiveActiveMsgFromPartner(data, msg);						
					}
					catch (XBelvidor e)
					{
						throw e;
					}
					catch (Exception e)
					{
						// Any non-XBelvidor failure is wrapped so callers only ever see
						// XBelvidor, with the original kept as the cause.
						throw (XBelvidor) new XBelvidor().initCause(e);
					}			
				}
			}
		}
		return msg;
	}	
}
