/*
 * Implements the certificate manager's operations on a password-protected KeyStore file and on
 * database tables that must stay in step with it. processCommand splits a pipe-delimited request
 * and dispatches it to a process…Command handler. The handler parses parameters, calls the store,
 * delete, load or CSR helpers, and replies through the IEndpoint with a result or with text
 * prefixed "ERR". Writes pair a database change with a transactional KeyStore change, and one side
 * is withheld or undone when the other fails. Four static caches are filled lazily from the
 * KeyStore and updated or evicted by the handlers; init must run first. Failures are reported as
 * events through recordEvent, and most methods return null or false rather than throwing.
 */
package belvidor.realtime.apps.certmgr;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import iaik.pkcs.PKCS7CertList;
import iaik.pkcs.PKCSParsingException;
import iaik.pkcs.pkcs10.CertificateRequest;
import iaik.pkcs.pkcs8.PrivateKeyInfo;
import iaik.security.ssl.KeyAndCert;
import iaik.utils.ASN1InputStream;
import iaik.utils.Base64OutputStream;
import iaik.x509.ChainVerifier;
import iaik.x509.PublicKeyInfo;
import iaik.x509.SimpleChainVerifier;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.BasicConstraints;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import belvidor.realtime.apps.certmgr.crypto.CryptoCfgManager;
import belvidor.realtime.apps.certmgr.crypto.PkiKeyPair;
import belvidor.realtime.apps.certmgr.crypto.PkiPublicKey;
import belvidor.realtime.sdk.SimpleVersion;
import belvidor.realtime.sdk.crypto.EPkiSignatureAlgo;
import belvidor.realtime.sdk.crypto.EPkiSignatureHashAlgo;
import belvidor.realtime.sdk.crypto.PkiPrivateKey;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CertificateChainContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.CertificateValidationError;
import belvidor.realtime.sdk.eventrecorder.events.CmsEntryInconsistencyEncounteredInDb;
import belvidor.realtime.sdk.eventrecorder.events.CmsEntryInconsistencyEncounteredInKeyStore;
import belvidor.realtime.sdk.eventrecorder.events.CmsEntryNotFound;
import belvidor.realtime.sdk.eventrecorder.events.CmsFailedToCleanupKeyStoreOperation;
import belvidor.realtime.sdk.eventrecorder.events.CmsFailedToGenerateCsr;
import belvidor.realtime.sdk.eventrecorder.events.CmsFailedToGenerateKeypair;
import belvidor.realtime.sdk.eventrecorder.events.CmsFailedToParseCertificate;
import belvidor.realtime.sdk.eventrecorder.events.CmsFailedToParseCertificateChain;
import belvidor.realtime.sdk.eventrecorder.events.CmsFailedToRemoveEntry;
import belvidor.realtime.sdk.eventrecorder.events.CmsFailedToRetrieveCaRootCertificate;
import belvidor.realtime.sdk.eventrecorder.events.CmsFailedToRetrieveKeyandcert;
import belvidor.realtime.sdk.eventrecorder.events.CmsFailedToRetrieveLocalCertificate;
import belvidor.realtime.sdk.eventrecorder.events.CmsFailedToStoreCertificate;
import belvidor.realtime.sdk.eventrecorder.events.CmsFailedToStoreCertificateChain;
import belvidor.realtime.sdk.eventrecorder.events.CmsFailedToSyncDbToKeystore;
import belvidor.realtime.sdk.eventrecorder.events.CmsHardwareEntryInconsistencyEncounteredInDb;
import belvidor.realtime.sdk.eventrecorder.events.CmsInternalError;
import belvidor.realtime.sdk.eventrecorder.events.CmsUnexpectedException;
import belvidor.realtime.sdk.eventrecorder.events.CmsUsingDefaultSignatureHashAlgorithm;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.security.AuditKeyStore;
import belvidor.realtime.sdk.security.KeyStoreManager;
import belvidor.realtime.sdk.security.TranAuditKeyStore;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * This class provides the implementation of the majority of features provided in the Certificate Manager.
 */
class CertificateTools
{
    /* Contains each of the commands that may be sent to the certificate manager */
    public static class Command
    {
        /**
         * Commands are matched case-insensitively against the first '|'-separated token of a
         * request, so "make csr" selects MAKE_CSR as well.
         */
        public static final String MAKE_KEYPAIR = "MAKE KEYPAIR";
        public static final String MAKE_CSR = "MAKE CSR";
        public static final String LOAD_LOCAL_CERT = "LOAD LOCAL CERT";
        public static final String EXTRACT_LOCAL_CERT = "EXTRACT LOCAL CERT";
        public static final String LOAD_EXTERNAL_CERT = "LOAD EXTERNAL CERT";
        public static final String LOAD_CA_CERT = "LOAD CA CERT";
        public static final String DELETE_LOCAL_CERT = "DELETE LOCAL CERT";
        /**
         * DELETE LEGACY EXTERNAL CERT only removes a database row, because CertificateType.Legacy
         * is marked as not stored in the KeyStore.
         */
        public static final String DELETE_LEGACY_EXTERNAL_CERT = "DELETE LEGACY EXTERNAL CERT";
        public static final String DELETE_EXTERNAL_CERT = "DELETE EXTERNAL CERT";
        public static final String DELETE_CA_CERT = "DELETE CA CERT";
        /**
         * REFRESH does no work here; processCommand just answers "OK" and returns false.
         */
        public static final String REFRESH = "REFRESH";
    }

    /* The modulus to apply to certificate serial numbers (21 digits) */
    private static final BigInteger SERIAL_NUMBER_MODULUS = new BigInteger(Pack.resize("1", 21, '0', true));
    /* Holds a reference to the placeholder hardware-based private key (used for hardware-based certificates) */
    private static PrivateKey placeholder_hw_private_key;

    /* Holds the full path to the KeyStore file */
    private static String keystore_path;
    /* Holds the KeyStore file name, without any path elements */
    private static String keystore_name;

    /* Holds the ApplicationContext that provides the name of the CertificateManager process */
    private static ApplicationContext app_context;

    /**
     * Cached result of getSignatureHashAlgorithm. It is null until the first call and afterwards
     * holds SHA_1 or SHA_256 for the life of the process.
     */
    private static EPkiSignatureHashAlgo sig_hash_algo = null;
    /**
     * The property value is read as an ordinal of EPkiSignatureHashAlgo, not as an algorithm name.
     * An unparseable or unsupported value falls back to SHA_1 and records an event.
     */
    protected static final String SIG_HASH_ALGO_PROP = "belvidor.certmgr.signature_hash_algorithm";


    /**
     * Records the details of a local certificate.
     */
    public static class LocalCertificateEntry
    {
        /**
         * Type values are flags that are added together. getCertificateTypeFromAlgorithm gives RSA
         * 1 + 2 = 3 (signing and encryption) and DSA 1, and uses 0 for any other algorithm name.
         */
        public static final int TYPE_SIGNING = 1;
        public static final int TYPE_ENCRYPTION = 2;

        public String name;
        public boolean ca_signed;
        public int type;
        public boolean hardware_based;
        
        public LocalCertificateEntry(String name, boolean ca_signed, int type, boolean hardware_based)
        {
            this.name = name;
            this.ca_signed = ca_signed;
            this.type = type;
            this.hardware_based = hardware_based;
        }
    }
    
    
    /**
     * Contains the set of algorithms that may be utilized in key pair creation.
     */
    private static class Algorithm
    {
        /**
         * Compared case-sensitively in getCertificateTypeFromAlgorithm, so "rsa" maps to
         * certificate type 0.
         */
        private static final String RSA = "RSA";
        private static final String DSA = "DSA";
    }

    /* Caches containing loaded certificates */
    private static AuditedCache<X509Certificate> certs;
    /**
     * certs holds single certificates of any kind, keys_and_certs holds local entries (private key
     * plus chain), and CA_certs and external_certs hold the trusted sets used for chain building.
     * All are keyed by alias. init and clearCaches replace every instance, so a reference held
     * across those calls points at a discarded cache.
     */
    private static AuditedCache<KeyAndCert> keys_and_certs;    
    private static AuditedCache<X509Certificate> CA_certs;
    private static AuditedCache<X509Certificate> external_certs;

    /**
     * The static initializer installs the default security provider and registers its version.
     */
    static
    {
        // app_context stays null when the process has no name; recordEvent then sends events
        // without an ApplicationContext.
        if (App.getName() != null)
        {
            app_context = new ApplicationContext(App.getName());
        }

        try
        {
            // Failures to install the provider only record events. Class initialisation still
            // completes, so later provider lookups by name are where the problem surfaces.
            Provider provider = KeyStoreManager.initialiseDefaultProvider();
            // The provider's version number becomes the registered version string. For example, a
            // version of 5.0 is registered as "v5.0" under the provider name followed by " JCE
            // Provider".
            String provider_ver = "v" + String.valueOf(provider.getVersion());
            String provider_name = provider.getName();
            provider_name = provider_name + " JCE Provider";
            
            SimpleVersion obj = new SimpleVersion(provider_ver);
            obj.register(provider_name);
        }
        catch (ClassNotFoundException e)
        {
            recordEvent(new CmsInternalError(new AContext[] { new ExceptionContext(e) }, new String[] { "iaik.security.provider.IAIK not found" }));
        } 
        catch (InstantiationException e)
        {
            recordEvent(new CmsInternalError(new AContext[] { new ExceptionContext(e) }, new String[] { "iaik.security.provider.IAIK could not be added as a CSP." }));
        } 
        catch (IllegalAccessException e)
        {
            recordEvent(new CmsInternalError(new AContext[] { new ExceptionContext(e) }, new String[] { "iaik.security.provider.IAIK - IllegalAccessException" }));
        } 
    }
    
    /**
     * Initializes the CertificateTools with the default settings.
     * @param keystore_path the full path to the KeyStore file
     */
    static void init(String keystore_path)
    {
        // keystore_path must be set before verifyKeyStoreExists and loadKeyStore run, because both
        // open this file directly.
        CertificateTools.keystore_path = keystore_path;
        
        // Extract the file name from the canonical path for additional contextual information
        int index = keystore_path.lastIndexOf(File.separator);
        // With '/' as the separator, "/data/ks/main.ks" gives keystore_name "main.ks". A path with
        // no separator, or one that ends with the separator, leaves keystore_name unchanged, which
        // is null on the first call.
        if (index != -1 && index < (keystore_path.length() - 1))
        {
            keystore_name = keystore_path.substring(index + 1);
        }
                        
        // Runs before the caches are created. It may write an empty KeyStore file at
        // keystore_path, so later loads find a file.
        CertificateTools.verifyKeyStoreExists();

        // Each cache is labelled with the KeyStore name and a description of its entries;
        // keys_and_certs is the one labelled as holding certificate chains.
        certs = new AuditedCache<X509Certificate>(keystore_name, "certificate");
        keys_and_certs = new AuditedCache<KeyAndCert>(keystore_name, "certificate chain");
        CA_certs = new AuditedCache<X509Certificate>(keystore_name, "certificate");
        external_certs = new AuditedCache<X509Certificate>(keystore_name, "certificate");
        
        // The caches are registered under fixed names; clearCaches registers its new instances
        // under the same names.
        CollectionRegistry.getInstance().registerCollection("CertificateTools.certs", certs);
        CollectionRegistry.getInstance().registerCollection("CertificateTools.keys_and_certs", keys_and_certs);
        CollectionRegistry.getInstance().registerCollection("CertificateTools.CA_certs", CA_certs);
        CollectionRegistry.getInstance().registerCollection("CertificateTools.external_certs", external_certs);
    }
    
    /**
     * Clears certificate caches.
     */
    static void clearCaches()
    {
        // The instances are replaced rather than emptied. getCACertificates and
        // getExternalCertificates therefore see empty caches and reload from the KeyStore and
        // database on their next call. getCertificate and getKeyAndCert reread entries on demand.
        certs = new AuditedCache<X509Certificate>(keystore_name, "certificate");
        keys_and_certs = new AuditedCache<KeyAndCert>(keystore_name, "certificate chain");
        CA_certs = new AuditedCache<X509Certificate>(keystore_name, "certificate");
        external_certs = new AuditedCache<X509Certificate>(keystore_name, "certificate");
        
        // The registry is handed the new instances under the same keys used by init.
        CollectionRegistry.getInstance().registerCollection("CertificateTools.certs", certs);
        CollectionRegistry.getInstance().registerCollection("CertificateTools.keys_and_certs", keys_and_certs);
        CollectionRegistry.getInstance().registerCollection("CertificateTools.CA_certs", CA_certs);
        CollectionRegistry.getInstance().registerCollection("CertificateTools.external_certs", external_certs);
    }

	/** 
	 * Given a leaf certificate 'cert', this method builds an ordered array of
	 * X509Certificates, beginning with the leaf and ordered up the hierarchy
	 * all the way to the Root Certificate.
	 * If no trusted certificates have been loaded, or the chain cannot be built,
	 * an Exception is thrown.
	 * @param cert a leaf certificate to build the certificate chain for
	 */
    static Certificate[] buildCertChain(X509Certificate cert) throws CertificateException
    {
        Certificate[] ordered_chain = null;
        SimpleChainVerifier cv = new SimpleChainVerifier();

        // getTrustedCertificates may trigger the lazy load of the CA and external caches, so this
        // call can read both the database and the KeyStore file.
        List<X509Certificate> trusted_certs_list = getTrustedCertificates();  
        // This check comes before the self-issued shortcut, so even a self-issued certificate is
        // rejected while no trusted certificates are loaded.
        if (trusted_certs_list.size() == 0)
        {
        	throw new CertificateException("No certificates have been loaded into the system");
        }

        // A certificate whose issuer equals its subject is returned alone after only a
        // validity-period check; its signature is not verified against anything here.
        if (cert.getIssuerDN().equals(cert.getSubjectDN()))
        {
        	try
        	{
        		cert.checkValidity();
        	}
        	catch (CertificateException ce) 
        	{
        		// The validity failure is rethrown as a new CertificateException with the original
        		// as its cause.
        		throw new CertificateException(ce);
        	}
            return new X509Certificate[] { cert };
        }

        // toArray fills the presized array in getTrustedCertificates order: CA root certificates
        // first, then external ones.
        X509Certificate[] trusted_certs = new X509Certificate[trusted_certs_list.size()];
        trusted_certs = trusted_certs_list.toArray(trusted_certs);        
        
        // Order certificate chain
        ordered_chain = ChainVerifier.orderCertificateChain(cert, trusted_certs);

        // Only a result of two or more certificates goes through verifyChain; a one-element result
        // is returned as it is.
        if (ordered_chain.length > 1)
        {
	        // Verify certificate chain
	        cv.verifyChain((X509Certificate[]) ordered_chain, false);
        }
        
        return ordered_chain;
    }

	/**
	 * Restricts certificate chains to only 1 leaf and at least one certificate.
	 * @param certs the certificate chain to check
	 */
    static boolean checkValidationRequest(Certificate[] certs) throws CertificateException
    {
        // A null array is reported and rejected. An empty array finds no leaves but does not have
        // length 1, so it is accepted.
        if (certs == null)
        {
            recordEvent(new CertificateValidationError(new AContext[] { }, new String[] { "An empty certificate chain cannot be validated" }));
            return false;
        }

        // A leaf is any certificate with no BasicConstraints extension, or one whose CA flag is
        // false.
        int leaves_count = 0;

        for (int i = 0; i < certs.length; i++)
        {
            // A certificate whose extension cannot be parsed is neither counted as a leaf nor
            // rejected; the loop moves on to the next one.
            try
            {
                // The cast assumes every supplied object is an IAIK certificate, because
                // getExtension is used to read BasicConstraints.
                iaik.x509.X509Certificate cert = (iaik.x509.X509Certificate) certs[i];
                BasicConstraints cert_ba = (BasicConstraints) cert.getExtension(BasicConstraints.oid);
                
                // For a chain of leaf, intermediate CA and root CA, the count reaches 1 and the
                // request passes. A second non-CA certificate raises the count to 2 and returns
                // false at once, after recording the whole chain in the event.
                if (cert_ba == null || !cert_ba.ca())
                {
                    // Leaf certificate found
                    if (++leaves_count > 1)
                    {
                        recordEvent(new CertificateValidationError(new AContext[] { new CertificateChainContext((iaik.x509.X509Certificate[]) certs) }, new String[] { "More than 1 leaf certificates contained within chain" }));

                        return false;
                    }
                }
            } 
            catch (X509ExtensionInitException e)
            {
                // The extension could not be parsed; skip this certificate
            }            
        }
        
        // Zero leaves is rejected only for a single certificate. A chain of two CA certificates
        // with no leaf returns true.
        if (leaves_count == 0 && certs.length == 1)
        {
            recordEvent(new CertificateValidationError(new AContext[] { }, new String[] { "The request to validate has no leaf certificates" }));
            
            return false;
        }

        return true;
    }

	/** 
	 * Given a certificate chain 'certs', this method builds an ordered array of
	 * X509Certificates, beginning with the leaf and ordered up the hierarchy
	 * all the way to the Root Certificate.
	 * If no leaf certificate is found within 'certs', an Exception is thrown.
	 * @param certs the certificate chain to order
	 */
    static Certificate[] constructOrderedCertificateChain(Certificate[] certs) throws CertificateException
    {
        SimpleChainVerifier cv = new SimpleChainVerifier();
        Certificate[] ordered_chain;

        // Find leaf certificate
        Certificate leaf_cert = null;
        BasicConstraints cert_ba = null;
        
        // Only the first leaf in array order is used. This method does not call
        // checkValidationRequest, which is what limits a chain to one leaf.
        for (int i = 0; i < certs.length; i++)
        {
	        try
	        {
	            // cert_ba is reassigned for each certificate. An unparseable extension skips that
	            // certificate, so it cannot be chosen as the leaf.
	            cert_ba = (BasicConstraints) ((iaik.x509.X509Certificate) certs[i]).getExtension(BasicConstraints.oid);
	            if (cert_ba == null || !cert_ba.ca())
	            {
	                // Leaf certificate found
	                leaf_cert = certs[i];
	                break;
	            }
	        }
	        catch (X509ExtensionInitException e)
	        {
	            // The extension could not be parsed; skip this certificate
	        }
        }

        // With no leaf, for example an array holding only a root CA, the call fails before any
        // trusted certificates are read.
        if (leaf_cert == null)
        {
        	throw new CertificateException("This chain contains no leaf certificates.");
        }

        try
        {
        	// The array cast depends on the runtime type of certs. Both branches of
        	// loadCertificateChain return X509Certificate arrays, which satisfy it.
        	ordered_chain = ChainVerifier.orderCertificateChain((X509Certificate) leaf_cert, (X509Certificate[]) certs);
        }
        catch (CertificateException e)
        {
        	// We could not order the chain - try reconstructing by adding the local trusted certificates,
        	// before giving up.
            List<X509Certificate> trusted_certs_list = getTrustedCertificates();  
            // With no trusted certificates there is nothing to add, so the first ordering failure
            // is rethrown wrapped in CertificateValidationException.
            if (trusted_certs_list.size() == 0)
            {
            	throw new CertificateValidationException(e);
            }

            X509Certificate[] trusted_certs = new X509Certificate[trusted_certs_list.size()];
            trusted_certs = trusted_certs_list.toArray(trusted_certs);

            // Pool the supplied certificates followed by the trusted certificates
            int pool_size = trusted_certs.length + certs.length;
            // The pool holds the supplied certificates first, then the trusted ones. For example,
            // three supplied and two trusted certificates give a pool of 5, with the supplied ones
            // at indexes 0 to 2 and the trusted ones at 3 and 4.
            X509Certificate[] cert_pool = new X509Certificate[pool_size];

            // Copying from a Certificate[] into an X509Certificate[] checks each element at run
            // time; a non-X509 element throws ArrayStoreException.
            System.arraycopy(certs, 0, cert_pool, 0, certs.length);
            System.arraycopy(trusted_certs, 0, cert_pool, certs.length, trusted_certs.length);

	        try
	        {
	        	// A failure on the enlarged pool is final and is wrapped in
	        	// CertificateValidationException.
	        	ordered_chain = ChainVerifier.orderCertificateChain((X509Certificate) leaf_cert, cert_pool);
	        }
	        catch (CertificateException ex)
	        {
	        	throw new CertificateValidationException(ex);
	        }
        }
                
        // Verify certificate chain
        cv.verifyChain((X509Certificate[]) ordered_chain, false);
        
        // Unlike buildCertChain, verifyChain has already run on the ordered result whatever its
        // length, so a single-certificate result is checked as well. A verification failure
        // propagates to the caller as a CertificateException.
        return ordered_chain;
    }

    //
    // METHODS PROVIDING THE USER REQUESTED FEATURES
    // 
    
    /**
     * Creates a Certificate Signing Request (CSR).
     * @param alias the name of a local certificate, used to extract the public key
     * and then to sign the CSR.
     * @param attribs the DN elements as a string array.
     *        e.g. [0] = "CN=Surname"
     * @param hardware_based indicates whether the system should use a software based or
     *        hardware based algorithm for the CSR signing.
     */
    static byte[] createCSR(String alias, String[] attribs, boolean hardware_based)
    {
        // Get certificate/pvt key from crypto lib
        KeyAndCert kac = getKeyAndCert(alias);
        // getKeyAndCert records an event on each path that returns null, so this returns null
        // without adding another event.
        if (kac == null)
        {
            return null;
        }
        
        try
        {
            // Extract the public key for the CERT from the cert
            X509Certificate[] chain = kac.getCertificateChain();
            // The request carries the public key of the first chain element, which is the
            // certificate stored for this alias.
            PublicKey ku = chain[0].getPublicKey();
        
            // Create the subject name
            Name subject = new Name();

            // Each attribute is "KEY=value", and the key is compared exactly with the short names
            // of seven supported OIDs. For example, "CN=Server1" adds a common name and
            // "O=Example" an organization. Any other key is skipped without an event. RDNs are
            // added in the order given.
            for (int i = 0; i < attribs.length; i++)
            {
                Vector pair = Convert.split(attribs[i], '=');

                String key = (String) pair.elementAt(0);
                String value = (String) pair.elementAt(1);
                
                if (key.equals(ObjectID.commonName.getShortName()))
                {
                    subject.addRDN(ObjectID.commonName, value);
                } 
                else if (key.equals(ObjectID.country.getShortName()))
                {
                    subject.addRDN(ObjectID.country, value);
                } 
                else if (key.equals(ObjectID.emailAddress.getShortName()))
                {
                    subject.addRDN(ObjectID.emailAddress, value);
                } 
                else if (key.equals(ObjectID.locality.getShortName()))
                {
                    subject.addRDN(ObjectID.locality, value);
                } 
                else if (key.equals(ObjectID.organization.getShortName()))
                {
                    subject.addRDN(ObjectID.organization, value);
                } 
                else if (key.equals(ObjectID.organizationalUnit.getShortName()))
                {
                    subject.addRDN(ObjectID.organizationalUnit, value);
                }
                else if (key.equals(ObjectID.stateOrProvince.getShortName()))
                {
                    subject.addRDN(ObjectID.stateOrProvince, value);
                }
            }

            // The request is built unsigned; exactly one of the two branches below supplies its
            // signature.
            CertificateRequest csr = new CertificateRequest(ku, subject);

            if (!hardware_based)
            {
                // Software keys sign with the private key read from the KeyStore, using the
                // algorithm ID from getSignatureHashAlgorithmID.
                csr.sign(getSignatureHashAlgorithmID(),  kac.getPrivateKey());
            }
            else
            {
                // For hardware keys, the KeyStore entry made by createAndStoreKeyPair holds the
                // key from getPlaceholderPrivateKey. The signature is therefore produced by the
                // PkiPrivateKey registered under the same alias, over the encoded request info, as
                // RSA PKCS#1 v1.5 with the configured hash. It is then attached with the matching
                // algorithm ID.
                CryptoCfgManager crypto_cfg_mgr = CryptoCfgManager.getInstance();
                PkiPrivateKey pki_priv_key = crypto_cfg_mgr.getPrivateKey(alias);
                byte[] signature_value = pki_priv_key.generateSignature(csr.getCertificateRequestInfo(), EPkiSignatureAlgo.RSA_PKCS1_V1_5, getSignatureHashAlgorithm());
                csr.setSignature(getSignatureHashAlgorithmID(), signature_value);
            }

            byte csr_bytes[] = csr.toByteArray();

            // Base64 encode the CSR
            try
            {
                // The PrintStream and the Base64 stream both write into the same buffer. The
                // Base64 stream is flushed before the next println, so the encoded body lands
                // between the BEGIN and END lines in order.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                Base64OutputStream b64os = new Base64OutputStream(bos);
                PrintStream ps = new PrintStream(bos);

                ps.println("-----BEGIN CERTIFICATE REQUEST-----");
                b64os.write(csr_bytes, 0, csr_bytes.length);
                b64os.flush();
                ps.println();
                ps.println("-----END CERTIFICATE REQUEST-----");
                
                csr_bytes = bos.toByteArray();
            } 
            catch (Exception e)
            {
                // Encoding failures get their own internal-error event, separate from the signing
                // failures handled below.
                recordEvent(new CmsInternalError(new AContext[] { new ExceptionContext(e) }, new String[] { "Base64 conversion failed", e.getMessage() }));
                
                return null;
            }
            
            return csr_bytes;
        } 
        catch (InvalidKeyException e) 
        {
            recordEvent(new CmsFailedToGenerateCsr(new AContext[] { new ExceptionContext(e) }, new String[] { alias, "The key specified is invalid", e.getMessage() }));
            
            return null;
        } 
        catch (NoSuchAlgorithmException e)
        {
            recordEvent(new CmsFailedToGenerateCsr(new AContext[] { new ExceptionContext(e) }, new String[] { alias, "The signature algorithm specified is invalid", e.getMessage() }));
            
            return null;
        }
        catch (Throwable e)
        {
            // Any other failure, such as an error from the hardware signing path, is reported as
            // unexpected and yields null.
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));

            return null;
        }
    }

    /**
     * Processes commands sent to the certificate manager.
     * @param cmd_data the full data of the command, with no parsing applied
     * @param ep the IEndpoint from where the command was received
     */
    static boolean processCommand(byte[] cmd_data, IEndpoint ep)
    {
        Vector<String> param_list = new Vector<String>();
        // The bytes are decoded with the platform default charset and split on '|'.
        // StringTokenizer drops empty fields, so "MAKE CSR|k1||CN=A" yields the parameters ["k1",
        // "CN=A"].
        StringTokenizer st = new StringTokenizer(new String(cmd_data), "|");
        String command = null;
        String[] parameters = null;

        try {
	        // Empty input, or input made only of '|' characters, has no first token and is
	        // answered with a format error.
	        command = st.nextToken();
	        while (st.hasMoreTokens()) {
	            param_list.addElement(st.nextToken());
	        } 
        }
        catch (NoSuchElementException e)
        {
        	ep.send("ERRParameter format error.".getBytes());
        	return false;
        }

        // For example, "LOAD CA CERT|root1|<data>|0" gives the command "LOAD CA CERT" and the
        // parameters ["root1", "<data>", "0"].
        parameters = new String[param_list.size()];
        param_list.copyInto(parameters);
        
        // Returns true only when a handler changed stored state: a key pair made, a certificate
        // loaded or an entry deleted. REFRESH, EXTRACT LOCAL CERT, MAKE CSR and every error path
        // return false, even when a reply was sent.
        if (command.equalsIgnoreCase(Command.REFRESH))
        {
            ep.send("OK".getBytes());
            return false;
        }
        else if (command.equalsIgnoreCase(Command.MAKE_KEYPAIR))
        {
            return processMakeKeyPairCommand(ep, parameters);        
        }
        else if (command.equalsIgnoreCase(Command.MAKE_CSR))
        {
            return processMakeCSRCommand(ep, parameters);
        }
        else if (command.equalsIgnoreCase(Command.LOAD_LOCAL_CERT))
        {
            return processLoadLocalCertCommand(ep, parameters);
        }
        else if (command.equalsIgnoreCase(Command.EXTRACT_LOCAL_CERT))
        {
            return processExtractLocalCertCommand(ep, parameters);
        }        
        else if (command.equalsIgnoreCase(Command.LOAD_EXTERNAL_CERT))
        {
            return processLoadExternalCertCommand(ep, parameters);
        }
        else if (command.equalsIgnoreCase(Command.LOAD_CA_CERT))
        {
            return processLoadCACertCommand(ep, parameters);
        }
        else if (command.equalsIgnoreCase(Command.DELETE_CA_CERT))
        {
            return processDeleteCACertCommand(ep, parameters);
        }
        else if (command.equalsIgnoreCase(Command.DELETE_EXTERNAL_CERT))
        {
        	return processDeleteExternalCertCommand(ep, parameters);
        }
        else if (command.equalsIgnoreCase(Command.DELETE_LEGACY_EXTERNAL_CERT))
        {
        	return processDeleteLegacyExternalCertCommand(ep, parameters);
        }
        else if (command.equalsIgnoreCase(Command.DELETE_LOCAL_CERT))
        {
        	return processDeleteLocalCertCommand(ep, parameters);
        }
        else
        {
            // Unknown commands are answered with the String overload of send rather than with
            // bytes.
            ep.send("ERRInvalid command");
            
            return false;
        }
    }

    /**
     * Generates a DSA or RSA key pair.
     * @param algorithm the type of key pair to generate ("DSA" or "RSA").
     * @param bits the size of the key pair to generate.
     */
    static KeyPair generateKeyPair(String algorithm, int bits)
    {
        KeyPair kp = null;
        KeyPairGenerator generator = null;

        try
        {
            // The provider is requested by the name "IAIK". If that provider is not registered,
            // the resulting exception falls to the generic handler and null is returned.
            generator = KeyPairGenerator.getInstance(algorithm, "IAIK");
            // bits is passed on without a check. A size the generator rejects raises an exception
            // that the Throwable branch reports, and null is returned.
            generator.initialize(bits);
            kp = generator.generateKeyPair();
            
            return kp;
        } 
        catch (NoSuchAlgorithmException e)
        {
            recordEvent(new CmsFailedToGenerateKeypair(new AContext[] { new ExceptionContext(e) }, new String[] { algorithm, String.valueOf(bits) }));

            return null;
        }
        catch (Throwable e)
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));

            return null;
        }
    }
    
    /**
     * Returns the cache containing the set of CA root certificates that have been loaded.
     */
    static AuditedCache<X509Certificate> getCACertificates()
    {
        // Load the CA Certificates entries if the cache is currently empty
        if (CA_certs.isEmpty())
        {
            // Loading happens only while the cache is empty. With no CA aliases in the database,
            // this block reruns on every call and reads the database and the KeyStore file each
            // time.
            AuditKeyStore ks = null;
            String alias = null;
            ArrayList<String> ca_cert_aliases_in_db = null;

            try
            {
                // Find all CA Root Certificates
                ca_cert_aliases_in_db = CertificateTools.getCACertificateAliasesFromDb();

                // The KeyStore is reloaded from keystore_path each time. An alias is kept only if
                // it is a certificate entry and is also listed in pki_ca_root_certs.
                ks = KeyStoreManager.getDefaultKeyStore(keystore_name);
                loadKeyStore(ks);

                Enumeration ks_aliases = ks.aliases();

                if (ks_aliases != null)
                {
                    while (ks_aliases.hasMoreElements())
                    {
                        alias = (String)ks_aliases.nextElement();
                        if (ks.isCertificateEntry(alias) && ca_cert_aliases_in_db.contains(alias))
                        {   
                        	// Entries put before an exception stay in the cache. A failure
                        	// part-way leaves a partly filled cache that is not reloaded while it
                        	// is non-empty.
                        	CA_certs.put(alias, (X509Certificate)ks.getCertificate(alias));
                        }
                    }
                }
            } 
            catch (Exception e)
            {
                // alias holds the last alias read, or null if the failure came before the loop.
                CertificateTools.logRootCertificateException(alias, e);
            }
        }
                
        return CA_certs;
    }

    /**
     * Returns the cache containing the set of external certificates that have been loaded.
     */
    static AuditedCache<X509Certificate> getExternalCertificates()
    {
        // Load the external Certificates entries if the cache is currently empty
        if (external_certs.isEmpty())
        {
            // Works like getCACertificates, but the database list excludes rows with a null
            // hardware_based column. Entries stored by storeLegacyExternalCert therefore never
            // enter this cache.
            AuditKeyStore ks = null;
            String alias = null;
            ArrayList<String> ext_cert_aliases_in_db = null;

            try
            {
                // Find all external Certificates
                ext_cert_aliases_in_db = CertificateTools.getExternalCertificateAliasesFromDb();

                ks = KeyStoreManager.getDefaultKeyStore(keystore_name);
                loadKeyStore(ks);

                Enumeration ks_aliases = ks.aliases();

                if (ks_aliases != null)
                {
                    while (ks_aliases.hasMoreElements())
                    {
                        alias = (String)ks_aliases.nextElement();
                        if (ks.isCertificateEntry(alias) && ext_cert_aliases_in_db.contains(alias))
                        {   
                        	external_certs.put(alias, (X509Certificate)ks.getCertificate(alias));
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Failures are logged with the CA root certificate event type, as in
                // getCACertificates.
                CertificateTools.logRootCertificateException(alias, e);
            }
        }
        
        return external_certs;
    }

    /**
     * Returns the CA root certificates followed by the external certificates.
     */
    static List<X509Certificate> getTrustedCertificates()
    {
        // The returned list is a new ArrayList. CA root certificates come first, then external
        // ones, and within each group the order follows the cache's key set. buildCertChain and
        // constructOrderedCertificateChain pass it straight to chain ordering.
        ArrayList<X509Certificate> cert_pool = new ArrayList<X509Certificate>();
        AuditedCache<X509Certificate> ca_certs = getCACertificates();
        AuditedCache<X509Certificate> ext_certs = getExternalCertificates();

        for (String alias : ca_certs.keySet())
        {
            cert_pool.add(ca_certs.get(alias));
        }

        for (String alias : ext_certs.keySet())
        {
            cert_pool.add(ext_certs.get(alias));
        }
        
        return cert_pool;
    }
    
    /**
     * Retrieves the certificate associated with the given alias (either a local or external/legacy certificate).
     * @param alias the name of a local or external certificate
     */
    public static X509Certificate getCertificate(String alias)
    {
        // A cache hit is returned without touching the KeyStore.
        if (certs.containsKey(alias))
        {
            return certs.get(alias);
        }
        
        AuditKeyStore ks = null;
        
        try
        {
            ks = KeyStoreManager.getDefaultKeyStore(keystore_name);
            loadKeyStore(ks);
            // For a key entry, KeyStore.getCertificate returns the first certificate of its chain,
            // so local certificates are found here as well as trusted ones.
            X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
            if (cert == null)
            {
                recordEvent(new CmsEntryNotFound(new String[] { "Certificate", alias }));
            }
            // The lookup result is put in the cache even when it is null, after the not-found
            // event has been recorded.
            certs.put(alias, cert);
            
            return cert;
        } 
        catch (KeyStoreException e)
        {    
            recordEvent(new CmsEntryNotFound(new AContext[] { new ExceptionContext(e) }, new String[] { alias, "The KeyStore '" + keystore_path + "' could not be accessed", e.getMessage() }));

            return null;
        }
        catch (Throwable e)
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));

            return null;
        }
    }

    /**
     * Returns the aliases of the external certificates found in both the KeyStore and the database.
     */
    static List<String> getExternalCertificateNamesFromKeyStore()
    {
        // Lists aliases that are present in both the KeyStore and the external table, without
        // touching external_certs. On an error, the aliases gathered so far are returned.
        AuditKeyStore ks = null;
        String alias = null;
        ArrayList<String> certlist = new ArrayList<String>();
        ArrayList<String> ext_cert_aliases_in_db = null;

        try
        {
            // Find all external Certificates
            ext_cert_aliases_in_db = CertificateTools.getExternalCertificateAliasesFromDb();

            ks = KeyStoreManager.getDefaultKeyStore(keystore_name);
            loadKeyStore(ks);

            Enumeration aliases = ks.aliases();

            if (aliases != null)
            {
                while (aliases.hasMoreElements())
                {
                    alias = (String)aliases.nextElement();
                    if (ks.isCertificateEntry(alias) && ext_cert_aliases_in_db.contains(alias))
                    {
                    	certlist.add(alias);
                    }
                }
            }
        }
        catch (Exception e)
        {
            CertificateTools.logRootCertificateException(alias, e);
        }
        
        return certlist;
    }
    
    /**
     * Retrieves the private key and certificate associated with this alias.
     * @param alias the name of a local certificate
     */
    public static KeyAndCert getKeyAndCert(String alias)
    {
        // Only successful lookups are cached, so a missing alias is looked up in the KeyStore
        // again on each call.
        if (keys_and_certs.containsKey(alias))
        {
            return keys_and_certs.get(alias);
        }
        
        AuditKeyStore ks = null;
                
        try
        {
            ks = KeyStoreManager.getDefaultKeyStore(keystore_name);
            loadKeyStore(ks);
        
            Certificate[] cert = ks.getCertificateChain(alias);
            // Key entries are protected with the main KeyStore password, the same one
            // createAndStoreKeyPair and storeCertChain use when writing them.
            PrivateKey kr = (PrivateKey) ks.getKey(alias, KeyStoreManager.getMainKeyStorePassword());

            if (kr == null || cert == null)
            {
                recordEvent(new CmsEntryNotFound(new String[] { "Private Key and Certificate Chain", alias }));

                return null;
            }

            // For hardware-based entries made by createAndStoreKeyPair, this private key is the
            // one from getPlaceholderPrivateKey. That is why createCSR signs such requests through
            // CryptoCfgManager instead.
            KeyAndCert key_and_cert = new KeyAndCert((X509Certificate[]) cert, kr);
            
            keys_and_certs.put(alias, key_and_cert);
            
            return key_and_cert;
            
        } 
        catch (KeyStoreException e)
        {
            recordEvent(new CmsFailedToRetrieveKeyandcert(new AContext[] { new ExceptionContext(e) }, new String[] { alias, "The KeyStore '" + keystore_path + "' could not be accessed", e.getMessage() }));

            return null;
        }
        catch (Throwable e)
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));

            return null;
        }
    }

    /**
     * Returns a local certificate as a Base64 encoded DER (X.509) block.
     * @param alias the name of a local certificate
     */
    static byte[] getLocalCertificateAsBytes(String alias)
    {
        // Reads the KeyStore afresh rather than using the caches, and exports only the first
        // element of the stored chain.
        AuditKeyStore ks = null;
        
        try
        {
            ks = KeyStoreManager.getDefaultKeyStore(keystore_name);
            loadKeyStore(ks);
        
            java.security.cert.Certificate[] cert = ks.getCertificateChain(alias);
            
            if (cert == null)
            {
                recordEvent(new CmsEntryNotFound(new String[] { "Certificate Chain", alias }));
                
                return null;
            }
            
            byte cert_bytes[] = cert[0].getEncoded();
            
            // The output is a BEGIN CERTIFICATE line, the Base64 of the DER bytes, a line break
            // and an END CERTIFICATE line, all in one byte array.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Base64OutputStream b64os = new Base64OutputStream(bos);
            PrintStream ps = new PrintStream(bos);

            ps.println("-----BEGIN CERTIFICATE-----");
            b64os.write(cert_bytes, 0, cert_bytes.length);
            b64os.flush();
            ps.println();
            ps.println("-----END CERTIFICATE-----");

            return bos.toByteArray();
        } 
        catch (KeyStoreException e)
        {
            recordEvent(new CmsFailedToRetrieveLocalCertificate(new AContext[] { new ExceptionContext(e) }, new String[] { alias, "The KeyStore '" + keystore_path + "' could not be accessed", e.getMessage() }));

            return null;
        }
        catch (CertificateEncodingException e)
        {
            recordEvent(new CmsFailedToRetrieveLocalCertificate(new AContext[] { new ExceptionContext(e) }, new String[] { alias, "The certificate could not be DER encoded", e.getMessage() }));

            return null;
        }
        catch (Throwable e)
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));

            return null;
        }
    }
    
    /* 
     * Get a list of all of the locally installed certificates names in the Keystore.
     */
    static List<String> getLocalCertificateNamesFromKeyStore()
    {
        // Local certificates are identified only by being private-key entries, and database state
        // is not consulted. This lets syncDatabaseAndKeyStore compare the two sources.
        AuditKeyStore ks = null;
        String alias = null;
        ArrayList<String> certlist = new ArrayList<String>();
       
        try
        {
            ks = KeyStoreManager.getDefaultKeyStore(keystore_name);
            loadKeyStore(ks);

            Enumeration aliases = ks.aliases();

            if (aliases != null)
            {
                while (aliases.hasMoreElements())
                {
                    alias = (String)aliases.nextElement();
                    if (ks.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class))
                    {
                    	certlist.add(alias);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A failure returns whatever aliases were collected before it, possibly none.
            CertificateTools.logLocalCertificateException(alias, e);
        }
        
        return certlist;
    }        
    
    /**
     * Creates a self-signed certificate based upon a new key pair.
     * @param keypair the private and public key pair
     */
    public static iaik.x509.X509Certificate createSelfSignedCertificate(KeyPair keypair)
    {
        try
        {
            // A null key pair yields null without an event. generateKeyAndCert then returns null,
            // and createAndStoreKeyPair reports the failure.
            if (keypair == null)
            {
                return null;
            }

            PrivateKey issuer_key = keypair.getPrivate();

            Name subject = new Name();
            // Subject and issuer are the same fixed name, so buildCertChain and storeCertChain
            // treat the result as self-issued.
            subject.addRDN(ObjectID.commonName, "SELF-SIGNED");

            iaik.x509.X509Certificate cert = new iaik.x509.X509Certificate();                                    
            // The serial is a random non-negative number of at most 20 bits, from 0 to 1,048,575.
            cert.setSerialNumber(new BigInteger(20, new Random()));
            cert.setSubjectDN(subject);
            cert.setPublicKey(keypair.getPublic());
            cert.setIssuerDN(subject);

            GregorianCalendar date = new GregorianCalendar();
            date.add(Calendar.DATE, -2);
            cert.setValidNotBefore(date.getTime());
            date.add(Calendar.DATE, -1);
            cert.setValidNotAfter(date.getTime());
            // The signature algorithm follows the configured hash and is always one of the RSA
            // algorithm IDs returned by getSignatureHashAlgorithmID.
            AlgorithmID algorithm = getSignatureHashAlgorithmID();
            cert.sign(algorithm, issuer_key);

            return cert;
        }
        catch (Throwable e)
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));

            return null;
        }
    }
    
    /**
     * Creates a self-signed certificate based upon a new key pair.
     * @param keypair the private and public key pair
     */
    public static iaik.x509.X509Certificate createSelfSignedCertificate(PkiKeyPair keypair)
    {
        try
        {
            if (keypair == null)
            {
                return null;
            }

            // The private key is used only through generateSignature; only the public key is
            // turned into a JCA object.
            PkiPrivateKey pki_priv_key = keypair.getPrivateKey();
            PkiPublicKey pki_pub_key = keypair.getPublicKey();
            
            Name subject = new Name();
            subject.addRDN(ObjectID.commonName, "SELF-SIGNED");

            iaik.x509.X509Certificate cert = new iaik.x509.X509Certificate();                                    
            cert.setSerialNumber(new BigInteger(20, new Random()));
            cert.setSubjectDN(subject);
            
            // The value from getValueInClear is decoded by PublicKeyInfo into a PublicKey for the
            // certificate.
            PublicKey public_key = PublicKeyInfo.getPublicKey(pki_pub_key.getValueInClear());
            cert.setPublicKey(public_key);            
            cert.setIssuerDN(subject);

            GregorianCalendar date = new GregorianCalendar();
            date.add(Calendar.DATE, -2);
            cert.setValidNotBefore(date.getTime());
            date.add(Calendar.DATE, -1);
            cert.setValidNotAfter(date.getTime());
            
            // The algorithm ID must be set before getTBSCertificate, because X.509 includes the
            // signature algorithm in the to-be-signed data. The externally produced signature is
            // then attached with setSignature instead of sign().
            cert.setSignatureAlgorithm(getSignatureHashAlgorithmID());
            byte[] signature_value = pki_priv_key.generateSignature(cert.getTBSCertificate(), EPkiSignatureAlgo.RSA_PKCS1_V1_5, getSignatureHashAlgorithm());
            cert.setSignature(signature_value);

            return cert;
        }
        catch (Throwable e)
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));

            return null;
        }
    }

    /**
     * Reloads the KeyStore from disk on each call. A null alias or any failure gives false, the
     * latter with an event, so false does not distinguish an absent entry from an error.
     */
    public static boolean isCertificateEntry(String alias)
    {
        if (alias == null) return false;
        AuditKeyStore ks = null;
        boolean is_cert = false;
        
        try
        {
            ks = KeyStoreManager.getDefaultKeyStore(keystore_name);
            loadKeyStore(ks);
            
            is_cert = ks.isCertificateEntry(alias);
        }
        catch (Exception e)
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
        }
        return is_cert;
    }


    /**
     * Same pattern as isCertificateEntry, but tests for a private-key entry, the form local
     * certificates take. syncDatabaseAndKeyStore calls it once per local database row, and each
     * call rereads the KeyStore file.
     */
    public static boolean isPrivateKeyEntry(String alias)
    {
        if (alias == null) return false;
        AuditKeyStore ks = null;
        boolean is_priv_key = false;
        
        try
        {
            ks = KeyStoreManager.getDefaultKeyStore(keystore_name);
            loadKeyStore(ks);
            
            is_priv_key = ks.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class);
        }
        catch (Exception e)
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
        }
        return is_priv_key;
    }
    
    /**
     * Returns the aliases of non-legacy external certificates. On a database error the list is
     * empty or partial and the error is only recorded, so callers see the same result as having
     * fewer certificates.
     */
    static ArrayList<String> getExternalCertificateAliasesFromDb()
    {
        ArrayList<String> external_entries = new ArrayList<String>();

        Connection cn = null;
        PreparedStatement stmt = null;

        try
        {
            cn = JdbcManager.getDefaultConnection();

            // Legacy external certs have a null hardware_based column, so exclude them
            stmt = cn.prepareStatement("select external_certificate from pki_external_certs where not hardware_based is null");
            ResultSet rs = stmt.executeQuery();
    
            while (rs.next())
            {
                external_entries.add(rs.getString(1));
            }
    
            // The read is committed through JdbcManager together with its statement and result
            // set; cleanup in finally runs in every case.
            JdbcManager.commit(cn, stmt, rs);
        }
        catch (Exception e)
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
        }
        finally
        {
            try
            {
                JdbcManager.cleanup(cn, stmt);
            } 
            catch (SQLException e) 
            {
                recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
            }
        }
        
        return external_entries;
    }    

    /**
     * Unlike the external query, every row of pki_ca_root_certs is returned, whatever its
     * hardware_based value.
     */
    static ArrayList<String> getCACertificateAliasesFromDb()
    {
        ArrayList<String> root_entries = new ArrayList<String>();
        Connection cn = null;
        PreparedStatement stmt = null;

        try
        {
            cn = JdbcManager.getDefaultConnection();

            stmt = cn.prepareStatement("select ca_certificate from pki_ca_root_certs");
            ResultSet rs = stmt.executeQuery();
    
            while (rs.next())
            {
                root_entries.add(rs.getString(1));
            }
    
            JdbcManager.commit(cn, stmt, rs);
        }
        catch (Exception e)
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
        }
        finally
        {
            try
            {
                JdbcManager.cleanup(cn, stmt);
            } 
            catch (SQLException e) 
            {
                recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
            }
        }

        return root_entries;
    }
        
    /**
     * Returns null with an event on any parse failure; processLoadLocalCertCommand then replies
     * with an error.
     */
    public static Certificate[] loadCertificateChain(String chain_string)
    {
        // direct-load if only one certificate...
        try
        {
            // A PEM certificate header anywhere in the text selects the single-certificate path.
            // Text without it is read through ASN1InputStream as a PKCS#7 certificate list.
            if(chain_string.indexOf("-----BEGIN CERTIFICATE-----")!= -1){
                
                // there appears to be only one certificate
                Certificate cert = loadCertificate(chain_string);
                // The single certificate is wrapped in an X509Certificate[], so the later array
                // casts in constructOrderedCertificateChain and storeCertChain succeed.
                return new X509Certificate[]{(X509Certificate) cert};
                
            }
            else
            {
                // Support for PKCS-7 format for certificate chains
                //
                byte[] chain_bytes = (chain_string + "\r\n").getBytes();
                // A CRLF is appended to the text before it is turned into bytes, as in
                // loadCertificate.
                ASN1InputStream asn1In = new ASN1InputStream(new ByteArrayInputStream(chain_bytes));
                PKCS7CertList pkcs7 = new PKCS7CertList(asn1In);    
                // The IAIK certificate array is returned directly. Its element type extends
                // X509Certificate, so the array casts elsewhere still hold.
                iaik.x509.X509Certificate[] certs = pkcs7.getCertificateList();
                return certs;
            }

        } catch(java.io.IOException e){
            recordEvent(new CmsFailedToParseCertificateChain(new AContext[] { new ExceptionContext(e) }, new String[] { "Please ensure that the certificate data is formatted as Base64 text.", e.getMessage() }));
            return null;
        } catch(PKCSParsingException e){
            recordEvent(new CmsFailedToParseCertificateChain(new AContext[] { new ExceptionContext(e) }, new String[] { "Please ensure that the certificate data is a valid DER-encoded object.", e.getMessage() }));
            return null;
        }
        catch (Throwable e)
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
            return null;
        }

    }
            
    /**
     * Imports a certificate from an Base64 encoded binary or text format.
     * @param certificate_string the certificate data, either text (Base64) or binary (DER)
     */
    public static Certificate loadCertificate(String certificate_string)
    {
        try
        {        
            // The string is turned into bytes with the platform default charset and a CRLF is
            // appended. The IAIK X.509 CertificateFactory then parses the result.
            byte[] chain_bytes = (certificate_string + "\r\n").getBytes();
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(chain_bytes));
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "IAIK");
            // For a ByteArrayInputStream, available() is the full remaining length, so readFully
            // copies every byte before the copy is parsed from a new stream.
            byte bytes[] = new byte[dis.available()];
            dis.readFully(bytes);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            // generateCertificate returns only the first certificate found in the data.
            Certificate cert = cf.generateCertificate(bais);
    
            return cert;
        }
        catch (IOException e)
        {
            recordEvent(new CmsFailedToParseCertificate(new AContext[] { new ExceptionContext(e) }, new String[] { "An I/O exception occurred while parsing the data", e.getMessage() }));
        }
        catch (CertificateException e)
        {
            recordEvent(new CmsFailedToParseCertificate(new AContext[] { new ExceptionContext(e) }, new String[] { "The data is incorrectly formatted", e.getMessage() }));
        }
        catch (Throwable e)
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
        }

        // Every failure path reaches this point after recording an event.
        return null;
    }
    
    /** 
     * Deletes a row from the database table for the given certificate type; alias, and hardware based parameters.
     * @return a boolean indicating whether the record was found and deleted from the database.
     */
    public static boolean removeDatabaseEntry(String alias, boolean hardware_based, CertificateType cert_type)
    {
        // A null alias throws XInvalidParameter instead of returning false, unlike the other
        // helpers here.
        if (alias == null)
            throw new XInvalidParameter("removeDatabaseEntry", alias, null);
        
        Connection cn = null;
        CallableStatement stmt = null;
        boolean found_in_db = false;
        int i = 1;

        try
        {
            // Remove the certificate from the internal database
            cn = JdbcManager.getDefaultConnection();
            // The stored procedure takes the alias, type id, hardware flag and an INTEGER out
            // parameter, which is read as "found" when it equals 1. For example, a Root entry
            // passes id 2 and an External entry id 1.
            stmt = cn.prepareCall("{call pki_cert_delete(?, ?, ?, ?)}");
            stmt.setString (i++, alias);
            stmt.setInt (i++, cert_type.unique_id);
            stmt.setInt (i++, hardware_based ? 1 : 0);
            stmt.registerOutParameter(i++, java.sql.Types.INTEGER);
            stmt.execute();
            // The out parameter is at index 4, because i ran from 1 to 4 while binding.
            found_in_db = stmt.getInt(4) == 1;
            // Committed immediately, unlike processDeleteCommand, which holds its commit until the
            // KeyStore entry is gone.
            JdbcManager.commit(cn, stmt);
        }
        catch (SQLException e)
        {
            // A database error leaves found_in_db false and is reported; the method does not
            // throw.
            recordEvent(new CmsFailedToRemoveEntry(new AContext[] { new ExceptionContext(e) }, new String[] { alias, e.getMessage() }));
        }
        finally
        {
            try
            {
                JdbcManager.cleanup(cn, stmt);
            }
            catch (SQLException e)
            {
                recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
            }
        }
        
        return found_in_db;
    }

    /**
     * Removes the entry with the given alias from the KeyStore if it exists. Note that this operation is applied as a 
     * clean-up method only - it does not report a failure if the key is not found.
     * @returns true if the entry was deleted or was not present; false if an error occurs during the operation.
     */
    public static boolean removeKeyStoreEntryIfExists(String alias)
    {
        // Used by the back-out steps of storeExternalCert and createAndStoreKeyPair, where the
        // entry may never have been written.
        return CertificateTools.removeKeyStoreEntry(alias, false);
    }

    /**
     * Removes the entry with the given alias from the KeyStore, recording a failure event if the key does not exist.
     * @returns a boolean indicating whether a KeyStore entry was actually deleted.
     */
    public static boolean removeKeyStoreEntry(String alias)
    {
        // Used by processDeleteCommand, where a missing KeyStore entry is reported and causes the
        // database delete to go uncommitted.
        return CertificateTools.removeKeyStoreEntry(alias, true);
    }

    /**
     * Removes the entry with the given alias from the KeyStore.
     * @param fail_if_absent a boolean indicating whether to record a failure and return false ("true") or return
     * true quietly ("false") if the entry does not exist in the KeyStore.
     * @returns a boolean indicating whether the removal succeeded.
     */
    private static boolean removeKeyStoreEntry(String alias, boolean fail_if_absent)
    {
        TranAuditKeyStore ks = null;
        
        try
        {
            // Every path that returns normally commits the transaction first, and cleanup in
            // finally runs for every outcome, including the early returns.
            ks = KeyStoreManager.getInitializedDefaultTransactionKeyStore(keystore_name);
            
            if (!ks.containsAlias(alias))
            {
                // The commit is issued even though nothing changed, so the transaction is closed
                // the same way on both branches.
                KeyStoreManager.commit(ks);

                if (fail_if_absent)
                {
                    recordEvent(new CmsFailedToRemoveEntry(new String[] { alias, "The KeyStore '" + keystore_path + "' did not contain an entry with alias '" + alias + "'" }));
                    
                    return false;
                }
                
                return true;
            }

            ks.deleteEntry(alias);
            KeyStoreManager.commit(ks);
            
            return true;
        }
        catch (KeyStoreException e)
        {
            recordEvent(new CmsFailedToRemoveEntry(new AContext[] { new ExceptionContext(e) }, new String[] { alias, "The KeyStore '" + keystore_path + "' could not be accessed", e.getMessage() }));
        }
        catch (Throwable e)
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
        }
        finally
        {
            try
            {
                KeyStoreManager.cleanup(ks);
            }
            catch (KeyStoreException e)
            {
                CertificateTools.logKeyStoreCleanupException(e);
            }
        }
        
        // Reached only after an exception has been recorded.
        return false;        
    }
    
    /**
     * Saves a certificate chain to the system KeyStore.
     * @param alias the alias the chain is to be given 
     * @param chain the chain to be saved
     * @param hw_based indicates whether the chain relates to an hardware-based certificate
     */
    public static boolean storeCertChain(String alias, Certificate[] chain, boolean hw_based)
    {
        TranAuditKeyStore ks = null;
        Connection cn = null;
        PreparedStatement stmt = null;
        PrivateKey private_key = null;
        boolean was_successful = false;
        boolean ca_signed = false;
        int type = 0;

        try
        {
            // First, verify that the certificate exists in the DB under the given alias
            cn = JdbcManager.getDefaultConnection();
            // The alias must already have a pki_local_certs row, which createAndStoreKeyPair
            // writes when the key pair is made.
            stmt = cn.prepareStatement("select local_certificate from pki_local_certs where local_certificate=?");
            stmt.setString (1, alias);
            ResultSet rs = stmt.executeQuery();

            boolean found = false;

            while (rs.next())
            {
                String cert_alias = rs.getString(1);
                
                // A returned alias must also match exactly in Java, so a row whose alias differs
                // only in letter case does not count.
                if (cert_alias.equals(alias))
                {
                    found = true;
                } 
            }
            
            if (!found)
            {
                recordEvent(new CmsEntryNotFound(new String[] { "Certificate", alias }));

                return false;
            }

            // Verify the chain before storing the certificate
            Certificate[] ordered_chain = constructOrderedCertificateChain(chain);

            if (ordered_chain == null)
            {
                recordEvent(new CmsFailedToStoreCertificate(new String[] { alias, "No valid root certificate could be located" }));

                return false;
            }

            // The KeyStore must already contain the private key with this alias.
            // Open the keystore BEFORE we commit to the database to allow for "roll-back" if required
            ks = KeyStoreManager.getInitializedDefaultTransactionKeyStore(keystore_name);
            // The private key already stored under the alias is read back so it can be written
            // again with the new chain. Without it there is nothing to attach the chain to.
            private_key = (PrivateKey) ks.getKey(alias, KeyStoreManager.getMainKeyStorePassword());
            if (private_key == null)
            {
                recordEvent(new CmsEntryNotFound(new String[] { "Private Key", alias }));

                return false;
            }

            // A chain of more than one certificate counts as CA-signed. For example, leaf plus
            // root gives length 2 and sets the flag.
            ca_signed = ordered_chain.length > 1;

            if (!ca_signed)
            {
                iaik.x509.X509Certificate leaf_cert = (iaik.x509.X509Certificate) ordered_chain[0];
                // A single certificate is marked CA-signed only when it is self-issued and its
                // BasicConstraints extension has the CA flag. The SELF-SIGNED certificate built by
                // createSelfSignedCertificate adds no extensions, so it stays unsigned.
                if (leaf_cert.getIssuerDN().equals(leaf_cert.getSubjectDN()))
                {
                    BasicConstraints cert_ba = (BasicConstraints) leaf_cert.getExtension(BasicConstraints.oid);
                    if (cert_ba != null && cert_ba.ca())
                    {
                        ca_signed = true;
                    }
                }
            }
            
            // Determine the certificate type from the leaf's public key algorithm
            PublicKey public_key = ordered_chain[0].getPublicKey();
            // The algorithm comes from the leaf's public key, so "RSA" gives type 3 and "DSA"
            // gives type 1. This value replaces the type recorded when the key pair was created.
            type = getCertificateTypeFromAlgorithm(public_key.getAlgorithm());

            // Save the ca_signed flag, certificate type, and hardware based parameters for the locally stored certificate
            cn = JdbcManager.getDefaultConnection();    
            // The update runs now but is committed only after the KeyStore commit below.
            stmt = cn.prepareStatement("update pki_local_certs set ca_signed=?,certificate_type=?,hardware_based=? where local_certificate=?");
            stmt.setInt(1, ca_signed ? 1 : 0);
            stmt.setInt(2, type);
            stmt.setInt(3, hw_based ? 1 : 0);
            stmt.setString(4, alias);
            stmt.executeUpdate();

            // First update the keystore - if this fails the database is not committed.
            // Installs the private key associated with the alias.
            ks.setKeyEntry(alias, private_key, KeyStoreManager.getMainKeyStorePassword(), ordered_chain);
            // The KeyStore is committed before the database, so if the KeyStore commit throws, the
            // database update is never committed.
            KeyStoreManager.commit(ks);
            JdbcManager.commit(cn, stmt);
            
            // At this point we can assume both the database and keystore updates were successful

            KeyAndCert key_and_cert = new KeyAndCert((X509Certificate[]) ordered_chain, private_key);

            // keys_and_certs is updated only after both commits have succeeded.
            keys_and_certs.put(alias, key_and_cert);

            was_successful = true;
        }
        catch (CertificateException e)
        {
        	// Ordering or verification failures from constructOrderedCertificateChain arrive here.
        	recordEvent(new CmsFailedToStoreCertificateChain(new AContext[] { new ExceptionContext(e) }, new String[] { alias, "None of the configured root certificates is an issuer for this certificate", e.getMessage() }));
        }
        catch (KeyStoreException e)
        {
            recordEvent(new CmsFailedToStoreCertificateChain(new AContext[] { new ExceptionContext(e) }, new String[] { alias, "The KeyStore '" + keystore_path + "' could not be accessed", e.getMessage() }));
        }
        catch (SQLException e)
        {
            recordEvent(new CmsFailedToSyncDbToKeystore(new AContext[] { new ExceptionContext(e) }));
        }
        catch (Throwable e)
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
        }
        finally
        {
            if (!was_successful)
            {
                // ks is still null when the failure came before the KeyStore was opened; revert is
                // called in either case.
                KeyStoreManager.revert(ks);
            }
            
            try
            {
                KeyStoreManager.cleanup(ks);
            }
            catch (KeyStoreException e)
            {
                CertificateTools.logKeyStoreCleanupException(e);
            }

            try
            {
                JdbcManager.cleanup(cn, stmt);
            }
            catch (SQLException e)
            {
                recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
            }
        }
        
        return was_successful;
    }

    /**
     * Stores a certificate in the KeyStore.
     * @param alias the name the certificate is to be saved under
     * @param cert the certificate to save
     * @param hw_based indicates whether the certificate is hardware-based
     */
    public static boolean storeCACert(String alias, Certificate cert, boolean hw_based)
    {
        // Rejects an alias already present in the KeyStore or reported by the database procedure;
        // ensureAliasIsAvailable records the reason.
        if (!ensureAliasIsAvailable(alias))
        {
            return false;
        }

        TranAuditKeyStore ks = null;
        Connection cn = null;
        PreparedStatement stmt = null;
        boolean was_successful = false;

        try
        {
            // Update the database first
            cn = JdbcManager.getDefaultConnection();    
            stmt = cn.prepareStatement("insert into pki_ca_root_certs(ca_certificate, hardware_based) values(?, ?)");
            stmt.setString(1, alias);
            stmt.setInt(2, hw_based ? 1 : 0);
            stmt.executeUpdate();
            // The database insert is committed before the KeyStore write, so the KeyStoreException
            // and XCrypto branches below delete the row again.
            JdbcManager.commit(cn, stmt);
            
            // For hardware-based certificates, the public key is also registered with
            // CryptoCfgManager under the same alias before the KeyStore is written. An XCrypto
            // from this step removes the committed row.
            if (hw_based)
            {
                // Also notify the crypt core component that we are loading a certificate for a hardware protected key
                CryptoCfgManager crypto_cfg_mgr = CryptoCfgManager.getInstance();
                PkiPublicKey public_key = crypto_cfg_mgr.newPublicKey(alias, (iaik.x509.X509Certificate) cert, true);
                public_key.loadFromCert();
            }
    
            // Update the KeyStore
            ks = KeyStoreManager.getInitializedDefaultTransactionKeyStore(keystore_name);
            ks.setCertificateEntry(alias, cert);
            KeyStoreManager.commit(ks);
            was_successful = true;
        }
        catch (KeyStoreException e)
        {
            // Removing the committed row means the database does not keep an entry that has no
            // KeyStore counterpart.
            removeDatabaseEntry(alias, hw_based, CertificateType.Root);
            recordEvent(new CmsFailedToStoreCertificate(new AContext[] { new ExceptionContext(e) }, new String[] { alias, "The KeyStore '" + keystore_path + "' could not be accessed", e.getMessage() }));
        }
        catch (SQLException e)
        {
            recordEvent(new CmsFailedToSyncDbToKeystore(new AContext[] { new ExceptionContext(e) }));
        }
        catch (XCrypto e)
        {
            removeDatabaseEntry(alias, hw_based, CertificateType.Root);
            recordEvent(new CmsFailedToSyncDbToKeystore(new AContext[] { new ExceptionContext(e) }));
        }
        catch (Throwable e)
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
        }
        finally
        {
            try
            {
                KeyStoreManager.cleanup(ks);
            }
            catch (KeyStoreException e)
            {
                CertificateTools.logKeyStoreCleanupException(e);
            }

            try
            {
                JdbcManager.cleanup(cn, stmt);
            }
            catch (SQLException e)
            {
                recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
            }
        }
        
        return was_successful;
    }

    /**
     * Stores a certificate in the KeyStore.
     * @param alias the name the certificate is to be saved under
     * @param cert the certificate to save
     * @param hw_based indicates whether the certificate is hardware-based
     */
    public static boolean storeExternalCert(String alias, X509Certificate cert, boolean hw_based)
    {
        if (!ensureAliasIsAvailable(alias))
        {
            return false;
        }

        TranAuditKeyStore ks = null;
        Connection cn = null;
        PreparedStatement stmt = null;
        boolean was_successful = false;

        // The serial is reduced modulo SERIAL_NUMBER_MODULUS and stored as decimal text. The
        // signature bytes are turned into text by ExchangeLog.bytesToString.
        BigInteger serial_number = cert.getSerialNumber();
        String signature = ExchangeLog.bytesToString(cert.getSignature());
        serial_number = serial_number.mod(SERIAL_NUMBER_MODULUS);

        try
        {
            // Update the database first
            cn = JdbcManager.getDefaultConnection();    
            stmt = cn.prepareStatement("insert into pki_external_certs(external_certificate, serial_number, signature, hardware_based) values(?, ?, ?, ?)");
            stmt.setString(1, alias);
            stmt.setString(2, serial_number.toString());
            stmt.setString(3, signature);
            stmt.setInt(4, hw_based ? 1 : 0);
            stmt.executeUpdate();
            // Committed before the hardware registration and the KeyStore write, as in
            // storeCACert.
            JdbcManager.commit(cn, stmt);
            
            if (hw_based)
            {
                // Also notify the crypt core component that we are loading a certificate for a hardware protected key
                CryptoCfgManager crypto_cfg_mgr = CryptoCfgManager.getInstance();
                PkiPublicKey public_key = crypto_cfg_mgr.newPublicKey(alias, (iaik.x509.X509Certificate) cert, true);
                public_key.loadFromCert();
            }
    
            // Update the KeyStore
            ks = KeyStoreManager.getInitializedDefaultTransactionKeyStore(keystore_name);
            ks.setCertificateEntry(alias, cert);
            KeyStoreManager.commit(ks);
            was_successful = true;
        }
        catch (KeyStoreException e)
        {
            // Removes the committed row when the KeyStore write fails.
            removeDatabaseEntry(alias, hw_based, CertificateType.External);
            recordEvent(new CmsFailedToStoreCertificate(new AContext[] { new ExceptionContext(e) }, new String[] { alias, "The KeyStore '" + keystore_path + "' could not be accessed", e.getMessage() }));
        }
        catch (SQLException e)
        {
            recordEvent(new CmsFailedToSyncDbToKeystore(new AContext[] { new ExceptionContext(e) }));
        }
        catch (XCrypto e)
        {
            removeDatabaseEntry(alias, hw_based, CertificateType.External);
            recordEvent(new CmsFailedToSyncDbToKeystore(new AContext[] { new ExceptionContext(e) }));
        }
        catch (Throwable e)
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
        }
        finally
        {
            try
            {
                KeyStoreManager.cleanup(ks);
            }
            catch (KeyStoreException e)
            {
                CertificateTools.logKeyStoreCleanupException(e);
            }

            try
            {
                JdbcManager.cleanup(cn, stmt);
            }
            catch (SQLException e)
            {
            	recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
            }

            // Every failure, including those already handled above, also runs this back-out. It
            // removes the database row and any KeyStore entry under the alias, which frees the
            // alias for another attempt.
            if (!was_successful)
            {
                // Back out
                CertificateTools.removeDatabaseEntry(alias, hw_based, CertificateType.External);
                CertificateTools.removeKeyStoreEntryIfExists(alias);
            }
        }
        
        return was_successful;
    }

    /**
     * Stores the details of an external certificate in the DB, for auditing purposes.
     * @param alias the name the certificate is to be saved under
     * @param cert the certificate to save
     */
    public static boolean storeLegacyExternalCert(String alias, X509Certificate cert)
    {
        if (!ensureAliasIsAvailable(alias))
        {
            return false;
        }

        boolean was_successful = false;
        Connection cn = null;
        PreparedStatement stmt = null;
        BigInteger serial_number = cert.getSerialNumber();
        String signature = ExchangeLog.bytesToString(cert.getSignature());
        serial_number = serial_number.mod(SERIAL_NUMBER_MODULUS);

        try
        {
            cn = JdbcManager.getDefaultConnection();    
            stmt = cn.prepareStatement("insert into pki_external_certs(external_certificate, serial_number, signature, hardware_based) values(?, ?, ?, ?)");
            stmt.setString(1, alias);
            stmt.setString(2, serial_number.toString());
            stmt.setString(3, signature);
            // A null hardware_based marks the row as legacy. getExternalCertificateAliasesFromDb
            // and syncDatabaseAndKeyStore filter such rows out, and nothing is written to the
            // KeyStore.
            stmt.setNull(4, java.sql.Types.INTEGER);
            
            stmt.executeUpdate();
            JdbcManager.commit(cn, stmt);
            was_successful = true;
        }
        catch (SQLException e)
        {
            recordEvent(new CmsFailedToSyncDbToKeystore(new AContext[] { new ExceptionContext(e) }));
        }
        catch (Throwable e)
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
        }
        finally
        {
            try
            {
                JdbcManager.cleanup(cn, stmt);
            }
            catch (SQLException e)
            {
                recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
            }
        }
        
        return was_successful;
    }

    
    //
    // HELPER METHODS
    //

    /**
     * Examines both the KeyStore and the database table for inconsistencies, in relation to the crypto_pki_key_pairs table.
     */
    public static void syncDatabaseAndKeyStore()
    {
        Connection cn = null;
        PreparedStatement stmt = null;
        Vector<String> local_certs_in_db = new Vector<String>();
        Vector<String> ext_certs_in_db = new Vector<String>();
        // Aliases from crypto_pki_key_pairs. Each hardware-based certificate matched below removes
        // its alias from this list, and whatever remains at the end is reported as orphaned.
        List<String> hw_certs_in_db = CertificateTools.getHardwareBasedCertificateAliases();
        
        try
        {
            // Find all local certificates
            cn = JdbcManager.getDefaultConnection();
            // First pass: every local database row must have a private-key entry in the KeyStore.
            stmt = cn.prepareStatement("select local_certificate, hardware_based from pki_local_certs");
            ResultSet rs = stmt.executeQuery();
    
            while (rs.next())
            {
                String alias = rs.getString(1);
                boolean hw_based = rs.getInt(2) == 1;
                
                // A row without a KeyStore entry is reported and skipped. It is not added to
                // local_certs_in_db, and its hardware alias, if any, stays in hw_certs_in_db and
                // is later reported as orphaned too.
                if (!CertificateTools.isPrivateKeyEntry(alias))
                {
                    // Entry missing from the KeyStore
                    recordEvent(new CmsEntryInconsistencyEncounteredInKeyStore(new String[] { alias, CertificateType.Local.getDescription() }));
                    continue;
                }
                
                local_certs_in_db.add(alias);
                
                // Example: local rows A (hardware) and B (software), with crypto_pki_key_pairs
                // holding A and C. A is removed from the list, B needs nothing, and C is left to
                // be reported as orphaned.
                if (hw_based)
                {
                    // For any hardware-based local certificates, ensure that a matching entry exists in crypto_pki_key_pairs
                    if (!hw_certs_in_db.remove(alias))
                    {
                        recordEvent(new CmsHardwareEntryInconsistencyEncounteredInDb(new String[] { alias, CertificateType.Local.getDescription(), "No associated hardware-based entry was found in the 'crypto_pki_key_pairs' table" }));
                    }
                }
            }
            
            // Find any mismatches between values in both the keystore and the db for the given alias
            List<String> alias_list = CertificateTools.getLocalCertificateNamesFromKeyStore();
            
            // Second pass: every private-key entry in the KeyStore must have a local database row
            // that passed the first pass.
            for (String alias : alias_list)
            {
                if (!local_certs_in_db.contains(alias))
                {
                    recordEvent(new CmsEntryInconsistencyEncounteredInDb(new String[] { alias, CertificateType.Local.getDescription() }));
                }
            }
            
            // Find all CA Root Certificates
            stmt = cn.prepareStatement("select ca_certificate, hardware_based from pki_ca_root_certs");
            // Third pass: each CA root row needs a certificate entry in the KeyStore, and each
            // hardware-based one also needs an alias in crypto_pki_key_pairs.
            rs = stmt.executeQuery();
    
            while (rs.next())
            {
                String alias = rs.getString(1);
                boolean hw_based = rs.getInt(2) == 1;
                
                if (!CertificateTools.isCertificateEntry(alias))
                {
                    // Entry missing from the KeyStore
                    recordEvent(new CmsEntryInconsistencyEncounteredInKeyStore(new String[] { alias, CertificateType.Root.getDescription() }));
                    continue;
                }
                
                if (hw_based)
                {
                    // For any hardware-based CA certificates, ensure that a matching entry exists in crypto_pki_key_pairs
                    if (!hw_certs_in_db.remove(alias))
                    {
                        recordEvent(new CmsHardwareEntryInconsistencyEncounteredInDb(new String[] { alias, CertificateType.Root.getDescription(), "No associated hardware-based entry was found in the 'crypto_pki_key_pairs' table" }));
                    }
                }
            }
            
            // Find all external Certificates
            stmt = cn.prepareStatement("select external_certificate, hardware_based from pki_external_certs where not hardware_based is null");
            // Fourth pass: non-legacy external rows are checked as for CA roots and are also
            // collected into ext_certs_in_db.
            rs = stmt.executeQuery();
    
            while (rs.next())
            {
                String alias = rs.getString(1);
                boolean hw_based = rs.getInt(2) == 1;
                
                if (!CertificateTools.isCertificateEntry(alias))
                {
                    // Entry missing from the KeyStore
                    recordEvent(new CmsEntryInconsistencyEncounteredInKeyStore(new String[] { alias, CertificateType.External.getDescription() }));
                    continue;
                }
                
                ext_certs_in_db.add(alias);
                
                if (hw_based)
                {
                    // For any hardware-based external certificates, ensure that a matching entry exists in crypto_pki_key_pairs
                    if (!hw_certs_in_db.remove(alias))
                    {
                        recordEvent(new CmsHardwareEntryInconsistencyEncounteredInDb(new String[] { alias, CertificateType.External.getDescription(), "No associated hardware-based entry was found in the 'crypto_pki_key_pairs' table" }));
                    }
                }
            }
            
            for (String alias : CertificateTools.getExternalCertificateNamesFromKeyStore())
            {
                if (!ext_certs_in_db.contains(alias))
                {
                    recordEvent(new CmsEntryInconsistencyEncounteredInDb(new String[] { alias, CertificateType.External.getDescription() + " or " + CertificateType.Root.getDescription() }));
                }
            }
            
            // Report on any hardware-based records existing within the crypto_pki_key_pairs table without a matching certificate
            for (String alias : hw_certs_in_db)
            {
                // Each alias left here was not claimed as hardware-based by any local, CA root or
                // external row that had a KeyStore entry.
                recordEvent(new CmsHardwareEntryInconsistencyEncounteredInDb(new String[] { alias, "Indeterminate type", "Orphaned entry found in 'crypto_pki_key_pairs' table." }));
            }    
    
            JdbcManager.commit(cn, stmt, rs);
        }
        catch (Exception e)
        {
            // Any exception, including one from the database calls inside the loops, stops the
            // remaining passes and is reported as a single sync failure.
            recordEvent(new CmsFailedToSyncDbToKeystore(new AContext[] { new ExceptionContext(e) }));
        }
        finally
        {
            try
            {
                JdbcManager.cleanup(cn, stmt);
            }
            catch (SQLException e)
            {
                recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
            }
        }
    }
    
    /**
     * Returns a mutable ArrayList, because syncDatabaseAndKeyStore removes matched aliases from
     * it. On an error the list is empty or partial.
     */
    private static List<String> getHardwareBasedCertificateAliases()
    {
        Connection cn = null;
        PreparedStatement stmt = null;
        List<String> cert_aliases = new ArrayList<String>();
        
        try
        {
            cn = JdbcManager.getDefaultConnection();
            // Retrieve a list of all certificates within the crypto_pki_key_pairs table
            stmt = cn.prepareStatement("select certificate_alias from crypto_pki_key_pairs");
            ResultSet rs = stmt.executeQuery();
            String rs_cert_name;
            
            while (rs.next())
            {
                rs_cert_name = rs.getString(1);
                cert_aliases.add(rs_cert_name);
            }
            
            JdbcManager.commit(cn, stmt, rs);
        }
        catch (SQLException e)
        {
            recordEvent(new CmsFailedToSyncDbToKeystore(new AContext[] { new ExceptionContext(e) }));
        }
        finally
        {
            try
            {
                JdbcManager.cleanup(cn, stmt);
            }
            catch (SQLException e)
            {
                recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
            }
        }
        
        return cert_aliases;
    }

    /**
     * KeyStoreException is tested first, then FileNotFoundException before its superclass
     * IOException so a missing file gets its own message, and anything else is reported as
     * unexpected. The alias is included only in the generic I/O message.
     */
    private static void logLocalCertificateException(String alias, Throwable e)
    {
        if (e instanceof KeyStoreException)
        {
            recordEvent(new CmsFailedToRetrieveLocalCertificate(new AContext[] { new ExceptionContext(e) }, new String[] { "not applicable", "The KeyStore '" + keystore_path + "' could not be accessed", e.getMessage() }));
        }
        else if (e instanceof FileNotFoundException)
        {
            recordEvent(new CmsFailedToRetrieveLocalCertificate(new AContext[] { new ExceptionContext(e) }, new String[] { "not applicable", "The KeyStore '" + keystore_path + "' does not exist", e.getMessage() }));
        }
        else if (e instanceof IOException)
        {
            recordEvent(new CmsFailedToRetrieveLocalCertificate(new AContext[] { new ExceptionContext(e) }, new String[] { alias, "An I/O error occurred while reading the KeyStore '" + keystore_path + "'", e.getMessage() }));
        }
        else
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
        }
    }
    
    /**
     * Same mapping as logLocalCertificateException, but with the CA root certificate event type;
     * external certificate failures are logged through it too.
     */
    private static void logRootCertificateException(String alias, Throwable e)
    {
        if (e instanceof KeyStoreException)
        {
            recordEvent(new CmsFailedToRetrieveCaRootCertificate(new AContext[] { new ExceptionContext(e) }, new String[] { "not applicable", "The KeyStore '" + keystore_path + "' could not be accessed", e.getMessage() }));
        }
        else if (e instanceof FileNotFoundException)
        {
            recordEvent(new CmsFailedToRetrieveCaRootCertificate(new AContext[] { new ExceptionContext(e) }, new String[] { "not applicable", "The KeyStore '" + keystore_path + "' does not exist", e.getMessage() }));
        }
        else if (e instanceof IOException)
        {
            recordEvent(new CmsFailedToRetrieveCaRootCertificate(new AContext[] { new ExceptionContext(e) }, new String[] { alias, "An I/O error occurred while reading the KeyStore '" + keystore_path + "'", e.getMessage() }));
        }
        else
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
        }
    }

    /**
     * Applies the delete method to a CA certificate.
     */
    private static boolean processDeleteCACertCommand(IEndpoint ep, String[] parameters)
    {
        // Caches are evicted only after the database and KeyStore deletions succeed. parameters[0]
        // exists here because processDeleteCommand returns true only when given at least two
        // parameters.
        if (CertificateTools.processDeleteCommand(ep, parameters, CertificateType.Root))
        {
            // Removing the last CA entry leaves CA_certs empty, so the next getCACertificates call
            // reloads it from the database and KeyStore.
            CA_certs.remove(parameters[0]);
            certs.remove(parameters[0]);
            return true;
        }
        return false;
    }
    
    /**
     * Applies the delete method to an external certificate.
     */
    private static boolean processDeleteExternalCertCommand(IEndpoint ep, String[] parameters)
    {
        // Evicts the alias from external_certs and certs after a successful delete, as for CA
        // certificates.
        if (CertificateTools.processDeleteCommand(ep, parameters, CertificateType.External))
        {
            external_certs.remove(parameters[0]);
            certs.remove(parameters[0]);
            return true;
        }
        return false;
    }
    
    /**
     * Applies the delete method to a legacy external certificate.
     */
    private static boolean processDeleteLegacyExternalCertCommand(IEndpoint ep, String[] parameters)
    {
        // Legacy entries live only in the database and in none of the caches, so there is nothing
        // to evict.
        return CertificateTools.processDeleteCommand(ep, parameters, CertificateType.Legacy);
    }
    
    /**
     * Applies the delete method to a local certificate.
     */
    private static boolean processDeleteLocalCertCommand(IEndpoint ep, String[] parameters)
    {
        // Local entries may be cached in keys_and_certs and, through getCertificate, in certs, so
        // both are cleared.
        if (CertificateTools.processDeleteCommand(ep, parameters, CertificateType.Local))
        {
            CertificateTools.keys_and_certs.remove(parameters[0]);
            CertificateTools.certs.remove(parameters[0]);
            return true;
        }
        return false;
    }
        
    /**
     * Processes a command to remove an entry from the system, from the appropriate collection depending on the type of certificate.
     * @param parameters the parameters sent from the client.
     */
    private static boolean processDeleteCommand(IEndpoint ep, String[] parameters, CertificateType cert_type)
    {
        // Parameters are the alias, then a hardware flag where 1 means hardware-based and any
        // other integer means software, e.g. "DELETE CA CERT|root1|0". Fewer than two parameters
        // gets "ERRInvalid parameters".
        if (parameters != null && parameters.length >= 2)
        {
            String alias = parameters[0];
            Connection cn = null;
            CallableStatement stmt = null;
            boolean hardware_based = false;
            boolean found_in_db;
            int i = 1;

            try
            {
            	// A non-numeric flag raises NumberFormatException before any database work; it is
            	// handled below.
            	hardware_based = Integer.parseInt(parameters[1]) == 1;

                // Remove the certificate from the internal database (committed only once the KeyStore is updated)
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.prepareCall("{call pki_cert_delete(?, ?, ?, ?)}");
                stmt.setString (i++, alias);
                // getUID supplies the type id: Local 0, External and Legacy 1, Root 2.
                stmt.setInt (i++, cert_type.getUID());
                stmt.setInt (i++, hardware_based ? 1 : 0);
                stmt.registerOutParameter(i++, java.sql.Types.INTEGER);
                stmt.execute();
                // The delete has run but is not committed yet. found_in_db is true when the
                // procedure's out parameter is 1.
                found_in_db = stmt.getInt(4) == 1;

                if (found_in_db)
                {
                    // Types not stored in the KeyStore commit straight away below. The other types
                    // must lose their KeyStore entry before the database delete is committed.
                    if (cert_type.isStoredInKeyStore())
                    {
                        if (CertificateTools.removeKeyStoreEntry(alias))
                        {
                            // Only commit the DB after the KeyStore has been successfully committed.
                            JdbcManager.commit(cn, stmt);
                            ep.send("Entry removed.".getBytes());
                            return true;
                        }
                    
                        // When the KeyStore removal fails, the database delete is not committed,
                        // and cleanup in finally closes the connection.
                        ep.send("ERRCouldn't remove entry. Please see the event log for details.".getBytes());
                        return false;
                    }
                    
                    JdbcManager.commit(cn, stmt);
                    ep.send("Entry removed.".getBytes());
                    return true;
                }
            
                // When no row matched, nothing is committed and the KeyStore is not touched.
                recordEvent(new CmsFailedToRemoveEntry(new String[] { alias, "The database did not contain an entry with alias '" + alias + "'" }));
                ep.send("ERRCouldn't remove entry. Please see the event log for details.".getBytes());
                return false;
            }
            catch (NumberFormatException e)
            {
                recordEvent(new CmsFailedToRemoveEntry(new AContext[] { new ExceptionContext(e) }, new String[] { alias, "An invalid (non-numeric) hardware-based indicator for '" + alias + "' was encountered.", e.getMessage() }));
                ep.send("ERRCouldn't remove entry. Please see the event log for details.".getBytes());
                return false;
            }
            catch (SQLException e)
            {
                recordEvent(new CmsFailedToRemoveEntry(new AContext[] { new ExceptionContext(e) }, new String[] { alias, "A database error occurred whilst attempting to remove entry '" + alias + "'", e.getMessage() }));
                ep.send("ERRCouldn't remove entry. Please see the event log for details.".getBytes());
                return false;
            }
            finally
            {
                try
                {
                    JdbcManager.cleanup(cn, stmt);
                }
                catch (SQLException e)
                {
                    recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
                }
            }
        }

        // Reached only when the parameter count is too small, because every path inside the block
        // returns.
        ep.send("ERRInvalid parameters".getBytes());
        return false;
    }
    
    /**
     * Processes a command to export a local certificate (in Base64 format).
     * @param parameters the parameters sent from the client.
     */
    private static boolean processExtractLocalCertCommand(IEndpoint ep, String[] parameters)
    {
        // Expects the alias as the first parameter. The reply is the PEM text itself, and the
        // method returns false on success as well as on failure.
        if (parameters != null && parameters.length >= 1)
        {
            byte[] cert_bytes = CertificateTools.getLocalCertificateAsBytes(parameters[0]);
            
            if (cert_bytes != null)
            {
                ep.send(cert_bytes);
                return false;
            }            
            
            ep.send("ERRCouldn't extract local certificate. Please see the event log for details.".getBytes());
            return false;
        }
        
        ep.send("ERRInvalid parameters".getBytes());
        return false;
    }
    
    /**
     * Processes a command to create a certificate signing request.
     * @param parameters the parameters sent from the client.
     */
    private static boolean processMakeCSRCommand(IEndpoint ep, String[] parameters)
    {
        // Parameters are the alias, the hardware flag, then one or more KEY=value attributes. For
        // example, ["k1", "0", "CN=Host", "O=Org"] gives attribs ["CN=Host", "O=Org"], of length 4
        // - 2 = 2.
        if (parameters != null && parameters.length >= 3)
        {
            String[] attribs = new String[parameters.length - 2];
            System.arraycopy(parameters, 2, attribs, 0, attribs.length);
            boolean hardware_based = false;
            
            try
            {
                // A flag that is not an integer is rejected; any integer other than 1 means
                // software signing.
                hardware_based = Integer.parseInt(parameters[1]) == 1;
            }
            catch (Exception e)
            {
                ep.send("ERRCouldn't create CSR. Hardware-based indicator invalid.".getBytes());
                
                return false;
            }
            
            byte[] csr = CertificateTools.createCSR(parameters[0], attribs, hardware_based);
            
            if (csr != null)
            {
                // The PEM-formatted request is sent as the whole reply, with no "ERR" prefix.
                ep.send(csr);
                return false;
            }
            
            ep.send("ERRCouldn't create CSR. Please see the event log for details.".getBytes());
            return false;
        }

        ep.send("ERRInvalid parameters".getBytes());
        return false;
    }
    
    /**
     * Processes a command to create and store a key pair.
     * @param parameters the parameters sent from the client.
     */
    private static boolean processMakeKeyPairCommand(IEndpoint ep, String[] parameters)
    {
        // Parameters are the alias, algorithm, key size in bits and hardware flag. For example,
        // "MAKE KEYPAIR|k1|RSA|2048|0" makes a software RSA key of 2048 bits with certificate type
        // 3. It replies "Successfully generated a new 2048 bit RSA software based key pair".
        if (parameters != null && parameters.length >= 4)
        {
            String alias = parameters[0];
            String alg = parameters[1];
            int bits;
            try
            {
                bits = Integer.parseInt(parameters[2]);
            }
            catch (Exception e)
            {
                ep.send("ERRCouldn't create key pair. Invalid key length specified.".getBytes());
                
                return false;
            }
            boolean hardware_based;
            try
            {
                hardware_based = Integer.parseInt(parameters[3]) == 1;
            }
            catch (Exception e)
            {
                ep.send("ERRCouldn't create key pair. Hardware-based indicator invalid.".getBytes());
                
                return false;
            }
            
            // Create the key pair then store it
            int cert_type = getCertificateTypeFromAlgorithm(alg);
        
            // An algorithm name other than exactly "RSA" or "DSA" gets certificate type 0 but is
            // still passed on to key generation.
            if (!CertificateTools.createAndStoreKeyPair(alias, alg, bits, cert_type, hardware_based))
            {
                ep.send("ERRCouldn't create and store a key pair. Please see the event log for details.".getBytes());
                
                return false;
            }
        
            ep.send(("Successfully generated a new " + bits + " bit " + alg + (hardware_based ? " hardware based" : " software based") + " key pair").getBytes());
            
            return true;
        }

        ep.send("ERRInsufficient parameters.".getBytes());
        return false;
    }
    
    /**
     * Called both when a key pair is made and when a chain is stored, so the recorded type follows
     * the key algorithm each time.
     */
    static int getCertificateTypeFromAlgorithm(String alg)
    {
        if (Algorithm.RSA.equals(alg))
        {
            return LocalCertificateEntry.TYPE_SIGNING + LocalCertificateEntry.TYPE_ENCRYPTION;
        }
        else if (Algorithm.DSA.equals(alg))
        {
            return LocalCertificateEntry.TYPE_SIGNING;
        }
        else 
        {
            return 0;
        }
    }

    /**
     * Creates a key pair for the associated with the alias 'alias' and saves 
     * this to the keystore.
     * @param alias the name of the key pair
     * @param alg the algorithm to use (one of 'DSA' or 'RSA')
     * @param bits the size of the key pair
     * @param hardware_based indicates whether the key pair to be generated is hardware-based
     */
    private static boolean createAndStoreKeyPair(String alias, String alg, int bits, int cert_type, boolean hardware_based)
    {
        if (!CertificateTools.ensureAliasIsAvailable(alias))
        {
            return false;
        }
        
        TranAuditKeyStore ks = null;
        Connection cn = null;
        PreparedStatement stmt = null;
        PrivateKey private_key = null;
        boolean was_successful = false;
            
        try
        {
            // Create a record in the database first
            cn = JdbcManager.getDefaultConnection();    
            // The row is inserted and committed with ca_signed 0 before any key material exists.
            // storeCertChain later looks this row up and updates its flags.
            stmt = cn.prepareStatement("insert into pki_local_certs(local_certificate, ca_signed, certificate_type, hardware_based) values(?, ?, ?, ?)");
            // Certificate not yet CA signed
            stmt.setString(1, alias);
            stmt.setInt(2, 0);
            stmt.setInt(3, cert_type);
            stmt.setInt(4, hardware_based ? 1 : 0);
            stmt.executeUpdate();
            JdbcManager.commit(cn, stmt);

            // Key generation runs after the commit. Returning early below still goes through
            // finally, which removes the row because was_successful is false.
            KeyAndCert kac = generateKeyAndCert(alias, alg, bits, hardware_based);
            
            if (kac == null)
            {
                recordEvent(new CmsFailedToStoreCertificate(new String[] { alias, "Failed to generate key pair" }));
                
                return false;
            }
            
            Certificate[] cert_chain = kac.getCertificateChain();

            if (cert_chain == null)
            {
                recordEvent(new CmsFailedToStoreCertificate(new String[] { alias, "No valid root certificate could be located" }));

                return false;
            }
            
            // For hardware keys this is the key from getPlaceholderPrivateKey; the key pair
            // generated through PkiKeyPair is not placed in the KeyStore.
            private_key = kac.getPrivateKey();

            ks = KeyStoreManager.getInitializedDefaultTransactionKeyStore(keystore_name);
   
            // Installs the private key associated with the alias; the password is used for integrity purposes.
            // Whilst we could impose a key entry password that is different from the KeyStore password, this is not recommended
            // as this would necessitate prompting the user for both passwords at start-up, and hence would add administrative overhead.
            ks.setKeyEntry(alias, private_key, KeyStoreManager.getMainKeyStorePassword(), cert_chain);
            KeyStoreManager.commit(ks);
            was_successful = true;
        }
        catch (SQLException e)
        {
            recordEvent(new CmsFailedToSyncDbToKeystore(new AContext[] { new ExceptionContext(e) }));
        }
        catch (XCrypto e)
        {
            // XCrypto comes from hardware key generation; this branch removes the row that was
            // already committed.
            removeDatabaseEntry(alias, hardware_based, CertificateType.Local);
            recordEvent(new CmsFailedToSyncDbToKeystore(new AContext[] { new ExceptionContext(e) }));
        }
        catch (Throwable e)
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
        }
        finally
        {
            try
            {
                KeyStoreManager.cleanup(ks);
            }
            catch (KeyStoreException e)
            {
                CertificateTools.logKeyStoreCleanupException(e);
            }

            try
            {
                JdbcManager.cleanup(cn, stmt);
            }
            catch (SQLException e)
            {
            	recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
            }

            // The back-out removes both the database row and any KeyStore entry, so after a
            // failure the alias can be used again.
            if (!was_successful)
            {
                // Back out
                CertificateTools.removeDatabaseEntry(alias, hardware_based, CertificateType.Local);
                CertificateTools.removeKeyStoreEntryIfExists(alias);
            }
        }
        
        return was_successful;
    }

    /**
     * Returns a KeyAndCert whose chain is one self-signed certificate, or null when generation or
     * signing failed; the called methods record those failures. XCrypto from the hardware path is
     * thrown on to createAndStoreKeyPair.
     */
    private static KeyAndCert generateKeyAndCert(String alias, String alg, int bits, boolean hardware_based) throws XCrypto
    {
        KeyAndCert kac = null;
        
        if (!hardware_based)
        {
            KeyPair kp = CertificateTools.generateKeyPair(alg, bits);
            
            if (kp == null)
            {
                return null;
            }
            
            iaik.x509.X509Certificate ss_cert = CertificateTools.createSelfSignedCertificate(kp);
            
            if (ss_cert == null)
            {
                return null;
            }
            
            kac = new KeyAndCert(new iaik.x509.X509Certificate[] { ss_cert }, kp.getPrivate());
        }
        else
        {
            CryptoCfgManager crypto_manager = CryptoCfgManager.getInstance();
            // The hardware path does not use alg. The key pair is created by CryptoCfgManager with
            // the requested bits, and the certificate is signed as RSA PKCS#1 v1.5 by
            // createSelfSignedCertificate.
            PkiKeyPair pki_key_pair = crypto_manager.newKeyPair(alias, bits, true);
            pki_key_pair.generate();
            
            iaik.x509.X509Certificate ss_cert = CertificateTools.createSelfSignedCertificate(pki_key_pair);
            
            if (ss_cert == null)
            {
                return null;
            }
            
            // The KeyStore entry pairs the certificate holding the hardware public key with the
            // private key from getPlaceholderPrivateKey, because setKeyEntry needs a private key
            // object.
            kac = new KeyAndCert(new iaik.x509.X509Certificate[] { ss_cert }, getPlaceholderPrivateKey());
        }
        
        return kac;
    }
    
    /**
     * Processes a command to add a certificate to the Certificate Signing (CA Root) collection.
     * @param parameters the parameters sent from the client.
     */
    private static boolean processLoadCACertCommand(IEndpoint ep, String[] parameters)
    {
        // Parameters are the alias, the certificate data and the hardware flag, e.g. "LOAD CA
        // CERT|root1|<PEM text>|0". The certificate is parsed before the flag is read.
        if (parameters != null && parameters.length >= 3)
        {
            boolean hw_based = false;
           
            // Attempt to load the certificate
            Certificate cert = CertificateTools.loadCertificate(parameters[1]);
            
            if (cert == null)
            {
                ep.send("ERRCouldn't load certificate. Please see the event log for details.".getBytes());
                
                return false;
            }

            hw_based = Integer.parseInt(parameters[2]) == 1;
    
            if (CertificateTools.storeCACert(parameters[0], cert, hw_based))
            {
                // Caches are updated only after both stores succeed, so getTrustedCertificates
                // sees the new root without a reload.
                CA_certs.put(parameters[0], (X509Certificate) cert);
                certs.put(parameters[0], (X509Certificate) cert);
                
                StringBuffer sb = new StringBuffer(256);
                sb.append("Loaded Certificate:\r\n");
                // The reply names the subject DN of the loaded certificate.
                sb.append(((iaik.x509.X509Certificate) cert).getSubjectDN().getName());

                ep.send(sb.toString().getBytes());
                
                return true;
            }
            
            ep.send("ERRCouldn't store certificate. Please see the event log for details.".getBytes());
            return false;
        }

        ep.send("ERRInvalid parameters".getBytes());
        return false;
    }

    /**
     * Processes a command to add a certificate to the external certificate collection.
     */
    private static boolean processLoadExternalCertCommand(IEndpoint ep, String[] parameters)
    {
        // Parameters are the alias and the certificate data, plus an optional hardware flag.
        if (parameters != null && parameters.length >= 2)
        {
            boolean hw_based = false;
            
            // Attempt to load the certificate
            Certificate cert = CertificateTools.loadCertificate(parameters[1]);
            
            if (cert == null)
            {
                ep.send("ERRCouldn't load certificate. Please see the event log for details.".getBytes());
                
                return false;
            }

            // Exactly three parameters select a full external certificate, stored in both the
            // database and the KeyStore. Two, or more than three, fall through to the legacy path,
            // which records only database details. For example, "LOAD EXTERNAL CERT|ext1|<data>|1"
            // is a hardware-based external certificate, while "LOAD EXTERNAL CERT|ext1|<data>" is
            // legacy.
            if (parameters.length == 3)
            {
                // A hardware-based indicator was supplied: store as a full external certificate
                hw_based = Integer.parseInt(parameters[2]) == 1;
        
                // The cast to the IAIK certificate class relies on the object produced by the IAIK
                // CertificateFactory in loadCertificate.
                if (CertificateTools.storeExternalCert(parameters[0], (iaik.x509.X509Certificate) cert, hw_based))
                {
                    external_certs.put(parameters[0], (X509Certificate) cert);
                    certs.put(parameters[0], (X509Certificate) cert);
                    
                    StringBuffer sb = new StringBuffer(256);
                    sb.append("Loaded External Certificate Details:\r\n");
                    // The reply reports the full serial number, not the reduced value written to
                    // the database.
                    sb.append("Serial Number: " + ((iaik.x509.X509Certificate) cert).getSerialNumber());
    
                    ep.send(sb.toString().getBytes());
                    return true;
                }
                
                ep.send("ERRCouldn't store certificate. Please see the event log for details.".getBytes());
                return false;
            }
            
            // This is a legacy certificate (recorded in the database only)
            if (CertificateTools.storeLegacyExternalCert(parameters[0], (iaik.x509.X509Certificate) cert))
            {
                // Legacy certificates are added to no cache, since nothing is written to the
                // KeyStore for them.
                StringBuffer sb = new StringBuffer(256);
                sb.append("Loaded Legacy External Certificate Details:\r\n");
                sb.append("Serial Number: " + ((iaik.x509.X509Certificate) cert).getSerialNumber());
    
                ep.send(sb.toString().getBytes());
                
                return true;
            }
                
            ep.send("ERRCouldn't store certificate. Please see the event log for details.".getBytes());
            return false;
        }

        ep.send("ERRInvalid parameters".getBytes());
        return false;
    }

    /**
     * Processes a command to add a local certificate to the system.
     */
    private static boolean processLoadLocalCertCommand(IEndpoint ep, String[] parameters)
    {
        // Parameters are the alias of an existing local key pair, the certificate or PKCS#7 chain
        // data, and the hardware flag.
        if (parameters != null && parameters.length >= 3)
        {
            Certificate[] chain = CertificateTools.loadCertificateChain(parameters[1]);
            boolean hw_based = Integer.parseInt(parameters[2]) == 1;
            
            if (chain == null)
            {
                ep.send("ERRCouldn't load certificate chain. Please see the event log for details.".getBytes());
                
                return false;
            }
            
            // storeCertChain orders and verifies the chain, then writes it into the alias's key
            // entry in the KeyStore.
            if (CertificateTools.storeCertChain(parameters[0], chain, hw_based))
            {
                StringBuffer sb = new StringBuffer(256);
                sb.append("Loaded Certificate Chain with ");
                sb.append(chain.length);
                sb.append(" element(s)\r\n");

                // The listing follows the chain as supplied, not the ordered chain that was
                // stored. For example, a two-element chain gives the lines "1. <subject>" and "2.
                // <subject>".
                for (int i = 0; i < chain.length; i++)
                {
                    sb.append(i + 1);
                    sb.append(". ");
                    sb.append(((iaik.x509.X509Certificate) chain[i]).getSubjectDN().getName());
                    sb.append("\r\n");
                }

                ep.send(sb.toString().getBytes());
                
                return true;
            }

            ep.send("ERRCouldn't store certificate chain. Please see the event log for details.".getBytes());
            return false;
        }

        ep.send("ERRInvalid parameters".getBytes());
        return false;
    }

    /**
     * Reads the KeyStore file at keystore_path into ks with the main password on every call. The
     * stream is closed in finally even when load fails, and any exception goes to the caller.
     */
    private static void loadKeyStore(AuditKeyStore ks) throws Exception
    {
        FileInputStream fis = new FileInputStream(keystore_path);
        try
        {
            ks.load(fis, KeyStoreManager.getMainKeyStorePassword());
        }
        finally
        {
            fis.close();
        }
    }

    private static void logKeyStoreCleanupException(KeyStoreException e)
    {
        recordEvent(new CmsFailedToCleanupKeyStoreOperation(new AContext[] { new ExceptionContext(e) }));
    }
    
    /**
     * Every event from this class passes through here except the one in
     * getSignatureHashAlgorithm's catch. The ApplicationContext is added only when one exists and
     * the event does not already carry one.
     */
    private static void recordEvent(AEventRecord event)
    {
        if (app_context != null && event.getContext(ApplicationContext.class) == null)
        {
            event.addContext(app_context);
        }
            
        EventRecorder.recordEvent(event);
    }
    /**
     * Validates that the KeyStore file required by this certificate manager exists.
     */
    private static void verifyKeyStoreExists()
    {
        // Check the state of the default KeyStore before creating a new file if required
        KeyStoreManager.checkDefaultKeyStoreState(keystore_name);
        
        // An existing file is left alone; only a missing file leads to a new, empty KeyStore being
        // written with the main password.
        File file = new File(keystore_path);
        
        if (file.exists())
        {
            return;
        }
        
        try
        {
            AuditKeyStore ks = KeyStoreManager.getDefaultKeyStore(keystore_path);
            // load(null, null) initializes an empty KeyStore in memory, which storeKeyStore then
            // writes to the file.
            ks.load(null, null);
            
            KeyStoreManager.storeKeyStore(KeyStoreManager.getMainKeyStorePassword(), ks, file);
        }
        catch (Throwable e)
        {
            // A failure to create the file is recorded but not thrown; later reads then fail
            // inside loadKeyStore.
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
        }
    }

    /**
     * Returns a boolean indicating whether the given alias is available for storage in the KeyStore.
     */
    static boolean ensureAliasIsAvailable(String alias)
    {
        // A null alias is rejected with an event that names the alias as "[null]".
        if (alias == null)
        {
            recordEvent(new CmsFailedToStoreCertificate(new String[] { "[null]", "Unable to store certificate with a null alias." }));
        
            return false;
        }

        AuditKeyStore ks = null;
        Connection cn = null;
        PreparedStatement stmt = null;
        boolean is_available = false;
        boolean in_keystore = false;
        boolean in_database = false;
        
        try
        {
            ks = KeyStoreManager.getDefaultKeyStore(keystore_name);
            loadKeyStore(ks);
        
            // The KeyStore is checked first; a match returns false before the database is queried.
            in_keystore = ks.containsAlias(alias);
        
            if (in_keystore)
            {
                recordEvent(new CmsFailedToStoreCertificate(new String[] { alias, "Duplicate entry encountered, entry already exists.", "Duplicate key found in keystore" }));
                
                return false;
            }
            
            cn = JdbcManager.getDefaultConnection();
            // The procedure is invoked through a PreparedStatement using JDBC call escape syntax.
            // The first column of its row says whether the alias is already known to the database.
            stmt = cn.prepareStatement ("{call crypto_get_cert_alias_exist (?)}");
            stmt.setString (1, alias);
            ResultSet rs = stmt.executeQuery();
            
            // is_available becomes true only when a row exists and its value is false. No row at
            // all, or any exception, leaves it false; in the no-row case no event is recorded.
            if (rs.next())
            {
                in_database = rs.getBoolean(1);
                
                if (in_database)
                {
                    recordEvent(new CmsFailedToStoreCertificate(new String[] { alias, "Duplicate entry encountered, entry already exists.", "Duplicate key database" }));
                    
                    return false;
                }
                
                is_available = true;
            }
            
            JdbcManager.commit(cn, stmt, rs);
        }
        catch (Exception e)
        {
            recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
        }
        finally
        {
            try
            {
                JdbcManager.cleanup(cn, stmt);
            }
            catch (SQLException e)
            {
                recordEvent(new CmsUnexpectedException(new AContext[] { new ExceptionContext(e) }, new String[] { e.getClass().getName(), e.getMessage() }));
            }
        }
        
        return is_available;
    }

    /**
     * synchronized so that concurrent first calls read the property and record any fallback event
     * once; later calls return the cached value.
     */
    static synchronized EPkiSignatureHashAlgo getSignatureHashAlgorithm()
    {
        if (sig_hash_algo != null)
        {
            return sig_hash_algo;
        }
        
        EPkiSignatureHashAlgo default_algo = EPkiSignatureHashAlgo.SHA_1;

        // The default handed to SystemProperties is SHA_1's ordinal as text, so an unset property
        // resolves to SHA_1 without an event.
        String sig_algo_prop_value = SystemProperties.getAsString(
                                        SIG_HASH_ALGO_PROP,
                                        String.valueOf(default_algo.ordinal()));
        
        try
        {
            int sig_algo_int = Integer.parseInt(sig_algo_prop_value);
            // An index outside the enum range throws ArrayIndexOutOfBoundsException, and a
            // non-number throws NumberFormatException. Both are caught below and lead to the
            // default.
            sig_hash_algo = EPkiSignatureHashAlgo.values()[sig_algo_int];
            
            // Only SHA_1 and SHA_256 are accepted; any other valid ordinal is cleared so that the
            // default is used.
            switch (sig_hash_algo)
            {
                case SHA_1:
                case SHA_256:
                    break;
                    
                default:
                    sig_hash_algo = null;
                    break;
            }
            
        } 
        catch (Exception e)
        {
            // The raw exception is recorded directly with EventRecorder, without the
            // ApplicationContext that recordEvent would add.
            EventRecorder.recordEvent(e);
            sig_hash_algo = null;
        }

        if (sig_hash_algo == null)
        {
            // The fallback event names the property, the value read and the default used.
            recordEvent(
                    new CmsUsingDefaultSignatureHashAlgorithm(  new String[] { 
                            SIG_HASH_ALGO_PROP, 
                            sig_algo_prop_value, 
                            default_algo.toString() }));
            
            sig_hash_algo = default_algo;
        }
        
        return sig_hash_algo;
    }
    
    /**
     * Maps the configured hash to an RSA signature algorithm ID: SHA_256 gives
     * sha256WithRSAEncryption, and every other value gives sha1WithRSAEncryption.
     */
    static AlgorithmID getSignatureHashAlgorithmID()
    {
        switch (getSignatureHashAlgorithm())
        {
            case SHA_256:
                return AlgorithmID.sha256WithRSAEncryption;

            // Return SHA-1 by default
            default:
                return AlgorithmID.sha1WithRSAEncryption;
        }
    }    
    
    /* Used to indicate the type of certificate */
    public enum CertificateType 
    {
        /**
         * The id is what pki_cert_delete receives as its type argument. External and Legacy share
         * id 1, and in processDeleteCommand only the in_keystore flag separates them.
         */
        Local("Local Certificate", 0, true), 
        External("External Certificate", 1, true), 
        Legacy("Legacy External Certificate", 1, false), 
        Root("CA Root Certificate", 2, true);
        
        private int unique_id;
        private boolean in_keystore;
        private String description;
        
        CertificateType(String description, int unique_id, boolean in_keystore)
        {
            this.unique_id = unique_id; 
            this.description = description; 
            this.in_keystore = in_keystore;
        }
        
        String getDescription() 
        {
            return description; 
        }
        
        boolean isStoredInKeyStore()
        {
            return in_keystore; 
        }
        
        int getUID() 
        {
            return unique_id; 
        }
    };

    /**
     * Parses the fixed hex text into a PKCS#8 private key on first use and caches it in
     * placeholder_hw_private_key. If parsing fails, an internal error is recorded and null is
     * returned, and the next call tries again because the field is still null.
     */
    static PrivateKey getPlaceholderPrivateKey()
    {
        if (placeholder_hw_private_key != null)
        {
            return placeholder_hw_private_key;
        }
        
        // DER encoded PKCS#8 private key, used as a stand-in for keys held in hardware
        String placeholder_hw_pvt_key_encoded_data = 
            "30820276020100300D06092A864886F70D0101010500048202603082025C02010002818100D29E44EB35ABD26CBAF704BED505F64490A3E36720C992414D8C23151F0FC8E250944B6CBCB5D65FCA7F59A44A3716F83518118148E3A23069279723560781C78BD599647F232E4094E4E5344F25D456162BBE4438E8477492B4FB6BF66DDF665AAFC1425948190FD3A5D5AB02795FA5EF68E03D6BAA715B7B94432D8DADBE810203010001028180790D342947D0B8817BB7EBC74EA23D97CCD6152639C700C37DB1949C581CF76573D0B7C508752E8021DFAE02EA10DDA7CCC4479359F4534CA5B3767F7DBB94CFB36B6F42BDD8A0F719CEC9F95FD8CB25FEB1CC843AC959C3784114AB1F8EBA6CFA54049DFF7777468734DFC0ABD81C5B6DBBC237ABC3CD9D596CBF35C9A6638D024100F5B8D995766F1F809CF6284B619F96A1C1C75F5AB9A8A4B9DC5F9F9684D7E609C5FD121262F1CC902EEB8791D398BEEE196BB3EB4B762C9FB80366A8D511917F024100DB6D888F417F93BCA3C97EC1749F4077169EF9843392D1E24D181FA9F1F8891B85452AE1B8B603A7A312D09B1E9309EA79AA56C4A8AA764C6E8C8E121D48AFFF024032FBDDB9934F4F3C025558DAFB307FB2A46057BA9D570E86B9E0E55DF7C64C26AEFBE96A0339A4762E261484FF606C0D3F1D07C1C4708AA5C12A837C786922C50240140C7A01BCD64F455921BBF72914B3EB2DA1F0E26763EED16281E5C2BD5D1C09EBAF5A2FAD94D3D8A949BACDB18975CA7ABB599A365EFCD816F1B8B966FB9139024100CD656D64E5C9974E1C4155C05854A63F7CDB7A4935CA14E7F42EFCE6EB2DC3B002BB04217C9418C2B5ED96069E61A6E246749F3327539F8C0803783FDBDE95BD";
  
        try
        {
            // The hex text is converted to binary and passed through Transform.getData before
            // PrivateKeyInfo decodes the key.
            placeholder_hw_private_key = PrivateKeyInfo.getPrivateKey(Transform.getData(Transform.fromHexToBin(placeholder_hw_pvt_key_encoded_data)));
        } 
        catch (Exception e)
        {
            recordEvent(new CmsInternalError(new AContext[] { new ExceptionContext(e) }, new String[] { "Error constructing placeholder private key for use in hardware based key pairs." }));
        } 

        return placeholder_hw_private_key;
    }
}
