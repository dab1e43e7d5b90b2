// Stand-in for the IAIK iaik.asn1.ASN1 class: one DER encoded ASN.1 object, read from bytes or a
// stream and decoded to its ASN1Object form.
package iaik.asn1;

import java.io.IOException;
import java.io.InputStream;

public class ASN1
{
    private final ASN1Object object;

    public ASN1(byte[] encoded) throws CodingException
    {
        object = DerCoder.decode(encoded);
    }

    /** Reads exactly one DER encoded object from the stream. */
    public ASN1(InputStream in) throws IOException, CodingException
    {
        this(DerCoder.readEncoded(in));
    }

    public ASN1Object toASN1Object()
    {
        return object;
    }

    /** Returns a component of the object, which must be constructed (e.g. a SEQUENCE). */
    public ASN1Object getComponentAt(int index) throws CodingException
    {
        if (!(object instanceof ConstructedType))
            throw new CodingException("ASN.1 object of type " + object.getAsnType() + " has no components");
        return ((ConstructedType) object).getComponentAt(index);
    }

    /** Returns the DER encoding of the object. */
    public byte[] toByteArray()
    {
        return DerCoder.encode(object);
    }
}
