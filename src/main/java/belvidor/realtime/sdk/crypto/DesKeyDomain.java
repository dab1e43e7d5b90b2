package belvidor.realtime.sdk.crypto;

/**
* Enumerated type of key domains.
*/
public class DesKeyDomain
extends belvidor.realtime.sdk.util.EnumType
{
    //############################################################################
    // Convenience instances of key domains
    //############################################################################

    /** Invalid key domain */
    public static final DesKeyDomain INVALID 	= new DesKeyDomain("INVALID");
    /** No key domain */
    public static final DesKeyDomain NONE    	= new DesKeyDomain("NONE");
    /** Terminal key */
    public static final DesKeyDomain TERMINAL	= new DesKeyDomain("TERMINAL");
    /** Z-key */
    public static final DesKeyDomain ZONE		= new DesKeyDomain("ZONE");
    
    /**
    * Protected constructor to be called by static sub-types only.
    */
    protected DesKeyDomain(String value)
    {
        // The value string is the lookup name used by getFromValue, so changing it breaks reading
        // stored values.
        super(value);
    }
    
    /**
     * Maps a stored name back to its shared instance; any name not registered here, null included,
     * yields INVALID rather than null, so callers need no null check.
     */
    public static DesKeyDomain getFromValue(String value)
    {
        DesKeyDomain element = (DesKeyDomain)getFromValue(DesKeyDomain.class, value);
        
        if (element == null)
        {
            return INVALID;
        }
        else
        {
            return element;
        }
    }
}
