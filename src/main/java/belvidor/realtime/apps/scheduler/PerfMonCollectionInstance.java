package belvidor.realtime.apps.scheduler;

import java.util.Enumeration;

import belvidor.realtime.apps.scheduler.perfmon.PerfDefns;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfInstance;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * Manage an instance of the collection perf counters: the size of one collection registered with
 * the CollectionRegistry, or the total of all of them.
 */
class PerfMonCollectionInstance extends PerfMonInstance
{
   // ---------------------------------------------------------------------------------
   // members
   // ---------------------------------------------------------------------------------
   /** Read once at class load: with the registry disabled, no collection sizes are reported. */
   private static boolean disabled = CollectionRegistry.getInstance().isDisabled();

   private PerfMonCollectionInstance total_instance;

   /** The number of elements in the collection */
   private ICounterNumeric collection_size;

   // ---------------------------------------------------------------------------------
   // constructors
   // ---------------------------------------------------------------------------------
   PerfMonCollectionInstance(PerfObject collection_perf_object, String name)
   {
      // A null total instance makes this the collection total.
      this(collection_perf_object, null, name);
   }

   PerfMonCollectionInstance(PerfObject collection_perf_object, PerfMonCollectionInstance total_instance, String name)
   {
      super(collection_perf_object, name);

      // In dummy mode the instance is never opened, so collection_size stays null and every update
      // is ignored.
      if (PerfMonManager.useDummyInstances()) { return;}

      // set total instance
      this.total_instance = total_instance;

      // setup defn counters
      collection_size = getNumericCounter(PerfDefns.COLLECTION_SIZE);

      // open all the counters
      super.open();
   }

   // ---------------------------------------------------------------------------------
   // PerfMonInstance
   // ---------------------------------------------------------------------------------
   /**
    * The size is set absolutely on each update, so no counter needs an initial value.
    */
   public void initializeCounterValues()
   {
      if (isClosed()) { return;}
   }

   // ---------------------------------------------------------------------------------
   // methods
   // ---------------------------------------------------------------------------------
   public void updateCollectionSize(int size)
   {
      // After close(), and always in dummy mode, the size is dropped.
      if (isClosed()) { return;}

      collection_size.setValue(size);
   }

   /**
    * Reports the size of every registered collection, and their sum into the total instance.
    */
   static void updateCollectionSizes()
   {
      // With the registry disabled nothing is reported, not even a zero total.
      if (disabled) { return;}

      try
      {
         int total_size = 0;
         // Sizes are reported for the names the registry lists at the time of this call.
         for (Enumeration e = CollectionRegistry.getInstance().getCollectionNames(); e.hasMoreElements();)
         {
            String name = (String)e.nextElement();

            int size = CollectionRegistry.getInstance().getCollectionSize(name);
            PerfMonManager.updateCollectionSize(name, size);

            total_size += size;
         }
         // the total instance is kept under this name by PerfMonManager
         PerfMonManager.updateCollectionSize("Collection " + PerfInstance.getTotalInstanceName(), total_size);
      }
      catch (Exception e)
      {
         // An exception ends this pass, leaving the remaining collections and the total unreported
         // until the next call. It is recorded, not thrown, so the caller carries on.
         EventRecorder.recordEvent(e);
      }
   }
}
