package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.events.NodeUnsupportedMsgFromActiveActivePartner;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when an unexpected message is received from the 
 * active-active partner.
 */
class XNodeUnsupportedMsgFromActiveActivePartner extends XBelvidor {
    /**
     * Carries no details or context, so the message is not identified in the event.
     */
    public XNodeUnsupportedMsgFromActiveActivePartner() {
        super.setEventRecord(new NodeUnsupportedMsgFromActiveActivePartner());
    }
}
