// Stand-in for the IAIK iaik.security.ssl.KeyAndCert class: a private key with its certificate
// chain (the key's own certificate first).
package iaik.security.ssl;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class KeyAndCert
{
    private final X509Certificate[] certificate_chain;
    private final PrivateKey private_key;

    public KeyAndCert(X509Certificate[] certificate_chain, PrivateKey private_key)
    {
        this.certificate_chain = certificate_chain;
        this.private_key = private_key;
    }

    public X509Certificate[] getCertificateChain()
    {
        return certificate_chain;
    }

    public PrivateKey getPrivateKey()
    {
        return private_key;
    }
}
