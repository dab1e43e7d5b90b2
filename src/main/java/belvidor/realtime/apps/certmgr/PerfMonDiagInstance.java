package belvidor.realtime.apps.certmgr;

import belvidor.realtime.apps.certmgr.perfmon.PerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * Diagnostic counters reported on the total instance of the given perf object.
 */
class PerfMonDiagInstance extends PerfMonInstance 
{
  PerfMonDiagInstance( PerfObject diag_perf_object )
  {
    // With dummy instances the early return skips open, so the instance stays closed and every
    // update method returns before touching its still-null counters.
    super( diag_perf_object );

    //  Only create the perf counters if dummy instances are not in use.
    if( PerfMonManager.useDummyInstances() )
      return;

    // If the base class could not get the total instance, these all resolve to the shared no-op
    // counter and open still runs, so updates are silently discarded.
    processing_queue_length = getNumericCounter( PerfDefns.PROC_QUEUE_LENGTH );
    avg_event_enqueued_time = getFractionalCounter( PerfDefns.AVG_EVENT_ENQUEUED_TIME );
    avg_event_processing_time = getFractionalCounter( PerfDefns.AVG_EVENT_PROC_TIME );
    processor_thread_count = getNumericCounter( PerfDefns.PROC_THREAD_COUNT );
    processor_threads_blocked = getNumericCounter( PerfDefns.PROC_THREADS_BLOCKED );
    
    jvm_heap_usage = getNumericCounter( PerfDefns.JVM_HEAP_USAGE);
    jvm_heap_freememory = getNumericCounter( PerfDefns.JVM_HEAP_FREEMEMORY);
    jvm_heap_totalmemory = getNumericCounter( PerfDefns.JVM_HEAP_TOTALMEMORY);
    jvm_heap_maxmemory = getNumericCounter( PerfDefns.JVM_HEAP_MAXMEMORY);
    support_events_per_sec = getNumericCounter( PerfDefns.SUPPORT_EVENTS_PER_SEC );
    avg_support_event_logging_duration = getFractionalCounter( PerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION );
    
    // Opened only after every counter is assigned, so no update method can reach a null counter.
    super.open();
  }

  public void initializeCounterValues() 
  {
    // if the instance is closed, then there is nothing to initialize
    if( isClosed() )
      return;
  }
  
  /**
   * Updates the 'processing queue length' counter
   * 
   * @param length to associate with the 'processing queue length' counter
   */
  public void updateProcessingQueueLength( int length )
  {
    if( isClosed() )
      return;
    
    processing_queue_length.setValue( length );
  }
  
  /**
   * Updates all counters related to the support/diagnostic event logging module.
   * 
   * @param duration The duration of the logging. 
   */
  public synchronized void updateSupportEventsLogged( int duration ) 
  {
    // Synchronized so both counter updates are made under the same monitor as the other
    // synchronized updaters and close.
    if( isClosed() )
      return;

    // increment the number of support events logged by one.
    support_events_per_sec.increment( 1L );

    // update the running average of the support event logging duration
    avg_support_event_logging_duration.increment( duration, 100 );
  }
  
  /**
   * Updates the 'average event enqueued time' counter
   * 
   * @param elapsed_time to associate with the 'average event enqueued time' counter
   */
  public synchronized void updateAverageEventEnqueuedTime( int elapsed_time )
  {
    if( isClosed() )
      return;
    
    avg_event_enqueued_time.increment( elapsed_time, 100 );
  }

  /**
   * Updates the 'average event processing time' counter
   * 
   * @param elapsed_time to associate with the 'average event processing time' counter
   */
  public synchronized void updateAverageEventProcessingTime( int elapsed_time )
  {
    if( isClosed() )
      return;
    
    avg_event_processing_time.increment( elapsed_time, 100 );
  }

  /**
   * Updates the 'processor thread count' counter
   * 
   * @param count to associate with the 'processor thread count' counter
   */
  public void updateProcessorThreadCount( int count )
  {
    if( isClosed() )
      return;
    
    processor_thread_count.setValue( count );
  }

  /**
   * Updates the 'processor threads blocked' counter
   * 
   * @param count to associate with the 'processor threads blocked' counter
   */
  public void updateProcessorsBlocked( int count )
  {
    if( isClosed() )
      return;
    
    processor_threads_blocked.setValue( count );
  }
  
  /**
   * Updates all the heap stats to their 'current' values.
   * This includes; (a) jvm_heap_usage (b) jvm_heap_freememory (c) jvm_heap_totalmemory (d) jvm_heap_maxmemory
   */
  public synchronized void updateHeapStats()
  {
    if( isClosed() )
      return;

    // Note that all of these are reflective of the values at this time of request.
    
    long max;
    long total;
    long free;
    long usage;
    
    // The three values are read by separate calls and can shift between them.
    max = Runtime.getRuntime().maxMemory();
    total = Runtime.getRuntime().totalMemory();
    free = Runtime.getRuntime().freeMemory();
    // Usage is a whole percent of the maximum heap: total 512 MB, free 128 MB, max 1024 MB gives
    // 384 * 100.0 / 1024 = 37.5, stored as 37. With no heap limit maxMemory returns Long.MAX_VALUE
    // and usage reads as 0.
    usage = (long)(((total - free) * 100.0) / max);
    
    jvm_heap_usage.setValue( usage );
    jvm_heap_freememory.setValue( free );
    jvm_heap_totalmemory.setValue( total );
    jvm_heap_maxmemory.setValue( max );
  }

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
}
