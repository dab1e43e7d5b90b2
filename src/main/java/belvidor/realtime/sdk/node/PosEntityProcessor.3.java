package belvidor.realtime.sdk.node;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;
import belvidor.realtime.sdk.config.ParticipantCfgManager;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeConnectedToTranmgr;
import belvidor.realtime.sdk.eventrecorder.events.NodeErrorCreatingSap;
import belvidor.realtime.sdk.eventrecorder.events.NodeExitingUpstreamConnectivityLoss;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityInitiatedDisconnect;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.SSLManager;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.terminal.TerminalInfo;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public class PosEntityProcessor extends AppProcessor {

	private static String	interchange_name						= null;
	private static String	pos_entity_name;
	private static Class	pos_entity_handle						= null;

	/**
	 * Maps a pos entity to its endpoint stack; guarded by synchronizing on the table itself.
	 */
	private static Hashtable<PosEntityId, EntityConnectionStack> entities_to_endpoints = new Hashtable<PosEntityId, EntityConnectionStack>(20);
	private static Hashtable<IEndpoint, EndpointInformation> endpoints_to_entity_info = new Hashtable<IEndpoint, EndpointInformation>(20);
	/**
	 * Keyed by pos entity id, or "Application" for entities without one; guarded by synchronizing
	 * on the table.
	 */
	private static Hashtable<String, Hashtable<String, Timer>> timer_entities = new Hashtable<String, Hashtable<String, Timer>>(20);

	private static Hashtable<String, SapAndFactoryPair> saps = new Hashtable<String, SapAndFactoryPair>();
	private static Hashtable<String, NodeSapConfiguration> saps_config = null;
	private static Hashtable<PosEntityId, TerminalInfo> terminal_info_cache = new Hashtable<PosEntityId, TerminalInfo>(100);
	private static PosEntityQueueOrderingGateway queue_ordering_gateway = null;

	/* keeps a profiling proxy per thread */
	private static Hashtable<Thread, ProfilingPosEntity> profiling_proxies = new Hashtable<Thread, ProfilingPosEntity>();
	private static ParticipantPerfProxyManager particpant_perf_proxy_manager;

	private static ApplicationContext app_context = null;

	/* the source node used when no participant specific one applies */
	private static SourceNodeInfo default_source_node = null;

	/*
	 * SourceNodeInfos - keys(node_name) , values(SourceNodeInfo)
	 */
	private static Hashtable<String, SourceNodeInfo> source_nodes = new Hashtable<String, SourceNodeInfo>();
	/* Sap to SourceNodeInfo */
	private static Hashtable<Sap, SourceNodeInfo> saps_to_source_nodes = new Hashtable<Sap, SourceNodeInfo>();
	/* key = participant_id, value = SourceNodeInfo */
	private static Hashtable<Integer, SourceNodeInfo> participants_to_source_nodes = new Hashtable<Integer, SourceNodeInfo>();

	/*
	 * Used to determine how many nodes are currently not connected to the
	 * Transaction Manager.
	 */
	private static int nr_of_disconnected_source_nodes = 0;

	/* Used to synchronize access to nr_of_disconnected_source_nodes. */
	private static Object nr_disconnected_nodes_mutex = new Object();

	private static ParticipantIntegrationDriverManager integration_driver_manager = null;

	static ParticipantCfgManager participant_cfg_mgr = null;

	private static Set<String> nodes_in_upstream_loss_state = Collections.synchronizedSet(new HashSet<String>());

	/* the pos entity instance for each received events message */
	private APosEntity current_pos_entity = null;
	private PosEntityId current_pos_entity_id = null;
	private SourceNodeInfo current_source_node_info = null;
	/**
	 * True once the current entity's changes are committed, so freePosEntity does not roll them
	 * back.
	 */
	private boolean current_pos_entity_committed = false;

	private static class SapAndFactoryPair {
		public Sap sap;
		public ASapFactory factory;

		public SapAndFactoryPair(Sap sap, ASapFactory factory) {
			this.sap = sap;
			this.factory = factory;
		}
	}

	/**
	 * Only SAPs that were created successfully are started. pair_idx counts them, so trailing
	 * slots of pairs can stay null. All SAPs are created before any is started.
	 */
	private static synchronized void createConfiguredSaps(Hashtable<String, NodeSapConfiguration> saps_config) {
		SapAndFactoryPair[] pairs = new SapAndFactoryPair[saps_config.size()];
		SapAndFactoryPair pair;
		int pair_idx = 0;

		/*
		 * Iterate the saps configured for the node and create instances of SAPs.
		 */
		for (NodeSapConfiguration sap_config : saps_config.values()) {
			// A SAP that fails to create is recorded and skipped, and it is never added to saps.
			try {
				pair = createNewSapInstance(sap_config);
				saps.put(sap_config.getSapName(), pair);

				pairs[pair_idx++] = pair;
			} catch (Throwable e) {
				EventRecorder.recordEvent(e);
				EventRecorder.recordEvent(new NodeErrorCreatingSap(new AContext[] { app_context, new ExceptionContext(e), new SapContext(sap_config.getSapName()) }));
			}
		}

		/* start configured sap */
		for (int i = 0; i < pair_idx; i++) {
			pairs[i].sap.start();
		}

	}

	/**
	 * Only server SAPs are accepted; a client configuration or a null SAP throws. SSL registration
	 * happens here, before the caller starts the SAP.
	 */
	private static SapAndFactoryPair createNewSapInstance(NodeSapConfiguration sap_config) throws Exception {

		ASapFactory factory = ASapFactory.getNodeSapFactory(sap_config);

		if (sap_config.isClient()) {
			throw new XNodeSapInvalidConfig(sap_config.getSapName(), "Type", "Client", "Server");
		}

		Sap sap = factory.createServerSap(sap_config, App.getQueue(), null);

		if (sap == null) {
			throw new XNodeSapNotConfigured(sap_config.getSapName());
		}

		if (SSLManager.doesNodeSapRequireSSL(sap)) {
			SSLManager.register(sap);
		}

		return new SapAndFactoryPair(sap, factory);
	}

	/**
	 * This must be called right after reading column idx, because wasNull refers to the last
	 * column read.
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
		if (current_pos_entity_id == null) {
			return;
		}

		// Rollback happens only if nothing was committed. A failed rollback is recorded, and the
		// entity is unbound anyway.
		if (current_pos_entity != null && !current_pos_entity_committed) {
			try {
				current_pos_entity.rollback(current_source_node_info);
				current_pos_entity_committed = true;
			} catch (Throwable e) {
				recordEvent(e);
			}
		}

		current_pos_entity_id = null; // unbinds us
		// The flag is reset so the next bound entity starts as uncommitted.
		current_pos_entity_committed = false;
	}

	private IEndpoint getEndpoint(PosEntityId pos_entity_id) {
		synchronized (entities_to_endpoints) {
			EntityConnectionStack endpoints = entities_to_endpoints.get(pos_entity_id);

			if (endpoints == null) {
				return null;
			}

			return endpoints.getCurrentEndpoint();
		}
	}

	/**
	 * The SAP description is the key into saps_config. An unknown SAP, or one without a
	 * participant, uses the default source node.
	 */
	private void initSourceNodeInfo(Sap sap) {
		Integer participant_id = null;
		NodeSapConfiguration sap_config = saps_config.get(sap.getDescription());
		if (sap_config != null) {
			participant_id = sap_config.getParticipantId();
		}
		initSourceNodeInfo(participant_id);
	}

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
		// An unknown participant falls back to the default source node instead of failing.
		SourceNodeInfo source_node_info = participants_to_source_nodes.get(new Integer(participant_id));
		if (source_node_info != null) {
			return source_node_info;
		}
		return default_source_node;
	}

	/**
	 * Unlike the participant lookup, an unmapped tranmgr SAP has no fallback and throws.
	 */
	private SourceNodeInfo getSourceNodeInfo(Sap tranmgr_sap) {
		SourceNodeInfo source_node_info = saps_to_source_nodes.get(tranmgr_sap);
		if (source_node_info == null) {
			throw new XSoftwareFailure("PosEntityProcessor.getSourceNode(TcpServerSapNode) called with Sap (" + tranmgr_sap.getDescription()
					+ ") but no associated source node info object could be found.");
		}

		return source_node_info;
	}

	/**
	 * The id comes from the current pos entity and source node, so initSourceNodeInfo and
	 * newPosEntity must run first.
	 */
	private final boolean initPosEntity(IEndpoint ep) throws Exception {
		String id = current_pos_entity.determineId(current_source_node_info, ep);
		PosEntityId pos_entity_id = createPosEntityId(id, current_source_node_info.getParticipantId());
		return waitForPosEntity(pos_entity_id);
	}

	private final boolean initPosEntity(IMessage msg) throws Exception {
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

	/**
	 * The source node is chosen from the message's participant before the entity instance is
	 * created and asked to build the message. A null message, or an entity unknown for that
	 * participant, throws.
	 */
	private ActiveActiveMessage newPosEntityAndActiveActiveMessage(byte[] msg_data, ActiveActiveMessage msg) throws Exception {
		validateActiveActiveMsg(msg);

		Integer participant_id = msg.getParticipantId();

		initSourceNodeInfo(participant_id);
		newPosEntity();

		ActiveActiveMessage aa_msg = current_pos_entity.newActiveActiveMsgFromPartner(msg_data, msg);
		if (aa_msg == null) {
			throw new XSoftwareFailure("The newActiveActiveMsgFromPartner method of the POS entity driver returned a null active/active message.");
		}

		String terminal_id = current_pos_entity.getActiveActiveEntityId(aa_msg);
		PosEntityId id = createPosEntityId(terminal_id, participant_id);
		if (!initPosEntity(id)) {
			String participant_name = participant_cfg_mgr.getParticipantName(participant_id);
			throw new XNodeUnknownPosEntityFromActiveActivePartner(terminal_id, participant_name);
		}

		return aa_msg;
	}

	private void newPosEntity() throws IllegalAccessException, InstantiationException {
		current_pos_entity = createPosEntityInstance();
	}

	/**
	 * The returned object is this thread's reused ProfilingPosEntity proxy, not the raw instance.
	 * Each call replaces the entity the proxy wraps for that thread.
	 */
	private APosEntity createPosEntityInstance() throws IllegalAccessException, InstantiationException {
		Object pos_entity_obj = pos_entity_handle.newInstance();
		APosEntity pos_entity = (APosEntity) pos_entity_obj;
		pos_entity.initializeTerminalInfoCache(terminal_info_cache);
		if (pos_entity != null) {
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
		// Index i of the result matches elementAt(i) of the vector, which the send loops in
		// performAction rely on.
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

		// Every message was serialized above before this commit. A serialization failure therefore
		// throws before anything is committed or sent, and sending happens only after the commit.
		current_pos_entity.commit(current_source_node_info);
		current_pos_entity_committed = true;

		if (action != null) {
			if (msgs_to_tranmgr != null) {
				for (int i = 0; i < msg_data_to_tranmgr.length; i++) {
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
				synchronized (timer_entities) {
					Hashtable<String, Timer> dict;

					// A pos entity with no id keeps its timers under the "Application" key.
					if (current_pos_entity.getId(current_source_node_info) == null) {
						dict = timer_entities.remove("Application");
						if (dict == null) {
							dict = new Hashtable<String, Timer>();
							timer_entities.put("Application", dict);
						}
					} else {
						// The entity's timer table is taken out while it is edited. It is put back
						// below only if timers remain, so entities with no timers drop out of
						// timer_entities.
						dict = timer_entities.remove(current_pos_entity.getId(current_source_node_info));
					}

					if (dict == null) {
						dict = new Hashtable<String, Timer>();
					}

					for (Object element : action.getTimerAction()) {
						Action.Timer timer_action = (Action.Timer) element;
						// An existing timer with the same name is always stopped first, so a
						// non-stop action restarts it rather than adding a second one.
						Timer timer = dict.remove(timer_action.getName());
						if (timer != null) {
							/*
							 * performance monitoring
							 */

							getPerfMonInstanceProxy(current_source_node_info).decrementTimerCount(1);

							timer.stop();

							// The integration driver is notified only on an explicit STOP, not
							// when a timer is replaced by a restart.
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

							// The action's int value is passed to Timer, and the TimerUser carries
							// the entity id and participant so the expiry can be routed back.
							timer = new Timer(App.getQueue(), (timer_action.getAction()).intValue(), new TimerUser(current_pos_entity.getId(current_source_node_info),
									current_source_node_info.getParticipantId(), timer_action.getName(), timer_action.getEchoData()));
							dict.put(timer_action.getName(), timer);
						}
					}

					if (dict.size() != 0) {
						if (current_pos_entity.getId(current_source_node_info) == null) {
							timer_entities.put("Application", dict);
						} else {
							timer_entities.put(current_pos_entity.getId(current_source_node_info), dict);
						}
					}
				}
			}

			if (action.getConnectionAction() != null) {
				// DISCONNECT is the only connection action accepted; anything else throws.
				if (action.getConnectionAction().equals(Action.Comms.DISCONNECT)) {
					IEndpoint endpoint = null;

					/*
					 * Close all endpoints of the current pos entity. Endpoints still associated with other pos
					 * entities are appended to the event queue so that those entities get notified of the disconnect.
					 */
					synchronized (entities_to_endpoints) {
						EntityConnectionStack pos_entity_endpoints = entities_to_endpoints.remove(current_pos_entity_id);

						if (pos_entity_endpoints == null) {
							// When the entity has no endpoints the method returns here, so no
							// disconnect event is recorded.
							return;
						}

						// One endpoint can serve several pos entities. It is only dropped from
						// endpoints_to_entity_info and counted as disconnected once no current or
						// previous entity refers to it. Otherwise it is requeued with
						// connection_disconnected_by set, so the remaining entities learn of the
						// close.
						while (pos_entity_endpoints.hasMoreEndpoints()) {
							endpoint = pos_entity_endpoints.removeCurrentEndpoint();
							endpoint.close();

							EndpointInformation endpoint_info = endpoints_to_entity_info.get(endpoint);
							if (endpoint_info == null) {
								// The endpoint has already been closed and removed from the stack
								// when this is thrown.
								throw new XSoftwareFailure("Endpoint information not found for endpoint " + endpoint.getRemoteAddress() + ".");
							}

							endpoint_info.associated_pos_entities.remove(current_pos_entity_id);
							endpoint_info.prev_associated_pos_entities.remove(current_pos_entity_id);

							if (endpoint_info.associated_pos_entities.size() == 0 && endpoint_info.prev_associated_pos_entities.size() == 0) {
								endpoints_to_entity_info.remove(endpoint);
								/*
								 * performance monitoring
								 */
								getPerfMonInstanceProxy(current_source_node_info).decrementActiveConnectionCount(1);
								getPerfMonInstanceProxy(current_source_node_info).updateDisconnectRate();
								continue; // next endpoint
							}

							endpoint_info.connection_disconnected_by = current_pos_entity_id;

							getQueue().append(endpoint);
						}
					}

					// Only the last endpoint handled in the loop above is named in the event.
					recordEvent(new NodePosEntityInitiatedDisconnect(new AContext[] { new EndpointContext(endpoint) }, new String[] { "initiated locally" }));
				} else {
					throw new XSoftwareFailure("Illegal connect action for Pos Entities: " + action.getConnectionAction());
				}
			}
		}
	}

	private void processConnectedToPosEntity(Sap.ConnectEvent event) throws Exception {
		initSourceNodeInfo(event.sap);
		newPosEntity();

		String id = current_pos_entity.determineId(current_source_node_info, event.endpoint);
		if (id != null) {
			PosEntityId pos_entity_id = createPosEntityId(id, current_source_node_info.getParticipantId());
			TerminalInfo term_info = getTerminalInfo(pos_entity_id);

			// The endpoint is closed only when the terminal's id is known at connect time, its
			// participant's node is not connected to tranmgr, and canCloseEndpoint agrees. A null
			// id skips this check entirely.
			if (!isCurrentNodeConnectedToTranmgr(term_info.getParticipantId()) && canCloseEndpoint(event.endpoint, term_info)) {
				/* Node isn't connected yet to the transaction manager. */
				event.endpoint.close();
				return;
			}
		}

		/* start performance monitoring */
		getPerfMonInstanceProxy(current_source_node_info).incrementActiveConnectionCount(1);
		// Connection counters are updated before initPosEntity, so a connection is counted even
		// when no pos entity is found for it.
		getPerfMonInstanceProxy(current_source_node_info).updateConnectRate();

		if (initPosEntity(event.endpoint))
		{
			PosEntityId pos_entity_id = createPosEntityId(current_pos_entity.getId(current_source_node_info), current_source_node_info.getParticipantId());
			bindEndpoint(pos_entity_id, event.sap, event.endpoint);
			Action action = current_pos_entity.processConnected(current_source_node_info);

			PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);

			// The pipeline is always asked first. Its action is translated with true and the
			// driver's action with false, and both are merged into one action.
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
		// The counter is decremented only on a node's first connection. A second connect for an
		// already connected node instead closes its previous endpoint.
		synchronized (nr_disconnected_nodes_mutex) {
			/*
			 * Close the previous endpoint if the node is already connected to tranmgr.
			 */
			if (!source_node_info.isConnectedToTranmgr()) {
				nr_of_disconnected_source_nodes--;
			} else {
				close_endpoint = true;
			}

			if (areParticipantNodesConfigured()) {
				// The connect is processed when the disconnected count equals source_nodes.size()
				// - 1. For example, with 3 source nodes that means a count of 2 after the
				// decrement above. A reconnect of an already connected node leaves the count
				// unchanged, so it is tested against the same value.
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

		// The old endpoint is closed outside the mutex, before the new endpoint replaces it.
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
				createConfiguredSaps(saps_config);
			}

			newPosEntity();

			Vector msgs = current_pos_entity.processTranmgrConnected(source_node_info);

			PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this, source_node_info.getParticipantId());

			Action pipeline_action = integration_driver_manager.processConnectedToTranmgrSourceNode(pep_int_env);

			if (msgs != null) {
				// Each message below binds its own pos entity, so any bound entity is released
				// first.
				freePosEntity(); // msg may need to initialise other entity

				for (Object element : msgs) {
					// The participant is the same for every message, so all of them resolve
					// through this source node's participant.
					Integer participant_id = source_node_info.getParticipantId();

					/* initialize source node info for the specific participant */
					initSourceNodeInfo(participant_id);

					newPosEntity();
					Iso8583Post msg = (Iso8583Post) element;

					if (!initPosEntity(msg)) {
						participant_id = current_source_node_info.getParticipantId();
						String participant_name = participant_cfg_mgr.getParticipantName(participant_id);
						throw new belvidor.realtime.sdk.node.XNodeUnknownPosEntityFromTranmgr(msg.getField(41), participant_name);
					}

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
					queue_ordering_gateway.exit();

					freePosEntity();
				}
			}

			if (integration_driver_manager.wasEventProcessedByPipeline(pipeline_action)) {
				/*
				 * There is an action to process.
				 */
				if (current_pos_entity_id == null) {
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
		// getSourceNodeInfo falls back to the default, so this is false only when that too is
		// null.
		SourceNodeInfo source_node_info = getSourceNodeInfo(participant_id);

		if (source_node_info != null) {
			return source_node_info.isConnectedToTranmgr();
		}
		return false;
	}
}
