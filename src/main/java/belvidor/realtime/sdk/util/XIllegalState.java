/*
 * XSoftwareFailure subclass whose three constructors hand the message, the cause or both straight
 * to the matching superclass constructors.
 */
package belvidor.realtime.sdk.util;

public class XIllegalState extends XSoftwareFailure
{
    public XIllegalState (String message)
    {
        super(message);
    }
    
    public XIllegalState (Throwable cause)
    {
        super(cause);
    }    
    
    public XIllegalState (String message, Throwable cause)
    {
        super(message, cause);
    }    
}
