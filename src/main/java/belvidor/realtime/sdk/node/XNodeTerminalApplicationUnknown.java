package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.events.NodeTermappUnknown;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when an terminal_application is not recognized.
 */
class XNodeTerminalApplicationUnknown extends XBelvidor {

    /**
     * thrown when a terminal application is not recognized.
     */
    public XNodeTerminalApplicationUnknown() {
        // Carries no details or context; the event type alone identifies the failure.
        super.setEventRecord(new NodeTermappUnknown());
    }
}
