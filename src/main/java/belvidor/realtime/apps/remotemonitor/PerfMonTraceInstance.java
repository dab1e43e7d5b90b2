/*
 * Counts trace events and bytes received for one named trace instance through two per-second
 * counters; the manager keeps one instance per application plus a total. In dummy mode the
 * constructor returns before the counter lookups and open(), so both counters stay null.
 */
package belvidor.realtime.apps.remotemonitor;

import belvidor.realtime.apps.remotemonitor.perfmon.PerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

public class PerfMonTraceInstance extends PerfMonInstance
{
    private ICounterNumeric events_recvd_per_second = null;
    private ICounterNumeric bytes_recvd_per_second = null;

    PerfMonTraceInstance(PerfObject perf_object, String name)
    {
        super(perf_object, name);

        if (PerfMonManager.useDummyInstances())
        {
            return;
        }

        events_recvd_per_second = getNumericCounter(PerfDefns.TRACE_EVENTS_RECVD_PER_SEC);
        bytes_recvd_per_second = getNumericCounter(PerfDefns.TRACE_BYTES_RECVD_PER_SEC);

        super.open();
    }

    /**
     * Initialise the values of counters.
     */
    public void initializeCounterValues()
    {
        // nothing to do.
    }

    /**
     * Update the number of events received per second. 
     */
    public synchronized void updateEventsReceived()
    {
        if (isClosed())
        {
            return;
        }

        // Each call adds one event.
        events_recvd_per_second.increment(1);
    }

    /**
     * Update the number of bytes received per second.
     */
    public synchronized void updateBytesReceived(long bytes)
    {
        if (isClosed())
        {
            return;
        }

        // The byte count is added as given.
        bytes_recvd_per_second.increment(bytes);
    }
}
