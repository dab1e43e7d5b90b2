package belvidor.realtime.sdk.ipc;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import belvidor.realtime.sdk.util.XInvalidInput;

/**
 * Contains a certificate chain and associated private key.
 */
public class KeyAndCert
{
    PrivateKey                     kr = null;
    CertificateContainer[] chain_container = null;


    public KeyAndCert (CertificateContainer[] chain_container,
                       PrivateKey kr)
    {
        // A null chain is rejected here so that getCertificateChain can always read its length;
        // the private key may be null.
        this.verifyParameterNotNull ("chain_container", chain_container);
        this.chain_container = chain_container;
        this.kr    	 	     = kr;
    }

    
    /**
     * 
     * @return The certificate container chain for this object
     */
    public CertificateContainer[] getCertificateContainerChain()
    {
        return this.chain_container;
    }
    

    /**
     * 
     * @return The private key for this object
     */
    public PrivateKey getPrivateKey()
    {
        return this.kr;
    }


    /**
     * 
     * @return The certificates held by the certificate container chain
     */
    public X509Certificate[] getCertificateChain()
    {
        // The result has one certificate per container, in chain order; an empty container array
        // yields an empty array.
        X509Certificate[] certificate_chain = new X509Certificate[this.chain_container.length];
        for (int i = 0 ; i < this.chain_container.length ; i++)
        {
            certificate_chain[i] = this.chain_container[i].getCertificate();
        }

        return certificate_chain;
    }

    private void verifyParameterNotNull (String parameter_name, Object parameter)
    {
        if (parameter == null)
        {
            throw new XInvalidInput ("The parameter '" + parameter_name + "' may not be NULL");
        }
    }

}
