package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalIdContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeUnknownPosEntityFromPos;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when a message is received from an unknown pos entity.
 * <p>
 * This exception is used at the endpoint level, if a node-level check is 
 * required, XNodeUnknownPosEntityFromTranmgr is used.
 */
class XNodeUnknownPosEntityFromPos extends XBelvidor {
    /**
     * With no endpoint, the event carries only the terminal context.
     */
    public XNodeUnknownPosEntityFromPos(String entity_id) {
        this(entity_id, null);
    }

    public XNodeUnknownPosEntityFromPos(String entity_id, IEndpoint endpoint) {
        // The participant name defaults to null.
        this(entity_id, null, endpoint);
    }

    public XNodeUnknownPosEntityFromPos(String entity_id, String participant_name, IEndpoint endpoint) {
        // Each context is added on its own: a null entity id drops the terminal context, and a
        // null endpoint drops the endpoint context. The participant name is only recorded with an
        // entity id.
        AEventRecord event_record = new NodeUnknownPosEntityFromPos();
        if (entity_id != null)
        { event_record.addContext(new TerminalIdContext(entity_id, participant_name)); }
        if (endpoint != null)
        { event_record.addContext(new EndpointContext(endpoint)); }
        super.setEventRecord(event_record);
    }
}
