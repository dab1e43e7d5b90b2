/*
 * Defines the Remote Monitor performance map: five performance objects (diagnostics, profiler,
 * collections, tracing, JDBC) and the counters under each, held as static ObjectID fields that
 * stay null until initialize fills them. initialize works in two phases: it first resolves every
 * symbolic name through the ObjectIDFactory into those fields, then declares each object on the
 * PerfMap and each counter on its object, so the second phase depends on the first. The
 * constructor publishes one instance into m_instance, and the synchronized getInstance creates it
 * lazily and runs registerDefinitions on first creation. The static register and getObject entry
 * points both go through getInstance, so whichever is called first triggers that creation.
 */
package belvidor.realtime.apps.remotemonitor.perfmon;

import belvidor.realtime.sdk.util.perfmon.APerfDefns;
import belvidor.realtime.sdk.util.perfmon.CounterType;
import belvidor.realtime.sdk.util.perfmon.DetailLevel;
import belvidor.realtime.sdk.util.perfmon.ObjectDefn;
import belvidor.realtime.sdk.util.perfmon.ObjectID;
import belvidor.realtime.sdk.util.perfmon.ObjectIDFactory;
import belvidor.realtime.sdk.util.perfmon.PerfMap;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * Remote Monitor Performance Object Definitions.
 * 
 * Works in conjunction with the Remote Monitor Resources bundle which stores
 * the actual counter names.
 * 
 */
public class PerfDefns extends APerfDefns
{
	// ******************************************************************
	// Static Fields
	// ******************************************************************
	/**
	 * The single instance holding all counter definitions.
	 */
	private static PerfDefns m_instance;

	// ******************************************************************
	// Performance Objects
	// ******************************************************************

	// ******************************************************************
	// Diagnostics stuff
	// ******************************************************************
	/**
	 * Diagnostics Performance Object Type.
	 */
	public static ObjectID PRFOBJ_REMOTE_MONITOR_DIAG = null;
	
	/**
	 * Counter IDs of the diagnostics object; like every ObjectID field here, each stays null until
	 * initialize assigns it.
	 */
	public static ObjectID PROC_QUEUE_LENGTH = null;
	public static ObjectID AVG_EVENT_ENQUEUED_TIME = null;
	/**
	 * Base IDs such as this one carry no public modifier, so only classes in this package can
	 * reach them; each serves as the PERF_AVERAGE_BASE partner of the averaging counter declared
	 * just before it.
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
	public static ObjectID SUPPORT_EVENTS_PER_SEC = null;
	public static ObjectID AVG_SUPPORT_EVENT_LOGGING_DURATION = null;
	static ObjectID AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE = null;
	
	//******************************************************************
	// Profiler stuff
	//******************************************************************
	/**
	 * Profiler Performance Object Type.
	 */
	public static ObjectID PRFOBJ_REMOTE_MONITOR_PROFILER = null;
	/**
	 * The profiler object and each of these counters are declared at PERF_DETAIL_EXPERT in
	 * initialize.
	 */
	public static ObjectID AVG_METHOD_CALL_DURATION = null;
	static ObjectID AVG_METHOD_CALL_DURATION_BASE = null;
	public static ObjectID TOTAL_METHOD_CALL_DURATION = null;
	public static ObjectID METHOD_CALLS_PER_SEC = null;
	public static ObjectID TOTAL_METHOD_CALLS = null;
	public static ObjectID ACTIVE_METHOD_CALLS = null;
	
	//******************************************************************
	// Collections stuff
	//******************************************************************
	/**
	 * Collections Performance Object Type.
	 */
	public static ObjectID PRFOBJ_REMOTE_MONITOR_COLLECTIONS = null;
	/**
	 * Sole counter of the collections object.
	 */
	public static ObjectID COLLECTION_SIZE = null;
	
	//******************************************************************
	// Tracing stuff
	//******************************************************************
	/**
	 * Tracing Performance Object Type.
	 */
	public static ObjectID PRFOBJ_REMOTE_MONITOR_TRACING = null;
	/**
	 * Both tracing counters are declared as PERF_COUNTER_COUNTER, so they show per-second rates.
	 */
	public static ObjectID TRACE_EVENTS_RECVD_PER_SEC = null;	
	public static ObjectID TRACE_BYTES_RECVD_PER_SEC = null;	
	
	//******************************************************************
	// JDBC stuff
	//******************************************************************
	/**
	 * JDBC Performance Object Type.
	 */
	public static ObjectID PRFOBJ_REMOTE_MONITOR_JDBC = null;	
	
	/**
	 * The pool-setting and connection-count IDs are declared as raw values, the *_PER_SEC ones as
	 * rates, and the average call duration takes JDBC_AVERAGE_CALL_DURATION_BASE as its base.
	 */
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
	static ObjectID JDBC_AVERAGE_CALL_DURATION_BASE = null;

	// ************************************************************************
	// Constructors
	// ************************************************************************
	/**
	 * Creates a new performance component definition for the
	 * Remote Monitor Performance Map.
	 */
	public PerfDefns()
	{		
		// Synchronize on the class so the instance is published
		// under the same lock used by getInstance().
		synchronized (PerfDefns.class)
		{
			// Each construction overwrites m_instance, so another new PerfDefns() replaces the
			// instance that getInstance and the static entry points use.
			m_instance = this;
		}
	} // End constructor

	// ************************************************************************
	// Implementation
	// ************************************************************************

	/**
	 * @see belvidor.realtime.sdk.util.perfmon.APerfDefns#getComponentName()
	 */
	@Override
	protected String getComponentName()
	{
		// Same text as the COMPONENT_NAME constant that Installer passes to RegistryManager and
		// PerfMapManager; the two literals are separate, so a rename has to change both to keep
		// them identical.
		return "Remote Monitor";
	}

	/**
	 * @see belvidor.realtime.sdk.util.perfmon.APerfDefns#getResourceClassPrefix()
	 */
	@Override
	protected String getResourceClassPrefix()
	{
		// Returned verbatim; it names a class in this same package, so moving or renaming that
		// Resources class requires changing this string.
		return "belvidor.realtime.apps.remotemonitor.perfmon.Resources";
	}

	/**
	 * Initializes all counters.
	 * 
	 * @param map
	 *            Map to which the objects/counters are bound.
	 * @param oid_factory
	 *            ObjectIDFactory needed to query IDs from symbolic names.
	 */
	@Override
	protected void initialize(PerfMap map, ObjectIDFactory oid_factory)
	{
		//******************************************************************
		// Obtain a reference to all the ObjectID objects
		//******************************************************************
		//******************************************************************
		// Diagnostics stuff
		//******************************************************************
		PRFOBJ_REMOTE_MONITOR_DIAG = oid_factory.getObjectIDInstance("PRFOBJ_REMOTE_MONITOR_DIAG");
		
		// Phase one: every field, bases included, is assigned here before the declarations below
		// read it; a field skipped here would reach the map as null. Each key string is spelled
		// exactly like the field it fills.
		PROC_QUEUE_LENGTH = oid_factory.getObjectIDInstance("PROC_QUEUE_LENGTH");
		AVG_EVENT_ENQUEUED_TIME = oid_factory.getObjectIDInstance("AVG_EVENT_ENQUEUED_TIME");
		AVG_EVENT_ENQUEUED_TIME_BASE = oid_factory.getObjectIDInstance("AVG_EVENT_ENQUEUED_TIME_BASE");
		AVG_EVENT_PROC_TIME = oid_factory.getObjectIDInstance("AVG_EVENT_PROC_TIME");
		AVG_EVENT_PROC_TIME_BASE = oid_factory.getObjectIDInstance("AVG_EVENT_PROC_TIME_BASE");
		PROC_THREAD_COUNT = oid_factory.getObjectIDInstance("PROC_THREAD_COUNT");
		PROC_THREADS_BLOCKED = oid_factory.getObjectIDInstance("PROC_THREADS_BLOCKED");
		JVM_HEAP_USAGE = oid_factory.getObjectIDInstance("JVM_HEAP_USAGE");
		JVM_HEAP_FREEMEMORY= oid_factory.getObjectIDInstance("JVM_HEAP_FREEMEMORY");
		JVM_HEAP_TOTALMEMORY = oid_factory.getObjectIDInstance("JVM_HEAP_TOTALMEMORY");
		JVM_HEAP_MAXMEMORY = oid_factory.getObjectIDInstance("JVM_HEAP_MAXMEMORY");
		SUPPORT_EVENTS_PER_SEC = oid_factory.getObjectIDInstance("SUPPORT_EVENTS_PER_SEC");	
		AVG_SUPPORT_EVENT_LOGGING_DURATION = oid_factory.getObjectIDInstance("AVG_SUPPORT_EVENT_LOGGING_DURATION");
		AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE = oid_factory.getObjectIDInstance("AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE");
		
		//******************************************************************
		// Profiler stuff
		//******************************************************************
		PRFOBJ_REMOTE_MONITOR_PROFILER = oid_factory.getObjectIDInstance("PRFOBJ_REMOTE_MONITOR_PROFILER");				
		AVG_METHOD_CALL_DURATION = oid_factory.getObjectIDInstance("AVG_METHOD_CALL_DURATION");
		AVG_METHOD_CALL_DURATION_BASE = oid_factory.getObjectIDInstance("AVG_METHOD_CALL_DURATION_BASE");
		TOTAL_METHOD_CALL_DURATION = oid_factory.getObjectIDInstance("TOTAL_METHOD_CALL_DURATION");	
		METHOD_CALLS_PER_SEC = oid_factory.getObjectIDInstance("METHOD_CALLS_PER_SEC");	
		TOTAL_METHOD_CALLS = oid_factory.getObjectIDInstance("TOTAL_METHOD_CALLS");
		ACTIVE_METHOD_CALLS = oid_factory.getObjectIDInstance("ACTIVE_METHOD_CALLS");
		
		//******************************************************************
		// Collections stuff
		//******************************************************************
		PRFOBJ_REMOTE_MONITOR_COLLECTIONS = oid_factory.getObjectIDInstance("PRFOBJ_REMOTE_MONITOR_COLLECTIONS");
		COLLECTION_SIZE = oid_factory.getObjectIDInstance("COLLECTION_SIZE");
		
		//******************************************************************
		// Tracing stuff
		//******************************************************************
		PRFOBJ_REMOTE_MONITOR_TRACING = oid_factory.getObjectIDInstance("PRFOBJ_REMOTE_MONITOR_TRACING");
		TRACE_EVENTS_RECVD_PER_SEC = oid_factory.getObjectIDInstance("TRACE_EVENTS_RECVD_PER_SEC");	
		TRACE_BYTES_RECVD_PER_SEC = oid_factory.getObjectIDInstance("TRACE_BYTES_RECVD_PER_SEC");	
		
		//******************************************************************
		// JDBC stuff
		//******************************************************************
		PRFOBJ_REMOTE_MONITOR_JDBC = oid_factory.getObjectIDInstance("PRFOBJ_REMOTE_MONITOR_JDBC");				
		// The JDBC keys are resolved in field order, ending with the base that the last JDBC
		// counter pairs with.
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
		JDBC_AVERAGE_CALL_DURATION_BASE = oid_factory.getObjectIDInstance("JDBC_AVERAGE_CALL_DURATION_BASE");
		
		//******************************************************************
		// Declare counter objects and their respective counters in the map
		//******************************************************************
		//******************************************************************
		// Diagnostics stuff
		//******************************************************************
		ObjectDefn prfobj_remote_monitor_diag = map.getObjectDefn(PRFOBJ_REMOTE_MONITOR_DIAG, DetailLevel.PERF_DETAIL_NOVICE, PROC_QUEUE_LENGTH, false);
		
		// Phase two. The diagnostics object was just declared at novice level with
		// PROC_QUEUE_LENGTH as its third argument and false as its last, where the other four
		// objects pass true. PERF_COUNTER_RAWCOUNT shows the last stored value as-is, e.g. a queue
		// holding 12 events reads 12.
		prfobj_remote_monitor_diag.getCounterDefn(
				PROC_QUEUE_LENGTH, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT);
		
		// Averaging counters take two extra arguments, the base ID and PERF_AVERAGE_BASE, so one
		// call defines the counter and its base together; no base ID is ever declared by a call of
		// its own in this method.
		prfobj_remote_monitor_diag.getCounterDefn(
				AVG_EVENT_ENQUEUED_TIME, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_SAMPLE_FRACTION,
				AVG_EVENT_ENQUEUED_TIME_BASE,
				CounterType.PERF_AVERAGE_BASE);
		
		prfobj_remote_monitor_diag.getCounterDefn(
				AVG_EVENT_PROC_TIME, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_SAMPLE_FRACTION,
				AVG_EVENT_PROC_TIME_BASE,
				CounterType.PERF_AVERAGE_BASE);
		
		prfobj_remote_monitor_diag.getCounterDefn(
				PROC_THREAD_COUNT, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT);
		
		prfobj_remote_monitor_diag.getCounterDefn(
				PROC_THREADS_BLOCKED, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT);
		
		// The four JVM heap figures are raw counts, each showing whatever value was last stored.
		prfobj_remote_monitor_diag.getCounterDefn(
				JVM_HEAP_USAGE, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT);
		
		prfobj_remote_monitor_diag.getCounterDefn(
				JVM_HEAP_FREEMEMORY, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT);
		
		prfobj_remote_monitor_diag.getCounterDefn(
				JVM_HEAP_TOTALMEMORY, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT);
		
		prfobj_remote_monitor_diag.getCounterDefn(
				JVM_HEAP_MAXMEMORY, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT);
		
		// PERF_COUNTER_COUNTER displays a rate: the change in the stored count divided by the
		// seconds between samples, e.g. a count rising from 100 to 400 over 3 seconds shows 100
		// per second.
		prfobj_remote_monitor_diag.getCounterDefn(
				SUPPORT_EVENTS_PER_SEC, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_COUNTER);
		
		// Same counter-plus-base pattern as the two event-time averages above.
		prfobj_remote_monitor_diag.getCounterDefn(
				AVG_SUPPORT_EVENT_LOGGING_DURATION, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_SAMPLE_FRACTION,
				AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE,
				CounterType.PERF_AVERAGE_BASE);
		
		//******************************************************************
		// Profiler stuff
		//******************************************************************
		ObjectDefn prfobj_remote_monitor_profiler = map.getObjectDefn(PRFOBJ_REMOTE_MONITOR_PROFILER, DetailLevel.PERF_DETAIL_EXPERT,  AVG_METHOD_CALL_DURATION, true);
		
		// The profiler object and every counter on it use PERF_DETAIL_EXPERT; the object's third
		// argument is this averaging counter, declared first.
		prfobj_remote_monitor_profiler.getCounterDefn(
				AVG_METHOD_CALL_DURATION, 
				0, 
				DetailLevel.PERF_DETAIL_EXPERT,
				CounterType.PERF_SAMPLE_FRACTION,
				AVG_METHOD_CALL_DURATION_BASE,
				CounterType.PERF_AVERAGE_BASE);
		
		prfobj_remote_monitor_profiler.getCounterDefn(
				TOTAL_METHOD_CALL_DURATION, 
				0, 
				DetailLevel.PERF_DETAIL_EXPERT,
				CounterType.PERF_COUNTER_RAWCOUNT);
		
		prfobj_remote_monitor_profiler.getCounterDefn(
				METHOD_CALLS_PER_SEC, 
				0, 
				DetailLevel.PERF_DETAIL_EXPERT,
				CounterType.PERF_COUNTER_COUNTER);
		
		// A raw running total, while METHOD_CALLS_PER_SEC above is declared as a rate; the two are
		// separate IDs with separate types.
		prfobj_remote_monitor_profiler.getCounterDefn(
				TOTAL_METHOD_CALLS, 
				0, 
				DetailLevel.PERF_DETAIL_EXPERT,
				CounterType.PERF_COUNTER_RAWCOUNT);
		
		prfobj_remote_monitor_profiler.getCounterDefn(
				ACTIVE_METHOD_CALLS, 
				0, 
				DetailLevel.PERF_DETAIL_EXPERT,
				CounterType.PERF_COUNTER_RAWCOUNT);
		
		//******************************************************************
		// Collections stuff
		//******************************************************************
		ObjectDefn prfobj_remote_monitor_collections = map.getObjectDefn(PRFOBJ_REMOTE_MONITOR_COLLECTIONS, DetailLevel.PERF_DETAIL_EXPERT,  COLLECTION_SIZE, true);
		
		// The collections object is declared at expert level with COLLECTION_SIZE as both its
		// third argument and its only counter.
		prfobj_remote_monitor_collections.getCounterDefn(
				COLLECTION_SIZE, 
				0, 
				DetailLevel.PERF_DETAIL_EXPERT,
				CounterType.PERF_COUNTER_RAWCOUNT);
		
		//******************************************************************
		// Tracing stuff
		//******************************************************************
		ObjectDefn prfobj_remote_monitor_tracing = map.getObjectDefn(PRFOBJ_REMOTE_MONITOR_TRACING, DetailLevel.PERF_DETAIL_NOVICE,  TRACE_EVENTS_RECVD_PER_SEC, true);		
		
		// The tracing object is declared at novice level; both of its counters are rates.
		prfobj_remote_monitor_tracing.getCounterDefn(
				TRACE_EVENTS_RECVD_PER_SEC, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_COUNTER);
		
		prfobj_remote_monitor_tracing.getCounterDefn(
				TRACE_BYTES_RECVD_PER_SEC, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_COUNTER);
		
		//******************************************************************
		// JDBC stuff
		//******************************************************************
		ObjectDefn prfobj_remote_monitor_jdbc = map.getObjectDefn(PRFOBJ_REMOTE_MONITOR_JDBC, DetailLevel.PERF_DETAIL_NOVICE,  JDBC_AVERAGE_CALL_DURATION, true);
		
		// The JDBC object names JDBC_AVERAGE_CALL_DURATION, its last counter, as its third
		// argument; the pool settings that follow are raw values.
		prfobj_remote_monitor_jdbc.getCounterDefn(
				JDBC_POOL_INITIAL_SIZE, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT);
		
		prfobj_remote_monitor_jdbc.getCounterDefn(
				JDBC_POOL_MINIMUM_SIZE, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT);
		
		prfobj_remote_monitor_jdbc.getCounterDefn(
				JDBC_POOL_MAXIMUM_SIZE, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT);
		
		prfobj_remote_monitor_jdbc.getCounterDefn(
				JDBC_POOL_MAXIMUM_IDLE_TIME, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT);
		
		prfobj_remote_monitor_jdbc.getCounterDefn(
				JDBC_POOL_CURRENT_SIZE, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT);
		
		prfobj_remote_monitor_jdbc.getCounterDefn(
				JDBC_ACTIVE_CONNECTIONS, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT);
		
		prfobj_remote_monitor_jdbc.getCounterDefn(
				JDBC_IDLE_CONNECTIONS, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_RAWCOUNT);
		
		// From here the four connection-event counters are rates rather than raw values.
		prfobj_remote_monitor_jdbc.getCounterDefn(
				JDBC_CONNECTION_EXPIRATIONS_PER_SEC, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_COUNTER);
		
		prfobj_remote_monitor_jdbc.getCounterDefn(
				JDBC_CONNECTION_REQUESTS_PER_SEC, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_COUNTER);
		
		prfobj_remote_monitor_jdbc.getCounterDefn(
				JDBC_CONNECTION_COMMITS_PER_SEC, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_COUNTER);
		
		prfobj_remote_monitor_jdbc.getCounterDefn(
				JDBC_CONNECTION_ROLLBACKS_PER_SEC, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_COUNTER_COUNTER);
		
		// Last declaration; it consumes the base resolved at the end of phase one. A new counter
		// on any object needs a field, a key resolution in phase one and a declaration like this
		// one.
		prfobj_remote_monitor_jdbc.getCounterDefn(
				JDBC_AVERAGE_CALL_DURATION, 
				0, 
				DetailLevel.PERF_DETAIL_NOVICE,
				CounterType.PERF_SAMPLE_FRACTION,
				JDBC_AVERAGE_CALL_DURATION_BASE,
				CounterType.PERF_AVERAGE_BASE);
	}

	/**
	 * Returns the performance counter/object with the specified ID.
	 * 
	 * @param id
	 *            The ID
	 * @return PerfObject for the given ID.
	 */
	public static PerfObject getObject(ObjectID id)
	{
		// Looks the ID up on the single instance through the inherited getObjectByID; calling this
		// before any other entry point first creates and registers the instance.
		return getInstance().getObjectByID(id);
	}
	
	/**
	 * Registers all counter object/instance definitions.
	 */
	public static void register()
	{		
		// Goes through getInstance, which on its first call already runs registerDefinitions, so a
		// first call to register runs it twice in a row; later calls run it once on the existing
		// instance.
		getInstance().registerDefinitions();
	}
	
	/**
	 * @return The one and only Remote Monitor Performance Definitions
	 */
	public static synchronized APerfDefns getInstance()
	{
		// Synchronized on the class, the same lock the constructor takes, so two threads calling
		// this at once cannot both construct an instance.
		if (m_instance == null)
		{
			// The new object is not assigned here; the constructor stores itself into m_instance,
			// which the next line reads.
			new PerfDefns();
			// Registration runs while the lock is still held, so another caller of getInstance
			// waits until it finishes; if registerDefinitions throws, m_instance is already set
			// and later calls return it without registering again.
			m_instance.registerDefinitions();
		}
		
		return m_instance;
	}

} // End class PerfDefns
