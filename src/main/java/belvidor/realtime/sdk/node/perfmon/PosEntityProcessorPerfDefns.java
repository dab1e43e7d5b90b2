/*
 * Declares the performance-monitoring objects and counters for the entity processor and exposes
 * them as static ObjectID constants that other code uses to look up PerfObject instances. The
 * static fields start out null; initialize takes a PerfMap and an ObjectIDFactory, first resolves
 * all 74 IDs by name, then declares seven objects on the map and attaches each counter to its
 * object with a detail level and a CounterType. One shared instance lives in a static field:
 * getInstance creates it on first use and then calls registerDefinitions. getObject and register
 * both go through getInstance, so the first call to either one builds and registers the
 * definitions. The constructor and getInstance lock the same class monitor, so the creation path
 * in getInstance runs at most once.
 */
package belvidor.realtime.sdk.node.perfmon;

import belvidor.realtime.sdk.util.perfmon.APerfDefns;
import belvidor.realtime.sdk.util.perfmon.CounterType;
import belvidor.realtime.sdk.util.perfmon.DetailLevel;
import belvidor.realtime.sdk.util.perfmon.ObjectDefn;
import belvidor.realtime.sdk.util.perfmon.ObjectID;
import belvidor.realtime.sdk.util.perfmon.ObjectIDFactory;
import belvidor.realtime.sdk.util.perfmon.PerfMap;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * Supplies the component name, resource prefix and object/counter layout through the three
 * protected methods, and keeps one shared instance in a static field behind the static accessors.
 */
public class PosEntityProcessorPerfDefns extends APerfDefns
{
    /* Instance references */
    private static PosEntityProcessorPerfDefns instance = null;
    
    /**
     * Calls super constructor and sets instance reference to this object. 
     */
    public PosEntityProcessorPerfDefns() 
    { 
        // The base constructor runs to completion before the shared reference is set, so if it
        // throws, instance keeps its previous value and a later getInstance call tries again.
        super();
        
        // Locks the same Class object that the static synchronized getInstance holds, so this
        // write cannot interleave with getInstance's null check; when the constructor is reached
        // from getInstance, the thread already owns that monitor and simply re-enters it.
        synchronized (PosEntityProcessorPerfDefns.class)
        {
            // Every construction overwrites the shared reference, so a direct new call replaces
            // the instance that getInstance registered; only getInstance follows construction with
            // registerDefinitions.
            instance = this;
        }
    }
    
    /**
     * Gets component + module name prefix. 
     *
     * @return Component + module name prefix
     */
    protected String getComponentName() 
    { 
        // Appending the empty string turns whatever Component.getName returns into a String, so a
        // null name comes back as the text null rather than a null reference.
        return Component.getName() + "";
    }
    
    /**
     * Gets package name prefix.
     *
     * @return Package name prefix.
     */
    protected String getResourceClassPrefix()
    {
        // The prefix is fixed text made of this package name plus PosEntityProcessor and is not
        // derived from the class, so renaming or moving this class leaves the returned value
        // unchanged.
        return "belvidor.realtime.sdk.node.perfmon.PosEntityProcessor";
    }
    
    /* ObjectIDs */
    public static ObjectID TERMDRIVER_INTERNAL = null;
    /**
     * Every ObjectID field stays null until initialize assigns it, so code that reads one before
     * the definitions are set up gets null; the fields are grouped under the object ID their
     * counters belong to, here TERMDRIVER_INTERNAL.
     */
    public static ObjectID PROC_QUEUE_LENGTH = null;
    public static ObjectID AVG_EVENT_ENQUEUED_TIME = null;
    /**
     * Fields ending in _BASE are package-private and never get a counter definition of their own;
     * each one is passed only as the base half of its matching average counter.
     */
    static ObjectID AVG_EVENT_ENQUEUED_TIME_BASE = null;
    public static ObjectID AVG_EVENT_PROC_TIME = null;
    static ObjectID AVG_EVENT_PROC_TIME_BASE = null;
    public static ObjectID PROC_THREAD_COUNT = null;
    public static ObjectID PROC_THREADS_BLOCKED = null; 
    public static ObjectID JVM_HEAP_USAGE = null;
    public static ObjectID JVM_HEAP_FREEMEMORY = null;
    public static ObjectID JVM_HEAP_TOTALMEMORY = null;
    public static ObjectID JVM_HEAP_MAXMEMORY = null;
    /**
     * SUPPORT_EVENTS_PER_SEC is the only ID in this group that initialize defines as
     * PERF_COUNTER_COUNTER; the others are raw counts or averages.
     */
    public static ObjectID SUPPORT_EVENTS_PER_SEC = null;
    public static ObjectID AVG_SUPPORT_EVENT_LOGGING_DURATION = null;
    static ObjectID AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE = null;
    
    /**
     * Object ID for the second group, whose ten counters are all defined at PERF_DETAIL_NOVICE.
     */
    public static ObjectID TERMDRIVER_TERMDRIVER = null;
    public static ObjectID REMOTE_ARRIVAL_RATE = null;
    public static ObjectID REMOTE_DISPATCH_RATE = null;
    public static ObjectID TRANMGR_SRC_ARRIVAL_RATE = null;
    public static ObjectID TRANMGR_SRC_DISPATCH_RATE = null;
    public static ObjectID TIMER_COUNT = null;
    public static ObjectID AVG_DRIVER_CALL_TIME = null;
    /**
     * The only base ID in this group, paired with AVG_DRIVER_CALL_TIME.
     */
    static ObjectID AVG_DRIVER_CALL_TIME_BASE = null;
    public static ObjectID ACTIVE_CONNS = null;
    public static ObjectID MAX_ALLOWED_CONNS = null;
    public static ObjectID CONNECT_RATE = null;
    public static ObjectID DISCONNECT_RATE = null;
    
    /**
     * Object ID for a group of three counters, one of which is an average paired with
     * CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME_BASE.
     */
    public static ObjectID TERMDRIVER_CRYPTO = null;
    public static ObjectID CRYPTO_OPERATIONS_PER_SECOND = null;
    public static ObjectID CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME = null;
    static ObjectID CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME_BASE = null;
    public static ObjectID CRYPTO_TIMEOUTS_PER_SECOND = null;

    /**
     * Object ID for the profiler group; this object and its five counters are the first in
     * initialize to use PERF_DETAIL_EXPERT instead of novice.
     */
    public static ObjectID TERMDRIVER_PROFILER = null;
    public static ObjectID AVG_METHOD_CALL_DURATION = null;
    static ObjectID AVG_METHOD_CALL_DURATION_BASE = null;
    public static ObjectID TOTAL_METHOD_CALL_DURATION = null;
    public static ObjectID METHOD_CALLS_PER_SEC = null;
    public static ObjectID TOTAL_METHOD_CALLS = null;
    public static ObjectID ACTIVE_METHOD_CALLS = null;
    
    /**
     * Object ID for the largest group, fourteen expert-level counters: two in-flight counts, four
     * per-second rates, four response-time averages and four queue sizes.
     */
    public static ObjectID TERMDRIVER_ACTIVE_LINK = null;
    public static ObjectID ACTIVE_LINK_OL_MESSAGES_IN_FLIGHT = null;
    public static ObjectID ACTIVE_LINK_SAF_MESSAGES_IN_FLIGHT = null;
    public static ObjectID ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC = null;
    public static ObjectID ACTIVE_LINK_OL_MESSAGES_RECV_PER_SEC = null;
    public static ObjectID ACTIVE_LINK_SAF_MESSAGES_SENT_PER_SEC = null;
    public static ObjectID ACTIVE_LINK_SAF_MESSAGES_RECV_PER_SEC = null;
    public static ObjectID ACTIVE_LINK_OL_TX_RSP_TIME = null;
    /**
     * Each of the four response-time IDs has its own base, declared directly after it and passed
     * with it in a single six-argument getCounterDefn call.
     */
    static ObjectID ACTIVE_LINK_OL_TX_RSP_TIME_BASE = null;
    public static ObjectID ACTIVE_LINK_OL_RX_RSP_TIME = null;
    static ObjectID ACTIVE_LINK_OL_RX_RSP_TIME_BASE = null;
    public static ObjectID ACTIVE_LINK_SAF_TX_RSP_TIME = null;
    static ObjectID ACTIVE_LINK_SAF_TX_RSP_TIME_BASE = null;
    public static ObjectID ACTIVE_LINK_SAF_RX_RSP_TIME = null;
    static ObjectID ACTIVE_LINK_SAF_RX_RSP_TIME_BASE = null;
    public static ObjectID ACTIVE_LINK_INCOMING_SAF_QUEUE_SIZE = null;
    public static ObjectID ACTIVE_LINK_OUTGOING_SAF_QUEUE_SIZE = null;
    public static ObjectID ACTIVE_LINK_INCOMING_STATE_QUEUE_SIZE = null;
    public static ObjectID ACTIVE_LINK_OUTGOING_STATE_QUEUE_SIZE = null;
    
    /**
     * Object ID with a single counter, COLLECTION_SIZE, which is also the counter that initialize
     * passes to getObjectDefn for this object.
     */
    public static ObjectID TERMDRIVER_COLLECTIONS = null;
    public static ObjectID COLLECTION_SIZE = null;
    
    /**
     * Object ID for the JDBC group of twelve counters; unlike the three expert groups before it,
     * it returns to PERF_DETAIL_NOVICE.
     */
    public static ObjectID TERMDRIVER_JDBC = null;
    public static ObjectID JDBC_POOL_INITIAL_SIZE = null;
    public static ObjectID JDBC_POOL_MINIMUM_SIZE = null;
    public static ObjectID JDBC_POOL_MAXIMUM_SIZE = null;
    public static ObjectID JDBC_POOL_MAXIMUM_IDLE_TIME = null;
    public static ObjectID JDBC_POOL_CURRENT_SIZE = null;
    public static ObjectID JDBC_ACTIVE_CONNECTIONS = null;
    public static ObjectID JDBC_IDLE_CONNECTIONS = null;
    public static ObjectID JDBC_CONNECTION_EXPIRATIONS_PER_SEC = null;
    public static ObjectID JDBC_CONNECTION_REQUESTS_PER_SEC = null;
    public static ObjectID JDBC_CONNECTION_COMMITS_PER_SEC = null;
    public static ObjectID JDBC_CONNECTION_ROLLBACKS_PER_SEC = null;
    public static ObjectID JDBC_AVERAGE_CALL_DURATION = null;
    /**
     * Last of the eleven base IDs; each _BASE field is looked up in initialize directly after the
     * average it pairs with.
     */
    static ObjectID JDBC_AVERAGE_CALL_DURATION_BASE = null;
      
    /**
     * Initialises object/counter definitions. 
     *
     * @param  map  Performance data map. 
     */
    protected void initialize(PerfMap map, ObjectIDFactory oid_factory) 
    {
        /* Get object IDs for counters/objects */
        TERMDRIVER_INTERNAL = oid_factory.getObjectIDInstance("TERMDRIVER_INTERNAL");
        // Each string passed to getObjectIDInstance repeats its field name exactly, and the
        // compiler does not check that match, so a renamed field needs its string changed by hand.
        // All IDs are looked up before any getObjectDefn or getCounterDefn call, because those
        // calls take these fields as arguments and would otherwise receive null.
        PROC_QUEUE_LENGTH = oid_factory.getObjectIDInstance("PROC_QUEUE_LENGTH");
        AVG_EVENT_ENQUEUED_TIME = oid_factory.getObjectIDInstance("AVG_EVENT_ENQUEUED_TIME");
        // Base IDs are looked up like any other, right after the average they pair with, even
        // though only the paired definition calls below use them.
        AVG_EVENT_ENQUEUED_TIME_BASE = oid_factory.getObjectIDInstance("AVG_EVENT_ENQUEUED_TIME_BASE");
        AVG_EVENT_PROC_TIME = oid_factory.getObjectIDInstance("AVG_EVENT_PROC_TIME");
        AVG_EVENT_PROC_TIME_BASE = oid_factory.getObjectIDInstance("AVG_EVENT_PROC_TIME_BASE");
        PROC_THREAD_COUNT = oid_factory.getObjectIDInstance("PROC_THREAD_COUNT");
        PROC_THREADS_BLOCKED = oid_factory.getObjectIDInstance("PROC_THREADS_BLOCKED"); 
        JVM_HEAP_USAGE = oid_factory.getObjectIDInstance("JVM_HEAP_USAGE");
        JVM_HEAP_FREEMEMORY = oid_factory.getObjectIDInstance("JVM_HEAP_FREEMEMORY");
        JVM_HEAP_TOTALMEMORY = oid_factory.getObjectIDInstance("JVM_HEAP_TOTALMEMORY");
        JVM_HEAP_MAXMEMORY = oid_factory.getObjectIDInstance("JVM_HEAP_MAXMEMORY");
        SUPPORT_EVENTS_PER_SEC = oid_factory.getObjectIDInstance("SUPPORT_EVENTS_PER_SEC");
        AVG_SUPPORT_EVENT_LOGGING_DURATION = oid_factory.getObjectIDInstance("AVG_SUPPORT_EVENT_LOGGING_DURATION");
        AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE = oid_factory.getObjectIDInstance("AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE");
        
        // Lookups follow the same group order as the field declarations, and each group starts
        // with its object ID.
        TERMDRIVER_TERMDRIVER = oid_factory.getObjectIDInstance("TERMDRIVER_TERMDRIVER");
        REMOTE_ARRIVAL_RATE = oid_factory.getObjectIDInstance("REMOTE_ARRIVAL_RATE");
        REMOTE_DISPATCH_RATE = oid_factory.getObjectIDInstance("REMOTE_DISPATCH_RATE");
        TRANMGR_SRC_ARRIVAL_RATE = oid_factory.getObjectIDInstance("TRANMGR_SRC_ARRIVAL_RATE");
        TRANMGR_SRC_DISPATCH_RATE = oid_factory.getObjectIDInstance("TRANMGR_SRC_DISPATCH_RATE");
        TIMER_COUNT = oid_factory.getObjectIDInstance("TIMER_COUNT");
        AVG_DRIVER_CALL_TIME = oid_factory.getObjectIDInstance("AVG_DRIVER_CALL_TIME");
        AVG_DRIVER_CALL_TIME_BASE = oid_factory.getObjectIDInstance("AVG_DRIVER_CALL_TIME_BASE");
        ACTIVE_CONNS = oid_factory.getObjectIDInstance("ACTIVE_CONNS");
        MAX_ALLOWED_CONNS = oid_factory.getObjectIDInstance("MAX_ALLOWED_CONNS");
        CONNECT_RATE = oid_factory.getObjectIDInstance("CONNECT_RATE");
        DISCONNECT_RATE = oid_factory.getObjectIDInstance("DISCONNECT_RATE");
        
        TERMDRIVER_CRYPTO = oid_factory.getObjectIDInstance("TERMDRIVER_CRYPTO");
        CRYPTO_OPERATIONS_PER_SECOND = oid_factory.getObjectIDInstance("CRYPTO_OPERATIONS_PER_SECOND");
        CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME = oid_factory.getObjectIDInstance("CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME");
        CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME_BASE = oid_factory.getObjectIDInstance("CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME_BASE");
        CRYPTO_TIMEOUTS_PER_SECOND = oid_factory.getObjectIDInstance("CRYPTO_TIMEOUTS_PER_SECOND");
        
        TERMDRIVER_PROFILER = oid_factory.getObjectIDInstance("TERMDRIVER_PROFILER");
        AVG_METHOD_CALL_DURATION = oid_factory.getObjectIDInstance("AVG_METHOD_CALL_DURATION");
        AVG_METHOD_CALL_DURATION_BASE = oid_factory.getObjectIDInstance("AVG_METHOD_CALL_DURATION_BASE");
        TOTAL_METHOD_CALL_DURATION = oid_factory.getObjectIDInstance("TOTAL_METHOD_CALL_DURATION");
        METHOD_CALLS_PER_SEC = oid_factory.getObjectIDInstance("METHOD_CALLS_PER_SEC");
        TOTAL_METHOD_CALLS = oid_factory.getObjectIDInstance("TOTAL_METHOD_CALLS");
        ACTIVE_METHOD_CALLS = oid_factory.getObjectIDInstance("ACTIVE_METHOD_CALLS");
        
        // The ACTIVE_LINK lookups follow the field order exactly, with each response-time base
        // directly after its average.
        TERMDRIVER_ACTIVE_LINK = oid_factory.getObjectIDInstance("TERMDRIVER_ACTIVE_LINK");
        ACTIVE_LINK_OL_MESSAGES_IN_FLIGHT = oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_MESSAGES_IN_FLIGHT");
        ACTIVE_LINK_SAF_MESSAGES_IN_FLIGHT = oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_MESSAGES_IN_FLIGHT");
        ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC = oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC");
        ACTIVE_LINK_OL_MESSAGES_RECV_PER_SEC = oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_MESSAGES_RECV_PER_SEC");
        ACTIVE_LINK_SAF_MESSAGES_SENT_PER_SEC = oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_MESSAGES_SENT_PER_SEC");
        ACTIVE_LINK_SAF_MESSAGES_RECV_PER_SEC = oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_MESSAGES_RECV_PER_SEC");
        ACTIVE_LINK_OL_TX_RSP_TIME = oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_TX_RSP_TIME");
        ACTIVE_LINK_OL_TX_RSP_TIME_BASE = oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_TX_RSP_TIME_BASE");
        ACTIVE_LINK_OL_RX_RSP_TIME = oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_RX_RSP_TIME");
        ACTIVE_LINK_OL_RX_RSP_TIME_BASE = oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_RX_RSP_TIME_BASE");
        ACTIVE_LINK_SAF_TX_RSP_TIME = oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_TX_RSP_TIME");
        ACTIVE_LINK_SAF_TX_RSP_TIME_BASE = oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_TX_RSP_TIME_BASE");
        ACTIVE_LINK_SAF_RX_RSP_TIME = oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_RX_RSP_TIME");
        ACTIVE_LINK_SAF_RX_RSP_TIME_BASE = oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_RX_RSP_TIME_BASE");
        ACTIVE_LINK_INCOMING_SAF_QUEUE_SIZE = oid_factory.getObjectIDInstance("ACTIVE_LINK_INCOMING_SAF_QUEUE_SIZE");
        ACTIVE_LINK_OUTGOING_SAF_QUEUE_SIZE = oid_factory.getObjectIDInstance("ACTIVE_LINK_OUTGOING_SAF_QUEUE_SIZE");
        ACTIVE_LINK_INCOMING_STATE_QUEUE_SIZE = oid_factory.getObjectIDInstance("ACTIVE_LINK_INCOMING_STATE_QUEUE_SIZE");
        ACTIVE_LINK_OUTGOING_STATE_QUEUE_SIZE = oid_factory.getObjectIDInstance("ACTIVE_LINK_OUTGOING_STATE_QUEUE_SIZE");
        
        TERMDRIVER_COLLECTIONS = oid_factory.getObjectIDInstance("TERMDRIVER_COLLECTIONS");
        COLLECTION_SIZE = oid_factory.getObjectIDInstance("COLLECTION_SIZE");
        
        // The JDBC IDs are looked up last, in the same order as the JDBC object is defined last
        // below.
        TERMDRIVER_JDBC = oid_factory.getObjectIDInstance("TERMDRIVER_JDBC");
        JDBC_POOL_INITIAL_SIZE = oid_factory.getObjectIDInstance("JDBC_POOL_INITIAL_SIZE");
        JDBC_POOL_MINIMUM_SIZE = oid_factory.getObjectIDInstance("JDBC_POOL_MINIMUM_SIZE");
        JDBC_POOL_MAXIMUM_SIZE = oid_factory.getObjectIDInstance("JDBC_POOL_MAXIMUM_SIZE");
        JDBC_POOL_MAXIMUM_IDLE_TIME = oid_factory.getObjectIDInstance("JDBC_POOL_MAXIMUM_IDLE_TIME");
        JDBC_POOL_CURRENT_SIZE = oid_factory.getObjectIDInstance("JDBC_POOL_CURRENT_SIZE");
        JDBC_ACTIVE_CONNECTIONS = oid_factory.getObjectIDInstance("JDBC_ACTIVE_CONNECTIONS");
        JDBC_IDLE_CONNECTIONS = oid_factory.getObjectIDInstance("JDBC_IDLE_CONNECTIONS");
        JDBC_CONNECTION_EXPIRATIONS_PER_SEC = oid_factory.getObjectIDInstance("JDBC_CONNECTION_EXPIRATIONS_PER_SEC");
        JDBC_CONNECTION_REQUESTS_PER_SEC = oid_factory.getObjectIDInstance("JDBC_CONNECTION_REQUESTS_PER_SEC");
        JDBC_CONNECTION_COMMITS_PER_SEC = oid_factory.getObjectIDInstance("JDBC_CONNECTION_COMMITS_PER_SEC");
        JDBC_CONNECTION_ROLLBACKS_PER_SEC = oid_factory.getObjectIDInstance("JDBC_CONNECTION_ROLLBACKS_PER_SEC");
        JDBC_AVERAGE_CALL_DURATION = oid_factory.getObjectIDInstance("JDBC_AVERAGE_CALL_DURATION");
        // After this lookup, every field holds whatever the factory returned for its name, and the
        // definition phase below can run.
        JDBC_AVERAGE_CALL_DURATION_BASE = oid_factory.getObjectIDInstance("JDBC_AVERAGE_CALL_DURATION_BASE");
        
        //-----------------------------------------------------------------------
        // TERMDRIVER_INTERNAL                                                   
        //-----------------------------------------------------------------------
        /* Define object */
        ObjectDefn termdriver_internal = 
            map.getObjectDefn(TERMDRIVER_INTERNAL, DetailLevel.PERF_DETAIL_NOVICE, PROC_QUEUE_LENGTH, false);

        /* Define counters */
        termdriver_internal.getCounterDefn
                (
                    PROC_QUEUE_LENGTH, 
                    0, 
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );
        
        // Averages use the six-argument form: the counter's own ID with PERF_SAMPLE_FRACTION, then
        // its base ID with PERF_AVERAGE_BASE, so the pair is defined in one call and the base
        // never appears as a standalone counter. Every getCounterDefn call in this method passes 0
        // as its second argument.
        termdriver_internal.getCounterDefn
                (
                    AVG_EVENT_ENQUEUED_TIME, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_SAMPLE_FRACTION, 
                    AVG_EVENT_ENQUEUED_TIME_BASE, 
                    CounterType.PERF_AVERAGE_BASE
                );

        // Enqueue time and processing time are two separate averages, each tied to its own base ID
        // rather than sharing one.
        termdriver_internal.getCounterDefn
                (
                    AVG_EVENT_PROC_TIME, 
                    0, 
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_SAMPLE_FRACTION, 
                    AVG_EVENT_PROC_TIME_BASE, 
                    CounterType.PERF_AVERAGE_BASE
                );

        // Thread count and blocked-thread count are both defined as raw counts with identical
        // arguments apart from the ID.
        termdriver_internal.getCounterDefn
                (
                    PROC_THREAD_COUNT, 
                    0, 
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );
 
        termdriver_internal.getCounterDefn
                (
                    PROC_THREADS_BLOCKED, 
                    0, 
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );
        
        // The four JVM heap counters are consecutive raw counts that differ only in their ID;
        // another heap figure would follow the same four-argument form.
        termdriver_internal.getCounterDefn
                (
                    JVM_HEAP_USAGE, 
                    0, 
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );
        
        termdriver_internal.getCounterDefn
                (
                    JVM_HEAP_FREEMEMORY, 
                    0, 
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );
        
        termdriver_internal.getCounterDefn
                (
                    JVM_HEAP_TOTALMEMORY, 
                    0, 
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );

        termdriver_internal.getCounterDefn
                (
                    JVM_HEAP_MAXMEMORY, 
                    0, 
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );

        // Across all seven objects, every ID whose name ends in _RATE, _PER_SEC or _PER_SECOND is
        // defined as PERF_COUNTER_COUNTER, and no other ID uses that type.
        termdriver_internal.getCounterDefn
                (
                    SUPPORT_EVENTS_PER_SEC, 
                    0, 
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_COUNTER
                );
        
        // Last of the eleven TERMDRIVER_INTERNAL counters; all of them use PERF_DETAIL_NOVICE, the
        // same level passed for the object itself.
        termdriver_internal.getCounterDefn
                (
                    AVG_SUPPORT_EVENT_LOGGING_DURATION, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_SAMPLE_FRACTION, 
                    AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE, 
                    CounterType.PERF_AVERAGE_BASE
                );
        
        //-----------------------------------------------------------------------
        // TERMDRIVER_TERMDRIVER                                                 
        //-----------------------------------------------------------------------
        /* Define object */
        ObjectDefn termdriver_termdriver = 
            map.getObjectDefn(TERMDRIVER_TERMDRIVER, DetailLevel.PERF_DETAIL_NOVICE, TIMER_COUNT, true);
        
        /* Define counters */
        termdriver_termdriver.getCounterDefn
                (
                    REMOTE_ARRIVAL_RATE, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_COUNTER
                );
        
        // Arrival and dispatch are separate counters for both remote and transaction-manager
        // sources, so the four rate counters here form two arrival/dispatch pairs.
        termdriver_termdriver.getCounterDefn
                (
                    REMOTE_DISPATCH_RATE, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_COUNTER
                );
        
        termdriver_termdriver.getCounterDefn
                (
                    TRANMGR_SRC_ARRIVAL_RATE, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_COUNTER
                );               
        
        termdriver_termdriver.getCounterDefn
                (
                    TRANMGR_SRC_DISPATCH_RATE, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_COUNTER
                );
        
        // TIMER_COUNT is the ID passed as the third argument to getObjectDefn for
        // TERMDRIVER_TERMDRIVER. In every object that argument names one of the object's own
        // non-base counters, though not always the first one defined.
        termdriver_termdriver.getCounterDefn
                (
                    TIMER_COUNT, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );
        
        // The only average in TERMDRIVER_TERMDRIVER, paired with AVG_DRIVER_CALL_TIME_BASE in the
        // same call.
        termdriver_termdriver.getCounterDefn
                (
                    AVG_DRIVER_CALL_TIME, 
                    0, 
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_SAMPLE_FRACTION, 
                    AVG_DRIVER_CALL_TIME_BASE, 
                    CounterType.PERF_AVERAGE_BASE
                );
        
        // ACTIVE_CONNS and MAX_ALLOWED_CONNS are both raw counts, defined side by side.
        termdriver_termdriver.getCounterDefn
                (
                    ACTIVE_CONNS, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );    
        
        termdriver_termdriver.getCounterDefn
                (
                    MAX_ALLOWED_CONNS, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );   
        
        termdriver_termdriver.getCounterDefn
                (
                    CONNECT_RATE, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_COUNTER
                );           
        
        termdriver_termdriver.getCounterDefn
                (
                    DISCONNECT_RATE, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_COUNTER
                );  
        
        //-----------------------------------------------------------------------
        // TERMDRIVER_CRYPTO                                                 
        //-----------------------------------------------------------------------
        /* Define object */
        ObjectDefn termdriver_crypto = 
            map.getObjectDefn(TERMDRIVER_CRYPTO, DetailLevel.PERF_DETAIL_NOVICE, CRYPTO_OPERATIONS_PER_SECOND, true);

        /* Define counters */
        termdriver_crypto.getCounterDefn
                (
                    CRYPTO_OPERATIONS_PER_SECOND, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_COUNTER
                );
        
        // The sole average in the crypto object, sitting between its two rate counters.
        termdriver_crypto.getCounterDefn
                (
                    CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_SAMPLE_FRACTION, 
                    CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME_BASE, 
                    CounterType.PERF_AVERAGE_BASE
                );
        
        termdriver_crypto.getCounterDefn
                (
                    CRYPTO_TIMEOUTS_PER_SECOND, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_COUNTER
                );        
        
        //-----------------------------------------------------------------------
        // TERMDRIVER_PROFILER                                                 
        //-----------------------------------------------------------------------
        /* Define object */
        ObjectDefn termdriver_profiler =
            map.getObjectDefn(TERMDRIVER_PROFILER, DetailLevel.PERF_DETAIL_EXPERT, AVG_METHOD_CALL_DURATION, true);

        /* Define counters */
        termdriver_profiler.getCounterDefn
                (
                    AVG_METHOD_CALL_DURATION, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_SAMPLE_FRACTION, 
                    AVG_METHOD_CALL_DURATION_BASE, 
                    CounterType.PERF_AVERAGE_BASE
                );
        
        // Unlike AVG_METHOD_CALL_DURATION just above it, this duration counter takes the
        // four-argument form with no base ID.
        termdriver_profiler.getCounterDefn
                (
                    TOTAL_METHOD_CALL_DURATION, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );
        
        // METHOD_CALLS_PER_SEC and TOTAL_METHOD_CALLS are defined with different types: a
        // PERF_COUNTER_COUNTER and a raw count.
        termdriver_profiler.getCounterDefn
                (
                    METHOD_CALLS_PER_SEC, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_COUNTER_COUNTER
                );  
        
        termdriver_profiler.getCounterDefn
                (
                    TOTAL_METHOD_CALLS, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                ); 
        
        // Last profiler counter; all five use PERF_DETAIL_EXPERT, the same level as the object.
        termdriver_profiler.getCounterDefn
                (
                    ACTIVE_METHOD_CALLS, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );         
        
        //-----------------------------------------------------------------------
        // TERMDRIVER_ACTIVE_LINK                                                   
        //-----------------------------------------------------------------------
        /* Define object */
        ObjectDefn termdriver_active_link = 
                map.getObjectDefn(TERMDRIVER_ACTIVE_LINK, DetailLevel.PERF_DETAIL_EXPERT, ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC, true);

        /* Define counters */
        termdriver_active_link.getCounterDefn
                (
                    ACTIVE_LINK_OL_MESSAGES_IN_FLIGHT, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );
        
        // OL and SAF counters are defined in parallel throughout this object, with each OL
        // definition followed by its SAF counterpart of the same type.
        termdriver_active_link.getCounterDefn
                (
                    ACTIVE_LINK_SAF_MESSAGES_IN_FLIGHT, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );

        // ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC is the ID this object passes to getObjectDefn,
        // although it is the third counter defined here.
        termdriver_active_link.getCounterDefn
                (
                    ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_COUNTER_COUNTER
                );
        
        termdriver_active_link.getCounterDefn
                (
                    ACTIVE_LINK_OL_MESSAGES_RECV_PER_SEC, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_COUNTER_COUNTER
                );
        
        termdriver_active_link.getCounterDefn
                (
                    ACTIVE_LINK_SAF_MESSAGES_SENT_PER_SEC, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_COUNTER_COUNTER
                );
        
        termdriver_active_link.getCounterDefn
                (
                    ACTIVE_LINK_SAF_MESSAGES_RECV_PER_SEC, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_COUNTER_COUNTER
                );  
        
        // Each of the four response-time averages names a distinct _BASE ID, so no two averages in
        // this object share a base.
        termdriver_active_link.getCounterDefn
                (
                    ACTIVE_LINK_OL_TX_RSP_TIME, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_SAMPLE_FRACTION,
                    ACTIVE_LINK_OL_TX_RSP_TIME_BASE,
                    CounterType.PERF_AVERAGE_BASE 
                );        
        
        termdriver_active_link.getCounterDefn
                (
                    ACTIVE_LINK_OL_RX_RSP_TIME, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_SAMPLE_FRACTION,
                    ACTIVE_LINK_OL_RX_RSP_TIME_BASE,
                    CounterType.PERF_AVERAGE_BASE 
                ); 
        
        termdriver_active_link.getCounterDefn
                (
                    ACTIVE_LINK_SAF_TX_RSP_TIME, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_SAMPLE_FRACTION,
                    ACTIVE_LINK_SAF_TX_RSP_TIME_BASE,
                    CounterType.PERF_AVERAGE_BASE 
                ); 
        
        termdriver_active_link.getCounterDefn
                (
                    ACTIVE_LINK_SAF_RX_RSP_TIME, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_SAMPLE_FRACTION,
                    ACTIVE_LINK_SAF_RX_RSP_TIME_BASE,
                    CounterType.PERF_AVERAGE_BASE 
                ); 
        
        // The four queue sizes are raw counts, split into incoming and outgoing for both SAF and
        // state queues.
        termdriver_active_link.getCounterDefn
                (
                    ACTIVE_LINK_INCOMING_SAF_QUEUE_SIZE, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                ); 
        
        termdriver_active_link.getCounterDefn
                (
                    ACTIVE_LINK_OUTGOING_SAF_QUEUE_SIZE, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                ); 
        
        termdriver_active_link.getCounterDefn
                (
                    ACTIVE_LINK_INCOMING_STATE_QUEUE_SIZE, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                ); 
        
        // Last of the fourteen ACTIVE_LINK counters, all at PERF_DETAIL_EXPERT.
        termdriver_active_link.getCounterDefn
                (
                    ACTIVE_LINK_OUTGOING_STATE_QUEUE_SIZE, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                ); 
        
        //-----------------------------------------------------------------------
        // TERMDRIVER_COLLECTIONS                                                   
        //-----------------------------------------------------------------------
        /* Define object */
        ObjectDefn termdriver_collections = 
                map.getObjectDefn(TERMDRIVER_COLLECTIONS, DetailLevel.PERF_DETAIL_EXPERT, COLLECTION_SIZE, true);

        /* Define counters */
        termdriver_collections.getCounterDefn
                (
                    COLLECTION_SIZE, 
                    0,
                    DetailLevel.PERF_DETAIL_EXPERT, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );
        
        //-----------------------------------------------------------------------
        // TERMDRIVER_JDBC                                                   
        //-----------------------------------------------------------------------
        /* Define object */
        ObjectDefn termdriver_jdbc = 
            map.getObjectDefn(TERMDRIVER_JDBC, DetailLevel.PERF_DETAIL_NOVICE, JDBC_AVERAGE_CALL_DURATION, true);

        /* Define counters */
        termdriver_jdbc.getCounterDefn
                (
                    JDBC_POOL_INITIAL_SIZE, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );
        
        // Pool sizing values (initial, minimum, maximum and maximum idle time) are defined as raw
        // counts, ahead of the live pool counts that follow.
        termdriver_jdbc.getCounterDefn
                (
                    JDBC_POOL_MINIMUM_SIZE, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );
        
        termdriver_jdbc.getCounterDefn
                (
                    JDBC_POOL_MAXIMUM_SIZE, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );
        
        termdriver_jdbc.getCounterDefn
                (
                    JDBC_POOL_MAXIMUM_IDLE_TIME, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );
        
        // Current pool size and the active and idle connection counts are raw counts as well.
        termdriver_jdbc.getCounterDefn
                (
                    JDBC_POOL_CURRENT_SIZE, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );
        
        termdriver_jdbc.getCounterDefn
                (
                    JDBC_ACTIVE_CONNECTIONS, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );   
        
        termdriver_jdbc.getCounterDefn
                (
                    JDBC_IDLE_CONNECTIONS, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_RAWCOUNT
                );        
        
        // The four per-second JDBC counters use PERF_COUNTER_COUNTER, in line with the naming rule
        // noted at SUPPORT_EVENTS_PER_SEC.
        termdriver_jdbc.getCounterDefn
                (
                    JDBC_CONNECTION_EXPIRATIONS_PER_SEC, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_COUNTER
                );
        
        termdriver_jdbc.getCounterDefn
                (
                    JDBC_CONNECTION_REQUESTS_PER_SEC, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_COUNTER
                );
        
        termdriver_jdbc.getCounterDefn
                (
                    JDBC_CONNECTION_COMMITS_PER_SEC, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_COUNTER
                );
        
        termdriver_jdbc.getCounterDefn
                (
                    JDBC_CONNECTION_ROLLBACKS_PER_SEC, 
                    0,
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_COUNTER_COUNTER
                );
        
        // This object's only average is also the ID passed to getObjectDefn for TERMDRIVER_JDBC,
        // even though it is the last of the twelve counters defined.
        termdriver_jdbc.getCounterDefn
                (
                    JDBC_AVERAGE_CALL_DURATION, 
                    0, 
                    DetailLevel.PERF_DETAIL_NOVICE, 
                    CounterType.PERF_SAMPLE_FRACTION, 
                    JDBC_AVERAGE_CALL_DURATION_BASE, 
                    CounterType.PERF_AVERAGE_BASE
                );
    }
    
    /**
     * Gets a PerfObject by ID. 
     *
     * @param  object_id  Object identifier. 
     *
     * @return PerfObject instance.
     */     
    public static PerfObject getObject(ObjectID object_id) 
    { 
        // Goes through getInstance, so the first call to getObject creates and registers the
        // definitions before the ID is looked up; the lookup itself is inherited from APerfDefns.
        return getInstance().getObjectByID(object_id);
    }
    
    /**
     * Registers definitions. 
     */     
    public static void register() { getInstance().registerDefinitions(); }
    
    /**
     * Gets singleton instance. 
     *
     * @return Singleton instance. 
     */     
    public static synchronized APerfDefns getInstance() 
    {
        // Checked while holding the class monitor, so threads racing here produce one instance and
        // one registerDefinitions call from this path.
        if (instance == null)
        {
            /* Calls constructor which sets instance reference */
            new PosEntityProcessorPerfDefns();
            // The value of the new expression is discarded, so registration goes through the
            // static field that the constructor has just set.
            instance.registerDefinitions();            
        }
        
        // Returned as the APerfDefns supertype, so callers that need members of this subclass must
        // cast.
        return instance;
    }    
}
