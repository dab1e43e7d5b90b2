/*
 * Tracks diagnostics for the interchange's event processing and the JVM heap: queue length,
 * average enqueue and processing times, processor thread counts, support-event logging rate and
 * duration, and heap figures. The constructor fetches all counters and then calls open(). Each
 * update returns early once closed. Support-event logging and heap stats write several counters
 * under the instance lock.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.node.perfmon.InterchangePerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonInterchangeDiagInstance
	extends PerfMonDiagInstance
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
	
	
	
	
	
	
	protected PerfMonInterchangeDiagInstance(PerfObject perf_object)
	{
		super(perf_object);

		// Dummy mode skips counter lookup and open(), so all counter fields stay null.
		if (PerfMonManager.useDummyInstances()) {
			return;
		}
		
		processing_queue_length = getNumericCounter(InterchangePerfDefns.PROC_QUEUE_LENGTH);
		avg_event_enqueued_time = getFractionalCounter(InterchangePerfDefns.AVG_EVENT_ENQUEUED_TIME);
		avg_event_processing_time = getFractionalCounter(InterchangePerfDefns.AVG_EVENT_PROC_TIME);
		processor_thread_count = getNumericCounter(InterchangePerfDefns.PROC_THREAD_COUNT);
		processor_threads_blocked = getNumericCounter(InterchangePerfDefns.PROC_THREADS_BLOCKED);
		jvm_heap_usage = getNumericCounter(InterchangePerfDefns.JVM_HEAP_USAGE);
		jvm_heap_freememory = getNumericCounter(InterchangePerfDefns.JVM_HEAP_FREEMEMORY);
		jvm_heap_totalmemory = getNumericCounter(InterchangePerfDefns.JVM_HEAP_TOTALMEMORY);
		jvm_heap_maxmemory = getNumericCounter(InterchangePerfDefns.JVM_HEAP_MAXMEMORY);
		support_events_per_sec = getNumericCounter(InterchangePerfDefns.SUPPORT_EVENTS_PER_SEC);
		avg_support_event_logging_duration = getFractionalCounter(InterchangePerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION);
				
		super.open(); // finish up initialization
	}

	
	/**
	 * Only the closed check runs; no counter is preset.
	 */
	public void initializeCounterValues()
	{
		if (isClosed()) return;		
	}
	
	
	
	public void updateProcessingQueueLength(int length)
	{
		if (isClosed()) return;

		processing_queue_length.setValue(length);
	}
	

	/**
	 * Every average in this class is fed with increment(elapsed_time, 100).
	 */
	public void updateAverageEventEnqueuedTime(int elapsed_time)
	{
		if (isClosed()) return;
		
		avg_event_enqueued_time.increment(elapsed_time, 100);
	}

	
	public void updateAverageEventProcessingTime(int elapsed_time)
	{
		if (isClosed()) return;

		avg_event_processing_time.increment(elapsed_time, 100);
	}
	
	
	/**
	 * Thread counts are set absolutely from the caller's current figure, not accumulated.
	 */
	public void updateProcessorThreadCount(int count)
	{
		if (isClosed()) return;
		
		processor_thread_count.setValue(count);
	}

	
	public void updateProcessorsBlocked(int count)
	{
		if (isClosed()) return;
		
		processor_threads_blocked.setValue(count);
	}

	
	/**
	 * Being synchronized keeps the rate increment and duration sample of one event together with
	 * respect to other synchronized calls on this instance.
	 */
	public synchronized void updateSupportEventsLogged(int duration)
	{
		if (isClosed()) return;

		support_events_per_sec.increment(1);
		
		avg_support_event_logging_duration.increment(duration, 100);
	}

	
	// percentage used in JVM heap...
	public synchronized void updateHeapStats()
	{
		if (isClosed()) return;

		long max = Runtime.getRuntime().maxMemory();
		long total = Runtime.getRuntime().totalMemory();
		long free = Runtime.getRuntime().freeMemory();
		// Used heap as a percentage of the maximum. For example, total 512 MB, free 128 MB and max
		// 1024 MB give (512-128)*100.0/1024 = 37.5, truncated to 37. The 100.0 makes the product a
		// double, so multiplying byte counts by 100 cannot overflow a long.
		long usage = (long)((total - free) * 100.0 / max);

		jvm_heap_usage.setValue(usage);
		jvm_heap_freememory.setValue(free);
		jvm_heap_totalmemory.setValue(total);
		jvm_heap_maxmemory.setValue(max);
	}
}
