package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.apps.tranmgr.perfmon.PerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * Instantiates Performance Monitoring Counters for the Diagnostics Counter Set.
 */
class PerfMonDiagInstance extends PerfMonInstance
{
	private ICounterFractional avg_event_enqueued_time;
	private ICounterFractional avg_event_processing_time;
	private ICounterFractional avg_support_event_logging_duration;

	private ICounterNumeric processing_queue_length;
	private ICounterNumeric tran_cache_size;
	private ICounterNumeric processor_thread_count;
	private ICounterNumeric processor_threads_blocked;
	private ICounterNumeric timer_count;
	private ICounterNumeric percentage_tm_trans_used;

	private ICounterNumeric jvm_heap_usage;
	private ICounterNumeric jvm_heap_freememory;
	private ICounterNumeric jvm_heap_totalmemory;
	private ICounterNumeric jvm_heap_maxmemory;

	private ICounterNumeric support_events_per_sec;

	/**
	 * Counters are looked up before open() is called, so every update method stays a no-op until
	 * all fields are assigned. In dummy mode the instance is never opened and the fields stay
	 * null, and only the isClosed() guards keep them from being dereferenced.
	 */
	PerfMonDiagInstance(PerfObject diag_perf_object)
	{
		super(diag_perf_object);

		if (PerfMonManager.useDummyInstances())
		{
			return;
		}

		processing_queue_length = getNumericCounter(PerfDefns.PROC_QUEUE_LENGTH);
		tran_cache_size = getNumericCounter(PerfDefns.TRAN_CACHE_SIZE);
		avg_event_enqueued_time = getFractionalCounter(PerfDefns.AVG_EVENT_ENQUEUED_TIME);
		avg_event_processing_time = getFractionalCounter(PerfDefns.AVG_EVENT_PROC_TIME);
		processor_thread_count = getNumericCounter(PerfDefns.PROC_THREAD_COUNT);
		processor_threads_blocked = getNumericCounter(PerfDefns.PROC_THREADS_BLOCKED);
		timer_count = getNumericCounter(PerfDefns.TIMER_COUNT);
		percentage_tm_trans_used = getNumericCounter(PerfDefns.PERCENT_TM_TRANS_USED);
		jvm_heap_usage = getNumericCounter(PerfDefns.JVM_HEAP_USAGE);
		jvm_heap_freememory = getNumericCounter(PerfDefns.JVM_HEAP_FREEMEMORY);
		jvm_heap_totalmemory = getNumericCounter(PerfDefns.JVM_HEAP_TOTALMEMORY);
		jvm_heap_maxmemory = getNumericCounter(PerfDefns.JVM_HEAP_MAXMEMORY);

		support_events_per_sec = getNumericCounter(PerfDefns.SUPPORT_EVENTS_PER_SEC);
		avg_support_event_logging_duration = getFractionalCounter(PerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION);

		// Opening must come last. Once closed is false, updates dereference the counter fields, so
		// an update arriving earlier would hit a null field.
		super.open();
	}

	@Override
	public void initializeCounterValues()
	{
		if (isClosed())
		{
			return;
		}

		// Only the cache size is reset here. The other counters keep whatever value the monitoring
		// instance already holds.
		tran_cache_size.setValue(0L);
	}

	/**
	 * Updates the length of the processing queue.
	 * @param length the length of the processing queue.
	 */
	public void updateProcessingQueueLength(int length)
	{
		if (isClosed())
		{
			return;
		}

		processing_queue_length.setValue(length);
	}

	/**
	 * Updates the size of the transaction cache.
	 * @param size the size of the transaction cache.
	 */
	public void updateTranCacheSize(int size)
	{
		if (isClosed())
		{
			return;
		}

		tran_cache_size.setValue(size);
	}

	/**
	 * Updates support events logged.
	 * @param duration the duration taken.
	 */
	synchronized public void updateSupportEventsLogged(int duration)
	{
		// The check and the update are separate steps, so close() can run between them. After
		// close the counters are left orphaned rather than nulled, so the update goes to a closed
		// instance instead of failing on null.
		if (isClosed())
		{
			return;
		}
		
		// Each call counts one logged event. The same call adds the duration with a denominator
		// step of 100, so that pair forms the average.
		support_events_per_sec.increment(1);
		// The numerator grows by the duration and the denominator by 100 for each event. For
		// example, durations 30 and 50 give 80/200.
		avg_support_event_logging_duration.increment(duration, 100);
	}

	/**
	 * Updates the average waiting time until support events are logged.
	 * @param elapsed_time the waiting time.
	 */
	synchronized public void updateAverageEventEnqueuedTime(int elapsed_time)
	{
		if (isClosed())
		{
			return;
		}
		
		avg_event_enqueued_time.increment(elapsed_time, 100);
	}

	/**
	 * Updates the average time for processing support events.
	 * @param elapsed_time the processing time.
	 */
	synchronized public void updateAverageEventProcessingTime(int elapsed_time)
	{
		if (isClosed())
		{
			return;
		}
		
		avg_event_processing_time.increment(elapsed_time, 100);
	}

	/**
	 * Updates the number of active threads.
	 * @param count the number of active threads.
	 */
	public void updateProcessorThreadCount(int count)
	{
		if (isClosed())
		{
			return;
		}

		processor_thread_count.setValue(count);
	}

	/**
	 * Updates number of waiting threads.
	 * @param count the number of waiting threads.
	 */
	public void updateProcessorsBlocked(int count)
	{
		if (isClosed())
		{
			return;
		}

		processor_threads_blocked.setValue(count);
	}

	/**
	 * Increments the counter for the number of timers set.
	 * @param count the number of timers set.
	 */
	synchronized public void incrementTimerCount(int count)
	{
		if (isClosed())
		{
			return;
		}

		timer_count.increment(count);
	}

	/**
	 * Decrements the counter for the number of timers set.
	 * @param count the number of timers set.
	 */
	synchronized public void decrementTimerCount(int count)
	{
		if (isClosed())
		{
			return;
		}

		timer_count.decrement(count);
	}

	/**
	 * Updates the percentage of transactions currently used from transaction 
	 * manager's cached store of transactions.
	 * @param percent_used the percentage of transactions used.
	 */
	synchronized public void updatePercentageTmTransUsed(int percent_used)
	{
		if (isClosed())
		{
			return;
		}

		percentage_tm_trans_used.setValue(percent_used);
	}

	/**
	 * Updates JVM heap statistics.
	 */
	public synchronized void updateHeapStats()
	{
		if (isClosed())
		{
			return;
		}

		// Max, total and free are read in three separate calls, so the heap can change between
		// them and the figures may not match each other exactly.
		long max = Runtime.getRuntime().maxMemory();
		long total = Runtime.getRuntime().totalMemory();
		long free = Runtime.getRuntime().freeMemory();
		
		// Usage is a whole-number percentage of the maximum heap. For example, total 512 MB with
		// free 128 MB and max 1024 MB gives 384*100.0/1024, which truncates to 37.
		long usage = (long)((total - free) * 100.0 / max);

		jvm_heap_usage.setValue(usage);
		jvm_heap_freememory.setValue(free);
		jvm_heap_totalmemory.setValue(total);
		jvm_heap_maxmemory.setValue(max);
	}
}
