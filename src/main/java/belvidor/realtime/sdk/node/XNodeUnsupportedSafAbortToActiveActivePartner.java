package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.events.NodeUnsupportedSafAbortToActiveActivePartner;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when a SAF abort to the active-active partner is not 
 * supported.
 */
class XNodeUnsupportedSafAbortToActiveActivePartner extends XBelvidor {
    /**
     * Carries no details or context; the event type alone identifies the failure.
     */
    public XNodeUnsupportedSafAbortToActiveActivePartner() {
        super.setEventRecord(new NodeUnsupportedSafAbortToActiveActivePartner());
    }
}
