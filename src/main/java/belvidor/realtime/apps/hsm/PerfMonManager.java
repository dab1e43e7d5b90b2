/*
 * Performance counters for the HSM load balancer are set up here and kept in one shared table. The
 * static initializer loads the counter definitions and creates a total instance for each of four
 * areas: profiler, diagnostic, JDBC and collection. Per-method, per-collection and per-data-source
 * instances are created on demand, and each is linked to its area's total so that updates roll up.
 * enterMethod and exitMethod pair up per-thread start times to time calls. When initialization
 * fails or the dummy testing property is set, instances skip their counter setup, and the reporter
 * thread, queue listener and JDBC hook are not installed.
 */
package belvidor.realtime.apps.hsm;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.apps.hsm.perfmon.PerfDefns;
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

class PerfMonManager {
    private static PerfObject diag_perf_object;

    private static PerfObject profiler_perf_object;

    private static PerfObject jdbc_perf_object;

    private static PerfObject collection_perf_object;

    private static PerfMonDiagInstance diag_total_instance;

    private static PerfMonProfilerInstance profiler_total_instance;

    private static PerfMonJdbcInstance jdbc_total_instance;

    private static PerfMonCollectionInstance collection_total_instance;

    /**
     * Keys are the instance class's canonical name, a colon and the instance name, so the same
     * name can be used by different kinds of instance without clashing.
     */
    private static Hashtable<String, PerfMonInstance> instances = new Hashtable<>();

    /**
     * Maps each Thread to its own Hashtable of method name to start time in milliseconds, as
     * filled by enterMethod and read by exitMethod.
     */
    private static Hashtable thread_enter_times = new Hashtable();

    /**
     * Set by either stage of the static initializer on any Throwable; useDummyInstances reads it.
     */
    private static boolean init_error;

    static {
        // If this stage fails, the PerfObjects can stay null, but the next stage still runs; it
        // builds the total instances in dummy mode because init_error is already true.
        try {
            PerfDefns.register();
            PerfMapManager.initialize();

            profiler_perf_object = PerfDefns.getObject(PerfDefns.PRFOBJ_HSMLB_PROFILER);
            diag_perf_object = PerfDefns.getObject(PerfDefns.PRFOBJ_HSMLB_DIAG);
            jdbc_perf_object = PerfDefns.getObject(PerfDefns.PRFOBJ_HSMLB_JDBC);
            collection_perf_object = PerfDefns.getObject(PerfDefns.PRFOBJ_HSMLB_COLLECTIONS);

            init_error = false;
        } catch (Throwable e) {
            init_error = true;

            EventRecorder.recordEvent(e);
        }

        try {
            profiler_total_instance = new PerfMonProfilerInstance(
                    profiler_perf_object, PerfInstance.getTotalInstanceName());
            // Totals are stored under names prefixed by their area, so a lookup by the bare total
            // name finds none of them.
            putInstance("Profiler " + PerfInstance.getTotalInstanceName(),
                    profiler_total_instance);

            diag_total_instance = new PerfMonDiagInstance(diag_perf_object);
            putInstance("Diagnostic " + PerfInstance.getTotalInstanceName(),
                    diag_total_instance);

            jdbc_total_instance = new PerfMonJdbcInstance(jdbc_perf_object,
                    PerfInstance.getTotalInstanceName());
            putInstance("Database " + PerfInstance.getTotalInstanceName(),
                    jdbc_total_instance);

            collection_total_instance = new PerfMonCollectionInstance(
                    collection_perf_object, PerfInstance.getTotalInstanceName());
            putInstance("Collection " + PerfInstance.getTotalInstanceName(),
                    collection_total_instance);

            CollectionRegistry.getInstance().registerDictionary(
                    "PerfMonManager.instances", instances);
            CollectionRegistry.getInstance().registerDictionary(
                    "PerfMonManager.thread_enter_times", thread_enter_times);

            // The background reporter, the queue listener and the JDBC hook are installed only
            // when real counters exist.
            if (!useDummyInstances()) {
                new Reporter(diag_total_instance).start();

                App.getQueue().registerListener(
                        new HsmLbQueueListener(diag_total_instance));

                JdbcManager
                        .setJdbcPerfMonManager(new JdbcPerfMonManager());
            }

            // The hook runs close() at JVM shutdown so that every registered instance is closed.
            Runtime.getRuntime().addShutdownHook(
                    new Thread("HSM PerfMonManager Cleanup") {
                        @Override
                        public void run() {
                            PerfMonManager.close();
                        }
                    });
        } catch (Throwable e) {
            init_error = true;

            EventRecorder.recordEvent(e);
        }
    }

    /**
     * The send method is registered before the loop so that its instance is initialized along with
     * the totals. PerfMapManager.initCompleted is called only after every instance present at that
     * time has had initializeCounterValues called.
     */
    static synchronized void initialize() {
        registerMethod("HsmConnection.send(byte[])");

        Enumeration e = instances.elements();
        while (e.hasMoreElements()) {
            PerfMonInstance instance = (PerfMonInstance) e.nextElement();

            instance.initializeCounterValues();
        }

        PerfMapManager.initCompleted();
    }

    static boolean useDummyInstances() {
        return (init_error || SystemProperties
                .isTestingPropertySet(SystemProperties.ETestingPropertyValue.USE_DUMMY_PERFMON_INSTANCES));
    }

    /**
     * A method already registered under this name has its old instance closed and replaced, so
     * callers holding the old instance no longer reach the table.
     */
    static synchronized PerfMonProfilerInstance registerMethod(
            String method_name) {
        // check for invalid data
        if (method_name.equals(PerfInstance.getTotalInstanceName())) {
            // The total instance name is rejected so that no per-method instance can take the
            // total's name.
            throw new XSoftwareFailure("registerMethod() called with '"
                    + PerfInstance.getTotalInstanceName() + "'");
        }

        // close old
        closeExistingInstance(PerfMonProfilerInstance.class, method_name);

        // create instance
        PerfMonProfilerInstance prof_instance = new PerfMonProfilerInstance(
                profiler_perf_object, profiler_total_instance, method_name);

        // add to hash
        putInstance(method_name, prof_instance);

        // return perfmon instance
        return prof_instance;
    }

    /**
     * Same pattern as registerMethod, but the new instance is linked to collection_total_instance.
     */
    public static synchronized PerfMonCollectionInstance registerCollection(
            String collection_name) {
        if (collection_name.equals(PerfInstance.getTotalInstanceName())) {
            throw new XSoftwareFailure("registerCollections() called with '"
                    + PerfInstance.getTotalInstanceName() + "'");
        }

        closeExistingInstance(PerfMonCollectionInstance.class, collection_name);

        PerfMonCollectionInstance coll_instance = new PerfMonCollectionInstance(
                collection_perf_object, collection_total_instance,
                collection_name);
        putInstance(collection_name, coll_instance);

        return coll_instance;
    }

    /**
     * A collection is registered lazily the first time its size is reported.
     */
    public static void updateCollectionSize(String collection_name, int size) {
        PerfMonCollectionInstance perf = getInstance(collection_name,
                PerfMonCollectionInstance.class);
        if (perf == null) {
            perf = registerCollection(collection_name);
        }

        perf.updateCollectionSize(size);
    }

    /**
     * A missing profiler instance is created here, so the first call to a method registers it.
     */
    static void enterMethod(String method_name) {
        PerfMonProfilerInstance perf = getInstance(method_name,
                PerfMonProfilerInstance.class);
        if (perf == null) {
            perf = registerMethod(method_name);
        }

        Thread cur_thread = Thread.currentThread();
        Hashtable enter_times = (Hashtable) thread_enter_times.get(cur_thread);
        // A thread's first call creates its map. Before that, entries for threads that are no
        // longer alive are removed, so the table does not keep one entry per thread that has ever
        // run.
        if (enter_times == null) {
            // the enter times of threads that have ended are dropped
            thread_enter_times.keySet().removeIf(t -> !((Thread) t).isAlive());
            enter_times = new Hashtable();
            thread_enter_times.put(cur_thread, enter_times);
        }

        Long now = new Long(System.currentTimeMillis());

        // A second enter of the same method on the same thread, before an exit, overwrites the
        // earlier start time.
        enter_times.put(method_name, now);

        perf.incrementActiveCalls();
    }

    /**
     * The time is taken before any lookup, so the table work is left out of the measured duration.
     */
    static void exitMethod(String method_name) {
        Long now = new Long(System.currentTimeMillis());

        Thread cur_thread = Thread.currentThread();

        Hashtable enter_times = (Hashtable) thread_enter_times.get(cur_thread);
        // Without a matching enterMethod nothing is updated, which also leaves the active-call
        // count untouched, since it was never incremented.
        if (enter_times == null) {
            // Unable to determine thread enter time.
            return;
        }

        Long enter_time = (Long) enter_times.get(method_name);
        if (enter_time == null) {
            // Unable to determine enter time.
            return;
        }

        PerfMonProfilerInstance perf = getInstance(method_name,
                PerfMonProfilerInstance.class);
        if (perf == null) {
            perf = registerMethod(method_name);
        }

        perf.incrementCallCount();

        // Duration in milliseconds, cast to int; for example, an entry at 1000 and an exit at 1250
        // report 250.
        perf.updateAverageCallDuration((int) (now.longValue() - enter_time
                .longValue()));

        perf.decrementActiveCalls();
    }

    /**
     * JdbcManager reaches this through JdbcPerfMonManager. Each data source gets an instance
     * linked to jdbc_total_instance, and any earlier instance under the same name is closed first.
     */
    static IJdbcPerfMonInstance registerDataSourceContainer(
            DataSourceContainer datasource_container) {
        // check for invalid data
        String datasource_name = datasource_container.getDataSourceName();
        if (datasource_name.equals(PerfInstance.getTotalInstanceName())) {
            throw new XSoftwareFailure(
                    "registerDataSourceContainer() called with \""
                            + PerfInstance.getTotalInstanceName() + "\"");
        }

        // close old
        closeExistingInstance(PerfMonJdbcInstance.class, datasource_name);

        // create instance
        PerfMonJdbcInstance instance = new PerfMonJdbcInstance(jdbc_perf_object,
                jdbc_total_instance, datasource_name);

        // add to hash
        putInstance(datasource_name, instance);

        // return perfmon instance
        return instance;
    }

    /**
     * Every instance is closed and then the table is emptied. A later enterMethod or
     * updateCollectionSize would register a fresh instance.
     */
    static synchronized void close() {
        Enumeration e = instances.elements();
        while (e.hasMoreElements()) {
            ((PerfMonInstance) e.nextElement()).close();
        }
        instances.clear();
    }

    /**
     * The three methods below report straight to the diagnostic total, which has no per-name
     * instances.
     */
    static void setProcessorThreadCount(int count) {
        diag_total_instance.updateProcessorThreadCount(count);
    }

    static void updateAverageEventProcessingTime(int elapsed) {
        diag_total_instance.updateAverageEventProcessingTime(elapsed);
    }

    static void updateSupportEventsLogged(int duration) {
        diag_total_instance.updateSupportEventsLogged(duration);
    }

    private static synchronized void closeExistingInstance(
            Class<? extends PerfMonInstance> clazz, String name) {
        // The key is built from the requested class, so only an instance of that exact class under
        // that name is closed.
        PerfMonInstance instance = instances.remove(clazz.getCanonicalName()
                + ":" + name);
        if (instance != null) {
            instance.close();
        }
    }

    /**
     * The key uses the instance's runtime class, which must match the class that getInstance and
     * closeExistingInstance are later given for the lookup to succeed.
     */
    static void putInstance(String name, PerfMonInstance instance) {
        instances.put(instance.getClass().getCanonicalName() + ":" + name,
                instance);
    }

    /**
     * Returns null when no instance of that class is registered under the name; callers then
     * register one.
     */
    static <T extends PerfMonInstance> T getInstance(String name,
            Class<T> clazz) {
        return (T) instances.get(clazz.getCanonicalName() + ":" + name);
    }

    private static class HsmLbQueueListener implements IQueueListener {
        PerfMonDiagInstance diag;

        public HsmLbQueueListener(PerfMonDiagInstance diag) {
            this.diag = diag;
        }

        @Override
        public void eventEnqueued(Queue queue, Object event) {
            // no-op
        }

        /**
         * Only dequeues are measured. The time the event spent queued is cast to int and fed into
         * the diagnostic average.
         */
        @Override
        public void eventDequeued(Queue queue, Object event,
                long enqueued_time) {
            diag.updateAverageEventEnqueuedTime((int) enqueued_time);
        }
    }

    private static class JdbcPerfMonManager implements IJdbcPerfMonManager {
        @Override
        public IJdbcPerfMonInstance registerDataSourceContainer(
                DataSourceContainer datasource_container) {
            return PerfMonManager.registerDataSourceContainer(datasource_container);
        }
    }

    /**
     * This is a daemon thread, so it does not keep the JVM running. Every 800 ms it samples the
     * application queue's length and blocked threads, heap statistics and collection sizes.
     */
    private static class Reporter extends Thread {
        PerfMonDiagInstance diag;

        public Reporter(PerfMonDiagInstance diag) {
            super("PerfMonManager.Reporter");

            super.setDaemon(true);

            this.diag = diag;
        }

        @Override
        public void run() {
            Queue app_q = App.getQueue();

            while (true) {
                try {
                    diag.updateProcessingQueueLength(app_q.size());
                    diag.updateProcessorsBlocked(app_q.countBlockedThreads());

                    diag.updateHeapStats();

                    PerfMonCollectionInstance.updateCollectionSizes();

                    Thread.sleep(800);
                } catch (Throwable e) {
                    EventRecorder.recordEvent(e);
                }
            }
        }
    }

    public static class SupportFrameworkScribeListener implements
            ISupportFrameworkScribeListener {
        @Override
        public void eventRecorded(AEventRecord event, long event_start_time,
                long event_end_time) {
            // The time spent recording a support event is taken as end minus start and cast to
            // int.
            diag_total_instance
                    .updateSupportEventsLogged((int) (event_end_time - event_start_time));
        }
    }
}
