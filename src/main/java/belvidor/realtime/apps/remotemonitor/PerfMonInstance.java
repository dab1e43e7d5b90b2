/*
 * Base class for the monitor's groups of performance counters: it wraps one PerfInstance, hands
 * counters to subclasses and tracks whether the group is open. A subclass constructor calls super,
 * fetches its counters through getNumericCounter or getFractionalCounter, and then calls open().
 * Update methods check isClosed() first, and close() releases the PerfInstance.
 */
package belvidor.realtime.apps.remotemonitor;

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
    private static final NullCounter NULL_COUNTER = new NullCounter();
    private PerfInstance instance;
    /**
     * Starts true so that no update runs until a subclass has fetched its counters and called
     * open().
     */
    private boolean closed = true;
    
    protected PerfMonInstance(PerfObject perf_object)
    {
        if(PerfMonManager.useDummyInstances())
            return;

        try
        {
            instance = perf_object.getTotalInstance();
        }
        catch(Throwable e)
        {
            // A failure is recorded and instance stays null, so the counter getters fall back to
            // NULL_COUNTER and the group acts as a no-op.
            EventRecorder.recordEvent(e);
        }
    }
    
    protected PerfMonInstance(PerfObject perf_object, String name)
    {
        if(PerfMonManager.useDummyInstances())
            return;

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
    
	public synchronized void close()
	{
        // Repeated calls return here, so the PerfInstance is closed at most once.
        if(closed)
            return;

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
        
	/**
	 * Returns a no-op counter when no performance instance is available.
	 */
	protected synchronized ICounterNumeric getNumericCounter(ObjectID id)
	{
		// With no instance, NULL_COUNTER is returned. Otherwise the counter registered under id is
		// cast, and a counter of another kind fails with ClassCastException.
		if(instance == null)
			return NULL_COUNTER;
		else
			return (ICounterNumeric) instance.getCounter(id);
	}	

	protected synchronized ICounterFractional getFractionalCounter(ObjectID id)
	{
		if(instance == null)
			return NULL_COUNTER;
		else
			return (ICounterFractional) instance.getCounter(id);
	}
   
	public abstract void initializeCounterValues();
   
    /**
     * Implements both counter interfaces so that one shared object can stand in for either kind.
     * Writes are ignored and every read returns 0.
     */
    private static class NullCounter extends PerfCounter implements ICounterFractional, ICounterNumeric
    {
        @Override public void 	    increment(long delta) {}
        @Override public void 	    decrement(long delta) {}
        @Override public void 	    setValue(long delta) {}

        @Override public void 	    increment(long delta, long base) {}
        @Override public void 	    decrement(long delta, long base) {}
        @Override public void 	    setValue(long delta, long base) {}

        @Override public long 	    getValue() {return 0;}
        @Override public long 	    getNumeratorValue() {return 0;}
        @Override public long 	    getDenominatorValue() {return 0;}
        
        @Override public void 	    refresh() {}
        public CounterType 	        getCounterType() {return CounterType.PERF_COUNTER_RAWCOUNT;}
        @Override public CounterType getDenominatorCounterType() {return CounterType.PERF_COUNTER_RAWCOUNT;}
    }
}
