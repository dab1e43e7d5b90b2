// Stand-in for the IAIK iaik.security.ssl.CipherSuite class: an SSL/TLS cipher suite, identified by
// its standard name (e.g. "TLS_RSA_WITH_AES_128_CBC_SHA"). The SSL contexts hand the suites on to JSSE
// by name; suites that JSSE does not implement are dropped by SSLContext.updateCipherSuites().
package iaik.security.ssl;

import java.util.ArrayList;
import java.util.List;

public class CipherSuite
{
    /** Every cipher suite defined below, in order. */
    static final List<CipherSuite> all = new ArrayList<CipherSuite>();

    public static final CipherSuite SSL_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA = new CipherSuite("SSL_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA");
    public static final CipherSuite SSL_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA = new CipherSuite("SSL_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA");
    public static final CipherSuite SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA = new CipherSuite("SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA");
    public static final CipherSuite SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA = new CipherSuite("SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA");
    public static final CipherSuite SSL_DHE_DSS_WITH_DES_CBC_SHA = new CipherSuite("SSL_DHE_DSS_WITH_DES_CBC_SHA");
    public static final CipherSuite SSL_DHE_DSS_WITH_RC4_128_SHA = new CipherSuite("SSL_DHE_DSS_WITH_RC4_128_SHA");
    public static final CipherSuite SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA = new CipherSuite("SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA");
    public static final CipherSuite SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA");
    public static final CipherSuite SSL_DHE_RSA_WITH_DES_CBC_SHA = new CipherSuite("SSL_DHE_RSA_WITH_DES_CBC_SHA");
    public static final CipherSuite SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA = new CipherSuite("SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA");
    public static final CipherSuite SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA = new CipherSuite("SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA");
    public static final CipherSuite SSL_DH_DSS_WITH_DES_CBC_SHA = new CipherSuite("SSL_DH_DSS_WITH_DES_CBC_SHA");
    public static final CipherSuite SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA = new CipherSuite("SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA");
    public static final CipherSuite SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA");
    public static final CipherSuite SSL_DH_RSA_WITH_DES_CBC_SHA = new CipherSuite("SSL_DH_RSA_WITH_DES_CBC_SHA");
    public static final CipherSuite SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA = new CipherSuite("SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA");
    public static final CipherSuite SSL_DH_anon_EXPORT_WITH_RC4_40_MD5 = new CipherSuite("SSL_DH_anon_EXPORT_WITH_RC4_40_MD5");
    public static final CipherSuite SSL_DH_anon_WITH_3DES_EDE_CBC_SHA = new CipherSuite("SSL_DH_anon_WITH_3DES_EDE_CBC_SHA");
    public static final CipherSuite SSL_DH_anon_WITH_AES_128_CBC_SHA = new CipherSuite("SSL_DH_anon_WITH_AES_128_CBC_SHA");
    public static final CipherSuite SSL_DH_anon_WITH_AES_256_CBC_SHA = new CipherSuite("SSL_DH_anon_WITH_AES_256_CBC_SHA");
    public static final CipherSuite SSL_DH_anon_WITH_DES_CBC_SHA = new CipherSuite("SSL_DH_anon_WITH_DES_CBC_SHA");
    public static final CipherSuite SSL_DH_anon_WITH_RC4_128_MD5 = new CipherSuite("SSL_DH_anon_WITH_RC4_128_MD5");
    public static final CipherSuite SSL_RSA_EXPORT1024_WITH_DES_CBC_SHA = new CipherSuite("SSL_RSA_EXPORT1024_WITH_DES_CBC_SHA");
    public static final CipherSuite SSL_RSA_EXPORT1024_WITH_RC4_56_SHA = new CipherSuite("SSL_RSA_EXPORT1024_WITH_RC4_56_SHA");
    public static final CipherSuite SSL_RSA_EXPORT_WITH_DES40_CBC_SHA = new CipherSuite("SSL_RSA_EXPORT_WITH_DES40_CBC_SHA");
    public static final CipherSuite SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5 = new CipherSuite("SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5");
    public static final CipherSuite SSL_RSA_EXPORT_WITH_RC4_40_MD5 = new CipherSuite("SSL_RSA_EXPORT_WITH_RC4_40_MD5");
    public static final CipherSuite SSL_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("SSL_RSA_WITH_3DES_EDE_CBC_SHA");
    public static final CipherSuite SSL_RSA_WITH_DES_CBC_SHA = new CipherSuite("SSL_RSA_WITH_DES_CBC_SHA");
    public static final CipherSuite SSL_RSA_WITH_NULL_MD5 = new CipherSuite("SSL_RSA_WITH_NULL_MD5");
    public static final CipherSuite SSL_RSA_WITH_NULL_SHA = new CipherSuite("SSL_RSA_WITH_NULL_SHA");
    public static final CipherSuite SSL_RSA_WITH_RC4_128_MD5 = new CipherSuite("SSL_RSA_WITH_RC4_128_MD5");
    public static final CipherSuite SSL_RSA_WITH_RC4_128_SHA = new CipherSuite("SSL_RSA_WITH_RC4_128_SHA");
    public static final CipherSuite TLS_DHE_DSS_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_DHE_DSS_WITH_AES_128_CBC_SHA");
    public static final CipherSuite TLS_DHE_DSS_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_DHE_DSS_WITH_AES_128_CBC_SHA256");
    public static final CipherSuite TLS_DHE_DSS_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_DHE_DSS_WITH_AES_128_GCM_SHA256");
    public static final CipherSuite TLS_DHE_DSS_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_DHE_DSS_WITH_AES_256_CBC_SHA");
    public static final CipherSuite TLS_DHE_DSS_WITH_AES_256_CBC_SHA256 = new CipherSuite("TLS_DHE_DSS_WITH_AES_256_CBC_SHA256");
    public static final CipherSuite TLS_DHE_DSS_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_DHE_DSS_WITH_AES_256_GCM_SHA384");
    public static final CipherSuite TLS_DHE_DSS_WITH_CAMELLIA_128_CBC_SHA = new CipherSuite("TLS_DHE_DSS_WITH_CAMELLIA_128_CBC_SHA");
    public static final CipherSuite TLS_DHE_DSS_WITH_CAMELLIA_128_CBC_SHA256 = new CipherSuite("TLS_DHE_DSS_WITH_CAMELLIA_128_CBC_SHA256");
    public static final CipherSuite TLS_DHE_DSS_WITH_CAMELLIA_128_GCM_SHA256 = new CipherSuite("TLS_DHE_DSS_WITH_CAMELLIA_128_GCM_SHA256");
    public static final CipherSuite TLS_DHE_DSS_WITH_CAMELLIA_256_CBC_SHA = new CipherSuite("TLS_DHE_DSS_WITH_CAMELLIA_256_CBC_SHA");
    public static final CipherSuite TLS_DHE_DSS_WITH_CAMELLIA_256_CBC_SHA256 = new CipherSuite("TLS_DHE_DSS_WITH_CAMELLIA_256_CBC_SHA256");
    public static final CipherSuite TLS_DHE_DSS_WITH_CAMELLIA_256_GCM_SHA384 = new CipherSuite("TLS_DHE_DSS_WITH_CAMELLIA_256_GCM_SHA384");
    public static final CipherSuite TLS_DHE_RSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_DHE_RSA_WITH_AES_128_CBC_SHA");
    public static final CipherSuite TLS_DHE_RSA_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_DHE_RSA_WITH_AES_128_CBC_SHA256");
    public static final CipherSuite TLS_DHE_RSA_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_DHE_RSA_WITH_AES_128_GCM_SHA256");
    public static final CipherSuite TLS_DHE_RSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_DHE_RSA_WITH_AES_256_CBC_SHA");
    public static final CipherSuite TLS_DHE_RSA_WITH_AES_256_CBC_SHA256 = new CipherSuite("TLS_DHE_RSA_WITH_AES_256_CBC_SHA256");
    public static final CipherSuite TLS_DHE_RSA_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_DHE_RSA_WITH_AES_256_GCM_SHA384");
    public static final CipherSuite TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA = new CipherSuite("TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA");
    public static final CipherSuite TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA256 = new CipherSuite("TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA256");
    public static final CipherSuite TLS_DHE_RSA_WITH_CAMELLIA_128_GCM_SHA256 = new CipherSuite("TLS_DHE_RSA_WITH_CAMELLIA_128_GCM_SHA256");
    public static final CipherSuite TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA = new CipherSuite("TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA");
    public static final CipherSuite TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA256 = new CipherSuite("TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA256");
    public static final CipherSuite TLS_DHE_RSA_WITH_CAMELLIA_256_GCM_SHA384 = new CipherSuite("TLS_DHE_RSA_WITH_CAMELLIA_256_GCM_SHA384");
    public static final CipherSuite TLS_DH_DSS_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_DH_DSS_WITH_AES_128_CBC_SHA");
    public static final CipherSuite TLS_DH_DSS_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_DH_DSS_WITH_AES_128_CBC_SHA256");
    public static final CipherSuite TLS_DH_DSS_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_DH_DSS_WITH_AES_128_GCM_SHA256");
    public static final CipherSuite TLS_DH_DSS_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_DH_DSS_WITH_AES_256_CBC_SHA");
    public static final CipherSuite TLS_DH_DSS_WITH_AES_256_CBC_SHA256 = new CipherSuite("TLS_DH_DSS_WITH_AES_256_CBC_SHA256");
    public static final CipherSuite TLS_DH_DSS_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_DH_DSS_WITH_AES_256_GCM_SHA384");
    public static final CipherSuite TLS_DH_DSS_WITH_CAMELLIA_128_CBC_SHA = new CipherSuite("TLS_DH_DSS_WITH_CAMELLIA_128_CBC_SHA");
    public static final CipherSuite TLS_DH_DSS_WITH_CAMELLIA_128_CBC_SHA256 = new CipherSuite("TLS_DH_DSS_WITH_CAMELLIA_128_CBC_SHA256");
    public static final CipherSuite TLS_DH_DSS_WITH_CAMELLIA_128_GCM_SHA256 = new CipherSuite("TLS_DH_DSS_WITH_CAMELLIA_128_GCM_SHA256");
    public static final CipherSuite TLS_DH_DSS_WITH_CAMELLIA_256_CBC_SHA = new CipherSuite("TLS_DH_DSS_WITH_CAMELLIA_256_CBC_SHA");
    public static final CipherSuite TLS_DH_DSS_WITH_CAMELLIA_256_CBC_SHA256 = new CipherSuite("TLS_DH_DSS_WITH_CAMELLIA_256_CBC_SHA256");
    public static final CipherSuite TLS_DH_DSS_WITH_CAMELLIA_256_GCM_SHA384 = new CipherSuite("TLS_DH_DSS_WITH_CAMELLIA_256_GCM_SHA384");
    public static final CipherSuite TLS_DH_RSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_DH_RSA_WITH_AES_128_CBC_SHA");
    public static final CipherSuite TLS_DH_RSA_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_DH_RSA_WITH_AES_128_CBC_SHA256");
    public static final CipherSuite TLS_DH_RSA_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_DH_RSA_WITH_AES_128_GCM_SHA256");
    public static final CipherSuite TLS_DH_RSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_DH_RSA_WITH_AES_256_CBC_SHA");
    public static final CipherSuite TLS_DH_RSA_WITH_AES_256_CBC_SHA256 = new CipherSuite("TLS_DH_RSA_WITH_AES_256_CBC_SHA256");
    public static final CipherSuite TLS_DH_RSA_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_DH_RSA_WITH_AES_256_GCM_SHA384");
    public static final CipherSuite TLS_DH_RSA_WITH_CAMELLIA_128_CBC_SHA = new CipherSuite("TLS_DH_RSA_WITH_CAMELLIA_128_CBC_SHA");
    public static final CipherSuite TLS_DH_RSA_WITH_CAMELLIA_128_CBC_SHA256 = new CipherSuite("TLS_DH_RSA_WITH_CAMELLIA_128_CBC_SHA256");
    public static final CipherSuite TLS_DH_RSA_WITH_CAMELLIA_128_GCM_SHA256 = new CipherSuite("TLS_DH_RSA_WITH_CAMELLIA_128_GCM_SHA256");
    public static final CipherSuite TLS_DH_RSA_WITH_CAMELLIA_256_CBC_SHA = new CipherSuite("TLS_DH_RSA_WITH_CAMELLIA_256_CBC_SHA");
    public static final CipherSuite TLS_DH_RSA_WITH_CAMELLIA_256_CBC_SHA256 = new CipherSuite("TLS_DH_RSA_WITH_CAMELLIA_256_CBC_SHA256");
    public static final CipherSuite TLS_DH_RSA_WITH_CAMELLIA_256_GCM_SHA384 = new CipherSuite("TLS_DH_RSA_WITH_CAMELLIA_256_GCM_SHA384");
    public static final CipherSuite TLS_DH_anon_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_DH_anon_WITH_AES_128_CBC_SHA256");
    public static final CipherSuite TLS_DH_anon_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_DH_anon_WITH_AES_128_GCM_SHA256");
    public static final CipherSuite TLS_DH_anon_WITH_AES_256_CBC_SHA256 = new CipherSuite("TLS_DH_anon_WITH_AES_256_CBC_SHA256");
    public static final CipherSuite TLS_DH_anon_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_DH_anon_WITH_AES_256_GCM_SHA384");
    public static final CipherSuite TLS_DH_anon_WITH_CAMELLIA_128_CBC_SHA = new CipherSuite("TLS_DH_anon_WITH_CAMELLIA_128_CBC_SHA");
    public static final CipherSuite TLS_DH_anon_WITH_CAMELLIA_128_CBC_SHA256 = new CipherSuite("TLS_DH_anon_WITH_CAMELLIA_128_CBC_SHA256");
    public static final CipherSuite TLS_DH_anon_WITH_CAMELLIA_128_GCM_SHA256 = new CipherSuite("TLS_DH_anon_WITH_CAMELLIA_128_GCM_SHA256");
    public static final CipherSuite TLS_DH_anon_WITH_CAMELLIA_256_CBC_SHA = new CipherSuite("TLS_DH_anon_WITH_CAMELLIA_256_CBC_SHA");
    public static final CipherSuite TLS_DH_anon_WITH_CAMELLIA_256_CBC_SHA256 = new CipherSuite("TLS_DH_anon_WITH_CAMELLIA_256_CBC_SHA256");
    public static final CipherSuite TLS_DH_anon_WITH_CAMELLIA_256_GCM_SHA384 = new CipherSuite("TLS_DH_anon_WITH_CAMELLIA_256_GCM_SHA384");
    public static final CipherSuite TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA");
    public static final CipherSuite TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA");
    public static final CipherSuite TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256");
    public static final CipherSuite TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256");
    public static final CipherSuite TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384");
    public static final CipherSuite TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA");
    public static final CipherSuite TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA");
    public static final CipherSuite TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256");
    public static final CipherSuite TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256");
    public static final CipherSuite TLS_RSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_RSA_WITH_AES_128_CBC_SHA");
    public static final CipherSuite TLS_RSA_WITH_AES_128_CBC_SHA256 = new CipherSuite("TLS_RSA_WITH_AES_128_CBC_SHA256");
    public static final CipherSuite TLS_RSA_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_RSA_WITH_AES_128_GCM_SHA256");
    public static final CipherSuite TLS_RSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_RSA_WITH_AES_256_CBC_SHA");
    public static final CipherSuite TLS_RSA_WITH_AES_256_CBC_SHA256 = new CipherSuite("TLS_RSA_WITH_AES_256_CBC_SHA256");
    public static final CipherSuite TLS_RSA_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_RSA_WITH_AES_256_GCM_SHA384");
    public static final CipherSuite TLS_RSA_WITH_CAMELLIA_128_CBC_SHA = new CipherSuite("TLS_RSA_WITH_CAMELLIA_128_CBC_SHA");
    public static final CipherSuite TLS_RSA_WITH_CAMELLIA_128_CBC_SHA256 = new CipherSuite("TLS_RSA_WITH_CAMELLIA_128_CBC_SHA256");
    public static final CipherSuite TLS_RSA_WITH_CAMELLIA_128_GCM_SHA256 = new CipherSuite("TLS_RSA_WITH_CAMELLIA_128_GCM_SHA256");
    public static final CipherSuite TLS_RSA_WITH_CAMELLIA_256_CBC_SHA = new CipherSuite("TLS_RSA_WITH_CAMELLIA_256_CBC_SHA");
    public static final CipherSuite TLS_RSA_WITH_CAMELLIA_256_CBC_SHA256 = new CipherSuite("TLS_RSA_WITH_CAMELLIA_256_CBC_SHA256");
    public static final CipherSuite TLS_RSA_WITH_CAMELLIA_256_GCM_SHA384 = new CipherSuite("TLS_RSA_WITH_CAMELLIA_256_GCM_SHA384");

    private final String name;

    private CipherSuite(String name)
    {
        this.name = name;
        all.add(this);
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return name;
    }
}
