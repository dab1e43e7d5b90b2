// Stand-in for the IAIK iaik.asn1.NULL class: the ASN.1 NULL type.
package iaik.asn1;

import java.io.ByteArrayOutputStream;

public class NULL extends ASN1Object
{
    public NULL()
    {
        super(ASN.NULL);
    }

    public Object getValue()
    {
        return null;
    }

    boolean isConstructed()
    {
        return false;
    }

    void encodeContents(ByteArrayOutputStream out)
    {
    }
}
