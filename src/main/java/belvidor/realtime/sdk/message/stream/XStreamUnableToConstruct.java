package belvidor.realtime.sdk.message.stream;

import belvidor.realtime.sdk.eventrecorder.events.StreamUnableToConstruct;

/**
 *
 * This class is used to inform the developer that a failure in assembling the properties has occurred.
 *
 */
public class XStreamUnableToConstruct extends XStreamBase
{
    public XStreamUnableToConstruct(String descr)
    {
        // Slot 0 is left null for setStreamMessage to fill, and the description goes into slot 1.
        super.setEventRecord( new StreamUnableToConstruct( new String[] {null, descr } ) );
    }
}
