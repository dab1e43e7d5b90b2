// Stand-in for the IAIK iaik.asn1.SET class: the ASN.1 SET type. Components are encoded in the
// order added.
package iaik.asn1;

public class SET extends ConstructedType
{
    public SET()
    {
        super(ASN.SET);
    }
}
