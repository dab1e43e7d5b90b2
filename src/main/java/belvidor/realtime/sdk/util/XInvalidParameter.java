package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.InvalidParameter;
import belvidor.realtime.sdk.util.convert.Format;

/** Last resort protection for exception thrown when any parameter to an object's method violates the method's definition.
 * 
 * <p>Exception thrown when any parameter to an object's method violates the method's definition, for example when a null is passed to a method that cannot handle null parameters (values outside the defined parameter range (or length) of the method or if they described an illegal configuration (case where the parameter itself is an object)).
 */

public class XInvalidParameter extends XInvalidInput
{

    /**
     * Implicitly calls the no-argument XInvalidInput constructor, then replaces its event record
     * with this one.
     */
    public XInvalidParameter(String method_name, String param_name, String param_value)
    {
        //-----------------------------------------------------------------------------------------------------------------------------------------------
        // Create backtrace of current exception
        //-----------------------------------------------------------------------------------------------------------------------------------------------

        String stack_trace = Format.toStackBackTrace(this);

        //-----------------------------------------------------------------------------------------------------------------------------------------------
        // Create the event record
        //-----------------------------------------------------------------------------------------------------------------------------------------------

        AEventRecord event;

        // Detail order is method, parameter name, value, stack trace; the trace is taken at
        // construction.
        event = new InvalidParameter(new String[] { method_name, param_name, param_value, stack_trace });
        super.setEventRecord(event);
    }

}
