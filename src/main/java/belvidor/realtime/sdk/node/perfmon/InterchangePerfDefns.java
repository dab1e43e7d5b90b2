/*
 * Declares the performance objects and counters for one component and keeps one shared instance of
 * these definitions. The ObjectID fields all start as null. initialize fills them by asking the
 * supplied factory for one ID per name. It then defines each object on the map and adds that
 * group's counters to it. The static getInstance creates the instance on its first call and runs
 * registerDefinitions on it, and getObject and register both go through getInstance. Read the ID
 * fields only after initialize has assigned them, because until then they are null.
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
 * Performance object and counter definitions for the Interchange component.
 */
public class InterchangePerfDefns extends APerfDefns
{
	// =================================================================================
	// OBJECT IDS
	// =================================================================================

	public static ObjectID INTERCHANGE_INTERNAL				= null;		
	
	/**
	 * The counter IDs under each object ID belong to that object, and initialize defines them on
	 * it in the same grouping. The object IDs are INTERCHANGE_INTERNAL, INTERCHANGE_INTERCHANGES,
	 * INTERCHANGE_CRYPTO, INTERCHANGE_PROFILER, INTERCHANGE_ACTIVE_LINK, INTERCHANGE_COLLECTIONS
	 * and INTERCHANGE_JDBC.
	 */
	public static ObjectID PROC_QUEUE_LENGTH				= null;
	public static ObjectID AVG_EVENT_ENQUEUED_TIME			= null;
	/**
	 * Base IDs such as this one have no public modifier, so only code in this package can reach
	 * them. Here each _BASE ID is used only as the base half of the fraction counter declared just
	 * before it.
	 */
	static ObjectID AVG_EVENT_ENQUEUED_TIME_BASE			= null;
	public static ObjectID AVG_EVENT_PROC_TIME				= null;
	static ObjectID AVG_EVENT_PROC_TIME_BASE				= null;
	public static ObjectID PROC_THREAD_COUNT				= null;
	public static ObjectID PROC_THREADS_BLOCKED				= null;
	public static ObjectID JVM_HEAP_USAGE					= null;
	public static ObjectID JVM_HEAP_FREEMEMORY				= null;
	public static ObjectID JVM_HEAP_TOTALMEMORY				= null;
	public static ObjectID JVM_HEAP_MAXMEMORY				= null;	
    public static ObjectID SUPPORT_EVENTS_PER_SEC           = null; 
	public static ObjectID AVG_SUPPORT_EVENT_LOGGING_DURATION = null;
    static ObjectID AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE	= null;

	/**
	 * Object ID for the second group. It is defined with true as the last argument to
	 * getObjectDefn, where the internal object passes false.
	 */
	public static ObjectID INTERCHANGE_INTERCHANGES			= null;		
	
	public static ObjectID REMOTE_ARRIVAL_RATE				= null;
	public static ObjectID REMOTE_DISPATCH_RATE				= null;
	public static ObjectID TRANMGR_SRC_ARRIVAL_RATE			= null;
	public static ObjectID TRANMGR_SRC_DISPATCH_RATE		= null;
	public static ObjectID TRANMGR_SNK_ARRIVAL_RATE			= null;
	public static ObjectID TRANMGR_SNK_DISPATCH_RATE		= null;
	public static ObjectID TIMER_COUNT						= null;
	public static ObjectID AVG_DRIVER_CALL_TIME				= null;
	static ObjectID AVG_DRIVER_CALL_TIME_BASE				= null;
	public static ObjectID ACTIVE_REMOTE_CONN_COUNT			= null;

	public static ObjectID INTERCHANGE_CRYPTO				= null;		
	
	public static ObjectID CRYPTO_OPERATIONS_PER_SECOND 			= null;
	public static ObjectID CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME	= null;
	static ObjectID CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME_BASE	= null;
	/**
	 * The only counter in the crypto group that is neither the operation rate nor part of a
	 * fraction pair.
	 */
	public static ObjectID CRYPTO_TIMEOUTS_PER_SECOND			= null;
	
	public static ObjectID INTERCHANGE_PROFILER					= null;		
	
	public static ObjectID AVG_METHOD_CALL_DURATION				= null;
	static ObjectID	AVG_METHOD_CALL_DURATION_BASE				= null;
	public static ObjectID TOTAL_METHOD_CALL_DURATION			= null;
	public static ObjectID METHOD_CALLS_PER_SEC					= null;
	public static ObjectID TOTAL_METHOD_CALLS					= null;
	/**
	 * The last profiler counter. All profiler counters are defined at the expert detail level.
	 */
	public static ObjectID ACTIVE_METHOD_CALLS					= null;
	
	public static ObjectID INTERCHANGE_ACTIVE_LINK						= null;
	
	public static ObjectID ACTIVE_LINK_OL_MESSAGES_IN_FLIGHT			= null;
	public static ObjectID ACTIVE_LINK_SAF_MESSAGES_IN_FLIGHT			= null;
	public static ObjectID ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC			= null;
	public static ObjectID ACTIVE_LINK_OL_MESSAGES_RECV_PER_SEC			= null;
	public static ObjectID ACTIVE_LINK_SAF_MESSAGES_SENT_PER_SEC		= null;
	public static ObjectID ACTIVE_LINK_SAF_MESSAGES_RECV_PER_SEC		= null;
	public static ObjectID ACTIVE_LINK_OL_TX_RSP_TIME					= null;
	static ObjectID ACTIVE_LINK_OL_TX_RSP_TIME_BASE						= null;
	public static ObjectID ACTIVE_LINK_OL_RX_RSP_TIME					= null;
	static ObjectID ACTIVE_LINK_OL_RX_RSP_TIME_BASE						= null;
	public static ObjectID ACTIVE_LINK_SAF_TX_RSP_TIME					= null;
	static ObjectID ACTIVE_LINK_SAF_TX_RSP_TIME_BASE					= null;
	public static ObjectID ACTIVE_LINK_SAF_RX_RSP_TIME					= null;
	static ObjectID ACTIVE_LINK_SAF_RX_RSP_TIME_BASE					= null;
	public static ObjectID ACTIVE_LINK_INCOMING_SAF_QUEUE_SIZE			= null;
	public static ObjectID ACTIVE_LINK_OUTGOING_SAF_QUEUE_SIZE			= null;
	public static ObjectID ACTIVE_LINK_INCOMING_STATE_QUEUE_SIZE		= null;
	public static ObjectID ACTIVE_LINK_OUTGOING_STATE_QUEUE_SIZE		= null;	

	public static ObjectID INTERCHANGE_COLLECTIONS						= null;
	
	/**
	 * The collections object has just this one counter, which is also the counter passed as its
	 * third getObjectDefn argument.
	 */
	public static ObjectID COLLECTION_SIZE								= null;

	public static ObjectID INTERCHANGE_JDBC								= null;
	
	public static ObjectID JDBC_POOL_INITIAL_SIZE						= null;
	public static ObjectID JDBC_POOL_MINIMUM_SIZE						= null;
	public static ObjectID JDBC_POOL_MAXIMUM_SIZE						= null;
	public static ObjectID JDBC_POOL_MAXIMUM_IDLE_TIME					= null;
	public static ObjectID JDBC_POOL_CURRENT_SIZE						= null;
	public static ObjectID JDBC_ACTIVE_CONNECTIONS						= null;
	public static ObjectID JDBC_IDLE_CONNECTIONS						= null;
	public static ObjectID JDBC_CONNECTION_EXPIRATIONS_PER_SEC			= null;
	public static ObjectID JDBC_CONNECTION_REQUESTS_PER_SEC				= null;
	public static ObjectID JDBC_CONNECTION_COMMITS_PER_SEC				= null;
	public static ObjectID JDBC_CONNECTION_ROLLBACKS_PER_SEC			= null;
	public static ObjectID JDBC_AVERAGE_CALL_DURATION					= null;
	/**
	 * The last ID field. Adding a counter takes a field here, an assignment in initialize and a
	 * getCounterDefn call on its object; without the assignment the field stays null and a null ID
	 * is passed to the map.
	 */
	static ObjectID JDBC_AVERAGE_CALL_DURATION_BASE						= null;
	
	// =================================================================================
	// CONSTRUCTOR
	// =================================================================================
	
	public InterchangePerfDefns()
	{
		// Make this object the instance.
		synchronized (InterchangePerfDefns.class)
		{
			// getInstance relies on this assignment, because it discards the result of new and
			// reads instance afterwards. The lock is the class monitor, the same one the static
			// synchronized getInstance holds. A construction from inside getInstance therefore
			// re-enters that lock, while a direct construction elsewhere waits for any getInstance
			// in progress and then replaces the shared instance.
			InterchangePerfDefns.instance = this;
		}
	}
	
	// =================================================================================
	// GETCOMPONENTNAME
	// =================================================================================
	
	protected String getComponentName()
	{
		// Concatenating with empty strings gives the same text as Component.getName(), except that
		// a null name comes back as the four-character string "null" rather than null.
		return "" + Component.getName() + "";
	}
	
	// =================================================================================
	// GETRESOURCECLASSPREFIX
	// =================================================================================
	
	protected String getResourceClassPrefix()
	{
		// A fixed string made of this package's name followed by Interchange. It does not follow
		// the component name returned by getComponentName.
		return "belvidor.realtime.sdk.node.perfmon.Interchange";
	}
	
	// =================================================================================
	// INITIALIZE
	// =================================================================================

	protected void initialize(PerfMap map, ObjectIDFactory oid_factory)
	{
		// Reused for each object in turn, so every getCounterDefn call adds to whichever object
		// was assigned to obj most recently.
		ObjectDefn obj;

		// Get the unique values for the parts of this definition.
		INTERCHANGE_INTERNAL			= oid_factory.getObjectIDInstance("INTERCHANGE_INTERNAL");		
		
		// Each ID is requested under the same string as its field name. All IDs are assigned
		// before any object is defined, because the definitions below pass these fields and would
		// otherwise receive null.
		PROC_QUEUE_LENGTH				= oid_factory.getObjectIDInstance("PROC_QUEUE_LENGTH");
		AVG_EVENT_ENQUEUED_TIME			= oid_factory.getObjectIDInstance("AVG_EVENT_ENQUEUED_TIME");
		// Base IDs get their own factory IDs like any other counter, even though only the pairing
		// calls below use them.
		AVG_EVENT_ENQUEUED_TIME_BASE	= oid_factory.getObjectIDInstance("AVG_EVENT_ENQUEUED_TIME_BASE");
		AVG_EVENT_PROC_TIME				= oid_factory.getObjectIDInstance("AVG_EVENT_PROC_TIME");
		AVG_EVENT_PROC_TIME_BASE		= oid_factory.getObjectIDInstance("AVG_EVENT_PROC_TIME_BASE");
		PROC_THREAD_COUNT				= oid_factory.getObjectIDInstance("PROC_THREAD_COUNT");
		PROC_THREADS_BLOCKED			= oid_factory.getObjectIDInstance("PROC_THREADS_BLOCKED");
		JVM_HEAP_USAGE					= oid_factory.getObjectIDInstance("JVM_HEAP_USAGE");
		JVM_HEAP_FREEMEMORY				= oid_factory.getObjectIDInstance("JVM_HEAP_FREEMEMORY");
		JVM_HEAP_TOTALMEMORY			= oid_factory.getObjectIDInstance("JVM_HEAP_TOTALMEMORY");
		JVM_HEAP_MAXMEMORY				= oid_factory.getObjectIDInstance("JVM_HEAP_MAXMEMORY");
		SUPPORT_EVENTS_PER_SEC          = oid_factory.getObjectIDInstance("SUPPORT_EVENTS_PER_SEC");
		AVG_SUPPORT_EVENT_LOGGING_DURATION         = oid_factory.getObjectIDInstance("AVG_SUPPORT_EVENT_LOGGING_DURATION");
		AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE    = oid_factory.getObjectIDInstance("AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE");
		
		INTERCHANGE_INTERCHANGES		= oid_factory.getObjectIDInstance("INTERCHANGE_INTERCHANGES");		
		
		REMOTE_ARRIVAL_RATE				= oid_factory.getObjectIDInstance("REMOTE_ARRIVAL_RATE");
		REMOTE_DISPATCH_RATE			= oid_factory.getObjectIDInstance("REMOTE_DISPATCH_RATE");
		TRANMGR_SRC_ARRIVAL_RATE		= oid_factory.getObjectIDInstance("TRANMGR_SRC_ARRIVAL_RATE");
		TRANMGR_SRC_DISPATCH_RATE		= oid_factory.getObjectIDInstance("TRANMGR_SRC_DISPATCH_RATE");
		TRANMGR_SNK_ARRIVAL_RATE		= oid_factory.getObjectIDInstance("TRANMGR_SNK_ARRIVAL_RATE");
		TRANMGR_SNK_DISPATCH_RATE		= oid_factory.getObjectIDInstance("TRANMGR_SNK_DISPATCH_RATE");
		TIMER_COUNT						= oid_factory.getObjectIDInstance("TIMER_COUNT");
		AVG_DRIVER_CALL_TIME			= oid_factory.getObjectIDInstance("AVG_DRIVER_CALL_TIME");
		AVG_DRIVER_CALL_TIME_BASE		= oid_factory.getObjectIDInstance("AVG_DRIVER_CALL_TIME_BASE");
		ACTIVE_REMOTE_CONN_COUNT		= oid_factory.getObjectIDInstance("ACTIVE_REMOTE_CONN_COUNT");

		INTERCHANGE_CRYPTO				= oid_factory.getObjectIDInstance("INTERCHANGE_CRYPTO");

		CRYPTO_OPERATIONS_PER_SECOND    				= oid_factory.getObjectIDInstance("CRYPTO_OPERATIONS_PER_SECOND");
		CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME			= oid_factory.getObjectIDInstance("CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME");
		CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME_BASE	= oid_factory.getObjectIDInstance("CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME_BASE");
		CRYPTO_TIMEOUTS_PER_SECOND						= oid_factory.getObjectIDInstance("CRYPTO_TIMEOUTS_PER_SECOND");

		INTERCHANGE_PROFILER			= oid_factory.getObjectIDInstance("INTERCHANGE_PROFILER");
		
		AVG_METHOD_CALL_DURATION		= oid_factory.getObjectIDInstance("AVG_METHOD_CALL_DURATION");
		AVG_METHOD_CALL_DURATION_BASE	= oid_factory.getObjectIDInstance("AVG_METHOD_CALL_DURATION_BASE");
		TOTAL_METHOD_CALL_DURATION		= oid_factory.getObjectIDInstance("TOTAL_METHOD_CALL_DURATION");
		METHOD_CALLS_PER_SEC			= oid_factory.getObjectIDInstance("METHOD_CALLS_PER_SEC");
		TOTAL_METHOD_CALLS				= oid_factory.getObjectIDInstance("TOTAL_METHOD_CALLS");
		ACTIVE_METHOD_CALLS				= oid_factory.getObjectIDInstance("ACTIVE_METHOD_CALLS");
                        
		INTERCHANGE_ACTIVE_LINK			= oid_factory.getObjectIDInstance("INTERCHANGE_ACTIVE_LINK");
                
		ACTIVE_LINK_OL_MESSAGES_IN_FLIGHT 			= oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_MESSAGES_IN_FLIGHT");
		ACTIVE_LINK_SAF_MESSAGES_IN_FLIGHT 			= oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_MESSAGES_IN_FLIGHT");
		ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC 		= oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC");
		ACTIVE_LINK_OL_MESSAGES_RECV_PER_SEC 		= oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_MESSAGES_RECV_PER_SEC");
		ACTIVE_LINK_SAF_MESSAGES_SENT_PER_SEC 		= oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_MESSAGES_SENT_PER_SEC");
		ACTIVE_LINK_SAF_MESSAGES_RECV_PER_SEC 		= oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_MESSAGES_RECV_PER_SEC");
		ACTIVE_LINK_OL_TX_RSP_TIME 					= oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_TX_RSP_TIME");
		ACTIVE_LINK_OL_TX_RSP_TIME_BASE 			= oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_TX_RSP_TIME_BASE");
		ACTIVE_LINK_OL_RX_RSP_TIME 					= oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_RX_RSP_TIME");
		ACTIVE_LINK_OL_RX_RSP_TIME_BASE 			= oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_RX_RSP_TIME_BASE");
		ACTIVE_LINK_SAF_TX_RSP_TIME 				= oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_TX_RSP_TIME");
		ACTIVE_LINK_SAF_TX_RSP_TIME_BASE 			= oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_TX_RSP_TIME_BASE");
		ACTIVE_LINK_SAF_RX_RSP_TIME 				= oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_RX_RSP_TIME");
		ACTIVE_LINK_SAF_RX_RSP_TIME_BASE 			= oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_RX_RSP_TIME_BASE");
		ACTIVE_LINK_INCOMING_SAF_QUEUE_SIZE 		= oid_factory.getObjectIDInstance("ACTIVE_LINK_INCOMING_SAF_QUEUE_SIZE");
		ACTIVE_LINK_OUTGOING_SAF_QUEUE_SIZE 		= oid_factory.getObjectIDInstance("ACTIVE_LINK_OUTGOING_SAF_QUEUE_SIZE");
		ACTIVE_LINK_INCOMING_STATE_QUEUE_SIZE 		= oid_factory.getObjectIDInstance("ACTIVE_LINK_INCOMING_STATE_QUEUE_SIZE");
		ACTIVE_LINK_OUTGOING_STATE_QUEUE_SIZE 		= oid_factory.getObjectIDInstance("ACTIVE_LINK_OUTGOING_STATE_QUEUE_SIZE");

		INTERCHANGE_COLLECTIONS 					= oid_factory.getObjectIDInstance("INTERCHANGE_COLLECTIONS");
		
		COLLECTION_SIZE								= oid_factory.getObjectIDInstance("COLLECTION_SIZE");

		INTERCHANGE_JDBC 					                    = oid_factory.getObjectIDInstance("INTERCHANGE_JDBC");
		
		JDBC_POOL_INITIAL_SIZE						            = oid_factory.getObjectIDInstance("JDBC_POOL_INITIAL_SIZE");
		JDBC_POOL_MINIMUM_SIZE						            = oid_factory.getObjectIDInstance("JDBC_POOL_MINIMUM_SIZE");
		JDBC_POOL_MAXIMUM_SIZE						            = oid_factory.getObjectIDInstance("JDBC_POOL_MAXIMUM_SIZE");
		JDBC_POOL_MAXIMUM_IDLE_TIME			                    = oid_factory.getObjectIDInstance("JDBC_POOL_MAXIMUM_IDLE_TIME");
		JDBC_POOL_CURRENT_SIZE			                        = oid_factory.getObjectIDInstance("JDBC_POOL_CURRENT_SIZE");
		JDBC_ACTIVE_CONNECTIONS 					            = oid_factory.getObjectIDInstance("JDBC_ACTIVE_CONNECTIONS");
		JDBC_IDLE_CONNECTIONS						            = oid_factory.getObjectIDInstance("JDBC_IDLE_CONNECTIONS");
		JDBC_CONNECTION_EXPIRATIONS_PER_SEC	                    = oid_factory.getObjectIDInstance("JDBC_CONNECTION_EXPIRATIONS_PER_SEC");
		JDBC_CONNECTION_REQUESTS_PER_SEC			            = oid_factory.getObjectIDInstance("JDBC_CONNECTION_REQUESTS_PER_SEC");
		JDBC_CONNECTION_COMMITS_PER_SEC			                    = oid_factory.getObjectIDInstance("JDBC_CONNECTION_COMMITS_PER_SEC");
		JDBC_CONNECTION_ROLLBACKS_PER_SEC			                = oid_factory.getObjectIDInstance("JDBC_CONNECTION_ROLLBACKS_PER_SEC");
		JDBC_AVERAGE_CALL_DURATION			                        = oid_factory.getObjectIDInstance("JDBC_AVERAGE_CALL_DURATION");
		JDBC_AVERAGE_CALL_DURATION_BASE			                    = oid_factory.getObjectIDInstance("JDBC_AVERAGE_CALL_DURATION_BASE");
		

		// Define each object and its counters on the map.

		obj = map.getObjectDefn(INTERCHANGE_INTERNAL, DetailLevel.PERF_DETAIL_NOVICE,
							PROC_QUEUE_LENGTH, false);
		// RAWCOUNT is used for counters whose names describe a current level, such as queue
		// length, thread counts and heap figures. The 0 in the second argument is passed the same
		// way for every counter in this method.
		obj.getCounterDefn(PROC_QUEUE_LENGTH, 
			0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
		// The two extra arguments register the base ID as PERF_AVERAGE_BASE alongside this
		// PERF_SAMPLE_FRACTION counter, so the two are read together as a ratio. For example, an
		// accumulated 1200 against a base of 4 reads as 300. The base has to be updated together
		// with its counter, or the ratio is skewed.
		obj.getCounterDefn(AVG_EVENT_ENQUEUED_TIME,
							0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_SAMPLE_FRACTION,
							AVG_EVENT_ENQUEUED_TIME_BASE, CounterType.PERF_AVERAGE_BASE);
		obj.getCounterDefn(AVG_EVENT_PROC_TIME,
							0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_SAMPLE_FRACTION,
							AVG_EVENT_PROC_TIME_BASE, CounterType.PERF_AVERAGE_BASE);
		obj.getCounterDefn(PROC_THREAD_COUNT, 
			0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
		obj.getCounterDefn(PROC_THREADS_BLOCKED, 
			0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
		obj.getCounterDefn(JVM_HEAP_USAGE, 
			0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
		obj.getCounterDefn(JVM_HEAP_FREEMEMORY, 
			0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
		obj.getCounterDefn(JVM_HEAP_TOTALMEMORY, 
			0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
		obj.getCounterDefn(JVM_HEAP_MAXMEMORY, 
			0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
        // In the internal object this is the only PERF_COUNTER_COUNTER, the type used here for
        // per-second counters. The other internal counters are raw counts or fraction pairs.
        obj.getCounterDefn(SUPPORT_EVENTS_PER_SEC,
            0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_COUNTER);
		// The last internal counter. The next getObjectDefn call reassigns obj, so later counters
		// go to the next object.
		obj.getCounterDefn(AVG_SUPPORT_EVENT_LOGGING_DURATION,
			    0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_SAMPLE_FRACTION,
			    AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE, CounterType.PERF_AVERAGE_BASE);
		
		// The third argument names one of this object's own counters, as every getObjectDefn call
		// here does for its group. It need not be the first counter defined: here it is
		// AVG_DRIVER_CALL_TIME, the eighth. From this object on, the last argument is true; only
		// the internal object passes false.
		obj = map.getObjectDefn(INTERCHANGE_INTERCHANGES, DetailLevel.PERF_DETAIL_NOVICE,
		                        AVG_DRIVER_CALL_TIME, true);
		// The six arrival and dispatch counters that follow all use the rate type
		// PERF_COUNTER_COUNTER.
		obj.getCounterDefn(REMOTE_ARRIVAL_RATE, 
			0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_COUNTER);
		obj.getCounterDefn(REMOTE_DISPATCH_RATE, 
			0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_COUNTER);
		obj.getCounterDefn(TRANMGR_SRC_ARRIVAL_RATE, 
			0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_COUNTER);
		obj.getCounterDefn(TRANMGR_SRC_DISPATCH_RATE, 
			0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_COUNTER);
		obj.getCounterDefn(TRANMGR_SNK_ARRIVAL_RATE, 
			0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_COUNTER);
		obj.getCounterDefn(TRANMGR_SNK_DISPATCH_RATE, 
			0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_COUNTER);
		// TIMER_COUNT and ACTIVE_REMOTE_CONN_COUNT are this object's raw counts, between the six
		// rates above and the driver-call fraction pair.
		obj.getCounterDefn(TIMER_COUNT, 
			0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
		obj.getCounterDefn(AVG_DRIVER_CALL_TIME, 
			0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_SAMPLE_FRACTION,
			AVG_DRIVER_CALL_TIME_BASE, CounterType.PERF_AVERAGE_BASE);
		obj.getCounterDefn(ACTIVE_REMOTE_CONN_COUNT, 
			0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);

		// The crypto object is defined at novice level, with two rate counters and one
		// response-time fraction pair; its rate counter doubles as the third argument.
		obj = map.getObjectDefn(INTERCHANGE_CRYPTO, DetailLevel.PERF_DETAIL_NOVICE,
        		                CRYPTO_OPERATIONS_PER_SECOND, true);
		obj.getCounterDefn(CRYPTO_OPERATIONS_PER_SECOND, 
			0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_COUNTER);
		obj.getCounterDefn(CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME,
			0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_SAMPLE_FRACTION,
			CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME_BASE, CounterType.PERF_AVERAGE_BASE);
		obj.getCounterDefn(CRYPTO_TIMEOUTS_PER_SECOND, 
			0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_COUNTER);

		// The profiler object and all its counters use the expert detail level, as do the
		// active-link and collections objects. The other four objects and their counters use
		// novice.
		obj = map.getObjectDefn(INTERCHANGE_PROFILER, DetailLevel.PERF_DETAIL_EXPERT,
        		                AVG_METHOD_CALL_DURATION, true);
		obj.getCounterDefn(AVG_METHOD_CALL_DURATION,
			0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_SAMPLE_FRACTION,
			AVG_METHOD_CALL_DURATION_BASE, CounterType.PERF_AVERAGE_BASE);
		// TOTAL_METHOD_CALL_DURATION and TOTAL_METHOD_CALLS are raw counts. METHOD_CALLS_PER_SEC
		// uses the rate type, and AVG_METHOD_CALL_DURATION is the fraction pair defined above.
		obj.getCounterDefn(TOTAL_METHOD_CALL_DURATION,
			0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_RAWCOUNT);
		obj.getCounterDefn(METHOD_CALLS_PER_SEC,
			0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_COUNTER);
		obj.getCounterDefn(TOTAL_METHOD_CALLS,
			0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_RAWCOUNT);
		obj.getCounterDefn(ACTIVE_METHOD_CALLS,
			0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_RAWCOUNT);
		
		// The third argument here is a sent-per-second rate, the third counter defined, which
		// again shows that the argument does not depend on definition order.
		obj = map.getObjectDefn(INTERCHANGE_ACTIVE_LINK, DetailLevel.PERF_DETAIL_EXPERT,
								ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC, true);
		// The in-flight counters are raw counts, while the four sent and received counters after
		// them are rates.
		obj.getCounterDefn(ACTIVE_LINK_OL_MESSAGES_IN_FLIGHT,
							0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_RAWCOUNT);
		obj.getCounterDefn(ACTIVE_LINK_SAF_MESSAGES_IN_FLIGHT,
							0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_RAWCOUNT);
		obj.getCounterDefn(ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC,
							0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_COUNTER);
		obj.getCounterDefn(ACTIVE_LINK_OL_MESSAGES_RECV_PER_SEC,
							0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_COUNTER);
		obj.getCounterDefn(ACTIVE_LINK_SAF_MESSAGES_SENT_PER_SEC,
							0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_COUNTER);
		obj.getCounterDefn(ACTIVE_LINK_SAF_MESSAGES_RECV_PER_SEC,
							0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_COUNTER);
		// Four response-time fraction counters follow, one for each combination of OL or SAF with
		// TX or RX. Each has its own base ID, and those pairings must not be crossed.
		obj.getCounterDefn(ACTIVE_LINK_OL_TX_RSP_TIME,
							0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_SAMPLE_FRACTION,
							ACTIVE_LINK_OL_TX_RSP_TIME_BASE, CounterType.PERF_AVERAGE_BASE);
		obj.getCounterDefn(ACTIVE_LINK_OL_RX_RSP_TIME,
							0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_SAMPLE_FRACTION,
							ACTIVE_LINK_OL_RX_RSP_TIME_BASE, CounterType.PERF_AVERAGE_BASE);
		obj.getCounterDefn(ACTIVE_LINK_SAF_TX_RSP_TIME,
							0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_SAMPLE_FRACTION,
							ACTIVE_LINK_SAF_TX_RSP_TIME_BASE, CounterType.PERF_AVERAGE_BASE);
		obj.getCounterDefn(ACTIVE_LINK_SAF_RX_RSP_TIME,
							0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_SAMPLE_FRACTION,
							ACTIVE_LINK_SAF_RX_RSP_TIME_BASE, CounterType.PERF_AVERAGE_BASE);
		// The four queue-size counters that close the active-link object are raw counts at the
		// expert level.
		obj.getCounterDefn(ACTIVE_LINK_INCOMING_SAF_QUEUE_SIZE,
							0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_RAWCOUNT);
		obj.getCounterDefn(ACTIVE_LINK_OUTGOING_SAF_QUEUE_SIZE,
							0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_RAWCOUNT);
		obj.getCounterDefn(ACTIVE_LINK_INCOMING_STATE_QUEUE_SIZE,
							0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_RAWCOUNT);
		obj.getCounterDefn(ACTIVE_LINK_OUTGOING_STATE_QUEUE_SIZE,
							0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_RAWCOUNT);
		
		// This expert-level object holds a single raw count.
		obj = map.getObjectDefn(INTERCHANGE_COLLECTIONS, DetailLevel.PERF_DETAIL_EXPERT,
								COLLECTION_SIZE, true);
		obj.getCounterDefn(COLLECTION_SIZE,
							0, DetailLevel.PERF_DETAIL_EXPERT, CounterType.PERF_COUNTER_RAWCOUNT);
				
		// The JDBC object is defined at novice level. Its pool settings and current connection
		// levels are raw counts, four per-second counters use the rate type, and the call-duration
		// counter is a fraction pair.
		obj = map.getObjectDefn(INTERCHANGE_JDBC, DetailLevel.PERF_DETAIL_NOVICE,
						JDBC_AVERAGE_CALL_DURATION, true);
		obj.getCounterDefn(JDBC_POOL_INITIAL_SIZE,
							0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
		obj.getCounterDefn(JDBC_POOL_MINIMUM_SIZE,
						            0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
		obj.getCounterDefn(JDBC_POOL_MAXIMUM_SIZE,
						            0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
		obj.getCounterDefn(JDBC_POOL_MAXIMUM_IDLE_TIME,
						            0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
		obj.getCounterDefn(JDBC_POOL_CURRENT_SIZE,
							            0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
		obj.getCounterDefn(JDBC_ACTIVE_CONNECTIONS,
							            0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
		obj.getCounterDefn(JDBC_IDLE_CONNECTIONS,
							            0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_RAWCOUNT);
		// The expiration, request, commit and rollback counters are the JDBC object's four rate
		// counters.
		obj.getCounterDefn(JDBC_CONNECTION_EXPIRATIONS_PER_SEC,
					                    0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_COUNTER);
		obj.getCounterDefn(JDBC_CONNECTION_REQUESTS_PER_SEC,
							            0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_COUNTER);
		obj.getCounterDefn(JDBC_CONNECTION_COMMITS_PER_SEC,
					                    0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_COUNTER);
		obj.getCounterDefn(JDBC_CONNECTION_ROLLBACKS_PER_SEC,
					                    0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_COUNTER_COUNTER);
		// The last definition made by initialize. Its base ID is the last of the package-private
		// base fields.
		obj.getCounterDefn(JDBC_AVERAGE_CALL_DURATION,
					                    0, DetailLevel.PERF_DETAIL_NOVICE, CounterType.PERF_SAMPLE_FRACTION,
					                    JDBC_AVERAGE_CALL_DURATION_BASE, CounterType.PERF_AVERAGE_BASE);
		
	}

	// =================================================================================
	// GETOBJECT
	// =================================================================================

	public static PerfObject getObject(ObjectID id)
	{	
		// The argument is evaluated before getInstance runs. A field passed here before initialize
		// has assigned it therefore arrives as null, even if getInstance then creates and
		// registers the definitions. The lookup itself is done by the inherited getObjectByID.
		return getInstance().getObjectByID(id);
	}
	
	// =================================================================================
	// REGISTER
	// =================================================================================
	
	public static void register()
	{
		// getInstance creates the instance and runs registerDefinitions on it on first use. This
		// method then calls registerDefinitions on that instance itself.
		getInstance().registerDefinitions();
	}
	
	// =================================================================================
	// GETINSTANCE
	// =================================================================================

	private static InterchangePerfDefns instance = null;
	/**
	 * Because the method is static synchronized, creation and the first registerDefinitions run
	 * under the class lock, so concurrent first callers of getInstance all get the same instance.
	 * Later calls just return it, typed as the base class.
	 */
	public static synchronized APerfDefns getInstance()
	{
		// instance is null only before the first construction. Once any constructor has run, this
		// branch is skipped and no registerDefinitions call happens here, even if that instance
		// came from a direct new elsewhere.
		if (instance == null)
		{
			// The constructor stores the new object in instance.
			new InterchangePerfDefns();
			// This works only because the constructor stored the new object in instance. Without
			// that store, instance would still be null here and the call would throw
			// NullPointerException.
			instance.registerDefinitions();
		}

		// The same object is returned on every call until some other construction replaces it.
		return instance;
	}
}
