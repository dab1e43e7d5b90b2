package belvidor.realtime.sdk.node;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;
import belvidor.realtime.sdk.activelink.ActiveLink;
import belvidor.realtime.sdk.activelink.ActiveLinkConfigManager;
import belvidor.realtime.sdk.activelink.ActiveLinkEvent;
import belvidor.realtime.sdk.config.ParticipantCfgManager;
import belvidor.realtime.sdk.crypto.CryptoCfgManager;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.env.Command;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.NodeDataeventFromTranmgrNotProcessed;
import belvidor.realtime.sdk.eventrecorder.events.NodeDataeventNotProcessed;
import belvidor.realtime.sdk.eventrecorder.events.NodeEventNotProcessed;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityConnected;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityConnectedRelocated;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.SSLCfgManager;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.terminal.TerminalInfo;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public class PosEntityProcessor extends AppProcessor
{

	/**
	 * Holds a message for which no endpoint is associated with the pos entity.
	 */
	private class NoEndpointForPosEntityEvent
	{
		/** The pos entity id without any participant information */
		private String pos_entity_id 	= null;

		private Integer participant_id = null;

		private IMessage msg 			= null;

		public NoEndpointForPosEntityEvent(String pos_entity_id, Integer participant_id, IMessage msg)
		{
			this.pos_entity_id = pos_entity_id;
			this.participant_id = participant_id;
			this.msg = msg;
		}

		public String getPosEntityId()
		{
			return pos_entity_id;
		}

		public Integer getParticipantId()
		{
			return participant_id;
		}

		public IMessage getMessage()
		{
			return msg;
		}

		public PosEntityId getPosEntityIdObject()
		{
			return createPosEntityId(pos_entity_id, participant_id);
		}
	}

	/**
	 * Holds an active-active message for which the partner is not connected.
	 */
	private class ActiveActivePartnerNotConnectedEvent
	{
		private ActiveActiveMessage msg = null;

		public ActiveActivePartnerNotConnectedEvent(ActiveActiveMessage msg)
		{
			this.msg = msg;
		}

		public ActiveActiveMessage getMessage()
		{
			return msg;
		}
	}

	/** The interchange name. */
	private static String interchange_name 	= null;

	/** A Hashtable with key = pos entity id, value = assoc. endpoints. */
	private static Hashtable<PosEntityId, EntityConnectionStack> entities_to_endpoints
		= new Hashtable<PosEntityId, EntityConnectionStack>(20);

	/** A Hashtable with key = endpoint, value = associated pos entities. */
	private static Hashtable<IEndpoint, EndpointInformation> endpoints_to_entity_info
		= new Hashtable<IEndpoint, EndpointInformation>(20);

	/** The Queue Gatekeeper */
	private static PosEntityQueueOrderingGateway queue_ordering_gateway = null;

	/** Participant perf mon proxy manager. */
	private static ParticipantPerfProxyManager	particpant_perf_proxy_manager;

	/** The application context */
	private static ApplicationContext app_context = null;

	/** A static mapping to the current source node info for which this processor applies. */
	private static Hashtable<Sap, SourceNodeInfo> saps_to_source_nodes = new Hashtable<Sap, SourceNodeInfo>();

	/** The integration driver manager. */
	private static ParticipantIntegrationDriverManager integration_driver_manager = null;

	static ParticipantCfgManager participant_cfg_mgr = null;

	private static CryptoCfgManager crypto_cfg_manager = null;

	/** The SSL configuration manager. */
	private static SSLCfgManager ssl_cfg_mgr = null;

	/** The ActiveLink configuration manager. */
	private static ActiveLinkConfigManager active_link_mgr = null;

	/** The ActiveLink utility object. Allows communication with hot-backup server. */
	private static ActiveLink active_link = null;

	/** Indicates of ActiveLink client link of hot-standby application is connected */
	private static boolean active_link_client_connected = false;
	/** Indicates of ActiveLink server link of hot-standby application is connected */
	private static boolean active_link_server_connected = false;
	/** Used to synchronize connected and disconnected ActiveLink events */
	private static Object active_link_connected_mutex = new Object();

	/**
	 * Per-event state. It is set while an event or command is handled and released by
	 * freePosEntity.
	 */
	private APosEntity current_pos_entity = null;
	private PosEntityId current_pos_entity_id = null;
	private TerminalInfo current_terminal_info = null;
	/** Current association to source node (participant) information */
	private SourceNodeInfo current_source_node_info = null;

	/** State variable indicating which pos entity this class was attempting to initialize. */
	private PosEntityId current_pos_entity_id_attempting_init = null;

	@Override
	public Queue getNewProcessorQueue()
	{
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
		PerfMonInstanceProxy participant_perf_proxy = particpant_perf_proxy_manager.getParticipantPerfProxy(participant_id);

		return participant_perf_proxy;
	}

	@Override
	protected int getAppState() throws Exception
	{
		if (current_pos_entity != null)
		{
			current_pos_entity.getAppState(current_source_node_info);
		}

		return 4;
	}

	@Override
	protected void singleThreadApp()
	{
		// Without a gateway, the processor falls back to the framework's own single-threading.
		if (queue_ordering_gateway == null)
		{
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
			// Rebuilds the full command line for logging, for example cmd "SET" with parameters
			// {"T1", "X"} gives "SET T1 X".
			String x = cmd;

			if (parm != null)
			{
				for (int i = 0; i < parm.length; i++)
				{
					x += " " + parm[i];
				}
			}

			// RESYNC is handled before the NodeCommandReceived record, so it is never written to
			// the event log.
			if (cmd.equalsIgnoreCase("RESYNC"))
			{
				processResyncCommand(ep);

				return;
			}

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

			// Every command below needs at least one parameter, the entity id, which may be
			// preceded by an INSTANCE prefix.
			if (parm == null || parm.length <= 0)
			{
				ep.send("Not enough parameters.");

				return;
			}

			String[] params = parm;

			Integer participant_id = null;
			// With an INSTANCE prefix, "DEFAULT" leaves participant_id null. Any other instance
			// must resolve to a participant, and at least one parameter must remain once the
			// prefix is removed.
			if (isInstanceCommand(params[0]))
			{
				String instance = getInstanceFromCommand(params[0], ep);
				if (instance == null)
				{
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

			// Source node info and a fresh entity must be in place before initPosEntity. The
			// finally block frees the entity whatever the outcome.
			initSourceNodeInfo(participant_id);
			newPosEntity();

			// If the first parameter names a pipeline command, entity initialisation is bypassed
			// entirely.
			if (!integration_driver_manager.isCommandForPipeline(params[0]))
			{
				PosEntityId pos_entity_id = createPosEntityId(params[0], participant_id);

				if (initPosEntity(pos_entity_id))
				{
					// A second record is written here after initialisation, but only when the
					// terminal is known.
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
						Action action = current_pos_entity.processOpenCommand(current_source_node_info);

						// With a pipeline configured, the entity's action is translated before it
						// is performed. "OK" is sent only after performAction returns; a failure
						// sends "COULD NOT PROCESS COMMAND" instead.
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
					ep.send("Unknown entity.");
				}
			}
			else
			{
				// Only support get and set commands to transaction framework
				String[] nid_params = new String[params.length + 1];
				for (int n = 0; n < params.length; n++)
				{
					nid_params[n + 1] = params[n];
				}
				nid_params[0] = "ALL";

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
			recordEvent(e);

			ep.send("COULD NOT PROCESS COMMAND");
		}
		finally
		{
			freePosEntity();
		}
	}

	@Override
	protected boolean processEvent(Object event)
	{
		// The start time is taken before the gateway wait, so the recorded processing time also
		// includes time spent waiting to enter.
		long this_thread_enter = System.currentTimeMillis();

		// Commands take a unique global id, status updates have their own entry, and all other
		// events use the default entry; every entry is paired with the exit in the finally block.
		if (queue_ordering_gateway != null)
		{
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

			// This is a separate if rather than part of the chain above, so ActiveLink events are
			// tested even after that chain has run.
			if (event instanceof ActiveLinkEvent)
			{
				if (event instanceof ActiveLinkEvent.ActiveLinkConnected)
				{
					ActiveLinkEvent.ActiveLinkConnected aa_connected = (ActiveLinkEvent.ActiveLinkConnected)event;
					synchronized (active_link_connected_mutex)
					{
						// Edge-triggered: the partner-connected handling runs only on the
						// transition to both links up, so a repeated connect for a link that is
						// already up does not run it again.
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
						// The partner-disconnected handling runs only when the first link of a
						// fully connected pair drops; losing the second link as well does not run
						// it again.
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
					// If processing the SAF message throws, control jumps to the catch and the
					// acknowledge below is never sent to the partner.
					ActiveLinkEvent.StoreAndForwardMessage saf_msg_event = (ActiveLinkEvent.StoreAndForwardMessage)event;

					// we have received a SAF message from partner, process it.
					processActiveActiveSafMsgFromPartner(saf_msg_event);

					// acknowledge the SAF message to the partner once processed
					saf_msg_event.getAcknowledgeAction().performAction();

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
			// Failures are logged and reported as handled (true), so the event is not passed on.
			// Data events are logged with their raw bytes.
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
			if (queue_ordering_gateway != null)
			{
				queue_ordering_gateway.exit();
			}

			// Per-event entity state is released after every event, including failed ones, so it
			// never carries over into the next event handled by this processor.
			freePosEntity();

			long processing_time = (System.currentTimeMillis() - this_thread_enter);
			PerfMonManager.updateAverageEventProcessingTime((int)processing_time);
		}

		// Only the super handler, ActiveLink events, partner-not-connected events and failures
		// return true; events handled by the first dispatch chain (data, timers, connects, user
		// events) and unrecognised ones end up returning false here.
		return false;
	}

	@Override
	protected void registerConfigurations(ConfigManager config_manager) throws Exception
	{
		// The configurations are kept in static fields shared by every processor instance.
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
		// The fully initialised id is preferred, falling back to the one whose initialisation was
		// being attempted. The attempt marker is then cleared so that the next event does not pick
		// it up.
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

		recordEvent(e);

		AEventRecord event_record;
		// Data arriving on a SAP registered in saps_to_source_nodes is recorded as a different
		// event type from other data.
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
		// Both maps are updated under this one lock, so they always change together.
		synchronized (entities_to_endpoints)
		{
			EndpointInformation endpoint_info = (EndpointInformation)endpoints_to_entity_info.get(endpoint);
			if (endpoint_info == null)
			{
				endpoint_info = new EndpointInformation(sap);

				endpoints_to_entity_info.put(endpoint, endpoint_info);
			}

			// Binding an entity to an endpoint it is already on does nothing and records no event.
			if (endpoint_info.associated_pos_entities.contains(pos_entity_id))
			{
				return;
			}

			endpoint_info.associated_pos_entities.add(pos_entity_id);

			EntityConnectionStack pos_entity_endpoints = (EntityConnectionStack)entities_to_endpoints.get(pos_entity_id);

			IEndpoint prev_endpoint = null;
			if (pos_entity_endpoints == null)
			{
				pos_entity_endpoints = new EntityConnectionStack(3);

				entities_to_endpoints.put(pos_entity_id, pos_entity_endpoints);
			}
			else
			{
				// The previous current endpoint is read before addEndpoint so that a relocation
				// can be detected.
				prev_endpoint = pos_entity_endpoints.getCurrentEndpoint();
			}

			pos_entity_endpoints.addEndpoint(endpoint);

			if (prev_endpoint == null)
			{
				// The count includes the entity just added, so the first entity on an endpoint
				// reports "1".
				int nr_associated_pos_entities = endpoint_info.associated_pos_entities.size();

				recordEvent(new NodePosEntityConnected(new AContext []
					{new EndpointContext(endpoint)}, new Object []
					{String.valueOf(nr_associated_pos_entities), constructEntityConnectionMapString(pos_entity_id)}));
			}
			else
			{
				EndpointInformation prev_endpoint_info = (EndpointInformation)endpoints_to_entity_info.get(prev_endpoint);
				// Rule: an endpoint that is current for an entity always has EndpointInformation.
				// At this point the entity has already been added to the new endpoint and to its
				// stack.
				if (prev_endpoint_info == null)
				{
					final IEndpoint prev_endpoint_e = prev_endpoint;

					throw new XSoftwareFailure("Endpoint information not found for endpoint\t"
						 + prev_endpoint_e.getRemoteAddress()
						 + ". PosEntityProcessor has determined that specified pos entity had a previous endpoint associated with it.");
				}

				// The entity moves from the old endpoint's current set to its previous set.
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
				// Columns 1, 2, 3, 6 and 7 are mandatory and each is checked right after it is
				// read. Columns 4, 5 and 9 may be null, and column 8 is not read.
				String sap_name = rs.getString(1);  doMandatoryCheck(rs, 1, query);
				int type = rs.getInt(2);                      doMandatoryCheck(rs, 2, query);
				int protocol = rs.getInt(3);                  doMandatoryCheck(rs, 3, query);
				String address = rs.getString(4);
				String setup_data = rs.getString(5);

				// Any nonzero value marks the SAP as secure.
				boolean secure = (rs.getInt(6) != 0);         doMandatoryCheck(rs, 6, query);
				int max_nr_conn = rs.getInt(7);               doMandatoryCheck(rs, 7, query);
				String filter_properties = rs.getString(9);
				// Integer is used since the participant ID column may be null
				Integer participant_id = rs.getInt(10);
				// getInt returns 0 for SQL NULL, so wasNull is what tells a missing participant
				// apart from id 0.
				if (rs.wasNull())
				{
					participant_id = null;

					// In a multi-tenant environment every SAP must carry a participant id.
					if (SystemProperties.isMultiTenantEnvironment())
					{
						throw new XNodePosEntityInvalidConfig(app_context, "SAP '" + sap_name
						+ "' does not have an associated participant ID. In a multi-tenant environment,"
						+ " all configured Terminal Application SAPs must be associated with a participant.");
					}
				}

				NodeSapConfiguration sap_config = new NodeSapConfiguration(
					sap_name, type == 0, protocol, address, setup_data, secure, max_nr_conn, filter_properties,
					participant_id);

				// The map is keyed by SAP name, so a duplicate name replaces the earlier row.
				local_saps_config.put(sap_name, sap_config);
			}
			// An empty result throws before the commit. The finally block still runs cleanup on
			// both success and failure.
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
}
