// Stand-in for the IAIK iaik.security.ssl.Session class: the SSL session of a connection, handed on to
// the JSSE javax.net.ssl.SSLSession. Peer certificates are returned as iaik.x509.X509Certificate.
package iaik.security.ssl;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public class Session
{
    private static final String[] PROTOCOL_NAMES = { "SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3" }; // versions 0x0300 to 0x0304

    private final SSLSession session;

    Session(SSLSession session)
    {
        this.session = session;
    }

    /** Returns the session ID (byte[]). */
    public Object getID()
    {
        return session.getId();
    }

    public long getCreationTime()
    {
        return session.getCreationTime();
    }

    /** Returns the certificate chain the peer presented (its own certificate first), or null if it presented none. */
    public X509Certificate[] getPeerCertificateChain()
    {
        try
        {
            Certificate[] peer_chain = session.getPeerCertificates();
            X509Certificate[] chain = new X509Certificate[peer_chain.length];
            for (int i = 0; i < peer_chain.length; i++)
                chain[i] = peer_chain[i] instanceof iaik.x509.X509Certificate ? (X509Certificate) peer_chain[i]
                    : new iaik.x509.X509Certificate(peer_chain[i].getEncoded());
            return chain;
        }
        catch (SSLPeerUnverifiedException e)
        {
            return null;
        }
        catch (CertificateException e)
        {
            // JSSE has already parsed these certificates
            throw new IllegalStateException(e);
        }
    }

    /** JSSE does not give access to the master secret, so this returns null. */
    public byte[] getMasterSecret()
    {
        return null;
    }

    /** Returns the protocol version, e.g. 0x0303 for TLS 1.2, or -1 if none was negotiated. */
    public int getVersion()
    {
        int index = Arrays.asList(PROTOCOL_NAMES).indexOf(session.getProtocol());
        return index < 0 ? -1 : 0x0300 + index;
    }

    public boolean isValid()
    {
        return session.isValid();
    }

    public void invalidate()
    {
        session.invalidate();
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Session ID: ");
        for (byte b : session.getId())
            sb.append(String.format("%02X", b & 0xFF));
        sb.append("\nProtocol: ").append(session.getProtocol());
        sb.append("\nCipher suite: ").append(session.getCipherSuite());
        sb.append("\nCreation time: ").append(new Date(session.getCreationTime()));
        X509Certificate[] chain = getPeerCertificateChain();
        sb.append("\nPeer certificate: ").append(chain == null ? "none" : chain[0].getSubjectX500Principal().getName());
        return sb.toString();
    }
}
