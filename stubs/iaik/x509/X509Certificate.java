// Stand-in for the IAIK iaik.x509.X509Certificate class: an X.509 certificate that is either parsed
// from its encoding or built field by field and then signed. Parsing and every query on the
// certificate are handed on to the JDK's X.509 implementation (CertificateFactory "X.509" of the SUN
// provider); a built certificate is written as DER (a version 1 TBSCertificate) with the iaik.asn1
// stand-ins and then parsed the same way.
package iaik.x509;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1String;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import iaik.x509.extensions.BasicConstraints;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

import javax.security.auth.x500.X500Principal;

public class X509Certificate extends java.security.cert.X509Certificate
{
    /** The parsed certificate; null while a new certificate is being built. */
    private java.security.cert.X509Certificate cert;

    // fields of a certificate being built
    private BigInteger serial_number;
    private Name issuer;
    private Name subject;
    private Date not_before;
    private Date not_after;
    private PublicKey public_key;
    private AlgorithmID signature_algorithm;

    /** Creates an empty certificate, to be filled in with the set methods and signed. */
    public X509Certificate()
    {
    }

    /** Parses a DER (or PEM) encoded certificate. */
    public X509Certificate(byte[] encoded) throws CertificateException
    {
        try
        {
            cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509", "SUN").generateCertificate(new ByteArrayInputStream(encoded));
        }
        catch (NoSuchProviderException e)
        {
            throw new CertificateException(e);
        }
    }

    public void setSerialNumber(BigInteger serial_number)
    {
        this.serial_number = serial_number;
    }

    public void setIssuerDN(Name issuer)
    {
        this.issuer = issuer;
    }

    public void setSubjectDN(Name subject)
    {
        this.subject = subject;
    }

    public void setValidNotBefore(Date not_before)
    {
        this.not_before = not_before;
    }

    public void setValidNotAfter(Date not_after)
    {
        this.not_after = not_after;
    }

    public void setPublicKey(PublicKey public_key)
    {
        this.public_key = public_key;
    }

    public void setSignatureAlgorithm(AlgorithmID signature_algorithm)
    {
        this.signature_algorithm = signature_algorithm;
    }

    /** Signs the certificate being built with the given algorithm and the issuer's private key. */
    public void sign(AlgorithmID algorithm, PrivateKey issuer_key) throws CertificateException, InvalidKeyException, NoSuchAlgorithmException
    {
        setSignatureAlgorithm(algorithm);
        try
        {
            Signature signature = Signature.getInstance(algorithm.getImplementationName());
            signature.initSign(issuer_key);
            signature.update(getTBSCertificate());
            setSignature(signature.sign());
        }
        catch (SignatureException e)
        {
            throw new CertificateException(e);
        }
    }

    /** Completes the certificate being built with a signature made elsewhere over getTBSCertificate(). */
    public void setSignature(byte[] signature_value) throws CertificateException
    {
        try
        {
            SEQUENCE certificate = new SEQUENCE();
            certificate.addComponent(new ASN1(getTBSCertificate()).toASN1Object());
            certificate.addComponent(signature_algorithm.toASN1Object());
            certificate.addComponent(new BIT_STRING(signature_value));
            X509Certificate parsed = new X509Certificate(DerCoder.encode(certificate));
            cert = parsed.cert;
        }
        catch (CodingException e)
        {
            throw new CertificateException(e);
        }
    }

    public byte[] getTBSCertificate() throws CertificateEncodingException
    {
        if (cert != null)
            return cert.getTBSCertificate();
        try
        {
            SEQUENCE validity = new SEQUENCE();
            validity.addComponent(time(not_before));
            validity.addComponent(time(not_after));

            // This TBSCertificate has no version field and no extensions, so a built certificate
            // is always version 1, whereas IAIK's class writes version 3 with the extensions added
            // to it.
            SEQUENCE tbs = new SEQUENCE();
            tbs.addComponent(new INTEGER(serial_number));
            tbs.addComponent(signature_algorithm.toASN1Object());
            tbs.addComponent(issuer.toASN1Object());
            tbs.addComponent(validity);
            tbs.addComponent(subject.toASN1Object());
            tbs.addComponent(new ASN1(public_key.getEncoded()).toASN1Object());
            return DerCoder.encode(tbs);
        }
        catch (CodingException e)
        {
            throw new CertificateEncodingException(e.getMessage());
        }
    }

    // UTCTime for the years 1950 to 2049, GeneralizedTime otherwise (RFC 5280)
    private static ASN1Object time(Date date)
    {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        boolean utc_time = year >= 1950 && year < 2050;
        SimpleDateFormat format = new SimpleDateFormat(utc_time ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new ASN1String(utc_time ? ASN.UTCTime : ASN.GeneralizedTime, format.format(date));
    }

    /**
     * This and every getter below read only the parsed certificate, so on a built certificate
     * before sign or setSignature they throw NullPointerException, whereas IAIK's class returns
     * the fields set so far.
     */
    public AlgorithmID getSignatureAlgorithm()
    {
        return new AlgorithmID(new ObjectID(cert.getSigAlgOID()), cert.getSigAlgName());
    }

    /**
     * Returns the extension with the given object identifier, or null if the certificate does not have it.
     * BasicConstraints is the extension supported here; any other present extension raises
     * X509ExtensionInitException.
     */
    public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException
    {
        if (cert.getExtensionValue(oid.getID()) == null)
            return null;
        if (oid.equals(BasicConstraints.oid))
        {
            int path_len = cert.getBasicConstraints();
            return new BasicConstraints(path_len >= 0, path_len);
        }
        throw new X509ExtensionInitException("Extension " + oid.getID() + " is not supported");
    }

    public Principal getSubjectDN()
    {
        return toName(cert.getSubjectX500Principal());
    }

    public Principal getIssuerDN()
    {
        return toName(cert.getIssuerX500Principal());
    }

    private static Name toName(X500Principal principal)
    {
        try
        {
            return new Name(DerCoder.decode(principal.getEncoded()));
        }
        catch (CodingException e)
        {
            // the JDK has already parsed this name
            throw new IllegalStateException(e);
        }
    }

    public X500Principal getSubjectX500Principal()
    {
        return cert.getSubjectX500Principal();
    }

    public X500Principal getIssuerX500Principal()
    {
        return cert.getIssuerX500Principal();
    }

    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException
    {
        cert.checkValidity();
    }

    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException
    {
        cert.checkValidity(date);
    }

    public int getVersion()
    {
        return cert.getVersion();
    }

    public BigInteger getSerialNumber()
    {
        return cert.getSerialNumber();
    }

    public Date getNotBefore()
    {
        return cert.getNotBefore();
    }

    public Date getNotAfter()
    {
        return cert.getNotAfter();
    }

    public byte[] getSignature()
    {
        return cert.getSignature();
    }

    public String getSigAlgName()
    {
        return cert.getSigAlgName();
    }

    public String getSigAlgOID()
    {
        return cert.getSigAlgOID();
    }

    public byte[] getSigAlgParams()
    {
        return cert.getSigAlgParams();
    }

    public boolean[] getIssuerUniqueID()
    {
        return cert.getIssuerUniqueID();
    }

    public boolean[] getSubjectUniqueID()
    {
        return cert.getSubjectUniqueID();
    }

    public boolean[] getKeyUsage()
    {
        return cert.getKeyUsage();
    }

    public int getBasicConstraints()
    {
        return cert.getBasicConstraints();
    }

    public byte[] getEncoded() throws CertificateEncodingException
    {
        return cert.getEncoded();
    }

    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException
    {
        cert.verify(key);
    }

    public void verify(PublicKey key, String sig_provider) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException
    {
        cert.verify(key, sig_provider);
    }

    public PublicKey getPublicKey()
    {
        return cert.getPublicKey();
    }

    public boolean hasUnsupportedCriticalExtension()
    {
        return cert.hasUnsupportedCriticalExtension();
    }

    public Set<String> getCriticalExtensionOIDs()
    {
        return cert.getCriticalExtensionOIDs();
    }

    public Set<String> getNonCriticalExtensionOIDs()
    {
        return cert.getNonCriticalExtensionOIDs();
    }

    public byte[] getExtensionValue(String oid)
    {
        return cert.getExtensionValue(oid);
    }

    public String toString()
    {
        return cert.toString();
    }
}
