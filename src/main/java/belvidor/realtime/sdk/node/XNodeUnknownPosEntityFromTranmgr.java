package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalIdContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeUnknownPosEntityFromTranmgr;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when a message for an unknown PoS entity is received 
 * from tranmgr.
 * <p>
 * This exception is used at the node level, if an endpoint-level check 
 * is required, XNodeUnknownPosEntityFromPos is used.
 */
class XNodeUnknownPosEntityFromTranmgr extends XBelvidor {
    /**
     * With no participant name, the terminal context is built with a null participant.
     */
    public XNodeUnknownPosEntityFromTranmgr(String entity_id) {
        this(entity_id, null);
    }

    public XNodeUnknownPosEntityFromTranmgr(String entity_id, String participant_name) {
        // The terminal context is only added when an entity id is present; otherwise the event has
        // no context.
        AEventRecord event_record = new NodeUnknownPosEntityFromTranmgr();
        if (entity_id != null)
        { event_record.addContext(new TerminalIdContext(entity_id, participant_name)); }
        super.setEventRecord(event_record);
    }
}
