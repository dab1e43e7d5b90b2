/*
 * Exception for ICC fields missing from a message, recording the message type and node as contexts
 * and the missing fields as one detail string, with the message's binary event data attached. Both
 * node and msg must be non-null.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrIccFieldNotPresent;
import belvidor.realtime.sdk.util.XBelvidor;

class XTmIccFieldNotPresent extends XBelvidor
{
	public XTmIccFieldNotPresent (Node node, TranmgrMsg msg, String missing_icc_fields)
	{
		AEventRecord event_record = new TranmgrIccFieldNotPresent
		(
			new AContext[] { new MessageContext (msg.getMsgType()), node.getAsContext()},
			new String[] { missing_icc_fields }
		);
		
		event_record.setData (msg.getBinaryEventData());

		super.setEventRecord (event_record);
	}
}
