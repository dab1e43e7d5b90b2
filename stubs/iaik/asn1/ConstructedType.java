// Stand-in for the IAIK iaik.asn1.ConstructedType class: an ASN.1 object made of component objects
// (SEQUENCE, SET).
package iaik.asn1;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class ConstructedType extends ASN1Object
{
    private final List<ASN1Object> components = new ArrayList<ASN1Object>();

    protected ConstructedType(ASN asn_type)
    {
        super(asn_type);
    }

    public void addComponent(ASN1Object component)
    {
        components.add(component);
    }

    public ASN1Object getComponentAt(int index)
    {
        return components.get(index);
    }

    public int countComponents()
    {
        return components.size();
    }

    /** Returns the components as an ASN1Object[]. */
    public Object getValue()
    {
        return components.toArray(new ASN1Object[components.size()]);
    }

    boolean isConstructed()
    {
        return true;
    }

    void encodeContents(ByteArrayOutputStream out)
    {
        for (ASN1Object component : components)
            out.writeBytes(DerCoder.encode(component));
    }
}
