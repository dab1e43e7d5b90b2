// Stand-in for the IAIK iaik.asn1.CodingException class: thrown when ASN.1 data cannot be decoded
// or encoded.
package iaik.asn1;

public class CodingException extends Exception
{
    public CodingException(String message)
    {
        super(message);
    }
}
