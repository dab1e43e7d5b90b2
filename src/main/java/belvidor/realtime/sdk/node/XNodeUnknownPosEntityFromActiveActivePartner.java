package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalIdContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeUnknownPosEntityFromActiveActivePartner;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when we receive a message targeted to an unknown or 
 * undefined PoS entity from our active-active partner.
 */
class XNodeUnknownPosEntityFromActiveActivePartner extends XBelvidor {
    public XNodeUnknownPosEntityFromActiveActivePartner(String entity_id) {
        // With no participant name, the terminal context is built with a null participant.
        this(entity_id, null);
    }

    public XNodeUnknownPosEntityFromActiveActivePartner(String entity_id, String participant_name) {
        // The terminal context is only added when an entity id is present; the participant name
        // alone is never recorded.
        AEventRecord event_record = new NodeUnknownPosEntityFromActiveActivePartner();
        if (entity_id != null)
        { event_record.addContext(new TerminalIdContext(entity_id, participant_name)); }
        super.setEventRecord(event_record);
    }
}
