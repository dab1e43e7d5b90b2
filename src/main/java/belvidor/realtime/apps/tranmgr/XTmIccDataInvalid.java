/*
 * Exception for ICC data that failed checks. It records the message type and node as contexts and
 * the failure text as the only detail, and attaches the message's binary event data. Both node and
 * msg must be non-null.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrIccDataInvalid;
import belvidor.realtime.sdk.util.XBelvidor;

class XTmIccDataInvalid extends XBelvidor
{
	public XTmIccDataInvalid (Node node, TranmgrMsg msg, String icc_data_failure)
	{
		AEventRecord event_record = new TranmgrIccDataInvalid
		(
			new AContext[] { new MessageContext (msg.getMsgType()), node.getAsContext()},
			new String[] { icc_data_failure }
		);
		
		event_record.setData (msg.getBinaryEventData());

		super.setEventRecord (event_record);
	}
}
