/*
 * Checked XBelvidor that records a method name, parameter name and parameter value, in that order,
 * in a SoftwareFailureInputParameterError event.
 */
package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureInputParameterError;

/**
 * Invalid Method Parameter.
 */
public class XInputParameterError extends XBelvidor
{
    public XInputParameterError (String method_name, String parameter_name, String parameter_value)
    {
        AEventRecord event_record;
        String  [] detail = new String [] 
                            {
                                method_name, 
                                parameter_name,
                                parameter_value
                            };

        event_record = new SoftwareFailureInputParameterError (detail);
                
        // The implicit XBelvidor() constructor already attached a SoftwareFailureException record;
        // this call replaces it with the specific one.
        super.setEventRecord (event_record);
    }          
}
