/*
 * Reports a system property value that was rejected by attaching an InvalidSystemPropertyValue
 * event record; unlike the participant variant, no cause is set.
 */
package belvidor.realtime.sdk.env;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.InvalidSystemPropertyValue;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public class XInvalidSystemPropertyValue extends XSoftwareFailure {

    XInvalidSystemPropertyValue(String property, String value) {

        // The value comes before the property name in the detail array.
        String[] detail = new String[] { value, property };

        // create the corresponding event record
        AEventRecord event_record = new InvalidSystemPropertyValue(detail);

        // remember that event record
        super.setEventRecord(event_record);
    }
}
