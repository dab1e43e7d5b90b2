package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;

/**
 * Raised when the Java VM does not support the thread debugging (thread dump or deadlock
 * detection) that was asked of it. See {@link Threads}.
 */
public class XThreadDebugUnsupported extends XBelvidor
{
    /**
     * @param description what the Java VM does not support, e.g. "Monitoring of object monitor usage".
     */
    public XThreadDebugUnsupported (String description)
    {
        // The description is the only message parameter of the event record.
        super (new SoftwareFailureDescription (new String [] { description }));
    }
}
