// Stand-in for the IAIK iaik.security.ssl.SSLClientContext class: the SSLContext of the client side,
// with the credentials presented when the server requests a client certificate.
package iaik.security.ssl;

import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;

public class SSLClientContext extends SSLContext
{
    public SSLClientContext(SecureRandom random)
    {
        super(random);
    }

    /** Adds a private key with its certificate chain (own certificate first) to present to servers that ask for one. */
    public void addClientCredentials(X509Certificate[] chain, PrivateKey key)
    {
        addCredentials(chain, key);
    }

    void configure(SSLEngine engine)
    {
    }
}
