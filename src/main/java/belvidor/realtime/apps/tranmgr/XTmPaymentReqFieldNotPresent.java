/*
 * Reports a message that lacks required payment fields, recording its message type, the node's
 * context and the message's binary event data. It sets no response code.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrPaymentReqFieldsNotPresent;
import belvidor.realtime.sdk.util.XBelvidor;

class XTmPaymentReqFieldNotPresent extends XBelvidor
{
    public XTmPaymentReqFieldNotPresent (Node node, TranmgrMsg msg)
    {
        AEventRecord event_record = 
                new TranmgrPaymentReqFieldsNotPresent (
                    new AContext []
                      { 
                          new MessageContext (msg.getMsgType()),
                          node.getAsContext()
                      }
                  );

         // The message's binary event data is attached to the record before the record is handed
         // to the base class.
         event_record.setData(msg.getBinaryEventData());
         super.setEventRecord (event_record);
    }
}
