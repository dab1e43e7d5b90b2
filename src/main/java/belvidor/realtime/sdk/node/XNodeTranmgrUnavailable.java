package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeTranmgrUnavailable;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when the transaction manager is unavailable.
 */
public class XNodeTranmgrUnavailable extends XBelvidor {

    XNodeTranmgrUnavailable(String name) {
        // This form has no message to record, so the detail is the fixed word "internal" in place
        // of "source" or "sink".
        AEventRecord event_record = new NodeTranmgrUnavailable(new AContext[] { new EntityContext(name)}, new String[] { "internal"} );
        super.setEventRecord(event_record);
    }

    /**
     * The exception used when the transaction manager is unavailable for a 
     * PoS entity message.
     *
     * @param name CASH-1 for example.
     * @param source_node true if the source node.
     * @param msg_data Serialised representation of the message data.
     */
    XNodeTranmgrUnavailable(String name, boolean source_node, byte[] msg_data) {
        // The boolean becomes the detail "source" or "sink", and the message bytes are attached to
        // the event.
        AEventRecord event_record = new NodeTranmgrUnavailable(new AContext[] { new EntityContext(name)}, new String[] {(source_node ? "source" : "sink")}, msg_data );
        super.setEventRecord(event_record);
    }
}
