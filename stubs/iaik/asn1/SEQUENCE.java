// Stand-in for the IAIK iaik.asn1.SEQUENCE class: the ASN.1 SEQUENCE type.
package iaik.asn1;

public class SEQUENCE extends ConstructedType
{
    public SEQUENCE()
    {
        super(ASN.SEQUENCE);
    }
}
