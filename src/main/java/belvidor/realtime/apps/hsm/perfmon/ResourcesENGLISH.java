/*
 * Builds the English display text for the performance counters. A static table maps each counter
 * or counter-group identifier from PerfDefns to a LanguageResource that holds the language code, a
 * short display name and a help sentence. The table is filled once, when the class is initialized.
 * Every instance hands that same table and code to the ALanguageResources base through its
 * constructor. Identifiers prefixed PRFOBJ_ name groups of counters, and each averaging counter
 * has a companion _BASE entry.
 */
package belvidor.realtime.apps.hsm.perfmon;

import java.util.Hashtable;

import belvidor.realtime.sdk.util.perfmon.ALanguageResources;
import belvidor.realtime.sdk.util.perfmon.Language;
import belvidor.realtime.sdk.util.perfmon.LanguageResource;

/**
 * One English resource set with no per-instance state of its own, since all of its data lives in
 * the static table passed to the superclass.
 */
public class ResourcesENGLISH extends ALanguageResources
{
   // Constructors.
   public ResourcesENGLISH ()
   {
      // Class initialization finishes before any constructor runs, so both static fields are
      // already set and the table is fully populated when they reach the base class. Every
      // instance shares the same Hashtable object.
      super (ResourcesENGLISH.language_code, ResourcesENGLISH.resources);
   }

   /**
    * Declared before the static block so that, by Java's textual initialization order, it is
    * already set when the block builds each LanguageResource. Moving it below the block would give
    * every entry a null language code.
    */
   private static final String language_code = Language.getLanguageCode ("ENGLISH");
   /**
    * Raw Hashtable keyed by the PerfDefns identifiers. Putting the same key twice keeps only the
    * later resource, so each identifier should appear once.
    */
   private static Hashtable resources = new Hashtable ();
   /**
    * Runs once, at class initialization and before any constructor; each put pairs one identifier
    * with its English name and help text.
    */
   static
   {
      // The key is the counter identifier, and the first LanguageResource argument ties the text
      // to the English code.
      resources.put (
         PerfDefns.ACTIVE_METHOD_CALLS,
         new LanguageResource
         (
            language_code,
            "Active calls",
            "The number of currently active calls to this method."
         ));

      resources.put (
         PerfDefns.AVG_EVENT_ENQUEUED_TIME,
         new LanguageResource
         (
            language_code,
            "Average event queued time",
            "The average time an event spent queued on the central processing queue during the last sample period."
         ));

      // Entries whose keys end in _BASE carry only the placeholder help text "base value". They
      // accompany the averaging counters rather than describe a figure of their own.
      resources.put (
         PerfDefns.AVG_EVENT_ENQUEUED_TIME_BASE,
         new LanguageResource
         (
            language_code,
            "Average event enqueued time base",
            "base value"
         ));

      resources.put (
         PerfDefns.AVG_EVENT_PROC_TIME,
         new LanguageResource
         (
            language_code,
            "Average event processing time",
            "The average time taken to process an event during the last sample period."
         ));

      resources.put (
         PerfDefns.AVG_EVENT_PROC_TIME_BASE,
         new LanguageResource
         (
            language_code,
            "Average event processing time base",
            "base value"
         ));

      resources.put (
         PerfDefns.AVG_METHOD_CALL_DURATION,
         new LanguageResource
         (
            language_code,
            "Average call duration",
            "The average duration of a call to this method during the last sample period."
         ));

      resources.put (
         PerfDefns.AVG_METHOD_CALL_DURATION_BASE,
         new LanguageResource
         (
            language_code,
            "Average call duration base",
            "base value"
         ));

      resources.put (
         PerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION,
         new LanguageResource
         (
            language_code,
            "Average support event duration",
            "The average duration (in milliseconds) of recording an event to the Support Framework and/or closing related support events."
         ));

      resources.put (
         PerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE,
         new LanguageResource
         (
            language_code,
            "Average support event duration base",
            "base value"
         ));

      // The help text warns that these counts may lag by up to a minute, so readers should not
      // treat them as instantaneous.
      resources.put (
         PerfDefns.COLLECTION_SIZE,
         new LanguageResource
         (
            language_code,
            "Collection size",
            "The number of elements in each collection.  Some of these counters may be updated at intervals as long as a minute."
         ));

      resources.put (
         PerfDefns.JDBC_ACTIVE_CONNECTIONS,
         new LanguageResource
         (
            language_code,
            "Active connections",
            "The number of connections in the connection pool currently being used to execute SQL statements against the underlying database."
         ));

      // This display name is the same as the method-level average call duration entry; the two are
      // told apart by key, not by label.
      resources.put (
         PerfDefns.JDBC_AVERAGE_CALL_DURATION,
         new LanguageResource
         (
            language_code,
            "Average call duration",
            "The average amount of time required for a database call to complete, measured in milliseconds."
         ));

      // Same display name as the entry above; the two differ only by key and help text.
      resources.put (
         PerfDefns.JDBC_AVERAGE_CALL_DURATION_BASE,
         new LanguageResource
         (
            language_code,
            "Average call duration",
            "base value"
         ));

      // The four connection entries from here on are per-second rates, marked by "/sec" in their
      // display names.
      resources.put (
         PerfDefns.JDBC_CONNECTION_COMMITS_PER_SEC,
         new LanguageResource
         (
            language_code,
            "Connection commits/sec",
            "The number of connections committed per second."
         ));

      resources.put (
         PerfDefns.JDBC_CONNECTION_EXPIRATIONS_PER_SEC,
         new LanguageResource
         (
            language_code,
            "Connection expirations/sec",
            "The number of connections expired from the connection pool per second."
         ));

      resources.put (
         PerfDefns.JDBC_CONNECTION_REQUESTS_PER_SEC,
         new LanguageResource
         (
            language_code,
            "Connection requests/sec",
            "The number of connections requested per second."
         ));

      resources.put (
         PerfDefns.JDBC_CONNECTION_ROLLBACKS_PER_SEC,
         new LanguageResource
         (
            language_code,
            "Connection rollbacks/sec",
            "The number of connections rolled back per second."
         ));

      resources.put (
         PerfDefns.JDBC_IDLE_CONNECTIONS,
         new LanguageResource
         (
            language_code,
            "Idle connections",
            "The number of connections in the connection pool currently not being used to execute SQL against the underlying database."
         ));

      // The pool entries give the current, initial, maximum and minimum sizes. Idle time sits
      // among them because it governs when a connection leaves the pool.
      resources.put (
         PerfDefns.JDBC_POOL_CURRENT_SIZE,
         new LanguageResource
         (
            language_code,
            "Pool current size",
            "The current size of the connection pool."
         ));

      resources.put (
         PerfDefns.JDBC_POOL_INITIAL_SIZE,
         new LanguageResource
         (
            language_code,
            "Pool initial size",
            "The initial size of the connection pool."
         ));

      resources.put (
         PerfDefns.JDBC_POOL_MAXIMUM_IDLE_TIME,
         new LanguageResource
         (
            language_code,
            "Pool maximum idle time",
            "The maximum amount of time that a connection is allowed to be idle before it is closed and removed from the connection pool."
         ));

      resources.put (
         PerfDefns.JDBC_POOL_MAXIMUM_SIZE,
         new LanguageResource
         (
            language_code,
            "Pool maximum size",
            "The maximum size of the connection pool."
         ));

      resources.put (
         PerfDefns.JDBC_POOL_MINIMUM_SIZE,
         new LanguageResource
         (
            language_code,
            "Pool minimum size",
            "The minimum size of the connection pool."
         ));

      // The four heap entries give byte counts for free, maximum and total heap, plus a percentage
      // for usage. The help text is the only place where these units are stated.
      resources.put (
         PerfDefns.JVM_HEAP_FREEMEMORY,
         new LanguageResource
         (
            language_code,
            "JVM free memory",
            "The amount of free memory (in bytes) within the currently allocated heap space. When this reaches zero more memory is allocated unless the maximum heap size has been reached."
         ));

      resources.put (
         PerfDefns.JVM_HEAP_MAXMEMORY,
         new LanguageResource
         (
            language_code,
            "JVM maximum heap size",
            "The maximum amount of memory (in bytes) this process may allocate to use as heap space. If used, this reflects the value set with the -Xmx flag. Otherwise it is a JVM specific default."
         ));

      resources.put (
         PerfDefns.JVM_HEAP_TOTALMEMORY,
         new LanguageResource
         (
            language_code,
            "JVM total memory",
            "The amount of memory (in bytes) currently allocated by this process for use as heap space."
         ));

      resources.put (
         PerfDefns.JVM_HEAP_USAGE,
         new LanguageResource
         (
            language_code,
            "JVM heap usage",
            "The percentage of the total available Java Virtual Machine heap space currently allocated. When this reaches 100 further memory allocations will fail."
         ));

      // Per-method profiling counters cover calls per second, active calls, total calls, and total
      // and average duration.
      resources.put (
         PerfDefns.METHOD_CALLS_PER_SEC,
         new LanguageResource
         (
            language_code,
            "Calls/sec",
            "The number of calls to this method per second."
         ));

      // The entries from here through PRFOBJ_HSMLB_PROFILER name counter groups. Their display
      // names carry a prefix and colon, unlike the names of individual counters.
      resources.put (
         PerfDefns.PRFOBJ_HSMLB_COLLECTIONS,
         new LanguageResource
         (
            language_code,
            "Belvidor:HSM LB Collections",
            "Counters tracking collections within the HSM Load Balancer."
         ));

      resources.put (
         PerfDefns.PRFOBJ_HSMLB_DIAG,
         new LanguageResource
         (
            language_code,
            "Belvidor:HSM LB Internal",
            "Counters tracking internal diagnostic values for use in troubleshooting."
         ));

      resources.put (
         PerfDefns.PRFOBJ_HSMLB_JDBC,
         new LanguageResource
         (
            language_code,
            "Belvidor:HSM LB Database",
            "Counters for use in profiling database operations."
         ));

      resources.put (
         PerfDefns.PRFOBJ_HSMLB_PROFILER,
         new LanguageResource
         (
            language_code,
            "Belvidor:HSM LB Profiling",
            "Counters for use in profiling internal HSM Load Balancer method calls."
         ));

      // The queue length, blocked-thread and worker-count entries together describe the central
      // processing queue, whose timings also feed the average enqueued and processing time
      // entries.
      resources.put (
         PerfDefns.PROC_QUEUE_LENGTH,
         new LanguageResource
         (
            language_code,
            "Event queue length",
            "The number of events waiting on the HSM Load Balancer's central Processor Queue."
         ));

      resources.put (
         PerfDefns.PROC_THREADS_BLOCKED,
         new LanguageResource
         (
            language_code,
            "Worker threads blocked",
            "The number of worker threads blocked waiting for events on the central processing queue."
         ));

      resources.put (
         PerfDefns.PROC_THREAD_COUNT,
         new LanguageResource
         (
            language_code,
            "Worker thread count",
            "The number of worker threads assigned to process events placed on the central processing queue."
         ));

      // Pairs with the average support event duration entry: this one gives the rate, the other
      // gives the time per event.
      resources.put (
         PerfDefns.SUPPORT_EVENTS_PER_SEC,
         new LanguageResource
         (
            language_code,
            "Support events/sec",
            "The number of events per second that is actually recorded to the Support Framework or at least causes other support events to be closed."
         ));

      // The two total entries count from application start, unlike the per-sample-period averages
      // above.
      resources.put (
         PerfDefns.TOTAL_METHOD_CALLS,
         new LanguageResource
         (
            language_code,
            "Total calls",
            "The total number of calls to this method since the application started."
         ));

      // Last entry. A new counter identifier gets English text only if it is added here with its
      // own put.
      resources.put (
         PerfDefns.TOTAL_METHOD_CALL_DURATION,
         new LanguageResource
         (
            language_code,
            "Total call duration",
            "The total time spent in calls to this method since the application started."
         ));

   }
}
