/*
 * Builds an exception whose event record is an ActiveLinkMessageNotFound event holding the message
 * number as text; the no-argument constructor uses -1 when the number is unknown.
 */
package belvidor.realtime.sdk.extract;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkMessageNotFound;
import belvidor.realtime.sdk.util.XBelvidor;

public class XExtractActiveActiveMessageNotFound extends XBelvidor {
    final static int UNKNOWN_MSG_NR = -1;

    protected XExtractActiveActiveMessageNotFound() {
        this(UNKNOWN_MSG_NR);
    }

    protected XExtractActiveActiveMessageNotFound(long active_active_msg_nr) {
        AEventRecord event_record = null;
        // String.valueOf makes the number the event's only argument, e.g. "-1" in the unknown
        // case.
        event_record = new ActiveLinkMessageNotFound( new Object[] { String.valueOf( active_active_msg_nr ) } );
        super.setEventRecord(event_record);
    }
}
