// Stand-in for the IAIK iaik.pkcs.pkcs10.CertificateRequest class: a PKCS#10 certification request
// for a public key and subject name (no attributes), written as DER with the iaik.asn1 stand-ins and
// signed through java.security.Signature or with a signature made elsewhere.
package iaik.pkcs.pkcs10;

import iaik.asn1.ASN1;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public class CertificateRequest
{
    private final PublicKey public_key;
    private final Name subject;
    private AlgorithmID signature_algorithm;
    private byte[] signature_value;

    public CertificateRequest(PublicKey public_key, Name subject)
    {
        this.public_key = public_key;
        this.subject = subject;
    }

    /** Returns the DER encoded CertificationRequestInfo, the part that is signed. */
    public byte[] getCertificateRequestInfo() throws CodingException
    {
        SEQUENCE info = new SEQUENCE();
        info.addComponent(new INTEGER(BigInteger.ZERO));
        info.addComponent(subject.toASN1Object());
        info.addComponent(new ASN1(public_key.getEncoded()).toASN1Object());
        info.addComponent(new CON_SPEC(0)); // attributes: none
        return DerCoder.encode(info);
    }

    public void sign(AlgorithmID algorithm, PrivateKey private_key) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, CodingException
    {
        Signature signature = Signature.getInstance(algorithm.getImplementationName());
        signature.initSign(private_key);
        signature.update(getCertificateRequestInfo());
        setSignature(algorithm, signature.sign());
    }

    /** Sets a signature made elsewhere over getCertificateRequestInfo(). */
    public void setSignature(AlgorithmID algorithm, byte[] signature_value)
    {
        this.signature_algorithm = algorithm;
        this.signature_value = signature_value;
    }

    /** Returns the DER encoded signed request. */
    public byte[] toByteArray() throws CodingException
    {
        SEQUENCE request = new SEQUENCE();
        request.addComponent(new ASN1(getCertificateRequestInfo()).toASN1Object());
        request.addComponent(signature_algorithm.toASN1Object());
        request.addComponent(new BIT_STRING(signature_value));
        return DerCoder.encode(request);
    }
}
