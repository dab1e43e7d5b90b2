/*
 * Signals a software failure when a message arrives at a node of the wrong kind. The event records
 * the node name, the message type, the node kind and the raw message bytes.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrNodeMsgTypeMismatch;
import belvidor.realtime.sdk.util.XSoftwareFailure;

class XTmNodeMsgTypeMismatch extends XSoftwareFailure
{
   XTmNodeMsgTypeMismatch (Node node, TranmgrMsg msg)
   {
       // Any node that is not a SourceNode is reported as "sink", so every other node subclass
       // also gets that label.
       String node_type = (node instanceof SourceNode) ? "source" : "sink";
                  
       AEventRecord event_record = 
               new TranmgrNodeMsgTypeMismatch (
                 new AContext[] {new NodeContext (node.getNodeName()), new MessageContext (msg.getMsgType())},
                 new String[] {node_type},
                 msg.getRawMsgData ());

       super.setEventRecord (event_record);
   }
}
