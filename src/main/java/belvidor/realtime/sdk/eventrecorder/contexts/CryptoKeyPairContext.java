package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;

/**
 * Context to construct part of the parameter string we use for event records
 * that contain a crypto key pair.
 * <p>
 * 
 * @see belvidor.realtime.sdk.eventrecorder.EventRecorder
 */
public class CryptoKeyPairContext extends ANamedContext {

    /**
     * Constructs the context.
     * <p>
     * 
      * @param certificate_alias the certificate alias associated with the context; "[none]" is used if it is null
      *             <p>
      *             NOTE - Do NOT put the actual key here, as this would compromise
      *             security!!
     * 
     */
    public CryptoKeyPairContext(String certificate_alias) {
        // A null alias is replaced with "[none]".
        super(certificate_alias == null ? "[none]" : certificate_alias);
    }
}
