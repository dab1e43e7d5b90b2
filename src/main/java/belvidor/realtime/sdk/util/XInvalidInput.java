/*
 * XSoftwareFailure for invalid input whose describing constructor captures the current stack as
 * text and stores it with the description in an InvalidInput event record.
 */
package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.InvalidInput;
import belvidor.realtime.sdk.util.convert.Format;

public class XInvalidInput extends XSoftwareFailure
{
    /**
     * Sets no record of its own, leaving whatever the XSoftwareFailure constructor provides;
     * subclasses such as XInvalidParameter then set theirs.
     */
    public XInvalidInput()
    {
    }

    // The stack trace is stored in the event record together with the description.
    public XInvalidInput (String description)
    {
        //-----------------------------------------------------------------------------------------------------------------------------------------------
        // Create backtrace of current exception
        //-----------------------------------------------------------------------------------------------------------------------------------------------

        String stack_trace = Format.toStackBackTrace(this);

        //-----------------------------------------------------------------------------------------------------------------------------------------------
        // Create the event record
        //-----------------------------------------------------------------------------------------------------------------------------------------------

        AEventRecord event;

        // Order in the detail array is description first, stack trace second. The trace is read
        // from this exception's stack, filled in when the object was created, so it points at the
        // code constructing it.
        event = new InvalidInput(new String[] { description, stack_trace });
        super.setEventRecord(event);
    }

}
