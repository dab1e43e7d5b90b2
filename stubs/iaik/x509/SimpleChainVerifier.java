// Stand-in for the IAIK iaik.x509.SimpleChainVerifier class: verifies an ordered certificate chain
// (leaf first): each certificate must be within its validity period and be signed by the next one,
// and a self-signed last certificate must verify with its own key.
package iaik.x509;

import java.security.cert.CertificateException;

public class SimpleChainVerifier extends ChainVerifier
{
    /**
     * @param chain the chain, leaf first.
     * @param root_must_be_trusted whether the last certificate must also be one of this verifier's trusted
     *        certificates; no trusted certificates are set on this verifier, so such a check always fails.
     * @throws CertificateException if the chain does not verify.
     */
    public void verifyChain(java.security.cert.X509Certificate[] chain, boolean root_must_be_trusted) throws CertificateException
    {
        for (int i = 0; i < chain.length; i++)
        {
            chain[i].checkValidity();
            java.security.cert.X509Certificate issuer = i + 1 < chain.length ? chain[i + 1] : chain[i];
            boolean self_signed = chain[i].getIssuerX500Principal().equals(chain[i].getSubjectX500Principal());
            if ((i + 1 < chain.length || self_signed) && !isSignedBy(chain[i], issuer))
                throw new CertificateException("The signature of " + chain[i].getSubjectX500Principal().getName() + " does not verify with the key of "
                    + issuer.getSubjectX500Principal().getName());
        }
        if (root_must_be_trusted)
            throw new CertificateException("The root certificate of the chain is not trusted");
    }
}
