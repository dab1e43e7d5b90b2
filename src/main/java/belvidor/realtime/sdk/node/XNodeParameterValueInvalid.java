/*
 * Exception for an invalid parameter value; the parameter name and the offending value, in that
 * order, become the details of a NodeParameterValueInvalid event record.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.NodeParameterValueInvalid;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * thrown if a parameter value is invalid.
 */
public class XNodeParameterValueInvalid extends XBelvidor {
    public XNodeParameterValueInvalid(String parameter, String value) {
        AEventRecord event_record = new NodeParameterValueInvalid(new String[] {parameter, value});
        super.setEventRecord(event_record);
    }
}
