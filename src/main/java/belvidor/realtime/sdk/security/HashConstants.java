package belvidor.realtime.sdk.security;

/**
 * The two-digit prefixes appear at the start of the digests returned by ADigestProvider.getDigest,
 * so existing values must never be renumbered.
 */
public class HashConstants
{
    // --------------------------------------------------------------------------------------------
    // Prefixes - used to add a portion of data to a digest /  hash
    //
    // --------------------------------------------------------------------------------------------

    /** SHA-1 hash */
    public static final String SHA_1_PREFIX             = "00";
    
    /** SHA-256 hash */
    public static final String SHA_256_PREFIX           = "01";
    
    /** HMAC/SHA1 hash */
    public static final String HMAC_SHA1_PREFIX         = "02";
    
    /** HMAC/SHA256 hash */
    public static final String HMAC_SHA256_PREFIX       = "03";

    
    // --------------------------------------------------------------------------------------------
    // Algorithms - to enforce correct spelling in the relevant client code
    // --------------------------------------------------------------------------------------------

    /**
     * SHA-1 hashing algorithm - limited security, use SHA256 in cases where security 
     * is of high value
     */
    public static final String SHA_1                    = "SHA-1";
    
    /** SHA-256 hashing algorithm */
    public static final String SHA_256                  = "SHA-256";
    
    /** 
     * HMAC/SHA1 hashing algorithm - requires a key
     */
    public static final String HMAC_SHA1                = "HMAC/SHA";
    
    /** HMAC/SHA256 hashing algorithm - requires a key */
    public static final String HMAC_SHA256              = "HMAC/SHA256";

    
    // --------------------------------------------------------------------------------------------
    // Dummy Hashes - used to differentiate between a null/ blank hash, used for 
    // scenarios such as blank PANs
    // --------------------------------------------------------------------------------------------

    /** Dummy SHA-1 hash value used when the real value does not exist */
    public static final String  NULL_PAN_SHA_1_HASH     = "000000000000000000000000000000000000000000";

    /** Dummy SHA-256 hash value used when the real value does not exist */
    public static final String  NULL_PAN_SHA_256_HASH   = "000000000000000000000000000000000000000000000000000000000000000";

    // --------------------------------------------------------------------------------------------

}
