package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.events.NodeUnsupportedMsgFromTranmgr;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when an unexpected message from tranmgr is received.
 */
class XNodeUnsupportedMsgFromTranmgr extends XBelvidor {
    /**
     * Carries no details or context; the event type alone identifies the failure.
     */
    public XNodeUnsupportedMsgFromTranmgr() {
        super.setEventRecord(new NodeUnsupportedMsgFromTranmgr());
    }
}
