package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.events.NodeUnsupportedOnlineTimeoutToActiveActivePartner;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when an online timeout to the active-active partner is 
 * not supported.
 */
class XNodeUnsupportedOnlineTimeoutToActiveActivePartner extends XBelvidor {
    /**
     * Carries no details or context; the event type alone identifies the failure.
     */
    public XNodeUnsupportedOnlineTimeoutToActiveActivePartner() {
        super.setEventRecord(new NodeUnsupportedOnlineTimeoutToActiveActivePartner());
    }
}
