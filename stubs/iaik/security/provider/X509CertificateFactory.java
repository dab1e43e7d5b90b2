// Stand-in for part of the IAIK provider class iaik.security.provider.IAIK: the "X.509" certificate
// factory, handed on to the JDK SUN X.509 factory; certificates are returned as
// iaik.x509.X509Certificate.
package iaik.security.provider;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class X509CertificateFactory extends CertificateFactorySpi
{
    private final CertificateFactory factory;

    X509CertificateFactory() throws GeneralSecurityException
    {
        factory = CertificateFactory.getInstance("X.509", "SUN");
    }

    public Certificate engineGenerateCertificate(InputStream in) throws CertificateException
    {
        return IAIKKeyStore.toIaik(factory.generateCertificate(in));
    }

    public Collection<? extends Certificate> engineGenerateCertificates(InputStream in) throws CertificateException
    {
        List<Certificate> certs = new ArrayList<Certificate>();
        for (Certificate cert : factory.generateCertificates(in))
            certs.add(IAIKKeyStore.toIaik(cert));
        return certs;
    }

    public CRL engineGenerateCRL(InputStream in) throws CRLException
    {
        return factory.generateCRL(in);
    }

    public Collection<? extends CRL> engineGenerateCRLs(InputStream in) throws CRLException
    {
        return factory.generateCRLs(in);
    }

    public CertPath engineGenerateCertPath(InputStream in) throws CertificateException
    {
        return factory.generateCertPath(in);
    }

    public CertPath engineGenerateCertPath(InputStream in, String encoding) throws CertificateException
    {
        return factory.generateCertPath(in, encoding);
    }

    public CertPath engineGenerateCertPath(List<? extends Certificate> certificates) throws CertificateException
    {
        return factory.generateCertPath(certificates);
    }

    public Iterator<String> engineGetCertPathEncodings()
    {
        return factory.getCertPathEncodings();
    }
}
