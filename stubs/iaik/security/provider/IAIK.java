// Stand-in for the IAIK iaik.security.provider.IAIK class: the "IAIK" JCA provider. It offers the
// algorithms the project asks the "IAIK" provider for, each handed on to the JDK's own providers:
// keystore "IAIKKeyStore" (kept in the JDK "JCEKS" format), X.509 certificates (as
// iaik.x509.X509Certificate), SHA-1/SHA-256 digests, HMAC/SHA and HMAC/SHA256 MACs, DESede and AES256
// keys and ciphers, DESede parameters and RSA/DSA key pairs.
package iaik.security.provider;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

public class IAIK extends Provider
{
    private static IAIK instance;

    public IAIK()
    {
        super("IAIK", "1.0", "IAIK provider stand-in, handing on to the JDK providers");

        addService("KeyStore", "IAIKKeyStore", () -> new IAIKKeyStore());
        addService("CertificateFactory", "X.509", () -> new X509CertificateFactory());
        addService("MessageDigest", "SHA-1", () -> MessageDigest.getInstance("SHA-1", "SUN"));
        addService("MessageDigest", "SHA-256", () -> MessageDigest.getInstance("SHA-256", "SUN"));
        addService("Mac", "HMAC/SHA", () -> new MacDelegate("HmacSHA1"));
        addService("Mac", "HMAC/SHA256", () -> new MacDelegate("HmacSHA256"));
        addService("KeyGenerator", "DESede", () -> new KeyGeneratorDelegate("DESede", 0));
        addService("KeyGenerator", "AES256", () -> new KeyGeneratorDelegate("AES", 256));
        addService("Cipher", "DESede", () -> new CipherDelegate("DESede", "CBC", "PKCS5Padding"));
        addService("Cipher", "DESede/ECB/NoPadding", () -> new CipherDelegate("DESede", "ECB", "NoPadding"));
        addService("Cipher", "AES256/ECB/NoPadding", () -> new CipherDelegate("AES", "ECB", "NoPadding"));
        addService("AlgorithmParameters", "DESede", () -> new AlgorithmParametersDelegate("DESede"));
        addService("KeyPairGenerator", "RSA", () -> KeyPairGenerator.getInstance("RSA", "SunRsaSign"));
        addService("KeyPairGenerator", "DSA", () -> KeyPairGenerator.getInstance("DSA", "SUN"));
    }

    /** Returns the provider instance shared by the callers of this method. */
    public static synchronized IAIK getInstance()
    {
        if (instance == null)
            instance = new IAIK();
        return instance;
    }

    private interface Factory
    {
        Object create() throws GeneralSecurityException;
    }

    private void addService(String type, String algorithm, Factory factory)
    {
        putService(new Service(this, type, algorithm, getClass().getName(), null, null)
        {
            public Object newInstance(Object constructor_parameter) throws NoSuchAlgorithmException
            {
                try
                {
                    return factory.create();
                }
                catch (GeneralSecurityException e)
                {
                    throw new NoSuchAlgorithmException("Cannot create " + type + " " + algorithm + ": " + e.getMessage(), e);
                }
            }
        });
    }
}
