package belvidor.realtime.sdk.node;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import belvidor.realtime.sdk.config.ParticipantCfgManager;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeDisconnectedFromTranmgr;
import belvidor.realtime.sdk.eventrecorder.events.NodeEnteringUpstreamConnectivityLoss;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageFromRemote;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageFromTranmgr;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityDisconnected;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityDisconnectedRelocated;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityInitiatedDisconnect;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityInitiatedDisconnectRelocated;
import belvidor.realtime.sdk.eventrecorder.events.NodeUnexpectedDisconnectionOnTranMgrSAP;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.message.IAdvancedTraceableMessage;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.ITraceableMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.terminal.TerminalInfo;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public class PosEntityProcessor extends AppProcessor 
{
   private static class SapAndFactoryPair
   {
      public Sap sap = null;
      public ASapFactory factory = null;

      public SapAndFactoryPair(Sap sap, ASapFactory factory)  
      {  this.sap = sap;  this.factory = factory;      }
   }

   private static String interchange_name = null;

   /**
    * These maps are static, so every processor instance shares them. The current_* fields hold
    * per-instance state for the entity being handled.
    */
   private static Hashtable<PosEntityId, EntityConnectionStack> entities_to_endpoints = new Hashtable<PosEntityId, EntityConnectionStack>(20);
   private static Hashtable<IEndpoint, EndpointInformation> endpoints_to_entity_info = new Hashtable<IEndpoint, EndpointInformation>(20);
   private static Hashtable<String, SapAndFactoryPair> saps = new Hashtable<String, SapAndFactoryPair>();
   private static Hashtable<PosEntityId, TerminalInfo> terminal_info_cache = new Hashtable<PosEntityId, TerminalInfo>(100);

   private static SourceNodeInfo default_source_node = null;
   private static Hashtable<String, SourceNodeInfo> source_nodes = new Hashtable<String, SourceNodeInfo>();
   private static Hashtable<Sap, SourceNodeInfo> saps_to_source_nodes = new Hashtable<Sap, SourceNodeInfo>();
   private static Hashtable<Integer, SourceNodeInfo> participants_to_source_nodes = new Hashtable<Integer, SourceNodeInfo>();
   private static Hashtable<String, Integer> source_nodes_to_participants = new Hashtable<String, Integer>();

   /**
    * Guarded by nr_disconnected_nodes_mutex. It counts source nodes that have lost the transaction
    * manager.
    */
   private static int nr_of_disconnected_source_nodes = 0;
   private static Object nr_disconnected_nodes_mutex = new Object();

   private static ParticipantIntegrationDriverManager integration_driver_manager = null;
   static ParticipantCfgManager participant_cfg_mgr = null;

   private static int  upstream_connectivity_loss_option;
   private static String upstream_loss_action_descr;
   /**
    * Synchronized because it is read while closing endpoints and written while handling
    * transaction manager disconnects.
    */
   private static Set<String> nodes_in_upstream_loss_state = Collections.synchronizedSet(new HashSet<String>());

   private APosEntity current_pos_entity = null;
   private PosEntityId current_pos_entity_id = null;
   private TerminalInfo current_terminal_info = null;
   private SourceNodeInfo current_source_node_info = null;

   private void processInvalidMsgFromRemote(byte[] data, Exception e, APosEntityEnvironment env) throws Exception
   {   
      // If the entity offers no remedial action, the original parse exception is rethrown to the
      // caller.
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

      // A fresh entity instance is needed here. initPosEntity first tries the endpoint's existing
      // binding, and only then identifies the entity from the message.
      newPosEntity();

      IMessage msg;
      if (initPosEntity(event.endpoint))
      {
         try
         {
            msg = current_pos_entity.newMsg(current_source_node_info, event.data);
         }
         catch (Exception e)
         {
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
         // The id can be null in the exception when no entity instance exists to determine it.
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
         recordMsgFromRemote(msg, event);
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

      PosEntityId pos_entity_id = createPosEntityId(current_pos_entity.getId(current_source_node_info), 
         current_source_node_info.getParticipantId());
      // Binding comes before processing, so later data on this endpoint identifies the entity
      // through the endpoint.
      bindEndpoint(pos_entity_id, event.sap, event.endpoint);

      recordMsgFromRemote(msg, event);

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
      // Advanced traceable messages supply their own event data. Otherwise the message's binary
      // data is used, or the raw bytes received if the message has none.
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
      SourceNodeInfo source_node_info = getSourceNodeInfo(event.sap);
      Integer participant_id = source_node_info.getParticipantId();
      getPerfMonInstanceProxy(participant_id).updateTranMgrArrivalRate();
      
      initSourceNodeInfo(participant_id);
      
      String entity_id = null;
      Action action = null;

      // construct an instance of a request message by parsing the msg data as Iso8583Post.
      Iso8583Post msg = new Iso8583Post();
      // The whole buffer, from offset 0, is parsed as Iso8583Post.
      msg.fromMsg(event.data, 0);

      // let the APosEntity implementation handle the request message.
      newPosEntity();
     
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
         // The pipeline gets the message first. The entity processes it only when the pipeline did
         // not. A null result from either is rejected as an unsupported message.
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
      Hashtable<PosEntityId, Object> affected_pos_entities = new Hashtable<PosEntityId, Object>();
      // The Boolean is only a marker value. In affected_pos_entities it means the entity has no
      // earlier endpoint and is truly disconnected. Any other value is the IEndpoint the entity
      // was relocated to, and the instanceof test further down relies on exactly these two kinds.
      Boolean disconnected = new Boolean(true);
      // Both maps are changed only while holding this lock, so a concurrent data event cannot bind
      // to the endpoint while its entities are being moved. The events and actions are handled
      // after the lock is released.
      synchronized (entities_to_endpoints)
      {
         // Removing the endpoint first makes a second disconnect for the same endpoint find
         // nothing and return. Each connection is therefore counted down only once.
         endpoint_info = endpoints_to_entity_info.remove(endpoint);
         if (endpoint_info == null)    // Ignore duplicate disconnection messages.
            return;
         initSourceNodeInfo(endpoint_info.sap);
         
         getPerfMonInstanceProxy(current_source_node_info).decrementActiveConnectionCount(1); 
         getPerfMonInstanceProxy(current_source_node_info).updateDisconnectRate();
         
         for (PosEntityId pos_entity_id : endpoint_info.associated_pos_entities)
         {  
            // The stack is taken out of the map. It goes back in only when an older endpoint is
            // left to relocate to. With no older endpoint the entity keeps no mapping at all.
            EntityConnectionStack pos_entity_endpoints = entities_to_endpoints.remove(pos_entity_id);  
            IEndpoint prev_endpoint = pos_entity_endpoints.getPreviousEndpoint();
            if (prev_endpoint == null)
               affected_pos_entities.put(pos_entity_id, disconnected); //Flag pos entity as entity that is truly disconnected (no relocation occurs)
            else
            {
               pos_entity_endpoints.removeCurrentEndpoint();  
               EndpointInformation prev_endpoint_info = endpoints_to_entity_info.get(prev_endpoint);
               // A relocation target must still have its own endpoint information. Reaching this
               // line means the two maps have drifted apart, which is treated as a software
               // failure.
               if (prev_endpoint_info == null)
                  throw new XSoftwareFailure("Endpoint information not found for endpoint " + prev_endpoint.getRemoteAddress() + ".");
               // The relocated entity moves from the old endpoint's "previous" set into its
               // "current" set, so a later disconnect of that endpoint handles it correctly.
               prev_endpoint_info.associated_pos_entities.add(pos_entity_id);
               prev_endpoint_info.prev_associated_pos_entities.remove(pos_entity_id);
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
            pos_entity_endpoints.removeEndpoint(endpoint);
         }
      }
      
      // Each affected entity is handled on its own. A failure is recorded and the loop goes on,
      // and the finally block always frees the entity instance before the next one.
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
                  
                  // For a true disconnect the entity's action is translated whenever a pipeline
                  // exists. The pipeline's own action is merged in only if the pipeline actually
                  // processed the event.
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
                              
                  // The entity is now served by its previous endpoint, so it is treated as
                  // connected again. Here the entity's action is translated only when the pipeline
                  // processed the event.
                  Action action =  current_pos_entity.processConnected(current_source_node_info);
                  Action pipeline_action = integration_driver_manager.processConnectedToRemote(pep_int_env);
                  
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
      // A disconnect on a transaction manager SAP that is not the node's current transaction
      // manager endpoint is only recorded. The node's state is left unchanged.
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
         // The node is counted only while it still reports being connected, and its endpoint is
         // cleared after this block. A repeated disconnect for the same node therefore does not
         // count it twice.
         if (source_node_info.isConnectedToTranmgr())
         {
            nr_of_disconnected_source_nodes++;
         }
         // Under option 0 every SAP is closed once upstream is fully gone. Without participant
         // nodes that happens at the first lost node; otherwise only when every configured source
         // node has been lost.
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
      // The pipeline needs a pos entity instance, so one is created only when no entity is
      // currently loaded.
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

   private final boolean areParticipantNodesConfigured()
   {  return (! participants_to_source_nodes.isEmpty()); }
   
   private final void closeAllSaps()
   {
      for (SapAndFactoryPair pair : saps.values())
      {
         // Connections are dropped before each SAP is closed. The map is cleared only after the
         // connection status has been updated from it.
         pair.sap.disconnectAll();
         pair.sap.close();
      }
      updateConnectionStatus();
      saps.clear();              
   }
   
   private final void closeEndpointsForSourceNode(SourceNodeInfo source_node_info)
   {
      // The default source node serves every terminal whose participant has no source node of its
      // own. Those terminals are closed along with it.
      if (default_source_node != null && default_source_node.getNodeName().equals(source_node_info.getNodeName()))
      {  // close all POS terminal connections that were handled by the default participant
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
         Integer participant_id = source_nodes_to_participants.get(source_node_info.getNodeName());
         // A source node with no participant mapping has no terminals to close.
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
      // A null endpoint is never closed. An endpoint without recorded information, or without
      // associated entities, may always be closed.
      if (endpoint == null)
         return false;
      EndpointInformation endpoint_info = endpoints_to_entity_info.get(endpoint);
      if (endpoint_info == null)
         return true;
      if (endpoint_info.associated_pos_entities == null)
         return true;
      PosEntityId term_info_id = createPosEntityId(term_info);
      // the endpoint stays open while it serves another entity whose source node is still connected
      for (PosEntityId pos_entity_id : endpoint_info.associated_pos_entities)
      {
         if (pos_entity_id.equals(term_info_id))
             continue;
         TerminalInfo curr_term_info = null;
         try
         {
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

   private final void processEndpointConnected(Sap.ConnectEvent event) throws Exception
   {
      // SAPs registered as source nodes lead to the transaction manager. Every other SAP carries
      // POS entity traffic.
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
}
