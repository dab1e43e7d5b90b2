/*
 * Bridges the Transaction Manager, which connects to a source and a sink TCP server SAP, and
 * remote POS entities reached through client SAPs over priority-ordered routes read from the
 * database. Each event (connect, data, disconnect, timer, command, active/active link message)
 * locks one POS entity id to the handling thread, asks a freshly loaded driver instance for an
 * Action, optionally merges it with an integration pipeline's Action, and carries it out in
 * performAction. Messages for an entity whose remote connection is not up yet wait in its
 * SendQueue until the connect event flushes them. init must run before events are handled, and
 * close stops event handling.
 */
package belvidor.realtime.sdk.node;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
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
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeConnectedToTranmgr;
import belvidor.realtime.sdk.eventrecorder.events.NodeConnectionEstablished;
import belvidor.realtime.sdk.eventrecorder.events.NodeConnectionTerminated;
import belvidor.realtime.sdk.eventrecorder.events.NodeDataeventFromTranmgrNotProcessed;
import belvidor.realtime.sdk.eventrecorder.events.NodeDataeventNotProcessed;
import belvidor.realtime.sdk.eventrecorder.events.NodeDisconnectedFromTranmgr;
import belvidor.realtime.sdk.eventrecorder.events.NodeEntityElectedFollower;
import belvidor.realtime.sdk.eventrecorder.events.NodeEntityElectedLeader;
import belvidor.realtime.sdk.eventrecorder.events.NodeErrorCreatingSap;
import belvidor.realtime.sdk.eventrecorder.events.NodeEventNotProcessed;
import belvidor.realtime.sdk.eventrecorder.events.NodeFailedToCreateNodeTranMgrSap;
import belvidor.realtime.sdk.eventrecorder.events.NodeInterchangeClosed;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageFromRemote;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageFromTranmgr;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageIntegrationDriverTo;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageToRemote;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageToTranmgr;
import belvidor.realtime.sdk.eventrecorder.events.NodeNoActiveActivePartnerForActiveActiveMessage;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEmulatorTimerExpired;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityEmulatorConnected;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityEmulatorDisconnected;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityEmulatorInitiatedDisconnect;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityEmulatorUnableToConnect;
import belvidor.realtime.sdk.eventrecorder.events.NodeQueueRegulationActivated;
import belvidor.realtime.sdk.eventrecorder.events.NodeQueueRegulationDeactivated;
import belvidor.realtime.sdk.eventrecorder.events.NodeResourceErrorClosing;
import belvidor.realtime.sdk.eventrecorder.events.NodeResyncCommandIgnored;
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
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.ITraceableMessage;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.AuthProfile;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.BidirectionalHashtable;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Compare;

/**
 * Instances of this class are used to connect to a remote entity (eg. POS
 * device or VMS).
 */
public class PosEntityEmulatorInterchange extends AInterchange
{



    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // //////////////// INNER CLASSES ///////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////

    class DefaultLeadershipListener extends ActiveLink.ALeadershipElectionListener
    {
        /**
         * Records a leader event tagged with the application and interchange contexts; the
         * election_context string is the event's only detail.
         */
        public void notifyElectedLeader(String election_context)
        {
            EventRecorder.recordEvent(new NodeEntityElectedLeader(
                    new AContext[] { new ApplicationContext(App.getName()), new InterchangeContext(name) },
                    new Object[] { election_context }));
        }

        /**
         * Mirror of notifyElectedLeader for the follower outcome of the same election context.
         */
        public void notifyElectedFollower(String election_context)
        {
            EventRecorder.recordEvent(new NodeEntityElectedFollower(
                    new AContext[] { new ApplicationContext(App.getName()), new InterchangeContext(name) },
                    new Object[] { election_context }));
        }
    }

    /**
     * Caches the last connection state written to the database for each SAP and remote address
     * pair, so updateRemoteConnectionStatus only calls the stored procedure when a state changes.
     * Keys join the two values with "|", e.g. SAP "sap1" and address "hostA" give the key
     * "sap1|hostA".
     */
    private class ConnectionStatus
    {
        Hashtable remote_connection_status = new Hashtable();

        public int getRemoteConnectionStatus(String sap_name, String remote_address)
        {
            // An unseen key yields -1, which never equals the states 0, 1 or 2 computed in
            // updateRemoteConnectionStatus, so the first check for each route always writes.
            Integer remote_conns = (Integer) remote_connection_status.get(sap_name + "|" + remote_address);
            if (remote_conns == null)
                return -1; // sentinel value
            return remote_conns.intValue();
        }

        public void setRemoteConnectionStatus(String sap_name, String remote_address, int status)
        {
            remote_connection_status.put(sap_name + "|" + remote_address, new Integer(status));
        }
    }

    /**
     * One configured path to a remote entity. The first group of fields comes from the database
     * and identifies the route; failures and endpoint_status are runtime state that copyState
     * carries over when a resync keeps the route.
     */
    class Route
    {
        // Configuration that does not change during lifetime:
        public String address = null;
        public String setup_data = null;

        /**
         * Key into dict_saps and saps_config; retrieveRoutesConfiguration rejects a route whose
         * SAP is not in the loaded SAP configuration.
         */
        public String sap_name = null;
        /**
         * True when the database demand column is above zero; it only changes the reported status,
         * 2 instead of 0, while no endpoint on the route is up.
         */
        public boolean is_demand = false;
        /**
         * Routes are sorted highest priority first, and getNextRoute treats a drop in priority as
         * the end of the current priority group.
         */
        public int priority = -1;

        /**
         * Failed connect attempts: incremented when an endpoint disconnects before it was ever up,
         * reset to 0 on a successful connect and by the periodic reset in getNextRoute, and aged
         * down by one when getNextRoute finds no route.
         */
        public int failures = 0;
        /**
         * Maps each endpoint on this route that is up to Boolean.TRUE. setUp is the only writer
         * besides copyState, so any entry means a live connection and size() counts them.
         */
        public Hashtable endpoint_status = new Hashtable();

        /**
         * Used on resync when a new Route is equivalent to an old one, so the new object takes
         * over the old one's live endpoints and its failure history.
         */
        public final void copyState(Route other_route)
        {
            Enumeration endpoint_enum = other_route.endpoint_status.keys();
            while (endpoint_enum.hasMoreElements())
            {
                Object endpoint = endpoint_enum.nextElement();
                endpoint_status.put(endpoint, other_route.endpoint_status.get(endpoint));
            }
            this.failures = other_route.failures;
        }

        /**
         * Routes match when address, setup data and SAP name are equal (compared null-safely by
         * Compare) and priorities are equal. is_demand and runtime state are not compared, so
         * changing only the demand flag keeps the route's connections across a resync.
         */
        public final boolean equivalentTo(Route other_route)
        {
            if (other_route == null)
            {
                return false;
            }

            if (Compare.areEqualObjects(address, other_route.address)
                    && Compare.areEqualObjects(setup_data, other_route.setup_data)
                    && Compare.areEqualObjects(sap_name, other_route.sap_name))
            {
                if (priority != other_route.priority)
                {
                    return false;
                }
                return true;
            }
            else
            {
                return false;
            }
        }

        /**
         * False for a null endpoint or one never marked up, for example an endpoint whose connect
         * is still pending after connectToRemoteNode.
         */
        public final boolean isUp(IEndpoint endpoint)
        {
            if (endpoint == null)
            {
                return false;
            }
            Boolean is_up = (Boolean) endpoint_status.get(endpoint);
            if (is_up == null)
            {
                return false;
            }
            return is_up.booleanValue();
        }

        /**
         * Removes the endpoint and reports whether it had been up, which lets callers tell a
         * dropped live connection from a failed connect attempt.
         */
        public final boolean setDown(IEndpoint endpoint)
        {
            if (endpoint == null)
            {
                throw new NullPointerException();
            }
            Boolean is_up = (Boolean) endpoint_status.remove(endpoint);
            if (is_up != null)
            {
                return is_up.booleanValue();
            }
            return false;
        }

        public final void setUp(IEndpoint endpoint)
        {
            if (endpoint == null)
            {
                throw new NullPointerException();
            }
            endpoint_status.put(endpoint, Boolean.TRUE);
        }

        public final void setDown()
        {
            setUp(null);
        }
    } // class Route

    /**
     * Keeps the factory that built a SAP so createConfiguredRoute can later ask that same factory
     * for client endpoints on the SAP.
     */
    private class SapAndFactoryPair
    {
        public Sap sap;
        public ASapFactory factory;

        public SapAndFactoryPair(Sap sap, ASapFactory factory)
        {
            this.sap = sap;
            this.factory = factory;
        }
    } // class SapAndFactoryPair

    /**
     * Adds the owning POS entity id to the base timer user; processTimerExpired re-locks that
     * entity before dispatching the timeout. A null id marks interchange-level timers, such as the
     * SAP reset and status update timers and timers started while no entity was locked.
     */
    public class TimerUser extends AInterchange.TimerUser
    {
        private String pos_entity_id;

        public TimerUser(PosEntityEmulatorInterchange interchange, String pos_entity_id, String timer_name,
                Object echo_data)
        {
            super(interchange, timer_name, echo_data);
            this.pos_entity_id = pos_entity_id;
        }

        public final String getPosEntityId()
        {
            return pos_entity_id;
        }
    } // class TimerUser

    /**
     * Messages waiting for one entity's remote connection to come up, kept in arrival order.
     * processConnectedToRemoteNode iterates a queue only after removing it from msgs_to_remote, so
     * sendToRemote then starts a new queue rather than appending to the one being flushed.
     */
    private class SendQueue
    {
        private Vector<PendingMessageToRemote> sq;

        public SendQueue()
        {
            sq = new Vector<PendingMessageToRemote>(20);
        }

        public synchronized boolean isEmpty()
        {
            return sq.isEmpty();
        }

        public synchronized int size()
        {
            return sq.size();
        }

        public synchronized void clear()
        {
            sq.removeAllElements();
        }

        public synchronized void append(PendingMessageToRemote msg)
        {
            sq.addElement(msg);
        }

        public synchronized Enumeration<PendingMessageToRemote> elements()
        {
            return sq.elements();
        }

        /**
         * Handle all pending messages that originated from the sink node BANK
         * node by sending a response message to the BANK node declining the
         * transaction.
         * 
         * @throws Exception
         */
        public synchronized void declineAllPendingSinkTransactions() throws Exception
        {
            // Runs under the queue's lock. Messages with no Transaction Manager cause, or whose
            // cause arrived on the source node connection, are dropped without a reply; every
            // other one becomes a declining response through handleTranmgrRequestNoConnection,
            // which needs the current thread's POS entity to be set.
            Enumeration<PendingMessageToRemote> msg_enum = elements();
            while (msg_enum.hasMoreElements())
            {
                PendingMessageToRemote msg_container = msg_enum.nextElement();

                MessageFromTransactionManager msg_from_tranmgr_container = msg_container.getMessageFromTranmgr();
                if (msg_from_tranmgr_container == null
                        || msg_from_tranmgr_container.isSourceNodeOrigin())
                {
                    continue;
                }

                Iso8583Post msg_from_tranmgr = msg_from_tranmgr_container.getMessageFromTranmgr();
                handleTranmgrRequestNoConnection(msg_from_tranmgr);
            }
            // The queue is emptied only after the loop finishes; if a decline throws, the
            // exception leaves the remaining entries in place.
            sq.removeAllElements();
        }
    } // class SendQueue

    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // /////////////////// CONSTANTS //////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Maximum routing priority
     */
    private static final int MAX_ROUTE_PRIORITY = 2;

    /**
     * Interval (milliseconds) after which the failure counts of all routes
     * are reset.
     */
    private static final long ROUTE_CHECK_INTERVAL = 15 * 60 * 1000; // 15 minutes

    /**
     * Routing strategy: if connection to the highest priority route fails, then
     * for the interval defined by ROUTE_CHECK_INTERVAL this many consecutive
     * failures are permitted.
     */
    private static final int MAX_FAILURES_ALLOWED = 1;

    /**
     * Queue size above which queue regulation is activated.
     */
    private static final int NODE_QUEUE_HIGH_THRESHOLD = Math.max(0, SystemProperties.getAsInt("belvidor.node."
            + "queue.threshold", 250));

    /**
     * Queue size at or below which queue regulation is deactivated again.
     */
    private static final int NODE_QUEUE_LOW_THRESHOLD = Math.max(0, SystemProperties.getAsInt("belvidor.node."
            + "queue.low_threshold", Math.round(NODE_QUEUE_HIGH_THRESHOLD * 0.9f)));

    /**
     * Response sent to a command when the interchange cannot process events
     */
    protected static final String UNABLE_TO_PROCESS_CMD_RSP = "PLEASE RESUBMIT THIS COMMAND";

    /**
     * The delay before we try restart a failed sap connection
     */
    private static final int NODE_SAP_RECONNECT_INTERVAL = 5000;// 5 seconds

    /**
     * The timer name used to try restart a failed sap connection
     */
    private static final String RESET_SAP_CONNECTION = new String("Reset Sap Connection");

    /**
     * The interval to update POS Entity Emulator connection status
     */
    private static final int CONNS_STATUS_UPDATE_INTERVAL = 15 * 1000;

    /**
     * Update connection status timer name
     */
    private static final String CONNS_STATUS_UPDATE = "UpdateConnectionStatus";

    /**
     * Application ID
     */
    private static final String APPLICATION_ID = "Application";

    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // //////// MEMBER VARIABLES ///////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Unique name identifying this POS interface.
     */
    private String name = null;
    /**
     * Set from App.getName() in init; used for the application context and in the error raised
     * when no routes are configured.
     */
    private String interface_name = null;

    /**
     * Sink node KWP, if one is configured.
     */
    private DesKwp kwp = null;

    /**
     * Reference to the Queue that this component should be registered with.
     */
    private Queue q = null;

    /**
     * Used to dereference Sap names (string) into Sap instances.
     */
    private Hashtable dict_saps = new Hashtable();

    /**
     * A list of routing definitions that are used to connect to remote entities
     * (POS emulator devices or VMS). Loaded from the database.
     */
    private Route[] routes = null;

    /**
     * Index into "routes" of the last chosen route.
     */
    private int current_route = -1;

    /**
     * Timestamp (mS since Epoch) when routing history was last checked for
     * routs that currently cannot be used.
     */
    private long last_checked_time = 0;

    /**
     * True if disconnect command was received previously, false otherwise
     */
    private boolean force_closed = false;

    /**
     * Selects which connect and disconnect event types are recorded: set when a live remote
     * connection drops and cleared on the next successful connect. It is one flag for the whole
     * interchange, shared by all entities.
     */
    private boolean remote_has_disconnected = false;

    /**
     * Reference to the Sap used to communicate with the source node of the
     * transaction manager
     */
    private TcpServerSapNode source_node_sap = null;

    /**
     * The connection to the source node of the transaction manager
     */
    private IEndpoint source_node_endpoint = null;

    /**
     * Reference to the Sap used to communicate with the sink node of the
     * transaction manager
     */
    private TcpServerSapNode sink_node_sap = null;

    /**
     * The connection to the sink node of the transaction manager
     */
    private IEndpoint sink_node_endpoint = null;

    /**
     * Remote connection statuses last written to the database
     */
    private ConnectionStatus db_connection_status = new ConnectionStatus();

    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // //////// FOR REMOTE ENTITIES /////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Used to dereference Endpoint instances (of the remote entities) into
     * Route (remote entity) instances.
     */
    private Hashtable endpoints_to_routes = new Hashtable();

    /**
     * Used to get the pos_entity_id's of the remote entities to some Endpoint
     * object.
     */
    private BidirectionalHashtable endpoints_and_entities = new BidirectionalHashtable();

    /**
     * The class name of the POS entity emulator.
     */
    private String pos_entity_name;

    /**
     * POS entities that are busy (ie. in a thread). Index is the pos entity's
     * id, and contains the Thread for which the pos has been reserved.
     */
    private Hashtable pos_entities = new Hashtable();

    /**
     * Timers per POS emulator entity. Each member is dereferenced by pos entity
     * id, and contains yet another Hashtable. This latter contains the Timers
     * of that pos entity, dereferenced by the user friendly timer name.
     */
    private Hashtable timer_entities = new Hashtable();

    /***
     * Arrays of messages to remote POS Entity Emulators. The hashtable contains a SendQueue for 
     * each pos entity that is not connected.
     */
    private Hashtable<String, SendQueue> msgs_to_remote = new Hashtable<String, SendQueue>();

    /**
     * Current interchange configuration. processResyncCommand compares a freshly loaded one
     * against it to decide whether the Transaction Manager SAPs must be rebuilt, then replaces it.
     */
    private InterchangeConfiguration interchange_config = null;

    /**
     * Static and keyed by Thread: each thread reuses one ProfilingPosEntityEmulator wrapper across
     * all interchanges, and createPosEntityEmulatorInstance swaps the driver instance it wraps on
     * every call.
     */
    private static Hashtable profiling_proxies = new Hashtable();

    /**
     * SAP name to NodeSapConfiguration as last loaded from node_saps_get; the baseline that
     * processResyncCommand compares the new configuration against.
     */
    private Hashtable saps_config = null;

    /**
     * The environment object handed to every driver call; its methods read and act on this
     * interchange's fields directly.
     */
    private InterchangeProxy interchange_proxy = new InterchangeProxy();


    /**
     * Guarded by this object's monitor; true only from late in init until the start of close, and
     * every event handler returns early or answers UNABLE_TO_PROCESS_CMD_RSP while it is false.
     */
    private boolean can_process_events = false;

    /**
     * Performance counters for arrival and dispatch rates and for the number of running timers.
     */
    private PerfMonInterchangeInstance perf_instance;

   
    private ApplicationContext app_context = null;

    private InterchangeContext interchange_context = null;

    /**
     * Reported by TRACE ?, toggled by TRACE ON and OFF, and seeded from the startup property in
     * initTrace.
     */
    private boolean tracing_on = false;

    /**
     * Activates trace on an integration driver pipeline if the interchange is
     * started with tracing on.
     */
    private boolean should_activate_integration_tracing = false;
    
    /**
     * Lock for queue_regulation_active only; the queue size is read before the lock is taken.
     */
    private Object queue_regulation_mutex = new Object();
    private boolean queue_regulation_active = false;

    /**
     * Set after the first NodePosEntityEmulatorUnableToConnect event and cleared on the next
     * successful connect, so a run of failed attempts records that event once.
     */
    private boolean unable_to_connect_flagged = false;

    /**
     * Reference to the active/active peer against this SDK_NODE interchange is
     * connected. A null value is set when the interchange is not associated
     * with an active/active configuration.
     */
    private ActiveLink active_link = null;

    /**
     * Thread to the driver instance handling that thread's current event; getCurrentPosEntity
     * reads it, so each handling thread sees only its own entity.
     */
    private Hashtable current_pos_entities = new Hashtable();
    /**
     * Thread to the POS entity id that thread has locked in pos_entities; absent while the thread
     * holds no id.
     */
    private Hashtable current_pos_entity_ids = new Hashtable();
    
    /**
     * Per-direction state of the active/active link. processActiveActivePartnerConnected reacts
     * only when both become true, and processActiveActivePartnerDisconnected only when the pair
     * leaves the both-connected state.
     */
    private boolean active_link_client_connected = false;
    private boolean active_link_server_connected = false;

    private Object active_link_connected_mutex = new Object();

    private static Hashtable pos_entities_to_interchanges = new Hashtable();

    /**
     * Created in init after the driver checks; a configured source pipeline is rejected there, so
     * only a sink pipeline can be in use. Null before init runs.
     */
    private IntegrationDriverManager integration_driver_manager = null;

    /**
     * Registers the two static dictionaries once per class load under fixed names, while init and
     * close register and remove the per-instance ones under names prefixed with the interchange
     * name.
     */
    static
    {
        CollectionRegistry.getInstance().registerDictionary("PosEntityEmulatorInterchange.profiling_proxies",
                profiling_proxies);
        CollectionRegistry.getInstance().registerDictionary(
                "PosEntityEmulatorInterchange.pos_entities_to_interchanges", pos_entities_to_interchanges);
    }

    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // /////////////////////////// CONSTRUCTORS //////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    

    PosEntityEmulatorInterchange()
    {
    }

    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // /////////////////// INITIALIZATION / CLOSING ///////////////////
    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    


    /**
     * Retrieve the Interchange configuration
     * 
     * @throws Exception
     *             if an error occurred during retrieving the configuration
     * @return the interchange configuration
     */
    private InterchangeConfiguration retrieveInterchangeConfiguration() throws Exception
    {
    	// Builds the configuration from this interchange's name, so name must already be set,
    	// which init does first.
    	return new InterchangeConfiguration(name);
    }

    /**
     * Initialize interchange.
     * 
     * @param name
     *            interchange's name.
     * @param driver_name
     *            driver name.
     * @param q
     *            interchange's Queue.
     */
    protected void init(String name, String driver_name, Queue q) throws Exception
    {
        // The name is assigned before the contexts, performance instance and configuration lookups
        // because each of them is keyed on it.
        this.q = q;
        this.name = name;
        interface_name = App.getName();
        app_context = new ApplicationContext(interface_name);
        interchange_context = new InterchangeContext(this.name);
        perf_instance = PerfMonManager.registerInterchange(name);
        initTrace();
        this.pos_entity_name = driver_name;

        // Check if we can load the driver and that it is a valid driver.  We
        // can't carry on or complete processing if the driver cannot be
        // loaded.
        APosEntityEmulator pos_entity = createPosEntityEmulatorInstance();

        // Loading the driver first makes init fail before any SAP or database state is created
        // when the class cannot be loaded or is not a POS entity emulator.
        pos_entity.registerVersion();

    	// Retrieve the interchange configuration
    	interchange_config = retrieveInterchangeConfiguration();

        // Instantiate specific SAPS from class specific SAPS in the database.
        saps_config = retrieveSapConfiguration();
        // Routes are validated against the SAP configuration loaded just before, so each route's
        // SAP name must appear in it.
        routes = retrieveRoutesConfiguration(saps_config);
        // The active link must exist before the driver registers its election contexts, because
        // the proxy's registerElectionContext only forwards them when isActiveActive is true.
        setupActiveLink(interchange_config);
        pos_entity.registerElectionContexts(interchange_proxy);

        // Don't initialize again if there are already saps.
        if (dict_saps.isEmpty())
        {
            // Skipped when dict_saps already holds SAPs, so a repeated init does not create a
            // second set.
            createConfiguredSaps(saps_config);
        }

        // Optionally retrieve the Key Exchange Key
        if (interchange_config.getSinkKwpName() != null)
        {
            obtainKwp(interchange_config.getSinkKwpName());
        }

        // Create and start the Tranmgr Saps
        if (interchange_config.getSourceNodePort() != 0)
        {
            // A source port of 0 means no source node connection: source_node_sap stays null and
            // sendToTranmgr then throws for source node message types.
            source_node_sap = super.createTranMgrSap(q, interchange_config, true);
            source_node_sap.start();
        }
        // The sink node SAP is created unconditionally, unlike the source one.
        sink_node_sap = super.createTranMgrSap(q, interchange_config, false);
        sink_node_sap.start();

        // Start update connection status timer
        new Timer(q, CONNS_STATUS_UPDATE_INTERVAL, new TimerUser(this, null, CONNS_STATUS_UPDATE, this));

        // Events that arrived before this point were ignored by the canInterchangeProcessEvents
        // checks.
        synchronized (this)
        {
        	can_process_events = true;
        }

        // Make sure pos is not signed on 
        nullSignedOnStatusForNode();

        // The first call writes every route's state, because db_connection_status starts empty.
        updateRemoteConnectionStatus();

        // register the entity and create the integration driver pipeline
        integration_driver_manager = new IntegrationDriverManager(name);

        // A source pipeline stops init with XSoftwareFailure; this check runs before the pipeline
        // is initialised.
        if (integration_driver_manager.source_pipeline_start != null)
        {
            throw new XSoftwareFailure("A source node integration driver pipeline is configured for "
                    + "PosEntityEmulatorInterchange " + name + ", but a PosEntityEmulatorInterchange is only "
                    + "associated with a sink node.");
        }

        integration_driver_manager.init(new PosEntityEmulatorIntegrationEnvironment(this));
        // Elections start only after the driver and the pipeline are both initialised, so
        // leadership callbacks find them ready.
        startActiveLinkLeadershipElections();

        //check if we should turn tracing on!
        if (should_activate_integration_tracing && integration_driver_manager != null
                && integration_driver_manager.hasPipeline())
        {
            // Same trace switch as TRACE ON, applied when tracing was enabled at startup.
            if (integration_driver_manager.source_pipeline_start != null)
            {
                integration_driver_manager.source_pipeline_start.enableTrace(true);
            }
            if (integration_driver_manager.sink_pipeline_start != null)
            {
                integration_driver_manager.sink_pipeline_start.enableTrace(true);
            }
            integration_driver_manager.trace_integration_pipeline = true;
        }


        // Exposes the instance dictionaries through CollectionRegistry; close removes the same
        // names.
        CollectionRegistry.getInstance().registerDictionary(name + ".dict_saps", dict_saps);
        CollectionRegistry.getInstance().registerDictionary(name + ".endpoints_to_routes", endpoints_to_routes);
        CollectionRegistry.getInstance().registerDictionary(name + ".endpoints_and_entities", endpoints_and_entities);
        CollectionRegistry.getInstance().registerDictionary(name + ".pos_entities", pos_entities);
        CollectionRegistry.getInstance().registerDictionary(name + ".timer_entities", timer_entities);
        CollectionRegistry.getInstance().registerDictionary(name + ".msgs_to_remote", msgs_to_remote);
        CollectionRegistry.getInstance().registerDictionary(name + ".saps_config", saps_config);
        CollectionRegistry.getInstance().registerDictionary(name + ".current_pos_entities", current_pos_entities);
        CollectionRegistry.getInstance().registerDictionary(name + ".current_pos_entity_ids", current_pos_entity_ids);
    }

    /**
     * Clears can_process_events first so handlers stop acting. Then stops and forgets all timers,
     * closes the Transaction Manager endpoints and SAPs (removing their SSL registrations), the
     * KWP, the client SAPs and every remote endpoint, writes the final connection status and
     * closes the pipeline. Any Throwable stops the remaining steps and is recorded rather than
     * rethrown.
     */
    protected final void close() throws Exception
    {
        // Indicate that interchange should not process any more events
        synchronized (this)
        {
            can_process_events = false; // don't listen to updates anymore.
        }

        recordEvent(new NodeInterchangeClosed());

        try
        {
            // Stop any timers that might be running
            Enumeration e;
            // Each element is one owner's dictionary of timer name to Timer, including the
            // APPLICATION_ID dictionary.
            e = timer_entities.elements();

            while (e.hasMoreElements())
            {
                Hashtable dict = (Hashtable) e.nextElement();
                Enumeration timers = dict.elements();
                while (timers.hasMoreElements())
                {
                    Timer timer = (Timer) timers.nextElement();
                    timer.stop();
                }
                dict.clear();
            }
            timer_entities.clear();

            // Close the source node endpoint
            if (source_node_endpoint != null)
            {
                source_node_endpoint.close();
                source_node_endpoint = null;
            }

            // Clean up and close the source node SAP
            if (source_node_sap != null)
            {
                SSLManager.removeSSLConfig(source_node_sap);
                SSLManager.removeSSLContextContainer(source_node_sap);
                source_node_sap.close();
                source_node_sap = null;
            }

            // Close the sink node endpoint
            if (sink_node_endpoint != null)
            {
                sink_node_endpoint.close();
                sink_node_endpoint = null;
            }

            // Clean up and close the sink node SAP
            if (sink_node_sap != null)
            {
                SSLManager.removeSSLConfig(sink_node_sap);
                SSLManager.removeSSLContextContainer(sink_node_sap);
                sink_node_sap.close();
                sink_node_sap = null;
            }

            // Clean up the KWP
            if (kwp != null)
            {
                kwp.close();
                kwp = null;
            }

            // Close the remaining SAPS
            e = dict_saps.elements();
            while (e.hasMoreElements())
            {
                ((SapAndFactoryPair) e.nextElement()).sap.close();
            }
            dict_saps.clear();

            // Close the POS devices
            e = endpoints_and_entities.keys();
            while (e.hasMoreElements())
            {
                IEndpoint endpoint = (IEndpoint) e.nextElement();
                endpoint.close();
                // Each route is marked down before the maps are cleared, so its endpoint_status
                // ends empty and the status update below reports it as not connected. An endpoint
                // missing from endpoints_to_routes throws, which skips the rest of close.
                Route route = (Route) endpoints_to_routes.get(endpoint);
                if (route == null)
                {
                    throw new XSoftwareFailure("unknown route");
                }

                route.setDown(endpoint);
            }
            endpoints_and_entities.clear();
            endpoints_to_routes.clear();

            // Runs after every route was marked down, so each route's new state is written.
            updateRemoteConnectionStatus();

            // Dispose of the integration drivers
            if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
            {
                integration_driver_manager.close(new PosEntityEmulatorIntegrationEnvironment(this));
            }

            CollectionRegistry.getInstance().remove(name + ".dict_saps");
            CollectionRegistry.getInstance().remove(name + ".endpoints_to_routes");
            CollectionRegistry.getInstance().remove(name + ".endpoints_and_entities");
            CollectionRegistry.getInstance().remove(name + ".pos_entities");
            CollectionRegistry.getInstance().remove(name + ".timer_entities");
            CollectionRegistry.getInstance().remove(name + ".msgs_to_remote");
            CollectionRegistry.getInstance().remove(name + ".saps_config");
            CollectionRegistry.getInstance().remove(name + ".current_pos_entities");
            CollectionRegistry.getInstance().remove(name + ".current_pos_entity_ids");
        }
        catch (Throwable e)
        {
            recordEvent(e);
            recordEvent(new NodeResourceErrorClosing(new AContext[] { new ExceptionContext(e) }));
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // /////////////////// STATE /////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////

    public final String getName()
    {
        return name;
    }

    protected final int getState()
    {
        // Depends only on the sink connection; a missing source connection does not change the
        // state.
        if (sink_node_endpoint == null)
        {
            return 2; // sink node not connected to Transaction Manager
        }
        else
        {
            return 4; // sink node connected to Transaction Manager
        }
    }

    /**
     * Return getCurrentDetails() of the current pos entity
     * 
     * @return current_detail string or null if no current pos entity exists.
     */
    public String getCurrentDetails()
    {
        // Only the calling thread's entity is reported, so this returns null on a thread that is
        // not handling an entity.
        if (getCurrentPosEntity() == null)
        {
            return null;
        }
        StringBuffer current_detail = new StringBuffer();
        current_detail.append("PosId: " + (getCurrentPosEntityId() != null ? getCurrentPosEntityId() : "(unknown)")
                + "\n");
        current_detail.append(getCurrentPosEntity().getCurrentDetails());
        return current_detail.toString();
    }

    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // /////////////////// COMMANDS //////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    
    public final boolean supportsResyncCommand()
    {
        return true;
    }

    protected boolean isFreeThreaded() throws Exception
    {
        return true;
    }

    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // ////////////////// ABSTRACT /////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////

    public final void processCloseCommand(IEndpoint ep) throws Exception
    {
        // The first CLOSE closes every remote endpoint and later ones skip that. force_closed also
        // makes processDataEventFromTranmgr drop all Transaction Manager data until OPEN without
        // an id clears it.
        if (!force_closed)
        {
            force_closed = true;
            // close all connected devices for this interface
            disconnectAllFromRemoteNode();
        }
        updateRemoteConnectionStatus();
    }

    protected void processEndpointConnected(Sap.ConnectEvent event) throws Exception
    {
        // The three endpoint handlers dispatch by SAP identity: the two Transaction Manager server
        // SAPs versus any client SAP to a remote entity.
        if (!canInterchangeProcessEvents())
        {
            return;
        }
        if (event.sap == source_node_sap || event.sap == sink_node_sap)
        {
            processConnectedToTranmgr(event);
        }
        else
        {
            processConnectedToRemoteNode(event);
        }
    }

    protected void processEndpointData(Sap.DataEvent event) throws Exception
    {
        if (!canInterchangeProcessEvents())
        {
            return;
        }
        if (event.sap == source_node_sap || event.sap == sink_node_sap)
        {
            // The flag tells the counter whether the data arrived on the source or the sink
            // connection.
            perf_instance.updateTranMgrArrivalRate(event.sap == source_node_sap);
            processDataEventFromTranmgr(event);
        }
        else
        {
            perf_instance.updateRemoteArrivalRate();
            processDataEventFromRemoteNode(event);
        }
    }

    protected void processEndpointDisconnected(Sap.DisconnectEvent event) throws Exception
    {
        if (!canInterchangeProcessEvents())
        {
            return;
        }
        if (event.sap == source_node_sap || event.sap == sink_node_sap)
        {
            processDisconnectedFromTranmgr(event);
        }
        else
        {
            processDisconnectedFromRemoteNode(event);
        }
    }

    /**
     * A failed Transaction Manager SAP is replaced by a new, unstarted TcpServerSapNode, and a
     * timer carrying it as echo data starts it after NODE_SAP_RECONNECT_INTERVAL, 5000 ms.
     * processTimerExpired starts it only if it is still the current source or sink SAP.
     */
    public void processEndpointError(Sap.ErrorEvent event) throws Exception
    {
        if (!canInterchangeProcessEvents())
        {
            return;
        }
        if (event.sap == source_node_sap)
        {
            recordEvent(new NodeFailedToCreateNodeTranMgrSap(new AContext[] { app_context,
                    new ExceptionContext(event.exception) }));
            source_node_sap = new TcpServerSapNode(name + ".source", q, this, false, 10, interchange_config
                    .getSourceNodePort());
            new Timer(q, NODE_SAP_RECONNECT_INTERVAL, new TimerUser(this, null, RESET_SAP_CONNECTION, source_node_sap));
        }
        else if (event.sap == sink_node_sap)
        {
            recordEvent(new NodeFailedToCreateNodeTranMgrSap(new AContext[] { app_context,
                    new ExceptionContext(event.exception) }));
            sink_node_sap = new TcpServerSapNode(name + ".sink", q, this, false, 10, interchange_config
                    .getSinkNodePort());
            new Timer(q, NODE_SAP_RECONNECT_INTERVAL, new TimerUser(this, null, RESET_SAP_CONNECTION, sink_node_sap));
        }
        else
        {
            // ignore: just log it
            recordEvent(event.exception);
        }
    }

    public void processGetCommand(String param, IEndpoint ep) throws Exception
    {
        processGetCommand(new String[] { param }, ep);
    }


    /**
     * param[0] selects the handler: only integration pipeline commands are supported, and anything
     * else is answered UNKNOWN PARAMETER.
     */
    public void processGetCommand(String[] param, IEndpoint ep) throws Exception
    {
        if (!canInterchangeProcessEvents())
        {
            ep.send(UNABLE_TO_PROCESS_CMD_RSP);
        }
        else if (integration_driver_manager != null && integration_driver_manager.hasPipeline()
                && integration_driver_manager.isCommandForPipeline(param[0]))
        {
            integration_driver_manager.processGetCommand(param, ep, new PosEntityEmulatorIntegrationEnvironment(this));
        }
        else
        {
            ep.send("UNKNOWN PARAMETER");
            updateRemoteConnectionStatus();
        }
    }

    /**
     * Without an id, OPEN undoes an earlier CLOSE by clearing force_closed. With an id, that
     * entity is locked and initialised and its driver's open action performed.
     */
    public void processOpenCommand(String id, IEndpoint ep) throws Exception
    {
        if (!canInterchangeProcessEvents())
        {
            ep.send(UNABLE_TO_PROCESS_CMD_RSP);
            return;
        }
        else if (id == null)
        {
            force_closed = false;
            ep.send("OK");
        }
        else
        {
            // Any Throwable while opening is answered UNKNOWN ENTITY; the finally block releases
            // the entity lock either way.
            try
            {
                createAndInitPosEntity(id);
                Action action = getCurrentPosEntity().processOpenCommand(interchange_proxy);
                if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
                {
                    ActionTranslator translator = new ActionTranslator();
                    action = translator.translateAction(action, false);
                }

                performAction(action);
            }
            catch (Throwable e)
            {
                // The entity could not be opened
                ep.send("UNKNOWN ENTITY");
            }
            finally
            {
                freePosEntity();
            }
        }
        updateRemoteConnectionStatus();
    }

    public void processSetCommand(String param, String value, IEndpoint ep) throws Exception
    {
        processSetCommand(new String[] { param, value }, ep);
    }

    /**
     * Only pipeline commands are handled: their action is translated, performed and answered OK.
     * With a null action nothing is performed and nothing is sent on ep from here.
     * XNodeParameterUnknown and non-pipeline parameters both end in UNKNOWN PARAMETER.
     */
    public void processSetCommand(String[] param, IEndpoint ep) throws Exception
    {
        if (!canInterchangeProcessEvents())
        {
            ep.send(UNABLE_TO_PROCESS_CMD_RSP);
        }
        else
        {
            try
            {               
                if (integration_driver_manager != null && integration_driver_manager.hasPipeline()
                        && integration_driver_manager.isCommandForPipeline(param[0]))
                {
                    Action action = integration_driver_manager.processSetCommand(param, ep,
                            new PosEntityEmulatorIntegrationEnvironment(this));
                    if (action == null)
                    {
                        return;
                    }
                    ActionTranslator translator = new ActionTranslator();
                    action = translator.translateAction(action, true);

                    performAction(action);
                    updateRemoteConnectionStatus();
                    ep.send("OK");
                    return;
                }
            }
            catch (XNodeParameterUnknown unknown)
            {
                // reported as an unknown parameter below
            }
            ep.send("UNKNOWN PARAMETER");
            updateRemoteConnectionStatus();
        }

    }
    

    /**
     * Reloads configuration and reconciles running resources with it: SAPs whose configuration
     * changed or vanished are closed and rebuilt, endpoints on closed SAPs or changed routes are
     * closed, unchanged routes keep their state, the KWP is reloaded, and the Transaction Manager
     * SAPs are rebuilt only when their connection settings changed. The finally block always
     * clears the thread's entity and refreshes connection status.
     */
    public void processResyncCommand(IEndpoint ep) throws Exception
    {
        if (!canInterchangeProcessEvents())
        {
            recordEvent(new NodeResyncCommandIgnored(new AContext[] { new EndpointContext(ep) }));
            return;
        }

        try
        {
            // load configuration again
        	InterchangeConfiguration new_interchange_config = null;
            Hashtable new_saps_config = null;
            Route[] new_routes = null;
            // All three configurations are read before any SAP or route is touched, so a load
            // error throws while the old SAPs and routes are still in place.
            new_interchange_config = retrieveInterchangeConfiguration();
            new_saps_config = retrieveSapConfiguration();
            new_routes = retrieveRoutesConfiguration(new_saps_config);
            setupActiveLink(new_interchange_config);

            // The checking of the integration driver pipeline configuration
            // is in the method processResync.
            if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
            {
                integration_driver_manager.processResync(new PosEntityEmulatorIntegrationEnvironment(this));
            }

            Hashtable saps_to_create = new Hashtable();
            Hashtable saps_closed = new Hashtable();
            String sap_name = null;
            NodeSapConfiguration orig_sap_config = null;
            NodeSapConfiguration new_sap_config = null;

            // Process old configuration to see which non-identical SAPS to
            // close and create
            Enumeration e = saps_config.keys();
            // Example: old SAPs {A, B} and new {A', C} with A' not equivalent to A give
            // saps_closed {A, B}; together with the next loop, saps_to_create becomes {A', C}.
            while (e.hasMoreElements())
            {
                sap_name = (String) e.nextElement();
                orig_sap_config = (NodeSapConfiguration) saps_config.get(sap_name);
                if (new_saps_config.containsKey(sap_name))
                {
                    new_sap_config = (NodeSapConfiguration) new_saps_config.get(sap_name);

                    // Close existing SAPs that have non-identical changes
                    if (!new_sap_config.equivalentTo(orig_sap_config))
                    {
                        saps_closed.put(sap_name, sap_name);
                        saps_to_create.put(sap_name, new_sap_config);
                    }
                }
                else
                {
                    saps_closed.put(sap_name, sap_name);
                }
            }

            // remove closed saps from dict_saps
            e = saps_closed.keys();
            while (e.hasMoreElements())
            {
                sap_name = (String) e.nextElement();
                // A SAP whose creation failed earlier has no dict_saps entry and is skipped.
                SapAndFactoryPair closed_pair = (SapAndFactoryPair) dict_saps.remove(sap_name);
                if (closed_pair == null)
                {
                    continue;
                }
                Sap sap = closed_pair.sap;
                SSLManager.removeSSLContextContainer(sap);
                sap.close();
            }

            // create SAPs that were not previously configured
            e = new_saps_config.keys();
            while (e.hasMoreElements())
            {
                sap_name = (String) e.nextElement();
                if (!saps_config.containsKey(sap_name))
                {
                    new_sap_config = (NodeSapConfiguration) new_saps_config.get(sap_name);
                    saps_to_create.put(sap_name, new_sap_config);
                }
            }

            // close endpoints where sap was closed
            Route route = null;
            // Endpoints whose SAP is being closed are closed too, before the new SAPs start.
            e = endpoints_to_routes.elements();
            while (e.hasMoreElements())
            {
                route = (Route) e.nextElement();
                if (saps_closed.containsKey(route.sap_name))
                {
                    closeRouteEndpoints(route);
                }
            }

            // Create new saps
            createConfiguredSaps(saps_to_create);
            saps_config = new_saps_config;

            // Process existing routes to see if connection needs to be
            // brought down
            Route orig_route = null;
            Route new_route = null;
            // An old route with an equivalent new route hands over its endpoints and failures via
            // copyState; otherwise its endpoints are closed. A new route without an old match
            // starts with no endpoints and no failures.
            for (int i = 0; i < routes.length; i++)
            {
                orig_route = routes[i];
                new_route = null;
                for (int j = 0; j < new_routes.length; j++)
                {
                    new_route = new_routes[j];
                    // route is the same in both configurations
                    if (new_route.equivalentTo(orig_route))
                    {
                        new_route.copyState(orig_route);
                        break;
                    }
                    new_route = null;
                }
                if (new_route == null)
                {
                    // close endpoints as route has changed
                    closeRouteEndpoints(orig_route);
                }
            }
            // getNextRoute works on the new array from here; its current_route index was already
            // set to 0 when the new routes were read.
            routes = new_routes;

            // setup KWP
            if (kwp != null)
            {
                kwp.close();
                kwp = null;
            }
            if (new_interchange_config.getSinkKwpName() != null)
            {
                obtainKwp(new_interchange_config.getSinkKwpName());
            }

            // close and create source node TcpServerSap
            if (!new_interchange_config.isSourceConnectionConfigEquivalent(interchange_config))
            {
                if (source_node_sap != null)
                {
                    SSLManager.removeSSLConfig(source_node_sap);
                    SSLManager.removeSSLContextContainer(source_node_sap);
                    source_node_sap.close();
                    source_node_sap = null;
                    source_node_endpoint = null;
                }

                if (new_interchange_config.getSourceNodePort() != 0)
                {
                    source_node_sap = super.createTranMgrSap(q, new_interchange_config, true);
                    source_node_sap.start();
                }
            }

            // close and create sink node TcpServerSap
            if (!new_interchange_config.isSinkConnectionConfigEquivalent(interchange_config))
            {
                if (sink_node_sap != null)
                {
                    SSLManager.removeSSLConfig(sink_node_sap);
                    SSLManager.removeSSLContextContainer(sink_node_sap);
                    sink_node_sap.close();
                    sink_node_endpoint = null;
                }
                if (new_interchange_config.getSinkNodePort() != 0)
                {
                    sink_node_sap = super.createTranMgrSap(q, new_interchange_config, false);
                    sink_node_sap.start();
                }
            }

            interchange_config = new_interchange_config;

            // A fresh driver instance with no entity id handles the resync action, so any timers
            // it starts are kept under APPLICATION_ID.
            setCurrentPosEntity(createPosEntityEmulatorInstance());
            setCurrentPosEntityId(null);
            getCurrentPosEntity().registerElectionContexts(interchange_proxy);

            startActiveLinkLeadershipElections();

            // Get action from PosEntityEmulator and perform action
            Action action = getCurrentPosEntity().processResyncCommand(interchange_proxy, name);
            if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
            {
                ActionTranslator translator = new ActionTranslator();
                action = translator.translateAction(action, false);
            }
            performAction(action);
            ep.send("OK");
        }
        finally
        {
            setCurrentPosEntity(null);
            setCurrentPosEntityId(null);
            updateRemoteConnectionStatus();
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // ////////////////// TIMER //////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////

    public final void processTimerExpired(AInterchange.TimerUser auser)
    {
        // Interchange-level timers, identified by their echo data and name, are handled first;
        // every other timer belongs to an entity or to APPLICATION_ID.
        if (!canInterchangeProcessEvents())
        {
            return;
        }
        TimerUser user = (TimerUser) auser;
        try
        {
            Object echo_data = user.getEchoData();
            String timer_name = user.getTimerName();

            // Timer names are compared by reference; RESET_SAP_CONNECTION is a distinct String
            // object, so only timers created with that constant match it.
            if ((echo_data instanceof Sap) && timer_name == RESET_SAP_CONNECTION
                    && ((echo_data == source_node_sap) || (echo_data == sink_node_sap)))
            {
                ((Sap) echo_data).start();
                return;
            }
            else if ((echo_data instanceof AInterchange) && timer_name == CONNS_STATUS_UPDATE)
            {
                // updateConnectionStatus re-arms this timer itself, giving one status refresh
                // every CONNS_STATUS_UPDATE_INTERVAL, 15 seconds.
                updateConnectionStatus();
                return;
            }

            if (user.getPosEntityId() != null)
            {
                // Re-locks the entity the timer was started for; while another thread holds that
                // id, this call waits.
                createAndInitPosEntity(user.getPosEntityId());
            }
            Hashtable dict;
            // The fired timer is dropped from its owner's dictionary. The owner entry is removed
            // and put back only if other timers remain, so an owner with no timers leaves no
            // entry.
            synchronized (timer_entities)
            {
                if (getCurrentPosEntity() != null && getCurrentPosEntityId() != null)
                {
                    dict = (Hashtable) timer_entities.remove(getCurrentPosEntityId());
                }
                else
                {
                    dict = (Hashtable) timer_entities.remove(APPLICATION_ID);
                }
                if (dict != null)
                {
                    dict.remove(user.getTimerName());
                    if (dict.size() != 0)
                    {
                        if (getCurrentPosEntity() != null && getCurrentPosEntityId() != null)
                        {
                            timer_entities.put(getCurrentPosEntityId(), dict);
                        }
                        else
                        {
                            timer_entities.put(APPLICATION_ID, dict);
                        }
                    }
                }
                // Balances the increment made when performAction started the timer.
                perf_instance.decrementTimerCount(1);
            }

            if (user.getPosEntityId() != null)
            {
                recordEvent(new NodePosEmulatorTimerExpired(new String[] { user.getTimerName(), user.getPosEntityId() }));
            }
            else
            {
                recordEvent(new NodePosEmulatorTimerExpired(
                        new String[] { user.getTimerName(), APPLICATION_ID }));
            }
            processTimerExpired(user.getTimerName(), user.getEchoData());
        }
        catch (Throwable e)
        {
            // Errors are logged as a not-processed timer event and not rethrown, so the finally
            // block still frees the entity.
            logEventNotProcessed(user, e);
        }
        finally
        {
            freePosEntity();
            updateRemoteConnectionStatus();
        }
    }


    public final void processTraceCommand(String[] params, IEndpoint ep) throws Exception
    {
        if (!canInterchangeProcessEvents())
        {
            ep.send(UNABLE_TO_PROCESS_CMD_RSP);
            return;
        }

        // Pipeline trace commands take precedence over the generic keywords below, even when they
        // share a keyword.
        if (integration_driver_manager != null && integration_driver_manager.isCommandForPipeline(params[0]))
        {
            integration_driver_manager.processTraceIntegrationCommand(params, ep,
                    new PosEntityEmulatorIntegrationEnvironment(this));
            return;
        }

        else if (params[0].equalsIgnoreCase("ON"))
        {
            recordEvent(new TraceOnCommandReceived(new AContext[] { new EndpointContext(ep) },
                    new String[] { "TRACE_" + getName() + "_ON" }));
            tracing_on = true;
            if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
            {
                if (integration_driver_manager.source_pipeline_start != null)
                {
                    integration_driver_manager.source_pipeline_start.enableTrace(true);
                }
                if (integration_driver_manager.sink_pipeline_start != null)
                {
                    integration_driver_manager.sink_pipeline_start.enableTrace(true);
                }
                integration_driver_manager.trace_integration_pipeline = true;
            }

            ep.send("OK");

        }
        else if (params[0].equalsIgnoreCase("OFF"))
        {
            recordEvent(new TraceOffCommandReceived(new AContext[] { new EndpointContext(ep) },
                    new String[] { "TRACE_" + getName() + "_OFF" }));
            tracing_on = false;
            if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
            {
                if (integration_driver_manager.source_pipeline_start != null)
                {
                    integration_driver_manager.source_pipeline_start.disableTrace(true);
                }
                if (integration_driver_manager.sink_pipeline_start != null)
                {
                    integration_driver_manager.sink_pipeline_start.disableTrace(true);
                }
                integration_driver_manager.trace_integration_pipeline = false;
            }

            ep.send("OK");
        }
        else if (params[0].equalsIgnoreCase("CLEAR"))
        {
            // CLEAR and NEW only record their events and reply OK.
            recordEvent(new TraceClearCommandReceived(new AContext[] { new EndpointContext(ep) },
                    new String[] { "TRACE_" + getName() + "_CLEAR" }));



            ep.send("OK");
        }
        else if (params[0].equalsIgnoreCase("NEW"))
        {
            recordEvent(new TraceNewCommandReceived(new AContext[] { new EndpointContext(ep) },
                    new String[] { "TRACE_" + getName() + "_NEW" }));


            ep.send("OK");
        }
        else if (params[0].equalsIgnoreCase("?"))
        {
            ep.send(tracing_on ? "ON" : "OFF");
        }
        else
        {
            ep.send("UNKNOWN PARAMETER");
        }
        updateRemoteConnectionStatus();
    }

    /**
     * Uses a fresh driver instance with no entity locked.
     */
    public String processVersionCommand() throws Exception
    {
        if (!canInterchangeProcessEvents())
        {
            return UNABLE_TO_PROCESS_CMD_RSP;
        }
        updateRemoteConnectionStatus();
        APosEntityEmulator pos_entity = createPosEntityEmulatorInstance();
        return pos_entity.processVersionCommand(interchange_proxy);
    }


    /**
     * The driver hears of the partner only on the transition into both links connected: client up
     * then server up triggers once, on the server event. The action runs with a fresh driver and
     * no entity id, so any timers go under APPLICATION_ID.
     */
    public void processActiveActivePartnerConnected(ActiveLinkEvent.ActiveLinkConnected event) throws Exception
    {
        boolean was_already_connected = active_link_client_connected && active_link_server_connected;

        synchronized (active_link_connected_mutex)
        {
            if (event.isClientLink())
            {
                active_link_client_connected = true;
            }
            else
            {
                active_link_server_connected = true;
            }
            
            if (!was_already_connected && active_link_client_connected && active_link_server_connected)
            {
                try
                {
                    setCurrentPosEntity(createPosEntityEmulatorInstance());
                    setCurrentPosEntityId(null);

                    Action action = getCurrentPosEntity().processActiveActivePartnerConnected(interchange_proxy);
                    if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
                    {
                        Action pipeline_action = integration_driver_manager
                                .processActiveActivePartnerConnected(new PosEntityEmulatorIntegrationEnvironment(this));

                        // The driver's action and the pipeline's action are translated separately,
                        // with different flags, and then merged into one action for performAction.
                        ActionTranslator translator = new ActionTranslator();
                        action = translator.translateAction(action, false);
                        translator = new ActionTranslator();
                        pipeline_action = translator.translateAction(pipeline_action, true);
                        action = IntegrationDriverManager.mergeActions(action, pipeline_action);
                    }
                    performAction(action);
                }
                finally
                {
                    setCurrentPosEntity(null);
                    setCurrentPosEntityId(null);
                }
            }
        }
    }

    /**
     * Triggers once when the pair leaves the both-connected state; when the second link goes down
     * afterwards, was_already_disconnected is true and nothing more happens.
     */
    public void processActiveActivePartnerDisconnected(ActiveLinkEvent.ActiveLinkDisconnected event) throws Exception
    {
        synchronized (active_link_connected_mutex)
        {
            boolean was_already_disconnected = !active_link_client_connected || !active_link_server_connected;
            
            if (event.isClientLink())
            {
                active_link_client_connected = false;
            }
            else
            {
                active_link_server_connected = false;
            }

            if (!was_already_disconnected)
            {
                try
                {
                    setCurrentPosEntity(createPosEntityEmulatorInstance());
                    setCurrentPosEntityId(null);

                    Action action = getCurrentPosEntity().processActiveActivePartnerDisconnected(interchange_proxy);
                    if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
                    {
                        Action pipeline_action = integration_driver_manager.processActiveActivePartnerDisconnected(new PosEntityEmulatorIntegrationEnvironment(
                                this));

                        ActionTranslator translator = new ActionTranslator();
                        action = translator.translateAction(action, false);
                        translator = new ActionTranslator();
                        pipeline_action = translator.translateAction(pipeline_action, true);
                        action = IntegrationDriverManager.mergeActions(action, pipeline_action);
                    }
                    performAction(action);
                }
                finally
                {
                    setCurrentPosEntity(null);
                    setCurrentPosEntityId(null);
                }
            }
        }
    }


    /**
     * createAndInitPosEntity validates field 1, lets the driver build its own message from the raw
     * data and locks the entity named by getActiveActiveEntityId. A null action after merging
     * means the message is unsupported and throws; the finally block releases the entity in every
     * case.
     */
    public void processActiveActiveOnlineMsgFromPartner(ActiveLinkEvent.OnlineRequestMessage event) throws Exception
    {
        try
        {
            byte[] sdk_aa_msg_data = event.getLinkMessageData();
            ActiveActiveMessage sdk_aa_msg = event.getLinkMessage();
            ActiveActiveMessage aa_msg = null;
            aa_msg = createAndInitPosEntity(sdk_aa_msg_data, sdk_aa_msg);
            Action action = getCurrentPosEntity().processActiveActiveOnlineMsgFromPartner(interchange_proxy, aa_msg);
            if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
            {
                Action pipeline_action = integration_driver_manager
                        .processActiveActiveOnlineMsgFromPartner(
                                new PosEntityEmulatorIntegrationEnvironment(this), sdk_aa_msg_data, sdk_aa_msg,
                                getCurrentPosEntityId());
                ActionTranslator translator = new ActionTranslator();
                action = translator.translateAction(action, false);
                translator = new ActionTranslator();
                pipeline_action = translator.translateAction(pipeline_action, true);
                action = IntegrationDriverManager.mergeActions(action, pipeline_action);
            }
            if (action == null)
            {
                throw new XNodeUnsupportedMsgFromActiveActivePartner();
            }

            performAction(action);
        }
        finally
        {
            freePosEntity();
        }
    }


    /**
     * Same flow as the request handler, for the partner's online response; an unhandled response
     * throws XNodeUnsupportedMsgFromActiveActivePartner.
     */
    public void processActiveActiveOnlineRspFromPartner(ActiveLinkEvent.OnlineResponseMessage event) throws Exception
    {
        try
        {
            byte[] sdk_aa_msg_data = event.getLinkMessageData();
            ActiveActiveMessage sdk_aa_msg = event.getLinkMessage();
            ActiveActiveMessage aa_msg = null;
            aa_msg = createAndInitPosEntity(sdk_aa_msg_data, sdk_aa_msg);
            Action action = getCurrentPosEntity().processActiveActiveOnlineRspFromPartner(interchange_proxy, aa_msg);

            if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
            {
                Action pipeline_action = integration_driver_manager
                        .processActiveActiveOnlineRspFromPartner(
                                new PosEntityEmulatorIntegrationEnvironment(this), sdk_aa_msg_data, sdk_aa_msg,
                                getCurrentPosEntityId());
                ActionTranslator translator = new ActionTranslator();
                action = translator.translateAction(action, false);
                translator = new ActionTranslator();
                pipeline_action = translator.translateAction(pipeline_action, true);
                action = IntegrationDriverManager.mergeActions(action, pipeline_action);
            }
            if (action == null)
            {
                throw new XNodeUnsupportedMsgFromActiveActivePartner();
            }
            performAction(action);
        }
        finally
        {
            freePosEntity();
        }
    }

    /**
     * Handles an online request to the partner that timed out; the original message and its entity
     * are set up again and the driver's and pipeline's answers are merged. A null action throws
     * XNodeUnsupportedOnlineTimeoutToActiveActivePartner.
     */
    public void processActiveActiveOnlineMsgToPartnerTimeout(ActiveLinkEvent.OnlineRequestTimeout event)
            throws Exception
    {
        try
        {
            byte[] orig_aa_msg_data = event.getOriginalMessageData();
            ActiveActiveMessage orig_aa_msg = event.getOriginalMessage();
            ActiveActiveMessage aa_msg = null;
            aa_msg = createAndInitPosEntity(orig_aa_msg_data, orig_aa_msg);
            Action action = getCurrentPosEntity().processActiveActiveOnlineMsgToPartnerTimeout(interchange_proxy,
                    aa_msg);

            if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
            {
                Action pipeline_action = integration_driver_manager
                        .processActiveActiveOnlineMsgToPartnerTimeout(
                                new PosEntityEmulatorIntegrationEnvironment(this), orig_aa_msg_data, orig_aa_msg,
                                getCurrentPosEntityId());
                ActionTranslator translator = new ActionTranslator();
                action = translator.translateAction(action, false);
                translator = new ActionTranslator();
                pipeline_action = translator.translateAction(pipeline_action, true);
                action = IntegrationDriverManager.mergeActions(action, pipeline_action);
            }
            if (action == null)
            {
                throw new XNodeUnsupportedOnlineTimeoutToActiveActivePartner();
            }
            performAction(action);
        }
        finally
        {
            freePosEntity();
        }
    }


    /**
     * Store-and-forward message from the partner, handled like an online request; no action
     * throws.
     */
    public void processActiveActiveSafMsgFromPartner(ActiveLinkEvent.StoreAndForwardMessage event) throws Exception
    {
        try
        {
            byte[] sdk_aa_msg_data = event.getLinkMessageData();
            ActiveActiveMessage sdk_aa_msg = event.getLinkMessage();
            ActiveActiveMessage aa_msg = null;
            aa_msg = createAndInitPosEntity(sdk_aa_msg_data, sdk_aa_msg);

            Action action = getCurrentPosEntity().processActiveActiveSafMsgFromPartner(interchange_proxy, aa_msg);
            if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
            {
                Action pipeline_action = integration_driver_manager
                        .processActiveActiveSafMsgFromPartner(
                                new PosEntityEmulatorIntegrationEnvironment(this), sdk_aa_msg_data, sdk_aa_msg,
                                getCurrentPosEntityId());
                ActionTranslator translator = new ActionTranslator();
                action = translator.translateAction(action, false);
                translator = new ActionTranslator();
                pipeline_action = translator.translateAction(pipeline_action, true);
                action = IntegrationDriverManager.mergeActions(action, pipeline_action);
            }
            if (action == null)
            {
                throw new XNodeUnsupportedMsgFromActiveActivePartner();
            }
            performAction(action);
        }
        finally
        {
            freePosEntity();
        }
    }


    /**
     * Response to a store-and-forward message, handled the same way.
     */
    public void processActiveActiveSafRspFromPartner(ActiveLinkEvent.StoreAndForwardMessage event) throws Exception
    {
        try
        {
            byte[] sdk_aa_msg_data = event.getLinkMessageData();
            ActiveActiveMessage sdk_aa_msg = event.getLinkMessage();
            ActiveActiveMessage aa_msg = null;
            aa_msg = createAndInitPosEntity(sdk_aa_msg_data, sdk_aa_msg);

            Action action = getCurrentPosEntity().processActiveActiveSafRspFromPartner(interchange_proxy, aa_msg);
            if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
            {
                Action pipeline_action = integration_driver_manager
                        .processActiveActiveSafRspFromPartner(
                                new PosEntityEmulatorIntegrationEnvironment(this), sdk_aa_msg_data, sdk_aa_msg,
                                getCurrentPosEntityId());
                ActionTranslator translator = new ActionTranslator();
                action = translator.translateAction(action, false);
                translator = new ActionTranslator();
                pipeline_action = translator.translateAction(pipeline_action, true);
                action = IntegrationDriverManager.mergeActions(action, pipeline_action);
            }
            if (action == null)
            {
                throw new XNodeUnsupportedMsgFromActiveActivePartner();
            }
            performAction(action);
        }
        finally
        {
            freePosEntity();
        }
    }


    /**
     * Handles a store-and-forward message to the partner that the link aborted; a null action
     * throws XNodeUnsupportedSafAbortToActiveActivePartner.
     */
    public void processActiveActiveSafMsgToPartnerAbort(ActiveLinkEvent.StoreAndForwardMessageAborted event)
            throws Exception
    {
        try
        {
            byte[] orig_aa_msg_data = event.getOriginalMessageData();
            ActiveActiveMessage orig_aa_msg = event.getOriginalMessage();
            ActiveActiveMessage aa_msg = null;
            aa_msg = createAndInitPosEntity(orig_aa_msg_data, orig_aa_msg);

            Action action = getCurrentPosEntity().processActiveActiveSafMsgToPartnerAbort(interchange_proxy, aa_msg);
            if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
            {
                Action pipeline_action = integration_driver_manager
                        .processActiveActiveSafMsgToPartnerAbort(
                                new PosEntityEmulatorIntegrationEnvironment(this), orig_aa_msg_data, orig_aa_msg,
                                getCurrentPosEntityId());
                ActionTranslator translator = new ActionTranslator();
                action = translator.translateAction(action, false);
                translator = new ActionTranslator();
                pipeline_action = translator.translateAction(pipeline_action, true);
                action = IntegrationDriverManager.mergeActions(action, pipeline_action);
            }
            if (action == null)
            {
                throw new XNodeUnsupportedSafAbortToActiveActivePartner();
            }
            performAction(action);
        }
        finally
        {
            freePosEntity();
        }
    }


    /**
     * Handles the deferred event that sendToActiveActivePartner queues when the link is down. The
     * driver and pipeline may only answer with store-and-forward messages to the partner; any
     * other message to the partner throws XSoftwareFailure before anything is performed. With no
     * action the not-connected condition is only recorded.
     */
    public void processActiveActivePartnerNotConnectedEvent(ActiveActivePartnerNotConnectedEvent event)
            throws Exception
    {
        try
        {
            ActiveActiveMessage orig_aa_msg = event.getMessage();
            byte[] orig_aa_msg_data = orig_aa_msg.toMsg();

            ActiveActiveMessage aa_msg = createAndInitPosEntity(orig_aa_msg_data, orig_aa_msg);

            Action action = getCurrentPosEntity()
                    .handleActiveActiveFailureSendingOnlineMsgToPartner(interchange_proxy, aa_msg);
            if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
            {
                Action pipeline_action = integration_driver_manager
                        .handleActiveActiveFailureSendingOnlineMsgToPartner(
                                new PosEntityEmulatorIntegrationEnvironment(this), orig_aa_msg_data, orig_aa_msg,
                                getCurrentPosEntityId());
                ActionTranslator translator = new ActionTranslator();
                action = translator.translateAction(action, false);
                translator = new ActionTranslator();
                pipeline_action = translator.translateAction(pipeline_action, true);
                action = IntegrationDriverManager.mergeActions(action, pipeline_action);
            }

            if (action != null)
            {
                Vector aa_msgs = action.getMsgToActiveActivePartner();
                if (aa_msgs != null)
                {
                    Iterator aa_msgs_iter = aa_msgs.iterator();
                    while (aa_msgs_iter.hasNext())
                    {
                        Object aa_msg_obj = aa_msgs_iter.next();
                        ActiveActiveMessage cur_aa_msg = (ActiveActiveMessage) aa_msg_obj;
                        if (!cur_aa_msg.isStoreAndForwardMessage())
                        {
                            throw new XSoftwareFailure("PosEntityEmulatorInterchange does not process online "
                                    + "messages to the active/active partner returned by the "
                                    + "APosEntityEmulator.handleActiveActiveFailureSendingOnlineMsgToPartner"
                                    + "(APosEntityEmulatorEnvironment, ActiveActiveMessage) method.");
                        }
                    }
                }
                performAction(action);
            }
            else
            {
            	//Default handling will be to record the event
            	recordEvent(new XNodeActiveActivePartnerNotConnected());
            }
        }
        finally
        {
            freePosEntity();
        }

    }

    /**
     * This method is provided in order to help handle messages from the BANK
     * node and to avoid any logic duplication required to check for special
     * "discard" processing.
     */
    protected Action processMsgFromTranmgr(Sap.DataEvent event, Iso8583Post msg) throws Exception
    {
        // Discarded messages yield an empty Action rather than null, because
        // processDataEventFromTranmgr treats null as unsupported and throws.
        if (shouldDiscardMsgFromTranMgr(msg))
        {
            return new Action();
        }

        // With a pipeline, the message goes to the sink or source pipeline according to the SAP it
        // arrived on, and the driver is not consulted here; the pipeline reaches the driver
        // through ActionTranslator.translateMsgToRemote.
        if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
        {
            Action action = null;
            if (isSinkNodeDataEvent(event))
            {

                action = integration_driver_manager.processMsgFromTranMgrSinkNode(msg,
                        new PosEntityEmulatorIntegrationEnvironment(this));

            }
            else if (isSourceNodeDataEvent(event))
            {

                action = integration_driver_manager.processMsgFromTranMgrSourceNode(msg,
                        new PosEntityEmulatorIntegrationEnvironment(this));
            }
            else
            {
                throw new XSoftwareFailure("Unable to determine origin for message "
                        + "from Transaction Manager");
            }

            ActionTranslator translator = new ActionTranslator();

            // The cause records whether the message came over the source connection, so messages
            // to the remote entity carry it and can later be declined.
            action.setCause(new MessageFromTransactionManager(msg, event.endpoint == source_node_endpoint));
            return translator.translateAction(action, true);
        }
        else
        {
            return getCurrentPosEntity().processMsgFromTranmgr(interchange_proxy, msg);
        }
    }

    /**
     * This method is provided in order to help handle messages from a POS
     * Entity Emulator and to avoid any logic duplication required to check for
     * special "discard" processing.
     */
    protected Action processMsgFromRemote(Sap.DataEvent event, IMessage msg) throws Exception
    {
        // Same reasoning as for Transaction Manager messages: an empty Action avoids the
        // unsupported-message exception in processDataEventFromRemoteNode.
        if (shouldDiscardMsgFromRemote(msg))
        {
            return new Action();
        }


        Action action = getCurrentPosEntity().processMsg(interchange_proxy, msg);
        if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
        {
            ActionTranslator translator = new ActionTranslator();
            return translator.translateAction(action, false);
        }
        return action;

    }

    /**
     * This method is provided in order to help handle timers expiring and to
     * avoid any logic duplication required to check for special "discard"
     * processing.
     */
    protected void processTimerExpired(String timer_name, Object echo_data) throws Exception
    {
        // Timers started by the pipeline are recognised by their echo data and go to the pipeline;
        // all others go to the current driver, which requires getCurrentPosEntity to be set.
        Action action = null;
        if (integration_driver_manager != null && integration_driver_manager.hasPipeline()
                && integration_driver_manager.isIntegrationDriverTimer(echo_data))
        {
            action = integration_driver_manager.processTimerExpired(timer_name, echo_data,
                    new PosEntityEmulatorIntegrationEnvironment(this));

            ActionTranslator translator = new ActionTranslator();
            action = translator.translateAction(action, true);

        }
        else
        {
            action = getCurrentPosEntity().processTimeout(interchange_proxy, timer_name, echo_data);
            if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
            {
                ActionTranslator translator = new ActionTranslator();
                action = translator.translateAction(action, false);
            }
        }

        performAction(action);
    }

    /**
     * Process the interface user event
     * 
     * @param event
     *            the integration event to process
     */
    protected void processIntegrationUserEvent(IntegrationEvent event) throws Exception
    {
        if (!canInterchangeProcessEvents())
        {
            return;
        }

        Action action = null;


        // Without a pipeline, user events are ignored.
        if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
        {
            action = integration_driver_manager.processUserEvent(event, new PosEntityEmulatorIntegrationEnvironment(
                    this));
            ActionTranslator translator = new ActionTranslator();
            action = translator.translateAction(action, true);

            if (action != null)
            {
                performAction(action);
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // ////////////////// HELPERS //////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////


    /**
     * Declines a request from Transaction Manager that could not be delivered
     * to the remote entity, by responding with a response code of "91".
     * 
     * @param msg_from_tranmgr
     *            the message received from the sink node
     */
    protected void handleTranmgrRequestNoConnection(Iso8583Post msg_from_tranmgr) throws Exception
    {
        // Reuses the request object as the response: the type becomes the matching response type
        // and field 39 is set to "91", and for response types 1328 and 1330 field 66 is set to
        // "3". The driver and then the pipeline may adjust it before it is sent, and the current
        // thread's entity must be set.
        int new_msg_type = Iso8583.MsgType.getResponse(msg_from_tranmgr.getMsgType());
        msg_from_tranmgr.putMsgType(new_msg_type);
        // response code
        msg_from_tranmgr.putField(39, "91");
        // 1328 and 1330 responses also get field 66 set
        if (new_msg_type == 1328 || new_msg_type == 1330)
        {
        	msg_from_tranmgr.putField(66, "3");
        }

        AuthProfile auth_profile = new AuthProfile("A", "0");
        msg_from_tranmgr.putAuthProfile(auth_profile);
        msg_from_tranmgr.clearPrivField(22);
        msg_from_tranmgr.clearPrivField(25);

        msg_from_tranmgr = getCurrentPosEntity().getOfflineRspToTranmgr(interchange_proxy, msg_from_tranmgr);

        if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
        {
            msg_from_tranmgr = integration_driver_manager.getOfflineRspToTranmgr(
                    new PosEntityEmulatorIntegrationEnvironment(this), msg_from_tranmgr);
        }

        sendToTranmgr(msg_from_tranmgr);
    }

    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // ///////////////// PROTECTED
    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////

    protected boolean isSinkNodeDataEvent(Sap.DataEvent event)
    {
        return event.sap == sink_node_sap;
    }

    protected boolean isSourceNodeDataEvent(Sap.DataEvent event)
    {
        return event.sap == source_node_sap;
    }

    protected DesKwp getKwp()
    {
        return kwp;
    }

    protected APosEntityEmulatorEnvironment getInterchangeProxy()
    {
        return interchange_proxy;
    }

    protected InterchangeConfiguration getInterchangeConfig()
    {
        return interchange_config;
    }

    /**
     * Commits the driver first, then applies the action's parts in a fixed order: connect,
     * messages to Transaction Manager, messages to the remote entity, messages to the
     * active/active partner, timers, disconnect. Connecting first registers the endpoint, so
     * sendToRemote can queue messages for it before the link is up; disconnecting last lets
     * messages in the same action be sent first. A null action only commits.
     */
    protected void performAction(Action action) throws Exception
    {

        if (getCurrentPosEntity() != null)
        {
            getCurrentPosEntity().commit(interchange_proxy);
        }
        if (action != null)
        {
            if (action.getConnectionAction() != null && action.getConnectionAction().equals(Action.Comms.CONNECT))
            {
                // first_try true lets getNextRoute reset failure counts after ROUTE_CHECK_INTERVAL
                // and accept routes with one earlier failure.
                connectToRemoteNode(true);
            }

            if (action.getMsgToTranmgr() != null)
            {
                Enumeration e = action.getMsgToTranmgr().elements();
                while (e.hasMoreElements())
                {
                    sendToTranmgr((Iso8583Post) e.nextElement());
                }
            }

            if (action.getMsgToRemote() != null)
            {
                Enumeration e = action.getMsgToRemote().elements();
                while (e.hasMoreElements())
                {
                    // The action's cause, set for messages from Transaction Manager, travels with
                    // each message so a queued one can later be declined.
                    sendToRemote((IMessage) e.nextElement(), (MessageFromTransactionManager) action.getCause());
                }
            }

            if (action.getMsgToActiveActivePartner() != null)
            {
                Enumeration e = action.getMsgToActiveActivePartner().elements();
                while (e.hasMoreElements())
                {
                    sendToActiveActivePartner((ActiveActiveMessage) e.nextElement());
                }
            }

            if (action.getTimerAction() != null)
            {
                Timer timer;
                TimerUser user_ref;
                // Timers are kept per owner: the current entity id, or APPLICATION_ID when no
                // entity is locked. The owner's dictionary is taken out, updated and put back
                // under the timer_entities lock.
                synchronized (timer_entities)
                {
                    Hashtable dict;
                    if (getCurrentPosEntity() != null && getCurrentPosEntityId() != null)
                    {
                        dict = (Hashtable) timer_entities.remove(getCurrentPosEntityId());
                    }
                    else
                    {
                        dict = (Hashtable) timer_entities.remove(APPLICATION_ID);
                        if (dict == null)
                        {
                            dict = new Hashtable();
                            timer_entities.put(APPLICATION_ID, dict);
                        }
                    }
                    if (dict == null)
                    {
                        dict = new Hashtable();
                    }

                    Enumeration e = action.getTimerAction().elements();
                    while (e.hasMoreElements())
                    {
                        Action.Timer timer_action = (Action.Timer) e.nextElement();
                        // A running timer with the same name is always stopped first, so starting
                        // a named timer replaces it and STOP cancels it; only a STOP for a
                        // pipeline timer tells the pipeline.
                        timer = (Timer) dict.remove(timer_action.getName());
                        if (timer != null)
                        {
                            perf_instance.decrementTimerCount(1);
                            timer.stop();
                            if (timer_action.getAction().equals(Action.Timer.STOP)
                                    && timer.user_ref instanceof TimerUser)
                            {
                                user_ref = (TimerUser) timer.user_ref;
                                Object echo_data = user_ref.getEchoData();

                                if (integration_driver_manager != null && integration_driver_manager.hasPipeline()
                                        && integration_driver_manager.isIntegrationDriverTimer(echo_data))
                                {
                                    integration_driver_manager.processTimerStopped(user_ref.getTimerName(),
                                            (IntegrationDriverContainer.TimerID) echo_data);
                                }
                            }
                        }
                        // Any value other than STOP is used as the new timer's interval.
                        if (!timer_action.getAction().equals(Action.Timer.STOP))
                        {
                            perf_instance.incrementTimerCount(1);
                            if (getCurrentPosEntity() != null && getCurrentPosEntityId() != null)
                            {
                                timer = new Timer(q, timer_action.getAction().intValue(), new TimerUser(this, 
                                        getCurrentPosEntityId(), timer_action.getName(), timer_action.getEchoData()));
                            }
                            else
                            {
                                timer = new Timer(q, timer_action.getAction().intValue(), new TimerUser(this, 
                                        null, timer_action.getName(), timer_action.getEchoData()));
                            }

                            dict.put(timer_action.getName(), timer);
                        }
                    }
                    // Empty dictionaries are not put back.
                    if (dict.size() != 0)
                    {
                        if (getCurrentPosEntity() != null && getCurrentPosEntityId() != null)
                        {
                            timer_entities.put(getCurrentPosEntityId(), dict);
                        }
                        else
                        {
                            timer_entities.put(APPLICATION_ID, dict);
                        }
                    }
                }
            }

            if (action.getConnectionAction() != null && action.getConnectionAction().equals(Action.Comms.DISCONNECT))
            {
                disconnectFromRemoteNode(null);
            }
        }

    }

    /**
     * Synchronized so reads see the value written under the same monitor in init and close.
     */
    protected final synchronized boolean canInterchangeProcessEvents()
    {
        return can_process_events;
    }

    protected AContext getAsContext()
    {
        return interchange_context;
    }

    /**
     * While queue regulation is active, asks the current POS entity whether
     * the message from the remote entity should be discarded.
     * 
     * @return true if the message should be discarded, otherwise false.
     */
    protected boolean shouldDiscardMsgFromRemote(IMessage msg)
    {
        // Calling isQueueRegulationActive also updates the regulation state, so every incoming
        // message re-checks the queue size.
        if (isQueueRegulationActive())
        {
            return getCurrentPosEntity().shouldDiscardMsgFromInterchange(interchange_proxy, msg);
        }
        else
        {
            return false;
        }
    }

    /**
     * While queue regulation is active, asks the current POS entity whether
     * the message from Transaction Manager should be discarded.
     * 
     * @param msg_from_tranmgr
     *            the message received from Transaction Manager
     * @return true if the message should be discarded, otherwise false.
     */
    protected boolean shouldDiscardMsgFromTranMgr(Iso8583Post msg_from_tranmgr)
    {
        if (isQueueRegulationActive())
        {
            return getCurrentPosEntity().shouldDiscardMsgFromTranMgr(interchange_proxy, msg_from_tranmgr);
        }
        else
        {
            return false;
        }
    }


    /**
     * State is kept per thread, so several threads can each handle a different entity at once. A
     * null value removes the thread's entry, since Hashtable cannot store null.
     */
    protected void setCurrentPosEntity(APosEntityEmulator current_pos_entity)
    {
        if (current_pos_entity == null)
        {
            current_pos_entities.remove(Thread.currentThread());
        }
        else
        {
            current_pos_entities.put(Thread.currentThread(), current_pos_entity);
        }
    }


    protected APosEntityEmulator getCurrentPosEntity()
    {
        return (APosEntityEmulator) current_pos_entities.get(Thread.currentThread());
    }


    protected void setCurrentPosEntityId(String current_pos_entity_id)
    {
        if (current_pos_entity_id == null)
        {
            current_pos_entity_ids.remove(Thread.currentThread());
        }
        else
        {
            current_pos_entity_ids.put(Thread.currentThread(), current_pos_entity_id);
        }
    }


    protected String getCurrentPosEntityId()
    {
        return (String) current_pos_entity_ids.get(Thread.currentThread());
    }
    
    protected ActiveLink getActiveLink()
    {
        return active_link;
    }

    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    // ////////////////// PRIVATE
    // //////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////

    private boolean isQueueRegulationActive()
    {
        // Regulation turns on when the queue holds more than NODE_QUEUE_HIGH_THRESHOLD entries and
        // off once it drops to NODE_QUEUE_LOW_THRESHOLD or below. With defaults 250 and 225 (250
        // times 0.9): 251 entries activate it, 240 keep it active, 225 deactivate it. A high
        // threshold of 0 disables regulation entirely.
        if (NODE_QUEUE_HIGH_THRESHOLD > 0)
        {
            int q_size = q.size();

            synchronized (queue_regulation_mutex)
            {
                if (queue_regulation_active)
                {
                    if (q_size <= NODE_QUEUE_LOW_THRESHOLD)
                    {
                        EventRecorder.recordEvent(new NodeQueueRegulationDeactivated(new AContext[] { app_context },
                                new String[] { String.valueOf(NODE_QUEUE_LOW_THRESHOLD) }));
                        queue_regulation_active = false;
                    }
                }
                else
                {
                    if (q_size > NODE_QUEUE_HIGH_THRESHOLD)
                    {
                        EventRecorder.recordEvent(new NodeQueueRegulationActivated(new AContext[] { app_context },
                                new String[] { String.valueOf(q_size), String.valueOf(NODE_QUEUE_HIGH_THRESHOLD),
                                        String.valueOf(NODE_QUEUE_LOW_THRESHOLD) }));
                        queue_regulation_active = true;
                    }
                }
            }
        }
        return queue_regulation_active;
    }

    /**
     * Checks sign-on in the database and forces a status write for every route when a linked node
     * is signed off. The timer is re-armed in finally, so the 15-second cycle continues even when
     * the check throws.
     */
    private void updateConnectionStatus() throws Exception
    {
        try
        {
            updateRemoteConnectionStatus(isSignedOn());
        }
        finally
        {
            new Timer(q, CONNS_STATUS_UPDATE_INTERVAL, new TimerUser(this, 
                    null, CONNS_STATUS_UPDATE, this));
        }
    }

    /**
     * Retrieves the named KWP from the static crypto configuration.
     * 
     * @throws Exception
     *             if an error occurred while retrieving the KWP
     */
    private void obtainKwp(String kwp_name) throws Exception
    {
        // A null name leaves kwp unchanged. When the crypto configuration reports XKeyTypeError,
        // kwp also keeps its previous value, and the proxy's KWP methods then do nothing while it
        // is null.
        if (kwp_name == null)
        {
            return;
        }

        try
        {
            kwp = CryptoManager.getStaticConfiguration().getKwp(kwp_name);
        }
        catch (XKeyTypeError e)
        {
            kwp_name = null;
        }
    }


    /**
     * Picks the next usable route after current_route, staying within the current priority group
     * and wrapping to index 0 when it leaves it. A first try accepts up to MAX_FAILURES_ALLOWED
     * failures, a retry none. After a full circle it widens to all priorities, then allows failed
     * routes, then ages every failure count by one and returns null. Without loaded routes
     * (current_route below 0) it returns null at once.
     */
    private Route getNextRoute(boolean first_try)
    {
        if (current_route < 0)
        {
            return null;
        }

        synchronized (routes)
        {
            // After ROUTE_CHECK_INTERVAL has elapsed since the last check,
            // reset all failure counts
            if (first_try)
            {
                long current_time = System.currentTimeMillis();
                // Example: once more than 900000 ms have passed since last_checked_time, every
                // count is reset to 0 before selection.
                if (current_time - last_checked_time > ROUTE_CHECK_INTERVAL)
                {
                    for (int i = 0; i < routes.length; i++)
                    {
                        routes[i].failures = 0;
                    }
                    last_checked_time = current_time;
                }
            }

            int current_priority = routes[current_route].priority;
            int nr_failures_allowed = 0;
            if (first_try)
            {
                nr_failures_allowed = MAX_FAILURES_ALLOWED;
            }
            // find a route to try with the same priority (if possible)
            int new_route = current_route;
            while (true)
            {
                // Example with routes [A(2), B(2), C(1)], current_route 0 and a retry: index 1 is
                // B; if B has failed, index 2 is C, whose lower priority wraps the search to 0, so
                // A is chosen if it has no failures. C is only reached after the priority is
                // dropped to 0.
                new_route++;

                // wrap around
                if (new_route == routes.length || routes[new_route].priority < current_priority)
                {
                    new_route = 0;
                }

                if (routes[new_route].failures <= nr_failures_allowed)
                {
                    current_route = new_route;
                    return routes[new_route];
                }

                // Reached after a full circle; each continue rescans from current_route with a
                // looser rule.
                if (new_route == current_route)
                {
                    // give the demand links a chance
                    if (current_priority > 0)
                    {
                        current_priority = 0;
                        continue;
                    }

                    // allow routes that have failed before
                    if (nr_failures_allowed < MAX_FAILURES_ALLOWED)
                    {
                        nr_failures_allowed = MAX_FAILURES_ALLOWED;
                        continue;
                    }

                    // Reduce failures count (aging)
                    for (int i = 0; i < routes.length; i++)
                    {
                        // Counts can drop below zero, and a route with one failure drops to 0 and
                        // then passes even a retry's strict check.
                        routes[i].failures--;
                    }
                    return null;
                }
            }
        }
    }

    /**
     * Returns null when the route's SAP was never created, so no endpoint is made; only client
     * SAPs can produce endpoints.
     */
    private IClientEndpoint createConfiguredRoute(Route route)
    {
        NodeSapConfiguration sap_config = (NodeSapConfiguration) saps_config.get(route.sap_name);
        SapAndFactoryPair pair = (SapAndFactoryPair) dict_saps.get(route.sap_name);
        if (pair == null)
        {
            return null;
        }
        NodeConnectionConfiguration conn_config = new NodeConnectionConfiguration(route.address, route.setup_data);

        if (sap_config.isClient())
        {
            return pair.factory.getEndpoint(pair.sap, conn_config);
        }
        else
        {
            throw new XSoftwareFailure("Attempt to use a server Sap in PosEntityEmulatorInterchange");
        }
    }

    /**
     * Does nothing if the current entity already has an endpoint, connected or still pending.
     * Otherwise picks a route and registers the new endpoint under the entity id and the route
     * before calling connect, so the connect or disconnect event can find both.
     */
    private void connectToRemoteNode(boolean first_try)
    {
        synchronized (endpoints_and_entities)
        {
            if (endpoints_and_entities.containsValue(getCurrentPosEntityId()))
            {
                return; // already connected
            }
        }

        // With no route left, the entity's pending messages are removed; if the decline property
        // is set, those that came from the sink node are first answered with declining responses.
        // The queue is removed whether or not it is declined.
        Route route = getNextRoute(first_try);
        if (route == null)
        {
            SendQueue send_q = msgs_to_remote.remove(getCurrentPosEntityId());
            if (SystemProperties.shouldPosEntityEmulatorDeclineWhenRemoteOffline() && send_q!= null && !send_q.isEmpty())
            {
                try
                {
                    send_q.declineAllPendingSinkTransactions();
                }
                catch (Exception e)
                {
                   recordEvent(e);
                }
            }
            return; // no route available
        }

        IClientEndpoint endpoint = createConfiguredRoute(route);
        if (endpoint != null)
        {
            synchronized (endpoints_and_entities)
            {
                endpoints_and_entities.put(endpoint, getCurrentPosEntityId());
                endpoints_to_routes.put(endpoint, route);
                endpoint.connect();
            }
        }
    }

    /**
     * Reads the routes configured for this network interchange entity.
     * 
     * @throws Exception
     *             if an error occurred while trying to retrieve the
     *             configuration
     */
    private Route[] retrieveRoutesConfiguration(Hashtable new_saps_config) throws Exception
    {
        // Reads rows from node_conns_get for this name: column 1 SAP name and column 2 address,
        // both mandatory, then setup data, priority (column 5) and demand (column 6).
        String query = "{call node_conns_get(?)}";
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        Route route = null;
        int demand = 0;

        Vector temp_routes = new Vector();

        try
        {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall(query);
            stmt.setString(1, name);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                route = new Route();
                route.sap_name = rs.getString(1);
                doMandatoryCheck(name, rs, 1, query);
                route.address = rs.getString(2);
                doMandatoryCheck(name, rs, 2, query);
                route.setup_data = rs.getString(3);
                route.priority = rs.getInt(5);
                demand = rs.getInt(6);
                route.is_demand = demand > 0;

                // Check that the SAP was actually configured
                if (!new_saps_config.containsKey(route.sap_name))
                {
                    throw new XNodeSapNotConfigured(route.sap_name);
                }
                temp_routes.addElement(route);
            }
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        // Set to -1 before the empty check, so when no routes are found getNextRoute keeps
        // returning null.
        current_route = -1;

        if (temp_routes.isEmpty())
        {
            throw new XPosEntityEmulatorInterchangeRequiresClientConnection(name, interface_name);
        }
        else
        {
            // Sort by descending priority
            Route[] local_routes = new Route[temp_routes.size()];
            int pos = 0;
            // Bucket sort from priority 2 down to 0 that keeps database order within a priority:
            // rows X(1), Y(2), Z(1) become [Y, X, Z].
            for (int i = MAX_ROUTE_PRIORITY; i >= 0; i--)
            {
                Enumeration enumeration = temp_routes.elements();
                while (enumeration.hasMoreElements())
                {
                    route = (Route) enumeration.nextElement();
                    if (route.priority == i)
                    {
                        local_routes[pos++] = route;
                    }
                }
            }
            current_route = 0;
            // Starts the failure-reset interval afresh for the new routes.
            last_checked_time = System.currentTimeMillis();
            return local_routes;
        }
    }

    /**
     * Reads the SAPS configured for this network interchange entity.
     * 
     * @throws Exception
     *             if an error occurred while trying to retrieve the
     *             configuration
     */
    private Hashtable retrieveSapConfiguration() throws Exception
    {
        // Columns read: 1 name, 2 type (reduced to whether it equals 0), 3 protocol, 4 address, 5
        // setup data, 6 secure flag (non-zero means true), 7 maximum connections and 9 filter
        // properties; columns 1, 2, 3, 6 and 7 are mandatory.
        String query = "{call node_saps_get(?)}";
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        Hashtable local_saps_config = new Hashtable();
        try
        {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall(query);
            stmt.setString(1, name);
            rs = stmt.executeQuery();
            while (rs.next())
            {

                String sap_name = rs.getString(1);
                doMandatoryCheck(name, rs, 1, query);
                int type = rs.getInt(2);
                doMandatoryCheck(name, rs, 2, query);
                int protocol = rs.getInt(3);
                doMandatoryCheck(name, rs, 3, query);
                String address = rs.getString(4);
                String setup_data = rs.getString(5);
                boolean secure = rs.getInt(6) != 0;
                doMandatoryCheck(name, rs, 6, query);
                int max_nr_conn = rs.getInt(7);
                doMandatoryCheck(name, rs, 7, query);
                String filter_properties = rs.getString(9);

                NodeSapConfiguration sap_config = new NodeSapConfiguration(sap_name, type == 0, protocol, address,
                        setup_data, secure, max_nr_conn, filter_properties);

                local_saps_config.put(sap_name, sap_config);
            }


            // An interchange with no SAPs throws before the commit.
            if (local_saps_config.size() == 0)
            {
                throw new XNodeInterchangeSapsNotConfigured(name);
            }
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        return local_saps_config;
    }


    /**
     * Creates a new Sap for each Sap Configuration and then starts it.
     * 
     * @param new_saps_config
     *            the new set of SAPs configuration to create.
     */
    private synchronized void createConfiguredSaps(Hashtable new_saps_config)
    {
        // Create instances for each configured SAP
        Enumeration saps_enum = new_saps_config.elements();
        // Creates every SAP first and starts them in a second pass, so a creation error for one
        // SAP, which is only recorded, does not stop the others from being created or started.
        while (saps_enum.hasMoreElements())
        {
            NodeSapConfiguration sap_config = (NodeSapConfiguration) saps_enum.nextElement();
            try
            {
                SapAndFactoryPair pair = createNewSapInstance(sap_config);
                dict_saps.put(sap_config.getSapName(), pair);
            }
            catch (Throwable e)
            {
                recordEvent(e);
                recordEvent(new NodeErrorCreatingSap(new AContext[] { new ExceptionContext(e),
                        new SapContext(sap_config.getSapName()) }));
            }
        }

        // Start the newly created SAPs
        saps_enum = new_saps_config.elements();
        while (saps_enum.hasMoreElements())
        {
            NodeSapConfiguration sap_config = (NodeSapConfiguration) saps_enum.nextElement();            
            // Sap might not have been created due to a previous error.
            if (dict_saps.containsKey(sap_config.getSapName()))
            {
                SapAndFactoryPair pair = (SapAndFactoryPair) dict_saps.get(sap_config.getSapName());
                pair.sap.start();
            }
        }
    }

    /**
     * Create the active link for this interchange instance. If it is not
     * associated with an active/active configuration, the active link
     * reference will remain null.
     * 
     * @param interchange_config
     *            the interchange configuration
     */
    private void setupActiveLink(AInterchange.InterchangeConfiguration interchange_config)
    {
        // Connection flags are seeded from the link's current state so later link events are
        // judged against it. If the link cannot be obtained the error is recorded and the
        // interchange runs as not active/active; a configuration without an active/active node
        // removes any link registered for the node name.
        if (interchange_config.hasActiveActiveNode())
        {
            try
            {
                active_link = InterchangeProcessor.getActiveLink(interchange_config.getNodeName());
                active_link.registerLeadershipListener(new DefaultLeadershipListener());

                synchronized (active_link_connected_mutex)
                {
                    active_link_client_connected = active_link.isClientConnected();
                    active_link_server_connected = active_link.isServerConnected();
                }
            }
            catch (XBelvidor e)
            {
                AEventRecord er = EventRecorder.constructEventRecord(e);
                EventRecorder.recordEvent(er);
                active_link = null;
            }
        }
        else
        {
            InterchangeProcessor.removeActiveLink(interchange_config.getNodeName());
            active_link = null;
            synchronized (active_link_connected_mutex)
            {
                active_link_client_connected = false;
                active_link_server_connected = false;
            }
        }
    }

    /**
     * Starts the leadership elections, if the interchange entity wants to
     * compete to become the active side in an active/active configuration.
     */
    private void startActiveLinkLeadershipElections()
    {
        if (active_link != null)
        {
            active_link.startLeadershipElections();
        }
    }

    private SapAndFactoryPair createNewSapInstance(NodeSapConfiguration sap_config) throws Exception
    {
        // Server SAPs are rejected and a factory returning null counts as an unconfigured SAP. SSL
        // registration happens here, before createConfiguredSaps starts the SAP.
        ASapFactory factory = ASapFactory.getNodeSapFactory(sap_config);
        if (!sap_config.isClient())
        {
            throw new XNodeSapInvalidConfig(sap_config.getSapName(), "Type", "Server", "Client");
        }
        Sap sap = factory.createClientSap(sap_config, q, this);            
        if (sap == null)
        {
            throw new XNodeSapNotConfigured(sap_config.getSapName());
        }
        if (SSLManager.doesNodeSapRequireSSL(sap))
        {
            SSLManager.register(sap);
        }    
        return new SapAndFactoryPair(sap, factory);
    }

    /**
     * Closes every remote endpoint and empties both maps, leaving the SendQueues in msgs_to_remote
     * as they are. Used on CLOSE and on a Transaction Manager disconnect.
     */
    private void disconnectAllFromRemoteNode()
    {
        Route route = null;
        synchronized (endpoints_and_entities)
        {
            Enumeration e = endpoints_and_entities.keys();
            while (e.hasMoreElements())
            {
                IEndpoint endpoint = (IEndpoint) e.nextElement();
                endpoint.close();
                route = (Route) endpoints_to_routes.get(endpoint);
                if (route == null)
                {
                    throw new XSoftwareFailure("unknown route");
                }

                route.setDown(endpoint);
            }
            endpoints_and_entities.clear();
            endpoints_to_routes.clear();
        }
    }

    /**
     * Acts only on the current entity's endpoint and discards its pending messages; with no
     * endpoint for the entity nothing happens. A given cause becomes the event's detail (its
     * message, or the class name when the message is null) and an exception context.
     */
    private void disconnectFromRemoteNode(Throwable cause)
    {
        Route route = null;
        synchronized (endpoints_and_entities)
        {
            if (endpoints_and_entities.containsValue(getCurrentPosEntityId()))
            {
                IEndpoint endpoint = (IEndpoint) endpoints_and_entities.getKey(getCurrentPosEntityId());
                endpoint.close();
                endpoints_and_entities.remove(endpoint);
                route = (Route) endpoints_to_routes.remove(endpoint);
                if (route != null)
                {
                    route.setDown(endpoint);
                }
                msgs_to_remote.remove(getCurrentPosEntityId());
                
                AEventRecord event_record = new NodePosEntityEmulatorInitiatedDisconnect(
                        new String[] { "initiated by POS entity emulator" });
                if (cause != null)
                {
                    String msg = cause.getMessage();
                    if (msg == null)
                    {
                        msg = cause.getClass().getName();
                    }
                    event_record.setDetail(0, msg);
                    event_record.addContext(new ExceptionContext(cause));
                }
                recordEvent(event_record);
            }
        }
    }

    /**
     * Releases the id held by this thread, which wakes threads waiting in waitForPosEntity, and
     * clears the thread's entity. Event handlers call it in finally blocks so a failed event never
     * keeps an entity locked.
     */
    private void freePosEntity()
    {
        if (getCurrentPosEntity() == null)
        {
            return;
        }
        if (getCurrentPosEntityId() != null)
        {
            releasePosEntity(getCurrentPosEntityId());
            setCurrentPosEntityId(null);
        }
        setCurrentPosEntity(null);

    }

    private void initTrace()
    {
        // Trace dir currently not used in this interchange type
        Shell.joinPaths(SystemProperties.getTraceFileDirectory(), App.getName(), name);

        // Integration pipeline tracing follows the same startup setting once init has created the
        // pipeline.
        tracing_on = SystemProperties.shouldEnableTracingAtStartup();

        should_activate_integration_tracing = tracing_on;
    }

    private void logDataEventFromRemoteNodeNotProcessed(Object obj, byte[] data, Throwable e)
    {
        // Cause something to be logged
        recordEvent(e);
        recordEvent(new NodeDataeventNotProcessed(new AContext[] { new ExceptionContext(e) }, new String[] { e
                .getClass().getName() }, data));
    }

    private void logDataEventFromTranmgrNotProcessed(Object obj, byte[] data, Throwable e)
    {
        // Cause something to be logged
        recordEvent(e);

        recordEvent(new NodeDataeventFromTranmgrNotProcessed(new AContext[] { new ExceptionContext(e) }, new String[] { e
                .getClass().getName() }, data));
    }


    /**
     * Only timer, connect and disconnect objects get a specific label; anything else is reported
     * as "Unknown event".
     */
    private void logEventNotProcessed(Object obj, Throwable e)
    {
        // Construct the appropriate event type name
        String event_type = "Unknown event";
        if (obj instanceof TimerUser)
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


        recordEvent(new NodeEventNotProcessed(new AContext[] { new ExceptionContext(e) }, new String[] { event_type,
                e.getClass().getName() }));
    }

    /**
     * Use the endpoint (hash) to identify the pos entity (thread)
     * 
     * @param endpoint
     *            the endpoint connected to the remote entity
     */
    private void createAndInitPosEntity(IEndpoint endpoint) throws Exception
    {
        // Remote events are refused while neither Transaction Manager connection exists: the
        // remote endpoint is closed and the thrown exception sends callers into their disconnect
        // handling.
        if (source_node_endpoint == null && sink_node_endpoint == null)
        {
            endpoint.close();
            throw new XSoftwareFailure("Not connected to Transaction Manager anymore.");
        }

        // An endpoint with no entity, such as one already removed by a disconnect, is closed as
        // well.
        String id = (String) endpoints_and_entities.get(endpoint);
        if (id == null)
        {
            endpoint.close();
            throw new XSoftwareFailure("Can't find entity for this endpoint.");
        }

        createAndInitPosEntity(id);
    }

    /**
     * Retrieves the POS Entity Emulator's id from the given message and creates
     * that pos enity. If the given message does not identify a valid POS
     * Entity Emulator an exception is thrown.
     * 
     * @param msg
     *            the message to retrieve the POS Entity Emulator Id from
     * @throws Exception
     *             if an error occurred after retrieving the POS Entity Emulator
     *             id from the message or the POS Entity Emulator instance is
     *             unknown
     */
    private void createAndInitPosEntity(Iso8583Post msg) throws Exception
    {
        // The driver extracts the entity id from the message. A null id, or a driver init that
        // rejects the id, throws XNodeUnknownPosEntityFromTranmgr.
        setCurrentPosEntity(createPosEntityEmulatorInstance());
        if (!waitForPosEntity(getCurrentPosEntity().getId(msg)))
        {
            throw new XNodeUnknownPosEntityFromTranmgr(getCurrentPosEntityId());
        }
    }

    /**
     * Create POS entity when given the pos_entity id
     * 
     * @param id
     *            the POS entity id
     */
    private void createAndInitPosEntity(String id) throws Exception
    {
        // Unlike the message variant, a rejected id does not throw; the thread then has a driver
        // instance but no entity id.
        setCurrentPosEntity(createPosEntityEmulatorInstance());
        waitForPosEntity(id);
    }

    /**
     * The driver builds its own message from the raw bytes before the entity is locked, and the id
     * comes from the partner's message; a rejected id throws
     * XNodeUnknownPosEntityFromActiveActivePartner.
     */
    private ActiveActiveMessage createAndInitPosEntity(byte[] msg_data, ActiveActiveMessage msg) throws Exception
    {
        validateActiveActiveMsg(msg);
        
        setCurrentPosEntity(createPosEntityEmulatorInstance());
        ActiveActiveMessage aa_msg = getCurrentPosEntity().newActiveActiveMsgFromPartner(msg_data, msg);
        if (aa_msg == null)
        {
            throw new XSoftwareFailure("The newActiveActiveMsgFromPartner method of the POS entity "
                    + "emulator driver returned a null active/active message.");
        }

        String terminal_id = getCurrentPosEntity().getActiveActiveEntityId(msg);

        if (!waitForPosEntity(terminal_id))
        {
            throw new XNodeUnknownPosEntityFromActiveActivePartner(terminal_id);
        }

        return aa_msg;
    }

    /**
     * Loads the driver class by name through the thread's context class loader and instantiates it
     * on every call, so each event gets a fresh driver object. The thread's reusable profiling
     * proxy is returned in its place; because that proxy is shared per thread, a later call on the
     * same thread swaps the driver it wraps. A class not extending APosEntityEmulator fails with
     * ClassCastException.
     */
    private APosEntityEmulator createPosEntityEmulatorInstance() throws Exception
    {
        Class pos_entity = (Thread.currentThread().getContextClassLoader()).loadClass(pos_entity_name);
        Object pos_entity_obj = pos_entity.newInstance();

        APosEntityEmulator pos_entity_emulator = ((APosEntityEmulator) pos_entity_obj);
        if (pos_entity_emulator != null)
        {
            ProfilingPosEntityEmulator proxy = (ProfilingPosEntityEmulator) profiling_proxies.get(Thread
                    .currentThread());
            if(proxy == null)
            {
                proxy = new ProfilingPosEntityEmulator(perf_instance);
                profiling_proxies.put(Thread.currentThread(), proxy);
            }
            proxy.setPosEntity(pos_entity_emulator);
            return proxy;
        }

        throw new XSoftwareFailure("Unexpected Pos Entity emulator class: " + pos_entity_name);
    }

    /**
     * Marks the route up, resets its failures and records a connect event, then locks the entity,
     * runs the driver's and pipeline's connect actions and flushes the entity's pending messages
     * in queue order. Any failure closes the entity's endpoint and runs the disconnect actions
     * instead; errors there are only recorded.
     */
    private void processConnectedToRemoteNode(Sap.ConnectEvent event)
    {
        // An endpoint missing from endpoints_to_routes has already been unregistered and is just
        // closed.
        Route route = (Route) endpoints_to_routes.get(event.endpoint);
        if (route == null)
        {
            event.endpoint.close();
            return;

        }
        synchronized (routes)
        {

            route.setUp(event.endpoint);
            route.failures = 0;

            AEventRecord event_record;
            if (remote_has_disconnected)
            {
                event_record = new NodePosEntityEmulatorConnected();

            }
            else
            {
                // The count in the detail is the number of registered endpoints, including ones
                // still connecting.
                event_record = new NodeConnectionEstablished(new String[] { String.valueOf(endpoints_and_entities
                        .size()) });
            }
            remote_has_disconnected = false;

            event_record.addContext(new EndpointContext(event.endpoint));
            event_record.addContext(new SapContext(event.sap));
            recordEvent(event_record);

            if (unable_to_connect_flagged)
            {
                unable_to_connect_flagged = false;
            }
        }

        try
        {
            createAndInitPosEntity(event.endpoint);

            Action action = getCurrentPosEntity().processConnected(interchange_proxy);
            if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
            {
                Action pipeline_action = integration_driver_manager
                        .processConnectedToRemote(new PosEntityEmulatorIntegrationEnvironment(this));

                ActionTranslator translator = new ActionTranslator();
                action = translator.translateAction(action, false);
                translator = new ActionTranslator();
                pipeline_action = translator.translateAction(pipeline_action, true);
                action = IntegrationDriverManager.mergeActions(action, pipeline_action);
            }
            performAction(action);

            // send all waiting messages
            SendQueue send_q = msgs_to_remote.remove(getCurrentPosEntityId());
            if (send_q != null && !send_q.isEmpty())
            {
                Enumeration<PendingMessageToRemote> e = send_q.elements();
                while (e.hasMoreElements())
                {
                    PendingMessageToRemote msg_to_remote_container = e.nextElement();
                    sendToRemote(msg_to_remote_container.getMessageToRemote(), msg_to_remote_container
                            .getMessageFromTranmgr());
                }
            }
        }
        catch (Throwable e)
        {
            try
            {
                if (getCurrentPosEntity() != null) // might already have been closed
                {
                    disconnectFromRemoteNode(e);
                    Action action = getCurrentPosEntity().processDisconnected(interchange_proxy);

                    if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
                    {
                        Action pipeline_action = null;

                        pipeline_action = integration_driver_manager
                                .processDisconnectedFromRemote(new PosEntityEmulatorIntegrationEnvironment(this));


                        ActionTranslator translator = new ActionTranslator();
                        action = translator.translateAction(action, false);
                        translator = new ActionTranslator();
                        pipeline_action = translator.translateAction(pipeline_action, true);
                        action = IntegrationDriverManager.mergeActions(action, pipeline_action);
                    }
                    performAction(action);
                }
            }
            catch (Throwable t)
            {
                recordEvent(t);
            }
            finally
            {
                logEventNotProcessed(event, e);
            }
        }
        finally
        {
            freePosEntity();
        }
        updateRemoteConnectionStatus();
    }


    /**
     * Each Transaction Manager SAP keeps at most one endpoint: a new connection closes and
     * replaces the previous one, after which the pipeline's matching connect hook runs.
     */
    private void processConnectedToTranmgr(Sap.ConnectEvent event) throws Exception
    {
        recordEvent(new NodeConnectedToTranmgr(new AContext[] { new SapContext(event.sap),
                new EndpointContext(event.endpoint) }));

        if (event.sap == source_node_sap)
        {
            if (source_node_endpoint != null)
            {
                source_node_endpoint.close();
            }
            source_node_endpoint = event.endpoint;

            if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
            {
                Action pipeline_action = integration_driver_manager
                        .processConnectedToTranmgrSourceNode(new PosEntityEmulatorIntegrationEnvironment(this));

                ActionTranslator translator = new ActionTranslator();
                pipeline_action = translator.translateAction(pipeline_action, true);
                performAction(pipeline_action);
            }
        }
        else if (event.sap == sink_node_sap)
        {
            if (sink_node_endpoint != null)
            {
                sink_node_endpoint.close();
            }
            sink_node_endpoint = event.endpoint;

            if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
            {
                Action pipeline_action = integration_driver_manager
                        .processConnectedToTranmgrSinkNode(new PosEntityEmulatorIntegrationEnvironment(this));

                ActionTranslator translator = new ActionTranslator();
                pipeline_action = translator.translateAction(pipeline_action, true);
                performAction(pipeline_action);
            }
        }

        // Book keeping: status condition 0 when connected to Transaction Manager
        try
        {
            interchange_proxy.updateStatus(0, "");
        }
        catch (Exception e)
        {
            EventRecorder.recordEvent(e);
        }

    }

    /**
     * Locks the entity owning the endpoint, lets the driver parse and classify the bytes, records
     * the message and performs the driver's action. On any failure the entity's endpoint is closed
     * and its disconnect action runs, then the driver may answer the invalid data; if it returns
     * no action the failure is logged with the raw bytes.
     */
    private void processDataEventFromRemoteNode(Sap.DataEvent event) throws Exception
    {
        IMessage msg = null;
        Action action = null;
        try
        {
            createAndInitPosEntity(event.endpoint);

            msg = getCurrentPosEntity().newMsg(event.data);
            String msg_type = getCurrentPosEntity().getMsgType(msg);
            // IAdvancedTraceableMessage supplies event data and ITraceableMessage binary data;
            // otherwise the received bytes are recorded.
            if ( msg instanceof IAdvancedTraceableMessage ) {
              IAdvancedTraceableMessage traceable_msg = (IAdvancedTraceableMessage)msg; 
              NodeMessageFromRemote event_record = new NodeMessageFromRemote( new AContext[]{ new MessageContext( msg_type )
                                                                               ,new EndpointContext( event.endpoint )
                                                                               ,new SapContext( event.sap )}
                                                                             ,new Object[]{ msg } );
              event_record.setData( traceable_msg.getBinaryEventData() );
              recordEvent( event_record );
            } else {
              byte[] binary_data;
              if( msg instanceof ITraceableMessage ) {
                binary_data = ((ITraceableMessage)msg).getBinaryData();
              }  else {
                binary_data = event.data;
              }
              recordEvent( new NodeMessageFromRemote( new AContext[]{ new MessageContext( msg_type )
                                                     ,new EndpointContext( event.endpoint )
                                                     ,new SapContext( event.sap ) }
                                           ,new Object[]{ msg }
                                           ,binary_data ) );
            }
            action = processMsgFromRemote(event, msg);


            if (action == null)
            {
                throw new XNodeUnsupportedMsgFromRemote(name);
            }
            performAction(action);
        }
        catch (Throwable e)
        {
            //Failed to interpret event
            try
            {
                if (getCurrentPosEntity() != null)
                {
                    disconnectFromRemoteNode(e);
                    Action disconnect_action = getCurrentPosEntity().processDisconnected(interchange_proxy);
                    if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
                    {
                        ActionTranslator translator = new ActionTranslator();
                        disconnect_action = translator.translateAction(disconnect_action, false);
                    }
                    performAction(disconnect_action);
                }
            }
            catch (Throwable t)
            {
                recordEvent(t);
            }
            finally
            {

                // Give entity a chance to react to the invalid message
                if (getCurrentPosEntity() != null)
                {
                    action = getCurrentPosEntity().processInvalidMsgFromInterchange(interchange_proxy, event.data, e);
                    if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
                    {
                        ActionTranslator translator = new ActionTranslator();
                        action = translator.translateAction(action, false);
                    }
                }
                if (action == null)
                {
                    logDataEventFromRemoteNodeNotProcessed(event, event.data, e);
                }
                else
                {
                    performAction(action);
                }
            }
        }
        finally
        {
            freePosEntity();
            updateRemoteConnectionStatus();
        }
    }

    /**
     * Drops all data while force_closed is set. Otherwise parses the ISO 8583 data, records it,
     * locks the entity the driver names in it and performs the action with a cause noting whether
     * it came over the source connection. Failures are handled as in the remote case: the entity's
     * remote endpoint is closed, the disconnect action runs and the driver may answer the invalid
     * message.
     */
    private void processDataEventFromTranmgr(Sap.DataEvent event) throws Exception
    {
        Iso8583Post msg = new Iso8583Post();
        Action action = null;
        if (force_closed)
        {
        	// interchange was closed by command, nothing more to do
            return;
        }
        try
        {
            msg.fromMsg(event.data, 0);
           
            NodeMessageFromTranmgr event_record = new NodeMessageFromTranmgr(new AContext[] { new MessageContext(
                    msg.getMsgType()), new EndpointContext(event.endpoint), new SapContext(event.sap) },
                    new Object[] { msg });

            event_record.setData(msg.getBinaryEventData());        
            recordEvent(event_record);

            createAndInitPosEntity(msg);
                      
            action = processMsgFromTranmgr(event, msg);

            if (action == null)
            {
                throw new XNodeUnsupportedMsgFromTranmgr();
            }
            
            // Set again after processMsgFromTranmgr so driver actions without a pipeline carry the
            // cause too.
            action.setCause(new MessageFromTransactionManager(msg, event.endpoint == source_node_endpoint));

            performAction(action);
        }
        catch (Throwable e)
        {
            try
            {
                if (getCurrentPosEntity() != null)
                {
                    disconnectFromRemoteNode(e);
                    Action disconnect_action = getCurrentPosEntity().processDisconnected(interchange_proxy);
                    if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
                    {
                        ActionTranslator translator = new ActionTranslator();
                        disconnect_action = translator.translateAction(disconnect_action, false);
                    }
                    performAction(disconnect_action);
                }
            }
            catch (Throwable t)
            {
                recordEvent(t);
            }
            finally
            {
                // Give entity a chance to react to the invalid message
                if (getCurrentPosEntity() != null)
                {
                    action = getCurrentPosEntity().processInvalidMsgFromTranmgr(interchange_proxy, event.data, e);
                    if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
                    {
                        ActionTranslator translator = new ActionTranslator();
                        action = translator.translateAction(action, false);
                    }
                }
                if (action == null)
                {
                    logDataEventFromTranmgrNotProcessed(event, event.data, e);
                }
                else
                {
                    performAction(action);
                }
            }
        }
        finally
        {
            freePosEntity();
        }

    }

    /**
     * Separates a failed connect attempt (route known but endpoint never up) from the loss of a
     * live connection. A failed attempt counts a failure, records the unable-to-connect event once
     * per run of failures and tries another route under retry limits. A lost connection records a
     * disconnect event and runs the driver and pipeline disconnect actions. An endpoint without an
     * entity stops processing early.
     */
    private void processDisconnectedFromRemoteNode(Sap.DisconnectEvent event)
    {
        String id = null;
        boolean was_connected = true;

        Route route = (Route) endpoints_to_routes.remove(event.endpoint);
        if (route != null)
        {
            if (!route.isUp(event.endpoint))
            {
                synchronized (routes)
                {
                    route.failures++;
                    route.setDown(event.endpoint); // make sure it doesn't still think the route is up.
                    was_connected = false;
                }
            }
            else
            {
                synchronized (routes)
                {
                    route.setDown(event.endpoint);
                    
                    AEventRecord event_record;
                    int er_reason_index;
                    // The reason text is detail 1 in NodeConnectionTerminated, after the
                    // connection count, and detail 0 in NodePosEntityEmulatorDisconnected, so the
                    // exception message below replaces the right detail.
                    if (remote_has_disconnected)
                    {
                        event_record = new NodeConnectionTerminated(new String[] { String
                                .valueOf(endpoints_and_entities.size()), "Normal disconnect initiated by remote entity." });
                        er_reason_index = 1;
                    }
                    else
                    {
                        event_record = new NodePosEntityEmulatorDisconnected(new AContext[] { new SapContext(event.sap),
                                new EndpointContext(event.endpoint) }, new String[] { "Normal disconnect "
                                + "initiated by remote entity." });
                        er_reason_index = 0;
                    }
                    remote_has_disconnected = true;
                    
                    event_record.addContext(new SapContext(event.sap));
                    event_record.addContext(new EndpointContext(event.endpoint));
                    if (event.exception != null)
                    {
                        String msg = event.exception.getMessage();
                        if (msg == null)
                        {
                            msg = event.exception.getClass().getName();
                        }
                        event_record.setDetail(er_reason_index, msg);
                        event_record.addContext(new ExceptionContext(event.exception));
                    }
                    recordEvent(event_record);
                }
            }
        }
        try
        {
            synchronized (endpoints_and_entities)
            {
                id = (String) endpoints_and_entities.get(event.endpoint);
                if (id == null)
                {
                    return; // it never connected, so we don't care.
                }
                endpoints_and_entities.remove(event.endpoint);
            }

            createAndInitPosEntity(id);

            if (!was_connected)
            {
                if (!unable_to_connect_flagged)
                {
                    AEventRecord event_record = new NodePosEntityEmulatorUnableToConnect(new AContext[] { new SapContext(event.sap),
                            new EndpointContext(event.endpoint) }, new String[] { "Unable to connect to remote entity." });
                    if (event.exception != null)
                    {
                        String msg = event.exception.getMessage();
                        if (msg == null)
                        {
                            msg = event.exception.getClass().getName();
                        }
                        event_record.setDetail(0, msg);
                        event_record.addContext(new ExceptionContext(event.exception));
                    }
                    recordEvent(event_record);
                    unable_to_connect_flagged = true;
                }
                // first_try false means only routes with no failures qualify until every route in
                // the search has failed.
                connectToRemoteNode(false); // attempt to connect to other routes

            }
            else if (route != null)
            {
                // A live connection was lost, so the driver and pipeline get their disconnect
                // hooks.
                Action action = getCurrentPosEntity().processDisconnected(interchange_proxy);
                if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
                {
                    Action pipeline_action = null;

                    pipeline_action =
                            integration_driver_manager
                                    .processDisconnectedFromRemote(new PosEntityEmulatorIntegrationEnvironment(this));


                    ActionTranslator translator = new ActionTranslator();
                    action = translator.translateAction(action, false);
                    translator = new ActionTranslator();
                    pipeline_action = translator.translateAction(pipeline_action, true);
                    action = IntegrationDriverManager.mergeActions(action, pipeline_action);
                }
                performAction(action);
            }
        }
        catch (Throwable e)
        {
            logEventNotProcessed(event, e);
        }
        finally
        {
            freePosEntity();
            updateRemoteConnectionStatus();
        }
    }

    /**
     * A disconnect from an endpoint that is no longer the current one, for example one replaced by
     * a newer connection, is only recorded. Otherwise the matching endpoint reference is cleared,
     * every remote entity is disconnected and the status and pipeline hooks are updated.
     */
    private void processDisconnectedFromTranmgr(Sap.DisconnectEvent event) throws Exception
    {
        try
        {
            if (event.endpoint != source_node_endpoint && event.endpoint != sink_node_endpoint)
            {
                AEventRecord event_record = new NodeUnexpectedDisconnectionOnTranMgrSAP(new AContext[] { getAsContext(),
                        new SapContext(event.sap), new EndpointContext(event.endpoint) });
                if (event.exception != null)
                {
                    event_record.addContext(new ExceptionContext(event.exception));
                }
                recordEvent(event_record);
                return;
            }

            AEventRecord event_record = new NodeDisconnectedFromTranmgr(new AContext[] { new SapContext(event.sap),
                    new EndpointContext(event.endpoint) });
            if (event.exception != null)
            {
                event_record.addContext(new ExceptionContext(event.exception));
            }
            recordEvent(event_record);

            // remember the origin before the endpoint reference is cleared
            boolean is_source_node = event.endpoint == source_node_endpoint;

            if (event.endpoint == source_node_endpoint)
            {
                source_node_endpoint = null;
            }
            else if (event.endpoint == sink_node_endpoint)
            {
                sink_node_endpoint = null;
            }
            // Every remote endpoint is closed whichever of the two Transaction Manager connections
            // dropped.
            disconnectAllFromRemoteNode();

            // Book keeping: status condition 1 when disconnected from Transaction Manager
            try
            {
                interchange_proxy.updateStatus(1, "");
            }
            catch (Exception e)
            {
                EventRecorder.recordEvent(e);
            }

            if (integration_driver_manager != null && integration_driver_manager.hasPipeline())
            {
                Action pipeline_action = null;

                if (is_source_node)
                {
                    pipeline_action = integration_driver_manager
                            .processDisconnectedFromTranmgrSourceNode(new PosEntityEmulatorIntegrationEnvironment(this));
                }
                else
                {
                    pipeline_action = integration_driver_manager
                            .processDisconnectedFromTranmgrSinkNode(new PosEntityEmulatorIntegrationEnvironment(this));
                }

                ActionTranslator translator = new ActionTranslator();
                pipeline_action = translator.translateAction(pipeline_action, true);
                performAction(pipeline_action);
            }


        }
        finally
        {
            updateRemoteConnectionStatus();
        }
    }

    /**
     * Requires the current entity to have an endpoint, which a CONNECT action registers. If that
     * endpoint is not up yet, the message and its cause are appended to the entity's SendQueue
     * instead of being sent; the check and append run under the msgs_to_remote lock.
     */
    private void sendToRemote(IMessage msg_obj, MessageFromTransactionManager msg_from_tranmgr) throws XBelvidor
    {
        String msg_type = getCurrentPosEntity().getMsgType(msg_obj);
        byte[] msg = msg_obj.toMsg();
        IEndpoint endpoint = (IEndpoint) endpoints_and_entities.getKey(getCurrentPosEntityId());
        Route route = null;

        if (endpoint == null)
        {
            throw new XSoftwareFailure("A message to be sent to the remote host from pos entity '"
                    + getCurrentPosEntityId()
                    + "' was received without the entity driver having established a CONNECT to " + "the remote host.");
        }

        synchronized (msgs_to_remote)
        {
            route = (Route) endpoints_to_routes.get(endpoint);
            if (route == null)
            {
                throw new XSoftwareFailure("unknown route");
            }
            if (!route.isUp(endpoint))
            {
                SendQueue send_q = msgs_to_remote.get(getCurrentPosEntityId());
                if (send_q == null)
                {
                    send_q = new SendQueue();
                    msgs_to_remote.put(getCurrentPosEntityId(), send_q);
                }

                send_q.append(new PendingMessageToRemote(msg_obj, msg_from_tranmgr));
                return;
            }
        }
        
        if( msg_obj instanceof IAdvancedTraceableMessage ) {
          IAdvancedTraceableMessage traceable_msg = (IAdvancedTraceableMessage)msg_obj;
          NodeMessageToRemote event_record = new NodeMessageToRemote( new AContext[]{ new MessageContext( msg_type )
                                                                             ,new EndpointContext( endpoint ) }
                                                                   ,new Object[]{ msg_obj, "online delivery" } );
          event_record.setData( traceable_msg.getBinaryEventData() );
          recordEvent( event_record );
        } else {
          byte[] binary_data;
          if( msg_obj instanceof ITraceableMessage ) {
            binary_data = ((ITraceableMessage)msg_obj).getBinaryData();
          }  else {
            binary_data = msg;
          }
          AEventRecord event_record = new NodeMessageToRemote( new AContext[]{ new MessageContext( msg_type )
                                          ,new EndpointContext( endpoint ) } 
                                ,new Object[]{ msg_obj, "online delivery" }
                                ,binary_data );
          recordEvent( event_record );
        }

        perf_instance.updateRemoteDispatchRate();
        endpoint.send(msg);
    }

    /**
     * Source node message types go on the source connection and all others on the sink connection;
     * a missing SAP or endpoint throws before anything is sent. The event is recorded only after a
     * successful send.
     */
    private final void sendToTranmgr(Iso8583Post post8583) throws XBelvidor
    {
        int msg_type = post8583.getMsgType();
        byte[] msg = post8583.toMsg();

        Sap chosen_sap;
        IEndpoint chosen_ep;
        if (Iso8583.MsgType.isSourceNodeMsgType(msg_type))
        {
            if (source_node_sap == null)
            {
                throw new XNodeTranmgrSapNotConfigured(name, true, msg);
            }
            if (source_node_endpoint == null)
            {
                throw new XNodeTranmgrUnavailable(name, true, msg);
            }
            perf_instance.updateTranMgrDispatchRate(true);
            source_node_endpoint.send(msg);
            chosen_sap = source_node_sap;
            chosen_ep = source_node_endpoint;
        }
        else
        {
            if (sink_node_endpoint == null)
            {
                throw new XNodeTranmgrUnavailable(name, false, msg);
            }
            perf_instance.updateTranMgrDispatchRate(false);
            sink_node_endpoint.send(msg);
            chosen_sap = sink_node_sap;
            chosen_ep = sink_node_endpoint;
        }

        NodeMessageToTranmgr event_record = new NodeMessageToTranmgr(new AContext[] { new MessageContext(msg_type),
                new EndpointContext(chosen_ep), new SapContext(chosen_sap) }, new Object[] { post8583 });
        event_record.setData(post8583.getBinaryEventData());
        recordEvent(event_record);
    }


    /**
     * Without an active link the message is dropped and an event recorded. While the link is down,
     * online messages and all responses are queued on the application queue as
     * ActiveActivePartnerNotConnectedEvent; store-and-forward requests go to the link whatever its
     * state. Responses, including store-and-forward responses, are sent with sendOnlineRequest.
     */
    private void sendToActiveActivePartner(ActiveActiveMessage msg) throws XBelvidor
    {
        if (active_link == null)
        {
            EventRecorder.recordEvent(new NodeNoActiveActivePartnerForActiveActiveMessage());
        }
        else
        {
            validateActiveActiveMsg(msg);
            
            if (!active_link.isConnected() && (!msg.isStoreAndForwardMessage() || msg.isResponseMessage()))
            {
                App.getQueue().append(new ActiveActivePartnerNotConnectedEvent(interchange_proxy.getName(), msg));
            }
            else
            {
                try
                {
                    if (msg.isStoreAndForwardMessage() && !msg.isResponseMessage())
                    {
                        active_link.sendStoreAndForwardRequest(msg);
                    }
                    else
                    {
                        active_link.sendOnlineRequest(msg);
                    }
                }
                catch (Exception e)
                {
                    String msg_nr_str = "<unknown>";
                    
                    // field 5 holds the active/active message number
                    if (msg.isFieldSet(5))
                    {
                        msg_nr_str = msg.getField(5);
                    }
                    throw new XNodeActiveActiveMessageSendFailed(msg.getMessageDesc(), msg.getMessageType(), msg_nr_str,
                            e);
                }
            }

        }
    }

    /**
     * Every active/active message must carry its message type in field 1; the message's text is
     * put in the exception.
     */
    private void validateActiveActiveMsg(ActiveActiveMessage msg)
    {
        if (!msg.isFieldSet(1))
        {
            throw new XSoftwareFailure("The message type (field 1"
                    + ") is not set in the following active/active message.  It must always be set:\n" + msg.toString());
        }
    }

    /**
     * Gives the calling thread exclusive use of an entity id. If another thread holds it, the
     * caller waits on pos_entities until releasePosEntity removes it; the holding thread itself
     * passes straight through. Returns true only when the driver's init accepts the id, releasing
     * the id again on false or an exception. A null id returns false without locking.
     */
    private boolean waitForPosEntity(String id) throws Exception
    {
        if (id == null)
        {
            setCurrentPosEntityId(null);
            return false;
        }
        synchronized (pos_entities)
        {
            if (pos_entities.containsKey(id))
            {
                Thread pos_entity_thread = (Thread) pos_entities.get(id);
                if (pos_entity_thread == Thread.currentThread())
                {
                    // ok
                }
                else
                {
                    do
                    {
                        try
                        {
                            // Interruptions are swallowed and the wait resumes; notifyAll wakes
                            // every waiter, and each rechecks whether its own id is still held.
                            pos_entities.wait();
                        }
                        catch (InterruptedException e)
                        {}
                    }
                    while (pos_entities.containsKey(id));

                }

            }
            // The id is released below when init fails or throws. Otherwise callers release it
            // through freePosEntity in their finally blocks.
            pos_entities.put(id, Thread.currentThread());
        }

        setCurrentPosEntityId(id);
        boolean success = false;
        try
        {
            success = getCurrentPosEntity().init(interchange_proxy, id);
        }
        catch (Exception e)
        {
            setCurrentPosEntityId(null);
            releasePosEntity(id);
            throw e;
        }

        if (success)
        {
            return true;
        }
        setCurrentPosEntityId(null);
        releasePosEntity(id);
        return false;
    }

    private void releasePosEntity(String id)
    {
        synchronized (pos_entities)
        {
            pos_entities.remove(id);
            pos_entities.notifyAll();
        }
    }

    /**
     * Checks whether the Transaction Manager nodes linked to this node are
     * signed on.
     * 
     * @return false if any linked node is signed off, otherwise true
     * @throws SQLException
     */
    private synchronized boolean isSignedOn() throws SQLException
    {
        // Reads signed_on for each Transaction Manager node linked to this node as sink or source;
        // any value 0 means signed off. Null values are skipped, and no rows count as signed on.
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            cn = JdbcManager.getDefaultConnection();
            String query = "SELECT signed_on FROM node n, tm_nodes tn WHERE (n.sink_node = tn.node OR "
                + "n.source_node = tn.node) AND n.node=?";
            stmt = cn.prepareStatement(query);
            stmt.setString(1, this.name);

            rs = stmt.executeQuery();
            while (rs.next())
            {
                Object o = rs.getObject(1);
                if (o != null && ((Integer) o).intValue() == 0)
                {
                    return false;
                }
            }
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        return true;
    }

    /**
     * Passing true writes only the routes whose state changed.
     */
    private synchronized void updateRemoteConnectionStatus()
    {
        updateRemoteConnectionStatus(true);
    }

    /**
     * Compares each route's current state with the cached value and writes it when they differ, or
     * for every route when not signed on. Example: a demand route cached as 1 that has lost its
     * last endpoint gets 2 written and cached. SQL errors are recorded, not thrown.
     */
    private synchronized void updateRemoteConnectionStatus(boolean is_signed_on)
    {
        try
        {
            for (int i = 0; i < routes.length; i++)
            {
                int current_conn_state;
                int previous_conn_state;

                // 1 = connected, 2 = demand route not connected, 0 = not connected
                current_conn_state = (routes[i].endpoint_status.size() > 0 ? 1
                        : (routes[i].is_demand ? 2
                                : 0));

                previous_conn_state = db_connection_status.getRemoteConnectionStatus(routes[i].sap_name,
                        routes[i].address);

                if (current_conn_state != previous_conn_state || !is_signed_on)
                {
                    db_connection_status.setRemoteConnectionStatus(routes[i].sap_name, routes[i].address,
                            current_conn_state);
                    updateRemoteConnectionStatusForConn(routes[i].sap_name, routes[i].address);
                }
            }

            // null out the signed on status when the node is not signed on
            if (!is_signed_on)
            {
                nullSignedOnStatusForNode();
            }
        }
        catch (SQLException e)
        {
            EventRecorder.recordEvent(e);
        }
    }

    /**
     * Writes the cached state, so callers must update db_connection_status first; a null SAP name
     * or address skips the write.
     */
    private final synchronized void updateRemoteConnectionStatusForConn(String sap_name, 
            String remote_address) throws SQLException
    {
        if (sap_name == null || remote_address == null)
        {
            return;
        }
        String query = "{call node_update_remote_conn_status(?,?,?)}";
        Connection cn = null;
        CallableStatement stmt = null;

        try
        {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall(query);
            stmt.setString(1, sap_name);
            stmt.setString(2, remote_address);
            stmt.setInt(3, db_connection_status.getRemoteConnectionStatus(sap_name, remote_address));
            stmt.executeUpdate();
            JdbcManager.commit(cn, stmt);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt);
        }
    }

    /**
     * private class used by the interchange to allow drivers to execute
     * functionality within the interchange
     */
    private class InterchangeProxy extends APosEntityEmulatorEnvironment
    {

        /**
         * No-op when no KWP is configured.
         */
        public synchronized void generateSinkNodeKwp() throws Exception
        {
            if (kwp == null)
            {
                return;
            }
            kwp.generate();
        }

        /**
         * Loads the encrypted key, then compares check digits case-insensitively: the shorter of
         * the computed and supplied strings must be a prefix of the longer. E.g. computed "AB12"
         * and supplied "ab12ef" match. The key stays loaded even when they do not match, and
         * without a KWP the result is false.
         */
        public synchronized boolean loadSinkNodeKwp(String key, String check_digits) throws Exception
        {
            if (kwp == null)
            {
                return false;
            }

            kwp.loadEncrypted(key);
            String new_check_digits = kwp.getCheckDigits();
                
            if (new_check_digits.length() <= check_digits.length())
            {
                return check_digits.toUpperCase().startsWith(new_check_digits.toUpperCase());
            }
            else
            {
                return new_check_digits.toUpperCase().startsWith(check_digits.toUpperCase());
            }
        }

        public DesKwp getSinkNodeKwp() throws XCrypto
        {
            return kwp;
        }

        public synchronized String getName()
        {
            return PosEntityEmulatorInterchange.this.getName();
        }

        public synchronized Queue getQueue()
        {
            return q;
        }

        public synchronized String getUserParameter()
        {
            return interchange_config.getUserParameters();
        }

        public synchronized boolean isConnectedToTranmgr()
        {
            // A source connection is only required when a source SAP exists; the sink connection
            // is always required.
            boolean source_ok = source_node_sap == null || source_node_endpoint != null;

            boolean sink_ok = sink_node_endpoint != null;

            return source_ok && sink_ok;
        }
        
        public synchronized boolean isActiveActive()
        {
            return active_link != null; 
        }
    
        public synchronized boolean isConnectedToActiveActivePartner()
        {
            if (isActiveActive())
            {
                return active_link.isConnected();
            }
            else
            {
                return false;
            }
        }
        
        /**
         * Unlike the other proxy methods this one is not synchronized; it writes the condition and
         * text for this interchange's name through node_update_status.
         */
        public void updateStatus(int status_condition, String status) throws Exception
        {
            String query = "{call node_update_status(?,?,?)}";
            Connection cn = null;
            CallableStatement stmt = null;
            try
            {
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.prepareCall(query);

                stmt.setString(1, name);
                stmt.setInt(2, status_condition);

                stmt.setString(3, status);
                stmt.executeUpdate();
                JdbcManager.commit(cn, stmt);
            }
            finally
            {
                JdbcManager.cleanup(cn, stmt);
            }
        }

        public String getSinkNodeName()
        {
            return interchange_config.getTranMgrSinkNodeName();
        }

        public void registerElectionContext(String election_context)
        {
            if (isActiveActive())
            {
                getActiveLink().registerElectionContext(election_context);
            }
        }

        public boolean isElectedLeader(String election_context) throws XLeadershipElectionPending
        {
            // Without active/active every context counts as led by this side.
            if (isActiveActive())
            {
                return getActiveLink().isElectedLeader(election_context);
            }
            else
            {
                return true;
            }
        }

        public void relinquishLeadership(String election_context)
        {
            if (isActiveActive())
            {
                getActiveLink().relinquishLeadership(election_context);
            }
        }
        
        public void recordEvent(Throwable e)
        {
            PosEntityEmulatorInterchange.this.recordEvent(e);
        }
        
        public void recordEvent(AEventRecord event)
        {
            PosEntityEmulatorInterchange.this.recordEvent(event);
        }
    }

    protected void recordEvent(Throwable e)
    {
        recordEvent(EventRecorder.constructEventRecord(e));
    }

    protected void recordEvent(AEventRecord event)
    {
        // Adds the application and interchange contexts only when the event lacks them, so events
        // built with their own contexts keep them.
        if (event.getContext(ApplicationContext.class) == null)
        {
            event.addContext(app_context);
        }
        if (event.getContext(InterchangeContext.class) == null)
        {
            event.addContext(interchange_context);
        }
        EventRecorder.recordEvent(event);
    }

    /**
     * Marks each endpoint down and unregisters it before closing it, so its later disconnect event
     * finds no route or entity and ends early in processDisconnectedFromRemoteNode.
     */
    private void closeRouteEndpoints(Route route)
    {
        Enumeration endpoint_enum = route.endpoint_status.keys();
        IEndpoint endpoint = null;
        while (endpoint_enum.hasMoreElements())
        {
            endpoint = (IEndpoint) endpoint_enum.nextElement();
            route.setDown(endpoint);
            endpoints_and_entities.remove(endpoint);
            endpoints_to_routes.remove(endpoint);
            endpoint.close();
        }
    }

    /**
     * Sets the sink node's signed-on status to SQL NULL through node_update_signed_on_status;
     * called at startup and whenever updateConnectionStatus finds a linked node signed off.
     */
    private void nullSignedOnStatusForNode() throws SQLException
    {
        Connection cn = null;
        CallableStatement stmt = null;
        String query = "{CALL node_update_signed_on_status (?, ?)}";
        
        try
        {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall(query);
            stmt.setString(1,interchange_config.getTranMgrSinkNodeName());
            stmt.setNull(2, java.sql.Types.INTEGER);
            stmt.executeUpdate();
            JdbcManager.commit(cn, stmt);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt);
        }
    }

    /**
     * Cause attached to actions built from a Transaction Manager message, remembering which
     * connection it arrived on; SendQueue uses that origin to decline only requests from the sink
     * node.
     */
    private static class MessageFromTransactionManager
    {
        private boolean is_source_node_origin = false;
        private Iso8583Post msg_from_tranmgr = null;

        MessageFromTransactionManager(Iso8583Post msg_from_tranmgr, boolean is_source_node_origin)
        {
            this.msg_from_tranmgr = msg_from_tranmgr;
            this.is_source_node_origin = is_source_node_origin;
        }

        Iso8583Post getMessageFromTranmgr()
        {
            return msg_from_tranmgr;
        }

        boolean isSourceNodeOrigin()
        {
            return is_source_node_origin;
        }
    }

    /**
     * A message waiting in a SendQueue together with the Transaction Manager message that produced
     * it, which is null when the message had no such cause.
     */
    private static class PendingMessageToRemote
    {
        private IMessage msg_to_remote = null;
        private MessageFromTransactionManager msg_from_tranmgr = null;

        /***
         * Construct the pending message.
         * 
         * @param msg_to_remote
         *            the message to the remote POS Entity Emulator.
         * @param msg_from_tranmgr
         *            the original message from the BANK hub if available,
         *            otherwise null.
         */
        PendingMessageToRemote(IMessage msg_to_remote, MessageFromTransactionManager msg_from_tranmgr)
        {
            this.msg_to_remote = msg_to_remote;
            this.msg_from_tranmgr = msg_from_tranmgr;
        }

        IMessage getMessageToRemote()
        {
            return msg_to_remote;
        }

        MessageFromTransactionManager getMessageFromTranmgr()
        {
            return msg_from_tranmgr;
        }
    }

    /**
     * Connects AActionTranslator to this interchange: messages the pipeline addresses to a remote
     * entity are passed to that entity's driver, and messages for Transaction Manager go through
     * the pipeline's processing of remote messages.
     */
    private class ActionTranslator extends AActionTranslator
    {
        protected Action translateMsgToRemote(Iso8583Post msg) throws Exception
        {
            return translateMsgToRemote(msg, null);
        }

        /**
         * Switches the thread to the entity named in msg, lets its driver process the message,
         * immediately performs the remote messages and connection action with the given cause, and
         * returns the rest of the driver's action. The entity held before the call is locked and
         * initialised again afterwards, restoring the caller's context.
         */
        protected Action translateMsgToRemote(Iso8583Post msg, Object cause)
                throws Exception
        {
            String last_pos_entity_id = null;

            if (getCurrentPosEntity() != null)
            {
                last_pos_entity_id = getCurrentPosEntityId();
            }

            try
            {
                createAndInitPosEntity(msg);

                // The discard check runs after the entity is locked, because the check asks that
                // entity's driver.
                if (shouldDiscardMsgFromTranMgr(msg))
                {
                    return new Action();
                }
                Action action = getCurrentPosEntity().processMsgFromTranmgr(getInterchangeProxy(), msg);
                if (action == null)
                {
                    return null;
                }
                Action remote_action = new Action();
                Vector msgs_to_remote = action.getMsgToRemote();
                if (msgs_to_remote != null)
                {
                    for (int n = 0; n < msgs_to_remote.size(); n++)
                    {
                        remote_action.putMsgToRemote((IMessage)msgs_to_remote.elementAt(n));
                    }

                    remote_action.putConnectionAction(action.getConnectionAction());
                    
                    if (cause != null)
                    {
                        remote_action.setCause(cause);
                    }
                    
                    performAction(remote_action);
                }
                // The remote parts were already performed, so removing them keeps the caller from
                // performing them a second time.
                action.clearMsgToRemote();
                action.putConnectionAction(null);
                return action;
            }
            finally
            {
                freePosEntity();
                if (last_pos_entity_id != null)
                {
                    createAndInitPosEntity(last_pos_entity_id);
                }
            }
        }

        /**
         * Without a pipeline manager the message becomes a plain Action to Transaction Manager.
         * With pipeline tracing on, the event names the next hop: the source pipeline's first
         * driver or the sink pipeline's last driver, or Transaction Manager when that end of the
         * pipeline is absent.
         */
        protected Action translateMsgToTranmgr(Iso8583Post msg) throws Exception
        {
            if (integration_driver_manager == null)
            {
                return new Action(msg, null, null, null);
            }

            if (integration_driver_manager.trace_integration_pipeline)
            {
                String message_dest = null;
                if (Iso8583Post.MsgType.isSourceNodeMsgType(msg.getMsgType()))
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
                recordEvent(new NodeMessageIntegrationDriverTo(new AContext[] { new MessageContext(
                        msg.getMsgType()) }, new Object[] { msg, message_dest, getName() }));
            }

            return integration_driver_manager.processMsgFromRemote(msg,
                    new PosEntityEmulatorIntegrationEnvironment(PosEntityEmulatorInterchange.this));
        }

    }
}
