/*
 * Runs a certificate service that answers other applications' requests for keys, certificates,
 * private-key-and-chain bundles and chain validation, and also runs encrypt, decrypt and hash
 * operations for requests stored in the database. The database supplies the listening host, a
 * service port, a command port and the trusted address list. A peer first connects to the service
 * port and sends its address. If that address is trusted, a timer opens a connection back through
 * the client sap, and requests arriving there are dispatched by type and answered with serialized
 * Vectors. Per-connection progress lives in exchange_entities, keyed by endpoint, and app_state
 * only worsens until startup or resync resets it.
 */
package belvidor.realtime.apps.certmgr;

import iaik.security.ssl.KeyAndCert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.net.UnknownHostException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import belvidor.realtime.apps.certmgr.crypto.CryptoCfgManager;
import belvidor.realtime.sdk.AVersion;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CertificateChainContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.events.CertificateValidationError;
import belvidor.realtime.sdk.eventrecorder.events.CmsAttemptSecureConnectionToClient;
import belvidor.realtime.sdk.eventrecorder.events.CmsCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.CmsCouldNotReinitialize;
import belvidor.realtime.sdk.eventrecorder.events.CmsCouldNotResolveHost;
import belvidor.realtime.sdk.eventrecorder.events.CmsCouldNotStart;
import belvidor.realtime.sdk.eventrecorder.events.CmsFailedToRespond;
import belvidor.realtime.sdk.eventrecorder.events.CmsFailedToRetrieveKey;
import belvidor.realtime.sdk.eventrecorder.events.CmsHandshakeAborted;
import belvidor.realtime.sdk.eventrecorder.events.CmsInitialClientConnection;
import belvidor.realtime.sdk.eventrecorder.events.CmsInitializedCryptoLibs;
import belvidor.realtime.sdk.eventrecorder.events.CmsInitializingCryptoLibs;
import belvidor.realtime.sdk.eventrecorder.events.CmsInternalError;
import belvidor.realtime.sdk.eventrecorder.events.CmsProtocolInsecureRequestNotProcessed;
import belvidor.realtime.sdk.eventrecorder.events.CmsProtocolInsecureRequestReceived;
import belvidor.realtime.sdk.eventrecorder.events.CmsProtocolInsecureResponseSent;
import belvidor.realtime.sdk.eventrecorder.events.CmsProtocolRequestReceived;
import belvidor.realtime.sdk.eventrecorder.events.CmsProtocolResponseSent;
import belvidor.realtime.sdk.eventrecorder.events.CmsReceivedRemoteAddrMessage;
import belvidor.realtime.sdk.eventrecorder.events.CmsReinitialized;
import belvidor.realtime.sdk.eventrecorder.events.CmsRemoteInitiatedDisconnect;
import belvidor.realtime.sdk.eventrecorder.events.CmsSecureClientConnection;
import belvidor.realtime.sdk.eventrecorder.events.CmsSecureConnectionToClientAttemptFailed;
import belvidor.realtime.sdk.eventrecorder.events.CmsStarted;
import belvidor.realtime.sdk.eventrecorder.events.TraceClearCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceNewCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceOffCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceOnCommandReceived;
import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Inet;
import belvidor.realtime.sdk.ipc.SSLExchangeStatus;
import belvidor.realtime.sdk.ipc.SSLManager;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpClientSap;
import belvidor.realtime.sdk.ipc.TcpServerSap;
import belvidor.realtime.sdk.ipc.XFailedToRegisterSap;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.Timing;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * AppProcessor delivers queue events to processEvent and operator commands to processCommand. Both
 * paths, and data on the command sap, may trigger the one-time crypto initialisation, which is
 * synchronized on this instance.
 */
public class CertificateManager extends AppProcessor {
    /***** Class Variables *****/
    private static final int MAX_CONNECTIONS = 100;
    
    /**
     * Delay before each attempt to connect back to a trusted peer. It is used both for the first
     * timer after the address check and for each retry after a failed attempt.
     */
    private static final int BACK_CONN_DELAY       = 1000;   //milliseconds
    /**
     * Retries stop once the counter raised in processTimerEvent reaches this value, so a peer gets
     * at most ten connect-back attempts in total.
     */
    private static final int MAX_BACK_CONN_ATTEMPTS = 10;
    
    /**
     * Data source used on non-Windows hosts; on Windows the JdbcManager default name is left as it
     * is.
     */
    private static final String DEFAULT_DATASOURCE_AIX = "realtime_security";

    /**
     * Separators for the port_range column: ';' between ranges and '-' between start and end, so
     * "8000-8010;9000" yields two ranges.
     */
    private static final char PORT_RANGE_DELIMITER = ';';
    private static final char START_PORT_END_PORT_DELIMITER = '-';

    /**
     * Created in initialize and attached by recordEvent to any event that does not already carry
     * an ApplicationContext.
     */
    private static ApplicationContext app_context = null;


    /***** Instance Variables *****/
    private String keystore = null;
    /**
     * Filled from the first row of pki_certmgr_config; the -1 defaults hold only until that query
     * has run.
     */
    private String service_host = null;
    private int    service_port = -1;
    private int    command_port = -1;

    /**
     * Created only by initializeCryptoLibraries and null before then. Its identity is what
     * processConnected, processDataFromRemote, processDisconnected and logExchange use to tell
     * back-connections apart.
     */
    private TcpClientSap tcp_client_sap = null;
    /**
     * Both listeners are recreated on every loadBasicConfiguration, so a resync rebinds them to
     * the newly read host and ports.
     */
    private TcpServerSap tcp_server_sap = null;
    private TcpServerSap tcp_command_sap = null;

    /**
     * Handshake state per connection. It is keyed first by the service-sap endpoint and later by
     * the client-sap endpoint made in processTimerEvent. It is registered with CollectionRegistry
     * under a fixed name. Entries leave through logExchange, on service-sap disconnects, after a
     * trusted address check and after an insecure request.
     */
    private Hashtable<IEndpoint, SSLExchangeStatus> exchange_entities =
                new Hashtable<IEndpoint, SSLExchangeStatus>(MAX_CONNECTIONS);
    /**
     * Replaced as a whole by retrieveConfiguration. Keys are resolved IP strings from Inet.getIp,
     * so isTrustedAddress resolves its input the same way before looking it up.
     */
    private Hashtable<String, TrustedAddress> trusted_addresses = new Hashtable<String, TrustedAddress>();

    /**
     * Set only after every initialisation step has succeeded, so an exception leaves it false and
     * the next trigger tries again.
     */
    private boolean crypto_libs_initialized = false;

    /**
     * Reported by TRACE ?. It is seeded from system properties at initialize and changed only by
     * TRACE ON and OFF; it is never read back from CryptoManager.
     */
    private static boolean tracing_on = false;

    /**
     * Health value returned by getAppState; lower is worse. startup and resync reset it to 4, and
     * setAppState only lowers it, so warnings (3) and errors (2) persist until the next reset.
     */
    private int app_state = 4;

    private EncryptionManager encryption_manager;

    /***** APPLICATION CALLBACKS *****/

    /**
     * Called on startup when Application is ready to be initialized.
     */
    protected void initialize() {
        //initialize application context
        app_context = new ApplicationContext(App.getName());
        
        // Seeded before any command can arrive, so an early TRACE ? reports the startup setting.
        tracing_on = SystemProperties.shouldEnableTracingAtStartup();

        // startup reads App.getArg(2), so the process exits when fewer than two arguments are
        // present. The event is recorded before the exit so the cause reaches the event log, not
        // only standard output.
        if (App.getArgCount() < 2) {
            recordEvent(new CmsCouldNotStart(new String[] {"Insufficient arguments provided."}));

            System.out.println("Insufficient arguments, exiting.");
            System.exit(1);
        }

        // override the default data source name if not windows
        if (!Shell.isWindows()) {
            // Must be set before the first getDefaultConnection in startup, otherwise
            // configuration would be read from the default data source.
            JdbcManager.setDefaultDataSourceName(DEFAULT_DATASOURCE_AIX);
        }

        // initialize our Performance Monitor and the number of configured threads
        PerfMonManager.initialize();
        // The monitor is set up before any event can reach processEvent, which reports each
        // event's processing time to it.
        PerfMonManager.setProcessorThreadCount(getThreadCount());

        // register the exchange entities storage
        CollectionRegistry.getInstance().registerMap("CertificateManager.exchange_entities", exchange_entities);

        // Runs last, so the map registration and the performance monitor exist before the
        // listeners started inside it can deliver events.
        startup();
    }

    /**
     * Brings the application up once. It resets health, binds the listeners, and initializes
     * crypto eagerly only when the database shows it will be needed. Any Throwable is recorded and
     * ends the process with status 1, so CmsStarted is recorded only on success.
     */
    private void startup() {
        app_state = 4;

        try
        {
            //The keystore-file to be used
            keystore = App.getArg(2);
            loadBasicConfiguration();
            // When no sap row is a client and none names a keystore alias, crypto setup is
            // deferred. It then runs on the first service connection, command-sap message or
            // operator command.
            if (shouldInitializeCryptoLibraries())
                initializeCryptoLibraries();
        }
        catch(Throwable e)
        {
            recordEvent(new CmsCouldNotStart(new AContext[]{new ExceptionContext(e)},
                                new String[] { "The Application could not be initialized"}));

            System.out.println("The Application could not be initialized, exiting.");
            System.exit(1);
        }

        recordEvent(new CmsStarted(new String[] { service_host, String.valueOf(service_port), String.valueOf(command_port)}));
    }

    /**
     * Reloads configuration on the RESYNC command without exiting. Listeners are rebuilt, and
     * crypto is either resynchronized with the database or initialized for the first time. A
     * failure lowers app_state to 2 and returns false so the caller can answer ERROR.
     */
    private boolean resync() {
        // The reset comes before the reload, so a warning raised during it, such as an unresolved
        // host, shows up again in the fresh state.
        app_state = 4;

        try
        {
            //The keystore-file to be used
            keystore = App.getArg(2);
            loadBasicConfiguration();
            if (crypto_libs_initialized)
            {
                // This branch is taken only after initializeCryptoLibraries has run
                // CertificateTools.init with the keystore, the same order that method uses. Caches
                // are cleared after the sync.
                CertificateTools.syncDatabaseAndKeyStore();
                // clear the cached values
                CertificateTools.clearCaches();
            }
            else
                initializeCryptoLibraries();
        }
        catch(Throwable e)
        {
            recordEvent(new CmsCouldNotReinitialize(new AContext[]{new ExceptionContext(e)},
                                new String[] { "The Application could not be initialized"}));

            setAppState(2);
            return false;
        }

        recordEvent(new CmsReinitialized(new String[] { service_host, String.valueOf(service_port), String.valueOf(command_port)}));
        return true;
    }

    /**
     * Reads configuration first, then rebuilds both listening saps on service_host with the loaded
     * ports. Each old sap is closed before its replacement is created, which matters when a resync
     * reuses the same port. Both deliver to the application queue and allow up to MAX_CONNECTIONS
     * connections.
     */
    private void loadBasicConfiguration()
    throws SQLException
    {
        retrieveConfiguration();

        if (tcp_server_sap != null)
            tcp_server_sap.close();
        tcp_server_sap = new TcpServerSap(
                                            "CertMgr ServiceSap",
                                            App.getQueue(),
                                            null,
                                            false,
                                            MAX_CONNECTIONS,
                                            service_host,
                                            service_port);
        tcp_server_sap.start();

        if (tcp_command_sap != null)
            tcp_command_sap.close();
        tcp_command_sap = new TcpServerSap(
                                            "CertMgr CommandSap",
                                            App.getQueue(),
                                            null,
                                            false,
                                            MAX_CONNECTIONS,
                                            service_host,
                                            command_port);
        tcp_command_sap.start();
    }

    /**
     * Scans pki_ssl_saps_get and returns true at the first row that is a client sap (column 6
     * equal to SapType.CLIENT) or names an alias (column 2 not null). An empty result gives false.
     * Query errors propagate to startup, while a cleanup SQLException is ignored. Example: rows
     * (null alias, server) then ("x", server) return true at the second row.
     */
    private boolean shouldInitializeCryptoLibraries()
    throws SQLException
    {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall("{call pki_ssl_saps_get}");

            rs = stmt.executeQuery();
            while(rs.next())
            {
                String entity_alias = rs.getString(2);
                boolean is_client = (rs.getInt(6) == SapType.CLIENT);
                //if we need to connect to any client OR if we need to
                //use any of the certificates in our keystore
                if(is_client || (entity_alias != null))
                {
                    JdbcManager.commit(cn, stmt, rs);
                    return true;
                }
            }
            JdbcManager.commit(cn, stmt, rs);
            return false;
        }
        finally
        {
            try { JdbcManager.cleanup(cn, stmt); }
            catch (SQLException swallowed) {}
        }
    }

    /**
     * Synchronized and run once. The first caller loads the keystore, starts the client sap,
     * registers it anonymously with SSLManager and syncs database and keystore. Concurrent callers
     * wait on the lock and then return at the flag check. The sap must be started before it is
     * registered, and the flag is set last.
     */
    private synchronized void initializeCryptoLibraries()
    throws XFailedToRegisterSap
    {
        if (crypto_libs_initialized)
            return;

        recordEvent(new CmsInitializingCryptoLibs());

        CertificateTools.init(keystore);

        tcp_client_sap = new TcpClientSap("CertMgr ClientSap", App.getQueue(), null);
        tcp_client_sap.start();

        SSLManager.registerAnonymous(tcp_client_sap);
        CertificateTools.syncDatabaseAndKeyStore();

        // crypto libs initialized
        recordEvent(new CmsInitializedCryptoLibs());
        crypto_libs_initialized = true;
    }

    /**
     * Polled through AppProcessor; the values this class sets are 4 after startup or resync, 3 for
     * warnings and 2 for errors.
     */
    protected int getAppState() {
        return app_state;
    }

    /**
     * Example: from 4, setAppState(3) gives 3, then setAppState(2) gives 2, but a later
     * setAppState(3) leaves 2. A requested value that is not lower than the current one is
     * ignored, and a current value outside 2 to 4 is never changed.
     */
    private void setAppState(int state){
        // the state only ever moves to a more severe (lower) value
        switch(app_state) {
            case 2:
                if (state == 1) {
                    app_state = state;
                }
                break;
            case 3:
                if (state == 2 || state == 1) {
                    app_state = state;
                }
                break;
            case 4:
                if (state == 3 || state == 2 || state == 1) {
                    app_state = state;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles operator commands. Crypto initialisation happens first under the instance lock,
     * after telling the caller to wait. TRACE is matched before the generic CmsCommandReceived
     * event, so trace commands record only their own event types. Any Throwable, including one
     * from initialisation, is recorded and answered with COULD NOT PROCESS COMMAND.
     */
    protected void processCommand(String cmd, String[] parm, IEndpoint ep) {
        try {
            synchronized (this) {
                if (crypto_libs_initialized == false) {
                    ep.send("INITIALIZING - PLEASE WAIT");

                    // initialize the crypto libraries if this has not been done yet
                    initializeCryptoLibraries();
                }
            }

            // ON and OFF change the local flag only after CryptoManager has handled the command,
            // so an exception there leaves tracing_on unchanged. CLEAR and NEW never touch the
            // flag.
            if (cmd.toUpperCase().equals("TRACE")) {
                // Only parm[0] is read. A missing or null first parameter is answered without
                // recording any event.
                if (parm == null || parm.length <= 0 || parm[0] == null) {
                    ep.send("NOT ENOUGH PARAMETERS");
                } else {
                    if (parm[0].equalsIgnoreCase("ON")) {
                        recordEvent(new TraceOnCommandReceived(
                                new AContext[] { new EndpointContext(ep) },
                                new String[] { "TRACE_ON" }));

                        CryptoManager.processTraceCommand(parm[0], ep);

                        tracing_on = true;
                    }
                    else if (parm[0].equalsIgnoreCase("OFF")) {
                        recordEvent(new TraceOffCommandReceived(
                                new AContext[] { new EndpointContext(ep) },
                                new String[] { "TRACE_OFF" }));

                        CryptoManager.processTraceCommand(parm[0], ep);

                        tracing_on = false;
                    }
                    else if (parm[0].equalsIgnoreCase("CLEAR")) {
                        recordEvent(new TraceClearCommandReceived(
                                new AContext[] { new EndpointContext(ep) },
                                new String[] { "TRACE_CLEAR" }));
                        CryptoManager.processTraceCommand(parm[0], ep);
                    }
                    else if (parm[0].equalsIgnoreCase("NEW")) {
                        recordEvent(new TraceNewCommandReceived(
                                new AContext[] { new EndpointContext(ep) },
                                new String[] { "TRACE_NEW" }));
                        CryptoManager.processTraceCommand(parm[0], ep);
                        
                    }
                    else if (parm[0].equalsIgnoreCase("?")) {
                        // Answers from the local flag rather than asking CryptoManager.
                        ep.send(tracing_on ? "ON" : "OFF");
                    }
                    else {
                        ep.send("UNKNOWN PARAMETER");
                    }
                }
            }
            else {
                recordEvent(new CmsCommandReceived(new AContext[] {
                    new EndpointContext(ep)},
                    new String[] { cmd }));

                // Both comparisons ignore case, so "version ?" and "Resync" are accepted like
                // their upper-case forms.
                if (cmd.toUpperCase().equals("VERSION")) {
                    if (parm == null || parm.length <= 0 || parm[0] == null)
                        ep.send("NOT ENOUGH PARAMETERS");
                    else {
                        if (parm[0].equalsIgnoreCase("?"))
                            ep.send(AVersion.getGlobalVersionString(true));
                        else
                            ep.send("UNKNOWN PARAMETER");
                    }
                } else if (cmd.equalsIgnoreCase("RESYNC")) {
                    // resync runs on the calling thread, so the reply is sent only after the
                    // reload has finished or failed.
                    if (resync())
                        ep.send("OK");
                    else
                        ep.send("ERROR");
                }
                else {
                    ep.send("UNKNOWN COMMAND");
                }
            }
        }
        catch (Throwable e) {
            // The Throwable is recorded before the reply is sent.
            recordEvent(e);
            ep.send("COULD NOT PROCESS COMMAND");
        }
    }

    /**
     * Lets AppProcessor handle its own events first, then dispatches by event type; unrecognised
     * events return false. The finally block times every call, including those handled by the
     * superclass or ended by an exception.
     */
    protected boolean processEvent(Object event) {
        long this_thread_enter = Timing.timeMillis();

        try{
            if (super.processEvent(event))
                return true;
            else if (event instanceof Sap.ConnectEvent)
                return processConnected((Sap.ConnectEvent) event);
            else if (event instanceof Sap.DataEvent)
                return processDataFromRemote((Sap.DataEvent) event);
            else if (event instanceof Sap.DisconnectEvent)
                return processDisconnected((Sap.DisconnectEvent) event);
            else if (event instanceof Timer.Event)
                return processTimerEvent((Timer.Event) event);
            else
                return false;
        }
        finally
        {
            // The long difference is cast to int, which holds durations up to about 24.8 days
            // (2^31 ms).
            long processing_time = Timing.timeMillis() - this_thread_enter;
            PerfMonManager.updateAverageEventProcessingTime((int) processing_time);
        }
    }

    protected final void finalize()
        throws Throwable
    {
        // Closed only when the garbage collector finalizes this processor.
        PerfMonManager.close();
    }

    /***** Core Methods *****/
    private void retrieveConfiguration()
    throws SQLException
    {
        // Reads the single configuration row, then builds the trusted address table in a local map
        // that is swapped in at the end, so lookups never see a half-filled table. A missing
        // configuration row ends the process, even when reached from resync. Cleanup errors are
        // recorded, while query errors propagate.
        Connection cn = null;
        PreparedStatement stmt = null;

        // Each unresolved host becomes a tab-indented, CRLF-terminated line, and all of them are
        // sent in one CmsCouldNotResolveHost event.
        StringBuffer unresolved_hosts = new StringBuffer();
        Hashtable<String, TrustedAddress> loaded_addresses = new Hashtable<String, TrustedAddress>();

        try
        {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareStatement("select host,service_port,command_port from pki_certmgr_config");

            ResultSet rs = stmt.executeQuery();
            // Only the first row is read; further rows in pki_certmgr_config are ignored.
            if (rs.next())
            {
                service_host = rs.getString(1);
                service_port = rs.getInt(2);
                command_port = rs.getInt(3);
            }
            else
            {
                recordEvent(new CmsCouldNotStart(new String[] {"No configuration information could be found in the database."}));
                System.exit(1);
            }

            //close the resources of the first query
            stmt.close();
            // Statement and result set are closed and nulled before reuse, so the final commit and
            // the cleanup see only the second query's objects.
            stmt = null;
            rs.close();
            rs = null;

            //populate the trusted addresses list
            stmt = cn.prepareStatement("select address, port_range from pki_trusted_addresses");

            rs = stmt.executeQuery();
            while (rs.next())
            {
                String orig = rs.getString(1);
                String port_range_str = rs.getString(2);

                try
                {
                    // resolve the address
                    String addr = Inet.getIp(orig);
                    // A malformed port_range such as "80-x" makes parsePortRangeString throw
                    // NumberFormatException. That exception is not caught here, so it leaves this
                    // method and trusted_addresses keeps its previous table.
                    Set<PortRange> port_ranges = parsePortRangeString(port_range_str);

                    // Entries are keyed by resolved IP, so two rows that resolve to the same
                    // address leave only the last row's port ranges. Each load builds a fresh
                    // table that replaces the previous one, so a resync also drops rows that
                    // were removed.
                    loaded_addresses.put(addr, new TrustedAddress(addr, port_ranges));
                }
                catch(UnknownHostException e)
                {
                    // Only a failure to resolve skips a row; the row's original text is kept for
                    // the report.
                    unresolved_hosts.append("\t");
                    unresolved_hosts.append(orig);
                    unresolved_hosts.append("\r\n");
                }
            }

            //get local host addr
            try
            {
                // Loopback is always added with null ranges, which TrustedAddress treats as every
                // port trusted. Because it is put last, it overrides any database row that
                // resolves to the same IP.
                String addr = Inet.getIp("127.0.0.1");
                loaded_addresses.put(addr, new TrustedAddress(addr, null));
            }
            catch(UnknownHostException e)
            {
                unresolved_hosts.append("\t(local machine name)\r\n");
            }

            // Assigned before the unresolved-host check, so the table is replaced even when some
            // hosts failed to resolve.
            trusted_addresses = loaded_addresses;

            if (unresolved_hosts.length() > 0)
            {
                recordEvent(new CmsCouldNotResolveHost(new String[] {"\r\n" + unresolved_hosts.toString()}));
                // An unresolved host is only a warning; every row that did resolve stays trusted.
                setAppState(3);
            }

            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            // Only cleanup errors are recorded here; an SQLException from the queries goes to the
            // caller.
            try { JdbcManager.cleanup(cn, stmt); }
            catch (SQLException e) { recordEvent(e); }
        }
    }

    /**
     * Turns "8000-8010;9000" into (8000, 8010) and (9000, -1). Null input returns null, which
     * TrustedAddress reads as all ports trusted. Duplicates such as "80;80" collapse into one
     * entry through PortRange.equals and hashCode. Order is not checked, so "9000-8000" produces a
     * range that contains no port.
     */
    private Set<PortRange> parsePortRangeString(String port_range_str)
    {
        if (port_range_str == null)
            return null;

        Set<PortRange> port_ranges = null;
        String cur_port_range = null;
        // split port ranges
        String[] port_ranges_arr = Pack.split(port_range_str, PORT_RANGE_DELIMITER);
        for (int i = 0; i < port_ranges_arr.length; ++i)
        {
            int start_port = -1;
            int end_port   = -1;

            cur_port_range = port_ranges_arr[i];
            // get start port and end port
            String[] port_pair = Pack.split(cur_port_range, START_PORT_END_PORT_DELIMITER);
            // A single number gives end_port -1, meaning that exact port only. With more than two
            // parts, only the first two are read.
            if (port_pair.length == 1)
                start_port = Integer.parseInt(port_pair[0]);
            else
            {
                start_port = Integer.parseInt(port_pair[0]);
                end_port   = Integer.parseInt(port_pair[1]);
            }

            if (port_ranges == null)
                port_ranges = new HashSet<PortRange>();

            port_ranges.add(new PortRange(start_port, end_port));
        }

        return port_ranges;
    }

    /**
     * A service-sap connection starts a handshake: crypto is initialized if needed, and a status
     * at phase 0 is stored under the endpoint. If initialisation fails, the endpoint is closed
     * before any status is stored. A client-sap connection is a back-connection from
     * processTimerEvent; it is marked secure and advanced to phase 3. Command-sap connections need
     * no action.
     */
    private boolean processConnected(Sap.ConnectEvent event) {
        if(event.sap == tcp_server_sap)
        {
            recordEvent(new CmsInitialClientConnection(new AContext[] {
                            new EndpointContext(event.endpoint),
                            new SapContext(event.sap) }));
            // the listener and client have connected to the initial anonymous port
            try
            {
                //initialize cryptographic libraries
                initializeCryptoLibraries();
            }
            catch(Throwable e)
            {
                recordEvent(e);
                event.endpoint.close();
                return true;
            }

            SSLExchangeStatus status = new SSLExchangeStatus();
            status.setPhase(0);
            status.setEndpoint(event.endpoint);
            exchange_entities.put(event.endpoint, status);
        }
        else if(event.sap == tcp_client_sap)
        {
            // we are now securely connected to the other client
            SSLExchangeStatus status = exchange_entities.get(event.endpoint);
            // The lookup relies on processTimerEvent having stored the status under this endpoint
            // before calling connect.
            status.setPhase(2);
            status.setSecureClientConnected(true);
            recordEvent(new CmsSecureClientConnection(
                                new AContext[] { new EndpointContext(event.endpoint),
                                                        new SapContext(event.sap)}));
            status.setPhase(3);
        }
        return true;
    }

    private boolean processDataFromRemote(Sap.DataEvent event) {
        if(event.sap == tcp_server_sap)
        {
            // The phase is read after setData, so the branch depends on what setData recorded.
            // Phase 1 leads to the address check, 7 to the insecure request path, and any other
            // value aborts the handshake.
            SSLExchangeStatus status = exchange_entities.get(event.endpoint);
            status.setData(event.data);

            if(status.getPhase() == 1)
            {
                recordEvent(new CmsReceivedRemoteAddrMessage(                    
                                    new AContext[] {
                                                    new EndpointContext(event.endpoint),
                                                    new SapContext(event.sap)
                                                }, new String[] {status.getOfferedAddress()}));
                // check to see if the address and endpoint port match our set of trusted addresses
                event.endpoint.close();
                // The service endpoint is already closed here. Trust is decided from the offered
                // address and port, and a trusted peer is then reached only through a new outbound
                // connection.
                if(isTrustedAddress(status.getAddress(), status.getPort()))
                {
                    // spawn a timer that will attempt to connect back to the other client shortly
                    exchange_entities.remove(event.endpoint);
                    // The status travels as the timer's user reference, and processTimerEvent
                    // stores it again under the new client endpoint. The first attempt starts
                    // after BACK_CONN_DELAY, 1000 ms.
                    new Timer(getQueue(), (long)BACK_CONN_DELAY, (Object)status);
                }
                else
                {
                    // logExchange reads the status from the map before removing it, so it must be
                    // called while the entry is still present.
                    logExchange(event.endpoint, false);

                    recordEvent(new CmsHandshakeAborted(
                            new AContext[] {
                                            new SapContext(event.sap),
                                            new EndpointContext(event.endpoint)
                                            }, new String[] {"Connection request from untrusted address: " + status.getOfferedAddress()}));

                    setAppState(3);
                }
            }
            else if (status.getPhase() == 7)
            {
                //we received an insecure request.
                String cmd = status.getInsecureCmd();
                int id = status.getInsecureId();
                String random = status.getInsecureRandom();
                String data = status.getInsecureData();
                
                // An insecure request is answered on this same service endpoint, and its entry is
                // removed afterwards; no back-connection is made. The id selects a stored request
                // in the database.
                preProcessInsecureCommand(cmd, id, random, data, event.endpoint, event.sap);
                event.endpoint.close();
                exchange_entities.remove(event.endpoint);
            }
            else
            {
                // Any phase other than 1 or 7 after setData is logged as an incomplete exchange
                // and lowers app_state to 3.
                logExchange(event.endpoint, false);

                recordEvent(new CmsHandshakeAborted(
                        new AContext[] {
                                        new SapContext(event.sap),
                                        new EndpointContext(event.endpoint)
                                        }, new String[] {"Connection request with invalid remote address."}));

                setAppState(3);
            }
        }
        else if(event.sap == tcp_client_sap)
        {
            // we received a response from the security layer in another application.
            SSLExchangeStatus status = exchange_entities.get(event.endpoint);
            // Phase 4 marks the status as awaiting a request before setData interprets the data.
            // The request type and the phase 5 check are read from the status afterwards.
            status.setPhase(4);

            if(status.getPhase() == 4)
            {
                status.setData(event.data);

                if(status.getPhase() == 5)
                {
                    // ok, we received a valid request
                    switch(status.getRequestType())
                    {
                        // Key by number, where -1 stands for EncryptionManager's current key. A
                        // missing key gets UNKNOWN_ALIAS only when the request asked for a
                        // response. Exceptions are recorded and no reply is sent.
                        case 3 : // key by number
                        {                            
                            recordEvent(new CmsProtocolRequestReceived(
                                    new AContext[] {
                                                    new EndpointContext(event.endpoint),
                                                    new SapContext(event.sap)
                                                    },
                                    new String[] {"alias \'" + status.getKeyNr() + "\'", "key"}));
                            
                            // Check to see if they are requesting a specific key or the current key
                            try
                            {
                                // try and retrieve the key from the EncryptionManager
                                int key_nr = status.getKeyNr();
                                // If default key was requested...
                                if (key_nr == -1)
                                    key_nr = encryption_manager.getCurrentKeyNumber();
                                Key key = encryption_manager.getKey(key_nr);
                                if(key == null)
                                {
                                    if(status.isResponseRequired())
                                        sendUnknownAlias(status.getMessageId(), event.endpoint);
                                }
                                else
                                    sendKey(status.getMessageId(), event.endpoint, key);
                            }
                            catch(Exception e)
                            {
                                recordEvent(new CmsFailedToRetrieveKey(
                                                new AContext[] {new SapContext(event.sap),
                                                        new EndpointContext(event.endpoint)},
                                                new String[] {
                                                                "Unexpected exception retrieving key " + status.getKeyNr(),
                                                                event.endpoint.getRemoteAddress()
                                                                }));
                            }

                            // Each handled request ends in phase 6. The status stays in the map,
                            // so later data on the same connection starts again at phase 4.
                            status.setPhase(6);
                            break;
                        }
                        // Same rules as key by number, except there is no -1 default.
                        case 4 : // key by alias
                        {
                            recordEvent(new CmsProtocolRequestReceived(
                                                                        new AContext[] {
                                                                                        new EndpointContext(event.endpoint),
                                                                                        new SapContext(event.sap)
                                                                                        },
                                                                        new String[] {"alias \'" + status.getKeyAlias() + "\'", "key"}));

                            try
                            {
                                String key_alias = status.getKeyAlias();
                                Key key = encryption_manager.getKey(key_alias);

                                if(key == null)
                                {
                                    if(status.isResponseRequired())
                                        sendUnknownAlias(status.getMessageId(), event.endpoint);
                                }
                                else
                                    sendKey(status.getMessageId(), event.endpoint, key);
                            }
                            catch(Exception e)
                            {
                                recordEvent(new CmsFailedToRetrieveKey(
                                        new AContext[] {new SapContext(event.sap),
                                                        new EndpointContext(event.endpoint)},
                                        new String[] {"Unexpected exception retrieving key \"" + status.getKeyAlias() + "\"",
                                                        event.endpoint.getRemoteAddress()}));
                            }

                            status.setPhase(6);
                            break;
                        }
                        // processKeyAndCertRequest sets phase 6 itself.
                        case 1 : // private key and certificate chain
                        {
                            processKeyAndCertRequest(event, status);
                            break;
                        }
                        case 2 : // certificate
                        {
                            recordEvent(new CmsProtocolRequestReceived(
                                                                        new AContext[] {
                                                                                        new EndpointContext(event.endpoint),
                                                                                        new SapContext(event.sap)
                                                                                        },
                                                                        new String[] {"alias \'" + status.getAlias() + "\'", "certificate"}));

                            X509Certificate cert = null;
                            // A found certificate is always sent. An unknown alias is answered
                            // only when the request asked for a response.
                            cert = CertificateTools.getCertificate(status.getAlias());
                            if(cert != null)
                            {
                                sendCert(status.getMessageId(), event.endpoint, cert);
                            }
                            else
                            {
                                if(status.isResponseRequired())
                                    sendUnknownAlias(status.getMessageId(), event.endpoint);
                            }

                            status.setPhase(6);
                            break;
                        }
                        case 6: // build certificate chain
                        {
                            processBuildCertificateChainReq(event, status);
                            break;
                        }
                        case 5: // validate certificate chain
                        {
                            processValidateCertificateChainReq(event, status);
                            break;
                        }
                        // The endpoint is closed, and logExchange records a completed exchange and
                        // removes the entry. If a disconnect event follows, processDisconnected
                        // finds no status and returns.
                        case 100 : // disconnect
                        {
                            // no response required
                            recordEvent(new CmsRemoteInitiatedDisconnect(
                                                                        new AContext[] {
                                                                                        new EndpointContext(event.endpoint),
                                                                                        new SapContext(event.sap)
                                                                                        }));
                            // close the endpoint and delete it from our collection
                            event.endpoint.close();
                            logExchange(event.endpoint, true);
                            break;
                        }
                        // Unknown request type: the connection is closed without a reply, logged
                        // as incomplete, and app_state drops to 3.
                        default:
                        {
                            // ...so they are trying to send some unknown message
                            event.endpoint.close();
                            logExchange(event.endpoint, false);

                            recordEvent(new CmsHandshakeAborted(
                                            new AContext[] {
                                                            new SapContext(event.sap),
                                                            new EndpointContext(event.endpoint)
                                                            },
                                            new String[] {"Unrecognized request (" +status.getRequestType() + ")"}));
                            setAppState(3);
                            break;
                        }
                    }
                }
                else
                {
                    // ...so they are trying to send some unknown message
                    event.endpoint.close();
                    logExchange(event.endpoint, false);

                    // Reached when the phase after setData is not 5. The event reports the address
                    // the peer offered during the first handshake.
                    recordEvent(new CmsHandshakeAborted(                            
                                                            new AContext[] {
                                                                            new SapContext(event.sap),
                                                                            new EndpointContext(event.endpoint)
                                                                            },
                                                            new String[] {"Invalid request from untrusted address: " + status.getOfferedAddress()}));
                    setAppState(3);
                }
            }
            else
            {
                // phase is not set to 4, close the socket without responding
                event.endpoint.close();
                logExchange(event.endpoint, false);

                // A phase other than 4 here is treated as an internal error and lowers app_state
                // to 2, more severe than the 3 used for peer misbehaviour.
                recordEvent(new CmsInternalError(
                                new AContext[] {
                                                new SapContext(event.sap),
                                                new EndpointContext(event.endpoint)
                                                },
                                new String[] {"Invalid Phase during handshake", event.endpoint.getRemoteAddress()}));
                setAppState(2);
            }
        }
        else if(event.sap == tcp_command_sap)
        {
           //Let the CertificateTools handle this
            try
            {
                // Uses the same lock and check as processCommand, so command data and operator
                // commands share one initialisation.
                synchronized (this) {
                    if (crypto_libs_initialized == false) {
                        event.endpoint.send("INFInitializing Cryptographic Libraries");

                        // initialize the crypto libraries if this has not been done yet
                        initializeCryptoLibraries();
                    }
                }
            }
            catch(Throwable e)
            {
                recordEvent(e);
                // Replies on the command sap carry a three-letter prefix, INF or ERR, before the
                // text.
                event.endpoint.send("ERRCould not process command. Please see the event log for details.".getBytes());
                return true;
            }
            CertificateTools.processCommand(event.data, event.endpoint);
        }

        return true;
    }

    /**
     * Builds a chain upward from the stored certificate named by the alias. It replies with the
     * chain only if at least one member maps to a known CA or external alias. An unknown alias, a
     * chain with no trusted member or a CertificateException is answered with validated false and
     * a null chain, and every path ends at phase 6.
     */
    private void processBuildCertificateChainReq(Sap.DataEvent event, SSLExchangeStatus status){
        X509Certificate[] ordered_chain = null;
        X509Certificate cert = null;

        cert = CertificateTools.getCertificate(status.getAlias());
        if(cert == null)
        {
            recordEvent(new CertificateValidationError(new AContext[] {},
                                                            new String[] {"The alias could not be found in the stored local/external certificates and no chain could be constructed."}));
            sendConstructedCertificateChain(status.getMessageId(), event.endpoint, false, null, null);
            status.setPhase(6);
            return;
        }

        String certificate_chain_description = "[unknown]";
        // Only the leaf certificate's distinguished names are logged, because the chain has not
        // been built yet.
        certificate_chain_description = new CertificateChainContext(new X509Certificate[] {cert}).getDistinguishedNames();
        recordEvent(new CmsProtocolRequestReceived(
                                                                        new AContext[] {
                                                                                        new EndpointContext(event.endpoint),
                                                                                        new SapContext(event.sap)
                                                                                        },
                                                                        new String[] { certificate_chain_description, "building of a certificate chain"}));
        try {
            ordered_chain = (X509Certificate[])CertificateTools.buildCertChain(cert);

            // validate the chain, ie check for an external/root certificate
            boolean contains_trusted_cert = false;
            // leaf_alias is null here, so the leaf counts only if it is itself a stored CA or
            // external certificate. Example: for [leaf, intermediate, root] with only the root
            // stored, the result is [null, null, rootAlias], which passes.
            String[] mapped_aliases = mapCertsToAliases(ordered_chain, null);
            for( String alias : mapped_aliases ) {
                if( alias != null ) {
                    contains_trusted_cert = true;
                }
            }
            if( contains_trusted_cert ) {
                sendConstructedCertificateChain(status.getMessageId(), event.endpoint, true, ordered_chain, mapped_aliases);
            } else {
                recordEvent(new CertificateValidationError(new AContext[] {new CertificateChainContext(ordered_chain)},
                                                                new String[] {"Chain could not be validated as it did not contain any trusted root or external certificates"}));
                sendConstructedCertificateChain(status.getMessageId(), event.endpoint, false, null, null);
            }
        }
        catch(CertificateException x) {
            recordEvent(new CertificateValidationError(
                                                            new AContext[] {new CertificateChainContext(new X509Certificate[] {cert})},
                                                            new Object[] {"Certificate validation failed due to: " + x.getMessage()}));
            sendConstructedCertificateChain(status.getMessageId(), event.endpoint, false, null, null);
        }
        status.setPhase(6);
    }

    /**
     * The requested alias is written into slot 0 of the alias array, so the leaf is named even
     * when it is in neither cache; the other slots come from the caches. The request ends in phase
     * 6 whether or not anything was sent.
     */
    private void processKeyAndCertRequest(Sap.DataEvent event, SSLExchangeStatus status)
    {
        recordEvent(new CmsProtocolRequestReceived(
                                                    new AContext[] {
                                                                    new EndpointContext(event.endpoint),
                                                                    new SapContext(event.sap)
                                                                    },
                                                    new String[] {"alias \'" + status.getAlias() + "\'", "key and certificate chain"}));

        KeyAndCert kac = CertificateTools.getKeyAndCert(status.getAlias());
        if(kac != null)
        {
            String[] mapped_aliases = mapCertsToAliases(kac.getCertificateChain(), status.getAlias());
            sendKeyAndCert(status.getMessageId(), event.endpoint, kac, mapped_aliases);
        }
        else
        {
            if(status.isResponseRequired())
                sendUnknownAlias(status.getMessageId(), event.endpoint);
        }

        status.setPhase(6);
    }

    /**
    * Maps a response certificate chain to a string array, returning
    * the matching alias for certificate in the chain. If there is no matching
    * alias in the stores, the array will contain a null value at the same
    * position as the corresponding certificate in the chain.
    *
    * @param  chain                The certificate chain to map.
    * @param  leaf_alias           The leaf alias, if known.
    *
    * @return      An array of strings containing the corresponding aliases.
    */
    private String[] mapCertsToAliases(X509Certificate[] chain, String leaf_alias)
    {
        // Null or empty chains give an empty array, which callers' loops treat as containing no
        // trusted certificate.
        if (chain==null || chain.length==0)
            return new String[0];

        String[] mapped_aliases = new String[chain.length];

        // calculate the map hashtable
        Hashtable<X509Certificate, String> cert_alias_map = new Hashtable<X509Certificate, String>();
        // The map is rebuilt on every call from both caches. External aliases are put second, so a
        // certificate present in both maps to its external alias. Lookups rely on
        // Certificate.equals, which compares encoded forms.
        AuditedCache<X509Certificate> ca_certs = CertificateTools.getCACertificates();
        AuditedCache<X509Certificate> external_certs = CertificateTools.getExternalCertificates();
        
        for (String alias : ca_certs.keySet()) {
            cert_alias_map.put(ca_certs.get(alias), alias);
        }
        
        for (String alias : external_certs.keySet()) {
            cert_alias_map.put(external_certs.get(alias), alias);
        }

        // build the aliases array
        if(chain.length > 0)
        {
            for(int i = 0; i < chain.length; ++i)
                mapped_aliases[i] = cert_alias_map.get(chain[i]);

            // The caller's alias overrides whatever the caches matched for position 0.
            if(leaf_alias != null)
                mapped_aliases[0] = leaf_alias;
        }

        return mapped_aliases;
    }

    /**
     * Validates a chain sent by the peer. The bytes become a string that CertificateTools parses;
     * the chain is then checked, reordered and accepted only if some member maps to a stored CA or
     * external alias. An incomplete chain and other certificate failures are reported with
     * different texts, but both reply validated false.
     */
    private void processValidateCertificateChainReq(Sap.DataEvent event, SSLExchangeStatus status){
        byte[] chain = status.getCertificateChain();
        X509Certificate[] ordered_chain = null;
        // If parsing yields null, certs stays null, the log shows [unknown], and the checks that
        // follow receive null.
        Certificate[] certs = CertificateTools.loadCertificateChain(Transform.getString(chain));

        String certificate_chain_description = "[unknown]";
        if(certs != null)
        {
            // The cast requires loadCertificateChain to return an actual X509Certificate[]; any
            // other array type fails with ClassCastException.
            certificate_chain_description = new CertificateChainContext((X509Certificate[])certs).getDistinguishedNames();
        }
        recordEvent(new CmsProtocolRequestReceived(
                                                                        new AContext[] {
                                                                                        new EndpointContext(event.endpoint),
                                                                                        new SapContext(event.sap)
                                                                                        },
                                                                        new String[] {certificate_chain_description, "certificate chain validation"}));
        try {
            // validate the certificate chain
            if (!CertificateTools.checkValidationRequest(certs)) {
                // A rejected request is answered with validated false and no chain, and no
                // CertificateValidationError is recorded for it.
                sendConstructedCertificateChain(status.getMessageId(), event.endpoint, false, null, null);
                return;
            }
            // ok, certificate chain has an external or an authentic certificate
            // reorder chain and send back the chain
            ordered_chain = (X509Certificate[]) CertificateTools.constructOrderedCertificateChain(certs);

            // validate the chain, ie check for an external/root certificate
            boolean contains_trusted_cert = false;
            String[] mapped_aliases = mapCertsToAliases(ordered_chain, null);
            for( String alias : mapped_aliases ) {
                if( alias != null ) {
                    contains_trusted_cert = true;
                }
            }
            if( contains_trusted_cert ) {
                sendConstructedCertificateChain(status.getMessageId(), event.endpoint, true, ordered_chain, mapped_aliases);
            } else {
                recordEvent(new CertificateValidationError(new AContext[] {new CertificateChainContext((X509Certificate[])certs)},
                                                                new String[] {"Chain could not be validated as it did not contain any trusted root or external certificates"}));
                sendConstructedCertificateChain(status.getMessageId(), event.endpoint, false, null, null);
            }
        }catch(CertificateValidationException cvx)
        {
            recordEvent(new CertificateValidationError(new AContext[] {new CertificateChainContext((X509Certificate[])certs)},
                                                            new Object[] {"Certificate chain incomplete"}));
            sendConstructedCertificateChain(status.getMessageId(), event.endpoint, false, null, null);
        }
        catch(CertificateException x)
        {
            recordEvent(new CertificateValidationError(new AContext[] {new CertificateChainContext((X509Certificate[])certs)},
                                                            new Object[] {"Certificate validation failed"}));
            sendConstructedCertificateChain(status.getMessageId(), event.endpoint, false, null, null);
        }
        status.setPhase(6);
    }

    /**
     * Handles the insecure command within the high level insecure command
     * 
     * @param request                   the insecure command.
     * @param data                      the command data, used when the request has no data of its own.
     * @param endpoint                  TCP endpoint. 
     * @param sap                       TCP sap.
     * @return                          The request as it should be logged in the audit trail.
     */
    private String handleInsecureCommand(String request, String data, IEndpoint endpoint, Sap sap){
        // Parses the stored request into two or three fields, the middle one being the random
        // string already checked. With two fields, such as "ENCRYPT r", the clear data comes from
        // the TCP message, giving "ENCRYPT <data>". With three, such as "DECRYPT r c", the data is
        // c from the stored request. On an early failure the returned log text is the raw request.
        String request_to_log = request;
        String data_to_log = "";
        String insecure_command = "";

        try {
            String[] cmd_string = Pack.splitParams(request);
            if(cmd_string.length >= 2  && cmd_string.length <= 3) {
                //Only plain (clear) data commands have two parameters
                if(cmd_string.length == 2){
                    // DECRYPT and DECRYPT_DATA must carry their ciphertext in the stored request,
                    // so the two-field form is rejected.
                    if( cmd_string[0].equalsIgnoreCase("DECRYPT") || cmd_string[0].equalsIgnoreCase("DECRYPT_DATA")) {
                        throw new XSoftwareFailure("Insufficient arguments for a DECRYPT or DECRYPT_DATA insecure command");
                    }
                    insecure_command = cmd_string[0] + " " + data;
                    data_to_log = data;
                }
                //All other commands have three parameters
                else if(cmd_string.length == 3){
                    // ENCRYPT, ENCRYPT_DATA and the hash commands take their data from the TCP
                    // message, so the three-field form is rejected.
                    if( cmd_string[0].equalsIgnoreCase("ENCRYPT")
                        || cmd_string[0].equalsIgnoreCase("ENCRYPT_DATA")
                        || cmd_string[0].equalsIgnoreCase("HASH_PAN")
                        || cmd_string[0].equalsIgnoreCase("HASH_HMAC_SHA1")
                        || cmd_string[0].equalsIgnoreCase("HASH_HMAC_SHA256")) {
                        throw new XSoftwareFailure("Insufficient arguments for an insecure command that is either " +
                                                   "one of the ENCRYPT commands or HASH commands.");
                    }
                    insecure_command = cmd_string[0] + " " + cmd_string[2];
                    data_to_log = cmd_string[2];
                }
                //Desensitize the data if need to
                if(SystemProperties.shouldDesensitizeEventData()){
                    // When desensitizing, the logged data becomes asterisks of the same length, so
                    // 1234 is logged as ****. The command itself still receives the real value.
                    data_to_log = desensitizeString(data_to_log);

                }
                //The request to be logged needs the regenerated request with the desensitized data appended
                request_to_log = cmd_string[0] + " " + data_to_log;
                recordEvent(new CmsProtocolInsecureRequestReceived(
                        new AContext[] {
                                        new EndpointContext(endpoint),
                                        new SapContext(sap)
                                        },
                        new String[] {request_to_log}));

                // The rebuilt command is split again, so cmd[1] is the data. A null result means
                // processInsecureCommand did not recognise the command name.
                String rsp = processInsecureCommand(Pack.splitParams(insecure_command));
                if ( rsp == null ) {
                    throw new XSoftwareFailure("Unrecognized request ["+request+"]");
                } else {
                    // Sent flagged as sensitive, so the logged copy is masked when desensitizing
                    // is on; error replies are logged in clear.
                    sendResponse(rsp, endpoint, true);
                }
            }
            else {
                throw new XSoftwareFailure("Invalid request ["+request+"]");
            }
        }
        catch ( Exception x ) {
            recordEvent(new CmsProtocolInsecureRequestNotProcessed(
                                        new AContext[] {
                                                        new EndpointContext(endpoint),
                                                        new SapContext(sap),
                                                        new ExceptionContext(x)
                                                        },
                                        new String[] { request_to_log, "Unexpected Exception."}));
            sendResponse("UNABLE TO PROCESS COMMAND", endpoint);
        }
        return request_to_log;
    }

    /**
     * Only PROCESS is accepted. Its id selects a stored request, which must come from the same
     * remote host and carry the same random string before handleInsecureCommand runs it. Once a
     * request has been found, it is written to the audit trail when that is enabled and then
     * deleted, whatever the outcome. A database failure at that point becomes an XSoftwareFailure
     * thrown to the caller.
     */
    private void preProcessInsecureCommand(String cmd, int id, String random, String data, IEndpoint endpoint, Sap sap) {

        Request req = null;
        // The logged form is "PROCESS 42 r" followed by the data, masked when desensitizing, so
        // data 4111 appears as ****.
        String request_to_log = cmd + " " + id + " " + random;
        
        if (data != null){
            String cmd_data = data;
            
            if(SystemProperties.shouldDesensitizeEventData()){
                cmd_data = desensitizeString(cmd_data);
            }            
            request_to_log += " " + cmd_data;
        }
        
        // Starts as the message text and is replaced by the request text returned from
        // handleInsecureCommand when that runs.
        String audit_request = request_to_log;
        
        try {
            String rsp = null;
            
            if(cmd.equalsIgnoreCase("PROCESS")){
                req = getRequest(id);

                if ( req == null ) {
                    throw new XSoftwareFailure("Request [" + id + "] could not be found.");
                } else {
                    validateRequest(req, endpoint, random);
                    
                    //pass in data as well for replacing in the log
                    audit_request = handleInsecureCommand(req.request, data, endpoint, sap);
                }
            }
            else{
                rsp = "UNABLE TO PROCESS COMMAND";
                recordEvent(new CmsProtocolInsecureRequestNotProcessed(
                        new AContext[] {
                                        new EndpointContext(endpoint),
                                        new SapContext(sap)
                                        },
                        new String[] { request_to_log, "Unrecognized command ["+cmd+"]."}));
                sendResponse(rsp, endpoint, true);                
            }              
        }
        catch ( Exception x ) {
            recordEvent(new CmsProtocolInsecureRequestNotProcessed(
                                        new AContext[] {
                                                        new EndpointContext(endpoint),
                                                        new SapContext(sap),
                                                        new ExceptionContext(x)
                                                        },
                                        new String[] { request_to_log, "Unexpected Exception."}));
            sendResponse("UNABLE TO PROCESS COMMAND", endpoint);
        }
        // req is non-null even when validateRequest threw, so a mismatched address or random
        // string still uses up the stored request.
        if ( req != null ) {
            try {
                if( isAuditTrailEnabled() ) {
                    updateAuditTrail(req, audit_request);
                }
                deleteRequest(id);
            }
            catch( SQLException e ){
                throw new XSoftwareFailure("Unable to remove command \'" + audit_request + "\' from database");
            }
        }
    }

    /**
     * Maps a command name to one EncryptionManager call. ENCRYPT reads hex, so "0FF" becomes
     * decimal "255" before encryptPan. DECRYPT reverses this, turning a decrypted "255" into "FF",
     * without the leading zero. Unknown names return null, and bad hex or decimal throws
     * NumberFormatException, which the caller reports.
     */
    private String processInsecureCommand(String[] cmd) throws Exception {
        String rsp = null;

        if( cmd[0].equalsIgnoreCase("ENCRYPT") ) {
            BigInteger pan_bigint = new BigInteger(cmd[1],16);
            rsp = pan_bigint.toString();

            rsp = encryption_manager.encryptPan(rsp);
        } else if( cmd[0].equalsIgnoreCase("DECRYPT") ) {
            rsp = encryption_manager.decryptPan(cmd[1]);

            BigInteger bi = new BigInteger(rsp);
            rsp = bi.toString(16).toUpperCase();
        } else if( cmd[0].equalsIgnoreCase("ENCRYPT_DATA") ) {
            // The DATA variants work on bytes: the hex argument is converted before encrypting,
            // and decrypted bytes are returned as hex.
            rsp = encryption_manager.encrypt(Convert.fromHexStringToHexData(cmd[1]));
        } else if( cmd[0].equalsIgnoreCase("DECRYPT_DATA") ) {
            byte[] rsp_bytes = encryption_manager.decrypt(cmd[1]);
            rsp = Convert.toStringHex(rsp_bytes);
        } else if( cmd[0].equalsIgnoreCase("HASH_HMAC_SHA1") ) {
            rsp = encryption_manager.hashHMacSHA1(cmd[1]);
        } else if( cmd[0].equalsIgnoreCase("HASH_HMAC_SHA256") ) {
            rsp = encryption_manager.hashHMacSHA256(cmd[1]);
        } else if( cmd[0].equalsIgnoreCase("HASH_PAN") ) {
            rsp = encryption_manager.hashPan(cmd[1]);
        }

        return rsp;
    }

    /**
     * Both addresses are cut at the first comma and compared ignoring case, so a stored "h,5000"
     * and a remote "h,6123" match as "h". The stored request's second field must then equal the
     * random string sent over TCP. A stored request with one field throws
     * ArrayIndexOutOfBoundsException, which the caller handles like a mismatch.
     */
    private void validateRequest(Request req, IEndpoint ep, String random_str)
    {
        String address = req.address;
        int i = address.indexOf(',');
        if(i >= 0)
            address = address.substring(0, i);

        String remote = ep.getRemoteAddress();
        i = remote.indexOf(',');
        if(i >= 0)
            remote = remote.substring(0, i);
        
        if(address.equalsIgnoreCase(remote) == false)
        {
            throw new XSoftwareFailure("Request " + req.id + " address ["+address+
                 "] does not match the endpoint remote address ["+remote+"]");
        }

        String[] request_params = Pack.splitParams(req.request); //request format: cmd, random field, data
        String random = request_params[1];
        if (random.equals(random_str) == false)
        {
            throw new XSoftwareFailure("Request " + req.id + " random string ["+random+
                 "] from the database does not match the random string ["+random_str+
                 "] sent over TCP from remote address ["+remote+"].");
        }
    }

    /**
     * Plain variant: the logged copy of the response is always the clear text.
     */
    private void sendResponse(String rsp, IEndpoint endpoint) {
        sendResponse(rsp, endpoint, false);
    }

    /**
     * Sends first, then logs. Masking applies only to the logged copy, and only when the response
     * is flagged sensitive and the property asks for it.
     */
    private void sendResponse(String rsp, IEndpoint endpoint, boolean is_sensitive) {
        endpoint.send(rsp);
        String rsp_to_be_logged = rsp;

        if( is_sensitive && SystemProperties.shouldDesensitizeEventData() ) {
            rsp_to_be_logged = desensitizeString(rsp);
        }
        recordEvent(new CmsProtocolInsecureResponseSent(new AContext[] {
                new EndpointContext(endpoint)},
                new String[] {rsp_to_be_logged}));
    }

    /**
     * The length is read first, so a null value throws here, and callers catch that as an
     * exception.
     */
    private String desensitizeString(String rsp) {
        // masks the whole value with '*' characters
        rsp = Pack.resize("", rsp.length(), '*', false);
        return rsp;
    }
    
    /**
     * Returns null when pki_requests_get yields no row. Columns 2 to 5 fill address, user, date
     * and request text, and the id comes from the argument, not from column 1. Only the first row
     * is read.
     */
    private Request getRequest(int id) throws SQLException {
        Connection cn = null;
        ResultSet rs = null;
        CallableStatement stmt = null;
        Request request = null;
        try {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall("{call pki_requests_get(?)}");
            stmt.setInt(1, id);
            rs = stmt.executeQuery();
            if ( rs.next() ) {
                request = new Request();
                request.id   = id;
                request.address   = rs.getString(2);
                request.user_name = rs.getString(3);
                request.date      = rs.getTimestamp(4);
                request.request   = rs.getString(5);
            }
            JdbcManager.commit(cn, stmt, rs);
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        return request;
    }

    /**
     * Commits on its own connection, separate from the audit update, so an audit row may already
     * be committed when this delete fails.
     */
    private void deleteRequest(int id) throws SQLException {
        Connection cn = null;
        CallableStatement stmt = null;
        try {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall("{call pki_requests_delete(?)}");
            stmt.setInt(1, id);
            stmt.execute();
            JdbcManager.commit(cn, stmt);
        } finally {
            JdbcManager.cleanup(cn, stmt);
        }
    }
    
    /**
     * Stores the stored request's id, address and user together with the logged request text,
     * which is already masked when desensitizing is on.
     */
    private void updateAuditTrail(Request req, String data_to_log) throws SQLException {
        Connection cn = null;
        CallableStatement stmt = null;
        try {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall("{call pki_update_audit_trail(?,?,?,?)}");
            stmt.setInt(1, req.id);
            stmt.setString(2, req.address);
            stmt.setString(3, req.user_name);
            stmt.setString(4, data_to_log);
            stmt.execute();
            JdbcManager.commit(cn, stmt);
        } finally {
            JdbcManager.cleanup(cn, stmt);
        }
    }

    // Timer spawned from processDataFromRemote once a trusted client has offered its address;
    // tries to connect back to that client.
    protected boolean processTimerEvent(Timer.Event event)
    {
        // A new client endpoint is made for each attempt. The status is stored under it before
        // connect, so processConnected and processDisconnected can find it.
        SSLExchangeStatus status = (SSLExchangeStatus)event.user_ref;

        IClientEndpoint ep = tcp_client_sap.getEndpoint(status.getAddress(), status.getPort());
        exchange_entities.put(ep, status);

        // increment the number of connect attempts before connecting back
        status.incBackConnectAttempts();
        // The counter is raised before the event, so the first attempt is reported as 1 of 10.
        recordEvent(new CmsAttemptSecureConnectionToClient(new AContext[] {
                                                new EndpointContext(ep)},
                                                new String[] {Integer.toString(status.getBackConnectAttempts()),
                                                        Integer.toString(MAX_BACK_CONN_ATTEMPTS)}));
        ep.connect();
        return true;
    }

    /**
     * Any service-sap disconnect is recorded as a premature abort, which removes its entry and
     * lowers app_state to 3. On the client sap, a status never marked secure means the
     * connect-back failed: it is retried or the handshake is aborted. A secure status means the
     * peer closed a working session, and it is logged as complete.
     */
    protected boolean processDisconnected(Sap.DisconnectEvent event)
    {
        if (event.sap == tcp_server_sap)
        {
            // the listener and client have disconnected prematurely
            exchange_entities.remove(event.endpoint);

            recordEvent(new CmsHandshakeAborted(                    
                                new AContext[] {new SapContext(event.sap),
                                                        new EndpointContext(event.endpoint)},
                                new String[] {"Remote entity disconnected prematurely"}));
            setAppState(3);
        }
        else if(event.sap == tcp_client_sap)
        {
            SSLExchangeStatus status = exchange_entities.get(event.endpoint);
            // No status means the exchange was already logged and removed, for example after a
            // disconnect request.
            if (status == null)
                return true;

            // we got disconnected by the client
            if(status.isSecureClientConnected() == false)
            {
                // Example: after the 9th failed attempt, 9 < 10 schedules attempt 10. After the
                // 10th, the check fails and the handshake is aborted with app_state 3.
                if(status.getBackConnectAttempts() < MAX_BACK_CONN_ATTEMPTS)
                {
                    AEventRecord event_record = new CmsSecureConnectionToClientAttemptFailed(
                                                                                               new AContext[] {
                                                                                                         new EndpointContext(event.endpoint)
                                                                                                         },
                                                                                               new String[] {
                                                                                                             Integer.toString(status.getBackConnectAttempts()),
                                                                                                             Integer.toString(MAX_BACK_CONN_ATTEMPTS),
                                                                                                             event.exception != null ? event.exception.getMessage() : "Unknown"
                                                                                                            });


                    if (event.exception != null)
                        event_record.addContext(new ExceptionContext(event.exception));

                    recordEvent(event_record);

                    // The same status object is reused, so the attempt count carries over to the
                    // next timer.
                    new Timer(getQueue(), (long)BACK_CONN_DELAY, (Object)status);
                }
                else
                {
                    AEventRecord event_record = new CmsHandshakeAborted(
                                                     new AContext[] {new SapContext(event.sap),
                                                     new EndpointContext(event.endpoint)},
                                                     new String[] {"Could not establish a secure connection to remote entity"});
                    if (event.exception != null)
                        event_record.addContext(new ExceptionContext(event.exception));

                    recordEvent(event_record);
                    setAppState(3);
                }
            }
            else
            {
                status.setSecureClientConnected(false);
                recordEvent(new CmsRemoteInitiatedDisconnect(
                                new AContext[] {new EndpointContext(event.endpoint),
                                                       new SapContext(event.sap)}));
                // we have to have waited for the client to disconnect before we can remove the entry
                logExchange(event.endpoint, true);
            }
        }

        return true;
    }

    /**
     * Resolves the offered address the way configuration rows were resolved, then checks the port
     * against that address's ranges. Addresses that do not resolve or are not listed are
     * untrusted. A listed address without ranges, such as loopback, trusts every port.
     */
    protected boolean isTrustedAddress(String address, int port)
    {
        try
        {
            String resolved_address = Inet.getIp(address);
            TrustedAddress trusted_address = trusted_addresses.get(resolved_address);
            if (trusted_address == null)
                return false;
            return trusted_address.isTrustedPort(port);
        }
        catch (java.net.UnknownHostException e)
        {
            return false;
        }
    }

    /**
     * The send helpers share one pattern: build a Vector, serialize it with Java object
     * serialization, send the bytes, then record a response event. Any exception is recorded and
     * lowers app_state to 3 instead of reaching the dispatcher.
     */
    private void sendKey(int message_id, IEndpoint endpoint, Key key)
    {
        try
        {
            Vector data = constructKeyRspMsg(message_id, key);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(data);

            endpoint.send(bos.toByteArray());
            recordEvent(new CmsProtocolResponseSent(
                            new AContext[] {new EndpointContext(endpoint)},
                            new String[] {"key"}));
        }
        catch(Exception e)
        {
            recordEvent(new CmsFailedToRespond(
                            new AContext[] {new ExceptionContext(e), new EndpointContext(endpoint)},
                            new String[] {"Failed to send key"}));
            setAppState(3);
        }
    }

    /**
     * Layout: message id, then the key's encoded bytes. Key.getEncoded returns null for keys that
     * do not support encoding.
     */
    protected Vector constructKeyRspMsg(int message_id, Key key)
    {
        Vector data = new Vector(2);
        data.addElement(new Integer(message_id));
        data.addElement(key.getEncoded());

        return data;
    }

    /**
     * validated_status true comes with the ordered chain and its alias array, while every false
     * call passes null for both. The recorded event text depends only on whether chain is null.
     */
    private void sendConstructedCertificateChain(int message_id, IEndpoint endpoint, boolean validated_status, X509Certificate[] chain, String[] aliases)
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos_output = new ObjectOutputStream(baos);

            Vector data = constructCertificateChainRspMsg(message_id, validated_status, chain, aliases);
            oos_output.writeObject(data);
            // Closing flushes the object stream's buffer into baos before the bytes are taken.
            oos_output.close();

            endpoint.send(baos.toByteArray());

            if(chain != null){
                recordEvent(new CmsProtocolResponseSent(
                                                            new AContext[] {new EndpointContext(endpoint)},
                                                            new String[] {"validated certificate chain response"}));
            }
            if(chain == null){
                recordEvent(new CmsProtocolResponseSent(
                        new AContext[] {new EndpointContext(endpoint)},
                        new String[] {"invalid certificate chain response"}));
            }

        }
        catch(Exception e)
        {
            recordEvent(new CmsFailedToRespond(
                            new AContext[] {new ExceptionContext(e), new EndpointContext(endpoint)},
                            new String[] {"Failed to send chain validation result"}));
            setAppState(3);
        }
    }

    /**
     * Layout: id, Boolean status, chain array, alias array; the last two may be null.
     */
    protected Vector constructCertificateChainRspMsg(int message_id, boolean validated_status, X509Certificate[] chain, String[] aliases)
    {
        Vector data = new Vector(4);
        data.addElement(new Integer(message_id));
        data.addElement(new Boolean(validated_status));
        data.addElement(chain);
        data.addElement(aliases);
        return data;
    }

    private void sendKeyAndCert(int message_id, IEndpoint endpoint, KeyAndCert kac, String[] aliases)
    {
        try
        {
            Vector data = constructKeyAndCertificateRspMsg(message_id, kac, aliases);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(data);

            endpoint.send(bos.toByteArray());
            recordEvent(new CmsProtocolResponseSent(
                            new AContext[] {new EndpointContext(endpoint)},
                            new String[] {"private key and certificate chain"}));
        }
        catch(Exception e)
        {
            recordEvent(new CmsFailedToRespond(
                            new AContext[] {new ExceptionContext(e), new EndpointContext(endpoint)},
                            new String[] {"Failed to send private key"}));
            setAppState(3);
        }
    }

    /**
     * Packs the private key and chain into a new, empty in-memory IAIK keystore under a fixed
     * entry name, then stores it to bytes under a fixed password. Returns id, keystore bytes and
     * aliases, so the receiver must use that same name and password to read the entry.
     */
    protected Vector constructKeyAndCertificateRspMsg(int message_id, KeyAndCert kac, String[] aliases)
        throws KeyStoreException, NoSuchProviderException, IOException, NoSuchAlgorithmException, CertificateException
    {
        X509Certificate[] chain       = kac.getCertificateChain();
        PrivateKey        kr          = kac.getPrivateKey();

        KeyStore ks = KeyStore.getInstance("IAIKKeyStore","IAIK");
        // load(null, null) initializes an empty keystore, which is required before any entry can
        // be set.
        ks.load(null, null);

        ks.setKeyEntry("PRIVATE_KEY", kr, "PASSWORD".toCharArray(), chain);
        ByteArrayOutputStream ksos = new ByteArrayOutputStream();
        ks.store(ksos, "PASSWORD".toCharArray());

        Vector data = new Vector(3);
        data.addElement(new Integer(message_id));
        data.addElement(ksos.toByteArray());
        data.addElement(aliases);

        return data;
    }

    protected void sendCert(int message_id, IEndpoint endpoint, X509Certificate cert)
    {
        try
        {
            Vector data = constructCertificateRspMsg(message_id, cert);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(data);

            endpoint.send(bos.toByteArray());
            recordEvent(new CmsProtocolResponseSent(
                            new AContext[] {new EndpointContext(endpoint)},
                            new String[] {"certificate"}));
        }
        catch(Exception e)
        {
            recordEvent(new CmsFailedToRespond(
                            new AContext[] {new ExceptionContext(e), new EndpointContext(endpoint)},
                            new String[] {"Failed to send certificate"}));
            setAppState(3);
        }
    }

    /**
     * Same keystore packaging as the key-and-chain response, but with a single trusted-certificate
     * entry and no alias list.
     */
    protected Vector constructCertificateRspMsg(int message_id, X509Certificate cert)
        throws KeyStoreException, NoSuchProviderException, IOException, NoSuchAlgorithmException, CertificateException
    {
        KeyStore ks = KeyStore.getInstance("IAIKKeyStore","IAIK");
        ks.load(null, null);

        ks.setCertificateEntry("TRUSTED_CERTIFICATE", cert);
        ByteArrayOutputStream ksos = new ByteArrayOutputStream();
        ks.store(ksos, "PASSWORD".toCharArray());

        Vector data = new Vector(2);
        data.addElement(new Integer(message_id));
        data.addElement(ksos.toByteArray());

        return data;
    }

    /**
     * Called for an unknown alias or key only when the request asked for a response.
     */
    protected void sendUnknownAlias(int message_id, IEndpoint endpoint)
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            Vector<Object> data = constructUnknowAliasRspMsg(message_id);
            oos.writeObject(data);

            endpoint.send(bos.toByteArray());
            recordEvent(new CmsProtocolResponseSent(
                            new AContext[] {new EndpointContext(endpoint)},
                            new String[] {"unknown alias response"}));
        }
        catch(Exception e)
        {
            recordEvent(new CmsFailedToRespond(
                            new AContext[] {new ExceptionContext(e), new EndpointContext(endpoint)},
                            new String[] {"Failed to send \'unknown alias\' response"}));
            setAppState(3);
        }
    }

    /**
     * Layout: id, then the bytes of UNKNOWN_ALIAS in the platform default charset. They sit in the
     * second slot, where other responses carry key or keystore bytes.
     */
    protected Vector<Object> constructUnknowAliasRspMsg(int message_id)
    {
        Vector<Object> data = new Vector<Object>(2);
        data.addElement(new Integer(message_id));
        data.addElement("UNKNOWN_ALIAS".getBytes());

        return data;
    }

    /**
     * Writes one exchange record, then removes the endpoint's entry. The master secret comes from
     * the client sap's SSL session and is null when there is no session. The completion time is
     * set only for completed exchanges. A failed write is recorded with app_state 3, and the entry
     * is removed either way.
     */
    protected void logExchange(IEndpoint ep, boolean exchange_complete)
    {
        SSLExchangeStatus status = exchange_entities.get(ep);

        // grab the session so we can get the master secret for our logging purposes
        byte[] master_secret = null;
        SSLManager.Session session = SSLManager.getSapSSLSession(tcp_client_sap);
        if (session != null)
            master_secret = session.getMasterSecret();

        try
        {
            ExchangeLog.reportExchange( App.getName(),
                                                    master_secret, 
                                                    status.getOfferedAddress(), 
                                                    status.getEndpointAddress(), 
                                                    status.getFirstContact(),
                                                    status.getStartExchange(), 
                                                    exchange_complete ? new DateTime() : null);
        }
        catch(SQLException e)
        {
            recordEvent(new CmsInternalError(
                            new AContext[] {
                                            new ExceptionContext(e),
                                            new EndpointContext(ep)},
                           new String[] { "Failed to update Exchange Log", ep.getRemoteAddress()}));
            setAppState(3);
        }
        
        // we got to this point, so delete the entry from our hashtable
        exchange_entities.remove(ep);
    }
        
    
    /**
     * encryption_manager is assigned only here. The key and insecure request paths call it, so
     * they depend on this having run.
     */
    protected void registerConfigurations(ConfigManager config_manager) throws Exception {
        encryption_manager = (EncryptionManager) config_manager.getConfig(new EncryptionManager());
        config_manager.getConfig(CryptoManager.getStaticConfiguration());
        config_manager.getConfig(CryptoCfgManager.getInstance());
    }

    /**
     * Turns the exception into an event record so it passes through the context handling below.
     */
    private void recordEvent(Throwable e) {
        recordEvent(EventRecorder.constructEventRecord(e));
    } 

    /**
     * app_context is added only when missing, so an event that already carries an
     * ApplicationContext keeps its own.
     */
    private void recordEvent(AEventRecord event) {
        if(event.getContext(ApplicationContext.class) == null) {
            event.addContext(app_context);
        }

        EventRecorder.recordEvent(event);
    }
    
    /***** Inner Classes *****/
    private class TrustedAddress
    {
        /**
         * address is kept for getAddress; lookups go through the map key, which holds the same
         * resolved IP.
         */
        private String address = null;
        private Set<PortRange> port_ranges = null;

        public TrustedAddress(String address, Set<PortRange> port_ranges)
        {
            this.address = address;
            this.port_ranges = port_ranges;
        }

        public String getAddress()
        {
            return address;
        }

        /**
         * Null ranges trust every port, while a set would trust only its listed ranges.
         * parsePortRangeString returns null rather than an empty set when no range was added.
         */
        public boolean isTrustedPort(int port)
        {
            // if none were configured, all ports are trusted
            if (port_ranges == null)
                return true;

            for (PortRange port_range : port_ranges)
            {
                if (port_range.includesPort(port))
                    return true;
            }

            return false;
        }
    }

    /**
     * An inclusive range, or a single port when end_port is -1. hashCode uses only start_port,
     * which stays consistent with equals, so ranges with the same start share a hash bucket.
     */
    private class PortRange
    {
        private int start_port = -1;
        private int end_port   = -1;

        public PortRange(int start_port, int end_port)
        {
            this.start_port = start_port;
            this.end_port   = end_port;
        }
        
        public int getStartPort()
        {
            return start_port;
        }
        
        public int getEndPort()
        {
            return end_port;
        }

        /**
         * Example: (8000, 8010) includes 8000 and 8010 but not 8011; (9000, -1) includes only
         * 9000.
         */
        public boolean includesPort(int port)
        {
            // if no end port was specified, only check for the start port
            if (getEndPort() == -1)
                return port == getStartPort();

            return port >= getStartPort() && port <= getEndPort(); 
        }

        public boolean equals(Object other)
        {
            if (!(other instanceof PortRange))
                return false;

            PortRange other_pr = (PortRange)other;

            if (getStartPort() == other_pr.getStartPort() && getEndPort() == other_pr.getEndPort())
                return true;
            
            return false;
        }

        public int hashCode()
        {
            return start_port;
        }
    }

    /**
     * Codes compared with column 6 of pki_ssl_saps_get, where CLIENT marks a sap that connects
     * out.
     */
    private static class SapType
    {
        public static final int CLIENT = 0;
        public static final int SERVER = 1;
    }

    /**
     * One row of pki_requests_get. request holds the command text, whose second field as split by
     * Pack.splitParams is the random string.
     */
    private static class Request {
        int id;
        Timestamp date;
        String address;
        String user_name;
        String request;
    }
}
