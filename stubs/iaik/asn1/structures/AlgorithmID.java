// Stand-in for the IAIK iaik.asn1.structures.AlgorithmID class: an X.509 AlgorithmIdentifier
// (algorithm object identifier with NULL parameters) and the JCA name of the algorithm, as used
// for java.security.Signature and KeyFactory.
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ConstructedType;
import iaik.asn1.NULL;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class AlgorithmID
{
    private static final Map<ObjectID, String> implementation_names = new HashMap<ObjectID, String>();

    public static final AlgorithmID md5WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.4", "md5WithRSAEncryption", "MD5withRSA");
    public static final AlgorithmID sha1WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.5", "sha1WithRSAEncryption", "SHA1withRSA");
    public static final AlgorithmID sha256WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.11", "sha256WithRSAEncryption", "SHA256withRSA");
    public static final AlgorithmID rsaEncryption = new AlgorithmID("1.2.840.113549.1.1.1", "rsaEncryption", "RSA");
    public static final AlgorithmID dsa = new AlgorithmID("1.2.840.10040.4.1", "dsa", "DSA");
    public static final AlgorithmID ecPublicKey = new AlgorithmID("1.2.840.10045.2.1", "ecPublicKey", "EC");

    private final ObjectID algorithm;
    private final String implementation_name;

    private AlgorithmID(String id, String name, String implementation_name)
    {
        this.algorithm = new ObjectID(id, name, null);
        this.implementation_name = implementation_name;
        implementation_names.put(algorithm, implementation_name);
    }

    /**
     * Creates the identifier of the given algorithm; the JCA name is the one of the constant with the same
     * object identifier, or the given one if there is no such constant.
     */
    public AlgorithmID(ObjectID algorithm, String implementation_name)
    {
        this.algorithm = algorithm;
        String known = implementation_names.get(algorithm);
        this.implementation_name = known != null ? known : implementation_name;
    }

    /** Decodes an AlgorithmIdentifier SEQUENCE. */
    public AlgorithmID(ASN1Object obj) throws CodingException
    {
        this(algorithmOf(obj), null);
    }

    private static ObjectID algorithmOf(ASN1Object obj) throws CodingException
    {
        if (!(obj instanceof ConstructedType) || !(((ConstructedType) obj).getComponentAt(0) instanceof ObjectID))
            throw new CodingException("Not an AlgorithmIdentifier");
        return (ObjectID) ((ConstructedType) obj).getComponentAt(0);
    }

    public ObjectID getAlgorithm()
    {
        return algorithm;
    }

    /** Returns the JCA name of the algorithm, e.g. "SHA256withRSA" or "RSA". */
    public String getImplementationName() throws NoSuchAlgorithmException
    {
        if (implementation_name == null)
            throw new NoSuchAlgorithmException("No algorithm known for " + algorithm.getID());
        return implementation_name;
    }

    public ASN1Object toASN1Object()
    {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(algorithm);
        seq.addComponent(new NULL());
        return seq;
    }

    public boolean equals(Object other)
    {
        return other instanceof AlgorithmID && ((AlgorithmID) other).algorithm.equals(algorithm);
    }

    public int hashCode()
    {
        return algorithm.hashCode();
    }

    public String toString()
    {
        String name = algorithm.getName();
        return name.equals(algorithm.getID()) && implementation_name != null ? implementation_name : name;
    }
}
