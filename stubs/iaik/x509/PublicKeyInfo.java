// Stand-in for the IAIK iaik.x509.PublicKeyInfo class: turns a DER encoded X.509
// SubjectPublicKeyInfo into a java.security.PublicKey, through the JDK KeyFactory of the key's
// algorithm.
package iaik.x509;

import iaik.asn1.ASN1;
import iaik.asn1.CodingException;
import iaik.asn1.structures.AlgorithmID;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class PublicKeyInfo
{
    public static PublicKey getPublicKey(byte[] encoded) throws InvalidKeyException
    {
        try
        {
            AlgorithmID algorithm = new AlgorithmID(new ASN1(encoded).getComponentAt(0));
            return KeyFactory.getInstance(algorithm.getImplementationName()).generatePublic(new X509EncodedKeySpec(encoded));
        }
        catch (CodingException | GeneralSecurityException e)
        {
            throw new InvalidKeyException("Invalid SubjectPublicKeyInfo: " + e.getMessage(), e);
        }
    }
}
