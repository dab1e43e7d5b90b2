package belvidor.realtime.sdk.security;

import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * The hashing algorithm that was requested is not supported.
 *
 */
public class XDigestAlgorithmNotSupported extends XSoftwareFailure {

    /**
     * Constructs a XDigestAlgorithmNotSupported with the specified hashing algorithm.
     * 
     * @param algorithm the unsupported hashing algorithm
     */
    public XDigestAlgorithmNotSupported(String algorithm) {
        // There is no space after the colon, so the algorithm name follows it directly.
        super("Unsupported hashing algorithm:" + algorithm);        
    }

}
