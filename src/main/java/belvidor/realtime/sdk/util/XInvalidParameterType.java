package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.InvalidParameterType;

/** Exception thrown when any parameter to an object's method or function is not of the expected object type.
 */

public class XInvalidParameterType extends XInvalidInput
{

    public XInvalidParameterType (String method_name, String param_name, Class param_type, Class expected_type)
    {
        AEventRecord event;

        // Null type arguments throw NullPointerException before the event is set.
        event = new InvalidParameterType (new String [] {method_name, param_name, param_type.getName(), expected_type.getName()});

        super.setEventRecord (event);
    }
}
