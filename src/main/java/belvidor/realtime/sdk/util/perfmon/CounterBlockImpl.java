/*
 * Holds an array of performance counters and returns that same array.
 */
package belvidor.realtime.sdk.util.perfmon;

class CounterBlockImpl
{
    CounterBlockImpl(PerfCounter[] counters)
    {
        this.counters = counters;
    }

    PerfCounter[] getCounters()
    {
        return counters;
    }

    private PerfCounter[] counters;
}
