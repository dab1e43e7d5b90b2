package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrFailedToAddDCCReceiptText;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Failed to add dynamic currency conversion receipt text transaction processing exception.
 * 
 */
public class XTmFailedToAddDCCReceiptText extends XBelvidor
{
	/**
	 * Constructor.
	 * 
	 * @param	tran - the transaction
	 * @param   cause - the cause of the exception.
	 */
	public XTmFailedToAddDCCReceiptText(Tran tran, Throwable cause)
	{
		// Stays null when there is no cause, so the context array then holds a null entry.
		ExceptionContext exceptionContext =  null;

		if (cause != null)
		{
			// Chains the cause for stack traces as well as logging it in the event.
			initCause(cause);
			exceptionContext = new ExceptionContext(cause);
		}
		
		// Tran must be non-null with its db and mem parts filled, as sink node, transaction type
		// and card type are read here.
		AEventRecord event =
			new TranmgrFailedToAddDCCReceiptText(
				new AContext[]{new NodeContext(tran.db.getSinkNodeName()), new TranInfoContext(tran.db), exceptionContext},
				new String[]{tran.db.getTranType(), tran.mem.card_type});
		
		super.setEventRecord(event);
	}
}
