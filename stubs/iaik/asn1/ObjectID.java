// Stand-in for the IAIK iaik.asn1.ObjectID class: the ASN.1 OBJECT IDENTIFIER type, valued by its
// dotted form ("2.5.4.3"). The constants below carry a name and a short name (as used in
// distinguished names, e.g. "CN"); an ObjectID decoded from DER takes the names of the constant
// with the same identifier, or its dotted form if there is none.
package iaik.asn1;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class ObjectID extends ASN1Object
{
    private static final Map<String, ObjectID> registered = new HashMap<String, ObjectID>();

    public static final ObjectID commonName = new ObjectID("2.5.4.3", "commonName", "CN");
    public static final ObjectID country = new ObjectID("2.5.4.6", "countryName", "C");
    public static final ObjectID locality = new ObjectID("2.5.4.7", "localityName", "L");
    public static final ObjectID stateOrProvince = new ObjectID("2.5.4.8", "stateOrProvinceName", "ST");
    public static final ObjectID organization = new ObjectID("2.5.4.10", "organizationName", "O");
    public static final ObjectID organizationalUnit = new ObjectID("2.5.4.11", "organizationalUnitName", "OU");
    public static final ObjectID emailAddress = new ObjectID("1.2.840.113549.1.9.1", "emailAddress", "EMAIL");
    public static final ObjectID domainComponent = new ObjectID("0.9.2342.19200300.100.1.25", "domainComponent", "DC");
    public static final ObjectID contentHint = new ObjectID("1.2.840.113549.1.9.16.2.4", "contentHint", "contentHint");
    public static final ObjectID contentIdentifier = new ObjectID("1.2.840.113549.1.9.16.2.7", "contentIdentifier", "contentIdentifier");
    public static final ObjectID contentReference = new ObjectID("1.2.840.113549.1.9.16.2.10", "contentReference", "contentReference");

    private final String id;
    private final String name;
    private final String short_name;

    public ObjectID(String id)
    {
        this(id, null, null);
    }

    /** Creates an object identifier with a name and short name; it is registered so that decoded identifiers take these names. */
    public ObjectID(String id, String name, String short_name)
    {
        super(ASN.ObjectID);
        this.id = id;
        this.name = name;
        this.short_name = short_name;
        if (name != null)
        {
            synchronized (registered)
            {
                registered.put(id, this);
            }
        }
    }

    public String getID()
    {
        return id;
    }

    public String getName()
    {
        ObjectID known = name != null ? this : lookup(id);
        return known != null ? known.name : id;
    }

    public String getShortName()
    {
        ObjectID known = name != null ? this : lookup(id);
        return known != null && known.short_name != null ? known.short_name : id;
    }

    private static ObjectID lookup(String id)
    {
        synchronized (registered)
        {
            return registered.get(id);
        }
    }

    /** Returns the dotted form. */
    public Object getValue()
    {
        return id;
    }

    public boolean equals(Object other)
    {
        return other instanceof ObjectID && ((ObjectID) other).id.equals(id);
    }

    public int hashCode()
    {
        return id.hashCode();
    }

    public String toString()
    {
        return getName();
    }

    boolean isConstructed()
    {
        return false;
    }

    void encodeContents(ByteArrayOutputStream out)
    {
        String[] arcs = id.split("\\.");
        writeArc(out, new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1])));
        for (int i = 2; i < arcs.length; i++)
            writeArc(out, new BigInteger(arcs[i]));
    }

    // base 128, most significant group first, bit 8 set on all but the last octet
    private static void writeArc(ByteArrayOutputStream out, BigInteger arc)
    {
        int groups = Math.max(1, (arc.bitLength() + 6) / 7);
        for (int i = groups - 1; i >= 0; i--)
        {
            int group = arc.shiftRight(7 * i).intValue() & 0x7F;
            out.write(i > 0 ? group | 0x80 : group);
        }
    }

    static ObjectID decode(byte[] contents) throws CodingException
    {
        StringBuilder id = new StringBuilder();
        BigInteger arc = BigInteger.ZERO;
        for (int i = 0; i < contents.length; i++)
        {
            arc = arc.shiftLeft(7).or(BigInteger.valueOf(contents[i] & 0x7F));
            if ((contents[i] & 0x80) != 0)
                continue;
            if (id.length() == 0)
            {
                // the first arc holds the first two: 40 * first + second, first at most 2
                int first = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
                id.append(first).append('.').append(arc.subtract(BigInteger.valueOf(40L * first)));
            }
            else
                id.append('.').append(arc);
            arc = BigInteger.ZERO;
        }
        if (contents.length == 0 || (contents[contents.length - 1] & 0x80) != 0)
            throw new CodingException("Truncated OBJECT IDENTIFIER");
        return new ObjectID(id.toString());
    }
}
