package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;

/**
 * Context to construct part of the parameter string we use for event records
 * that contain a crypto key group.
 * <p>
 */
public class CryptoKeyGroupContext extends ANamedContext {

    /**
     * Constructs the context.
     * <p>
     * 
     * @param key_group_name the name of the crypto key group associated with the context
     *             <p>
     *             NOTE - Do NOT put the actual key itself here, as this would compromise security!!
     * 
     */
    public CryptoKeyGroupContext(String key_group_name) {
        // Only the group name is passed on; a null name is not replaced with a default here.
        super(key_group_name);
    }
}
