package belvidor.realtime.apps.tranmgr.tranprofile;

/**
 * This exception is thrown when errors occur during field matching. 
 * 
 */
public class XFieldMatchingFailure extends Exception
{
    public XFieldMatchingFailure(String message)
    {
        super(message);
    }

    public XFieldMatchingFailure(Throwable cause)
    {
        super(cause);
    }

    public XFieldMatchingFailure(String message, Throwable cause)
    {
        super(message, cause);
    }
}
