// Stand-in for the IAIK iaik.security.ssl.SSLServerContext class: the SSLContext of the server side,
// with the server's credentials and whether client certificates are requested.
package iaik.security.ssl;

import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;

public class SSLServerContext extends SSLContext
{
    private boolean request_client_certificate = false;

    public SSLServerContext(SecureRandom random)
    {
        super(random);
    }

    /** Adds a private key with its certificate chain (own certificate first) to authenticate this server with. */
    public void addServerCredentials(X509Certificate[] chain, PrivateKey key)
    {
        addCredentials(chain, key);
    }

    /** Requests a certificate from the client; it is required unless a null trusted certificate was added. */
    public synchronized void setRequestClientCertificate(boolean request)
    {
        request_client_certificate = request;
    }

    synchronized void configure(SSLEngine engine)
    {
        if (request_client_certificate)
        {
            if (allowsNoCertificate())
                engine.setWantClientAuth(true);
            else
                engine.setNeedClientAuth(true);
        }
    }
}
