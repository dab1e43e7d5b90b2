/*
 * Defines the HSM load balancer's Windows performance objects and counters and keeps one shared
 * instance of them. getInstance builds that instance lazily: the constructor stores itself in the
 * static instance field, and getInstance then calls registerDefinitions on it. initialize looks up
 * each counter's ObjectID by name into the public static fields, then adds four performance
 * objects (diagnostics, profiler, collections, JDBC) to the map, each with a detail level and
 * counter definitions. Average counters are defined together with a base counter that the display
 * divides by. Other code reads these static IDs and passes them to getObject; before initialize
 * runs they are still null.
 */
package belvidor.realtime.apps.hsm.perfmon;

import belvidor.realtime.sdk.util.perfmon.APerfDefns;
import belvidor.realtime.sdk.util.perfmon.CounterType;
import belvidor.realtime.sdk.util.perfmon.DetailLevel;
import belvidor.realtime.sdk.util.perfmon.ObjectDefn;
import belvidor.realtime.sdk.util.perfmon.ObjectID;
import belvidor.realtime.sdk.util.perfmon.ObjectIDFactory;
import belvidor.realtime.sdk.util.perfmon.PerfMap;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

//–––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––––
/**
 * This class defines the performance counters for the HSM load balancer.
 * The allowable data types for performance counters are limited. See the Windows Performance
 * Monitoring documentation for details.
 */
public class PerfDefns extends APerfDefns
{
	//------------------------------------------------------------------------------------------
	/**
	 * Constructs the performance counter definitions.
	 */
	public PerfDefns()
	{
		// The superclass constructor runs before this instance is published, so instance never
		// points to an object whose superclass part is unfinished.
		super();
		// Locks the class monitor, which is the same lock the static synchronized getInstance
		// holds, so this store cannot interleave with getInstance's null check.
		synchronized(PerfDefns.class)
		{
			// Publishing happens here rather than in getInstance, which discards the result of new
			// and reads this field instead. Any later direct construction replaces the shared
			// instance.
			instance = this;
		}
	}
	//------------------------------------------------------------------------------------------
	// --- overrides 'APerfDefns' methods
	//------------------------------------------------------------------------------------------
	protected String getComponentName()
	{
		// This must stay equal to the COMPONENT_NAME that Installer passes to
		// PerfMapManager.getMapMetaData and RegistryManager.uninstall. Otherwise those calls would
		// look under a different component than the one registered here.
		return ("HsmLoadBalancer");
	}
	//------------------------------------------------------------------------------------------
	protected String getResourceClassPrefix()
	{
		// Returned verbatim as a fully qualified class name prefix within this package.
		return ("belvidor.realtime.apps.hsm.perfmon.Resources");
	}
	//------------------------------------------------------------------------------------------
	protected void initialize(PerfMap map, ObjectIDFactory oid_factory)
	{
		// --- get references to object IDs ...
		PRFOBJ_HSMLB_DIAG                   = oid_factory.getObjectIDInstance("PRFOBJ_HSMLB_DIAG"                   );
		// Each lookup key is spelled exactly like the field it fills, so renaming a field without
		// changing its string leaves the two out of step.
		PROC_QUEUE_LENGTH                   = oid_factory.getObjectIDInstance("PROC_QUEUE_LENGTH"                   );
		AVG_EVENT_ENQUEUED_TIME             = oid_factory.getObjectIDInstance("AVG_EVENT_ENQUEUED_TIME"             );
		// Base IDs are looked up like every other counter, because the average counter definitions
		// below need them as their second ID.
		AVG_EVENT_ENQUEUED_TIME_BASE        = oid_factory.getObjectIDInstance("AVG_EVENT_ENQUEUED_TIME_BASE"        );
		AVG_EVENT_PROC_TIME                 = oid_factory.getObjectIDInstance("AVG_EVENT_PROC_TIME"                 );
		AVG_EVENT_PROC_TIME_BASE            = oid_factory.getObjectIDInstance("AVG_EVENT_PROC_TIME_BASE"            );
		PROC_THREAD_COUNT                   = oid_factory.getObjectIDInstance("PROC_THREAD_COUNT"                   );
		PROC_THREADS_BLOCKED                = oid_factory.getObjectIDInstance("PROC_THREADS_BLOCKED"                );
		JVM_HEAP_USAGE                      = oid_factory.getObjectIDInstance("JVM_HEAP_USAGE");
		JVM_HEAP_FREEMEMORY                 = oid_factory.getObjectIDInstance("JVM_HEAP_FREEMEMORY");
		JVM_HEAP_TOTALMEMORY                = oid_factory.getObjectIDInstance("JVM_HEAP_TOTALMEMORY");
		JVM_HEAP_MAXMEMORY                  = oid_factory.getObjectIDInstance("JVM_HEAP_MAXMEMORY");

		// The support event and heap IDs belong to the diagnostics object, and the profiler
		// object's IDs start after them.
		SUPPORT_EVENTS_PER_SEC              = oid_factory.getObjectIDInstance("SUPPORT_EVENTS_PER_SEC"              );
		AVG_SUPPORT_EVENT_LOGGING_DURATION  = oid_factory.getObjectIDInstance("AVG_SUPPORT_EVENT_LOGGING_DURATION"  );
		AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE = oid_factory.getObjectIDInstance("AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE");
		PRFOBJ_HSMLB_PROFILER               = oid_factory.getObjectIDInstance("PRFOBJ_HSMLB_PROFILER"               );
		AVG_METHOD_CALL_DURATION            = oid_factory.getObjectIDInstance("AVG_METHOD_CALL_DURATION"            );
		AVG_METHOD_CALL_DURATION_BASE       = oid_factory.getObjectIDInstance("AVG_METHOD_CALL_DURATION_BASE"       );
		TOTAL_METHOD_CALL_DURATION          = oid_factory.getObjectIDInstance("TOTAL_METHOD_CALL_DURATION"          );
		METHOD_CALLS_PER_SEC                = oid_factory.getObjectIDInstance("METHOD_CALLS_PER_SEC"                );
		TOTAL_METHOD_CALLS                  = oid_factory.getObjectIDInstance("TOTAL_METHOD_CALLS"                  );
		ACTIVE_METHOD_CALLS                 = oid_factory.getObjectIDInstance("ACTIVE_METHOD_CALLS"                 );
		// The collections object has a single counter, COLLECTION_SIZE, which is also its default
		// counter below.
		PRFOBJ_HSMLB_COLLECTIONS            = oid_factory.getObjectIDInstance("PRFOBJ_HSMLB_COLLECTIONS"            );
		COLLECTION_SIZE                     = oid_factory.getObjectIDInstance("COLLECTION_SIZE"                     );
		// The JDBC object and its counters follow. The order of lookups here does not have to
		// match the order of definitions below.
		PRFOBJ_HSMLB_JDBC                   = oid_factory.getObjectIDInstance("PRFOBJ_HSMLB_JDBC"                   );
		JDBC_POOL_INITIAL_SIZE              = oid_factory.getObjectIDInstance("JDBC_POOL_INITIAL_SIZE"              );
		JDBC_POOL_MINIMUM_SIZE              = oid_factory.getObjectIDInstance("JDBC_POOL_MINIMUM_SIZE"              );
		JDBC_POOL_MAXIMUM_SIZE              = oid_factory.getObjectIDInstance("JDBC_POOL_MAXIMUM_SIZE"              );
		JDBC_POOL_MAXIMUM_IDLE_TIME         = oid_factory.getObjectIDInstance("JDBC_POOL_MAXIMUM_IDLE_TIME"         );
		JDBC_POOL_CURRENT_SIZE              = oid_factory.getObjectIDInstance("JDBC_POOL_CURRENT_SIZE"              );
		JDBC_ACTIVE_CONNECTIONS             = oid_factory.getObjectIDInstance("JDBC_ACTIVE_CONNECTIONS"             );
		JDBC_IDLE_CONNECTIONS               = oid_factory.getObjectIDInstance("JDBC_IDLE_CONNECTIONS"               );
		JDBC_CONNECTION_EXPIRATIONS_PER_SEC = oid_factory.getObjectIDInstance("JDBC_CONNECTION_EXPIRATIONS_PER_SEC" );
		JDBC_CONNECTION_REQUESTS_PER_SEC    = oid_factory.getObjectIDInstance("JDBC_CONNECTION_REQUESTS_PER_SEC"    );
		JDBC_CONNECTION_COMMITS_PER_SEC     = oid_factory.getObjectIDInstance("JDBC_CONNECTION_COMMITS_PER_SEC"     );
		JDBC_CONNECTION_ROLLBACKS_PER_SEC   = oid_factory.getObjectIDInstance("JDBC_CONNECTION_ROLLBACKS_PER_SEC"   );
		JDBC_AVERAGE_CALL_DURATION          = oid_factory.getObjectIDInstance("JDBC_AVERAGE_CALL_DURATION"          );
		JDBC_AVERAGE_CALL_DURATION_BASE     = oid_factory.getObjectIDInstance("JDBC_AVERAGE_CALL_DURATION_BASE"     );

		// --- HSMLB diagnostics ...
		ObjectDefn prfobj_hsmlb_diag =
			map.getObjectDefn
			(
				PRFOBJ_HSMLB_DIAG,
				DetailLevel.PERF_DETAIL_NOVICE,
				PROC_QUEUE_LENGTH,
				false
			);
		// PERF_COUNTER_RAWCOUNT shows the last value written as is, with no averaging between
		// samples, so a queue length of 7 displays as 7.
		prfobj_hsmlb_diag.getCounterDefn
		(
			PROC_QUEUE_LENGTH,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_COUNTER_RAWCOUNT
		);
		// PERF_SAMPLE_FRACTION shows the change in this counter divided by the change in its base,
		// times 100. If the numerator rises by 30 and the base by 120 between samples, it displays
		// 25.
		prfobj_hsmlb_diag.getCounterDefn
		(
			AVG_EVENT_ENQUEUED_TIME,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_SAMPLE_FRACTION,
			AVG_EVENT_ENQUEUED_TIME_BASE,
			CounterType.PERF_AVERAGE_BASE
		);
		prfobj_hsmlb_diag.getCounterDefn
		(
			AVG_EVENT_PROC_TIME,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_SAMPLE_FRACTION,
			AVG_EVENT_PROC_TIME_BASE,
			CounterType.PERF_AVERAGE_BASE
		);
		prfobj_hsmlb_diag.getCounterDefn
		(
			PROC_THREAD_COUNT,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_COUNTER_RAWCOUNT
		);
		prfobj_hsmlb_diag.getCounterDefn
		(
			PROC_THREADS_BLOCKED,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_COUNTER_RAWCOUNT
		);
		prfobj_hsmlb_diag.getCounterDefn
		(
			JVM_HEAP_USAGE,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_COUNTER_RAWCOUNT
		);
		prfobj_hsmlb_diag.getCounterDefn
		(
			JVM_HEAP_FREEMEMORY,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_COUNTER_RAWCOUNT
		);
		prfobj_hsmlb_diag.getCounterDefn
		(
			JVM_HEAP_TOTALMEMORY,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_COUNTER_RAWCOUNT
		);
		prfobj_hsmlb_diag.getCounterDefn
		(
			JVM_HEAP_MAXMEMORY,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_COUNTER_RAWCOUNT
		);
		// PERF_COUNTER_COUNTER shows a rate: the change between two samples divided by the elapsed
		// seconds. A value going from 100 to 400 over 3 seconds displays 100 per second.
		prfobj_hsmlb_diag.getCounterDefn
		(
			SUPPORT_EVENTS_PER_SEC,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_COUNTER_COUNTER
		);
		prfobj_hsmlb_diag.getCounterDefn
		(
			AVG_SUPPORT_EVENT_LOGGING_DURATION,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_SAMPLE_FRACTION,
			AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE,
			CounterType.PERF_AVERAGE_BASE
		);

		// --- HSMLB profiler ...
		ObjectDefn prfobj_hsmlb_profiler =
			map.getObjectDefn
			(
				PRFOBJ_HSMLB_PROFILER,
				DetailLevel.PERF_DETAIL_EXPERT,
				AVG_METHOD_CALL_DURATION,
				true
			);
		// The profiler object is defined at expert detail, and so is each of its counters. Its
		// default counter AVG_METHOD_CALL_DURATION is paired with its base, as in the diagnostics
		// averages.
		prfobj_hsmlb_profiler.getCounterDefn
		(
			AVG_METHOD_CALL_DURATION,
			0,
			DetailLevel.PERF_DETAIL_EXPERT,
			CounterType.PERF_SAMPLE_FRACTION,
			AVG_METHOD_CALL_DURATION_BASE,
			CounterType.PERF_AVERAGE_BASE
		);
		prfobj_hsmlb_profiler.getCounterDefn
		(
			TOTAL_METHOD_CALL_DURATION,
			0,
			DetailLevel.PERF_DETAIL_EXPERT,
			CounterType.PERF_COUNTER_RAWCOUNT
		);
		prfobj_hsmlb_profiler.getCounterDefn
		(
			METHOD_CALLS_PER_SEC,
			0,
			DetailLevel.PERF_DETAIL_EXPERT,
			CounterType.PERF_COUNTER_COUNTER
		);
		prfobj_hsmlb_profiler.getCounterDefn
		(
			TOTAL_METHOD_CALLS,
			0,
			DetailLevel.PERF_DETAIL_EXPERT,
			CounterType.PERF_COUNTER_RAWCOUNT
		);
		prfobj_hsmlb_profiler.getCounterDefn
		(
			ACTIVE_METHOD_CALLS,
			0,
			DetailLevel.PERF_DETAIL_EXPERT,
			CounterType.PERF_COUNTER_RAWCOUNT
		);
		// --- HSMLB collections ...
		ObjectDefn prfobj_hsmlb_collections =
			map.getObjectDefn
			(
				PRFOBJ_HSMLB_COLLECTIONS,
				DetailLevel.PERF_DETAIL_EXPERT,
				COLLECTION_SIZE,
				true
			);
		// The only counter of the collections object; it shows the current size as written.
		prfobj_hsmlb_collections.getCounterDefn
		(
			COLLECTION_SIZE,
			0,
			DetailLevel.PERF_DETAIL_EXPERT,
			CounterType.PERF_COUNTER_RAWCOUNT
		);

		// --- HSMLB JDBC ...
		ObjectDefn prfobj_hsmlb_jdbc =
			map.getObjectDefn
			(
				PRFOBJ_HSMLB_JDBC,
				DetailLevel.PERF_DETAIL_NOVICE,
				JDBC_AVERAGE_CALL_DURATION,
				true
			);
		// The pool size settings are raw counts, so they display whatever value is last written,
		// not a rate.
		prfobj_hsmlb_jdbc.getCounterDefn
		(
			JDBC_POOL_INITIAL_SIZE,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_COUNTER_RAWCOUNT
		);
		prfobj_hsmlb_jdbc.getCounterDefn
		(
			JDBC_POOL_MINIMUM_SIZE,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_COUNTER_RAWCOUNT
		);
		prfobj_hsmlb_jdbc.getCounterDefn
		(
			JDBC_POOL_MAXIMUM_SIZE,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_COUNTER_RAWCOUNT
		);
		prfobj_hsmlb_jdbc.getCounterDefn
		(
			JDBC_POOL_MAXIMUM_IDLE_TIME,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_COUNTER_RAWCOUNT
		);

		prfobj_hsmlb_jdbc.getCounterDefn
		(
			JDBC_POOL_CURRENT_SIZE,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_COUNTER_RAWCOUNT
		);
		prfobj_hsmlb_jdbc.getCounterDefn
		(
			JDBC_ACTIVE_CONNECTIONS,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_COUNTER_RAWCOUNT
		);
		prfobj_hsmlb_jdbc.getCounterDefn
		(
			JDBC_IDLE_CONNECTIONS,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_COUNTER_RAWCOUNT
		);
		// The four per-second JDBC counters are PERF_COUNTER_COUNTER, so writers must keep
		// increasing a running total; the display derives the per-second figure itself.
		prfobj_hsmlb_jdbc.getCounterDefn
		(
			JDBC_CONNECTION_EXPIRATIONS_PER_SEC,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_COUNTER_COUNTER
		);
		prfobj_hsmlb_jdbc.getCounterDefn
		(
			JDBC_CONNECTION_REQUESTS_PER_SEC,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_COUNTER_COUNTER
		);
		prfobj_hsmlb_jdbc.getCounterDefn
		(
			JDBC_CONNECTION_COMMITS_PER_SEC,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_COUNTER_COUNTER
		);
		prfobj_hsmlb_jdbc.getCounterDefn
		(
			JDBC_CONNECTION_ROLLBACKS_PER_SEC,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_COUNTER_COUNTER
		);
		// Defined last, but named as the JDBC object's default counter when getObjectDefn was
		// called above.
		prfobj_hsmlb_jdbc.getCounterDefn
		(
			JDBC_AVERAGE_CALL_DURATION,
			0,
			DetailLevel.PERF_DETAIL_NOVICE,
			CounterType.PERF_SAMPLE_FRACTION,
			JDBC_AVERAGE_CALL_DURATION_BASE,
			CounterType.PERF_AVERAGE_BASE
		);
	}
	//------------------------------------------------------------------------------------------
	// --- static methods
	//------------------------------------------------------------------------------------------
	/**
	 * Return the performance object associated with the specified object ID.
	 *
	 * @param  id	the object ID
	 *
	 * @return the performance object, or null
	 */
	public static PerfObject getObject(ObjectID id)
	{
		// Calling this triggers creation and registration on the first use, so callers need not
		// call register first.
		return getInstance().getObjectByID(id);
	}
	//------------------------------------------------------------------------------------------
	/**
	 * Register the HSMLB performance counter definitions.
	 */
	public static void register()
	{
		// On the first call, getInstance has already run registerDefinitions once while creating
		// the instance, and this line then runs it again on that same instance.
		getInstance().registerDefinitions();
	}
	//------------------------------------------------------------------------------------------
	/**
	 * Returns the instance of the object.
	 *
	 * @return the instance of the object
	 */
	public synchronized static APerfDefns getInstance()
	{
		// The method is static synchronized, so concurrent first calls construct only one
		// instance.
		if (instance == null)
		{
			// The new object is not assigned here; the constructor has already stored it in
			// instance, which the next line relies on.
			new PerfDefns();
			// Registration happens while the class lock is still held, so no other getInstance
			// caller can receive the instance before its definitions are registered.
			instance.registerDefinitions();
		}
		// The declared return type is APerfDefns, so callers reach only the superclass methods
		// through it.
		return (instance);
	}
	//------------------------------------------------------------------------------------------
	// --- attributes
	//------------------------------------------------------------------------------------------
	private static PerfDefns instance;      // instance of the counters manager
	//------------------------------------------------------------------------------------------
	// --- counter IDs ...
	//------------------------------------------------------------------------------------------
	public static ObjectID PRFOBJ_HSMLB_DIAG                   = null;
	/**
	 * Every ID field stays null until initialize assigns it; using one earlier passes null to
	 * getObject or to the counter writer.
	 */
	public static ObjectID PROC_QUEUE_LENGTH                   = null;
	public static ObjectID AVG_EVENT_ENQUEUED_TIME             = null;
				  /**
				   * Base counter fields have no public modifier, so only this package can reach
				   * them. Each pairs with the average counter declared just above it.
				   */
				  static ObjectID AVG_EVENT_ENQUEUED_TIME_BASE = null;
	public static ObjectID AVG_EVENT_PROC_TIME                 = null;
				  static ObjectID AVG_EVENT_PROC_TIME_BASE     = null;
	public static ObjectID PROC_THREAD_COUNT                   = null;
	public static ObjectID PROC_THREADS_BLOCKED                = null;
	public static ObjectID JVM_HEAP_USAGE                      = null;
	public static ObjectID JVM_HEAP_FREEMEMORY                 = null;
	public static ObjectID JVM_HEAP_TOTALMEMORY                = null;
	public static ObjectID JVM_HEAP_MAXMEMORY                  = null;
	/**
	 * Holds a PERF_COUNTER_COUNTER ID, so values written to it must be a running total for the
	 * per-second display to be right.
	 */
	public static ObjectID SUPPORT_EVENTS_PER_SEC              = null;
	public static ObjectID AVG_SUPPORT_EVENT_LOGGING_DURATION  = null;
				  static ObjectID AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE = null;
	/**
	 * This is the ID of the profiler performance object itself, not of a counter. The counter IDs
	 * below it belong to that object.
	 */
	public static ObjectID PRFOBJ_HSMLB_PROFILER               = null;
	public static ObjectID AVG_METHOD_CALL_DURATION            = null;
				  static ObjectID AVG_METHOD_CALL_DURATION_BASE = null;
	public static ObjectID TOTAL_METHOD_CALL_DURATION          = null;
	public static ObjectID METHOD_CALLS_PER_SEC                = null;
	public static ObjectID TOTAL_METHOD_CALLS                  = null;
	public static ObjectID ACTIVE_METHOD_CALLS                 = null;
	/**
	 * The ID of the collections object, whose single counter is COLLECTION_SIZE.
	 */
	public static ObjectID PRFOBJ_HSMLB_COLLECTIONS            = null;
	public static ObjectID COLLECTION_SIZE                     = null;
	/**
	 * The ID of the JDBC object. Every field from here to the end of the class belongs to it.
	 */
	public static ObjectID PRFOBJ_HSMLB_JDBC                   = null;
	public static ObjectID JDBC_POOL_INITIAL_SIZE              = null;
	public static ObjectID JDBC_POOL_MINIMUM_SIZE              = null;
	public static ObjectID JDBC_POOL_MAXIMUM_SIZE              = null;
	public static ObjectID JDBC_POOL_MAXIMUM_IDLE_TIME         = null;
	public static ObjectID JDBC_POOL_CURRENT_SIZE              = null;
	public static ObjectID JDBC_ACTIVE_CONNECTIONS             = null;
	public static ObjectID JDBC_IDLE_CONNECTIONS               = null;
	public static ObjectID JDBC_CONNECTION_EXPIRATIONS_PER_SEC = null;
	public static ObjectID JDBC_CONNECTION_REQUESTS_PER_SEC    = null;
	public static ObjectID JDBC_CONNECTION_COMMITS_PER_SEC     = null;
	public static ObjectID JDBC_CONNECTION_ROLLBACKS_PER_SEC   = null;
	public static ObjectID JDBC_AVERAGE_CALL_DURATION          = null;
				  static ObjectID JDBC_AVERAGE_CALL_DURATION_BASE = null;
}
