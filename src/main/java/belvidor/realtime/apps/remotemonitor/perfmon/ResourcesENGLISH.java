/*
 * Supplies the English display names and help texts for the remote monitor's performance counters
 * and counter categories. A static block fills one shared table, keyed by PerfDefns constants,
 * with LanguageResource entries that each carry the English language code, a short display name
 * and a longer description. Every instance hands that same code and table to ALanguageResources.
 * Static initializers run in textual order, so the language code is resolved before the block
 * reads it, and both are ready before any constructor runs.
 */
package belvidor.realtime.apps.remotemonitor.perfmon;

import java.util.Hashtable;

import belvidor.realtime.sdk.util.perfmon.ALanguageResources;
import belvidor.realtime.sdk.util.perfmon.Language;
import belvidor.realtime.sdk.util.perfmon.LanguageResource;

/**
 * Instances hold no fields of their own; every instance is built from the same static language
 * code and the same static table, so an entry added or changed here shows up for all of them.
 */
public class ResourcesENGLISH extends ALanguageResources
{
    public ResourcesENGLISH()
    {
        // Class initialization finishes before the first constructor call, so by this point the
        // table already holds every entry put in the static block below.
        super(language_code, resources);
    }

    /**
     * Must stay declared above the static block: the block reads it by simple name, and Java
     * rejects such a read of a static field declared later in the class as an illegal forward
     * reference.
     */
    private static final String language_code = Language.getLanguageCode("ENGLISH");

    /**
     * A raw Hashtable keyed by PerfDefns constants. Hashtable.put throws NullPointerException on a
     * null key or value, so a null constant would abort class initialization and make the class
     * unusable.
     */
    private static Hashtable resources = new Hashtable();
    
    /**
     * Each put replaces any earlier value stored under an equal key, so if two PerfDefns constants
     * were equal the later entry would silently win and the earlier text would be lost; keep keys
     * distinct when adding counters.
     */
    static
    {
        // Each LanguageResource takes its arguments in the order language code, short display
        // name, full description. For example, ACTIVE_METHOD_CALLS gets the name "Active calls"
        // and a one-sentence description.
        resources.put(PerfDefns.ACTIVE_METHOD_CALLS, new LanguageResource(language_code, "Active calls", "The number of currently active calls to this method."));
        resources.put(PerfDefns.AVG_EVENT_ENQUEUED_TIME, new LanguageResource(language_code, "Average event queued time", "The average time an event spent queued on the central processing queue during the last sample period."));
        // Entries whose keys end in _BASE get the placeholder description "base value" rather than
        // user-facing text; each sits next to the average entry whose key has the same prefix.
        resources.put(PerfDefns.AVG_EVENT_ENQUEUED_TIME_BASE, new LanguageResource(language_code, "Average event enqueued time base", "base value"));
        resources.put(PerfDefns.AVG_EVENT_PROC_TIME, new LanguageResource(language_code, "Average event processing time", "The average time taken to process an event during the last sample period."));
        resources.put(PerfDefns.AVG_EVENT_PROC_TIME_BASE, new LanguageResource(language_code, "Average event processing time base", "base value"));
        resources.put(PerfDefns.AVG_METHOD_CALL_DURATION, new LanguageResource(language_code, "Average call duration", "The average duration of a call to this method during the last sample period."));
        resources.put(PerfDefns.AVG_METHOD_CALL_DURATION_BASE, new LanguageResource(language_code, "Average call duration base", "base value"));
        resources.put(PerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION, new LanguageResource(language_code, "Average support event duration", "The average duration (in milliseconds) of recording an event to the Support Framework and/or closing related support events."));
        resources.put(PerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE, new LanguageResource(language_code, "Average support event duration base", "base value"));
        resources.put(PerfDefns.COLLECTION_SIZE, new LanguageResource(language_code, "Collection size", "The number of elements in each collection.  Some of these counters may be updated at intervals as long as a minute."));
        resources.put(PerfDefns.JDBC_ACTIVE_CONNECTIONS, new LanguageResource(language_code, "Active connections", "The number of connections in the connection pool currently being used to execute SQL statements against the underlying database."));
        // Display names need not be unique, because the key, not the name, identifies the entry:
        // "Average call duration" is also the name under AVG_METHOD_CALL_DURATION and under
        // JDBC_AVERAGE_CALL_DURATION_BASE.
        resources.put(PerfDefns.JDBC_AVERAGE_CALL_DURATION, new LanguageResource(language_code, "Average call duration", "The average amount of time required for a database call to complete, measured in milliseconds."));
        resources.put(PerfDefns.JDBC_AVERAGE_CALL_DURATION_BASE, new LanguageResource(language_code, "Average call duration", "base value"));
        resources.put(PerfDefns.JDBC_CONNECTION_COMMITS_PER_SEC, new LanguageResource(language_code, "Connection commits/sec", "The number of connections committed per second."));
        resources.put(PerfDefns.JDBC_CONNECTION_EXPIRATIONS_PER_SEC, new LanguageResource(language_code, "Connection expirations/sec", "The number of connections expired from the connection pool per second."));
        resources.put(PerfDefns.JDBC_CONNECTION_REQUESTS_PER_SEC, new LanguageResource(language_code, "Connection requests/sec", "The number of connections requested per second."));
        resources.put(PerfDefns.JDBC_CONNECTION_ROLLBACKS_PER_SEC, new LanguageResource(language_code, "Connection rollbacks/sec", "The number of connections rolled back per second."));
        resources.put(PerfDefns.JDBC_IDLE_CONNECTIONS, new LanguageResource(language_code, "Idle connections", "The number of connections in the connection pool currently not being used to execute SQL against the underlying database."));
        resources.put(PerfDefns.JDBC_POOL_CURRENT_SIZE, new LanguageResource(language_code, "Pool current size", "The current size of the connection pool."));
        resources.put(PerfDefns.JDBC_POOL_INITIAL_SIZE, new LanguageResource(language_code, "Pool initial size", "The initial size of the connection pool."));
        resources.put(PerfDefns.JDBC_POOL_MAXIMUM_IDLE_TIME, new LanguageResource(language_code, "Pool maximum idle time", "The maximum amount of time that a connection is allowed to be idle before it is closed and removed from the connection pool."));
        resources.put(PerfDefns.JDBC_POOL_MAXIMUM_SIZE, new LanguageResource(language_code, "Pool maximum size", "The maximum size of the connection pool."));
        resources.put(PerfDefns.JDBC_POOL_MINIMUM_SIZE, new LanguageResource(language_code, "Pool minimum size", "The minimum size of the connection pool."));
        // The three entries that follow describe values in bytes, while JVM_HEAP_USAGE describes a
        // percentage that reaches 100 when the heap is full, so keep the unit wording in step with
        // what each counter reports.
        resources.put(PerfDefns.JVM_HEAP_FREEMEMORY, new LanguageResource(language_code, "JVM free memory", "The amount of free memory (in bytes) within the currently allocated heap space. When this reaches zero more memory is allocated unless the maximum heap size has been reached."));
        resources.put(PerfDefns.JVM_HEAP_MAXMEMORY, new LanguageResource(language_code, "JVM maximum heap size", "The maximum amount of memory (in bytes) this process may allocate to use as heap space. If used, this reflects the value set with the -Xmx flag. Otherwise it is a JVM specific default."));
        resources.put(PerfDefns.JVM_HEAP_TOTALMEMORY, new LanguageResource(language_code, "JVM total memory", "The amount of memory (in bytes) currently allocated by this process for use as heap space."));
        resources.put(PerfDefns.JVM_HEAP_USAGE, new LanguageResource(language_code, "JVM heap usage", "The percentage of the total available Java Virtual Machine heap space currently allocated. When this reaches 100 further memory allocations will fail."));
        resources.put(PerfDefns.METHOD_CALLS_PER_SEC, new LanguageResource(language_code, "Calls/sec", "The number of calls to this method per second."));
        // The PRFOBJ_ keys name counter categories rather than single counters, so the
        // "Belvidor:Remote Monitor ..." strings are the object names monitoring tools list.
        resources.put(PerfDefns.PRFOBJ_REMOTE_MONITOR_COLLECTIONS, new LanguageResource(language_code, "Belvidor:Remote Monitor Collections", "Counters tracking collections within Remote Monitor."));
        // Categories are filed in the same table as the single counters, so a category key must
        // not equal any counter key or the later put replaces the earlier text.
        resources.put(PerfDefns.PRFOBJ_REMOTE_MONITOR_DIAG, new LanguageResource(language_code, "Belvidor:Remote Monitor Internal", "Counters tracking internal diagnostic values for use in troubleshooting."));
        resources.put(PerfDefns.PRFOBJ_REMOTE_MONITOR_JDBC, new LanguageResource(language_code, "Belvidor:Remote Monitor Database", "Counters for use in profiling database operations."));
        resources.put(PerfDefns.PRFOBJ_REMOTE_MONITOR_PROFILER, new LanguageResource(language_code, "Belvidor:Remote Monitor Profiling", "Counters for use in profiling internal Remote Monitor method calls."));
        resources.put(PerfDefns.PRFOBJ_REMOTE_MONITOR_TRACING, new LanguageResource(language_code, "Belvidor:Remote Monitor Tracing", "Counters tracking tracing of remote applications."));
        // Changing these strings alters only the stored text; the entry is still found under its
        // PerfDefns constant, so renaming a display name never moves a counter to another key.
        resources.put(PerfDefns.PROC_QUEUE_LENGTH, new LanguageResource(language_code, "Event queue length", "The number of events waiting on Remote Monitor's central Processor Queue."));
        resources.put(PerfDefns.PROC_THREADS_BLOCKED, new LanguageResource(language_code, "Worker threads blocked", "The number of worker threads blocked waiting for events on the central processing queue."));
        resources.put(PerfDefns.PROC_THREAD_COUNT, new LanguageResource(language_code, "Worker thread count", "The number of worker threads assigned to process events placed on the central processing queue."));
        // The wording "actually recorded" separates events written to the Support Framework from
        // events only received; keep that distinction if the text is edited.
        resources.put(PerfDefns.SUPPORT_EVENTS_PER_SEC, new LanguageResource(language_code, "Support events/sec", "The number of events per second that is actually recorded to the Support Framework or at least causes other support events to be closed."));
        resources.put(PerfDefns.TOTAL_METHOD_CALLS, new LanguageResource(language_code, "Total calls", "The total number of calls to this method since the application started."));
        resources.put(PerfDefns.TOTAL_METHOD_CALL_DURATION, new LanguageResource(language_code, "Total call duration", "The total time spent in calls to this method since the application started."));
        resources.put(PerfDefns.TRACE_BYTES_RECVD_PER_SEC, new LanguageResource(language_code, "Trace bytes/sec", "The number of trace data bytes received per second from the remote application."));
        // A counter with no put in this block has no English text in this table, so each new
        // PerfDefns counter needs its own entry here.
        resources.put(PerfDefns.TRACE_EVENTS_RECVD_PER_SEC, new LanguageResource(language_code, "Trace events/sec", "The number of trace events received per second from the remote application."));
    }
}
