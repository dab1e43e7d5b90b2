package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureMemoryAllocation;

/** Indicates a failure to allocate memory for a variable in a method.
 */
public class XMemoryAllocationFailure extends XBelvidor
{

    public XMemoryAllocationFailure (String method_name, String variable_name, int size)
    {
        // Construct the exception record for this exception in this method

        AEventRecord event_record;
        // Size is stored as decimal text.
        String  [] detail = new String []
                            {
                                method_name, variable_name, String.valueOf (size)
                            };

        event_record = new SoftwareFailureMemoryAllocation (detail);

        // Now call the 'setEventRecord' method to tie it into this message id

        super.setEventRecord (event_record);
    }

}
