/*
 * Watches declined-transaction events and keeps, for each monitored entity, a sliding window of
 * recent approve or decline outcomes whose length is the threshold's calculation interval.
 * processEvent filters the event, gets entity keys from ATrend.getEntitiesToMonitor and updates
 * each entity's Counter, creating it on first use. A Counter becomes tripped when the declines in
 * its window reach the trip threshold, and clears when they fall to the clear threshold or below.
 * Each change of state records a tripped or cleared event with entity, application and trend
 * contexts. init must have run first, because the threshold and the monitor come from ATrend.
 */
package belvidor.realtime.sdk.eventrecorder.trend;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.categories.DeclinedTrans;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.AuthorizationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.events.TrendDeclinedTransCountThresholdCleared;
import belvidor.realtime.sdk.eventrecorder.events.TrendDeclinedTransCountThresholdTripped;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Trend monitor for declined transactions.
 */
public class DeclinedTransTrend extends ATrend
{
    private static final Class[]  CATEGORIES = { DeclinedTrans.class };
    /**
     * Returned by getSupportEventIds; on disposal ATrend passes the low word of each id to the
     * database call that closes open support events.
     */
    private static final int[]    EVENT_IDS  = { -2147476648 };

    /**
     * Maps each monitored entity key to its Counter and is accessed only through the synchronized
     * getCounter and addCounter.
     */
    private Hashtable             counters;
    

    /**
     * Default constructor
     */
    public DeclinedTransTrend()
    {
        counters = new Hashtable();
    }


    /**
     * {@inheritDoc}
     */
    public Class[] getCategories()
    {
        return CATEGORIES;
    }


    /**
     * {@inheritDoc}
     */
    public int[] getSupportEventIds()
    {
        return EVENT_IDS;
    }
    

    /**
     * {@inheritDoc}
     */
    public void processEvent(AEventRecord event)
    {
        // While the threshold is disabled nothing is counted, so the counters keep their existing
        // history until it is enabled again.
        if (getThreshold().isDisabled())
        {
            return;
        }
        
        // 1) is the event applicable ?
        if (!isApplicableMsg(event))
        {
            return;
        }
        
        // 2) get all entities to monitor if they exist
        Enumeration entities = getEntitiesToMonitor(event);
        // Null means the monitor rejected the event; an empty enumeration just skips the loop.
        if (entities == null)
        {
            return;
        }
        
        while (entities.hasMoreElements())
        {
            updateCounter(entities.nextElement(), event);
        }
    }
    
    
    ////////////////////////////// PRIVATE /////////////////////////////////////


    /**
     * Update the relevant counter.
     */
    private void updateCounter(Object entity, AEventRecord event)
    {
        // A counter is created the first time an entity is seen and seeded from the current
        // threshold.
        Counter counter = getCounter(entity);
        if (counter == null)
        {
            counter = new Counter(getThreshold());
            addCounter(entity, counter);
        }

        // thread safe
        counter.update(event, getThreshold());
        
        // The counter's lock is held from the state check through the report, so the event for a
        // change of state is recorded before another thread can act on that counter's new state.
        synchronized (counter)
        {
            if (!counter.getTripped())
            {
                if (counter.isNowTripped())
                {
                    reportThresholdTripped(entity, counter, event);
                }
            } 
            else
            {   
                if (counter.isNowCleared())
                {   
                    reportThresholdCleared(entity, counter, event);
                }
            }
        }
    }


    /**
     * Add the context of the monitored entity to the new event.
     */
    private void decorate(AEventRecord new_event, AEventRecord old_event, Object entity)
    {
        if (entity == null)
        {
            return;
        }
        
        // Only node granularity is handled; any other setting throws XSoftwareFailure after the
        // new event is built but before it is recorded.
        switch (getMonitoredEntities())
        {
            case ATrend.TrendGranularity.NODE:
                new_event.addContext(new NodeContext(entity.toString()));
                return;
                
            default:
                throw new XSoftwareFailure(
                    "Unrecognized id: " + getMonitoredEntities());
        }
    }


    /**
     * Generate a Declined TrendLimitTripped event, because limit is exceeded.
     * 
     * @param entity
     *            the entity whose trend reached the limit
     * @param counter
     *            the counter to work on in order to generate the decision.
     */
    private void reportThresholdTripped(Object entity, Counter counter,
            AEventRecord event)
    {
        // Detail values are positional: decline count, window size, then granularity name; the
        // cleared event uses a different order.
        String detail[] = 
            {
                String.valueOf(counter.getDeclines()),
                String.valueOf(counter.getWindowSize()),
                ATrend.TrendGranularity.getString(getMonitoredEntities())
            };
        
        AContext context[] = 
            {
                new EntityContext(entity.toString()),
                new ApplicationContext(App.getName()),
                getAsContext()
            };
        
        AEventRecord new_event = 
            new TrendDeclinedTransCountThresholdTripped(context, detail);
        
        decorate(new_event, event, entity);
        EventRecorder.recordEvent(new_event);
    }
    
    
    /**
     * Generate a Trend Limit Cleared event.
     */
    private void reportThresholdCleared(Object entity, Counter counter,
            AEventRecord event)
    {
        // In this event the granularity name comes first, then declines and window size, and the
        // contexts begin with the application rather than the entity.
        Object detail[] = 
            {
                ATrend.TrendGranularity.getString(getMonitoredEntities()),
                String.valueOf(counter.getDeclines()),
                String.valueOf(counter.getWindowSize())
            };
        AContext context[] = 
            {
                new ApplicationContext(App.getName()),
                new EntityContext(entity.toString()),
                getAsContext()
            };
        
        AEventRecord new_event = 
            new TrendDeclinedTransCountThresholdCleared(context, detail);
        
        decorate(new_event, event, entity);
        EventRecorder.recordEvent(new_event);
    }


    /**
     * Is the event applicable to this Trend ?
     */
    private boolean isApplicableMsg(AEventRecord event)
    {
        if (!event.belongsTo(DeclinedTrans.class))
        {
            return false;
        }
        
        MessageContext mc = (MessageContext) event
                .getContext(MessageContext.class);
        AuthorizationContext ac = (AuthorizationContext) event
                .getContext(AuthorizationContext.class);
        
        // A missing message or authorization context, or a missing response code, excludes the
        // event; these checks also protect Counter.update, which reads the authorization context
        // without testing it for null.
        if (mc == null || ac == null || ac.getRspCode() == null)
        {
            return false;
        }
        
        // 1. message class must be 1, 2 or 4
        int msg_class = mc.getMessageClass();
        if (msg_class != 1 && msg_class != 2 && 
            msg_class != 4)
        {
            return false;
        }
        
        // 2. a "94" response is ignored when an original response code is set
        if (("94".equals(ac.getRspCode()) && (ac.getOriginalRspCode() != null)))
        {
            return false;
        }

        return true;
    }
    

    /**
     * Getter method for counter (like any getter, thread safe)
     */
    private synchronized Counter getCounter(Object key)
    {
        return (Counter)counters.get(key);
    }


    /**
     * Add a counter (like any setter, thread safe)
     */
    private synchronized void addCounter(Object key, Counter counter)
    {
        counters.put(key, counter);
    }
    
    
    /**
     * Counter object used to track the approve/decline history of an entity.
     */
    private static class Counter
    {
        /**
         * Outcomes are stored as 0 and 1, so the buffer's sum is exactly the number of declines in
         * the window.
         */
        private static final int  APPROVED_TRAN = 0;
        private static final int  DECLINED_TRAN = 1;

        private boolean           is_tripped; // current state
        private CircularBufferInt tran_history;
        private BasicThreshold    current_threshold;
        
        
        /**
         * Constructor
         */
        Counter(AThreshold threshold)
        {
            is_tripped = false;
            
            // The counter keeps its own copy of the threshold so that update can detect later
            // changes to the shared one by comparison; the window length is the calculation
            // interval at the time of creation.
            current_threshold = new BasicThreshold(threshold);          
            tran_history = new CircularBufferInt(
                current_threshold.getCalculationInterval());
        }
        

        /**
         * Add an event
         */
        synchronized void update(AEventRecord event, AThreshold threshold)
        {   
            // if the configuration has changed
            if (!current_threshold.isEquivalentTo(threshold))
            {
                // After any settings change, the history is emptied before resizing, so declines
                // are counted again from zero in a window of the new interval and resize carries
                // no old entries over.
                current_threshold =  new BasicThreshold(threshold);
                
                // clear history
                tran_history.reset();
                tran_history.resize(threshold.getCalculationInterval());
            }
            
            // capture data in buffer
            AuthorizationContext ac = (AuthorizationContext) event
                    .getContext(AuthorizationContext.class);
            
            // The authorization context is read without a null check because isApplicableMsg has
            // already required it.
            if (ac.isApproved())
            {
                tran_history.add(APPROVED_TRAN); 
            }
            else
            {
                tran_history.add(DECLINED_TRAN); 
            }
        }
        

        /**
         * Getter method.
         * 
         * @return number of declines. 
         */
        synchronized int getDeclines()
        {
            return tran_history.sum();
        }
        
        
        /**
         * Getter method.
         * 
         * @return timeframe (number of samples) influencing declines.
         */
        synchronized int getWindowSize()
        {
            // Reports the window's capacity rather than how many outcomes it holds, so before the
            // window fills the reported size is larger than the number counted.
            return tran_history.getMaxSize();
        }
        
        
        /**
         * Getter method.
         * 
         * @return <code>true</code> if tripped and <code>false</code> otherwise.
         */
        synchronized boolean getTripped()
        {
            return is_tripped;
        }

        
        /**
         * Setter method.
         */
        synchronized void setTripped(boolean t)
        {
            is_tripped = t;
        }
        
        
        /**
         * Has the sum of events exceeded the threshold ?
         */
        synchronized boolean isNowTripped()
        {
            // With window 10, trip 5 and clear 2, the fifth decline among the last ten outcomes
            // sets is_tripped and returns true once; later calls return false until isNowCleared
            // resets the flag.
            if (tran_history.sum() >= current_threshold.getTripThreshold() 
                    && !is_tripped)
            {
                is_tripped = true;
                return true;
            }
            return false;
        }
        
        
        /**
         * Has the sum of events reached below the minimum clear level?
         */
        synchronized boolean isNowCleared()
        {
            // Returns true only on the change from tripped to cleared; a counter that was never
            // tripped is never reported as cleared.
            if (tran_history.sum() <= current_threshold.getClearThreshold() 
                    && is_tripped)
            {
                is_tripped = false;
                return true;
            }
            return false;
        }        
        
        
        public String toString()
        {
            return "Counter: [" + tran_history + "] (" + is_tripped + ")";
        }
    }
}
