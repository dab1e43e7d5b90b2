// Stand-in for the IAIK iaik.pkcs.PKCSParsingException class: thrown when a PKCS structure cannot be
// parsed.
package iaik.pkcs;

public class PKCSParsingException extends PKCSException
{
    public PKCSParsingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
