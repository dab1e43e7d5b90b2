// Stand-in for the IAIK iaik.x509.ChainVerifier class: orders certificates into a chain from a leaf
// up to a self-signed root.
package iaik.x509;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

public class ChainVerifier
{
    /**
     * Builds the chain of the given certificate from the given pool: starting with the certificate, each next
     * element is the pool certificate whose subject is the previous one's issuer and whose key verifies the
     * previous one's signature, up to a self-signed certificate.
     *
     * @throws CertificateException if the issuer of a certificate that is not self-signed is not in the pool.
     */
    public static java.security.cert.X509Certificate[] orderCertificateChain(java.security.cert.X509Certificate cert,
        java.security.cert.X509Certificate[] certs) throws CertificateException
    {
        List<java.security.cert.X509Certificate> chain = new ArrayList<java.security.cert.X509Certificate>();
        java.security.cert.X509Certificate current = cert;
        chain.add(current);
        while (!current.getIssuerX500Principal().equals(current.getSubjectX500Principal()))
        {
            java.security.cert.X509Certificate issuer = null;
            for (java.security.cert.X509Certificate candidate : certs)
            {
                if (candidate != null && !chain.contains(candidate)
                    && candidate.getSubjectX500Principal().equals(current.getIssuerX500Principal()) && isSignedBy(current, candidate))
                {
                    issuer = candidate;
                    break;
                }
            }
            if (issuer == null)
                throw new CertificateException("Cannot build the certificate chain: the issuer " + current.getIssuerX500Principal().getName() + " of "
                    + current.getSubjectX500Principal().getName() + " was not found");
            chain.add(issuer);
            current = issuer;
        }
        return chain.toArray(new java.security.cert.X509Certificate[chain.size()]);
    }

    static boolean isSignedBy(java.security.cert.X509Certificate cert, java.security.cert.X509Certificate issuer)
    {
        try
        {
            cert.verify(issuer.getPublicKey());
            return true;
        }
        catch (GeneralSecurityException e)
        {
            return false;
        }
    }
}
