package belvidor.realtime.sdk.env;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * This class allows for Belvidor-specific system properties to be accessed in
 * a consistent manner and provides defaults for values that are not specified.
 */
public class SystemProperties
{
    public static final boolean DEFAULT_ALLOW_INSECURE_COMMANDS = false;
    /**
     * TPS limit for SAFQ messages. Value of zero disables this feature.
     */
    public static final long DEFAULT_SAFQ_TPS_LIMIT = 0;
    /**
     * Default timeout (in milliseconds) after which the SAFQ is regarded as
     * having had no activity.
     */
    public static final long DEFAULT_SAFQ_NO_ACTIVITY_WATCHDOG_TIMEOUT = 300000;
    /**
     * getCMSNegotiatorServerSapBindRetryDelay uses this as its fallback when the property is
     * absent.
     */
    public static final int DEFAULT_CMS_NEGOTIATOR_SERVER_SAP_BIND_RETRY_DELAY = 100;
    public static final boolean DEFAULT_SHOULD_ALLOW_LEGACY_RENEGOTIATION = true;
    /**
     * The lowest SSL/TLS protocol version that is allowed by default.
     */
    public static final String DEFAULT_MINIMUM_ALLOWED_SSL_PROTOCOL_VERSION = "TLSv1.1";
    public static final boolean DEFAULT_SHOULD_NODE_INTEGRATION_DRIVER_PROCESS_AA_KEYSYNC_MSG = false;
    public static final boolean DEFAULT_INCLUDE_APPROVED_AMOUNT_FOR_CREDITS = false;
    public static final boolean DEFAULT_ALLOW_DUPLICATE_ADDITIONAL_AMOUNTS = false;
    /**
     * -1 means "not set", so the platform's default send buffer stays in effect.
     */
    public static final int DEFAULT_TCP_CLIENT_SEND_BUFFER_SIZE = -1;
    public static final int DEFAULT_TCP_SERVER_SEND_BUFFER_SIZE = -1;
    public static final boolean DEFAULT_SHOULD_POSENTITYEMULATOR_DECLINE_WHEN_REMOTE_OFFLINE = false;
    public static final String DEFAULT_DISCARDED_BINS_FILE_PATH = null;
    public static final boolean DEFAULT_SINK_MAPPINGS_OVERWRITE_SD_TAGS = false;
    public static final boolean DEFAULT_USE_DCC_SPECIFIC_MAPPED_IDS = false;
    public static final boolean DEFAULT_TRACE_TRAN_PROFILE_MATCHING = false;
    public static final boolean DEFAULT_STORE_HOST_BALANCES = false;
    public static final boolean DEFAULT_DISABLE_AID_ROUTING = false;
    /**
     * The default value for the Track2 cross validation system property.
     */
    @Deprecated
    public static final boolean DEFAULT_DISABLE_TRACK2_CROSS_VALIDATION = false;

    public static final int DEFAULT_OLTP_QUERY_TIMEOUT = 10;
    public static final int DEFAULT_TRANDB_QUERY_TIMEOUT = 5;

    public static final int DEFAULT_OLTP_QUERY_RETRY_COUNT = 2;
    public static final int DEFAULT_TRANDB_QUERY_RETRY_COUNT = 3;

    public static final String DEFAULT_MAX_PIN_RETRY_COUNT_EXCEEDED_RSP_CODE = "75";
    public static final int DEFAULT_MAX_PIN_RETRY_COUNT = 3;

    /**
     * This is also the fallback for the network fee currency when neither currency property is
     * set.
     */
    public static final String DEFAULT_LIMITS_CURRENCY_CODE = "840"; // default
                                                                     // to USD

    /**
     * Do <b>not</b> use the pure Java TCP driver as a default.
     */
    public static final boolean DEFAULT_USE_BELVIDOR_TCP_DRIVER = false;
    /**
     * Default number of active TCP threads.
     */
    public static final int DEFAULT_TCP_ACTIVE_THREADS = 0;
    /**
     * Default number of TCP worker threads.
     */
    public static final int DEFAULT_TCP_WORKER_THREADS = 0;
    public static final int DEFAULT_TCP_SEND_TIMEOUT = 30000;

    public static final boolean DEFAULT_LEGACY_ASYNC_IMPLEMENTATION = false;

    /**
     * By <b>default</b>, we do <b>not</b> allow sending and receiving
     * operations on sockets to be shutdown.
     */
    public static final boolean DEFAULT_TCP_SHUTDOWN_SEND_AND_RECEIVE_OPERATIONS_ON_SOCKET = false;

    public static final String DEFAULT_TCP_CLIENT_LOCAL_WILDCARD_ADDR_OVERRIDE = null;
    public static final String DEFAULT_UDP_CLIENT_LOCAL_WILDCARD_ADDR_OVERRIDE = null;
    public static final int DEFAULT_ECHO_FILTER_POLL_PERIOD = 60000;

    public static final boolean DEFAULT_USE_LEGACY_COMMAND_SERVER = false;

    /**
     * By default tracing is <b>not</b> enabled at startup.
     */
    public static final boolean DEFAULT_ENABLE_TRACING_AT_STARTUP = false;

    /**
     * The default value for the use of remote tracing.
     */
    public static final boolean DEFAULT_REMOTE_TRACING = false;

    /**
     * Whether ICC data validation should be disabled by default.
     */
    public static final boolean DEFAULT_SHOULD_DISABLE_ICCDATA_VALIDATION = false;

    /**
     * Whether events should be logged to the traceXXX.log file by default.
     */
    public static final boolean DEFAULT_LOG_EVENTS_TO_TRACE_FILE = true;

    /**
     * This single value is shared as the default by the start, stop, pause and resume wait hints.
     */
    public static final int DEFAULT_SERVICE_WAIT_HINT = 30000;

    public static final int DEFAULT_TRACE_FILESIZE = 10000000;
    public static final int DEFAULT_TRACE_SAVED_FILES = 5;
    public static final boolean DEFAULT_TRACE_ROUTING_INFO = false;
    public static final String DEFAULT_TRACE_EVENT_FILTER = "";

    /**
     * For example, 10 * 1024 * 1024 gives 10485760 bytes. The trace file default above, 10000000,
     * is decimal, so the two sizes differ slightly.
     */
    public static final int DEFAULT_LOG_FILESIZE = 10 * 1024 * 1024; // 10 MB
    public static final int DEFAULT_CONSOLIDATED_LOG_FILESIZE = 10 * 1024 * 1024; // 10 MB
    public static final int DEFAULT_LOG_SAVED_FILES = 5;
    public static final int DEFAULT_CONSOLIDATED_LOG_SAVED_FILES = 5;

    /**
     * This is a percentage. getTranMgrCutoverThreadAllocation also returns it for any value
     * outside 1 to 100.
     */
    public static final int DEFAULT_TRANMGR_CUTOVER_THREAD_ALLOCATION = 25;
    public static final int DEFAULT_TRANMGR_ORIG_TRAN_RETR_RETRY_COUNT = 2;

    /**
     * The default number of card load/update operations that the card loader
     * should perform before committing.
     */
    public static final int DEFAULT_OPERATIONS_BEFORE_COMMIT = 100;

    /**
     * The default delay (in milliseconds) between card loading/updating
     * batches.
     */
    public static final int DEFAULT_BACK_DOWN_PERIOD_MILLISECOND = 200;
    public static final boolean DEFAULT_TRANMGR_ONLINE_PDC_ADMIN_ADVICES = false;
    public static final boolean DEFAULT_TRANMGR_RECONSTITUTE_TRACK2 = false;

    public static final int DEFAULT_TRANMGR_NODE_WORKER_THREADS = 1;
    public static final int DEFAULT_TRANMGR_NUM_NODES_PER_WORKER_THREAD = 50;
    public static final int DEFAULT_TRANMGR_INITIAL_NUM_NODE_WORKER_THREADS = 2;

    /**
     * The default minimum reconnect timeout, in milliseconds.
     */
    public static final int DEFAULT_TRANMGR_MINIMUM_NODE_RECONNECT_TIMEOUT = 5000;

    /**
     * The default maximum reconnect timeout, in milliseconds.
     */
    public static final int DEFAULT_TRANMGR_MAXIMUM_NODE_RECONNECT_TIMEOUT = 60000;

    /**
     * The default number of nodes before the reconnect timeout increases.
     */
    public static final int DEFAULT_TRANMGR_NODE_RECONNECT_INCREMENT_NUM_NODES = 100;

    public static final boolean DEFAULT_TRANMGR_SET_TRACK2_INDICATOR = false;

    /**
     * Do <b>not</b> desensitise (mask) transaction data by default.
     */
    public static final boolean DEFAULT_DESENSITIZE_TRAN_DATA = false;
    /**
     * Desensitise (mask) TranQry transaction data by default.
     */
    public static final boolean DEFAULT_DESENSITIZE_TRAN_QRY_DATA = true;
    /**
     * By default event data will be desensitised.
     */
    public static final boolean DEFAULT_DESENSITIZE_EVENT_DATA = true;

    /**
     * Default Comma seperated list of EventIds for which event data should not
     * be desensitized
     */
    public static final String DEFAULT_CLEAR_BINARY_EVENT_DATA_EVT_IDS = "";
    /**
     * By default we will desensitize node data.
     */
    public static final boolean DEFAULT_DESENSITIZE_NODE_DATA = true;
    /**
     * By default mask PANs completely.
     */
    public static final boolean DEFAULT_MASK_PAN_COMPLETELY = true;
    /**
     * Clear Track1 data for aborted advices
     */
    public static final boolean DEFAULT_CLEAR_TRACK1_IN_ABORTED_ADVICES = false;
    /**
     * Clear Track2 data for aborted advices
     */
    public static final boolean DEFAULT_CLEAR_TRACK2_IN_ABORTED_ADVICES = true;
    /**
     * Reconstitute track data by default.
     */
    public static final boolean DEFAULT_RECONSTITUTE_TRACK_DATA = true;
    /**
     * By default Track2 data will not be processed for card type 59.
     */
    public static final boolean DEFAULT_PROCESS_TRACK2_FOR_CARD_TYPE_59 = false;

    public static final boolean DEFAULT_AUDIT_DATABASE_ADMIN = false;
    public static final boolean DEFAULT_VALIDATE_EXPIRY_DATE_FOR_EMV = false;
    public static final int DEFAULT_HOLIDAY_RETENTION_PERIOD = 365;
    public static final int DEFAULT_PENDING_HOLIDAY_LOW_THRESHOLD = 2;

    public static final boolean DEFAULT_PBR_CHOOSE_MOST_SPECIFIC = false;

    public static final boolean DEFAULT_SEND_ADMIN_NOTIFICATIONS = true;

    public static final boolean DEFAULT_SEND_PAPER_DRAFT_STANDIN_NOTIFICATIONS = false;

    public static final boolean DEFAULT_DO_NOT_DISCARD_CONNECTIONS = false;
    public static final int DEFAULT_PERFMON_DEBUG_LEVEL = 0;
    public static final int DEFAULT_PERFMON_FILESIZE = 10 * 1024 * 1024; // 10
                                                                         // MB
    public static final int DEFAULT_PERFMON_SAVED_FILES = 5;

    /**
     * This value is used as given, and its unit is not stated.
     */
    public static final int DEFAULT_PERFMON_REFRESH_INTERVAL = 2850;
    public static final boolean DEFAULT_USE_DEFAULT_PERFMON_CSV_COLLECTOR = false;

    public static final int DEFAULT_DES_MAC_LENGTH = 4;
    /**
     * Whether the first 16 digits of the PAN should be used when calculating
     * the PIN validation data.
     */
    public static final boolean DEFAULT_USE_FIRST_16_PAN_DIGITS_FOR_PIN_VALIDATION_DATA = false;
    public static final boolean DEFAULT_SKIP_PERFMON_COUNTER_INSTALL = false;
    public static final boolean DEFAULT_IS_LEGACY_NEW_SETTLE_DATE_ALWAYS_TOMORROW = false;
    /**
     * The <code>TranMgr</code> may, <b>by default</b>, automatically cut over
     * the current day for legacy batches.
     */
    public static final boolean DEFAULT_SHOULD_AUTO_CUTOVER_CURRENT_DAY_LEGACY_BATCHES = true;

    /**
     * Do <b>not</b> trace the ActiveLink leadership election by default.
     */
    public static final boolean DEFAULT_ACTIVELINK_TRACE_LEADERSHIP_ELECTION = false;
    public static final int DEFAULT_ACTIVELINK_ONLINE_MESSAGE_TIMEOUT = 30;
    public static final int DEFAULT_ACTIVELINK_STATUS_UPDATE_INTERVAL = 10;
    public static final int DEFAULT_ACTIVELINK_STATUS_UPDATE_DISCONNECT_THRESHOLD = 0;
    public static final int DEFAULT_ACTIVELINK_IN_MEMORY_QUEUE_SIZE = 5000;
    public static final int DEFAULT_ACTIVELINK_QUEUE_REFRESH_SIZE = 300;

    /**
     * The default interval between ActiveLink client SAP connection attempts.
     */
    public static final int DEFAULT_ACTIVELINK_CLIENT_SAP_CONNECT_RETRY_INTERVAL = 5;

    /**
     * <b>Number</b> of milliseconds which an ActiveLink Recovery Client SAP
     * will wait for a sequence number acknowledgement message before this
     * acknowledgement is deemed to have failed.
     */
    public static final long DEFAULT_ACTIVELINK_CLIENT_SAP_RECOVERY_INTERVAL = 60000;

    /**
     * Default recovery disconnect threshold for the ActiveLink client SAP.
     */
    public static final int DEFAULT_ACTIVELINK_CLIENT_SAP_RECOVERY_DISCONNECT_THRESHOLD = 3;

    /**
     * Default interval (seconds) between successive attempts to re-instate
     * connectivity after a Peer disconnection.
     */
    public static final int DEFAULT_ACTIVELINK_SERVER_SAP_ERROR_RETRY_INTERVAL = 30;

    public static final boolean DEFAULT_XML_VALIDATE_ICC_DATA = false;
    public static final boolean DEFAULT_XML_VALIDATE_STATEMENT_DATA = true;
    public static final boolean DEFAULT_XML_VALIDATE_CARD_LOAD = true;
    public static final boolean DEFAULT_XML_VALIDATE_CARD_DATA = true;

    public static final boolean DEFAULT_DEBUG_RESYNCS = false;

    public static final int DEFAULT_NO_AGGREGATION_STARTUP_PERIOD = 3;

    /**
     * Default limit on the number of worker threads the application may create.
     */
    public static final int DEFAULT_APP_WORKER_THREADS_LIMIT = 64;

    /**
     * Default value below which the queue is regarded as 'draining'.
     */
    public static final int DEFAULT_LOW_QUEUE_THRESHOLD = 100;

    /**
     * Default value above which the queue is regarded as 'filling up'.
     */
    public static final int DEFAULT_HIGH_QUEUE_THRESHOLD = 1000;

    /**
     * Default percentage of overall time after which the application should
     * start using background threads exclusively to process it's input queue.
     */
    public static final int DEFAULT_BACKGROUND_PROCESSING_THROTTLE = 80;

    /**
     * Default limit for not reversing in-flight transmissions.
     */
    public static final int DEFAULT_DONT_REV_IN_FLIGHT_TRANSMISSION_LIMIT = 10;

    /**
     * Protect hotcard PANs by default.
     */
    public static final boolean DEFAULT_PROTECT_HOTCARD_PANS = true;

    /**
     * Do <b>not</b> protect BINs by default.
     */
    public static final boolean DEFAULT_TRANMGR_PROTECT_BINS = false;

    public static final int DEFAULT_SCOPE_QUEUE_LOW_THRESHOLD = 100;
    public static final int DEFAULT_SCOPE_MAX_QUEUE_SIZE = 1000;
    public static final int DEFAULT_REMOTE_TRACE_CLIENT_QUEUE_LOW_THRESHOLD = 100;
    public static final int DEFAULT_REMOTE_TRACE_CLIENT_MAX_QUEUE_SIZE = 1000;
    public static final String DEFAULT_REMOTE_TRACE_APP_HOST_ADDR = null;
    public static final String DEFAULT_REMOTE_TRACE_APP_PORT = null;
    public static final int DEFAULT_REMOTE_TRACE_CLIENT_MAX_SEND_QUEUE_SIZE = 500;
    public static final int DEFAULT_REMOTE_TRACE_CLIENT_RECONNECT_INTERVAL = 5000; /*
                                                                                    * in
                                                                                    * ms
                                                                                    */

    /**
     * Default expiry time for transactions in the cache: expires after 60
     * minutes.
     */
    public static final long DEFAULT_TRAN_MGR_TRAN_CACHE_EXPIRY_TIME = 3600000;

    public static final long DEFAULT_TRAN_MGR_TRAN_CACHE_MAX_SIZE = 5000;
    public static final long DEFAULT_TRANSACTION_LOCK_TIMEOUT = 60000;
    
    /**
     * This is private, unlike the other defaults, so it is reachable only through
     * shouldPrecreateBatchesWhenUsingSinkBusinessDate.
     */
    private static final boolean DEFAULT_PRECREATE_BATCHES_WHEN_USING_SINK_BUSINESS_DATE = false;
    /**
     * This is private, so it is reachable only through shouldPrecreateBatches.
     */
    private static final boolean DEFAULT_PRECREATE_BATCHES = false;
    
    public static final long DEFAULT_TRANMGR_UI_FUNCTIONS_POLL_PERIOD = 30000;
    public static final int DEFAULT_TRANMGR_UI_FUNCTIONS_FETCH_SIZE = 1000;
    public static final boolean DEFAULT_TRANMGR_UI_FUNCTIONS_CARD_MANAGEMENT_NO_SINK_NOTIFICATION = 
        false;
    public static final boolean DEFAULT_TRANMGR_UI_FUNCTIONS_HOTCARD_NO_SINK_NOTIFICATION = 
        false;
    
    public static final long DEFAULT_TRANMGR_TRAN_COUNT_PERSIST_INTERVAL = 60000;
    
    public static final boolean DEFAULT_PERFMON_JMX_PUBLISH = false;
    
    /**
     * By default the system is configured to operate in a single-tenant
     * environment.
     */
    public static final boolean DEFAULT_MULTI_TENANT_ENV = false;
    

    // =========================================================================
    //
    // System property names
    //
    // =========================================================================

    public static final String SYS_PROP_APP_QUEUE_LOW_THRESHOLD = "belvidor.app.queue.low_threshold";

    /**
     * This is public, so other classes can read the same key without repeating the text.
     */
    public static final String SYS_PROP_APP_QUEUE_HIGH_THRESHOLD = "belvidor.app.queue.high_threshold";

    /**
     * The name of the Secure Client Name property.
     */
    private static final String SYS_PROP_CRYPTO_SECURE_CLIENT_NAME = "belvidor.crypto.secure_client_name";

    /**
     * The name of the database server property.
     */
    private static final String SYS_PROP_ENV_DATABASE_SERVER = "belvidor.env.database_server";

    /**
     * The name of the setting as to whether to allow legacy renegotiations.
     */
    private static final String SYS_PROP_ALLOW_LEGACY_RENEGOTIATION = "belvidor.ipc.ssl.allow_legacy_renegotiation";


    // =========================================================================
    //
    // Upstream connectivity loss options
    //
    // =========================================================================

    public static class UpstreamLossOptions
    {
        /**
         * These values are the only ones getUpstreamConnectivityLossOption returns. Adding an
         * option means widening the range check there.
         */
        public static final int DEFAULT = 0;
        public static final int DISCARD = 1;
        public static final int DISCONNECT = 2;
    }


    // =========================================================================
    //
    // Initialisation
    //
    // =========================================================================

    /*
     * Read system properties from a properties file only once: on class load.
     */
    static
    {
        // The file name is itself a system property, so it can only be set on the JVM command line
        // or before this class is first loaded. Anything loaded from the file cannot change which
        // file is used.
        if (getBelvidorPropertiesFileName() != null)
        {
            // Any failure here is recorded as an event and swallowed rather than rethrown.
            // Rethrowing from a static initialiser would make SystemProperties unusable for the
            // rest of the JVM's life, because the class would fail to initialise. A partly
            // unreadable file therefore leaves the built-in defaults in force.
            try
            {
                // This runs once, at class initialisation. Loaded entries are put into the JVM
                // system properties, so every getter below sees them, and a file entry replaces a
                // -D value with the same key. A missing file returns false and is not reported.
                loadFromFile(getBelvidorPropertiesFileName());
            }
            catch (Throwable e)
            {
                // Suppress exception
                EventRecorder.recordEvent(e);
            }
        }
    }

    /**
     * The class holds only static accessors and is never instantiated.
     */
    private SystemProperties()
    {
        // Suppress implicit constructor
    }


    // =========================================================================
    //
    // Getters
    //
    // =========================================================================

    public static String getAsString(String property, String default_value)
    {
        // No caching happens here. Every getter reads the live JVM system properties, so a value
        // changed at runtime, for example by loadFromDatabase with update_sys_props set, is seen
        // on the next call.
        return System.getProperty(property, default_value);
    }

    public static int getAsInt(String property, int default_value)
    {
        // Passing null as the default tells "absent" apart from a set value. Only an absent
        // property falls back to default_value.
        String str_value = getAsString(property, null);
        if (str_value == null)
        {
            return default_value;
        }
        try
        {
            // The value is not trimmed, so " 10" or "10ms" fails to parse. A value outside the int
            // range, such as "3000000000", also fails here instead of wrapping.
            return Integer.parseInt(str_value);
        }
        catch (NumberFormatException e)
        {
            // A present but malformed value is a configuration error, so it is raised to the
            // caller rather than silently replaced by the default. The exception carries both the
            // property name and the offending text.
            throw new XInvalidSystemPropertyValue(property, str_value);
        }
    }

    public static long getAsLong(String property, long default_value)
    {
        String str_value = getAsString(property, null);
        if (str_value == null)
        {
            return default_value;
        }
        try
        {
            // This follows the same rules as getAsInt, but accepts the full long range. Untrimmed
            // or non-numeric text throws.
            return Long.parseLong(str_value);
        }
        catch (NumberFormatException e)
        {
            throw new XInvalidSystemPropertyValue(property, str_value);
        }
    }

    public static boolean getAsBoolean(String property, boolean default_value)
    {
        String str_value = getAsString(property, null);
        if (str_value == null)
        {
            return default_value;
        }
        try
        {
            // The accepted spellings are set by evaluateBooleanProperty. Anything else throws
            // instead of falling back to the default.
            return evaluateBooleanProperty(str_value);
        }
        catch (XIllegalArgument e)
        {
            throw new XInvalidSystemPropertyValue(property, str_value);
        }
    }

    /**
     * The <code>belvidor.node.term_driver.upstream_connectivity_loss</code>
     * property determines what a given Node Driver must do on loss of upstream
     * connectivity. Values outside the known options fall back to
     * {@link UpstreamLossOptions#DEFAULT}.
     */
    public static int getUpstreamConnectivityLossOption()
    {

        // A non-numeric value throws from getAsInt before the range check below ever runs.
        int upstream_loss = getAsInt("belvidor.node.term_driver.upstream_connectivity_loss", UpstreamLossOptions.DEFAULT);
        // Only 0, 1 and 2 are accepted. Any other number, such as -1 or 3, is quietly replaced by
        // DEFAULT instead of raising an error.
        if (upstream_loss < UpstreamLossOptions.DEFAULT || upstream_loss > UpstreamLossOptions.DISCONNECT)
        {
            upstream_loss = UpstreamLossOptions.DEFAULT;
        }
        return upstream_loss;

    }

    /**
     * Get system property which tells if POS entity debug information should
     * be traced.
     * 
     * @return Boolean enabled state of POS entity debug information
     */
    public static boolean getPosEntityDebugInfo()
    {
        // The default is a literal false.
        return getAsBoolean("belvidor.node.trace.posentity_debug_info", false);
    }

    public static boolean shouldTraceLeadershipElection()
    {
        // The default is false.
        return getAsBoolean("belvidor.activelink.trace_leadership_election", DEFAULT_ACTIVELINK_TRACE_LEADERSHIP_ELECTION);
    }

    /**
     * Get the timeout period for ActiveLink deferred on-line messages.
     * 
     * @return the time-out period.
     */
    public static int getActiveLinkOnlineMessageTimeout()
    {
        // The property name says "period", while the getter name says "timeout". Both refer to the
        // same setting.
        return getAsInt("belvidor.activelink.online_message_timeout_period", DEFAULT_ACTIVELINK_ONLINE_MESSAGE_TIMEOUT);
    }

    /**
     * Get the status update interval for ActiveLink.
     * 
     * @return status update interval.
     */
    public static int getActiveLinkStatusUpdateInterval()
    {
        // The default is 10.
        return getAsInt("belvidor.activelink.status_update_interval", DEFAULT_ACTIVELINK_STATUS_UPDATE_INTERVAL);
    }

    /**
     * Get the status update disconnect threshold for ActiveLink.
     * 
     * @return status update disconnect threshold.
     */
    public static int getActiveLinkStatusUpdateDisconnectThreshold()
    {
        // The default is 0.
        return getAsInt("belvidor.activelink.status_update_disconnect_threshold", DEFAULT_ACTIVELINK_STATUS_UPDATE_DISCONNECT_THRESHOLD);
    }

    /**
     * Get the in-memory queue size for ActiveLink.
     * 
     * @return in-memory queue size.
     */
    public static int getActiveLinkInMemoryQueueSize()
    {
        // The default is 5000.
        return getAsInt("belvidor.activelink.in_memory_queue_size", DEFAULT_ACTIVELINK_IN_MEMORY_QUEUE_SIZE);
    }

    /**
     * Get the ActiveLink queue refresh size.
     * 
     * @return queue refresh size.
     */
    public static int getActiveLinkQueueRefreshSize()
    {
        // The default is 300.
        return getAsInt("belvidor.activelink.queue_refresh_size", DEFAULT_ACTIVELINK_QUEUE_REFRESH_SIZE);
    }

    /**
     * Retrieves the connect retry interval for ActiveLink client SAPs.
     * 
     * @return ActiveLink client SAP connect retry interval.
     */
    public static int getActiveLinkClientSapConnectRetryInterval()
    {
        // The default is 5.
        return getAsInt("belvidor.activelink.client_sap_connect_retry_interval", DEFAULT_ACTIVELINK_CLIENT_SAP_CONNECT_RETRY_INTERVAL);
    }

    /**
     * Get the interval (in milliseconds) that an ActiveLink recovery client SAP
     * will wait for a sequence number acknowledgement from its peer before this
     * is regarded as a recovery failure.
     * 
     * @return ActiveLink client SAP recovery interval (in milliseconds).
     */
    public static long getActiveLinkClientSapRecoveryInterval()
    {
        // This is read as a long in milliseconds. A non-numeric value throws.
        return getAsLong("belvidor.activelink.client_sap_recovery_interval", DEFAULT_ACTIVELINK_CLIENT_SAP_RECOVERY_INTERVAL);
    }

    /**
     * Get the recovery disconnect threshold for ActiveLink client SAPs.
     * 
     * @return ActiveLink client SAP recovery disconnect threshold.
     */
    public static int getActiveLinkClientSapRecoveryDisconnectThreshold()
    {
        // The default is 3.
        return getAsInt("belvidor.activelink.client_sap_recovery_disconnect_threshold", DEFAULT_ACTIVELINK_CLIENT_SAP_RECOVERY_DISCONNECT_THRESHOLD);
    }

    /**
     * This property defines the interval (in seconds) after which the server
     * SAP should retry after a connectivity error.
     * 
     * @return ActiveLink server SAP error retry interval.
     */
    public static int getActiveLinkServerSapConnectRetryInterval()
    {
        // The method name says "connect", but the key read is server_sap_error_retry_interval.
        return getAsInt("belvidor.activelink.server_sap_error_retry_interval", DEFAULT_ACTIVELINK_SERVER_SAP_ERROR_RETRY_INTERVAL);
    }

    /**
     * This is a security-relevant switch. The property can only loosen behaviour when the licence
     * does not enforce PCI compliance.
     */
    public static boolean allowInsecureCommands()
    {
        boolean property_value = getAsBoolean("belvidor.env.allow_insecure_commands", DEFAULT_ALLOW_INSECURE_COMMANDS);
        // The licence check uses AND here, so under PCI enforcement this always returns false
        // whatever the property says. This is the reverse of the OR used by the auditing and
        // masking getters below.
        return property_value && !LicenseInspector.doesLicenseEnforcePCICompliance();
    }

    public static boolean shouldAuditDatabaseAdministrators()
    {
        boolean property_value = getAsBoolean("belvidor.env.audit_database_admin", DEFAULT_AUDIT_DATABASE_ADMIN);
        // The licence check uses OR here, so PCI enforcement forces auditing on even when the
        // property is false. The property can only add auditing, never remove it under that
        // licence.
        return property_value || LicenseInspector.doesLicenseEnforcePCICompliance();
    }

    /**
     * @return The maximum number of PIN retries.
     */
    @Deprecated
    public static int getMaxPinRetryCount()
    {
        // The default is 3.
        return getAsInt("belvidor.tranmgr.max_pin_retries", DEFAULT_MAX_PIN_RETRY_COUNT);
    }

    /**
     * @return The response code used to indicate that the maximum number of
     *         PIN retries has been exceeded.
     */
    @Deprecated
    public static String getPinRetryCountExceededRspCode()
    {
        // The default is the code "75".
        return getAsString("belvidor.tranmgr.pin_retries_exceeded_rsp_code", DEFAULT_MAX_PIN_RETRY_COUNT_EXCEEDED_RSP_CODE);
    }

    /**
     * Get the time-out period for OLTP database operations (in seconds).
     * 
     * @return the time-out period in seconds.
     */
    @Deprecated
    public static int getOLTPQueryTimeout()
    {
        // The value is in seconds, with a default of 10.
        return getAsInt("belvidor.jdbc.query_timeout.oltp", DEFAULT_OLTP_QUERY_TIMEOUT);
    }

    /**
     * Get the time-out period for Trandb database operations (in seconds).
     * 
     * @return the time-out period in seconds.
     */
    @Deprecated
    public static int getTranDBQueryTimeout()
    {
        // The value is in seconds, with a default of 5.
        return getAsInt("belvidor.jdbc.query_timeout.trandb", DEFAULT_TRANDB_QUERY_TIMEOUT);
    }

    /**
     * Get the number of times an OLTP query should be retried before an error
     * is reported.
     * 
     * @return the number of retries
     */
    public static int getOLTPQueryRetryCount()
    {
        // The default is 2.
        return getAsInt("belvidor.jdbc.query_retry_count.oltp", DEFAULT_OLTP_QUERY_RETRY_COUNT);
    }

    /**
     * Get the number of times a TranDB query should be retried before an error
     * is reported.
     * 
     * @return the number of retries
     */
    public static int getTranDBQueryRetryCount()
    {
        // The default is 3.
        return getAsInt("belvidor.jdbc.query_retry_count.trandb", DEFAULT_TRANDB_QUERY_RETRY_COUNT);
    }

    /**
     * @return The currency code used by TranMgr in monitoring acquirer limits.
     */
    public static String getLimitsCurrencyCode()
    {
        // The default is "840".
        return getAsString("belvidor.tranmgr.acquirer_limits.currency_code", DEFAULT_LIMITS_CURRENCY_CODE);
    }

    /**
     * @return The currency code used by TranMgr for network fees; defaults to
     *         the limits currency code.
     */
    public static String getNetworkFeeCurrencyCode()
    {
        // The default is read through getLimitsCurrencyCode, so the fallback chain is the network
        // fee property, then the acquirer limits property, then DEFAULT_LIMITS_CURRENCY_CODE.
        // Setting only the limits currency therefore changes both values.
        return getAsString("belvidor.tranmgr.network_fee.currency_code", getLimitsCurrencyCode());
    }

    /**
     * Accessor for the size of the worker thread pool.
     * 
     * @return The number of TCP driver worker threads that will be created.
     */
    public static int getNumberOfTCPWorkerThreads()
    {
        // The default is 0.
        return getAsInt("belvidor.ipc.tcp.num_worker_threads", DEFAULT_TCP_WORKER_THREADS);
    }

    /**
     * Accessor for the SO_SNDTIMEO socket option. This is the maximum time
     * allowable for a write operation to a socket.
     * 
     * @return The maximum time allowable for a write operation to a socket
     *         (SO_SNDTIMEO).
     */
    public static int getTCPSendTimeout()
    {
        // The default is 30000.
        return getAsInt("belvidor.ipc.tcp.so_sndtimeo", DEFAULT_TCP_SEND_TIMEOUT);
    }

    /**
     * Overrides the default TCP client buffer size to be used when sending
     * data.
     * 
     * @return The buffer size (in bytes) to be used (SO_SNDBUF).
     */
    public static int getTcpClientSendBufferSize()
    {
        // The default of -1 cannot be a real buffer size. Callers must treat a negative result as
        // "leave SO_SNDBUF unchanged" and must not pass it to the socket.
        return getAsInt("belvidor.ipc.tcp.client.so_sndbuf", DEFAULT_TCP_CLIENT_SEND_BUFFER_SIZE);
    }

    /**
     * Overrides the default TCP server buffer size to be used when sending
     * data.
     * 
     * @return The buffer size (in bytes) to be used (SO_SNDBUF).
     */
    public static int getTcpServerSendBufferSize()
    {
        // This has the same -1 default as the client buffer size, and the same rule applies to
        // callers.
        return getAsInt("belvidor.ipc.tcp.server.so_sndbuf", DEFAULT_TCP_SERVER_SEND_BUFFER_SIZE);
    }

    /**
     * @return The local address to use instead of the wildcard address for TCP
     *         clients.
     */
    public static String getTCPClientLocalWildcardAddrOverride()
    {
        
        // The default is null, so callers must handle a null result, which means no override has
        // been configured.
        return getAsString("belvidor.ipc.tcp.client_local_wildcard_addr_override",
                DEFAULT_TCP_CLIENT_LOCAL_WILDCARD_ADDR_OVERRIDE);
        

    }

    /**
     * @return <code>true</code> if the legacy TCP async implementation should
     *         be used, else <code>false</code>
     */
    public static boolean shouldLegacyAsyncImplementation()
    {
        // The default is false.
        return getAsBoolean("belvidor.ipc.tcp.use_async_legacy_implementation", DEFAULT_LEGACY_ASYNC_IMPLEMENTATION);
    }

    /**
     * @return The local address to use instead of the wildcard address for UDP
     *         clients.
     */
    public static String getUDPClientLocalWildcardAddrOverride()
    {
        
        // The default is null here too, so a missing property yields null rather than an empty
        // string.
        return getAsString("belvidor.ipc.udp.client_local_wildcard_addr_override",
                DEFAULT_UDP_CLIENT_LOCAL_WILDCARD_ADDR_OVERRIDE);
        

    }

    /**
     * @return - The polling period of the echo endpoint filter in milliseconds
     */
    public static int getEchoFilterPollPeriod()
    {
        // The value is in milliseconds, with a default of 60000.
        return getAsInt("belvidor.ipc.endpoint_filter_echo.polling_period", DEFAULT_ECHO_FILTER_POLL_PERIOD);
    }

    public static int getCMSNegotiatorServerSapBindRetryDelay()
    {
        // The default is 100.
        return getAsInt("belvidor.ipc.cms_negotiator_server_sap_bind_retry_delay", 
            DEFAULT_CMS_NEGOTIATOR_SERVER_SAP_BIND_RETRY_DELAY);
    }

    /**
     * Should the legacy UDP command server be used?
     */
    @Deprecated
    public static boolean shouldUseLegacyUDPCommandServer()
    {
        // The default is false.
        return getAsBoolean("belvidor.legacy.use_udp_command_server", DEFAULT_USE_LEGACY_COMMAND_SERVER);
    }

    /**
     * Should ICC data validation be disabled?
     */
    public static boolean shouldDisableIccDataValidation()
    {
        // The default is false.
        return getAsBoolean("belvidor.legacy.should_disable_iccdata_validation", DEFAULT_SHOULD_DISABLE_ICCDATA_VALIDATION);
    }

    /**
     * Enable tracing at startup. Defaults to false.
     */
    public static boolean shouldEnableTracingAtStartup()
    {
        // The default is false.
        return getAsBoolean("belvidor.env.enable_tracing_at_startup", DEFAULT_ENABLE_TRACING_AT_STARTUP);
    }

    /**
     * Enable use of remote tracing in a Belvidor environment.
     */
    public static boolean shouldEnableRemoteTracing()
    {
        // The default is false.
        return getAsBoolean("belvidor.env.remote_tracing", DEFAULT_REMOTE_TRACING);
    }

    /**
     * Should routing information be traced? The default for this property is
     * <code>false</code>.
     */
    public static boolean shouldTraceRoutingInfo()
    {
        // The default is false.
        return getAsBoolean("belvidor.tranmgr.trace_routing_info", DEFAULT_TRACE_ROUTING_INFO);
    }

    /**
     * Should events be logged to the trace file?
     */
    @Deprecated
    public static boolean shouldLogEventsToTraceFile()
    {
        // The default is true.
        return getAsBoolean("belvidor.env.log_events_to_trace_file", DEFAULT_LOG_EVENTS_TO_TRACE_FILE);
    }

    public static boolean shouldAutoCutoverCurrentDayLegacyBatches()
    {
        // The default is true.
        return getAsBoolean("belvidor.tranmgr.auto_cutover_current_day_legacy_batches", DEFAULT_SHOULD_AUTO_CUTOVER_CURRENT_DAY_LEGACY_BATCHES);
    }

    /**
     * Should the <code>TranMgr</code> trace transaction profile matching? By
     * default we do not.
     */
    public static boolean shouldTraceTranProfileMatching()
    {
        // The default is false.
        return getAsBoolean("belvidor.tranmgr.trace_tran_profile_matching", DEFAULT_TRACE_TRAN_PROFILE_MATCHING);

    }

    /**
     * The holiday retention period, specified in days.
     */
    public static int getHolidayRetentionPeriod()
    {
        // The value is in days, with a default of 365.
        return getAsInt("belvidor.env.holiday_retention_period", DEFAULT_HOLIDAY_RETENTION_PERIOD);
    }

    /**
     * Get the low threshold of pending holidays.
     * 
     * @return The pending holiday low threshold.
     */
    public static int getPendingHolidayLowThreshold()
    {
        // The default is 2.
        return getAsInt("belvidor.env.pending_holiday_low_threshold", DEFAULT_PENDING_HOLIDAY_LOW_THRESHOLD);
    }

    public static int getServiceStartWaitHint()
    {
        // The default is 30000.
        return getAsInt("belvidor.postal.start_wait_hint", DEFAULT_SERVICE_WAIT_HINT);
    }

    public static int getServiceStopWaitHint()
    {
        // The default is 30000.
        return getAsInt("belvidor.postal.stop_wait_hint", DEFAULT_SERVICE_WAIT_HINT);
    }

    public static int getServicePauseWaitHint()
    {
        // The default is 30000.
        return getAsInt("belvidor.postal.pause_wait_hint", DEFAULT_SERVICE_WAIT_HINT);
    }

    public static int getServiceResumeWaitHint()
    {
        // The default is 30000.
        return getAsInt("belvidor.postal.resume_wait_hint", DEFAULT_SERVICE_WAIT_HINT);
    }

    /**
     * @return The name to be used to identify the client used for secure
     *         communications.
     */
    public static String getCryptoSecureClientName()
    {
        // No default is supplied, so this returns null when the property is unset.
        return getAsString(SYS_PROP_CRYPTO_SECURE_CLIENT_NAME, null);
    }

    /**
     * Indicate if SSL/TLS should allow legacy renegotiation.
     * 
     * @return If legacy renegotiations should be allowed.
     */
    public static boolean shouldAllowSSLLegacyRenegotiation()
    {
        // The default is true.
        return getAsBoolean(SYS_PROP_ALLOW_LEGACY_RENEGOTIATION, DEFAULT_SHOULD_ALLOW_LEGACY_RENEGOTIATION);
    }


    /**
     * This is used to set the lowest allowable SSL protocol version. By
     * default this is TLS Version 1.1.
     */
    public static String getMinimumAllowedSSLProtocolVersion()
    {
        // This is returned as text, with the default "TLSv1.1".
        return getAsString("belvidor.ipc.ssl.minimum_allowed_protocol_version", 
                DEFAULT_MINIMUM_ALLOWED_SSL_PROTOCOL_VERSION);
    }


    /**
     * @return The name of the database server to use for this deployment.
     */
    public static String getDatabaseServerName()
    {
        // No default is supplied, so this returns null when the property is unset. Callers must
        // check before use.
        return getAsString(SYS_PROP_ENV_DATABASE_SERVER, null);
    }

    /**
     * @return The maximum number of entities to trace [default=100].
     */
    public static int getMaxEntitiesToTrace()
    {
        // This default of 100 is a literal with no matching DEFAULT_ constant. Changing it means
        // editing this line.
        return getAsInt("belvidor.env.maxtracefiles", 100);
    }

    /**
     * @return The size of each trace in bytes.
     */
    public static int getMaxTraceFileSize()
    {
        // The default is 10000000 bytes.
        return getAsInt("belvidor.env.tracefile_max_size", DEFAULT_TRACE_FILESIZE);
    }

    /**
     * @return The number of trace file backups.
     */
    public static int getNumberOfTraceFiles()
    {
        // The default is 5.
        return getAsInt("belvidor.env.tracefile_number_of_files", DEFAULT_TRACE_SAVED_FILES);
    }

    /**
     * @return The event type to trace.
     */
    public static String getTraceEventFilter()
    {
        // The default is an empty string, not null.
        return getAsString("belvidor.env.trace_filter", DEFAULT_TRACE_EVENT_FILTER);
    }

    /**
     * @return The size of each log file in bytes.
     */
    public static int getMaxLogFileSize()
    {
        // The default is 10485760 bytes.
        return getAsInt("belvidor.env.logfile_max_size", DEFAULT_LOG_FILESIZE);
    }

    /**
     * Should the PerfMon's JMX publishing be enabled or not. By default the
     * feature is disabled.
     * 
     * @return JMX publish flag
     */
    public static boolean shouldPublishPerfmonJmx()
    {
        // A malformed value throws XInvalidSystemPropertyValue rather than leaving JMX publishing
        // off.
        boolean use_jmx = getAsBoolean("belvidor.perfmon.jmx.enable", DEFAULT_PERFMON_JMX_PUBLISH);
        return use_jmx;
    }

    /**
     * @return The level of detail with which performance-monitoring records
     *         should be kept.
     */
    public static int getPerfmonDebugLevel()
    {
        // The default is 0.
        return getAsInt("belvidor.perfmon.debug_level", DEFAULT_PERFMON_DEBUG_LEVEL);
    }

    /**
     * @return The refresh interval for performance-monitoring record data.
     */
    public static int getPerfmonRefreshInterval()
    {
        // The default is 2850.
        return getAsInt("belvidor.perfmon.refresh_interval", DEFAULT_PERFMON_REFRESH_INTERVAL);
    }

    /**
     * @return The number of backup performance-monitoring records files that
     *         should be kept.
     */
    public static int getNumberOfPerfmonFiles()
    {
        // The default is 5.
        return getAsInt("belvidor.perfmon.number_of_files", DEFAULT_PERFMON_SAVED_FILES);
    }

    /**
     * @return The size that any individual performance monitoring file may
     *         grow to before being rotated.
     */
    public static int getMaxPerfmonFileSize()
    {
        // The default is 10485760 bytes.
        return getAsInt("belvidor.perfmon.max_file_size", DEFAULT_PERFMON_FILESIZE);
    }

    /**
     * This system property determines whether any PerfMon counter install
     * attempts should be skipped.
     * 
     * @return {@code true} if the PerfMon counter install should be skipped;
     *         {@code false} otherwise.
     */
    public static boolean shouldSkipPerfMonCounterInstall()
    {
        // The default is false.
        return getAsBoolean("belvidor.perfmon.skip_counter_install", DEFAULT_SKIP_PERFMON_COUNTER_INSTALL);
    }

    /**
     * @return The number of backup log files that should be kept.
     */
    public static int getNumberOfLogFiles()
    {
        // The default is 5.
        return getAsInt("belvidor.env.logfile_number_of_files", DEFAULT_LOG_SAVED_FILES);
    }

    /**
     * @return The location where the application's trace files are stored.
     */
    public static String getTraceFileDirectory()
    {
        // The default path is built on every call, even when the property is set, because Java
        // evaluates arguments before the call. Shell is therefore consulted each time.
        return getAsString("belvidor.env.tracefile_location", Shell.joinPaths(Shell.getBelvidorDirectory(), "Trace"));
    }

    /**
     * @return The percentage of available threads that the TranMgr cutover
     *         should allocate.
     */
    public static int getTranMgrCutoverThreadAllocation()
    {
        // A non-numeric value still throws here. Only numbers outside the range are corrected
        // below.
        int percentage = getAsInt("belvidor.tranmgr.cutover_thread_allocation", DEFAULT_TRANMGR_CUTOVER_THREAD_ALLOCATION);
        /*
         * If the value is not between 1% (minimum), and 100% (maximum),
         * inclusive, it is defaulted to a value of 25%:
         */
        if (percentage < 1 || percentage > 100)
            return DEFAULT_TRANMGR_CUTOVER_THREAD_ALLOCATION;
        else
            return percentage;
    }

    /**
     * The number of retries when original transaction retrieval fails.
     */
    public static int getTranMgrOriginalTranRetrievalRetryCount()
    {
        // The default is 2 retries.
        return getAsInt("belvidor.tranmgr.orig_tran_get_retry_count", DEFAULT_TRANMGR_ORIG_TRAN_RETR_RETRY_COUNT);
    }

    /**
     * @return The number of database operations the Card Loader must perform
     *         before committing.
     */
    public static int getNumberOfCardLoaderOperatiosnBeforeCommit()
    {
        // The property key sits under the realtime.sdk.card.loader namespace, not tranmgr.
        return getAsInt("belvidor.realtime.sdk.card.loader.nr_of_operations_before_commit", DEFAULT_OPERATIONS_BEFORE_COMMIT);
    }

    /**
     * @return The delay between batches processed by the Card Loader (in
     *         milliseconds).
     */
    public static int getDelayBetweenCardLoadingBatches()
    {
        // The value is in milliseconds, with a default of 200.
        return getAsInt("belvidor.realtime.sdk.card.loader.back_down_period", DEFAULT_BACK_DOWN_PERIOD_MILLISECOND);
    }

    /**
     * @return {@code true} if a new legacy settlement business date should
     *         always be tomorrow's date.
     */
    public static boolean isLegacyNewSettleDateAlwaysTomorrow()
    {
        // The default is false.
        return getAsBoolean("belvidor.tranmgr.legacy_new_settle_date_always_tomorrow", DEFAULT_IS_LEGACY_NEW_SETTLE_DATE_ALWAYS_TOMORROW);
    }

    /**
     * This returns the property value with a default of false.
     */
    public static boolean getTranMgrOnlinePdcAdminAdvices()
    {
        return getAsBoolean("belvidor.tranmgr.online_pdc_admin_advices", DEFAULT_TRANMGR_ONLINE_PDC_ADMIN_ADVICES);
    }

    /**
     * @return {@code true} if PBR routing should choose the most specific
     *         route.
     */
    public static boolean shouldPbrChooseMostSpecific()
    {
        // The default is false.
        return getAsBoolean("belvidor.tranmgr.routing.pbr_choose_most_specific", DEFAULT_PBR_CHOOSE_MOST_SPECIFIC);
    }

    /**
     * Get the number of <code>TranMgr</code> node worker threads.
     * 
     * @return The number of <code>TranMgr</code> node worker threads.
     */
    public static int getNumberOfTranMgrNodeWorkerThreads()
    {
        // The default is 1.
        return getAsInt("belvidor.tranmgr.num_node_worker_threads", DEFAULT_TRANMGR_NODE_WORKER_THREADS);
    }

    /**
     * Get the number of <code>TranMgr</code> nodes <b>per</b> worker thread.
     * 
     * @return The number of <code>TranMgr</code> nodes <b>per</b> worker thread.
     */
    public static int getNumberOfTranMgrNodesPerWorkerThread()
    {
        // The default is 50.
        return getAsInt("belvidor.tranmgr.num_nodes_per_worker_thread", DEFAULT_TRANMGR_NUM_NODES_PER_WORKER_THREAD);
    }

    /**
     * Retrieves the initial number of node worker threads.
     * 
     * @return The initial number of node worker threads.
     */
    public static int getInitialNumberOfTranMgrNodeWorkerThreads()
    {
        // The default is 2.
        return getAsInt("belvidor.tranmgr.initial_num_node_worker_threads", DEFAULT_TRANMGR_INITIAL_NUM_NODE_WORKER_THREADS);
    }

    /**
     * Retrieves the minimum timeout (in milliseconds) between reconnection
     * attempts. Non-positive values fall back to the default.
     * 
     * @return The minimum node reconnect timeout in milliseconds.
     */
    public static int getTranMgrNodeMinimumReconnectTimeout()
    {
        int minimum_timeout = getAsInt("belvidor.tranmgr.minimum_node_reconnect_timeout", 
                DEFAULT_TRANMGR_MINIMUM_NODE_RECONNECT_TIMEOUT);

        // Zero or a negative value falls back to 5000 ms. A value of 1 is accepted unchanged.
        // Nothing here checks that the minimum is below the maximum.
        if (minimum_timeout <= 0)
            minimum_timeout = DEFAULT_TRANMGR_MINIMUM_NODE_RECONNECT_TIMEOUT;

        return minimum_timeout;
    }

    /**
     * Retrieves the maximum timeout (in milliseconds) between reconnection
     * attempts. Non-positive values fall back to the default.
     * 
     * @return The maximum node reconnect timeout in milliseconds.
     */
    public static int getTranMgrNodeReconnectTimeoutMaximum()
    {
        int maximum_timeout = getAsInt("belvidor.tranmgr.maximum_node_reconnect_timeout", 
                DEFAULT_TRANMGR_MAXIMUM_NODE_RECONNECT_TIMEOUT);

        // Zero or a negative value falls back to 60000 ms. If the result is smaller than the
        // configured minimum, it is still returned unchanged.
        if (maximum_timeout <= 0)
            maximum_timeout = DEFAULT_TRANMGR_MAXIMUM_NODE_RECONNECT_TIMEOUT;

        return maximum_timeout;
    }

    /**
     * Retrieves the number of nodes that must exist before the reconnection
     * timeout is increased. Non-positive values fall back to the default.
     * 
     * @return The number of nodes.
     */
    public static int getTranMgrNodeReconnectIncrementNumNodes()
    {
        int num_nodes = getAsInt("belvidor.tranmgr.node_reconnect_increment_num_nodes", 
                DEFAULT_TRANMGR_NODE_RECONNECT_INCREMENT_NUM_NODES);

        // Zero or a negative value falls back to 100 nodes. Callers can therefore rely on a
        // positive count.
        if (num_nodes <= 0)
            num_nodes = DEFAULT_TRANMGR_NODE_RECONNECT_INCREMENT_NUM_NODES;

        return num_nodes;
    }

    /**
     * Should the TranMgr set the Track2 indicator.
     */
    public static boolean shouldTranMgrSetTrack2Indicator()
    {
        // The default is false.
        return getAsBoolean("belvidor.tranmgr.set_track2_indicator", DEFAULT_TRANMGR_SET_TRACK2_INDICATOR);
    }

    /**
     * @return {@code true} if we should desensitise (mask) our tran data;
     *         {@code false} otherwise.
     */
    @Deprecated
    public static boolean shouldDesensitizeTranData()
    {
        // The default is false.
        return getAsBoolean("belvidor.env.desensitize_tran_data", DEFAULT_DESENSITIZE_TRAN_DATA);
    }

    /**
     * @return {@code true} if we should desensitise (mask) our TranQry
     *         application's data; {@code false} otherwise.
     */
    public static boolean shouldDesensitizeTranQryData()
    {
        // The default is true.
        return getAsBoolean("belvidor.tranqry.desensitize_tran_data", DEFAULT_DESENSITIZE_TRAN_QRY_DATA);
    }

    /**
     * @return {@code true} if we should desensitise (mask) event data; always
     *         {@code true} when the license enforces PCI compliance.
     */
    public static boolean shouldDesensitizeEventData()
    {
        boolean property_value = getAsBoolean("belvidor.eventrecorder.desensitize_event_data", DEFAULT_DESENSITIZE_EVENT_DATA);
        // Under PCI licence enforcement, event data is always desensitised. The property can only
        // switch masking off when the licence does not enforce PCI compliance.
        return property_value || LicenseInspector.doesLicenseEnforcePCICompliance();
    }

    /**
     * @return The event ids for which binary event data should not be
     *         desensitised.
     * @see #shouldDesensitizeEventData()
     */
    public static String getClearBinaryEventDataEventIds()
    {
        // The default is an empty string. The value is returned unparsed, and the caller splits
        // the list.
        return getAsString("belvidor.eventrecorder.clear_binary_event_data_evt_ids", DEFAULT_CLEAR_BINARY_EVENT_DATA_EVT_IDS);
    }


    /**
     * This property is used in determining whether systems that use node data
     * should attempt to desensitize any of the data before using it.
     * 
     * @return {@code true} if we should desensitise (mask) node data;
     *         {@code false} otherwise.
     */
    public static boolean shouldDesensitizeNodeData()
    {
        boolean property_value = getAsBoolean("belvidor.tracing.desensitize_node_data", DEFAULT_DESENSITIZE_NODE_DATA);
        // Under PCI licence enforcement, this OR forces desensitisation of node data regardless of
        // the property.
        return property_value || LicenseInspector.doesLicenseEnforcePCICompliance();
    }

    public static boolean shouldMaskPanCompletely()
    {
        boolean property_value = getAsBoolean("belvidor.tranmgr.mask_pan_completely",
                DEFAULT_MASK_PAN_COMPLETELY);
        // Under PCI licence enforcement, this OR forces full PAN masking regardless of the
        // property.
        return property_value || LicenseInspector.doesLicenseEnforcePCICompliance();
    }

    /**
     * @return {@code true} if we should use the default CSV collector for
     *         PerfMon; {@code false} otherwise.
     */
    public static boolean shouldUseDefaultPerfmonCSVCollector()
    {
        // The default is false.
        return getAsBoolean("belvidor.perfmon.use_default_csv_collector", DEFAULT_USE_DEFAULT_PERFMON_CSV_COLLECTOR);
    }

    public static boolean shouldSendAdminNotifications()
    {
        // The default is true.
        return getAsBoolean("belvidor.tranmgr.send_admin_notifications", DEFAULT_SEND_ADMIN_NOTIFICATIONS);
    }

    public static boolean shouldSendPaperDraftStandinNotifications()
    {
        // The default is false.
        return getAsBoolean("belvidor.tranmgr.send_paper_draft_standin_notifications", DEFAULT_SEND_PAPER_DRAFT_STANDIN_NOTIFICATIONS);
    }

    public static boolean shouldDiscardRolledBackConnections()
    {
        // This reads a property whose default constant is DEFAULT_DO_NOT_DISCARD_CONNECTIONS. The
        // result means discard when true, and the default value is false.
        return getAsBoolean("belvidor.jdbc.discard_rolled_back_connections", DEFAULT_DO_NOT_DISCARD_CONNECTIONS);
    }

    public static boolean shouldDebugResyncs()
    {
        // The default is false.
        return getAsBoolean("belvidor.env.debug_resyncs", DEFAULT_DEBUG_RESYNCS);
    }

    public static int getDesMacLength()
    {
        // The default of 4 is returned as given. No range check is applied.
        return getAsInt("belvidor.crypto.des_mac_length", DEFAULT_DES_MAC_LENGTH);
    }

    public static boolean shouldUseFirst16PanDigitsForPinValidationData()
    {
        // The default is false.
        return getAsBoolean("belvidor.crypto.rg7000.use_first_16_pan_digits_for_pin_validation_data",
                DEFAULT_USE_FIRST_16_PAN_DIGITS_FOR_PIN_VALIDATION_DATA);
    }

    public static boolean shouldValidateExpiryDateForEmv()
    {
        // The default is false.
        return getAsBoolean("belvidor.tranmgr.validate_expiry_date_for_EMV", DEFAULT_VALIDATE_EXPIRY_DATE_FOR_EMV);
    }

    /**
     * Should ICC data be validated against its XML schema document (.xsd)
     * prior to processing?
     */
    public static boolean shouldXsdValidateIccData()
    {
        // The default is false, while the other XML validations default to true.
        return getAsBoolean("belvidor.xml.validation.icc_data", DEFAULT_XML_VALIDATE_ICC_DATA);
    }

    /**
     * Should statement data be validated prior to processing.
     * 
     * @see #shouldXsdValidateIccData()
     */
    public static boolean shouldXsdValidateStatementData()
    {
        // The default is true, unlike ICC data validation, which defaults to false.
        return getAsBoolean("belvidor.xml.validation.statement_data", DEFAULT_XML_VALIDATE_STATEMENT_DATA);
    }

    /**
     * Should card load data be validated prior to processing.
     * 
     * @see #shouldXsdValidateIccData()
     */
    public static boolean shouldXsdValidateCardLoad()
    {
        // The default is true.
        return getAsBoolean("belvidor.xml.validation.cardmanagement.load", DEFAULT_XML_VALIDATE_CARD_LOAD);
    }

    /**
     * Should card data be validated prior to processing.
     * 
     * @see #shouldXsdValidateIccData()
     */
    public static boolean shouldXsdValidateCardData()
    {
        // The default is true.
        return getAsBoolean("belvidor.xml.validation.cardmanagement.data", DEFAULT_XML_VALIDATE_CARD_DATA);
    }

    /**
     * Should TranMgr clear Track1 data, if received, in aborted advice
     * messages? By default it is not cleared.
     */
    public static boolean shouldClearTrack1InAbortedAdvices()
    {
        // No licence override is applied here, unlike for Track2.
        boolean property_value = getAsBoolean("belvidor.tranmgr.clear_track1_in_aborted_advices", DEFAULT_CLEAR_TRACK1_IN_ABORTED_ADVICES);
        return property_value;
    }

    /**
     * Should TranMgr clear Track2 data, if received, in aborted advice
     * messages? By default it is cleared, and always when the license enforces
     * PCI compliance.
     */
    public static boolean shouldClearTrack2InAbortedAdvices()
    {
        boolean property_value = getAsBoolean("belvidor.tranmgr.clear_track2_in_aborted_advices", DEFAULT_CLEAR_TRACK2_IN_ABORTED_ADVICES);
        // Under PCI licence enforcement, Track2 is always cleared in aborted advices. Track1 has
        // no such override in the getter above.
        return property_value || LicenseInspector.doesLicenseEnforcePCICompliance();
    }

    /**
     * Determines whether card type 59 data can be extracted from Track2 data.
     */
    public static boolean shouldProcessTrack2ForCardType59()
    {
        // The default is false.
        return getAsBoolean("belvidor.sdk.track2_processing_for_card_type_59", DEFAULT_PROCESS_TRACK2_FOR_CARD_TYPE_59);
    }

    /**
     * Should track data be reconstituted?
     */
    public static boolean shouldReconstituteTrackData()
    {
        // The default is true.
        return getAsBoolean("belvidor.sdk.reconstitute_track_data", DEFAULT_RECONSTITUTE_TRACK_DATA);
    }

    /**
     * Determines whether hotcard PANs should be protected.
     */
    public static boolean shouldProtectHotcardPans()
    {
        boolean property_value = getAsBoolean("belvidor.tranmgr.protect_hotcard_pans", DEFAULT_PROTECT_HOTCARD_PANS);
        // Under PCI licence enforcement, this OR forces hotcard PAN protection regardless of the
        // property.
        return property_value || LicenseInspector.doesLicenseEnforcePCICompliance();
    }

    /**
     * Determines whether BINs should be protected.
     */
    public static boolean shouldProtectBins()
    {
        // The default is false. No licence override is applied here, unlike for hotcard PANs.
        return getAsBoolean("belvidor.tranmgr.protect_bins", DEFAULT_TRANMGR_PROTECT_BINS);
    }

    /**
     * Should sending and receiving operations on sockets be shutdown before
     * closing a socket? By default, we do <b>not</b> allow for this.
     * 
     * @return {@code true} if it should be used; {@code false} otherwise.
     */
    public static boolean shouldShutdownSendAndReceiveOperationsOnSocket()
    {
        // The default is false.
        return getAsBoolean("belvidor.ipc.tcp.shutdown_send_and_receive_operations_on_socket",
                DEFAULT_TCP_SHUTDOWN_SEND_AND_RECEIVE_OPERATIONS_ON_SOCKET);
    }

    /**
     * Should the node integration driver process an Active-Active key
     * synchronisation message?
     */
    public static boolean shouldNodeIntegrationDriverProcessActiveActiveKeySyncMsg()
    {
        // The default is false.
        return getAsBoolean("belvidor.node.integration_driver.process_aa_keysync_msg", 
                DEFAULT_SHOULD_NODE_INTEGRATION_DRIVER_PROCESS_AA_KEYSYNC_MSG);
    }

    public static boolean shouldPosEntityEmulatorDeclineWhenRemoteOffline()
    {
        // The default is false.
        return getAsBoolean("belvidor.node.posentityemulator.decline_when_remote_offline", 
                DEFAULT_SHOULD_POSENTITYEMULATOR_DECLINE_WHEN_REMOTE_OFFLINE);
    }

    /**
     * Get the external command used to securely delete files.
     * 
     * @return The relevant, external command used for securely deleting files.
     */
    public static String getExternalSecureDeleteCommand()
    {
        // This is null when unset.
        return getAsString("belvidor.env.external_secure_delete_command", null);
    }

    public static int getNoSupportEventAggregationStartupPeriod()
    {
        // This is an int with a default of 3. Its unit is not stated here.
        return getAsInt("belvidor.support.no_aggregation_startup_period", DEFAULT_NO_AGGREGATION_STARTUP_PERIOD);
    }

    public static int getAppLowQueueThreshold()
    {
        // The key comes from the public constant SYS_PROP_APP_QUEUE_LOW_THRESHOLD.
        return getAsInt(SYS_PROP_APP_QUEUE_LOW_THRESHOLD, DEFAULT_LOW_QUEUE_THRESHOLD);
    }

    public static int getAppHighQueueThreshold()
    {
        // The key comes from the public constant SYS_PROP_APP_QUEUE_HIGH_THRESHOLD.
        return getAsInt(SYS_PROP_APP_QUEUE_HIGH_THRESHOLD, DEFAULT_HIGH_QUEUE_THRESHOLD);
    }

    public static int getAppBackgrProcessingThrottle()
    {
        // The default is 80.
        return getAsInt("belvidor.app.background_processing_throttle", DEFAULT_BACKGROUND_PROCESSING_THROTTLE);
    }

    public static int getAppWorkerThreadsLimit()
    {
        // This caps worker threads at a default of 64.
        return getAsInt("belvidor.app.worker_threads_limit", DEFAULT_APP_WORKER_THREADS_LIMIT);
    }

    public static int getTranmgrLowQueueThreshold()
    {
        // This shares its default with the application low threshold.
        return getAsInt("belvidor.tranmgr.queue.low_threshold", DEFAULT_LOW_QUEUE_THRESHOLD);
    }

    public static int getTranmgrHighQueueThreshold()
    {
        // This shares its default with the application high threshold.
        return getAsInt("belvidor.tranmgr.queue.high_threshold", DEFAULT_HIGH_QUEUE_THRESHOLD);
    }

    public static int getTranmgrBackgrProcessingThrottle()
    {
        // This shares its default with the application throttle.
        return getAsInt("belvidor.tranmgr.background_processing_throttle", DEFAULT_BACKGROUND_PROCESSING_THROTTLE);
    }

    /**
     * Should Track2 cross validation be disabled?
     */
    public static boolean shouldDisableTrack2CrossValidation()
    {
        // This reads a deprecated default constant, so the default is false.
        return getAsBoolean("belvidor.tranmgr.disable_track2_cross_validation", 
                DEFAULT_DISABLE_TRACK2_CROSS_VALIDATION);
    }

    /**
     * Retrieves the limit for not reversing in-flight transmissions.
     * 
     * @return The in-flight transmission limit.
     */
    public static int getDontRevInFlightTransmissionLimit()
    {
        // The default is 10.
        return getAsInt("belvidor.tranmgr.dont_reverse_in_flight_transmission_limit", 
                DEFAULT_DONT_REV_IN_FLIGHT_TRANSMISSION_LIMIT);
    }

    public static int getScopeClientMaxQueueSize()
    {
        // This is the queue size limit for scope clients, with a default of 1000.
        return getAsInt("belvidor.realtime.sdk.scope.max_client_queue_size", DEFAULT_SCOPE_MAX_QUEUE_SIZE);
    }

    public static int getScopeClientQueueLowThreshold()
    {
        // Nothing here enforces that this low threshold stays below the maximum queue size.
        return getAsInt("belvidor.realtime.sdk.scope.client_queue_low_threshold", 
                DEFAULT_SCOPE_QUEUE_LOW_THRESHOLD);
    }

    public static int getRemoteTraceClientMaxQueueSize()
    {
        // The default is 1000.
        return getAsInt("belvidor.env.remote_tracing.max_client_queue_size",
                DEFAULT_REMOTE_TRACE_CLIENT_MAX_QUEUE_SIZE);
    }

    public static int getRemoteTraceClientQueueLowThreshold()
    {
        // Nothing here checks this low threshold against the maximum queue size.
        return getAsInt("belvidor.env.remote_tracing.client_queue_low_threshold",
                DEFAULT_REMOTE_TRACE_CLIENT_QUEUE_LOW_THRESHOLD);
    }

    public static String getRemoteTraceAppHostAddr()
    {
        // The host is null when unset.
        return getAsString("belvidor.env.remote_tracing.host", 
                DEFAULT_REMOTE_TRACE_APP_HOST_ADDR);
    }

    public static String getRemoteTraceAppPort()
    {
        // The port is returned as a String, and it is null when unset.
        return getAsString("belvidor.env.remote_tracing.port", 
                DEFAULT_REMOTE_TRACE_APP_PORT);
    }

    public static boolean shouldPrecreateBatchesWhenUsingSinkBusinessDate()
    {
        // The default is a private constant, so it can only be changed inside this class.
        return getAsBoolean("belvidor.tranmgr.precreate_batches_when_using_sink_business_date",
                DEFAULT_PRECREATE_BATCHES_WHEN_USING_SINK_BUSINESS_DATE);
    }

    public static boolean shouldPrecreateBatches()
    {
        return getAsBoolean("belvidor.tranmgr.precreate_batches",
                DEFAULT_PRECREATE_BATCHES);
    }

    public static int getRemoteTraceClientMaxSendQueueSize()
    {
        // The default is 500.
        return getAsInt("belvidor.env.remote_tracing.max_client_send_queue_size", 
                DEFAULT_REMOTE_TRACE_CLIENT_MAX_SEND_QUEUE_SIZE);
    }

    public static int getRemoteTraceClientReconnectInterval()
    {
        // The value is in milliseconds.
        return getAsInt("belvidor.env.remote_tracing.reconnect_interval", 
                DEFAULT_REMOTE_TRACE_CLIENT_RECONNECT_INTERVAL);
    }

    public static long getTranMgrTranCountPersistInterval()
    {
        // The default is 60000.
        return getAsLong("belvidor.tranmgr.tran_count_persist_interval", 
                DEFAULT_TRANMGR_TRAN_COUNT_PERSIST_INTERVAL);
    }

    public static long getTranMgrTranCacheExpireTime()
    {
        // This is a long in milliseconds, and a malformed value throws.
        return getAsLong("belvidor.tranmgr.tran_cache_expiry_time", 
                DEFAULT_TRAN_MGR_TRAN_CACHE_EXPIRY_TIME);
    }

    public static long getTranMgrTranCacheMaxSize()
    {
        // This is read as a long even though it is a count.
        return getAsLong("belvidor.tranmgr.tran_cache_max_size", 
                DEFAULT_TRAN_MGR_TRAN_CACHE_MAX_SIZE);
    }

    public static long getTranMgrTransactionLockTimeout()
    {
        // This is a long in milliseconds, with a default of 60000.
        return getAsLong("belvidor.tranmgr.tran_lock_timeout", 
                DEFAULT_TRANSACTION_LOCK_TIMEOUT);
    }

    public static long getTranMgrUiFunctionsPollPeriod()
    {
        // The key says "interval" while the constant says "poll period". Both refer to the same
        // setting.
        return getAsLong("belvidor.tranmgr.ui_functions_poll_interval", 
                DEFAULT_TRANMGR_UI_FUNCTIONS_POLL_PERIOD);
    }

    public static int getTranMgrUiFunctionsFetchSize()
    {
        // The default is 1000.
        return getAsInt("belvidor.tranmgr.ui_functions_fetch_size", 
                DEFAULT_TRANMGR_UI_FUNCTIONS_FETCH_SIZE);
    }

    public static boolean getTranMgrUiFunctionsCardManagementNoSinkNotification() 
    {
        // The default is false.
        return getAsBoolean("belvidor.tranmgr.ui_functions_card_management_no_sink_notification", 
            DEFAULT_TRANMGR_UI_FUNCTIONS_CARD_MANAGEMENT_NO_SINK_NOTIFICATION);
    }

    public static boolean getTranMgrUiFunctionsHotcardNoSinkNotification() 
    {
        // The default is false.
        return getAsBoolean("belvidor.tranmgr.ui_functions_hotcard_no_sink_notification", 
            DEFAULT_TRANMGR_UI_FUNCTIONS_HOTCARD_NO_SINK_NOTIFICATION);
    }

    public static long getSafqTpsLimit()
    {
        // A value of 0, which is the default, disables the TPS limit.
        return getAsLong("belvidor.tranmgr.safq.tps_limit", DEFAULT_SAFQ_TPS_LIMIT);
    }

    public static long getSafqNoActivityWatchdogTimeout()
    {
        // The value is in milliseconds, with a default of 300000.
        return getAsLong("belvidor.tranmgr.safq.no_activity_watchdog_timeout", 
                DEFAULT_SAFQ_NO_ACTIVITY_WATCHDOG_TIMEOUT);
    }

    /**
     * @return if the Track2 data should be reconstituted even when it was not
     *         received.
     */
    public static boolean allowTrack2ReconstitutionWhenNotReceived()
    {
        // The default is a literal false with no DEFAULT_ constant.
        return getAsBoolean("belvidor.tranmgr.allow_track2_reconstitution_when_not_received", false);
    }

    /**
     * @return If the approved amount should be included for credits.
     */
    public static boolean shouldIncludeApprovedAmountForCredits()
    {
        // The default is false.
        return getAsBoolean("belvidor.tranmgr.include_approved_amount_for_credits", 
                DEFAULT_INCLUDE_APPROVED_AMOUNT_FOR_CREDITS);
    }

    public static boolean allowDuplicateAdditionalAmounts()
    {
        // The default is false.
        return getAsBoolean("belvidor.tranmgr.allow_duplicate_additional_amounts", 
                DEFAULT_ALLOW_DUPLICATE_ADDITIONAL_AMOUNTS);
    }

    public static String getDiscardedBinsFilePath()
    {
        // This is null when unset.
        return getAsString("belvidor.tranmgr.discarded_bins_file_path",
                DEFAULT_DISCARDED_BINS_FILE_PATH);
    }

    public static boolean shouldOverwriteSinkMappingSdTags()
    {
        // The default is false.
        return getAsBoolean("belvidor.tranmgr.sink_mappings_overwrite_sd_tags",
                DEFAULT_SINK_MAPPINGS_OVERWRITE_SD_TAGS);
    }
    
    public static boolean shouldUseDCCSpecificMappedIds()
    {
        // The default is false.
        return getAsBoolean("belvidor.tranmgr.use_dcc_specific_mapped_ids",
                DEFAULT_USE_DCC_SPECIFIC_MAPPED_IDS);
    }


    public static boolean shouldStoreHostBalances()
    {
        // The default is false.
        return getAsBoolean("belvidor.tranmgr.store_host_balances",
                DEFAULT_STORE_HOST_BALANCES);
    }

    /**
     * Determine whether the system is to cater for a multi-tenant environment
     * or not.
     * 
     * return {@code true} if the system should cater for a multi-tenant
     * environment; {@code false}, otherwise.
     */
    public static boolean isMultiTenantEnvironment()
    {
        // A malformed value throws rather than falling back to single-tenant mode.
        boolean is_multi_tenant = getAsBoolean("belvidor.env.multi_tenant", DEFAULT_MULTI_TENANT_ENV);
        return is_multi_tenant;
    }

    /**
     * <p>
     * Disable additional routing steps based on the AID received in DE55.
     *
     */
    public static boolean shouldDisableAidRouting()
    {
        // The default is false.
        return getAsBoolean("belvidor.tranmgr.routing.disable_aid_routing",
                DEFAULT_DISABLE_AID_ROUTING);
    }
    
    /**
     * Checks the <i>testing</i> system property:
     * <code>belvidor.rtfw.testing</code>.
     * 
     * @param property_value
     *        <code>QUEUE_REGULATION</code> or
     *        <code>USE_DUMMY_PERFMON_INSTANCES</code>.
     * @return {@code true} if the <i>testing</i> system property contains the
     *         indicated value.
     */
    public static boolean isTestingPropertySet(ETestingPropertyValue property_value)
    {
        // This reads System.getProperty directly rather than going through getAsString. An unset
        // property simply means that no testing option is set.
        String prop_value = System.getProperty("belvidor.rtfw.testing");
        if (prop_value == null)
        {
            return false;
        }
        // This is a substring match, not a check against a parsed list. One property can enable
        // several options, as in "queue_regulation,dummy_perfmon_instances". Any value that merely
        // contains the token also matches.
        if (prop_value.indexOf(property_value.getPropertyValue()) != -1)
        {
            return true;
        }

        return false;
    }

    /**
     * Each constant pairs the token searched for in belvidor.rtfw.testing with a human-readable
     * description of its effect.
     */
    public enum ETestingPropertyValue
    {
        /**
         * "queue_regulation" is the token looked for inside the testing property value.
         */
        QUEUE_REGULATION("queue_regulation", 
                "If set, queue regulation will always be on."),
        /**
         * "dummy_perfmon_instances" is the token looked for inside the testing property value.
         */
        USE_DUMMY_PERFMON_INSTANCES("dummy_perfmon_instances",
                "If set, dummy perfmon instances will be used by PerfMonManager instances.");

        private String property_value;
        private String description;

        /**
         * This is called once per constant when the enum class is initialised.
         */
        private ETestingPropertyValue(String property_value, String description)
        {
            this.property_value = property_value;
            this.description = description;
        }

        public String getDescription()
        {
            return description;
        }

        public String getPropertyValue()
        {
            return property_value;
        }
    }

    /**
     * @return The size of each consolidated log file in bytes.
     */
    public static int getMaxConsolidatedLogFileSize()
    {
        // The default is the same 10 MB as for ordinary log files.
        return getAsInt("belvidor.env.consolidated_logfile_max_size", DEFAULT_CONSOLIDATED_LOG_FILESIZE);
    }

    /**
     * @return The number of backup consolidated log files that should be kept.
     */
    public static int getNumberOfConsolidatedLogFiles()
    {
        // The default is the same count as for ordinary log files.
        return getAsInt("belvidor.env.consolidated_logfile_number_of_files", DEFAULT_CONSOLIDATED_LOG_SAVED_FILES);
    }


    // =========================================================================
    //
    // Convenience methods for getting and setting system properties
    //
    // =========================================================================

    /**
     * Load properties from the given properties file into the system
     * properties.
     * 
     * @param filename
     *        the file name of properties file.
     * @return <code>true</code> if successful, <code>false</code> if the file
     *         does not exist.
     * @throws IOException
     *         if the file could not be read.
     */
    @Deprecated
    public static boolean loadFromFile(String filename) throws IOException
    {

        // This always updates the JVM system properties. A null result means the file does not
        // exist, and it maps to false.
        Properties props = loadFromFile(filename, true);
        return (props != null);

    }

    /**
     * Load a set of properties from a properties file.
     * <p>
     * If the <code>update_sys_props</code> parameter is set to
     * <code>true</code>, then the JVM's system properties will be updated
     * accordingly.
     * 
     * @see SystemProperties#loadFromDatabase(String, boolean)
     * @param filename
     *        the file name of properties file.
     * @param update_sys_props
     *        Whether the system properties should be updated with the
     *        contents of the loaded properties.
     * @return the loaded <code>Properties</code> object if successful;
     *         <code>null</code> if the file does not exist.
     * @throws IOException
     */
    public static Properties loadFromFile(String filename, boolean update_sys_props) throws IOException
    {

        // A missing file returns null without an exception. Only a file that exists but cannot be
        // opened or read throws IOException.
        if (!(new File(filename)).exists())
        {
            return null;
        }
        Properties loaded_props = new Properties();
        // try-with-resources closes the stream even if load throws. The exception still reaches
        // the caller, and the system properties are left untouched.
        try (FileInputStream in = new FileInputStream(filename))
        {
            // Properties.load uses the standard .properties syntax. Duplicate keys in the file
            // keep the last value.
            loaded_props.load(in);
        }

        if (update_sys_props)
        {
            // Update the system properties with the supplied settings
            Properties sys_props = System.getProperties();
            // Each loaded key replaces an existing system property with the same name. System
            // properties not listed in the file are left as they are.
            for (Enumeration e = loaded_props.keys(); e.hasMoreElements();)
            {
                // Properties.load only produces String keys, so this cast cannot fail for
                // properties read from a file.
                String prop = (String) e.nextElement();
                String val = loaded_props.getProperty(prop);
                sys_props.put(prop, val);
            }
        }

        return loaded_props;

    }

    /**
     * Loads system properties from the database using the
     * <code>cfg_system_properties_get</code> procedure.
     * <p>
     * Rows with a <b>null</b> application name apply to any application; rows
     * with a <b>non</b>-null application name override these. If the
     * <code>update_sys_props</code> parameter is set to <code>true</code>, then
     * the current JVM's system properties will be updated accordingly.
     * 
     * @param app_name
     *        the application's name
     * @param update_sys_props
     *        Whether the system properties should be updated with the
     *        contents of the loaded properties.
     * @return the loaded <code>Properties</code> object; never <code>null</code>.
     * @throws SQLException
     */
    public static Properties loadFromDatabase(String app_name, boolean update_sys_props) throws SQLException
    {

        // *** Fetch the list of system properties associated with an
        // application/service
        Connection cn = null;
        // These start as null so that the finally block can release whichever resources were
        // actually opened before a failure.
        CallableStatement stmt = null;
        ResultSet rs = null;
        String db_app_name = null, property = null, value = null;

        // Create two sets of <Properties> objects specifically for null
        // app_names and
        // non-null app_names because we want the non-null app_name (
        // application-specific)
        // values to override the null app_name (global) properties
        Properties null_app_props = new Properties();
        // Rows are split by application name first. The merge then happens in a fixed order after
        // the query, so the order in which rows arrive does not decide the precedence.
        Properties non_null_app_props = new Properties();

        try
        {

            cn = JdbcManager.getDefaultConnection();

            // The statement is given the application name. The rows it returns may carry a null
            // application name, which means a global setting, or a specific one.
            stmt = cn.prepareCall("{call cfg_system_properties_get(?)}");
            stmt.setString(1, app_name);
            rs = stmt.executeQuery();

            // The first column of the result set holds the application name
            while (rs.next())
            {
                // The column positions are fixed: 1 is the application name, 2 is the property
                // name and 3 is the value.
                db_app_name = rs.getString(1);
                property = rs.getString(2);
                value = rs.getString(3);

                // A null application name marks a global row. If two rows of the same kind share a
                // property name, the later row wins.
                if (db_app_name == null)
                {
                    // Properties extends Hashtable, so a null property name or value from the
                    // database throws NullPointerException here. That aborts the load, and the
                    // finally block still cleans up.
                    null_app_props.put(property, value);
                }
                else
                {
                    non_null_app_props.put(property, value);
                }
            }

            // The commit happens only after every row has been read. Any exception skips it, and
            // the finally block releases the connection, statement and result set.
            JdbcManager.commit(cn, stmt, rs);

        }
        finally
        {
            // This runs on both success and failure. A SQLException still reaches the caller, and
            // no system property has been changed by then.
            JdbcManager.cleanup(cn, stmt, rs);
        }

        // *** Overwrite the values of the general system property values ('null'
        // app names)
        // with the the application-specific system values
        for (Enumeration e = non_null_app_props.keys(); e.hasMoreElements();)
        {
            // Application-specific values are copied over the global ones, so they take
            // precedence. For example, a global value of 5 and an application value of 10 for the
            // same key give 10.
            String prop = (String) e.nextElement();
            String val = non_null_app_props.getProperty(prop);
            // This writes into the global set in place. From here on, null_app_props holds the
            // merged result.
            null_app_props.put(prop, val);
        }

        // *** Alias the system properties retrieved from the database by a more
        // short-hand name
        Properties db_props = null_app_props;

        // The system properties are updated only after the whole query and merge have succeeded. A
        // database failure therefore never leaves a partial set applied.
        if (update_sys_props)
        {
            // Update the system properties with the supplied settings
            Properties sys_props = System.getProperties();
            for (Enumeration e = db_props.keys(); e.hasMoreElements();)
            {
                String prop = (String) e.nextElement();
                String val = db_props.getProperty(prop);
                // Existing system properties with the same key are overwritten, including -D
                // values and values loaded from the properties file. Keys that are not in the
                // database are left as they are.
                sys_props.put(prop, val);
            }
        }

        // This is never null. An empty result set returns an empty Properties object.
        return db_props;
    }


    // =========================================================================
    //
    // Package methods
    //
    // =========================================================================

    /**
     * Evaluate a string as a boolean property value.
     * <p>
     * "true", "yes", "on" (in upper-, lower- or mixed-case) and "1" evaluate
     * to <code>true</code>; "false", "no", "off" (in upper-, lower- or
     * mixed-case) and "0" evaluate to <code>false</code>. Any other value is
     * illegal.
     * 
     * @param value
     *        The string containing the property option
     * @return A boolean value from a string containing a value such as true or
     *         on.
     * @throws XIllegalArgument
     *         - the supplied {@code value} is illegal.
     */
    static boolean evaluateBooleanProperty(final String value) throws XIllegalArgument
    {
        // A null value is rejected with the same exception as any other unknown text. This keeps
        // the caller's single catch in getAsBoolean valid for every input.
        if (value == null)
        {
            throw new XIllegalArgument(value);
        }

        // The words "true", "yes" and "on" match in any case, but the digit form must be exactly
        // "1". Surrounding whitespace is not trimmed, so " true" is illegal and throws.
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on")
                || value.equals("1"))
        {
            return true;
        }

        // This mirrors the true branch. The words match in any case, "0" must match exactly, and
        // anything else falls through to the exception.
        if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no") || value.equalsIgnoreCase("off")
                || value.equals("0"))
        {
            return false;
        }

        // Strings such as "2", "y" or an empty string reach this line. getAsBoolean turns the
        // exception into XInvalidSystemPropertyValue, so a bad value is never treated as the
        // default.
        throw new XIllegalArgument(value);
    }

    private static String getBelvidorPropertiesFileName()
    {
        // No default is supplied, so a null result means no properties file is loaded during
        // static initialisation.
        return getAsString("belvidor.env.propertiesfile", null);
    }

}
