package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;

/**
 * Context to construct part of the parameter string we use for event
 * records that contain a crypto key.
 * <p>
 */
public class CryptoKeyContext extends ANamedContext {

    /**
     * Constructs the context.
     * <p>
     * 
     * @param name the name of the crypto key associated with the context; "[none]" is used if it is null
     *             <p>
     *             NOTE - Do NOT put the actual key itself here, as this would compromise security!!
     * 
     */
    public CryptoKeyContext(String name) {
        // A null key name becomes "[none]"; only the name is logged.
        super(name == null ? "[none]" : name);
    }
}
