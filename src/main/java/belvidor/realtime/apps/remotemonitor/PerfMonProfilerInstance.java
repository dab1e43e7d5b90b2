package belvidor.realtime.apps.remotemonitor;

import belvidor.realtime.apps.remotemonitor.perfmon.PerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * One instance per method, plus a total instance with a null total_instance that receives every
 * update forwarded from the per-method ones.
 */
class PerfMonProfilerInstance extends PerfMonInstance
{
    private PerfMonProfilerInstance total_instance;

    private ICounterNumeric calls_per_second;
    private ICounterFractional call_duration;
    private ICounterNumeric active_method_calls;
    private ICounterNumeric total_method_calls;
    private ICounterNumeric total_method_call_duration;

    PerfMonProfilerInstance(PerfObject profiler_perf_object, String name)
    {
        this(profiler_perf_object, null, name);
    }

    PerfMonProfilerInstance(PerfObject profiler_perf_object, PerfMonProfilerInstance total_instance, String name)
    {
        super(profiler_perf_object, name);

        // Dummy instances return before open() and hold null counters; the isClosed() checks in
        // the update methods keep those counters from being used.
        if (PerfMonManager.useDummyInstances())
        {
            return;
        }

        this.total_instance = total_instance;
        calls_per_second = getNumericCounter(PerfDefns.METHOD_CALLS_PER_SEC);
        call_duration = getFractionalCounter(PerfDefns.AVG_METHOD_CALL_DURATION);
        active_method_calls = getNumericCounter(PerfDefns.ACTIVE_METHOD_CALLS);
        total_method_calls = getNumericCounter(PerfDefns.TOTAL_METHOD_CALLS);
        total_method_call_duration = getNumericCounter(PerfDefns.TOTAL_METHOD_CALL_DURATION);

        super.open();
    }

    /**
     * Initialize counter values.
     */
    public void initializeCounterValues()
    {
        if (isClosed())
        {
            return;
        }

        // Nothing to do
    }

    /**
     * Increment the per-second call and the total calls.  Also, increment the total instances call count.
     */
    public void incrementCallCount()
    {
        if (isClosed())
        {
            return;
        }

        // Forwarding first keeps the total in step even though only this instance is synchronised,
        // not the total.
        if (total_instance != null)
        {
            total_instance.incrementCallCount();
        }

        calls_per_second.increment(1);
        total_method_calls.increment(1);
    }

    /**
     * Update the average call duration and total call duration.  Also, update the total instances call duration.
     * The elapsed time is expected to be in milliseconds. (Remote MonitorProfiler manager passes in milliseconds.)
     */
    public void updateAverageCallDuration(int elapsed_time)
    {
        if (isClosed())
        {
            return;
        }

        if (total_instance != null)
        {
            total_instance.updateAverageCallDuration(elapsed_time);
        }

        // update average call duration
        call_duration.increment(elapsed_time, 100);

        // update total method call duration (in milliseconds)
        total_method_call_duration.increment(elapsed_time);
    }

    /**
     * Increment the active calls.
     */
    public synchronized void incrementActiveCalls()
    {
        // Synchronised so increments and decrements pair up; decrementActiveCalls() follows the
        // same order.
        if (isClosed())
        {
            return;
        }

        if (total_instance != null)
        {
            total_instance.incrementActiveCalls();
        }

        active_method_calls.increment(1);
    }

    /**
     * Decrement the active_calls.
     * 
     * @see #incrementActiveCalls
     */
    public synchronized void decrementActiveCalls()
    {
        if (isClosed())
        {
            return;
        }

        if (total_instance != null)
        {
            total_instance.decrementActiveCalls();
        }

        active_method_calls.decrement(1);
    }

}
