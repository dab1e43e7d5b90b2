package belvidor.realtime.sdk.node;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;
import belvidor.realtime.sdk.activelink.ActiveLink;
import belvidor.realtime.sdk.activelink.ActiveLinkEvent;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageToRemote;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageToTranmgr;
import belvidor.realtime.sdk.eventrecorder.events.NodeNoActiveActivePartnerForActiveActiveMessage;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.message.IAdvancedTraceableMessage;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.ITraceableMessage;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.SnapshotEnumerator;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 *   
 *  A class that processes messages on a set of connections from POS Entities. 
 */
public class PosEntityProcessor extends AppProcessor
{


	/**
	 *  Maps Entity ids to their current endpoints.
	 */
	private static Hashtable<PosEntityId, EntityConnectionStack> entities_to_endpoints = new Hashtable<PosEntityId, EntityConnectionStack>(20);

	/**
	 *  Maps Endpoints to their current remote Entity ids.
	 */
	private static Hashtable<IEndpoint, EndpointInformation> endpoints_to_entity_info = new Hashtable<IEndpoint, EndpointInformation>(20);

	/**
	 *  The set (for fast lookup) of Entity ids that are traced.
	 */
	private static Set<PosEntityId> trace_entities = Collections.synchronizedSet(new HashSet<PosEntityId>(20));

	/**
	 *  Prevents the Entity and Endpoints maps from being written to the debug information if they have too
	 *  many entities.  A value of less than or equal to zero indicates no limit.
	 */
	private static int max_trace_all_entities;

	/**
	 *  Whether the Entity and Endpoints maps are written as debug information for traced entities.
	 */
	private static boolean is_trace_debug_info_enabled;
	
	/**
	 *  The source node information used when there is no current source node.
	 */
	private static SourceNodeInfo default_source_node = null;
	
	/**
	 * Like the other static maps, this is shared by every PosEntityProcessor. It is keyed by
	 * participant id.
	 */
	private static Hashtable<Integer, SourceNodeInfo> participants_to_source_nodes = new Hashtable<Integer, SourceNodeInfo>();

	private static String interchange_name = null;

	private static ParticipantIntegrationDriverManager integration_driver_manager = null;

	private static ActiveLink active_link = null;
	
	/**
	 *  The current POS Entity whose message is being processed.
	 */
	private APosEntity current_pos_entity = null;
	
	/**
	 *  The current POS Entity Id.
	 */
	private PosEntityId current_pos_entity_id = null;
	
	/**
	 *  The current source node whose message is being processed.
	 */
	private SourceNodeInfo current_source_node_info = null;

	/**
	 *  An event indicating that no endpoints exist for a POS Entity. 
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
			// A new key object is built on every call from the stored id string and participant
			// id.
			return createPosEntityId(pos_entity_id, participant_id);
		}

	}//-- NoEndpointForPosEntityEvent --//

	/**
	 *  An event indicating that the active/active partner is not connected.
	 */
	private class ActiveActivePartnerNotConnectedEvent
	{
		/**
		 * Only the message object is held. Its bytes are regenerated when the event is processed.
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

	/**
	 *  Handles when the active/active partner disconnects.
	 */
	private void processActiveActivePartnerDisconnected() throws Exception
	{
		//== Get the instances to process.  We use the Set to combine duplicate participant IDs. ==//
		HashSet<Integer> pep_instances = new HashSet<Integer>();
		// A null key stands for the default source node. The set drops duplicates, so the loop
		// always runs at least once, and runs once per distinct participant.
		pep_instances.add(null); // the default source node
		pep_instances.addAll(participants_to_source_nodes.keySet());
		// One POS Entity instance is created before the loop and is shared by every source node
		// iteration.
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

			// A new environment is built for each iteration, after initSourceNodeInfo, so it
			// reflects the source node of that instance.
			pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);
			Action pipeline_action = integration_driver_manager.processActiveActivePartnerDisconnected(pep_int_env);

			//== If a pipeline exists, translate the entity's action ==//
			if (integration_driver_manager.hasPipeline(pep_int_env))
			{
				ActionTranslator translator = new ActionTranslator(pep_int_env);
				// The entity's action is translated only when a pipeline exists. It is passed with
				// false, while the pipeline's own action is passed with true.
				action = translator.translateAction(action, false);
			}

			if (integration_driver_manager.wasEventProcessedByPipeline(pipeline_action))
			{
				ActionTranslator translator = new ActionTranslator(pep_int_env);
				pipeline_action = translator.translateAction(pipeline_action, true);
				// The merge takes the entity's translated action first and the pipeline's second.
				action = IntegrationDriverManager.mergeActions(action, pipeline_action);
			}

			// The merged action is performed once for each source node instance, inside the loop.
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
		// This must run before current_pos_entity and current_pos_entity_id are used below.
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

		// A null action here means neither the entity nor the pipeline produced anything. The
		// message is then reported as unsupported rather than silently dropped.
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
		// The queued event holds only the message object, so its bytes are rebuilt here for the
		// drivers.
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
			// Only store-and-forward messages may go to the partner here. An online message would
			// reach sendToActiveActivePartner while the link is down and be queued again as this
			// same event, so one failure could keep repeating.
			Vector aa_msgs = action.getMsgToActiveActivePartner();

			if (aa_msgs != null)
			{
				for (Object aa_msg_obj : aa_msgs)
				{
					ActiveActiveMessage cur_aa_msg = (ActiveActiveMessage)aa_msg_obj;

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
			// When neither the entity nor the pipeline acts, the failure is only recorded. Nothing
			// is thrown.
			recordEvent(new XNodeActiveActivePartnerNotConnected());
		}

	}//-- processActiveActivePartnerNotConnectedEvent --//

	private final void sendToPosEntity(IMessage msg, byte[] msg_data)
	{	
		// The key combines the entity id and the participant id, so the same entity id under two
		// participants maps to different endpoints.
		PosEntityId pos_entity_id = createPosEntityId(current_pos_entity.getId(current_source_node_info), current_source_node_info.getParticipantId());
		IEndpoint endpoint = getEndpoint(pos_entity_id);
		
		//-- Queue the event if the endpoint is not available --//
		if (endpoint == null)
		{
			// Only the message object is queued, not msg_data. The event rebuilds its key from the
			// id string and participant id.
			getQueue().append(new NoEndpointForPosEntityEvent(current_pos_entity.getId(current_source_node_info), current_source_node_info.getParticipantId(), msg));
			return;
		}

		// Advanced traceable messages supply their own event data, and traceable ones supply their
		// binary data. Any other message is recorded with the raw bytes about to be sent.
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
		endpoint.send(msg_data);
		
	} //-- sendToPosEntity --//

	protected void sendToTranmgr(Iso8583Post post8583, byte[] post8583_data) throws XBelvidor
	{
		// Without a current source node, the default one is used. Its tranmgr endpoint decides
		// whether delivery happens.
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
		// With no link configured, the message is dropped after an event is recorded, and the
		// caller sees no exception.
		if (active_link == null)
		{
			//== no active/active link defined ==//
			EventRecorder.recordEvent(new NodeNoActiveActivePartnerForActiveActiveMessage());
			return;
		}

		//== Ensure the message is valid ==//
		validateActiveActiveMsg(aa_msg);

		// The participant of the current source node is stamped on the message, so
		// current_source_node_info must be set before this method is called.
		Integer participant_id = current_source_node_info.getParticipantId();
		aa_msg.putParticipantId(participant_id);

		// A store-and-forward request is passed to the link even when the link is not connected.
		// Online messages and store-and-forward responses need a connected link, otherwise they go
		// to the else branch.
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
				// Field 5 is read only to describe the message in the error, with "<unknown>" when
				// it is absent.
				if (aa_msg.isFieldSet(5))
				{
					msg_nr_str = aa_msg.getField(5);
				}

				// The original exception is kept as the cause of the wrapper.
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
		// Debug text is built only for traced entities, and only when debug info is enabled.
		// Otherwise a fixed placeholder is returned.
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
				// The endpoint was removed after the snapshot was taken.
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
				// The entity was removed after the snapshot was taken.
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
		// Traces for this interchange go to a subdirectory named after it, under the system trace
		// directory.
		return Shell.joinPaths(SystemProperties.getTraceFileDirectory(), interchange_name);
	}

}//-- PosEntityProcessor --//
