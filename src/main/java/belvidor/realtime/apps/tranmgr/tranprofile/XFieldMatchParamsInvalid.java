package belvidor.realtime.apps.tranmgr.tranprofile;

/**
 * This exception is thrown if the field match parameters given to a matching
 * plug-in is found to be invalid or in error. 
 * 
 */
public class XFieldMatchParamsInvalid extends XFieldMatchingFailure
{
    public XFieldMatchParamsInvalid(String message)
    {
        super(message);
    }

    public XFieldMatchParamsInvalid(Throwable cause)
    {
        super(cause);
    }

    public XFieldMatchParamsInvalid(String message, Throwable cause)
    {
        super(message, cause);
    }
}
