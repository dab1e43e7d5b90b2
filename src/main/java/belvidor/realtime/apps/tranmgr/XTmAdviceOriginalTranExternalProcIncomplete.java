/*
 * Builds the exception's event record from two transactions: the contexts come from the incoming
 * one (its source node and proxy info), and the details from the external processing node name and
 * the original transaction's number.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDiscardAdviceOriginalTranExternalProcIncomplete;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Thrown when original TM data has been destroyed pending external processing of the original TM data.
 */
class XTmAdviceOriginalTranExternalProcIncomplete extends XBelvidor
{
   public XTmAdviceOriginalTranExternalProcIncomplete(Tran tran,
                                                      TranmgrMsg msg,
                                                      Tran originalTran,
                                                      String externalProcessingNode)
   {
      // Details are positional: index 0 is the node name and index 1 the original tran_nr as a
      // decimal string; a null tran or originalTran fails here with NullPointerException.
      AEventRecord eventRecord = new TranmgrDiscardAdviceOriginalTranExternalProcIncomplete(new AContext[] {
            new NodeContext(tran.db.source_node),
            new TranInfoContext(tran.getTranProxy())
         },
         new String[] { externalProcessingNode, Long.toString(originalTran.db.tran_nr) });
      setEventRecord(eventRecord);
   }
}
