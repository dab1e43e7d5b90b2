/*
 * Per-method call counters: one instance is kept for each profiled method, plus a total instance
 * with no parent. Each update first forwards to total_instance, when one is set, and then updates
 * its own counters, so the total adds up all methods. In dummy mode the constructor returns before
 * fetching counters or calling open.
 */
package belvidor.realtime.apps.hsm;

import belvidor.realtime.apps.hsm.perfmon.PerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonProfilerInstance extends PerfMonInstance {
    private PerfMonProfilerInstance total_instance;

    private ICounterNumeric calls_per_second;

    private ICounterFractional call_duration;

    private ICounterNumeric active_method_calls;

    private ICounterNumeric total_method_calls;

    private ICounterNumeric total_method_call_duration;

    /**
     * Builds an instance with no parent; PerfMonManager uses it for the profiler total.
     */
    PerfMonProfilerInstance(PerfObject profiler_perf_object, String name) {
        this(profiler_perf_object, null, name);
    }

    PerfMonProfilerInstance(PerfObject profiler_perf_object,
            PerfMonProfilerInstance total_instance, String name) {
        super(profiler_perf_object, name);

        if (PerfMonManager.useDummyInstances()) {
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

    public void initializeCounterValues() {
        if (isClosed()) {
            return;
        }

        // no implementation
    }

    public void incrementCallCount() {
        if (isClosed()) {
            return;
        }

        // The total is updated first, so its rate and count include every per-method call.
        if (total_instance != null) {
            total_instance.incrementCallCount();
        }

        calls_per_second.increment(1);

        total_method_calls.increment(1);
    }

    /**
     * Feeds the same elapsed time into both the fractional average counter and the running total
     * of call durations.
     */
    public void updateAverageCallDuration(int elapsed_time) { // in
        // milliseconds
        if (isClosed()) {
            return;
        }

        if (total_instance != null) {
            total_instance.updateAverageCallDuration(elapsed_time);
        }

        call_duration.increment(elapsed_time, 100);

        total_method_call_duration.increment(elapsed_time);
    }

    /**
     * The method is synchronized on this instance. Forwarding to the total then takes the total's
     * own monitor, since its method is synchronized as well.
     */
    public synchronized void incrementActiveCalls() {
        if (isClosed()) {
            return;
        }

        if (total_instance != null) {
            total_instance.incrementActiveCalls();
        }

        active_method_calls.increment(1);
    }

    public synchronized void decrementActiveCalls() {
        if (isClosed()) {
            return;
        }

        if (total_instance != null) {
            total_instance.decrementActiveCalls();
        }

        active_method_calls.decrement(1);
    }
}
