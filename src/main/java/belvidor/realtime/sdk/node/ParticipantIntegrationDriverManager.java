package belvidor.realtime.sdk.node;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import belvidor.realtime.sdk.config.ParticipantCfgManager;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.ipc.CollatedEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;

/*
 * A class that encapsulates the Integration Driver pipelines for each participant associated with a source node.
 */
class ParticipantIntegrationDriverManager
{
    private String nodeName = null;
    private Map<Integer, IntegrationDriverManager> integrationDriverManagers = null;
    private ParticipantCfgManager participantCfgManager = null;
    /**
     * Sentinel action returned when no pipeline exists for the participant.
     * wasEventProcessedByPipeline compares by identity, so it must be this exact instance and
     * never a copy.
     */
    private static final Action NO_PIPELINE = new Action();

    // ----------------------------------------------------------------------
    /**
     * Constructor.
     */
    ParticipantIntegrationDriverManager(
            String nodeName,
            ParticipantCfgManager participantCfgManager)
        throws SQLException
    {
        this.nodeName = nodeName;
        this.integrationDriverManagers = new HashMap<Integer, IntegrationDriverManager>();
        this.participantCfgManager = participantCfgManager;
        constructPipelines();
    }

    // ----------------------------------------------------------------------
    /**
     * Construct the pipelines for all the per Participant pipelines associated with 
     * the source node.
     */
    protected void constructPipelines()
        throws SQLException
    {
        // Both directions are read before any manager is built, so each participant gets a single
        // manager that holds both its source and sink chains.
        Map<Integer, ArrayList<IntegrationDriverInfo>> sourcePipelines = retrieveParticipantPipelinesFromDB(nodeName, true);
        Map<Integer, ArrayList<IntegrationDriverInfo>> sinkPipelines = retrieveParticipantPipelinesFromDB(nodeName, false);
        
        // A participant may have only source rows or only sink rows; the union makes sure it still
        // gets a manager, and the missing side is passed on as null.
        Set<Integer> allParticipants = new HashSet<Integer>();
        allParticipants.addAll(sourcePipelines.keySet());
        allParticipants.addAll(sinkPipelines.keySet());
        
        for (Integer participantId : allParticipants)
        {
            ArrayList<IntegrationDriverInfo> sourcePipeline = sourcePipelines.get(participantId);
            ArrayList<IntegrationDriverInfo> sinkPipeline = sinkPipelines.get(participantId);
            addParticipantPipeline(participantId, sourcePipeline, sinkPipeline);
        }
    }

    // ----------------------------------------------------------------------
    /**
     * Create the Integration Pipelines associated with a connection Participant.
     */
    private void addParticipantPipeline(
            Integer participantId,
            ArrayList<IntegrationDriverInfo> sourcePipeline,
            ArrayList<IntegrationDriverInfo> sinkPipeline)
    {
        // Either list may be null, and then createPipeline returns null for that direction.
        IntegrationDriverContainer sourcePipelineStart = createPipeline(sourcePipeline);
        IntegrationDriverContainer sinkPipelineStart = createPipeline(sinkPipeline);
        
        IntegrationDriverManager idm = new IntegrationDriverManager();
        idm.constructPipelines(sourcePipelineStart, sinkPipelineStart);
        // put replaces any manager already stored for this id without closing it; processResync
        // calls this only for ids that are not yet in the map.
        integrationDriverManagers.put(participantId, idm);
    }

    // ----------------------------------------------------------------------
    /**
     * Create the Integration Pipeline by linking the integration drivers in the order given 
     * and return the first item in the collection, or null if there are none.
     */
    private IntegrationDriverContainer createPipeline(ArrayList<IntegrationDriverInfo> infos)
    {
        // A null list means this participant has no rows for the direction, so there is no chain
        // to build.
        if (infos == null)
        {
            return null;
        }
        
        ArrayList<IntegrationDriverContainer> integrationDriverContainers = new ArrayList<IntegrationDriverContainer>();
        for (IntegrationDriverInfo info : infos)
        {
            integrationDriverContainers.add(new IntegrationDriverContainer(info));
        }

        // Builds a doubly linked chain in list order. For example, with three drivers A, B, C:
        // A.next is B, B.previous is A and B.next is C, C.previous is B, and A.previous and C.next
        // stay null.
        for (int i = 0; i < integrationDriverContainers.size(); i++)
        {
            if (i+1 < integrationDriverContainers.size())
            {
                integrationDriverContainers.get(i).next = integrationDriverContainers.get(i+1);
            }
            if (i-1 >= 0)
            {
                integrationDriverContainers.get(i).previous = integrationDriverContainers.get(i-1);
            }
        }
        
        // An empty list also yields null, so callers cannot tell "no rows" apart from "empty
        // rows".
        if (integrationDriverContainers.size() > 0)
        {
            return integrationDriverContainers.get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * In a single-tenant system every lookup goes to the null key, whatever participant the
     * environment reports, so only the default pipeline is ever used there.
     */
    private IntegrationDriverManager getIntegrationDriverManager(AIntegrationDriverEnvironment intEnv)
    {
        if (!SystemProperties.isMultiTenantEnvironment())
        {
            // HashMap allows a null key, so the default pipeline built from NULL participant rows
            // is stored and fetched under null.
            return integrationDriverManagers.get(null);
        }
        else
        {
            return integrationDriverManagers.get(intEnv.getParticipantId());
        }
    }

    /**
     * Same rule as the environment overload, used where only a participant id is at hand, for
     * example from timer echo data.
     */
    private IntegrationDriverManager getIntegrationDriverManager(Integer participantId)
    {
        if (!SystemProperties.isMultiTenantEnvironment())
        {
            return integrationDriverManagers.get(null);
        }
        else
        {
            return integrationDriverManagers.get(participantId);
        }
    }
    /*
     * Get the name of the participant with the participantID, 
     * or "Default" if participantId is null.
     */
    private String getParticipantName(Integer participantId)
    {
        if (participantId == null)
        {
            return "Default";
        }
        return participantCfgManager.getParticipantName(participantId);
    }


    // ----------------------------------------------------------------------
    /**
     * Call the Integration Driver's initialisation method.
     */
    protected void init(AIntegrationDriverEnvironment intEnv)
        throws Exception
    {
        // Every participant's manager is initialised with the same environment, whichever
        // participant that environment reports.
        for (IntegrationDriverManager idm : integrationDriverManagers.values())
        {
            idm.init(intEnv);
        }
    }
    
    // ----------------------------------------------------------------------
    /**
     * Method called by the IntegrationEngine when it is in its close method and therefore
     * needs to possibly cleanup or inform the Integration Driver of its impending
     * closing.
     */
    protected void close(AIntegrationDriverEnvironment intEnv)
    {
        // Like init, this closes every participant's manager with the same environment.
        for (IntegrationDriverManager idm : integrationDriverManagers.values())
        {
            idm.close(intEnv);
        }
    }
    
    // ----------------------------------------------------------------------
    /**
     * This method should be called by the Node following a change in the Integration 
     * related configuration.
     */
    @SuppressWarnings("deprecation")
    protected void processResync(AIntegrationDriverEnvironment intEnv)
        throws Exception
    {
        // retrieve the new integration pipelines and match them against old pipelines
        Map<Integer, ArrayList<IntegrationDriverInfo>> sourcePipelines = retrieveParticipantPipelinesFromDB(nodeName, true);
        Map<Integer, ArrayList<IntegrationDriverInfo>> sinkPipelines = retrieveParticipantPipelinesFromDB(nodeName, false);
        
        // get union of source and sink integration pipeline participants
        Set<Integer> newParticipants = new HashSet<Integer>();
        newParticipants.addAll(sourcePipelines.keySet());
        newParticipants.addAll(sinkPipelines.keySet());
        
        // The set is copied so that removeAll does not change the key set of the live map.
        Set<Integer> oldParticipants = new HashSet<Integer>();
        oldParticipants.addAll(integrationDriverManagers.keySet());

        // close integration pipelines for participants which have been removed
        oldParticipants.removeAll(newParticipants);
        for (Integer oldParticipantId : oldParticipants)
        {
            // Managers are closed and removed before the new loop runs, so a dropped participant
            // can't receive events after the resync.
            IntegrationDriverManager idm = integrationDriverManagers.remove(oldParticipantId);
            if (idm != null)
            {
                idm.close(intEnv);
            }
        }

        // for NEW participants, create the integration pipelines and initialise integration drivers
        // for OLD participants, update the integration pipelines
        for (Integer participantId : newParticipants)
        {
            ArrayList<IntegrationDriverInfo> sourcePipeline = sourcePipelines.get(participantId);
            ArrayList<IntegrationDriverInfo> sinkPipeline = sinkPipelines.get(participantId);

            // A participant that is still present keeps its manager, and the manager merges in the
            // new lists; only participants that were not there before are built and initialised
            // here.
            if (integrationDriverManagers.containsKey(participantId))
            {
                // process resync for existing participants
                integrationDriverManagers.get(participantId).processResync(intEnv, sourcePipeline, sinkPipeline);
            }
            else
            {
                // new participant
                addParticipantPipeline(participantId, sourcePipeline, sinkPipeline);
                // A newly added manager is initialised straight after it is built, because the
                // init done in the constructor pass has already run.
                integrationDriverManagers.get(participantId).init(intEnv);
            }
        }
    }
    
    // ----------------------------------------------------------------------
    /**
     * Determine whether the command should be forwarded to the Integration Code
     * Control Center.
     */
    protected boolean isCommandForPipeline(String param)
    {
        if (param == null)
        {
            return false;
        }
        
        // The match ignores case and only checks the prefix, so any parameter beginning with
        // "integration" counts.
        return param.toUpperCase().startsWith("INTEGRATION");
    }
    

    // ----------------------------------------------------------------------
    /**
     * Process a Cockpit "ktrace integration" command.
     * 
     * Parameters:
     *        ep - The endpoint imposed by the Cockpit.
     */
    protected void processTraceIntegrationCommand(
        String[] params, 
        IEndpoint ep,
        AIntegrationDriverEnvironment intEnv)
        throws Exception
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);
        Integer participantId = intEnv.getParticipantId();
        String participantName = getParticipantName(participantId);
        // A manager whose chains are both null is treated the same as having no manager: the
        // caller gets a plain error text instead of a report.
        if (idm != null && idm.hasPipeline())
        {
            // Output is gathered behind a participant header and sent to the cockpit endpoint in
            // one send once the manager has finished.
            CollatedEndpoint collatedEndpoint = new CollatedEndpoint(ep);
            collatedEndpoint.send(participantName + ":\n");
            collatedEndpoint.send("---------------\n");
            idm.processTraceIntegrationCommand(params, collatedEndpoint, intEnv);
            ep.send(collatedEndpoint.getCollatedData());
        }
        else
        {
            String errorMsg = "No integration drivers have been configured for ";
            if (participantId != null)
            {
                errorMsg += "the source node associated with participant: " + participantName + ".";
            }
            else
            {
                errorMsg += "the default source node.";
            }
            ep.send(errorMsg);
        }
    }


    // ----------------------------------------------------------------------
    /**
     * Process a Cockpit "...get integration..." command. 
     * 
     * Parameters:
     *        ep - The endpoint imposed by the Cockpit.
     */
    protected void processGetCommand(
        String[] params, 
        IEndpoint ep, 
        AIntegrationDriverEnvironment intEnv)
        throws Exception
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);
        Integer participantId = intEnv.getParticipantId();
        String participantName = getParticipantName(participantId);
        if (idm != null && idm.hasPipeline())
        {
            CollatedEndpoint collatedEndpoint = new CollatedEndpoint(ep);
            collatedEndpoint.send(participantName + ":\n");
            collatedEndpoint.send("---------------\n");
            idm.processGetCommand(params, collatedEndpoint, intEnv);
            ep.send(collatedEndpoint.getCollatedData());
        }
        else
        {
            String errorMsg = "No integration drivers have been configured for ";
            if (participantId != null)
            {
                errorMsg += "the source node associated with participant: " + participantName + ".";
            }
            else
            {
                errorMsg += "the default source node.";
            }
            ep.send(errorMsg);
        }
    }
    
    // ----------------------------------------------------------------------
    /**
     * Process a Cockpit "...set integration..." command. 
     * 
     * Parameters:
     *        ep - The endpoint imposed by the Cockpit.
     */
    protected Action processSetCommand(
        String[] params, 
        IEndpoint ep,
        AIntegrationDriverEnvironment intEnv)
        throws Exception
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);
        Integer participantId = intEnv.getParticipantId();
        String participantName = getParticipantName(participantId);
        // The action from the manager is passed back as is; when there is no pipeline, null is
        // returned rather than NO_PIPELINE.
        if (idm != null && idm.hasPipeline())
        {
            CollatedEndpoint collatedEndpoint = new CollatedEndpoint(ep);
            collatedEndpoint.send(participantName + ":\n");
            collatedEndpoint.send("---------------\n");
            Action rsp = idm.processSetCommand(params, collatedEndpoint, intEnv);
            ep.send(collatedEndpoint.getCollatedData());
            return rsp;
        }
        else
        {
            String errorMsg = "No integration drivers have been configured for ";
            if (participantId != null)
            {
                errorMsg += "the source node associated with participant: " + participantName + ".";
            }
            else
            {
                errorMsg += "the default source node.";
            }
            ep.send(errorMsg);
        }
        return null;
    }

    // ----------------------------------------------------------------------
    /**
     *  Method called by the Source Node when it receives a message from the Remote node.
     */
    protected Action processMsgFromRemote(
        Iso8583Post msgFromRemote, 
        AIntegrationDriverEnvironment intEnv)
        throws Exception
    {
        // This pattern repeats in the event handlers below: the event is routed to the
        // participant's manager, or NO_PIPELINE is returned so the caller can tell that no
        // integration pipeline saw it.
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);       
        return idm != null ? idm.processMsgFromRemote(msgFromRemote, intEnv) : NO_PIPELINE;
    }

    // ----------------------------------------------------------------------
    /**
     *  Called when a message is received from the Transaction Manager on the Source Node.
     */
    protected Action processMsgFromTranMgrSourceNode(
        Iso8583Post msgFromTm,  
        AIntegrationDriverEnvironment intEnv)
        throws Exception
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);       
        return idm != null ? idm.processMsgFromTranMgrSourceNode(msgFromTm, intEnv) : NO_PIPELINE;
    }

    // ----------------------------------------------------------------------
    /**
     *  Called when a the Source Node connects to the Remote Node.
     */
    protected Action processConnectedToRemote(AIntegrationDriverEnvironment intEnv)
        throws Exception
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);       
        return idm != null ? idm.processConnectedToRemote(intEnv) : NO_PIPELINE;
    }
    
    // ----------------------------------------------------------------------
    /**
     *  Called when a the Source Node is disconnected from the Remote Node.
     */
    protected Action processDisconnectedFromRemote(AIntegrationDriverEnvironment intEnv)
        throws Exception
    {        
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);       
        return idm != null ? idm.processDisconnectedFromRemote(intEnv) : NO_PIPELINE;
    }

    // ----------------------------------------------------------------------
    /**
     *  Called when the source node connects to the Transaction Management Source Node.
     */
    protected Action processConnectedToTranmgrSourceNode(AIntegrationDriverEnvironment intEnv)
        throws Exception
    {        
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);       
        return idm != null ? idm.processConnectedToTranmgrSourceNode(intEnv) : NO_PIPELINE;
    }
    
    // ----------------------------------------------------------------------
    /**
     *  Called when the source node is disconnected from the Transaction Management Source Node.
     */
    protected Action processDisconnectedFromTranmgrSourceNode(AIntegrationDriverEnvironment intEnv)
        throws Exception
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);       
        return idm != null ? idm.processDisconnectedFromTranmgrSourceNode(intEnv) : NO_PIPELINE;
    }

    // ----------------------------------------------------------------------
    /**
     *  Indicates whether a timer expiry event was due to an Integration Code
     *  Control Center Timer.
     */
    protected boolean isIntegrationDriverTimer(Object echoData)
        throws Exception
    {
        // Echo data that is not a TimerID is never an integration timer; a TimerID counts only if
        // its participant's manager still knows the driver that set it.
        if (echoData instanceof IntegrationDriverContainer.TimerID)
        {
            return getIntegrationDriverByTimerEchoData((IntegrationDriverContainer.TimerID)echoData) != null;
        }
        else
        {
            return false;
        }
    }
    
    // ----------------------------------------------------------------------
    /**
     *  Called when a timer has been stopped, to pass the event on to the participant's pipeline.
     */
    protected void processTimerStopped(String timerName, IntegrationDriverContainer.TimerID echoData)
        throws Exception
    {
        // The participant is taken from the echo data rather than from an environment; in
        // single-tenant mode the default manager is used whatever the id.
        IntegrationDriverManager idm = getIntegrationDriverManager(echoData.participant_id);
        if (idm != null)
        {
            idm.processTimerStopped(timerName, echoData);
        }
    }
    
    // ----------------------------------------------------------------------
    /**
     *  Called when a timer expires on the Source Node.
     */
    protected Action processTimerExpired(String timerName, Object echoData, AIntegrationDriverEnvironment intEnv)
                            throws Exception
    {       
        // Here the manager is picked from the environment's participant, not from the echo data.
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);
        return idm != null ? idm.processTimerExpired(timerName, echoData, intEnv) : NO_PIPELINE;
    }
    
    
    // ----------------------------------------------------------------------
    /**
     *  Called when a user event occurs on the Source Node.
     */
    protected Action processUserEvent(
        IntegrationEvent event,
        AIntegrationDriverEnvironment intEnv)
        throws Exception
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);
        return idm != null ? idm.processUserEvent(event, intEnv) : NO_PIPELINE;
    }
    
    // ----------------------------------------------------------------------
    /**
     * Process the event when a partner has connected.
     */
    protected Action processActiveActivePartnerConnected(AIntegrationDriverEnvironment intEnv)
        throws Exception
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);
        return idm != null ? idm.processActiveActivePartnerConnected(intEnv) : NO_PIPELINE;
    }
    
    // ----------------------------------------------------------------------
    /**
     * Process the event when a partner has disconnected.
     */
    protected Action processActiveActivePartnerDisconnected(AIntegrationDriverEnvironment intEnv)
        throws Exception
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);
        return idm != null ? idm.processActiveActivePartnerDisconnected(intEnv) : NO_PIPELINE;
    }
    
    // ----------------------------------------------------------------------
    /**
     * Process an online request received from the partner.
     */
    protected Action processActiveActiveOnlineMsgFromPartner(
        AIntegrationDriverEnvironment intEnv,
        byte[] msg_data,
        ActiveActiveMessage msg,
        String entityId)
        throws Exception
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);
        return idm != null ? idm.processActiveActiveOnlineMsgFromPartner(intEnv, msg_data, msg, entityId): NO_PIPELINE;
    }
    
    // ----------------------------------------------------------------------
    /**
     * Process an online response received from the partner.
     */
    protected Action processActiveActiveOnlineRspFromPartner(
        AIntegrationDriverEnvironment intEnv,
        byte[] msgData,
        ActiveActiveMessage msg,
        String entityId)
        throws Exception
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);
        return idm != null ? idm.processActiveActiveOnlineRspFromPartner(intEnv, msgData, msg, entityId): NO_PIPELINE;
    }
    
    // ----------------------------------------------------------------------
    /**
     * Process a timeout associated with an online request we sent to a partner.
     */
    protected Action processActiveActiveOnlineMsgToPartnerTimeout(
        AIntegrationDriverEnvironment intEnv,
        byte[] msgData,
        ActiveActiveMessage msg,
        String entityId)
        throws Exception
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);
        return idm != null ? idm.processActiveActiveOnlineMsgToPartnerTimeout(intEnv, msgData, msg, entityId): NO_PIPELINE;
    }
    
    // ----------------------------------------------------------------------
    /**
     * Handle an unexpected failure preventing the delivery of an online message to the partner. The difference between
     * processActiveActiveOnlineMsgToPartnerTimeout() and this method is that the processActiveActiveOnlineMsgToPartnerTimeout()
     * is called when a timeout occurred while waiting for a response from the partner. This method is called when any other kind
     * of failure prevented our request from being sent.
     */
    protected Action handleActiveActiveFailureSendingOnlineMsgToPartner(
        AIntegrationDriverEnvironment intEnv,
        byte[] msgData,
        ActiveActiveMessage msg,
        String entityId)
        throws Exception
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);
        return idm != null ? idm.handleActiveActiveFailureSendingOnlineMsgToPartner(intEnv, msgData, msg, entityId): NO_PIPELINE;
    }
    
    // ----------------------------------------------------------------------
    /**
     * Process an Stand-Ins message received from the partner.
     */
    protected Action processActiveActiveSafMsgFromPartner(
        AIntegrationDriverEnvironment intEnv,
        byte[] msgData,
        ActiveActiveMessage msg,
        String entityId)
        throws Exception
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);
        return idm != null ? idm.processActiveActiveSafMsgFromPartner(intEnv, msgData, msg, entityId): NO_PIPELINE;
    }
    
    // ----------------------------------------------------------------------
    /**
     * Process an Stand-Ins response received from the partner.
     */
    protected Action processActiveActiveSafRspFromPartner(
        AIntegrationDriverEnvironment intEnv,
        byte[] msgData,
        ActiveActiveMessage msg,
        String entityId)
        throws Exception
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);
        return idm != null ? idm.processActiveActiveSafRspFromPartner(intEnv, msgData, msg, entityId): NO_PIPELINE;
    }
    
    // ----------------------------------------------------------------------
    /**
     * Process an Stand-Ins message to the partner being aborted.
     */
    protected Action processActiveActiveSafMsgToPartnerAbort(
        AIntegrationDriverEnvironment intEnv,
        byte[] msgData,
        ActiveActiveMessage msg,
        String entityId)
        throws Exception
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);
        return idm != null ? idm.processActiveActiveSafMsgToPartnerAbort(intEnv, msgData, msg, entityId): NO_PIPELINE;
    }

    // ----------------------------------------------------------------------
    /**
     * Retrieves the IntegrationDriverContainer associated with the specified timer echo data.
     */
    protected IntegrationDriverContainer getIntegrationDriverByTimerEchoData(IntegrationDriverContainer.TimerID echoData)
        throws Exception
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(echoData.participant_id);
        if (idm != null)
        {
            return idm.getIntegrationDriverByTimerEchoData(echoData);
        }
        else
        {
            return null;
        }
    }
    
    // ----------------------------------------------------------------------
    /**
     *  Indicates whether a source pipeline has been constructed.
     */
    protected boolean hasSourcePipeline()
    {
        // True if any participant, including the default one, has a source chain.
        for (IntegrationDriverManager idm : integrationDriverManagers.values())
        {
            if (idm.hasSourcePipeline())
            {
                return true;
            }
        }
        return false;
    }

    protected boolean hasSourcePipeline(AIntegrationDriverEnvironment intEnv)
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);
        return (idm != null) && idm.hasSourcePipeline();
    }
    
    // ----------------------------------------------------------------------
    /**
     *  Indicates whether a sink pipeline has been constructed.
     */
    protected boolean hasSinkPipeline()
    {
        for (IntegrationDriverManager idm : integrationDriverManagers.values())
        {
            if (idm.hasSinkPipeline())
            {
                return true;
            }
        }
        return false;
    }

    protected boolean hasSinkPipeline(AIntegrationDriverEnvironment intEnv)
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);
        return idm != null && idm.hasSinkPipeline();
    }
    
    // ----------------------------------------------------------------------
    /**
     *  Indicates whether an integration pipeline has been constructed.
     */
    protected boolean hasPipeline(AIntegrationDriverEnvironment intEnv)
    {
        return hasSourcePipeline(intEnv) || hasSinkPipeline(intEnv);
    }
    
    
    /**
     * The null key is the default pipeline, so only non-null keys count as participant instances.
     */
    public boolean hasParticipantInstances()
    {
        for (Integer instance : integrationDriverManagers.keySet())
        {
            // returns true only if there are any instances other than the default one
            if (instance != null)
            {
                return true;
            }
        }
        
        return false;
    }

    // ----------------------------------------------------------------------
    /**
     *  Indicates whether pipeline tracing has been enabled for the underlying
     *  IDM for the participant specified in the Integration Driver Environment.
     *  If there is no IDM indicated by the intEnv parameter available, false 
     *  is returned.
     */
    protected boolean isPipelineTraceEnabled(AIntegrationDriverEnvironment intEnv)
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);
        return (idm != null) && idm.isPipelineTraceEnabled();
    }

    // ----------------------------------------------------------------------
    /*
     * Enables tracing of integration pipelines for all configured participants.
     */
    protected void enablePipelineTracing()
        throws Exception
    {
        for (IntegrationDriverManager idm : integrationDriverManagers.values())
        {
            idm.enablePipelineTracing();
        }
    }

    // ----------------------------------------------------------------------
    /*
     * Enables tracing of the integration pipeline for the specific participant ID.
     */
    protected void enablePipelineTracing(Integer participant_id) 
        throws Exception
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(participant_id);
        
        if (idm != null)
        {
            idm.enablePipelineTracing();
        }
    }

    // ----------------------------------------------------------------------
    /**
     * Disables tracing of integration pipelines for all configured participants.
     */
    protected void disablePipelineTracing()
        throws Exception
    {
        for (IntegrationDriverManager idm : integrationDriverManagers.values())
        {
            idm.disablePipelineTracing();
        }
    }

    // ----------------------------------------------------------------------
    /**
     * Disables tracing of integration pipelines for the specific participant. 
     */
    protected void disablePipelineTracing(Integer participant_id)
        throws Exception
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(participant_id);
        
        if (idm != null)
        {
            idm.disablePipelineTracing();
        }
    }

    // ----------------------------------------------------------------------
    /**
     *  Returns the first IntegrationDriverContainer object in the source pipeline associated
     *  with the specified participant.
     */
    protected IntegrationDriverContainer getSourcePipelineStart(AIntegrationDriverEnvironment intEnv)
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);
        if (idm != null)
        {
            return idm.getSourcePipelineStart(intEnv);
        }
        else
        {
            return null;
        }
    }

    // ----------------------------------------------------------------------
    /**
     *  Returns the first IntegrationDriverContainer object in the sink pipeline associated
     *  with the specified participant.
     */
    protected IntegrationDriverContainer getSinkPipelineStart(AIntegrationDriverEnvironment intEnv)
    {
        IntegrationDriverManager idm = getIntegrationDriverManager(intEnv);
        if (idm != null)
        {
            return idm.getSinkPipelineStart(intEnv);
        }
        else
        {
            return null;
        }
    }

    // ----------------------------------------------------------------------
    /**
     *  Returns the IntegrationDriverInfo associated with the first IntegrationDriverContainer object 
     *  in the source pipeline associated with the specified participant.
     */
    protected IntegrationDriverInfo getSourceIntegrationDriverInfo(AIntegrationDriverEnvironment intEnv)
    {
        // Only the first driver's info is returned, not the whole chain.
        IntegrationDriverContainer sourcePipeline = getSourcePipelineStart(intEnv);
        if (sourcePipeline != null)
        {
            return sourcePipeline.getIntegrationDriverInfo();
        }
        else
        {
            return null;
        }
    }

    // ----------------------------------------------------------------------
    /**
     *  Returns the IntegrationDriverInfo associated with the first IntegrationDriverContainer object
     *  in the sink pipeline associated with the specified participant.
     */
    protected IntegrationDriverInfo getSinkIntegrationDriverInfo(AIntegrationDriverEnvironment intEnv)
    {
        IntegrationDriverContainer sinkPipeline = getSinkPipelineStart(intEnv);
        if (sinkPipeline != null)
        {
            return sinkPipeline.getIntegrationDriverInfo();
        }
        else
        {
            return null;
        }
    }
    
    // ----------------------------------------------------------------------
    /**
     * Indicates whether the action returned from any of the processXYZ methods above came from an integration
     * pipeline, i.e. is not the result of no integration pipeline being configured.
     */
    protected boolean wasEventProcessedByPipeline(Action action)
    {
        // Reference comparison is intended: only the shared NO_PIPELINE instance counts as "not
        // processed", and a null action counts as processed.
        return action != NO_PIPELINE;
    }
    

    // ----------------------------------------------------------------------
    /**
     * Retrieve the pipelines for the given source node
     */
    private static Map<Integer, ArrayList<IntegrationDriverInfo>> retrieveParticipantPipelinesFromDB(String node, boolean sourcePipeline)
        throws SQLException
    {
        // LinkedHashMap keeps participants in the order their rows are read, and each list keeps
        // its rows in the same order, which createPipeline then uses as the link order; if the
        // rows were read in another order, the drivers would be chained in that order.
        Map<Integer, ArrayList<IntegrationDriverInfo>> result = new LinkedHashMap<Integer, ArrayList<IntegrationDriverInfo>>();

        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        try
        {
            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.prepareCall("{call node_partcpnt_nids_get (?, ?)}");
            // Each row read below becomes one driver entry; rows whose participant column is SQL
            // NULL are grouped under the null key, which is the default pipeline looked up when
            // the system is not multi-tenant.
            stmt.setString(1, node);
            // The second procedure argument selects the source (1) or sink (0) rows, so each call
            // returns only one direction.
            stmt.setInt(2, sourcePipeline ? 1 : 0);
            rs = stmt.executeQuery();

            while (rs.next())
            {
                // getInt returns 0 for SQL NULL, so wasNull must be checked straight after it to
                // tell a real participant 0 apart from the default (null) participant.
                Integer participantId = rs.getInt(1);
                if (rs.wasNull())
                {
                    participantId = null;
                }

                IntegrationDriverInfo integrationDriverInfo = new IntegrationDriverInfo();
                integrationDriverInfo.participant_id = participantId;
                integrationDriverInfo.source_pipeline_component = sourcePipeline;

                // Column 1 holds the participant id, so the driver columns start at 2 and are read
                // strictly in sequence; inserting or reordering a read shifts every later field.
                int currentColumn = 2;
                integrationDriverInfo.name = rs.getString(currentColumn++);
                integrationDriverInfo.position_in_pipeline = rs.getInt(currentColumn++);
                integrationDriverInfo.integration_driver = rs.getString(currentColumn++);
                integrationDriverInfo.integration_driver_parameters = rs.getString(currentColumn++);
                integrationDriverInfo.classname = rs.getString(currentColumn++);
                integrationDriverInfo.custom_class_parameters = rs.getString(currentColumn++);

                ArrayList<IntegrationDriverInfo> integrationDriverInfos = result.get(participantId);
                if (integrationDriverInfos == null)
                {
                    integrationDriverInfos = new ArrayList<IntegrationDriverInfo>();
                    result.put(participantId, integrationDriverInfos);
                }

                integrationDriverInfos.add(integrationDriverInfo);
            }
            // The commit runs only if every row was read without an exception; cleanup in the
            // finally block releases the connection, statement and result set on both paths.
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        return result;
    }
}
