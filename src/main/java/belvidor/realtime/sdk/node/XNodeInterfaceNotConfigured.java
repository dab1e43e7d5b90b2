package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.events.NodeInterfaceNotConfigured;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when a node interface is not configured.
 */
class XNodeInterfaceNotConfigured extends XBelvidor {
    /**
     * Carries no details or context, so the event alone identifies the failure.
     */
    public XNodeInterfaceNotConfigured() {
        super.setEventRecord(new NodeInterfaceNotConfigured());
    }
}
