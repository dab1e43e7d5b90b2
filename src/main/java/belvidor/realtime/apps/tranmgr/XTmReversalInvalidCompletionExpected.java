/*
 * Reports that a source reversal is ignored because a completion was expected. The event records
 * the transaction, the given source node, the original reference, the original's message type and
 * the source node's completion indicator. No response code is set.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrIgnoreSourceMsgTranReversal;
import belvidor.realtime.sdk.message.bitmap.TransactionReference;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XBelvidor;

class XTmReversalInvalidCompletionExpected extends XBelvidor
{
    XTmReversalInvalidCompletionExpected (Tran tran, int original_message_type, String source_node, int completion_type, TranmgrMsg msg)
    {
       // Requires an original transaction attached in memory; its message type is converted to
       // text for the details.
       Tran original_tran = tran.mem.getOriginalTran();
       // The source node's original key is preferred, and the transaction reference is the
       // fallback. The reference detail is null if neither exists.
       String reference = tran.db.source_node_original_key;
       
       if (reference == null) 
       {
           TransactionReference tr = tran.db.getTranReference ();
           
           if (tr != null) 
           {
               reference = tr.getOriginalReferences (); 
           }
       }
       
       AEventRecord event_record = new TranmgrIgnoreSourceMsgTranReversal (
           new AContext []{ 
                    new TransactionContext (tran.db),
                    new SourceNodeContext (source_node)},
           new String []
                    {
                        reference,
                        Convert.fromIntToMsgType (original_tran.db.msg_type),
                        tran.mem.source_node.getCompletionIndicatorString()
                    });

       super.setEventRecord (event_record);
    }
}
