package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;

/**
 * Context to construct part of the parameter string we use for event records
 * that contain a crypto key space.
 * <p>
 */
public class CryptoKeySpaceContext extends ANamedContext {

    /**
     * Constructs the context.
     * <p>
     * 
     * @param key_space_name the name of the crypto key space associated with the context
     *             <p>
     *             NOTE - Do NOT put the actual key space itself here, as this would compromise
     *             security!!
     * 
     */
    public CryptoKeySpaceContext(String key_space_name) {
        // Only the key space name is passed to the base; no default is applied for null.
        super(key_space_name);
    }
}
