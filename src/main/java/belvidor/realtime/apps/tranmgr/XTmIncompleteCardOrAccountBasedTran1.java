package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrIncompleteCardOrAccountBasedTran1;

/**
 * Declines with code "30" a card or account based transaction that lacks the data it needs; node,
 * message and transaction must be non-null.
 */
class XTmIncompleteCardOrAccountBasedTran1 extends XTmDeclineTran
{
	public XTmIncompleteCardOrAccountBasedTran1 (Node node, TranmgrMsg msg, Tran tran)
	{
		// ----------------------------------------------------
		// Call the super constructor to ge the ball rolling
		// ----------------------------------------------------
		super.init (tran, "30");

		// Message type, node and transaction details identify which request was incomplete.
		AEventRecord event_record = new TranmgrIncompleteCardOrAccountBasedTran1
		(
			new AContext[] 
			{
				new MessageContext (msg.getMsgType()), 
				node.getAsContext(),
				new TranInfoContext(tran.getTranProxy())
			}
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
