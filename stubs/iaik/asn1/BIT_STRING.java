// Stand-in for the IAIK iaik.asn1.BIT_STRING class: the ASN.1 BIT STRING type, valued by its bytes.
package iaik.asn1;

import java.io.ByteArrayOutputStream;

public class BIT_STRING extends ASN1Object
{
    private final byte[] value;
    private final int unused_bits;

    public BIT_STRING(byte[] value)
    {
        this(value, 0);
    }

    BIT_STRING(byte[] value, int unused_bits)
    {
        super(ASN.BIT_STRING);
        this.value = value;
        this.unused_bits = unused_bits;
    }

    /** Returns the bits as a byte[]. */
    public Object getValue()
    {
        return value.clone();
    }

    boolean isConstructed()
    {
        return false;
    }

    void encodeContents(ByteArrayOutputStream out)
    {
        out.write(unused_bits);
        out.writeBytes(value);
    }
}
