/*
 * Exception for an unknown node parameter; the parameter name becomes the only detail of a
 * NodeParameterUnknown event record set on the base exception.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.NodeParameterUnknown;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * thrown if a parameter is unknown.
 */
public class XNodeParameterUnknown extends XBelvidor {
    public XNodeParameterUnknown(String parameter) {
        AEventRecord event_record = new NodeParameterUnknown(new String[] {parameter});
        super.setEventRecord(event_record);
    }
}
