/*
 * Holds diagnostic counters for event processing, support event logging and JVM heap use, all
 * taken from the total instance of the given performance object. The constructor fetches every
 * counter and only then calls open(). Each update method first checks that the instance is open
 * and then writes a counter. Averages are fractional counters fed one value per call, while queue
 * length, thread counts and heap figures are set outright.
 */
package belvidor.realtime.apps.remotemonitor;

import belvidor.realtime.apps.remotemonitor.perfmon.PerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonDiagInstance extends PerfMonInstance
{
    private ICounterFractional avg_event_enqueued_time;
    private ICounterFractional avg_event_processing_time;
    private ICounterFractional avg_support_event_logging_duration;
    private ICounterNumeric processing_queue_length;
    private ICounterNumeric processor_thread_count;
    private ICounterNumeric processor_threads_blocked;
    private ICounterNumeric jvm_heap_usage;
    private ICounterNumeric jvm_heap_freememory;
    private ICounterNumeric jvm_heap_totalmemory;
    private ICounterNumeric jvm_heap_maxmemory;
    private ICounterNumeric support_events_per_sec;

    PerfMonDiagInstance(PerfObject diag_perf_object)
    {
        super(diag_perf_object);

        // In dummy mode the counters stay null and open() is never called, so the closed checks
        // below stop the update methods from touching them.
        if(PerfMonManager.useDummyInstances())
            return;

        processing_queue_length             = getNumericCounter(PerfDefns.PROC_QUEUE_LENGTH);
        avg_event_enqueued_time 	        = getFractionalCounter(PerfDefns.AVG_EVENT_ENQUEUED_TIME);
        avg_event_processing_time 	        = getFractionalCounter(PerfDefns.AVG_EVENT_PROC_TIME);
        processor_thread_count              = getNumericCounter(PerfDefns.PROC_THREAD_COUNT);
        processor_threads_blocked           = getNumericCounter(PerfDefns.PROC_THREADS_BLOCKED);
        jvm_heap_usage                      = getNumericCounter(PerfDefns.JVM_HEAP_USAGE);
        jvm_heap_freememory                 = getNumericCounter(PerfDefns.JVM_HEAP_FREEMEMORY);
        jvm_heap_totalmemory                = getNumericCounter(PerfDefns.JVM_HEAP_TOTALMEMORY);
        jvm_heap_maxmemory                  = getNumericCounter(PerfDefns.JVM_HEAP_MAXMEMORY);
        support_events_per_sec              = getNumericCounter(PerfDefns.SUPPORT_EVENTS_PER_SEC);
        avg_support_event_logging_duration  = getFractionalCounter(PerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION);

        super.open();
    }  
  
	@Override
	public void initializeCounterValues()
	{
        if(isClosed())
            return;
	}
	
	public void updateProcessingQueueLength(int length)
	{
        if(isClosed())
            return;

		processing_queue_length.setValue(length);
	}	
	
        /**  
         * Synchronized to avoid contention on the fractional counter's base.
         */
	public synchronized void updateSupportEventsLogged(int duration)
	{
        if(isClosed())
            return;

        // Each call counts one logged event and adds its duration to the average counter, with 100
        // as the base argument.
        support_events_per_sec.increment(1L);
        avg_support_event_logging_duration.increment(duration, 100L);
	}	

        /**  
         * Synchronized to avoid contention on the fractional counter's base.
         */
	public synchronized void updateAverageEventEnqueuedTime(int elapsed_time)
	{
        if(isClosed())
            return;

        avg_event_enqueued_time.increment(elapsed_time, 100L);
	}	

        /**  
         * Synchronized to avoid contention on the fractional counter's base.
         */
	public synchronized void updateAverageEventProcessingTime(int elapsed_time)
	{
        if(isClosed())
            return;

        avg_event_processing_time.increment(elapsed_time, 100L);
	}	
        
	/**
	 * Plain sets like this one take no lock, unlike the fractional updates above.
	 */
	public void updateProcessorThreadCount(int count)
	{
        if(isClosed())
            return;

		processor_thread_count.setValue(count);
	}        
  
	public void updateProcessorsBlocked(int count)
	{
        if(isClosed())
            return;

		processor_threads_blocked.setValue(count);
	}  	
        
	/**
	 * Updates the JVM heap counters; usage is the used heap as a percentage of the maximum.
	 */
	public synchronized void updateHeapStats()
	{
        if(isClosed())
            return;

		long max 	= Runtime.getRuntime().maxMemory();        
		long total 	= Runtime.getRuntime().totalMemory();
		long free 	= Runtime.getRuntime().freeMemory();
		// Used heap is total minus free, and the percentage is computed in double and then
		// truncated. For example, total 512 MB, free 128 MB and max 1024 MB give 384*100/1024 =
		// 37.5, which is stored as 37. When the JVM has no heap limit, maxMemory returns
		// Long.MAX_VALUE and usage comes out as 0.
		long usage 	= (long) ((((double)(total-free))*100.0)/max);

		jvm_heap_usage.setValue(usage);
		jvm_heap_freememory.setValue(free);		
		jvm_heap_totalmemory.setValue(total);
		jvm_heap_maxmemory.setValue(max);		  

	}
   
}
