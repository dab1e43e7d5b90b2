/*
 * Holds the diagnostic counters for the whole processor on the perf object's total instance: event
 * queue length, average enqueued and processing times, thread counts, JVM heap figures and
 * support-event logging. The constructor fetches every counter and then calls open. Every update
 * method checks isClosed first, so nothing is written before open or after close. In dummy mode
 * the constructor returns before fetching counters or opening. The fields then stay null but are
 * never touched, because the instance stays closed.
 */
package belvidor.realtime.apps.hsm;

import belvidor.realtime.apps.hsm.perfmon.PerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonDiagInstance extends PerfMonInstance
{


    // ---------------------------------------------------------------------------------
    //
    //  private


    private ICounterFractional avg_event_enqueued_time;
    private ICounterFractional avg_event_processing_time;
    private ICounterFractional avg_support_event_logging_duration;
    /**
     * Numeric counters are set to absolute values with setValue. The fractional counters above are
     * built up with increment calls.
     */
    private ICounterNumeric    processing_queue_length;
    private ICounterNumeric    processor_thread_count;
    private ICounterNumeric    processor_threads_blocked;
    private ICounterNumeric    jvm_heap_usage;
    private ICounterNumeric    jvm_heap_freememory;
    private ICounterNumeric    jvm_heap_totalmemory;
    private ICounterNumeric    jvm_heap_maxmemory;
    private ICounterNumeric    support_events_per_sec;



    // ---------------------------------------------------------------------------------
    PerfMonDiagInstance(PerfObject diag_perf_object)
    {
        super(diag_perf_object);

        // Returning before open() leaves the instance closed, which keeps the update methods away
        // from the still-null counter fields.
        if (PerfMonManager.useDummyInstances())
        {
            return;
        }

        // - initialize counters
        processing_queue_length = getNumericCounter(PerfDefns.PROC_QUEUE_LENGTH);
        // If the base class has no PerfInstance, each getter returns the shared null counter,
        // which ignores updates.
        avg_event_enqueued_time = getFractionalCounter(PerfDefns.AVG_EVENT_ENQUEUED_TIME);
        avg_event_processing_time = getFractionalCounter(PerfDefns.AVG_EVENT_PROC_TIME);
        processor_thread_count = getNumericCounter(PerfDefns.PROC_THREAD_COUNT);
        processor_threads_blocked = getNumericCounter(PerfDefns.PROC_THREADS_BLOCKED);
        jvm_heap_usage  = getNumericCounter(PerfDefns.JVM_HEAP_USAGE);
        jvm_heap_freememory  = getNumericCounter(PerfDefns.JVM_HEAP_FREEMEMORY);
        jvm_heap_totalmemory  = getNumericCounter(PerfDefns.JVM_HEAP_TOTALMEMORY);
        jvm_heap_maxmemory  = getNumericCounter(PerfDefns.JVM_HEAP_MAXMEMORY);

        support_events_per_sec = getNumericCounter(PerfDefns.SUPPORT_EVENTS_PER_SEC);
        avg_support_event_logging_duration = getFractionalCounter(PerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION);

        // Opened only after every counter field is assigned.
        super.open();
    }


    // ---------------------------------------------------------------------------------
    public void initializeCounterValues()
    {
        // There are no initial values to set, so this method only checks whether the instance is
        // closed.
        if (isClosed())
        {
            return;
        }
    }


    // ---------------------------------------------------------------------------------
    public void updateProcessingQueueLength(int length)
    {
        if (isClosed())
        {
            return;
        }
        processing_queue_length.setValue(length);
    }

    
    // ---------------------------------------------------------------------------------
    public synchronized void updateSupportEventsLogged(int duration)
    {
        if (isClosed())
        {
            return;
        }
        // Each logged support event adds one to the per-second counter and adds its duration, with
        // base 100, to the average-duration counter.
        support_events_per_sec.increment(1);
        avg_support_event_logging_duration.increment(duration, 100);
    }
    
    
    // ---------------------------------------------------------------------------------
    public synchronized void updateAverageEventEnqueuedTime(int elapsed_time)
    {
        if (isClosed())
        {
            return;
        }
        // Synchronized so that concurrent callers' fractional increments on this instance run one
        // at a time.
        avg_event_enqueued_time.increment(elapsed_time, 100);
    }


    // ---------------------------------------------------------------------------------
    public synchronized void updateAverageEventProcessingTime(int elapsed_time)
    {
        if (isClosed())
        {
            return;
        }
        avg_event_processing_time.increment(elapsed_time, 100);
    }


    // ---------------------------------------------------------------------------------
    public void updateProcessorThreadCount(int count)
    {
        if (isClosed())
        {
            return;
        }
        // Replaces the stored value instead of accumulating it.
        processor_thread_count.setValue(count);
    }


    // ---------------------------------------------------------------------------------
    public void updateProcessorsBlocked(int count)
    {
        if (isClosed())
        {
            return;
        }
        processor_threads_blocked.setValue(count);
    }
    

    // ---------------------------------------------------------------------------------
    public synchronized void updateHeapStats()
    {
        if (isClosed())
        {
            return;
        }
        // All three figures are read from the same Runtime just before publishing.
        long max = Runtime.getRuntime().maxMemory();
        long total = Runtime.getRuntime().totalMemory();
        long free = Runtime.getRuntime().freeMemory();
        // This is the percent of the maximum heap in use. For example, total 512 MB, free 128 MB
        // and max 1024 MB give 100 * 384 / 1024 = 37.5, which becomes 37.
        long usage = (long) (100.0 * (total - free) / max);
        jvm_heap_usage.setValue(usage);
        jvm_heap_freememory.setValue(free);
        jvm_heap_totalmemory.setValue(total);
        jvm_heap_maxmemory.setValue(max);
    }
}
