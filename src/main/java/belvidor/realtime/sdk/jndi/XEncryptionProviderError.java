/*
 * Checked exception whose three constructors hand a message, a cause, or both straight to
 * Exception, adding no state.
 */
package belvidor.realtime.sdk.jndi;

public class XEncryptionProviderError extends Exception
{
    public XEncryptionProviderError(String msg)
    {
        super(msg);
    }

    public XEncryptionProviderError(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public XEncryptionProviderError(Throwable cause)
    {
        super(cause);
    }
}
