package belvidor.realtime.sdk.security;

/**
 * The digest provider interface methods will it must implement.
 *
 */
public abstract class ADigestProvider {

    /**
     * Calculates the digest of any byte array.  The returned digests will be
     *  byte arrays in the format NN[data], wherein NN refers to a 2 digit
     *  prefix used to support different hashing algorithms.  For example: if
     *  the algorithm identifier is 00, then the digest is a SHA-1 hash. 
     *  
     * @param input_data the data from which the digest should be calculated.
     * 
     * @return return the digest of any byte array.
     * 
     * @throws XDigestException wraps any exceptions that occurred during the 
     * digest calculation. 
     */
    public abstract byte[] getDigest(byte[] input_data) throws XDigestException;
    
}
