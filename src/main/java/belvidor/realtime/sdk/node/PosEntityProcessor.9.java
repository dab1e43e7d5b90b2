package belvidor.realtime.sdk.node;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import belvidor.realtime.sdk.activelink.ActiveLink;
import belvidor.realtime.sdk.config.ParticipantCfgManager;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XKeyTypeError;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeEntityElectedFollower;
import belvidor.realtime.sdk.eventrecorder.events.NodeEntityElectedLeader;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageIntegrationDriverTo;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.SSLManager;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpServerSapNode;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.QueueOrderingGateway;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public class PosEntityProcessor extends AppProcessor
{

	private static String interchange_name = null;
	private static ParticipantIntegrationDriverManager integration_driver_manager = null;
	static ParticipantCfgManager participant_cfg_mgr = null;

	/*
	 *                           dP                   .-.
	 * Active Active Support     88                   '-'
	 *
	 */

	private static ActiveLink active_link = null;

	/*
	 *                        .-.          dP
	 * Entity Processing      '-'          88
	 *
	 */

	private APosEntity current_pos_entity = null;
	private SourceNodeInfo current_source_node_info = null;
	private boolean current_pos_entity_committed = false;

	/**
	 * Endpoints for one entity, most recently added on top. The top is the current endpoint, and
	 * the size never stays above maximum_size.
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
			// Removing first moves an endpoint that is already present to the top instead of
			// holding it twice, so re-adding an endpoint makes it the current one again. When the
			// stack is full, the bottom (least recently added) entry is dropped; with maximum_size
			// 2, adding A, B, C leaves [B, C] and C is current.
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

		/**
		 * Returns the endpoint added just before the current one, or null when only one is held.
		 */
		public synchronized IEndpoint getPreviousEndpoint()
		{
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
	 * Per-connection record: connect time, entities associated now and before, the SAP, and the
	 * entity recorded as disconnecting it.
	 */
	private class EndpointInformation
	{
		public DateTime connection_established;
		public Set<PosEntityId> associated_pos_entities;
		public Set<PosEntityId> prev_associated_pos_entities;
		public Sap sap;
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
			// Every status update event enters under one fixed id, unlike enterWithUniqueGlobalId,
			// which gives each call its own.
			enter(STATUS_UPDATE_EVENT_ID);
		}

		public synchronized void enterWithUniqueGlobalId()
		{
			String unique_id = UNIQUE_GLOBAL_ID_PREFIX + unique_global_id_suffix;
			// The id is built before the counter moves, so the first id ends in 0. Wrapping at
			// Long.MAX_VALUE keeps the suffix from overflowing to a negative value, at the cost of
			// ids repeating after a full cycle.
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

			// The SSL config is read once here. Later config changes are seen only by a new
			// SourceNodeInfo, which equals() then reports as different.
			tranmgr_sap_ssl_config = SSLManager.getCurrentSSLConfig().getSapSSLConfig(TM_SSL_SAP);
		}

		/**
		 * The SSL entries are removed before the SAP is closed. Each field is nulled, so a second
		 * close does nothing and a later start() builds fresh objects.
		 */
		public void close()
		{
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
			// A null name reloads the kwp under the name it already has. With no kwp loaded, a
			// null name changes nothing. The old kwp is closed before loading, so if getKwp
			// throws, kwp stays null. XKeyTypeError also clears kwp_name, while other exceptions
			// leave it unchanged.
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
				// A missing port fails construction, naming the interchange rather than the node.
				throw new XNodePortNotPresent(interchange_name);
			}
			// A non-numeric port makes parseInt throw NumberFormatException.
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

		/**
		 * Safe to call again. The SAP is created and started only once, and the kwp is loaded only
		 * when none is held. SSL is registered before start() so the server listens with that
		 * config from the start.
		 */
		public void start() throws Exception
		{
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

		/**
		 * Equal only when ports match and either both SSL configs are null or both are present and
		 * equivalent.
		 */
		public boolean isConnectionConfigEqualTo(SourceNodeInfo source_node_info)
		{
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

		/**
		 * node_name is never null here, because setNodeName rejects null. Equality also covers
		 * port, SSL config, kwp name, participant id and user parameters.
		 */
		public boolean equals(Object obj)
		{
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

		/**
		 * XOR of the same fields that equals() compares. Null fields add nothing.
		 */
		public int hashCode()
		{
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
			return tranmgr_endpoint != null;
		}

		/**
		 * Active-active mode depends only on the static active_link, so it is shared by every
		 * SourceNodeInfo.
		 */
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
			// Always false. This environment does not load a kwp from a key and check digits.
			return false;
		}

		@Override
		public void updateStatus(int status_condition, String status) throws Exception
		{
			// The status row is keyed by getName(), which returns the interchange name, not this
			// source node's name. Commit happens only after executeUpdate succeeds, and cleanup
			// runs in finally, so the connection is released even when the call fails.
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
				// Without active-active there is no partner to elect against, so this node always
				// counts as leader.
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
	 * Carries what is needed to report a message for an entity that has no endpoint. A new
	 * PosEntityId is built on each call to getPosEntityIdObject.
	 */
	private class NoEndpointForPosEntityEvent
	{
		private String pos_entity_id = null;
		private Integer participant_id = null;
		private IMessage msg = null;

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

	private class ActiveActivePartnerNotConnectedEvent
	{
		private  ActiveActiveMessage msg = null;

		public ActiveActivePartnerNotConnectedEvent (ActiveActiveMessage msg)
		{
			this.msg = msg;
		}

		public ActiveActiveMessage getMessage()
		{
			return msg;
		}
	}

	/**
	 * Forwards every call to the wrapped instance. Resetting the maximum connection count sets it
	 * to 0.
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
		private PosEntityProcessorIntegrationEnvironment pep_int_env = null;

		public ActionTranslator(PosEntityProcessorIntegrationEnvironment pep_int_env)
		{
			this.pep_int_env = pep_int_env;
		}

		/**
		 * If the previous entity was never committed (for example because processing threw), it is
		 * committed here before it is freed, so its state is not lost when the next message
		 * replaces it.
		 */
		protected Action translateMsgToRemote(Iso8583Post msg) throws Exception
		{
			// Make sure the last entity has been committed before processing the new message.
			if (current_pos_entity_committed == false && current_pos_entity != null)
			{
				current_pos_entity.commit(current_source_node_info);
				current_pos_entity_committed = true;
			}

			freePosEntity();

			// unknown pos entity rules - throw exception
			initSourceNodeInfo(pep_int_env.getParticipantId());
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

			// initPosEntity can succeed without creating an entity. The message is then forwarded
			// unchanged and nothing is committed.
			if (current_pos_entity == null)
			{
				return new Action(null, msg, null, null);
			}

			// let the pos_entity do all the work
			Action action = current_pos_entity.processMsgFromTransactionManager(current_source_node_info, msg);

			// The flag stops the next message from committing this entity a second time.
			current_pos_entity.commit(current_source_node_info);
			current_pos_entity_committed = true;

			return action;
		}

		protected Action translateMsgToTranmgr(Iso8583Post msg) throws Exception
		{
			// no integration drivers - pass the message on unchanged
			if (integration_driver_manager == null)
			{
				return new Action(msg, null, null, null);
			}

			if (integration_driver_manager.isPipelineTraceEnabled(pep_int_env))
			{
			    String message_dest = null;
			    // For the trace event, source node message types go to the source integration
			    // driver when one is configured. Everything else is reported as going to the
			    // Transaction Manager.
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

			Action nid_action = integration_driver_manager.processMsgFromRemote(msg, pep_int_env);

			// Only a result the pipeline actually handled is returned. Otherwise the original
			// message goes on to the Transaction Manager as if no drivers were configured.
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


	/*
	 *                        dP                .-.
	 * Construction           88                '-'
	 *
	 */

	protected static class PEPConfig
	{
		String default_source_node;
		int support_team;
		String user_parameters;
	}

        /**
         * Records leadership changes under the application's name for each election context.
         */
        static class DefaultLeadershipListener extends ActiveLink.ALeadershipElectionListener
	{
		// Records an event when the application is elected leader for the election context.
		@Override
		public void notifyElectedLeader(String election_context)
		{
			EventRecorder.recordEvent(new NodeEntityElectedLeader
					(new AContext[] {new ApplicationContext(App.getName())},
					new Object[] {election_context}));
		}

		// Records an event when the application is elected follower for the election context.
		@Override
		public void notifyElectedFollower(String election_context)
		{
			EventRecorder.recordEvent(new NodeEntityElectedFollower
					(new AContext[] {new ApplicationContext(App.getName())},
					new Object[] {election_context}));
		}
	}
}
