package belvidor.realtime.sdk.node;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import belvidor.realtime.sdk.activelink.ActiveLink;
import belvidor.realtime.sdk.activelink.ActiveLinkConfigManager;
import belvidor.realtime.sdk.config.ParticipantCfgManager;
import belvidor.realtime.sdk.crypto.CryptoCfgManager;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.env.QueueRegulator;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeCouldNotStart;
import belvidor.realtime.sdk.eventrecorder.events.NodeEntityElectedFollower;
import belvidor.realtime.sdk.eventrecorder.events.NodeEntityElectedLeader;
import belvidor.realtime.sdk.eventrecorder.events.TraceOffCommandReceived;
import belvidor.realtime.sdk.eventrecorder.scribes.ISupportFrameworkScribeListener;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.SSLCfgManager;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.terminal.TerminalInfo;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.SnapshotEnumerator;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Represents a <i>Belvidor.realtime</i> application (AKA <i>node</i>) that creates POS entities to
 * communicate with POS participants. It serves multiple source node and participant combinations.
 */
public class PosEntityProcessor extends AppProcessor
{
    //--------------------------------------------------------------------------
    // Override methods
    //--------------------------------------------------------------------------

    /**
     * See {@link AppProcessor#initialize()}.
     */
    @Override
	protected void initialize() throws Exception
    {
        loadSystemProperties();

        // Created first because every startup failure path in initAll records NodeCouldNotStart
        // with this context, and participant configuration errors are raised with it.
        app_context = new ApplicationContext(App.getName());

        // Loads all configuration into the static tables; on any failure the process exits with
        // status 1 instead of returning.
        initAll(this);
        // Must run after initAll: it iterates saps_config, which is null until initAll loads the
        // SAP configuration.
        updatePerfMonMaxConnectionCount();

        // Creates a POS entity instance and registers its version and election contexts.
        APosEntity test_pos_entity = createPosEntityInstance();
        // This instance is used only to register the version and election contexts.
        // default_source_node comes from initAll and may be null.
        test_pos_entity.registerVersion();
        test_pos_entity.registerElectionContexts(default_source_node);

        // Elections start only after the election contexts are registered; when ActiveLink is
        // disabled or failed to set up, active_link is null and nothing starts.
        startActiveLinkLeadershipElections();

        // The gateway is static, so an existing one is kept rather than replaced.
        if (queue_ordering_gateway == null)
        {
            queue_ordering_gateway = new PosEntityQueueOrderingGateway();
        }

        // Runs last, once source_nodes holds every configured source node; an SQLException here
        // aborts initialize.
        nullSignedOnStatusForNodes();
    }
    
    /**
     * See {@link AppProcessor#newQueueRegulator()}.
     */
    @Override
    protected QueueRegulator newQueueRegulator() 
    {
        return new PosEntityQueueRegulator();
    }

    /**
     * Null out the "signed on" status for this node's source nodes.
     * @throws SQLException
     */
    private void nullSignedOnStatusForNodes() throws SQLException 
    {
        String query = "{CALL node_update_signed_on_status (?, ?)}";
        String node_name = null;
        Connection cn = null;
        CallableStatement stmt = null;

        // Each source node uses its own connection and commit. If one call fails, the exception
        // propagates with earlier nodes already updated and later ones untouched. No source nodes
        // means no calls.
        for (SourceNodeInfo node_info : source_nodes.values())
        {
            node_name = node_info.getNodeName();
            try
            {
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.prepareCall(query);
                stmt.setString(1, node_name);
                // The status is cleared by passing SQL NULL, not zero.
                stmt.setNull(2, java.sql.Types.INTEGER);
                stmt.executeUpdate();
                JdbcManager.commit(cn, stmt);
            }
            finally
            {
                JdbcManager.cleanup(cn, stmt);
            }            
        }
    }

    /**
     * See {@link AppProcessor#close()}.
     */
    @Override
	public void close()
    {
        closeAll(this);
        super.close();
    }

    /**
     * See {@link AppProcessor#getSupportFrameworkScribeListener()}.
     */
    @Override
    protected ISupportFrameworkScribeListener getSupportFrameworkScribeListener()
    {
        return new PerfMonManager.SupportFrameworkScribeListener();
    }

    //--------------------------------------------------------------------------
    // Other methods
    //--------------------------------------------------------------------------

    /**
     * Stops all timers, closes the source nodes and SAPs, closes the integration drivers and switches
     * tracing off for all traced POS entities.
     */
    private static synchronized void closeAll(PosEntityProcessor pep)
    {
        // Every timer is stopped before the tables are cleared, so no running timer is left
        // without a reference.
        for (Hashtable<String, Timer> dict : timer_entities.values())
        {
            for (Timer timer : dict.values())
            {
                timer.stop();
            }
            dict.clear();
        }
        timer_entities.clear();

        for (SourceNodeInfo source_node_info : source_nodes.values())
        {
            source_node_info.close();
        }
        source_nodes.clear();
        saps_to_source_nodes.clear();
        participants_to_source_nodes.clear();
        source_nodes_to_participants.clear();
        nodes_in_upstream_loss_state.clear();

        for (SapAndFactoryPair pair : saps.values())
        {
            pair.sap.close();
        }
        saps.clear();

        // Hashtable keys cannot be null, so the ids are copied into a HashSet, which accepts the
        // null entry added next.
        Set<Integer> pep_instances = new HashSet<Integer>(participants_to_source_nodes.keySet());
        // The null entry makes the loop close the integration drivers at least once, even when
        // there are no participant ids.
        pep_instances.add(null);
        PosEntityProcessorIntegrationEnvironment pep_int_env = null;
        for (Integer instance : pep_instances)
        {
            pep.initSourceNodeInfo(instance);
            pep_int_env = new PosEntityProcessorIntegrationEnvironment(pep);
            integration_driver_manager.close(pep_int_env);
        }

        // A trace-off event is recorded for every still-traced entity before the set is emptied.
        for (PosEntityId pos_entity_id : trace_entities)
        {
            String trace_cmd = getTraceCmdString(pos_entity_id, "OFF");
            AEventRecord event = new TraceOffCommandReceived(
                new AContext[] { pos_entity_id.getPosEntityIdContext() },
                new String[] { trace_cmd });
            EventRecorder.recordEvent(event);
        }
        trace_entities.clear();
    }

    /**
     * Loads the node, source node, participant and SAP configuration and sets up the integration drivers.
     * The application exits if the configuration cannot be loaded.
     */
    private synchronized void initAll(PosEntityProcessor pep) throws Exception
    {
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        // The third application argument names the POS entity class, loaded below with the
        // thread's context class loader.
        pos_entity_name = App.getArg(2);

        try
        {
            cn = JdbcManager.getDefaultConnection();
            pos_entity_handle = Thread.currentThread().getContextClassLoader().loadClass(pos_entity_name);
            stmt = cn.prepareCall("{call nodes_get(?)}");
            stmt.setString(1, App.getName());
            rs = stmt.executeQuery();
            // No row for this application name means it is not configured, and startup stops.
            if (!rs.next())
            {
                throw new XNodeTerminalApplicationUnknown();
            }
            // interchange_name keys every later configuration query, so this block must complete
            // first.
            interchange_name = rs.getString(1);
            JdbcManager.commit(cn, stmt, rs);
        }
        catch (Throwable e)
        {
            EventRecorder.recordEvent(e);
            EventRecorder.recordEvent(new NodeCouldNotStart(new AContext[] { new ExceptionContext(e), app_context }));
            System.exit(1);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        try
        {
            // Loaded before the source nodes because a source node without its own user parameters
            // falls back to config.user_parameters.
            config = retrievePepConfig();
            node_application = new PosEntityProcessorIntegrationEnvironment(pep);
            source_nodes = retrieveSourceNodeConfiguration();
            NodeConfiguration node_config = retrieveNodeConfiguration();
            // Hashtable.get returns null when the transaction manager source node is not one of
            // this node's source nodes; a null name throws NullPointerException and ends startup.
            default_source_node = source_nodes.get(node_config.getTranMgrSourceNodeName());
            setupActiveLink(node_config.hasActiveActiveNode());
            // Also replaces source_nodes_to_participants as a side effect.
            participants_to_source_nodes = retrieveParticipantConfiguration(source_nodes);

            PerfMonManager.initialize(PerfMonManager.NodeType.TERMINAL_DRIVER, pos_entity_name);
            PerfMonManager.setProcessorThreadCount(getThreadCount());
            particpant_perf_proxy_manager = new ParticipantPerfProxyManager(participant_cfg_mgr);
            // Copied into a HashSet because Hashtable keys cannot be null; the added null
            // registers a perf instance alongside every participant id.
            Set<Integer> participant_ids = new HashSet<Integer>(participants_to_source_nodes.keySet());
            participant_ids.add(null);
            particpant_perf_proxy_manager.registerParticipantPerfInstances(participant_ids);

            integration_driver_manager = new ParticipantIntegrationDriverManager(interchange_name, participant_cfg_mgr);
            if (integration_driver_manager.hasSinkPipeline())
            {
                throw new XSoftwareFailure("A sink node integration driver pipeline is configured for PosEntityProcessor "
                    + interchange_name + ", but a PosEntityProcessor is only associated with a source node.");
            }
            if (!SystemProperties.isMultiTenantEnvironment() && integration_driver_manager.hasParticipantInstances())
            {
                throw new XNodePosEntityInvalidConfig(app_context,
                    "A node integration driver pipeline has been configured for a participant instance. Node integration driver pipelines can only be configured for participant instances in a multi-tenant environment");
            }

            // Source node environments are initialised before the integration drivers receive
            // their environment.
            initSourceNodeEnvironments();
            integration_driver_manager.init(new PosEntityProcessorIntegrationEnvironment(pep));
            if (should_activate_integration_tracing)
            {
                integration_driver_manager.enablePipelineTracing();
            }

            // All source nodes start out counted as disconnected; the count is only written under
            // its mutex.
            synchronized (nr_disconnected_nodes_mutex)
            {
                nr_of_disconnected_source_nodes = source_nodes.size();
            }

            // saps_config is first assigned here; updatePerfMonMaxConnectionCount relies on it.
            saps_config = retrieveSapConfiguration();
            // Source nodes are started last in this block, after the drivers and SAP configuration
            // are in place.
            saps_to_source_nodes = createConfiguredSourceNodeSaps();
        }
        catch (Throwable e)
        {
            EventRecorder.recordEvent(e);
            EventRecorder.recordEvent(new NodeCouldNotStart(new AContext[] { new ExceptionContext(e), app_context }));
            System.exit(1);
        }

        // One update runs immediately; the timer then posts CONNS_STATUS_UPDATE to the application
        // queue every 15000 ms.
        updateConnectionStatus();
        connection_status_timer = new Timer(App.getQueue(), CONNS_STATUS_UPDATE_INTERVAL, CONNS_STATUS_UPDATE);

        // Registration happens after the tables above are assigned, so the registry holds the
        // loaded instances. A later reassignment of one of these fields would leave the registry
        // pointing at the old table.
        CollectionRegistry.getInstance()
            .registerDictionary("PosEntityProcessor.entities_to_endpoints", entities_to_endpoints);
        CollectionRegistry.getInstance()
            .registerDictionary("PosEntityProcessor.endpoints_to_entity_info", endpoints_to_entity_info);
        CollectionRegistry.getInstance().registerCollection("PosEntityProcessor.trace_entities", trace_entities);
        CollectionRegistry.getInstance().registerCollection("PosEntityProcessor.trace_instances", trace_instances);
        CollectionRegistry.getInstance().registerDictionary("PosEntityProcessor.timer_entities", timer_entities);
        CollectionRegistry.getInstance().registerDictionary("PosEntityProcessor.saps", saps);
        CollectionRegistry.getInstance().registerDictionary("PosEntityProcessor.saps_config", saps_config);
        CollectionRegistry.getInstance()
            .registerDictionary("PosEntityProcessor.terminal_info_cache", terminal_info_cache);
        CollectionRegistry.getInstance().registerDictionary("PosEntityProcessor.profiling_proxies", profiling_proxies);
        CollectionRegistry.getInstance().registerDictionary("PosEntityProcessor.source_nodes", source_nodes);
        CollectionRegistry.getInstance()
            .registerDictionary("PosEntityProcessor.saps_to_source_nodes", saps_to_source_nodes);
        CollectionRegistry.getInstance()
            .registerDictionary("PosEntityProcessor.participants_to_source_nodes", participants_to_source_nodes);
        CollectionRegistry.getInstance()
            .registerDictionary("PosEntityProcessor.db_sap_active_connections", db_sap_active_connections);
        CollectionRegistry.getInstance()
            .registerDictionary("PosEntityProcessor.source_nodes_to_participants", source_nodes_to_participants);
        CollectionRegistry.getInstance()
            .registerCollection("PosEntityProcessor.nodes_in_upstream_loss_state", nodes_in_upstream_loss_state);
    }

    /**
     * Returns the total number of associated and previously associated POS entities over all endpoints.
     */
    static int[] getEndpointInfoSizes()
    {
        // Index 0 holds the associated count and index 1 the previously associated count. With two
        // endpoints of 3 and 2 associated entities, index 0 is 5.
        SnapshotEnumerator e = new SnapshotEnumerator(endpoints_to_entity_info, false);
        int associated_pos_entities_size = 0;
        int prev_associated_pos_entities_size = 0;
        while (e.hasMoreElements())
        {
            EndpointInformation info = (EndpointInformation) e.nextElement();
            associated_pos_entities_size += info.associated_pos_entities.size();
            prev_associated_pos_entities_size += info.prev_associated_pos_entities.size();
        }
        return new int[] { associated_pos_entities_size, prev_associated_pos_entities_size };
    }

    /**
     * Returns the total number of endpoints over all POS entity connection stacks.
     */
    static int getEntityConnectionStackSize()
    {
        SnapshotEnumerator e = new SnapshotEnumerator(entities_to_endpoints, false);
        int endpoints_size = 0;
        while (e.hasMoreElements())
        {
            EntityConnectionStack stack = (EntityConnectionStack) e.nextElement();
            endpoints_size += stack.endpoints.size();
        }
        return endpoints_size;
    }

    /**
     * Reads user parameters, support team and default source node from columns 6, 7 and 8 of the
     * first row; no row means the node is unknown.
     */
    private static PEPConfig retrievePepConfig() throws Exception
    {
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        PEPConfig result = new PEPConfig();
        try
        {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall("{call node_get (?,?)}");
            stmt.setString(1, interchange_name);
            stmt.registerOutParameter(2, java.sql.Types.INTEGER);
            rs = stmt.executeQuery();
            if (!rs.next())
            {
                throw new XNodeTerminalApplicationUnknown();
            }
            result.user_parameters = rs.getString(6);
            result.support_team = rs.getInt(7);
            result.default_source_node = rs.getString(8);
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        return result;
    }

    /**
     * Translates XNodeInterfaceUnknown into XNodeTerminalApplicationUnknown, keeping the original
     * as the cause; the cast is needed because initCause returns Throwable.
     */
    private static NodeConfiguration retrieveNodeConfiguration() throws Exception
    {
        try
        {
            return new NodeConfiguration(interchange_name);
        }
        catch (XNodeInterfaceUnknown e)
        {
            throw (XNodeTerminalApplicationUnknown) new XNodeTerminalApplicationUnknown().initCause(e);
        }
    }

    private Hashtable<String, SourceNodeInfo> retrieveSourceNodeConfiguration() throws Exception
    {
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        Hashtable<String, SourceNodeInfo> new_source_nodes = new Hashtable<String, SourceNodeInfo>();
        try
        {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall("{call node_posentity_srcnodes_get(?)}");
            stmt.setString(1, interchange_name);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                String node_name = rs.getString(1);
                String port = rs.getString(2);
                String kwp_name = rs.getString(3);
                String user_params = rs.getString(4);
                // Fall back to the node's own user parameters
                if (user_params == null)
                {
                    user_params = config.user_parameters;
                }
                // getInt returns 0 for SQL NULL, so wasNull, checked right after, turns a missing
                // participant id into null rather than participant 0.
                Integer participant_id = rs.getInt(5);
                if (rs.wasNull())
                {
                    participant_id = null;
                }
                SourceNodeInfo source_node_info = new SourceNodeInfo(node_name, port, kwp_name, user_params,
                    participant_id);
                // Keyed by node name, so a repeated name replaces the earlier entry.
                new_source_nodes.put(source_node_info.getNodeName(), source_node_info);
            }
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        return new_source_nodes;
    }

    /**
     * Maps participant ids to their source nodes and also sets up the reverse mapping.
     */
    private static Hashtable<Integer, SourceNodeInfo> retrieveParticipantConfiguration(Hashtable<String, SourceNodeInfo> src_nodes)
        throws Exception
    {
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        Hashtable<Integer, SourceNodeInfo> new_participants_to_source_nodes = new Hashtable<Integer, SourceNodeInfo>();
        Hashtable<String, Integer> new_source_nodes_to_participants = new Hashtable<String, Integer>();
        try
        {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall("{call node_participants_srcnodes_get(?)}");
            stmt.setString(1, interchange_name);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                int participant_id = rs.getInt(1);
                String node_name = rs.getString(2);
                SourceNodeInfo source_node_info = src_nodes.get(node_name);
                // A row naming a source node that is not in src_nodes gives a null value, which
                // Hashtable rejects with NullPointerException, failing startup.
                new_participants_to_source_nodes.put(new Integer(participant_id), source_node_info);
                // The reverse map keeps one participant per source node; a source node listed for
                // two participants keeps the last one read.
                new_source_nodes_to_participants.put(source_node_info.getNodeName(), new Integer(participant_id));
            }
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        // The multi-tenant rule is checked before the reverse map is published, so a failure
        // leaves source_nodes_to_participants unchanged.
        if (SystemProperties.isMultiTenantEnvironment() && new_participants_to_source_nodes.isEmpty())
        {
            throw new XNodePosEntityInvalidConfig(app_context,
                "In a multi-tenant environment, there must be at least one configured participant instance of a Terminal Application.");
        }
        source_nodes_to_participants = new_source_nodes_to_participants;
        return new_participants_to_source_nodes;
    }

    private void setupActiveLink(boolean enabled)
    {
        if (enabled)
        {
            try
            {
                active_link = active_link_mgr.getActiveLink(interchange_name);
                active_link.registerLeadershipListener(new DefaultLeadershipListener());
                // The connection flags are read and written only under
                // active_link_connected_mutex.
                synchronized (active_link_connected_mutex)
                {
                    active_link_client_connected = active_link.isClientConnected();
                    active_link_server_connected = active_link.isServerConnected();
                }
            }
            catch (XBelvidor e)
            {
                // A failed ActiveLink setup is logged rather than thrown; active_link is left null
                // so elections are skipped.
                AEventRecord er = EventRecorder.constructEventRecord(e);
                EventRecorder.recordEvent(er);
                active_link = null;
            }
        }
        else
        {
            // With ActiveLink disabled, any existing link for this interchange is removed and both
            // flags are reset to false.
            active_link_mgr.removeActiveLink(interchange_name);
            active_link = null;
            synchronized (active_link_connected_mutex)
            {
                active_link_client_connected = false;
                active_link_server_connected = false;
            }
        }
    }

    private void startActiveLinkLeadershipElections()
    {
        if (active_link != null)
        {
            active_link.startLeadershipElections();
        }
    }

    /**
     * Starts every configured source node and maps its transaction manager SAP to it.
     */
    private static synchronized Hashtable<Sap, SourceNodeInfo> createConfiguredSourceNodeSaps() throws Exception
    {
        Hashtable<Sap, SourceNodeInfo> new_saps_to_source_nodes = new Hashtable<Sap, SourceNodeInfo>();
        for (SourceNodeInfo source_node_info : source_nodes.values())
        {
            // Each source node is started before its transaction manager SAP is read as the map
            // key. An exception here reaches initAll and ends the process.
            source_node_info.start();
            new_saps_to_source_nodes.put(source_node_info.getTranMgrSap(), source_node_info);
        }
        return new_saps_to_source_nodes;
    }

    /**
     * Resets the maximum connection counts of all participants and then raises them to the
     * configured maximum number of connections of each SAP.
     */
    private void updatePerfMonMaxConnectionCount()
    {
        // All counts are reset in a first pass so that a participant served by several SAPs keeps
        // every SAP's contribution. Resetting inside the second loop would discard what earlier
        // SAPs applied: with SAPs of 10 and 4 connections for one participant, the second reset
        // would wipe the 10 before the 4 is applied.
        for (NodeSapConfiguration config : saps_config.values())
        {
            Integer participant_id = config.getParticipantId();
            PerfMonInstanceProxy participant_perf_proxy = getPerfMonInstanceProxy(participant_id);
            participant_perf_proxy.resetMaxConnectionCount();
        }
        for (NodeSapConfiguration config : saps_config.values())
        {
            Integer participant_id = config.getParticipantId();
            PerfMonInstanceProxy participant_perf_proxy = getPerfMonInstanceProxy(participant_id);
            int max_sap_connections = config.getMaxNumberOfConnectionsAllowed();
            participant_perf_proxy.updateMaxConnectionCount(max_sap_connections);
        }
    }

	//----------------------------------------------------------------------------------------------------------------
	// Inner classes
	//----------------------------------------------------------------------------------------------------------------

    private static class SapAndFactoryPair
    {
        /**
         * closeAll closes only the SAP; the factory is dropped along with the table.
         */
        public Sap sap = null;
        public ASapFactory factory = null;

        public SapAndFactoryPair(Sap sap, ASapFactory factory)
        {
            this.sap = sap;
            this.factory = factory;
        }
    }

    /**
     * Holds the values of node_get columns 8, 7 and 6 read by retrievePepConfig.
     */
    protected static class PEPConfig
    {
        String default_source_node;
        int support_team;
        String user_parameters;
    }

    static class DefaultLeadershipListener extends ActiveLink.ALeadershipElectionListener
    {
        @Override
        public void notifyElectedLeader(String election_context)
        {
            // Both callbacks only record an event tagged with the election context; no state
            // changes.
            EventRecorder.recordEvent(new NodeEntityElectedLeader(
                new AContext[] { new ApplicationContext(App.getName()) } ,
                new Object[] { election_context }));
        }

        @Override
        public void notifyElectedFollower(String election_context)
        {
            EventRecorder.recordEvent(new NodeEntityElectedFollower(
                new AContext[] { new ApplicationContext(App.getName()) } ,
                new Object[] { election_context }));
        }
    }

	//----------------------------------------------------------------------------------------------------------------
	// Constants
	//----------------------------------------------------------------------------------------------------------------

    private final static int POS_ENTITY_ENDPOINT_CONNECTION_STACK_SIZE = 3;

    private static final int Type_CLIENT = 0;
    private static final int Type_SERVER = 1;

    /**
     * Name given to the connection status timer.
     */
    private static final String CONNS_STATUS_UPDATE = "ConnectionStatusUpdate";
    // How often to check to see if we need to update the connection status information
    private static final long CONNS_STATUS_UPDATE_INTERVAL = 15000; // 15 seconds
    // How often to force a connection status update
    private static final long FORCE_CONNS_STATUS_UPDATE_INTERVAL = 60000; // 1 minute

    private static long conn_status_last_force_updated = 0;

    /**
     * The high threshold of the request queue, read from the "belvidor.node.queue.threshold" property
     * (default 250).
     */
    private final static int NODE_QUEUE_HIGH_THRESHOLD = Math.max(0, SystemProperties.getAsInt("belvidor.node.queue.threshold", 250));

    /**
     * The low threshold of the request queue.
     * <p>
     * This property can be used to override the default value of 90% of the high threshold.
     */
    private final static int NODE_QUEUE_LOW_THRESHOLD = Math.max(0, SystemProperties.getAsInt("belvidor.node.queue.low_threshold",
                                                                     Math.round(NODE_QUEUE_HIGH_THRESHOLD * (float)0.9)));

    private final static int NODE_SAP_RECONNECT_INTERVAL = 5000; // 5 seconds

    private final static String APPLICATION_ID = "Application";

	//----------------------------------------------------------------------------------------------------------------
	// Static variables
	//----------------------------------------------------------------------------------------------------------------

    // Guards changes of the queue regulation state.
    private static Object queue_regulation_mutex = new Object();
    private static boolean queue_regulation_active = false;

    private static String interchange_name = null;
    private static String pos_entity_name;
    private static Class pos_entity_handle = null;

    /**
     * Hashtable rejects null keys and values in all of these tables.
     */
    private static Hashtable<PosEntityId, EntityConnectionStack> entities_to_endpoints =
        new Hashtable<PosEntityId, EntityConnectionStack>(20);

    private static Hashtable<IEndpoint, EndpointInformation> endpoints_to_entity_info =
        new Hashtable<IEndpoint, EndpointInformation>(20);

    private static Set<PosEntityId> trace_entities = Collections.synchronizedSet(new HashSet<PosEntityId>(20));
    private static Set<Integer> trace_instances = Collections.synchronizedSet(new HashSet<Integer>(20));
    private static boolean trace_all = false;
    private static boolean should_activate_integration_tracing = false;
    private static boolean trace_app = false;
    private static int max_trace_all_entities;
    private static boolean is_trace_debug_info_enabled;

    private static Hashtable<String, Hashtable<String, Timer>> timer_entities =
        new Hashtable<String, Hashtable<String, Timer>>(20);
    
    private static Hashtable<String, SapAndFactoryPair> saps = new Hashtable<String, SapAndFactoryPair>();

    private static Hashtable<String, NodeSapConfiguration> saps_config = null;

    private static Hashtable<PosEntityId, TerminalInfo> terminal_info_cache = new Hashtable<PosEntityId, TerminalInfo>(100);

    private static PosEntityQueueOrderingGateway queue_ordering_gateway = null;

    private static Hashtable<Thread, ProfilingPosEntity> profiling_proxies = new Hashtable<Thread, ProfilingPosEntity>();

    private static ParticipantPerfProxyManager particpant_perf_proxy_manager;

    private static ApplicationContext app_context = null;

    private static SourceNodeInfo default_source_node = null;
    /**
     * These static tables are shared by every processor instance; initAll fills them and closeAll
     * empties them.
     */
    private static Hashtable<String, SourceNodeInfo> source_nodes = new Hashtable<String, SourceNodeInfo>();
    private static Hashtable<Sap, SourceNodeInfo> saps_to_source_nodes = new Hashtable<Sap, SourceNodeInfo>();
    private static Hashtable<Integer, SourceNodeInfo> participants_to_source_nodes = new Hashtable<Integer, SourceNodeInfo>();
    private static Hashtable<String, Integer> source_nodes_to_participants = new Hashtable<String, Integer>();

    private static int nr_of_disconnected_source_nodes = 0;
    private static Object nr_disconnected_nodes_mutex = new Object();

    private static Hashtable<String, Integer> db_sap_active_connections = new Hashtable<String, Integer>();

    private static Timer connection_status_timer = null;

    private static ParticipantIntegrationDriverManager integration_driver_manager = null;

    private static PEPConfig config;

    private static PosEntityProcessorIntegrationEnvironment node_application;

    static ParticipantCfgManager participant_cfg_mgr = null;

    private static CryptoCfgManager crypto_cfg_manager = null;

    private static SSLCfgManager ssl_cfg_mgr = null;

    private static ActiveLinkConfigManager active_link_mgr = null;

    private static ActiveLink active_link = null;

    private static boolean active_link_client_connected = false;
    private static boolean active_link_server_connected = false;
    private static Object active_link_connected_mutex = new Object();

    private static int upstream_connectivity_loss_option;

    private static String upstream_loss_action_descr;

    private static Set<String> nodes_in_upstream_loss_state = Collections.synchronizedSet(new HashSet<String>());

    //----------------------------------------------------------------------------------------------------------------
    // Instance variables
	//----------------------------------------------------------------------------------------------------------------

    private APosEntity current_pos_entity = null;
    private PosEntityId current_pos_entity_id = null;
    private TerminalInfo current_terminal_info = null;
    private SourceNodeInfo current_source_node_info = null;
    private boolean current_pos_entity_committed = false;
    private PosEntityId current_pos_entity_id_attempting_init = null;
    private PosEntityProcessorIntegrationEnvironment current_pep_int_env = null;
}
