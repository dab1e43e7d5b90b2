package belvidor.realtime.sdk.node;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import belvidor.realtime.sdk.config.ParticipantCfgManager;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PosEntityIdContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalIdContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalNameContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeQueueRegulationActivated;
import belvidor.realtime.sdk.eventrecorder.events.NodeQueueRegulationDeactivated;
import belvidor.realtime.sdk.eventrecorder.events.TraceClearCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceNewCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceOffCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceOnCommandReceived;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.terminal.TerminalInfo;

public class PosEntityProcessor extends AppProcessor {

    protected static class PEPConfig {
        String default_source_node;
        int support_team;
        String user_parameters;
    }

    /**
     * The time at which the connection status was last force-updated in the database.
     */
    private static long conn_status_last_force_updated = 0;

    /**
     * High watermark threshold on the number of elements in the PosEntityProcessor queue.
     */
    private static final int NODE_QUEUE_HIGH_THRESHOLD = Math.max(0,
            SystemProperties.getAsInt("belvidor.node.queue.threshold", 250));

    /**
     * Low watermark threshold on the number of elements in the PosEntityProcessor queue.
     */
    private static final int NODE_QUEUE_LOW_THRESHOLD = Math.max(
            0,
            SystemProperties.getAsInt("belvidor.node.queue.low_threshold",
                    Math.round(NODE_QUEUE_HIGH_THRESHOLD * .9f)));

    /**
     * Lock used to synchronize activation and deactivation of queue regulation.
     */
    private static Object queue_regulation_mutex = new Object();

    /**
     * Indicates whether or not queue regulation is active.
     */
    private static boolean queue_regulation_active = false;

    /**
     * name of the interchange as specified in the configuration
     */
    private static String interchange_name = null;

    /**
     * set of the currently traced POS entities
     */
    private static Set<PosEntityId> trace_entities = Collections
            .synchronizedSet(new HashSet<PosEntityId>(20));

    /**
     * set of participant IDs for which all POS entities are traced
     */
    private static Set<Integer> trace_instances = Collections
            .synchronizedSet(new HashSet<Integer>(20));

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
     * the maximum number of entities that will be traced when tracing all entities
     */
    private static int max_trace_all_entities;

    /**
     * is trace debug info enabled
     */
    private static boolean is_trace_debug_info_enabled;

    /**
     * lists of sap and sap factory
     */
    private static Hashtable<String, SapAndFactoryPair> saps;

    /**
     * cached terminal objects
     */
    private static Hashtable<PosEntityId, TerminalInfo> terminal_info_cache;

    /**
     * gateway used to enforce in order execution for incoming requests belonging to the same pos entity
     */
    private static PosEntityQueueOrderingGateway queue_ordering_gateway;

    /**
     * Application Context (Used for Event Recording)
     */
    private static ApplicationContext app_context = null;

    /**
     * total number of disconnected source nodes
     */
    private static int nr_of_disconnected_source_nodes = 0;

    /**
     * maps SAP name to number of active connections
     */
    private static Hashtable<String /* sap_name */, Integer /* connections */> db_sap_active_connections;

    /**
     * Config values.
     */
    private static PEPConfig config;

    static {
        saps = new Hashtable<String, SapAndFactoryPair>();
        // The initial capacity is 100; the cache has no upper bound.
        terminal_info_cache = new Hashtable<PosEntityId, TerminalInfo>(100);
        queue_ordering_gateway = null;
        app_context = null;
        nr_of_disconnected_source_nodes = 0;
        db_sap_active_connections = new Hashtable<String, Integer>();
    }

    /**
     * The currently running POS Entity.
     */
    private APosEntity current_pos_entity = null;
    private PosEntityId current_pos_entity_id = null;
    private TerminalInfo current_terminal_info = null;

    /**
     * This is the source node info for the entity currently being used.
     */
    private SourceNodeInfo current_source_node_info = null;

    /**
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
     * POS Entity participant config manager
     */
    static ParticipantCfgManager participant_cfg_mgr = null;

    /**
     * Controls what actions the node will take when the upstream source nodes loses connectivity with us.
     */
    private static int upstream_connectivity_loss_option;

    /**
     * A descriptive of what the node is doing to against upstream connectivity loss.
     */
    private static String upstream_loss_action_descr;

    /**
     * PosEntity initialization function
     */
    private boolean waitForPosEntity(PosEntityId pos_entity_id) throws Exception {
        boolean success = false;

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
        current_source_node_info = getSourceNodeInfo(current_terminal_info
                .getParticipantId());

        /*
         * Get a lock for the terminal that needs to initialise.
         */
        String queue_ordering_key = pos_entity_id.getId();
        // Without the prefix, two participants with the same entity ID would share one ordering
        // lock. For participant 7 and entity "T001" the key becomes "7:T001".
        if (SystemProperties.isMultiTenantEnvironment()) {
            // prefix the key with the participant ID in a multi-tenant environment
            queue_ordering_key = current_terminal_info.getParticipantId() + ":" + queue_ordering_key;
        }
        // Entered before init so requests for the same entity run in order. No return path after
        // this point leaves the gateway within this method, including a failed init.
        queue_ordering_gateway.enter(queue_ordering_key);

        // Set before init so that the entity being initialized is known while init runs; it is
        // cleared only on success and keeps its value after a failed init.
        current_pos_entity_id_attempting_init = pos_entity_id;

        /*
         * Initialize this entity with the interrogated participant id
         */
        if (current_pos_entity.init(current_source_node_info, pos_entity_id.getId())) {
            current_pos_entity_id = pos_entity_id;
            current_pos_entity_id_attempting_init = null;

            // An entity is auto-traced when everything is traced or when its participant is in the
            // traced set.
            boolean should_trace = trace_all || trace_instances.contains(current_source_node_info.getParticipantId());

            // The unlocked contains check skips locking for entities already traced. The size
            // check is repeated under the set's own monitor, which is the lock the synchronized
            // wrapper uses, so concurrent starts cannot overshoot the cap.
            if (should_trace && !trace_entities.contains(pos_entity_id)) {
                synchronized (trace_entities) {
                    // A cap of 0 or less means no limit. The size counts every traced entity,
                    // including ones started by explicit commands, so with a cap of 100 and 100
                    // entries already traced, a new entity is not traced.
                    if (max_trace_all_entities <= 0 || trace_entities.size() < max_trace_all_entities) {
                        startTerminalTrace(pos_entity_id, null);
                    }
                }
            }

            success = true;
        } else {
            // Cleared on failure so that recordEvent does not attach the context of an entity that
            // failed to initialize.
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
        // The cache is keyed by the PosEntityId object, so a plain ID and a participant-qualified
        // ID for the same terminal are separate entries.
        TerminalInfo term_info = terminal_info_cache.get(pos_entity_id);

        if (term_info != null) {
            return term_info;
        }

        term_info = current_pos_entity.getTerminalInfo(current_source_node_info, pos_entity_id.getId());

        if ((term_info != null) && (SystemProperties.isMultiTenantEnvironment())) {
            Integer term_info_part_id = term_info.getParticipantId();
            Integer current_env_part_id = current_source_node_info.getParticipantId();

            // Compared with equals because both are Integer objects; with == two equal values
            // could compare as different.
            if (!term_info_part_id.equals(current_env_part_id)) {
                String term_info_participant = participant_cfg_mgr.getParticipantName(term_info_part_id);
                if (term_info_participant == null) {
                    term_info_participant = "Unknown";
                }

                String current_env_participant = participant_cfg_mgr.getParticipantName(current_env_part_id);
                if (current_env_participant == null) {
                    current_env_participant = "Unknown";
                }

                // Throws before caching, so a mismatched terminal is looked up again on every
                // call.
                throw new XNodePosEntityParticipantMismatch(app_context, term_info.getId(), term_info_part_id,
                        term_info_participant, current_env_part_id, current_env_participant);
            }
        }

        // A terminal the entity cannot supply gets a placeholder for its ID, and the placeholder
        // is cached like a real one. It takes the source node's participant when there is one.
        if (term_info == null) {
            term_info = new TerminalInfo(pos_entity_id.getId(), true);

            Integer participant_id = current_source_node_info.getParticipantId();
            if (participant_id != null) {
                term_info.setParticipantId(participant_id);
            }
        }

        // Entries are never removed here, so the cache grows by one for every distinct entity
        // seen.
        terminal_info_cache.put(pos_entity_id, term_info);

        return term_info;
    }

    /**
     * Get details about the entity currently being processed.
     */
    @Override
    public String getCurrentDetails() {
        // The field is read once so that the null check and the use refer to the same entity.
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
        // The application context is added only when the event does not already carry one.
        if (event.getContext(ApplicationContext.class) == null) {
            event.addContext(app_context);
        }

        try {
            // Entity contexts are attached only after an entity has initialized successfully.
            if (current_pos_entity_id != null) {
                PosEntityIdContext pos_entity_id_ctx = current_pos_entity_id.getPosEntityIdContext();
                if (pos_entity_id_ctx != null) {
                    event.addContext(pos_entity_id_ctx);
                }

                // Placeholder terminals get no terminal ID or name context.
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

        // Removed only after the OFF event is recorded. Clearing, by contrast, leaves the set
        // unchanged.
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

        // Added after the ON event is recorded. waitForPosEntity calls this while holding the
        // set's lock.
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
        File terminals_trace_dir = new File(Shell.joinPaths(trace_dir, "Terminals", "Participants"));

        if (terminals_trace_dir.isDirectory()) {
            File[] participant_files = terminals_trace_dir.listFiles();

            for (int i = 0; i < participant_files.length; i++) {
                File participant_file = participant_files[i];
                // Every entry is passed on; entries that are not directories contribute 0 because
                // the callee checks isDirectory.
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

            // Only directories whose name maps to a configured participant, or the literal
            // "Unknown Participant" (any case), are cleared. The latter uses a null participant
            // and therefore plain IDs.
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
        // True only when no source node is disconnected.
        return (nr_of_disconnected_source_nodes == 0) ? true : false;
    }

    private static synchronized void updateConnectionStatus() {
        try {
            // first check whether we should force-update the database, it could be that this
            // node crashed and did not reset the connections properly in the database
            long current_time = System.currentTimeMillis();

            boolean force_update = false;
            // Forces a write at most once every 60000 ms (60 s), even when no count changed, so a
            // stale row left behind by a crash is corrected within about a minute.
            if (current_time - conn_status_last_force_updated > 60000L) {
                conn_status_last_force_updated = current_time;
                force_update = true;
            }

            // now check whether a change should be reported
            for (SapAndFactoryPair sap_fact_pair : saps.values()) {
                String sap_name = sap_fact_pair.sap.getDescription();

                int current_active_conns = sap_fact_pair.sap.nrEndpoints();

                // -1 means no connection count has been recorded for the sap yet
                int previous_active_conns = -1;
                // Any real endpoint count, including 0, differs from -1, so the first sighting of
                // a SAP is always written.
                Integer sap_active_conns = db_sap_active_connections.get(sap_name);
                if (sap_active_conns != null) {
                    previous_active_conns = sap_active_conns;
                }

                // if there is a change in the number of connections, or we should force-update, update the database
                if (force_update || current_active_conns != previous_active_conns) {
                    // The count must be stored before the database write, because
                    // updateConnectionStatusForSap reads it back from db_sap_active_connections
                    // and unboxes it; an absent entry there would throw.
                    db_sap_active_connections.put(sap_name, current_active_conns);
                    updateConnectionStatusForSap(sap_name);
                }
            }
        } catch (SQLException e) {
            EventRecorder.recordEvent(e);
        }
    }

    /**
     * Static synchronized, like updateConnectionStatus, so both share the class lock and database
     * writes for connection status never overlap.
     */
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
            // The count is unboxed from the map, so the caller has to store it under the same SAP
            // name first.
            stmt.setInt(3, db_sap_active_connections.get(sap_name));
            stmt.executeUpdate();

            JdbcManager.commit(cn, stmt);
        } finally {
            // Runs even when the call or commit throws, releasing the statement and connection;
            // the SQLException still reaches the caller, which records it.
            JdbcManager.cleanup(cn, stmt);
        }
    }

    protected boolean shouldDiscardMsgFromRemote(APosEntity pos_entity, IMessage msg) {
        // Calling isQueueRegulationActive may itself switch regulation on or off and record the
        // event. The entity is asked only while regulation is on; otherwise nothing is discarded.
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
        // A high threshold of 0 disables regulation entirely; the flag keeps whatever value it
        // last had.
        if (NODE_QUEUE_HIGH_THRESHOLD > 0) {
            int q_size = App.getQueue().size();

            synchronized (queue_regulation_mutex) {
                // Hysteresis between the two thresholds: once active, regulation stays on until
                // the queue drains to the low mark. With a high mark of 250 and the default low
                // mark of round(250 * 0.9) = 225, it turns on at 251 entries, stays on at 240, and
                // turns off at 225.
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
        // Startup tracing turns on trace-all, the combined application trace and integration
        // tracing together.
        if (SystemProperties.shouldEnableTracingAtStartup()) {
            trace_all = true;
            trace_app = true;
            should_activate_integration_tracing = trace_all;
        }

        max_trace_all_entities = SystemProperties.getMaxEntitiesToTrace();
        is_trace_debug_info_enabled = SystemProperties.getPosEntityDebugInfo();
        upstream_connectivity_loss_option = SystemProperties.getUpstreamConnectivityLossOption();

        switch (upstream_connectivity_loss_option) {
            case 1:
                upstream_loss_action_descr = "Incoming messages from terminals for this node will be discarded or else "
                        + "the terminal driver will take custom action.";
                break;
            case 2:
                upstream_loss_action_descr = "Incoming messages from terminals for this node will cause those terminals "
                        + "to be disconnected or else the terminal driver will take custom action.";
                break;
            // Any option other than 1 or 2, including 0 and unknown values, falls back to
            // disconnecting terminals.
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

            // In a multi-tenant setup with participant 7 and no configured name, the result is
            // "TRACE_PARTICIPANT:Participant ID 7_T001_ON". A plain PosEntityId leaves the name
            // null, which gives "PARTICIPANT:null_".
            trace_cmd += "PARTICIPANT:" + participant_name + "_";
        }

        // Outside multi-tenant mode, entity "T001" with "ON" gives "TRACE_T001_ON".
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
        if (pos_entity_id == null) {
            return null;
        }

        // Without a participant the ID is a plain PosEntityId; otherwise it is a
        // ParticipantPosEntityId, and the two are distinct cache and trace-set keys.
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
        // A negative participant ID is treated as none, so a terminal with participant -1 yields a
        // plain PosEntityId.
        if (term_info.getParticipantId() >= 0) {
            participant_id = term_info.getParticipantId();
        }

        return createPosEntityId(term_info.getId(), participant_id);
    }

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

        /**
         * Rebuilt on every call; a null participant gives a plain PosEntityId.
         */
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
                // Echo data is cut to its first 20 characters to keep the string short.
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
     * Class to hold a sap and sap factory pair.
     */
    private static class SapAndFactoryPair {
        public Sap sap;
        public ASapFactory factory;

        public SapAndFactoryPair(Sap sap, ASapFactory factory) {
            this.sap = sap;
            this.factory = factory;
        }
    }
}
