// Stand-in for the IAIK iaik.security.ssl.SSLContext class: the configuration shared by the SSL
// connections of one side (allowed protocol versions, enabled cipher suites, own credentials,
// trusted certificates). It is handed on to JSSE: each connection gets a javax.net.ssl.SSLEngine made
// from a javax.net.ssl.SSLContext holding the credentials (key manager) and the trusted certificates
// (trust manager). As in IAIK, a context with no trusted certificates accepts any peer certificate
// chain (the caller checks the peer itself), and adding a null trusted certificate lets a peer
// present no certificate.
package iaik.security.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class SSLContext
{
    private static final String[] PROTOCOL_NAMES = { "SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2" }; // versions 0x0300 to 0x0303
    private static final char[] KEY_PASSWORD = "key".toCharArray(); // of the in-memory key store only

    private static Set<String> jsse_cipher_suites;

    private final SecureRandom random;
    private int min_version = 0x0300;
    private int max_version = 0x0303;
    private CipherSuiteList enabled_cipher_suites = new CipherSuiteList(1);
    private final List<X509Certificate> trusted_certificates = new ArrayList<X509Certificate>();
    private boolean allow_no_certificate = false;
    final List<KeyAndCert> credentials = new ArrayList<KeyAndCert>();
    private javax.net.ssl.SSLContext jsse_context;

    SSLContext(SecureRandom random)
    {
        this.random = random;
    }

    /**
     * Allows renegotiation with peers that do not support secure renegotiation (RFC 5746). JSSE only has the
     * process-wide switch "sun.security.ssl.allowUnsafeRenegotiation", read when JSSE is first used.
     */
    public void setAllowLegacyRenegotiation(boolean allow)
    {
        // False leaves the switch as it is in this stub, unlike IAIK, whose setter applies either
        // value to this context alone. True also reaches every context and JSSE user in the JVM.
        if (allow)
            System.setProperty("sun.security.ssl.allowUnsafeRenegotiation", "true");
    }

    /** Returns the lowest and highest allowed protocol version, e.g. 0x0301 for TLS 1.0. */
    public int[] getAllowedProtocolVersions()
    {
        return new int[] { min_version, max_version };
    }

    public synchronized void setAllowedProtocolVersions(int min_version, int max_version)
    {
        this.min_version = min_version;
        this.max_version = max_version;
    }

    /** Adds a trusted certificate; null allows peers that present no certificate. */
    public synchronized void addTrustedCertificate(X509Certificate certificate)
    {
        if (certificate == null)
            allow_no_certificate = true;
        else
            trusted_certificates.add(certificate);
        jsse_context = null;
    }

    synchronized void addCredentials(X509Certificate[] chain, PrivateKey key)
    {
        credentials.add(new KeyAndCert(chain, key));
        jsse_context = null;
    }

    boolean allowsNoCertificate()
    {
        return allow_no_certificate;
    }

    public synchronized void setEnabledCipherSuites(CipherSuite[] suites)
    {
        enabled_cipher_suites = new CipherSuiteList(Arrays.asList(suites));
    }

    public synchronized void setEnabledCipherSuiteList(CipherSuiteList suites)
    {
        enabled_cipher_suites = suites;
    }

    public synchronized CipherSuiteList getEnabledCipherSuiteList()
    {
        return enabled_cipher_suites;
    }

    /**
     * Removes the enabled cipher suites that cannot be used: those JSSE does not implement and, for a server,
     * those that need a kind of certificate (RSA, DSA or EC key) it has no credentials for.
     *
     * @throws SSLException if none would remain; the enabled list is then left as it was.
     */
    public synchronized void updateCipherSuites() throws SSLException
    {
        List<CipherSuite> usable = new ArrayList<CipherSuite>();
        for (CipherSuite suite : enabled_cipher_suites.suites)
            if (jsseName(suite) != null && (!(this instanceof SSLServerContext) || hasCredentialsFor(suite)))
                usable.add(suite);
        if (usable.isEmpty())
            throw new SSLException("None of the enabled cipher suites can be used");
        enabled_cipher_suites = new CipherSuiteList(usable);
    }

    private boolean hasCredentialsFor(CipherSuite suite)
    {
        String name = suite.getName();
        String key_algorithm = name.contains("_anon_") ? null
            : name.contains("_ECDSA_") ? "EC" : name.contains("_DSS_") ? "DSA" : "RSA";
        if (key_algorithm == null)
            return true;
        for (KeyAndCert credential : credentials)
            if (credential.getPrivateKey().getAlgorithm().equals(key_algorithm))
                return true;
        return false;
    }

    /** Returns the JSSE name of the suite (which may use the other of the SSL_ / TLS_ prefixes), or null if JSSE does not implement it. */
    private static synchronized String jsseName(CipherSuite suite) throws SSLException
    {
        if (jsse_cipher_suites == null)
        {
            try
            {
                // This stub changes the JVM-wide JSSE setting for every user of JSSE, which IAIK,
                // running its own SSL implementation, leaves alone.
                java.security.Security.setProperty("jdk.tls.disabledAlgorithms", java.security.Security.getProperty("jdk.tls.disabledAlgorithms").replaceAll("(^|,)\\s*anon\\s*(?=,|$)", "")); // IAIK allows the anonymous (DH_anon) suites the program enables; JSSE must not disable them
                javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
                context.init(new KeyManager[0], new TrustManager[0], null);
                jsse_cipher_suites = new HashSet<String>(Arrays.asList(context.getSupportedSSLParameters().getCipherSuites()));
            }
            catch (GeneralSecurityException e)
            {
                throw new SSLException(e);
            }
        }
        String name = suite.getName();
        String other_prefix = (name.startsWith("SSL_") ? "TLS_" : "SSL_") + name.substring(4);
        return jsse_cipher_suites.contains(name) ? name : jsse_cipher_suites.contains(other_prefix) ? other_prefix : null;
    }

    /** Creates the engine of a new connection with this context's configuration. */
    synchronized SSLEngine createEngine(boolean client_mode) throws SSLException
    {
        if (jsse_context == null)
        {
            try
            {
                jsse_context = javax.net.ssl.SSLContext.getInstance("TLS");
                jsse_context.init(keyManagers(), new TrustManager[] { trustManager() }, random);
            }
            catch (Exception e)
            {
                throw new SSLException("Cannot set up the SSL context: " + e.getMessage(), e);
            }
        }
        SSLEngine engine = jsse_context.createSSLEngine();
        engine.setUseClientMode(client_mode);

        List<String> protocols = new ArrayList<String>();
        for (int version = min_version; version <= max_version; version++)
            if (version >= 0x0300 && version - 0x0300 < PROTOCOL_NAMES.length)
                protocols.add(PROTOCOL_NAMES[version - 0x0300]);
        engine.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));

        List<String> suites = new ArrayList<String>();
        for (CipherSuite suite : enabled_cipher_suites.suites)
            if (jsseName(suite) != null)
                suites.add(jsseName(suite));
        engine.setEnabledCipherSuites(suites.toArray(new String[suites.size()]));

        configure(engine);
        return engine;
    }

    /** Applies the settings particular to the client or server side. */
    abstract void configure(SSLEngine engine);

    private KeyManager[] keyManagers() throws Exception
    {
        if (credentials.isEmpty())
            return new KeyManager[0];
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        for (int i = 0; i < credentials.size(); i++)
            keys.setKeyEntry("credential" + i, credentials.get(i).getPrivateKey(), KEY_PASSWORD, credentials.get(i).getCertificateChain());
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
        factory.init(keys, KEY_PASSWORD);
        return factory.getKeyManagers();
    }

    private X509TrustManager trustManager() throws Exception
    {
        if (trusted_certificates.isEmpty())
        {
            return new X509TrustManager()
            {
                public void checkClientTrusted(X509Certificate[] chain, String auth_type)
                {
                }

                public void checkServerTrusted(X509Certificate[] chain, String auth_type)
                {
                }

                public X509Certificate[] getAcceptedIssuers()
                {
                    return new X509Certificate[0];
                }
            };
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        for (int i = 0; i < trusted_certificates.size(); i++)
            trusted.setCertificateEntry("trusted" + i, trusted_certificates.get(i));
        TrustManagerFactory factory = TrustManagerFactory.getInstance("PKIX");
        factory.init(trusted);
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    public synchronized String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(this instanceof SSLServerContext ? "Server" : "Client").append(" context\n");
        sb.append("Allowed protocol versions: ").append(String.format("0x%04X - 0x%04X", min_version, max_version)).append('\n');
        sb.append("Enabled cipher suites: ").append(enabled_cipher_suites).append('\n');
        for (KeyAndCert credential : credentials)
            sb.append("Credentials: ").append(credential.getCertificateChain()[0].getSubjectX500Principal().getName()).append('\n');
        for (X509Certificate certificate : trusted_certificates)
            sb.append("Trusted certificate: ").append(certificate.getSubjectX500Principal().getName()).append('\n');
        if (trusted_certificates.isEmpty())
            sb.append("Trusted certificates: any\n");
        sb.append("Peer without certificate allowed: ").append(allow_no_certificate);
        return sb.toString();
    }
}
