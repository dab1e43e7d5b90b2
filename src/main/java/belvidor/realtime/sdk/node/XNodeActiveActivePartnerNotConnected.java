package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.events.NodeActiveActivePartnerNotConnected;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when a message could not be sent to the active-active 
 * partner because the partner is not connected.
 */
class XNodeActiveActivePartnerNotConnected extends XBelvidor {
    /**
     * Carries no details; the application context is filled in by the event record itself.
     */
    public XNodeActiveActivePartnerNotConnected() {
        // The event record is built with no contexts or parameters, so the exception does not name
        // the partner.
        super.setEventRecord(new NodeActiveActivePartnerNotConnected());
    }
}
