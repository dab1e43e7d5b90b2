package belvidor.realtime.apps.scheduler;

import belvidor.realtime.apps.scheduler.perfmon.PerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * Manage the (total) instance of the diagnostic perf counters of the scheduler.
 */
class PerfMonDiagInstance extends PerfMonInstance
{
   // ---------------------------------------------------------------------------------
   // counters
   // ---------------------------------------------------------------------------------
   private ICounterNumeric processing_queue_length;
   private ICounterFractional avg_event_enqueued_time;
   private ICounterFractional avg_event_processing_time;
   /** The number of scheduled jobs running at this moment */
   private ICounterNumeric jobs_active_count;
   private ICounterNumeric processor_thread_count;
   private ICounterNumeric processor_threads_blocked;
   private ICounterNumeric jvm_heap_usage;
   private ICounterNumeric jvm_heap_freememory;
   private ICounterNumeric jvm_heap_totalmemory;
   private ICounterNumeric jvm_heap_maxmemory;
   private ICounterNumeric support_events_per_sec;
   private ICounterFractional avg_support_event_logging_duration;

   // ---------------------------------------------------------------------------------
   // constructors
   // ---------------------------------------------------------------------------------
   PerfMonDiagInstance(PerfObject diag_perf_object)
   {
      super(diag_perf_object);

      // In dummy mode the counters stay null and the instance is never opened, so the isClosed()
      // checks keep every update away from them.
      if (PerfMonManager.useDummyInstances()) { return;}

      // setup defn counters
      processing_queue_length = getNumericCounter(PerfDefns.PROC_QUEUE_LENGTH);
      avg_event_enqueued_time = getFractionalCounter(PerfDefns.AVG_EVENT_ENQUEUED_TIME);
      avg_event_processing_time = getFractionalCounter(PerfDefns.AVG_EVENT_PROC_TIME);
      jobs_active_count = getNumericCounter(PerfDefns.JOBS_ACTIVE_COUNT);
      processor_thread_count = getNumericCounter(PerfDefns.PROC_THREAD_COUNT);
      processor_threads_blocked = getNumericCounter(PerfDefns.PROC_THREADS_BLOCKED);
      jvm_heap_usage = getNumericCounter(PerfDefns.JVM_HEAP_USAGE);
      jvm_heap_freememory = getNumericCounter(PerfDefns.JVM_HEAP_FREEMEMORY);
      jvm_heap_totalmemory = getNumericCounter(PerfDefns.JVM_HEAP_TOTALMEMORY);
      jvm_heap_maxmemory = getNumericCounter(PerfDefns.JVM_HEAP_MAXMEMORY);
      support_events_per_sec = getNumericCounter(PerfDefns.SUPPORT_EVENTS_PER_SEC);
      avg_support_event_logging_duration = getFractionalCounter(PerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION);

      // open all the counters (last, so that no update sees a null counter)
      super.open();
   }

   // ---------------------------------------------------------------------------------
   // PerfMonInstance
   // ---------------------------------------------------------------------------------
   /**
    * No job runs before the engine has started, so the active job count starts at zero.
    */
   public void initializeCounterValues()
   {
      if (isClosed()) { return;}

      // Set absolutely, so the count starts at zero whatever value the counter held before.
      jobs_active_count.setValue(0);
   }

   // ---------------------------------------------------------------------------------
   // methods
   // ---------------------------------------------------------------------------------
   public void updateProcessingQueueLength(int length)
   {
      if (isClosed()) { return;}

      processing_queue_length.setValue(length);
   }

   /**
    * The increment updates are synchronized on this instance, so concurrent samples are added one
    * at a time. The setValue updates simply overwrite.
    */
   public synchronized void updateAverageEventEnqueuedTime(int elapsed_time)
   {
      if (isClosed()) { return;}

      // each sample adds its time with a base of 100, so the fraction reads as the average
      avg_event_enqueued_time.increment(elapsed_time, 100);
   }

   public synchronized void updateAverageEventProcessingTime(int elapsed_time)
   {
      if (isClosed()) { return;}

      avg_event_processing_time.increment(elapsed_time, 100);
   }

   /**
    * A scheduled job has started to run.
    */
   public synchronized void updateJobRunStarted()
   {
      if (isClosed()) { return;}

      // Each start is matched by updateJobRunEnded. A vetoed job reaches neither method, so the
      // count stays balanced.
      jobs_active_count.increment(1);
   }

   /**
    * A scheduled job has finished running.
    */
   public synchronized void updateJobRunEnded()
   {
      if (isClosed()) { return;}

      // This only counts down what updateJobRunStarted counted up. An end without a start would
      // drive the count below zero.
      jobs_active_count.decrement(1);
   }

   public void updateProcessorThreadCount(int count)
   {
      if (isClosed()) { return;}

      processor_thread_count.setValue(count);
   }

   public void updateProcessorsBlocked(int count)
   {
      if (isClosed()) { return;}

      processor_threads_blocked.setValue(count);
   }

   /**
    * One support event was logged, taking the given number of milliseconds.
    */
   public synchronized void updateSupportEventsLogged(int duration)
   {
      if (isClosed()) { return;}

      // Both counters change under one lock, so the event count and the logging time stay in step.
      support_events_per_sec.increment(1);
      avg_support_event_logging_duration.increment(duration, 100);
   }

   /**
    * Updates the JVM heap statistics; the usage is the used heap as a whole percentage of the
    * maximum heap.
    */
   public synchronized void updateHeapStats()
   {
      if (isClosed()) { return;}

      long max = Runtime.getRuntime().maxMemory();
      long total = Runtime.getRuntime().totalMemory();
      // The three reads are separate calls, so they can come from slightly different moments.
      long free = Runtime.getRuntime().freeMemory();

      // The fraction is computed in double and the cast truncates it. 512 MB total, 128 MB free
      // and 1024 MB max give 384 * 100 / 1024 = 37.5, stored as 37. With no heap limit, maxMemory
      // returns Long.MAX_VALUE and the usage reads 0.
      jvm_heap_usage.setValue((long)((total - free) * 100.0 / max));
      jvm_heap_freememory.setValue(free);
      jvm_heap_totalmemory.setValue(total);
      jvm_heap_maxmemory.setValue(max);
   }
}
