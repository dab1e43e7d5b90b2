// Stand-in for the IAIK iaik.asn1.UNKNOWN class: a decoded ASN.1 object of a type with no class of
// its own here; it keeps its contents octets as they were read, so it encodes back unchanged.
package iaik.asn1;

import java.io.ByteArrayOutputStream;

public class UNKNOWN extends ASN1Object
{
    private final boolean constructed;
    private final byte[] contents;

    UNKNOWN(ASN asn_type, boolean constructed, byte[] contents)
    {
        super(asn_type);
        this.constructed = constructed;
        this.contents = contents;
    }

    /** Returns the contents octets as a byte[]. */
    public Object getValue()
    {
        return contents.clone();
    }

    boolean isConstructed()
    {
        return constructed;
    }

    void encodeContents(ByteArrayOutputStream out)
    {
        out.writeBytes(contents);
    }
}
