/*
 * Keeps the performance-monitor proxies used to record terminal driver statistics per participant.
 * When SystemProperties reports a multi-tenant environment, each participant id maps to its own
 * proxy, which wraps an instance registered with PerfMonManager under the participant's name.
 * Otherwise one total proxy is registered and returned for every id. Call
 * registerParticipantPerfInstances first, then resyncParticipantPerfInstances whenever the
 * participant set changes, and use getParticipantPerfProxy for lookups. The map is a plain HashMap
 * and is accessed here without locking.
 */
package belvidor.realtime.sdk.node;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import belvidor.realtime.sdk.config.ParticipantCfgManager;
import belvidor.realtime.sdk.env.SystemProperties;

class ParticipantPerfProxyManager
{
    /**
     * Name used for a null participant id, so a null entry in the id set registers an instance
     * under this name and becomes the fallback proxy.
     */
    private static final String DEFAULT_NON_PARTICIPANT = "Default Instance";
      
    /**
     * Set only outside multi-tenant mode, and stays null until registerParticipantPerfInstances
     * runs there.
     */
    private PosEntityProcessor.PerfMonInstanceProxy totalInstanceProxy = null;
    /**
     * Keyed by participant id. It may hold a null key for the default instance, which HashMap
     * permits.
     */
    private Map<Integer, PerfMonParticipantInstanceProxy> participantPerfInstanceMap = new HashMap<Integer, PerfMonParticipantInstanceProxy>();
    private ParticipantCfgManager participantCfgManager;
    
    ParticipantPerfProxyManager(ParticipantCfgManager particpantCfgManager)
    {    
        participantCfgManager = particpantCfgManager;
    }
    
    
    /**
     * A null id maps to the default name instead of being passed to the config manager. Any other
     * id goes to ParticipantCfgManager, whose answer for an unknown id is returned as is.
     */
    String getParticipantName(Integer participantId)
    {
        if (participantId == null)
        {
            return DEFAULT_NON_PARTICIPANT;
        }
        
        return participantCfgManager.getParticipantName(participantId);
    }
    
    
    /**
     * In multi-tenant mode a null set is ignored, and each id, including a possible null, gets an
     * instance registered under its name. Registering an id again replaces its map entry.
     * Otherwise the set is ignored and a single total instance is registered.
     */
    void registerParticipantPerfInstances(Set<Integer> participantIds)
    {
        if (SystemProperties.isMultiTenantEnvironment()){
            
            if (participantIds == null)
                return;
            
            for (Integer participantId : participantIds)
            {
                String particpantName = getParticipantName(participantId);
                PerfMonPosEntityProcessorInstance participantPerfInstance = PerfMonManager.registerTerminalDriver(particpantName);
                PerfMonParticipantInstanceProxy participantPerfProxy = createPerfMonParticipantInstanceProxy(participantId, particpantName, participantPerfInstance);
                participantPerfInstanceMap.put(participantId, participantPerfProxy);
            }
        } 
        else 
        {
            PerfMonPosEntityProcessorInstance totalPerfInstance = PerfMonManager.registerTerminalDriver();
            totalInstanceProxy = new PosEntityProcessor.PerfMonInstanceProxy(totalPerfInstance);
        }
    }
    
    
    /**
     * Does nothing outside multi-tenant mode. Example: if the map holds {1,2} and the new set is
     * {2,3}, then 1 is closed and removed, 2 is kept untouched, and only 3 is registered.
     */
    void resyncParticipantPerfInstances(Set<Integer> participantIds)
    {                
        if (SystemProperties.isMultiTenantEnvironment()){

            // First remove from our internal map any 'dead' entries
            Set<Integer> removedParticipants = new HashSet<Integer>();
            removedParticipants.addAll(participantPerfInstanceMap.keySet());
            removedParticipants.removeAll(participantIds);

            for (Integer participantId : removedParticipants)
            {
                String particpantName = getParticipantName(participantId);
                // Closed by name, because PerfMonManager registered the instance under that name.
                PerfMonManager.closeTerminalDriverInstance(particpantName);
                participantPerfInstanceMap.remove(participantId);    
            }         
            
            // Now perform a registration on just those perf instances that are new
            Set<Integer> newParticipants = new HashSet<Integer>();
            newParticipants.addAll(participantIds);
            // Computed after the removals, so ids that were kept are not registered a second time.
            newParticipants.removeAll(participantPerfInstanceMap.keySet()); // only register particpant perf for 'new' entries
            
            registerParticipantPerfInstances(newParticipants);
        }
    }

    
    PosEntityProcessor.PerfMonInstanceProxy getParticipantPerfProxy(Integer participantId) 
    {
        if (SystemProperties.isMultiTenantEnvironment()){
            PerfMonParticipantInstanceProxy participantPerfProxy = participantPerfInstanceMap.get(participantId);
            // An unknown id falls back to the entry under the null key. That entry exists only if
            // a null id was registered; otherwise null is returned.
            if (participantPerfProxy == null)
                return participantPerfInstanceMap.get(null);  // If its not in the map then assume the default instance
            
            return participantPerfProxy;
        } 
        else 
        {
            return totalInstanceProxy;
        }
    }


    /**
     * Protected factory, so a subclass can supply a different proxy type.
     */
    protected PerfMonParticipantInstanceProxy createPerfMonParticipantInstanceProxy(Integer participantId,
                                                                                    String participantName,
                                                                                    PerfMonPosEntityProcessorInstance participantPerfInstance) 
    {
        return new PerfMonParticipantInstanceProxy(participantId, participantName, participantPerfInstance);
    }
}
