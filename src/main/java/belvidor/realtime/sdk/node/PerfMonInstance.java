/*
 * Base for every performance-monitor wrapper in this package: it holds one PerfInstance, tracks
 * whether it is open, and hands out its counters. Subclasses build the instance through a
 * constructor, fetch their counters, and then call open, and their updates check isClosed first.
 * When dummy instances are configured or creation fails, no PerfInstance exists. In that case
 * every counter request returns a shared counter that ignores writes and reads zero, so callers
 * need no null checks.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.perfmon.CounterType;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.ObjectID;
import belvidor.realtime.sdk.util.perfmon.PerfCounter;
import belvidor.realtime.sdk.util.perfmon.PerfInstance;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

abstract class PerfMonInstance
{
    /**
     * One shared object is enough because it holds no state.
     */
    private static final NullCounter NULL_COUNTER = new NullCounter();

    private PerfInstance instance;
    /**
     * Starts as true, so an instance that never reaches open() behaves as closed.
     */
    private boolean closed = true;
    
    protected PerfMonInstance(PerfObject perf_object)
    {
        if(PerfMonManager.useDummyInstances())
        {
            return;
        }
        
        try
        {
            instance = perf_object.getTotalInstance();
        }
        catch(Throwable e)
        {
            // Creation failures are recorded rather than thrown, which leaves instance null.
            EventRecorder.recordEvent(e);
        }
    }
    
    protected PerfMonInstance(PerfObject perf_object, String name)
    {
        if(PerfMonManager.useDummyInstances())
        {
            return;
        }
        
        try
        {
            instance = perf_object.createInstance(name);
        }
        catch(Throwable e)
        {
            EventRecorder.recordEvent(e);
        }
    }
    
    protected void open()
    {
        closed = false;
    }
        
    /**
     * Returns at once if already closed, so repeated calls are harmless. Clearing the field makes
     * later counter requests return the null counter.
     */
    public synchronized void close()
    {
        if(closed)
        {
            return;
        }
        
        if(instance != null)
        {
            instance.close();
            instance = null;
        }
        
        closed = true;
    }
    
    protected synchronized boolean isClosed()
    {
        return closed;
    }
    
    protected synchronized ICounterNumeric getNumericCounter(ObjectID id)
    {
        if(instance == null)
        {
            return NULL_COUNTER;
        }
        // The cast expects the counter registered under id to be numeric. A counter of another
        // kind fails with ClassCastException.
        return (ICounterNumeric)instance.getCounter(id);
    }
    
    protected synchronized ICounterFractional getFractionalCounter(ObjectID id)
    {
        if(instance == null)
        {
            return NULL_COUNTER;
        }
        
        return (ICounterFractional)instance.getCounter(id);
    }
    
    public abstract void initializeCounterValues();
    
    /**
     * Implements both counter interfaces so one object can stand in for either kind. Every mutator
     * is empty and every read returns 0.
     */
    private static class NullCounter extends PerfCounter 
    implements ICounterFractional, ICounterNumeric
    {
        public NullCounter()
        {
        }
        
        public void increment(long delta)
        {
        }
        
        public void decrement(long delta)
        {
        }
        
        public void setValue(long delta)
        {
        }
        
        public void increment(long delta, long base)
        {
        }
        
        public void decrement(long delta, long base)
        {
        }
        
        public void setValue(long delta, long base)
        {
        }
        
        public long getValue()
        {
            return 0;
        }
        
        public long getNumeratorValue()
        {
            return 0;
        }
        
        public long getDenominatorValue()
        {
            return 0;
        }
        
        public void refresh()
        {
        }
        
        /**
         * Reports a raw count type, so anything inspecting the counter sees a plain value type.
         */
        public CounterType getCounterType()
        {
            return CounterType.PERF_COUNTER_RAWCOUNT;
        }
        
        public CounterType getDenominatorCounterType()
        {
            return CounterType.PERF_COUNTER_RAWCOUNT;
        }
    }
}
