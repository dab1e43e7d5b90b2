/*
 * Routes messages between a transaction manager, reached through a source and a sink TCP server
 * SAP, and remote endpoints reached through configured node SAPs. Every inbound message, command,
 * timer and active/active link event goes to a pluggable driver and, when configured, an
 * integration pipeline. Their results are Actions, which performAction carries out: it sends to
 * the transaction manager, the remote side or the partner, connects or disconnects remotes, and
 * starts or stops named timers. SAP and connection configuration is read through stored procedures
 * at init and again on resync, and lives in saps_config, dict_saps, dict_conn and remote_conns.
 * Event handlers are inert until init sets can_process_events, and close clears it first. Most
 * handlers end with updateConnectionStatus, which writes changed signed-on, SAP and connection
 * state to the database, and all of it at least once a minute.
 */
package belvidor.realtime.sdk.node;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

import belvidor.realtime.sdk.activelink.ActiveLink;
import belvidor.realtime.sdk.activelink.ActiveLinkEvent;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XKeyTypeError;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeConnectAttemptFailed;
import belvidor.realtime.sdk.eventrecorder.events.NodeConnected;
import belvidor.realtime.sdk.eventrecorder.events.NodeConnectedToTranmgr;
import belvidor.realtime.sdk.eventrecorder.events.NodeConnectionEstablished;
import belvidor.realtime.sdk.eventrecorder.events.NodeConnectionPropertyInvalid;
import belvidor.realtime.sdk.eventrecorder.events.NodeConnectionTerminated;
import belvidor.realtime.sdk.eventrecorder.events.NodeConnectionTerminatedWarning;
import belvidor.realtime.sdk.eventrecorder.events.NodeDataeventFromTranmgrNotProcessed;
import belvidor.realtime.sdk.eventrecorder.events.NodeDataeventNotProcessed;
import belvidor.realtime.sdk.eventrecorder.events.NodeDestinationConnectionTerminatedError;
import belvidor.realtime.sdk.eventrecorder.events.NodeDisconnected;
import belvidor.realtime.sdk.eventrecorder.events.NodeDisconnectedFromTranmgr;
import belvidor.realtime.sdk.eventrecorder.events.NodeDriverTimerExpired;
import belvidor.realtime.sdk.eventrecorder.events.NodeEntityElectedFollower;
import belvidor.realtime.sdk.eventrecorder.events.NodeEntityElectedLeader;
import belvidor.realtime.sdk.eventrecorder.events.NodeErrorCreatingSap;
import belvidor.realtime.sdk.eventrecorder.events.NodeEventNotProcessed;
import belvidor.realtime.sdk.eventrecorder.events.NodeFailedToCreateNodeSap;
import belvidor.realtime.sdk.eventrecorder.events.NodeFailedToCreateNodeTranMgrSap;
import belvidor.realtime.sdk.eventrecorder.events.NodeInitiatedDisconnect;
import belvidor.realtime.sdk.eventrecorder.events.NodeInterchangeClosed;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageFromRemote;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageFromTranmgr;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageIntegrationDriverTo;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageToRemote;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageToRemoteDiscarded;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageToTranmgr;
import belvidor.realtime.sdk.eventrecorder.events.NodeNoActiveActivePartnerForActiveActiveMessage;
import belvidor.realtime.sdk.eventrecorder.events.NodeQueueRegulationActivated;
import belvidor.realtime.sdk.eventrecorder.events.NodeQueueRegulationDeactivated;
import belvidor.realtime.sdk.eventrecorder.events.NodeResourceErrorClosing;
import belvidor.realtime.sdk.eventrecorder.events.NodeResyncCommandIgnored;
import belvidor.realtime.sdk.eventrecorder.events.NodeSAPDestinationIdUnknown;
import belvidor.realtime.sdk.eventrecorder.events.NodeTooManyTranmgrConnections;
import belvidor.realtime.sdk.eventrecorder.events.NodeUnexpectedDisconnectionOnTranMgrSAP;
import belvidor.realtime.sdk.eventrecorder.events.TraceClearCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceNewCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceOffCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceOnCommandReceived;
import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.SSLManager;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpServerSapNode;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.IAdvancedTraceableMessage;
import belvidor.realtime.sdk.message.IDestinationSpecifyingMessage;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.ITraceableMessage;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessageExtendedData;
import belvidor.realtime.sdk.message.bitmap.AuthProfile;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ICollection;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Compare;

/**
 * Handles the routing of messages between <code>Post</code> and (one or more)
 * remote endpoint/s.
 * 
 * <p>
 * When a new message is received from the TOD the interchange invokes the 
 * <code>processMsgFromTranmgr()</code> method on the installed driver.
 * 
 * <p>
 * When a new message is received from a remote endpoint the interchange invokes the 
 * <code>processMsgFromRemote()</code> method on the installed driver.
 */
public class Interchange extends AInterchange
{
    // ================================================================= constants
    private static final int                            NODE_SAP_RECONNECT_INTERVAL = 5000;
    /**
     * Built with new String so that no string literal shares this instance. processTimerExpired
     * recognises the restart timer of a transaction-manager SAP by reference comparison (==)
     * against this field, so the timer must be named with this exact object and not with an equal
     * copy.
     */
    private static final String                         RESET_SAP_CONNECTION = new String ("Reset Sap Connection");
    /**
     * Value of the remote-connection log option in the interchange's extended data that turns on
     * support-category events for remote connects and disconnects. parseExtendedData compares
     * against it; any other value, or no entry at all, leaves the option off.
     */
    private static final String REMOTE_CONN_LOG_OPTION_SUPPORT_EVENTS_ON_CONNECT_OR_DISCONNECT   = "1";
    
    /**
     * Set in init to the loaded driver wrapped in a ProfilingInterchangeDriver. Every handler
     * delegates message-specific decisions to it and then performs the Action it returns.
     */
    protected AInterchangeDriver                        driver;    
    private String                                      interface_name;
    private String                                      name;
    /**
     * Time in milliseconds of the last forced status write. updateConnectionStatus forces a full
     * database refresh when more than 60 seconds have passed since this value. Starting from 0
     * makes the first call always force.
     */
    private long                                        last_updated;
    
    /**
     * Server SAP on which the transaction manager's source side connects; null when the configured
     * source port is 0. A null SAP makes isSourceNode false and counts the source side as
     * satisfied in InterchangeProxy.isConnectedToTranmgr.
     */
    private TcpServerSapNode                            source_node_sap;
    /**
     * The single accepted source connection; null while none is up, which makes
     * isConnectedToTranmgr false whenever source_node_sap exists.
     */
    private IEndpoint                                   source_node_endpoint;
    /**
     * Sink counterpart of source_node_sap, with the same rules for a 0 port and for the null
     * endpoint in sink_node_endpoint.
     */
    private TcpServerSapNode                            sink_node_sap;
    private IEndpoint                                   sink_node_endpoint;
    
    /**
     * Environment object passed to every driver and pipeline call. Its methods read this
     * interchange's fields directly, so the driver always sees the current state rather than a
     * snapshot.
     */
    private InterchangeProxy                            interchange_proxy = new InterchangeProxy ();

    /**
     * Key objects fetched lazily by InterchangeProxy.createSourceNodeKwp and createSinkNodeKwp.
     * closeKeys drops them on close and on every resync, so they are fetched again from the crypto
     * configuration on next use.
     */
    private DesKwp                                      source_node_kwp;
    private DesKwp                                      sink_node_kwp;
    protected InterchangeConfiguration                  interchange_config;

    private Map<String, NodeSapConfiguration>           saps_config;                    // name(String) => sap configuration(NodeSapConfiguration)
    private Map<String, SapAndFactoryPair>              dict_saps = Collections.synchronizedMap (new HashMap<String, SapAndFactoryPair> (20));     // name(String) => sap(Sap) creation pair(SapAndFactoryPair)
    private Map<String, Timer>                          dict_timers = Collections.synchronizedMap (new HashMap<String, Timer> (20));               // name(String) => timer(Timer), name is chosen by driver
    /**
     * True when at least one SAP configuration carries a destination ID. setSapsConfig recomputes
     * it, and the disconnect logging uses it to choose between one default count line and one line
     * per configured SAP destination.
     */
    private boolean                                     has_labled_saps;
    /**
     * Set by the close command and cleared by open. While true, remote connections are not brought
     * up on transaction-manager connect or on resync, and disconnectFromRemoteNode also closes the
     * node SAPs.
     */
    private boolean                                     interchange_is_closed;
    /**
     * Gate for all external events: false until the last step of init and false again from the
     * first step of close. It is only read and written while holding can_process_events_mutex.
     */
    private boolean                                     can_process_events;
    
    /**
     * Separate lock so that handlers can test the gate without waiting for the interchange's own
     * lock, which init and close hold for their whole run.
     */
    private final Object                                can_process_events_mutex = new Object();
    
    /**
     * Only ever set to true, while loading remote connection configuration, when a client
     * connection is configured as connect-on-demand. It makes startup report the node as connected
     * and suppresses the NodeConnected event on the first real connection.
     */
    private boolean                                     has_on_demand_conn;
    /**
     * True when the extended data selects the respond-on-same-connection strategy. Replies then
     * carry the originating remote address: in private field 41 towards the transaction manager,
     * in extended data towards the active/active partner, and as the selector in sendToRemote.
     */
    private boolean                                     should_respond_on_request_remote_conn;
    private boolean                                     should_log_support_events_on_remote_connect_or_disconnect;

    private Map<String, Integer>                        last_remote_conn_ids = Collections.synchronizedMap (new HashMap<String, Integer> ());           // destination_id(String) => id of last remote conn to which a message for the destination was sent (Integer)
    private ConnectionMap                               dict_conn = new ConnectionMap ();                      // endpoint(IEndpoint) => connection(RemoteConnection)
    private RemoteConnectionMap                         remote_conns;                   // all configured and incoming connections, also grouped by destination ID

    private Queue                                       q;
    /**
     * Empty sentinel queue that never receives messages. It is compared by reference to tell
     * whether default_send_queue currently points at the queue of a real on-demand connection.
     */
    private final SendQueue                             INITIAL_DEFAULT_SEND_QUEUE = new SendQueue ();
    /**
     * Queue of the on-demand connection that first started filling. Later messages for a matching
     * destination, or for any destination, are appended behind it instead of activating another
     * connection. It reverts to the sentinel when that connection closes.
     */
    private SendQueue                                   default_send_queue = INITIAL_DEFAULT_SEND_QUEUE;

    /**
     * Values last written to the database, so that only changes are written. Its getters return -1
     * for unknown keys and its state starts at -1, so the first update of each item always writes.
     */
    private ConnectionStatus                            db_connection_status = new ConnectionStatus ();

    /**
     * Performance counters for this interchange. Active connection counts follow dict_conn through
     * ConnectionMap, and timer counts follow dict_timers through performAction and timer expiry.
     */
    private PerfMonInterchangeInstance                  perf_instance;

    private ApplicationContext                          app_context;
    private InterchangeContext                          interchange_context;

    /**
     * Current trace switch, changed by the trace command; "?" reports it.
     */
    private boolean                                     tracing_on;
    /**
     * Copy of the start-up tracing setting that init applies to the pipeline once the integration
     * driver manager exists, since initTrace runs before the manager is built.
     */
    private boolean                                     should_activate_integration_tracing;
    
    private Object                                      queue_regulation_mutex = new Object ();
    /**
     * Hysteresis flag for discarding inbound messages. It is set when the event queue grows above
     * NODE_QUEUE_HIGH_THRESHOLD and cleared only when the queue falls back to
     * NODE_QUEUE_LOW_THRESHOLD or below.
     */
    private boolean                                     queue_regulation_active;
    private IntegrationDriverManager                    integration_driver_manager;
    
    /**
     * Link to the active/active partner, or null when no partner node is configured or setting the
     * link up failed. InterchangeProxy.isActiveActive is simply a null check on this field.
     */
    private ActiveLink                                  active_link;
    /**
     * Client and server halves of the partner link, tracked under active_link_connected_mutex. The
     * driver hears "connected" only when both halves are up, and "disconnected" when the first of
     * them drops.
     */
    private boolean                                     active_link_client_connected;
    private boolean                                     active_link_server_connected;
    private Object                                      active_link_connected_mutex = new Object ();

    /**
     * Every 15 seconds a timer named CONNS_STATUS_UPDATE posts an event to the queue. The handler
     * only re-arms the timer; the status write itself comes from the finally block of
     * processTimerExpired.
     */
    private static final int                            CONNS_STATUS_UPDATE_INTERVAL = 15000;
    private static final String                         CONNS_STATUS_UPDATE ="UpdateConnectionStatus";
    
    /**
     * Direction codes read from the connection configuration. isIncoming and isOutgoing both
     * accept 2, so a dual connection counts for both; connections accepted on server SAPs are
     * always given 2.
     */
    protected static final byte                         Direction_INCOMING = 0;
    protected static final byte                         Direction_OUTGOING = 1;
    protected static final byte                         Direction_INCOMING_OUTGOING = 2;
    
    /**
     * Reply sent to command endpoints while the event gate is closed, that is before init finishes
     * or after close has started.
     */
    protected static final String                       UNABLE_TO_PROCESS_CMD_RSP = "PLEASE RESUBMIT THIS COMMAND";
    
    // ========================================================================== API
    public synchronized void init 
    (
        String                          name,
        String                          driver_name,
        Queue                           q
    ) 
        throws Exception
    {
        // basic setup
        this.q = q;
        // Names and contexts come first because recordEvent attaches app_context and
        // interchange_context to every event logged from here on.
        this.name = name;
        interface_name = App.getName ();
        app_context = new ApplicationContext (interface_name);
        interchange_context = new InterchangeContext (name);
        // Registers the counters under the interchange name. The ProfilingInterchangeDriver
        // wrapper built next receives this instance.
        perf_instance = PerfMonManager.registerInterchange (name);

        // setup the driver itself
        driver = new ProfilingInterchangeDriver (createDriverInstance (driver_name), perf_instance);
        // Reads the start-up tracing setting. The pipeline part is applied further down, once the
        // integration driver manager exists.
        initTrace ();

        // load interchange configuration
        interchange_config = retrieveInterchangeConfiguration ();
        // Must follow loading interchange_config, because it reads the comms strategy and the log
        // option from its extended data.
        parseExtendedData ();
        
        // setup the active link
        setupActiveLink (interchange_config);
        
        // retrieve the sap & remote connection configurations
        setSapsConfig (Collections.synchronizedMap (retrieveSapConfiguration()));
        // Connection rows refer to SAPs by name, so the SAP configuration has to be loaded first.
        // An unknown SAP name raises XNodeSapNotConfigured and aborts init. This call also sets
        // has_on_demand_conn, which the branch below depends on.
        remote_conns = retrieveRemoteConnectionsConfiguration (saps_config);
        if (!has_on_demand_conn)
        {
            // no connections yet -> just note it
            recordEvent (new NodeDisconnected (new String[] {"Application startup.", String.valueOf (dict_conn.size ()), App.getName ()}));
        }
        else
        {
            // saps not yet opened -> ok to treat as connected
            // since this only means we are ready to accept connections 
            // for nodes which can use on demand connections.
            recordEvent (new NodeConnected ());
        }

        // open tran mgr saps
        if (interchange_config.getSourceNodePort() != 0)
        {
            // A source port of 0 means there is no source side, so source_node_sap stays null.
            source_node_sap = super.createTranMgrSap(q, interchange_config, true);
            source_node_sap.start ();
            // Logged as disconnected straight away, because no transaction-manager endpoint can
            // have connected yet.
            recordEvent (new NodeDisconnectedFromTranmgr (new AContext[] { new SapContext (source_node_sap) }));
        }
        
        if (interchange_config.getSinkNodePort() != 0)
        {
            // Same treatment for the sink side: a sink port of 0 leaves sink_node_sap null.
            sink_node_sap = super.createTranMgrSap(q, interchange_config, false);
            sink_node_sap.start ();
            recordEvent (new NodeDisconnectedFromTranmgr (new AContext[] { new SapContext (sink_node_sap) }));
        }

        // let the driver register its election contexts after which we kick off the elections
        driver.registerElectionContexts (interchange_proxy);
        // startActiveLinkLeadershipElections does nothing without an active link. It is called
        // again at the end of init, after driver.init and the pipeline setup have run.
        startActiveLinkLeadershipElections ();

        // now we can initialize the driver
        driver.init (interchange_proxy);
        
        // create new integration driver manager class
        integration_driver_manager = new IntegrationDriverManager (name);
        
        // A pipeline configured for a side that has no transaction-manager SAP is rejected. The
        // exception leaves can_process_events false, so no events are processed by this instance.
        if (integration_driver_manager.source_pipeline_start != null && source_node_sap == null)
        {
            throw new XSoftwareFailure ("A source node integration driver pipeline is configured for " + 
                                        "interchange " + name + " but this interchange is configured " +
                                        "as a sink interchange.");    
        }
        
        if (integration_driver_manager.sink_pipeline_start != null && sink_node_sap == null)
        {
            throw new XSoftwareFailure ("A sink node integration driver pipeline is configured for " + 
                                        "interchange " + name + " but this interchange is configured " +
                                        "as a source interchange.");    
        }
        
        // now we can initialize the pipeline in the integration driver manager
        integration_driver_manager.init (new InterchangeIntegrationEnvironment (this));
        
        // Applies the start-up tracing remembered in initTrace to whichever pipeline ends exist,
        // and enables tracing of messages handed across the pipeline.
        if (should_activate_integration_tracing) 
        {
            if (integration_driver_manager != null && integration_driver_manager.hasPipeline ())
            {
                if (integration_driver_manager.source_pipeline_start != null)
                {
                    integration_driver_manager.source_pipeline_start.enableTrace (true);
                }
                if (integration_driver_manager.sink_pipeline_start != null)
                {
                    integration_driver_manager.sink_pipeline_start.enableTrace (true);
                }
                integration_driver_manager.trace_integration_pipeline = true;
            }
        }
        
        // finally start the various election contexts if dual active, if available
        startActiveLinkLeadershipElections ();

        // prepare other stuff
        new Timer (q, CONNS_STATUS_UPDATE_INTERVAL, new AInterchange.TimerUser (this, CONNS_STATUS_UPDATE, this));
        // Registered under names prefixed with the interchange name; close removes the same four
        // entries.
        CollectionRegistry.getInstance ().registerMap (name + ".saps_config", saps_config);
        CollectionRegistry.getInstance ().registerMap (name + ".dict_saps", dict_saps);
        CollectionRegistry.getInstance ().registerMap (name + ".dict_timers", dict_timers);
        CollectionRegistry.getInstance ().registerCollection (name + ".remote_conns", remote_conns);

        // update the connections status
        updateConnectionStatus ();
        
        // Opening the gate as the last step means every event that arrived during init was dropped
        // by the canInterchangeProcessEvents checks in the handlers.
        synchronized (can_process_events_mutex)
        {
            can_process_events = true;
        }
    }
    
    public synchronized void close ()
    {
        // The gate is closed before anything is torn down, so events arriving during close are
        // ignored instead of touching half-closed state.
        synchronized (can_process_events_mutex)
        {
            can_process_events = false;
        }
        
        recordEvent (new NodeInterchangeClosed ());
        try
        {
            // stop all timers
            for (Timer timer : dict_timers.values ())
            {
                // Driver timers are stopped and forgotten here. Connection reconnect and
                // inactivity timers are stopped by RemoteConnection.close inside
                // disconnectFromRemoteNode.
                timer.stop ();
            }
            dict_timers.clear ();
            
            // kill connections
            disconnectFromRemoteNode ();
            
            // kill saps
            closeSaps ();
            
            // close tran mgr saps
            if (source_node_endpoint != null) 
            { 
                // Each endpoint is closed before its SAP, and the SSL registrations of each
                // transaction-manager SAP are removed before it is closed. Nulling the SAP fields
                // makes isSourceNode and isSinkNode report the side as absent.
                source_node_endpoint.close (); 
                source_node_endpoint = null;
            }
            if (source_node_sap != null)      
            { 
                SSLManager.removeSSLConfig (source_node_sap);
                SSLManager.removeSSLContextContainer (source_node_sap);
                source_node_sap.close ();      
                source_node_sap = null;
            } 
            if (sink_node_endpoint != null) 
            { 
                sink_node_endpoint.close (); 
                sink_node_endpoint = null; 
            }
            if (sink_node_sap != null)      
            { 
                SSLManager.removeSSLConfig (sink_node_sap);
                SSLManager.removeSSLContextContainer (sink_node_sap);
                sink_node_sap.close (); 
                sink_node_sap = null;     
            }
            
            // kill other stuff
            closeKeys ();
            
            // The driver is closed after all connections and keys are gone, and the pipeline after
            // it. Any Throwable anywhere in this sequence skips the remaining steps and is only
            // logged.
            driver.close ();
            
            // now close the integration if it exists
            if (integration_driver_manager != null && integration_driver_manager.hasPipeline ())
            {
                integration_driver_manager.close (new InterchangeIntegrationEnvironment (this));
            }

            // update the connection status     
            updateConnectionStatus ();
            
            // Same four names that init registered.
            CollectionRegistry.getInstance ().remove (name + ".saps_config");
            CollectionRegistry.getInstance ().remove (name + ".dict_saps");
            CollectionRegistry.getInstance ().remove (name + ".dict_timers");
            CollectionRegistry.getInstance ().remove (name + ".remote_conns");
        }
        catch (Throwable e)
        {
            // The exception is logged by itself and again as the context of a resource-closing
            // event.
            recordEvent (e);
            recordEvent (new NodeResourceErrorClosing (new AContext[] { new ExceptionContext (e) }));
        }        
    }
    
    protected final int getState ()
    {
        // 0 when the transaction-manager side is connected and isSignedOn holds, otherwise 1.
        // updateConnectionStatus writes this value as the node's status condition.
        return interchange_proxy.isConnectedToTranmgr () && isSignedOn () ? 0 : 1;
    }

    public final String getName ()
    {
        return name;
    }
    
    public String getCurrentDetails ()
    {
        // Delegated entirely to the driver.
        return driver.getCurrentDetails ();
    }
    
    public final boolean supportsResyncCommand ()
    {
        return true;
    }
    
    public boolean isFreeThreaded ()
        throws Exception
    {
        // Delegated to the driver; the result is not cached.
        return driver.isFreeThreaded ();
    }

    public void processEndpointConnected (Sap.ConnectEvent event)
        throws Exception
    {
        // ignore events while the interchange is not ready to process them
        if (!canInterchangeProcessEvents ())
        {
            return;
        }
        
        // Events from the two transaction-manager SAPs are told apart from node-SAP events by
        // reference comparison with the current SAP fields.
        if (event.sap == source_node_sap || event.sap == sink_node_sap)
        {
            processConnectedToTranmgr (event);
        }
        else
        {
            processConnectedToRemoteNode (event);
        }
    }
    
    public void processEndpointData (Sap.DataEvent event)
        throws Exception
    {
        // ignore events while the interchange is not ready to process them
        if (!canInterchangeProcessEvents ())
        {
            return;
        }
        
        if (event.sap == source_node_sap || event.sap == sink_node_sap)
        {
            // The argument tells the counter which side the message came from: true for the source
            // SAP, false for the sink.
            perf_instance.updateTranMgrArrivalRate (event.sap == source_node_sap);
            processDataEventFromTranmgr (event);
        }
        else
        {
            // Remote arrivals are counted per destination ID of the SAP the data came in on. A SAP
            // without configuration or without a destination ID counts under null.
            NodeSapConfiguration sap_config = saps_config.get (event.sap.getDescription ());
            String destination_id = null;
            if (sap_config != null)
            {
                destination_id = sap_config.getDestinationId ();
            }
            perf_instance.updateRemoteArrivalRate (destination_id);
            
            processDataEventFromRemoteNode (event);
        }
    }
    
    public void processEndpointDisconnected (Sap.DisconnectEvent event)
        throws Exception
    {
        // ignore events while the interchange is not ready to process them
        if (!canInterchangeProcessEvents ())
        {
            return;
        }
        
        if (event.sap == source_node_sap || event.sap == sink_node_sap)
        {
            processDisconnectedFromTranmgr (event);
        }
        else
        {
            processDisconnectedFromRemoteNode (event);
        }
    }    
    
    public void processEndpointError (Sap.ErrorEvent event)
        throws Exception
    {
        // ignore events while the interchange is not ready to process them
        if (!canInterchangeProcessEvents ())
        {
            return;
        }
        
        if (event.sap == source_node_sap)
        {
            // A failed transaction-manager server SAP is replaced by a new TcpServerSapNode on the
            // same port. It is started later by a RESET_SAP_CONNECTION timer after
            // NODE_SAP_RECONNECT_INTERVAL (5000 ms). On expiry it is started only if it is still
            // the current source or sink SAP.
            recordEvent (new NodeFailedToCreateNodeTranMgrSap (new AContext[] 
            { 
                app_context, 
                new ExceptionContext (event.exception) 
            }));
            
            // need to recreate the Sap as after an exception, the ServerSocketChannel gets disabled 
            source_node_sap = new TcpServerSapNode (name + ".source", q, this, false, 10, interchange_config.getSourceNodePort ());
            
            // set a timer to attempt to reconnect in a few seconds
            new Timer (q, NODE_SAP_RECONNECT_INTERVAL, new AInterchange.TimerUser (this, RESET_SAP_CONNECTION, source_node_sap));
        }
        else if (event.sap == sink_node_sap)
        {
            // Same replacement for the sink SAP, on the sink port.
            recordEvent (new NodeFailedToCreateNodeTranMgrSap (new AContext[] 
            { 
                app_context, 
                new ExceptionContext (event.exception) 
            }));
            
            // need to recreate the Sap as after an exception, the ServerSocketChannel gets disabled
            sink_node_sap = new TcpServerSapNode (name + ".sink", q, this, false, 10, interchange_config.getSinkNodePort ());
            
            // set a timer to attempt to reconnect in a few seconds
            new Timer (q, NODE_SAP_RECONNECT_INTERVAL, new AInterchange.TimerUser (this, RESET_SAP_CONNECTION, sink_node_sap));
        }
        else if (saps_config.containsKey (event.sap.getDescription ()))
        {
            // Attempt to recreate the SAP
            String sap_name = event.sap.getDescription ();
            // Node SAPs are recognised by their description being a key of saps_config. The failed
            // SAP is closed, rebuilt from its configuration and stored under the same name,
            // replacing the old pair. Its start is left to a timer whose echo data is the new
            // pair.
            NodeSapConfiguration sap_config = saps_config.get (sap_name);
            
            recordEvent (new NodeFailedToCreateNodeSap (new AContext[] 
            { 
                app_context, 
                new SapContext (sap_config.getSapName ()), 
                new ExceptionContext (event.exception) 
            }));
         
            // Attempt to re-initialize the SAP that encountered the error after which we attempt to start it after a few seconds
            event.sap.close ();
            SapAndFactoryPair pair = null;
            try
            {
                pair = createNewSapInstance (sap_config);
                dict_saps.put (sap_name, pair);
            }
            catch (Throwable e)
            {
                EventRecorder.recordEvent (e);
                EventRecorder.recordEvent (new NodeErrorCreatingSap (new AContext[] 
                { 
                    app_context, 
                    new ExceptionContext (e), 
                    new SapContext (sap_config.getSapName ()) 
                }));
            }
            // When rebuilding fails, the error is logged and no start timer is set for this SAP.
            if (pair != null)
            {
                new Timer (q, NODE_SAP_RECONNECT_INTERVAL, new AInterchange.TimerUser (this, pair.sap.getName (), pair));
            }
        }
        else // this really is unusual
        {
            // An error from a SAP that is neither a transaction-manager SAP nor a configured node
            // SAP is only logged.
            EventRecorder.recordEvent (event.exception);
        }
    }
    
    public void processOpenCommand (String id, IEndpoint ep)
        throws Exception
    {
        // Commands received while the gate is closed are answered with UNABLE_TO_PROCESS_CMD_RSP
        // and not processed.
        if (!canInterchangeProcessEvents())
        {
            ep.send (UNABLE_TO_PROCESS_CMD_RSP);
            return;
        }

        try
        {
            // Open acts only on a closed interchange. The flag is cleared before the driver runs,
            // so a DISCONNECT in the returned action sees an open interchange and keeps the node
            // SAPs. Open brings up remote connections only if the driver's action asks for
            // CONNECT.
            if (interchange_is_closed)
            {
                interchange_is_closed = false;
                Action action = driver.processOpenCommand (interchange_proxy);
            
                // Throughout this class the translator is given false for actions produced by the
                // driver and true for actions produced by the pipeline.
                if (integration_driver_manager != null && integration_driver_manager.hasPipeline ()) 
                {
                    ActionTranslator translator = new ActionTranslator ();
                    action = translator.translateAction (action, false);
                
                }
                
                performAction (action);
                // OK is sent only after performAction succeeds. If it throws, the endpoint gets no
                // reply, but the status is still refreshed in finally.
                ep.send ("OK");
            }
            else
            {
                ep.send ("COMMAND IGNORED. INTERCHANGE IS ALREADY OPEN.");
            }
        }
        finally
        {
            updateConnectionStatus ();
        } 
    }
    
    public void processCloseCommand (IEndpoint ep)
        throws Exception
    {
        if (!canInterchangeProcessEvents())
        {
            ep.send (UNABLE_TO_PROCESS_CMD_RSP);
            return;
        }

        try
        {
            // Close sets the flag before calling the driver. A DISCONNECT in the returned action
            // then also closes the node SAPs, because disconnectFromRemoteNode sees the
            // interchange as closed.
            if (!interchange_is_closed)
            {
                interchange_is_closed = true;
                Action action = driver.processCloseCommand (interchange_proxy);
            
                if (integration_driver_manager != null && integration_driver_manager.hasPipeline ()) 
                {      
                    ActionTranslator translator = new ActionTranslator ();
                    
                    action = translator.translateAction (action, false);
                
                }
                
                performAction (action);
                ep.send ("OK");

            }
            else
            {
                ep.send ("COMMAND IGNORED. INTERCHANGE IS ALREADY CLOSED.");
            }
        }
        finally
        {
            updateConnectionStatus (); 
        }
    }
    
    public void processGetCommand (String param, IEndpoint ep)
        throws Exception
    {
        // Wraps the single parameter so both overloads share one path.
        processGetCommand (new String[] { param }, ep);
    }
    
    public void processGetCommand (String[] param, IEndpoint ep)
        throws Exception
    {
        if (!canInterchangeProcessEvents())
        {
            ep.send (UNABLE_TO_PROCESS_CMD_RSP);
            return;
        }

        try
        {
            if (integration_driver_manager != null && integration_driver_manager.hasPipeline ()) 
            {
                // Only the first parameter selects the target. If the pipeline claims it, the
                // pipeline replies on the endpoint itself and the driver is not asked.
                if (integration_driver_manager.isCommandForPipeline (param[0]))
                {
                    integration_driver_manager.processGetCommand (param, ep, new InterchangeIntegrationEnvironment (this));
                    return;
                }
            }
            
            // A null answer from the driver means the parameter is unknown to it, which produces
            // the UNKNOWN PARAMETER reply.
            String msg = driver.processGetCommand (interchange_proxy, param[0]);
            if (msg != null)
            {
                ep.send (msg);
                return;
            }

            ep.send ("UNKNOWN PARAMETER");
        }
        finally
        {
            updateConnectionStatus ();  
        }
    }
    
    public void processSetCommand (String param, String value, IEndpoint ep)
        throws Exception
    {
        // Packs the name and value as the two-element form handled below.
        processSetCommand (new String[] { param, value }, ep);
    }
    
    public void processSetCommand (String[] param, IEndpoint ep)
        throws Exception
    {
        if (!canInterchangeProcessEvents())
        {
            ep.send (UNABLE_TO_PROCESS_CMD_RSP);
            return;
        }

        try
        {
            Action action = null;
            
            if (integration_driver_manager != null && integration_driver_manager.hasPipeline ()) 
            {
                // A set command claimed by the pipeline is answered by the pipeline. If it returns
                // null the pipeline has already replied; a non-null action is translated as a
                // pipeline action, performed, and acknowledged with OK.
                if (integration_driver_manager.isCommandForPipeline (param[0]))
                {
                    action = integration_driver_manager.processSetCommand (param, ep, new InterchangeIntegrationEnvironment (this));
                    
                    if (action == null) 
                    {
                        return;
                    }
                    else
                    {
                        ActionTranslator translator = new ActionTranslator ();
                        action = translator.translateAction (action, true);
                    }
                }
                else
                {
                    String value;
                    // A set command without a value reaches the driver with a null value.
                    if (param.length > 1)
                    {
                        value = param[1];
                    }
                    else
                    {
                        value = null;
                    }
                
                    action = driver.processSetCommand (interchange_proxy, param[0], value);
                
                    if (integration_driver_manager != null && integration_driver_manager.hasPipeline ()) 
                    {
                        ActionTranslator translator = new ActionTranslator ();
                    
                        action = translator.translateAction (action, false);
                    }
                }
            }
            else
            {
                String value;
                if (param.length > 1)
                {
                    value = param[1];
                }
                else
                {
                    value = null;
                }
                
                action = driver.processSetCommand (interchange_proxy, param[0], value);
            
                if (integration_driver_manager != null && integration_driver_manager.hasPipeline ()) 
                {
                    ActionTranslator translator = new ActionTranslator ();
                
                    action = translator.translateAction (action, false);
                }
            }
            
            performAction (action);
            ep.send ("OK");
        }
        catch (XNodeParameterUnknown e)
        {
            // The driver reports a bad name or value by throwing these two exceptions, which
            // become text replies. Any other exception propagates to the caller without a reply.
            ep.send ("UNKNOWN PARAMETER");
        }
        catch (XNodeParameterValueInvalid e)
        {
            ep.send ("INVALID PARAMETER VALUE");
        }
        finally
        {
            updateConnectionStatus ();
        }
    }
    
    public void processResyncCommand (IEndpoint ep)
        throws Exception
    {
        if (!canInterchangeProcessEvents())
        {
            // A resync that arrives while the gate is closed is logged as ignored as well as being
            // answered.
            recordEvent (new NodeResyncCommandIgnored (new AContext[] 
            { 
                new EndpointContext (ep) 
            }));
            ep.send (UNABLE_TO_PROCESS_CMD_RSP);
            return;
        }

        try
        {
            // initialize data
            InterchangeConfiguration new_interchange_config = null;
            Map<String, NodeSapConfiguration> new_saps_config = null;
            RemoteConnectionMap new_remote_conns = null;
            // Captured before anything changes, so a resync that leaves no full remote connection
            // can be reported as a disconnect further down.
            boolean was_connected_to_remote = isConnectedToRemoteNode ();
    
            // read the new configuration from the DB but don't update interchange state
            new_interchange_config = retrieveInterchangeConfiguration ();
            new_saps_config = Collections.synchronizedMap (retrieveSapConfiguration ());
            new_remote_conns = retrieveRemoteConnectionsConfiguration (new_saps_config);
    
            // The active link is re-evaluated with the new configuration before the SAP changes.
            // Without an active/active node, the link is removed and both link flags are cleared.
            setupActiveLink (new_interchange_config); 
            if (integration_driver_manager != null && integration_driver_manager.hasPipeline ()) 
            {
                integration_driver_manager.processResync (new InterchangeIntegrationEnvironment (this));
            }
            
            // determine changes to sap list
            // -----------------------------
            HashMap<String, NodeSapConfiguration> saps_to_create = new HashMap<String, NodeSapConfiguration> ();
            // SAP names to close, kept in insertion order. A SAP whose settings changed beyond the
            // destination ID appears here and also in saps_to_create, so it is closed and then
            // reopened.
            LinkedHashSet<String> saps_closed = new LinkedHashSet<String> ();
            NodeSapConfiguration orig_sap_config = null;
            NodeSapConfiguration new_sap_config = null;
            
            // delete saps which have been changed or removed (and only close connections to them)
            Set<String> sap_names = saps_config.keySet ();
            for (String sap_name : sap_names)
            {
                orig_sap_config = saps_config.get (sap_name);
                if (new_saps_config.containsKey (sap_name))
                {
                    new_sap_config = new_saps_config.get (sap_name);
                    // equivalentTo decides whether a SAP can stay open. When it holds, only the
                    // destination ID may differ; the running SAP is kept and, if the ID changed,
                    // the performance instance of the old ID is dropped.
                    if (!new_sap_config.equivalentTo (orig_sap_config))
                    {
                        // more than a change in destination id has been configured - close the existing sap and open a new one with the new configuration
                        saps_closed.add (sap_name);
                        saps_to_create.put (sap_name, new_sap_config);
                    }
                    else // just a change in the destination id
                    {
                        String new_destination_id = new_sap_config.getDestinationId (); 
                        String orig_destination_id = orig_sap_config.getDestinationId ();
                        
                        // Examples: A→B and null→B take this branch and drop the instance of the
                        // old ID (null in the second case). A→null takes the branch below. Equal
                        // IDs, including both null, change nothing.
                        if (new_destination_id != null && (!new_destination_id.equals (orig_destination_id)))
                        {
                            // destination id has changed - remove current interchange sap instance from perf monitoring
                            perf_instance.removeInterchangeSapInstance (orig_destination_id);
                        }
                        else if (orig_destination_id != null && (!orig_destination_id.equals (new_destination_id)))
                        {
                            // destination id has been unset - remove current interchange sap instance from perf monitoring
                            perf_instance.removeInterchangeSapInstance (orig_destination_id);
                        }
                    }
                }
                else
                {
                    // remove this sap
                    saps_closed.add (sap_name);
                }
            }
            
            // actually remove the saps
            for (String sap_name : saps_closed)
            {
                // Every name in saps_closed came from saps_config, but a SAP that failed to
                // create has no entry in dict_saps and there is nothing to close for it.
                SapAndFactoryPair removed_pair = dict_saps.remove (sap_name);
                if (removed_pair == null)
                {
                    continue;
                }
                // saps_config still holds the old configuration until setSapsConfig further down,
                // so the lookup finds the old destination ID and its performance instance is the
                // one removed.
                Sap sap = removed_pair.sap;
                NodeSapConfiguration sap_config = saps_config.get (sap.getDescription ());
                String destination_id = null;
                if (sap_config != null)
                {
                    destination_id = sap_config.getDestinationId ();
                    
                    perf_instance.removeInterchangeSapInstance (destination_id);
                }

                // The SSL context container is removed before the SAP is closed.
                SSLManager.removeSSLContextContainer (sap);
                sap.close ();
            }
            
            // find saps which have been added
            sap_names = new_saps_config.keySet ();
            for (String sap_name : sap_names)
            {
                // Added SAPs are the names of the new configuration that are absent from the old
                // one. Together with the changed SAPs collected above, they make up
                // saps_to_create.
                if (!saps_config.containsKey (sap_name))
                {
                    new_sap_config = new_saps_config.get (sap_name);
                    saps_to_create.put (sap_name, new_sap_config);
                }
            }
            
            // close connections on deleted saps
            RemoteConnection conn = null;
            // Connections are dropped from dict_conn through the iterator, and ConnectionMap's
            // iterator removal does not touch the counters. The active connection count is
            // therefore lowered by hand on the next lines.
            Iterator<Entry<IEndpoint, RemoteConnection>> dict_conn_entries = dict_conn.iterator ();
            while (dict_conn_entries.hasNext ())
            {
                // only close connections on closed saps since other connections still have valid configurations and can be preserved
                conn = dict_conn_entries.next ().getValue ();
                if (saps_closed.contains (conn.getSapName ()))
                {
                    dict_conn_entries.remove ();
                    
                    perf_instance.decrementActiveRemoteConnectionCount (conn.getDestinationId (), 1);
                    
                    remote_conns.remove (conn);
                    conn.close ();
                }
            }
            
            // open newly configured saps
            createConfiguredSaps (saps_to_create);
            
            // update saps config
            setSapsConfig (new_saps_config);
            
            // try and hijack existing connections
            LinkedHashSet<RemoteConnection> saved_remote_conns = new LinkedHashSet<RemoteConnection> ();
            // saps_config already holds the new configuration here. Client connections from the
            // old map are matched against the reloaded ones with equivalentTo; a match takes over
            // the old endpoint, connected flag, send queue and last address, and dict_conn is
            // pointed at it if the old one had an endpoint. Unmatched client connections that are
            // up or connecting are closed. Accepted connections on plain server SAPs are carried
            // over. Secure-server entries are not, because the reload created new ones from the
            // configuration rows.
            for (RemoteConnection orig_conn : remote_conns.getAll ())
            {
                if (orig_conn.isClientConnection ())
                {
                    boolean hijacked = false;
                    // re-assign existing connections to new remote conn configured objects
                    for (RemoteConnection new_conn : new_remote_conns.getAll ())
                    {
                        if (new_conn.equivalentTo (orig_conn))
                        {
                            // pass connected raw data to new object
                            new_conn.copyState (orig_conn);
                            
                            // re-map the connection
                            if (orig_conn.isConnectedOrBusyConnecting ())
                            {
                                // replaced a valid connect on demand configuration
                                dict_conn.put (orig_conn.getEndpoint (), new_conn);
                            }
                            hijacked = true;
                        }
                    }
                    
                    // remove connections that were not matched up
                    if (!hijacked && orig_conn.isConnectedOrBusyConnecting ())
                    {
                        // dict_conn.remove also lowers the active connection count for the
                        // connection's destination.
                        dict_conn.remove (orig_conn.getEndpoint ());
                        orig_conn.close ();
                    }
                    
                }
                else if (!orig_conn.isSecureServer ())
                {
                    saved_remote_conns.add (orig_conn);
                }
            }
            
            // bring back in destination IDs for server connections
            for (RemoteConnection saved_remote_conn : saved_remote_conns)
            {
                // Carried-over accepted connections take the destination ID of their SAP under the
                // new configuration, or null if that SAP is not configured or has no ID. The ID is
                // set before adding, so the connection is filed under its new destination.
                NodeSapConfiguration sap_config = saps_config.get (saved_remote_conn.getSapName ());
                String destination_id = null;
                if (sap_config != null)
                {
                    destination_id = sap_config.getDestinationId ();
                }
                saved_remote_conn.setDestinationId (destination_id);
                new_remote_conns.add (saved_remote_conn);
            }
            
            // remove last remote conn IDs for deleted destination IDs
            // -------------------------------------------------------
            // determine which destination IDs are no longer used by the configuration
            Set<String> removed_destination_ids = new HashSet<String> ();
            // Round-robin positions are kept only for destination IDs that still have connections.
            // For example, if last_remote_conn_ids holds A and B and the new map has only A, the
            // entry for B is removed.
            removed_destination_ids.addAll (last_remote_conn_ids.keySet ());
            removed_destination_ids.removeAll (new_remote_conns.getDestinationIds ());
            
            // delete the last remote conns IDs for the destination IDs which no longer exist
            for (String destination_id : removed_destination_ids)
            {
                last_remote_conn_ids.remove (destination_id);
            }
            
            // reset connection configuration
            remote_conns = new_remote_conns;
            
            // Uses the new map. If the resync removed every full incoming/outgoing pairing, the
            // change is logged as an interchange-initiated disconnect and passed to the driver
            // with ALL_DESTINATIONS.
            if (was_connected_to_remote && (!isConnectedToRemoteNode ()))
            {
                handleStateChangeToDisconnectedFromRemote (null, null, DestinationIds.ALL_DESTINATIONS);
            }
            
            // connect to interchanges - we might have to connect to everything as all connections might have been lost
            if (interchange_proxy.isConnectedToTranmgr () && (!interchange_is_closed))
            {
                // Remote connections are brought up only while the transaction-manager side is
                // connected and the interchange is open. createConfiguredConnections skips
                // on-demand entries and those already up or connecting, so taken-over connections
                // are left as they are.
                createConfiguredConnections (remote_conns);
            }
    
            // determine changes to security keys
            // ----------------------------------
            closeKeys ();
            
            // determine changes to tran mgr connections
            // -----------------------------------------
            boolean was_connected_to_tranmgr = interchange_proxy.isConnectedToTranmgr ();
            
            // A transaction-manager SAP is rebuilt only when its connection settings changed. The
            // endpoint field is cleared together with the SAP, so the side counts as disconnected
            // until the new SAP accepts a connection, or as absent when the new port is 0.
            if (!new_interchange_config.isSourceConnectionConfigEquivalent (interchange_config))
            {
                // disconnect from tran mgr if changed in a way which might break the connection
                // basically the tcp/ip settings of the connection
                if (source_node_sap != null)
                {
                    SSLManager.removeSSLConfig (source_node_sap);
                    SSLManager.removeSSLContextContainer (source_node_sap);
                    source_node_sap.close ();
                    source_node_sap = null;
                    source_node_endpoint = null;
                }
                
                if (new_interchange_config.getSourceNodePort () != 0)
                {
                    source_node_sap = super.createTranMgrSap(q, new_interchange_config, true);
                    source_node_sap.start ();
                }
            }
            
            if (!new_interchange_config.isSinkConnectionConfigEquivalent (interchange_config))
            {
                // disconnect from tran mgr if changed in a way which might break the connection
                // basically the tcp/ip settings of the connection
                if (sink_node_sap != null)
                {
                    SSLManager.removeSSLConfig (sink_node_sap);
                    SSLManager.removeSSLContextContainer (sink_node_sap);
                    sink_node_sap.close ();
                    sink_node_sap = null;
                    sink_node_endpoint = null;
                }
                
                if (new_interchange_config.getSinkNodePort () != 0)
                {
                    sink_node_sap = super.createTranMgrSap(q, new_interchange_config, false);
                    sink_node_sap.start ();
                }
            }
            
            // Compares with the state from before the SAP changes. The handler gets a null event,
            // which it treats as an internal disconnect without touching the endpoint fields.
            if (was_connected_to_tranmgr && (!interchange_proxy.isConnectedToTranmgr ()))
            {
                processDisconnectedFromTranmgr (null);
            }
            
            // update configuration
            // --------------------
            interchange_config = new_interchange_config;
            // interchange_config is replaced only now, so the equivalence checks above compared
            // the new configuration with the old one. The extended-data options are then re-read
            // from the new configuration.
            parseExtendedData ();
    
            // determine changes in election contexts configurations
            // -----------------------------------------------------
            driver.registerElectionContexts (interchange_proxy);
            // The driver re-registers its election contexts for the new configuration before the
            // elections are started again.
            startActiveLinkLeadershipElections ();
            
            // finally notify driver
            Action action = driver.processResyncCommand (interchange_proxy);
            // OK is sent only if every step succeeded. An exception leaves the state partly
            // updated and propagates without a reply, while finally still writes the status.
            performAction (action);
            ep.send ("OK");
        }
        finally
        {
            updateConnectionStatus ();
        }
    }
    
    public void processTimerExpired (AInterchange.TimerUser timer_user)
    {
        if (!canInterchangeProcessEvents()) // just neater to not process the timer
        {
            return;
        }

        RemoteConnection conn = null;
        Object echo_data = timer_user.getEchoData (); 
        String timer_name = timer_user.getTimerName ();
        try
        {
            // Timers are told apart by their echo data: a RemoteConnection for reconnect or
            // inactivity timers, a SapAndFactoryPair for node-SAP restarts, a transaction-manager
            // Sap named RESET_SAP_CONNECTION, and this interchange for the status tick. Anything
            // else is a driver or pipeline timer.
            if (echo_data != null && echo_data instanceof RemoteConnection) // check remote conn reconnect timers
                                                                            // the connection is set as the echo data
            {
                // use one timer expiry callback function to handle all remote connection timer expiries
                synchronized (this)
                {
                    conn = (RemoteConnection)echo_data;
                    // A timer whose connection is no longer in remote_conns, after a resync or
                    // disconnect, is ignored. For on-demand connections one handler serves both
                    // timers: an open or pending connection is closed, and because close clears
                    // the send queue, a new attempt is made only when the connection had no
                    // endpoint and messages were still queued.
                    if (remote_conns.contains (conn))
                    {
                        if (conn.isConnectOnDemand ())
                        {
                            // in case the reconnect timer expires before inactivity timer
                            // we must make sure to clean up correctly.
                            if (conn.isConnectedOrBusyConnecting ())
                            {
                                dict_conn.remove (conn.getEndpoint ());
                                conn.close ();
                            }
                            
                            // if there is still data in the send queue, reconnect
                            SendQueue send_queue = conn.getSendQueue ();
                            if (!send_queue.isEmpty ())
                            {
                                activateConnection (conn);
                                conn.startReconnectTimer (RECONNECT_TIMEOUT);
                            }
                        }
                        else if (!conn.isConnectedOrBusyConnecting ())
                        {
                            // A permanent connection without an endpoint is activated again. A
                            // timer that fires for a connection already up or connecting does
                            // nothing.
                            activateConnection (conn);
                        }
                    }
                }
            }
            else if (echo_data instanceof SapAndFactoryPair) // sap creation timers
            {
                ((SapAndFactoryPair) echo_data).sap.start ();
            }
            else if (echo_data instanceof Sap && timer_name == RESET_SAP_CONNECTION && (echo_data == source_node_sap || echo_data == sink_node_sap)) // sap creation timers
            {
                ((Sap) echo_data).start ();
            }
            else if (echo_data instanceof AInterchange && timer_name == CONNS_STATUS_UPDATE) // connections status timer
            {
                // reset the timer (note: the update status comes at the back of the interchange queue so no locks are required)
                new Timer (q, CONNS_STATUS_UPDATE_INTERVAL, new AInterchange.TimerUser (this, CONNS_STATUS_UPDATE, this));
            }
            else // all other timer expired events (the Interchange timers)
            {
                // Only timers started through performAction reach this branch. The entry is
                // removed and the timer count lowered under the same dict_timers lock that
                // performAction uses, so the two stay in step.
                synchronized (dict_timers) // maintain perf counts
                {
                    dict_timers.remove (timer_user.getTimerName ());
                    perf_instance.decrementTimerCount (1);
                }
                
                recordEvent (new NodeDriverTimerExpired (new String[] { timer_user.getTimerName () }));
                
                // get the remote connection address if available
                String remote_connection_address = null;
                // Driver timers carry the remote address that was current when they were set. It
                // is restored on the thread and passed to performAction, so actions from the
                // timeout can be routed back to that connection.
                if (timer_user instanceof Interchange.TimerUser)
                {
                    remote_connection_address = ((Interchange.TimerUser)timer_user).getOriginatingRemoteAddress ();
                    setRemoteConnectionAddressOnThread (remote_connection_address);
                }
                
                processTimerExpired (timer_user.getTimerName (), timer_user.getEchoData (), remote_connection_address);
            }
        }
        catch (Throwable e)
        {
            // A failure is logged as an unprocessed timer event and not rethrown.
            logEventNotProcessed (timer_user, e);
        }
        finally 
        { 
            updateConnectionStatus (); 
        }
    }

    public void processTraceCommand (String[] params, IEndpoint ep)
        throws Exception
    {
        if (!canInterchangeProcessEvents()) {
            ep.send (UNABLE_TO_PROCESS_CMD_RSP);
            return;
        }

        if (integration_driver_manager.isCommandForPipeline (params[0]) && integration_driver_manager != null)
        {
            // A trace command claimed by the pipeline is answered by the integration driver
            // manager and skips the interchange's own trace handling.
            integration_driver_manager.processTraceIntegrationCommand (params, ep, new InterchangeIntegrationEnvironment (this));
            return;
        }

        try
        {

            // Matching ignores case. ON and OFF switch tracing_on and, when a pipeline exists,
            // tracing at both pipeline ends and across the pipeline. CLEAR and NEW only record an
            // event. "?" reports the current flag, and anything else gets UNKNOWN PARAMETER.
            if (params[0].equalsIgnoreCase ("ON")) {
                recordEvent (new TraceOnCommandReceived (new AContext[]
                        { new EndpointContext (ep) },
                        new String[]
                        { "TRACE_" + getName () + "_ON" }));

                // now actually turn tracing on
                tracing_on = true;

                if (integration_driver_manager != null
                        && integration_driver_manager.hasPipeline ()) {
                    if (integration_driver_manager.source_pipeline_start != null) {
                        integration_driver_manager.source_pipeline_start
                                .enableTrace (true);
                    }

                    if (integration_driver_manager.sink_pipeline_start != null) {
                        integration_driver_manager.sink_pipeline_start
                                .enableTrace (true);
                    }
                    integration_driver_manager.trace_integration_pipeline = true;
                }
                ep.send ("OK");
            }
            else if (params[0].equalsIgnoreCase ("OFF")) {
                recordEvent (new TraceOffCommandReceived (new AContext[]
                        { new EndpointContext (ep) },
                        new String[]
                        { "TRACE_" + getName () + "_OFF" }));

                // now actually turn tracing off
                tracing_on = false;

                if (integration_driver_manager != null
                        && integration_driver_manager.hasPipeline ()) {
                    if (integration_driver_manager.source_pipeline_start != null) {
                        integration_driver_manager.source_pipeline_start
                                .disableTrace (true);
                    }

                    if (integration_driver_manager.sink_pipeline_start != null) {
                        integration_driver_manager.sink_pipeline_start
                                .disableTrace (true);
                    }
                    integration_driver_manager.trace_integration_pipeline = false;
                }
                ep.send ("OK");
            }
            else if (params[0].equalsIgnoreCase ("CLEAR")) {
                recordEvent (new TraceClearCommandReceived (new AContext[]
                        { new EndpointContext (ep) },
                        new String[]
                        { "TRACE_" + getName () + "_CLEAR" }));
                ep.send ("OK");
            }
            else if (params[0].equalsIgnoreCase ("NEW")) {
                recordEvent (new TraceNewCommandReceived (new AContext[]
                        { new EndpointContext (ep) },
                        new String[]
                        { "TRACE_" + getName () + "_NEW" }));
                ep.send ("OK");
            }
            else if (params[0].equalsIgnoreCase ("?")) {
                ep.send (tracing_on ? "ON" : "OFF");
            }
            else {
                ep.send ("UNKNOWN PARAMETER");
            }
        }
        finally
        {
            updateConnectionStatus ();
        }
    }
        
    public void processUserEvent (Object user_ref)
        throws Exception
    {
        if (!canInterchangeProcessEvents())
        {
            return;
        }

        // Unlike the other handlers, this one does not wrap the call in try/finally with a status
        // update; exceptions go straight to the caller.
        Action action = driver.processUserEvent (interchange_proxy, user_ref);
        
        if (integration_driver_manager != null && integration_driver_manager.hasPipeline ()) 
        {      
            ActionTranslator translator = new ActionTranslator ();
            
            action = translator.translateAction (action, false);
        
        }
        
        // The remote address is read from the processing thread, where an earlier handler on the
        // same thread may have stored it. On other threads it stays null.
        String remote_connection_address = null;
        Thread thread = Thread.currentThread ();
        if (thread instanceof InterchangeProcessor)
        {
            InterchangeProcessor ip = (InterchangeProcessor) thread;
            remote_connection_address = ip.getRemoteConnectionAddress ();
        }
        performAction (action, remote_connection_address);
    }
    
    protected void processIntegrationUserEvent (IntegrationEvent event)
            throws Exception
    {
        if (!canInterchangeProcessEvents ())
        {
            return;
        }
        
        // setup remote connection address
        String remote_connection_address = event.getRemoteConnectionAddress ();
        // An integration event carries its own remote address, which is stored on the thread
        // before the pipeline runs.
        setRemoteConnectionAddressOnThread (remote_connection_address);
        
        Action action = null;
        
        if (integration_driver_manager != null && integration_driver_manager.hasPipeline ())
        {
            action = integration_driver_manager.processUserEvent (event, new InterchangeIntegrationEnvironment (this));  
            ActionTranslator translator = new ActionTranslator ();
            action = translator.translateAction (action, true);
        }
        
        
        // Without a pipeline, action stays null and nothing is performed.
        if (action != null)
        {
            performAction (action, event.getRemoteConnectionAddress ());
        }
    }

    public String processVersionCommand ()
        throws Exception
    {
        if (!canInterchangeProcessEvents()) {
            return UNABLE_TO_PROCESS_CMD_RSP;
        }

        try
        {
            // The finally block refreshes the status even for a plain version query.
            return driver.processVersionCommand (interchange_proxy);
        }
        finally
        {
            updateConnectionStatus ();     
        } 
    }
    
    // ========================================================== API active/active
    public void processActiveActivePartnerConnected (ActiveLinkEvent.ActiveLinkConnected event)
        throws Exception
    {
        synchronized (active_link_connected_mutex)
        {
            // Example: the client half is already up and a server-half event arrives.
            // was_already_connected is false and both flags are now true, so the driver is
            // notified once. A repeated event for either half sees both already up and does
            // nothing.
            boolean was_already_connected = active_link_client_connected && active_link_server_connected;
            if (event.isClientLink ())
            {
                active_link_client_connected = true;
            }
            else
            {
                active_link_server_connected = true;
            }
            if (!was_already_connected && active_link_client_connected && active_link_server_connected)
            {
                // only notify the driver the first time that both client and server links to our active/active partner gets connected
                Action action = driver.processActiveActivePartnerConnected (interchange_proxy);
                if (integration_driver_manager != null && integration_driver_manager.hasPipeline ())
                {
                    // Driver and pipeline actions are translated separately, the driver's with
                    // false and the pipeline's with true, and then merged into one action.
                    Action pipeline_action = integration_driver_manager.processActiveActivePartnerConnected (new InterchangeIntegrationEnvironment (this));

                    ActionTranslator translator = new ActionTranslator ();
                    action = translator.translateAction (action, false);
                    translator = new ActionTranslator ();
                    pipeline_action = translator.translateAction (pipeline_action, true);

                    action = IntegrationDriverManager.mergeActions (action, pipeline_action);

                }

                performAction (action);
            }
        }
    }

    public void processActiveActivePartnerDisconnected (ActiveLinkEvent.ActiveLinkDisconnected event)
        throws Exception
    {
        synchronized (active_link_connected_mutex)
        {
            // Notification happens only when leaving the both-up state. With both halves up, the
            // first half to drop notifies the driver; when the second drops,
            // was_already_disconnected is true and nothing is sent.
            boolean was_already_disconnected = (!active_link_client_connected) || (!active_link_server_connected);
            if (event.isClientLink ())
            {
                active_link_client_connected = false;
            }
            else
            {
                active_link_server_connected = false;
            }
            if (!was_already_disconnected)
            {
                // notify only the first time that either the client or server link disconnects
                Action action = driver.processActiveActivePartnerDisconnected (interchange_proxy);
                if (integration_driver_manager != null && integration_driver_manager.hasPipeline ())
                {
                    Action pipeline_action = integration_driver_manager.processActiveActivePartnerDisconnected (new InterchangeIntegrationEnvironment (this));

                    ActionTranslator translator = new ActionTranslator ();
                    action = translator.translateAction (action, false);
                    translator = new ActionTranslator ();
                    pipeline_action = translator.translateAction (pipeline_action, true);

                    action = IntegrationDriverManager.mergeActions (action, pipeline_action);

                }

                performAction (action);
            }
        }
    }
    
    public void processActiveActiveOnlineMsgFromPartner (ActiveLinkEvent.OnlineRequestMessage event)
        throws Exception
    {
        byte[] sdk_aa_msg_data = event.getLinkMessageData ();
        ActiveActiveMessage sdk_aa_msg = event.getLinkMessage ();
        // newActiveActiveMsgFromPartner checks field 1 and lets the driver build its own message
        // object. The pipeline instead receives the raw bytes and the link's message object.
        ActiveActiveMessage aa_msg = newActiveActiveMsgFromPartner (sdk_aa_msg_data, sdk_aa_msg);
        Action action = driver.processActiveActiveOnlineMsgFromPartner (interchange_proxy, aa_msg);

        if (integration_driver_manager != null && integration_driver_manager.hasPipeline ())
        {
            Action pipeline_action = integration_driver_manager.processActiveActiveOnlineMsgFromPartner (new InterchangeIntegrationEnvironment (this), sdk_aa_msg_data, sdk_aa_msg, null);

            ActionTranslator translator = new ActionTranslator ();
            action = translator.translateAction (action, false);
            translator = new ActionTranslator ();
            pipeline_action = translator.translateAction (pipeline_action, true);

            action = IntegrationDriverManager.mergeActions (action, pipeline_action);
        }

        // If neither the driver nor the pipeline produced an action, the message counts as
        // unsupported and an exception goes to the caller.
        if (action != null)
        {
            performAction (action);
        }
        else
        {
            throw new XNodeUnsupportedMsgFromActiveActivePartner ();
        }
    }
    
    public void processActiveActiveOnlineRspFromPartner (ActiveLinkEvent.OnlineResponseMessage event)
        throws Exception
    {
        byte[] sdk_aa_msg_data = event.getLinkMessageData ();
        ActiveActiveMessage sdk_aa_msg = event.getLinkMessage ();
        ActiveActiveMessage aa_msg = newActiveActiveMsgFromPartner (sdk_aa_msg_data, sdk_aa_msg);
        ActiveActiveMessage original_sdk_aa_msg = event.getOriginalMessage ();
        
        // get the remote connection address if available
        String remote_connection_address = retrieveOriginatingRemoteAddressFromAAMsg (original_sdk_aa_msg);
        // A response carries the remote address of its original request in that request's extended
        // data. Restoring it lets performAction route replies to the connection that sent the
        // request.
        setRemoteConnectionAddressOnThread (remote_connection_address);
        Action action = driver.processActiveActiveOnlineRspFromPartner (interchange_proxy, aa_msg);
        if (integration_driver_manager != null && integration_driver_manager.hasPipeline ())
        {
            Action pipeline_action = integration_driver_manager.processActiveActiveOnlineRspFromPartner (new InterchangeIntegrationEnvironment (this), sdk_aa_msg_data, sdk_aa_msg, null);

            ActionTranslator translator = new ActionTranslator ();
            action = translator.translateAction (action, false);
            translator = new ActionTranslator ();
            pipeline_action = translator.translateAction (pipeline_action, true);

            action = IntegrationDriverManager.mergeActions (action, pipeline_action);
        }
        
        if (action != null)
        {
            performAction (action, remote_connection_address);
        }
        else
        {
            throw new XNodeUnsupportedMsgFromActiveActivePartner ();
        }
    }
    
    public void processActiveActiveOnlineMsgToPartnerTimeout (ActiveLinkEvent.OnlineRequestTimeout event)
        throws Exception
    {
        byte[] orig_aa_msg_data = event.getOriginalMessageData ();
        ActiveActiveMessage orig_aa_msg = event.getOriginalMessage ();
        // A timed-out request is rebuilt from the original message, and its originating address is
        // restored the same way as for a response.
        ActiveActiveMessage aa_msg = newActiveActiveMsgFromPartner (orig_aa_msg_data, orig_aa_msg);
        
        // get the remote connection address if available
        String remote_connection_address = retrieveOriginatingRemoteAddressFromAAMsg (orig_aa_msg);
        setRemoteConnectionAddressOnThread (remote_connection_address);
        Action action = driver.processActiveActiveOnlineMsgToPartnerTimeout (interchange_proxy, aa_msg);
        if (integration_driver_manager != null && integration_driver_manager.hasPipeline ())
        {
            Action pipeline_action = integration_driver_manager.processActiveActiveOnlineMsgToPartnerTimeout (new InterchangeIntegrationEnvironment (this), orig_aa_msg_data, orig_aa_msg, null);

            ActionTranslator translator = new ActionTranslator ();
            action = translator.translateAction (action, false);
            translator = new ActionTranslator ();
            pipeline_action = translator.translateAction (pipeline_action, true);

            action = IntegrationDriverManager.mergeActions (action, pipeline_action);
        }
        if (action != null)
        {
            performAction (action, remote_connection_address);
        }
        else
        {
            throw new XNodeUnsupportedOnlineTimeoutToActiveActivePartner ();
        }
    }
    
    public void processActiveActiveSafMsgFromPartner (ActiveLinkEvent.StoreAndForwardMessage event)
        throws Exception
    {
        byte[] sdk_aa_msg_data = event.getLinkMessageData ();
        ActiveActiveMessage sdk_aa_msg = event.getLinkMessage ();
        ActiveActiveMessage aa_msg = newActiveActiveMsgFromPartner (sdk_aa_msg_data, sdk_aa_msg);
        // Store-and-forward requests follow the same driver, pipeline and merge pattern, performed
        // without a remote address.
        Action action = driver.processActiveActiveSafMsgFromPartner (interchange_proxy, aa_msg);
        
        if (integration_driver_manager != null && integration_driver_manager.hasPipeline ())
        {
            Action pipeline_action = integration_driver_manager.processActiveActiveSafMsgFromPartner (new InterchangeIntegrationEnvironment (this), sdk_aa_msg_data, sdk_aa_msg, null);

            ActionTranslator translator = new ActionTranslator ();
            action = translator.translateAction (action, false);
            translator = new ActionTranslator ();
            pipeline_action = translator.translateAction (pipeline_action, true);

            action = IntegrationDriverManager.mergeActions (action, pipeline_action);
        }
        
        if (action != null)
        {
            performAction (action);
        }
        else
        {
            throw new XNodeUnsupportedMsgFromActiveActivePartner ();
        }
    }
    
    public void processActiveActiveSafRspFromPartner (ActiveLinkEvent.StoreAndForwardMessage event)
        throws Exception
    {
        byte[] sdk_aa_msg_data = event.getLinkMessageData ();
        ActiveActiveMessage sdk_aa_msg = event.getLinkMessage ();
        ActiveActiveMessage aa_msg = newActiveActiveMsgFromPartner (sdk_aa_msg_data, sdk_aa_msg);
        Action action = driver.processActiveActiveSafRspFromPartner (interchange_proxy, aa_msg);
        
        if (integration_driver_manager != null && integration_driver_manager.hasPipeline ())
        {
            Action pipeline_action = integration_driver_manager.processActiveActiveSafRspFromPartner (new InterchangeIntegrationEnvironment (this), sdk_aa_msg_data, sdk_aa_msg, null);

            ActionTranslator translator = new ActionTranslator ();
            action = translator.translateAction (action, false);
            translator = new ActionTranslator ();
            pipeline_action = translator.translateAction (pipeline_action, true);

            action = IntegrationDriverManager.mergeActions (action, pipeline_action);
        }
        
        if (action != null)
        {
            performAction (action);
        }
        else
        {
            throw new XNodeUnsupportedMsgFromActiveActivePartner ();
        }
    }
    
    public void processActiveActiveSafMsgToPartnerAbort (ActiveLinkEvent.StoreAndForwardMessageAborted event)
        throws Exception
    {
        byte[] orig_aa_msg_data = event.getOriginalMessageData ();
        ActiveActiveMessage orig_aa_msg = event.getOriginalMessage ();
        // An aborted store-and-forward message is handled like a timeout: rebuilt from the
        // original, with its address restored.
        ActiveActiveMessage aa_msg = newActiveActiveMsgFromPartner (orig_aa_msg_data, orig_aa_msg);
        
        // get the remote connection address if available
        String remote_connection_address = retrieveOriginatingRemoteAddressFromAAMsg (orig_aa_msg);
        setRemoteConnectionAddressOnThread (remote_connection_address);
        Action action = driver.processActiveActiveSafMsgToPartnerAbort (interchange_proxy, aa_msg);
        
        if (integration_driver_manager != null && integration_driver_manager.hasPipeline ())
        {
            Action pipeline_action = integration_driver_manager.processActiveActiveSafMsgToPartnerAbort (new InterchangeIntegrationEnvironment (this), orig_aa_msg_data, orig_aa_msg, null);

            ActionTranslator translator = new ActionTranslator ();
            
            action = translator.translateAction (action, false);
            translator = new ActionTranslator ();
            pipeline_action = translator.translateAction (pipeline_action, true);

            action = IntegrationDriverManager.mergeActions (action, pipeline_action);
        }
        
        if (action != null)
        {
            performAction (action, remote_connection_address);
        }
        else
        {
            throw new XNodeUnsupportedSafAbortToActiveActivePartner ();
        }
    }
    
    public void processActiveActivePartnerNotConnectedEvent (ActiveActivePartnerNotConnectedEvent event)
        throws Exception
    {
        ActiveActiveMessage orig_aa_msg = event.getMessage ();
        // The failed message is serialised with toMsg, so the driver and pipeline receive raw
        // bytes just as they do for partner events.
        byte[] orig_aa_msg_data = orig_aa_msg.toMsg ();
        ActiveActiveMessage aa_msg = newActiveActiveMsgFromPartner (orig_aa_msg_data, orig_aa_msg);
        String remote_connection_address = null;
        
        // Only requests have their originating address restored; for responses the thread address
        // is left as it is, and performAction gets null.
        if (!aa_msg.isResponseMessage ())
        {
            // get the remote connection address if available
            remote_connection_address = retrieveOriginatingRemoteAddressFromAAMsg (orig_aa_msg);
            setRemoteConnectionAddressOnThread (remote_connection_address);
        }
        Action action = driver.handleActiveActiveFailureSendingOnlineMsgToPartner (interchange_proxy, aa_msg);
        if (integration_driver_manager != null && integration_driver_manager.hasPipeline ())
        {
            // get action from the integration pipeline
            Action pipeline_action = integration_driver_manager.handleActiveActiveFailureSendingOnlineMsgToPartner (new InterchangeIntegrationEnvironment (this), orig_aa_msg_data, orig_aa_msg, null);

            ActionTranslator translator = new ActionTranslator ();
            action = translator.translateAction (action, false);
            translator = new ActionTranslator ();
            pipeline_action = translator.translateAction (pipeline_action, true);

            action = IntegrationDriverManager.mergeActions (action, pipeline_action);
        }
        
        if (action != null)
        {
            // ensure that converted messages are store and forward, if appropriate
            Vector aa_msgs = action.getMsgToActiveActivePartner ();
            // Only store-and-forward messages may be sent back to the partner from here. An online
            // message in the action aborts with XSoftwareFailure before anything is performed.
            if (aa_msgs != null)
            {
                for (Object aa_msg_obj : aa_msgs)
                {
                    ActiveActiveMessage cur_aa_msg = (ActiveActiveMessage)aa_msg_obj;
                    if (!cur_aa_msg.isStoreAndForwardMessage ())
                    {
                        throw new XSoftwareFailure ("Interchange does not process online messages to the active/active partner returned by the AInterchangeDriver.handleActiveActiveFailureSendingOnlineMsgToPartner(AInterchangeDriverEnvironment, ActiveActiveMessage) method.");
                    }
                }
            }
            performAction (action, remote_connection_address);
        }
        else
        {
            // With no action from either the driver or the pipeline, the failure is only logged.
            recordEvent (new XNodeActiveActivePartnerNotConnected ());
        }
    }
    
    // ========================================================== other stuff
    protected AInterchangeDriver createDriverInstance (String driver_name)
        throws Exception
    {
        // Loads the driver class by name with the thread's context class loader and instantiates
        // it with its no-argument constructor. A class that is not an AInterchangeDriver fails
        // with ClassCastException.
        return ((AInterchangeDriver) Thread.currentThread().getContextClassLoader().loadClass (driver_name).newInstance ());
    }

    protected ActiveLink getActiveLink ()
    {
        return active_link;
    }
    
    // ----------------------------------------------- helpers active/active
    private String retrieveOriginatingRemoteAddressFromAAMsg (ActiveActiveMessage aa_msg)
        throws XBelvidor
    {
        // get the remote connection address if available
        if (aa_msg == null)
        {
            // A null message, or one without extended data, yields null; callers then store null
            // as the thread's remote address.
            return null;
        }
        
        ActiveActiveMessageExtendedData extended_data = aa_msg.getExtendedData ();
        if (extended_data != null)
        {
            return extended_data.getOriginatingRemoteAddress ();
        }
        
        return null;
    }
    
    // ---------------------------------------------------------- helpers connections
    private synchronized void connectToRemoteNode ()
    {
        // first time all saps have to be opened in case we "need" to receive on demand connections
        if (dict_saps.isEmpty ())
        {
            // Node SAPs are opened only when dict_saps is empty, which happens on the first
            // connect after start and after closeSaps. If any SAP exists, none are recreated here.
            createConfiguredSaps (saps_config);
        }

        // now create all configured connections
        createConfiguredConnections (remote_conns);
    }
    
    private synchronized void createConfiguredConnections (RemoteConnectionMap remote_conns)
    {
        for (RemoteConnection conn : remote_conns.getAll ())
        {
            // On-demand connections are skipped; sendToRemote activates them when it has a message
            // for them.
            if (!conn.isConnectOnDemand () && (!conn.isConnectedOrBusyConnecting ()))
            {
                activateConnection (conn);
            }
        }
    }
    
    private void activateConnection (RemoteConnection conn)
    {
        // retrieve the sap configuration
        NodeSapConfiguration sap_config = saps_config.get (conn.sap_name);
        // Connections of a SAP that failed to create, or that has been closed, are skipped
        // silently. They are tried again the next time this is called, for example by a reconnect
        // timer.
        SapAndFactoryPair pair = dict_saps.get (conn.sap_name);
        
        if (pair == null)
        {
            // sap not yet opened - ignore as saps are responsible for creating remote connections
            return;
        }

        // For client SAPs the factory creates an endpoint, which is put into dict_conn before
        // connect is called, so the connect or disconnect event finds its RemoteConnection rather
        // than being treated as an incoming connection. Secure server SAPs get the address added
        // to their allowed list, and plain server SAPs need nothing.
        NodeConnectionConfiguration conn_config = new NodeConnectionConfiguration (conn.address, conn.setup_data);
        if (sap_config.isClient ())
        {
            IClientEndpoint clep = pair.factory.getEndpoint (pair.sap, conn_config);
            if (clep == null)
            {
                throw new XSoftwareFailure ("Node Sap Factory returned null endpoint.");
            }
            
            conn.endpoint = clep;
            dict_conn.put (conn.endpoint, conn);
            clep.connect ();
        }
        else if (sap_config.isIPSecure ())
        {
            // secure server saps only accept connections from allowed addresses
            pair.factory.allowEndpoint (pair.sap, conn_config);
        }
    }

    // ---------------------------------------------------------- helpers config & save
    private InterchangeConfiguration retrieveInterchangeConfiguration ()
        throws Exception
    {
        return new InterchangeConfiguration (name);
    }

    private RemoteConnectionMap retrieveRemoteConnectionsConfiguration (Map<String, NodeSapConfiguration> new_saps_config)
        throws Exception
    {
        // Reads one row per configured connection through the node_conns_get procedure: SAP name,
        // address, setup data, direction, priority, on-demand flag, and connect and inactivity
        // timeouts in seconds.
        String      query = "{call node_conns_get(?)}";
        Connection  cn = null;
        CallableStatement      stmt = null;
        ResultSet    rs = null;

        String sap_name;
        String address;
        String setup_data;
        int direction;
        int priority;
        boolean demand;
        long connect_timeout;
        long inactivity_timeout;
        
        NodeSapConfiguration sap_config;
        String  destination_id = null;
        
        RemoteConnectionMap remote_conns = new RemoteConnectionMap ();
        try
        {
            cn = JdbcManager.getDefaultConnection ();

            stmt = cn.prepareCall (query);
            stmt.setString (1, name);
            
            rs = stmt.executeQuery ();
            while (rs.next ())
            {
                sap_name = rs.getString (1);

                doMandatoryCheck (name, rs, 1, query);

                address = rs.getString (2);
                doMandatoryCheck (name, rs, 2, query);

                // Note: do not always need to check setup_data 
                //       (null allowed as is the case for IP secure nodes)
                setup_data = rs.getString (3); 

                direction = rs.getInt (4);
                doMandatoryCheck (name, rs, 4, query);

                priority = rs.getInt (5);
                doMandatoryCheck (name, rs, 5, query);
                
                demand = rs.getInt (6) != 0;
                doMandatoryCheck (name, rs, 6, query);
                
                // Timeouts are stored in seconds and converted to milliseconds; for example, 30
                // becomes 30000. The multiplication is done in int before being widened to long.
                connect_timeout = rs.getInt (7) * 1000;
                doMandatoryCheck (name, rs, 7, query);
                
                inactivity_timeout = rs.getInt (8) * 1000;
                doMandatoryCheck (name, rs, 8, query);

                // Every row must name a SAP of the configuration being loaded, otherwise
                // XNodeSapNotConfigured aborts the load. The connection inherits that SAP's
                // destination ID.
                sap_config = new_saps_config.get (sap_name);
                if (sap_config == null)
                {
                    throw new XNodeSapNotConfigured (sap_name);
                }
                destination_id = sap_config.getDestinationId ();

                RemoteConnection conn;
                // Rows for client SAPs become client connections with their own timeouts and
                // on-demand flag. Rows for server SAPs become secure-server entries that hold the
                // allowed address; their timeouts and on-demand flag are not used.
                if (sap_config.isClient ())
                {
                    conn = new RemoteConnection (sap_name, address, setup_data, direction, priority, demand, connect_timeout, inactivity_timeout, destination_id);
                    if (demand)
                    {
                        has_on_demand_conn = true;
                    }
                }
                else
                {
                    conn = new RemoteConnection (sap_name, address, direction, priority, destination_id);
                }
                remote_conns.add (conn);
            }

            // Committed on success; the connection, statement and result set are released in
            // finally either way.
            JdbcManager.commit (cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup (cn, stmt, rs);
        }
        
        return remote_conns;
    }
    
    private HashMap<String, NodeSapConfiguration> retrieveSapConfiguration ()
        throws Exception
    {
        // Reads SAP rows through node_saps_get. Columns used: 1 name, 2 type, 3 protocol, 4
        // address, 5 setup data, 6 secure flag, 7 maximum connections, 9 filter properties and 11
        // destination ID.
        String        query = "{call node_saps_get(?)}";
        Connection    cn = null;
        CallableStatement        stmt = null;
        ResultSet    rs = null;
        
        String                        sap_name;
        int                            type;
        int                            protocol;
        String                        address;
        String                        setup_data;
        boolean                        secure;
        int                            max_nr_connections;
        String                        filter_properties;
        String destination_id;
        
        HashMap<String, NodeSapConfiguration> local_saps_config = new HashMap<String, NodeSapConfiguration> ();
        try
        {
            cn = JdbcManager.getDefaultConnection ();

            stmt = cn.prepareCall (query);
            stmt.setString (1, name);
            
            rs = stmt.executeQuery ();
            while (rs.next ())
            {
                sap_name = rs.getString (1);
                doMandatoryCheck (name, rs, 1, query);
                
                type = rs.getInt (2);
                doMandatoryCheck (name, rs, 2, query);
                
                protocol = rs.getInt (3);
                doMandatoryCheck (name, rs, 3, query);
                
                address = rs.getString (4);
                
                // Note: do not always need to check setup_data 
                //       (null allowed as is the case for IP secure nodes)
                setup_data = rs.getString (5); 
                
                secure = rs.getInt (6) != 0;
                doMandatoryCheck (name, rs, 6, query);
                
                max_nr_connections = rs.getInt (7);
                doMandatoryCheck (name, rs, 7, query);
                
                filter_properties = rs.getString (9);
                
                destination_id = rs.getString (11);

                // sap type 0 is a client sap
                NodeSapConfiguration sap_config = new NodeSapConfiguration (sap_name, (type == 0), protocol, address, setup_data, secure, max_nr_connections, filter_properties, destination_id);
                local_saps_config.put (sap_name, sap_config);
            }

            // An interchange without any SAP row is rejected, so init or resync fails before any
            // state has changed.
            if (local_saps_config.size () == 0)
            {
                // ensure there is at least one line in node_sap table for this TOD Interchange
                throw new XNodeInterchangeSapsNotConfigured (name);
            }
            
            JdbcManager.commit (cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup (cn, stmt, rs);
        }
        
        return local_saps_config;
    }
    
    // ---------------------------------------------------------- helpers configuration
    private void setSapsConfig (Map<String, NodeSapConfiguration> saps_config)
    {
        // Replaces the map reference instead of updating the existing map. has_labled_saps is then
        // recomputed from scratch: it becomes true as soon as one SAP has a non-null destination
        // ID.
        this.saps_config = saps_config;
        
        has_labled_saps = false;
        for (NodeSapConfiguration sap : this.saps_config.values ())
        {
            if (sap.getDestinationId () != null)
            {
                has_labled_saps = true;
                break;
            }
        }
    }
    
    private void setupActiveLink (InterchangeConfiguration interchange_config) 
    {
        if (interchange_config.hasActiveActiveNode ())
        {
            try
            {
                // The link is looked up by the configured node name, and a listener that logs
                // leadership elections is registered. The current client and server state is
                // copied so that later connect events start from the right state. A failure is
                // logged and leaves the interchange running without a link.
                active_link = InterchangeProcessor.getActiveLink (interchange_config.getNodeName ());
                active_link.registerLeadershipListener (new DefaultLeadershipListener ());
                synchronized (active_link_connected_mutex)
                {
                    active_link_client_connected = active_link.isClientConnected ();
                    active_link_server_connected = active_link.isServerConnected ();
                }
            }
            catch (XBelvidor e)
            {
                // NOTE: the active/active link should never throw an exception that prevents the 
                //       interchange from continuing to run as we want the best HA possible
                AEventRecord er = EventRecorder.constructEventRecord (e);
                EventRecorder.recordEvent (er);
                active_link = null;
            }
        }
        else
        {
            // Without an active/active node, any link for the node name is removed and both flags
            // are cleared, so a later partner-connected event starts from both halves down.
            InterchangeProcessor.removeActiveLink (interchange_config.getNodeName ());
            active_link = null;
            synchronized (active_link_connected_mutex)
            {
                active_link_client_connected = false;
                active_link_server_connected = false;
            }
        }
    }
    
    private void startActiveLinkLeadershipElections ()
    {
        if (active_link != null)
        {
            active_link.startLeadershipElections ();
        }
    }
    
    // ---------------------------------------------------------- helpers endpoints
    private SapAndFactoryPair createNewSapInstance (NodeSapConfiguration sap_config)
        throws Exception
    {
        // The factory is chosen from the SAP configuration. A null SAP from either create call is
        // reported as XNodeSapNotConfigured. SAPs that need SSL are registered with SSLManager,
        // and the SAP is returned without being started.
        ASapFactory factory = ASapFactory.getNodeSapFactory (sap_config);
        Sap sap;
        
        if (sap_config.isClient ())
        {
            sap = factory.createClientSap (sap_config, q, this);
        }
        else
        {
            sap = factory.createServerSap (sap_config, q, this);
        }
        
        if (sap == null)
        {
            // This could be because the sap configuration was found to be invalid by the factory
            throw new XNodeSapNotConfigured (sap_config.getSapName ());
        }
        
        if (SSLManager.doesNodeSapRequireSSL (sap))
        {
            SSLManager.register (sap);
        }
        return new SapAndFactoryPair (sap, factory);
    }
    
    private synchronized void createConfiguredSaps (Map<String, NodeSapConfiguration> saps_config)
    {
        // create the saps
        for (NodeSapConfiguration sap_config : saps_config.values ())
        {
            // Every SAP is created in a first pass and started in a second, so all of them are in
            // dict_saps before any starts. A SAP that failed to create is logged here and then
            // skipped in the start pass.
            String sap_name = sap_config.getSapName ();
            try
            {
                // create the sap
                SapAndFactoryPair pair = createNewSapInstance (sap_config);
                dict_saps.put (sap_name, pair);
            }
            catch (Throwable e)
            {
                recordEvent (e);
                recordEvent (new NodeErrorCreatingSap (new AContext[] 
                { 
                    new ExceptionContext (e), 
                    new SapContext (sap_name) 
                }));
            }
        } 
        
        // start the saps
        for (NodeSapConfiguration sap_config : saps_config.values ())
        {
            if (dict_saps.containsKey (sap_config.getSapName ()))
            {
                SapAndFactoryPair pair = dict_saps.get (sap_config.getSapName ());
                pair.sap.start ();
            }
        }
    }
    
    private void closeKeys ()
    {
        // Only drops the cached key objects; the next access fetches them again from the crypto
        // configuration.
        if (source_node_kwp != null) { source_node_kwp.close (); source_node_kwp = null; }
        if (sink_node_kwp != null)   { sink_node_kwp.close ();   sink_node_kwp = null;   }
    }
    
    private synchronized void closeSaps ()
    {
        // Each node SAP is closed and its SSL context container removed. Emptying dict_saps makes
        // the next connectToRemoteNode recreate all of them.
        for (SapAndFactoryPair sap_factory_pair : dict_saps.values ())
        {
            Sap sap = sap_factory_pair.sap;
            sap.close ();
            SSLManager.removeSSLContextContainer(sap);
        }
        dict_saps.clear ();
    }
    
    private synchronized void disconnectFromRemoteNode () 
        throws Exception
    {
        // Every connection is closed, which stops its timers and, for on-demand ones, empties the
        // send queue. Only configured entries (clients and secure-server entries) are kept for
        // reuse; accepted incoming connections are forgotten.
        ArrayList<RemoteConnection> saved_conn_config = new ArrayList<RemoteConnection>();
        boolean was_connected = isConnectedToRemoteNode ();
        
        // destroy all remote connections
        for (RemoteConnection conn : remote_conns.getAll ())
        {
            if (conn.getEndpoint () != null)
            {
                // Removing through dict_conn lowers the active count per connection. The clear
                // below also removes any endpoint entries not referenced by a connection in
                // remote_conns.
                dict_conn.remove (conn.getEndpoint ());
            }
            
            conn.close (); // this will stop all timers (ie reconnect and inactivity)
            
            // save all configured connections
            if (conn.isConfigured ())
            {
                saved_conn_config.add (conn);
            }
        }
        
        // clear out stale connection configuration
        remote_conns.clear ();
        remote_conns.addAll (saved_conn_config);
        
        dict_conn.clear ();
        
        // Node SAPs are closed as well only when the interchange is closed or the
        // transaction-manager side is down; otherwise they keep listening.
        if (interchange_is_closed || (!interchange_proxy.isConnectedToTranmgr ()))
        {
            closeSaps ();
        }
        
        if (was_connected && (!isConnectedToRemoteNode ()))
        {
            // The driver-initiated disconnect is logged only when this call ended a full remote
            // connection.
            recordEvent (new NodeInitiatedDisconnect (new String[] { "initiated by driver" }));
        }
    }
    
    // ---------------------------------------------------------- helpers other
    private void initTrace () 
    {
        Shell.joinPaths (SystemProperties.getTraceFileDirectory (), App.getName (), name);
        // Tracing at start-up follows a system property, and the same value is kept for the
        // integration pipeline.
        tracing_on = SystemProperties.shouldEnableTracingAtStartup ();
        should_activate_integration_tracing = tracing_on;
    }
    
    private boolean isConnectedToRemoteNode () 
    {
        // Connected means that at least one live connection can receive and at least one can send,
        // which may be the same dual connection. Example: one outgoing-only and one incoming-only
        // connection both up gives true; only outgoing connections up gives false.
        boolean incoming = false;
        boolean outgoing = false;
        synchronized (remote_conns)
        {
            List<RemoteConnection> all_remote_conns = remote_conns.getAll ();
            if (all_remote_conns == null)
            {
                return false;
            }
            
            for (RemoteConnection conn : all_remote_conns)
            {
                if (conn.isConnected ())
                { 
                    incoming |= conn.isIncoming ();
                    outgoing |= conn.isOutgoing ();
                }
                if (incoming && outgoing)
                {
                    // no need to check any further
                    return true;
                }
            }
        }
        
        return false;
    }
    
    private boolean isConnectedToRemoteNode (String destination_id)
    {
        // ANY_DESTINATION falls back to the global check, which counts only live connections. For
        // a specific destination, on-demand connections count even while down. For example, a
        // destination whose only connection is an on-demand dual one is always reported as
        // connected.
        if (DestinationIds.ANY_DESTINATION.equals (destination_id))
        {
            return isConnectedToRemoteNode ();   
        }
        
        boolean incoming = false;
        boolean outgoing = false;
        synchronized (remote_conns)
        {            
            // A destination without connections, including an unknown ID, gets null from the map
            // and counts as not connected.
            List<RemoteConnection> destination_remote_conns = remote_conns.getRemoteConnsForDestination (destination_id);
            if (destination_remote_conns == null)
            {
                return false;
            }
            
            for (RemoteConnection conn : destination_remote_conns)
            {
                if (conn.isConnected () || conn.isConnectOnDemand ())
                { 
                    incoming |= conn.isIncoming ();
                    outgoing |= conn.isOutgoing ();
                }
                if (incoming && outgoing)
                {
                    // no need to check any further
                    return true;
                }
            }
        }
        
        return false;
    }
    
    private synchronized int countActiveConnectionsToRemoteNode (String destinationId)
    {
        // Counts the live connections of one destination, or of all connections for
        // ANY_DESTINATION. On-demand connections count only while actually connected.
        int count = 0;
        
        List<RemoteConnection> destination_remote_conns = remote_conns.getRemoteConnsForDestination (destinationId);
        if (destination_remote_conns == null)
        {
            return count;
        }   
        
        for (RemoteConnection conn : destination_remote_conns)
        {
            if (conn.isConnected ())
            { 
                // this conn is active
                ++ count;
            }
        }
        
        return count;
    }
    
    protected synchronized boolean isSignedOn ()
    {
        // With a full remote connection the driver decides. Otherwise any on-demand connection
        // counts as signed on, so requests from the transaction manager reach the driver and can
        // trigger the connection instead of getting the offline response.
        if (isConnectedToRemoteNode ())
        {
            return driver.isSignedOn (interchange_proxy);
        }

        for (RemoteConnection conn : remote_conns.getAll ())
        {
            if (conn.isConnectOnDemand ())
            {
                return true; // allow signon messages to be sent
            }
        }

        return false;
    }
    
    protected void logDataEventFromRemoteNodeNotProcessed (Object event, byte[] data, Throwable e)
    {
        // Logs the exception itself and then a not-processed event that carries the exception
        // class name and the raw bytes.
        recordEvent (e);
        recordEvent (new NodeDataeventNotProcessed (new AContext[] { new ExceptionContext (e) }, new String[] { e.getClass ().getName () }, data));
    }
    
    protected void logDataEventFromTranmgrNotProcessed (Object event, byte[] data, Throwable e)
    {
        recordEvent (e);
        recordEvent (new NodeDataeventFromTranmgrNotProcessed (new AContext[] { new ExceptionContext (e) }, new String[] { e.getClass ().getName () }, data));
    }
    
    private void logEventNotProcessed (Object obj, Throwable e)
    {
        // The label only names the kind of event; data events and any other type are logged as
        // "Unknown event".
        String event_type = "Unknown event";
        if (obj instanceof AInterchange.TimerUser)
        {
            event_type = "Timer expired";
        }
        else if (obj instanceof Sap.ConnectEvent)
        {
            event_type = "Connection";        
        }
        else if (obj instanceof Sap.DisconnectEvent)
        {
            event_type = "Disconnection";
        }
        else if (obj instanceof InterchangeEvent) 
        {
            event_type = "UserEvent";
        }
        
        recordEvent (new NodeEventNotProcessed (new AContext[] { new ExceptionContext (e) }, new String[] { event_type, e.getClass ().getName () }));
    }

    private void parseExtendedData ()
    {
        String comms_strategy = interchange_config.getExtendedData ().get (ExtendedDataRecordType.COMMS_STRATEGY); 
        // Any strategy other than the respond-on-same-connection constant, including a missing
        // entry, leaves plain round-robin selection; for example, round_robin and no entry both
        // give false.
        should_respond_on_request_remote_conn = CommunicationStrategy.RESPOND_ON_SAME_CONNECTION_AS_REQUEST.equals (comms_strategy); 

        String remote_conn_log_option = interchange_config.getExtendedData().get(ExtendedDataRecordType.REMOTE_CONN_LOG_OPTION);
        should_log_support_events_on_remote_connect_or_disconnect = REMOTE_CONN_LOG_OPTION_SUPPORT_EVENTS_ON_CONNECT_OR_DISCONNECT.equals(remote_conn_log_option);
    }
    
    protected void performAction (Action action)
        throws Exception
    {
        performAction (action, null);
    }

    protected void performAction (Action action, String remote_connection_address) 
        throws Exception 
    {
        // A null action does nothing. Messages go out first, in the order transaction manager,
        // remote, then partner; the connect or disconnect step follows, and timers come last.
        if (action != null) 
        {
            // send any outbound messages
            if (action.getMsgToTranmgr () != null) 
            {
                for (Enumeration e = action.getMsgToTranmgr ().elements (); e.hasMoreElements ();) 
                {
                    sendToTranmgr ((Iso8583Post) e.nextElement (), remote_connection_address);
                }
            }
            if (action.getMsgToRemote () != null) 
            {
                for (Enumeration e = action.getMsgToRemote ().elements (); e.hasMoreElements ();) 
                {
                    // The action's cause is set when the action answers a transaction-manager
                    // message. It travels with messages queued for on-demand connections, so sink
                    // requests can be answered with a not-signed-on response if the connection
                    // cannot be made.
                    sendToRemote ((IMessage) e.nextElement (), (MessageFromTransactionManager) action.getCause (), remote_connection_address);
                }
            }
            
            if (action.getMsgToActiveActivePartner () != null)
            {
                for (Enumeration e = action.getMsgToActiveActivePartner ().elements (); e.hasMoreElements (); ) 
                {
                    sendToActiveActivePartner ((ActiveActiveMessage) e.nextElement (), remote_connection_address);
                }
            }

            // update the communications status (do this after sending messages as can also be used for terminating everything)
            if (action.getConnectionAction () != null) 
            {
                Integer connection_action = action.getConnectionAction ();
                if (connection_action.equals (Action.Comms.CONNECT)) 
                {
                    connectToRemoteNode ();
                }
                else if (connection_action.equals (Action.Comms.DISCONNECT)) 
                {
                    disconnectFromRemoteNode ();
                }
            }

            // update timer settings
            if (action.getTimerAction () != null) 
            {
                // Each timer entry replaces any running timer of the same name. Example: an entry
                // (T1, 5000) while T1 runs stops the old T1 and starts a new 5000 ms T1; (T1,
                // STOP) only stops it and, for a pipeline timer, tells the pipeline. The timer
                // count is lowered for each stopped timer and raised for each started one.
                synchronized (dict_timers) 
                {
                    for (Enumeration e = action.getTimerAction ().elements (); e.hasMoreElements ();) 
                    {
                        Action.Timer timer_action = (Action.Timer) e.nextElement ();
                        Timer timer = dict_timers.remove (timer_action.getName ());
                        if (timer != null) 
                        {
                            perf_instance.decrementTimerCount (1);
                            timer.stop ();
                            if (timer_action.getAction ().equals (Action.Timer.STOP)) // remove any integration driver message that may 
                                                                                      // have been put in the queue after the timer was 
                                                                                      // put in it
                            {
                                if (timer.user_ref instanceof Interchange.TimerUser)
                                {
                                    Interchange.TimerUser user_ref = (Interchange.TimerUser)timer.user_ref;
                                    Object echo_data = user_ref.getEchoData ();
                                
                                    if (integration_driver_manager != null && integration_driver_manager.hasPipeline () && integration_driver_manager.isIntegrationDriverTimer (echo_data)) 
                                    {
                                        integration_driver_manager.processTimerStopped (user_ref.getTimerName (), (IntegrationDriverContainer.TimerID) echo_data);
                                    }
                                }
                            }
                        }
                        if (!timer_action.getAction ().equals (Action.Timer.STOP)) 
                        {
                            perf_instance.incrementTimerCount (1);
                            // The new timer records the current remote address so that its expiry
                            // can restore it on the processing thread.
                            timer = new Timer (q, timer_action.getAction ().intValue(), new TimerUser (this, timer_action.getName (), timer_action.getEchoData (), remote_connection_address));
                            dict_timers.put (timer_action.getName (), timer);
                        }
                    }
                }
            }
        }
    }

    // remote event callbacks
    private void processConnectedToRemoteNode (Sap.ConnectEvent event)
    {
        String destination_id = null;
        try
        {
            // Remote connections are refused while the transaction-manager side is down; the
            // endpoint is closed at once and no state changes.
            if (!interchange_proxy.isConnectedToTranmgr ())
            {
                // close connection immediately if not connected to tran mgr
                event.endpoint.close ();
                return;
            }
            
            boolean was_globally_connected;
            boolean was_destination_connected;
            RemoteConnection conn;
                    
            boolean is_globally_connected;
            boolean is_destination_connected;
            synchronized (this)
            {                
                // access the configuration to get the destination ID
                NodeSapConfiguration sap_config = saps_config.get (event.sap.getDescription ());
                if (sap_config != null)
                {
                    destination_id = sap_config.getDestinationId ();
                }
                
                // we do this within a sync block since at startup, a single
                // thread could be running the init method as well as a 
                // connection event from another class library at the same
                // time.
                was_globally_connected = isConnectedToRemoteNode ();
                was_destination_connected = isConnectedToRemoteNode (destination_id);
                
                // configure connection
                conn = getRemoteConnection (event.endpoint);
                // An endpoint that is not in dict_conn was not opened by activateConnection, so it
                // was accepted on a server SAP. It gets a temporary dual-direction connection
                // under the SAP's destination ID.
                if (conn == null)
                {
                    // incoming connection -> handle as a dual connection
                    int direction = Direction_INCOMING_OUTGOING;
                    conn = new RemoteConnection (event.sap.getDescription (), direction, destination_id);
                    conn.setConnected (event.endpoint);
                    remote_conns.add (conn);
                    dict_conn.put (conn.getEndpoint (), conn);
                }
                else
                {
                    // outgoing connection -> already known
                    conn.setConnected (event.endpoint);
                }
                
                is_globally_connected = isConnectedToRemoteNode ();
                is_destination_connected = isConnectedToRemoteNode (destination_id);
            }
            
            // notify driver
            if ((!was_globally_connected) && is_globally_connected) // first connect
            {
                if (!has_on_demand_conn) // on demand nodes are reported as connected at startup
                {
                    // a permanent connection has been established
                    recordEvent (new NodeConnected (new AContext[] { new EndpointContext (event.endpoint), getSapContext (event.sap) }));
                }
                
                // The before and after states pick the callback: the first full connection overall
                // calls processFirstConnectToRemote, while a later connection that makes one
                // destination connected calls processInterchangeConnected.
                Action action = driver.processFirstConnectToRemote (interchange_proxy, destination_id);
                action = processOnNidPipelineConnectedToRemote (action);
                
                performAction (action);
            }
            else // just a normal connection event
            {
                // Connections after the first are logged with the current size of dict_conn; the
                // support category is added when the log option is on.
                AEventRecord event_record = new NodeConnectionEstablished (new AContext[] { new EndpointContext (event.endpoint), getSapContext (event.sap) }, new String[] { String.valueOf (dict_conn.size ()) });
                if (shouldLogSupportEventsOnRemoteConnectOrDisconnect ())
                {
                    event_record.addCategory (OperationalIssue.getInstance ());
                }
                recordEvent (event_record);
                
                if ((!was_destination_connected) && is_destination_connected)
                {
                    Action action = driver.processInterchangeConnected (interchange_proxy, destination_id);
                    action = processOnNidPipelineConnectedToRemote (action);
                    
                    performAction (action);
                }                
            }
            
            // send pending messages now that the on demand connection is up
            if (conn.isConnectOnDemand () && conn.isOutgoing ())
            {
                // An outgoing on-demand connection sends its pending queue as soon as it comes up
                // and then starts the inactivity timer, whose expiry closes it again.
                SendQueue send_queue = conn.getSendQueue ();
                send_queue.sendAllTo (conn);
                conn.startInactivityTimer ();
            }
        }
        catch (Throwable e)
        {
            logEventNotProcessed (event, e);
        }
        finally 
        { 
            updateConnectionStatus (); 
        }
    }
    
    private Action processOnNidPipelineConnectedToRemote (Action driver_action)
            throws Exception
    {
        // Without a pipeline the driver's action is returned untranslated; with one, the driver
        // and pipeline actions are translated and merged.
        if (integration_driver_manager != null && integration_driver_manager.hasPipeline ())
        {
            Action pipeline_action = integration_driver_manager.processConnectedToRemote (new InterchangeIntegrationEnvironment (this));

            ActionTranslator translator = new ActionTranslator ();
            driver_action = translator.translateAction (driver_action, false);
            translator = new ActionTranslator ();
            pipeline_action = translator.translateAction (pipeline_action, true);

            return IntegrationDriverManager.mergeActions (driver_action, pipeline_action);

        }
        return driver_action;
    }
        
    private void processConnectedToTranmgr (Sap.ConnectEvent event)
    {
        try
        {
            // trace 
            recordEvent (new NodeConnectedToTranmgr (new AContext[] { new SapContext (event.sap), new EndpointContext (event.endpoint) }));
            
            // close any open connections
            boolean is_new_connection = false;
            // Only one endpoint per transaction-manager SAP is kept. A second connection replaces
            // and closes the first, and is then reported as too many connections without the
            // driver being told.
            if (event.sap == source_node_sap) 
            { 
                if (source_node_endpoint == null)
                {
                    is_new_connection = true;
                }
                else
                {
                    source_node_endpoint.close (); 
                }
                
                source_node_endpoint = event.endpoint;
            }
            else if (event.sap == sink_node_sap)
            { 
                if (sink_node_endpoint == null)
                {
                    is_new_connection = true;
                }
                else
                {
                    sink_node_endpoint.close (); 
                }
                
                sink_node_endpoint = event.endpoint;
            }
            
            if (is_new_connection)
            {
                // The driver is told only when every configured side is connected; with both a
                // source and a sink SAP, the connection of the second side triggers it.
                if (interchange_proxy.isConnectedToTranmgr ())
                {
                    Action action = driver.processTranmgrConnected (interchange_proxy);
                    if (integration_driver_manager != null && integration_driver_manager.hasPipeline ()) 
                    {
                        // The pipeline callback runs for each side the interchange has, and the
                        // two results are merged before the driver's action is merged in.
                        Action source_pipeline_action = null;

                        if (interchange_proxy.isSourceNode ())
                        {
                            source_pipeline_action = integration_driver_manager.processConnectedToTranmgrSourceNode (new InterchangeIntegrationEnvironment (this));
                        }

                        Action sink_pipeline_action = null;

                        if (interchange_proxy.isSinkNode ())
                        {
                            sink_pipeline_action = integration_driver_manager.processConnectedToTranmgrSinkNode (new InterchangeIntegrationEnvironment (this));
                        }

                        Action pipeline_action = null;

                        if (source_pipeline_action != null && sink_pipeline_action != null)
                        {
                            pipeline_action = IntegrationDriverManager.mergeActions (source_pipeline_action, sink_pipeline_action);
                        }
                        else if (source_pipeline_action != null)
                        {
                            pipeline_action = source_pipeline_action;
                        }
                        else if (sink_pipeline_action != null)
                        {
                            pipeline_action = sink_pipeline_action;
                        }

                        ActionTranslator translator = new ActionTranslator ();
                        action = translator.translateAction (action, false);

                        translator = new ActionTranslator ();
                        pipeline_action = translator.translateAction (pipeline_action, true);

                        action = IntegrationDriverManager.mergeActions (action, pipeline_action);
                    }
                    performAction (action);
                    
                    // Remote SAPs and connections are brought up after the driver's action has
                    // been performed, unless the interchange was closed by command.
                    if (!interchange_is_closed)
                    {
                        connectToRemoteNode ();
                    }
                }
            }
            else
            {
                recordEvent (new NodeTooManyTranmgrConnections ());
            }
        }
        catch (Throwable e)
        {
            logEventNotProcessed (event, e);
        }
        finally
        { 
            updateConnectionStatus (); 
        }
    }

    // data callbacks
    protected void processDataEventFromRemoteNode (Sap.DataEvent event)
        throws Exception
    {
        IMessage msg = null;
        String msg_type = null;
        Action action = null;
        String remote_connection_address = null;
        try
        {
            // setup remote connection address
            remote_connection_address = event.endpoint.getRemoteAddress ();
            // The sender's address is stored on the thread and passed on, so that under the
            // respond-on-same-connection strategy the resulting messages can be routed back to it.
            setRemoteConnectionAddressOnThread (remote_connection_address);
           
            // trace (if supported)
            msg = driver.newMsg (event.data);
            msg_type = driver.getMsgType (msg);
            // Advanced traceable messages provide their own event data; otherwise
            // ITraceableMessage data or the raw bytes are recorded.
            if (msg instanceof IAdvancedTraceableMessage)
            {
                IAdvancedTraceableMessage traceable_msg = (IAdvancedTraceableMessage)msg;
                NodeMessageFromRemote event_record = new NodeMessageFromRemote (new AContext[] 
                { 
                    new MessageContext (msg_type), 
                    new EndpointContext (event.endpoint), 
                    getSapContext (event.sap) 
                }, new Object[] 
                { 
                    msg
                });
                event_record.setData (traceable_msg.getBinaryEventData ());
                recordEvent (event_record);
            }
            else
            {
                byte[] binary_data; 
                if (msg instanceof ITraceableMessage) 
                {
                    binary_data = ((ITraceableMessage)msg).getBinaryData ();
                }
                else
                {
                    binary_data = event.data;
                }
                
                recordEvent (new NodeMessageFromRemote (new AContext[] 
                { 
                    new MessageContext (msg_type), 
                    new EndpointContext (event.endpoint), 
                    getSapContext (event.sap) 
                }, new Object[] 
                { 
                    msg
                }, binary_data));
            }
            
            // update inactivity timer
            RemoteConnection conn = dict_conn.get (event.endpoint);
            // Any data received on an on-demand connection restarts its inactivity timer.
            if (conn != null && conn.isConnectOnDemand ())
            {
                conn.startInactivityTimer ();
            }
            
            // post the data to the driver
            action = processMsgFromRemote (event, msg);
            // A null action means the message is unsupported; the thrown exception is handled
            // below like a parse failure.
            if (action == null) 
            {
                // unable to handle message
                throw new XNodeUnsupportedMsgFromRemote (name);
            }

            performAction (action, remote_connection_address);
        }
        catch (Throwable e)
        {
            // Failures go to the driver, which may return an action for them. With no action the
            // event is logged; an exception from performing the action propagates to the caller.
            action = driver.processInvalidMsgFromInterchange (interchange_proxy, event.data, e);
            if (action == null)
            {
                logDataEventFromRemoteNodeNotProcessed (event, event.data, e);
            }
            else
            {
                if (integration_driver_manager != null && integration_driver_manager.hasPipeline ()) 
                {      
                    ActionTranslator translator = new ActionTranslator ();

                    action = translator.translateAction (action, false);
                }
                performAction (action, remote_connection_address);
            }
        }
        finally 
        { 
            updateConnectionStatus (); 
        }
    }

    protected Action processMsgFromRemote (Sap.DataEvent event, IMessage msg) 
        throws Exception 
    {
        // While queue regulation is active, the driver may choose to drop the message. An empty
        // Action is returned so the caller treats the message as handled.
        if (shouldDiscardMsgFromRemote (msg))
        {
            return new Action ();
        }
        
        // set destination id on incoming message
        if (msg instanceof IDestinationSpecifyingMessage)
        {
            // access the configuration to get the destination ID
            NodeSapConfiguration sap_config = saps_config.get (event.sap.getDescription ());
            String destination_id = null;
            if (sap_config != null)
            {
                destination_id = sap_config.getDestinationId ();
            }
            ((IDestinationSpecifyingMessage)msg).setDestinationId (destination_id);
        }
        
        Action action = driver.processMsgFromRemote (interchange_proxy, msg);
        if (integration_driver_manager != null && integration_driver_manager.hasPipeline ()) 
        {      
            ActionTranslator translator = new ActionTranslator ();
            return translator.translateAction (action, false);
        }
        else
        {
            return action;
        }
    }
    
    protected void processDataEventFromTranmgr (Sap.DataEvent event) 
        throws Exception 
    {
        Iso8583Post msg = new Iso8583Post ();
        Action action = null;
        String remote_connection_address = null;
        try
        {
            // Data that arrives while the transaction-manager side is incomplete, for example when
            // the sink is up and the source is not yet, is refused by closing that endpoint.
            if (!interchange_proxy.isConnectedToTranmgr ())
            {
                // can't do anything without tran mgr
                closeTranmgrConnection (event.endpoint);
                return;
            }

            // parse msg    
            msg.fromMsg (event.data, 0);
            
            // setup remote connection address (private field 41)
            remote_connection_address = msg.getPrivField (41);
            setRemoteConnectionAddressOnThread (remote_connection_address);
            
            // trace the message
            NodeMessageFromTranmgr event_record = new NodeMessageFromTranmgr (new AContext[] 
            {
                new MessageContext (msg.getMsgType ()), 
                new EndpointContext (event.endpoint), 
                new SapContext (event.sap) 
            }, new Object[] 
            {
                msg
            });
            event_record.setData (msg.getBinaryEventData ());
            recordEvent (event_record);
            
            // Remove the connection address privately used.  This is done here, so the driver can respond directly on the originating connection.
            // Note that the private field is removed after the recorded event is created so that the binary data recorded remains the same as before
            msg.clearPrivField (41);
            
            // respond to requests ourselves while not signed on
            int msg_type = msg.getMsgType ();
            // While not signed on, requests are answered here with an offline response and never
            // reach the driver; messages that are not requests still go on.
            if (Iso8583.MsgType.isRequest (msg_type) && (!isSignedOn ())) 
            {
                handleTranmgrRequestNotSignedOn (msg);
                return;
            }

            // post the data to the driver
            action = processMsgFromTranmgr (event, msg);
            if (action == null) 
            {
                // unable to handle message
                throw new XNodeUnsupportedMsgFromTranmgr ();
            }
            
            // The cause records the original message and whether it arrived on the source
            // endpoint. getAllPendingSinkTransSnapshot later uses this to answer queued sink
            // requests.
            action.setCause (new MessageFromTransactionManager (msg, (event.endpoint == source_node_endpoint)));
            performAction (action, remote_connection_address);
        }
        catch (Throwable e)
        {
            action = driver.processInvalidMsgFromTranmgr (interchange_proxy, event.data, e);
            if (action == null)
            {
                logDataEventFromTranmgrNotProcessed (event, event.data, e);
            }
            else
            {
                if (integration_driver_manager != null && integration_driver_manager.hasPipeline ()) 
                {
                    ActionTranslator translator = new ActionTranslator ();

                    action = translator.translateAction (action, false);
                }
                // The same cause is attached to the driver's error action, so its queued messages
                // are treated the same way.
                action.setCause (new MessageFromTransactionManager (msg, (event.endpoint == source_node_endpoint)));
                performAction (action, remote_connection_address);
            }
        }
    }

    protected Action processMsgFromTranmgr (Sap.DataEvent event, Iso8583Post msg) 
            throws Exception 
    {
        if (shouldDiscardMsgFromTranMgr (msg))
        {
            return new Action ();
        }
        
        // With a pipeline, the message goes to the source or sink pipeline according to the SAP it
        // arrived on, and the driver is not called directly. The ActionTranslator hands messages
        // bound for the remote side to the driver.
        if (integration_driver_manager != null && integration_driver_manager.hasPipeline ()) 
        {
            Action action = null;
            
            if (isSinkNodeDataEvent (event))
            {
                action = integration_driver_manager.processMsgFromTranMgrSinkNode (msg, new InterchangeIntegrationEnvironment (this));
            }
            else if (isSourceNodeDataEvent (event))
            {
                action = integration_driver_manager.processMsgFromTranMgrSourceNode (msg, new InterchangeIntegrationEnvironment (this));
            }
            else
            {
                throw new XSoftwareFailure ("Unable to determine origin for message from Transaction Manager");                
            }
            
            ActionTranslator translator = new ActionTranslator ();

            return translator.translateAction (action, true);
        }
        else
        {
            return driver.processMsgFromTranmgr (interchange_proxy, msg);
        }
    }
    
    
    protected void processTimerExpired (String timer_name, Object echo_data)
        throws Exception
    {
        // Overload for callers without a remote address.
        processTimerExpired (timer_name, echo_data, null);
    }
    
    private void processTimerExpired (String timer_name, Object echo_data, String remote_connection_address)
        throws Exception
    {
        Action action = null;

        // Timers whose echo data the pipeline recognises go to the pipeline; all others go to
        // driver.processTimeout.
        if (integration_driver_manager != null && integration_driver_manager.hasPipeline () && integration_driver_manager.isIntegrationDriverTimer (echo_data)) 
        {
            action = integration_driver_manager.processTimerExpired (timer_name, echo_data, new InterchangeIntegrationEnvironment (this));

            ActionTranslator translator = new ActionTranslator ();

            action = translator.translateAction (action, true);
        }
        else
        {
            action = driver.processTimeout (interchange_proxy, timer_name, echo_data);

            if (integration_driver_manager != null && integration_driver_manager.hasPipeline ()) 
            {
                ActionTranslator translator = new ActionTranslator ();
                action = translator.translateAction (action, false);
            }
        }
        
        performAction (action, remote_connection_address);
    }    

    // utility functions
    protected Iso8583Post getOfflineRspToTranmgr (Iso8583Post msg)
        throws XBelvidor
    {
        // Returns the message unchanged. handleTranmgrRequestNotSignedOn calls the driver's hook
        // of the same name instead.
        return msg;
    }
    
    protected void closeTranmgrConnection (IEndpoint ep)
    {
        // close the connection and forget the endpoint
        ep.close ();
        // Clearing the matching field marks that side as disconnected in isConnectedToTranmgr.
        if (ep == source_node_endpoint)
        {
            source_node_endpoint = null;
        }
        if (ep == sink_node_endpoint)
        {
            sink_node_endpoint = null;
        }
    }

    protected void handleTranmgrRequestNotSignedOn (Iso8583Post msg) 
        throws Exception 
    {
        // this message is not signed on yet
        int new_msg_type = Iso8583.MsgType.getResponse (msg.getMsgType ()); 
        // Turns the request into its response in place: response message type, field 39, field 66
        // for two response types, a new auth profile and two private fields cleared. The driver
        // and then the pipeline may adjust it before it is sent without a remote address.
        msg.putMsgType (new_msg_type);

        // put a generic response code
        msg.putField (39, "91");

        // field 66 is set for these response message types
        if (new_msg_type == 1328
         || new_msg_type == 1330) 
        {
            msg.putField (66, "3");
        }

        AuthProfile auth_profile = new AuthProfile ("A", "0");
        msg.putAuthProfile (auth_profile);
        msg.clearPrivField (22);
        msg.clearPrivField (25);

        // give driver a chance to alter message
        msg = driver.getOfflineRspToTranmgr (interchange_proxy, msg);
        if (integration_driver_manager != null && integration_driver_manager.hasPipeline ())   
        {
            msg = integration_driver_manager.getOfflineRspToTranmgr(interchange_proxy, new InterchangeIntegrationEnvironment (this), msg);
        }

        // send the response to Post
        sendToTranmgr (msg, null);
    }

    // remote event callbacks
    private void processDisconnectedFromRemoteNode (Sap.DisconnectEvent event)
    {
        String destination_id = null;
        try
        {            
            // objects used to hold synchronized data values
            // ----------------------------------------------
            List<Iso8583Post> on_demand_send_queue_snapshot = null;
            RemoteConnection conn;
            
            boolean connect_attempt_failed;
            boolean was_globally_connected;
            boolean was_destination_connected;
            
            boolean is_globally_connected;
            boolean is_destination_connected;
            
            synchronized (this)
            {
                // NOTE:
                // -----
                // Try to do everything within the synchronized block but if some methods 
                // require a call after the sync block, do that too.  Sometimes some methods
                // cannot be called within a sync block because they can call back into the 
                // interchange via another API such as processing a command.
                //
                // call as necessary after this block
                
                // access the configuration to get the destination ID
                NodeSapConfiguration sap_config = saps_config.get (event.sap.getDescription ());
                if (sap_config != null)
                {
                    destination_id = sap_config.getDestinationId ();
                }

                conn = getRemoteConnection (event.endpoint);
                // An endpoint no longer in dict_conn was already removed, so the event is ignored.
                if (conn == null)
                {
                    // unknown connection - nothing to do
                    return; 
                }

                // a connection that never got connected is a failed connect attempt
                connect_attempt_failed = !conn.isConnected ();
                
                // remember the connection state before the disconnect
                was_globally_connected = isConnectedToRemoteNode ();
                was_destination_connected = isConnectedToRemoteNode (destination_id);
                
                // The endpoint leaves dict_conn before the connection state changes, lowering the
                // active count once.
                dict_conn.remove (event.endpoint);
                if (conn.isClientConnection ()) // client conn
                {
                    if (conn.isConnectOnDemand ()) // connect only when required
                    {
                        if (!conn.isConnected ())
                        {
                            // the remote host could not be reached -> get the messages currently on the send
                            // queue so that they can be answered after the sync block
                            SendQueue send_queue = conn.getSendQueue ();
                            synchronized (send_queue) 
                            {
                                // The snapshot holds only the transaction-manager messages of
                                // sink-side entries. They are answered after the lock is released,
                                // because handleTranmgrRequestNotSignedOn calls the driver and
                                // sends.
                                on_demand_send_queue_snapshot = send_queue.getAllPendingSinkTransSnapshot ();

                                // close the connection (this will clear the send queue)
                                conn.close ();
                            }
                        }
                        else
                        {
                            // connection was up -> return to waiting for connection
                            conn.close ();
                        }
                    }
                    else if (!connect_attempt_failed) // remote host has disconnected -> reset 
                    {                                  // the back off/retry to the initial retry value
                        // A permanent client that had been connected is retried after
                        // FIRST_RECONNECT_DELAY (5000 ms by default), or at once when that is 0 or
                        // less. A failed connect attempt waits the longer RECONNECT_TIMEOUT (30000
                        // ms by default).
                        if (FIRST_RECONNECT_DELAY <= 0)
                        {
                            activateConnection (conn);
                        }
                        else
                        {
                            conn.startReconnectTimer (FIRST_RECONNECT_DELAY);
                        }
                    }
                    else
                    {
                        conn.startReconnectTimer (RECONNECT_TIMEOUT);
                    }
                }
                else // server conn -> forget about the connection
                {
                    // A connection accepted on a server SAP is dropped from remote_conns entirely.
                    remote_conns.remove (conn);
                }
                conn.setDisconnected (event.exception);
                
                is_globally_connected = isConnectedToRemoteNode ();
                is_destination_connected = isConnectedToRemoteNode (destination_id);
            } // nothing within this sync block now!
            
            // answer pending sink requests as not signed on
            if (on_demand_send_queue_snapshot != null)
            {
                for (Iso8583Post msg_from_tranmgr : on_demand_send_queue_snapshot)
                {
                    handleTranmgrRequestNotSignedOn (msg_from_tranmgr);
                }
            }

            // handle the other callbacks (must be done after sync block)
            if (was_globally_connected && (!is_globally_connected))
            {
                // Losing the last full connection takes precedence over the per-connection logging
                // below.
                handleStateChangeToDisconnectedFromRemote (conn, event, destination_id);
            }
            else if (!connect_attempt_failed) // just a normal disconnection event
            {
                // Summary lines, for example with destinations A and B: "A = 1 of 2" and "B = 0 of
                // 1", one per line. A null destination prints as "default". Without labelled SAPs
                // a single default line counts every connection.
                StringBuffer conn_details = new StringBuffer ();
                if (!has_labled_saps)
                {
                    conn_details.append ("\ndefault = " + 
                                         countActiveConnectionsToRemoteNode (null) + 
                                         " of " + 
                                         remote_conns.size ());
                }
                else
                {
                    for (NodeSapConfiguration node_sap_config : saps_config.values ())
                    {
                        String sap_destination_id = node_sap_config.getDestinationId ();
                        
                        List<RemoteConnection> remote_conns_per_dest = remote_conns.getRemoteConnsForDestination (sap_destination_id);
                        int nr_remote_conns_per_dest = 0;
                        
                        if (remote_conns_per_dest != null)
                        {
                            nr_remote_conns_per_dest = remote_conns_per_dest.size ();
                        }
                        
                        int nr_active_conns = countActiveConnectionsToRemoteNode (sap_destination_id);
                        
                        if (sap_destination_id == null)
                        {
                            conn_details.append ("\ndefault = " + 
                                                 nr_active_conns + 
                                                 " of " + 
                                                 nr_remote_conns_per_dest);
                        }
                        else
                        {
                            conn_details.append ("\n" + 
                                                 sap_destination_id + 
                                                 " = " + 
                                                 nr_active_conns + 
                                                 " of " + 
                                                 nr_remote_conns_per_dest);
                        }
                    }
                }
                
                // When the destination has no live connection left, an error event names the
                // destination. Otherwise a warning or a plain event is logged, depending on the
                // log option. The reason detail (slot 3, or slot 2 for the other two) is replaced
                // by the exception message, or its class name when the message is null.
                if (countActiveConnectionsToRemoteNode (destination_id) == 0)
                {
                    NodeDestinationConnectionTerminatedError event_record = new NodeDestinationConnectionTerminatedError (new AContext[] 
                    { 
                        getSapContext (event.sap), 
                        new EndpointContext (event.endpoint) 
                    }, new String[]
                    {
                        destination_id,
                        String.valueOf (dict_conn.size ()), 
                        conn_details.toString (),
                        "Normal disconnect initiated by remote entity."
                    });
                    if (event.exception != null)
                    {
                        String msg = event.exception.getMessage ();
                        if (msg == null)
                        {
                            msg = event.exception.getClass ().getName ();
                        }
                        event_record.setDetail (3, msg);
                        event_record.addContext (new ExceptionContext (event.exception));
                    }
                    
                    recordEvent (event_record);
                }
                else if (shouldLogSupportEventsOnRemoteConnectOrDisconnect ())
                {
                    AEventRecord event_record = new NodeConnectionTerminatedWarning (new AContext[] 
                    { 
                        new EndpointContext (event.endpoint), 
                        getSapContext (event.sap) 
                    }, new String[]
                    {
                        String.valueOf (dict_conn.size ()), 
                        conn_details.toString (),
                        "Normal disconnect initiated by remote entity."
                    });
                    if (event.exception != null)
                    {
                        String msg = event.exception.getMessage ();
                        if (msg == null)
                        {
                            msg = event.exception.getClass ().getName ();
                        }
                        event_record.setDetail (2, msg);
                        event_record.addContext (new ExceptionContext (event.exception));
                    }
                    
                    recordEvent (event_record);
                }
                else
                {
                    AEventRecord event_record = new NodeConnectionTerminated (new AContext[] 
                    { 
                        getSapContext (event.sap), 
                        new EndpointContext (event.endpoint) 
                    }, new String[]
                    {
                        String.valueOf (dict_conn.size ()), 
                        conn_details.toString (),
                        "Normal disconnect initiated by remote entity."
                    });
                    if (event.exception != null)
                    {
                        String msg = event.exception.getMessage ();
                        if (msg == null)
                        {
                            msg = event.exception.getClass ().getName ();
                        }
                        event_record.setDetail (2, msg);
                        event_record.addContext (new ExceptionContext (event.exception));
                    }
                    
                    recordEvent (event_record);
                }
                
                // The driver hears about a destination only when it goes from connected to not
                // connected. Because on-demand connections keep a destination counted as
                // connected, such destinations do not trigger this.
                if (was_destination_connected && (!is_destination_connected))
                {
                    // last connection to destination disconnected -> notify driver
                    Action action = driver.processInterchangeDisconnected (interchange_proxy, destination_id);
                    action = processOnNidPipelineDisconnectedFromRemote (action);
                    performAction (action);
                }
            }
            else
            {
                // A connection that never came up is logged as a failed attempt.
                AEventRecord event_record = new NodeConnectAttemptFailed (new AContext[] 
                {
                    new InterchangeContext (getName ()),
                    new EndpointContext (event.endpoint)
                });
                event_record.setDetail (0, String.valueOf (dict_conn.size ()));
                if (event.exception != null)
                {
                    event_record.addContext (new ExceptionContext (event.exception));
                }
                
                recordEvent (event_record);
            }
        }
        catch (Throwable e)
        {
            logEventNotProcessed (event, e);
        }
        finally
        {
            updateConnectionStatus ();
        }
    }
    
    private Action processOnNidPipelineDisconnectedFromRemote (Action driver_action)
            throws Exception
    {
        if (integration_driver_manager != null && integration_driver_manager.hasPipeline ())
        {
            Action pipeline_action = null;
            pipeline_action = integration_driver_manager.processDisconnectedFromRemote (new InterchangeIntegrationEnvironment (this));

            ActionTranslator translator = new ActionTranslator ();
            driver_action = translator.translateAction (driver_action, false);

            translator = new ActionTranslator ();
            pipeline_action = translator.translateAction (pipeline_action, true);

            return IntegrationDriverManager.mergeActions (driver_action, pipeline_action);
        }

        return driver_action;
    }
        
    private void handleStateChangeToDisconnectedFromRemote (RemoteConnection conn, Sap.DisconnectEvent event, String destination_id)
            throws Exception
    {
        // note: this method could be called as the result of a remote disconnection or due to a resync (which involves disconnection)
        
        // check the correctness of param combination
        if (conn != null && (event == null))
        {
            // conn is null for a resync, which logs an interchange-initiated disconnect. With a
            // conn the remote end caused the disconnect, and the event supplies its SAP and
            // endpoint. In both cases the driver is told last through
            // processLastDisconnectFromRemote.
            throw new XInvalidInput ("event may not be null if conn is non-null");
        }
        
        // entity that shutdown the connection
        boolean initiated_by_remote = (conn != null);
        
        // report shutdown
        if (initiated_by_remote)
        {
            if (!conn.isConnectOnDemand ()) // not reported when last on demand connection closed
            {
                AEventRecord event_record = new NodeDisconnected (new AContext[]
                { 
                    getSapContext (event.sap), 
                    new EndpointContext (event.endpoint) 
                }, new String[]
                {
                    "Normal disconnect initiated by remote entity.", 
                    String.valueOf (dict_conn.size ()),  
                    "the remote entity"
                });
                if (event.exception != null)
                {
                    event_record.setDetail (0, event.exception.getMessage ());
                    event_record.addContext (new ExceptionContext (event.exception));
                }
                
                recordEvent (event_record);
            }
        }
        else
        {
            recordEvent (new NodeInitiatedDisconnect (new String[] { "RESYNC" }));
        }

        // notify driver
        Action action = driver.processLastDisconnectFromRemote (interchange_proxy, destination_id);
        action = processOnNidPipelineDisconnectedFromRemote (action);
        performAction (action);
    }
    
    private void processDisconnectedFromTranmgr (Sap.DisconnectEvent event)
    {
        // Handles a null event from resync, or the loss of the current source or sink endpoint.
        // Disconnects of any other endpoint, such as one already replaced by a newer connection,
        // are only logged as unexpected.
        if (event == null || (event.endpoint == source_node_endpoint || event.endpoint == sink_node_endpoint))
        {
            boolean was_connected = interchange_proxy.isConnectedToTranmgr ();
            
            try
            {
                try
                {
                    // check if there was an error
                    ExceptionContext exception_context = null;
                    
                    // With a null event both contexts stay null.
                    AContext[] event_contexts = new AContext[2];
                    if (event != null)
                    {
                        // zero the appropriate endpoint
                        if (event.endpoint == source_node_endpoint)
                        {
                            source_node_endpoint = null;
                        }
                        else if (event.endpoint == sink_node_endpoint)
                        {
                            sink_node_endpoint = null;
                        }
                        
                        event_contexts[0] = new SapContext (event.sap);
                        event_contexts[1] = new EndpointContext (event.endpoint);
                        if (event.exception != null)
                        {
                            exception_context = new ExceptionContext (event.exception);
                        }
                    }
                    AEventRecord event_record = new NodeDisconnectedFromTranmgr (event_contexts);
                    if (exception_context != null)
                    {
                        event_record.addContext (exception_context);
                    }
                    // The event is logged before the remote side is dropped.
                    recordEvent (event_record);
                    
                    // kill off other connections as soon as source is gone, no point in taking any more messages
                    if (!interchange_proxy.isConnectedToTranmgr ())
                    {
                        // Losing either side drops all remote connections, because
                        // isConnectedToTranmgr requires every configured side.
                        disconnectFromRemoteNode ();
                    }
                }
                catch (Throwable e)
                {
                    logEventNotProcessed (event, e);
                }
    
                // Driver and pipelines are notified only on the transition from connected to
                // disconnected. Logging and notification have separate catch blocks, so a failure
                // in one does not stop the other.
                if (was_connected && (!interchange_proxy.isConnectedToTranmgr ()))
                {
                    try
                    {
                        // notify driver
                        Action action = driver.processTranmgrDisconnected (interchange_proxy);
                        if (integration_driver_manager != null && integration_driver_manager.hasPipeline ()) 
                        {
                            Action source_pipeline_action = null;
                            if (interchange_proxy.isSourceNode ())
                            {
                                source_pipeline_action = integration_driver_manager.processDisconnectedFromTranmgrSourceNode (new InterchangeIntegrationEnvironment (this));
                            }

                            Action sink_pipeline_action = null;
                            if (interchange_proxy.isSinkNode ())
                            {
                                sink_pipeline_action = integration_driver_manager.processDisconnectedFromTranmgrSinkNode (new InterchangeIntegrationEnvironment (this));
                            }

                            Action pipeline_action = null;

                            if (source_pipeline_action != null && sink_pipeline_action != null)
                            {
                                pipeline_action = IntegrationDriverManager.mergeActions (source_pipeline_action, sink_pipeline_action);
                            }
                            else if (source_pipeline_action != null)
                            {
                                pipeline_action = source_pipeline_action;
                            }
                            else if (sink_pipeline_action != null)
                            {
                                pipeline_action = sink_pipeline_action;
                            }

                            ActionTranslator translator = new ActionTranslator ();

                            action = translator.translateAction (action, false);

                            translator = new ActionTranslator ();

                            pipeline_action = translator.translateAction (pipeline_action, true);

                            action = IntegrationDriverManager.mergeActions (action, pipeline_action);
                        }
                        
                        performAction (action);
                    }
                    catch (Throwable e)
                    {
                        logEventNotProcessed (event, e);
                    }
                }
            }
            finally
            {
                updateConnectionStatus ();
            }           
        }
        else
        {
            // must have been redundant connection
            AEventRecord event_record = new NodeUnexpectedDisconnectionOnTranMgrSAP (new AContext[]
            {   
                getAsContext (),
                new SapContext (event.sap), 
                new EndpointContext (event.endpoint) 
            });
            if (event.exception != null)
            {
                event_record.addContext (new ExceptionContext (event.exception));
            }
            recordEvent (event_record);
        }
    }
    
    // utility functions
    private synchronized void sendToRemote (IMessage msg_obj, MessageFromTransactionManager msg_from_tranmgr, String remote_connection_address) 
        throws XBelvidor 
    {
        byte[] msg = null;
        String destination_selection = null;
        // The message is serialised before any check, so the bytes are ready for tracing, discard
        // events and sending.
        msg = msg_obj.toMsg ();

        // do nothing if there are no connections
        if (remote_conns.size () == 0) 
        {
            return;
        }

        // choose the connection to send to based on Round-Robin with priorities
        RemoteConnection conn = null;
        // Step 1 applies with the respond-on-same-connection strategy and a known address. The
        // first connection matching the address is chosen: a live one by its current address, an
        // on-demand one by its last or configured address. A match that cannot send ends the
        // search.
        if (shouldRespondOnSameRemoteConnectionAsRequest () && (remote_connection_address != null)) // always try respond on same connection as request when applicable
        {
            destination_selection = DestinationSelection.ORIGINATING_REMOTE_CONNECTION;
            String unavailable_reason = "not connected";
            for (RemoteConnection remote_conn : remote_conns.getAll ())
            {
                boolean matches = ((remote_conn.isConnected ()) && (remote_connection_address.equals (remote_conn.getRemoteAddress ())));
                if (!matches)
                {
                    matches = (remote_conn.isConnectOnDemand () && 
                              (remote_connection_address.equals (remote_conn.getLastRemoteAddress ()) || 
                               remote_connection_address.equals (remote_conn.address)));
                }
                
                if (matches)
                {
                    if (remote_conn.isOutgoing ()) // ensure the connection is usable
                    {
                        conn = remote_conn;
                    }
                    else
                    {
                        unavailable_reason = "not configured as an outgoing or dual connection";
                    }
                    break;
                }
            }
            
            // No usable match: the message is dropped with an event when discarding is on (the
            // default); otherwise selection falls through to round-robin.
            if (conn == null)
            {
                if (DISCARD_MSGS_IF_REMOTE_UNAVAILABLE)
                {
                    String msg_type = driver.getMsgType (msg_obj);
                    NodeMessageToRemoteDiscarded event_record = new NodeMessageToRemoteDiscarded (new AContext[] 
                    {
                        new MessageContext (msg_type)
                    }, new Object[]
                    {
                        remote_connection_address,
                        unavailable_reason,
                        msg_obj
                    });
                    
                    // append binary event data
                    appendMsgBinaryDataToEvent (event_record, msg_obj, msg);
                    
                    recordEvent (event_record);
                    return;
                }
            }
            else if (conn.isConnectOnDemand ()) // queue behind the pending messages for this connection
            {
                // A matched on-demand connection with messages already waiting gets the new one at
                // the end of its queue, keeping the order.
                SendQueue send_queue = conn.getSendQueue ();
                if (!send_queue.isEmpty ())
                {
                    send_queue.append (new PendingMessageToRemote (msg_obj, msg_from_tranmgr, destination_selection));
                    return;
                }
            }
        }
        
        // Step 2, when no connection has been chosen yet. Messages without a destination interface
        // use ANY_DESTINATION.
        if (conn == null)
        {
            String destination_id = null; 
            if (msg_obj instanceof IDestinationSpecifyingMessage)
            {
                destination_id = ((IDestinationSpecifyingMessage)msg_obj).getDestinationId ();
            }
            else
            {
                destination_id = DestinationIds.ANY_DESTINATION;
            }
            
            synchronized (default_send_queue) 
            {
                // If an on-demand connection is already filling the default queue and the
                // destination is ANY or the same as the queue's, the message joins that queue
                // instead of starting another connection.
                if (default_send_queue != INITIAL_DEFAULT_SEND_QUEUE && (!default_send_queue.isEmpty ()))
                {
                    // first see if there is a connection already on the way up
                    // there is no good reason for more than one remote connection per destination
                    if (DestinationIds.ANY_DESTINATION.equals (destination_id) || 
                        Compare.areEqualObjects (destination_id, default_send_queue.getDestinationId ()))
                    {
                        default_send_queue.append (new PendingMessageToRemote (msg_obj, msg_from_tranmgr, DestinationSelection.DEFAULT_ON_DEMAND_SEND_QUEUE));
                        return;
                    }
                }
            }
            
            // The selection text is used only for tracing.
            destination_selection = DestinationSelection.ROUND_ROBIN;
            if (shouldRespondOnSameRemoteConnectionAsRequest ())
            {
                if (!DestinationIds.ANY_DESTINATION.equals (destination_id))
                {
                    destination_selection = String.format (DestinationSelection.MSG_DESTINATION_ID_ROUND_ROBIN_FALLBACK, destination_id);
                }
                else
                {
                    destination_selection = DestinationSelection.ROUND_ROBIN_FALLBACK;
                }
                
            }
            else if (!DestinationIds.ANY_DESTINATION.equals (destination_id))
            {
                destination_selection = String.format (DestinationSelection.MSG_DESTINATION_ID_ROUND_ROBIN, destination_id);
            }
            
            // get the connections for the destination
            List<RemoteConnection> destination_remote_conns = remote_conns.getRemoteConnsForDestination (destination_id);
    
            int nr_conns = 0;
            if (destination_remote_conns != null)
            {
                nr_conns = destination_remote_conns.size ();
            }
            
            // No connections for the destination: the message is dropped with an event that gives
            // the reason.
            if (nr_conns == 0)
            {
                String msg_type = driver.getMsgType (msg_obj);
                
                String discardReason = null;
                if (destination_id == null)
                {
                    discardReason = "No Node SAPs configured for messages without a specified destination.";
                }
                else
                {
                    discardReason = "Unknown message destination '" + destination_id + "'.";
                }
                NodeSAPDestinationIdUnknown event_record = new NodeSAPDestinationIdUnknown (new AContext[] { new MessageContext (msg_type) }, new Object[] { discardReason, msg_obj });
                
                // append binary event data
                appendMsgBinaryDataToEvent (event_record, msg_obj, msg);
                
                recordEvent (event_record);
                return;
            }
            
            // find id of next best source
            // ---------------------------
            // 1) find the biggest highest priority remote connection
            // 2) take the highest connection before the last utilized one of equal priority
            // 3) if we wrap around without finding the last one, just return the biggest highest priority remote conn
            int priority = -1;
            
            // Round-robin with priorities. The scan starts after the last used index (at it for
            // on-demand), visits every connection once, and keeps the first one with a strictly
            // higher priority that is live or on-demand and can send. Example: priorities 1,2,2
            // and last index 1: the scan visits 2,0,1 and picks 2; next time it visits 0,1,2 and
            // picks 1.
            int last_remote_conn_id = getLastRemoteConnId (destination_id);
            int id;
            
            // If the list has shrunk so the stored index is out of range, scanning starts at 0.
            if (nr_conns <= last_remote_conn_id) // test to handle change in number of connections between requests
            {
                id = 0;
                last_remote_conn_id = 0; // temporary connection ID but it must be a valid connection ID during the iteration
            }
            else
            {
                conn = destination_remote_conns.get (last_remote_conn_id);
                if (conn.isConnectOnDemand ())
                {
                    id = last_remote_conn_id; // specifically not the next one - re-use same if necessary
                }
                else
                {
                    id = (last_remote_conn_id + 1) % nr_conns;
                }
            }
            
            for (int i = 1; i <= nr_conns; ++ i)
            {
                conn = destination_remote_conns.get (id);
                if (conn.isConnectOnDemand () || conn.isConnected ())
                {
                    // TODO: should be a priority QUEUE if you want to do a proper job
                    if (conn.priority > priority && 
                        conn.isOutgoing ()) // only support connections that are outgoing or dual
                    {
                        priority = conn.priority; // biggest priority
                        last_remote_conn_id = id; // we want the one with id closest to id of last_remote_conn so start at 0 and continue to end
                    }
                }
                id = (id + 1) % nr_conns; // handle wrap around
            }
            
            // If nothing qualified, the starting index is used as it is; the send step below then
            // sends nothing unless that connection is on demand.
            conn = destination_remote_conns.get (last_remote_conn_id);
            // The chosen index is stored per destination for the next call.
            last_remote_conn_ids.put (destination_id, last_remote_conn_id);
        }
        
        // send the data
        if (conn.isConnected () && conn.isOutgoing ()) // only support connections that are outgoing or dual
        {           
            // trace the event
            String msg_type = driver.getMsgType (msg_obj);
            // A live connection that can send delivers at once, traced with an online delivery
            // note.
            NodeMessageToRemote event_record = new NodeMessageToRemote (new AContext[]
            { 
                new MessageContext (msg_type), 
                new EndpointContext (conn.endpoint), 
                new SapContext (conn.sap_name) 
            }, new Object[] 
            { 
                msg_obj, 
                constructDeliveryInfo (destination_selection, DeliveryMode.ONLINE) 
            });
            
            // append binary event data
            appendMsgBinaryDataToEvent (event_record, msg_obj, msg);
            
            recordEvent (event_record);
                
            // send the data to the connection
            conn.send (msg);
    
            // reset the timer
            if (conn.isConnectOnDemand ()) 
            {
                conn.startInactivityTimer ();
            }
        }
        else 
        {
            // Otherwise an on-demand connection queues the message, may take over the default
            // queue, and is activated with a RECONNECT_TIMEOUT guard unless it is already
            // connecting. A down connection that is not on demand gets nothing.
            if (conn.isConnectOnDemand ())
            {
                SendQueue send_queue = conn.getSendQueue ();
                send_queue.append (new PendingMessageToRemote (msg_obj, msg_from_tranmgr, destination_selection));
                
                // update default send queue structure
                synchronized (default_send_queue)
                {
                    // The first queue to start filling becomes the default. If the current default
                    // has emptied, this queue takes over.
                    if (default_send_queue.isEmpty () || default_send_queue == INITIAL_DEFAULT_SEND_QUEUE)
                    {
                        // unable to tell which the last influx of messages is - just choose the first one that is filling up
                        default_send_queue = send_queue;
                    }
                }
    
                if (!conn.isBusyConnecting ())
                {
                    // open the connection
                    activateConnection (conn);
    
                    // set timeout on the connection
                    conn.startReconnectTimer (RECONNECT_TIMEOUT);
                }
            }
        }
    }
    
    private int getLastRemoteConnId(String destination_id)
    {
        Integer last_remote_conn_id = last_remote_conn_ids.get (destination_id);
        // An unknown destination starts at index 0.
        return (last_remote_conn_id != null) ? last_remote_conn_id.intValue () : 0;
    }
    
    private SapContext getSapContext (Sap sap)
    {
        // retrieve the destination ID for the sap
        String sap_desc = sap.getDescription ();
        // Example: SAP "sapA" with destination "X" gives the context "sapA (X)".
        NodeSapConfiguration sap_config = saps_config.get (sap.getDescription ());
        
        if (sap_config != null)
        {
            String destination_id = sap_config.getDestinationId ();
            
            if (destination_id != null)
            {
                sap_desc += " (" + destination_id + ")";
            }
        }
        
        return new SapContext (sap_desc);
    }
    
    // -------------------------------------------------------------- helpers active/active
    private void sendToActiveActivePartner (ActiveActiveMessage msg, String remote_connection_address) 
        throws XBelvidor 
    {
        // Without a link the message is dropped with an event.
        if (active_link == null)
        {
            EventRecorder.recordEvent (new NodeNoActiveActivePartnerForActiveActiveMessage ());
            return;
        }
        
        // NOTE: the onus to use the correct extended data is on the driver implementor.  It is not the responsibility of the SDK.
        
        validateActiveActiveMsg (msg);
        ActiveActiveMessageExtendedData extended_data = msg.getExtendedData ();
        
        // The originating address goes into extended data only under the
        // respond-on-same-connection strategy. Otherwise any such entry is removed, and extended
        // data left empty is unset.
        if (shouldRespondOnSameRemoteConnectionAsRequest () && (remote_connection_address != null)) // always respond on same connection as request
        {
            if (extended_data == null)
            {
                extended_data = new ActiveActiveMessageExtendedData ();
            }
            extended_data.putOriginatingRemoteAddress (remote_connection_address);
            msg.putExtendedData (extended_data);
        }
        else if (extended_data != null)
        {
            // ensure the property is removed
            extended_data.putOriginatingRemoteAddress (null);
            if (extended_data.isEmpty ())
            {
                extended_data = null; // this keeps the extended data field not set 
            }
            msg.putExtendedData (extended_data);
        }
        
        // While the link is down, online messages and all responses are queued as an
        // ActiveActivePartnerNotConnectedEvent, the type that
        // processActiveActivePartnerNotConnectedEvent handles. Only store-and-forward requests are
        // passed to the link while it is down.
        if ((!active_link.isConnected ()) && 
             (!msg.isStoreAndForwardMessage () ||
              msg.isResponseMessage ()))
        {
            App.getQueue ().append (new ActiveActivePartnerNotConnectedEvent (interchange_proxy.getName (), msg));
            return;
        }
        
        try
        {
            // Store-and-forward requests use sendStoreAndForwardRequest; online requests and all
            // responses use sendOnlineRequest.
            if (msg.isStoreAndForwardMessage () && (!msg.isResponseMessage ()))
            {
                active_link.sendStoreAndForwardRequest (msg);
            }
            else
            {
                active_link.sendOnlineRequest (msg);
            }
        }
        catch (Exception e)
        {
            // field 5 holds the message number
            String msg_nr_str = "<unknown>";
            if (msg.isFieldSet (5))
            {
                msg_nr_str = msg.getField (5);
            }
            // Send failures are rethrown with the message description, type and number.
            throw (new XNodeActiveActiveMessageSendFailed (msg.getMessageDesc (), msg.getMessageType (), msg_nr_str, e));
        }
    }

    // -------------------------------------------------------------- helpers tran mgr
    private void sendToTranmgr (Iso8583Post post8583, String remote_connection_address) 
        throws XBelvidor 
    {
        int msg_type = post8583.getMsgType ();
        byte[] msg = null;

        // ensure we either set the connection address (private field 41) or remove it if not required
        if (shouldRespondOnSameRemoteConnectionAsRequest () && (remote_connection_address != null))
        {
            post8583.putPrivField (41, remote_connection_address);
        }
        else
        {
            post8583.clearPrivField (41);
        }
        
        // get the raw message data
        msg = post8583.toMsg ();
        
        Sap chosen_sap;
        IEndpoint chosen_ep;
        // The message type decides the side: source-node types go to the source endpoint, all
        // others to the sink. A missing SAP or endpoint throws with the raw bytes attached.
        if (Iso8583.MsgType.isSourceNodeMsgType (msg_type)) 
        {
            if (!interchange_proxy.isSourceNode ()) 
            {
                throw new XNodeTranmgrSapNotConfigured (name, true, msg);
            }
            
            if (source_node_endpoint == null) 
            {
                throw new XNodeTranmgrUnavailable (name, true, msg);
            }
            
            perf_instance.updateTranMgrDispatchRate (true);
            source_node_endpoint.send (msg);
            chosen_sap = source_node_sap;
            chosen_ep = source_node_endpoint;
        }
        else 
        {
            if (!interchange_proxy.isSinkNode()) 
            {
                throw new XNodeTranmgrSapNotConfigured (name, false, msg);
            }
            
            if (sink_node_endpoint == null) 
            {
                throw new XNodeTranmgrUnavailable (name, false, msg);
            }
            
            perf_instance.updateTranMgrDispatchRate (false);
            sink_node_endpoint.send (msg);
            chosen_sap = sink_node_sap;
            chosen_ep = sink_node_endpoint;
        }

        // trace the message sent to tran mgr
        NodeMessageToTranmgr event_record = new NodeMessageToTranmgr (new AContext[] 
        {
            new MessageContext (msg_type), 
            new EndpointContext (chosen_ep),
            new SapContext (chosen_sap) 
           }, new Object[] 
           { 
            post8583
           });
        // The trace is recorded only after send returns.
        event_record.setData (post8583.getBinaryEventData ());
        recordEvent (event_record);
    }

    // -------------------------------------------------------------- helpers other
    private boolean shouldRespondOnSameRemoteConnectionAsRequest ()
    {
        return should_respond_on_request_remote_conn;
    }
    
    private boolean shouldLogSupportEventsOnRemoteConnectOrDisconnect ()
    {
        return should_log_support_events_on_remote_connect_or_disconnect;
    }

    private void validateActiveActiveMsg (ActiveActiveMessage msg)
    {
        // Field 1 holds the message type; a message without it fails with XSoftwareFailure.
        if (!msg.isFieldSet (1))
        {
            throw new XSoftwareFailure ("The message type (field 1) is not set in the " + 
                                        "following active/active message.  It must always be set:\n" + msg.toString ());
        }
    }

    private ActiveActiveMessage newActiveActiveMsgFromPartner (byte[] msg_data, ActiveActiveMessage msg)
            throws Exception
    {
        // validate the message before handing it to the driver
        validateActiveActiveMsg (msg);
        ActiveActiveMessage aa_msg = driver.newActiveActiveMsgFromPartner (msg_data, msg);
        // A driver that returns null is treated as a software failure.
        if (aa_msg == null)
        {
            throw new XSoftwareFailure ("The newActiveActiveMsgFromPartner method of the " + 
                                        "interchange driver associated with interchange '" + 
                                        name + "' returned a null active/active message.");
        }
        
        return aa_msg;
    }
    
    protected boolean canInterchangeProcessEvents ()
    {
        boolean can_process_events;
        // Reads the flag under its own mutex rather than the interchange lock, so handlers can
        // check it while init or close holds the object lock.
        synchronized (can_process_events_mutex)
        {
            can_process_events = this.can_process_events;
        }
        return can_process_events;
    }

    protected final synchronized void updateConnectionStatus ()
    {
        // Writes signed-on, SAP and remote connection state, then the overall state, each only
        // when it has changed, except that everything is written when more than 60 s have passed
        // since the last forced round. Example: a call at 70000 ms with last_updated 0 forces and
        // sets last_updated to 70000; a call at 100000 writes only changes.
        long current_time = System.currentTimeMillis ();
        boolean force_update = false;
        
        if ((current_time - last_updated) > (60 * 1000))
        {
            force_update = true;
            last_updated = current_time;
        }
        
        updateSignedOnStatus (force_update);
        updateSapConnectionStatus (force_update);
        updateRemoteConnectionStatus (force_update);
        int current_state = getState ();
        if (force_update || current_state != db_connection_status.getState ())
        {
            db_connection_status.setState (current_state);
            
            try
            {
                // A failed write is logged. The cached state was already updated, so the next
                // write happens on the next change or forced round.
                interchange_proxy.updateStatus (current_state, "");
            }
            catch (Exception e)
            {
                EventRecorder.recordEvent (e);
            }
        }
    }
    
    private final synchronized void updateSignedOnStatus (boolean force_update)
    {
        try
        {
            // Both node names are updated; a null name is skipped. An SQL error is logged with the
            // cached value already changed.
            boolean signed_on = driver.isSignedOn (interchange_proxy);
            
            if (force_update || signed_on != db_connection_status.isSignedOn ())
            {
                db_connection_status.setSignedOn (signed_on);
                updateSignedOnStatusForNode (interchange_config.getTranMgrSourceNodeName ());
                updateSignedOnStatusForNode (interchange_config.getTranMgrSinkNodeName ());
            }
        }
        catch (SQLException e)
        {
            EventRecorder.recordEvent (e);
        }
    }
    
    private final synchronized void updateSignedOnStatusForNode (String node_name)
        throws SQLException
    {
        if (node_name == null)
        {
            return;
        }
        
        // Stores 1 for signed on and 0 otherwise.
        String        query = "{call node_update_signed_on_status(?,?)}";
        Connection    cn = null;
        CallableStatement        stmt = null;
        
        try
        {
            cn = JdbcManager.getDefaultConnection ();

            stmt = cn.prepareCall(query);
            
            stmt.setString (1, node_name);
            stmt.setInt (2, db_connection_status.isSignedOn () ? 1 : 0);
            
            stmt.executeUpdate ();
            
            JdbcManager.commit (cn, stmt);
        }
        finally
        {
            JdbcManager.cleanup (cn, stmt);
        }
    }

    private synchronized void updateSapConnectionStatus (boolean force_update)
    {
        try
        {
            // A configured SAP that failed to create reports 0 endpoints. Unknown SAPs read as -1,
            // so the first pass always writes. An SQL error stops the loop for the remaining SAPs.
            for (NodeSapConfiguration node_sap_config : saps_config.values ())
            {
                SapAndFactoryPair sap_fact_pair = dict_saps.get (node_sap_config.getSapName ());
                
                int current_nr_conns;
                
                if (sap_fact_pair == null) // sap not created
                {
                    current_nr_conns = 0;
                }
                else
                {
                    current_nr_conns = sap_fact_pair.sap.nrEndpoints ();
                }
                
                int previous_nr_conns = db_connection_status.getSapConnectionStatus (node_sap_config.getSapName ());
                
                if (current_nr_conns != previous_nr_conns || force_update)
                {
                    db_connection_status.setSapConnectionStatus (node_sap_config.getSapName (), current_nr_conns);
                    updateSapConnectionStatusForSap (node_sap_config.getSapName ());
                }
            }
        }
        catch (SQLException e)
        {
            EventRecorder.recordEvent (e);
        }
    }
    
    private final synchronized void updateSapConnectionStatusForSap (String sap_name)
        throws SQLException
    {
        if (sap_name == null)
        {
            return;
        }
        
        // Stores the endpoint count for one SAP of this interchange.
        String        query = "{call node_update_sap_conn_status(?,?,?)}";
        Connection    cn = null;
        CallableStatement        stmt = null;
        
        try
        {
            cn = JdbcManager.getDefaultConnection ();

            stmt = cn.prepareCall(query);
            
            stmt.setString (1, name);
            stmt.setString (2, sap_name);
            stmt.setInt (3, db_connection_status.getSapConnectionStatus (sap_name));
            
            stmt.executeUpdate ();
            
            JdbcManager.commit (cn, stmt);
        }
        finally
        {
            JdbcManager.cleanup (cn, stmt);
        }
    }
    
    private synchronized void updateRemoteConnectionStatus (boolean force_update)
    {
        try
        {
            for (RemoteConnection remote_connection : remote_conns.getAll ())
            {
                // State per client connection: 1 connected, 2 on demand and not connected, 0 down.
                // Server entries are skipped, and the key is the SAP name with the address.
                if (!remote_connection.isClientConnection ()) // we only handle client (permanent and on demand) connections 
                {
                    continue;
                }
                
                int current_conn_state = remote_connection.isConnected () ? 1 : remote_connection.isConnectOnDemand() ? 2 : 0;
                
                int previous_conn_state = db_connection_status.getRemoteConnectionStatus (remote_connection.getSapName (), remote_connection.address);
                
                if (current_conn_state != previous_conn_state || force_update)
                {
                    db_connection_status.setRemoteConnectionStatus (remote_connection.getSapName (), remote_connection.address, current_conn_state);
                    updateRemoteConnectionStatusForConn (remote_connection.getSapName (), remote_connection.address);
                }
            }
        }
        catch (SQLException e)
        {
            EventRecorder.recordEvent (e);
        }
    }
    
    private final synchronized void updateRemoteConnectionStatusForConn (String sap_name, String remote_address)
        throws SQLException
    {
        if (sap_name == null || remote_address == null)
        {
            return;
        }
        
        // Stores the state for one SAP name and address pair.
        String        query = "{call node_update_remote_conn_status(?,?,?)}";
        Connection    cn = null;
        CallableStatement        stmt = null;
        
        try
        {
            cn = JdbcManager.getDefaultConnection ();

            stmt = cn.prepareCall (query);
            
            stmt.setString (1, sap_name);
            stmt.setString (2, remote_address);
            stmt.setInt (3, db_connection_status.getRemoteConnectionStatus (sap_name, remote_address));
            
            stmt.executeUpdate ();
            
            JdbcManager.commit (cn, stmt);
        }
        finally
        {
            JdbcManager.cleanup (cn, stmt);
        }
    }
    
    private void setRemoteConnectionAddressOnThread (String remote_connection_address)
    {
        Thread thread = Thread.currentThread ();
        // Only InterchangeProcessor threads carry the address. On any other thread this does
        // nothing, and processUserEvent reads null.
        if (thread instanceof InterchangeProcessor) // ignore if not an InterchangeProcessor
        {
            InterchangeProcessor ip = (InterchangeProcessor) thread;
            ip.setRemoteConnectionAddress (remote_connection_address);
        }
    }
    
    // configuration parameters
    private static final int                            FIRST_RECONNECT_DELAY;
    private static final int                            NODE_QUEUE_HIGH_THRESHOLD;
    private static final int                            NODE_QUEUE_LOW_THRESHOLD;
    protected static final int                          RECONNECT_TIMEOUT;
    private static final boolean                        DISCARD_MSGS_IF_REMOTE_UNAVAILABLE;
    static {
        // Read once when the class loads. Defaults: first reconnect 5000 ms, high threshold 250,
        // low threshold 90% of high rounded (225 for 250), reconnect retry 30000 ms, discard when
        // unavailable true. Negative thresholds are clamped to 0, and a high threshold of 0
        // switches queue regulation off.
        FIRST_RECONNECT_DELAY = SystemProperties.getAsInt ("belvidor.node.comms.first_disconnect_retry_delay", 5 * 1000);
        NODE_QUEUE_HIGH_THRESHOLD = Math.max (0, SystemProperties.getAsInt ("belvidor.node.queue.threshold", 250));
        NODE_QUEUE_LOW_THRESHOLD = Math.max (0, SystemProperties.getAsInt ("belvidor.node.queue.low_threshold", Math.round (0.90F * NODE_QUEUE_HIGH_THRESHOLD)));
        RECONNECT_TIMEOUT = SystemProperties.getAsInt ("belvidor.node.comms.reconnect_retry_delay", 30 * 1000);
        DISCARD_MSGS_IF_REMOTE_UNAVAILABLE = SystemProperties.getAsBoolean ("belvidor.node.comms.discard_msg_if_remote_unavailable", true);
    }


/**
 * This static class specifies constants used when building messages which
 * show the destination selection method.
 */
private static class DestinationSelection
{
    /**
     * Trace text only. The %s forms are filled with the destination ID through String.format in
     * sendToRemote.
     */
    public static final String ROUND_ROBIN = "Destination selection: Round-robin";
    public static final String ROUND_ROBIN_FALLBACK = "Destination selection: Round-robin (fallback)";
    public static final String ORIGINATING_REMOTE_CONNECTION = "Destination selection: Originating remote connection";
    public static final String DEFAULT_ON_DEMAND_SEND_QUEUE = "Destination selection: Default on demand send queue";
    public static final String MSG_DESTINATION_ID_ROUND_ROBIN = "Destination selection: Destination specified - Round-robin for destination: %s";
    public static final String MSG_DESTINATION_ID_ROUND_ROBIN_FALLBACK = "Destination selection: Destination specified - Round-robin (fallback) for destination: %s";
}


/**
 * This static class specifies constants used when building messages which
 * show the delivery information.
 */
private static class DeliveryMode
{
    /**
     * Joined with the selection text by constructDeliveryInfo, for example "Destination selection:
     * Round-robin, Delivery: Online".
     */
    public static final String ONLINE = "Delivery: Online";
    public static final String ON_DEMAND_SEND_QUEUE = "Delivery: On demand send queue";
}


/**
 * Holds all state information for specific connections to remote entities.
 */
protected class RemoteConnection
{
    // NOTE: should be able to handle server connections and client connections from a single configuration object
    private long CONNECT_TIMEOUT_DEFAULT = 5000;
    /**
     * Defaults used when an on-demand connection is configured with a timeout of 0 or less;
     * permanent connections keep whatever value they were given.
     */
    private long INACTIVITY_TIMEOUT_DEFAULT = 30000;
    
    protected String sap_name;
    protected String address;
    protected String setup_data;
    protected int direction;
    protected int priority;
    
    protected String destination_id;
    
    protected boolean demand;
    protected long connect_timeout = CONNECT_TIMEOUT_DEFAULT;
    protected long inactivity_timeout = INACTIVITY_TIMEOUT_DEFAULT;

    // connection state
    protected IEndpoint endpoint;
    protected boolean connected;
    protected Timer inactivity_timer;
    protected Timer reconnect_timer;

    protected boolean is_client; // tells if the connection is one we open or one the remote entity opens
    protected boolean is_secure; // only secure server side connections use remote addresses (yet)
    /**
     * Exists only for on-demand client connections. The code that touches it checks
     * isConnectOnDemand first.
     */
    protected SendQueue send_queue;

    // reconnect params
    protected String last_remote_address;

    // constructor for on-demand + client connections
    RemoteConnection (String sap_name, String address, String setup_data, int direction, int priority, boolean demand, long connect_timeout, long inactivity_timeout) 
    {
        this.sap_name = sap_name;
        this.setup_data = setup_data;
        this.address = address;
        this.direction = direction;
        this.priority = priority;

        this.demand = demand;
        if (this.demand)
        {
            send_queue = new SendQueue ();
        }
        
        // Validation applies only to on-demand connections. A timeout of 0 or less is replaced by
        // its default and logged; for example, a connect timeout of 0 becomes 5000 ms.
        if (!this.demand || connect_timeout > 0)
        {
            this.connect_timeout = connect_timeout;
        }
        else 
        {
            recordEvent (new NodeConnectionPropertyInvalid (new AContext [] { new SapContext (this.sap_name) }, new String [] { "Connect Timeout", String.valueOf (connect_timeout), "the connect timeout cannot be less than or equal to zero", String.valueOf (CONNECT_TIMEOUT_DEFAULT) }));
            
            this.connect_timeout = CONNECT_TIMEOUT_DEFAULT;
        }
        
        if (!this.demand || inactivity_timeout > 0)
        {
            this.inactivity_timeout = inactivity_timeout;
        }
        else 
        {
            recordEvent (new NodeConnectionPropertyInvalid (new AContext [] { new SapContext (this.sap_name) }, new String [] { "Inactivity Timeout", String.valueOf (inactivity_timeout), "the inactivity timeout cannot be less than or equal to zero", String.valueOf (INACTIVITY_TIMEOUT_DEFAULT) }));
            
            this.inactivity_timeout = INACTIVITY_TIMEOUT_DEFAULT; 
        }
        
        // Every connection built by this constructor is a client connection.
        is_client = true;
    }

    // constructor for on-demand + client connections
    RemoteConnection (String sap_name, String address, String setup_data, int direction, int priority, boolean demand, long connect_timeout, long inactivity_timeout, String destination_id) 
    {
        this (sap_name, address, setup_data, direction, priority, demand, connect_timeout, inactivity_timeout);
        this.destination_id = destination_id;
        
        if (this.demand)
        {
            // The queue is tagged with the destination so sendToRemote can match it when it acts
            // as the default queue.
            send_queue.setDestinationId (destination_id);
        }
    }

    // constructor for server connections
    RemoteConnection (String sap_name, String address, int direction, int priority)
    {
        this.sap_name = sap_name;
        this.address = address; // only secure server connections have an address restriction (currently)
        this.direction = direction;
        this.priority = priority;
        is_client = false;
        // Used for configured server rows, which become secure-server entries.
        is_secure = true;
    }

    // constructor for server connections
    RemoteConnection (String sap_name, String address, int direction, int priority, String destination_id)
    {
        this (sap_name, address, direction, priority);
        this.destination_id = destination_id;
    }
    
    // constructor for incoming connection
    RemoteConnection (String sap_name, int direction)
    {
        this.sap_name = sap_name;
        
        // a temporary instance is created for each incoming connection and
        // it is forgotten again when the connection is disconnected
        this.direction = direction;
        // Accepted connections all have priority 0 and are neither client nor secure.
        priority = 0;
        is_client = false;
        is_secure = false;
    }

    // constructor for incoming connection
    RemoteConnection (String sap_name, int direction, String destination_id)
    {
        this (sap_name, direction);
        this.destination_id = destination_id;
    }
    
    // ========================================================== API
    public final void setConnected (IEndpoint endpoint) 
    {
        // stop any reconnect timer
        stopReconnectTimer ();
        
        // connected on demand or permanent connection
        connected = (endpoint != null);
        // A null endpoint marks the connection as down. A non-null endpoint is remembered as the
        // last remote address, which sendToRemote uses to match on-demand connections after they
        // close.
        this.endpoint = endpoint;
        
        if (endpoint != null)
        {
            last_remote_address = endpoint.getRemoteAddress ();
        }
    }

    public final void setDisconnected (Throwable disconnect_reason) 
    {
        connected = false;
        endpoint = null;
    }
    
    public final void setDestinationId (String destination_id)
    {
        this.destination_id = destination_id;
    }
    
    public final String getSapName() 
    {
        return sap_name;
    }

    public final void setEndpoint (IEndpoint endpoint)
    {
        this.endpoint = endpoint;
    }
    
    public final IEndpoint getEndpoint () 
    {
        return this.endpoint;
    }

    public final String getDestinationId()
    {
        return destination_id;
    }

    public final String getRemoteAddress ()
    {
        if (endpoint == null) // end point is not yet set as long as not fully connected
        {
            return "unknown address";
        }
        return endpoint.getRemoteAddress ();
    }
    
    public final String getLastRemoteAddress ()
    {
        return last_remote_address;
    }
    
    public final SendQueue getSendQueue () 
    {
        return send_queue;
    }  

    public final boolean send (byte[] msg) 
    {
        if (endpoint != null && connected)
        {
            // Sends only while an endpoint is set and connected. The boolean result lets
            // SendQueue.sendAllTo stop at the first failure.
            perf_instance.updateRemoteDispatchRate (destination_id);
            
            endpoint.send (msg);
            return true;
        }
        return false;
    }

    public final boolean isConnected () 
    {
        return connected;
    }

    public final boolean isConnectedOrBusyConnecting () 
    {
        // The endpoint is set when a connect starts and cleared on close or disconnect, so its
        // presence means up or in progress. isBusyConnecting is the subset that is not yet
        // connected.
        return endpoint != null;
    }

    public final boolean isBusyConnecting () 
    {
        return endpoint != null && (!connected);
    }

    public final boolean isConnectOnDemand ()
    {
        // "demand" only applies to client connections
        return is_client && demand;
    }

    public final long getInactivityTimeout ()
    {
        return inactivity_timeout;
    }

    public final long getConnectTimeout () 
    {
        return connect_timeout;
    }

    public final boolean isOutgoing () 
    {
        return (direction == Direction_OUTGOING) || (direction == Direction_INCOMING_OUTGOING);
    }

    public final boolean isIncoming ()
    {
        return (direction == Direction_INCOMING) || (direction == Direction_INCOMING_OUTGOING);
    }

    public final boolean isClientConnection () 
    {
        return is_client;
    }

    public final boolean isSecureServer ()
    {
        return (!is_client) && (is_secure);
    }

    public final void close () 
    {
        // Stops the timers. For on-demand connections it also empties the queue and releases the
        // default-queue role if this queue held it, locking its own queue before the default one.
        // Then it closes the endpoint.
        stopReconnectTimer ();
        if (isConnectOnDemand ())
        {
            stopInactivityTimer ();
            synchronized (send_queue)
            {
                send_queue.clear ();
                synchronized (default_send_queue)
                {
                    if (send_queue == default_send_queue)
                    {
                        default_send_queue = INITIAL_DEFAULT_SEND_QUEUE;
                    }
                }
            }
        }

        connected = false;
        if (endpoint != null)
        {
            endpoint.close ();
            endpoint = null;
        }
    }
    
    public final boolean isConfigured ()
    {
        // Entries that come from configuration are clients and secure-server entries. Accepted
        // connections are not, so disconnectFromRemoteNode discards them.
        return (is_client || isSecureServer ());
    }

    public final boolean equivalentTo (RemoteConnection other_conn)
    {
        // Compares configuration only, not the destination ID, connection state or security flag.
        // Resync uses it to move live state onto reloaded entries.
        if (other_conn == null)
        {
            return false;
        }
        
        if (Compare.areEqualObjects (address, other_conn.address)               &&
            Compare.areEqualObjects (setup_data, other_conn.setup_data)         &&            
            Compare.areEqualObjects (sap_name, other_conn.sap_name)             &&
            (connect_timeout == other_conn.connect_timeout)                     &&
            (demand == other_conn.demand)                                       &&
            (direction == other_conn.direction)                                 &&
            (inactivity_timeout == other_conn.inactivity_timeout)               &&
            (is_client == other_conn.is_client)                                 &&
            (priority == other_conn.priority)                                   )
        {
            return true;
        }
        
        return false;
    }
    
    public final void copyState (RemoteConnection other_conn)
    {
        // Shares rather than copies the endpoint and queue objects. Closing the old object
        // afterwards would close the shared endpoint and empty the shared queue.
        connected = other_conn.connected;
        endpoint = other_conn.endpoint;
        send_queue = other_conn.send_queue;
        last_remote_address = other_conn.last_remote_address;
    }
    
    public void startInactivityTimer () 
    {
        // Only on-demand connections may have this timer. Its echo data is this connection, so
        // expiry goes through the same RemoteConnection branch of processTimerExpired as the
        // reconnect timer.
        if (!isConnectOnDemand ())
        {
            throw new XSoftwareFailure ("Cannot start inactivity timer for permanent connection");
        }
        stopInactivityTimer ();
        inactivity_timer = new Timer (q, this.inactivity_timeout, new TimerUser (Interchange.this, null, this, null));
    }

    public void stopInactivityTimer () 
    {
        if (!isConnectOnDemand ())
        {
            throw new XSoftwareFailure ("Cannot stop inactivity timer for permanent connection");
        }
        if (inactivity_timer != null) 
        {
            inactivity_timer.stop ();
            inactivity_timer = null;
        }
    }

    public void startReconnectTimer (int delay) 
    {
        // For on-demand connections the inactivity timer is stopped first, so at most one of the
        // two timers is pending at a time.
        if (isConnectOnDemand ())
        {
            stopInactivityTimer (); // only supported if we are connect on demand
        }
        stopReconnectTimer ();
        reconnect_timer = new Timer (q, delay, new TimerUser (Interchange.this, null, this, null));
    }

    public void stopReconnectTimer () 
    {
        if (reconnect_timer != null) 
        {
            reconnect_timer.stop ();
            reconnect_timer = null;
        }
    }
}

/**
 * Holds every connection in one list and also grouped by destination ID, with null as a valid key.
 * getAll and getRemoteConnsForDestination return the internal lists themselves;
 * isConnectedToRemoteNode holds the map's lock while iterating them.
 */
private class RemoteConnectionMap implements ICollection
{
    private HashMap<String, ArrayList<RemoteConnection>> destination_map;
    private ArrayList<RemoteConnection> global_list;

    public RemoteConnectionMap ()
    {
        destination_map = new HashMap<String, ArrayList<RemoteConnection>> ();
        global_list = new ArrayList<RemoteConnection> ();
    }

    public synchronized void add (RemoteConnection conn)
    {
        addToGlobalList (conn);
        addToDestinationMap (conn);
    }
    
    public synchronized void addAll (List<RemoteConnection> conns) 
    {
        for (RemoteConnection conn : conns)
        {
            add (conn);
        }
    }

    private void addToGlobalList (RemoteConnection conn)
    {
        global_list.add (conn);
    }

    /**
     * Files the connection under its destination ID at the time it is added; changing the ID later
     * does not move it.
     */
    private void addToDestinationMap (RemoteConnection conn) 
    {
        ArrayList<RemoteConnection> destination_conns = destination_map.get (conn.getDestinationId ());
        if (destination_conns == null)
        {
            destination_conns = new ArrayList<RemoteConnection> ();
            destination_map.put (conn.getDestinationId (), destination_conns);
        }
        destination_conns.add (conn);
    }

    public synchronized void remove (RemoteConnection conn)
    {
        removeFromGlobalList (conn);
        removeFromDestinationMap (conn);
    }
    
    private boolean removeFromGlobalList (RemoteConnection conn)
    {
        return global_list.remove (conn);
    }

    private boolean removeFromDestinationMap (RemoteConnection conn)
    {
        // Finds the list by the current destination ID and drops the list once it is empty, so
        // getDestinationIds lists only destinations that still have connections.
        String destination_id = conn.getDestinationId ();
        
        ArrayList<RemoteConnection> destination_conns = destination_map.get (destination_id);
        if (destination_conns != null)
        {
            boolean removed = destination_conns.remove (conn);
            if (destination_conns.isEmpty ()) 
            {
                destination_map.remove (destination_id);
            }
            return removed;
        }
        
        return false;
    }
    
    public synchronized void clear () 
    {
        global_list.clear ();
        destination_map.clear ();
    }
    
    public synchronized List<RemoteConnection> getRemoteConnsForDestination (String destination_id)
    {
        // ANY_DESTINATION returns the full list; an ID without connections returns null.
        if (DestinationIds.ANY_DESTINATION.equals (destination_id))
        {
            return global_list;
        }
        else
        {
            return destination_map.get (destination_id);
        }
    }
    
    public synchronized List<RemoteConnection> getAll ()
    {
        return global_list;
    }

    public synchronized Set<String> getDestinationIds ()
    {
        // Returns a copy, so callers may change it freely.
        HashSet<String> destination_ids = new HashSet<String> (destination_map.keySet ());
        
        return destination_ids;
    }
    
    public synchronized boolean contains (RemoteConnection conn)
    {
        return global_list.contains (conn);
    }
    
    public synchronized int size ()
    {
        return global_list.size ();
    }
}


/**
 * Remembers which transaction-manager message caused an outgoing remote message, and whether it
 * arrived on the source endpoint.
 */
private class MessageFromTransactionManager
{
    // == state ==
    private boolean is_source_node_origin;
    private Iso8583Post msg_from_tranmgr;
    
    MessageFromTransactionManager (Iso8583Post msg_from_tranmgr, boolean is_source_node_origin)
    {
        this.msg_from_tranmgr = msg_from_tranmgr;
        this.is_source_node_origin = is_source_node_origin;
    }

    // == accessors ==
    Iso8583Post getMessageFromTranmgr ()
    {
        return msg_from_tranmgr;
    }
    
    boolean isSourceNodeOrigin ()
    {
        return is_source_node_origin;
    }
}

/**
 * Queue entry for on-demand sends: the message, its cause and the selection text used for tracing.
 */
private class PendingMessageToRemote
{
    // == state ==
    private IMessage msg_to_remote;
    private MessageFromTransactionManager msg_from_tranmgr;
    private String destination_selection;
    
    PendingMessageToRemote (IMessage msg_to_remote, MessageFromTransactionManager msg_from_tranmgr, String destination_selection)
    {
        this.msg_to_remote = msg_to_remote;
        this.msg_from_tranmgr = msg_from_tranmgr;
        this.destination_selection = destination_selection;
    }

    // == accessors ==
    IMessage getMessageToRemote ()
    {
        return msg_to_remote;
    }
    
    MessageFromTransactionManager getMessageFromTranmgr ()
    {
        return msg_from_tranmgr;
    }
    
    String getDestinationSelection ()
    {
        return destination_selection;
    }
}

private class SendQueue
{
    // = state =
    private Vector<PendingMessageToRemote> sq;
    /**
     * Destination of the owning connection, compared by sendToRemote when this queue is the
     * default queue.
     */
    String destination_id;
    
    public SendQueue () 
    {
        sq = new Vector<PendingMessageToRemote> (20);
    }
    
    // == accessors ==
    public String getDestinationId()
    {
        return destination_id;
    }

    public void setDestinationId(String destination_id)
    {
        this.destination_id = destination_id;
    }
    
    // == API ==
    public synchronized boolean isEmpty () 
    {
        return sq.isEmpty ();    
    }

    public synchronized int size ()
    {
        return sq.size ();
    }

    public synchronized void clear () 
    {
        sq.removeAllElements ();
    }

    public synchronized void append (PendingMessageToRemote msg)
    {
        sq.addElement (msg);    
    }

    public synchronized void sendAllTo (RemoteConnection conn)
        throws XBelvidor
    {
        // Sends in order and stops at the first failed send. If messages remain after the stop,
        // exactly the sent ones are removed from the front; otherwise the whole queue is cleared.
        // Example: 5 queued and the third fails, so 2 are removed and 3 remain. Each message is
        // traced before its attempt.
        boolean send_ok = true;
        int num_sent = 0;
        Enumeration<PendingMessageToRemote> msg_enum = sq.elements ();
        
        // send as many as possible and count them
        while (msg_enum.hasMoreElements () && send_ok)
        {
            // extract the next pending message from the queue
            PendingMessageToRemote msg_container = msg_enum.nextElement ();
            IMessage msg_object = msg_container.getMessageToRemote ();
            String destination_selection = msg_container.getDestinationSelection ();
            
            // raw data is needed for tracing and sending
            byte[] msg_bytes = msg_object.toMsg ();
            String msg_type = driver.getMsgType (msg_object);
            NodeMessageToRemote event_record = new NodeMessageToRemote (new AContext[] 
            { 
                new MessageContext (msg_type), 
                new EndpointContext (conn.endpoint), 
                new SapContext (conn.sap_name) 
            }, new Object[] 
            { 
                msg_object, 
                constructDeliveryInfo (destination_selection, DeliveryMode.ON_DEMAND_SEND_QUEUE)
            });
            
            // append binary event data
            appendMsgBinaryDataToEvent (event_record, msg_object, msg_bytes);
            
            recordEvent (event_record);
            
            // send the message
            send_ok = conn.send (msg_bytes);
            if (send_ok)
            {
                ++ num_sent;
            }
        }
        
        // determine which messages were not sent in order to count them
        if (msg_enum.hasMoreElements ())
        {
            // cull the first "num_sent" elements
            for (int i = 0; i < num_sent; ++ i)
            {
                sq.removeElementAt(0); // recall this is a synchronized method
            }
        }
        else
        {
            // no more messages to be sent
            sq.removeAllElements ();
        }
    }
    
    public synchronized List<Iso8583Post> getAllPendingSinkTransSnapshot ()
    {
        // Copies out the originating transaction-manager messages of queued entries from the sink
        // side; entries without a cause are left out.
        List<Iso8583Post> sq_snapshot = new ArrayList<Iso8583Post> ();
        
        Enumeration<PendingMessageToRemote> msg_enum = sq.elements ();
        while (msg_enum.hasMoreElements ())
        {
            // extract the next pending message from the queue
            PendingMessageToRemote msg_container = msg_enum.nextElement ();
            
            // get the sink message from the queue entry
            MessageFromTransactionManager msg_from_tranmgr_container = msg_container.getMessageFromTranmgr ();
            
            // only snapshot sink messages
            if (msg_from_tranmgr_container != null && (!msg_from_tranmgr_container.isSourceNodeOrigin ()))
            {
                Iso8583Post msg_from_tranmgr = msg_from_tranmgr_container.getMessageFromTranmgr ();
                sq_snapshot.add (msg_from_tranmgr);
            }
        }
        
        return sq_snapshot;
    }
}

/**
 * Driver-facing view of the interchange. Most methods lock the proxy, not the interchange, and
 * read the interchange's fields directly.
 */
private class InterchangeProxy extends AInterchangeDriverEnvironment
{
    // ================================================================== API
    public synchronized void generateSinkNodeKwp () 
        throws Exception 
    {
        // No-op without a configured key name; otherwise the key object is fetched and a new key
        // is generated in it.
        if (interchange_config.getSinkKwpName () == null) 
        {
            return;
        }
        
        sink_node_kwp = createSinkNodeKwp();
        sink_node_kwp.generate ();
    }

    public synchronized void generateSourceNodeKwp () 
        throws Exception 
    {
        if (interchange_config.getSourceKwpName () == null) 
        {
            return;
        }
        
        source_node_kwp = createSourceNodeKwp();
        source_node_kwp.generate ();
    }

    public synchronized String getName () 
    {
        return Interchange.this.getName ();
    }

    public synchronized Queue getQueue () 
    {
        return q;
    }

    public synchronized boolean loadSinkNodeKwp (String key_under_parent, String check_digits) 
        throws Exception 
    {
        // Loads the encrypted key into the cached or newly fetched key object (createSinkNodeKwp
        // caches it). Check digits are compared on at most 4 characters, ignoring case, with the
        // shorter as a prefix of the longer: "ab12" against "AB12C9" gives true, "AB" against
        // "AB12" gives true. Checked exceptions are logged and give false.
        DesKwp local_sink_kwp = sink_node_kwp;
        try 
        {
            if (interchange_config.getSinkKwpName () == null) 
            {
                return false;
            }
            
            if(local_sink_kwp == null) 
            {
                local_sink_kwp = createSinkNodeKwp();
            }
            
            // check key
            local_sink_kwp.loadEncrypted(key_under_parent);
            String new_check_digits = local_sink_kwp.getCheckDigits();

            // check digits
            if (check_digits.length() > 4) check_digits = check_digits.substring(0, 4);
            if (new_check_digits.length() > 4) new_check_digits = new_check_digits.substring(0, 4);

            if (new_check_digits.length() <= check_digits.length()) 
            {
                return check_digits.toUpperCase().startsWith(new_check_digits.toUpperCase());
            }
            else 
            {
                return new_check_digits.toUpperCase().startsWith(check_digits.toUpperCase());
            }
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e) 
        {
            EventRecorder.recordEvent(e);
            return false;
        }
    }

    public synchronized boolean loadSourceNodeKwp (String key_under_parent, String check_digits)
        throws Exception 
    {
        String new_check_digits = null;
        // Same procedure as loadSinkNodeKwp, for the source key.
        DesKwp local_source_kwp = source_node_kwp;
        
        try 
        {
            if (interchange_config.getSourceKwpName () == null) 
            {
                return false;
            }

            if (local_source_kwp == null) 
            {
                local_source_kwp = createSourceNodeKwp();
            }
            
            // check key
            local_source_kwp.loadEncrypted(key_under_parent);
            new_check_digits = local_source_kwp.getCheckDigits();
            
            // check digits
            if (check_digits.length() > 4) check_digits = check_digits.substring(0, 4);
            if (new_check_digits.length() > 4) new_check_digits = new_check_digits.substring(0, 4);

            if (new_check_digits.length() <= check_digits.length()) 
            {
                return check_digits.toUpperCase().startsWith(new_check_digits.toUpperCase());
            }
            else 
            {
                return new_check_digits.toUpperCase().startsWith(check_digits.toUpperCase());
            }
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e) 
        {
            EventRecorder.recordEvent(e);
            return false;
        }
    }

    public synchronized DesKwp getSinkNodeKwp() throws Exception 
    {
        // Returns the cached key object, fetching it on first use; null when no key name is
        // configured.
        return createSinkNodeKwp ();
    }

    public synchronized DesKwp getSourceNodeKwp() throws Exception 
    {
        return createSourceNodeKwp ();
    }
    
    public synchronized String getUserParameter ()
    {
        return interchange_config.getUserParameters ();
    }
    
    public synchronized Set<String> getDestinationIds ()
    {
        return remote_conns.getDestinationIds ();
    }

    public synchronized boolean isConnectedToTranmgr ()
    {
        // A side is satisfied when it is not configured or has an endpoint, so with neither SAP
        // configured this is true. Example: a source SAP without an endpoint and no sink SAP gives
        // false.
        boolean source_ok = (source_node_sap == null || source_node_endpoint != null);
        boolean sink_ok = (sink_node_sap == null || sink_node_endpoint != null);
        return source_ok && sink_ok;
    }
    
    public synchronized boolean isConnectedToRemoteNode (String destination_id)
    {
        return Interchange.this.isConnectedToRemoteNode (destination_id);
    }
    
    public synchronized boolean isActiveActive ()
    {
        return (active_link != null);
    }
    
    public synchronized boolean isConnectedToActiveActivePartner ()
    {
        if (isActiveActive ())
        {
            return active_link.isConnected ();
        }
        return false;
    }

    public synchronized boolean isSinkNode ()
    {
        return sink_node_sap != null;
    }

    public synchronized boolean isSourceNode ()
    {
        return source_node_sap != null;
    }
    
    public boolean relaySignOnToActiveActivePartner ()
    {
        if (isActiveActive ())
        {
            // A configured value other than "0" enables relaying; a missing value or no active
            // link gives false.
            String property_value = active_link.getActiveActiveProperty ("RELAY_SIGNON");
            if (property_value != null)
            {
                return !property_value.equals ("0");
            }
        }
        return false;
    }
    
    public boolean relayKeySyncToActiveActivePartner ()
    {
        if (isActiveActive ())
        {
            String property_value = active_link.getActiveActiveProperty ("RELAY_KEYSYNC");
            if (property_value != null)
            {
                return !property_value.equals ("0");
            }
        }
        return false;
    }

    public void updateStatus (int status_condition, String status)
        throws Exception
    {
        // Writes the status condition and text for this interchange through a stored procedure.
        String        query = "{call node_update_status (?, ?, ?)}";
        Connection    cn = null;
        CallableStatement        stmt = null;
        
        try
        {
            cn = JdbcManager.getDefaultConnection ();
            
            stmt = cn.prepareCall (query);
            
            stmt.setString (1, name);
            stmt.setInt (2, status_condition);
            stmt.setString (3, status);
            
            stmt.executeUpdate ();
            
            JdbcManager.commit (cn, stmt);
        }
        finally
        {
            JdbcManager.cleanup (cn, stmt);
        }
    }
    
    public String getSinkNodeName ()
    {
        // Null when this interchange has no such side.
        if (!isSinkNode ())
        {
            return null;
        }
        return interchange_config.getTranMgrSinkNodeName ();
    }
    
    public String getSourceNodeName ()
    {
        if (!isSourceNode ())
        {
            return null;
        }
        return interchange_config.getTranMgrSourceNodeName ();
    }

    // =============================================================================== helpers
    private synchronized DesKwp createSinkNodeKwp () 
        throws XCrypto
    {
        // Fetches once and caches. A wrong key type disables the key in the configuration, and the
        // field stays null.
        if (sink_node_kwp == null && interchange_config.getSinkKwpName() != null)
        {
            try 
            {
                sink_node_kwp = CryptoManager.getStaticConfiguration().getKwp(interchange_config.getSinkKwpName());
            }
            catch (XKeyTypeError e) 
            {
                // handle uncommon due to configuration error - erase wrong key type and continue processing (same as uninitialized behaviour)
                interchange_config.disableSinkNodeKwp();
            }            
        }
        return sink_node_kwp;
    }

    private synchronized DesKwp createSourceNodeKwp() 
        throws XCrypto
    {
        if (source_node_kwp == null && interchange_config.getSourceKwpName() != null)
        {
            try 
            {
                source_node_kwp = CryptoManager.getStaticConfiguration().getKwp(interchange_config.getSourceKwpName());
            }
            catch (XKeyTypeError e) 
            {
                // handle uncommon due to configuration error - erase wrong key type and continue processing (same as uninitialized behaviour)
                interchange_config.disableSourceNodeKwp();
            }
        }
        return source_node_kwp;
    }
    
    // ============================================================== active/active driver API
    public void registerElectionContext (String election_context)
    {
        // Without an active link, registering and relinquishing are ignored, and isElectedLeader
        // below returns true.
        if (isActiveActive ()) // fail silently
        {
            getActiveLink ().registerElectionContext (election_context);
        }
    }
    
    public boolean isElectedLeader (String election_context)
        throws XLeadershipElectionPending
    {
        if (isActiveActive ())
        {
            return getActiveLink ().isElectedLeader (election_context);
        }
        return true; // everybody's the leader when not an active/active node
    }
    
    public void relinquishLeadership (String election_context)
    {
        if (isActiveActive ()) // fail silently
        {
            getActiveLink ().relinquishLeadership (election_context);
        }
    }
    
    // ============================================================== for the node (exceptions/event recording)
    public void recordEvent (Throwable e)
    {
        // Forwards to the interchange so the driver's events get the same contexts.
        Interchange.this.recordEvent (e);
    }
    
    public void recordEvent (AEventRecord event)
    {
        Interchange.this.recordEvent (event);
    }
    
}

protected AInterchangeDriverEnvironment getInterchangeProxy ()
{
    return interchange_proxy;
}

protected InterchangeConfiguration getInterchangeConfig()
{
    return interchange_config;
}

protected RemoteConnection getRemoteConnection (IEndpoint ep)
{
    return dict_conn.get (ep);
}

protected boolean isSinkNodeDataEvent (Sap.DataEvent event) 
{
    return (event.sap == sink_node_sap);
}

protected boolean isSourceNodeDataEvent (Sap.DataEvent event) 
{
    return (event.sap == source_node_sap);
}

protected AContext getAsContext ()
{
    return interchange_context;
}

protected boolean shouldDiscardMsgFromRemote (IMessage msg)
{
    // The driver is consulted only while queue regulation is active.
    if (isQueueRegulationActive ())
    {
        return (driver.shouldDiscardMsgFromInterchange (interchange_proxy, msg));
    }
    return false;
}

protected boolean shouldDiscardMsgFromTranMgr (Iso8583Post msg)
{
    if (isQueueRegulationActive ())
    {
        return (driver.shouldDiscardMsgFromTranMgr (interchange_proxy, msg));
    }
    return false;
}

private boolean isQueueRegulationActive ()
{
    // Hysteresis on the event queue size. With the defaults 250/225, size 251 turns regulation on;
    // it stays on at 240 and turns off at 225 or below, each switch logging one event. A high
    // threshold of 0 leaves the flag unchanged.
    if (NODE_QUEUE_HIGH_THRESHOLD > 0)
    {
        int q_size = q.size ();
        synchronized (queue_regulation_mutex)
        {
            if (queue_regulation_active)
            {
                // check that queue size is not to be regulated any more
                if (q_size <= NODE_QUEUE_LOW_THRESHOLD)
                {
                    EventRecorder.recordEvent (new NodeQueueRegulationDeactivated (new AContext[] { app_context }, new String[] { String.valueOf (NODE_QUEUE_LOW_THRESHOLD) }));
                    queue_regulation_active = false;
                }
            }
            else
            {
                // check if queue size being exceeded
                if (q_size > NODE_QUEUE_HIGH_THRESHOLD)
                {
                    EventRecorder.recordEvent (new NodeQueueRegulationActivated (new AContext[] { app_context }, new String[] { String.valueOf (q_size), String.valueOf (NODE_QUEUE_HIGH_THRESHOLD), String.valueOf (NODE_QUEUE_LOW_THRESHOLD) }));
                    queue_regulation_active = true;
                }
            }
        }
    }
    return queue_regulation_active;
}

protected void recordEvent (Throwable e)
{
    recordEvent (EventRecorder.constructEventRecord (e));
}

protected void recordEvent (AEventRecord event)
{
    // Every event gets the application and interchange contexts unless it already carries one of
    // that type.
    if (event.getContext (ApplicationContext.class) == null)
    {
        event.addContext (app_context);
    }
    
    // add interchange context
    if (event.getContext (InterchangeContext.class) == null)
    {
        event.addContext (interchange_context);
    }        
    
    EventRecorder.recordEvent (event);
}

protected void appendMsgBinaryDataToEvent (AEventRecord event, IMessage msg_obj, byte[] msg)
{
    // Preference order: advanced traceable data, then traceable data, then the raw bytes.
    if (msg_obj instanceof IAdvancedTraceableMessage) // support configurable message tracing
    {
        IAdvancedTraceableMessage traceable_msg = (IAdvancedTraceableMessage)msg_obj;
        event.setData (traceable_msg.getBinaryEventData ());
    }
    else if (msg_obj instanceof ITraceableMessage) // other API's might perform compaction for logging by implementing the new interface
    {
        event.setData (((ITraceableMessage)msg_obj).getBinaryData ());
    }
    else
    {
        event.setData (msg);
    }
}

protected String constructDeliveryInfo (String destination_selection, String delivery_mode)
{
    // Joins the two parts with ", ", or returns whichever one is non-null; both null gives null.
    if (destination_selection == null)
    {
        return delivery_mode;
    }
    else if (delivery_mode == null)
    {
        return destination_selection;
    }
    return destination_selection + ", " + delivery_mode;
}

///////////////////////////////////////////


/**
 * Used to store the sap/factory pair for node saps.
 */
private class SapAndFactoryPair
{
    /**
     * The factory is kept with its SAP because activateConnection needs it to create client
     * endpoints or allow addresses.
     */
    public Sap sap;
    public ASapFactory factory;
    
    public SapAndFactoryPair (Sap sap, ASapFactory factory)
    {
        this.sap = sap;
        this.factory = factory;
    }
}

/**
 * Used to store the current connection status.  Nothing less than a sync block
 * should protect this class!!
 */
private class ConnectionStatus
{
    /**
     * Caches what was last written to the database. -1 from the getters and the initial state mean
     * "never written", which forces the first write.
     */
    boolean signed_on;
    HashMap<String, Integer> sap_connection_status;
    HashMap<String, Integer> remote_connection_status;
    int state;
    
    public ConnectionStatus ()
    {
        signed_on = false;
        sap_connection_status = new HashMap<String, Integer> ();
        remote_connection_status = new HashMap<String, Integer> ();
        state = -1;
    }

    // ===================================================== access
    public boolean isSignedOn ()
    {
        return signed_on;
    }

    public void setSignedOn (boolean signed_on)
    {
        this.signed_on = signed_on;
    }

    public int getSapConnectionStatus (String sap_name)
    {
        Integer sap_conns = sap_connection_status.get (sap_name);
        if (sap_conns == null)
        {
            return -1;
        }
        else
        {
            return sap_conns.intValue ();
        }
    }
    
    public void setSapConnectionStatus (String sap_name, int sap_conns)
    {
        sap_connection_status.put (sap_name, new Integer (sap_conns));
    }

    public int getRemoteConnectionStatus (String sap_name, String remote_address)
    {
        // Remote entries are keyed as "sapName|address".
        Integer remote_conns = remote_connection_status.get (sap_name + "|" + remote_address);
        if (remote_conns == null)
        {
            return -1;
        }
        return remote_conns.intValue ();
    }
    
    public void setRemoteConnectionStatus (String sap_name, String remote_address, int status)
    {
        remote_connection_status.put (sap_name + "|" + remote_address, new Integer(status));
    }
    
    public int getState ()
    {
        return state;
    }
    
    public void setState (int state)
    {
        this.state = state;
    }
}

/**
 * Endpoint-to-connection lookup that keeps the active connection counts in step: put counts only
 * new keys, and remove and clear count each entry they remove. Removal through the iterator skips
 * the counters, so resync lowers them by hand.
 */
private class ConnectionMap implements Iterable<Entry<IEndpoint, RemoteConnection>>
{
    // = state =
    private HashMap<IEndpoint, RemoteConnection> endpoint_connection_map;
    
    public ConnectionMap ()
    {
        endpoint_connection_map = new HashMap<IEndpoint, RemoteConnection> (20);
    }

    // = accessors =
    public RemoteConnection put (IEndpoint ep, RemoteConnection conn)
    {
        RemoteConnection retval;
        synchronized (endpoint_connection_map)
        {
            retval = endpoint_connection_map.put (ep, conn);
            if (retval == null)
            {
                perf_instance.incrementActiveRemoteConnectionCount (conn.getDestinationId (), 1);
            }
        }
        return retval;
    }
    
    public RemoteConnection get (IEndpoint ep)
    {
        return endpoint_connection_map.get (ep);
    }
    
    public RemoteConnection remove (IEndpoint ep)
    {
        RemoteConnection retval;
        
        synchronized (endpoint_connection_map)
        {
            retval = endpoint_connection_map.remove (ep);
            if (retval != null)
            {
                perf_instance.decrementActiveRemoteConnectionCount (retval.getDestinationId (), 1);
            }
        }
        
        return retval;
    }

    public void clear ()
    {
        synchronized (endpoint_connection_map)
        {
            Iterator<IEndpoint> it = endpoint_connection_map.keySet ().iterator ();
            
            while (it.hasNext ())
            {
                IEndpoint ep = it.next ();
                
                RemoteConnection retval = endpoint_connection_map.get (ep);
                it.remove ();
                
                if (retval != null)
                {
                    perf_instance.decrementActiveRemoteConnectionCount (retval.getDestinationId (), 1);
                }
            }
        }
    }
    
    public int size ()
    {
        return endpoint_connection_map.size ();
    }
    
    @Override
    public Iterator<Entry<IEndpoint, RemoteConnection>> iterator ()
    {
        return new Iterator<Entry<IEndpoint, RemoteConnection>> ()
        {
            private final Iterator<Entry<IEndpoint, RemoteConnection>> iterator = endpoint_connection_map.entrySet ().iterator ();

            @Override
            public boolean hasNext ()
            {
                return iterator.hasNext ();
            }

            @Override
            public Entry<IEndpoint, RemoteConnection> next ()
            {
                return iterator.next ();
            }

            @Override
            public void remove ()
            {
                iterator.remove ();
            }
        };
    }
}

/**
 * This class take the Actions generated by the driver and transforms them using 
 * IntegrationDriverManager if an integration driver is loaded
 */
private class ActionTranslator extends AActionTranslator
{
    /**
     * A message bound for the remote side is given to the driver as if it came from the
     * transaction manager; without a driver it is wrapped in an action unchanged.
     */
    @Override
    protected Action translateMsgToRemote(Iso8583Post msg) throws Exception
    {
        if (driver == null)
        {
            return new Action (null, msg, null, null);
        }
        return driver.processMsgFromTranmgr (getInterchangeProxy (), msg);
    }

    @Override
    protected Action translateMsgToTranmgr(Iso8583Post msg) throws Exception
    {
        // Without an integration manager the message is wrapped in an action unchanged.
        if (integration_driver_manager == null)
        {
            return new Action (msg, null, null, null);
        }
        
        // With pipeline tracing on, an event names where the message goes next: the first driver
        // of the source pipeline, the last of the sink pipeline, or "Transaction Manager" when
        // that end is missing.
        if (integration_driver_manager.trace_integration_pipeline)
        {
            String message_dest = null;
            if (Iso8583Post.MsgType.isSourceNodeMsgType (msg.getMsgType ()))
            {
                if (integration_driver_manager.source_pipeline_start != null)
                {
                    message_dest = integration_driver_manager.source_pipeline_start.integration_driver_info.name;
                }
                else
                {
                    message_dest = "Transaction Manager";
                }
            }
            else
            {
                if (integration_driver_manager.sink_pipeline_end != null)
                {
                    message_dest = integration_driver_manager.sink_pipeline_end.integration_driver_info.name;
                }
                else
                {
                    message_dest = "Transaction Manager";
                }
            }
            
            recordEvent (new NodeMessageIntegrationDriverTo (new AContext[] 
                                                            { new MessageContext (msg.getMsgType())}, 
                                                            new Object[] 
                                                             {msg, message_dest, getName ()}));
            
        }
        
        return integration_driver_manager.processMsgFromRemote (msg, new InterchangeIntegrationEnvironment (Interchange.this));
    }
}

protected static class ExtendedDataRecordType
{
    // = string constants =
    public static final String COMMS_STRATEGY                       = "interchange:comms_strategy";
    /**
     * Extended-data keys read by parseExtendedData.
     */
    public static final String REMOTE_CONN_LOG_OPTION               = "interchange:remote_conn_log_option";
}

protected static class CommunicationStrategy
{
    // = string constants =
    public static final String ROUND_ROBIN                          = "round_robin";   
    /**
     * Only RESPOND_ON_SAME_CONNECTION_AS_REQUEST is compared in this class; any other value means
     * round-robin selection.
     */
    public static final String RESPOND_ON_SAME_CONNECTION_AS_REQUEST= "respond_on_same_connection_as_request"; 
}

public class TimerUser extends AInterchange.TimerUser
{
    /**
     * Remote address current when the timer was started, restored on expiry.
     */
    protected String originating_remote_address;
    
    public TimerUser (AInterchange interchange, String timer_name, Object echo_data, String originating_remote_address)
    {
        super (interchange, timer_name, echo_data);
        this.originating_remote_address = originating_remote_address;
    }
    
    public String getOriginatingRemoteAddress ()
    {
        return originating_remote_address;
    }
    
    public void putOriginatingRemoteAddress (String originating_remote_address)
    {
        this.originating_remote_address = originating_remote_address;
    }
}

class DefaultLeadershipListener extends ActiveLink.ALeadershipElectionListener
{    
    @Override
    public void notifyElectedLeader (String election_context)
    {
        // Only logs leadership changes for this interchange.
        EventRecorder.recordEvent (new NodeEntityElectedLeader (new AContext[] 
        { 
            new ApplicationContext (App.getName ()), 
            new InterchangeContext (name) }, 
            new Object[] { election_context }));
    }
    
    @Override
    public void notifyElectedFollower (String election_context)
    {
        EventRecorder.recordEvent (new NodeEntityElectedFollower (new AContext[] 
        { 
            new ApplicationContext (App.getName ()),
            new InterchangeContext (name) }, 
            new Object[] { election_context }));
    }
}

public static class DestinationIds
{
    /**
     * ANY_DESTINATION selects all connections in lookups. ALL_DESTINATIONS is passed to the driver
     * when a resync removed every remote connection.
     */
    public static final String ANY_DESTINATION = "<ANY>";
    public static final String ALL_DESTINATIONS = "<ALL>";
    
    // destination ID used to indicate that no destination has been configured
    static final String EMPTY_DESTINATION = "<EMPTY>";
}
}
