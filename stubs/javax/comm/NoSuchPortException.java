// Stand-in for the javax.comm NoSuchPortException class (Java Communications API).
package javax.comm;

public class NoSuchPortException extends Exception
{
    public NoSuchPortException(String message)
    {
        super(message);
    }
}
