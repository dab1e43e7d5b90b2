/*
 * Holds diagnostic counters for the entity processor as a whole: processing queue length,
 * processor thread counts, average event enqueue and processing times, support-event logging rate
 * and duration, and JVM heap figures. The constructor looks up each counter and opens the instance
 * unless dummy instances are in use. Each update method returns early once the instance is closed
 * and otherwise writes one counter or a small group of counters. No total instance is involved.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.node.perfmon.PosEntityProcessorPerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonPosEntityProcessorDiagInstance extends PerfMonDiagInstance
{
	//------------------------------------------------------------------------
	// members
	//------------------------------------------------------------------------

	private ICounterFractional avg_event_enqueued_time;
	/**
	 * These averages get one sample per call through increment(sample, 100).
	 */
	private ICounterFractional avg_event_processing_time;
	private ICounterFractional avg_support_event_logging_duration;
	
	private ICounterNumeric processing_queue_length;
	private ICounterNumeric processor_thread_count;
	private ICounterNumeric processor_threads_blocked;
	/**
	 * Heap gauges written together by updateHeapStats: usage as a whole percentage of the maximum
	 * heap, the other three as byte counts from Runtime.
	 */
	private ICounterNumeric jvm_heap_usage;
	private ICounterNumeric jvm_heap_freememory;
	private ICounterNumeric jvm_heap_totalmemory;
	private ICounterNumeric jvm_heap_maxmemory;
	private ICounterNumeric support_events_per_sec;
	
	//------------------------------------------------------------------------
	// construction
	//------------------------------------------------------------------------

	protected PerfMonPosEntityProcessorDiagInstance(PerfObject perf_object)
	{
		super(perf_object);

		// Under dummy instances every counter stays null and open() is skipped.
		if (PerfMonManager.useDummyInstances()) // no real work required...
			return;

		// creating counters
		processing_queue_length = getNumericCounter(PosEntityProcessorPerfDefns.PROC_QUEUE_LENGTH);
		avg_event_enqueued_time = getFractionalCounter(PosEntityProcessorPerfDefns.AVG_EVENT_ENQUEUED_TIME);
		avg_event_processing_time = getFractionalCounter(PosEntityProcessorPerfDefns.AVG_EVENT_PROC_TIME);
		processor_thread_count = getNumericCounter(PosEntityProcessorPerfDefns.PROC_THREAD_COUNT);
		processor_threads_blocked = getNumericCounter(PosEntityProcessorPerfDefns.PROC_THREADS_BLOCKED);
		jvm_heap_usage = getNumericCounter(PosEntityProcessorPerfDefns.JVM_HEAP_USAGE);
		jvm_heap_freememory = getNumericCounter(PosEntityProcessorPerfDefns.JVM_HEAP_FREEMEMORY);
		jvm_heap_totalmemory = getNumericCounter(PosEntityProcessorPerfDefns.JVM_HEAP_TOTALMEMORY);
		jvm_heap_maxmemory = getNumericCounter(PosEntityProcessorPerfDefns.JVM_HEAP_MAXMEMORY);
		
		support_events_per_sec = getNumericCounter(PosEntityProcessorPerfDefns.SUPPORT_EVENTS_PER_SEC);
		avg_support_event_logging_duration = getFractionalCounter(PosEntityProcessorPerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION);

		super.open(); // must be done at the end
	}

	//------------------------------------------------------------------------
	// IPerfInstance impl.
	//------------------------------------------------------------------------

	public void initializeCounterValues()
	{
		if (isClosed())
			return;
	}
	
	//------------------------------------------------------------------------
	// updates
	//------------------------------------------------------------------------	

	public void updateProcessingQueueLength(int length)
	{
		if (isClosed())
			return;

		// Overwrites the gauge, so it shows the length from the most recent call.
		processing_queue_length.setValue(length);
	}
	
	public void updateAverageEventEnqueuedTime(int elapsed_time)
	{
		if (isClosed())
			return;

		avg_event_enqueued_time.increment(elapsed_time, 100);
	}

	public void updateAverageEventProcessingTime(int elapsed_time)
	{
		if (isClosed())
			return;

		avg_event_processing_time.increment(elapsed_time, 100);
	}

	public void updateProcessorThreadCount(int count)
	{
		if (isClosed())
			return;

		processor_thread_count.setValue(count);
	}
	
	public void updateProcessorsBlocked(int count)
	{
		if (isClosed())
			return;

		processor_threads_blocked.setValue(count);
	}
	
	/**
	 * Synchronized so the rate tick and the duration sample for one logged event are written as a
	 * pair, without another caller's pair landing in between.
	 */
	public synchronized void updateSupportEventsLogged(int duration)
	{
		if (isClosed())
			return;

		support_events_per_sec.increment(1);
		avg_support_event_logging_duration.increment(duration, 100);
	}
	
	/**
	 * Synchronized so two callers cannot interleave their four setValue calls and leave gauges
	 * filled from different samples.
	 */
	public synchronized void updateHeapStats()
	{
		if (isClosed())
			return;

		// The three values are read by separate calls, so they are not one atomic snapshot of the
		// heap.
		long max = Runtime.getRuntime().maxMemory();
		long total = Runtime.getRuntime().totalMemory();
		long free = Runtime.getRuntime().freeMemory();
		// Used heap is measured against the maximum heap, not the current total. With total 512
		// MB, free 128 MB and max 1024 MB, the result is 384*100.0/1024 = 37.5, and the cast
		// truncates it to 37. If the JVM has no heap limit, maxMemory returns Long.MAX_VALUE and
		// usage comes out as 0.
		long usage = (long)(((total-free) * 100.0) / max);
		
		jvm_heap_usage.setValue(usage);
		jvm_heap_freememory.setValue(free);
		jvm_heap_totalmemory.setValue(total);
		jvm_heap_maxmemory.setValue(max);
	}
}
