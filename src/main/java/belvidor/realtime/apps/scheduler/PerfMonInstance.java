package belvidor.realtime.apps.scheduler;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.perfmon.CounterType;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.ObjectID;
import belvidor.realtime.sdk.util.perfmon.PerfCounter;
import belvidor.realtime.sdk.util.perfmon.PerfInstance;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * Base class for the scheduler's perfmon instances. It wraps one PerfInstance of a perf object and
 * hands out its counters; when perfmon is disabled or the instance could not be created, the
 * counters are dummies that ignore every update.
 */
abstract class PerfMonInstance
{
   // ---------------------------------------------------------------------------------
   // members
   // ---------------------------------------------------------------------------------
   private static final NullCounter NULL_COUNTER = new NullCounter();

   /**
    * Stays null in dummy mode or when creation failed. The counter getters then hand out
    * NULL_COUNTER.
    */
   private PerfInstance instance;

   /** Starts closed until the subclass calls open() once its counters are set up. */
   private boolean closed = true;

   // ---------------------------------------------------------------------------------
   // constructors
   // ---------------------------------------------------------------------------------
   /**
    * Creates a perfmon instance on the total instance of the perf object.
    */
   protected PerfMonInstance(PerfObject perf_object)
   {
      // In dummy mode no perf instance is created at all.
      if (PerfMonManager.useDummyInstances()) { return;}

      try
      {
         instance = perf_object.getTotalInstance();
      }
      catch (Throwable e)
      {
         // perfmon must not bring down the caller, so the error is only recorded and the counters
         // become dummies
         EventRecorder.recordEvent(e);
      }
   }

   /**
    * Creates a perfmon instance with the given name on the perf object.
    */
   protected PerfMonInstance(PerfObject perf_object, String name)
   {
      if (PerfMonManager.useDummyInstances()) { return;}

      try
      {
         instance = perf_object.createInstance(name);
      }
      catch (Throwable e)
      {
         // As above, a failure leaves instance null, so the counters become dummies.
         EventRecorder.recordEvent(e);
      }
   }

   // ---------------------------------------------------------------------------------
   // methods
   // ---------------------------------------------------------------------------------
   protected synchronized void open()
   {
      // Subclasses call this last, once all their counters are assigned. Until then isClosed()
      // keeps updates away from null counters.
      closed = false;
   }

   protected synchronized boolean isClosed()
   {
      return closed;
   }

   /**
    * Closes the instance; later updates are ignored.
    */
   public synchronized void close()
   {
      // A second close does nothing.
      if (closed) { return;}

      if (instance != null)
      {
         instance.close();
         // Cleared so that counters fetched after close fall back to NULL_COUNTER.
         instance = null;
      }
      closed = true;
   }

   protected synchronized ICounterNumeric getNumericCounter(ObjectID id)
   {
      // no instance (e.g. perfmon disabled): report into the dummy counter
      if (instance == null) { return NULL_COUNTER;}

      // The cast requires the counter of this id to be numeric. A counter of another type throws
      // ClassCastException.
      return (ICounterNumeric)instance.getCounter(id);
   }

   protected synchronized ICounterFractional getFractionalCounter(ObjectID id)
   {
      if (instance == null) { return NULL_COUNTER;}

      return (ICounterFractional)instance.getCounter(id);
   }

   /**
    * Set the initial values of the counters of this instance.
    */
   public abstract void initializeCounterValues();

   // ---------------------------------------------------------------------------------
   // NullCounter
   // ---------------------------------------------------------------------------------
   /**
    * A counter that ignores every update, used when there is no perf instance to report into.
    */
   private static class NullCounter extends PerfCounter implements ICounterFractional, ICounterNumeric
   {
      public void increment(long delta)
      {
      }

      public void decrement(long delta)
      {
      }

      public void setValue(long value)
      {
      }

      public void increment(long delta, long base)
      {
      }

      public void decrement(long delta, long base)
      {
      }

      public void setValue(long value, long base)
      {
      }

      /**
       * Every dummy counter is this one shared object, which keeps no state, so all dummy counters
       * read 0.
       */
      public long getValue()
      {
         return 0;
      }

      public long getNumeratorValue()
      {
         return 0;
      }

      public long getDenominatorValue()
      {
         return 0;
      }

      public void refresh()
      {
      }

      public CounterType getCounterType()
      {
         return CounterType.PERF_COUNTER_RAWCOUNT;
      }

      public CounterType getDenominatorCounterType()
      {
         return CounterType.PERF_COUNTER_RAWCOUNT;
      }
   }
}
