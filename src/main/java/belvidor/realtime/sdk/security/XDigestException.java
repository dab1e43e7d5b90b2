package belvidor.realtime.sdk.security;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * XDigestException is an XBelvidor that can wrap any exceptions raised
 * while calculating a digest and pass them up the execution stack.  This
 * enables all code that uses hashing algorithms to catch all and any
 * exceptions generated, by catching this XBelvidor.
 *
 */
@SuppressWarnings("serial")
public class XDigestException extends XBelvidor
{
    /**
     * This will construct a XDigestException with cause Throwable.
     * @param cause throwable to initialise from.
     */
    public XDigestException(Throwable cause)
    {
        // The cause is attached with initCause and no message is set.
        super.initCause(cause);
    }
    
    /**
     * Constructs a XDigestException with a software failure event
     * describing message.
     * @param message Create exception using specified message.
     */
    public XDigestException(String message)
    {
        // The message is carried in the event record rather than passed to a superclass
        // constructor.
        AEventRecord event = new SoftwareFailureDescription(new String[] { message });
        super.setEventRecord(event);
    }
}
