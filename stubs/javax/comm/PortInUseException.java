// Stand-in for the javax.comm PortInUseException class (Java Communications API).
package javax.comm;

public class PortInUseException extends Exception
{
    public PortInUseException(String message)
    {
        super(message);
    }
}
