// Stand-in for the IAIK iaik.pkcs.pkcs8.PrivateKeyInfo class: turns a DER encoded PKCS#8
// PrivateKeyInfo into a java.security.PrivateKey, through the JDK KeyFactory of the key's
// algorithm.
package iaik.pkcs.pkcs8;

import iaik.asn1.ASN1;
import iaik.asn1.CodingException;
import iaik.asn1.structures.AlgorithmID;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public class PrivateKeyInfo
{
    public static PrivateKey getPrivateKey(byte[] encoded) throws InvalidKeyException
    {
        try
        {
            // PrivateKeyInfo ::= SEQUENCE { version, privateKeyAlgorithm, privateKey, ... }
            AlgorithmID algorithm = new AlgorithmID(new ASN1(encoded).getComponentAt(1));
            return KeyFactory.getInstance(algorithm.getImplementationName()).generatePrivate(new PKCS8EncodedKeySpec(encoded));
        }
        catch (CodingException | GeneralSecurityException e)
        {
            throw new InvalidKeyException("Invalid PrivateKeyInfo: " + e.getMessage(), e);
        }
    }
}
