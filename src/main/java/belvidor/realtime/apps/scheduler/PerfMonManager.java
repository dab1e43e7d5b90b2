package belvidor.realtime.apps.scheduler;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.apps.scheduler.perfmon.PerfDefns;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.scribes.ISupportFrameworkScribeListener;
import belvidor.realtime.sdk.jdbc.DataSourceContainer;
import belvidor.realtime.sdk.jdbc.IJdbcPerfMonInstance;
import belvidor.realtime.sdk.jdbc.IJdbcPerfMonManager;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.IQueueListener;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.perfmon.PerfInstance;
import belvidor.realtime.sdk.util.perfmon.PerfMapManager;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * Manage the perfmon instances for 
 *      Class DIAG       with the total instance (for this class)
 *      Class JDBC       with the total instance (for this class) and one for each data source
 *      Class PROFILER   with the total instance (for this class) and one for each method that gets registered
 *      Class COLLECTION with the total instance (for this class) and one for each collection that gets registered
 * 
 */
class PerfMonManager 
{  
   // ---------------------------------------------------------------------------------
   // perf objects
   // ---------------------------------------------------------------------------------
   private static PerfObject diag_perf_object;
   /**
    * All four stay null if definition registration fails, but the total instances are still built
    * from them in dummy mode.
    */
   private static PerfObject profiler_perf_object;
   private static PerfObject jdbc_perf_object;
   private static PerfObject collection_perf_object;
   
   // ---------------------------------------------------------------------------------
   // total perf instances (one for each class)
   // ---------------------------------------------------------------------------------
   private static PerfMonDiagInstance       diag_total_instance;
   /**
    * There is one total instance per class, and every registered per-name instance forwards its
    * updates to it.
    */
   private static PerfMonProfilerInstance   profiler_total_instance;
   private static PerfMonJdbcInstance       jdbc_total_instance;
   private static PerfMonCollectionInstance collection_total_instance;
   
   // ---------------------------------------------------------------------------------
   // class members
   // ---------------------------------------------------------------------------------
   
   /**
    * instances is a map with the key being a name which is unique across all subclasses of PerfMonInstance
    * Contains all the perfmon instances.
    */
   private static Hashtable<String, PerfMonInstance> instances = new Hashtable<String, PerfMonInstance>();
   
   /**
    * Holds the time a thread enters a method.
    * It's a 2 tuple with the following entry's : 
    *    thread => Hashtable
    *       String => Long (method_name => time_entered)
    */
   private static Hashtable thread_enter_times = new Hashtable();
   
   /**
    * Set to true if there is a exception initializing this class.
    */
   private static boolean init_error = false;

   // ---------------------------------------------------------------------------------
   // initializer - run once on class loading
   // ---------------------------------------------------------------------------------
   static
   {
      // Register definitions. An error here is recorded, and the total instances
      // below are still created.
      try
      {
         // register all the defns
         belvidor.realtime.apps.scheduler.perfmon.PerfDefns.register();
         
         // put all the defns in place
         PerfMapManager.initialize();
         
         // load up all the perf objects now.
         profiler_perf_object = PerfDefns.getObject(PerfDefns.PRFOBJ_SCHED_PROFILER);
         // Each lookup runs only after PerfMapManager.initialize(), because the objects come from
         // the definitions registered just above.
         diag_perf_object = PerfDefns.getObject(PerfDefns.PRFOBJ_SCHED_DIAG);
         jdbc_perf_object = PerfDefns.getObject(PerfDefns.PRFOBJ_SCHED_JDBC);
         collection_perf_object = PerfDefns.getObject(PerfDefns.PRFOBJ_SCHED_COLLECTIONS);
                  
         // A failure in the second try block below can still set this flag to true after this
         // point.
         init_error = false;
      }
      catch(Throwable e)
      {
         // Once this is set, useDummyInstances() returns true, so the instances built below skip
         // counter setup and the reporter and listeners are not started.
         init_error = true;
         EventRecorder.recordEvent(e);
      }
      
      // This runs even after a registration failure, so the Diag* static methods never see a null
      // diag_total_instance unless this block throws.
      try
      {
         // key = full class name of instance + ":" + <instance name>
         profiler_total_instance = new PerfMonProfilerInstance(profiler_perf_object, PerfInstance.getTotalInstanceName());
         // putInstance prefixes the key with the class name, so the final key is that prefix, ":",
         // and then this label together with the total name.
         putInstance("Profiler "+PerfInstance.getTotalInstanceName(), profiler_total_instance );
         
         // The constructor takes no name, so the diagnostic class has only this total instance.
         diag_total_instance = new PerfMonDiagInstance(diag_perf_object);
         putInstance( "Diagnostic "+PerfInstance.getTotalInstanceName(), diag_total_instance);
         
         // This total is the forwarding target for every data source instance created in
         // registerDataSourceContainer().
         jdbc_total_instance = new PerfMonJdbcInstance(jdbc_perf_object, PerfInstance.getTotalInstanceName());
         putInstance( "Database "+PerfInstance.getTotalInstanceName(), jdbc_total_instance);
         
         collection_total_instance = new PerfMonCollectionInstance(collection_perf_object, PerfInstance.getTotalInstanceName());
         putInstance( "Collection "+PerfInstance.getTotalInstanceName(), collection_total_instance);

         // Start up perfmon pieces.
         // (Skipped if this class did not load up correctly or dummy instances are in use.)
         if (!useDummyInstances())
         {
            // start up the perfmon reporter
            new Reporter(diag_total_instance).start();
            
            // start up the perfmon queue listener
            App.getQueue().registerListener(new SchedulerQueueListener(diag_total_instance));

            // Tell the JdbcManager class about this class so that data sources register their instances here.
            JdbcManager.setJdbcPerfMonManager(new JdbcPerfMonManager());
         }
         
         // Register a run time hook to closedown this class
         Runtime.getRuntime().addShutdownHook(new Thread() 
               { 
                  // On shutdown every instance is closed, so later updates from still-running
                  // threads become no-ops.
                  public void run() 
                  { 
                     close(); 
                  }
               }
         );
      }
      catch(Throwable e)
      {
         init_error = true;
         EventRecorder.recordEvent(e);
      }
   }

   /**
    * Initialize the perf counters.
    * This needs to be called after all the PerfObject's have be registered. 
    */
   static synchronized void initialize()
   {
      // initialize all the perfmon counters in each of the instances of each of the classes
      Enumeration e = instances.elements();
      // Each instance is expected to check isClosed() itself, because dummy instances are also
      // stored in this map.
      while(e.hasMoreElements())
      {
         PerfMonInstance instance = (PerfMonInstance)e.nextElement();
         instance.initializeCounterValues();
      }      
      // tell the PerfMapManager that initializeCounterValues() has completed for each instance in each of the perfobjects above
      PerfMapManager.initCompleted();
   }
   
   /**
    * Returns true if this class has an error initializing and we should be using dummy perfmon counters
    * Or if the testing property for dummy perfmon instances has been set.
    */
   static boolean useDummyInstances()
   {
      // The testing property forces the same skipped-counter path that an initialization error
      // does.
      return init_error 
      || SystemProperties.isTestingPropertySet( SystemProperties.ETestingPropertyValue.USE_DUMMY_PERFMON_INSTANCES);
   }
   
   // ---------------------------------------------------------------------------------
   // class static methods
   // ---------------------------------------------------------------------------------

   /**
    * Register a new method with the perfmon manager (if a profiler isn't created for this method_name yet, 
    * one will be and we will start recording performance information on it straight away.
    */
   static synchronized PerfMonProfilerInstance registerMethod(String method_name)
   {
      // Rejecting the total name keeps a method instance from replacing or closing the total
      // instance under the same key.
      if (method_name.equals(PerfInstance.getTotalInstanceName()))
      {
         throw new XSoftwareFailure("registerMethod() called with '"+PerfInstance.getTotalInstanceName()+"'");
      }

      // remove any instances of this method name, profiler name, counts, etc
      // so we can start with a clean slate
      closeExistingInstance(PerfMonProfilerInstance.class, method_name);
      
      // create a new one
      PerfMonProfilerInstance prof_instance = new PerfMonProfilerInstance(profiler_perf_object, profiler_total_instance, method_name);
      
      // put the new one in the hash table which contains all the instances
      putInstance(method_name, prof_instance);
      // Any instance registered earlier under this name has been closed, so callers that still
      // hold it stop updating counters.
      return prof_instance;
   }
   
   public synchronized static PerfMonCollectionInstance registerCollection(String collection_name)
   {
      // This uses the same guard as registerMethod, so the collection total cannot be replaced.
      if (collection_name.equals(PerfInstance.getTotalInstanceName()))
      {
         throw new XSoftwareFailure("registerCollections() called with '"+PerfInstance.getTotalInstanceName()+"'");
      }

      // remove any instances of this collection name, counts, etc
      // so we can start with a clean slate
      closeExistingInstance(PerfMonCollectionInstance.class, collection_name);
      
      // create a new one
      PerfMonCollectionInstance coll_instance = new PerfMonCollectionInstance(collection_perf_object, collection_total_instance, collection_name);
      
      // put the new one in the hash table which contains all the instances
      putInstance(collection_name, coll_instance);
      // The returned instance is the one now held in the map for this name.
      return coll_instance;
   }
   
   /** 
    * Set the size of the given collection, registering it first if needed.
    */
   public static void updateCollectionSize(String collection_name, int size)
   {
      // The lookup and the registration are two steps without a shared lock, so two first-time
      // callers may each register, and the second closes the first.
      PerfMonCollectionInstance perf = getInstance(collection_name, PerfMonCollectionInstance.class);
      if(perf == null)
      {
         perf = registerCollection(collection_name);
      }
      perf.updateCollectionSize(size);
   }
   
   /**
    * Records the fact that the given method has been entered (in order to correctly update
    * the profiler instance for the specific method). Does this via the thread that called enterMethod().
    */
   static void enterMethod(String method_name)
   {
      // A method's first entry registers it; after that, the instance is found by its class and
      // name.
      PerfMonProfilerInstance perf = getInstance(method_name, PerfMonProfilerInstance.class);
      if (perf==null)
      {
         perf = registerMethod(method_name);
      }
      
      // Note: at this point we are guaranteed to have a non-null perf
      
      // Keep track of the time this (calling) method was entered.
      Thread cur_thread = Thread.currentThread();
      // The map is keyed by Thread objects; a thread's entry is dropped once the thread has ended.
      Hashtable enter_times = (Hashtable)thread_enter_times.get(cur_thread);
      if (enter_times==null)
      {
         thread_enter_times.keySet().removeIf(t -> !((Thread) t).isAlive());
         enter_times = new Hashtable();
         thread_enter_times.put(cur_thread, enter_times);
      }
      // Only one entry time is kept per method and thread, so a recursive or nested entry
      // overwrites the outer one and duration is measured from the innermost entry.
      Long now = new Long(System.currentTimeMillis());
      enter_times.put(method_name, now);

      // update the perf instance
      perf.incrementActiveCalls();
   }
   
   /**
    * Records the fact that the given method has exited.
    * The perfmon methodcalls and methodcallduration counters will be updated as part of this method. 
    */
   static void exitMethod(String method_name)
   {
      // The time is taken before any lookup, so the lookup cost is not counted in the duration.
      Long now = new Long(System.currentTimeMillis());
      Long enter_time;
      Hashtable enter_times;
      
      // get the calling method's enter time
      Thread cur_thread = Thread.currentThread();
      enter_times = (Hashtable)thread_enter_times.get(cur_thread);
      // An exit with no matching enterMethod on this thread is ignored and no counter changes.
      if (enter_times==null) {return;}
      enter_time = (Long)enter_times.get(method_name);
      // The enter time is kept after exit, so a second exitMethod call would count the call again.
      if (enter_time==null) {return;}

      // get the correct perf instance
      PerfMonProfilerInstance perf = getInstance(method_name, PerfMonProfilerInstance.class);
      if (perf==null)
      {
         perf = registerMethod(method_name);
      }

      // Since we are exiting the method, update the perfmon counters 
      // to show that we are done with this call.
      perf.incrementCallCount();
      // The difference is cast to int; for example, entering at 1000 and exiting at 1250 records
      // 250 ms.
      perf.updateAverageCallDuration((int)(now - enter_time));
      // The active count is lowered last, after the call count and duration are recorded.
      perf.decrementActiveCalls();
   }

   /**
    * Called for each data source container that is created.
    * This method will create a new PerfMonInstance for this data source, which is then
    * updated when its counters change.
    */
   static IJdbcPerfMonInstance registerDataSourceContainer(DataSourceContainer datasource_container)
   {
      // This method is not synchronized, but closeExistingInstance and putInstance rely on the
      // Hashtable's own locking.
      String datasource_name = datasource_container.getDataSourceName();
      
      // check name is not equal to total name
      if (datasource_name.equals(PerfInstance.getTotalInstanceName()))
      {
         // A data source named like the total would otherwise close and replace the JDBC total
         // instance.
         throw new XSoftwareFailure("registerDataSourceContainer() called with \""+PerfInstance.getTotalInstanceName()+"\"");
      }
      
      // remove any instances of this JDBCPerfMonInstance name by closing and removing it.
      // so we can start with a clean slate
      closeExistingInstance(PerfMonJdbcInstance.class, datasource_name);
      
      // create a new one
      PerfMonJdbcInstance instance = new PerfMonJdbcInstance(jdbc_perf_object, jdbc_total_instance, datasource_name);
      
      // put the new one in the hash table which contains all the instances
      putInstance(datasource_name, instance);
      
      // Returned to JdbcManager through JdbcPerfMonManager; the data source then updates this
      // instance directly.
      return instance;
   }
   
   /**
    * Stop current applications from updating their perfmon values
    */
   static synchronized void close()
   {
      // close all instances in the instances hashtable
      Enumeration e = instances.elements();
      // Once cleared, lookups return null, so a later enterMethod or registerDataSourceContainer
      // creates new instances.
      while(e.hasMoreElements())
      {
         ((PerfMonInstance)e.nextElement()).close();
      }
      
      // clear instances
      instances.clear();
   }

   // ---------------------------------------------------------------------------------
   // Diag methods
   // ---------------------------------------------------------------------------------
   static void setProcessorThreadCount(int count)
   {
      // This relies on the static initializer having created diag_total_instance; it is null only
      // if that block threw early.
      diag_total_instance.updateProcessorThreadCount(count);
   }
   
   static void updateAverageEventProcessingTime(int elapsed)
   {
      diag_total_instance.updateAverageEventProcessingTime(elapsed);
   }
   
   static void updateJobRunStarted()
   {
      diag_total_instance.updateJobRunStarted();
   }
   
   static void updateJobRunEnded()
   {
      diag_total_instance.updateJobRunEnded();
   }

   static void updateSupportEventsLogged(int duration)
   {
      diag_total_instance.updateSupportEventsLogged(duration);
   }

   // ---------------------------------------------------------------------------------
   // class helper methods
   // ---------------------------------------------------------------------------------
   
   private synchronized static void closeExistingInstance(Class<? extends PerfMonInstance> clazz, String name)
   {
      // The key format is the same one putInstance uses; a missing entry is simply ignored.
      PerfMonInstance instance = instances.remove(clazz.getCanonicalName()+":"+name);
      if (instance!=null) {instance.close();}
   }

   static void putInstance(String name, PerfMonInstance instance)
   {
      // The class name in the key lets a method, a collection and a data source share a name
      // without colliding.
      instances.put(instance.getClass().getCanonicalName() +":"+ name, instance);
   }

   static<T extends PerfMonInstance> T getInstance(String name, Class<T> clazz)
   {
      // The cast is unchecked, but it is sound because the key includes the class name of the
      // stored instance.
      return (T)instances.get(clazz.getCanonicalName() +":"+ name);
   }

   // ---------------------------------------------------------------------------------
   // IQueueListener
   // ---------------------------------------------------------------------------------
   private static class SchedulerQueueListener implements IQueueListener
   {
      PerfMonDiagInstance diag;
      
      public SchedulerQueueListener(PerfMonDiagInstance diag)
      {
         this.diag = diag;
      }
      
      public void eventEnqueued(Queue queue, Object event)
      {
      }
      
      public void eventDequeued(Queue queue, Object event, long enqueued_time)
      {
         // The enqueued time is cast to int before it is recorded as an average.
         diag.updateAverageEventEnqueuedTime((int)enqueued_time);
      }
   }

   // ---------------------------------------------------------------------------------
   // IJdbcPerfMonManager
   // ---------------------------------------------------------------------------------
   private static class JdbcPerfMonManager implements IJdbcPerfMonManager
   {
      public IJdbcPerfMonInstance registerDataSourceContainer(DataSourceContainer datasource_container)
      {
        // This is handed to JdbcManager only when dummy instances are not in use, so data sources
        // then get no perfmon instance from here.
        return PerfMonManager.registerDataSourceContainer(datasource_container);
      }
   }

   // ---------------------------------------------------------------------------------
   // Reporter thread
   // ---------------------------------------------------------------------------------
   private static class Reporter extends Thread 
   {
      PerfMonDiagInstance diag;

      public Reporter(PerfMonDiagInstance diag)
      {
         super("PerfMonManager.Reporter");
         // It is a daemon thread, so the endless loop does not keep the JVM from exiting.
         super.setDaemon(true);
         this.diag = diag;
      }
      
      public void run() 
      {
         Queue app_q = App.getQueue();
         
         // keep reporting every 800 milliseconds
         while (true)
         {
            // Any failure is recorded and the loop carries on; if the error comes before the
            // sleep, the next pass starts without an 800 ms pause.
            try
            {
               // update processing queue length
               diag.updateProcessingQueueLength(app_q.size());
               
               // update the number of processors that are currently blocked
               diag.updateProcessorsBlocked(app_q.countBlockedThreads());
               
               // update the heap statistics
               diag.updateHeapStats();
               
               // update the collection sizes
               PerfMonCollectionInstance.updateCollectionSizes();
               
               // sleep for 800 milliseconds
               Thread.sleep(800);
            } 
            catch (Throwable e)
            {
               EventRecorder.recordEvent(e);
            }
         }
      }
   }
   
   // ---------------------------------------------------------------------------------
   // ISupportFrameworkScribeListener
   // ---------------------------------------------------------------------------------
   public static class SupportFrameworkScribeListener implements ISupportFrameworkScribeListener
   {
      public void eventRecorded(AEventRecord event, long event_start_time, long event_end_time)
      {
         // The end time minus the start time is the duration of the event, cast to int.
         diag_total_instance.updateSupportEventsLogged((int)(event_end_time - event_start_time));
      }
   }
   
}
