package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;

/**
 * Context to construct part of the parameter part for event records that make
 * reference to a link that is actively transferring data.
 * <p>
 * 
 * @see belvidor.realtime.sdk.eventrecorder.EventRecorder
 */
public class ActiveLinkContext extends ANamedContext {

    /**
     * Constructs the context.
     * <p>
     * 
     * @param link_name the name of the associated active link or other
     *                  transport entity
     */
    public ActiveLinkContext(String link_name) {
        // The link name is passed through unchanged to the named-context base, including a null
        // name.
        super(link_name);
    }
}
