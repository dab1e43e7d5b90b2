/*
 * Defines the performance counters for the "Certificate Manager" component and keeps a single
 * shared definition object. Each counter and performance object gets a static ObjectID, looked up
 * by name from the factory in initialize. The same method then groups the counters under four
 * objects in the PerfMap: diagnostics, profiler, collections and JDBC. Static callers go through
 * getInstance, which creates the singleton on first use and calls registerDefinitions on it.
 * getObject and register both delegate to that instance. The ID fields stay null until initialize
 * has run, so code reading them earlier sees null.
 */
package belvidor.realtime.apps.certmgr.perfmon;

import belvidor.realtime.sdk.util.perfmon.APerfDefns;
import belvidor.realtime.sdk.util.perfmon.CounterType;
import belvidor.realtime.sdk.util.perfmon.DetailLevel;
import belvidor.realtime.sdk.util.perfmon.ObjectDefn;
import belvidor.realtime.sdk.util.perfmon.ObjectID;
import belvidor.realtime.sdk.util.perfmon.ObjectIDFactory;
import belvidor.realtime.sdk.util.perfmon.PerfMap;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * Concrete definition set for this component; the base class is supplied with a component name, a
 * resource prefix and the initialize hook.
 */
public class PerfDefns extends APerfDefns
{
    /**
     * Current singleton, written by the constructor and read by getInstance; both hold the
     * PerfDefns.class monitor while touching it.
     */
    private static PerfDefns  instance;
    
    /**
     * PRFOBJ_ fields identify performance objects and the rest identify counters; all of them
     * remain null until initialize assigns them.
     */
    public static ObjectID PRFOBJ_CERTMGR_DIAG                        = null;
    public static ObjectID PROC_QUEUE_LENGTH                          = null;
    public static ObjectID AVG_EVENT_ENQUEUED_TIME                    = null;
    /**
     * Base IDs are package-private rather than public, so code outside this package sees only the
     * averaged counter, not its denominator.
     */
    static        ObjectID AVG_EVENT_ENQUEUED_TIME_BASE               = null;
    public static ObjectID AVG_EVENT_PROC_TIME                        = null;
    static        ObjectID AVG_EVENT_PROC_TIME_BASE                   = null;
    public static ObjectID PROC_THREAD_COUNT                          = null;
    public static ObjectID PROC_THREADS_BLOCKED                       = null;
    public static ObjectID JVM_HEAP_USAGE                             = null;
    
    public static ObjectID JVM_HEAP_FREEMEMORY                        =null;
    public static ObjectID JVM_HEAP_TOTALMEMORY                       =null;
    public static ObjectID JVM_HEAP_MAXMEMORY                         =null;

    public static ObjectID SUPPORT_EVENTS_PER_SEC                     = null;
    public static ObjectID AVG_SUPPORT_EVENT_LOGGING_DURATION         = null;
    static        ObjectID AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE    = null;
    
    public static ObjectID PRFOBJ_CERTMGR_PROFILER                    = null;
    public static ObjectID AVG_METHOD_CALL_DURATION                   = null;
    static        ObjectID AVG_METHOD_CALL_DURATION_BASE              = null;
    public static ObjectID TOTAL_METHOD_CALL_DURATION                 = null;
    public static ObjectID METHOD_CALLS_PER_SEC                       = null;
    public static ObjectID TOTAL_METHOD_CALLS                         = null;
    public static ObjectID ACTIVE_METHOD_CALLS                        = null;
    
    public static ObjectID PRFOBJ_CERTMGR_COLLECTIONS                 = null;
    public static ObjectID COLLECTION_SIZE                            = null;

    public static ObjectID PRFOBJ_CERTMGR_JDBC                        = null;
    public static ObjectID JDBC_POOL_INITIAL_SIZE                     = null;
    public static ObjectID JDBC_POOL_MINIMUM_SIZE                     = null;
    public static ObjectID JDBC_POOL_MAXIMUM_SIZE                     = null;
    public static ObjectID JDBC_POOL_MAXIMUM_IDLE_TIME                = null;
    
    public static ObjectID JDBC_POOL_CURRENT_SIZE                     = null;
    public static ObjectID JDBC_ACTIVE_CONNECTIONS                    = null;
    public static ObjectID JDBC_IDLE_CONNECTIONS                      = null;
    
    public static ObjectID JDBC_CONNECTION_EXPIRATIONS_PER_SEC        = null;
    public static ObjectID JDBC_CONNECTION_REQUESTS_PER_SEC           = null;
    public static ObjectID JDBC_CONNECTION_COMMITS_PER_SEC            = null;
    public static ObjectID JDBC_CONNECTION_ROLLBACKS_PER_SEC          = null;
    
    public static ObjectID JDBC_AVERAGE_CALL_DURATION                 = null;
    static        ObjectID JDBC_AVERAGE_CALL_DURATION_BASE            = null;
    
    /**
     * Every construction overwrites the shared instance. The write happens under the class lock,
     * the same monitor the static synchronized getInstance holds.
     */
    public PerfDefns()
    {
        synchronized(PerfDefns.class)
        {
            instance = this;
        }
    }
    
    /**
     * Display name of the component, returned to the base class.
     */
    protected String getComponentName()
    {
        return "Certificate Manager";
    }

    /**
     * Class-name prefix passed to the base class; it must match the package of this component's
     * resource classes.
     */
    protected String getResourceClassPrefix()
    {
        return "belvidor.realtime.apps.certmgr.perfmon.Resources";
    }
    
    /**
     * Fills every ObjectID from the factory, then declares the objects and counters in the map.
     * The IDs must be assigned before the definitions below use them, or null IDs would be passed.
     */
    protected void initialize(PerfMap map, ObjectIDFactory oid_factory)
    {   
        // Each lookup key is the exact text of its field name, so renaming a field does not change
        // the ID unless the string is edited too.
        PRFOBJ_CERTMGR_DIAG                        = oid_factory.getObjectIDInstance("PRFOBJ_CERTMGR_DIAG");
        PROC_QUEUE_LENGTH                          = oid_factory.getObjectIDInstance("PROC_QUEUE_LENGTH");
        AVG_EVENT_ENQUEUED_TIME                    = oid_factory.getObjectIDInstance("AVG_EVENT_ENQUEUED_TIME");
        AVG_EVENT_ENQUEUED_TIME_BASE               = oid_factory.getObjectIDInstance("AVG_EVENT_ENQUEUED_TIME_BASE");
        AVG_EVENT_PROC_TIME                        = oid_factory.getObjectIDInstance("AVG_EVENT_PROC_TIME");
        AVG_EVENT_PROC_TIME_BASE                   = oid_factory.getObjectIDInstance("AVG_EVENT_PROC_TIME_BASE");
        PROC_THREAD_COUNT                          = oid_factory.getObjectIDInstance("PROC_THREAD_COUNT");
        PROC_THREADS_BLOCKED                       = oid_factory.getObjectIDInstance("PROC_THREADS_BLOCKED");
        JVM_HEAP_USAGE                             = oid_factory.getObjectIDInstance("JVM_HEAP_USAGE");
        JVM_HEAP_FREEMEMORY                        = oid_factory.getObjectIDInstance("JVM_HEAP_FREEMEMORY");
        JVM_HEAP_TOTALMEMORY                       = oid_factory.getObjectIDInstance("JVM_HEAP_TOTALMEMORY");
        JVM_HEAP_MAXMEMORY                         = oid_factory.getObjectIDInstance("JVM_HEAP_MAXMEMORY");
        SUPPORT_EVENTS_PER_SEC                     = oid_factory.getObjectIDInstance("SUPPORT_EVENTS_PER_SEC");
        AVG_SUPPORT_EVENT_LOGGING_DURATION         = oid_factory.getObjectIDInstance("AVG_SUPPORT_EVENT_LOGGING_DURATION");
        AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE    = oid_factory.getObjectIDInstance("AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE");
        PRFOBJ_CERTMGR_PROFILER                    = oid_factory.getObjectIDInstance("PRFOBJ_CERTMGR_PROFILER");
        AVG_METHOD_CALL_DURATION                   = oid_factory.getObjectIDInstance("AVG_METHOD_CALL_DURATION");
        AVG_METHOD_CALL_DURATION_BASE              = oid_factory.getObjectIDInstance("AVG_METHOD_CALL_DURATION_BASE");
        TOTAL_METHOD_CALL_DURATION                 = oid_factory.getObjectIDInstance("TOTAL_METHOD_CALL_DURATION");
        METHOD_CALLS_PER_SEC                       = oid_factory.getObjectIDInstance("METHOD_CALLS_PER_SEC");
        TOTAL_METHOD_CALLS                         = oid_factory.getObjectIDInstance("TOTAL_METHOD_CALLS");
        ACTIVE_METHOD_CALLS                        = oid_factory.getObjectIDInstance("ACTIVE_METHOD_CALLS");
        PRFOBJ_CERTMGR_COLLECTIONS                 = oid_factory.getObjectIDInstance("PRFOBJ_CERTMGR_COLLECTIONS");
        COLLECTION_SIZE                            = oid_factory.getObjectIDInstance("COLLECTION_SIZE");
        PRFOBJ_CERTMGR_JDBC                        = oid_factory.getObjectIDInstance("PRFOBJ_CERTMGR_JDBC");
        JDBC_POOL_INITIAL_SIZE                     = oid_factory.getObjectIDInstance("JDBC_POOL_INITIAL_SIZE");
        JDBC_POOL_MINIMUM_SIZE                     = oid_factory.getObjectIDInstance("JDBC_POOL_MINIMUM_SIZE");
        JDBC_POOL_MAXIMUM_SIZE                     = oid_factory.getObjectIDInstance("JDBC_POOL_MAXIMUM_SIZE");
        JDBC_POOL_MAXIMUM_IDLE_TIME                = oid_factory.getObjectIDInstance("JDBC_POOL_MAXIMUM_IDLE_TIME");
        JDBC_POOL_CURRENT_SIZE                     = oid_factory.getObjectIDInstance("JDBC_POOL_CURRENT_SIZE");
        JDBC_ACTIVE_CONNECTIONS                    = oid_factory.getObjectIDInstance("JDBC_ACTIVE_CONNECTIONS");
        JDBC_IDLE_CONNECTIONS                      = oid_factory.getObjectIDInstance("JDBC_IDLE_CONNECTIONS");
        JDBC_CONNECTION_EXPIRATIONS_PER_SEC        = oid_factory.getObjectIDInstance("JDBC_CONNECTION_EXPIRATIONS_PER_SEC");
        JDBC_CONNECTION_REQUESTS_PER_SEC           = oid_factory.getObjectIDInstance("JDBC_CONNECTION_REQUESTS_PER_SEC");
        JDBC_CONNECTION_COMMITS_PER_SEC            = oid_factory.getObjectIDInstance("JDBC_CONNECTION_COMMITS_PER_SEC");
        JDBC_CONNECTION_ROLLBACKS_PER_SEC          = oid_factory.getObjectIDInstance("JDBC_CONNECTION_ROLLBACKS_PER_SEC");
        JDBC_AVERAGE_CALL_DURATION                 = oid_factory.getObjectIDInstance("JDBC_AVERAGE_CALL_DURATION");
        JDBC_AVERAGE_CALL_DURATION_BASE            = oid_factory.getObjectIDInstance("JDBC_AVERAGE_CALL_DURATION_BASE");
       
        // Diagnostics object at novice detail, passing PROC_QUEUE_LENGTH as its counter argument
        // and false as its flag; the other three objects all pass true.
        ObjectDefn prfobj_certmgr_diag = map.getObjectDefn(PRFOBJ_CERTMGR_DIAG, DetailLevel.PERF_DETAIL_NOVICE, PROC_QUEUE_LENGTH, false);
        // RAWCOUNT counters report the last value set, as is, with no averaging or rate.
        prfobj_certmgr_diag.getCounterDefn(PROC_QUEUE_LENGTH, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
        // Sample-fraction counters are paired with a base counter of type PERF_AVERAGE_BASE; the
        // shown value is derived from both counters together, so updating one without the other
        // skews it.
        prfobj_certmgr_diag.getCounterDefn(AVG_EVENT_ENQUEUED_TIME, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_SAMPLE_FRACTION, AVG_EVENT_ENQUEUED_TIME_BASE, CounterType.PERF_AVERAGE_BASE);
        prfobj_certmgr_diag.getCounterDefn(AVG_EVENT_PROC_TIME, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_SAMPLE_FRACTION, AVG_EVENT_PROC_TIME_BASE, CounterType.PERF_AVERAGE_BASE);
        prfobj_certmgr_diag.getCounterDefn(PROC_THREAD_COUNT, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
        prfobj_certmgr_diag.getCounterDefn(PROC_THREADS_BLOCKED, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
        prfobj_certmgr_diag.getCounterDefn(JVM_HEAP_USAGE, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
        prfobj_certmgr_diag.getCounterDefn(JVM_HEAP_FREEMEMORY, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
        prfobj_certmgr_diag.getCounterDefn(JVM_HEAP_TOTALMEMORY, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
        prfobj_certmgr_diag.getCounterDefn(JVM_HEAP_MAXMEMORY, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
        // COUNTER types report a rate: the change between two samples divided by the elapsed
        // seconds. For example, a rise of 300 over 10 seconds shows as 30 per second.
        prfobj_certmgr_diag.getCounterDefn(SUPPORT_EVENTS_PER_SEC, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_COUNTER);
        prfobj_certmgr_diag.getCounterDefn(AVG_SUPPORT_EVENT_LOGGING_DURATION, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_SAMPLE_FRACTION, AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE, CounterType.PERF_AVERAGE_BASE);

        // Profiler object at expert detail, with the average call duration as its counter
        // argument. Its counters are also expert-only.
        ObjectDefn prfobj_certmgr_profiler = map.getObjectDefn(PRFOBJ_CERTMGR_PROFILER, DetailLevel.PERF_DETAIL_EXPERT, AVG_METHOD_CALL_DURATION, true);
        // Average call duration uses the same fraction and base pairing as the other averages.
        prfobj_certmgr_profiler.getCounterDefn(AVG_METHOD_CALL_DURATION, 0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_SAMPLE_FRACTION, AVG_METHOD_CALL_DURATION_BASE, CounterType.PERF_AVERAGE_BASE);
        prfobj_certmgr_profiler.getCounterDefn(TOTAL_METHOD_CALL_DURATION, 0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_RAWCOUNT);
        prfobj_certmgr_profiler.getCounterDefn(METHOD_CALLS_PER_SEC, 0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_COUNTER);
        prfobj_certmgr_profiler.getCounterDefn(TOTAL_METHOD_CALLS, 0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_RAWCOUNT);
        prfobj_certmgr_profiler.getCounterDefn(ACTIVE_METHOD_CALLS, 0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_RAWCOUNT);
        
        // Collections object holds a single raw counter, COLLECTION_SIZE, which is also passed as
        // the object's counter argument.
        ObjectDefn prfobj_certmgr_collections = map.getObjectDefn(PRFOBJ_CERTMGR_COLLECTIONS, DetailLevel.PERF_DETAIL_EXPERT, COLLECTION_SIZE, true);
        prfobj_certmgr_collections.getCounterDefn(COLLECTION_SIZE, 0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_RAWCOUNT);

        // JDBC object at novice detail; its counter argument, JDBC_AVERAGE_CALL_DURATION, is the
        // last counter defined under it.
        ObjectDefn prfobj_certmgr_jdbc = map.getObjectDefn(PRFOBJ_CERTMGR_JDBC, DetailLevel.PERF_DETAIL_NOVICE, JDBC_AVERAGE_CALL_DURATION, true);
        // Pool configuration values are plain raw counts, like the current size and connection
        // counts that follow.
        prfobj_certmgr_jdbc.getCounterDefn(JDBC_POOL_INITIAL_SIZE, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
        prfobj_certmgr_jdbc.getCounterDefn(JDBC_POOL_MINIMUM_SIZE, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
        prfobj_certmgr_jdbc.getCounterDefn(JDBC_POOL_MAXIMUM_SIZE, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
        prfobj_certmgr_jdbc.getCounterDefn(JDBC_POOL_MAXIMUM_IDLE_TIME, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
        prfobj_certmgr_jdbc.getCounterDefn(JDBC_POOL_CURRENT_SIZE, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
        prfobj_certmgr_jdbc.getCounterDefn(JDBC_ACTIVE_CONNECTIONS, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
        prfobj_certmgr_jdbc.getCounterDefn(JDBC_IDLE_CONNECTIONS, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
        // Expiration, request, commit and rollback counts are rate counters, reported per second.
        prfobj_certmgr_jdbc.getCounterDefn(JDBC_CONNECTION_EXPIRATIONS_PER_SEC, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_COUNTER);
        prfobj_certmgr_jdbc.getCounterDefn(JDBC_CONNECTION_REQUESTS_PER_SEC, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_COUNTER);
        prfobj_certmgr_jdbc.getCounterDefn(JDBC_CONNECTION_COMMITS_PER_SEC, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_COUNTER);
        prfobj_certmgr_jdbc.getCounterDefn(JDBC_CONNECTION_ROLLBACKS_PER_SEC, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_COUNTER);
        // Average JDBC call duration is the one fraction counter in this object, paired with
        // JDBC_AVERAGE_CALL_DURATION_BASE.
        prfobj_certmgr_jdbc.getCounterDefn(JDBC_AVERAGE_CALL_DURATION, 0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_SAMPLE_FRACTION, JDBC_AVERAGE_CALL_DURATION_BASE, CounterType.PERF_AVERAGE_BASE);
    }

    /**
     * Looks up the performance object for the given ID on the singleton, creating and registering
     * the singleton first if none exists.
     */
    public static PerfObject getObject(ObjectID id)
    {
        return getInstance().getObjectByID(id);
    }
    
    /**
     * Runs registerDefinitions on the singleton. On the very first call, getInstance has already
     * run it once during creation before this call runs it again.
     */
    public static void register()
    {
        getInstance().registerDefinitions();
    }
    
    /**
     * Lazily creates the singleton. Being static synchronized, it locks PerfDefns.class, the same
     * monitor the constructor uses, so concurrent first calls create only one object through this
     * path.
     */
    public static synchronized APerfDefns getInstance()
    {
        if(instance == null)
        {
            // the constructor stores the new object in instance
            new PerfDefns();
            // Reads the field rather than a local, relying on the constructor having just stored
            // the new object there.
            instance.registerDefinitions();            
        }
        
        // Returns the stored object typed as the base class, so callers needing PerfDefns members
        // use the static methods instead.
        return instance;
    }
}
