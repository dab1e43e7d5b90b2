/*
 * Owns the certificate manager's performance instances. A static initializer registers the perf
 * definitions, looks up the perf objects and builds one total instance per kind. Unless dummy
 * instances are in use, it also starts a reporter thread and a queue listener and hands a JDBC
 * hook to JdbcManager. All instances live in one table keyed by class name plus instance name.
 * Collection, method and datasource instances are created on first use, linked to their kind's
 * total, and replace any earlier instance of the same name. initialize() seeds the stored
 * instances and registers the watched collections, and close(), also run by a shutdown hook,
 * closes and drops them all.
 */
package belvidor.realtime.apps.certmgr;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.apps.certmgr.perfmon.PerfDefns;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.scribes.ISupportFrameworkScribeListener;
import belvidor.realtime.sdk.jdbc.DataSourceContainer;
import belvidor.realtime.sdk.jdbc.IJdbcPerfMonInstance;
import belvidor.realtime.sdk.jdbc.IJdbcPerfMonManager;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.IQueueListener;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timing;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.perfmon.PerfInstance;
import belvidor.realtime.sdk.util.perfmon.PerfMapManager;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonManager
{
	
	// pointers to our perf objects
	private static             PerfObject                       profiler_perf_object;
	private static             PerfObject                       diag_perf_object;
	private static             PerfObject                       jdbc_perf_object;
	private static             PerfObject                       collection_perf_object;
	private static             PerfObject                       trace_perf_object;
	
	/**
	 * Aggregates for each kind. Every per-item instance created later is given the matching total,
	 * so its updates also reach it. A total stays null if the second initializer block throws
	 * before creating it.
	 */
	private static PerfMonProfilerInstance     profiler_total_instance;
	private static PerfMonDiagInstance         diag_total_instance;
	private static PerfMonJdbcInstance         jdbc_total_instance;
	private static PerfMonCollectionInstance   collection_total_instance;
	
	
	// perf instances
	private static Hashtable<String, PerfMonInstance>      instances = new Hashtable<String, PerfMonInstance>();	
	
	/**
	 * Set by either initializer block when anything throws. Once it is true, useDummyInstances()
	 * makes the JDBC and profiler constructors skip their counters.
	 */
	private static boolean                                 init_error;
	
	// we need to store the entry-time of a method call, so we can use it in exitMethod() to determine the method call duration
	private static Hashtable<Thread, Hashtable<String, Long>>   thread_enter_times = new Hashtable<Thread, Hashtable<String, Long>>();




	/**
	 * Returns true if we should use a "dummy" perf mon object.
	 * <p>
	 * That is, if either of the following holds:
	 * <ol>
	 * <li>the USE_DUMMY_PERFMON_INSTANCES testing property was set;
	 * <li>an exception occurred when initializing the perf objects and instances.
	 * </ol>
	 */
	static boolean useDummyInstances()
	{
		return  (PerfMonManager.init_error) ||
			    (SystemProperties.isTestingPropertySet (SystemProperties.ETestingPropertyValue.USE_DUMMY_PERFMON_INSTANCES));
	}


	static boolean initError()
	{
		return PerfMonManager.init_error;
	}


	static synchronized void initialize()
	{
		// Every instance stored so far sets its starting values before PerfMapManager is told that
		// initialisation is complete.
		Enumeration<PerfMonInstance> e = PerfMonManager.instances.elements();
		while (e.hasMoreElements())
		{
			PerfMonInstance instance = e.nextElement();
			instance.initializeCounterValues();
		}
		
		PerfMapManager.initCompleted();
		
		// set up some collections to monitor
		registerCollection("CertificateManager.exchange_entities");
		registerCollection("CertificateTools.certs");
		registerCollection("CertificateTools.keys_and_certs");
		registerCollection("CertificateTools.CA_certs");
		registerCollection("CertificateTools.external_certs");
	}


	/**
	 * The two try blocks are separate, so a failure while looking up perf objects still lets the
	 * totals be built. Because init_error is then true, the JDBC and profiler totals skip their
	 * counters, and the reporter, listener and JDBC hook are not started.
	 */
	static
	{
		// initialize the perf objects
		try
		{
			PerfDefns.register();
			PerfMapManager.initialize();	// ready to get perf key values
			
			PerfMonManager.diag_perf_object          = PerfDefns.getObject (PerfDefns.PRFOBJ_CERTMGR_DIAG);
			PerfMonManager.profiler_perf_object      = PerfDefns.getObject (PerfDefns.PRFOBJ_CERTMGR_PROFILER);
			PerfMonManager.jdbc_perf_object          = PerfDefns.getObject (PerfDefns.PRFOBJ_CERTMGR_JDBC);
			PerfMonManager.collection_perf_object    = PerfDefns.getObject (PerfDefns.PRFOBJ_CERTMGR_COLLECTIONS);
			
			PerfMonManager.init_error = false;
		}
		catch (Throwable e)
		{
			PerfMonManager.init_error = true;
			EventRecorder.recordEvent (e);
		}
		
		// initialize the perf instances
		try
		{			
			// create/instantiate and register the total perf object
			PerfMonManager.diag_total_instance = new PerfMonDiagInstance (PerfMonManager.diag_perf_object);
			PerfMonManager.putInstance ("Diagnostic " + PerfInstance.getTotalInstanceName(), PerfMonManager.diag_total_instance);

			PerfMonManager.profiler_total_instance = new PerfMonProfilerInstance (PerfMonManager.profiler_perf_object, PerfInstance.getTotalInstanceName());
			PerfMonManager.putInstance ("Certificate Manager MonitorProfiler " + PerfInstance.getTotalInstanceName(), PerfMonManager.profiler_total_instance);
			
			PerfMonManager.jdbc_total_instance = new PerfMonJdbcInstance (PerfMonManager.jdbc_perf_object, PerfInstance.getTotalInstanceName());
			PerfMonManager.putInstance ("Certificate Manager Database " + PerfInstance.getTotalInstanceName(), PerfMonManager.jdbc_total_instance);
			
			PerfMonManager.collection_total_instance = new PerfMonCollectionInstance (PerfMonManager.collection_perf_object, PerfInstance.getTotalInstanceName());
			PerfMonManager.putInstance ("Collection " + PerfInstance.getTotalInstanceName(), PerfMonManager.collection_total_instance);
			
			// unless we were told to create dummy perf instances...
			if (!useDummyInstances())
			{
				// create the instance reporting thread
				Reporter reporter = new Reporter (PerfMonManager.diag_total_instance);
				// Reporter is a daemon thread, so it does not keep the JVM running.
				reporter.start();
	
				// create and register the queue listener
				IQueueListener listener = new QueueListener (diag_total_instance);
				App.getQueue().registerListener (listener);				
				
				// register perf related collections
				CollectionRegistry.getInstance().registerDictionary ("PerfMonManager.instances", instances);
				CollectionRegistry.getInstance().registerDictionary ("PerfMonManager.thread_enter_times", thread_enter_times);
				
				// provide the special JDBC perf mon manager
				JdbcManager.setJdbcPerfMonManager (new JdbcPerfMonManager());

			}
	
			// add a close hook
			Runtime.getRuntime().addShutdownHook (new Thread ("Certificate Manager PerfMonManager Cleanup")
			{
				public void run()
				{
					// The hook is added even in dummy mode, so the stored instances are always
					// closed at JVM exit.
					PerfMonManager.close();
				}
			});
		}
		catch (Throwable e)
		{
			// The totals built before the failure stay stored, and init_error makes the JDBC and
			// profiler instances created afterwards dummies.
			PerfMonManager.init_error = true;
			EventRecorder.recordEvent (e);
		}
	}


	// --------------------------------------------------------------------------
	// Collection methods.
	// --------------------------------------------------------------------------
	
	public static synchronized PerfMonCollectionInstance registerCollection (String collection_name)
	{
		// Each call builds a fresh instance linked to the collection total. Any earlier instance
		// stored under the same collection name is closed and removed first.
		if (collection_name.equals (PerfInstance.getTotalInstanceName()))
		{
			throw new XSoftwareFailure ("registerCollection() called with '" + PerfInstance.getTotalInstanceName() + "'");
		}
		closeExistingInstance (PerfMonCollectionInstance.class, collection_name);   // just in case the instance already exists, remove it first
		
		PerfMonCollectionInstance coll_instance = new PerfMonCollectionInstance (PerfMonManager.collection_perf_object, PerfMonManager.collection_total_instance, collection_name);
		PerfMonManager.putInstance (collection_name, coll_instance);
		return coll_instance;
	}
	
	
	private static String getApplicationInstanceName (String application)
	{
		if (application == null)
		{
			return "Unknown";
		}
		return application;
	}
	
	
	public static void updateCollectionSize (String collection_name, int size)
	{
		// Looks the instance up first and registers only on a miss, so the first size reported for
		// an unknown collection creates its instance.
		PerfMonCollectionInstance perf = PerfMonManager.getInstance (collection_name, PerfMonCollectionInstance.class);
		if (perf == null)
		{
			perf = PerfMonManager.registerCollection (collection_name);
		}
		perf.updateCollectionSize (size);
	}

	
	// --------------------------------------------------------------------------
	// Profiler methods.
	// --------------------------------------------------------------------------
	
	static synchronized PerfMonProfilerInstance registerMethod (String method_name)
	{
		if (method_name.equals (PerfInstance.getTotalInstanceName()))
		{
			throw new XSoftwareFailure ("registerMethod() called with '" + PerfInstance.getTotalInstanceName() + "'");
		}
		closeExistingInstance (PerfMonProfilerInstance.class, method_name);   // just in case the instance already exists, remove it first

		PerfMonProfilerInstance prof_instance = new PerfMonProfilerInstance (profiler_perf_object, PerfMonManager.profiler_total_instance, method_name);
		PerfMonManager.putInstance (method_name, prof_instance);
		return prof_instance;
	}
	
	
	static void enterMethod (String method_name)
	{
		// Registers the method's instance on first use, records this thread's entry time for the
		// method, then counts one active call. exitMethod needs that entry time to measure the
		// call.
		PerfMonProfilerInstance perf = PerfMonManager.getInstance (method_name, PerfMonProfilerInstance.class);
		if (perf == null)
		{
			perf = PerfMonManager.registerMethod (method_name);
		}

		// store this thread's entry time
		Thread cur_thread = Thread.currentThread();
		// A thread's table is created on its first call, and only then are the tables of dead
		// threads removed. Entries for ended threads therefore remain until some other new thread
		// enters a method.
		Hashtable<String, Long> enter_times = PerfMonManager.thread_enter_times.get (cur_thread);
		if (enter_times == null)
		{
			// the enter times of threads that have ended are dropped
			PerfMonManager.thread_enter_times.keySet().removeIf (t -> !t.isAlive());
			enter_times = new Hashtable<String, Long>();
			PerfMonManager.thread_enter_times.put (cur_thread, enter_times);
		}
		Long now = new Long (Timing.timeMillis());
		enter_times.put (method_name, now);

		// increment the number of active method calls
		perf.incrementActiveCalls();
	}


	static void exitMethod (String method_name)
	{
		// The clock is read before any lookup, so the lookups are not counted in the call's
		// duration.
		Long now = new Long (Timing.timeMillis());

		Thread cur_thread = Thread.currentThread();
		Hashtable<String, Long> enter_times = PerfMonManager.thread_enter_times.get (cur_thread);
		if (enter_times == null)
		{
			// we didn't have an enterMethod() call for this thread
			return;
		}
		
		// The entry time is read but never removed, so another exitMethod without a new
		// enterMethod measures again from the same start.
		Long enter_time = enter_times.get (method_name);
		if (enter_time == null)
		{
			// we didn't have an enterMethod() call for this thread (and this method name)
			return;
		}
		
		PerfMonProfilerInstance perf = PerfMonManager.getInstance (method_name, PerfMonProfilerInstance.class);
		if (perf == null)
		{
			perf = PerfMonManager.registerMethod (method_name);
		}

		// increment the call count
		perf.incrementCallCount();
		// calc and update the average call duration
		perf.updateAverageCallDuration ((int)(now-enter_time));

		// decrement the number of active method calls
		perf.decrementActiveCalls();
	}
	
	
	// --------------------------------------------------------------------------
	// JDBC methods.
	// --------------------------------------------------------------------------
	
	static IJdbcPerfMonInstance registerDataSourceContainer (DataSourceContainer datasource_container)
	{
		// Called through JdbcPerfMonManager once JdbcManager holds it. It replaces any instance
		// stored for this datasource name with a new one linked to the JDBC total.
		String datasource_name = datasource_container.getDataSourceName();
		if (datasource_name.equals (PerfInstance.getTotalInstanceName()))
		{
			throw new XSoftwareFailure ("registerDataSourceContainer() called with \"" + PerfInstance.getTotalInstanceName() + "\"");
		}
		closeExistingInstance (PerfMonJdbcInstance.class, datasource_name);   // just in case the instance already exists, remove it first

		PerfMonJdbcInstance instance = new PerfMonJdbcInstance (jdbc_perf_object, PerfMonManager.jdbc_total_instance, datasource_name);
		PerfMonManager.putInstance (datasource_name, instance);
		
		return instance;
	}


	// --------------------------------------------------------------------------
	// Helper methods.
	// --------------------------------------------------------------------------

	static synchronized void close()
	{
		// Once the table is cleared, every lookup misses, so later enterMethod or
		// updateCollectionSize calls create new instances.
		Enumeration<PerfMonInstance> e = PerfMonManager.instances.elements();
		while (e.hasMoreElements())
		{
			PerfMonInstance instance = e.nextElement();
			instance.close();
		}
		PerfMonManager.instances.clear();
	}


	static void setProcessorThreadCount (int count)
	{
		// No per-item diagnostic instances are created here, so these figures go straight to the
		// diagnostic total.
		diag_total_instance.updateProcessorThreadCount (count);
	}


	static void updateAverageEventProcessingTime (int elapsed)
	{
		diag_total_instance.updateAverageEventProcessingTime (elapsed);
	}


	static void updateSupportEventsLogged (int duration)
	{
		diag_total_instance.updateSupportEventsLogged (duration);
	}


	// --------------------------------------------------------------------------
	// PerfMonInstance storage/management methods.
	// --------------------------------------------------------------------------
	
	private static synchronized void closeExistingInstance (Class<? extends PerfMonInstance> clazz, String name)
	{
		// Key example: the collection CertificateTools.certs is stored as
		// belvidor.realtime.apps.certmgr.PerfMonCollectionInstance:CertificateTools.certs.
		PerfMonInstance instance = PerfMonManager.instances.remove (clazz.getCanonicalName() + ':' + name);
		if (instance != null)
		{
			instance.close();
		}
	}
	
	
	static void putInstance (String name, PerfMonInstance instance)
	{
		// The key uses the instance's runtime class, while getInstance and closeExistingInstance
		// use the class they are passed. An instance of a subclass would therefore be stored under
		// its own class name.
		PerfMonManager.instances.put (instance.getClass().getCanonicalName() + ':' + name, instance);
	}
	
	
	static <T extends PerfMonInstance> T getInstance (String name, Class<T> clazz)
	{
		// The cast is unchecked. A miss returns null, which the callers take as the signal to
		// register a new instance.
		return (T) PerfMonManager.instances.get (clazz.getCanonicalName() + ':' + name);
	}
	
	
	// --------------------------------------------------------------------------
	// Inner classes.
	// --------------------------------------------------------------------------
	
	// this thread updates the number of events in the processing queue
	private static class Reporter
		extends Thread
	{
		PerfMonDiagInstance diag;

		public Reporter (PerfMonDiagInstance diag)
		{
			super ("PerfMonManager.Reporter");
			super.setDaemon (true);
			this.diag = diag;
		}

		/**
		 * About every 900 ms it samples the queue length, blocked threads, heap stats and
		 * collection sizes. Any throwable is recorded and the loop continues, so the thread runs
		 * until the JVM exits.
		 */
		public void run()
		{
			Queue app_q = App.getQueue();
			while (true)
			{
				try
				{
					diag.updateProcessingQueueLength (app_q.size());
					diag.updateProcessorsBlocked (app_q.countBlockedThreads());
					diag.updateHeapStats();
					PerfMonCollectionInstance.updateCollectionSizes();
					// The sleep is inside the try, so if an earlier step throws, the pause is
					// skipped and the loop runs again at once.
					Thread.sleep (900);
				}
				catch (Throwable e)
				{
					EventRecorder.recordEvent (e);
				}
			}
		}
	}


	// this is used to implement the solution queue monitoring
	private static class QueueListener
		implements IQueueListener
	{
		PerfMonDiagInstance   diag;

		public QueueListener (PerfMonDiagInstance diag)
		{
			this.diag = diag;
		}

		public void eventEnqueued (Queue queue, Object event)
		{
		}

		public void eventDequeued (Queue queue, Object event, long enqueued_time)
		{
			// Only dequeues are measured, and each event's time in the queue feeds the diagnostic
			// average.
			diag.updateAverageEventEnqueuedTime ((int)enqueued_time);
		}
	}
	
	
	private static class JdbcPerfMonManager 
		implements IJdbcPerfMonManager
	{
		/**
		 * Handed to JdbcManager so the JDBC layer can obtain per-datasource instances from this
		 * manager.
		 */
		public IJdbcPerfMonInstance registerDataSourceContainer (DataSourceContainer datasource_container)
		{
			return PerfMonManager.registerDataSourceContainer (datasource_container);
		}
	}
	
	
	public static class SupportFrameworkScribeListener
		implements ISupportFrameworkScribeListener
	{
		public void eventRecorded (AEventRecord event, long event_start_time, long event_end_time)
		{
			// Nothing is recorded until the diagnostic total exists. It stays null if the instance
			// initializer throws before creating it.
			if (PerfMonManager.diag_total_instance != null)
			{
				PerfMonManager.diag_total_instance.updateSupportEventsLogged ((int) (event_end_time - event_start_time));
			}
		}
	}
}
