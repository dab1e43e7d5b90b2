/*
 * Declines a duplicate completion with response code 94 and extended code 9199, recording the
 * source node key against the authorizing transaction.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDuplicateCompletionError;

public class XTmCompletionInvalid extends XTmDeclineTran
{
	XTmCompletionInvalid (Tran tran)
	{
		super.init (tran, "94", "9199");

		// The abort extended code is not among the fields init snapshots, so reverseDecline leaves
		// it as set here.
		tran.db.extended_response_code_abort = "9199";

		TranmgrDuplicateCompletionError event = new TranmgrDuplicateCompletionError (
			new AContext [] {new TransactionContext (tran.getAuthorizingTranProxy())},
			new Object[] {tran.db.source_node_key}
		);
		
		super.setEventRecord (event);
	}
}
