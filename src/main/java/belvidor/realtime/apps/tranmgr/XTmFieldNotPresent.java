/*
 * Exception for a field missing from a message, recording the message type, the node and the
 * missing field number, plus the message's binary data. Unlike XTmFieldInvalid, node must not be
 * null, because getAsContext is called on it directly.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrFieldNotPresent;
import belvidor.realtime.sdk.util.XBelvidor;

class XTmFieldNotPresent extends XBelvidor
{
	public XTmFieldNotPresent (Node node, TranmgrMsg msg, String field_nr)
	{
		AEventRecord event_record = new TranmgrFieldNotPresent
		(
			new AContext[] { new MessageContext (msg.getMsgType()), node.getAsContext()},
			new String[] { field_nr }
		);
		
		event_record.setData (msg.getBinaryEventData());

		super.setEventRecord (event_record);
	}
}
