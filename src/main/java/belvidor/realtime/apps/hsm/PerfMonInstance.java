/*
 * Base for the performance-monitor instances: it wraps one PerfInstance taken from a PerfObject,
 * either its total instance or a newly created named one. It hands out that instance's counters
 * and tracks an open/closed flag. In dummy mode, or when getting the instance fails, the instance
 * stays null. The counter getters then return a shared NullCounter that ignores updates and reads
 * zero. Subclasses fetch their counters in their constructor and then call open. close releases
 * the PerfInstance, and subclass updates become no-ops through isClosed.
 */
package belvidor.realtime.apps.hsm;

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
    
    // ---------------------------------------------------------------------------------
    //  private

    
    private static final NullCounter NULL_COUNTER = new NullCounter();
    /**
     * Stays null in dummy mode or when getting the instance failed, and becomes null again after
     * close.
     */
    private PerfInstance instance;
    /**
     * Starts as true, so updates are ignored until a subclass calls open.
     */
    private boolean closed = true;



    // ---------------------------------------------------------------------------------
    //  default construction

    
    protected PerfMonInstance(PerfObject perf_object)
    {
        // In dummy mode no PerfInstance is obtained, so every counter fetched later is the null
        // counter.
        if (PerfMonManager.useDummyInstances())
        {
            return;
        }
        try
        {
            instance = perf_object.getTotalInstance();
        }
        catch (Throwable e)
        {
            // The failure is recorded and construction continues with a null instance, so counters
            // fall back to the null counter.
            EventRecorder.recordEvent(e);
        }
    }


    // ---------------------------------------------------------------------------------
    //  construction with name

    
    protected PerfMonInstance(PerfObject perf_object, String name)
    {
        if (PerfMonManager.useDummyInstances())
        {
            return;
        }
        try
        {
            // Creates a separate named instance under the perf object instead of using its total
            // instance.
            instance = perf_object.createInstance(name);
        }
        catch (Throwable e)
        {
            EventRecorder.recordEvent(e);
        }
    }


    // ---------------------------------------------------------------------------------
    //  Instances start out "closed"; subclasses call this once they are fully
    //  constructed, so a partly constructed instance stays closed.
    
    protected void open()
    {
        closed = false;
    }


    // ---------------------------------------------------------------------------------
    public synchronized void close()
    {
        // -- if it's already closed, then we're done
        if (closed)
        {
            // Calling close more than once does nothing extra.
            return;
        }
        
        // -- close the instance of the PerfObject
        if (instance != null)
        {
            // The instance is closed and dropped, so counters fetched after this are the null
            // counter.
            instance.close();
            instance = null;
        }
        // The flag is set even when there was no PerfInstance, so updates stop in every case.
        closed = true;
    }


    protected synchronized boolean isClosed()
    {
        return closed;
    }
    

    // ---------------------------------------------------------------------------------
    //
    //  getting counters

    protected synchronized ICounterNumeric getNumericCounter(ObjectID id)
    {
        if (instance == null)
        {
            // One NullCounter implements both counter interfaces, so the same object serves
            // numeric and fractional requests.
            return NULL_COUNTER;
        }
        // The cast assumes the counter under this id is numeric; if it is not, a
        // ClassCastException is thrown.
        return (ICounterNumeric)instance.getCounter(id);
    }


    // ---------------------------------------------------------------------------------
    protected synchronized ICounterFractional getFractionalCounter(ObjectID id)
    {
        if (instance == null)
        {
            return NULL_COUNTER;
        }
        return (ICounterFractional)instance.getCounter(id);
    }
    
    

    // ---------------------------------------------------------------------------------
    
    public abstract void initializeCounterValues();


    // ---------------------------------------------------------------------------------
    //
    //  private - counter that ignores all updates; used when no perf instance is available
    
    private static class NullCounter extends PerfCounter implements ICounterFractional, ICounterNumeric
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
            // Every read returns zero, since no update is ever stored.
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

        public CounterType getCounterType()
        {
            // Reports a raw-count type for both its value and its denominator.
            return CounterType.PERF_COUNTER_RAWCOUNT;
        }

        public CounterType getDenominatorCounterType()
        {
            return CounterType.PERF_COUNTER_RAWCOUNT;
        }
    }
}
