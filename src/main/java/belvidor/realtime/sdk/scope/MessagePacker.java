/*
 * Converts scope events to and from byte messages through static methods only, leaving the byte
 * layout to the event classes' toMsg and fromMsg. Each XBelvidor failure while packing or
 * unpacking is rethrown as an unchecked XSoftwareFailure with a short message, so callers need no
 * checked handling. isControlEvent lets a receiver choose a path from the first byte before
 * unpacking anything.
 */
package belvidor.realtime.sdk.scope;

import belvidor.realtime.sdk.scope.events.ControlEvent;
import belvidor.realtime.sdk.scope.events.DefinedEvent;
import belvidor.realtime.sdk.scope.util.ApplicationEntity;
import belvidor.realtime.sdk.scope.util.EventEntity;
import belvidor.realtime.sdk.scope.util.LocationEntity;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public class MessagePacker
{
    public static class MessageType
    {
        public static final byte CONTROL = 0;
        public static final byte DATA = 1;

    }

    public static class Flags
    {
        public static final byte NONE = 0;
        public static final byte TAGS_PRESENT = 0x01;
        public static final byte APPLICATION_TAG_PRESENT = 0x02;
        public static final byte LOCATION_TAG_PRESENT = 0x04;
        public static final byte EVENT_TAG_PRESENT = 0x08;
    }

    public static class Tags
    {
        public static final byte APPLICATION_NAME = 0x01;
        public static final byte APPLICATION_CODE = 0x02;

        public static final byte EVENT_NAME = 0x03;
        public static final byte EVENT_CODE = 0x04;

        public static final byte LOCATION_NAME = 0x05;
        public static final byte LOCATION_CODE = 0x06;

        public static final byte DATA = 0x07;

        public static final byte COMMAND = 0x08;
    }

    private MessagePacker()
    {
    }

    public static boolean isControlEvent( byte[] data )
    {
        // Only the high four bits of the first byte are compared, so a first byte of 0x05 counts
        // as control and 0x15 does not; an empty array throws ArrayIndexOutOfBoundsException.
        return ( data[0] & 0xf0 ) == MessageType.CONTROL;
    }

    public static byte[] packControlEvent( ControlEvent control_event )
    {
        try
        {
            return control_event.toMsg();
        }
        catch ( XBelvidor ex )
        {
            throw new XSoftwareFailure( "Unable to pack Control Event", ex );
        }
    }

    public static DefinedEvent unpackEvent( byte[] data )
    {
        try
        {
            // The event is filled in place by fromMsg, and the message type is not checked here.
            DefinedEvent event = new DefinedEvent();
            event.fromMsg( data );
            return event;
        }
        catch ( XBelvidor ex )
        {
            throw new XSoftwareFailure( "Deconstruction of packable event failed", ex );
        }
    }

    public static byte[] packEvent( EventEntity event, ApplicationEntity application, LocationEntity location, byte[] data )
    {
        try
        {
            // The constructor takes the application before the event, unlike this method's
            // parameter order.
            return new DefinedEvent( application, event, location, data ).toMsg();
        }
        catch ( XBelvidor ex )
        {
            throw new XSoftwareFailure( "Construction of packable event failed", ex );
        }
    }

}
