// Stand-in for the IAIK iaik.asn1.INTEGER class: the ASN.1 INTEGER type, valued by a BigInteger.
package iaik.asn1;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class INTEGER extends ASN1Object
{
    private final BigInteger value;

    public INTEGER(BigInteger value)
    {
        super(ASN.INTEGER);
        this.value = value;
    }

    /** Returns the value as a BigInteger. */
    public Object getValue()
    {
        return value;
    }

    boolean isConstructed()
    {
        return false;
    }

    void encodeContents(ByteArrayOutputStream out)
    {
        out.writeBytes(value.toByteArray());
    }
}
