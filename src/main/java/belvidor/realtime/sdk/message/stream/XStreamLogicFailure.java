package belvidor.realtime.sdk.message.stream;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.StreamLogicFailure;

/**
 *
 * This class is used to inform the developer that a logic failure to create the binary message has
 * occured.
 *
 */
public class XStreamLogicFailure extends XStreamBase
{
    public XStreamLogicFailure(IStreamFormatter stream, String identify)
    {
        // Slot 0 is left null for setStreamMessage, slot 1 holds the identity that prependParam2
        // wraps, and slot 2 holds the formatter class name.
        AEventRecord event_record = new StreamLogicFailure( new String[] { null, identify, stream.getClass()
            .getName() } );

        super.setEventRecord( event_record );
    }
}
