/*
 * Declines, with response code "91", a request whose original transaction's external processing
 * has not finished. It also sets the extended response code on the transaction record to "9195".
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineRequestOriginalTranExternalProcIncomplete;

class XTmRequestOriginalTranExternalProcIncomplete extends XTmDeclineTran
{
   public XTmRequestOriginalTranExternalProcIncomplete (Tran tran, TranmgrMsg msg, Tran originalTran, String externalProcessingNode)
   {
      super (tran, "91");
      tran.db.extended_response_code_req_rsp = "9195";
      
      // The details repeat the code "91", name the external processing node and give the
      // original's transaction number as text. The contexts are the source node and the
      // transaction info.
      AEventRecord eventRecord =
              new TranmgrDeclineRequestOriginalTranExternalProcIncomplete (
                   new AContext []{new NodeContext (tran.db.source_node),
                                   new TranInfoContext (tran.getTranProxy())},
                   new String[]{"91", externalProcessingNode, Long.toString(originalTran.db.tran_nr)});
      
      setEventRecord (eventRecord);                     
   }
}
