/*
 * Registers English display names and explanatory texts for the Scheduler's own performance
 * counters, so the base class can serve them under the English language code. A static initializer
 * runs once when the class is first loaded and fills one shared Hashtable. Each entry maps a
 * PerfDefns key to a LanguageResource holding the language code, a short counter name and a longer
 * description. Every constructor call then hands that same code and table to ALanguageResources,
 * so all instances share one set of entries rather than building their own.
 */
package belvidor.realtime.apps.scheduler.perfmon;

import java.util.Hashtable;

import belvidor.realtime.sdk.util.perfmon.ALanguageResources;
import belvidor.realtime.sdk.util.perfmon.Language;
import belvidor.realtime.sdk.util.perfmon.LanguageResource;

/**
 * English language resource strings for non-standard Scheduler counters.
 */
public class ResourcesENGLISH extends ALanguageResources {


    /**
     * Takes no arguments because everything it passes is static; the class is fully initialized
     * before any constructor body runs, so both values are already set here.
     */
    public ResourcesENGLISH() {
        // Passes the shared table itself, not a per-instance copy, so any instance sees the same
        // entries as every other.
        super(language_code, resources);
    }


    /**
     * Looked up once, during class initialization, and reused as the first argument of every
     * LanguageResource built below, so every entry carries the same code the constructor reports.
     */
    private static final String language_code = Language.getLanguageCode("ENGLISH");
    /**
     * Raw Hashtable keyed by PerfDefns constants; it must be declared before the static block
     * because static initializers run in text order, and the block would otherwise fill a table
     * that does not exist yet. A repeated key in put replaces the earlier value, so each counter
     * has at most one English entry.
     */
    private static Hashtable resources = new Hashtable();


    static {
        // Every put follows the same pattern of key, then language code, then short counter name,
        // then the longer description shown alongside it.
        resources.put(PerfDefns.ACTIVE_METHOD_CALLS,
                new LanguageResource(language_code,
                        "Active calls",
                        "The number of currently active calls to this method."
                ));


        // Entries for average values come in pairs, each followed by a matching _BASE key whose
        // description is only the text "base value"; adding a new average counter here means
        // adding its _BASE partner as well.
        resources.put(PerfDefns.AVG_EVENT_ENQUEUED_TIME,
                new LanguageResource(language_code,
                        "Average event queued time",
                        "The average time an event spent queued on the central processing queue during the last sample period."
                ));


        // Partner of the average queued-time entry above, keyed by the _BASE constant of the same
        // name.
        resources.put(PerfDefns.AVG_EVENT_ENQUEUED_TIME_BASE,
                new LanguageResource(language_code,
                        "Average event enqueued time base",
                        "base value"
                ));


        resources.put(PerfDefns.AVG_EVENT_PROC_TIME,
                new LanguageResource(language_code,
                        "Average event processing time",
                        "The average time taken to process an event during the last sample period."
                ));


        resources.put(PerfDefns.AVG_EVENT_PROC_TIME_BASE,
                new LanguageResource(language_code,
                        "Average event processing time base",
                        "base value"
                ));


        resources.put(PerfDefns.AVG_METHOD_CALL_DURATION,
                new LanguageResource(language_code,
                        "Average call duration",
                        "The average duration of a call to this method during the last sample period."
                ));


        resources.put(PerfDefns.AVG_METHOD_CALL_DURATION_BASE,
                new LanguageResource(language_code,
                        "Average call duration base",
                        "base value"
                ));


        // Unlike the other average texts, this description states its unit, milliseconds, and
        // covers both recording an event and closing related support events.
        resources.put(PerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION,
                new LanguageResource(language_code,
                        "Average support event duration",
                        "The average duration (in milliseconds) of recording an event to the Support Framework and/or closing related support events."
                ));


        resources.put(PerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE,
                new LanguageResource(language_code,
                        "Average support event duration base",
                        "base value"
                ));


        // The description warns readers that some collection sizes may lag by up to a minute, so a
        // stale-looking value is expected rather than a fault.
        resources.put(PerfDefns.COLLECTION_SIZE,
                new LanguageResource(language_code,
                        "Collection size",
                        "The number of elements in each collection.  Some of these counters may be updated at intervals as long as a minute."
                ));


        // JDBC entries begin here; the active and idle connection counts below split the pool
        // between connections in use and connections not in use.
        resources.put(PerfDefns.JDBC_ACTIVE_CONNECTIONS,
                new LanguageResource(language_code,
                        "Active connections",
                        "The number of connections in the connection pool currently being used to execute SQL statements against the underlying database."
                ));


        resources.put(PerfDefns.JDBC_AVERAGE_CALL_DURATION,
                new LanguageResource(language_code,
                        "Average call duration",
                        "The average amount of time required for a database call to complete, measured in milliseconds."
                ));


        resources.put(PerfDefns.JDBC_AVERAGE_CALL_DURATION_BASE,
                new LanguageResource(language_code,
                        "Average call duration",
                        "base value"
                ));


        // The per-second JDBC entries count commits, expirations, requests and rollbacks as rates,
        // while the pool entries further down give sizes and limits.
        resources.put(PerfDefns.JDBC_CONNECTION_COMMITS_PER_SEC,
                new LanguageResource(language_code,
                        "Connection commits/sec",
                        "The number of connections committed per second."
                ));


        resources.put(PerfDefns.JDBC_CONNECTION_EXPIRATIONS_PER_SEC,
                new LanguageResource(language_code,
                        "Connection expirations/sec",
                        "The number of connections expired from the connection pool per second."
                ));


        resources.put(PerfDefns.JDBC_CONNECTION_REQUESTS_PER_SEC,
                new LanguageResource(language_code,
                        "Connection requests/sec",
                        "The number of connections requested per second."
                ));


        resources.put(PerfDefns.JDBC_CONNECTION_ROLLBACKS_PER_SEC,
                new LanguageResource(language_code,
                        "Connection rollbacks/sec",
                        "The number of connections rolled back per second."
                ));


        resources.put(PerfDefns.JDBC_IDLE_CONNECTIONS,
                new LanguageResource(language_code,
                        "Idle connections",
                        "The number of connections in the connection pool currently not being used to execute SQL against the underlying database."
                ));


        resources.put(PerfDefns.JDBC_POOL_CURRENT_SIZE,
                new LanguageResource(language_code,
                        "Pool current size",
                        "The current size of the connection pool."
                ));


        resources.put(PerfDefns.JDBC_POOL_INITIAL_SIZE,
                new LanguageResource(language_code,
                        "Pool initial size",
                        "The initial size of the connection pool."
                ));


        // The description says an idle connection is closed and removed from the pool once it has
        // been idle longer than this maximum.
        resources.put(PerfDefns.JDBC_POOL_MAXIMUM_IDLE_TIME,
                new LanguageResource(language_code,
                        "Pool maximum idle time",
                        "The maximum amount of time that a connection is allowed to be idle before it is closed and removed from the connection pool."
                ));


        resources.put(PerfDefns.JDBC_POOL_MAXIMUM_SIZE,
                new LanguageResource(language_code,
                        "Pool maximum size",
                        "The maximum size of the connection pool."
                ));


        resources.put(PerfDefns.JDBC_POOL_MINIMUM_SIZE,
                new LanguageResource(language_code,
                        "Pool minimum size",
                        "The minimum size of the connection pool."
                ));


        resources.put(PerfDefns.JOBS_ACTIVE_COUNT,
                new LanguageResource(language_code,
                        "Active jobs",
                        "Number of running jobs."
                ));


        // The three JVM memory entries report bytes, while JVM_HEAP_USAGE below reports a
        // percentage; keep units consistent if these descriptions are edited.
        resources.put(PerfDefns.JVM_HEAP_FREEMEMORY,
                new LanguageResource(language_code,
                        "JVM free memory",
                        "The amount of free memory (in bytes) within the currently allocated heap space. When this reaches zero more memory is allocated unless the maximum heap size has been reached."
                ));


        resources.put(PerfDefns.JVM_HEAP_MAXMEMORY,
                new LanguageResource(language_code,
                        "JVM maximum heap size",
                        "The maximum amount of memory (in bytes) this process may allocate to use as heap space. If used, this reflects the value set with the -Xmx flag. Otherwise it is a JVM specific default."
                ));


        resources.put(PerfDefns.JVM_HEAP_TOTALMEMORY,
                new LanguageResource(language_code,
                        "JVM total memory",
                        "The amount of memory (in bytes) currently allocated by this process for use as heap space."
                ));


        // Percentage scale, so 100 is the point at which, by its own description, further
        // allocations fail.
        resources.put(PerfDefns.JVM_HEAP_USAGE,
                new LanguageResource(language_code,
                        "JVM heap usage",
                        "The percentage of the total available Java Virtual Machine heap space currently allocated. When this reaches 100 further memory allocations will fail."
                ));


        resources.put(PerfDefns.METHOD_CALLS_PER_SEC,
                new LanguageResource(language_code,
                        "Calls/sec",
                        "The number of calls to this method per second."
                ));


        // The PRFOBJ_ keys name counter groups rather than single counters; their display names
        // carry the "Belvidor:Scheduler" prefix and their descriptions describe the whole group.
        resources.put(PerfDefns.PRFOBJ_SCHED_COLLECTIONS,
                new LanguageResource(language_code,
                        "Belvidor:Scheduler Collections",
                        "Counters tracking collections within Scheduler."
                ));


        resources.put(PerfDefns.PRFOBJ_SCHED_DIAG,
                new LanguageResource(language_code,
                        "Belvidor:Scheduler Internal",
                        "Counters tracking internal diagnostic values for use in troubleshooting."
                ));


        resources.put(PerfDefns.PRFOBJ_SCHED_JDBC,
                new LanguageResource(language_code,
                        "Belvidor:Scheduler Database",
                        "Counters for use in profiling database operations."
                ));


        resources.put(PerfDefns.PRFOBJ_SCHED_PROFILER,
                new LanguageResource(language_code,
                        "Belvidor:Scheduler Profiling",
                        "Counters for use in profiling internal Belvidor Scheduler method calls."
                ));


        // These entries cover the central processing queue: events waiting, worker threads blocked
        // on it, and the number of worker threads assigned to it.
        resources.put(PerfDefns.PROC_QUEUE_LENGTH,
                new LanguageResource(language_code,
                        "Event queue length",
                        "The number of events waiting on the Belvidor Scheduler's central Processor Queue."
                ));


        resources.put(PerfDefns.PROC_THREADS_BLOCKED,
                new LanguageResource(language_code,
                        "Worker threads blocked",
                        "The number of worker threads blocked waiting for events on the central processing queue."
                ));


        resources.put(PerfDefns.PROC_THREAD_COUNT,
                new LanguageResource(language_code,
                        "Worker thread count",
                        "The number of worker threads assigned to process events placed on the central processing queue."
                ));


        resources.put(PerfDefns.SUPPORT_EVENTS_PER_SEC,
                new LanguageResource(language_code,
                        "Support events/sec",
                        "The number of events per second that is actually recorded to the Support Framework or at least causes other support events to be closed."
                ));


        // Running totals counted since the application started, in contrast with the
        // per-sample-period averages above.
        resources.put(PerfDefns.TOTAL_METHOD_CALLS,
                new LanguageResource(language_code,
                        "Total calls",
                        "The total number of calls to this method since the application started."
                ));


        // Last entry; the static block ends right after it, so any counter added later must be put
        // before the block closes to appear in the shared table.
        resources.put(PerfDefns.TOTAL_METHOD_CALL_DURATION,
                new LanguageResource(language_code,
                        "Total call duration",
                        "The total time spent in calls to this method since the application started."
                ));


    }  // static INIT


}
