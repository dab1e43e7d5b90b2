/*
 * SplitSink exception whose event type the caller picks at run time: the given class is
 * instantiated reflectively, filled with details and raw message data, and set on the exception.
 * If building that record fails, a SoftwareFailure carrying the caught exception is recorded
 * instead.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailure;

/**
 * thrown by SplitSink when an invalid message format is encountered.
 */
public class XSplitSinkInvalidMessageFormat extends XSplitSink {
    XSplitSinkInvalidMessageFormat(Class event_class, int msg_type, String[] detail, byte[] msg_data) {
        this (event_class, detail, msg_data);

        // The delegated constructor has already set a record, so the message type context is
        // appended to it, whether that is the requested event or the SoftwareFailure fallback.
        AEventRecord event_record = getEventRecord ();
        event_record.addContext (new MessageContext (msg_type));
    }

    XSplitSinkInvalidMessageFormat(Class event_class, String[] detail, byte[] msg_data) {
        AEventRecord event_record;
        try {
            event_record = (AEventRecord) event_class.newInstance();
            if (detail != null) {
                for (int i=0; i < detail.length; i++) {
                    event_record.setDetail(i, detail[i]);
                }
            }
            if (msg_data != null)
                event_record.setData(msg_data);
        }

        catch (Exception e) {
            event_record = new SoftwareFailure(new AContext[] {
                    new ExceptionContext(e)});
        }

        super.setEventRecord(event_record);
    }
}
