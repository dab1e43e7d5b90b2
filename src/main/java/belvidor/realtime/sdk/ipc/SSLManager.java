package belvidor.realtime.sdk.ipc;

import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.SSLContext;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.security.KeyStoreManager;
import belvidor.realtime.sdk.util.convert.Compare;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Manages the registration of Belvidor Realtime IPC Sap objects for SSL support.
 */
public class SSLManager
{
    /** Enumeration of various session types */
    public static class SessionType
    {
        public static final int ANONYMOUS = 0x00;
        public static final int BELVIDOR_SAP = 0x01;
    }
    /** Enumeration of various types of sap represented in the database */
    private static class SapType
    {
        public static final int CLIENT = 0x00;
        public static final int SERVER = 0x01;
    }

    /** The value to use as a modulus when comparing certificate serial numbers */
    private static final BigInteger SERIAL_NUMBER_MODULUS = new BigInteger(Pack.resize("1", 21, '0', true));
    /** SSL contexts required for generic SSL binding */
    private static Hashtable generic_ssl_context_containers = new Hashtable();
    /** SSL contexts required for anonymous SSL binding */
    private static Hashtable anon_ssl_context_containers = new Hashtable();
    /** SSL sessions open for each endpoint keyed by IEndpoint. */
    private static Hashtable ssl_sessions = new Hashtable();
    /** SSL sessions open for each Sap keyed by the Sap description */
    private static Hashtable ssl_sap_sessions = new Hashtable();
    /** Configurations for saps requesting generic SSL. They must share the keyfile struct
     * and keystore of the default container, so cannot be in the config table.
     * These can be either Client or Server Sap instances. */
    private static Hashtable generic_ssl_saps = new Hashtable();
    /** Configurations of all SSL saps */
    private static Hashtable post_ssl_saps = new Hashtable();
    /** Configurations for saps requesting anonymous SSL */
    private static Hashtable anon_ssl_saps = new Hashtable();
    /** Configurations for SSL saps that have been configured externally */
    private static Hashtable ext_ssl_saps = new Hashtable();
    /** Configurations of certificates trusted by external SSL saps */
    private static Hashtable external_certs = new Hashtable();
    /** Certificates of trusted validating CAs */
    private static Vector ca_certs = new Vector();
    /** The connection to the pki_process_key_pair_archive table. */
    private static SSLPKIProcessor negotiator = null;
    /** SSL configuration */
    private static SSLConfig ssl_config = new SSLConfig();
    /** Indicates whether SSL can be supported (depends on whether the approved provider has been loaded) */
    private static boolean provider_loaded = false;
    /** Description of any provider loading error encountered */
    private static String provider_error;
    /** The cipher suites available to Realtime */
    private static LinkedHashMap<String, CipherSuite> cipher_suites = new LinkedHashMap<String, CipherSuite>();

    // initialiser
    static
    {
        Class provider_class = null;

        // Any failure here leaves provider_loaded false. Every register method then fails with
        // XFailedToRegisterSap carrying provider_error. The cipher table below is filled either
        // way.
        try
        {
            // install the default security provider
            KeyStoreManager.initialiseDefaultProvider();

            provider_loaded = true;

        } catch(ClassNotFoundException ex)
        {
            provider_error = "Provider class iaik.security.provider.IAIK not found.";
            provider_loaded = false;
        } catch(Exception ex)
        {
            provider_error = "Failed to add provider "+provider_class+": "+ex.toString();
            provider_loaded = false;
        }

        // add supported cipher suites
        cipher_suites.put("SSL_RSA_WITH_3DES_EDE_CBC_SHA", CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA);
        // The order of these puts fixes the order of every enabled cipher list built by
        // generateEnabledCipherSuiteList. A suite not listed here can never be enabled, even if
        // the database names it.
        cipher_suites.put("SSL_RSA_WITH_DES_CBC_SHA", CipherSuite.SSL_RSA_WITH_DES_CBC_SHA);
        cipher_suites.put("SSL_RSA_WITH_RC4_128_MD5", CipherSuite.SSL_RSA_WITH_RC4_128_MD5);
        cipher_suites.put("SSL_RSA_WITH_RC4_128_SHA", CipherSuite.SSL_RSA_WITH_RC4_128_SHA);
        cipher_suites.put("TLS_RSA_WITH_AES_128_CBC_SHA", CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA);
        cipher_suites.put("TLS_RSA_WITH_AES_128_CBC_SHA256", CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA256);
        cipher_suites.put("TLS_RSA_WITH_AES_128_GCM_SHA256", CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256);
        cipher_suites.put("TLS_RSA_WITH_AES_256_CBC_SHA", CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA);
        cipher_suites.put("TLS_RSA_WITH_AES_256_CBC_SHA256", CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA256);
        cipher_suites.put("TLS_RSA_WITH_AES_256_GCM_SHA384", CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384);
        cipher_suites.put("TLS_RSA_WITH_CAMELLIA_128_CBC_SHA", CipherSuite.TLS_RSA_WITH_CAMELLIA_128_CBC_SHA);
        cipher_suites.put("TLS_RSA_WITH_CAMELLIA_128_CBC_SHA256", CipherSuite.TLS_RSA_WITH_CAMELLIA_128_CBC_SHA256);
        cipher_suites.put("TLS_RSA_WITH_CAMELLIA_128_GCM_SHA256", CipherSuite.TLS_RSA_WITH_CAMELLIA_128_GCM_SHA256);
        cipher_suites.put("TLS_RSA_WITH_CAMELLIA_256_CBC_SHA", CipherSuite.TLS_RSA_WITH_CAMELLIA_256_CBC_SHA);
        cipher_suites.put("TLS_RSA_WITH_CAMELLIA_256_CBC_SHA256", CipherSuite.TLS_RSA_WITH_CAMELLIA_256_CBC_SHA256);
        cipher_suites.put("TLS_RSA_WITH_CAMELLIA_256_GCM_SHA384", CipherSuite.TLS_RSA_WITH_CAMELLIA_256_GCM_SHA384);
        cipher_suites.put("SSL_RSA_EXPORT1024_WITH_DES_CBC_SHA", CipherSuite.SSL_RSA_EXPORT1024_WITH_DES_CBC_SHA);
        cipher_suites.put("SSL_RSA_EXPORT1024_WITH_RC4_56_SHA", CipherSuite.SSL_RSA_EXPORT1024_WITH_RC4_56_SHA);
        cipher_suites.put("SSL_RSA_EXPORT_WITH_DES40_CBC_SHA", CipherSuite.SSL_RSA_EXPORT_WITH_DES40_CBC_SHA);
        cipher_suites.put("SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5", CipherSuite.SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5);
        cipher_suites.put("SSL_RSA_EXPORT_WITH_RC4_40_MD5", CipherSuite.SSL_RSA_EXPORT_WITH_RC4_40_MD5);
        cipher_suites.put("SSL_RSA_WITH_NULL_MD5", CipherSuite.SSL_RSA_WITH_NULL_MD5);
        cipher_suites.put("SSL_RSA_WITH_NULL_SHA", CipherSuite.SSL_RSA_WITH_NULL_SHA);
        cipher_suites.put("SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA", CipherSuite.SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA);
        cipher_suites.put("SSL_DHE_RSA_WITH_DES_CBC_SHA", CipherSuite.SSL_DHE_RSA_WITH_DES_CBC_SHA);
        cipher_suites.put("TLS_DHE_RSA_WITH_AES_128_CBC_SHA", CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA);
        cipher_suites.put("TLS_DHE_RSA_WITH_AES_128_CBC_SHA256", CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA256);
        cipher_suites.put("TLS_DHE_RSA_WITH_AES_128_GCM_SHA256", CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256);
        cipher_suites.put("TLS_DHE_RSA_WITH_AES_256_CBC_SHA", CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA);
        cipher_suites.put("TLS_DHE_RSA_WITH_AES_256_CBC_SHA256", CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA256);
        cipher_suites.put("TLS_DHE_RSA_WITH_AES_256_GCM_SHA384", CipherSuite.TLS_DHE_RSA_WITH_AES_256_GCM_SHA384);
        cipher_suites.put("TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA", CipherSuite.TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA);
        cipher_suites.put("TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA256", CipherSuite.TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA256);
        cipher_suites.put("TLS_DHE_RSA_WITH_CAMELLIA_128_GCM_SHA256", CipherSuite.TLS_DHE_RSA_WITH_CAMELLIA_128_GCM_SHA256);
        cipher_suites.put("TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA", CipherSuite.TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA);
        cipher_suites.put("TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA256", CipherSuite.TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA256);
        cipher_suites.put("TLS_DHE_RSA_WITH_CAMELLIA_256_GCM_SHA384", CipherSuite.TLS_DHE_RSA_WITH_CAMELLIA_256_GCM_SHA384);
        cipher_suites.put("SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA", CipherSuite.SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA);
        cipher_suites.put("SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA", CipherSuite.SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA);
        cipher_suites.put("SSL_DH_RSA_WITH_DES_CBC_SHA", CipherSuite.SSL_DH_RSA_WITH_DES_CBC_SHA);
        cipher_suites.put("TLS_DH_RSA_WITH_AES_128_CBC_SHA", CipherSuite.TLS_DH_RSA_WITH_AES_128_CBC_SHA);
        cipher_suites.put("TLS_DH_RSA_WITH_AES_128_CBC_SHA256", CipherSuite.TLS_DH_RSA_WITH_AES_128_CBC_SHA256);
        cipher_suites.put("TLS_DH_RSA_WITH_AES_128_GCM_SHA256", CipherSuite.TLS_DH_RSA_WITH_AES_128_GCM_SHA256);
        cipher_suites.put("TLS_DH_RSA_WITH_AES_256_CBC_SHA", CipherSuite.TLS_DH_RSA_WITH_AES_256_CBC_SHA);
        cipher_suites.put("TLS_DH_RSA_WITH_AES_256_CBC_SHA256", CipherSuite.TLS_DH_RSA_WITH_AES_256_CBC_SHA256);
        cipher_suites.put("TLS_DH_RSA_WITH_AES_256_GCM_SHA384", CipherSuite.TLS_DH_RSA_WITH_AES_256_GCM_SHA384);
        cipher_suites.put("TLS_DH_RSA_WITH_CAMELLIA_128_CBC_SHA", CipherSuite.TLS_DH_RSA_WITH_CAMELLIA_128_CBC_SHA);
        cipher_suites.put("TLS_DH_RSA_WITH_CAMELLIA_128_CBC_SHA256", CipherSuite.TLS_DH_RSA_WITH_CAMELLIA_128_CBC_SHA256);
        cipher_suites.put("TLS_DH_RSA_WITH_CAMELLIA_128_GCM_SHA256", CipherSuite.TLS_DH_RSA_WITH_CAMELLIA_128_GCM_SHA256);
        cipher_suites.put("TLS_DH_RSA_WITH_CAMELLIA_256_CBC_SHA", CipherSuite.TLS_DH_RSA_WITH_CAMELLIA_256_CBC_SHA);
        cipher_suites.put("TLS_DH_RSA_WITH_CAMELLIA_256_CBC_SHA256", CipherSuite.TLS_DH_RSA_WITH_CAMELLIA_256_CBC_SHA256);
        cipher_suites.put("TLS_DH_RSA_WITH_CAMELLIA_256_GCM_SHA384", CipherSuite.TLS_DH_RSA_WITH_CAMELLIA_256_GCM_SHA384);
        cipher_suites.put("SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA", CipherSuite.SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA);
        cipher_suites.put("SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA", CipherSuite.SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA);
        cipher_suites.put("SSL_DHE_DSS_WITH_DES_CBC_SHA", CipherSuite.SSL_DHE_DSS_WITH_DES_CBC_SHA);
        cipher_suites.put("SSL_DHE_DSS_WITH_RC4_128_SHA", CipherSuite.SSL_DHE_DSS_WITH_RC4_128_SHA);
        cipher_suites.put("TLS_DHE_DSS_WITH_AES_128_CBC_SHA", CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA);
        cipher_suites.put("TLS_DHE_DSS_WITH_AES_128_CBC_SHA256", CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA256);
        cipher_suites.put("TLS_DHE_DSS_WITH_AES_128_GCM_SHA256", CipherSuite.TLS_DHE_DSS_WITH_AES_128_GCM_SHA256);
        cipher_suites.put("TLS_DHE_DSS_WITH_AES_256_CBC_SHA", CipherSuite.TLS_DHE_DSS_WITH_AES_256_CBC_SHA);
        cipher_suites.put("TLS_DHE_DSS_WITH_AES_256_CBC_SHA256", CipherSuite.TLS_DHE_DSS_WITH_AES_256_CBC_SHA256);
        cipher_suites.put("TLS_DHE_DSS_WITH_AES_256_GCM_SHA384", CipherSuite.TLS_DHE_DSS_WITH_AES_256_GCM_SHA384);
        cipher_suites.put("TLS_DHE_DSS_WITH_CAMELLIA_128_CBC_SHA", CipherSuite.TLS_DHE_DSS_WITH_CAMELLIA_128_CBC_SHA);
        cipher_suites.put("TLS_DHE_DSS_WITH_CAMELLIA_128_CBC_SHA256", CipherSuite.TLS_DHE_DSS_WITH_CAMELLIA_128_CBC_SHA256);
        cipher_suites.put("TLS_DHE_DSS_WITH_CAMELLIA_128_GCM_SHA256", CipherSuite.TLS_DHE_DSS_WITH_CAMELLIA_128_GCM_SHA256);
        cipher_suites.put("TLS_DHE_DSS_WITH_CAMELLIA_256_CBC_SHA", CipherSuite.TLS_DHE_DSS_WITH_CAMELLIA_256_CBC_SHA);
        cipher_suites.put("TLS_DHE_DSS_WITH_CAMELLIA_256_CBC_SHA256", CipherSuite.TLS_DHE_DSS_WITH_CAMELLIA_256_CBC_SHA256);
        cipher_suites.put("TLS_DHE_DSS_WITH_CAMELLIA_256_GCM_SHA384", CipherSuite.TLS_DHE_DSS_WITH_CAMELLIA_256_GCM_SHA384);
        cipher_suites.put("SSL_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA", CipherSuite.SSL_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA);
        cipher_suites.put("SSL_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA", CipherSuite.SSL_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA);
        cipher_suites.put("SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA", CipherSuite.SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA);
        cipher_suites.put("SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA", CipherSuite.SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA);
        cipher_suites.put("SSL_DH_DSS_WITH_DES_CBC_SHA", CipherSuite.SSL_DH_DSS_WITH_DES_CBC_SHA);
        cipher_suites.put("TLS_DH_DSS_WITH_AES_128_CBC_SHA", CipherSuite.TLS_DH_DSS_WITH_AES_128_CBC_SHA);
        cipher_suites.put("TLS_DH_DSS_WITH_AES_128_CBC_SHA256", CipherSuite.TLS_DH_DSS_WITH_AES_128_CBC_SHA256);
        cipher_suites.put("TLS_DH_DSS_WITH_AES_128_GCM_SHA256", CipherSuite.TLS_DH_DSS_WITH_AES_128_GCM_SHA256);
        cipher_suites.put("TLS_DH_DSS_WITH_AES_256_CBC_SHA", CipherSuite.TLS_DH_DSS_WITH_AES_256_CBC_SHA);
        cipher_suites.put("TLS_DH_DSS_WITH_AES_256_CBC_SHA256", CipherSuite.TLS_DH_DSS_WITH_AES_256_CBC_SHA256);
        cipher_suites.put("TLS_DH_DSS_WITH_AES_256_GCM_SHA384", CipherSuite.TLS_DH_DSS_WITH_AES_256_GCM_SHA384);
        cipher_suites.put("TLS_DH_DSS_WITH_CAMELLIA_128_CBC_SHA", CipherSuite.TLS_DH_DSS_WITH_CAMELLIA_128_CBC_SHA);
        cipher_suites.put("TLS_DH_DSS_WITH_CAMELLIA_128_CBC_SHA256", CipherSuite.TLS_DH_DSS_WITH_CAMELLIA_128_CBC_SHA256);
        cipher_suites.put("TLS_DH_DSS_WITH_CAMELLIA_128_GCM_SHA256", CipherSuite.TLS_DH_DSS_WITH_CAMELLIA_128_GCM_SHA256);
        cipher_suites.put("TLS_DH_DSS_WITH_CAMELLIA_256_CBC_SHA", CipherSuite.TLS_DH_DSS_WITH_CAMELLIA_256_CBC_SHA);
        cipher_suites.put("TLS_DH_DSS_WITH_CAMELLIA_256_CBC_SHA256", CipherSuite.TLS_DH_DSS_WITH_CAMELLIA_256_CBC_SHA256);
        cipher_suites.put("TLS_DH_DSS_WITH_CAMELLIA_256_GCM_SHA384", CipherSuite.TLS_DH_DSS_WITH_CAMELLIA_256_GCM_SHA384);
        cipher_suites.put("SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA", CipherSuite.SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA);
        cipher_suites.put("TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA", CipherSuite.TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA);
        cipher_suites.put("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA", CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA);
        cipher_suites.put("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256", CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256);
        cipher_suites.put("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256);
        cipher_suites.put("TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA", CipherSuite.TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA);
        cipher_suites.put("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA", CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA);
        cipher_suites.put("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256", CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256);
        cipher_suites.put("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256);
        cipher_suites.put("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384", CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384);

        // The anonymous Diffie-Hellman suites are added last, so they always come last in any
        // enabled list. These suites do not authenticate the server with a certificate.
        cipher_suites.put("SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA", CipherSuite.SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA);
        cipher_suites.put("SSL_DH_anon_EXPORT_WITH_RC4_40_MD5", CipherSuite.SSL_DH_anon_EXPORT_WITH_RC4_40_MD5);
        cipher_suites.put("SSL_DH_anon_WITH_3DES_EDE_CBC_SHA", CipherSuite.SSL_DH_anon_WITH_3DES_EDE_CBC_SHA);
        cipher_suites.put("SSL_DH_anon_WITH_AES_128_CBC_SHA", CipherSuite.SSL_DH_anon_WITH_AES_128_CBC_SHA);
        cipher_suites.put("SSL_DH_anon_WITH_AES_256_CBC_SHA", CipherSuite.SSL_DH_anon_WITH_AES_256_CBC_SHA);
        cipher_suites.put("SSL_DH_anon_WITH_DES_CBC_SHA", CipherSuite.SSL_DH_anon_WITH_DES_CBC_SHA);
        cipher_suites.put("SSL_DH_anon_WITH_RC4_128_MD5", CipherSuite.SSL_DH_anon_WITH_RC4_128_MD5);
        cipher_suites.put("TLS_DH_anon_WITH_AES_128_CBC_SHA256", CipherSuite.TLS_DH_anon_WITH_AES_128_CBC_SHA256);
        cipher_suites.put("TLS_DH_anon_WITH_AES_128_GCM_SHA256", CipherSuite.TLS_DH_anon_WITH_AES_128_GCM_SHA256);
        cipher_suites.put("TLS_DH_anon_WITH_AES_256_CBC_SHA256", CipherSuite.TLS_DH_anon_WITH_AES_256_CBC_SHA256);
        cipher_suites.put("TLS_DH_anon_WITH_AES_256_GCM_SHA384", CipherSuite.TLS_DH_anon_WITH_AES_256_GCM_SHA384);
        cipher_suites.put("TLS_DH_anon_WITH_CAMELLIA_128_CBC_SHA", CipherSuite.TLS_DH_anon_WITH_CAMELLIA_128_CBC_SHA);
        cipher_suites.put("TLS_DH_anon_WITH_CAMELLIA_128_CBC_SHA256", CipherSuite.TLS_DH_anon_WITH_CAMELLIA_128_CBC_SHA256);
        cipher_suites.put("TLS_DH_anon_WITH_CAMELLIA_128_GCM_SHA256", CipherSuite.TLS_DH_anon_WITH_CAMELLIA_128_GCM_SHA256);
        cipher_suites.put("TLS_DH_anon_WITH_CAMELLIA_256_CBC_SHA", CipherSuite.TLS_DH_anon_WITH_CAMELLIA_256_CBC_SHA);
        cipher_suites.put("TLS_DH_anon_WITH_CAMELLIA_256_CBC_SHA256", CipherSuite.TLS_DH_anon_WITH_CAMELLIA_256_CBC_SHA256);
        cipher_suites.put("TLS_DH_anon_WITH_CAMELLIA_256_GCM_SHA384", CipherSuite.TLS_DH_anon_WITH_CAMELLIA_256_GCM_SHA384);
    }

    /**
     * Prepares a generic SSL context container to start listening
     * for SSL connections of the given sap.
     *
     * @param sap A Belvidor IPC Sap instance. The sap must be of type {@link TcpRawServerSap}, {@link TcpNioRawServerSap} or
     * {@link TcpRawClientSap}. Alternatively it could be of type {@link TcpNioRawClientSap}.
     * @param private_key An X.509 private key
     * @param cert_chain A certificate chain for the given private key
     * @param root_certs An array of X.509 certificates that will be used to validate certificates
     * @param extern_certs An array of X.509 certificates that will be used to vet connecting parties that do not present chains
     * @exception XSSLNotSupported Thrown if the Sap instance is not of type {@link TcpRawServerSap} or {@link TcpNioRawServerSap}.
     * @exception XFailedToRegisterSap Thrown if it fails to register the sap for any reason.
     */
    protected static void configureGeneric(Sap sap, PrivateKey private_key, X509Certificate[] cert_chain, Vector root_certs, Vector extern_certs)
            throws XSSLNotSupported, XFailedToRegisterSap
    {
        // construct Config to hold details about this SSL Sap
        Config config = new Config(sap);
        String sap_desc = sap.getDescription();
        SSLContextContainer context_container;

        // Make sure that the enabled ciphers list is initialised
        if(ssl_config.getEnabledCiphers() == null) {
            // The enabled cipher list is loaded at most once per ssl_config. While it is null, the
            // first registration of any kind queries the database, and a database failure aborts
            // this registration.
            try {
                loadEnabledCipherSuites(ssl_config);
            } catch (SQLException e) {
                throw new XFailedToRegisterSap(sap_desc, 
                        "Realtime was unable to retrieve the list of configured " +
                        "enabled cipher suites from the database.", e.getCause());
            }
        }

        // The sap's own key and chain are installed only when key, chain and root certificates are
        // all supplied. A key given without root_certs is ignored, and the container is built
        // without one, as for anonymous SSL.
        if( private_key!=null && cert_chain!=null && root_certs!=null ){
            context_container = new SSLContextContainer(sap_desc, true, false, false, null, ssl_config.getEnabledCiphers());
            context_container.addKeyAndCert(sap.getDescription(), private_key, cert_chain);
        }
        else{
            context_container = new SSLContextContainer(sap_desc, true, null, ssl_config.getEnabledCiphers());
        }
        if (root_certs!=null){
            Enumeration enum_certs = root_certs.elements();
            while( enum_certs.hasMoreElements() ){
                context_container.addTrustedCert(sap.getDescription(), (X509Certificate)enum_certs.nextElement());
            }
        }
        // A null extern_certs means every peer certificate is trusted. A non-null vector, even an
        // empty one, limits trust to the listed certificates, so an empty vector trusts no peer
        // certificate.
        if (extern_certs!=null){
            Enumeration enum_certs = extern_certs.elements();
            while( enum_certs.hasMoreElements() ){
                X509Certificate cert = (X509Certificate)enum_certs.nextElement();
                // The certificate is named by its subject DN. The serial and signature kept here
                // are what isEquivalentTo later compares.
                ExternalCertificate ext_cert = new SSLManager.ExternalCertificate(cert.getSubjectDN().getName(), cert.getSerialNumber(), cert.getSignature());
                config.addTrustedExternalCertificate(ext_cert);
            }
            config.trust_all_certs = false;
        }
        else{
            config.trust_all_certs = true;
        }
        // Registering again under the same description replaces the earlier container and
        // configuration.
        generic_ssl_context_containers.put(sap.getDescription(), context_container);
        generic_ssl_saps.put(sap.getDescription(), config);
    }

    /********************
    * BELVIDOR -SAP SSL
    ********************/

    /**
     * Prepares a SSL context container to start listening
     * for SSL connections of the given sap.
     *
     * @param sap A Belvidor IPC Sap instance. The sap must be of type {@link TcpRawServerSap}, {@link TcpNioRawServerSap} or
     * {@link TcpRawClientSap}. Alternatively it could be of type {@link TcpNioRawClientSap}. It is this method's responsibility
     * to verify that the sap instance passed to it is of the required type.
     * @exception XSSLNotSupported Thrown if the Sap instance is not of type {@link TcpRawServerSap} or {@link TcpNioRawServerSap}.
     * @exception XFailedToRegisterSap Thrown if it fails to register the sap for any reason.
     */
    public static void register(Sap sap) throws XFailedToRegisterSap, XSSLNotSupported
    {
        // determine whether the security provider has been loaded
        if (provider_loaded)
        {
            // determine whether the sap object passed to us is of the right type
            if (sap instanceof TcpRawServerSap || sap instanceof TcpNioRawServerSap || sap instanceof TcpRawClientSap || sap instanceof TcpNioRawClientSap)
            { // create and store SSL context
                // The sap's description must already be in post_ssl_saps, which holds only
                // configurations loaded and then activated, or put through
                // activateSSLConfiguration(String, Config). Otherwise XFailedToRegisterSap is
                // thrown and no filter is inserted.
                constructSSLContextFromDB(sap);
                // activate SSL by adding a SSL-translator to the sap
                sap.insertProtocolLevelFilter(EndpointFilterSSL.class);
            }
            else throw new XSSLNotSupported(sap.getDescription());
        } else throw new XFailedToRegisterSap(sap.getDescription(), provider_error);
    }

    /**
     * Registers the given Sap instances for SSL.
     * @param sap The sap to register for SSL
     * @param config An SSL configuration object
     * @exception XFailedToRegisterSap Thrown if it fails to register the sap for any reason
     */
    public static void register(Sap sap, Config config)
        throws XFailedToRegisterSap, XSSLNotSupported
    {
        // A null sap or config returns without registering anything and without an exception.
        if(sap == null || config == null) return;

        // determine whether the security provider has been loaded
        if (provider_loaded)
        {
            // determine whether the sap object passed to us is of the right type
			if(sap instanceof TcpRawServerSap || sap instanceof TcpNioRawServerSap || sap instanceof TcpRawClientSap || sap instanceof TcpNioRawClientSap) {
				// sap is supported, register it
				
		        // save the sap configuration
			    ext_ssl_saps.put(sap.getDescription(), config);
			  
				// create an SSL context
                constructSSLContext(sap, config);
                // activate SSL by adding an SSL-translator to the sap
                sap.insertProtocolLevelFilter(EndpointFilterSSL.class);
            }
            else{
                throw new XSSLNotSupported(sap.getDescription());
            }
        } 
        else {
            throw new XFailedToRegisterSap(sap.getDescription(), provider_error);
        }
    }
    /**
     * Prepares a given SSL context container to start listening for external
     * SSL connections of the given sap.
     *
     * @param sap A Belvidor IPC Sap instance. The sap must be of type
     * {@link TcpRawServerSap} or {@link TcpNioRawServerSap} or
     * {@link TcpRawClientSap}. Alternatively it could be of type {@link TcpNioRawClientSap}
     * . It is this method's responsibility to verify that the sap instance
     * passed to it is of the required type.
     * @param private_key An X.509 private key
     * @param cert_chain A certificate chain for the given private key
     * @param root_certs An array of X.509 certificates that will be used to validate certificates
     * @param extern_certs An array of X.509 certificates that will be used to vet connecting parties that do not present chains
     * @exception XSSLNotSupported Thrown if the Sap instance is not of type {@link TcpRawServerSap} or {@link TcpNioRawServerSap}.
     * @exception XFailedToRegisterSap Thrown if it fails to register the sap for any reason.
     */
    public static void register(Sap sap,PrivateKey private_key,X509Certificate[] cert_chain,Vector root_certs,Vector extern_certs)
        throws XFailedToRegisterSap, XSSLNotSupported
    {
        // determine whether the security provider has been loaded
        if (provider_loaded)
        {
            // determine whether the sap object passed to us is of the right type
            if( (sap instanceof TcpRawServerSap) ||
                (sap instanceof TcpNioRawServerSap) ||
                (sap instanceof TcpRawClientSap) ||
                (sap instanceof TcpNioRawClientSap) )
            {
				// the sap type is supported so register it
				
	            // configure the sap
		        configureGeneric( sap, private_key, cert_chain, root_certs, extern_certs );

                // activate SSL for this sap
                if(generic_ssl_saps.containsKey(sap.getDescription())) {
                    // insert the sap-level SSL filter
                    sap.insertProtocolLevelFilter(EndpointFilterSSL.class);
                } else {
                    throw new XFailedToRegisterSap(sap.getDescription(), "Generic SSL sap has not been configured before registering.");
                }
            } 
            else {
                throw new XSSLNotSupported(sap.getDescription());
            }
        } else {
            throw new XFailedToRegisterSap(sap.getDescription(), provider_error);
        }
    }

    /****************************
    * POST,ANON SSL
    ****************************/

    /**
     * Prepares an SSL context container that will allow SSL connections of the given sap.
     *
     * @param sap A Belvidor IPC Sap instance. The sap must be of the types {@link TcpRawServerSap}, {@link TcpNioRawServerSap} or
     * {@link TcpRawClientSap}. Alternatively it could be of type {@link TcpNioRawClientSap}. It is this method's responsibility
     * to verify that the sap instance passed to it is of the required type.
     * @param session_type the belvidor supported session types. See {@link SSLManager.SessionType}
     * @exception XFailedToRegisterSap Thrown if it fails to register the sap for any reason.
     * @deprecated Use either register(Sap) or registerAnonymous(Sap) instead.
     */
    @Deprecated
    public static void register(Sap sap, int session_type)
        throws XFailedToRegisterSap, XSSLNotSupported
    {
        // 0 registers anonymous SSL and 1 uses the database configuration. Any other value is
        // rejected.
        switch(session_type)
        {
            case SessionType.ANONYMOUS:
                registerAnonymous(sap);
                break;
            case SessionType.BELVIDOR_SAP:
                register(sap);
                break;
            default:
                throw new XFailedToRegisterSap(sap.getDescription(), "Invalid SSL session type specified: "+session_type);
        }
    }

    /**
     * Prepares an SSL context container that will allow anonymous
     * SSL connections.
     *
     * @param sap A Belvidor IPC Sap instance. The sap must be of the types {@link TcpRawServerSap}, {@link TcpNioRawServerSap} or
     * {@link TcpRawClientSap}. Alternatively it could be of type {@link TcpNioRawClientSap}. It is this method's responsibility
     * to verify that the sap instance passed to it is of the required type.
     * @exception XFailedToRegisterSap Thrown if it fails to register the sap for any reason.
     */
    public static void registerAnonymous(Sap sap)
        throws XFailedToRegisterSap, XSSLNotSupported
    {
        // register anonymous SSL without specifying a cipher suite
        registerAnonymous(sap, null);
    }

    /**
     * Prepares an SSL context container that will allow anonymous
     * SSL connections.
     *
     * @param sap A Belvidor IPC Sap instance. The sap must be of the types {@link TcpRawServerSap}, {@link TcpNioRawServerSap} or
     * {@link TcpRawClientSap}. Alternatively it could be of type {@link TcpNioRawClientSap}. It is this method's responsibility
     * to verify that the sap instance passed to it is of the required type.
     * @param cipher_suite the cipher suite to use for the anonymous session
     * @exception XFailedToRegisterSap Thrown if it fails to register the sap for any reason.
     */
    public static void registerAnonymous(Sap sap, String cipher_suite)
            throws XFailedToRegisterSap, XSSLNotSupported {
        // determine whether the security provider has been loaded
        if (provider_loaded) {
            // determine whether the sap object passed to us is of the right type
            if ((sap instanceof TcpRawServerSap) || 
                (sap instanceof TcpNioRawServerSap) || 
                (sap instanceof TcpRawClientSap) || 
                (sap instanceof TcpNioRawClientSap))
            {
                constructAnonSSLContext(sap, cipher_suite);
                //activate SSL for this sap
                sap.insertProtocolLevelFilter(EndpointFilterSSL.class);
            } 
            else {
                throw new XSSLNotSupported(sap.getDescription());
            }
        } else {
            throw new XFailedToRegisterSap(sap.getDescription(), provider_error);
        }
    }

    /****************************
    * GENERIC METHODS
    ****************************/

    /**
     * Releases the threads created by the SSL Certificate Archive
     * for managing connections.
     */
    public static void releaseThreads( Sap sap )
    {
        if(negotiator != null) {
            negotiator.ungetSSLContext( sap );
        }
    }

    /**
     * Determines whether the given Sap requires SSL.
     * @param sap the Sap instance to check.
     * @return true if the Sap is configured for SSL or false if not.
     */
    public static boolean doesNodeSapRequireSSL(Sap sap) {
        // Only database-configured saps are checked. Saps registered as generic, anonymous or
        // external are not reported here.
        return post_ssl_saps.containsKey(sap.getDescription());
    }

    /**
     * Queries the database for the current SSL configuration.
     * @return a SSLConfig instance representing the current configuration from the database.
     * If the SSL was not configured, an empty SSLConfig will be returned.
     * @exception SQLException Thrown if the SSL configuration could not be read from the database.
     */
    public static SSLConfig loadSSLConfiguration()
            throws SQLException {
        // These locals shadow the static tables of the same names, so loading never changes the
        // active configuration. Nothing takes effect until the result is passed to
        // activateSSLConfiguration. The one exception is the cipher list, which is written into
        // the current ssl_config and shared by the returned SSLConfig.
        Hashtable post_ssl_saps = new Hashtable();
        Hashtable external_certs = new Hashtable();
        Vector ca_certs = new Vector();
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Load the cipher suites in ssl_config
        loadEnabledCipherSuites(ssl_config);
        
        /* sap recs */
        try {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall("{call pki_ssl_saps_get}");
            rs = stmt.executeQuery();
            while (rs.next()) {
                Config config = new Config();
                config.sap_name = rs.getString(1);
                config.entity_alias = rs.getString(2);
                config.request_client_cert = (rs.getInt(3) != 0);
                config.allow_null_cert = (rs.getInt(4) != 0);
                config.trust_all_certs = (rs.getInt(5) != 0);
                // fall back to the older client/server column when the newer one is null
                if(rs.getString(7) == null){
                    // A value of 0 matches SapType.CLIENT, and any other value marks a server.
                    // Column 7 is used whenever it is non-null, and column 6 only as the fallback.
                    config.is_client = (rs.getInt(6) == 0);                    
                }else{
                    config.is_client = (rs.getInt(7) == 0);
                }

                post_ssl_saps.put(config.sap_name, config);
            }
            JdbcManager.commit(cn, stmt, rs);
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        
        /* external cert recs */
        try {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareStatement(ExternalCertificate.createSQLQuery());
            rs = stmt.executeQuery();
            while (rs.next()) {
                ExternalCertificate cert;
                cert = new ExternalCertificate(rs);
                external_certs.put(cert.getName(), cert);
            }
            JdbcManager.commit(cn, stmt, rs);
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        
        try {
            /* sap external cert recs */
            String sap_name = null;
                String cert_name = null;
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareStatement( "select sap,external_certificate from pki_sap_external_certs" );
            rs = stmt.executeQuery();
            while( rs.next() ) {
                sap_name = rs.getString( 1 );
                cert_name = rs.getString( 2 );
                        // Links whose sap or certificate was not loaded by the two queries above
                        // are skipped silently. Those queries must therefore run first.
                        Config config = (Config)post_ssl_saps.get(sap_name);
                        ExternalCertificate cert = (ExternalCertificate)external_certs.get(cert_name);
                    if( config != null && cert != null ) {
                                    config.addTrustedExternalCertificate( cert );
                    }
            }
            JdbcManager.commit(cn, stmt, rs);
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        try {
            /* ca recs */
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareStatement( "select ca_certificate from pki_ca_root_certs" );
            rs = stmt.executeQuery();
            while( rs.next() ) {
                String cert_name = rs.getString( 1 );
                // CA certificates are kept by name only. constructSSLContext passes each name to
                // the negotiator when a sap is built.
                ca_certs.addElement(cert_name);
                }
            ca_certs.trimToSize();
            JdbcManager.commit(cn, stmt, rs);
            
            // The return happens inside try, so the finally block still releases this last
            // connection.
            return new SSLConfig(post_ssl_saps, external_certs, ca_certs, ssl_config.getEnabledCiphers());
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    /**
     * Queries the database for the list of configured enabled cipher suites and stores the
     * result in an in-memory collection.
     * @param config A SSLConfig object in which the list is to be stored
     * @throws SQLException if the list of enabled cipher suites cannot be retrieved
     * from database.
     */
    public static void loadEnabledCipherSuites(SSLConfig config) throws SQLException {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String cipher_suite_name;
        HashSet<String> enabled_cipher_suite_names = new HashSet<String>();

        try {
            /* Retrieve the enable cipher suite names */
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall("{call pki_ssl_ciphers_get_enabled}");
            rs = stmt.executeQuery();
            cipher_suite_name = null;
            while (rs.next()) {
                cipher_suite_name = rs.getString(1);
                // Add the cipher suite if it will be enabled
                if(cipher_suites.containsKey(cipher_suite_name)) {
                    enabled_cipher_suite_names.add(cipher_suite_name);
                }
            }
            JdbcManager.commit(cn, stmt, rs);

            // Make the list of enabled ciphers available to the sdk
            config.setEnabledCipherSuites(generateEnabledCipherSuiteList(enabled_cipher_suite_names));
        } catch (SQLException e) {
            enabled_cipher_suite_names = null;
            throw e;
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    /**
     * Queries the database for the SSL configuration and activates it.
     * @exception SQLException Thrown if the SSL configuration could not be read from the database.
     * If the SSL was not configured, an empty SSLConfig will be used.
     * @deprecated use {@link #loadSSLConfiguration()} and {@link #activateSSLConfiguration(SSLConfig)} instead.
     */
    @Deprecated
    public static void retrieveSSLConfiguration()
        throws SQLException
    {
        // loadSSLConfiguration puts the cipher list into the old ssl_config, and the new one
        // shares that same map.
        ssl_config = loadSSLConfiguration();
        activateSSLConfiguration();
    }

    /**
     * Activate the given SSL configuration for all the saps ie. existing saps will be updated and new saps will be added.
     * @param new_ssl_config The new SSL configuration
     */
    public static void activateSSLConfiguration(SSLConfig new_ssl_config)
    {
        ssl_config = new_ssl_config;
        activateSSLConfiguration();
    }

    /**
     * Activates the SSL configuration for all the Saps ie. existing saps will be updated and new saps will be added.
     */
    private static void activateSSLConfiguration()
    {
        // The old table is cleared only when it is a different instance. Clearing the incoming
        // table itself would wipe the configuration just loaded. Any earlier SSLConfig still
        // holding the old table sees it emptied as well.
        if(post_ssl_saps != ssl_config.getPostSSLSaps()) post_ssl_saps.clear();
        // From here on, post_ssl_saps and ssl_config's table are the same object. Removals and
        // puts through either are seen by both, and later lookups dereference this table, so the
        // new SSLConfig must carry a non-null one.
        post_ssl_saps = ssl_config.getPostSSLSaps();

        external_certs = ssl_config.external_certs;
        ca_certs = ssl_config.ca_certs;
    }

    /**
     * Activates the SSL configuration for the specified Sap.
     * @param sap_name The name of the sap that is to get the new SSL configuration
     * @param new_ssl_config The new SSL configuration
     */
    public static void activateSSLConfiguration(String sap_name, Config new_ssl_config)
    {
        Config config_old = (Config)post_ssl_saps.get(sap_name);

        if(new_ssl_config == null && config_old != null)
        { // removal
            // After any activation both calls act on the same table. Before one, they update the
            // two tables separately.
            post_ssl_saps.remove(sap_name);
            ssl_config.removeSap(sap_name);
        } else if(config_old == null && new_ssl_config == null)
        {
            // shouldn't happen but if it does, there's nothing to do
        } else if(new_ssl_config != null)
        { // New or update
            post_ssl_saps.put(sap_name, new_ssl_config);
            ssl_config.putSap(sap_name, new_ssl_config);
        }
    }

    /**
     * Activates any new SSL configuration changes for Certificates only.
     */
    public static void activateSSLCertificates()
    {
        // The certificate references are re-read from the current ssl_config without querying the
        // database. Existing post-SSL contexts change only when constructSSLContext runs for their
        // sap again.
        external_certs = ssl_config.external_certs;
        ca_certs = ssl_config.ca_certs;
    }

    /**
     * Retrieves the certificate that corresponds to the given name.
     * @param name A certificate name.
     * @return an SSLManager.ExternalCertificate instance representing the named certificate or null if the certificate was not found.
     */
    public static ExternalCertificate getExternalCertificate(String name)
    {
        if(name == null) return null;
        return (ExternalCertificate)external_certs.get(name);
    }

    /**
     * Gets the current ssl configuration.
     * @return The current SSL configuration
     */
    public static SSLConfig getCurrentSSLConfig()
    {
        return ssl_config;
    }

    /****************************
    * SESSION METHODS
    ****************************/

    /**
     * Retrieves the currently active Session instance used by the named sap.
     *
     * @return the currently active Session instance or null if the indicated Sap does not exist or has no open connections.
     * @deprecated Use SSLManager.getSSLSession(IEndpoint) instead. See Javadoc for
     * {@link belvidor.realtime.sdk.ipc.Sap#nrEndpoints()}
     */
    @Deprecated
    public static iaik.security.ssl.Session getSSLSession(Sap sap)
    {
        // This returns the session last set for any endpoint of the sap, not a particular
        // connection.
        SSLManager.Session ssl_session = (SSLManager.Session)ssl_sap_sessions.get(sap.getDescription());
        if(ssl_session == null) return null;
        return ssl_session.getSession();
    }

    /**
     * Retrieves the currently active Session instance used by the named sap.
     *
     * @return the currently active Session instance or null if the indicated Sap does not exist or has no open connections.
     * @deprecated Use SSLManager.getSSLSession(IEndpoint) instead. See Javadoc for
     * {@link belvidor.realtime.sdk.ipc.Sap#nrEndpoints()}
     */
    @Deprecated
    public static Session getSapSSLSession(Sap sap)
    {
        return (Session)ssl_sap_sessions.get(sap.getDescription());
    }

    /**
     * Retrieves the active Session object for the named endpoint.
     *
     * @return the active Session object for the named endpoint or null if the
     * indicated endpoint does not exist or it has no open connections.
     */
    public static Session getSSLSession(IEndpoint endpoint)
    {
        return (Session)ssl_sessions.get(endpoint);
    }

    /**
     * Gets the given sap's SSL context object.
     * @param sap The sap for which to get the SSL context.
     * @return the SSL context object or null if it did not exist.
     */
    static SSLContext getSSLContext(Sap sap)
        throws XSSLContextRetrievalTimeout
    {
        // Generic wins over anonymous, and anonymous over the negotiator's private contexts, when
        // a description appears in more than one table. removeSSLConfig clears generic_ssl_saps
        // but not the container tables, so a removed generic sap falls through to the later
        // branches.
        if( generic_ssl_saps.containsKey( sap.getDescription() ) )
        { // named sap uses a generic SSL context
            SSLContextContainer context_container = (SSLContextContainer)generic_ssl_context_containers.get(sap.getDescription());
            if(context_container != null) return context_container.getSSLContext();
            else return null;
        }
		else if( anon_ssl_context_containers.containsKey( sap.getDescription() ) )
        { // named sap uses an anonymous SSL context
            SSLContextContainer context_container = (SSLContextContainer)anon_ssl_context_containers.get(sap.getDescription());
            if(context_container != null) return context_container.getSSLContext();
            else return null;
        }
        else
        { // fetch a private SSL context named after the given sap
            // This branch is reached for any sap not registered for generic or anonymous SSL. It
            // requires constructSSLContext to have created the negotiator first.
            return negotiator.getSSLContext(sap);
        }
    }

    /**
     * Creates the SSL context for named sap based on the data stored in the database.
     *
     * @param sap the Sap instance for which to create its SSL context container.
     * @exception XFailedToRegisterSap Thrown if it fails to register the sap for any reason.
     */
    static void constructSSLContextFromDB(Sap sap)
        throws XFailedToRegisterSap
    {
        if(post_ssl_saps.containsKey( sap.getDescription() )) {
            // create a post SSL context
            constructSSLContext(sap, (Config)post_ssl_saps.get(sap.getDescription()));
        } else {
            throw new XFailedToRegisterSap(sap.getDescription(), "The specified Sap is not configured in the Belvidor database.");
        }
    }

    /**
     * Creates the Anon SSL context for the given sap.
     *
     * @param sap A Belvidor IPC Sap instance. The sap must be of the types {@link TcpRawServerSap}, {@link TcpNioRawServerSap} or
     * {@link TcpRawClientSap}. Alternatively it could be of type {@link TcpNioRawClientSap}.
     * @param cipher_suite the cipher suite name to use for the new security policy
     * @exception XFailedToRegisterSap Thrown if it fails to register the sap for any reason.
     */
    static void constructAnonSSLContext(Sap sap, String cipher_suite)
        throws XFailedToRegisterSap
    {
        // construct Config to hold details about this SSL Sap
        Config config = new Config(sap);
        String sap_desc = sap.getDescription();

        // Make sure that the enabled ciphers list is initialised
        if(ssl_config.getEnabledCiphers() == null) {
            try {
                loadEnabledCipherSuites(ssl_config);
            } catch (SQLException e) {
                throw new XFailedToRegisterSap(sap_desc, 
                        "Realtime was unable to retrieve the list of configured " +
                        "enabled cipher suites from the database.", e.getCause());
            }
        }

        config.entity_alias = null;
        config.trust_all_certs = true;
        // The argument always overwrites the cipher suite the Config constructor read from the
        // belvidor.ipc.ssl.cipher_suite system property. For anonymous saps that property
        // therefore has no effect, and a null argument stays null.
        config.cipher_suite = cipher_suite;

        SSLContextContainer container = new SSLContextContainer(sap_desc, config.is_client, config.cipher_suite, ssl_config.getEnabledCiphers());

        // store new configuration
        anon_ssl_saps.put(sap.getDescription(), config);
        anon_ssl_context_containers.put(sap.getDescription(), container);
    }

    /**
     * Creates the SSL context for the given sap.
     *
     * @param sap A Belvidor IPC Sap instance. The sap must be of the types {@link TcpRawServerSap}, {@link TcpNioRawServerSap} or
     * {@link TcpRawClientSap}. Alternatively it could be of type {@link TcpNioRawClientSap}.
     * @param config The SSL configuration to use.
     * @exception XFailedToRegisterSap Thrown if it fails to register the sap for any reason.
     */
    static void constructSSLContext( Sap sap, Config config )
        throws XFailedToRegisterSap
    {
        // construct and start the SSLPKIProcessor
        if(negotiator == null)
        {
            // One SSLPKIProcessor is created lazily on the first post-SSL construction and is
            // shared by every sap afterwards. Until then releaseThreads and
            // removeSSLContextContainer do nothing.
            negotiator = new SSLPKIProcessor(); // start the negotiation of public key certificates
            negotiator.start();
        }
        String sap_desc = sap.getDescription();

        // Make sure that the enabled ciphers list is initialised
        if(ssl_config.getEnabledCiphers() == null) {
            try {
                loadEnabledCipherSuites(ssl_config);
            } catch (SQLException e) {
                throw new XFailedToRegisterSap(sap_desc, 
                        "Realtime was unable to retrieve the list of configured " +
                        "enabled cipher suites from the database.", e.getCause());
            }
        }

        SSLContextContainer container = null;
        // With an entity alias, the CA certificates and the entity's key and certificate are
        // fetched every time. This happens even when the container already exists, so registering
        // again refreshes them from the current ca_certs.
        if(config.entity_alias != null)
        { // post SSL security policy

            // create an empty private ssl context container
            if(!negotiator.doesContextContainerExist(sap))
            {
                // Only this path passes request_client_cert and allow_null_cert to the container.
                // Saps without an entity alias get the four-argument constructor, which does not
                // take them.
                container = new SSLContextContainer(sap_desc, config.is_client, config.request_client_cert, config.allow_null_cert, config.cipher_suite, ssl_config.getEnabledCiphers());
                negotiator.addSSLContextContainer(sap, container);
            }

            // record all the CA certificates and the key and certificate of the configured entity
            int num_ca_certs = ca_certs.size();
            for(int i=0; i < num_ca_certs; ++i)
            {
                negotiator.fetchCert(sap, (String)ca_certs.elementAt(i));
            }
            negotiator.fetchKeyAndCert(sap, config.entity_alias);
        }
        else if(!negotiator.doesContextContainerExist(sap))
        {
            // no entity alias configured

            // create a private ssl context container
            container = new SSLContextContainer(sap_desc, config.is_client, config.cipher_suite, ssl_config.getEnabledCiphers());
            negotiator.addSSLContextContainer(sap, container);
        }
    }

    /**
     * Removes the SSL configuration for the given Sap.
     * @param sap The Sap instance the SSL configuration for which is to be removed.
     */
    public static void removeSSLConfig(Sap sap)
    {
        if(sap == null) return;

        // Only the configurations are removed. Generic and anonymous context containers stay in
        // their tables, and the negotiator's container is removed separately by
        // removeSSLContextContainer. Because post_ssl_saps is normally ssl_config's own table, the
        // last removal also changes the current SSLConfig.
        ext_ssl_saps.remove(sap.getDescription());
        generic_ssl_saps.remove(sap.getDescription());
        anon_ssl_saps.remove(sap.getDescription());
        post_ssl_saps.remove(sap.getDescription());
    }

    /**
     * Removes the SSL context container for the given sap.
     * @param sap The Sap instance the SSL context container for which is to be removed.
     */
    public static void removeSSLContextContainer( Sap sap )
    {
        if( negotiator != null )
        {
            negotiator.removeSSLContextContainer( sap );
        }
    }

    /**
     * Registers the SSL session for the given endpoint.
     * @param sap the sap the endpoint belongs to.
     * @param endpoint the endpoint to register the given session for.
     * @param ssl_session the SSL session.
     */
    static void setSSLSession(Sap sap, IEndpoint endpoint, Session ssl_session)
    {
        ssl_sessions.put(endpoint, ssl_session);
        // Each new endpoint overwrites the sap-level entry, so it holds the most recently set
        // session among the sap's endpoints.
        ssl_sap_sessions.put(sap.getDescription(), ssl_session);
    }

    /**
     * Removes the given SSL session from the active registered sessions.
     * @param sap the sap the endpoint belongs to.
     * @param endpoint the endpoint the SSL session was added for.
     */
    static void removeSSLSession(Sap sap, IEndpoint endpoint)
    {
        // remove currently stored session for this endpoint
        ssl_sessions.remove(endpoint);
        // remove currently stored session for this sap (if it's the last connection)
        if(sap.nrEndpoints() == 0)
        {
            ssl_sap_sessions.remove(sap.getDescription());
        }
    }

    /**
     * Determines whether the given Sap is configured to trust the given Certificate.
     * @param sap The sap to check.
     * @param cert The certificate to check.
     * @return true if the sap is configured to trust the given Certificate.
     */
    static boolean doesSapTrustCertificate(Sap sap, X509Certificate cert) {
        Config config = null;
        // When a description is in several tables, the first match in this order decides:
        // external, then database-configured, then anonymous, then generic. Anonymous
        // configurations have trust_all_certs set, so they accept any certificate. A sap in no
        // table trusts nothing.
        if (ext_ssl_saps.containsKey(sap.getDescription())) {
            config = (Config) ext_ssl_saps.get(sap.getDescription());
        } else if (post_ssl_saps.containsKey(sap.getDescription())) {
            config = (Config) post_ssl_saps.get(sap.getDescription());
        } else if (anon_ssl_saps.containsKey(sap.getDescription())) {
            config = (Config) anon_ssl_saps.get(sap.getDescription());
        } else if (generic_ssl_saps.containsKey(sap.getDescription())) {
            config = (Config) generic_ssl_saps.get(sap.getDescription());
        }
        if (config == null) {
            return false;
        }
        return config.isCertificateTrusted(cert);
    }
    
    /**
     * Generates a list of enabled ciphers from the given list of enabled cypher suite names.
     * @param enabled_cipher_suite_names A set of enabled cipher suite names
     * @return A list of enabled IAIK-compatible ciphers as {@link iaik.security.ssl.CipherSuite CipherSuite}s
     */
    static LinkedHashMap<String, CipherSuite> generateEnabledCipherSuiteList(HashSet<String> enabled_cipher_suite_names) {
        LinkedHashMap<String, CipherSuite> enabled_ciphers = new LinkedHashMap<String, CipherSuite>();
        Set<Map.Entry<String, CipherSuite>> entrySet = cipher_suites.entrySet();
        Iterator iterator = entrySet.iterator();
        Map.Entry<String, CipherSuite> current_entry = null;
        
        // This walks the master table rather than the requested set, so enabled suites keep the
        // static-block order whatever order the database returned. If the database lists
        // TLS_RSA_WITH_AES_256_CBC_SHA before SSL_RSA_WITH_3DES_EDE_CBC_SHA, the result still has
        // the 3DES suite first. The set must be non-null.
        while (iterator.hasNext()) {
            current_entry = (Map.Entry<String, CipherSuite>) iterator.next();
            if(enabled_cipher_suite_names.contains(current_entry.getKey())) {
                enabled_ciphers.put(current_entry.getKey(), current_entry.getValue());
            }
        }
        return enabled_ciphers;
    }
    
    /**
     * SSL configuration for a particular Sap instance or generic
     * SSL.
     */
    public static class Config
    {
        /** The name of the configured certificate */
        public String entity_alias = null;
        /** Indicates whether the client is to be authenticated. */
        public boolean request_client_cert = false;
        /** Indicates whether to allow null certificates */
        public boolean allow_null_cert = false;
        /** Indicates whether to trust all certificates */
        public boolean trust_all_certs = false;

        //package level attributes
        /** The name of the configured Sap */
        String sap_name = null;
        /** Indicates whether the Sap in question is a client. */
        boolean is_client = false;
        /**
         * List of Certs trusted locally by the qualified Sap.
         * These cannot be trusted globally.
         */
        Vector trusted_certs = null;

        /** Any cipher suite that should be used in the ssl session */
        String cipher_suite = System.getProperty("belvidor.ipc.ssl.cipher_suite", null);

        /**
         * Creates a general purpose SSL configuration object.
         */
        Config()
        {
        }

        /**
         * Creates an Config object to represent an SSL configuration.
         *
         * @param sap the Sap to which this object will apply.
         */
        public Config( Sap sap )
        {
            sap_name = sap.getDescription();
            // Any sap that is not a ServerSap is treated as a client.
            is_client = !(sap instanceof ServerSap);
        }

        /**
         * Adds a trusted external certificate.
         * @param cert information about the certificate to trust
         */
        public void addTrustedExternalCertificate( ExternalCertificate cert )
        {
            if( trusted_certs == null ) trusted_certs = new Vector();
            trusted_certs.addElement( cert );
        }
        /**
         * Determines if the given certificate is trusted.
         * @param cert the certificate to check.
         * @return true if the certificate is trusted, false otherwise.
         */
        // may not be accessed from outside the package
        boolean isCertificateTrusted( X509Certificate cert )
        {
            // Checks run in this order. Trust-all accepts anything, including null. A null
            // certificate is accepted only when allow_null_cert is set. Without a trusted list,
            // nothing else is accepted.
            if( trust_all_certs ) return true;

            if( allow_null_cert && cert == null ) return true;

            if( trusted_certs == null || cert == null ) return false;
            int size = trusted_certs.size();
            for( int i=0; i < size; ++i )
            {
                ExternalCertificate ext_cert = (ExternalCertificate)trusted_certs.elementAt( i );
                if( ext_cert.isEquivalentTo( cert ) )
                { // trusted cert found
                    return true;
                }
            }
            return false;
        }

        /**
         * Determines whether this Config instance is equivalent to the given Config instance. Two configurations
         * are equivalent if they hold the same values.
         * @param config the Config instance to compare with.
         * @return true if this Config instance is equivalent to the given instance.
         */
        public boolean equivalentTo(Config config)
        {
        	if(config == null) return false;
            if(!Compare.areEqualObjects(entity_alias, config.entity_alias)) return false;
			if(
				request_client_cert != config.request_client_cert ||
				allow_null_cert != config.allow_null_cert ||        
				trust_all_certs != config.trust_all_certs ||
				is_client != config.is_client
			) return false;
			               
            // The lists need not be compared when both sides trust all certificates without an
            // entity alias, since alias and flags were already found equal above. They also need
            // not be compared when neither side has a list.
            if((entity_alias == null && trust_all_certs) || (trusted_certs == null && config.trusted_certs == null)) return true;
            
			// One list null and the other present counts as different, even if the present one is
			// empty.
			if(trusted_certs == null || config.trusted_certs == null || trusted_certs.size() != config.trusted_certs.size()) return false;
			
			Enumeration e = trusted_certs.elements();
			// every trusted certificate must also be trusted by the other configuration
			while(e.hasMoreElements())
			{
				Object cert = e.nextElement();
				Enumeration e2 = config.trusted_certs.elements();
                boolean found = false;
				while(e2.hasMoreElements()) {
					// Membership uses ExternalCertificate.equals, which needs an exact name,
					// serial and case-sensitive signature match. This is stricter than
					// isEquivalentTo.
					if(e2.nextElement().equals(cert)) found = true;
                }
                if(!found) return false;
			}
			return true;
        }
    }

    /**
     * Identifying information about external certificates.
     */
    public static class ExternalCertificate
    {
        /** Certificate name */
        String certificate;
        /** Certificate serial number */
        BigInteger serial_number;
        /** Certificate signature (represented as a hexadecimal string) */
        String signature;

        /**
         * Creates an ExternalCertificate instance to represent the details of a certificate.
         *
         * @param certificate the certificate name.
         * @param serial_number the certificate serial number.
         * @param sig_bytes the certificate signature.
         */
        public ExternalCertificate(String certificate, BigInteger serial_number, byte[] sig_bytes)
        {
            this.certificate = certificate;
            this.serial_number = serial_number;
            signature = bytesToString(sig_bytes);
        }

        /**
         * Creates an ExternalCertificate instance to represent the details of a certificate.
         *
         * @param certificate the certificate name.
         * @param serial_number the certificate serial number.
         * @param signature the certificate signature.
         */
        public ExternalCertificate(String certificate, BigInteger serial_number, String signature)
        {
            this.certificate = certificate;
            this.serial_number = serial_number;
            this.signature = signature;
        }

        /**
         * Creates an ExternalCertificate instance to represent the current details
         * of the currently tracked certificate. The SQL result set must contain
         * the fields in the order specified by {@link #createSQLQuery createSQLQuery} method.
         *
         * @param rs the SQL ResultSet containing the details of the certificate to extract.
         * @exception SQLException Thrown if there was a database error encountered.
         */
        ExternalCertificate(ResultSet rs)
            throws SQLException
        {
            // The column order must match createSQLQuery: name, serial number, signature.
            certificate = rs.getString(1);
            // The serial is read as a string and parsed as a decimal BigInteger. A non-numeric
            // value is rethrown as SQLException, so loadSSLConfiguration reports it like a
            // database error.
            String sn_str = rs.getString(2);
            signature= rs.getString(3);
            try {
                serial_number = new BigInteger(sn_str);
            } catch(NumberFormatException e) {
                throw new SQLException("'"+sn_str+"' is an invalid serial number");
            }
        }

        /**
         * Gets the name of this certificate.
         * @return the name of this certificate.
         */
        String getName()
        {
            return certificate;
        }

        /**
         * Determines whether this ExternalCertificate object represents the same certificate as the given one.
         *
         * @param cert the cert to compare with.
         * @return true if the represented certificate is the same as the given one, false otherwise.
         */
        boolean isEquivalentTo( X509Certificate cert )
        {
            // Two certificates count as the same when their serial numbers leave the same
            // remainder modulo SERIAL_NUMBER_MODULUS and their hex signatures match. Higher-order
            // serial digits beyond the modulus are ignored, so two serials that differ only above
            // it are treated as one certificate.
            BigInteger serial_number = cert.getSerialNumber();
            byte[] sig_bytes = cert.getSignature();
            String signature = bytesToString(sig_bytes);

            // two certificates are equivalent if their serial numbers match modulo SERIAL_NUMBER_MODULUS and their signatures match
            if( this.serial_number.mod(SERIAL_NUMBER_MODULUS).equals(serial_number.mod(SERIAL_NUMBER_MODULUS)) &&
                this.signature.equalsIgnoreCase(signature) )
            {
                return true;
            }
            return false;
        }

        /**
         * Compares this ExternalCertificate instance with the given ExternalCertificate instance.
         * @return true if the two instances represent the same certificate.
         */
        @Override
        public boolean equals(Object other)
        {
            if(!(other instanceof ExternalCertificate)) return false;
            ExternalCertificate ec = (ExternalCertificate)other;
            if(ec == null) return false;
            // Name, serial and signature must all be non-null for equals and hashCode. Unlike
            // isEquivalentTo, the serial and signature must match exactly, including case.
            if(!certificate.equals(ec.certificate)) return false;
            if(!serial_number.equals(ec.serial_number)) return false;
            if(!signature.equals(ec.signature)) return false;
            return true;
        }
        /**
         * The hashcode for this object is obtained by XOR-ing the hash codes of the certificate, serial number and signature.
         * @return the hashcode for this object.
         */
        @Override
        public int hashCode()
        {
            // This uses the same three fields as equals, so equal instances hash alike as
            // Hashtable requires.
            return certificate.hashCode() ^ serial_number.hashCode() ^ signature.hashCode();
        }
        /**
         * Creates a select SQL statement that should be used to obtain the details of this certificate from the database.
         * <p>
         * The SQL select statement will return 3 fields per certificate in the following order: <br>
         * <br> name of certificate
         * <br> certificate serial number
         * <br> certificate signature as a hexadecimal string
         *
         * @return a SQL select statement to executable on a <code>JdbcManager</code> connection object.
         */
        static String createSQLQuery()
        {
            return
                "select external_certificate,serial_number,signature from pki_external_certs";
        }
        private static String bytesToString( byte[] bytes )
        {
            if(bytes == null || bytes.length == 0) return "";

            int length = bytes.length;
            StringBuffer hex_str = new StringBuffer( 2*length );

            for(int cur_byte=0; cur_byte < length; ++cur_byte)
            {
                // The byte is masked before shifting because Java bytes are signed. For example,
                // byte -1 (0xFF) gives hi 15 and lo 15, which append "FF" rather than a
                // sign-extended value.
                int hi = (bytes[cur_byte] & 0xF0)>>4;
                int lo = bytes[cur_byte] & 0x0F;
                // Digits 10 to 15 map to 'A' to 'F', so the output is always upper-case, two
                // characters per byte. For example, 0x0A becomes "0A".
                hex_str.append( new Character((char)(hi>9 ? ('A'+ (hi-10)) : ('0'+hi))) );
                hex_str.append( new Character((char)(lo>9 ? ('A'+ (lo-10)) : ('0'+lo))) );
            }
            return hex_str.toString();
        }
    }

    /**
     * The class to use to represent an SSL Session.
     */
    public static class Session
    {
        iaik.security.ssl.Session session;
        /**
         * Creates an SSLManager.Session object.
         * @param session the IAIK SSL session to use.
         */
        Session( iaik.security.ssl.Session session )
        {
            this.session = session;
        }

        /**
         * Returns the session ID for the session.
         * <p>See {@link iaik.security.ssl.Session#getID Session.getID()}
         */
        public Object getID()
        {
            if (session == null) return null;
            return( session.getID());
        }

        /**
         * Returns the session creation time (if available) in milliseconds.
         * <p>See {@link iaik.security.ssl.Session#getCreationTime Session.getCreationTime()}
         */
        public long getCreationTime()
        {
            // -1 stands for no underlying session, as does -1 from getVersion.
            if (session == null) return -1 ;
            return( session.getCreationTime());
        }

        /**
         * Returns the peer certificate chain, if available.
         * <p>See {@link iaik.security.ssl.Session#getPeerCertificateChain Session.getPeerCertificateChain()}
         */
        public X509Certificate[] getPeerCertificateChain()
        {
            if (session == null) return null;
            return( session.getPeerCertificateChain());
        }

        /**
         * Returns the master secret of the session.
         * <p>See {@link iaik.security.ssl.Session#getMasterSecret Session.getMasterSecret()}
         */
        public byte[] getMasterSecret()
        {
            if (session == null) return null ;
            return( session.getMasterSecret());
        }

        /**
          * Returns the version of the SSL/TLS protocol used for this session.
          * <p>See {@link iaik.security.ssl.Session#getVersion Session.getVersion()}
          */
        public int getVersion()
        {
            if (session == null) return -1 ;
            return( session.getVersion());
        }

        /**
          * Returns true, if the session has not been invalidated yet.
          * <p>See {@link iaik.security.ssl.Session#isValid Session.isValid()}
          */
        public boolean isValid()
        {
            if (session == null) return false ;
            return( session.isValid());
        }

        /**
         * Invalidates this session.
         * <p>See {@link iaik.security.ssl.Session#invalidate Session.invalidate()}
         */
        public void invalidate()
        {
            if(session != null) session.invalidate();
        }

        /**
         * Returns a String representation of this session.
         * <p>See {@link iaik.security.ssl.Session#toString Session.toString()}
         */
        @Override
        public String toString()
        {
            if (session == null) return( "(null)");
            return( session.toString());
        }
        private iaik.security.ssl.Session getSession()
        {
            return this.session;
        }
    }
    /**
     * An SSL Configuration
     */
    public static class SSLConfig
    {
        private Hashtable post_ssl_saps = null;
        private Hashtable external_certs = null;
        private Vector ca_certs = null;
        private LinkedHashMap<String, CipherSuite> enabled_ciphers = null;

        /**
         * Creates an SSLConfig object.
         */
        SSLConfig(){}

        /**
         * Creates an SSLConfig object with the given information.
         * @param post_ssl_saps A Hashtable instance mapping sap names to a SSLManager.Config instance for that sap.
         * @param external_certs A Hashtable instance mapping certificate names to SSLManager.ExternalCertificate instances.
         * @param ca_certs A Vector of CA certificates.
         * @param enabled_ciphers A list of enabled cipher suites
         */
        SSLConfig(Hashtable post_ssl_saps, Hashtable external_certs, Vector ca_certs, LinkedHashMap<String, CipherSuite> enabled_ciphers){
            // References are stored as given, so the caller's tables stay shared with this
            // configuration.
            this.post_ssl_saps = post_ssl_saps;
            this.external_certs = external_certs;
            this.ca_certs = ca_certs;
            this.enabled_ciphers = enabled_ciphers;
        }

        /**
         * Gets the SSL configuration for the named Sap.
         * @param sap_name The name of the Sap the configuration for which is to be got.
         * @return the named Sap's SSL configuration or null if the Sap is not in the current configuration.
         */
        public Config getSapSSLConfig(String sap_name)
        {
            // Only this accessor tolerates the null table left by the no-argument constructor.
            // removeSap and putSap need a non-null table.
            if(post_ssl_saps == null) return null;
            else return (Config)post_ssl_saps.get(sap_name);
        }

        /**
         * Gets a list of configured SSL saps.
         * @return a list of the currently configured SSL saps.
         */
        public Hashtable getPostSSLSaps()
        {
            // This returns the live table, not a copy. activateSSLConfiguration adopts it
            // directly, so later putSap and removeSap calls are seen by SSLManager.
            return post_ssl_saps;
        }

        /**
         * Removes the sap matching the given sap name.
         * @param sap_name the name of the sap to remove.
         */
        public void removeSap(String sap_name)
        {
            post_ssl_saps.remove(sap_name);
        }

        /**
         * Stores the given configuration for the given sap.
         * @param sap_name the name of the sap.
         * @param config the SSL configuration.
         */
        public void putSap(String sap_name, Config config)
        {
            post_ssl_saps.put(sap_name, config);
        }
        
        /**
         * Sets the enabled cipher suites.
         * @param enabled_ciphers the enabled cipher suites keyed by name
         */
        public void setEnabledCipherSuites(LinkedHashMap<String, CipherSuite> enabled_ciphers) {
            this.enabled_ciphers = enabled_ciphers;
        }

        /**
         * Gets the enabled cipher suites.
         * @return the enabled cipher suites keyed by name, or null if not yet loaded
         */
        public LinkedHashMap<String, CipherSuite> getEnabledCiphers() {
            // Null means not yet loaded. SSLManager uses that to decide whether to query the
            // database.
            return this.enabled_ciphers;
        }
    }
}
