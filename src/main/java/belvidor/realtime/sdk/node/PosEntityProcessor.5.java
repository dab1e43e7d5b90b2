package belvidor.realtime.sdk.node;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import belvidor.realtime.sdk.config.ParticipantCfgManager;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeErrorCreatingSap;
import belvidor.realtime.sdk.eventrecorder.events.NodeFailedToCreateNodeSap;
import belvidor.realtime.sdk.eventrecorder.events.NodeFailedToCreateNodeTranMgrSap;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityTimerExpired;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityTimerExpiredApplicationTimerNotFound;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityTimerExpiredPosEntityTimerNotFound;
import belvidor.realtime.sdk.ipc.CollatedEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.SSLManager;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.terminal.TerminalInfo;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Entity, endpoint, timer and sap maps are static, so all processor instances share them; the
 * per-event fields hold the entity being processed right now.
 */
public class PosEntityProcessor extends AppProcessor {
   // used to store entities we are connected to (indexed by entity id) - between
   // entity and list of connections (as Endpoint)
   private static Hashtable<PosEntityId, EntityConnectionStack> entities_to_endpoints = 
      new Hashtable<PosEntityId, EntityConnectionStack>(20);

   // used to store endpoints we are connected to (indexed by endpoint) - entity information
   private static Hashtable<IEndpoint, EndpointInformation> endpoints_to_entity_info = 
      new Hashtable<IEndpoint, EndpointInformation>(20);
   
   // used to store the timer service for entities (indexed by entity id) - between
   // entity and list of timers (as Timer)
   private static Hashtable<String, Hashtable<String, Timer>> timer_entities =
      new Hashtable<String, Hashtable<String, Timer>>(20);

   // used to store all the sap objects (indexed by sap name)
   private static Hashtable<String, SapAndFactoryPair> saps = new Hashtable<String, SapAndFactoryPair>();

   // used to store all the sap configurations for resync
   private static Hashtable<String, NodeSapConfiguration> saps_config = null;
   
   // used to store terminal info classes
   private static Hashtable<PosEntityId, TerminalInfo> terminal_info_cache =
      new Hashtable<PosEntityId, TerminalInfo>(100);
   
   private static ParticipantPerfProxyManager particpant_perf_proxy_manager;   
      
   private static ApplicationContext app_context = null;   
   
   private static SourceNodeInfo default_source_node = null;
   private static Hashtable<String, SourceNodeInfo> source_nodes = 
      new Hashtable<String, SourceNodeInfo>();
   private static Hashtable<Sap, SourceNodeInfo> saps_to_source_nodes = 
      new Hashtable<Sap, SourceNodeInfo>();
   private static Hashtable<Integer, SourceNodeInfo> participants_to_source_nodes =
      new Hashtable<Integer, SourceNodeInfo>();
   // the number of source nodes which are not connected to the transaction manager
   private static int nr_of_disconnected_source_nodes = 0;
   /**
    * Guards nr_of_disconnected_source_nodes, which is changed under this lock.
    */
   private static Object nr_disconnected_nodes_mutex = new Object();
   
   // map of db server sap name to the number of active connections to that server
   private static Hashtable<String, Integer> db_sap_active_connections = new Hashtable<String, Integer>();
   private static Timer connection_status_timer = null;
   
   private static ParticipantIntegrationDriverManager integration_driver_manager = null;
   
   private static PEPConfig config;
   private static PosEntityProcessorIntegrationEnvironment node_application;
   
   static ParticipantCfgManager participant_cfg_mgr = null;

   private static class SapAndFactoryPair {
      public SapAndFactoryPair(Sap sap, ASapFactory factory) {
         this.sap = sap;
         this.factory = factory;
      }

      public Sap sap;

      public ASapFactory factory;
   }

   // the pos entity whose event is currently being processed
   private APosEntity current_pos_entity = null;
   private SourceNodeInfo current_source_node_info = null;

   // Flag that indicates whether or not current_pos_entity has
   // been committed (in the case of the data store) yet
   private boolean current_pos_entity_committed = false;

   /**
    * This class is used to represent a failure to send a message to a POS
    * entity. A NoEndpointForPosEntityEvent event is not a physical event coming
    * from the events manager but it is rather constructed programmatically.
    */
   private class NoEndpointForPosEntityEvent {
      private String pos_entity_id = null;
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
      
      /**
       * Builds the id object again from the stored id and participant each time it is called.
       */
      public PosEntityId getPosEntityIdObject() {
         return PosEntityProcessor.createPosEntityId(pos_entity_id, participant_id);
      }
   }
   
   protected static class PEPConfig {
      String default_source_node;
      int support_team;
      String user_parameters;
   }   

   private final void processNoEndpointForPosEntityEvent(NoEndpointForPosEntityEvent event) throws Exception {
      Integer participant_id = event.getParticipantId();
      initSourceNodeInfo(participant_id);
      newPosEntity();
      
      if (initPosEntity(event.getPosEntityIdObject())) {
         // get processor events.
         Action action = current_pos_entity.handleFailureSendingMsgToRemote(event.getMessage(), current_source_node_info);

         // A null action means the entity did nothing about the failure, and the failure is
         // recorded as an event.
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
         // A message from the transaction manager to an entity never handshaken with cannot be
         // routed.
         throw new XNodeUnknownPosEntityFromTranmgr(event.getPosEntityId(), participant_name);
      }
   }
   
   private final void processEndpointDisconnected(Sap.DisconnectEvent event) throws Exception {
      // A disconnect on a transaction manager sap is routed to the tran mgr path; any other sap
      // belongs to a pos entity connection.
      if (saps_to_source_nodes.containsKey(event.sap))
         processDisconnectedFromTranmgr(event);
      else
         processDisconnectedFromPosEntity(event.endpoint, event.exception);
   }
   
   private final void processEndpointError(Sap.ErrorEvent event)
      throws Exception {

      // Errors on a transaction manager sap drop the node from the sap map, close it, and retry
      // the whole node after 5 seconds through processTimerExpired.
      if (saps_to_source_nodes.containsKey(event.sap)) {
         EventRecorder.recordEvent(new NodeFailedToCreateNodeTranMgrSap(
            new AContext[] { app_context, new SapContext(event.sap),
               new ExceptionContext(event.exception) }));
         SourceNodeInfo source_node_info = saps_to_source_nodes.remove(event.sap);
         source_node_info.close();
         // Start this node again in 5 seconds    
         new Timer(App.getQueue(), 5000L, source_node_info);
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
            pair = createNewSapInstance(sap_config);
         } catch (Throwable e) {
            EventRecorder.recordEvent(e);
            EventRecorder.recordEvent(new NodeErrorCreatingSap(new AContext[] { app_context,
               new ExceptionContext(e), new SapContext(sap_config.getSapName()) }));
         }

         // force the stored sap and factory to reference the new objects
         for (SapAndFactoryPair pair_elem : saps.values()) {
            // The stored pair is updated in place, so its key in saps stays the same. If creating
            // the new sap failed, the entry keeps pointing at the closed sap.
            if (pair != null && pair_elem.sap == event.sap) {
               pair_elem.sap = pair.sap;
               pair_elem.factory = pair.factory;
            }
         }

         // The replacement sap is started by the timer after 5 seconds, not here.
         if (pair != null) {
            // start the new sap in 5 seconds
            new Timer(App.getQueue(), 5000L, pair);
         }

      } else
         EventRecorder.recordEvent(event.exception);
   }  

   private final void processResyncCommand(IEndpoint ep) throws Exception {
      terminal_info_cache.clear();
      Hashtable<String, SourceNodeInfo> new_source_nodes = null;

      String new_default_source_node_name = null;
      
      try {
         PEPConfig new_config = retrievePepConfig();
         integration_driver_manager.processResync(new PosEntityProcessorIntegrationEnvironment(this));
         
         NodeConfiguration new_node_config = retrieveNodeConfiguration();
         new_default_source_node_name = new_node_config.getTranMgrSourceNodeName();
         setupActiveLink(new_node_config.hasActiveActiveNode());
         new_source_nodes = retrieveSourceNodeConfiguration(); 
         synchronized(nr_disconnected_nodes_mutex) {
            // Every configured source node starts as disconnected; the loop below subtracts each
            // kept node that is still connected to the transaction manager. With 3 new nodes, one
            // kept and connected, the count ends at 2.
            nr_of_disconnected_source_nodes = new_source_nodes.size();
         }
         
         for (SourceNodeInfo new_source_node_info: new_source_nodes.values()) { 
            // Taking the old entry out of source_nodes means that whatever is left after this loop
            // has no new configuration and is closed further down.
            SourceNodeInfo old_source_node_info = source_nodes.remove(new_source_node_info.getNodeName());
            if (old_source_node_info == null) {
               new_source_nodes.put(new_source_node_info.getNodeName(), new_source_node_info);
            } else if (!new_source_node_info.isConnectionConfigEqualTo(old_source_node_info)) {
               old_source_node_info.close(); // Close old node completely
               new_source_nodes.put(new_source_node_info.getNodeName(), new_source_node_info);
            } else { // update source node info
               // A kept node keeps its live connection; only its key name, participant id and user
               // parameter take the new values.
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
         // This is null when the new default name is not among the new source nodes.
         default_source_node = source_nodes.get(new_default_source_node_name);
         
         participants_to_source_nodes = retrieveParticipantConfiguration(new_source_nodes);
         
         Set<Integer> new_participant_ids = new HashSet<Integer>(participants_to_source_nodes.keySet());
         // A copy is made because the Hashtable key set cannot take a null; the null entry keeps
         // the perf proxy of the null participant alive through the resync.
         new_participant_ids.add(null); // Also keep the proxy for the null participant

         particpant_perf_proxy_manager.resyncParticipantPerfInstances(new_participant_ids);
         
         // Update saps
         Hashtable<String, NodeSapConfiguration>  new_saps_config = retrieveSapConfiguration();
         saps_config = updateLiveSaps(saps_config, new_saps_config);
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

      // A fresh pos entity is needed before the resync is handed to it, because current_pos_entity
      // is what receives the call.
      newPosEntity();
      current_pos_entity.processResyncCommand(default_source_node);
      current_pos_entity.registerElectionContexts(default_source_node);

      startActiveLinkLeadershipElections();
      
      ep.send("OK");
   }

   private void processGetCommand(String[] parm, IEndpoint ep) throws Exception {
      String rsp;
      int min_expected_num_params = 2;
     
      // Pipeline commands need at least 4 parameters; entity commands need 2.
      if (parm.length > 1 && integration_driver_manager.isCommandForPipeline(parm[1]))
         min_expected_num_params = 4;
      

      if (parm.length >= min_expected_num_params) {
         if (integration_driver_manager.isCommandForPipeline(parm[1])) {
            // parm[0] is dropped before the pipeline gets the array, so {"get","x","a","b"}
            // becomes {"x","a","b"}.
            String[] parms = new String[parm.length - 1];
            for (int n = 1; n < parm.length; n++)
               parms[n-1] = parm[n];
            integration_driver_manager.processGetCommand(parms, ep, new PosEntityProcessorIntegrationEnvironment(this));
         } else {
            rsp = current_pos_entity.processGetCommand(current_source_node_info, parm[1]);
            if (rsp != null) {
               // The entity is committed only when the parameter was known, and the flag records
               // that the commit has been done.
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
            CollatedEndpoint collated_ep  = new CollatedEndpoint(ep);            

            if (integration_driver_manager.isCommandForPipeline(parm[1])) {
               String[] parms = new String[parm.length - 1];
               for (int n = 1; n < parm.length; n++)
                  parms[n-1] = parm[n];

               PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);
               action = integration_driver_manager.processSetCommand(parms, collated_ep, pep_int_env);
               
               // A null action means the pipeline produced all output itself, so it is sent
               // without a trailing "OK".
               if (action == null) {
                  ep.send(collated_ep.getCollatedData());
                  return;
               }
               // Pipeline actions are translated with true only when the pipeline processed the
               // event; entity actions are translated with false only when a pipeline exists.
               if (integration_driver_manager.wasEventProcessedByPipeline(action)) {
                  ActionTranslator translator = new ActionTranslator(pep_int_env);
                  action = translator.translateAction(action, true);
               }
            } else {
               // A set without a value passes an empty string to the entity.
               value = "";
               if (parm.length > 2)
                  value = parm[2];
               action = current_pos_entity.processSetCommand(current_source_node_info, parm[1], value);

               PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);
               if (integration_driver_manager.hasPipeline(pep_int_env)) {
                  ActionTranslator translator = new ActionTranslator(pep_int_env);
                  action = translator.translateAction(action, false);
               }   
            }
            
            performAction(action);
            // "OK" is added to the collated output so that the reply goes out in one send.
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

      // New or changed saps are only created when at least one source node is connected to the
      // transaction manager; otherwise they are closed but not created here.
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
         if (new_saps_config.containsKey(sap_name)) {
            NodeSapConfiguration new_sap_config = new_saps_config.get(sap_name);
            // A changed configuration is handled as close plus create under the same name.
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
         // A configured sap may have no live instance, so only saps present in the map are closed.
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
      Iterator<IEndpoint> end_point_iterator = endpoints_to_entity_info.keySet().iterator();
      while (end_point_iterator.hasNext()) {
         IEndpoint ep = end_point_iterator.next();
         EndpointInformation ep_info = endpoints_to_entity_info.get(ep);
         String sap_name = ep_info.sap.getDescription();

         if (closed_saps.contains(sap_name)) {
            // Removing through the iterator avoids a ConcurrentModificationException on the
            // Hashtable key set.
            end_point_iterator.remove();
            removed_endpoints.add(ep);
         }
      }

      Iterator<PosEntityId> pos_entity_iterator = entities_to_endpoints.keySet().iterator();
      while (pos_entity_iterator.hasNext()) {
         PosEntityId pos_entity_id = pos_entity_iterator.next();
         EntityConnectionStack ep_stack = entities_to_endpoints.get(pos_entity_id);

         // Endpoints of closed saps are also removed from every entity's connection stack.
         ep_stack.removeEndpoints(removed_endpoints);         
      }

      // Instatiate any new Saps        
      if (connected_to_tranmgr && !new_saps.isEmpty()) 
         createConfiguredSaps(new_saps);
      
      // The full new configuration is returned, not only the saps created here.
      return new_saps_config;
   }

   private final void processTimerExpired(Object user_ref) throws Exception {
      if (user_ref instanceof TimerUser) {
         TimerUser user = (TimerUser) user_ref;
         
         initSourceNodeInfo(user.getParticipantId());
         newPosEntity();

         // Application timers have no pos entity id and go ahead without initialising an entity;
         // entity timers are dropped when the entity cannot be initialised.
         if (user.getPosEntityId() == null || initPosEntity(user.getPosEntityIdObject())) {
            // remove our reference to the timer
            synchronized (timer_entities) {
               Hashtable<String, Timer> dict;
               
               // The whole dictionary is taken out and put back only if timers remain, so an
               // emptied entry never stays in timer_entities.
               if (user.getPosEntityId() == null)
                  dict = timer_entities.remove("Application");
               else
                  dict = timer_entities.remove(current_pos_entity.getId(current_source_node_info));
               
               if (dict != null) {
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
                     dict.put(user.getTimerName(), t);
                  }
   
                  // if the dictionary has any timers left we must put it back
                  if (dict.size() != 0) {
                     if (current_pos_entity.getId(current_source_node_info) == null)
                        timer_entities.put("Application", dict);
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
                  
               // The timer count drops by one for every expiry that reaches here, even when no
               // stored timer was found.
               getPerfMonInstanceProxy(current_source_node_info).decrementTimerCount(1);
            }
            
            recordEvent(new NodePosEntityTimerExpired(new String[] { user.getTimerName() }));

            // get processor events.
            Action action = null;
            
            PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);
            // Integration driver timers are told apart by their echo data, which carries the
            // participant id used to build the environment.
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
         SourceNodeInfo source_node_info = (SourceNodeInfo) user_ref;
         source_node_info.start();
         saps_to_source_nodes.put(source_node_info.getTranMgrSap(),source_node_info);
         
      } else if (user_ref != null && user_ref.equals("ConnectionStatusUpdate")) {
         try {
            updateConnectionStatus();
         } finally {
            connection_status_timer.stop();
            connection_status_timer = new 
               Timer(App.getQueue(), 15000L, "ConnectionStatusUpdate");
   
         }
      }
   }
}
