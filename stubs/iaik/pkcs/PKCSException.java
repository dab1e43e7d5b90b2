// Stand-in for the IAIK iaik.pkcs.PKCSException class: thrown when a PKCS structure cannot be
// processed.
package iaik.pkcs;

public class PKCSException extends Exception
{
    public PKCSException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
