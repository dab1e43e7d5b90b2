package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.NotSubclassOfAIntegrationDriver;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Failed to instantiate a class of a defined type because it's not a subclass of AIntegrationDriver.
 */
public class XNotSubclassOfAIntegrationDriver extends XBelvidor {
    /**
     * The rejected class name becomes the single detail of the event.
     */
    public XNotSubclassOfAIntegrationDriver(String classname) {
        AEventRecord event_record = new NotSubclassOfAIntegrationDriver(new String[] {classname});
        super.setEventRecord(event_record);
    }
}
