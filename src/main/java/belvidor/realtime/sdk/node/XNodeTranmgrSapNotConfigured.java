package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeTranmgrSapNotConfigured;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used if no transaction manager SAP is configured for the
 * source or sink node.
 *
 */
class XNodeTranmgrSapNotConfigured extends XBelvidor {

    /**
     * The boolean is turned into the detail "source" or "sink", and the raw message bytes are
     * attached so the message that could not be routed is recorded.
     */
    XNodeTranmgrSapNotConfigured(String name, boolean source_node, byte[] msg_data) {
        AEventRecord event_record = new NodeTranmgrSapNotConfigured(new AContext[] { new EntityContext(name)}, new String[] {(source_node ? "source" : "sink")}, msg_data);
        super.setEventRecord(event_record);
    }
}
