/*
 * Declines with response code "25" when the transaction that a message refers to cannot be found.
 * The event records the message type and source node, plus three details: the original node, the
 * source node key and the original reference.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrOriginalTranNotFound;
import belvidor.realtime.sdk.message.bitmap.TransactionReference;

class XTmOriginalTranNotFound extends XTmDeclineTran
{
    XTmOriginalTranNotFound (Tran tran)
    {
        super.init (tran, "25");        // 'Original transaction not found'
        String reference = tran.db.source_node_original_key;

        // The source node's original key is preferred. The transaction reference is consulted only
        // when that key is null, and if the reference is also absent, the reference detail stays
        // null.
        if (reference == null)
        {
           TransactionReference tr = tran.db.getTranReference();

           if (tr != null) 
           {
              reference = tr.getOriginalReferences();
           }
        }

        AEventRecord event_record = 
                  new TranmgrOriginalTranNotFound (
                    new AContext []
                      { 
                          new MessageContext (tran.db.getMsgType()),
                          new SourceNodeContext (tran.db.source_node)
                      },
                    new String []
                      { 
                          tran.db.source_node_original_node,
                          tran.db.source_node_key,
                          reference
                      }
                  );

        super.setEventRecord (event_record);
    }
}
