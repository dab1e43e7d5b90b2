package belvidor.realtime.apps.scheduler;

import belvidor.realtime.apps.scheduler.perfmon.PerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * Manage an instance of the profiler perf counters
 */
class PerfMonProfilerInstance extends PerfMonInstance
{
   // ---------------------------------------------------------------------------------
   // members
   // ---------------------------------------------------------------------------------
   private PerfMonProfilerInstance total_instance;
   
   /** Keep track of the counter for calls per second */
   private ICounterNumeric calls_per_second; 
   
   /** Keep track of how many milliseconds takes to perform a methods average call */
   private ICounterFractional call_duration; 
   
   /** Keep track of how many active calls there are at a given time */
   private ICounterNumeric active_method_calls;
   
   /** Keep track of the total number of method calls (not a per-second average) */
   private ICounterNumeric total_method_calls;
   
   /** Keep track of the total method call duration time (not a per-second average) */
   private ICounterNumeric total_method_call_duration;

   // ---------------------------------------------------------------------------------
   // constructors
   // ---------------------------------------------------------------------------------
   PerfMonProfilerInstance(PerfObject profiler_perf_object, String name)
   {
      // A null total instance makes this the profiler total, so nothing is forwarded from it.
      this(profiler_perf_object, null, name);
   }

   PerfMonProfilerInstance(PerfObject profiler_perf_object, PerfMonProfilerInstance total_instance, String name)
   {
      // When dummy instances are in use, every counter field stays null and the early isClosed()
      // return in each method is what keeps them from being touched.
      super(profiler_perf_object, name);
      
      if (PerfMonManager.useDummyInstances()) { return;}
      
      // set total instance
      this.total_instance = total_instance;
      
      // setup defn counters
      calls_per_second = getNumericCounter(PerfDefns.METHOD_CALLS_PER_SEC);
      // The counter is fed with each call's elapsed milliseconds and a base of 100, giving the
      // average call duration.
      call_duration = getFractionalCounter(PerfDefns.AVG_METHOD_CALL_DURATION);
      active_method_calls = getNumericCounter(PerfDefns.ACTIVE_METHOD_CALLS);
      total_method_calls = getNumericCounter(PerfDefns.TOTAL_METHOD_CALLS);
      total_method_call_duration = getNumericCounter(PerfDefns.TOTAL_METHOD_CALL_DURATION);

      // open all the counters
      super.open();
   }

   // ---------------------------------------------------------------------------------
   // PerfMonInstance
   // ---------------------------------------------------------------------------------
   /**
    * Set the initial values of all the counters for this method.
    * No counters of this instance need an initial value, so this does nothing.
    */
   public void initializeCounterValues()
   {
      // The profiler counters need no start values, so this only honours the closed state.
      if (isClosed()) { return;}
   }

   // ---------------------------------------------------------------------------------
   // methods
   // ---------------------------------------------------------------------------------
   public void incrementCallCount()
   {  
      // This is not synchronized; it updates both the per-second rate and the running total for
      // this method and for the total instance.
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         total_instance.incrementCallCount();
      }
      calls_per_second.increment(1);
      total_method_calls.increment(1);
   }

   /**
    * In exitMethod this runs after incrementCallCount, so the duration of a call is counted
    * together with that call.
    */
   public void updateAverageCallDuration(int elapsed_time)
   { 
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         total_instance.updateAverageCallDuration(elapsed_time);
      }
      // For example, a 15 ms call adds 15 with a base of 100 to the average and 15 to the running
      // total duration.
      call_duration.increment(elapsed_time, 100L);
      total_method_call_duration.increment(elapsed_time);
   }

   public synchronized void incrementActiveCalls()
   { 
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         total_instance.incrementActiveCalls();
      }
      // Paired with decrementActiveCalls in exitMethod; an exit with no recorded entry returns
      // early and never reaches the decrement.
      active_method_calls.increment(1);
   }

   public synchronized void decrementActiveCalls()
   { 
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         total_instance.decrementActiveCalls();
      }
      active_method_calls.decrement(1);
   }
}
