/*
 * SplitSink exception for a message type it does not handle; the numeric type is kept as a
 * MessageContext on an SsiDriverUnknownMsgFromSrc event record.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.events.SsiDriverUnknownMsgFromSrc;

/**
 * thrown by SplitSink when an unhandled message type is encountered.
 */
public class XSplitSinkUnhandledMessage extends XSplitSink {
    XSplitSinkUnhandledMessage(int msg_type) {
        super.setEventRecord(new SsiDriverUnknownMsgFromSrc(new AContext[] {
                new MessageContext(msg_type)}));
    }
}
