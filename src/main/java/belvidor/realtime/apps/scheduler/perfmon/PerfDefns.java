/*
 * Declares the Scheduler's performance objects and counters and keeps them in a lazily created
 * singleton. The static ObjectID fields start null and are filled from the supplied
 * ObjectIDFactory when initialize runs. initialize then defines four objects on the given PerfMap
 * and the counters under each of them. getInstance builds the singleton and calls
 * registerDefinitions on it, and register and getObject are static shortcuts that go through
 * getInstance.
 */
package belvidor.realtime.apps.scheduler.perfmon;

import belvidor.realtime.sdk.util.perfmon.APerfDefns;
import belvidor.realtime.sdk.util.perfmon.CounterType;
import belvidor.realtime.sdk.util.perfmon.DetailLevel;
import belvidor.realtime.sdk.util.perfmon.ObjectDefn;
import belvidor.realtime.sdk.util.perfmon.ObjectID;
import belvidor.realtime.sdk.util.perfmon.ObjectIDFactory;
import belvidor.realtime.sdk.util.perfmon.PerfMap;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

public class PerfDefns extends APerfDefns {
	
	/**
	 * Set by the constructor rather than by getInstance. Guarded by the PerfDefns class lock,
	 * which both the constructor's block and the static synchronized getInstance take.
	 */
	private static PerfDefns instance;
	
	//object id's
	public static ObjectID PRFOBJ_SCHED_DIAG					= null;
	public static ObjectID PROC_QUEUE_LENGTH					= null;
	public static ObjectID AVG_EVENT_ENQUEUED_TIME				= null;
	/**
	 * Base ids for averaged counters have package access. Each is paired with the fraction counter
	 * declared just above it and is never given a getCounterDefn call of its own.
	 */
	static ObjectID AVG_EVENT_ENQUEUED_TIME_BASE				= null;
	public static ObjectID AVG_EVENT_PROC_TIME					= null;
	static ObjectID AVG_EVENT_PROC_TIME_BASE					= null;
	public static ObjectID JOBS_ACTIVE_COUNT					= null;
	public static ObjectID PROC_THREAD_COUNT					= null;
	public static ObjectID PROC_THREADS_BLOCKED					= null;
	public static ObjectID JVM_HEAP_USAGE						= null;
	public static ObjectID JVM_HEAP_FREEMEMORY					= null;
	public static ObjectID JVM_HEAP_TOTALMEMORY					= null;
	public static ObjectID JVM_HEAP_MAXMEMORY					= null;
	public static ObjectID SUPPORT_EVENTS_PER_SEC				= null;
	public static ObjectID AVG_SUPPORT_EVENT_LOGGING_DURATION	= null;
	static ObjectID AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE		= null;

	
	/**
	 * Profiler group: its object and counters are all declared at expert detail level in
	 * initialize.
	 */
	public static ObjectID PRFOBJ_SCHED_PROFILER				= null;
	public static ObjectID AVG_METHOD_CALL_DURATION				= null;
	static ObjectID AVG_METHOD_CALL_DURATION_BASE				= null;
	public static ObjectID TOTAL_METHOD_CALL_DURATION			= null;
	public static ObjectID METHOD_CALLS_PER_SEC					= null;
	public static ObjectID TOTAL_METHOD_CALLS					= null;
	public static ObjectID ACTIVE_METHOD_CALLS					= null;
	
	/**
	 * Collections group: one object with a single counter.
	 */
	public static ObjectID PRFOBJ_SCHED_COLLECTIONS				= null;
	public static ObjectID COLLECTION_SIZE						= null;
	
	
	/**
	 * JDBC group: pool settings, connection counts, per-second rates and one averaged call
	 * duration.
	 */
	public static ObjectID PRFOBJ_SCHED_JDBC					= null;
	public static ObjectID JDBC_POOL_INITIAL_SIZE				= null;
	public static ObjectID JDBC_POOL_MINIMUM_SIZE				= null;
	public static ObjectID JDBC_POOL_MAXIMUM_SIZE				= null;
	public static ObjectID JDBC_POOL_MAXIMUM_IDLE_TIME			= null;
	public static ObjectID JDBC_POOL_CURRENT_SIZE				= null;
	public static ObjectID JDBC_ACTIVE_CONNECTIONS				= null;
	public static ObjectID JDBC_IDLE_CONNECTIONS				= null;
	public static ObjectID JDBC_CONNECTION_EXPIRATIONS_PER_SEC	= null;
	public static ObjectID JDBC_CONNECTION_REQUESTS_PER_SEC		= null;
	public static ObjectID JDBC_CONNECTION_COMMITS_PER_SEC		= null;
	public static ObjectID JDBC_CONNECTION_ROLLBACKS_PER_SEC	= null;
	public static ObjectID JDBC_AVERAGE_CALL_DURATION			= null;
	static ObjectID JDBC_AVERAGE_CALL_DURATION_BASE				= null;
	
	/**
	 * Every construction replaces the shared instance, so building a second PerfDefns points
	 * getObject and register at the newest object. getInstance relies on this side effect to
	 * obtain its instance.
	 */
	public PerfDefns() {
		synchronized(PerfDefns.class) {
			instance = this;
		}
	}
	
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
	protected String getComponentName() {
		// Must match Installer.COMPONENT_NAME so that the installer's metadata lookup finds these
		// definitions.
		return "Scheduler";
	}
	
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
	protected String getResourceClassPrefix() {
		// Fixed, fully qualified prefix inside this package, so moving or renaming the package
		// means updating this string.
		return "belvidor.realtime.apps.scheduler.perfmon.Resources";
	}
	
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
	protected void initialize(PerfMap map, ObjectIDFactory oid_factory) {

		// First phase: every id field is fetched from the factory under a key spelled exactly like
		// the field. The second phase below reads these fields, so a new id must be fetched here
		// before it is used there, or null is passed instead.
		PRFOBJ_SCHED_DIAG							= oid_factory.getObjectIDInstance("PRFOBJ_SCHED_DIAG");
		PROC_QUEUE_LENGTH							= oid_factory.getObjectIDInstance("PROC_QUEUE_LENGTH");
		AVG_EVENT_ENQUEUED_TIME						= oid_factory.getObjectIDInstance("AVG_EVENT_ENQUEUED_TIME");
		AVG_EVENT_ENQUEUED_TIME_BASE				= oid_factory.getObjectIDInstance("AVG_EVENT_ENQUEUED_TIME_BASE");
		AVG_EVENT_PROC_TIME							= oid_factory.getObjectIDInstance("AVG_EVENT_PROC_TIME");
		AVG_EVENT_PROC_TIME_BASE					= oid_factory.getObjectIDInstance("AVG_EVENT_PROC_TIME_BASE");
		JOBS_ACTIVE_COUNT							= oid_factory.getObjectIDInstance("JOBS_ACTIVE_COUNT");
		PROC_THREAD_COUNT							= oid_factory.getObjectIDInstance("PROC_THREAD_COUNT");
		PROC_THREADS_BLOCKED						= oid_factory.getObjectIDInstance("PROC_THREADS_BLOCKED");
		JVM_HEAP_USAGE								= oid_factory.getObjectIDInstance("JVM_HEAP_USAGE");
		JVM_HEAP_FREEMEMORY							= oid_factory.getObjectIDInstance("JVM_HEAP_FREEMEMORY");
		JVM_HEAP_TOTALMEMORY						= oid_factory.getObjectIDInstance("JVM_HEAP_TOTALMEMORY");
		JVM_HEAP_MAXMEMORY							= oid_factory.getObjectIDInstance("JVM_HEAP_MAXMEMORY");
		SUPPORT_EVENTS_PER_SEC						= oid_factory.getObjectIDInstance("SUPPORT_EVENTS_PER_SEC");
		AVG_SUPPORT_EVENT_LOGGING_DURATION			= oid_factory.getObjectIDInstance("AVG_SUPPORT_EVENT_LOGGING_DURATION");
		AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE		= oid_factory.getObjectIDInstance("AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE");
		
		PRFOBJ_SCHED_PROFILER						= oid_factory.getObjectIDInstance("PRFOBJ_SCHED_PROFILER");
		AVG_METHOD_CALL_DURATION					= oid_factory.getObjectIDInstance("AVG_METHOD_CALL_DURATION");
		AVG_METHOD_CALL_DURATION_BASE				= oid_factory.getObjectIDInstance("AVG_METHOD_CALL_DURATION_BASE");
		TOTAL_METHOD_CALL_DURATION					= oid_factory.getObjectIDInstance("TOTAL_METHOD_CALL_DURATION");
		METHOD_CALLS_PER_SEC						= oid_factory.getObjectIDInstance("METHOD_CALLS_PER_SEC");
		TOTAL_METHOD_CALLS							= oid_factory.getObjectIDInstance("TOTAL_METHOD_CALLS");
		ACTIVE_METHOD_CALLS							= oid_factory.getObjectIDInstance("ACTIVE_METHOD_CALLS");
		
		PRFOBJ_SCHED_COLLECTIONS					= oid_factory.getObjectIDInstance("PRFOBJ_SCHED_COLLECTIONS");
		COLLECTION_SIZE								= oid_factory.getObjectIDInstance("COLLECTION_SIZE");
		
		
		PRFOBJ_SCHED_JDBC							= oid_factory.getObjectIDInstance("PRFOBJ_SCHED_JDBC");
		JDBC_POOL_INITIAL_SIZE						= oid_factory.getObjectIDInstance("JDBC_POOL_INITIAL_SIZE");
		JDBC_POOL_MINIMUM_SIZE						= oid_factory.getObjectIDInstance("JDBC_POOL_MINIMUM_SIZE");
		JDBC_POOL_MAXIMUM_SIZE						= oid_factory.getObjectIDInstance("JDBC_POOL_MAXIMUM_SIZE");
		JDBC_POOL_MAXIMUM_IDLE_TIME					= oid_factory.getObjectIDInstance("JDBC_POOL_MAXIMUM_IDLE_TIME");
		JDBC_POOL_CURRENT_SIZE						= oid_factory.getObjectIDInstance("JDBC_POOL_CURRENT_SIZE");
		JDBC_ACTIVE_CONNECTIONS						= oid_factory.getObjectIDInstance("JDBC_ACTIVE_CONNECTIONS");
		JDBC_IDLE_CONNECTIONS						= oid_factory.getObjectIDInstance("JDBC_IDLE_CONNECTIONS");
		JDBC_CONNECTION_EXPIRATIONS_PER_SEC			= oid_factory.getObjectIDInstance("JDBC_CONNECTION_EXPIRATIONS_PER_SEC");
		JDBC_CONNECTION_REQUESTS_PER_SEC			= oid_factory.getObjectIDInstance("JDBC_CONNECTION_REQUESTS_PER_SEC");		
		JDBC_CONNECTION_COMMITS_PER_SEC				= oid_factory.getObjectIDInstance("JDBC_CONNECTION_COMMITS_PER_SEC");
		JDBC_CONNECTION_ROLLBACKS_PER_SEC			= oid_factory.getObjectIDInstance("JDBC_CONNECTION_ROLLBACKS_PER_SEC");
		JDBC_AVERAGE_CALL_DURATION					= oid_factory.getObjectIDInstance("JDBC_AVERAGE_CALL_DURATION");
		JDBC_AVERAGE_CALL_DURATION_BASE				= oid_factory.getObjectIDInstance("JDBC_AVERAGE_CALL_DURATION_BASE");
		

		// Diagnostic object at novice level. The third argument names one of its own counters,
		// declared just below. The flag is false here but true for the other three objects.
		ObjectDefn prfobj_sched_diag = map.getObjectDefn
    		(
    			PRFOBJ_SCHED_DIAG,
    			DetailLevel.PERF_DETAIL_NOVICE,
    			PROC_QUEUE_LENGTH,
    			false
			);
		
		// PERF_COUNTER_RAWCOUNT shows the value last written as-is, with no rate or averaging.
		prfobj_sched_diag.getCounterDefn
			(
				PROC_QUEUE_LENGTH,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT
			);
		
		// Averaged counter: a PERF_SAMPLE_FRACTION numerator and its base id, typed
		// PERF_AVERAGE_BASE, are declared together in this one call.
		prfobj_sched_diag.getCounterDefn
			(
				AVG_EVENT_ENQUEUED_TIME,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_SAMPLE_FRACTION,
				AVG_EVENT_ENQUEUED_TIME_BASE,
				CounterType.PERF_AVERAGE_BASE
			);
		
		prfobj_sched_diag.getCounterDefn
			(
				AVG_EVENT_PROC_TIME,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_SAMPLE_FRACTION,
				AVG_EVENT_PROC_TIME_BASE,
				CounterType.PERF_AVERAGE_BASE
			);
		
		prfobj_sched_diag.getCounterDefn
			(
				JOBS_ACTIVE_COUNT,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT
			);
		
		prfobj_sched_diag.getCounterDefn
			(
				PROC_THREAD_COUNT,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT
			);
		
		prfobj_sched_diag.getCounterDefn
			(
				PROC_THREADS_BLOCKED,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT
			);
		
		// The four JVM heap figures are raw counts, so each update writes the current amount
		// rather than a change.
		prfobj_sched_diag.getCounterDefn
			(
				JVM_HEAP_USAGE,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT
			);
		
		prfobj_sched_diag.getCounterDefn
			(
				JVM_HEAP_FREEMEMORY,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT
			);
		
		prfobj_sched_diag.getCounterDefn
			(
				JVM_HEAP_TOTALMEMORY,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT
			);
		
		prfobj_sched_diag.getCounterDefn
			(
				JVM_HEAP_MAXMEMORY,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT
			);
		
		
		// PERF_COUNTER_COUNTER is shown as a per-second rate computed from the change between two
		// samples, so the value written is treated as a running total.
		prfobj_sched_diag.getCounterDefn
			(
				SUPPORT_EVENTS_PER_SEC,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_COUNTER
			);
		
		
		// Third averaged counter of this object; like the other two it carries its own base id.
		prfobj_sched_diag.getCounterDefn
			(
				AVG_SUPPORT_EVENT_LOGGING_DURATION,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_SAMPLE_FRACTION,
				AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE,
				CounterType.PERF_AVERAGE_BASE
			);
		
		
		// Profiler object: it and every counter under it use expert detail, and the average
		// method-call duration is its named counter.
		ObjectDefn prfobj_sched_profiler = map.getObjectDefn
    		(
    			PRFOBJ_SCHED_PROFILER,
    			DetailLevel.PERF_DETAIL_EXPERT,
    			AVG_METHOD_CALL_DURATION,
    			true
			);
		
		prfobj_sched_profiler.getCounterDefn
			(
				AVG_METHOD_CALL_DURATION,
				0,
				DetailLevel.PERF_DETAIL_EXPERT,
				CounterType.PERF_SAMPLE_FRACTION,
				AVG_METHOD_CALL_DURATION_BASE,
				CounterType.PERF_AVERAGE_BASE
			);
		
		// Cumulative duration and call totals are raw counts, unlike METHOD_CALLS_PER_SEC, which
		// is turned into a rate.
		prfobj_sched_profiler.getCounterDefn
			(
				TOTAL_METHOD_CALL_DURATION,
				0,
				DetailLevel.PERF_DETAIL_EXPERT,
				CounterType.PERF_COUNTER_RAWCOUNT
			);
		
		prfobj_sched_profiler.getCounterDefn
			(
				METHOD_CALLS_PER_SEC,
				0,
				DetailLevel.PERF_DETAIL_EXPERT,
				CounterType.PERF_COUNTER_COUNTER
			);
		
		prfobj_sched_profiler.getCounterDefn
			(
				TOTAL_METHOD_CALLS,
				0,
				DetailLevel.PERF_DETAIL_EXPERT,
				CounterType.PERF_COUNTER_RAWCOUNT
			);
		
		prfobj_sched_profiler.getCounterDefn
			(
				ACTIVE_METHOD_CALLS,
				0,
				DetailLevel.PERF_DETAIL_EXPERT,
				CounterType.PERF_COUNTER_RAWCOUNT
			);
		
		
		// The single counter of this object is also the one named in its definition.
		ObjectDefn prfobj_sched_collections = map.getObjectDefn
    		(
    			PRFOBJ_SCHED_COLLECTIONS,
    			DetailLevel.PERF_DETAIL_EXPERT,
    			COLLECTION_SIZE,
    			true
			);
		
		prfobj_sched_collections.getCounterDefn
			(
				COLLECTION_SIZE,
				0,
				DetailLevel.PERF_DETAIL_EXPERT,
				CounterType.PERF_COUNTER_RAWCOUNT
			);
		
		
		// Novice level like the diagnostic object, but with the flag true. Its named counter is
		// the average call duration declared last.
		ObjectDefn prfobj_sched_jdbc = map.getObjectDefn
    		(
    			PRFOBJ_SCHED_JDBC,
    			DetailLevel.PERF_DETAIL_NOVICE,
    			JDBC_AVERAGE_CALL_DURATION,
    			true
			);
		
		// Pool configuration values and connection counts are raw counts.
		prfobj_sched_jdbc.getCounterDefn
			(
				JDBC_POOL_INITIAL_SIZE,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT
			);
		
		prfobj_sched_jdbc.getCounterDefn
			(
				JDBC_POOL_MINIMUM_SIZE,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT
			);
		
		prfobj_sched_jdbc.getCounterDefn
			(
				JDBC_POOL_MAXIMUM_SIZE,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT
			);
		
		prfobj_sched_jdbc.getCounterDefn
			(
				JDBC_POOL_MAXIMUM_IDLE_TIME,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT
			);
		
		prfobj_sched_jdbc.getCounterDefn
			(
				JDBC_POOL_CURRENT_SIZE,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT
			);
		
		prfobj_sched_jdbc.getCounterDefn
			(
				JDBC_ACTIVE_CONNECTIONS,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT
			);
		
		prfobj_sched_jdbc.getCounterDefn
			(
				JDBC_IDLE_CONNECTIONS,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT
			);
		
		// The four per-second JDBC counters are rate counters, fed from running totals.
		prfobj_sched_jdbc.getCounterDefn
			(
				JDBC_CONNECTION_EXPIRATIONS_PER_SEC,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_COUNTER
			);
		
		prfobj_sched_jdbc.getCounterDefn
			(
				JDBC_CONNECTION_REQUESTS_PER_SEC,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_COUNTER
			);
		
		prfobj_sched_jdbc.getCounterDefn
			(
				JDBC_CONNECTION_COMMITS_PER_SEC,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_COUNTER
			);
		
		prfobj_sched_jdbc.getCounterDefn
			(
				JDBC_CONNECTION_ROLLBACKS_PER_SEC,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_COUNTER
			);
		
		// Only averaged counter of the JDBC object, paired with the package-private
		// JDBC_AVERAGE_CALL_DURATION_BASE.
		prfobj_sched_jdbc.getCounterDefn
			(
				JDBC_AVERAGE_CALL_DURATION,
				0,
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_SAMPLE_FRACTION,
				JDBC_AVERAGE_CALL_DURATION_BASE,
				CounterType.PERF_AVERAGE_BASE
			);		
	}
	
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
	public static PerfObject getObject(ObjectID id) {
		// Calling this first triggers creation and registration through getInstance before the
		// base-class lookup by id.
		return getInstance().getObjectByID(id);
	}
	
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
	public static void register() {
		// When getInstance creates the singleton it has already run registerDefinitions, so on a
		// first call this line invokes it a second time on the same instance.
		getInstance().registerDefinitions();
	}
	
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
	public static synchronized APerfDefns getInstance() {
		// Lazy creation under the class lock; the constructor's assignment to instance is what
		// makes the next line non-null.
		if (instance == null) {
			// the constructor stores itself as the instance
			new PerfDefns();
			// Registration happens before the instance is returned, so every caller of getInstance
			// receives an object on which registerDefinitions has run.
			instance.registerDefinitions();
		}
		return instance;
	}
}
