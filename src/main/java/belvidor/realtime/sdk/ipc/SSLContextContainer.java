package belvidor.realtime.sdk.ipc;

import iaik.security.random.SHA1Random;
import iaik.security.random.SeedGenerator;
import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLServerContext;

import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.events.IpcFailedToRegisterSap;
import belvidor.realtime.sdk.eventrecorder.events.SslInvalidMinimumAllowedProtocol;

/** **************************************************************************************************************************

* This class encapsulates an SSL context and all of the issues surrounding having a certificate in order to 
* utilize this context.
* 
* This requires threads to wait for the provision of trusted certificates before utilizing a context.
*
****************************************************************************************************************************/
class SSLContextContainer {

    /** 
    * The length of time in milliseconds to wait for an SSL context to initialise. 
    * This specifies the length of condition servicing cycles for servicing within getSSLContext.
    */
    private static final int SSL_CONTEXT_TIMEOUT = 30000;

    /**
     * The SAP description is used only to label the exceptions and recorded events raised by this
     * container.
     */
    private String sap_desc = null;    // Service Access Point (SAP) description

    // which kind of ssl context to create.
    private boolean is_client_context = false;    // type of ssl context
    /**
     * This applies only to server contexts that are not anonymous; completeContextInit ignores it
     * otherwise.
     */
    private boolean request_client_cert = false;
    /**
     * This has an effect only when request_client_cert is also true, and likewise only for
     * non-anonymous server contexts.
     */
    private boolean allow_null_cert = false;
    /**
     * Only completeContextInit sets this to true, and it does so under this object's monitor so
     * that getSSLContext waiters see the change and wake.
     */
    private boolean is_context_ready = false;    // whether or not the context is ready to be used

    private SSLContext ssl_context = null;    // the encapsulated context

    // pending registration requests, keyed by alias.
    private Hashtable messages = new Hashtable();    // list of messages required to initialise the context

    /**
     * Only the anonymous constructor sets this. It makes the context ready at once and skips the
     * client certificate settings.
     */
    private boolean is_anon_session = false;

    // whether the last wait for the context timed out.
    private boolean is_timed_out=false;

    /**
    * Create a container for an SSL context for the purpose of creating sockets.
    *
    * @param sap_desc   The SAP which will have an SSL connection created.
    * @param is_client_context True if the contents of the context are regarding the connecting peer.
    * @param request_client_cert   Whether or not client certificate information should be requested.
    * @param allow_null_cert   Whether to allow peer's with no trusted certificate to connect (only applies with <code>request_client_cert</code>).
    * @param cipher_suite  The single cipher suite to use, or null to use all enabled cipher suites.
    * @param enabled_cipher_suites  The enabled cipher suites, keyed by name.
    * @throws XFailedToRegisterSap If the SSL context could not be created using the specified configuration. 
    * 
    */
    SSLContextContainer(String sap_desc, boolean is_client_context, boolean request_client_cert, boolean allow_null_cert,
            String cipher_suite, LinkedHashMap<String,CipherSuite> enabled_cipher_suites) throws XFailedToRegisterSap {

        this.sap_desc = sap_desc;
        this.is_client_context = is_client_context;
        this.request_client_cert = request_client_cert;
        this.allow_null_cert = allow_null_cert;
        // This must be assigned before checkEnabledCiphers, which reads the map.
        this.enabled_cipher_suites = enabled_cipher_suites;

        // With no named suite, cipher_suite stays null, and completeContextInit then enables every
        // suite in the map.
        if (cipher_suite != null)
            checkEnabledCiphers(cipher_suite);

        // The context is not ready yet. getSSLContext blocks until every alias passed to
        // registerRequest has been completed through addKeyAndCert or addTrustedCert.
        createNewContext();
    }

    /**
    * Create a container for an SSL context for the purpose of creating anonymous SSL sockets. There is no need to dynamically
    * register keys and certificates.
    *
    * @param sap_desc   The SAP which will have an SSL connection created.
    * @param is_client_context True if the contents of the context are regarding the connecting peer.
    * @param cipher_suite  The single cipher suite to use, or null to use all enabled cipher suites.
    * @param enabled_cipher_suites  The enabled cipher suites, keyed by name.
    * @throws XFailedToRegisterSap If the SSL context could not be created using the specified configuration. 
    */
    SSLContextContainer(String sap_desc, boolean is_client_context, String cipher_suite, LinkedHashMap<String,CipherSuite> enabled_cipher_suites) throws XFailedToRegisterSap {

        this.sap_desc = sap_desc;
        this.is_client_context = is_client_context;
        is_anon_session = true;
        this.enabled_cipher_suites = enabled_cipher_suites;

        if (cipher_suite != null)
            checkEnabledCiphers(cipher_suite);

        createNewContext();
        // No registrations are needed here, so the context is finished and marked ready before the
        // constructor returns.
        completeContextInit();
    }

    /**
     * This resolves a suite name to its CipherSuite. An empty map fails even when the name itself
     * would be valid.
     */
    void checkEnabledCiphers(String cipher_suite) throws XFailedToRegisterSap {

        if (enabled_cipher_suites.isEmpty())
            throw new XFailedToRegisterSap(sap_desc,"The list of enabled cipher suites does not contain any cipher suites. Please ensure that the cipher suites are configured correctly and are supported.");

        if ( ! enabled_cipher_suites.containsKey(cipher_suite)) {
            // check if the user specified the older format, for older setups.
            String alternative_cipher_suite = "TLS" + cipher_suite.substring(3);
            if ( ! enabled_cipher_suites.containsKey(alternative_cipher_suite))
                throw new XFailedToRegisterSap(sap_desc,"Realtime was unable to load the specified cipher suite " + cipher_suite + ". Please ensure that the cipher suite is enabled and is supported.");
            cipher_suite = alternative_cipher_suite;
        }

        // This looks up the matched name, which may be the retried "TLS" form rather than the one
        // passed in.
        this.cipher_suite = enabled_cipher_suites.get(cipher_suite);
    }

    private CipherSuite cipher_suite;
    private LinkedHashMap<String,CipherSuite> enabled_cipher_suites = null;

    /**
    * Creates a new SSL context and restricts its allowed protocol versions to the configured minimum.
    */
    void createNewContext() {
       // The one-time library setup has to run before the first context is constructed.
       ensureIAIKInitialized();

       if (is_client_context)
           ssl_context = new SSLClientContext(prng);
       else
           ssl_context = new SSLServerContext(prng);

       // The property can only switch legacy renegotiation on; when it is false, the context
       // default is left as it is.
       if (SystemProperties.shouldAllowSSLLegacyRenegotiation())
           ssl_context.setAllowLegacyRenegotiation(true);

       // Index 1 holds the upper bound. Only the lower bound is replaced by the configured
       // minimum, and the default maximum is kept.
       int[] allowed_protocol_versions = ssl_context.getAllowedProtocolVersions();
       int minimum_protocol_version = getMinimumAllowedSSLProtocolVersion();
       int maximum_protocol_version = allowed_protocol_versions[1];

       ssl_context.setAllowedProtocolVersions(minimum_protocol_version, maximum_protocol_version);
    }

    /** *****************************************************************************************************************************************

    * Retrieve the encapsulated SSL context for socket creation.
    *
    * @return The encapsulated SSL context.
    * @throws XSSLContextRetrievalTimeout If the length of time spent waiting for certificates to be registered exceeds <code>SSL_CONTEXT_TIMEOUT</code>.
    *
    ********************************************************************************************************************************************/
    synchronized SSLContext getSSLContext() throws XSSLContextRetrievalTimeout {

        // Once the context is ready, callers return without taking part in the wait loop.
        if (!is_context_ready)  {
            try {
                // Waking up does not mean the context is ready, so the flag is checked again after
                // every return from wait.
                while (!is_context_ready) {

                    // wait(long) returns the same way on a notify and on a timeout, so the elapsed
                    // time is the only way to tell the two apart.
                    long now = System.currentTimeMillis();
                    wait(SSL_CONTEXT_TIMEOUT);

                    //check to see if the wait return was relased by the timer.
                    if  (!is_context_ready &&
                        (System.currentTimeMillis() - now)>=SSL_CONTEXT_TIMEOUT)
                    {
                        // Nothing in this class clears the flag again, so isTimedOut keeps
                        // reporting true.
                        is_timed_out =true;
                        throw new XSSLContextRetrievalTimeout();
                    }
                }
           } catch (InterruptedException e) {}
        }

        return ssl_context;
    }

    /** **************************************************************************************************************

    * Determine whether or not this container's current ssl context has timed-out.
    * @return Whether or not this container's current ssl context has timed-out.
    *
    *****************************************************************************************************************/
    public boolean isTimedOut() {
        return is_timed_out;
    }

   /** ******************************************************************************************************************

    * Cause all the threads that are waiting on this container to be notified.
    *
    ********************************************************************************************************************/
    synchronized void releaseThreads() {
        // Waiters wake and check readiness again. Unless the full timeout has passed or the
        // context is ready, they go back to waiting.
        notifyAll();
    }

    /**
    *  A record is added so that a certain action may be, at some time, marked as completed by <code>completeRequest()</code>.
    * The context becomes ready once all registered requests have been completed.
    *
    * @param alias  A label/identifier for a particular registration action.
    * @see #completeRequest
    */
    void registerRequest(String alias) {
       // The alias is used as both key and value, so registering the same alias twice leaves one
       // entry, and one completion clears it. Every alias has to be registered before the first
       // completion, or the set can empty early and mark the context ready.
       messages.put(alias,alias);
    }

    /**
    * Adds the provided certificate information to the relevant SSL context.
    *
    * @param alias  A label/identifier for the registration action.
    * @param kr The private key.
    * @param x509 The certificate chain (where x509[0] is the own certificate).
    * @throws XFailedToRegisterSap If the action could not be completed. 
    */
    synchronized void addKeyAndCert(String alias, PrivateKey kr, X509Certificate[] x509) throws XFailedToRegisterSap {
        // The cast relies on is_client_context still matching the subclass that createNewContext
        // built.
        if (is_client_context)
            ((SSLClientContext) ssl_context).addClientCredentials(x509,kr);
        else
            ((SSLServerContext) ssl_context).addServerCredentials(x509,kr);

    //  process completion of this request.
        completeRequest(alias);
    }

    /** *********************************************************************************************************************

    * Adds a new trusted certificate to the SSL context. No check is done to determine if the certificate
    * was added previously, so the same certificate should not be added more than once.
    *
    * @param alias  A label/identifier for the registration action.
    * @param x509 The trusted certificate.
    * @throws XFailedToRegisterSap If the action could not be completed due to some certificate error. 
    *
    ************************************************************************************************************************/
    synchronized void addTrustedCert(String alias, X509Certificate x509) throws XFailedToRegisterSap {
        // The completion is counted even if this certificate was already added.
        ssl_context.addTrustedCertificate(x509);
        completeRequest(alias);
    }

    /**
     * Determines the minimum allowed protocol version from the system properties. An invalid setting
     * is recorded as an event and the default minimum is used instead.
     *
     * @return minimum_protocol_version  Version of the minimum protocol to be set
     */
    static int getMinimumAllowedSSLProtocolVersion() {
        // An unset or unrecognised value maps to UNKNOWN. A null string never matches any code.
        String minimum_enabled_ssl_protocol_str = SystemProperties.getMinimumAllowedSSLProtocolVersion();
        ESSLProtocol minimum_enabled_ssl_protocol = ESSLProtocol.getFromCode(minimum_enabled_ssl_protocol_str);
        int minimum_protocol_version = -1;
        switch (minimum_enabled_ssl_protocol) {
            case SSL_3_0:
            case TLS_1_0:
            case TLS_1_1:
            case TLS_1_2:
                // Codes match without regard to case, so for example "tlsv1.2" gives 0x0303.
                minimum_protocol_version = minimum_enabled_ssl_protocol.iaik_ssl_context_version;
                break;
            default:
                // Any other value falls back to the TLSv1.1 minimum, and an event records both the
                // rejected string and the default used.
                minimum_protocol_version = ESSLProtocol.DEFAULT_MINIMUM_ALLOWED_VERSION.iaik_ssl_context_version;
                EventRecorder.recordEvent(new SslInvalidMinimumAllowedProtocol(new String[]{ minimum_enabled_ssl_protocol_str, ESSLProtocol.DEFAULT_MINIMUM_ALLOWED_VERSION.code}));
                break;
        }
        return minimum_protocol_version;
    }

    /** ********************************************************************************************

    * Marks a registered request as completed. Once no registered requests remain,
    * the initialisation of the context is completed.
    *
    * @param alias  A label/identifier for a particular load action.
    *
    ***********************************************************************************************/
    private void completeRequest(String alias) throws XFailedToRegisterSap   {

        // Removing an alias that was never registered has no effect, but readiness is still
        // checked. If nothing is pending, the context becomes ready.
        messages.remove(alias); // remove a particular register alias
        if (messages.size() == 0 ) { // if none left then complete it.
            // This can run again if more aliases are registered and completed later, and each run
            // reapplies the cipher and client certificate settings.
            completeContextInit();
        }
    }

    /**
    * Configures client certificate requests and cipher suites, then changes <code>is_context_ready</code> to true.
    *
    * @throws XFailedToRegisterSap If none of the cipher suites can be used.
    */
    private void completeContextInit() throws XFailedToRegisterSap  {
        // The client certificate options apply only to server contexts that are not anonymous.
        if (! is_client_context && !is_anon_session) {
            // request that the client present some form of credential (if it has one)
            if (request_client_cert) {
                ((SSLServerContext) ssl_context).setRequestClientCertificate(true);
                if (allow_null_cert) {
                    // OK if the client chooses not to provide a certificate
                    ssl_context.addTrustedCertificate(null);
                }
            }
        }



        // Initialise the cipher list.

        if (cipher_suite == null) {

            // The array follows the map's insertion order, so the configured order of the suites
            // is kept.
            CipherSuite []enabled_cipher_suite_array = new CipherSuite[enabled_cipher_suites.size()];
            Set<Map.Entry<String,CipherSuite>> entrySet = enabled_cipher_suites.entrySet();
            Iterator iterator = entrySet.iterator();
            Map.Entry<String,CipherSuite> current_entry = null;
            int entry_position = 0;

            while (iterator.hasNext()) {
              current_entry = (Map.Entry <String, CipherSuite>) iterator.next();
              enabled_cipher_suite_array[entry_position] = current_entry.getValue();
              entry_position++;
            }

            // use all the enabled ciphers.
            ssl_context.setEnabledCipherSuites(enabled_cipher_suite_array);
        } else
            ssl_context.setEnabledCipherSuiteList(
                new CipherSuiteList(cipher_suite));


        // Remove unsupported cipher suite. This step may throw an exception...
        try {
            // If this throws, is_context_ready stays false, and waiting callers continue until
            // their timeout.
            ssl_context.updateCipherSuites();
        }
        catch (Exception e) {

            String error = "The system was unable to use any available cipher suites. Please ensure that the required cipher suites are enabled and any applicable certificates are configured.%n%n";


            error += "The security provider enabled cipher suites were as follows: ";

            // This reports the context's suite list as it stands after the failed update.
            CipherSuite[] suites =  ssl_context.getEnabledCipherSuiteList().toArray();

            if (suites.length > 0) {
                error += suites[0];
                for (int i = 1; i < suites.length; i++)
                    error += ", " + suites[i].toString();

                error += ".";
            } else
                error += "(none).";

            error += "%n%n";



            error += "The Belvidor enabled cipher suites were as follows: ";

            Iterator<String> i = enabled_cipher_suites.keySet().iterator();

            if (i.hasNext()) {

                error += i.next();

                while (i.hasNext()) {
                    error += ", " + i.next();
                }

                error += ".";
            } else
                error += "(none).";

            // The event is recorded before the throw, so the failure is logged even if the caller
            // discards the exception.
            EventRecorder.recordEvent(new IpcFailedToRegisterSap(new AContext[] {new SapContext(sap_desc),new ExceptionContext(e)},new String[]{error}));

            throw new XFailedToRegisterSap(sap_desc, error, e);
        }

        // Set the context as finished.

        synchronized(this) {
            // Callers reach this both with and without the monitor held, and the constructors call
            // it without it. The block is needed because notifyAll requires the monitor.
            is_context_ready = true;
            notifyAll();
        }
    }


    // Ensure that IAIK initialized
    private void ensureIAIKInitialized() {

        // This is a fast path. The second check under the class lock ensures the setup runs only
        // once across all instances.
        if (iaik_initialized) return;

        synchronized (SSLContextContainer.class) {

            if (! iaik_initialized) {

                // Initialize cipher suites
                new CipherSuiteList(3);

                iaik_initialized = true;
            }
        }
    }

    // Static definitions.

    // the shared pseudo random number generator.
    private static SecureRandom prng = null;

    // if IAIK has been initialised already
    private static boolean iaik_initialized = false;

    // seed the shared pseudo random number generator.
    static {
         // One generator, seeded once when the class loads, is shared by every context this class
         // creates.
         prng = SHA1Random.getDefault();
         prng.setSeed(SeedGenerator.getDefault().getSeed());
    }

    // Enum used to define all the different protocols that SDK supports.
  private enum ESSLProtocol {

          /**
           * The values are the protocol's major and minor version bytes. For example, 0x0303 is
           * 3.3, which is TLS 1.2.
           */
          SSL_3_0("SSLv3",        0x0300),
          TLS_1_0("TLSv1",        0x0301),
          TLS_1_1("TLSv1.1",      0x0302),
          TLS_1_2("TLSv1.2",      0x0303),
          /**
           * The -1 value is never passed to a context, because getMinimumAllowedSSLProtocolVersion
           * replaces UNKNOWN with the default.
           */
          UNKNOWN("Unknown",      -1);

          // protocol version as used by the IAIK SSL context, e.g. 0x0300 for SSL 3.0
          private int iaik_ssl_context_version = -1;
          private String code = null;

          ESSLProtocol(String code, int iaik_ssl_context_version) {

                this.iaik_ssl_context_version = iaik_ssl_context_version;

                this.code = code;

            }

          /**
           * The search is a linear scan that ignores case. Input matching no code, including null,
           * returns UNKNOWN.
           */
          public static ESSLProtocol getFromCode(String code) {

              for (ESSLProtocol protocol : values())
                  if (protocol.code.equalsIgnoreCase(code))
                      return protocol;

              return UNKNOWN;
          }


          private static final ESSLProtocol DEFAULT_MINIMUM_ALLOWED_VERSION;
          static {
              // This runs after the constants exist, so getFromCode can already iterate over
              // values().
              DEFAULT_MINIMUM_ALLOWED_VERSION = ESSLProtocol.getFromCode("TLSv1.1");
          }


   }

}
