/*
 * Exception for a missing port, reported through a NodePortNotPresent event record that carries
 * the entity only as an optional context.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.events.NodePortNotPresent;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when a port is not present.
 */
class XNodePortNotPresent extends XBelvidor {
    public XNodePortNotPresent(String entity) {
        AEventRecord event_record = new NodePortNotPresent();
        // A null entity leaves the record without an EntityContext instead of adding one with no
        // name.
        if (entity != null)
        { event_record.addContext(new EntityContext(entity)); }
        super.setEventRecord(event_record);
    }
}
