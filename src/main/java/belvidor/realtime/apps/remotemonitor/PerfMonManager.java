/*
 * Keeps one static registry of remote-monitor performance-counter instances of five kinds
 * (diagnostics, profiler, database, collection and trace), keyed by each instance's class name
 * plus a name. The static initializer sets up the counter definitions and the five perf objects,
 * creates a total instance for each, and, when real counters are in use, starts a polling thread,
 * hooks the application queue and installs a JDBC manager. Per-name instances are created when
 * first needed, and an older instance under the same key is closed before it is replaced. Profiler
 * timing pairs enterMethod and exitMethod on the same thread through a per-thread map of enter
 * times.
 */
package belvidor.realtime.apps.remotemonitor;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.apps.remotemonitor.perfmon.PerfDefns;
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
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.perfmon.PerfInstance;
import belvidor.realtime.sdk.util.perfmon.PerfMapManager;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
* This class is a façade to the performance monitor components.
*/
public class PerfMonManager
{
    /**
     * The performance object instances
     */
    private static PerfObject profiler_perf_object;
    private static PerfObject diag_perf_object;
    private static PerfObject jdbc_perf_object;
    private static PerfObject collection_perf_object;
    private static PerfObject trace_perf_object;

    /**
     * The real-time performance object instances
     */
    private static PerfMonProfilerInstance profiler_total_instance;
    private static PerfMonDiagInstance diag_total_instance;
    private static PerfMonJdbcInstance jdbc_total_instance;
    private static PerfMonCollectionInstance collection_total_instance;
    private static PerfMonTraceInstance trace_total_instance;

    /**
     * Keys are the instance's canonical class name, a colon, then a name; for example
     * getTraceInstance("App1") stores under
     * "belvidor.realtime.apps.remotemonitor.PerfMonTraceInstance:Trace App1", so equal names of
     * different instance kinds never collide.
     */
    private static Hashtable<String, PerfMonInstance> instances = new Hashtable<String, PerfMonInstance>();

    /**
     * Set to true when either block of the static initializer throws; it then forces
     * useDummyInstances() to return true.
     */
    private static boolean init_error;

    /**
     * Method durations are calculated whenever exitMethod() is called but
     * we need the time between enterMethod() and exitMethod(). So we store 
     * the enter times in the thread_enter_times hash table.
     */
    private static Hashtable<Thread, Hashtable<String, Long>> thread_enter_times = new Hashtable<Thread, Hashtable<String, Long>>();

    /**
     * The second block runs even if the first one failed, so total instances are still built; with
     * init_error set, the profiler and trace constructors return before looking up or opening
     * counters.
     */
    static
    {
        try
        {
            // The definitions are registered and the map manager is initialized before the
            // getObject lookups below use them.
            PerfDefns.register();
            PerfMapManager.initialize();
            
            diag_perf_object = PerfDefns.getObject(PerfDefns.PRFOBJ_REMOTE_MONITOR_DIAG);
            profiler_perf_object = PerfDefns.getObject(PerfDefns.PRFOBJ_REMOTE_MONITOR_PROFILER);
            jdbc_perf_object = PerfDefns.getObject(PerfDefns.PRFOBJ_REMOTE_MONITOR_JDBC);
            collection_perf_object = PerfDefns.getObject(PerfDefns.PRFOBJ_REMOTE_MONITOR_COLLECTIONS);
            trace_perf_object = PerfDefns.getObject(PerfDefns.PRFOBJ_REMOTE_MONITOR_TRACING);

            init_error = false;
        }
        catch(Throwable e)
        {
            init_error = true;
            EventRecorder.recordEvent(e);
        }
        
        try
        {
            // Each total is registered under a kind-specific prefix plus the total-instance name,
            // while per-name collection, profiler and database instances use the bare name.
            diag_total_instance = new PerfMonDiagInstance(diag_perf_object);
            putInstance("Diagnostic " + PerfInstance.getTotalInstanceName(), diag_total_instance);
            
            profiler_total_instance = new PerfMonProfilerInstance(profiler_perf_object, PerfInstance
                .getTotalInstanceName());
            
            putInstance("Remote MonitorProfiler " + PerfInstance.getTotalInstanceName(), profiler_total_instance);
            
            jdbc_total_instance = new PerfMonJdbcInstance(jdbc_perf_object, PerfInstance.getTotalInstanceName());
            putInstance("Remote Monitor Database " + PerfInstance.getTotalInstanceName(), jdbc_total_instance);
            
            collection_total_instance = new PerfMonCollectionInstance(collection_perf_object, PerfInstance.getTotalInstanceName());
            putInstance("Collection " + PerfInstance.getTotalInstanceName(), collection_total_instance);
            
            trace_total_instance = new PerfMonTraceInstance(trace_perf_object, PerfInstance.getTotalInstanceName());
            putInstance("Trace " + PerfInstance.getTotalInstanceName(), trace_total_instance);
            
            /*
             *  Start all reporting/registrations.
             */
            if (!useDummyInstances())
            {
                // These run only when real counters are in use: a polling thread reports the queue
                // length, the listener feeds dequeue delays, both maps are exposed through the
                // registry, and JDBC data-source registrations are routed back to this class.
                new Reporter(diag_total_instance).start();

                App.getQueue().registerListener(new QueueListener(diag_total_instance));
                CollectionRegistry.getInstance().registerDictionary("PerfMonManager.instances", instances);
                CollectionRegistry.getInstance().registerDictionary("PerfMonManager.thread_enter_times",
                    thread_enter_times);

                JdbcManager.setJdbcPerfMonManager(new JdbcPerfMonManager());
            }
            
            // Register a shutdown hook to close the performance counters.
            Runtime.getRuntime().addShutdownHook(new Thread("Remote Monitor PerfMonManager Cleanup")
            {
                public void run()
                {
                    // The hook is added in dummy mode too; close() closes every registered
                    // instance and empties the map.
                    PerfMonManager.close();
                }
            });
        }
        catch(Throwable e)
        {
            init_error = true;
            EventRecorder.recordEvent(e);
        }
    }

    static boolean useDummyInstances()
    {
        // Instance constructors check this before touching counters, so either a failed
        // initialization or the testing property puts every instance in dummy mode.
        return init_error || SystemProperties.isTestingPropertySet(SystemProperties.ETestingPropertyValue.USE_DUMMY_PERFMON_INSTANCES);
    }

    static boolean initError()
    {
        return init_error;
    }

    /**
     * Initialize counter values.
     */
    static synchronized void initialize()
    {
        // Only instances registered at the moment of the call get their starting values; the map
        // manager is then told that initialization is complete.
        Enumeration<PerfMonInstance> e = instances.elements();
        while (e.hasMoreElements())
        {
            PerfMonInstance instance = e.nextElement();
            instance.initializeCounterValues();
        }
        
        PerfMapManager.initCompleted();
    }

    public static synchronized PerfMonCollectionInstance registerCollection(String collection_name)
    {
        // The total-instance name is reserved and throws XSoftwareFailure here.
        if (collection_name.equals(PerfInstance.getTotalInstanceName()))
        {
            throw new XSoftwareFailure("registerCollection() called with '" + PerfInstance.getTotalInstanceName() + "'");
        }

        // Any earlier collection instance with this name is closed before the new one, which is
        // linked to the collection total, takes its key.
        closeExistingInstance(PerfMonCollectionInstance.class, collection_name);
        PerfMonCollectionInstance coll_instance = new PerfMonCollectionInstance(collection_perf_object,
            collection_total_instance, collection_name);

        putInstance(collection_name, coll_instance);
        return coll_instance;
    }

    /**
     * Updates the number of trace events received and at the same time keeps track of the total.
     */
    public static void updateTraceEventsReceived()
    {
        // Updates only the total instance.
        trace_total_instance.updateEventsReceived();
    }

    public static void updateTraceEventsReceived(String application)
    {
        // A null application is counted under an "Unknown" trace instance; this overload touches
        // only that application's instance, not the total.
        String instance_name = getApplicationInstanceName(application);
        PerfMonTraceInstance instance = getTraceInstance(instance_name);
        instance.updateEventsReceived();
    }

    /**
     * Updates the number of trace bytes received and at the same time keeps track of the total.
     */
    public static void updateTraceBytesReceived(long bytes)
    {
        trace_total_instance.updateBytesReceived(bytes);
    }

    public static void updateTraceBytesReceived(String application, long bytes)
    {
        String instance_name = getApplicationInstanceName(application);
        PerfMonTraceInstance instance = getTraceInstance(instance_name);
        instance.updateBytesReceived(bytes);
    }

    private static String getApplicationInstanceName(String application)
    {
        if (application == null)
        {
            return "Unknown";
        }

        return application;
    }

    /**
     * Returns the PerfMonTraceInstance for the given application.
     */
    static PerfMonTraceInstance getTraceInstance(String application)
    {
        // Because totals are keyed "Trace " plus the total-instance name, an application whose
        // name equals the total-instance name resolves to the total instance itself.
        String key = "Trace " + application;
        PerfMonTraceInstance instance = getInstance(key, PerfMonTraceInstance.class);
        if (instance == null)
        {
            instance = new PerfMonTraceInstance(trace_perf_object, application);
            putInstance(key, instance);
        }
        return instance;
    }

    /**
     * Updates the size of the supplied collection.
     * 
     * @param collection_name
     * @param size
     */
    public static void updateCollectionSize(String collection_name, int size)
    {
        // The lookup is not synchronized; the first size update for an unknown name registers the
        // collection.
        PerfMonCollectionInstance perf = getInstance(collection_name, PerfMonCollectionInstance.class);
        if (perf == null)
        {
            perf = registerCollection(collection_name);
        }
        perf.updateCollectionSize(size);
    }

    synchronized static PerfMonProfilerInstance registerMethod(String method_name)
    {
        // The same reserved-name rule as registerCollection applies, and any prior profiler
        // instance of the name is closed and replaced.
        if (method_name.equals(PerfInstance.getTotalInstanceName()))
        {
            throw new XSoftwareFailure("registerMethod() called with '" + PerfInstance.getTotalInstanceName() + "'");
        }

        closeExistingInstance(PerfMonProfilerInstance.class, method_name);
        PerfMonProfilerInstance prof_instance = new PerfMonProfilerInstance(profiler_perf_object,
            profiler_total_instance, method_name);

        putInstance(method_name, prof_instance);
        return prof_instance;
    }

    static void enterMethod(String method_name)
    {
        // The method gets its profiler instance on its first entry.
        PerfMonProfilerInstance perf = getInstance(method_name, PerfMonProfilerInstance.class);
        if (perf == null)
        {
            perf = registerMethod(method_name);
        }

        Thread cur_thread = Thread.currentThread();
        Hashtable<String, Long> enter_times = thread_enter_times
            .get(cur_thread);

        // The first entry on a thread creates that thread's map, and before doing so it drops the
        // maps of threads that are no longer alive, so the table does not keep ended threads.
        if (enter_times == null)
        {
            // the enter times of threads that have ended are dropped
            thread_enter_times.keySet().removeIf(t -> !t.isAlive());
            enter_times = new Hashtable<String, Long>();
            thread_enter_times.put(cur_thread, enter_times);
        }

        // A repeated entry of the same method name on this thread overwrites the earlier enter
        // time.
        Long now = new Long(System.currentTimeMillis());
        enter_times.put(method_name, now);
        perf.incrementActiveCalls();
    }

    static void exitMethod(String method_name)
    {
        // The exit time is taken before any lookup, so lookup cost is not counted in the duration.
        Long now = new Long(System.currentTimeMillis());
        Thread cur_thread = Thread.currentThread();
        Hashtable<String, Long> enter_times = thread_enter_times
            .get(cur_thread);

        // An exit with no recorded entry on this thread changes no counter.
        if (enter_times == null)
        {
            return;
        }

        Long enter_time = enter_times.get(method_name);
        if (enter_time == null)
        {
            return;
        }

        PerfMonProfilerInstance perf = getInstance(method_name, PerfMonProfilerInstance.class);
        if (perf == null)
        {
            perf = registerMethod(method_name);
        }
        perf.incrementCallCount();
        // The duration is whole milliseconds cast to int; for recursion, with A entered at 100 and
        // again at 150, the inner exit at 170 records 20 and the outer exit at 200 records 50,
        // both measured from the later entry. The entry is kept, so a repeated exit reuses the
        // same enter time.
        perf.updateAverageCallDuration((int)(now.longValue() - enter_time.longValue()));
        perf.decrementActiveCalls();

        /* I don't think we should call enter_times.remove(method_name). If 
         * method A calls method B which calls method A, we would remove the 
         * enter_times of the first method A call by doing so. 
         */
    }

    static IJdbcPerfMonInstance registerDataSourceContainer(DataSourceContainer datasource_container)
    {
        // The data source's name becomes the instance name; the total-instance name throws
        // XSoftwareFailure, and an existing database instance of that name is closed first.
        String datasource_name = datasource_container.getDataSourceName();
        if (datasource_name.equals(PerfInstance.getTotalInstanceName()))
        {
            throw new XSoftwareFailure("registerDataSourceContainer() called with \""
                + PerfInstance.getTotalInstanceName() + "\"");
        }

        closeExistingInstance(PerfMonJdbcInstance.class, datasource_name);
        PerfMonJdbcInstance instance = new PerfMonJdbcInstance(jdbc_perf_object, jdbc_total_instance, datasource_name);
        putInstance(datasource_name, instance);
        return instance;
    }

    static synchronized void close()
    {
        // After this, getInstance returns null for every key, so later updates register fresh
        // instances.
        Enumeration<PerfMonInstance> e = instances.elements();
        while (e.hasMoreElements())
        {
            PerfMonInstance instance = e.nextElement();
            instance.close();
        }
        instances.clear();
    }

    static void setProcessorThreadCount(int count)
    {
        // These forward to the diagnostic total, which has no per-name instances.
        diag_total_instance.updateProcessorThreadCount(count);
    }

    static void updateAverageEventProcessingTime(int elapsed)
    {
        diag_total_instance.updateAverageEventProcessingTime(elapsed);
    }

    static void updateSupportEventsLogged(int duration)
    {
        diag_total_instance.updateSupportEventsLogged(duration);
    }

    private static synchronized void closeExistingInstance(Class<? extends PerfMonInstance> clazz, String name)
    {
        // This builds the same class-name-plus-colon key as putInstance, so only an instance of
        // exactly this class is removed and closed.
        PerfMonInstance instance = instances.remove(clazz.getCanonicalName() + ":"
            + name);
        if (instance != null)
        {
            instance.close();
        }
    }

    static void putInstance(String name, PerfMonInstance instance)
    {
        // The key uses the instance's runtime class; a lookup must pass that same class to find
        // it.
        instances.put(instance.getClass().getCanonicalName() + ":" + name, instance);
    }

    @SuppressWarnings("unchecked")
    static <T extends PerfMonInstance> T getInstance(String name, Class<T> clazz)
    {
        // An entry found under clazz's key was stored by an instance whose runtime class has that
        // canonical name, which is what the unchecked cast relies on.
        return (T)instances.get(clazz.getCanonicalName() + ":" + name);
    }

    private static class QueueListener implements IQueueListener
    {
        PerfMonDiagInstance diag;

        public QueueListener(PerfMonDiagInstance diag)
        {
            this.diag = diag;
        }

        public void eventEnqueued(Queue queue, Object event)
        {
            // ignore
        }

        public void eventDequeued(Queue queue, Object event, long enqueued_time)
        {
            // The time the event spent queued is narrowed to int before it is averaged.
            diag.updateAverageEventEnqueuedTime((int)enqueued_time);
        }
    }

    private static class JdbcPerfMonManager implements IJdbcPerfMonManager
    {
        public IJdbcPerfMonInstance registerDataSourceContainer(DataSourceContainer datasource_container)
        {
            return PerfMonManager.registerDataSourceContainer(datasource_container);
        }
    }

    /**
     * Reports processing queue length roughly every 900 milliseconds.
     */
    private static class Reporter extends Thread
    {
        PerfMonDiagInstance diag;

        public Reporter(PerfMonDiagInstance diag)
        {
            super("PerfMonManager.Reporter");
            // As a daemon thread it does not keep the process alive at shutdown.
            super.setDaemon(true);

            this.diag = diag;
        }

        public void run()
        {
            Queue app_q = App.getQueue();

            // The loop never ends; a Throwable is recorded and the loop goes on, skipping that
            // round's sleep, so the next poll follows at once.
            while (true)
            {
                try
                {
                    diag.updateProcessingQueueLength(app_q.size());
                    diag.updateProcessorsBlocked(app_q.countBlockedThreads());
                    diag.updateHeapStats();

                    // Update collection sizes here in order to make the 
                    // instances.enumeration() call in another thread.
                    PerfMonCollectionInstance.updateCollectionSizes();

                    // Each cycle takes 900 ms plus the time spent on the updates.
                    Thread.sleep(900);
                }
                catch(Throwable e)
                {
                    EventRecorder.recordEvent(e);
                }
            }
        }
    }

    public static class SupportFrameworkScribeListener implements ISupportFrameworkScribeListener
    {
        public void eventRecorded(AEventRecord event, long event_start_time, long event_end_time)
        {
            // diag_total_instance stays null if static initialization failed before creating it,
            // so events are then not counted.
            if(diag_total_instance != null)
            {
                diag_total_instance.updateSupportEventsLogged((int) (event_end_time - event_start_time));
            }
        }
    }
}
