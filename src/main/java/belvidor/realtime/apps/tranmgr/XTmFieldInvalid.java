/*
 * Exception for an invalid field value in a tranmgr message. Its event record carries the message
 * type as context, the field number and value as detail, and the message's binary event data.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrFieldInvalid;
import belvidor.realtime.sdk.util.XBelvidor;

class XTmFieldInvalid extends XBelvidor
{
	public XTmFieldInvalid (Node node, TranmgrMsg msg, String field_nr, String field_value)
	{
		AEventRecord event_record = new TranmgrFieldInvalid
		(
			new AContext[] { new MessageContext (msg.getMsgType())},
			new String[] { field_nr, field_value }
		);
		
		event_record.setData (msg.getBinaryEventData());

		// node is optional here: a null node leaves out the node context instead of failing.
		if (node != null)
		{
			event_record.addContext (node.getAsContext());
		}

		super.setEventRecord (event_record);
	}
}
