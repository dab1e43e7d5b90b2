package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;

/**
 * Context to construct part of the parameter part for event records that make
 * reference to an acquirer.
 * <p>
 * 
 * @see belvidor.realtime.sdk.eventrecorder.EventRecorder
 */
public class AcquirerContext extends ANamedContext {

    /**
     * Constructs the context.
     * <p>
     * 
     * @param acquirer_name the name of the acquirer
     */
    public AcquirerContext(String acquirer_name) {
        // The acquirer name is handed to the named-context base, which supplies the parameter
        // string.
        super(acquirer_name);
    }
}
