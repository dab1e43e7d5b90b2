/*
 * Wraps a rejected participant property value, keeping the original throwable as its cause and
 * attaching an InvalidParticipantPropertyValue event record built from the value, property and
 * participant.
 */
package belvidor.realtime.sdk.env;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.InvalidParticipantPropertyValue;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public class XInvalidParticipantPropertyValue extends XSoftwareFailure {

    XInvalidParticipantPropertyValue(Throwable cause, String property, String value, int participantId) {
        this.initCause(cause);

        String participant_id_as_string = Integer.toString(participantId);
        // The detail order is value, property name, then the participant id as decimal text, so id
        // 42 becomes "42".
        String[] detail = new String[] { value, property, participant_id_as_string };

        // create the corresponding event record
        AEventRecord event_record = new InvalidParticipantPropertyValue(detail);

        // remember that event record
        super.setEventRecord(event_record);
    }
}
