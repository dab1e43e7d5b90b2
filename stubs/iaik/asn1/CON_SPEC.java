// Stand-in for the IAIK iaik.asn1.CON_SPEC class: a constructed context-specific object [tag],
// e.g. the [0] attributes of a PKCS#10 certification request.
package iaik.asn1;

public class CON_SPEC extends ConstructedType
{
    public CON_SPEC(int tag)
    {
        super(ASN.getType(ASN.CONTEXT_SPECIFIC, tag));
    }
}
