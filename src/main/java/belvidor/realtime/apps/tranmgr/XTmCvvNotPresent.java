/*
 * Declines a transaction that has no CVV with response code 59, recording the sink node name as
 * the detail and a transaction context built from the underlying Tran's proxy.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineCvvNotPresent;

/**
 * Exception to signal that no CVV is present on the transaction.
 */
public class XTmCvvNotPresent extends XTmDeclineTran
{
	public XTmCvvNotPresent (AuthorizingTranProxy tran)
	{
		super.init (tran.getTran (), "59");
		Tran actual_tran = tran.getTran ();
		// Because this record already holds a TransactionContext, setEventRecord adds the other
		// contexts but not a second transaction one.
		AEventRecord event_record = new TranmgrDeclineCvvNotPresent
		(	
			new AContext[]{new TransactionContext (actual_tran.getTranProxy())},
			new String[]{tran.getSinkNode ().getNodeName ()}
		);
		super.setEventRecord (event_record);        
	}
}
