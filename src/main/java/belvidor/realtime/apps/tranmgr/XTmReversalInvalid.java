/*
 * Declines reversals with response code "96" in two cases. In the first, the original has a
 * different message type, and that type is recorded. In the second, amounts and the original's
 * response code are reported from the attached original transaction.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineInvalidReversal;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineInvalidReversalState;
import belvidor.realtime.sdk.util.Convert;

class XTmReversalInvalid extends XTmDeclineTran
{
    XTmReversalInvalid (Tran tran, int original_message_type)
    {
        // The reversal is addressed to an incorrect transaction, i.e., a 
        // conversion message type exists but the original is not of that type.
        //
        super.init (tran, "96");

        // Convert turns the integer message type into its text form for the single detail.
        AEventRecord event_record = 
                  new TranmgrDeclineInvalidReversal (
                    new AContext []{ new TransactionContext (tran.db)},
                    new String []{Convert.fromIntToMsgType (original_message_type)}); 
        
        super.setEventRecord (event_record);
    }
    
    XTmReversalInvalid (Tran tran)
    {
        // Needs an original transaction attached to tran.mem. It is read before init so that its
        // response code and amounts are ready for the event.
        Tran original_tran = tran.mem.getOriginalTran ();
        String rsp_code = original_tran.db.rsp_code_req_rsp;

        super.init (tran, "96");
        
        // The details are the reversal's final amount, the original's transaction number, the
        // original's final amount and the original's response code. Both amounts are formatted
        // with zero as the second argument.
        AEventRecord event_record =
                   new TranmgrDeclineInvalidReversalState (
                     new AContext [] {new TransactionContext (tran.db)}, 
                     new String[] {Convert.fromDoubleToUnsignedLongString (tran.db.amount_tran_final, 0),
                                   String.valueOf (original_tran.db.tran_nr), 
                                   Convert.fromDoubleToUnsignedLongString (original_tran.db.amount_tran_final, 0),
                                   rsp_code});
        
        super.setEventRecord (event_record);       
    }
}
