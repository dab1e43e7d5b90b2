/*
 * Exception for the case where every node interface fails to start; the caller passes one
 * already-joined string of interchanges, which becomes the single detail of the event record.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.NodeInterfaceAllFailedToStart;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when all node interfaces failed to start.
 */
class XNodeInterfaceAllFailedToStart extends XBelvidor {
    public XNodeInterfaceAllFailedToStart(String node_interchange_list) {
        AEventRecord event_record = new NodeInterfaceAllFailedToStart(new String[] {node_interchange_list} );
        super.setEventRecord(event_record);
    }
}
