package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeActiveActiveMessageSendFailed;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when a message could not be sent to the active-active 
 * partner.
 */
class XNodeActiveActiveMessageSendFailed extends XBelvidor {
    /**
     * @param msg_desc Description of the active-active message.
     * @param msg_type Message type of the active-active message.
     * @param msg_nr Message number (field 5), or "&lt;unknown&gt;" when it is not set.
     * @param cause The exception raised while sending.
     */
    public XNodeActiveActiveMessageSendFailed(String msg_desc, String msg_type, String msg_nr, Throwable cause) {
        // The cause is kept only in the event record's exception context; the implicit superclass
        // constructor receives neither the cause nor a message.
        super.setEventRecord(new NodeActiveActiveMessageSendFailed(
            new AContext[] { new ExceptionContext(cause) },
            new Object[] { msg_desc, msg_type, msg_nr }));
    }
}
