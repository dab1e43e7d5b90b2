package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeUnsupportedMsgFromRemote;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when an unexpected message is received from a specific 
 * entity.
 */
class XNodeUnsupportedMsgFromRemote extends XBelvidor {
    public XNodeUnsupportedMsgFromRemote(String entity) {
        // A null entity leaves the event without an entity context instead of failing.
        AEventRecord event_record = new NodeUnsupportedMsgFromRemote();
        if (entity != null)
        { event_record.addContext(new EntityContext(entity)); }
        super.setEventRecord(event_record);
    }
}
