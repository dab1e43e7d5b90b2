// Stand-in for the IAIK iaik.asn1.ASN1Object class: base class of the ASN.1 objects; DerCoder
// writes the identifier and length octets, each subclass its contents octets.
package iaik.asn1;

import java.io.ByteArrayOutputStream;

public abstract class ASN1Object
{
    protected ASN asn_type;

    protected ASN1Object(ASN asn_type)
    {
        this.asn_type = asn_type;
    }

    public ASN getAsnType()
    {
        return asn_type;
    }

    /** Returns the value of this object, e.g. a BigInteger for an INTEGER or a byte[] for a BIT STRING. */
    public abstract Object getValue();

    abstract boolean isConstructed();

    abstract void encodeContents(ByteArrayOutputStream out);
}
