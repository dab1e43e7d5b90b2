package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.events.NodeInterchangeNoneConfigured;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when no interchanges are configured.
 *
 */
class XNodeNoInterchangesConfigured extends XBelvidor {
    /**
     * Carries no details or context; the event type alone identifies the failure.
     */
    public XNodeNoInterchangesConfigured() {
        super.setEventRecord(new NodeInterchangeNoneConfigured());
    }
}
