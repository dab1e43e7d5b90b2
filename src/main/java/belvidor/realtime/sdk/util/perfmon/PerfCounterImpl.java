/*
 * Backing for one counter: holds its registered PerfCounter and receives store() after each value
 * change.
 */
package belvidor.realtime.sdk.util.perfmon;

abstract class PerfCounterImpl
{
    private PerfCounter perf_counter;

    protected void registerPerfCounter(PerfCounter perf_counter)
    {
        this.perf_counter = perf_counter;
    }

    protected PerfCounter getPerfCounter()
    {
        return perf_counter;
    }

    protected abstract void store();
}
