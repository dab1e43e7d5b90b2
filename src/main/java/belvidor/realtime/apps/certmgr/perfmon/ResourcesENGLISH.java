/*
 * Builds an English lookup table once per class load. It maps each performance counter and counter
 * group key from PerfDefns to a LanguageResource holding the English language code, a short
 * display name and a longer description. The static initializer fills one shared Hashtable, and
 * the constructor hands that same table and the language code to ALanguageResources, so every
 * instance is backed by the same static data. Group entries use display names beginning with
 * Belvidor:CertMgr. The other entries name single counters for method calls, events, database
 * connection pools, JVM heap and worker threads.
 */
package belvidor.realtime.apps.certmgr.perfmon;

import java.util.Hashtable;

import belvidor.realtime.sdk.util.perfmon.ALanguageResources;
import belvidor.realtime.sdk.util.perfmon.Language;
import belvidor.realtime.sdk.util.perfmon.LanguageResource;

/**
 * All locale specific values for this language should be defined here as
 * static resources.
 */

public class ResourcesENGLISH extends ALanguageResources {
	/**
	 * Static initializers run in textual order, so declaring this before the static block means
	 * the language code is already set when each LanguageResource below is built.
	 * Language.getLanguageCode is given the literal ENGLISH.
	 */
	private static final String language_code = Language.getLanguageCode("ENGLISH");

	/**
	 * Raw Hashtable keyed by PerfDefns constants, shared by all instances because it is static.
	 * Hashtable refuses null keys and values, so a null PerfDefns constant would make put throw
	 * NullPointerException, and the class would then fail to initialize with
	 * ExceptionInInitializerError.
	 */
	private static Hashtable resources = null;
	static {
		// Filled once, when the class is initialized and before any constructor can run. The order
		// of the puts below does not affect lookup, but if two puts used the same key, the later
		// value would replace the earlier one.
		resources = new Hashtable();

		// Each LanguageResource takes the language code, then the short display name, then the
		// longer description text.
		resources.put(
			PerfDefns.ACTIVE_METHOD_CALLS,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Active calls",
				"The number of currently active calls to this method.")
			);

		// Describes an average over the last sample period; the matching
		// AVG_EVENT_ENQUEUED_TIME_BASE entry follows it.
		resources.put(
			PerfDefns.AVG_EVENT_ENQUEUED_TIME,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Average event queued time",
				"The average time an event spent queued on the central " +
				"processing queue during the last sample period.")
			);

		// The _BASE entries here and below all carry the plain description base value and pair by
		// name with the average entry just above them.
		resources.put(
			PerfDefns.AVG_EVENT_ENQUEUED_TIME_BASE,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Average event enqueued time base",
				"base value")
			);

		resources.put(
			PerfDefns.AVG_EVENT_PROC_TIME,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Average event processing time",
				"The average time taken to process an event during " +
				"the last sample period.")
			);

		resources.put(
			PerfDefns.AVG_EVENT_PROC_TIME_BASE,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Average event processing time base",
				"base value")
			);

		resources.put(
			PerfDefns.AVG_METHOD_CALL_DURATION,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Average call duration",
				"The average duration of a call to this method during " +
				"the last sample period.")
			);

		resources.put(
			PerfDefns.AVG_METHOD_CALL_DURATION_BASE,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Average call duration base",
				"base value")
			);

		// Like the database call duration entry, this description states milliseconds as the unit,
		// which most other duration descriptions here leave unstated.
		resources.put(
            PerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION,
            new LanguageResource(
                ResourcesENGLISH.language_code,
                "Average support event duration",
                "The average duration (in milliseconds) of recording an " +
                "event to the Support Framework and/or closing related " +
                "support events.")
            );

        resources.put(
            PerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE,
            new LanguageResource(
                ResourcesENGLISH.language_code,
                "Average support event duration base",
                "base value")
            );

        // The description warns that these size counters may lag, since they can be refreshed at
        // intervals of up to a minute.
        resources.put(
			PerfDefns.COLLECTION_SIZE,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Collection size",
				"The number of elements in each collection.  Some of " +
				"these counters may be updated at intervals as long as a minute.")
			);

		// The active and idle connection counts split the pool into in-use and unused connections;
		// the pool size entries further down cover current, initial, maximum and minimum sizes.
		resources.put(
			PerfDefns.JDBC_ACTIVE_CONNECTIONS,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Active connections",
				"The number of connections in the connection pool currently " +
				"being used to execute SQL statements against the underlying " +
				"database.")
			);

		resources.put(
			PerfDefns.JDBC_AVERAGE_CALL_DURATION,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Average call duration",
				"The average amount of time required for a database call " +
				"to complete, measured in milliseconds.")
			);

		resources.put(
			PerfDefns.JDBC_AVERAGE_CALL_DURATION_BASE,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Average call duration",
				"base value")
			);

		// The per-second rate entries that follow cover commits, expirations, requests and
		// rollbacks of pool connections.
		resources.put(
			PerfDefns.JDBC_CONNECTION_COMMITS_PER_SEC,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Connection commits/sec",
				"The number of connections committed per second.")
			);

		resources.put(
			PerfDefns.JDBC_CONNECTION_EXPIRATIONS_PER_SEC,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Connection expirations/sec",
				"The number of connections expired from the connection pool per second.")
			);

		resources.put(
			PerfDefns.JDBC_CONNECTION_REQUESTS_PER_SEC,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Connection requests/sec",
				"The number of connections requested per second.")
			);

		resources.put(
			PerfDefns.JDBC_CONNECTION_ROLLBACKS_PER_SEC,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Connection rollbacks/sec",
				"The number of connections rolled back per second.")
			);

		resources.put(
			PerfDefns.JDBC_IDLE_CONNECTIONS,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Idle connections",
				"The number of connections in the connection pool currently " +
				"not being used to execute SQL against the underlying database.")
			);

		resources.put(
			PerfDefns.JDBC_POOL_CURRENT_SIZE,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Pool current size",
				"The current size of the connection pool.")
			);

		resources.put(
			PerfDefns.JDBC_POOL_INITIAL_SIZE,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Pool initial size",
				"The initial size of the connection pool.")
			);

		resources.put(
			PerfDefns.JDBC_POOL_MAXIMUM_IDLE_TIME,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Pool maximum idle time",
				"The maximum amount of time that a connection is allowed to " +
				"be idle before it is closed and removed from the connection pool.")
			);

		resources.put(
			PerfDefns.JDBC_POOL_MAXIMUM_SIZE,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Pool maximum size",
				"The maximum size of the connection pool.")
			);

		resources.put(
			PerfDefns.JDBC_POOL_MINIMUM_SIZE,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Pool minimum size",
				"The minimum size of the connection pool.")
			);

		// All three memory entries report bytes: free memory inside the allocated heap, the heap
		// ceiling set by -Xmx or a JVM default, and the heap currently allocated.
		resources.put(
			PerfDefns.JVM_HEAP_FREEMEMORY,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"JVM free memory",
				"The amount of free memory (in bytes) within the currently " +
				"allocated heap space. When this reaches zero more memory is " +
				"allocated unless the maximum heap size has been reached.")
			);

		resources.put(
			PerfDefns.JVM_HEAP_MAXMEMORY,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"JVM maximum heap size",
				"The maximum amount of memory (in bytes) this process may " +
				"allocate to use as heap space. If used, this reflects the " +
				"value set with the -Xmx flag. Otherwise it is a JVM specific " +
				"default.")
			);

		resources.put(
			PerfDefns.JVM_HEAP_TOTALMEMORY,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"JVM total memory",
				"The amount of memory (in bytes) currently allocated by this " +
				"process for use as heap space.")
			);

		// A percentage, so its range is 0 to 100, where 100 means further allocations fail
		// according to the description.
		resources.put(
			PerfDefns.JVM_HEAP_USAGE,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"JVM heap usage",
				"The percentage of the total available Java Virtual Machine " +
				"heap space currently allocated. When this reaches 100 " +
				"further memory allocations will fail.")
			);

		// The method-level entries (active calls, calls per second, totals and average durations)
		// are worded per method, as in calls to this method.
		resources.put(
			PerfDefns.METHOD_CALLS_PER_SEC,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Calls/sec",
				"The number of calls to this method per second.")
			);

		// The PRFOBJ entries name the performance objects that group the counters; their display
		// names carry the "Belvidor:CertMgr" prefix.
		resources.put(
			PerfDefns.PRFOBJ_CERTMGR_COLLECTIONS,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Belvidor:CertMgr Collections",
				"Counters tracking collections within Certificate Manager.")
			);

		resources.put(
			PerfDefns.PRFOBJ_CERTMGR_DIAG,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Belvidor:CertMgr Internal",
				"Counters tracking internal diagnostic values for use in troubleshooting.")
			);

		resources.put(
			PerfDefns.PRFOBJ_CERTMGR_JDBC,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Belvidor:CertMgr Database",
				"Counters for use in profiling database operations.")
			);

		resources.put(
			PerfDefns.PRFOBJ_CERTMGR_PROFILER,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Belvidor:CertMgr Profiling",
				"Counters for use in profiling internal Certificate Manager" +
				" method calls.")
			);

		// The PROC entries describe the central processing queue: events waiting on it, and worker
		// threads assigned to it or blocked waiting on it.
		resources.put(
			PerfDefns.PROC_QUEUE_LENGTH,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Event queue length",
				"The number of events waiting on Certificate Manager's central " +
				"Processor Queue.")
			);

		resources.put(
			PerfDefns.PROC_THREADS_BLOCKED,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Worker threads blocked",
				"The number of worker threads blocked waiting for events " +
				"on the central processing queue.")
			);

		resources.put(
			PerfDefns.PROC_THREAD_COUNT,
			new LanguageResource(
				ResourcesENGLISH.language_code,
				"Worker thread count",
				"The number of worker threads assigned to process events " +
				"placed on the central processing queue.")
			);

		resources.put(
            PerfDefns.SUPPORT_EVENTS_PER_SEC,
            new LanguageResource(
                ResourcesENGLISH.language_code,
                "Support events/sec",
                "The number of events per second that is actually recorded " +
                "to the Support Framework or at least causes other support " +
                "events to be closed.")
            );

        // Both totals accumulate from application start rather than over the last sample period,
        // unlike the averages above.
        resources.put(
            PerfDefns.TOTAL_METHOD_CALLS,
            new LanguageResource(
                ResourcesENGLISH.language_code,
                "Total calls",
                "The total number of calls to this method since the " +
                "application started.")
            );

        resources.put(
            PerfDefns.TOTAL_METHOD_CALL_DURATION,
            new LanguageResource(
                ResourcesENGLISH.language_code,
                "Total call duration",
                "The total time spent in calls to this method since " +
                "the application started.")
            );
	}

	/**
	 * Passes the shared static table instead of building a new one, so constructing several
	 * instances adds no entries and they all refer to the same Hashtable object.
	 */
	public ResourcesENGLISH() {
		super(ResourcesENGLISH.language_code, ResourcesENGLISH.resources);
	}
}
