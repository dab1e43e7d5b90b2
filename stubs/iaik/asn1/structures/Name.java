// Stand-in for the IAIK iaik.asn1.structures.Name class: an X.500 distinguished name, built RDN by
// RDN or decoded from its ASN.1 form. getName() gives "CN=...,O=...,C=..." (last RDN first), with the
// attribute types as ObjectID short names and , + " \ < > ; escaped with a backslash.
package iaik.asn1.structures;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1String;
import iaik.asn1.CodingException;
import iaik.asn1.ConstructedType;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.SET;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Name implements Principal
{
    // each RDN is a list of AttributeTypeAndValue SEQUENCEs (type, value)
    private final List<List<ConstructedType>> rdns = new ArrayList<List<ConstructedType>>();

    public Name()
    {
    }

    /** Decodes a Name (SEQUENCE OF SET OF AttributeTypeAndValue). */
    public Name(ASN1Object obj) throws CodingException
    {
        if (!(obj instanceof SEQUENCE))
            throw new CodingException("Name is not a SEQUENCE");
        SEQUENCE seq = (SEQUENCE) obj;
        for (int i = 0; i < seq.countComponents(); i++)
        {
            if (!(seq.getComponentAt(i) instanceof SET))
                throw new CodingException("RelativeDistinguishedName is not a SET");
            SET set = (SET) seq.getComponentAt(i);
            List<ConstructedType> rdn = new ArrayList<ConstructedType>();
            for (int j = 0; j < set.countComponents(); j++)
            {
                ASN1Object atv = set.getComponentAt(j);
                if (!(atv instanceof SEQUENCE) || ((SEQUENCE) atv).countComponents() != 2 || !(((SEQUENCE) atv).getComponentAt(0) instanceof ObjectID))
                    throw new CodingException("Invalid AttributeTypeAndValue");
                rdn.add((SEQUENCE) atv);
            }
            rdns.add(rdn);
        }
    }

    /**
     * Appends an RDN of one attribute. Country is written as PrintableString, email address and domain component
     * as IA5String, other values as PrintableString when they only hold its characters and UTF8String otherwise.
     */
    public void addRDN(ObjectID type, String value)
    {
        ASN string_type;
        if (type.equals(ObjectID.emailAddress) || type.equals(ObjectID.domainComponent))
            string_type = ASN.IA5String;
        else if (type.equals(ObjectID.country) || value.matches("[A-Za-z0-9 '()+,\\-./:=?]*"))
            string_type = ASN.PrintableString;
        else
            string_type = ASN.UTF8String;

        SEQUENCE atv = new SEQUENCE();
        atv.addComponent(type);
        atv.addComponent(new ASN1String(string_type, value));
        List<ConstructedType> rdn = new ArrayList<ConstructedType>();
        rdn.add(atv);
        rdns.add(rdn);
    }

    public ASN1Object toASN1Object()
    {
        SEQUENCE seq = new SEQUENCE();
        for (List<ConstructedType> rdn : rdns)
        {
            SET set = new SET();
            for (ConstructedType atv : rdn)
                set.addComponent(atv);
            seq.addComponent(set);
        }
        return seq;
    }

    public String getName()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = rdns.size() - 1; i >= 0; i--)
        {
            List<ConstructedType> rdn = rdns.get(i);
            for (int j = 0; j < rdn.size(); j++)
            {
                if (j > 0)
                    sb.append('+');
                else if (sb.length() > 0)
                    sb.append(',');
                ASN1Object value = rdn.get(j).getComponentAt(1);
                sb.append(((ObjectID) rdn.get(j).getComponentAt(0)).getShortName()).append('=');
                if (value instanceof ASN1String)
                    sb.append(((String) value.getValue()).replaceAll("([,+\"\\\\<>;])", "\\\\$1"));
                else
                    sb.append('#').append(toHex(DerCoder.encode(value)));
            }
        }
        return sb.toString();
    }

    private static String toHex(byte[] bytes)
    {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes)
            hex.append(String.format("%02X", b & 0xFF));
        return hex.toString();
    }

    /** Two names are equal when their DER encodings are. */
    public boolean equals(Object other)
    {
        return other instanceof Name && Arrays.equals(DerCoder.encode(toASN1Object()), DerCoder.encode(((Name) other).toASN1Object()));
    }

    public int hashCode()
    {
        return Arrays.hashCode(DerCoder.encode(toASN1Object()));
    }

    public String toString()
    {
        return getName();
    }
}
