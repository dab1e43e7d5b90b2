/*
 * Signals that a transaction's completion is discarded because its external processing is
 * incomplete. The event carries the source node and transaction details as context, and the
 * external processing node name and transaction number as parameters.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDiscardTranCompletionExternalProcIncomplete;
import belvidor.realtime.sdk.util.XBelvidor;

/**
* Throw this exception if what should be an externally processed transaction is 
* missing its second thread process.
*/
class XTmTranCompletionExternalProcIncomplete extends XBelvidor 
{
  
  public XTmTranCompletionExternalProcIncomplete (Tran tran, TranmgrMsg msg, String externalProcessingNode)
  {
    // The transaction number is a long, so it is converted to text to fit the event's string
    // parameters.
    AEventRecord eventRecord = new TranmgrDiscardTranCompletionExternalProcIncomplete 
      (
        new AContext []  
        {  
          new NodeContext (tran.db.source_node),
          new TranInfoContext (tran.getTranProxy())
        }, 
        new String [] 
        {  
          externalProcessingNode, 
          Long.toString (tran.db.tran_nr)
        }
      );
    
    setEventRecord (eventRecord);    
  }
}
