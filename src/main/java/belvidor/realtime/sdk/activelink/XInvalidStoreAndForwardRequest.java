package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkInvalidStoreAndForwardRequest;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Thrown when a Store-and-forward request will not be processed because it is invalid.
 */
public class XInvalidStoreAndForwardRequest extends XBelvidor
{
    /**
     *  The exception constructor.
     *  
     *  @param  p_reason the reason the request is invalid.
     */
    public XInvalidStoreAndForwardRequest (String p_reason)
    {
        // The reason is passed as the event's argument rather than as a context.
        this.setEventRecord (new ActiveLinkInvalidStoreAndForwardRequest (new Object[] { p_reason }));
    }
}
