// Stand-in for the javax.comm UnsupportedCommOperationException class (Java Communications API).
package javax.comm;

public class UnsupportedCommOperationException extends Exception
{
    public UnsupportedCommOperationException(String message)
    {
        super(message);
    }
}
