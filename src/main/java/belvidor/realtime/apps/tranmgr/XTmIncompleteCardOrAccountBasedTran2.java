package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrIncompleteCardOrAccountBasedTran2;

/**
 * Declines with code "30" like the first variant, but also names the required fields that were
 * missing.
 */
class XTmIncompleteCardOrAccountBasedTran2 extends XTmDeclineTran
{
	public XTmIncompleteCardOrAccountBasedTran2 (Node node, TranmgrMsg msg, String required_fields, Tran tran)
	{
		// ----------------------------------------------------
		// Call the super constructor to ge the ball rolling
		// ----------------------------------------------------
		super.init (tran, "30");

		// The required fields go in as the event's only parameter, alongside message, node and
		// transaction contexts.
		AEventRecord event_record = new TranmgrIncompleteCardOrAccountBasedTran2
		(
			new AContext[] 
			{
				new MessageContext (msg.getMsgType()), 
				node.getAsContext(),
				new TranInfoContext(tran.getTranProxy())
			},
			new Object[] { required_fields }
		);
		
		// The raw message is attached so the missing data can be checked afterwards.
		event_record.setData (msg.getBinaryEventData());

		// ----------------------------------------------------
		// To make the message event specific we must change
		// the event record once it was set by the super class
		// ----------------------------------------------------
		super.setEventRecord (event_record);
	}
}
