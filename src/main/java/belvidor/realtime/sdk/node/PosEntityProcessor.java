/*
 * Runs a terminal-driver node. It loads node, source-node, participant and SAP configuration from
 * stored procedures, then routes each queued event to a fresh instance of the entity driver class,
 * which it loads by name. Events on a source node's transaction manager SAP go to the tranmgr
 * handlers and all other SAP events go to the POS handlers. Each handler binds an entity through
 * initPosEntity and lets it produce an Action. The integration pipeline may translate that Action
 * before performAction serializes, commits and then sends. The entity/endpoint maps, timers, SAPs,
 * trace sets and source-node tables are static and shared by every processor thread, guarded by
 * locks on the tables or on dedicated mutex objects, while the current_* fields hold one thread's
 * entity for the event in progress. processEvent wraps every event in the queue ordering gateway
 * and ends it with freePosEntity, so an entity left uncommitted is rolled back.
 */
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
import belvidor.realtime.sdk.activelink.ActiveLinkEvent;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.env.Command;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.NodeDataeventFromTranmgrNotProcessed;
import belvidor.realtime.sdk.eventrecorder.events.NodeDataeventNotProcessed;
import belvidor.realtime.sdk.eventrecorder.events.NodeEventNotProcessed;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityConnected;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityConnectedRelocated;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import java.util.Enumeration;
import java.util.Vector;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeConnectedToTranmgr;
import belvidor.realtime.sdk.eventrecorder.events.NodeErrorCreatingSap;
import belvidor.realtime.sdk.eventrecorder.events.NodeExitingUpstreamConnectivityLoss;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityInitiatedDisconnect;
import belvidor.realtime.sdk.ipc.SSLManager;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeDisconnectedFromTranmgr;
import belvidor.realtime.sdk.eventrecorder.events.NodeEnteringUpstreamConnectivityLoss;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageFromRemote;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageFromTranmgr;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityDisconnected;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityDisconnectedRelocated;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityInitiatedDisconnectRelocated;
import belvidor.realtime.sdk.eventrecorder.events.NodeUnexpectedDisconnectionOnTranMgrSAP;
import belvidor.realtime.sdk.message.IAdvancedTraceableMessage;
import belvidor.realtime.sdk.message.ITraceableMessage;
import java.util.Iterator;
import belvidor.realtime.sdk.eventrecorder.events.NodeFailedToCreateNodeSap;
import belvidor.realtime.sdk.eventrecorder.events.NodeFailedToCreateNodeTranMgrSap;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityTimerExpired;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityTimerExpiredApplicationTimerNotFound;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityTimerExpiredPosEntityTimerNotFound;
import belvidor.realtime.sdk.ipc.CollatedEndpoint;
import belvidor.realtime.sdk.AVersion;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityUserEvent;
import belvidor.realtime.sdk.eventrecorder.events.TraceClearCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceNewCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceOnCommandReceived;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.SnapshotIterator;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageToRemote;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageToTranmgr;
import belvidor.realtime.sdk.eventrecorder.events.NodeNoActiveActivePartnerForActiveActiveMessage;
import java.io.File;
import belvidor.realtime.sdk.eventrecorder.contexts.PosEntityIdContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalIdContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalNameContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeQueueRegulationActivated;
import belvidor.realtime.sdk.eventrecorder.events.NodeQueueRegulationDeactivated;
import java.util.Stack;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XKeyTypeError;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageIntegrationDriverTo;
import belvidor.realtime.sdk.ipc.TcpServerSapNode;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.QueueOrderingGateway;

/**
 * Represents a <i>Belvidor.realtime</i> application (AKA <i>node</i>) that creates POS entities to
 * communicate with POS participants. It serves multiple source node and participant combinations.
 * <p>
 * A class that processes messages on a set of connections from POS Entities.
 * <p>
 * Entity, endpoint, timer and sap maps are static, so all processor instances share them; the
 * per-event fields hold the entity being processed right now.
 * <p>
 * Handles trace, active/active forwarding and version commands and POS entity user events; trace
 * state is static, so it is shared by every processor in the process.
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
        // Must run first: it sets should_activate_integration_tracing, which initAll reads, and
        // upstream_connectivity_loss_option, which the tranmgr and POS handlers consult on every
        // disconnect and message.
        loadSystemProperties();

        // Built before initAll because every failure path there records NodeCouldNotStart with
        // this context, and recordEvent adds it to each later event that lacks an application
        // context.
        app_context = new ApplicationContext(App.getName());

        // initAll ends the process on any configuration failure, so the steps after it can rely on
        // saps_config, source_nodes, default_source_node and the perf proxy manager being set.
        initAll(this);
        // Reads saps_config and particpant_perf_proxy_manager, both filled by initAll, so it
        // cannot move above that call.
        updatePerfMonMaxConnectionCount();

        // Creates a POS entity instance and registers its version and election contexts.
        APosEntity test_pos_entity = createPosEntityInstance();
        test_pos_entity.registerVersion();
        // Contexts are registered before startActiveLinkLeadershipElections runs below;
        // SourceNodeInfo.registerElectionContext does nothing when no active link is configured.
        test_pos_entity.registerElectionContexts(default_source_node);

        // Does nothing when setupActiveLink left active_link null, either because active/active is
        // not configured or because the link could not be obtained.
        startActiveLinkLeadershipElections();

        // Only the first processor to initialise creates the gateway; later processor instances in
        // the process reuse it. Until it exists, processEvent skips all gateway calls because it
        // tests for null.
        if (queue_ordering_gateway == null)
        {
            queue_ordering_gateway = new PosEntityQueueOrderingGateway();
        }

        // Any SQLException from the database reset propagates out of initialize, after initAll has
        // already started the tranmgr SAPs.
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
        // Takes the node name and a signed-on status; the status parameter is always sent as SQL
        // NULL here.
        String query = "{CALL node_update_signed_on_status (?, ?)}";
        String node_name = null;
        Connection cn = null;
        CallableStatement stmt = null;

        // Each source node is reset on its own connection and committed separately, so a failure
        // leaves earlier nodes already reset and skips the rest.
        for (SourceNodeInfo node_info : source_nodes.values())
        {
            node_name = node_info.getNodeName();
            try
            {
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.prepareCall(query);
                stmt.setString(1, node_name);
                stmt.setNull(2, java.sql.Types.INTEGER);
                stmt.executeUpdate();
                JdbcManager.commit(cn, stmt);
            }
            finally
            {
                // Runs whether or not the update threw, so the connection and statement of every
                // iteration are released.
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
        // closeAll is static and synchronized on the class, so when several processor instances
        // close, their teardowns run one after another before each base close.
        closeAll(this);
        super.close();
    }

    /**
     * See {@link AppProcessor#getSupportFrameworkScribeListener()}.
     */
    @Override
    protected ISupportFrameworkScribeListener getSupportFrameworkScribeListener()
    {
        // The listener comes from the perf monitoring manager and is created fresh on each call.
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
        // Every timer in every per-entity dictionary (keyed by entity id or APPLICATION_ID) is
        // stopped before the inner and outer tables are emptied.
        for (Hashtable<String, Timer> dict : timer_entities.values())
        {
            for (Timer timer : dict.values())
            {
                timer.stop();
            }
            dict.clear();
        }
        timer_entities.clear();

        // Closing a SourceNodeInfo closes its tranmgr endpoint, removes SSL registration for its
        // SAP, closes the SAP and closes its key; the lookup tables derived from the source nodes
        // are cleared right after.
        for (SourceNodeInfo source_node_info : source_nodes.values())
        {
            source_node_info.close();
        }
        source_nodes.clear();
        saps_to_source_nodes.clear();
        participants_to_source_nodes.clear();
        source_nodes_to_participants.clear();
        nodes_in_upstream_loss_state.clear();

        // These are the POS-facing server SAPs created by createConfiguredSaps; each is closed
        // before the table is emptied.
        for (SapAndFactoryPair pair : saps.values())
        {
            pair.sap.close();
        }
        saps.clear();

        Set<Integer> pep_instances = new HashSet<Integer>(participants_to_source_nodes.keySet());
        // null stands for the default source node, so its integration environment is closed along
        // with any participant instances in the set.
        pep_instances.add(null);
        PosEntityProcessorIntegrationEnvironment pep_int_env = null;
        for (Integer instance : pep_instances)
        {
            // Selects current_source_node_info, which the integration environment built on the
            // next line reads.
            pep.initSourceNodeInfo(instance);
            pep_int_env = new PosEntityProcessorIntegrationEnvironment(pep);
            integration_driver_manager.close(pep_int_env);
        }

        // Each entity still being traced gets a trace-off event such as "TRACE_T001_OFF" before
        // the trace set is emptied.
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

        // Application argument 2 is the fully qualified driver class name; it is loaded through
        // the thread context class loader below, and createPosEntityInstance instantiates it for
        // each event.
        pos_entity_name = App.getArg(2);

        try
        {
            cn = JdbcManager.getDefaultConnection();
            pos_entity_handle = Thread.currentThread().getContextClassLoader().loadClass(pos_entity_name);
            stmt = cn.prepareCall("{call nodes_get(?)}");
            stmt.setString(1, App.getName());
            rs = stmt.executeQuery();
            // No row for App.getName() means the node is not configured; the throw lands in the
            // catch below like any other startup failure.
            if (!rs.next())
            {
                throw new XNodeTerminalApplicationUnknown();
            }
            // Column 1 becomes interchange_name, the key passed to every later configuration query
            // and used in SAP and trace directory names.
            interchange_name = rs.getString(1);
            JdbcManager.commit(cn, stmt, rs);
        }
        catch (Throwable e)
        {
            // Any failure, including a driver class that cannot be loaded, is recorded with
            // NodeCouldNotStart and ends the process with exit status 1.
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
            // Order matters here: retrieveSourceNodeConfiguration falls back to
            // config.user_parameters, so config must be loaded before it.
            config = retrievePepConfig();
            node_application = new PosEntityProcessorIntegrationEnvironment(pep);
            source_nodes = retrieveSourceNodeConfiguration();
            // The default source node is the one the node configuration names as its tranmgr
            // source node; if that name is not among source_nodes, get returns null and
            // default_source_node is null.
            NodeConfiguration node_config = retrieveNodeConfiguration();
            default_source_node = source_nodes.get(node_config.getTranMgrSourceNodeName());
            setupActiveLink(node_config.hasActiveActiveNode());
            // Looks source nodes up by name, so source_nodes must be loaded first; it also
            // replaces source_nodes_to_participants as a side effect.
            participants_to_source_nodes = retrieveParticipantConfiguration(source_nodes);

            PerfMonManager.initialize(PerfMonManager.NodeType.TERMINAL_DRIVER, pos_entity_name);
            PerfMonManager.setProcessorThreadCount(getThreadCount());
            particpant_perf_proxy_manager = new ParticipantPerfProxyManager(participant_cfg_mgr);
            // Proxies are registered for every participant id plus null, the key used for the
            // default source node; getPerfMonInstanceProxy(null) depends on that entry.
            Set<Integer> participant_ids = new HashSet<Integer>(participants_to_source_nodes.keySet());
            participant_ids.add(null);
            particpant_perf_proxy_manager.registerParticipantPerfInstances(participant_ids);

            integration_driver_manager = new ParticipantIntegrationDriverManager(interchange_name, participant_cfg_mgr);
            // This processor serves source nodes only, so a configured sink pipeline aborts
            // startup through the catch below.
            if (integration_driver_manager.hasSinkPipeline())
            {
                throw new XSoftwareFailure("A sink node integration driver pipeline is configured for PosEntityProcessor "
                    + interchange_name + ", but a PosEntityProcessor is only associated with a source node.");
            }
            // Per-participant pipelines are accepted only in a multi-tenant environment; otherwise
            // startup fails with XNodePosEntityInvalidConfig.
            if (!SystemProperties.isMultiTenantEnvironment() && integration_driver_manager.hasParticipantInstances())
            {
                throw new XNodePosEntityInvalidConfig(app_context,
                    "A node integration driver pipeline has been configured for a participant instance. Node integration driver pipelines can only be configured for participant instances in a multi-tenant environment");
            }

            // Driver environments for the default and every participant instance are initialised
            // before the integration drivers, which receive an environment built from this
            // processor.
            initSourceNodeEnvironments();
            integration_driver_manager.init(new PosEntityProcessorIntegrationEnvironment(pep));
            // Startup tracing switched on by loadSystemProperties also turns on pipeline tracing.
            if (should_activate_integration_tracing)
            {
                integration_driver_manager.enablePipelineTracing();
            }

            synchronized (nr_disconnected_nodes_mutex)
            {
                // No source node has a tranmgr connection yet, so all count as disconnected;
                // processConnectedToTranmgr lowers the count and processDisconnectedFromTranmgr
                // raises it.
                nr_of_disconnected_source_nodes = source_nodes.size();
            }

            // Only the SAP configuration is loaded here; the POS-facing SAPs themselves are
            // created by processConnectedToTranmgr once the tranmgr connection is processed and
            // saps is empty.
            saps_config = retrieveSapConfiguration();
            // Starts every source node's tranmgr server SAP and keeps the SAP-to-node map that
            // processEndpointConnected, processEndpointData and the other routers use to tell
            // tranmgr traffic from POS traffic.
            saps_to_source_nodes = createConfiguredSourceNodeSaps();
        }
        catch (Throwable e)
        {
            EventRecorder.recordEvent(e);
            EventRecorder.recordEvent(new NodeCouldNotStart(new AContext[] { new ExceptionContext(e), app_context }));
            System.exit(1);
        }

        // Writes the initial per-SAP connection counts; the timer created next raises a
        // CONNS_STATUS_UPDATE event after CONNS_STATUS_UPDATE_INTERVAL, which processTimerExpired
        // handles and re-arms.
        updateConnectionStatus();
        connection_status_timer = new Timer(App.getQueue(), CONNS_STATUS_UPDATE_INTERVAL, CONNS_STATUS_UPDATE);

        // Each shared table is registered under a "PosEntityProcessor." name with the collection
        // registry, passing the table object held at this moment.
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
        // Returns a two-element array {associated, previously associated}; for example two
        // endpoints with 3/1 and 2/0 entities give {5, 1}.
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
        // Sums the stack sizes, so entities with stacks of 1, 3 and 2 endpoints give 6; no stack
        // holds more than POS_ENTITY_ENDPOINT_CONNECTION_STACK_SIZE endpoints.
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
     * Reads the node row for interchange_name: column 6 is user parameters, column 7 the support
     * team and column 8 the default source node name. If no row comes back, the method throws
     * XNodeTerminalApplicationUnknown.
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
     * Turns XNodeInterfaceUnknown from the NodeConfiguration constructor into
     * XNodeTerminalApplicationUnknown, keeping the original as cause, so callers see the same
     * exception as for a missing node row.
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

    /**
     * Builds one SourceNodeInfo per row; the table is keyed by node name, so a later row with the
     * same name replaces an earlier one.
     */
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
                // The port arrives as text; the SourceNodeInfo constructor throws
                // XNodePortNotPresent when it is null and NumberFormatException when it is not a
                // number.
                String port = rs.getString(2);
                String kwp_name = rs.getString(3);
                String user_params = rs.getString(4);
                // Fall back to the node's own user parameters
                if (user_params == null)
                {
                    user_params = config.user_parameters;
                }
                // getInt returns 0 for SQL NULL, so wasNull is what tells a real participant 0
                // apart from no participant.
                Integer participant_id = rs.getInt(5);
                if (rs.wasNull())
                {
                    participant_id = null;
                }
                // Construction only stores settings and reads the tranmgr SSL config; the SAP and
                // key are created later by start().
                SourceNodeInfo source_node_info = new SourceNodeInfo(node_name, port, kwp_name, user_params,
                    participant_id);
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
                // Each row pairs a participant id with a node name, which is looked up in the
                // src_nodes table passed in, so that table must already hold every name returned
                // here.
                int participant_id = rs.getInt(1);
                String node_name = rs.getString(2);
                SourceNodeInfo source_node_info = src_nodes.get(node_name);
                // A participant listed twice keeps the node of the last row; both directions of
                // the mapping are filled together.
                new_participants_to_source_nodes.put(new Integer(participant_id), source_node_info);
                new_source_nodes_to_participants.put(source_node_info.getNodeName(), new Integer(participant_id));
            }
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        // Checked after the result set is released: a multi-tenant environment needs at least one
        // participant row.
        if (SystemProperties.isMultiTenantEnvironment() && new_participants_to_source_nodes.isEmpty())
        {
            throw new XNodePosEntityInvalidConfig(app_context,
                "In a multi-tenant environment, there must be at least one configured participant instance of a Terminal Application.");
        }
        // The reverse map is replaced here, and only after the query and the check succeed, while
        // the forward map is returned for the caller to assign.
        source_nodes_to_participants = new_source_nodes_to_participants;
        return new_participants_to_source_nodes;
    }

    private void setupActiveLink(boolean enabled)
    {
        if (enabled)
        {
            try
            {
                // Fetches the link for this interchange and registers the listener that records
                // leader and follower events. The two connected flags are then seeded from the
                // link's current state under the same mutex processEvent uses.
                active_link = active_link_mgr.getActiveLink(interchange_name);
                active_link.registerLeadershipListener(new DefaultLeadershipListener());
                synchronized (active_link_connected_mutex)
                {
                    active_link_client_connected = active_link.isClientConnected();
                    active_link_server_connected = active_link.isServerConnected();
                }
            }
            catch (XBelvidor e)
            {
                // If the link cannot be obtained, the failure is recorded and the node carries on
                // without active/active, since a null active_link disables every partner path.
                AEventRecord er = EventRecorder.constructEventRecord(e);
                EventRecorder.recordEvent(er);
                active_link = null;
            }
        }
        else
        {
            // Reached when active/active is not configured, including on RESYNC after it was
            // removed: the link is dropped from the manager and both flags are cleared.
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
        // start() creates and starts a tranmgr SAP only when the node has none and loads its key
        // when missing, so calling this again on RESYNC starts new nodes and leaves running ones
        // alone; the returned map replaces saps_to_source_nodes.
        Hashtable<Sap, SourceNodeInfo> new_saps_to_source_nodes = new Hashtable<Sap, SourceNodeInfo>();
        for (SourceNodeInfo source_node_info : source_nodes.values())
        {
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
        // Every participant's maximum is reset before any update is applied. A participant with
        // two SAPs, say 10 and 20 connections, gets both updates, and no later reset wipes the
        // first one.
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

    /**
     * Class to hold a sap and sap factory pair.
     */
    private static class SapAndFactoryPair
    {
        /**
         * The fields are public and mutable: processEndpointError replaces sap and factory in
         * place when a failed node SAP is recreated, so the entry in saps keeps its key.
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
     * Holds the node row read by retrievePepConfig; RESYNC replaces the whole object once the
     * reload succeeds.
     */
    protected static class PEPConfig
    {
        String default_source_node;
        int support_team;
        String user_parameters;
    }

    /**
     * Registered in setupActiveLink; it only records events and does not change any processor
     * state.
     */
    static class DefaultLeadershipListener extends ActiveLink.ALeadershipElectionListener
    {
        // Records an event when the application is elected leader for the election context.
        @Override
        public void notifyElectedLeader(String election_context)
        {
            EventRecorder.recordEvent(new NodeEntityElectedLeader(
                new AContext[] { new ApplicationContext(App.getName()) } ,
                new Object[] { election_context }));
        }

        // Records an event when the application is elected follower for the election context.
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

    /**
     * Compared with column 2 of node_saps_get to set the client flag; createNewSapInstance rejects
     * client SAPs.
     */
    private static final int Type_CLIENT = 0;
    private static final int Type_SERVER = 1;

    /**
     * Serves both as the status timer's user reference and as the value that processTimerExpired
     * compares with equals to recognise a status refresh.
     */
    private static final String CONNS_STATUS_UPDATE = "ConnectionStatusUpdate";
    // How often to check to see if we need to update the connection status information
    private static final long CONNS_STATUS_UPDATE_INTERVAL = 15000; // 15 seconds
    // How often to force a connection status update
    private static final long FORCE_CONNS_STATUS_UPDATE_INTERVAL = 60000; // 1 minute

    /**
     * The time at which the connection status was last force-updated in the database.
     */
    private static long conn_status_last_force_updated = 0;

    /**
     * The high threshold of the request queue, read from the "belvidor.node.queue.threshold" property
     * (default 250).
     * <p>
     * High watermark threshold on the number of elements in the PosEntityProcessor queue.
     */
    private final static int NODE_QUEUE_HIGH_THRESHOLD = Math.max(0, SystemProperties.getAsInt("belvidor.node.queue.threshold", 250));

    /**
     * The low threshold of the request queue.
     * <p>
     * This property can be used to override the default value of 90% of the high threshold.
     * <p>
     * Low watermark threshold on the number of elements in the PosEntityProcessor queue.
     */
    private final static int NODE_QUEUE_LOW_THRESHOLD = Math.max(0, SystemProperties.getAsInt("belvidor.node.queue.low_threshold",
                                                                     Math.round(NODE_QUEUE_HIGH_THRESHOLD * (float)0.9)));

    /**
     * Delay in milliseconds before a failed SAP or source node is restarted through a timer set in
     * processEndpointError.
     */
    private final static int NODE_SAP_RECONNECT_INTERVAL = 5000; // 5 seconds

    /**
     * Key under which timer_entities keeps timers from actions whose entity has no id.
     */
    private final static String APPLICATION_ID = "Application";

	//----------------------------------------------------------------------------------------------------------------
	// Static variables
	//----------------------------------------------------------------------------------------------------------------

    // Guards changes of the queue regulation state.
    /**
     * Lock used to synchronize activation and deactivation of queue regulation.
     */
    private static Object queue_regulation_mutex = new Object();
    /**
     * Indicates whether or not queue regulation is active.
     */
    private static boolean queue_regulation_active = false;

    /**
     * The interchange name.
     * <p>
     * name of the interchange as specified in the configuration
     */
    private static String interchange_name = null;
    /**
     * Class name taken from application argument 2; it also appears in the failure message of
     * createPosEntityInstance.
     */
    private static String pos_entity_name;
    /**
     * Each newInstance call on this class gives a fresh driver object for one event.
     */
    private static Class pos_entity_handle = null;

    /**
     * Hashtable rejects null keys and values in all of these tables.
     * <p>
     * A Hashtable with key = pos entity id, value = assoc. endpoints.
     * <p>
     * Maps a pos entity to its endpoint stack; guarded by synchronizing on the table itself.
     * <p>
     * These maps are static, so every processor instance shares them. The current_* fields hold
     * per-instance state for the entity being handled.
     * <p>
     * used to store entities we are connected to (indexed by entity id) - between
     * entity and list of connections (as Endpoint)
     * <p>
     *  Maps Entity ids to their current endpoints.
     */
    private static Hashtable<PosEntityId, EntityConnectionStack> entities_to_endpoints =
        new Hashtable<PosEntityId, EntityConnectionStack>(20);

    /**
     * A Hashtable with key = endpoint, value = associated pos entities.
     * <p>
     * used to store endpoints we are connected to (indexed by endpoint) - entity information
     * <p>
     *  Maps Endpoints to their current remote Entity ids.
     */
    private static Hashtable<IEndpoint, EndpointInformation> endpoints_to_entity_info =
        new Hashtable<IEndpoint, EndpointInformation>(20);

    /**
     * Synchronized sets, because they are static and reached through this shared state.
     * <p>
     *  The set (for fast lookup) of Entity ids that are traced.
     * <p>
     * set of the currently traced POS entities
     */
    private static Set<PosEntityId> trace_entities = Collections.synchronizedSet(new HashSet<PosEntityId>(20));
    /**
     * set of participant IDs for which all POS entities are traced
     */
    private static Set<Integer> trace_instances = Collections.synchronizedSet(new HashSet<Integer>(20));
    /**
     * indicates whether all POS entities should be traced
     */
    private static boolean trace_all = false;
    /**
     * indicates whether integration tracing should be active
     */
    private static boolean should_activate_integration_tracing = false;
    /**
     * indicates whether all trace files should be put together
     */
    private static boolean trace_app = false;
    /**
     *  Prevents the Entity and Endpoints maps from being written to the debug information if they have too
     *  many entities.  A value of less than or equal to zero indicates no limit.
     * <p>
     * the maximum number of entities that will be traced when tracing all entities
     */
    private static int max_trace_all_entities;
    /**
     *  Whether the Entity and Endpoints maps are written as debug information for traced entities.
     * <p>
     * is trace debug info enabled
     */
    private static boolean is_trace_debug_info_enabled;

    /**
     * Keyed by pos entity id, or "Application" for entities without one; guarded by synchronizing
     * on the table.
     * <p>
     * used to store the timer service for entities (indexed by entity id) - between
     * entity and list of timers (as Timer)
     */
    private static Hashtable<String, Hashtable<String, Timer>> timer_entities =
        new Hashtable<String, Hashtable<String, Timer>>(20);
    
    /**
     * used to store all the sap objects (indexed by sap name)
     * <p>
     * lists of sap and sap factory
     */
    private static Hashtable<String, SapAndFactoryPair> saps = new Hashtable<String, SapAndFactoryPair>();

    /**
     * used to store all the sap configurations for resync
     */
    private static Hashtable<String, NodeSapConfiguration> saps_config = null;

    /**
     * used to store terminal info classes
     * <p>
     * cached terminal objects
     */
    private static Hashtable<PosEntityId, TerminalInfo> terminal_info_cache = new Hashtable<PosEntityId, TerminalInfo>(100);

    /**
     * The Queue Gatekeeper
     * <p>
     * gateway used to enforce in order execution for incoming requests belonging to the same pos entity
     */
    private static PosEntityQueueOrderingGateway queue_ordering_gateway = null;

    /**
     * keeps a profiling proxy per thread
     */
    private static Hashtable<Thread, ProfilingPosEntity> profiling_proxies = new Hashtable<Thread, ProfilingPosEntity>();

    /**
     * Participant perf mon proxy manager.
     */
    private static ParticipantPerfProxyManager particpant_perf_proxy_manager;

    /**
     * The application context
     * <p>
     * Application Context (Used for Event Recording)
     */
    private static ApplicationContext app_context = null;

    /**
     * the source node used when no participant specific one applies
     * <p>
     *  The source node information used when there is no current source node.
     */
    private static SourceNodeInfo default_source_node = null;
    /**
     * These static tables are shared by every processor instance; initAll fills them and closeAll
     * empties them.
     * <p>
     * SourceNodeInfos - keys(node_name) , values(SourceNodeInfo)
     */
    private static Hashtable<String, SourceNodeInfo> source_nodes = new Hashtable<String, SourceNodeInfo>();
    /**
     * A static mapping to the current source node info for which this processor applies.
     * <p>
     * Sap to SourceNodeInfo
     */
    private static Hashtable<Sap, SourceNodeInfo> saps_to_source_nodes = new Hashtable<Sap, SourceNodeInfo>();
    /**
     * key = participant_id, value = SourceNodeInfo
     * <p>
     * Like the other static maps, this is shared by every PosEntityProcessor. It is keyed by
     * participant id.
     */
    private static Hashtable<Integer, SourceNodeInfo> participants_to_source_nodes = new Hashtable<Integer, SourceNodeInfo>();
    /**
     * Reverse of participants_to_source_nodes, keyed by node name; closeEndpointsForSourceNode
     * uses it to find the participant whose terminals belong to a disconnected node.
     */
    private static Hashtable<String, Integer> source_nodes_to_participants = new Hashtable<String, Integer>();

    /**
     * Used to determine how many nodes are currently not connected to the
     * Transaction Manager.
     * <p>
     * Guarded by nr_disconnected_nodes_mutex. It counts source nodes that have lost the transaction
     * manager.
     * <p>
     * the number of source nodes which are not connected to the transaction manager
     * <p>
     * total number of disconnected source nodes
     */
    private static int nr_of_disconnected_source_nodes = 0;
    /**
     * Used to synchronize access to nr_of_disconnected_source_nodes.
     * <p>
     * Guards nr_of_disconnected_source_nodes, which is changed under this lock.
     */
    private static Object nr_disconnected_nodes_mutex = new Object();

    /**
     * map of db server sap name to the number of active connections to that server
     * <p>
     * maps SAP name to number of active connections
     */
    private static Hashtable<String, Integer> db_sap_active_connections = new Hashtable<String, Integer>();

    /**
     * Replaced by a new Timer each time the status event is handled in processTimerExpired.
     */
    private static Timer connection_status_timer = null;

    /**
     * The integration driver manager.
     */
    private static ParticipantIntegrationDriverManager integration_driver_manager = null;

    /**
     * Config values.
     */
    private static PEPConfig config;

    /**
     * Environment rebuilt from this processor during startup and on RESYNC.
     */
    private static PosEntityProcessorIntegrationEnvironment node_application;

    /**
     * POS Entity participant config manager
     */
    static ParticipantCfgManager participant_cfg_mgr = null;

    /**
     * Crypto configuration manager obtained in registerConfigurations.
     */
    private static CryptoCfgManager crypto_cfg_manager = null;

    /**
     * The SSL configuration manager.
     */
    private static SSLCfgManager ssl_cfg_mgr = null;

    /**
     * The ActiveLink configuration manager.
     */
    private static ActiveLinkConfigManager active_link_mgr = null;

    /**
     * The ActiveLink utility object. Allows communication with hot-backup server.
     */
    private static ActiveLink active_link = null;

    /**
     * Indicates of ActiveLink client link of hot-standby application is connected
     */
    private static boolean active_link_client_connected = false;
    /**
     * Indicates of ActiveLink server link of hot-standby application is connected
     */
    private static boolean active_link_server_connected = false;
    /**
     * Used to synchronize connected and disconnected ActiveLink events
     */
    private static Object active_link_connected_mutex = new Object();

    /**
     * Controls what actions the node will take when the upstream source nodes loses connectivity with us.
     */
    private static int upstream_connectivity_loss_option;

    /**
     * A descriptive of what the node is doing to against upstream connectivity loss.
     */
    private static String upstream_loss_action_descr;

    /**
     * Names of source nodes whose tranmgr link is down; canCloseEndpoint keeps a shared endpoint
     * open while another entity on it belongs to a node not in this set.
     */
    private static Set<String> nodes_in_upstream_loss_state = Collections.synchronizedSet(new HashSet<String>());

    //----------------------------------------------------------------------------------------------------------------
    // Instance variables
	//----------------------------------------------------------------------------------------------------------------

    /**
     * Per-event state. It is set while an event or command is handled and released by
     * freePosEntity.
     * <p>
     * the pos entity instance for each received events message
     * <p>
     * the pos entity whose event is currently being processed
     * <p>
     * Per processor state for the entity being handled; it is replaced by each newPosEntity call.
     * <p>
     *  The current POS Entity whose message is being processed.
     * <p>
     * The currently running POS Entity.
     */
    private APosEntity current_pos_entity = null;
    /**
     *  The current POS Entity Id.
     */
    private PosEntityId current_pos_entity_id = null;
    /**
     * Set by waitForPosEntity; recordEvent reads it to add terminal id and name contexts for known
     * terminals.
     */
    private TerminalInfo current_terminal_info = null;
    /**
     * Current association to source node (participant) information
     * <p>
     *  The current source node whose message is being processed.
     * <p>
     * This is the source node info for the entity currently being used.
     */
    private SourceNodeInfo current_source_node_info = null;
    /**
     * True once the current entity's changes are committed, so freePosEntity does not roll them
     * back.
     * <p>
     * Flag that indicates whether or not current_pos_entity has
     * been committed (in the case of the data store) yet
     * <p>
     * Set after the current entity has been committed.
     */
    private boolean current_pos_entity_committed = false;
    /**
     * State variable indicating which pos entity this class was attempting to initialize.
     * <p>
     * The entity currently being initialized.
     *
     * This value is reset as soon as initialization succeeds.
     */
    private PosEntityId current_pos_entity_id_attempting_init = null;
    /**
     * the integration environment that is currently in use
     */
    private PosEntityProcessorIntegrationEnvironment current_pep_int_env = null;

   /**
    * This class is used to represent a failure to send a message to a POS
    * entity. A NoEndpointForPosEntityEvent event is not a physical event coming
    * from the events manager but it is rather constructed programmatically.
    * <p>
    * Holds a message for which no endpoint is associated with the pos entity.
    * <p>
    * An event indicating that no endpoints exist for a POS Entity.
    * <p>
    * Carries what is needed to report a message for an entity that has no endpoint. A new
    * PosEntityId is built on each call to getPosEntityIdObject.
    */
   private class NoEndpointForPosEntityEvent {
      /** The pos entity id without any participant information */
      private String pos_entity_id = null;
      /**
       * May be null, in which case getPosEntityIdObject builds a plain PosEntityId without a
       * participant.
       */
      private Integer participant_id = null;
      private IMessage msg = null;

      /**
       * Create the event.
       * 
       * @param pos_entity_id  the pos entity id of the entity the message was
       *                       being sent to
       * @param participant_id the participant id of the pos entity
       * @param msg            The message that was being sent to pos_entity_id
       */
      public NoEndpointForPosEntityEvent(String pos_entity_id, Integer participant_id,
         IMessage msg) {
         this.pos_entity_id = pos_entity_id;
         this.participant_id = participant_id;
         this.msg = msg;
      }

      /**
       * Return the pos entity id for which no endpoint was specified.
       * 
       * @return The pos entity id for which no endpoint was specified.
       */
      public String getPosEntityId() {
         return pos_entity_id;
      }

      public Integer getParticipantId() {
         return participant_id;
      }

      /**
       * Returns the message that was being sent to the given POS entity.
       * 
       * @return The message that was being sent to the given POS entity.
       */
      public IMessage getMessage() {
         return msg;
      }
      
      public PosEntityId getPosEntityIdObject() {
         // Follows createPosEntityId: a null id gives null, a null participant a plain
         // PosEntityId, otherwise a ParticipantPosEntityId.
         return PosEntityProcessor.createPosEntityId(pos_entity_id, participant_id);
      }
   }

	/**
	 *  An event indicating that the active/active partner is not connected.
	 *  <p>
	 *  Holds an active-active message for which the partner is not connected.
	 */
	private class ActiveActivePartnerNotConnectedEvent
	{
		/**
		 * Queued by sendToActiveActivePartner when the partner link is down and the message is not
		 * a store-and-forward request.
		 */
		private ActiveActiveMessage msg = null;

		public ActiveActivePartnerNotConnectedEvent(ActiveActiveMessage msg)
		{
			this.msg = msg;
		}

		public ActiveActiveMessage getMessage()
		{ 
			return msg; 
		}

	}//-- ActiveActivePartnerNotConnectedEvent --//

	@Override
	public Queue getNewProcessorQueue()
	{
		// Each processor works from its own PosEntityQueue.
		return new PosEntityQueue();
	}

	/**
	 * Accessor to the ActiveLink utility object in the PosEntityProcessor.
	 * @return global active link instance, or null if not used.
	 */
	protected ActiveLink getActiveLink()
	{
		return active_link;
	}

	/**
	 * Retrieves part of Performance Monitoring ApplicationAgent associated with the participant
	 * based on participant id.
	 * @return the performance monitoring proxy of the participant
	 */
	protected PerfMonInstanceProxy getPerfMonInstanceProxy(Integer participant_id)
	{
		// Proxies exist for every configured participant id and for null, the default instance, as
		// registered in initAll and refreshed on RESYNC.
		PerfMonInstanceProxy participant_perf_proxy = particpant_perf_proxy_manager.getParticipantPerfProxy(participant_id);

		return participant_perf_proxy;
	}

	@Override
	protected int getAppState() throws Exception
	{
		if (current_pos_entity != null)
		{
			// Asks the bound entity for its state against its source node; with no entity bound
			// only the fixed value is returned.
			current_pos_entity.getAppState(current_source_node_info);
		}

		return 4;
	}

	@Override
	protected void singleThreadApp()
	{
		if (queue_ordering_gateway == null)
		{
			// Without a gateway the framework's own single-thread switch is used instead.
			Processor.singleThread();
		}
		else
		{
			// A fixed id keeps all commands serialized through the gateway.
			queue_ordering_gateway.enter("EXLUSIVE_ACCESS_ID");
		}
	}

	@Override
	protected void processCommand(String cmd, String[] parm, IEndpoint ep)
	{
		try
		{
			// Builds the full command text for the audit event, e.g. cmd "SET" with parm
			// {"T001","limit","5"} gives "SET T001 limit 5".
			String x = cmd;

			if (parm != null)
			{
				for (int i = 0; i < parm.length; i++)
				{
					x += " " + parm[i];
				}
			}

			// RESYNC returns before NodeCommandReceived is recorded, so it is the one command not
			// audited by this method.
			if (cmd.equalsIgnoreCase("RESYNC"))
			{
				processResyncCommand(ep);

				return;
			}

			// Recorded before any entity is bound, so only endpoint and application contexts are
			// attached.
			recordEvent(new NodeCommandReceived(new AContext[] {
						new EndpointContext(ep)
					}, new String[] {
						x
					}));

			if (cmd.equalsIgnoreCase("VERSION"))
			{
				processVersionCommand(ep);

				return;
			}

			if (cmd.equalsIgnoreCase("TRACE"))
			{
				processTraceCommand(parm, ep);

				return;
			}

			if (cmd.equalsIgnoreCase("AASFWD"))
			{
				processAASfwdCommand(parm, ep);

				return;
			}

			if (cmd.equalsIgnoreCase("AASFWDRESUBMIT"))
			{
				processAASfwdResubmitCommand(parm, ep);

				return;
			}

			if (cmd.equalsIgnoreCase("AASFWDABORT"))
			{
				processAASfwdAbortCommand(parm, ep);

				return;
			}

			// Commands beyond this point need at least an entity id or pipeline name as their
			// first parameter.
			if (parm == null || parm.length <= 0)
			{
				ep.send("Not enough parameters.");

				return;
			}

			String[] params = parm;

			Integer participant_id = null;
			// Example: parm {"INSTANCE:BankA","T001","limit","5"} resolves BankA to its
			// participant id and leaves params {"T001","limit","5"}; "INSTANCE:DEFAULT" keeps
			// participant_id null, which means the default source node.
			if (isInstanceCommand(params[0]))
			{
				String instance = getInstanceFromCommand(params[0], ep);
				if (instance == null)
				{
					// getInstanceFromCommand has already replied with the error, so the command
					// just stops.
					return;
				}

				if (!"DEFAULT".equalsIgnoreCase(instance))
				{
					participant_id = getParticipantIdForInstance(instance, ep);
					if (participant_id == null)
					{
						return;
					}
				}

				params = removeInstanceFromCmdParameters(parm);
				if (params.length == 0)
				{
					ep.send("Not enough parameters.");
					return;
				}
			}
			else if (SystemProperties.isMultiTenantEnvironment())
			{
				ep.send("INSTANCE:<participant_name/participant_id> must be specified in a multi-tenant environment.");
				return;
			}

			// Chooses the participant's source node, or the default one for null, before a driver
			// instance is created.
			initSourceNodeInfo(participant_id);
			newPosEntity();

			if (!integration_driver_manager.isCommandForPipeline(params[0]))
			{
				// The first parameter names the entity, qualified by the participant when one was
				// given.
				PosEntityId pos_entity_id = createPosEntityId(params[0], participant_id);

				// On success waitForPosEntity sets current_pos_entity_id, after which recordEvent
				// adds entity and terminal contexts; that is why known terminals get the command
				// recorded a second time.
				if (initPosEntity(pos_entity_id))
				{
					if (!current_terminal_info.isUnknown())
					{
						recordEvent(new NodeCommandReceived(new AContext[] {
									new EndpointContext(ep)
								}, new String[] {
									x
								}));
					}

					PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);

					if (cmd.equalsIgnoreCase("OPEN"))
					{
						// OPEN and CLOSE actions go through the pipeline translator when the
						// participant has a pipeline; performAction then commits and sends before
						// "OK" is replied.
						Action action = current_pos_entity.processOpenCommand(current_source_node_info);

						if (integration_driver_manager.hasPipeline(pep_int_env))
						{
							ActionTranslator translator = new ActionTranslator(pep_int_env);
							action = translator.translateAction(action, false);
						}

						performAction(action);
						ep.send("OK");

						return;
					}

					if (cmd.equalsIgnoreCase("CLOSE"))
					{
						Action action = current_pos_entity.processCloseCommand(current_source_node_info);

						if (integration_driver_manager.hasPipeline(pep_int_env))
						{
							ActionTranslator translator = new ActionTranslator(pep_int_env);
							action = translator.translateAction(action, false);
						}

						performAction(action);
						ep.send("OK");

						return;
					}

					if (cmd.equalsIgnoreCase("SET"))
					{
						processSetCommand(params, ep);
						return;
					}

					if (cmd.equalsIgnoreCase("GET"))
					{
						processGetCommand(params, ep);

						return;
					}

					ep.send("Unknown command.");
				}
				else
				{
					// initPosEntity returns false when no terminal info was found or the driver's
					// init rejected the id.
					ep.send("Unknown entity.");
				}
			}
			else
			{
				// Only support get and set commands to transaction framework
				String[] nid_params = new String[params.length + 1];
				// Pipeline commands are reshaped to the entity layout: params {"pipe","p","v"}
				// becomes {"ALL","pipe","p","v"}, so the GET and SET handlers find the pipeline
				// name at index 1 and require at least 4 entries.
				for (int n = 0; n < params.length; n++)
				{
					nid_params[n + 1] = params[n];
				}
				nid_params[0] = "ALL";

				// Commands addressed to a pipeline other than SET and GET get no reply.
				if (cmd.equalsIgnoreCase("SET"))
				{
					processSetCommand(nid_params, ep);
				}
				else if (cmd.equalsIgnoreCase("GET"))
				{
					processGetCommand(nid_params, ep);
				}
			}
		}
		catch (Throwable e)
		{
			// Any failure is recorded and answered with a fixed error line.
			recordEvent(e);

			ep.send("COULD NOT PROCESS COMMAND");
		}
		finally
		{
			// Rolls back an entity that was bound but not committed, for example when a SET threw
			// before performAction.
			freePosEntity();
		}
	}

	@Override
	protected boolean processEvent(Object event)
	{
		// Start time for the average processing time reported in the finally block.
		long this_thread_enter = System.currentTimeMillis();

		if (queue_ordering_gateway != null)
		{
			// Command events enter under a fresh unique id each time, status updates share one
			// fixed id, and all other events enter with a null key; waitForPosEntity enters again
			// later under the entity's own key.
			if (event instanceof Command.Event)
			{
				queue_ordering_gateway.enterWithUniqueGlobalId();
			}
			else if (isStatusUpdateEvent(event))
			{
				queue_ordering_gateway.enterForStatusUpdateEvent();
			}
			else
			{
				queue_ordering_gateway.enter();
			}
		}

		try
		{
			// The base class handles the event first; events it accepts skip everything below but
			// still pass through the finally block.
			if (super.processEvent(event))
			{
				return true;
			}
			else if (event instanceof Sap.DataEvent)
			{
				processEndpointData((Sap.DataEvent)event);
			}
			else if (event instanceof Timer.Event)
			{
				processTimerExpired(((Timer.Event)event).user_ref);
			}
			else if (event instanceof Sap.ConnectEvent)
			{
				processEndpointConnected((Sap.ConnectEvent)event);
			}
			else if (event instanceof Sap.DisconnectEvent)
			{
				processEndpointDisconnected((Sap.DisconnectEvent)event);
			}
			else if (event instanceof Sap.ErrorEvent)
			{
				processEndpointError((Sap.ErrorEvent)event);
			}
			else if (event instanceof IEndpoint)
			{
				// A bare endpoint in the queue is a disconnection notice appended by
				// performAction, closeEndpointsForTerm or processDataEventFromPosEntity after they
				// closed it; it has no exception because the close was local.
				processDisconnectedFromPosEntity((IEndpoint)event, null);
			}
			else if (event instanceof NoEndpointForPosEntityEvent)
			{
				processNoEndpointForPosEntityEvent((NoEndpointForPosEntityEvent)event);
			}
			else if (event instanceof PosEntityEvent)
			{
				processUserEvent((PosEntityEvent)event);
			}
			else if (event instanceof IntegrationEvent)
			{
				processIntegrationUserEvent((IntegrationEvent)event);
			}

			// This check is separate from the chain above; events handled by that chain fall
			// through to the false return at the end.
			if (event instanceof ActiveLinkEvent)
			{
				if (event instanceof ActiveLinkEvent.ActiveLinkConnected)
				{
					ActiveLinkEvent.ActiveLinkConnected aa_connected = (ActiveLinkEvent.ActiveLinkConnected)event;
					synchronized (active_link_connected_mutex)
					{
						// Example: the client link comes up first and sets only its flag, so
						// nothing is called; when the server link follows, both flags are true for
						// the first time and the partner-connected handling runs once.
						boolean was_already_connected = active_link_client_connected && active_link_server_connected;
						if (aa_connected.isClientLink())
						{
							active_link_client_connected = true;
						}
						else
						{
							active_link_server_connected = true;
						}
						if (!was_already_connected && active_link_client_connected && active_link_server_connected)
						{
							// Both the client and server links are now up.
							processActiveActivePartnerConnected();
						}
					}

					return true;
				}
				else if (event instanceof ActiveLinkEvent.ActiveLinkDisconnected)
				{
					ActiveLinkEvent.ActiveLinkDisconnected aa_disconnected = (ActiveLinkEvent.ActiveLinkDisconnected)event;
					synchronized (active_link_connected_mutex)
					{
						// Partner-disconnected handling runs only when both links were up before
						// this event; losing the second link after the first does not run it
						// again.
						boolean was_already_disconnected = !(active_link_client_connected && active_link_server_connected);
						if (aa_disconnected.isClientLink())
						{
							active_link_client_connected = false;
						}
						else
						{
							active_link_server_connected = false;
						}
						if (!was_already_disconnected)
						{
							processActiveActivePartnerDisconnected();
						}
					}

					return true;
				}
				else if (event instanceof ActiveLinkEvent.OnlineRequestMessage)
				{
					processActiveActiveOnlineMsgFromPartner((ActiveLinkEvent.OnlineRequestMessage)event);

					return true;
				}
				else if (event instanceof ActiveLinkEvent.OnlineResponseMessage)
				{
					processActiveActiveOnlineRspFromPartner((ActiveLinkEvent.OnlineResponseMessage)event);

					return true;
				}
				else if (event instanceof ActiveLinkEvent.OnlineRequestTimeout)
				{
					processActiveActiveOnlineMsgToPartnerTimeout((ActiveLinkEvent.OnlineRequestTimeout)event);

					return true;
				}
				else if (event instanceof ActiveLinkEvent.StoreAndForwardResponse)
				{
					ActiveLinkEvent.StoreAndForwardResponse saf_rsp_event = (ActiveLinkEvent.StoreAndForwardResponse)event;

					processActiveActiveSafRspFromPartner(saf_rsp_event);

					return true;
				}
				else if (event instanceof ActiveLinkEvent.StoreAndForwardMessage)
				{
					ActiveLinkEvent.StoreAndForwardMessage saf_msg_event = (ActiveLinkEvent.StoreAndForwardMessage)event;

					// we have received a SAF message from partner, process it.
					processActiveActiveSafMsgFromPartner(saf_msg_event);

					// acknowledge the SAF message to the partner once processed
					saf_msg_event.getAcknowledgeAction().performAction();

					// Reached only after processing and acknowledgement succeed; if
					// processActiveActiveSafMsgFromPartner throws, the acknowledgement is skipped
					// and the catch records the failure.
					return true;
				}
				else if (event instanceof ActiveLinkEvent.StoreAndForwardMessageAborted)
				{
					processActiveActiveSafMsgToPartnerAbort((ActiveLinkEvent.StoreAndForwardMessageAborted)event);

					return true;
				}
			}
			else if (event instanceof ActiveActivePartnerNotConnectedEvent)
			{
				processActiveActivePartnerNotConnectedEvent((ActiveActivePartnerNotConnectedEvent)event);

				return true;
			}
		}
		catch (Throwable e)
		{
			// Failures never propagate from here: data events are logged with their raw bytes,
			// other events by kind, and the event counts as handled.
			if (event instanceof Sap.DataEvent)
			{
				byte[] data = ((Sap.DataEvent)event).data;

				logDataEventNotProcessed((Sap.DataEvent)event, data, e);

				return true;
			}

			logEventNotProcessed(event, e);

			return true;
		}
		finally
		{
			// The gateway exit and freePosEntity run for every outcome, including the early
			// returns above, so an uncommitted entity is rolled back.
			if (queue_ordering_gateway != null)
			{
				queue_ordering_gateway.exit();
			}

			freePosEntity();

			long processing_time = (System.currentTimeMillis() - this_thread_enter);
			// Elapsed milliseconds, cast to int, feed the average processing time.
			PerfMonManager.updateAverageEventProcessingTime((int)processing_time);
		}

		return false;
	}

	@Override
	protected void registerConfigurations(ConfigManager config_manager) throws Exception
	{
		// Configuration managers come from the framework's manager; the participant manager
		// fetched here is the one initAll hands to the perf proxy and integration driver managers.
		ssl_cfg_mgr = ((SSLCfgManager)config_manager.getConfig(new SSLCfgManager()));
		active_link_mgr = ((ActiveLinkConfigManager)config_manager.getConfig(new ActiveLinkConfigManager()));
		crypto_cfg_manager = (CryptoCfgManager)config_manager.getConfig(CryptoManager.getStaticConfiguration());
		participant_cfg_mgr = (ParticipantCfgManager)config_manager.getConfig(new ParticipantCfgManager());
	}

	/**
	 * Logs a data event that was not processed gracefully.
	 * 
	 * @param event the data event to log.
	 * @param data the data to log.
	 * @param e the throwable that occurred.
	 */
	private void logDataEventNotProcessed(Sap.DataEvent event, byte[] data, Throwable e)
	{
		AContext pos_entity_context = null;
		// The context names the bound entity or, failing that, the id whose initialisation was in
		// progress; the in-progress marker is then cleared.
		if(current_pos_entity_id != null)
		{
			pos_entity_context = current_pos_entity_id.getPosEntityIdContext();
		}
		else if (current_pos_entity_id_attempting_init != null)
		{
			pos_entity_context = current_pos_entity_id_attempting_init.getPosEntityIdContext();
		}
		current_pos_entity_id_attempting_init = null;

		recordEvent(e);

		AEventRecord event_record;
		// The SAP decides the event type: tranmgr SAPs give NodeDataeventFromTranmgrNotProcessed,
		// POS SAPs NodeDataeventNotProcessed, and both carry the received bytes.
		if (saps_to_source_nodes.containsKey(event.sap))
		{
			event_record = new NodeDataeventFromTranmgrNotProcessed(new AContext []
				{new ExceptionContext(e)}, new String [] {e.getClass().getName()}, data);
		}
		else
		{
			event_record = new NodeDataeventNotProcessed(new AContext []
				{new ExceptionContext(e)}, new String [] {e.getClass().getName()}, data);
		}
		if(pos_entity_context != null)
		{
			event_record.addContext(pos_entity_context);
		}
		recordEvent(event_record);
	}

	/**
	 * Logs non-data events that were not handled gracefully.
	 * 
	 * @param obj the event object.
	 * @param e the throwable that occurred.
	 */
	private void logEventNotProcessed(Object obj, Throwable e)
	{
		AContext pos_entity_context = null;
		if(current_pos_entity_id != null)
		{
			pos_entity_context = current_pos_entity_id.getPosEntityIdContext();
		}
		else if (current_pos_entity_id_attempting_init != null)
		{
			pos_entity_context = current_pos_entity_id_attempting_init.getPosEntityIdContext();
		}
		current_pos_entity_id_attempting_init = null;

		// Label stored in the event record; anything other than a timer user, connect or
		// disconnect event is reported as unknown.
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

		AEventRecord event_record = new NodeEventNotProcessed(new AContext[] {
					new ExceptionContext(e)
				}, new String[] {
					event_type, e.getClass().getName()
				});
		if(pos_entity_context != null)
		{
			event_record.addContext(pos_entity_context);
		}
		recordEvent(event_record);
	}

	/**
	 * Associates a pos entity with an endpoint. If the pos entity was previously associated with another
	 * endpoint, it is moved from that endpoint's associated entities to its previously associated entities.
	 */
	private void bindEndpoint(PosEntityId pos_entity_id, Sap sap, IEndpoint endpoint) throws Exception
	{
		// Both maps change only under the entities_to_endpoints lock, so they stay consistent with
		// each other.
		synchronized (entities_to_endpoints)
		{
			// The first binding on an endpoint creates its information with the SAP, which
			// initSourceNodeInfo later uses to recover the participant for that endpoint.
			EndpointInformation endpoint_info = endpoints_to_entity_info.get(endpoint);
			if (endpoint_info == null)
			{
				endpoint_info = new EndpointInformation(sap);

				endpoints_to_entity_info.put(endpoint, endpoint_info);
			}

			// If the entity is already current on this endpoint, nothing changes and no event is
			// recorded; this is the normal case for every later message from the same terminal.
			if (endpoint_info.associated_pos_entities.contains(pos_entity_id))
			{
				return;
			}

			endpoint_info.associated_pos_entities.add(pos_entity_id);

			EntityConnectionStack pos_entity_endpoints = entities_to_endpoints.get(pos_entity_id);

			IEndpoint prev_endpoint = null;
			if (pos_entity_endpoints == null)
			{
				pos_entity_endpoints = new EntityConnectionStack(POS_ENTITY_ENDPOINT_CONNECTION_STACK_SIZE);

				entities_to_endpoints.put(pos_entity_id, pos_entity_endpoints);
			}
			else
			{
				prev_endpoint = pos_entity_endpoints.getCurrentEndpoint();
			}

			// addEndpoint moves the endpoint to the top of the entity's stack and drops the oldest
			// once more than three are held.
			pos_entity_endpoints.addEndpoint(endpoint);

			// A null previous endpoint means the stack was just created, so a plain connection is
			// recorded.
			if (prev_endpoint == null)
			{
				int nr_associated_pos_entities = endpoint_info.associated_pos_entities.size();

				recordEvent(new NodePosEntityConnected(new AContext []
					{new EndpointContext(endpoint)}, new Object []
					{String.valueOf(nr_associated_pos_entities), constructEntityConnectionMapString(pos_entity_id)}));
			}
			else
			{
				EndpointInformation prev_endpoint_info = endpoints_to_entity_info.get(prev_endpoint);
				if (prev_endpoint_info == null)
				{
					throw new XSoftwareFailure("Endpoint information not found for endpoint\t"
						 + prev_endpoint.getRemoteAddress()
						 + ". PosEntityProcessor has determined that specified pos entity had a previous endpoint associated with it.");
				}

				// On relocation the entity moves from the old endpoint's associated set to its
				// previous set, which lets processDisconnectedFromPosEntity move it back if the
				// new endpoint drops.
				prev_endpoint_info.associated_pos_entities.remove(pos_entity_id);
				prev_endpoint_info.prev_associated_pos_entities.add(pos_entity_id);

				int nr_associated_pos_entities = endpoint_info.associated_pos_entities.size();

				recordEvent(new NodePosEntityConnectedRelocated(new AContext []
					{new EndpointContext(endpoint)}, new Object []
					{prev_endpoint.getRemoteAddress(), String.valueOf(nr_associated_pos_entities),
					 constructEntityConnectionMapString(pos_entity_id)}));
			}
		}
	}

	/**
	 * Retrieves the configuration for NODE saps.
	 * @return a Hashtable (String name, NodeSapConfiguration).
	 * @throws XNodePosEntitySapsNotConfigured if there were no saps configured for this interchange.
	 */
	private static Hashtable <String, NodeSapConfiguration> retrieveSapConfiguration() throws Exception
	{
		String query = "{call node_saps_get(?)}";

		Connection cn   = null;
		CallableStatement stmt = null;
		ResultSet rs   = null;
		Hashtable <String, NodeSapConfiguration> local_saps_config = new Hashtable <String, NodeSapConfiguration>();
		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall(query);
			stmt.setString(1, interchange_name);
			rs = stmt.executeQuery();
			while(rs.next())
			{
				// Each mandatory check follows its get call directly because wasNull reports on
				// the column read most recently.
				String sap_name = rs.getString(1);  doMandatoryCheck(rs, 1, query);
				int type = rs.getInt(2);                      doMandatoryCheck(rs, 2, query);
				int protocol = rs.getInt(3);                  doMandatoryCheck(rs, 3, query);
				String address = rs.getString(4);
				String setup_data = rs.getString(5);

				boolean secure = (rs.getInt(6) != 0);         doMandatoryCheck(rs, 6, query);
				int max_nr_conn = rs.getInt(7);               doMandatoryCheck(rs, 7, query);
				String filter_properties = rs.getString(9);
				// Integer is used since the participant ID column may be null
				Integer participant_id = rs.getInt(10);
				// A missing participant is allowed only outside multi-tenant environments; there,
				// a SAP without one fails the whole load.
				if (rs.wasNull())
				{
					participant_id = null;

					if (SystemProperties.isMultiTenantEnvironment())
					{
						throw new XNodePosEntityInvalidConfig(app_context, "SAP '" + sap_name
						+ "' does not have an associated participant ID. In a multi-tenant environment,"
						+ " all configured Terminal Application SAPs must be associated with a participant.");
					}
				}

				// A type of Type_CLIENT (0) marks a client SAP; createNewSapInstance rejects those
				// when the SAP is created.
				NodeSapConfiguration sap_config = new NodeSapConfiguration(
					sap_name, type == Type_CLIENT, protocol, address, setup_data, secure, max_nr_conn, filter_properties,
					participant_id);

				local_saps_config.put(sap_name, sap_config);
			}
			// Zero rows fails with XNodePosEntitySapsNotConfigured before the commit, and startup
			// ends through initAll's catch.
			if(local_saps_config.size() == 0)
			{
				throw new XNodePosEntitySapsNotConfigured(interchange_name);
			}

			JdbcManager.commit(cn, stmt, rs);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt, rs);
		}

		return local_saps_config;
	}

	private static synchronized void createConfiguredSaps(Hashtable<String, NodeSapConfiguration> saps_config) {
		// Sized for every configuration, but only the first pair_idx slots are filled: three
		// configs with the second failing leave pairs[0] and pairs[1] set and pair_idx at 2.
		SapAndFactoryPair[] pairs = new SapAndFactoryPair[saps_config.size()];
		SapAndFactoryPair pair;
		int pair_idx = 0;

		/*
		 * Iterate the saps configured for the node and create instances of SAPs.
		 */
		for (NodeSapConfiguration sap_config : saps_config.values()) {
			try {
				pair = createNewSapInstance(sap_config);
				// A failing creation is recorded with NodeErrorCreatingSap and skipped without
				// stopping the rest.
				saps.put(sap_config.getSapName(), pair);

				pairs[pair_idx++] = pair;
			} catch (Throwable e) {
				EventRecorder.recordEvent(e);
				EventRecorder.recordEvent(new NodeErrorCreatingSap(new AContext[] { app_context, new ExceptionContext(e), new SapContext(sap_config.getSapName()) }));
			}
		}

		/* start configured sap */
		for (int i = 0; i < pair_idx; i++) {
			// Starting happens in a second pass, only after every creation attempt, and only for
			// the SAPs that were created.
			pairs[i].sap.start();
		}

	}

	private static SapAndFactoryPair createNewSapInstance(NodeSapConfiguration sap_config) throws Exception {

		ASapFactory factory = ASapFactory.getNodeSapFactory(sap_config);

		// Only server SAPs are supported; a client configuration fails with XNodeSapInvalidConfig
		// naming the expected type.
		if (sap_config.isClient()) {
			throw new XNodeSapInvalidConfig(sap_config.getSapName(), "Type", "Client", "Server");
		}

		// The new SAP reports its connect, data, disconnect and error events to the application
		// queue.
		Sap sap = factory.createServerSap(sap_config, App.getQueue(), null);

		if (sap == null) {
			throw new XNodeSapNotConfigured(sap_config.getSapName());
		}

		// SSL is registered before the caller starts the SAP.
		if (SSLManager.doesNodeSapRequireSSL(sap)) {
			SSLManager.register(sap);
		}

		return new SapAndFactoryPair(sap, factory);
	}

	/**
	 * field carries the stored procedure text and idx the column number, both put into the
	 * exception.
	 */
	private static void doMandatoryCheck(ResultSet rs, int idx, String field) throws SQLException, XNodeDbElementNotPresent {
		if (rs.wasNull()) {
			throw new XNodeDbElementNotPresent(interchange_name, field, String.valueOf(idx));
		}
	}

	/**
	 * Used to initialise the posEntity environments in the startup phase of the PosEntityProcessor. The PosEntity
	 * environment is initialised for each unique participant_id.
	 * 
	 * @throws Exception
	 */
	private void initSourceNodeEnvironments() throws Exception {

		/*
		 * A unique set of participants for keeping track of which pos driver instances has been initialized regarding
		 * it's environment for a specific participant
		 */
		Set<Integer> pep_instances = new HashSet<Integer>();
		/* add null pid for the default driver instance */
		pep_instances.add(null);
		/* add the remaining unique participants */
		pep_instances.addAll(participants_to_source_nodes.keySet());
		/* This is a dummy pos entity, used to initialize it's environment */
		APosEntity dummy_pos_entity = createPosEntityInstance();
		/* Iterate each participant and initialize the pos entity environment */
		for (Integer instance : pep_instances) {
			/* initialize source node info */
			initSourceNodeInfo(instance);
			/* initialize the pos entity environment */
			dummy_pos_entity.initEnvironment(current_source_node_info);
		}

	}

	/* free the pos entity, rolling back uncommitted changes */
	private void freePosEntity() {
		// Nothing was bound, so there is nothing to roll back; a driver whose init failed is left
		// as it is.
		if (current_pos_entity_id == null) {
			return;
		}

		if (current_pos_entity != null && !current_pos_entity_committed) {
			try {
				// Rollback is attempted once; a failure is recorded, not thrown, because this runs
				// from finally blocks.
				current_pos_entity.rollback(current_source_node_info);
				current_pos_entity_committed = true;
			} catch (Throwable e) {
				recordEvent(e);
			}
		}

		current_pos_entity_id = null; // unbinds us
		// Cleared for the next entity bound on this processor.
		current_pos_entity_committed = false;
	}

	/**
	 * Returns the top of the entity's stack, the endpoint bound most recently, or null when the
	 * entity has no stack.
	 */
	private IEndpoint getEndpoint(PosEntityId pos_entity_id) {
		synchronized (entities_to_endpoints) {
			EntityConnectionStack endpoints = entities_to_endpoints.get(pos_entity_id);

			if (endpoints == null) {
				return null;
			}

			return endpoints.getCurrentEndpoint();
		}
	}

	private void initSourceNodeInfo(Sap sap) {
		Integer participant_id = null;
		// The SAP description is its configured name; an unknown SAP, the tranmgr SAP included,
		// leaves the participant null and so selects the default source node.
		NodeSapConfiguration sap_config = saps_config.get(sap.getDescription());
		if (sap_config != null) {
			participant_id = sap_config.getParticipantId();
		}
		initSourceNodeInfo(participant_id);
	}

	/**
	 * null selects default_source_node; an id selects its own node or falls back to the default.
	 */
	private void initSourceNodeInfo(Integer participant_id) {
		if (participant_id != null) {
			current_source_node_info = getSourceNodeInfo(participant_id.intValue());
		} else {
			current_source_node_info = default_source_node;
		}
	}

	/*
	 * Returns the SourceNodeInfo able to handle the participant id if one is available in the configuration,
	 * otherwise the default SourceNodeInfo is returned.
	 */
	private SourceNodeInfo getSourceNodeInfo(int participant_id) {
		SourceNodeInfo source_node_info = participants_to_source_nodes.get(new Integer(participant_id));
		if (source_node_info != null) {
			return source_node_info;
		}
		return default_source_node;
	}

	private SourceNodeInfo getSourceNodeInfo(Sap tranmgr_sap) {
		// Only tranmgr SAPs are keys here; any other SAP fails with XSoftwareFailure.
		SourceNodeInfo source_node_info = saps_to_source_nodes.get(tranmgr_sap);
		if (source_node_info == null) {
			throw new XSoftwareFailure("PosEntityProcessor.getSourceNode(TcpServerSapNode) called with Sap (" + tranmgr_sap.getDescription()
					+ ") but no associated source node info object could be found.");
		}

		return source_node_info;
	}

	private final boolean initPosEntity(IEndpoint ep) throws Exception {
		// The driver derives the id from the connection alone; a null id makes createPosEntityId
		// return null and waitForPosEntity return false, which processDataEventFromPosEntity
		// treats as a cue to identify the terminal from the message.
		String id = current_pos_entity.determineId(current_source_node_info, ep);
		PosEntityId pos_entity_id = createPosEntityId(id, current_source_node_info.getParticipantId());
		return waitForPosEntity(pos_entity_id);
	}

	private final boolean initPosEntity(IMessage msg) throws Exception {
		// Same, but the id comes from an already parsed message.
		String id = current_pos_entity.determineId(current_source_node_info, msg);
		PosEntityId pos_entity_id = createPosEntityId(id, current_source_node_info.getParticipantId());
		return waitForPosEntity(pos_entity_id);
	}

	private final boolean initPosEntity(Iso8583Post msg) throws Exception {
		String id = current_pos_entity.determineId(current_source_node_info, msg);
		PosEntityId pos_entity_id = createPosEntityId(id, current_source_node_info.getParticipantId());
		return waitForPosEntity(pos_entity_id);
	}

	private final boolean initPosEntity(PosEntityId id) throws Exception {
		return waitForPosEntity(id);
	}

	private ActiveActiveMessage newPosEntityAndActiveActiveMessage(byte[] msg_data, ActiveActiveMessage msg) throws Exception {
		// Field 1 is checked before any entity or message is built.
		validateActiveActiveMsg(msg);

		// The participant carried in the message selects the source node;
		// sendToActiveActivePartner sets it on the sending side.
		Integer participant_id = msg.getParticipantId();

		initSourceNodeInfo(participant_id);
		newPosEntity();

		// The driver converts the link message into its own message type; a null result is treated
		// as a driver error.
		ActiveActiveMessage aa_msg = current_pos_entity.newActiveActiveMsgFromPartner(msg_data, msg);
		if (aa_msg == null) {
			throw new XSoftwareFailure("The newActiveActiveMsgFromPartner method of the POS entity driver returned a null active/active message.");
		}

		String terminal_id = current_pos_entity.getActiveActiveEntityId(aa_msg);
		PosEntityId id = createPosEntityId(terminal_id, participant_id);
		// The terminal named by the message must be known here, or the event fails with the
		// participant's name.
		if (!initPosEntity(id)) {
			String participant_name = participant_cfg_mgr.getParticipantName(participant_id);
			throw new XNodeUnknownPosEntityFromActiveActivePartner(terminal_id, participant_name);
		}

		return aa_msg;
	}

	private void newPosEntity() throws IllegalAccessException, InstantiationException {
		// Replaces the processor's entity with the profiling proxy for a new driver instance; a
		// previously held entity is not rolled back here.
		current_pos_entity = createPosEntityInstance();
	}

	private APosEntity createPosEntityInstance() throws IllegalAccessException, InstantiationException {
		// newInstance needs a public no-argument constructor; every instance shares
		// terminal_info_cache.
		Object pos_entity_obj = pos_entity_handle.newInstance();
		APosEntity pos_entity = (APosEntity) pos_entity_obj;
		pos_entity.initializeTerminalInfoCache(terminal_info_cache);
		if (pos_entity != null) {
			// One proxy per thread, created on first use and reused; setPosEntity swaps the
			// wrapped driver, and the proxy is what callers get back.
			ProfilingPosEntity proxy = profiling_proxies.get(Thread.currentThread());
			if (proxy == null) {
				proxy = new ProfilingPosEntity(particpant_perf_proxy_manager);
				profiling_proxies.put(Thread.currentThread(), proxy);
			}

			proxy.setPosEntity(pos_entity);

			return proxy;
		}

		throw new XSoftwareFailure("Unexpected Pos Entity class: " + pos_entity_name);
	}

	/* serialize all the messages in the vector to byte[] */
	private byte[][] getMsgs(Vector v) throws Exception {
		// Serializes in vector order, so msgs[i] is the wire form of element i; a failing toMsg
		// aborts before anything is sent.
		int len = v.size();
		byte[][] msgs = new byte[len][];
		Enumeration e = v.elements();
		for (int i = 0; i < len; i++) {
			IMessage msg = (IMessage) e.nextElement();
			msgs[i] = msg.toMsg();
		}

		return msgs;
	}

	protected void performAction(Action action) throws Exception {
		Vector msgs_to_tranmgr = null, msgs_to_aa_partner = null;
		Vector msgs_to_remote = null;
		byte[][] msg_data_to_tranmgr = null;
		byte[][] msg_data_to_remote = null;

		if (action != null) {
			// Every outgoing message is serialized before the commit, so a serialization failure
			// leaves the entity uncommitted and freePosEntity rolls it back.
			msgs_to_tranmgr = action.getMsgToTranmgr();
			if (msgs_to_tranmgr != null) {
				msg_data_to_tranmgr = getMsgs(msgs_to_tranmgr);
			}
			msgs_to_remote = action.getMsgToRemote();
			if (msgs_to_remote != null) {
				msg_data_to_remote = getMsgs(msgs_to_remote);
			}
			msgs_to_aa_partner = action.getMsgToActiveActivePartner();
		}

		// The commit happens even for a null action, so every caller ends with the entity
		// committed; sending only starts after it.
		current_pos_entity.commit(current_source_node_info);
		current_pos_entity_committed = true;

		if (action != null) {
			if (msgs_to_tranmgr != null) {
				for (int i = 0; i < msg_data_to_tranmgr.length; i++) {
					// Each message is sent with the bytes serialized for it above; sendToTranmgr
					// throws when the node has no tranmgr endpoint, which leaves later messages in
					// this action unsent.
					sendToTranmgr((Iso8583Post) msgs_to_tranmgr.elementAt(i), msg_data_to_tranmgr[i]);
				}
			}

			if (msgs_to_remote != null) {
				for (int i = 0; i < msg_data_to_remote.length; i++) {
					sendToPosEntity((IMessage) msgs_to_remote.elementAt(i), msg_data_to_remote[i]);
				}
			}

			if (msgs_to_aa_partner != null) {
				for (Object msg_to_aa_partner_obj : msgs_to_aa_partner) {
					sendToActiveActivePartner((ActiveActiveMessage) msg_to_aa_partner_obj);
				}
			}

			if (action.getTimerAction() != null) {
				// The timer tables stay locked for the whole update, so processTimerExpired, which
				// takes the same lock, never sees a dictionary half changed.
				synchronized (timer_entities) {
					Hashtable<String, Timer> dict;

					// Entities without an id use APPLICATION_ID; the dictionary is taken out while
					// it changes and put back below only if timers remain.
					if (current_pos_entity.getId(current_source_node_info) == null) {
						dict = timer_entities.remove(APPLICATION_ID);
						if (dict == null) {
							dict = new Hashtable<String, Timer>();
							timer_entities.put(APPLICATION_ID, dict);
						}
					} else {
						dict = timer_entities.remove(current_pos_entity.getId(current_source_node_info));
					}

					if (dict == null) {
						dict = new Hashtable<String, Timer>();
					}

					for (Object element : action.getTimerAction()) {
						Action.Timer timer_action = (Action.Timer) element;
						// A running timer with the same name is always stopped first, so STOP
						// cancels it and any other action restarts it. Example: action 30000 for
						// "rsp" while "rsp" runs stops the old timer and starts a new 30000 ms
						// one, leaving the perf timer count unchanged overall.
						Timer timer = dict.remove(timer_action.getName());
						if (timer != null) {
							/*
							 * performance monitoring
							 */

							getPerfMonInstanceProxy(current_source_node_info).decrementTimerCount(1);

							timer.stop();

							// When a stopped timer belongs to an integration driver, recognised by
							// its echo data, the pipeline is told it was stopped.
							if (timer_action.getAction().equals(Action.Timer.STOP) && timer.user_ref instanceof TimerUser) {
								/*
								 * When the timer is stopped, collect the echo data and check if the integration driver
								 * should be notified of it.
								 */
								TimerUser user_ref = (TimerUser) timer.user_ref;
								Object echo_data = user_ref.getEchoData();
								if (integration_driver_manager.isIntegrationDriverTimer(echo_data)) {
									integration_driver_manager.processTimerStopped(user_ref.getTimerName(), (IntegrationDriverContainer.TimerID) echo_data);
								}
							}
						}

						if (!timer_action.getAction().equals(Action.Timer.STOP)) {
							/*
							 * performance monitoring
							 */
							getPerfMonInstanceProxy(current_source_node_info).incrementTimerCount(1);

							// The action value is the delay in milliseconds; the TimerUser records
							// entity, participant, name and echo data so processTimerExpired can
							// bind the entity again.
							timer = new Timer(App.getQueue(), (timer_action.getAction()).intValue(), new TimerUser(current_pos_entity.getId(current_source_node_info),
									current_source_node_info.getParticipantId(), timer_action.getName(), timer_action.getEchoData()));
							dict.put(timer_action.getName(), timer);
						}
					}

					// An emptied dictionary is not put back, so an entity with no running timers
					// leaves no entry.
					if (dict.size() != 0) {
						if (current_pos_entity.getId(current_source_node_info) == null) {
							timer_entities.put(APPLICATION_ID, dict);
						} else {
							timer_entities.put(current_pos_entity.getId(current_source_node_info), dict);
						}
					}
				}
			}

			if (action.getConnectionAction() != null) {
				// DISCONNECT is the only connection action accepted; anything else fails with
				// XSoftwareFailure.
				if (action.getConnectionAction().equals(Action.Comms.DISCONNECT)) {
					IEndpoint endpoint = null;

					/*
					 * Close all endpoints of the current pos entity. Endpoints still associated with other pos
					 * entities are appended to the event queue so that those entities get notified of the disconnect.
					 */
					synchronized (entities_to_endpoints) {
						// The entity's whole stack is removed; an entity with no endpoints returns
						// here, so no disconnect event is recorded.
						EntityConnectionStack pos_entity_endpoints = entities_to_endpoints.remove(current_pos_entity_id);

						if (pos_entity_endpoints == null) {
							return;
						}

						while (pos_entity_endpoints.hasMoreEndpoints()) {
							endpoint = pos_entity_endpoints.removeCurrentEndpoint();
							// Every endpoint the entity has used is closed, not just its current
							// one.
							endpoint.close();

							EndpointInformation endpoint_info = endpoints_to_entity_info.get(endpoint);
							if (endpoint_info == null) {
								throw new XSoftwareFailure("Endpoint information not found for endpoint " + endpoint.getRemoteAddress() + ".");
							}

							endpoint_info.associated_pos_entities.remove(current_pos_entity_id);
							endpoint_info.prev_associated_pos_entities.remove(current_pos_entity_id);

							// An endpoint no other entity uses is dropped from the map and counted
							// as a disconnection at once.
							if (endpoint_info.associated_pos_entities.size() == 0 && endpoint_info.prev_associated_pos_entities.size() == 0) {
								endpoints_to_entity_info.remove(endpoint);
								/*
								 * performance monitoring
								 */
								getPerfMonInstanceProxy(current_source_node_info).decrementActiveConnectionCount(1);
								getPerfMonInstanceProxy(current_source_node_info).updateDisconnectRate();
								continue; // next endpoint
							}

							// A shared endpoint keeps its information. Remembering the initiating
							// entity lets processDisconnectedFromPosEntity record
							// initiated-disconnect events, and appending the endpoint queues that
							// processing for the other entities.
							endpoint_info.connection_disconnected_by = current_pos_entity_id;

							getQueue().append(endpoint);
						}
					}

					// The event names the last endpoint taken from the stack.
					recordEvent(new NodePosEntityInitiatedDisconnect(new AContext[] { new EndpointContext(endpoint) }, new String[] { "initiated locally" }));
				} else {
					throw new XSoftwareFailure("Illegal connect action for Pos Entities: " + action.getConnectionAction());
				}
			}
		}
	}

	private void processConnectedToPosEntity(Sap.ConnectEvent event) throws Exception {
		// The source node comes from the participant of the SAP the terminal connected on.
		initSourceNodeInfo(event.sap);
		newPosEntity();

		// The id may be null when the driver cannot tell the terminal from the connection alone;
		// the connection is then accepted and identified later from its first message.
		String id = current_pos_entity.determineId(current_source_node_info, event.endpoint);
		if (id != null) {
			PosEntityId pos_entity_id = createPosEntityId(id, current_source_node_info.getParticipantId());
			TerminalInfo term_info = getTerminalInfo(pos_entity_id);

			// A known terminal whose source node has no tranmgr connection is refused unless
			// canCloseEndpoint finds another entity of a connected node on the endpoint. Refused
			// connections are not counted.
			if (!isCurrentNodeConnectedToTranmgr(term_info.getParticipantId()) && canCloseEndpoint(event.endpoint, term_info)) {
				/* Node isn't connected yet to the transaction manager. */
				event.endpoint.close();
				return;
			}
		}

		/* start performance monitoring */
		getPerfMonInstanceProxy(current_source_node_info).incrementActiveConnectionCount(1);
		getPerfMonInstanceProxy(current_source_node_info).updateConnectRate();

		// If binding fails here, the endpoint stays unbound and processDataEventFromPosEntity
		// binds it on the first message.
		if (initPosEntity(event.endpoint))
		{
			PosEntityId pos_entity_id = createPosEntityId(current_pos_entity.getId(current_source_node_info), current_source_node_info.getParticipantId());
			bindEndpoint(pos_entity_id, event.sap, event.endpoint);
			// The driver's action and the pipeline's action are produced separately: the driver's
			// is translated when a pipeline exists, and the pipeline's is translated as pipeline
			// output and merged in.
			Action action = current_pos_entity.processConnected(current_source_node_info);

			PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);

			Action pipeline_action = integration_driver_manager.processConnectedToRemote(pep_int_env);

			/*
			 * Check whether there is a Pos Entity pipeline configured for the participant.
			 */
			if (integration_driver_manager.hasPipeline(pep_int_env)) {
				ActionTranslator translator = new ActionTranslator(pep_int_env);
				action = translator.translateAction(action, false);
			}

			if (integration_driver_manager.wasEventProcessedByPipeline(pipeline_action)) {
				/*
				 * There is an action that needs to be processed.
				 */
				ActionTranslator translator = new ActionTranslator(pep_int_env);
				pipeline_action = translator.translateAction(pipeline_action, true);

				action = IntegrationDriverManager.mergeActions(action, pipeline_action);
			}

			performAction(action);
		}
	}

	private final void processConnectedToTranmgr(Sap.ConnectEvent event) throws Exception {
		recordEvent(new NodeConnectedToTranmgr(new AContext[] { new EntityContext(interchange_name), new SapContext(event.sap), new EndpointContext(event.endpoint) }));

		SourceNodeInfo source_node_info = getSourceNodeInfo(event.sap);

		EventRecorder.recordEvent(new NodeExitingUpstreamConnectivityLoss(new AContext[] { new EntityContext(interchange_name),
				new SourceNodeContext(source_node_info.getNodeName()) }));

		/* Upstream loss state for source node is cleared. */
		nodes_in_upstream_loss_state.remove(source_node_info.getSourceNodeName());

		/*
		 * We only want to process the source node connection if all source nodes are connected.
		 */
		boolean should_process_connect = false;
		boolean close_endpoint = false;
		synchronized (nr_disconnected_nodes_mutex) {
			/*
			 * Close the previous endpoint if the node is already connected to tranmgr.
			 */
			if (!source_node_info.isConnectedToTranmgr()) {
				// Only a node that was not connected lowers the count; a new connection for a node
				// that is already connected marks the old endpoint for closing instead, so one
				// node is never counted twice.
				nr_of_disconnected_source_nodes--;
			} else {
				close_endpoint = true;
			}

			if (areParticipantNodesConfigured()) {
				// With participant nodes, the connect is processed when exactly one node is
				// connected after this change. With 3 nodes, the first connect takes the count
				// from 3 to 2 and is processed; the second takes it from 2 to 1 and is not.
				// Without participant nodes it is processed once no node is disconnected.
				if (((nr_of_disconnected_source_nodes) == (source_nodes.size() - 1))) {
					should_process_connect = true;
				}
			} else {
				/*
				 * Process connect.
				 */
				if (isFullyConnectedToTranMgr()) {
					should_process_connect = true;
				}
			}
		}

		// The old endpoint is closed before the new one is stored; its later disconnect no longer
		// matches the node's endpoint in processDisconnectedFromTranmgr and is only recorded as
		// unexpected.
		if (close_endpoint) {
			/*
			 * Close previous source node endpoint.
			 */
			source_node_info.tranmgr_endpoint.close();
		}
		/*
		 * Set the new tranmgr endpoint.
		 */
		source_node_info.setTranMgrEndpoint(event.endpoint);

		if (should_process_connect) {
			/*
			 * Create the saps in the first connection from the tran mgr
			 */
			if (saps.isEmpty()) {
				// POS-facing SAPs exist only while a tranmgr link is up; closeAllSaps empties
				// saps, so they are recreated here after an outage.
				createConfiguredSaps(saps_config);
			}

			newPosEntity();

			// The driver may return ISO 8583 messages to send on connect; each one belongs to its
			// own entity.
			Vector msgs = current_pos_entity.processTranmgrConnected(source_node_info);

			PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this, source_node_info.getParticipantId());

			Action pipeline_action = integration_driver_manager.processConnectedToTranmgrSourceNode(pep_int_env);

			if (msgs != null) {
				// Frees the connect-time entity so each message can bind its own.
				freePosEntity(); // msg may need to initialise other entity

				for (Object element : msgs) {
					Integer participant_id = source_node_info.getParticipantId();

					/* initialize source node info for the specific participant */
					initSourceNodeInfo(participant_id);

					newPosEntity();
					Iso8583Post msg = (Iso8583Post) element;

					// Each message is bound through the id the driver derives from it; an unknown
					// terminal aborts with field 41 in the exception.
					if (!initPosEntity(msg)) {
						participant_id = current_source_node_info.getParticipantId();
						String participant_name = participant_cfg_mgr.getParticipantName(participant_id);
						throw new belvidor.realtime.sdk.node.XNodeUnknownPosEntityFromTranmgr(msg.getField(41), participant_name);
					}

					// The message becomes the tranmgr part of an action and goes through the
					// pipeline translator when the participant has one.
					Action action = new Action(msg, null, null, null);
					PosEntityProcessorIntegrationEnvironment msg_pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);
					/*
					 * Check whether there is a Pos Entity pipeline configured for the participant.
					 */
					if (integration_driver_manager.hasPipeline(msg_pep_int_env)) {
						ActionTranslator translator = new ActionTranslator(msg_pep_int_env);

						action = translator.translateAction(action, false);
					}

					performAction(action);

					/*
					 * commit the changes - otherwise they will roll back
					 */
					current_pos_entity.commit(current_source_node_info);
					current_pos_entity_committed = true;
					// Leaves the gateway entered by waitForPosEntity for this message's entity
					// before the next message binds its own.
					queue_ordering_gateway.exit();

					freePosEntity();
				}
			}

			if (integration_driver_manager.wasEventProcessedByPipeline(pipeline_action)) {
				/*
				 * There is an action to process.
				 */
				if (current_pos_entity_id == null) {
					// After the loop no entity is bound, so a new driver is created for the
					// pipeline action when needed.
					newPosEntity();
				}

				ActionTranslator translator = new ActionTranslator(pep_int_env);
				pipeline_action = translator.translateAction(pipeline_action, true);

				performAction(pipeline_action);
			}
		}
	}

	/*
	 * Return true if current node associated with the participant is connected to Tranmgr
	 */
	private final boolean isCurrentNodeConnectedToTranmgr(int participant_id) {
		// Uses the participant's own source node or the default one, and reports whether that node
		// has a tranmgr endpoint.
		SourceNodeInfo source_node_info = getSourceNodeInfo(participant_id);

		if (source_node_info != null) {
			return source_node_info.isConnectedToTranmgr();
		}
		return false;
	}

   private void processInvalidMsgFromRemote(byte[] data, Exception e, APosEntityEnvironment env) throws Exception
   {   
      // The driver may return a remedial action for bytes it could not parse; that action is
      // translated and performed like any other.
      Action remedial_action = current_pos_entity.processInvalidMsgFromRemote(data, e, env);
      if (remedial_action != null)
      {
         // Give the integration driver manager an opportunity to alter the remedial Action
         // if it has an interest in this APosEntity instance.
         PosEntityProcessorIntegrationEnvironment pep_int_env = null;
         pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);
         if (integration_driver_manager.hasPipeline(pep_int_env))
         {
            ActionTranslator translator = new ActionTranslator(pep_int_env); 
            remedial_action = translator.translateAction(remedial_action, false);
         }
         performAction(remedial_action);
      }
      else  // No remedial action was returned, so the original exception is rethrown.
         throw e;
   }    

   private final void processDataEventFromPosEntity(Sap.DataEvent event) throws Exception
   {
      initSourceNodeInfo(event.sap);
      getPerfMonInstanceProxy(current_source_node_info).updateRemoteArrivalRate();

      newPosEntity();

      IMessage msg;
      // The driver first tries to identify the entity from the endpoint; if that fails, the
      // message is parsed and used for identification.
      if (initPosEntity(event.endpoint))
      {
         try
         {
            msg = current_pos_entity.newMsg(current_source_node_info, event.data);
         }
         catch (Exception e)
         {
            // A parse failure goes to the driver's invalid-message handling and ends processing of
            // this event.
            processInvalidMsgFromRemote(event.data, e, current_source_node_info);
            return;
         }
      }
      else
      {
         // The endpoint is not bound to a pos entity yet, so identify it from the message.
         msg = null;
         try
         {
            msg = current_pos_entity.newMsg(current_source_node_info, event.data);
         }
         catch (Exception e)
         {
            processInvalidMsgFromRemote(event.data, e, current_source_node_info);
            return;
         }
         // A message from which no known terminal can be derived fails with the derived id, the
         // participant name and the endpoint.
         if (! initPosEntity(msg))
         {
            String id = null;
            if (current_pos_entity != null)
               id = current_pos_entity.determineId(current_source_node_info, msg);
            Integer participant_id = current_source_node_info.getParticipantId();
            String participant_name = participant_cfg_mgr.getParticipantName(participant_id);
            throw new XNodeUnknownPosEntityFromPos(id, participant_name, event.endpoint);
         }
      }

      // Upstream connectivity has been lost: handle the message according to the configured option.
      if (! current_source_node_info.isConnectedToTranmgr())
      {
         // The message is still traced while upstream is lost, but the endpoint is not bound and
         // processMsg is not called.
         recordMsgFromRemote(msg, event);
         // Option 0 closes every endpoint of this terminal, plus this one when canCloseEndpoint
         // allows, and appends it so the disconnection gets processed.
         if (upstream_connectivity_loss_option == 0)
         {
            closeEndpointsForTerm(current_terminal_info);
            if (canCloseEndpoint(event.endpoint, current_terminal_info))
            {
               event.endpoint.close();
               getQueue().append(event.endpoint);
            }
         }
         else
         {
            // Any other option lets the driver decide; tranmgr messages in its action are removed
            // before it is performed.
            Action lost_action = current_pos_entity.processUpstreamConnectivityLoss(current_source_node_info, msg);
            if (lost_action != null)
            {
               // Nothing may be sent to the transaction manager while it is unreachable.
               if (lost_action.getMsgToTranmgr() != null)
                  lost_action.clearMsgToTranmgr();
               performAction(lost_action);
            }
            else if (upstream_connectivity_loss_option == 2)
            {
               // Option 2 disconnects the terminal only when the driver returned no action; under
               // option 1 the message is simply dropped.
               closeEndpointsForTerm(current_terminal_info);
               if (canCloseEndpoint(event.endpoint, current_terminal_info))
               {
                  event.endpoint.close();
                  getQueue().append(event.endpoint);
               }
            }
            else if (upstream_connectivity_loss_option == 1)
            {
            }
         }
         return;
      }

      // Binding runs on every message, but bindEndpoint returns at once when the entity is already
      // current on this endpoint.
      PosEntityId pos_entity_id = createPosEntityId(current_pos_entity.getId(current_source_node_info), 
         current_source_node_info.getParticipantId());
      bindEndpoint(pos_entity_id, event.sap, event.endpoint);

      recordMsgFromRemote(msg, event);

      // While queue regulation is active the driver may drop the message; it has still been traced
      // above.
      if (shouldDiscardMsgFromRemote(current_pos_entity, msg) == false)
      {
         Action action = current_pos_entity.processMsg(current_source_node_info, msg);
         PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);
         if (integration_driver_manager.hasPipeline(pep_int_env))
         {
            ActionTranslator translator = new ActionTranslator(pep_int_env);
            action = translator.translateAction(action, false);
         }
         performAction(action);
      }
   }

   private final void recordMsgFromRemote(IMessage msg, Sap.DataEvent event)
   {
      // The trace payload is, in order of preference, the message's advanced event data, its own
      // binary form, or the bytes as received.
      if (msg instanceof IAdvancedTraceableMessage)
      {
         IAdvancedTraceableMessage traceable_msg = (IAdvancedTraceableMessage) msg;
         NodeMessageFromRemote event_record = new NodeMessageFromRemote(
            new AContext[] { new EndpointContext(event.endpoint), new SapContext(event.sap) }, 
            new Object[] { msg });
         event_record.setData(traceable_msg.getBinaryEventData());
         recordEvent(event_record);
      }
      else
      {
         byte[] binary_data;
         if (msg instanceof ITraceableMessage)
            binary_data = ((ITraceableMessage) msg).getBinaryData();
         else
            binary_data = event.data;
         recordEvent(new NodeMessageFromRemote(
            new AContext[] { new EndpointContext(event.endpoint), new SapContext(event.sap) }, 
            new Object[] { msg }, binary_data));
      }
   }

   private final void processDataEventFromTranmgr(Sap.DataEvent event) throws Exception
   {
      // The SAP identifies the source node, whose participant picks both the perf proxy and the
      // current node.
      SourceNodeInfo source_node_info = getSourceNodeInfo(event.sap);
      Integer participant_id = source_node_info.getParticipantId();
      getPerfMonInstanceProxy(participant_id).updateTranMgrArrivalRate();
      
      initSourceNodeInfo(participant_id);
      
      String entity_id = null;
      Action action = null;

      // construct an instance of a request message by parsing the msg data as Iso8583Post.
      Iso8583Post msg = new Iso8583Post();
      // Parses the received bytes from offset 0.
      msg.fromMsg(event.data, 0);

      // let the APosEntity implementation handle the request message.
      newPosEntity();
     
      // waitForPosEntity may replace current_source_node_info with the node of the terminal's own
      // participant.
      if (! initPosEntity(msg))
      {
         if (current_pos_entity != null)
            entity_id = current_pos_entity.determineId(current_source_node_info, msg);
         String participant_name = participant_cfg_mgr.getParticipantName(participant_id);
         throw new XNodeUnknownPosEntityFromTranmgr(entity_id, participant_name);  
      }

      NodeMessageFromTranmgr event_record = new NodeMessageFromTranmgr(
         new AContext[] { new MessageContext(msg.getMsgType()), new EndpointContext(event.endpoint), new SapContext(event.sap) }, 
         new Object[] { msg });
      event_record.setData(msg.getBinaryEventData());
      recordEvent(event_record);

      if (shouldDiscardMsgFromTranMgr(current_pos_entity, msg) == false)
      {
         // Give the integration driver manager the first chance to process the msg;
         // if its pipeline did not process it, the APosEntity instance processes it.
         PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);      
         // The pipeline gets the message first; only if it did not process it does the driver
         // handle it, and a null action from either path ends in XNodeUnsupportedMsgFromTranmgr.
         action = integration_driver_manager.processMsgFromTranMgrSourceNode(msg, pep_int_env);  
         if (integration_driver_manager.wasEventProcessedByPipeline(action))
         {  ActionTranslator translator = new ActionTranslator(pep_int_env);                    
            action = translator.translateAction(action, true);
         }
         else
            action = current_pos_entity.processMsgFromTransactionManager(current_source_node_info, msg);

         if (action == null) 			 
            throw new XNodeUnsupportedMsgFromTranmgr();  // This is an unsupported msg.
         performAction(action);	   
      }
   }
   
   private final void processDisconnectedFromPosEntity(IEndpoint endpoint, Throwable exception) throws Exception
   {
      EndpointInformation endpoint_info = null;  
      // Maps each affected entity either to Boolean true, meaning really disconnected, or to the
      // endpoint it falls back to.
      Hashtable<PosEntityId, Object> affected_pos_entities = new Hashtable<PosEntityId, Object>();
      Boolean disconnected = new Boolean(true);
      synchronized (entities_to_endpoints)
      {
         // Removing under the lock makes repeated notices harmless: performAction,
         // closeEndpointsForTerm and the SAP can all report the same endpoint, and only the first
         // finds its information.
         endpoint_info = endpoints_to_entity_info.remove(endpoint);
         if (endpoint_info == null)    // Ignore duplicate disconnection messages.
            return;
         // Selects the source node from the endpoint's SAP so the perf counters of that
         // participant are updated.
         initSourceNodeInfo(endpoint_info.sap);
         
         getPerfMonInstanceProxy(current_source_node_info).decrementActiveConnectionCount(1); 
         getPerfMonInstanceProxy(current_source_node_info).updateDisconnectRate();
         
         for (PosEntityId pos_entity_id : endpoint_info.associated_pos_entities)
         {  
            EntityConnectionStack pos_entity_endpoints = entities_to_endpoints.remove(pos_entity_id);  
            // Example: T1's stack is [E1, E2] with E2 current. When E2 drops, E2 is popped and T1
            // rejoins E1's associated set, leaving E1's previous set. T1 is then reported as
            // relocated to E1.
            IEndpoint prev_endpoint = pos_entity_endpoints.getPreviousEndpoint();
            if (prev_endpoint == null)
               affected_pos_entities.put(pos_entity_id, disconnected); //Flag pos entity as entity that is truly disconnected (no relocation occurs)
            else
            {
               pos_entity_endpoints.removeCurrentEndpoint();  
               EndpointInformation prev_endpoint_info = endpoints_to_entity_info.get(prev_endpoint);
               if (prev_endpoint_info == null)
                  throw new XSoftwareFailure("Endpoint information not found for endpoint " + prev_endpoint.getRemoteAddress() + ".");
               prev_endpoint_info.associated_pos_entities.add(pos_entity_id);
               prev_endpoint_info.prev_associated_pos_entities.remove(pos_entity_id);
               // The shortened stack goes back in because the loop removed it at the start.
               entities_to_endpoints.put(pos_entity_id, pos_entity_endpoints);
               affected_pos_entities.put(pos_entity_id, prev_endpoint);
            }   
         }   
         
         // remove the endpoint from the connection stacks of the pos entities previously associated with it. 
         for (PosEntityId pos_entity_id : endpoint_info.prev_associated_pos_entities)
         {
            EntityConnectionStack pos_entity_endpoints = entities_to_endpoints.get(pos_entity_id);
            if (pos_entity_endpoints == null)
               continue;
            // Entities that had moved away from this endpoint keep their stacks but lose it from
            // them.
            pos_entity_endpoints.removeEndpoint(endpoint);
         }
      }
      
      // Each affected entity is handled outside the lock in its own try, so one failure is
      // recorded without stopping the rest, and each entity is freed before the next.
      for (PosEntityId pos_entity_id : affected_pos_entities.keySet())
      {
         try
         {
            initSourceNodeInfo(endpoint_info.sap);         
            newPosEntity();
            if (initPosEntity(pos_entity_id))
            {
               StringBuffer detail = constructEntityConnectionMapString(pos_entity_id);
               
               Object element = affected_pos_entities.get(pos_entity_id);
               
               PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);
               // connection_disconnected_by is set only by performAction's DISCONNECT, and decides
               // between a disconnected and an initiated-disconnect event.
               if (element instanceof Boolean) // Truly disconnected, not relocated to a previous endpoint
               {
                  AEventRecord event_record;
                  if (endpoint_info.connection_disconnected_by == null)
                     event_record = new NodePosEntityDisconnected(
                        new Object[] { detail });
                  else
                     event_record = new NodePosEntityInitiatedDisconnect(
                        new Object[] { "initiated locally for '" + endpoint_info.connection_disconnected_by + "'", detail });
                  if (exception != null)
                     event_record.addContext(new ExceptionContext(exception));            
                  event_record.addContext(new EndpointContext(endpoint));
                  recordEvent(event_record);
                  Action action =  current_pos_entity.processDisconnected(current_source_node_info);
                  Action pipeline_action = integration_driver_manager.processDisconnectedFromRemote(pep_int_env);
                  
                  if (integration_driver_manager.hasPipeline(pep_int_env))
                  {
                     ActionTranslator translator = new ActionTranslator(pep_int_env);
                     action = translator.translateAction(action, false);
                  }                     
                  if (integration_driver_manager.wasEventProcessedByPipeline(pipeline_action))
                  {
                     ActionTranslator translator = new ActionTranslator(pep_int_env);
                     pipeline_action = translator.translateAction(pipeline_action, true);
                     action = IntegrationDriverManager.mergeActions(action, pipeline_action);
                  }
                  performAction(action);
               }
               else
               {
                  IEndpoint prev_endpoint = (IEndpoint) element;
                  
                  AEventRecord event_record;
                  if (endpoint_info.connection_disconnected_by == null)
                     event_record = new NodePosEntityDisconnectedRelocated(
                        new Object[] { prev_endpoint.getRemoteAddress(), detail });
                  else
                     event_record = new NodePosEntityInitiatedDisconnectRelocated(
                        new Object[] {  "initiated locally for '" + endpoint_info.connection_disconnected_by + "'", 
                                    prev_endpoint.getRemoteAddress(), detail });

                  event_record.addContext(new EndpointContext(endpoint)); 
                  recordEvent(event_record);                  
                              
                  // A relocated entity is told it is connected again, now through its previous
                  // endpoint.
                  Action action =  current_pos_entity.processConnected(current_source_node_info);
                  Action pipeline_action = integration_driver_manager.processConnectedToRemote(pep_int_env);
                  
                  // In this branch the driver's action is translated only when the pipeline
                  // processed the event.
                  if (integration_driver_manager.wasEventProcessedByPipeline(pipeline_action))
                  {
                     ActionTranslator translator = new ActionTranslator(pep_int_env);
                     action = translator.translateAction(action, false);
                     
                     translator = new ActionTranslator(pep_int_env);
                     pipeline_action = translator.translateAction(pipeline_action, true);
                     action = IntegrationDriverManager.mergeActions(action, pipeline_action);
                  }                                                        
               
                  performAction(action);
            }

            }
         }
         catch (Throwable e1)
         {
            recordEvent(e1);
         }
         finally
         {
            freePosEntity();
         }
      }
   }
   
   private final void processDisconnectedFromTranmgr(Sap.DisconnectEvent event) throws Exception
   {
      SourceNodeInfo source_node_info = getSourceNodeInfo(event.sap);
      // A disconnect on an endpoint other than the node's current one is only recorded; one
      // example is the old endpoint closed by processConnectedToTranmgr.
      if (source_node_info.getTranMgrEndpoint() != event.endpoint)
      {
         AEventRecord event_record = new NodeUnexpectedDisconnectionOnTranMgrSAP(
            new AContext[] { new SapContext(event.sap), new EndpointContext(event.endpoint) });
         if (event.exception != null)
            event_record.addContext(new ExceptionContext(event.exception));            
         recordEvent(event_record);
         return;
      }    
      
      AEventRecord event_record = new NodeDisconnectedFromTranmgr(
         new AContext[] { new EntityContext(interchange_name), new SapContext(event.sap),
                          new EndpointContext(event.endpoint) });
      if (event.exception != null)
         event_record.addContext(new ExceptionContext(event.exception));            
      recordEvent(event_record);
      
      EventRecorder.recordEvent(
         new NodeEnteringUpstreamConnectivityLoss(
             new AContext[] { new EntityContext(interchange_name), new SourceNodeContext(source_node_info.getNodeName()) },
             new String[]   { upstream_loss_action_descr } ));  

      boolean should_close_saps = false;
      // there is an option to not lose connections to the POS if Tranmgr is disconnected.
      synchronized (nr_disconnected_nodes_mutex)
      {
         // The count rises only if the node was connected, so one node is never counted twice;
         // setTranMgrEndpoint(null) must follow this check because isConnectedToTranmgr tests that
         // endpoint.
         if (source_node_info.isConnectedToTranmgr())
         {
            nr_of_disconnected_source_nodes++;
         }
         // Under option 0, all SAPs close once every node is down, or, without participant nodes,
         // when the count reaches 1. With 2 participant nodes both down, the count 2 equals the
         // size and the SAPs close.
         if (upstream_connectivity_loss_option == 0)
         {
            if(!areParticipantNodesConfigured())
            {
               if(nr_of_disconnected_source_nodes == 1)
               {
                  should_close_saps = true;
               }
            }
            else if (nr_of_disconnected_source_nodes == source_nodes.size())
            {
               should_close_saps = true;
            }   
         }
      }

      source_node_info.setTranMgrEndpoint(null);
      if (should_close_saps)  
         closeAllSaps();
      else
      {
         // Otherwise the node is marked as in upstream loss, which canCloseEndpoint reads; under
         // option 0 this node's terminal connections are also dropped.
         if (!nodes_in_upstream_loss_state.contains(source_node_info.getSourceNodeName()))
            nodes_in_upstream_loss_state.add(source_node_info.getSourceNodeName());
         if (upstream_connectivity_loss_option == 0)
         {
            closeEndpointsForSourceNode(source_node_info);
            updateConnectionStatus();
         }
      }
             
      PosEntityProcessorIntegrationEnvironment pep_int_env = 
         new PosEntityProcessorIntegrationEnvironment(this, source_node_info.getParticipantId());
      // A driver is created for the pipeline call when no entity is bound.
      if (current_pos_entity_id == null)
          newPosEntity();
      Action pipeline_action = integration_driver_manager.processDisconnectedFromTranmgrSourceNode(pep_int_env);  
      if (integration_driver_manager.wasEventProcessedByPipeline(pipeline_action))
      {
         ActionTranslator translator = new ActionTranslator(pep_int_env);
         pipeline_action = translator.translateAction(pipeline_action, true);
         performAction(pipeline_action);
      }
   }

   /**
    * True when at least one participant maps to its own source node.
    */
   private final boolean areParticipantNodesConfigured()
   {  return (! participants_to_source_nodes.isEmpty()); }
   
   private final void closeAllSaps()
   {
      // SAPs are disconnected and closed, and connection counts are written before saps is
      // emptied; the empty table makes the next processed tranmgr connect create them again.
      for (SapAndFactoryPair pair : saps.values())
      {
         pair.sap.disconnectAll();
         pair.sap.close();
      }
      updateConnectionStatus();
      saps.clear();              
   }
   
   private final void closeEndpointsForSourceNode(SourceNodeInfo source_node_info)
   {
      // The default node also serves every participant without a node of its own, so losing it
      // closes all such terminals.
      if (default_source_node != null && default_source_node.getNodeName().equals(source_node_info.getNodeName()))
      {  // close all POS terminal connections that were handled by the default participant
         // Only terminals in terminal_info_cache are considered, that is those looked up since
         // startup or since the last RESYNC emptied the cache.
         for (TerminalInfo curr_term_info : terminal_info_cache.values())
         {
            Integer participant_id = curr_term_info.getParticipantId();          
            // a participant without its own source node belongs to the default participant
            if (! participants_to_source_nodes.containsKey(participant_id))
            {  closeEndpointsForTerm(curr_term_info);  }   
         }
      }    
      else
      {
         // A node with no participant mapping has no terminals to close.
         Integer participant_id = source_nodes_to_participants.get(source_node_info.getNodeName());
         if (participant_id == null)
            return;
         for (TerminalInfo curr_term_info : terminal_info_cache.values())
         {
            if (participant_id.intValue() == curr_term_info.getParticipantId())
               closeEndpointsForTerm(curr_term_info);
         }
      }
   }   
   
   private final boolean canCloseEndpoint(IEndpoint endpoint, TerminalInfo term_info)
   {
      // No endpoint means nothing to close; an endpoint without information is not shared, so it
      // may close.
      if (endpoint == null)
         return false;
      EndpointInformation endpoint_info = endpoints_to_entity_info.get(endpoint);
      if (endpoint_info == null)
         return true;
      if (endpoint_info.associated_pos_entities == null)
         return true;
      // Example: endpoint E carries T1 on node A and T2 on node B. Closing for T1 while B is not
      // in upstream loss returns false, so E stays open for T2.
      PosEntityId term_info_id = createPosEntityId(term_info);
      // the endpoint stays open while it serves another entity whose source node is still connected
      for (PosEntityId pos_entity_id : endpoint_info.associated_pos_entities)
      {
         if (pos_entity_id.equals(term_info_id))
             continue;
         TerminalInfo curr_term_info = null;
         try
         {
            // Entities whose terminal info cannot be read are left out of the decision.
            curr_term_info = getTerminalInfo(pos_entity_id);
         }
         catch (Exception e)
         {   continue;   }
         if (curr_term_info == null)
         {
            continue;
         }
         else
         {
            SourceNodeInfo src_node_info = getSourceNodeInfo(curr_term_info.getParticipantId());
            if (src_node_info == null)
               continue;
            if (! nodes_in_upstream_loss_state.contains(src_node_info.getNodeName()))
               return false;
         }
      }

      return true;
   }
   
   private void closeEndpointsForTerm(TerminalInfo term_info)
   {
      // The stack is walked under the map lock; each closed endpoint is appended to the queue so
      // processDisconnectedFromPosEntity later updates the maps and notifies its entities.
      synchronized (entities_to_endpoints)
      {
         PosEntityId term_info_id = createPosEntityId(term_info);
         EntityConnectionStack pos_entity_endpoints = entities_to_endpoints.get(term_info_id);
         if (pos_entity_endpoints == null)
            return;
         Enumeration<IEndpoint> en = pos_entity_endpoints.elements();
         while (en.hasMoreElements()) 
         {
            IEndpoint term_endpoint = en.nextElement();
            if (canCloseEndpoint(term_endpoint, term_info))
            {
               term_endpoint.close();
               getQueue().append(term_endpoint);
            }
         }
      }
   }

   /**
    * The SAP decides the route: a tranmgr SAP of a source node goes to the tranmgr handler, any
    * other to the POS handler.
    */
   private final void processEndpointConnected(Sap.ConnectEvent event) throws Exception
   {
      if (saps_to_source_nodes.containsKey(event.sap))
         processConnectedToTranmgr(event);
      else
         processConnectedToPosEntity(event);
   }

   private final void processEndpointData(Sap.DataEvent event) throws Exception
   {
      if (saps_to_source_nodes.containsKey(event.sap))
         processDataEventFromTranmgr(event);
      else
         processDataEventFromPosEntity(event);
   }

   private final void processNoEndpointForPosEntityEvent(NoEndpointForPosEntityEvent event) throws Exception {
      Integer participant_id = event.getParticipantId();
      initSourceNodeInfo(participant_id);
      newPosEntity();
      
      // The id kept in the event is bound first; a terminal no longer known fails as an unknown
      // entity.
      if (initPosEntity(event.getPosEntityIdObject())) {
         // get processor events.
         Action action = current_pos_entity.handleFailureSendingMsgToRemote(event.getMessage(), current_source_node_info);

         // A driver action may not address the remote, since there is no endpoint to reach it; a
         // null action is recorded as XNodeNoEndpointForPosEntity.
         if (action != null) {
            // See if we have to send a reply back to the remote system.
            if (action.getMsgToRemote() != null)
               throw new XSoftwareFailure("PosEntityProcessor does not process messages to the remote entity returned "
                  + "by the APosEntity.handleFailureSendingMsgToRemote(IMessage) method.");

            PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);
            if (integration_driver_manager.hasPipeline(pep_int_env)) {
               ActionTranslator translator = new ActionTranslator(pep_int_env);
               action = translator.translateAction(action, false);
            }
            
            performAction(action);
         } else
            recordEvent(new XNodeNoEndpointForPosEntity(current_pos_entity.getId(current_source_node_info)));
      } else {
         // trying to send a message to a pos entity we haven't handshaken with.
         // This is wrong because we need to know who we are sending
         // messages to.
         String participant_name = participant_cfg_mgr.getParticipantName(participant_id);
         throw new XNodeUnknownPosEntityFromTranmgr(event.getPosEntityId(), participant_name);
      }
   }
   
   private final void processEndpointDisconnected(Sap.DisconnectEvent event) throws Exception {
      if (saps_to_source_nodes.containsKey(event.sap))
         processDisconnectedFromTranmgr(event);
      else
         processDisconnectedFromPosEntity(event.endpoint, event.exception);
   }
   
   private final void processEndpointError(Sap.ErrorEvent event)
      throws Exception {

      // When a tranmgr SAP fails, its node is closed and dropped from saps_to_source_nodes. A
      // timer holding the node as user reference restarts it after NODE_SAP_RECONNECT_INTERVAL,
      // and processTimerExpired then calls start and maps the SAP again.
      if (saps_to_source_nodes.containsKey(event.sap)) {
         EventRecorder.recordEvent(new NodeFailedToCreateNodeTranMgrSap(
            new AContext[] { app_context, new SapContext(event.sap),
               new ExceptionContext(event.exception) }));
         SourceNodeInfo source_node_info = saps_to_source_nodes.remove(event.sap);
         source_node_info.close();
         // Start this node again in 5 seconds    
         new Timer(App.getQueue(), NODE_SAP_RECONNECT_INTERVAL, source_node_info);
      } else if (saps_config.containsKey(event.sap.getDescription())) {
         // get the sap configuration
         NodeSapConfiguration sap_config = saps_config.get(event.sap.getDescription());
         EventRecorder.recordEvent(new NodeFailedToCreateNodeSap(new AContext[] { app_context,
            new SapContext(sap_config.getSapName()), new ExceptionContext(event.exception) }));

         // close off the failed sap
         event.sap.close();

         // instantiate the new sap instance
         SapAndFactoryPair pair = null;
         try {
            // Creation failure is recorded and leaves pair null, so the stored entry is not
            // replaced and no restart timer is set.
            pair = createNewSapInstance(sap_config);
         } catch (Throwable e) {
            EventRecorder.recordEvent(e);
            EventRecorder.recordEvent(new NodeErrorCreatingSap(new AContext[] { app_context,
               new ExceptionContext(e), new SapContext(sap_config.getSapName()) }));
         }

         // force the stored sap and factory to reference the new objects
         for (SapAndFactoryPair pair_elem : saps.values()) {
            // The stored pair is found by the failed SAP's identity and updated in place, so saps
            // keeps its key; the timer set below starts the new SAP after 5 seconds.
            if (pair != null && pair_elem.sap == event.sap) {
               pair_elem.sap = pair.sap;
               pair_elem.factory = pair.factory;
            }
         }

         if (pair != null) {
            // start the new sap in 5 seconds
            new Timer(App.getQueue(), NODE_SAP_RECONNECT_INTERVAL, pair);
         }

      } else
         EventRecorder.recordEvent(event.exception);
   }  

   private final void processResyncCommand(IEndpoint ep) throws Exception {
      // Cached terminal info is dropped so each terminal is looked up again after the reload.
      terminal_info_cache.clear();
      Hashtable<String, SourceNodeInfo> new_source_nodes = null;

      String new_default_source_node_name = null;
      
      try {
         // The new node row is held aside and assigned only after the source nodes and SAPs have
         // been updated.
         PEPConfig new_config = retrievePepConfig();
         integration_driver_manager.processResync(new PosEntityProcessorIntegrationEnvironment(this));
         
         NodeConfiguration new_node_config = retrieveNodeConfiguration();
         new_default_source_node_name = new_node_config.getTranMgrSourceNodeName();
         setupActiveLink(new_node_config.hasActiveActiveNode());
         new_source_nodes = retrieveSourceNodeConfiguration(); 
         synchronized(nr_disconnected_nodes_mutex) {
            // The count restarts at the number of new nodes and is lowered below for each kept
            // node that is still connected.
            nr_of_disconnected_source_nodes = new_source_nodes.size();
         }
         
         for (SourceNodeInfo new_source_node_info: new_source_nodes.values()) { 
            // Old nodes are removed from source_nodes as they are matched, so whatever remains
            // afterwards was dropped from the configuration.
            SourceNodeInfo old_source_node_info = source_nodes.remove(new_source_node_info.getNodeName());
            if (old_source_node_info == null) {
               new_source_nodes.put(new_source_node_info.getNodeName(), new_source_node_info);
            } else if (!new_source_node_info.isConnectionConfigEqualTo(old_source_node_info)) {
               // A different port or SSL setting means the old node is closed completely and the
               // new object takes its place.
               old_source_node_info.close(); // Close old node completely
               new_source_nodes.put(new_source_node_info.getNodeName(), new_source_node_info);
            } else { // update source node info
               // With the same port and SSL, the running node object is kept with its SAP and
               // endpoint; only its key, participant and user parameters are updated.
               new_source_nodes.put(old_source_node_info.getNodeName(), old_source_node_info);
               if (old_source_node_info.isConnectedToTranmgr())
                  synchronized(nr_disconnected_nodes_mutex) {
                     nr_of_disconnected_source_nodes--; // this node won't try connecting again
                  }
               old_source_node_info.setKwp(new_source_node_info.getKwpName());
               old_source_node_info.setParticipantId(new_source_node_info.getParticipantId());
               old_source_node_info.setUserParameter(new_source_node_info.getUserParameter());
            }
         }	
         
         // The remaining old source nodes' configurations have been removed - close them completely
         for(SourceNodeInfo old_source_node_info: source_nodes.values()) {
            old_source_node_info.close();
         }
         source_nodes  = new_source_nodes;
         // The default node is looked up again by name in the merged table.
         default_source_node = source_nodes.get(new_default_source_node_name);
         
         participants_to_source_nodes = retrieveParticipantConfiguration(new_source_nodes);
         
         Set<Integer> new_participant_ids = new HashSet<Integer>(participants_to_source_nodes.keySet());
         new_participant_ids.add(null); // Also keep the proxy for the null participant

         particpant_perf_proxy_manager.resyncParticipantPerfInstances(new_participant_ids);
         
         // Update saps
         Hashtable<String, NodeSapConfiguration>  new_saps_config = retrieveSapConfiguration();
         saps_config = updateLiveSaps(saps_config, new_saps_config);
         // Starts SAPs for new or replaced nodes; start() leaves nodes that are already running
         // alone.
         saps_to_source_nodes = createConfiguredSourceNodeSaps();
         
         config = new_config;
         node_application = new PosEntityProcessorIntegrationEnvironment(this);
         initSourceNodeEnvironments();
         
         updatePerfMonMaxConnectionCount();
      }
      catch (Exception e) {
         EventRecorder.recordEvent(e);
         ep.send("COULD NOT PROCESS COMMAND");
         return;
      }

      // After a successful reload the driver resyncs against the default node, and its election
      // contexts are registered again before elections restart.
      newPosEntity();
      current_pos_entity.processResyncCommand(default_source_node);
      current_pos_entity.registerElectionContexts(default_source_node);

      startActiveLinkLeadershipElections();
      
      ep.send("OK");
   }

   private void processGetCommand(String[] parm, IEndpoint ep) throws Exception {
      String rsp;
      // parm[0] is the entity id or "ALL" and parm[1] the parameter or pipeline name; a pipeline
      // request needs 4 entries, e.g. {"ALL","pipe","name","x"}.
      int min_expected_num_params = 2;
     
      if (parm.length > 1 && integration_driver_manager.isCommandForPipeline(parm[1]))
         min_expected_num_params = 4;
      

      if (parm.length >= min_expected_num_params) {
         if (integration_driver_manager.isCommandForPipeline(parm[1])) {
            // The pipeline receives parm without its first entry.
            String[] parms = new String[parm.length - 1];
            for (int n = 1; n < parm.length; n++)
               parms[n-1] = parm[n];
            integration_driver_manager.processGetCommand(parms, ep, new PosEntityProcessorIntegrationEnvironment(this));
         } else {
            rsp = current_pos_entity.processGetCommand(current_source_node_info, parm[1]);
            if (rsp != null) {
               // A successful GET commits, so freePosEntity does not roll back what the driver
               // changed while answering.
               current_pos_entity.commit(current_source_node_info);
               current_pos_entity_committed = true;               
               ep.send(rsp);
            } else {
               ep.send("Unknown parameter.");
            }   
         }
      } else {
         ep.send("Not enough parameters.");
      }
   }

   private void processSetCommand(String[] parm, IEndpoint ep) throws Exception {
      String value;
      int min_expected_num_params = 2;
      
      if (parm.length > 1 && integration_driver_manager.isCommandForPipeline(parm[1]))
         min_expected_num_params = 4;
      
      if (parm.length >= min_expected_num_params) {
         try {
            Action action = null;
            // Gathers every reply so the caller gets them in one send.
            CollatedEndpoint collated_ep  = new CollatedEndpoint(ep);            

            if (integration_driver_manager.isCommandForPipeline(parm[1])) {
               String[] parms = new String[parm.length - 1];
               for (int n = 1; n < parm.length; n++)
                  parms[n-1] = parm[n];

               PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);
               action = integration_driver_manager.processSetCommand(parms, collated_ep, pep_int_env);
               
               // A null pipeline action means there is nothing to perform; the pipeline's
               // collected reply is sent as it is.
               if (action == null) {
                  ep.send(collated_ep.getCollatedData());
                  return;
               }
               if (integration_driver_manager.wasEventProcessedByPipeline(action)) {
                  ActionTranslator translator = new ActionTranslator(pep_int_env);
                  action = translator.translateAction(action, true);
               }
            } else {
               value = "";
               // Without a value the empty string is passed, so {"T001","reset"} sets reset to "".
               if (parm.length > 2)
                  value = parm[2];
               action = current_pos_entity.processSetCommand(current_source_node_info, parm[1], value);

               PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);
               if (integration_driver_manager.hasPipeline(pep_int_env)) {
                  ActionTranslator translator = new ActionTranslator(pep_int_env);
                  action = translator.translateAction(action, false);
               }   
            }
            
            // performAction commits before sending; "OK" is added only after it succeeds.
            performAction(action);
            collated_ep.send("OK");            
            ep.send(collated_ep.getCollatedData());
         } catch (XNodeParameterUnknown e) {
            ep.send("Unknown parameter.");
         } catch (XNodeParameterValueInvalid e) {
            ep.send("Invalid parameter value.");
         }
      } else {
         ep.send("Not enough parameters.");
      }
   }

   private final Hashtable<String, NodeSapConfiguration> updateLiveSaps(
      Hashtable<String, NodeSapConfiguration> curr_saps_config,
      Hashtable<String, NodeSapConfiguration> new_saps_config) throws Exception {

      // New SAPs are started only when at least one source node has a tranmgr connection.
      boolean connected_to_tranmgr = false;
      for (SourceNodeInfo src_node: source_nodes.values()) {
         if (src_node.isConnectedToTranmgr()) {
            connected_to_tranmgr = true;
            break;
         }
      }

      Hashtable<String, NodeSapConfiguration> new_saps = new Hashtable<String, NodeSapConfiguration>();
      Set<String> closed_saps = new HashSet<String>();

      // Find modified/removed configs
      for (String sap_name: curr_saps_config.keySet()) 
      {
         NodeSapConfiguration orig_sap_config = curr_saps_config.get(sap_name);
         // Example: with current {A, B} and new {B', C}, where B' differs from B, A and B are
         // closed while B' and C are created.
         if (new_saps_config.containsKey(sap_name)) {
            NodeSapConfiguration new_sap_config = new_saps_config.get(sap_name);
            if (!new_sap_config.equivalentTo(orig_sap_config)) {
               closed_saps.add(sap_name);
               new_saps.put(sap_name, new_sap_config);
            }
         } else
            closed_saps.add(sap_name);
      }

      // Close Retired Saps
      for (String sap_name: closed_saps) 
      {
         // Only SAPs that exist are closed, and their recorded connection count and SSL context go
         // with them.
         if (saps.containsKey(sap_name)) {
            SapAndFactoryPair sap_factory_pair = saps.remove(sap_name);  
            Sap sap = sap_factory_pair.sap;
            db_sap_active_connections.remove(sap_name);
            SSLManager.removeSSLContextContainer(sap);
            sap.close();
         }
      }

      // Add new saps
      for (String sap_name: new_saps_config.keySet()) 
      {
         if (!curr_saps_config.containsKey(sap_name)) {
            NodeSapConfiguration new_sap_config = new_saps_config.get(sap_name);
            new_saps.put(sap_name, new_sap_config);
         }
      }

      // Find endpoints associated with closed config
      Set<IEndpoint> removed_endpoints = new HashSet<IEndpoint>();
      // Endpoints of closed SAPs leave the endpoint map here and, below, every entity stack.
      Iterator<IEndpoint> end_point_iterator = endpoints_to_entity_info.keySet().iterator();
      while (end_point_iterator.hasNext()) {
         IEndpoint ep = end_point_iterator.next();
         EndpointInformation ep_info = endpoints_to_entity_info.get(ep);
         String sap_name = ep_info.sap.getDescription();

         if (closed_saps.contains(sap_name)) {
            end_point_iterator.remove();
            removed_endpoints.add(ep);
         }
      }

      Iterator<PosEntityId> pos_entity_iterator = entities_to_endpoints.keySet().iterator();
      while (pos_entity_iterator.hasNext()) {
         PosEntityId pos_entity_id = pos_entity_iterator.next();
         EntityConnectionStack ep_stack = entities_to_endpoints.get(pos_entity_id);

         ep_stack.removeEndpoints(removed_endpoints);         
      }

      // Instatiate any new Saps        
      if (connected_to_tranmgr && !new_saps.isEmpty()) 
         createConfiguredSaps(new_saps);
      
      // The full new configuration is returned, unchanged SAPs included.
      return new_saps_config;
   }

   private final void processTimerExpired(Object user_ref) throws Exception {
      if (user_ref instanceof TimerUser) {
         TimerUser user = (TimerUser) user_ref;
         
         initSourceNodeInfo(user.getParticipantId());
         newPosEntity();

         // Application timers, which have no entity id, skip binding; entity timers run only when
         // the entity binds.
         if (user.getPosEntityId() == null || initPosEntity(user.getPosEntityIdObject())) {
            // remove our reference to the timer
            synchronized (timer_entities) {
               Hashtable<String, Timer> dict;
               
               if (user.getPosEntityId() == null)
                  dict = timer_entities.remove(APPLICATION_ID);
               else
                  dict = timer_entities.remove(current_pos_entity.getId(current_source_node_info));
               
               if (dict != null) {
                  // The fired timer's name is taken out of the dictionary; a missing dictionary or
                  // name means the timer was already stopped or replaced, and a warning event is
                  // recorded.
                  Timer t = dict.remove(user.getTimerName());
   
                  // record a warning if we got an old timer
                  if (t == null) {
                     if (user.getPosEntityId() == null)
                        recordEvent(new NodePosEntityTimerExpiredApplicationTimerNotFound(
                           new Object[] { user.getTimerName() }));
                     else
                        recordEvent(new NodePosEntityTimerExpiredPosEntityTimerNotFound(new Object[] {
                           user.getTimerName(), user.getPosEntityId(),
                           current_pos_entity.getId(current_source_node_info) }));
                  }
                  // if we find a different user object then we have an old
                  // timer and we should put back the newer one
                  else if (t.user_ref != user_ref) {
                     // Example: "rsp" was restarted before the old timer's event arrived. The
                     // dictionary holds the new Timer, whose user reference differs from this one,
                     // so it is put back and stays running.
                     dict.put(user.getTimerName(), t);
                  }
   
                  // if the dictionary has any timers left we must put it back
                  if (dict.size() != 0) {
                     if (current_pos_entity.getId(current_source_node_info) == null)
                        timer_entities.put(APPLICATION_ID, dict);
                     else
                        timer_entities.put(current_pos_entity.getId(current_source_node_info), dict);
                  }
               } else if (user.getPosEntityId() == null)
                  recordEvent(new NodePosEntityTimerExpiredApplicationTimerNotFound(
                     new Object[] { user.getTimerName() }));
               else
                  recordEvent(new NodePosEntityTimerExpiredPosEntityTimerNotFound(new Object[] {
                     user.getTimerName(), user.getPosEntityId(),
                     current_pos_entity.getId(current_source_node_info) }));
                  
               // The perf timer count is lowered whether or not the timer was found.
               getPerfMonInstanceProxy(current_source_node_info).decrementTimerCount(1);
            }
            
            recordEvent(new NodePosEntityTimerExpired(new String[] { user.getTimerName() }));

            // get processor events.
            Action action = null;
            
            PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);
            // Integration driver timers are recognised by their echo data and handled by the
            // pipeline of the participant stored in it.
            if (integration_driver_manager.isIntegrationDriverTimer(user.getEchoData())) {
               Integer participant_id = ((IntegrationDriverContainer.TimerID) user.getEchoData()).participant_id;
               pep_int_env = new PosEntityProcessorIntegrationEnvironment(this, participant_id);
               action = integration_driver_manager.processTimerExpired(user.getTimerName(), user.getEchoData(), pep_int_env);   
               if (integration_driver_manager.wasEventProcessedByPipeline(action)) {
                  ActionTranslator translator = new ActionTranslator(pep_int_env);
                  action = translator.translateAction(action, true);
               }
            } else {
               action = current_pos_entity.processTimeout(current_source_node_info, user.getTimerName(), user.getEchoData());
               if (integration_driver_manager.hasPipeline(pep_int_env)) {
                  ActionTranslator translator = new ActionTranslator(pep_int_env);
                  action = translator.translateAction(action, false);
               }   
            }
            
            performAction(action);
         }
      } else if (user_ref instanceof SapAndFactoryPair) {
         ((SapAndFactoryPair) user_ref).sap.start();
      } else if (user_ref instanceof SourceNodeInfo) {
         // Restart of a source node scheduled by processEndpointError; its tranmgr SAP is mapped
         // to it again.
         SourceNodeInfo source_node_info = (SourceNodeInfo) user_ref;
         source_node_info.start();
         saps_to_source_nodes.put(source_node_info.getTranMgrSap(),source_node_info);
         
      } else if (user_ref != null && user_ref.equals(CONNS_STATUS_UPDATE)) {
         try {
            // A new status refresh is always scheduled, even when the database update throws.
            updateConnectionStatus();
         } finally {
            connection_status_timer.stop();
            connection_status_timer = new 
               Timer(App.getQueue(), CONNS_STATUS_UPDATE_INTERVAL, CONNS_STATUS_UPDATE);
   
         }
      }
   }

	private final void processTraceCommand(String parm[], IEndpoint ep) throws Exception
	{
		// check for trace parms
		if(parm == null || parm.length == 0)
		{
			ep.send("Not enough parameters.");
		}

		// See if they are looking for a global trace command
		else if(parm.length == 1)
		{
			/* -------------------------------------------------
			 * process global trace command
			 * ------------------------------------------------- */
			processTraceAllCommand(parm[0], ep);
		}

		// They specified an entity to apply trace to,
		// or they specified an instance/participant...
		else
		{
			/* -------------------------------------------------
			 * check for global-global trace commands e.g. all/app/hsm
			 * ------------------------------------------------- */
			if(parm[0].equalsIgnoreCase("ALL"))
			{
				// "TRACE ALL ON" behaves the same as "TRACE ON".
				processTraceAllCommand(parm[1], ep);
			}
			else if(parm[0].equalsIgnoreCase("APP"))
			{
				processTraceAppCommand(parm[1], ep);
			}
			else if(parm[0].equalsIgnoreCase("HSM"))
			{
				CryptoManager.processTraceCommand(parm[1], ep);
			}

			// These commands are more specific depending on trace level,
			// but do not involve an entity
			else
			{
				//is this a multi-tenant participant specific command
				Integer participant_id = null;
				String[] params = parm;

				// The instance prefix works as in processCommand; outside a multi-tenant
				// environment it may be omitted.
				if(isInstanceCommand(params[0]))
				{
					String instance = getInstanceFromCommand(params[0], ep);
					if (instance == null)
					{
						return;
					}
					if(instance.equalsIgnoreCase("DEFAULT")==false)
					{
						participant_id = getParticipantIdForInstance(instance, ep);

						if(participant_id == null)
						{
							return;
						}
					}
					params = removeInstanceFromCmdParameters(parm);
				}
				else if (SystemProperties.isMultiTenantEnvironment())
				{
					ep.send("INSTANCE:<participant_name/participant_id> must be specified in a multi-tenant environment.");
					return;
				}

				// With the instance removed, an entity or pipeline name and an operation must
				// remain, e.g. {"T001","ON"}.
				if(params.length < 2)
				{
					ep.send("Incorrect number of parameters.");
					return;
				}

				
				// Attempt to retrieve the node info for the specified participant...
				initSourceNodeInfo(participant_id);

				if (integration_driver_manager.isCommandForPipeline(params[0]))
				{
					processTraceIntegrationCommand(params, ep);
				}
				else if("ALL".equalsIgnoreCase(params[0]))
				{
					// TRACE ALL per instance exists only for participant instances in a
					// multi-tenant environment.
					if(SystemProperties.isMultiTenantEnvironment())
					{
						if(participant_id == null)
						{
							ep.send("TRACE ALL is not supported for the default instance in a multi-tenant environment.");
							return;
						}
						else
						{
							processTraceInstanceAllCommand(params[1], participant_id, ep);
						}
					}
					else
					{
						ep.send("TRACE ALL is not supported per instance in a non multi-tenant environment.");
					}
					return;
				}
				else
				{
					//it could only be a pos entity command
					PosEntityId pos_entity_id = null;
					// The entity id is qualified by the selected node's participant.
					pos_entity_id = PosEntityProcessor.createPosEntityId(
						params[0],
						current_source_node_info.getParticipantId());
					processTraceTerminalCommand(params[1], pos_entity_id, ep);
				}
			}
		}
	}

	private String[] removeInstanceFromCmdParameters(String[] parameters)
	{
		// Drops the first element; callers pass only arrays with at least one entry.
		String[] params = new String[parameters.length - 1];
		for(int i=1; i<parameters.length; i++)
		{
			params[i-1] = parameters[i];
		}
		return params;
	}

	/**
	 * param can be null
	 */
	private boolean isInstanceCommand(String param)
	{
		// A case-insensitive prefix test, so "instance:7" counts as an instance command.
		if(param == null)
		{
			return false;
		}

		return param.toUpperCase().startsWith("INSTANCE");
	}

	private Integer getParticipantIdForInstance(String instance, IEndpoint ep)
	{
		Integer participant_id = null;

		// The name is tried first, then the text as a number, so "12" becomes 12 only if no
		// participant is named "12". The id must exist and have a source node here.
		participant_id = participant_cfg_mgr.getParticipantId(instance);
		if(participant_id == null)
		{
			//name lookup failed, try to interpret instance as id
			try
			{
				participant_id = Integer.valueOf(instance);
			}
			catch(NumberFormatException nfe)
			{
				ep.send ("Unknown Participant: " + instance);
				return null;
			}
		}

		if(participant_cfg_mgr.doesParticipantExist(participant_id) == false)
		{
			ep.send ("Unknown Participant with ID: " + participant_id);
			return null;
		}

		if(participants_to_source_nodes.containsKey(participant_id) == false)
		{
			ep.send (
				app_context.getName() +
				" has no participant instance configured for participant with ID " +
				participant_id +
				".");
			return null;
		}
		return participant_id;
	}

	/**
	 * Returns the text after the ':' of an INSTANCE:<name/id> parameter, or null if none is given.
	 */
	private String getInstanceFromCommand(String param, IEndpoint ep)
	{
		// "INSTANCE:BankA" gives "BankA"; "INSTANCE:" and text without a colon get an error reply
		// and null.
		int index = param.indexOf(':');
		if(index > 0)
		{
			String instance = param.substring(index+1);
			if(instance.length() == 0)
			{
				ep.send ("A participant name must be specified in the format INSTANCE:<participant_name/participant_id>.");
				return null;
			}
			return instance;
		}
		else
		{
			ep.send ("A participant name must be specified in the format INSTANCE:<participant_name/participant_id>.");
			return null;
		}
	}

	private void processTraceInstanceAllCommand(String operation, Integer participant_id, IEndpoint ep) throws Exception
	{
		CollatedEndpoint collated_ep = new CollatedEndpoint(ep);
		singleThreadApp();		//make sure we are single threaded

		if(operation.equalsIgnoreCase("ON"))
		{
			// Entities of this participant are traced as waitForPosEntity binds them.
			trace_instances.add(participant_id);
			integration_driver_manager.enablePipelineTracing(participant_id);
			collated_ep.send("Instance: OK");
		}
		else if(operation.equalsIgnoreCase("OFF"))
		{
			//turn off tracing on all entities of this participant
			SnapshotIterator iterator = new SnapshotIterator(trace_entities);
			while(iterator.hasNext())
			{
				PosEntityId pos_entity_id = (PosEntityId)iterator.next();
				Integer pos_entity_participant_id = null;
				// Plain PosEntityIds carry no participant, so equals against null never matches
				// them.
				if(pos_entity_id instanceof ParticipantPosEntityId)
				{
					pos_entity_participant_id = ((ParticipantPosEntityId)pos_entity_id).getParticipantId();
				}
				if(participant_id.equals(pos_entity_participant_id))
				{
					stopTerminalTrace(pos_entity_id, ep);
				}
			}
			trace_instances.remove(participant_id);
			integration_driver_manager.disablePipelineTracing(participant_id);
			collated_ep.send("Instance: OK");
		}
		else if(operation.equalsIgnoreCase("CLEAR"))
		{
			String participant_name = participant_cfg_mgr.getParticipantName(participant_id);

			// Trace directories are deleted first; entries leave the trace set only while tracing
			// is on for this instance or globally.
			cleanParticipantTerminalTraces(participant_name, collated_ep);

			if(trace_instances.contains(participant_id) || trace_all)
			{
				SnapshotIterator iterator = new SnapshotIterator(trace_entities);
				while(iterator.hasNext())
				{
					PosEntityId pos_entity_id = (PosEntityId)iterator.next();
					Integer pos_entity_participant_id = null;
					if(pos_entity_id instanceof ParticipantPosEntityId)
					{
						pos_entity_participant_id = ((ParticipantPosEntityId)pos_entity_id).getParticipantId();
					}
					if(participant_id.equals(pos_entity_participant_id))
					{
						trace_entities.remove(pos_entity_id);
					}
				}
			}
			collated_ep.send("Instance: " + participant_name + " entity traces cleared.");
		}
		else if(operation.equalsIgnoreCase("NEW"))
		{
			SnapshotIterator iterator = new SnapshotIterator(trace_entities);
			while(iterator.hasNext())
			{
				PosEntityId pos_entity_id = (PosEntityId)iterator.next();
				Integer pos_entity_participant_id = null;
				if(pos_entity_id instanceof ParticipantPosEntityId)
				{
					pos_entity_participant_id = ((ParticipantPosEntityId)pos_entity_id).getParticipantId();
				}
				if(participant_id.equals(pos_entity_participant_id))
				{
					startNewTerminalTrace(pos_entity_id, ep);
				}
			}
			collated_ep.send("Instance: OK");
		}
		else if(operation.equalsIgnoreCase("?"))
		{
			//report whether we trace this instance
			if(trace_all)
			{
				collated_ep.send ("Tracing is currently enabled for all entities.");
			}
			else
			{
				String instance_name = participant_cfg_mgr.getParticipantName(participant_id);
				if(instance_name == null)
				{
					instance_name = "Participant ID: " + participant_id;
				}

				if(trace_instances.contains(participant_id))
				{
					collated_ep.send ("Global: OFF; Instances: Tracing enabled for instance " + instance_name + ".");
				}
				else
				{
					collated_ep.send ("Global: OFF; Instances: Tracing disabled for instance " + instance_name + ".");
				}
			}
		}
		else
		{
			collated_ep.send ("Unknown parameter");
		}

		ep.send(collated_ep.getCollatedData());
	}

	private void processTraceIntegrationCommand(String[] params, IEndpoint ep) throws Exception
	{
		integration_driver_manager.processTraceIntegrationCommand(params, ep, new PosEntityProcessorIntegrationEnvironment(this));
	}

	private void processTraceTerminalCommand(String param, PosEntityId pos_entity_id, IEndpoint ep) throws Exception
	{
		newPosEntity();
		// Tracing applies only to terminals that bind; an unknown one gets an error reply.
		if(initPosEntity(pos_entity_id) == false)
		{
			ep.send ("Unknown entity '" + pos_entity_id + "'");
			return;
		}

		try
		{
			if(param.equalsIgnoreCase("ON"))
			{
				startTerminalTrace(pos_entity_id, ep);
				ep.send("OK");
			}
			else if(param.equalsIgnoreCase("OFF"))
			{
				// A single entity cannot be switched off while everything is being traced.
				if(trace_all)
				{
					ep.send("ERROR\nTracing is currently enabled for all entities.");
				}
				else
				{
					stopTerminalTrace(pos_entity_id, ep);
					ep.send("OK");
				}
			}
			else if(param.equalsIgnoreCase("CLEAR"))
			{
				clearTerminalTrace(pos_entity_id, ep);
				ep.send("OK");
			}
			else if(param.equalsIgnoreCase("NEW"))
			{
				startNewTerminalTrace(pos_entity_id, ep);
				ep.send("OK");
			}
			else if(param.equalsIgnoreCase("?"))
			{
				//test if we will trace this entity
				if(trace_all)
				{
					ep.send ("Tracing is currently enabled for all entities.");
				}
				else if(trace_entities.contains(pos_entity_id))
				{
					ep.send ("ON");
				}
				else
				{
					ep.send ("OFF");
				}
			}
			else
			{
				ep.send ("UNKNOWN PARAMETER");
			}
		}
		finally
		{
			//commit the state of the current PosEntity
			current_pos_entity.commit(current_source_node_info);
			current_pos_entity_committed = true;
		}
	}

	private final void processTraceAppCommand(String trace_switch, IEndpoint ep) throws Exception
	{
		CollatedEndpoint collated_ep = new CollatedEndpoint(ep);

		// ON and OFF change trace_app; CLEAR and NEW only record their events.
		if(trace_switch.equalsIgnoreCase("ON"))
		{
			//record an event to announce the application is turning trace on
			EventRecorder.recordEvent(new TraceOnCommandReceived(
					new AContext[]{new EndpointContext(ep), app_context},
					new String[]{"TRACE_" + App.getName() + "_ON"}));
			trace_app = true;
			collated_ep.send ("Application: OK;");
		}
		else if(trace_switch.equalsIgnoreCase("OFF"))
		{
			//record an event to announce the application is turning trace off
			EventRecorder.recordEvent(new TraceOffCommandReceived(
					new AContext[]{new EndpointContext(ep), app_context},
					new String[]{"TRACE_" + App.getName() + "_OFF"}));
			trace_app = false;
			collated_ep.send ("Application: OK;");
		}
		else if(trace_switch.equalsIgnoreCase("CLEAR"))
		{
			//record an event to announce the application is clearing all the traces
			EventRecorder.recordEvent(new TraceClearCommandReceived(
					new AContext[]{new EndpointContext(ep), app_context},
					new String[]{"TRACE_" + App.getName() + "_CLEAR"}));
			collated_ep.send ("Application: OK;");
		}
		else if(trace_switch.equalsIgnoreCase("NEW"))
		{
			//record an event to announce the application is starting a new trace
			EventRecorder.recordEvent(new TraceNewCommandReceived(
					new AContext[]{new EndpointContext(ep), app_context},
					new String[]{"TRACE_" + App.getName() + "_NEW"}));
			collated_ep.send ("Application: OK;");
		}
		else if(trace_switch.equalsIgnoreCase("?"))
		{
			collated_ep.send ("Application: " + ((trace_app) ? "ON" : "OFF") + ";");
		}
		else
		{
			collated_ep.send("UNKNOWN PARAMETER");
			return;
		}

		// The same switch goes on to the HSM trace, and its output joins this reply.
		collated_ep.send("HSM: ");
		CryptoManager.processTraceCommand(trace_switch, collated_ep);
		collated_ep.send(";");
		ep.send(collated_ep.getCollatedData());
	}

	private final void processTraceAllCommand(String trace_switch, IEndpoint ep) throws Exception
	{
		CollatedEndpoint collated_ep = new CollatedEndpoint(ep);

		singleThreadApp();		//make sure we are single threaded

		// Application and HSM trace follow the global switch and reply into the same collated
		// endpoint.
		processTraceAppCommand(trace_switch, collated_ep);

		if(trace_switch.equalsIgnoreCase("ON"))
		{
			trace_all = true;
			integration_driver_manager.enablePipelineTracing();
			collated_ep.send ("Global: OK;");
		}
		else if(trace_switch.equalsIgnoreCase("OFF"))
		{
			trace_all = false;
			integration_driver_manager.disablePipelineTracing();
			// A snapshot is walked because stopTerminalTrace removes entries from the set.
			SnapshotIterator iterator = new SnapshotIterator(trace_entities);
			while(iterator.hasNext())
			{
				PosEntityId pos_entity_id = (PosEntityId)iterator.next();
				stopTerminalTrace(pos_entity_id, ep);
			}
			trace_instances.clear();	// this also disables tracing for all instances.
			collated_ep.send ("Global: OK;");
		}
		else if(trace_switch.equalsIgnoreCase("CLEAR"))
		{
			int nr_terminals = 0;
			// Multi-tenant nodes keep traces under per-participant directories, so a different
			// tree is cleared.
			if (SystemProperties.isMultiTenantEnvironment())
			{
				nr_terminals = cleanAllExistingParticipantTerminalTraces(ep);
			}
			else
			{
				nr_terminals = cleanAllExistingTerminalTraces(ep);
			}
			trace_entities.clear();
			if(nr_terminals == 0)
			{
				collated_ep.send ("Global: No entity traces cleared.;");
			}
			else
			{
				collated_ep.send ("Global: " + nr_terminals + " entity traces cleared.;");
			}
		}
		else if(trace_switch.equalsIgnoreCase("NEW"))
		{
			SnapshotIterator iterator = new SnapshotIterator(trace_entities);
			while(iterator.hasNext())
			{
				PosEntityId pos_entity_id = (PosEntityId)iterator.next();
				startNewTerminalTrace(pos_entity_id, ep);
			}
			collated_ep.send ("Global: OK;");
		}
		else if(trace_switch.equalsIgnoreCase("?"))
		{
			//report what is being traced
			if(trace_all)
			{
				collated_ep.send ("Global: ON;");
			}
			else if(trace_entities.isEmpty() == false)
			{
				// Lists each traced entity in quotes, separated by commas.
				StringBuilder str = new StringBuilder();
				String separator = "";
				for(PosEntityId trace_entity : trace_entities)
				{
					str.append(separator).append("'" + trace_entity + "'");
					separator = ", ";
				}
				collated_ep.send ("Global: OFF;Entities: Tracing enabled for entities: " + str + ".;");
			}
			else
			{
				collated_ep.send ("Global: OFF;Entities: Tracing not enabled for any specific entities.;");
			}
		}
		else
		{
			collated_ep.send("UNKNOWN PARAMETER");
		}

		ep.send(collated_ep.getCollatedData());
	}

	private final void processAASfwdCommand(String[] parm, IEndpoint ep) throws Exception
	{
		// Exactly one parameter: START, STOP, STATUS or "?".
		if(parm == null || parm.length != 1)
		{
			ep.send("Invalid number of parameters.");
		}
		else
		{
			if(active_link == null)
			{
				ep.send("Application is not configured for active/active.");
				return;
			}

			if(parm[0].equalsIgnoreCase("START"))
			{
				active_link.startQueues();
				ep.send("OK");
			}
			else if(parm[0].equalsIgnoreCase("STOP"))
			{
				active_link.stopQueues();
				ep.send("OK");
			}
			else if(parm[0].equalsIgnoreCase("STATUS"))
			{
				ep.send(active_link.getQueuesStatus());
			}
			else if(parm[0].equals("?"))
			{
				ep.send(active_link.isQueuesStopped());
			}
			else
			{
				ep.send("Invalid parameters.");
			}
		}
	}

	/**
	 * Resubmit messages based on a comma separated list of msg_nr values
	 */
	private final void processAASfwdResubmitCommand(String[] parm, IEndpoint ep) throws Exception
	{
		if(parm == null || parm.length != 1)
		{
			ep.send("Invalid number of parameters.");
		}
		else
		{
			if(active_link == null)
			{
				ep.send("Application is not configured for active/active.");
				return;
			}

			// Example "12,x,15": 12 and 15 are each resubmitted or reported as failed, while "x"
			// fails the numeric check.
			String[] msg_nr_list = Pack.split(parm[0], ',');
			String responses = "";

			for(int i = 0; i < msg_nr_list.length; i++)
			{
				String msg_nr = msg_nr_list[i];
				if(Validator.isValidN(msg_nr) == false)
				{
					responses += "\nInvalid msg_nr '" + msg_nr + "'.\n";
				}
				else
				{
					if(active_link.resubmitMessage(Long.parseLong(msg_nr)))
					{
						responses += "\nMessage " + msg_nr + " resubmitted.\n";
					}
					else
					{
						responses += "\nMessage " + msg_nr + " failed to resubmit.\n";
					}
				}
			}

			ep.send(responses);
		}
	}

	/**
	 * Abort messages based on a comma separated list of message numbers
	 */
	private final void processAASfwdAbortCommand(String[] parm, IEndpoint ep) throws Exception
	{
		if(parm == null || parm.length != 1)
		{
			ep.send("Invalid number of parameters.");
		}
		else
		{
			if(active_link == null)
			{
				ep.send("Application is not configured for active/active.");
				return;
			}

			// Same parsing as the resubmit command, with abort results.
			String[] msg_nr_list = Pack.split(parm[0], ',');
			String responses = "";

			for(int i = 0; i < msg_nr_list.length; i++)
			{
				String msg_nr = msg_nr_list[i];
				if(Validator.isValidN(msg_nr) == false)
				{
					responses += "\nInvalid tran_nr '" + msg_nr + "'.\n";
				}
				else
				{
					if(active_link.abortMessage(Long.parseLong(msg_nr)))
					{
						responses += "\nMessage " + msg_nr + " aborted.\n";
					}
					else
					{
						responses += "\nMessage " + msg_nr + " failed to abort.\n";
					}
				}
			}

			ep.send(responses);
		}
	}

	private final void processVersionCommand(IEndpoint ep) throws Exception
	{
		// The argument asks for the full version string; null gives a placeholder reply.
		String global_version = AVersion.getGlobalVersionString(true);
		if(global_version == null)
		{
			ep.send("<NO VERSION INFORMATION AVAILABLE>");
		}
		else
		{
			ep.send(global_version);
		}
	}

	private final void processUserEvent(PosEntityEvent event) throws Exception
	{
		//find out who the event is from and initialize the source node info
		initSourceNodeInfo(event.getParticipantId());

		newPosEntity();

		// A user event must name a known entity; anything else fails.
		if(initPosEntity(event.getPosEntityIdObject()) == false)
		{
			throw new XSoftwareFailure("PosEntityProcessor could not be initialize on a user event");
		}

		//record the user event
		recordEvent(new NodePosEntityUserEvent(new Object[]{event}));

		Action action = current_pos_entity.processUserEvent(current_source_node_info, event.getObject());
		PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);

		//If a pipeline has been configured, translate the action before it is performed
		if(integration_driver_manager.hasPipeline(pep_int_env))
		{
			ActionTranslator translator = new ActionTranslator(pep_int_env);
			action = translator.translateAction(action, false);
		}
		performAction(action);
	}

	private final void processIntegrationUserEvent(IntegrationEvent event) throws Exception
	{
		// A driver instance exists before the pipeline runs, but nothing is bound yet.
		newPosEntity();

		PosEntityProcessorIntegrationEnvironment pep_int_env = event.getPEPIntegrationEnv();
		initSourceNodeInfo(pep_int_env.getParticipantId());

		Action action = integration_driver_manager.processUserEvent(event, pep_int_env);

		boolean processed_by_pipeline = integration_driver_manager.wasEventProcessedByPipeline(action);

		// Events the pipeline did not process lead to nothing further.
		if(processed_by_pipeline)
		{
			Vector messages_to_remote = null;
			Vector messages_to_tranmgr = null;

			if(action != null)
			{
				messages_to_remote = action.getMsgToRemote();
				messages_to_tranmgr = action.getMsgToTranmgr();
			}

			//If there are no messages for the remote but there are messages for the
			//transaction manager, use the first of those to initialize the POS entity.
			if ((messages_to_remote == null || messages_to_remote.size() == 0)
					&& messages_to_tranmgr != null && messages_to_tranmgr.size() > 0)
			{
				// A pipeline that produced only a tranmgr message for T001 binds T001 here; the
				// environment is then rebuilt for the bound entity.
				Iso8583Post first_msg_to_tranmgr = (Iso8583Post)messages_to_tranmgr.firstElement();
				initPosEntity(first_msg_to_tranmgr);
				pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);
			}

			ActionTranslator translator = new ActionTranslator(pep_int_env);
			action = translator.translateAction(action, true);

			if(action != null)
			{
				performAction(action);
			}
		}
	}

	private void processActiveActivePartnerConnected() throws Exception
	{
		//Process the partner connection for the default instance (null) and each participant instance
		Set<Integer> pep_instances = new HashSet<Integer>();
		pep_instances.add(null);
		pep_instances.addAll(participants_to_source_nodes.keySet());

		newPosEntity();

		PosEntityProcessorIntegrationEnvironment pep_int_env = null;

		for(Integer instance: pep_instances)
		{
			initSourceNodeInfo(instance);

			Action action = null;
			// In multi-tenant mode the driver is asked for every participant, otherwise only for
			// the default instance; the pipeline is asked for every instance.
			if (SystemProperties.isMultiTenantEnvironment() || instance == null)
			{
				action = current_pos_entity.processActiveActivePartnerConnected(current_source_node_info);
			}

			pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);
			Action pipeline_action = integration_driver_manager.processActiveActivePartnerConnected(pep_int_env);

			if (integration_driver_manager.hasPipeline(pep_int_env))
			{
				ActionTranslator translator = new ActionTranslator(pep_int_env);
				action = translator.translateAction(action, false);
			}

			if (integration_driver_manager.wasEventProcessedByPipeline(pipeline_action))
			{
				ActionTranslator translator = new ActionTranslator(pep_int_env);
				pipeline_action = translator.translateAction(pipeline_action, true);
				action = IntegrationDriverManager.mergeActions(action, pipeline_action);
			}

			// The same driver instance serves every iteration, and performAction commits it each
			// time.
			performAction(action);
		}
	}

	/**
	 *  Handles when the active/active partner disconnects.
	 */
	private void processActiveActivePartnerDisconnected() throws Exception
	{
		//== Get the instances to process.  We use the Set to combine duplicate participant IDs. ==//
		HashSet<Integer> pep_instances = new HashSet<Integer>();
		pep_instances.add(null); // the default source node
		pep_instances.addAll(participants_to_source_nodes.keySet());
		newPosEntity();

		PosEntityProcessorIntegrationEnvironment pep_int_env = null;

		for (Integer instance : pep_instances)
		{
			initSourceNodeInfo(instance);

			Action action = null;

			//== The entity is called for each participant in a multi-tenant environment.  Otherwise ==//
			//== it is only called once, for the default source node.                                ==//
			if (SystemProperties.isMultiTenantEnvironment() || instance == null)
			{
				action = current_pos_entity.processActiveActivePartnerDisconnected(current_source_node_info);
			}

			pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);
			Action pipeline_action = integration_driver_manager.processActiveActivePartnerDisconnected(pep_int_env);

			//== If a pipeline exists, translate the entity's action ==//
			if (integration_driver_manager.hasPipeline(pep_int_env))
			{
				ActionTranslator translator = new ActionTranslator(pep_int_env);
				action = translator.translateAction(action, false);
			}

			if (integration_driver_manager.wasEventProcessedByPipeline(pipeline_action))
			{
				ActionTranslator translator = new ActionTranslator(pep_int_env);
				pipeline_action = translator.translateAction(pipeline_action, true);
				action = IntegrationDriverManager.mergeActions(action, pipeline_action);
			}

			performAction(action);

		}//-- for --//

	}//-- processActiveActivePartnerDisconnected --//

	/**
	 *  Processes an online request from the active/active partner.
	 */
	private void processActiveActiveOnlineMsgFromPartner(ActiveLinkEvent.OnlineRequestMessage event) throws Exception
	{
		byte[] sdk_aa_msg_data = event.getLinkMessageData();
		ActiveActiveMessage sdk_aa_msg = event.getLinkMessage();
		// Binds the entity named by the partner's message and sets the source node from the
		// participant it carries.
		ActiveActiveMessage aa_msg = newPosEntityAndActiveActiveMessage(sdk_aa_msg_data, sdk_aa_msg);

		Action action = current_pos_entity.processActiveActiveOnlineMsgFromPartner(current_source_node_info, aa_msg);

		PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);

		//== notify the drivers of this event ==//
		Action pipeline_action = integration_driver_manager.processActiveActiveOnlineMsgFromPartner(
															pep_int_env,
															sdk_aa_msg_data,
															sdk_aa_msg,
															current_pos_entity_id.getId());

		//== if a pipeline exists, translate the entity's action ==//
		if (integration_driver_manager.hasPipeline(pep_int_env))
		{
			ActionTranslator translator = new ActionTranslator(pep_int_env);
			action = translator.translateAction(action, false);
		}

		//== if event was processed by the pipeline, merge actions ==//
		if (integration_driver_manager.wasEventProcessedByPipeline(pipeline_action))
		{
			ActionTranslator translator = new ActionTranslator(pep_int_env);
			pipeline_action = translator.translateAction(pipeline_action, true);
			action = IntegrationDriverManager.mergeActions(action, pipeline_action);
		}

		// A null action from both driver and pipeline fails with
		// XNodeUnsupportedMsgFromActiveActivePartner.
		if (action != null)
			performAction(action);
		else
			throw new XNodeUnsupportedMsgFromActiveActivePartner();

	}//-- processActiveActiveOnlineMsgFromPartner --//

	/**
	 *  Processes an online response from the active/active partner.
	 */
	private void processActiveActiveOnlineRspFromPartner(ActiveLinkEvent.OnlineResponseMessage event) throws Exception
	{
		byte[] sdk_aa_msg_data = event.getLinkMessageData();
		ActiveActiveMessage sdk_aa_msg = event.getLinkMessage();
		// Same flow as for a request, but the driver's response handler is called.
		ActiveActiveMessage aa_msg = newPosEntityAndActiveActiveMessage(sdk_aa_msg_data, sdk_aa_msg);

		Action action = current_pos_entity.processActiveActiveOnlineRspFromPartner(current_source_node_info, aa_msg);

		PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);

		//== notify the drivers of this event ==//
		Action pipeline_action = integration_driver_manager.processActiveActiveOnlineRspFromPartner(
															pep_int_env,
															sdk_aa_msg_data,
															sdk_aa_msg,
															current_pos_entity_id.getId());

		//== if a pipeline exists, translate the entity's action ==//
		if (integration_driver_manager.hasPipeline(pep_int_env))
		{
			ActionTranslator translator = new ActionTranslator(pep_int_env);
			action = translator.translateAction(action, false);
		}

		//== if event was processed by the pipeline, merge actions ==//
		if (integration_driver_manager.wasEventProcessedByPipeline(pipeline_action))
		{
			ActionTranslator translator = new ActionTranslator(pep_int_env);
			pipeline_action = translator.translateAction(pipeline_action, true);
			action = IntegrationDriverManager.mergeActions(action, pipeline_action);
		}

		if (action != null)
			performAction(action);
		else
			throw new XNodeUnsupportedMsgFromActiveActivePartner();

	}//-- processActiveActiveOnlineRspFromPartner --//

	/**
	 *  This method is called when a request message timed out when forwarding it to the active/active
	 *  partner.
	 */
	private void processActiveActiveOnlineMsgToPartnerTimeout(ActiveLinkEvent.OnlineRequestTimeout event) throws Exception
	{
		byte[] orig_aa_msg_data = event.getOriginalMessageData();
		ActiveActiveMessage orig_aa_msg = event.getOriginalMessage();
		// The original outgoing message is rebuilt and its entity bound again so the driver can
		// react to the timeout.
		ActiveActiveMessage aa_msg = newPosEntityAndActiveActiveMessage(orig_aa_msg_data, orig_aa_msg);

		Action action = current_pos_entity.processActiveActiveOnlineMsgToPartnerTimeout(current_source_node_info, aa_msg);

		PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);

		//== notify the drivers of this event ==//
		Action pipeline_action = integration_driver_manager.processActiveActiveOnlineMsgToPartnerTimeout(
															pep_int_env,
															orig_aa_msg_data,
															orig_aa_msg,
															current_pos_entity_id.getId());

		//== if a pipeline exists, translate the entity's action ==//
		if (integration_driver_manager.hasPipeline(pep_int_env))
		{
			ActionTranslator translator = new ActionTranslator(pep_int_env);
			action = translator.translateAction(action, false);
		}

		//== if event was processed by the pipeline, merge actions ==//
		if (integration_driver_manager.wasEventProcessedByPipeline(pipeline_action))
		{
			ActionTranslator translator = new ActionTranslator(pep_int_env);
			pipeline_action = translator.translateAction(pipeline_action, true);
			action = IntegrationDriverManager.mergeActions(action, pipeline_action);
		}

		// A null action here fails with XNodeUnsupportedOnlineTimeoutToActiveActivePartner.
		if (action != null)
			performAction(action);
		else
			throw new XNodeUnsupportedOnlineTimeoutToActiveActivePartner();

	}//-- processActiveActiveOnlineMsgToPartnerTimeout --//

	/**
	 *  Processes an store-and-forward (SAF) request from the active/active partner.
	 */
	private void processActiveActiveSafMsgFromPartner(ActiveLinkEvent.StoreAndForwardMessage event) throws Exception
	{
		byte[] sdk_aa_msg_data = event.getLinkMessageData();
		ActiveActiveMessage sdk_aa_msg = event.getLinkMessage();
		// The acknowledgement to the partner is sent by processEvent only after this returns
		// without throwing.
		ActiveActiveMessage aa_msg = newPosEntityAndActiveActiveMessage(sdk_aa_msg_data, sdk_aa_msg);

		Action action = current_pos_entity.processActiveActiveSafMsgFromPartner(current_source_node_info, aa_msg);

		PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);

		//== notify the drivers of this event ==//
		Action pipeline_action = integration_driver_manager.processActiveActiveSafMsgFromPartner(
															pep_int_env,
															sdk_aa_msg_data,
															sdk_aa_msg,
															current_pos_entity_id.getId());

		//== if a pipeline exists, translate the entity's action ==//
		if (integration_driver_manager.hasPipeline(pep_int_env))
		{
			ActionTranslator translator = new ActionTranslator(pep_int_env);
			action = translator.translateAction(action, false);
		}

		//== if event was processed by the pipeline, merge actions ==//
		if (integration_driver_manager.wasEventProcessedByPipeline(pipeline_action))
		{
			ActionTranslator translator = new ActionTranslator(pep_int_env);
			pipeline_action = translator.translateAction(pipeline_action, true);
			action = IntegrationDriverManager.mergeActions(action, pipeline_action);
		}

		if (action != null)
			performAction(action);
		else
			throw new XNodeUnsupportedMsgFromActiveActivePartner();

	}//-- processActiveActiveSafMsgFromPartner --//

	/**
	 *  Processes an store-and-forward (SAF) response from the active/active partner.
	 */
	private void processActiveActiveSafRspFromPartner(ActiveLinkEvent.StoreAndForwardResponse event) throws Exception
	{
		byte[] sdk_aa_msg_data = event.getLinkMessageData();
		ActiveActiveMessage sdk_aa_msg = event.getLinkMessage();
		// Store-and-forward responses follow the same bind, translate and merge steps.
		ActiveActiveMessage aa_msg = newPosEntityAndActiveActiveMessage(sdk_aa_msg_data, sdk_aa_msg);

		Action action = current_pos_entity.processActiveActiveSafRspFromPartner(current_source_node_info, aa_msg);

		PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);

		//== notify the drivers of this event ==//
		Action pipeline_action = integration_driver_manager.processActiveActiveSafRspFromPartner(
															pep_int_env,
															sdk_aa_msg_data,
															sdk_aa_msg,
															current_pos_entity_id.getId());

		//== if a pipeline exists, translate the entity's action ==//
		if (integration_driver_manager.hasPipeline(pep_int_env))
		{
			ActionTranslator translator = new ActionTranslator(pep_int_env);
			action = translator.translateAction(action, false);
		}

		//== if event was processed by the pipeline, merge actions ==//
		if (integration_driver_manager.wasEventProcessedByPipeline(pipeline_action))
		{
			ActionTranslator translator = new ActionTranslator(pep_int_env);
			pipeline_action = translator.translateAction(pipeline_action, true);
			action = IntegrationDriverManager.mergeActions(action, pipeline_action);
		}

		if (action != null)
			performAction(action);
		else
			throw new XNodeUnsupportedMsgFromActiveActivePartner();

	}//-- processActiveActiveSafRspFromPartner --//

	/**
	 *  This method is called when a store-and-forward message is aborted when forwarding 
	 *  it to the active/active partner.
	 */
	private void processActiveActiveSafMsgToPartnerAbort(ActiveLinkEvent.StoreAndForwardMessageAborted event) throws Exception
	{
		byte[] orig_aa_msg_data = event.getOriginalMessageData();
		ActiveActiveMessage orig_aa_msg = event.getOriginalMessage();
		// The aborted message is rebuilt and its entity bound; a null action fails with
		// XNodeUnsupportedSafAbortToActiveActivePartner.
		ActiveActiveMessage aa_msg = newPosEntityAndActiveActiveMessage(orig_aa_msg_data, orig_aa_msg);

		Action action = current_pos_entity.processActiveActiveSafMsgToPartnerAbort(current_source_node_info, aa_msg);

		PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);

		//== notify the drivers of this event ==//
		Action pipeline_action = integration_driver_manager.processActiveActiveSafMsgToPartnerAbort(
															pep_int_env,
															orig_aa_msg_data,
															orig_aa_msg,
															current_pos_entity_id.getId());

		//== if a pipeline exists, translate the entity's action ==//
		if (integration_driver_manager.hasPipeline(pep_int_env))
		{
			ActionTranslator translator = new ActionTranslator(pep_int_env);
			action = translator.translateAction(action, false);
		}

		//== if event was processed by the pipeline, merge actions ==//
		if (integration_driver_manager.wasEventProcessedByPipeline(pipeline_action))
		{
			ActionTranslator translator = new ActionTranslator(pep_int_env);
			pipeline_action = translator.translateAction(pipeline_action, true);
			action = IntegrationDriverManager.mergeActions(action, pipeline_action);
		}

		if (action != null)
			performAction(action);
		else
			throw new XNodeUnsupportedSafAbortToActiveActivePartner();

	}//-- processActiveActiveSafMsgToPartnerAbort --//

	/**
	 *  Tells the entity to process an event when the active/active partner is not 
	 *  connected to receive a message.  Only store-and-forward messages to the 
	 *  partner may be returned in the resulting action.
	 */
	private void processActiveActivePartnerNotConnectedEvent(ActiveActivePartnerNotConnectedEvent event) throws Exception
	{
		//== Get the message that was to be sent and then get the ==//
		//== action from a new POS Entity.                         ==//
		ActiveActiveMessage orig_aa_msg = event.getMessage();
		// The original message is serialized again so it can go through the same conversion as
		// received link messages.
		byte[] orig_aa_msg_data = orig_aa_msg.toMsg();
		ActiveActiveMessage aa_msg = newPosEntityAndActiveActiveMessage(orig_aa_msg_data, orig_aa_msg);

		Action action = current_pos_entity.handleActiveActiveFailureSendingOnlineMsgToPartner(current_source_node_info, aa_msg);
        
        PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);

        //== notify the drivers of this event ==//
		Action pipeline_action = integration_driver_manager.handleActiveActiveFailureSendingOnlineMsgToPartner(
															pep_int_env,
															orig_aa_msg_data,
															orig_aa_msg,
															current_pos_entity_id.getId());

		//== if a pipeline exists, translate the entity's action ==//
		if (integration_driver_manager.hasPipeline(pep_int_env))
		{
			ActionTranslator translator = new ActionTranslator(pep_int_env);
			action = translator.translateAction(action, false);
		}

		//== if event was processed by the pipeline, merge actions ==//
		if (integration_driver_manager.wasEventProcessedByPipeline(pipeline_action))
		{
			ActionTranslator translator = new ActionTranslator(pep_int_env);
			pipeline_action = translator.translateAction(pipeline_action, true);
			action = IntegrationDriverManager.mergeActions(action, pipeline_action);
		}

		//== Check that every message to the partner is a store-and-forward ==//
		//== message (which is allowed to be sent).                        ==//
		if (action != null)
		{
			Vector aa_msgs = action.getMsgToActiveActivePartner();

			if (aa_msgs != null)
			{
				for (Object aa_msg_obj : aa_msgs)
				{
					ActiveActiveMessage cur_aa_msg = (ActiveActiveMessage)aa_msg_obj;

					// Only store-and-forward messages to the partner may come back, since the
					// partner cannot be reached online.
					if (cur_aa_msg.isStoreAndForwardMessage() == false)
					{
						throw new XSoftwareFailure("PosEntityProcessor does not process online messages to the active/active partner returned by the APosEntity.handleActiveActiveFailureSendingOnlineMsgToPartner(APosEntityEnvironment, ActiveActiveMessage) method.");
					}
				}
			}

			performAction(action);
		}
		else
		{
			// A null action is recorded as a partner-not-connected event.
			recordEvent(new XNodeActiveActivePartnerNotConnected());
		}

	}//-- processActiveActivePartnerNotConnectedEvent --//

	private final void sendToPosEntity(IMessage msg, byte[] msg_data)
	{	
		PosEntityId pos_entity_id = createPosEntityId(current_pos_entity.getId(current_source_node_info), current_source_node_info.getParticipantId());
		IEndpoint endpoint = getEndpoint(pos_entity_id);
		
		//-- Queue the event if the endpoint is not available --//
		if (endpoint == null)
		{
			// With no endpoint, the message is queued as NoEndpointForPosEntityEvent, which
			// processNoEndpointForPosEntityEvent later hands to the driver.
			getQueue().append(new NoEndpointForPosEntityEvent(current_pos_entity.getId(current_source_node_info), current_source_node_info.getParticipantId(), msg));
			return;
		}

		if (msg instanceof IAdvancedTraceableMessage)
		{
			IAdvancedTraceableMessage traceable_msg = (IAdvancedTraceableMessage)msg;
			NodeMessageToRemote event_record = new NodeMessageToRemote(new AContext[] { new EndpointContext(endpoint) }, new Object[] { msg, "online delivery" });
			event_record.setData(traceable_msg.getBinaryEventData());
			recordEvent(event_record);
		}
		else
		{
			byte[] binary_data;
			if (msg instanceof ITraceableMessage)
			{
				binary_data = ((ITraceableMessage)msg).getBinaryData();
			}
			else
			{
				binary_data = msg_data;
			}
			recordEvent(new NodeMessageToRemote(new AContext[] { new EndpointContext(endpoint) }, new Object[] { msg, "online delivery" }, binary_data));
		}
		
		//-- Send the message --//
		getPerfMonInstanceProxy(current_source_node_info).updateRemoteDispatchRate();
		// The message is traced and counted before the bytes go out on the current endpoint.
		endpoint.send(msg_data);
		
	} //-- sendToPosEntity --//

	protected void sendToTranmgr(Iso8583Post post8583, byte[] post8583_data) throws XBelvidor
	{
		// Falls back to the default node when no node is selected.
		SourceNodeInfo source_node_info = current_source_node_info;
		if (source_node_info == null)
		{
			source_node_info = default_source_node;
		}
		
		//-- Deliver the message --//
		if (source_node_info.getTranMgrEndpoint() != null)
		{
			NodeMessageToTranmgr event_record = new NodeMessageToTranmgr(new AContext[] { new MessageContext(post8583.getMsgType()), new EndpointContext(source_node_info.getTranMgrEndpoint()), new SapContext(source_node_info.getTranMgrSap()) }, new Object[] { post8583 });
			event_record.setData(post8583.getBinaryEventData());
			recordEvent(event_record);
			
			//-- Update perf. mon. statistics --//
			getPerfMonInstanceProxy(source_node_info).updateTranMgrDispatchRate();
			
			//-- Send message --//
			source_node_info.getTranMgrEndpoint().send(post8583_data);
		}
		else
		{
			//-- Throw an exception, with the POS Entity id so we know who to send the error to --//
			throw new XNodeTranmgrUnavailable(current_pos_entity.getId(source_node_info), true, post8583_data);
			
		}
	}

	/*
	 *  Gets the perf. mon. proxy class to be used. 
	 */
	PerfMonInstanceProxy getPerfMonInstanceProxy(SourceNodeInfo source_node_info)
	{
		
		//-- Determine participant ID --//
		Integer participant_id = source_node_info.getParticipantId();
		
		//-- Find the proxy for this participant --//
		PerfMonInstanceProxy participant_perf_proxy = getPerfMonInstanceProxy(participant_id);
		return participant_perf_proxy;
		
	} //-- getPerfMonInstanceProxy --//

	/**
	 *  Sends a message to the active/active partner.
	 *
	 *  @param  aa_msg  the message to be sent
	 */
	private void sendToActiveActivePartner(ActiveActiveMessage aa_msg) throws XBelvidor
	{
		// Without an active link the message is recorded as having no partner and dropped.
		if (active_link == null)
		{
			//== no active/active link defined ==//
			EventRecorder.recordEvent(new NodeNoActiveActivePartnerForActiveActiveMessage());
			return;
		}

		//== Ensure the message is valid ==//
		validateActiveActiveMsg(aa_msg);

		Integer participant_id = current_source_node_info.getParticipantId();
		// Stamped with the current participant, which newPosEntityAndActiveActiveMessage on the
		// receiving side uses to select the source node.
		aa_msg.putParticipantId(participant_id);

		// The message is sent when the link is connected, or when it is a store-and-forward
		// request, which goes out even while disconnected. Anything else becomes a
		// partner-not-connected event.
		if (active_link.isConnected() || 
			(aa_msg.isStoreAndForwardMessage() && 
			 aa_msg.isResponseMessage() == false))
		{
			//== Send the message if the link is already connected, or if ==//
			//== the message is a store-and-forward request.               ==//

			try
			{
				if (aa_msg.isStoreAndForwardMessage() && 
					aa_msg.isResponseMessage() == false)
				{
					active_link.sendStoreAndForwardRequest(aa_msg);
				}
				else
				{
					active_link.sendOnlineRequest(aa_msg);
				}
			}
			catch (Exception e)
			{
				//== An exception occurred while trying to send the message. ==//
				String msg_nr_str = "<unknown>";
				// Field 5 serves as the message number in the error, or "<unknown>" when it is not
				// set.
				if (aa_msg.isFieldSet(5))
				{
					msg_nr_str = aa_msg.getField(5);
				}

				throw new XNodeActiveActiveMessageSendFailed(aa_msg.getMessageDesc(),
														 aa_msg.getMessageType(),
														 msg_nr_str,
														 e);
			}
		}
		else
		{
			//== Queue the event so that the POS Entity objects can be notified of the ==//
			//== fact that no active/active partner is available.                     ==//
			getQueue().append(new ActiveActivePartnerNotConnectedEvent(aa_msg));
		}

	}//-- sendToActiveActivePartner --//

	/**
	 *  Ensures the message sent to the active/active partner is valid.
	 */
	private void validateActiveActiveMsg(ActiveActiveMessage msg)
	{
		if (msg.isFieldSet(1) == false)
		{
			// This is thrown without a throws clause, so it escapes any caller that catches only
			// XBelvidor.
			throw new XSoftwareFailure("The message type (field 1) is not set in the following active/active message.  It must always be set:\n" + msg.toString());
		}
	}


	/**
	 *  Creates a string describing the mapping between endpoints and POS Entities.
	 *  This is for debugging Entity/Endpoint problems only.
	 */
	private StringBuffer constructEntityConnectionMapString(PosEntityId pos_entity_id)
	{
		// The debug dump is built only for a traced entity with debug info enabled.
		boolean is_tracing = trace_entities.contains(pos_entity_id);
		if (is_tracing && is_trace_debug_info_enabled)
		{
			IEndpoint endpoint = null;
			Enumeration e1 = null;
			Enumeration e2 = null;
			Object key = null;
			EndpointInformation info = null;
			EntityConnectionStack endpoints = null;
	
			StringBuffer sb = new StringBuffer();
			sb.append("Debug Information For Belvidor Engineers\r\n\r\n");
	
			if (endpoints_to_entity_info.isEmpty() && entities_to_endpoints.isEmpty())
			{
				sb.append("[Both maps are empty]");
				return sb;
			}
	
			//-- Too many entity IDs to write --//
			if ((max_trace_all_entities > 0) && (entities_to_endpoints.size() > max_trace_all_entities))
			{
				// Example: a limit of 100 with 150 entities skips the dump; a limit of 0 or less
				// never skips.
				sb.append("[Skipping map contents; too many entries]");
				return sb;
			}
	
			//-- Enumerate snapshots, to avoid concurrent modification --//
			e1 = new SnapshotEnumerator(endpoints_to_entity_info, true);
			e2 = new SnapshotEnumerator(entities_to_endpoints, true);
	
			//-- Map endpoints to entity Ids --//
			sb.append("[Endpoints to Entities Map]\r\n");
			while (e1.hasMoreElements())
			{
				key = e1.nextElement();
	
				//-- Get hold of the endpoint and ID information --//
				endpoint = (IEndpoint)key;
				info = endpoints_to_entity_info.get(key);
				if (info == null)
					continue;
	
				sb.append("Address=" + endpoint.getRemoteAddress() + "; Endpoint=" + endpoint + " : " + info + "\r\n");
			}
	
			//-- Map entity Ids to endpoints --//
			sb.append("[Entities to Endpoints Map]\r\n");
			while (e2.hasMoreElements())
			{
				//-- Display entity ID --//
				key = e2.nextElement();
				endpoints = entities_to_endpoints.get(key);
				if (endpoints == null)
					continue;
				sb.append("Entity=" + key + " : Current Address=" + endpoints.getCurrentEndpoint().getRemoteAddress() + "\r\n");
	
				//-- Display endpoints --//
				sb.append("   " + endpoints.size() + " Endpoints:\r\n");
				for (Enumeration e3 = endpoints.elements(); e3.hasMoreElements(); )
				{
					sb.append("      [" + e3.nextElement() + "]\r\n");
				}
			}
	
			return sb;
		}
		else
		{
			return new StringBuffer("[Debug information is not available]");
		}
	}//-- constructEntityConnectionMapString --//

	/**
	 *  Returns the trace file directory for this interchange.
	 */
	private String getTraceDirectory()
	{
		// Trace files live in a subdirectory named after the interchange.
		return Shell.joinPaths(SystemProperties.getTraceFileDirectory(), interchange_name);
	}

    static {
        // Assigns the same starting values as the field declarations.
        saps = new Hashtable<String, SapAndFactoryPair>();
        terminal_info_cache = new Hashtable<PosEntityId, TerminalInfo>(100);
        queue_ordering_gateway = null;
        app_context = null;
        nr_of_disconnected_source_nodes = 0;
        db_sap_active_connections = new Hashtable<String, Integer>();
    }

    /**
     * PosEntity initialization function
     */
    private boolean waitForPosEntity(PosEntityId pos_entity_id) throws Exception {
        boolean success = false;

        // A null id, from a driver that could not identify the terminal, fails binding at once.
        if (pos_entity_id == null) {
            return false;
        }

        /*
         * lookup the participant id
         */
        current_terminal_info = getTerminalInfo(pos_entity_id);
        if (current_terminal_info == null) {
            return false;
        }
        // The bound node comes from the terminal's participant and replaces the node the caller
        // selected.
        current_source_node_info = getSourceNodeInfo(current_terminal_info
                .getParticipantId());

        /*
         * Get a lock for the terminal that needs to initialise.
         */
        String queue_ordering_key = pos_entity_id.getId();
        // Example: entity "T001" of participant 7 uses key "7:T001" in multi-tenant mode and
        // "T001" otherwise, so the same id under two participants is ordered separately.
        if (SystemProperties.isMultiTenantEnvironment()) {
            // prefix the key with the participant ID in a multi-tenant environment
            queue_ordering_key = current_terminal_info.getParticipantId() + ":" + queue_ordering_key;
        }
        queue_ordering_gateway.enter(queue_ordering_key);

        // Marks the id so failure logging can name the entity even if init throws.
        current_pos_entity_id_attempting_init = pos_entity_id;

        /*
         * Initialize this entity with the interrogated participant id
         */
        if (current_pos_entity.init(current_source_node_info, pos_entity_id.getId())) {
            current_pos_entity_id = pos_entity_id;
            current_pos_entity_id_attempting_init = null;

            // Tracing starts automatically when everything or this participant's instance is being
            // traced.
            boolean should_trace = trace_all || trace_instances.contains(current_source_node_info.getParticipantId());

            if (should_trace && !trace_entities.contains(pos_entity_id)) {
                synchronized (trace_entities) {
                    // Automatic tracing stops adding entities once the trace set reaches
                    // max_trace_all_entities; 0 or less means no limit.
                    if (max_trace_all_entities <= 0 || trace_entities.size() < max_trace_all_entities) {
                        startTerminalTrace(pos_entity_id, null);
                    }
                }
            }

            success = true;
        } else {
            current_pos_entity_id = null;

            success = false;
        }

        return success;
    }

    /**
     * Gets the terminal info for the given pos entity id
     *
     * @param pos_entity_id pos entity id
     * @return the terminal info, or an unknown terminal info if none was found
     * @throws Exception if the terminal info could not be retrieved or belongs to another participant
     */
    private TerminalInfo getTerminalInfo(PosEntityId pos_entity_id) throws Exception {
        // Cached by PosEntityId, so the same id with and without a participant gets separate
        // entries.
        TerminalInfo term_info = terminal_info_cache.get(pos_entity_id);

        if (term_info != null) {
            return term_info;
        }

        term_info = current_pos_entity.getTerminalInfo(current_source_node_info, pos_entity_id.getId());

        // In multi-tenant mode a terminal must belong to the participant of the current node, or
        // XNodePosEntityParticipantMismatch names both participants.
        if ((term_info != null) && (SystemProperties.isMultiTenantEnvironment())) {
            Integer term_info_part_id = term_info.getParticipantId();
            Integer current_env_part_id = current_source_node_info.getParticipantId();

            if (!term_info_part_id.equals(current_env_part_id)) {
                String term_info_participant = participant_cfg_mgr.getParticipantName(term_info_part_id);
                if (term_info_participant == null) {
                    term_info_participant = "Unknown";
                }

                String current_env_participant = participant_cfg_mgr.getParticipantName(current_env_part_id);
                if (current_env_participant == null) {
                    current_env_participant = "Unknown";
                }

                throw new XNodePosEntityParticipantMismatch(app_context, term_info.getId(), term_info_part_id,
                        term_info_participant, current_env_part_id, current_env_participant);
            }
        }

        if (term_info == null) {
            // An unknown terminal gets an entry flagged unknown that carries the current
            // participant, and it is cached like a known one.
            term_info = new TerminalInfo(pos_entity_id.getId(), true);

            Integer participant_id = current_source_node_info.getParticipantId();
            if (participant_id != null) {
                term_info.setParticipantId(participant_id);
            }
        }

        terminal_info_cache.put(pos_entity_id, term_info);

        return term_info;
    }

    /**
     * Get details about the entity currently being processed.
     */
    @Override
    public String getCurrentDetails() {
        // Copied to a local so the check and the use see the same entity.
        APosEntity pos_entity = current_pos_entity;
        if (pos_entity == null) {
            return null;
        }

        StringBuffer current_detail = new StringBuffer();

        current_detail.append("PosId: " + current_pos_entity_id + "\n");

        String current_details = pos_entity.getCurrentDetails();
        if (current_details != null) {
            current_detail.append(current_details);
        }
        return current_detail.toString();
    }

    protected void recordEvent(Throwable e) {
        recordEvent(EventRecorder.constructEventRecord(e));
    }

    protected void recordEvent(AEventRecord event) {
        // An application context is added only when the event has none.
        if (event.getContext(ApplicationContext.class) == null) {
            event.addContext(app_context);
        }

        try {
            // Entity and terminal contexts are added only while an entity is bound, and terminal
            // contexts only for known terminals.
            if (current_pos_entity_id != null) {
                PosEntityIdContext pos_entity_id_ctx = current_pos_entity_id.getPosEntityIdContext();
                if (pos_entity_id_ctx != null) {
                    event.addContext(pos_entity_id_ctx);
                }

                if (!current_terminal_info.isUnknown()) {
                    if (event.getContext(TerminalIdContext.class) == null) {
                        Integer participant_id = current_terminal_info.getParticipantId();
                        String participant_name = participant_cfg_mgr.getParticipantName(participant_id);

                        TerminalIdContext term_id_context = new TerminalIdContext(current_terminal_info.getId(),
                                participant_name);
                        event.addContext(term_id_context);
                    }

                    if (event.getContext(TerminalNameContext.class) == null) {
                        event.addContext(new TerminalNameContext(current_terminal_info.getShortName()));
                    }
                }
            }
        } catch (Exception e) {
            // If building the contexts fails, that failure is recorded instead and the original
            // event is not recorded.
            EventRecorder.recordEvent(e);
            return;
        }

        EventRecorder.recordEvent(event);
    }

    /**
     * Stop trace on driver.
     *
     * @param pos_entity_id
     *            pos entity ID
     * @param ep
     *            endpoint of command sender
     */
    private void stopTerminalTrace(PosEntityId pos_entity_id, IEndpoint ep) {
        String trace_cmd = getTraceCmdString(pos_entity_id, "OFF");

        AEventRecord event = new TraceOffCommandReceived(new AContext[] { pos_entity_id.getPosEntityIdContext() },
                new String[] { trace_cmd });
        if (ep != null) {
            event.addContext(new EndpointContext(ep));
        }

        recordEvent(event);

        // The entity leaves the trace set after the trace-off event is recorded.
        trace_entities.remove(pos_entity_id);
    }

    /**
     * Start trace on driver.
     *
     * @param pos_entity_id
     *            pos entity iD
     * @param ep
     *            endpoint of command sender
     */
    private void startTerminalTrace(PosEntityId pos_entity_id, IEndpoint ep) {
        String trace_cmd = getTraceCmdString(pos_entity_id, "ON");

        AEventRecord event = new TraceOnCommandReceived(new AContext[] { pos_entity_id.getPosEntityIdContext() },
                new String[] { trace_cmd });
        if (ep != null) {
            event.addContext(new EndpointContext(ep));
        }
        recordEvent(event);

        // Adding to the set is what makes later events for this entity count as traced.
        trace_entities.add(pos_entity_id);
    }

    /**
     * Clear trace on driver.
     *
     * @param pos_entity_id
     *            pos entity ID
     * @param ep
     *            endpoint of command sender
     */
    private void clearTerminalTrace(PosEntityId pos_entity_id, IEndpoint ep) {
        String trace_cmd = getTraceCmdString(pos_entity_id, "CLEAR");

        AEventRecord event = new TraceClearCommandReceived(new AContext[] { pos_entity_id.getPosEntityIdContext() },
                new String[] { trace_cmd });
        if (ep != null) {
            event.addContext(new EndpointContext(ep));
        }
        recordEvent(event);
    }

    /**
     * Clear all existing terminal traces that are not grouped per participant.
     *
     * @param ep
     *            endpoint of command sender
     * @return count of the number of terminals for which trace information was deleted.
     */
    private int cleanAllExistingTerminalTraces(IEndpoint ep) {
        int nr_terminals = 0;

        // loop through all traced terminals
        String trace_dir = getTraceDirectory();
        // Layout is <trace dir>/<interchange>/Terminals/<entity id>; each subdirectory counts as
        // one terminal.
        File terminals_trace_dir = new File(Shell.joinPaths(trace_dir, "Terminals"));

        if (terminals_trace_dir.isDirectory()) {
            File[] pos_entity_files = terminals_trace_dir.listFiles();

            for (int i = 0; i < pos_entity_files.length; i++) {
                File pos_entity_file = pos_entity_files[i];
                if (pos_entity_file.isDirectory()) {
                    /*
                     * the participant of these traces is unknown, so the entity ID is used without a participant ID
                     */
                    PosEntityId pos_entity_id = createPosEntityId(pos_entity_file.getName(), null);
                    clearTerminalTrace(pos_entity_id, ep);

                    /* increment traced terminal count */
                    nr_terminals++;

                    /* delete terminal directory */
                    pos_entity_file.delete();
                }
            }
        }

        return nr_terminals;
    }

    private int cleanAllExistingParticipantTerminalTraces(IEndpoint ep) {
        int nr_terminals = 0;

        // loop through all traced terminals
        String trace_dir = getTraceDirectory();
        // Participant traces sit under Terminals/Participants/<participant name>, each cleared by
        // cleanParticipantTerminalTraces.
        File terminals_trace_dir = new File(Shell.joinPaths(trace_dir, "Terminals", "Participants"));

        if (terminals_trace_dir.isDirectory()) {
            File[] participant_files = terminals_trace_dir.listFiles();

            for (int i = 0; i < participant_files.length; i++) {
                File participant_file = participant_files[i];
                nr_terminals += cleanParticipantTerminalTraces(participant_file.getName(), ep);
            }
        }

        return nr_terminals;
    }

    private int cleanParticipantTerminalTraces(String participant_name, IEndpoint ep) {
        int nr_terminals = 0;

        // loop through all traced terminals
        String trace_dir = getTraceDirectory();
        File participant_trace_dir = new File(Shell.joinPaths(trace_dir, "Terminals", "Participants", participant_name));
        if (participant_trace_dir.isDirectory()) {
            Integer participant_id = participant_cfg_mgr.getParticipantId(participant_name);

            // A directory whose name is not a configured participant is cleared only when it is
            // named "Unknown Participant", and its entities get no participant.
            if (participant_id != null || "Unknown Participant".equalsIgnoreCase(participant_name)) {
                File[] pos_entity_files = participant_trace_dir.listFiles();

                for (int j = 0; j < pos_entity_files.length; j++) {
                    File pos_entity_file = pos_entity_files[j];
                    if (pos_entity_file.isDirectory()) {
                        String pos_entity = pos_entity_file.getName();
                        PosEntityId pos_entity_id = createPosEntityId(pos_entity, participant_id);
                        clearTerminalTrace(pos_entity_id, ep);

                        /* increment traced terminal count */
                        nr_terminals++;

                        /* delete terminal directory */
                        pos_entity_file.delete();
                    }
                }
            }

            /* delete participant directory */
            participant_trace_dir.delete();
        }

        return nr_terminals;
    }

    private void startNewTerminalTrace(PosEntityId pos_entity_id, IEndpoint ep) {
        String trace_cmd = getTraceCmdString(pos_entity_id, "NEW");

        AEventRecord event = new TraceNewCommandReceived(new AContext[] { pos_entity_id.getPosEntityIdContext() },
                new String[] { trace_cmd });
        if (ep != null) {
            event.addContext(new EndpointContext(ep));
        }
        recordEvent(event);
    }

    private static boolean isFullyConnectedToTranMgr() {
        // True once no source node is counted as disconnected.
        return (nr_of_disconnected_source_nodes == 0) ? true : false;
    }

    private static synchronized void updateConnectionStatus() {
        try {
            // first check whether we should force-update the database, it could be that this
            // node crashed and did not reset the connections properly in the database
            long current_time = System.currentTimeMillis();

            boolean force_update = false;
            // A forced write happens at most once per FORCE_CONNS_STATUS_UPDATE_INTERVAL.
            if (current_time - conn_status_last_force_updated > FORCE_CONNS_STATUS_UPDATE_INTERVAL) {
                conn_status_last_force_updated = current_time;
                force_update = true;
            }

            // now check whether a change should be reported
            for (SapAndFactoryPair sap_fact_pair : saps.values()) {
                String sap_name = sap_fact_pair.sap.getDescription();

                int current_active_conns = sap_fact_pair.sap.nrEndpoints();

                // -1 means no connection count has been recorded for the sap yet
                int previous_active_conns = -1;
                // A SAP with no stored count keeps -1, which differs from any real count, so its
                // first check always writes.
                Integer sap_active_conns = db_sap_active_connections.get(sap_name);
                if (sap_active_conns != null) {
                    previous_active_conns = sap_active_conns;
                }

                // if there is a change in the number of connections, or we should force-update, update the database
                if (force_update || current_active_conns != previous_active_conns) {
                    // Example: stored 3 and now 4 writes 4; stored 3 and still 3 writes only on a
                    // forced update.
                    db_sap_active_connections.put(sap_name, current_active_conns);
                    updateConnectionStatusForSap(sap_name);
                }
            }
        } catch (SQLException e) {
            EventRecorder.recordEvent(e);
        }
    }

    private static final synchronized void updateConnectionStatusForSap(String sap_name) throws SQLException {
        if (sap_name == null) {
            return;
        }

        String query = "{call node_update_sap_conn_status(?,?,?)}";

        Connection cn = null;
        CallableStatement stmt = null;

        try {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall(query);

            stmt.setString(1, interchange_name);
            stmt.setString(2, sap_name);
            // Reads the count that updateConnectionStatus stored just before calling.
            stmt.setInt(3, db_sap_active_connections.get(sap_name));
            stmt.executeUpdate();

            JdbcManager.commit(cn, stmt);
        } finally {
            JdbcManager.cleanup(cn, stmt);
        }
    }

    protected boolean shouldDiscardMsgFromRemote(APosEntity pos_entity, IMessage msg) {
        if (isQueueRegulationActive()) {
            return pos_entity.shouldDiscardMsgFromRemote(msg, current_source_node_info);
        }

        return false;
    }

    protected boolean shouldDiscardMsgFromTranMgr(APosEntity pos_entity, Iso8583Post msg) {
        if (isQueueRegulationActive()) {
            return pos_entity.shouldDiscardMsgFromTranMgr(msg, current_source_node_info);
        }

        return false;
    }

    /**
     * Query the node queue size. This method will automatically activate or
     * deactivate queue regulation (if needed).
     *
     * @return true if queue regulation is active.
     */
    private boolean isQueueRegulationActive() {
        // Example: with high 250 and low 225, regulation turns on at 251 queued events and stays
        // on down to 226, turning off at 225 or fewer. A high threshold of 0 disables it.
        if (NODE_QUEUE_HIGH_THRESHOLD > 0) {
            int q_size = App.getQueue().size();

            synchronized (queue_regulation_mutex) {
                if (queue_regulation_active) {
                    if (q_size <= NODE_QUEUE_LOW_THRESHOLD) {
                        EventRecorder.recordEvent(new NodeQueueRegulationDeactivated(new AContext[] { app_context },
                                new String[] { String.valueOf(NODE_QUEUE_LOW_THRESHOLD) }));
                        queue_regulation_active = false;
                    }
                } else {
                    if (q_size > NODE_QUEUE_HIGH_THRESHOLD) {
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

    protected PEPConfig getPosEntityProcessorConfig() {
        return config;
    }

    protected APosEntity getCurrentPosEntity() {
        return current_pos_entity;
    }

    PosEntityId getCurrentPosEntityId() {
        return current_pos_entity_id;
    }

    TerminalInfo getCurrentTerminalInfo() {
        return current_terminal_info;
    }

    SourceNodeInfo getCurrentSourceNode() {
        return current_source_node_info;
    }

    PosEntityProcessorIntegrationEnvironment getCurrentIntegrationEnv() {
        return current_pep_int_env;
    }

    void setCurrentIntegrationEnv(PosEntityProcessorIntegrationEnvironment pep_int_env) {
        current_pep_int_env = pep_int_env;
    }

    /**
     * Load system properties for this PosEntityProcessor.
     */
    private static void loadSystemProperties() {
        // Startup tracing turns on global, application and integration tracing together.
        if (SystemProperties.shouldEnableTracingAtStartup()) {
            trace_all = true;
            trace_app = true;
            should_activate_integration_tracing = trace_all;
        }

        max_trace_all_entities = SystemProperties.getMaxEntitiesToTrace();
        is_trace_debug_info_enabled = SystemProperties.getPosEntityDebugInfo();
        upstream_connectivity_loss_option = SystemProperties.getUpstreamConnectivityLossOption();

        // Options 1 and 2 get their own descriptions; every other value gets the option 0 text.
        switch (upstream_connectivity_loss_option) {
            case 1:
                upstream_loss_action_descr = "Incoming messages from terminals for this node will be discarded or else "
                        + "the terminal driver will take custom action.";
                break;
            case 2:
                upstream_loss_action_descr = "Incoming messages from terminals for this node will cause those terminals "
                        + "to be disconnected or else the terminal driver will take custom action.";
                break;
            default:
                upstream_loss_action_descr = "All terminals associated with the node will be disconnected and new "
                        + "connections will be dropped when messages are received that are destined for this node";
        }
    }

    /**
     * Get terminal trace command string.
     *
     * @param pos_entity_id
     *            pos entity ID
     * @param operation
     *            trace operation
     * @return command string
     */
    private static String getTraceCmdString(PosEntityId pos_entity_id, String operation) {

        // Example: "TRACE_T001_ON"; in multi-tenant mode "TRACE_PARTICIPANT:BankA_T001_ON", and an
        // id without a participant gives "TRACE_PARTICIPANT:null_T001_ON".
        String trace_cmd = "TRACE_";

        if (SystemProperties.isMultiTenantEnvironment()) {
            Integer participant_id = null;
            String participant_name = null;

            if (pos_entity_id instanceof ParticipantPosEntityId) {
                participant_id = ((ParticipantPosEntityId) pos_entity_id).getParticipantId();
                participant_name = participant_cfg_mgr.getParticipantName(participant_id);
                if (participant_name == null) {
                    participant_name = "Participant ID " + participant_id;
                }
            }

            // An id without a participant leaves participant_name null in the text.
            trace_cmd += "PARTICIPANT:" + participant_name + "_";
        }

        trace_cmd += pos_entity_id.getId() + "_" + operation;
        return trace_cmd;
    }

    /**
     * Create PosEntityId object.
     *
     * @param pos_entity_id
     *            pos entity ID
     * @param participant_id
     *            participant ID (may be null)
     * @return PosEntityId object (or null if pos entity id is null)
     */
    static PosEntityId createPosEntityId(String pos_entity_id, Integer participant_id) {
        // null in gives null out, which waitForPosEntity treats as an unknown entity.
        if (pos_entity_id == null) {
            return null;
        }

        if (participant_id == null) {
            return new PosEntityId(pos_entity_id);
        }

        return new ParticipantPosEntityId(pos_entity_id, participant_id);
    }

    /**
     * Create PosEntityId object.
     *
     * @param term_info
     *            term info
     * @return PosEntityId object (or null if term info is null)
     */
    static PosEntityId createPosEntityId(TerminalInfo term_info) {
        if (term_info == null) {
            return null;
        }

        Integer participant_id = null;
        // A negative participant id in terminal info means no participant.
        if (term_info.getParticipantId() >= 0) {
            participant_id = term_info.getParticipantId();
        }

        return createPosEntityId(term_info.getId(), participant_id);
    }

    /**
     * User reference of entity timers; its fields let processTimerExpired rebuild the entity id
     * and source node.
     */
    private class TimerUser {
        private String pos_entity_id;
        private Integer participant_id;
        private String timer_name;
        private Object echo_data;

        public TimerUser(String pos_entity_id, Integer participant_id, String timer_name, Object echo_data) {
            this.pos_entity_id = pos_entity_id;
            this.participant_id = participant_id;
            this.timer_name = timer_name;
            this.echo_data = echo_data;
        }

        public final String getPosEntityId() {
            return pos_entity_id;
        }

        public final Integer getParticipantId() {
            return participant_id;
        }

        public final String getTimerName() {
            return timer_name;
        }

        public final Object getEchoData() {
            return echo_data;
        }

        public final void putPosEntityId(String pos_entity_id) {
            this.pos_entity_id = pos_entity_id;
        }

        public final void putParticipantId(Integer participant_id) {
            this.participant_id = participant_id;
        }

        public final void putTimerName(String timer_name) {
            this.timer_name = timer_name;
        }

        public final void putEchoData(Object echo_data) {
            this.echo_data = echo_data;
        }

        public PosEntityId getPosEntityIdObject() {
            return createPosEntityId(pos_entity_id, participant_id);
        }

        @Override
        public String toString() {
            String echo_data_class_name;
            String echo_data_str;
            if (echo_data != null) {
                echo_data_class_name = echo_data.getClass().getName();
                echo_data_str = echo_data.toString();
                // Echo text is cut to its first 20 characters.
                if (echo_data_str.length() > 20) {
                    echo_data_str = echo_data_str.substring(0, 20);
                }
            } else {
                echo_data_class_name = "null";
                echo_data_str = "null";
            }

            return "TimerUser[" + timer_name + "/" + echo_data_class_name + "/" + echo_data_str + "]";
        }
    }

	/**
	 * Bounded stack of an entity's endpoints with the current one on top.
	 */
	private class EntityConnectionStack
	{
		private Stack<IEndpoint> endpoints;
		private int maximum_size;

		public EntityConnectionStack(int maximum_size)
		{
			this.endpoints = new Stack<IEndpoint>();
			this.maximum_size = maximum_size;
		}

		public synchronized void addEndpoint(IEndpoint endpoint)
		{
			// Example with the limit of 3: [E1,E2,E3] plus E4 gives [E2,E3,E4]; adding E3 to
			// [E1,E2,E3] again leaves [E1,E2,E3], and adding E2 gives [E1,E3,E2].
			endpoints.removeElement(endpoint);
			endpoints.push(endpoint);

			// Ensures we do not exceed the stack capacity
			if (size() > maximum_size)
			{
				// If the stack overflows, remove the oldest element
				endpoints.removeElementAt(0);
			}
		}

		public Enumeration<IEndpoint> elements()
		{
			return endpoints.elements();
		}

		public synchronized IEndpoint getCurrentEndpoint()
		{
			if (endpoints.empty())
			{
				return null;
			}

			return endpoints.peek();
		}

		public synchronized IEndpoint getPreviousEndpoint()
		{
			// A single endpoint has no previous one.
			if (endpoints.size() == 1)
			{
				return null;
			}

			// assumes size() >=2
			return endpoints.elementAt(endpoints.size() - 2);
		}

		public synchronized IEndpoint removeCurrentEndpoint()
		{
			if (endpoints.empty())
			{
				return null;
			}

			return endpoints.pop();
		}

		/**
		 * Removes every occurrence of the endpoint and does nothing if it is absent.
		 */
		public void removeEndpoint(IEndpoint endpoint)
		{
			this.endpoints.removeElement(endpoint);
		}

		public void removeEndpoints(Set<IEndpoint> ep_set)
		{
			for (IEndpoint ep : ep_set)
			{
				removeEndpoint(ep);
			}
		}

		public boolean hasMoreEndpoints()
		{
			return !endpoints.empty();
		}

		public int size()
		{
			return endpoints.size();
		}

		public String toString()
		{
			StringBuffer s = new StringBuffer();
			for (int i = 0; i < size(); i++)
			{
				s.append(endpoints.elementAt(i).getRemoteAddress());
				if (i != size() - 1)
				{
					s.append(", ");
				}
			}
			return s.toString();
		}
	}

	/**
	 * Per-endpoint record, created in bindEndpoint, of the entities using it now and those that
	 * moved to a newer endpoint.
	 */
	private class EndpointInformation
	{
		public DateTime connection_established;
		public Set<PosEntityId> associated_pos_entities;
		public Set<PosEntityId> prev_associated_pos_entities;
		public Sap sap;
		/**
		 * Entity whose DISCONNECT action closed the endpoint, set by performAction.
		 */
		public PosEntityId connection_disconnected_by = null;

		public EndpointInformation(Sap sap)
		{
			connection_established = new DateTime();
			associated_pos_entities = Collections.synchronizedSet(new HashSet<PosEntityId>(20));
			prev_associated_pos_entities = Collections.synchronizedSet(new HashSet<PosEntityId>(20));
			this.sap = sap;
		}

		public String toString()
		{
			if (associated_pos_entities == null)
			{
				return "[No associated entities]";
			}
			StringBuffer sb = new StringBuffer();
			sb.append("\r\n");
			sb.append("   ConnectTime: " + connection_established.get("MMM dd HH'h'mm:ss.SSS") + "\r\n");
			sb.append("   " + associated_pos_entities.size() + " Associated Entities:\r\n");
			for (PosEntityId associated_pos_entity_id : associated_pos_entities)
			{
				sb.append("      [" + associated_pos_entity_id + "]");
				sb.append("\r\n");
			}

			if (prev_associated_pos_entities == null)
			{
				return "[No previously associated entities]";
			}
			sb.append("   " + prev_associated_pos_entities.size() + " Previously Associated Entities:\r\n");
			for (PosEntityId prev_associated_pos_entity_id : prev_associated_pos_entities)
			{
				sb.append("      [" + prev_associated_pos_entity_id + "]");
				sb.append("\r\n");
			}
			return sb.toString();
		}
	}

	private static class PosEntityQueueOrderingGateway extends QueueOrderingGateway
	{
		/**
		 * Fixed key under which every status update event enters the gateway.
		 */
		private static final String STATUS_UPDATE_EVENT_ID = "___##STATUS_UPDATE_EVENT_ID$$";
		private static final String UNIQUE_GLOBAL_ID_PREFIX = "___##UNIQUE_GLOBAL_ID$$";
		private static long         unique_global_id_suffix = 0;

		public PosEntityQueueOrderingGateway()
		{
			super(App.getQueue());
		}

		public void enter()
		{
			enter(null);
		}

		public synchronized void enterForStatusUpdateEvent()
		{
			enter(STATUS_UPDATE_EVENT_ID);
		}

		public synchronized void enterWithUniqueGlobalId()
		{
			// The suffix wraps to 0 after Long.MAX_VALUE.
			String unique_id = UNIQUE_GLOBAL_ID_PREFIX + unique_global_id_suffix;
			if (unique_global_id_suffix == Long.MAX_VALUE)
			{
				unique_global_id_suffix = 0;
			}
			else
			{
				unique_global_id_suffix ++;
			}
			enter(unique_id);
		}
	}

	/**
	 * A source node's settings together with its tranmgr SAP, endpoint and key; it is also the
	 * environment handed to the driver.
	 */
	class SourceNodeInfo extends APosEntityEnvironment
	{
		private String node_name = null;
		private int port_nr = 0;
		private TcpServerSapNode tranmgr_sap = null;
		private IEndpoint tranmgr_endpoint = null;
		private DesKwp kwp = null;
		private String kwp_name;
		private String user_params;
		private Integer participant_id = null;
		private SSLManager.Config tranmgr_sap_ssl_config = null;

		// SSL config entry for SAP to/from Transaction Manager
		private static final String TM_SSL_SAP = "_TM_NODE_Transaction_Manager_SERVER";

		public SourceNodeInfo(String node_name, String port, String kwp_name, String user_params,
				Integer participant_id) throws Exception {
			setNodeName(node_name);
			setPortNr(port);
			setKwpName(kwp_name);
			setUserParameter(user_params);
			setParticipantId(participant_id);

			// The SSL config is captured at construction, so isConnectionConfigEqualTo compares
			// settings as read at load time.
			tranmgr_sap_ssl_config = SSLManager.getCurrentSSLConfig().getSapSSLConfig(TM_SSL_SAP);
		}

		public void close()
		{
			// Each resource is closed and cleared, so closing twice does no harm.
			if (tranmgr_endpoint != null)
			{
				tranmgr_endpoint.close();
				tranmgr_endpoint = null;
			}
			if (tranmgr_sap != null)
			{
				SSLManager.removeSSLConfig(tranmgr_sap);
				SSLManager.removeSSLContextContainer(tranmgr_sap);
				tranmgr_sap.close();
				tranmgr_sap = null;
			}
			if (kwp != null)
			{
				kwp.close();
				kwp = null;
			}
		}

		public String getNodeName()
		{
			return node_name;
		}

		private void setNodeName(String node_name)
		{
			if (node_name == null)
			{
				throw new XSoftwareFailure(
				"SourceNodeInfo.setNodeName(String) called but the node_name parameter was null.");
			}
			this.node_name = node_name;
		}

		public TcpServerSapNode getTranMgrSap()
		{
			return tranmgr_sap;
		}

		public IEndpoint getTranMgrEndpoint()
		{
			return tranmgr_endpoint;
		}

		private void setTranMgrEndpoint(IEndpoint tranmgr_endpoint)
		{
			this.tranmgr_endpoint = tranmgr_endpoint;
		}

		public DesKwp getKwp()
		{
			return kwp;
		}

		private void setKwp(String kwp_name_local) throws Exception
		{
			// A null name reloads the current key under its own name, or does nothing when no key
			// is loaded; any loaded key is closed before the new one is fetched.
			if (kwp_name_local == null)
			{
				if (kwp == null)
				{
					return;
				}
				else
				{
					kwp_name_local = kwp.getName();
				}
			}

			if (kwp != null)
			{
				kwp.close();
				kwp = null;
			}
			try
			{
				kwp = CryptoManager.getStaticConfiguration().getKwp(kwp_name_local);
				kwp_name = kwp_name_local;
			}
			catch (XKeyTypeError e)
			{
				// A key of the wrong type leaves kwp null and the name cleared.
				kwp_name = null;
			}
		}

		public String getKwpName()
		{
			return kwp_name;
		}

		private void setKwpName(String kwp_name)
		{
			this.kwp_name = kwp_name;
		}

		public int getPortNr()
		{
			return port_nr;
		}

		private void setPortNr(String port_nr) throws Exception
		{
			if (port_nr == null)
			{
				throw new XNodePortNotPresent(interchange_name);
			}
			// Non-numeric text throws NumberFormatException.
			this.port_nr = Integer.parseInt(port_nr);
		}

		public Integer getParticipantId()
		{
			return participant_id;
		}

		private void setParticipantId(Integer participant_id)
		{
			this.participant_id = participant_id;
		}

		public void start() throws Exception
		{
			// The SAP is named "<interchange>.<node>" and listens on port_nr; it is created only
			// once per node object.
			if (tranmgr_sap == null)
			{
				tranmgr_sap = new TcpServerSapNode(
						interchange_name + "." + node_name,
						App.getQueue(),
						null,
						false,
						10,
						this.port_nr);
				if (tranmgr_sap_ssl_config != null)
				{
					SSLManager.register(tranmgr_sap, tranmgr_sap_ssl_config);
				}
				tranmgr_sap.start();
			}
			if (kwp == null)
			{
				setKwp(kwp_name);
			}
		}

		public boolean isConnectionConfigEqualTo(SourceNodeInfo source_node_info)
		{
			// Connection config means port and tranmgr SSL settings; key, participant and user
			// parameters are not compared.
			if (this.port_nr != source_node_info.port_nr)
			{
				return false;
			}

			if (tranmgr_sap_ssl_config != null
					&& source_node_info.tranmgr_sap_ssl_config == null)
			{
				return false;
			}

			if (tranmgr_sap_ssl_config == null
					&& source_node_info.tranmgr_sap_ssl_config != null)
			{
				return false;
			}

			if (tranmgr_sap_ssl_config == null
					&& source_node_info.tranmgr_sap_ssl_config == null)
			{
				return true;
			}

			return tranmgr_sap_ssl_config.equivalentTo(source_node_info.tranmgr_sap_ssl_config);
		}

		public boolean equals(Object obj)
		{
			// Equal when name, connection config, key name, participant and user parameters all
			// match, with nulls matching only nulls.
			if (!(obj instanceof SourceNodeInfo))
			{
				return false;
			}
			SourceNodeInfo source_node_info = (SourceNodeInfo) obj;
			if (!this.node_name.equals(source_node_info.getNodeName()))
			{
				return false;
			}

			if (!isConnectionConfigEqualTo(source_node_info))
			{
				return false;
			}

			if (this.kwp_name == null)
			{
				if (source_node_info.getKwpName() != null)
				{
					return false;
				}
			}
			else if (!this.kwp_name.equals(source_node_info.getKwpName()))
			{
				return false;
			}
			if (this.participant_id == null)
			{
				if (source_node_info.getParticipantId() != null)
				{
					return false;
				}
			}
			else if (!this.participant_id.equals(source_node_info.getParticipantId()))
			{
				return false;
			}
			if (this.user_params == null)
			{
				if (source_node_info.getUserParameter() != null)
				{
					return false;
				}
			}
			else if (!this.user_params.equals(source_node_info.getUserParameter()))
			{
				return false;
			}
			return true;
		}

		public int hashCode()
		{
			// XOR of the same fields that equals compares.
			int result = 0;
			if (this.node_name != null)
			{
				result ^= this.node_name.hashCode();
			}
			result ^= this.port_nr;
			if (this.kwp_name != null)
			{
				result ^= this.kwp_name.hashCode();
			}
			if (this.participant_id != null)
			{
				result ^= this.participant_id.hashCode();
			}
			if (this.user_params != null)
			{
				result ^= this.user_params.hashCode();
			}
			if (this.tranmgr_sap_ssl_config != null)
			{
				result ^= this.tranmgr_sap_ssl_config.hashCode();
			}
			return result;
		}

		@Override
		public String getName()
		{
			return interchange_name;
		}

		@Override
		public Queue getQueue()
		{
			return App.getQueue();
		}

		private void setUserParameter(String user_params)
		{
			this.user_params = user_params;
		}

		@Override
		public String getUserParameter()
		{
			return user_params;
		}

		@Override
		public DesKwp getSourceNodeKwp() throws XCrypto
		{
			return kwp;
		}

		@Override
		public boolean isConnectedToTranmgr()
		{
			// Connected means an endpoint is stored, which processConnectedToTranmgr sets and
			// processDisconnectedFromTranmgr clears.
			return tranmgr_endpoint != null;
		}

		public boolean isActiveActive()
		{
			return active_link != null;
		}

		public boolean isConnectedToActiveActivePartner()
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

		@Override
		public boolean loadSourceNodeKwp(String key, String check_digits)
		{
			// Loading a key at run time is not supported and always reports false.
			return false;
		}

		@Override
		public void updateStatus(int status_condition, String status) throws Exception
		{
			// Writes a status condition and text for this interchange.
			String query = "{call node_update_status(?,?,?)}";
			Connection cn = null;
			CallableStatement stmt = null;
			try
			{
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.prepareCall(query);
				stmt.setString(1, getName());
				stmt.setInt(2, status_condition);
				stmt.setString(3, status);

				stmt.executeUpdate();
				JdbcManager.commit(cn, stmt);
			} finally
			{
				JdbcManager.cleanup(cn, stmt);
			}
		}

		@Override
		public String getSourceNodeName()
		{
			return this.node_name;
		}

		@Override
		public void registerElectionContext(String election_context)
		{
			if (isActiveActive())
			{
				PosEntityProcessor.this.getActiveLink().registerElectionContext(election_context);
			}
		}

		@Override
		public boolean isElectedLeader(String election_context) throws XLeadershipElectionPending
		{
			if (isActiveActive())
			{
				return PosEntityProcessor.this.getActiveLink().isElectedLeader(election_context);
			}
			else
			{
				// Without active/active every context counts as led by this node.
				return true;
			}
		}

		@Override
		public void relinquishLeadership(String election_context)
		{
			if (isActiveActive())
			{
				PosEntityProcessor.this.getActiveLink().relinquishLeadership(election_context);
			}
		}
		

		public void recordEvent(Throwable e)
		{
			PosEntityProcessor.this.recordEvent(e);
		}

		public void recordEvent(AEventRecord event)
		{
			PosEntityProcessor.this.recordEvent(event);
		}

	}

	/**
	 * Thin delegate to a participant's perf instance.
	 */
	protected static class PerfMonInstanceProxy
	{
		PerfMonPosEntityProcessorInstance perf_instance = null;

		public PerfMonInstanceProxy(PerfMonPosEntityProcessorInstance perf_instance)
		{
			this.perf_instance = perf_instance;
		}

		public void initializeCounterValues()
		{
			this.perf_instance.initializeCounterValues();
		}
		public void updateRemoteArrivalRate()
		{
			this.perf_instance.updateRemoteArrivalRate();
		}
		public void updateRemoteDispatchRate()
		{
			this.perf_instance.updateRemoteDispatchRate();
		}
		public void updateTranMgrArrivalRate()
		{
			this.perf_instance.updateTranMgrArrivalRate();
		}
		public void updateTranMgrDispatchRate()
		{
			this.perf_instance.updateTranMgrDispatchRate();
		}
		public void incrementTimerCount(int count)
		{
			this.perf_instance.incrementTimerCount(count);
		}
		public void decrementTimerCount(int count)
		{
			this.perf_instance.decrementTimerCount(count);
		}
		public void updateDriverMethodCallTime(int elapsed_time)
		{
			this.perf_instance.updateDriverMethodCallTime(elapsed_time);
		}
		public void incrementActiveConnectionCount(int count)
		{
			this.perf_instance.incrementActiveConnectionCount(count);
		}
		public void decrementActiveConnectionCount(int count)
		{
			this.perf_instance.decrementActiveConnectionCount(count);
		}
		public void updateMaxConnectionCount(int max)
		{
			this.perf_instance.updateMaxConnectionCount(max);
		}
		public void resetMaxConnectionCount()
		{
			// Resetting means setting the maximum to 0.
			this.perf_instance.setMaxConnectionCount(0);
		}
		public void updateConnectRate()
		{
			this.perf_instance.updateConnectRate();
		}
		public void updateDisconnectRate()
		{
			this.perf_instance.updateDisconnectRate();
		}
	}


	/*
	 *                       dP     oo
	 * Action Translator     88
	 *
	 */

	private class ActionTranslator extends AActionTranslator
	{
		/**
		 * Environment whose participant selects the node and pipeline during translation.
		 */
		private PosEntityProcessorIntegrationEnvironment pep_int_env = null;

		public ActionTranslator(PosEntityProcessorIntegrationEnvironment pep_int_env)
		{
			this.pep_int_env = pep_int_env;
		}

		protected Action translateMsgToRemote(Iso8583Post msg) throws Exception
		{
			// Make sure the last entity has been committed before processing the new message.
			if (current_pos_entity_committed == false && current_pos_entity != null)
			{
				// The entity in hand is committed before it is replaced, so freePosEntity below
				// does not roll it back.
				current_pos_entity.commit(current_source_node_info);
				current_pos_entity_committed = true;
			}

			freePosEntity();

			// unknown pos entity rules - throw exception
			initSourceNodeInfo(pep_int_env.getParticipantId());
			// Each message to the remote binds the entity it names, on the environment's
			// participant node.
			newPosEntity();
			if (initPosEntity(msg) == false)
			{
				String id = null;
				if (current_pos_entity != null)
				{
					id = current_pos_entity.determineId(current_source_node_info, msg);
				}
				Integer participant_id = pep_int_env.getParticipantId();
				String participant_name = participant_cfg_mgr.getParticipantName(participant_id);
				throw new XNodeUnknownPosEntityFromTranmgr(id, participant_name);
			}

			if (current_pos_entity == null)
			{
				return new Action(null, msg, null, null);
			}

			// let the pos_entity do all the work
			Action action = current_pos_entity.processMsgFromTransactionManager(current_source_node_info, msg);

			// Committed right away, because the next translated message will replace this entity.
			current_pos_entity.commit(current_source_node_info);
			current_pos_entity_committed = true;

			return action;
		}

		protected Action translateMsgToTranmgr(Iso8583Post msg) throws Exception
		{
			// no integration drivers - pass the message on unchanged
			if (integration_driver_manager == null)
			{
				// Without a driver manager the message goes to the tranmgr unchanged.
				return new Action(msg, null, null, null);
			}

			// When pipeline tracing is on, the event names where the message goes: the source
			// integration driver for source-node message types when one exists, otherwise the
			// transaction manager.
			if (integration_driver_manager.isPipelineTraceEnabled(pep_int_env))
			{
			    String message_dest = null;
			    if (Iso8583Post.MsgType.isSourceNodeMsgType(msg.getMsgType()))
			    {
    			    IntegrationDriverInfo src_nid_driver_info = integration_driver_manager.getSourceIntegrationDriverInfo(pep_int_env);
    			    if (src_nid_driver_info != null)
    			    {
    					message_dest = src_nid_driver_info.name;
    			    }
    			    else
    			    {
    					message_dest = "Transaction Manager";
    			    }
			    }
			    else
			    {
			    	message_dest = "Transaction Manager";
			    }

				PosEntityProcessor.this.recordEvent(new NodeMessageIntegrationDriverTo
						(new AContext[] {new MessageContext(msg.getMsgType())},
						new Object[] {msg, message_dest, pep_int_env.getName()}));
			}

			// The pipeline gets the message; if it did not process it, the message goes to the
			// tranmgr unchanged.
			Action nid_action = integration_driver_manager.processMsgFromRemote(msg, pep_int_env);

			if (integration_driver_manager.wasEventProcessedByPipeline(nid_action))
			{
				return nid_action;
			}
			else
			{
				return new Action(msg, null, null, null);
			}
		}
	}
}
