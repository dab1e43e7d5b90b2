package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.NodeNoEndpointForPosEntity;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when no endpoint is found for a PoS entity.
 *
 */
class XNodeNoEndpointForPosEntity extends XBelvidor {
    /**
     * The entity id is the only detail; it is passed as given, null included.
     */
    public XNodeNoEndpointForPosEntity(String entity_id) {
        AEventRecord event_record = new NodeNoEndpointForPosEntity(new String[] { entity_id } );
        super.setEventRecord(event_record);
    }
}
