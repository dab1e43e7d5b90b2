// Stand-in for the IAIK iaik.pkcs.PKCS7CertList class: a certificate list carried in a PKCS#7
// SignedData structure with no content and no signers (a "certs-only" message). Reading is handed
// on to the JDK (CertificateFactory.generateCertificates of the SUN X.509 implementation); writing
// uses the iaik.asn1 stand-ins, keeping the certificates in the order given.
package iaik.pkcs;

import iaik.asn1.ASN1;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.SET;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.math.BigInteger;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

public class PKCS7CertList
{
    private X509Certificate[] certificates = new X509Certificate[0];

    public PKCS7CertList()
    {
    }

    /** Reads a DER encoded PKCS#7 certificate list. */
    public PKCS7CertList(InputStream in) throws IOException, PKCSParsingException
    {
        try
        {
            Collection<? extends Certificate> certs = CertificateFactory.getInstance("X.509", "SUN").generateCertificates(in);
            certificates = new X509Certificate[certs.size()];
            int i = 0;
            for (Certificate cert : certs)
                certificates[i++] = new X509Certificate(cert.getEncoded());
        }
        catch (GeneralSecurityException e)
        {
            throw new PKCSParsingException("Invalid PKCS#7 certificate list: " + e.getMessage(), e);
        }
    }

    public X509Certificate[] getCertificateList()
    {
        return certificates;
    }

    public void setCertificateList(X509Certificate[] certificates)
    {
        this.certificates = certificates;
    }

    /**
     * Returns the DER encoded PKCS#7 ContentInfo: SEQUENCE { signedData, [0] SignedData { version 1, no digest
     * algorithms, empty data content, [0] certificates, no signer infos } }.
     */
    public byte[] toByteArray() throws PKCSException
    {
        try
        {
            CON_SPEC certs = new CON_SPEC(0);
            for (X509Certificate cert : certificates)
                certs.addComponent(new ASN1(cert.getEncoded()).toASN1Object());
            SEQUENCE content_info = new SEQUENCE();
            content_info.addComponent(new ObjectID("1.2.840.113549.1.7.1")); // data

            SEQUENCE signed_data = new SEQUENCE();
            signed_data.addComponent(new INTEGER(BigInteger.ONE));
            signed_data.addComponent(new SET());
            signed_data.addComponent(content_info);
            signed_data.addComponent(certs);
            signed_data.addComponent(new SET());
            CON_SPEC content = new CON_SPEC(0);
            content.addComponent(signed_data);

            SEQUENCE pkcs7 = new SEQUENCE();
            pkcs7.addComponent(new ObjectID("1.2.840.113549.1.7.2")); // signedData
            pkcs7.addComponent(content);
            return DerCoder.encode(pkcs7);
        }
        catch (CodingException | GeneralSecurityException e)
        {
            throw new PKCSException("Cannot encode the PKCS#7 certificate list: " + e.getMessage(), e);
        }
    }
}
