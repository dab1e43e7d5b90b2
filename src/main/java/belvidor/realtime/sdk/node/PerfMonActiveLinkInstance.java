/*
 * Declares the counter operations that an active link's performance instance must provide. These
 * cover online and Saf messages sent, received and in flight, round-trip and residence times, and
 * incoming and outgoing Saf and state queue sizes. Concrete subclasses supply the counters and
 * their logic. This class only passes the perf object and instance name up to PerfMonInstance,
 * which creates a named instance and leaves it closed until a subclass opens it.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.activelink.IActiveLinkPerfMonInstance;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

abstract class PerfMonActiveLinkInstance extends PerfMonInstance implements IActiveLinkPerfMonInstance
{
   
    /**
     * Builds a named instance with no total instance by delegating to the three-argument
     * constructor.
     */
    PerfMonActiveLinkInstance(PerfObject active_link_perf_object, String name)
    {
        this(active_link_perf_object, null, name);
    }
      
    
    /**
     * Only the perf object and name reach PerfMonInstance, which creates the named perf instance
     * or records the failure.
     */
    PerfMonActiveLinkInstance(PerfObject active_link_perf_object, PerfMonActiveLinkInstance total_instance, String name)
    {
        super(active_link_perf_object, name);
    }
  
    public abstract void initializeCounterValues();
    
    public abstract void decrementOnlineMessagesInFlight();
    
    public abstract void decrementSafMessagesInFlight();
    
    public abstract void incrementOnlineMessagesInFlight();
    
    public abstract void incrementSafMessagesInFlight();
    
    public abstract  void updateOnlineMessagesInFlight(int value);
    
    public abstract void updateOnlineMessageSent();
    
    public abstract void updateOnlineResponseReceived(long roundTripTime);
    
    public abstract void updateOutgoingSafQueueSize(int size);
    
    public abstract int getOutgoingSafQueueSize();
    
    public abstract void updateOutgoingStateQueueSize(int size);
    
    public abstract int getOutgoingStateQueueSize();
    
    public abstract void updateSafMessageSent();
    
    public abstract void updateSafMessagesInFlight(int value);
    
    public abstract void updateSafResponseReceived(long roundTripTime);

    public abstract int getIncomingSafQueueSize();
    
    public abstract int getIncomingStateQueueSize();
    
    public abstract void updateIncomingSafQueueSize(int size);
    
    public abstract void updateIncomingStateQueueSize(int size);
    
    public abstract void updateOnlineMessageReceived();

    public abstract void updateOnlineResponseSent(long residenceTime);

    public abstract void updateSafMessageReceived();

    public abstract void updateSafResponseSent(long residenceTime);
    
}
