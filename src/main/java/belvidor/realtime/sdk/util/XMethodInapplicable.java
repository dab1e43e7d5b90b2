package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureMethodNotApplicable;

/**
 * Raised to document that a call to a particular method of a particular Belvidor class has been made in an incorrect context.
 */
public class XMethodInapplicable extends XBelvidor
{

    public XMethodInapplicable (String class_name, String method_name)
    {
        // Construct the exception record for this exception in this method

        AEventRecord event_record;
        // Detail order is class name then method name.
        String  [] detail = new String [] { class_name, method_name };

        event_record = new SoftwareFailureMethodNotApplicable (detail);

        // Now call the 'setEventRecord' method to tie it into this message id

        super.setEventRecord (event_record);
    }
}
