package belvidor.realtime.sdk.purge;

//-----------------------------------------------------------------------------

/**
 * Exception indicating that an unrecoverable purge operation exception occurred.
 *
 */
public class XPurgeException
    extends Exception
{
    //------------------------------------------------------------------------

    /**
     * Construct.
     */
    public XPurgeException() { }

    //------------------------------------------------------------------------

    /**
     * Construct with root cause.
     * @param root_cause The underlying cause.
     */
    public XPurgeException( Throwable root_cause )
    {
        // initCause is used because this constructor passes no message to the superclass. The
        // cause can be set only once.
        initCause( root_cause );
    }

    //------------------------------------------------------------------------

    /**
     * Construct with related message.
     * @param message The detail message.
     */
    public XPurgeException( String message )
    {
        super( message );
    }

    //------------------------------------------------------------------------

    /**
     * Construct with message and root cause.
     * @param message The detail message.
     * @param root_cause The underlying cause.
     */
    public XPurgeException( String message, Throwable root_cause )
    {
        super( message, root_cause );
    }

    //------------------------------------------------------------------------
}
