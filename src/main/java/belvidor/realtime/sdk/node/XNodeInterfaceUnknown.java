package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.events.NodeInterfaceUnknown;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when a node interface is not recognised by the node SDK.
 *
 */
class XNodeInterfaceUnknown extends XBelvidor {
    /**
     * Carries no details or context; the event type alone identifies the failure.
     */
    public XNodeInterfaceUnknown() {
        super.setEventRecord(new NodeInterfaceUnknown());
    }
}
