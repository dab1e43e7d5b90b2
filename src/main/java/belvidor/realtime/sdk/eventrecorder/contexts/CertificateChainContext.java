package belvidor.realtime.sdk.eventrecorder.contexts;

import java.security.cert.X509Certificate;
import java.util.Arrays;

import belvidor.realtime.sdk.eventrecorder.AContext;

/**
 * Context to construct part of the parameter string for event records that make
 * reference to a certificate chain. The parameter string lists the serial
 * number, issuer and subject distinguished names of each certificate in the
 * chain.
 * <p>
 * 
 * @see belvidor.realtime.sdk.eventrecorder.EventRecorder
 */
public class CertificateChainContext extends AContext {

    X509Certificate[] chain;

    /**
     * Constructs the context.
     * <p>
     * 
     * @param chain the certificate chain
     * 
     * @throws NullPointerException if chain is null
     * 
     */
    public CertificateChainContext(X509Certificate[] chain) {

        if (chain == null) {
            throw new NullPointerException();
        }

        this.chain = chain;

    }

    public String getDistinguishedNames() {
        String s = "";
        // An empty chain yields an empty string.
        if (chain.length > 0){
            for (int i = 0; i < chain.length; i++) {
                s += "Certificate " + i + " with serial number: ";
                s += this.chain[i].getSerialNumber();
                //x500name adds a tag in the beginning of the issuer & subject DN string hence the need to remove the tag (i.e. substring).
                s += "\n, issuer distinguished name: " ;
                // substring(3) strips the three-character tag described above; a name shorter than
                // that throws StringIndexOutOfBoundsException.
                s += this.chain[i].getIssuerDN().getName().toString().substring(3) +"\n";
                s += ", subject distinguished name: " ;
                s += this.chain[i].getSubjectDN().getName().toString().substring(3);
                // Entries are separated by ";\n", and the last entry ends with "\n".
                if(i < chain.length - 1) {
                    s += ";\n";
                }
                if(i == chain.length - 1) {
                    s += "\n";
                }
            }
        }
        return s;
    }

    public String toParameterString() {
        return getDistinguishedNames();
    }

    public boolean equals(Object other) {

        if (!(other instanceof CertificateChainContext)) {
            return false;
        }

        // Compares the arrays element by element, using each certificate's equals.
        return Arrays.equals(chain, ((CertificateChainContext) other).chain);

    }

    public int hashCode() {
        return Arrays.hashCode(chain);
    }

}
