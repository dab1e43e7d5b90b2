/*
 * Defines the performance objects and counters that the transaction manager exposes, as one shared
 * subclass of APerfDefns. In initialize, it first asks the supplied ObjectIDFactory for an
 * ObjectID for each object and counter and stores each ID in a static field. It then describes
 * eight objects on the supplied PerfMap, giving each object and counter a detail level and a
 * counter type. Callers reach the shared instance through getInstance, which creates it on first
 * use and runs registerDefinitions on it, and getObject and register both go through getInstance.
 * Every static ID field starts null and is assigned only in initialize, so code that reads these
 * fields must run after initialize.
 */
package belvidor.realtime.apps.tranmgr.perfmon;

import belvidor.realtime.sdk.util.perfmon.APerfDefns;
import belvidor.realtime.sdk.util.perfmon.CounterType;
import belvidor.realtime.sdk.util.perfmon.DetailLevel;
import belvidor.realtime.sdk.util.perfmon.ObjectDefn;
import belvidor.realtime.sdk.util.perfmon.ObjectID;
import belvidor.realtime.sdk.util.perfmon.ObjectIDFactory;
import belvidor.realtime.sdk.util.perfmon.PerfMap;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * The <code>PerfDefns</code> class describes all the objects and counters
 * exposed by the Transaction Manager.
 */
public class PerfDefns extends APerfDefns
{
    // // CONSTRUCTORS ////////////////////////////////////////////////////////////

    /**
     * Constructor. There should only ever be one instance of this class,
     * reference that instance through the static method <code>getInstance()</code>.
     */
    public PerfDefns()
    {
        // The base constructor runs to completion before this object is stored in the static
        // field, so until the assignment below the field still holds its earlier value, which is
        // null on the first construction.
        super();

        // Locks the class object, which is the same monitor the static synchronized getInstance
        // holds, so the write to instance is ordered with getInstance's null check. Java monitors
        // are reentrant, so constructing from inside getInstance, which already holds this lock,
        // does not deadlock.
        synchronized (PerfDefns.class)
        {
            // Each construction overwrites the shared reference, so the most recently built
            // PerfDefns is the one that getInstance, getObject and register use from then on.
            instance = this;
            return;
        }
    }
    
	/**
	 * Returns a constant, so every instance reports the same component name regardless of how it
	 * was created.
	 */
	protected String getComponentName()
	{
		return "Transaction Manager-nodes";
	}
	
	/**
	 * The prefix is a fully qualified name inside this class's own package, written as a string
	 * literal, so moving or renaming the package does not update it. Change the literal together
	 * with the package declaration.
	 */
	protected String getResourceClassPrefix() 
	{
		return "belvidor.realtime.apps.tranmgr.perfmon.Resources"; 
	}

	/**
	 * Works in two phases whose order matters. The first phase asks oid_factory for each ID and
	 * stores it in its static field, and the second passes those fields to map. Because every
	 * field starts null, running the second phase first would hand null IDs to map. Each ID is
	 * requested under a string identical to its field name, so rename the field and its string
	 * together to keep that convention.
	 */
	protected void initialize(PerfMap map, ObjectIDFactory oid_factory)
    {
		// TRANSACTION MANAGER SOURCE NODES
		PRFOBJ_TRANMGR_SOURCE_NODES
			= oid_factory.getObjectIDInstance("PRFOBJ_TRANMGR_SOURCE_NODES");

		// Source-node counter IDs follow. Each fraction counter has a companion _BASE ID fetched
		// right after it, and both must be assigned before the six-argument getCounterDefn call
		// that takes the pair.
		SRC_TRANS_PER_SEC
			= oid_factory.getObjectIDInstance("SRC_TRANS_PER_SEC");
		SRC_REQ_PER_SEC
			= oid_factory.getObjectIDInstance("SRC_REQ_PER_SEC");
		SRC_ADV_PER_SEC
			= oid_factory.getObjectIDInstance("SRC_ADV_PER_SEC");

		// Response-time pair. SRC_REQ_RSP_TIME is later defined as a PERF_SAMPLE_FRACTION whose
		// base, SRC_REQ_RSP_TIME_BASE, is given the type PERF_AVERAGE_BASE.
		SRC_REQ_RSP_TIME 
			= oid_factory.getObjectIDInstance("SRC_REQ_RSP_TIME");
		SRC_REQ_RSP_TIME_BASE
			= oid_factory.getObjectIDInstance("SRC_REQ_RSP_TIME_BASE");

		SRC_ADV_RSP_TIME 
			= oid_factory.getObjectIDInstance("SRC_ADV_RSP_TIME");
		SRC_ADV_RSP_TIME_BASE 
			= oid_factory.getObjectIDInstance("SRC_ADV_RSP_TIME_BASE");
		
		// The approval and decline pairs here, and the four authorization pairs further down, are
		// later given PERF_SAMPLE_BASE bases. The time pairs use PERF_AVERAGE_BASE instead.
		SRC_TRANS_APPR 
			= oid_factory.getObjectIDInstance("SRC_TRANS_APPR");
		SRC_TRANS_APPR_BASE 
			= oid_factory.getObjectIDInstance("SRC_TRANS_APPR_BASE");
		
		SRC_TRANS_DECL 
			= oid_factory.getObjectIDInstance("SRC_TRANS_DECL");
		SRC_TRANS_DECL_BASE 
			= oid_factory.getObjectIDInstance("SRC_TRANS_DECL_BASE");
		
		// The three totals have no base ID, because they are later defined as raw counts rather
		// than fractions.
		SRC_TOTAL_TRANS_PROCESSED 
			= oid_factory.getObjectIDInstance("SRC_TOTAL_TRANS_PROCESSED");
		SRC_TOTAL_TRANS_APPROVED 
			= oid_factory.getObjectIDInstance("SRC_TOTAL_TRANS_APPROVED");
		SRC_TOTAL_TRANS_DECLINED
			= oid_factory.getObjectIDInstance("SRC_TOTAL_TRANS_DECLINED");
		
		// Four authorization pairs (upstream, online, timeout, offline), each fetched as a counter
		// ID followed by its own base ID.
		SRC_AUTH_UPSTREAM 
			= oid_factory.getObjectIDInstance("SRC_AUTH_UPSTREAM");
		SRC_AUTH_UPSTREAM_BASE 
			= oid_factory.getObjectIDInstance("SRC_AUTH_UPSTREAM_BASE");
		
		SRC_AUTH_ONLINE 
			= oid_factory.getObjectIDInstance("SRC_AUTH_ONLINE");
		SRC_AUTH_ONLINE_BASE 
			= oid_factory.getObjectIDInstance("SRC_AUTH_ONLINE_BASE");
		
		SRC_AUTH_TIMEOUT 
			= oid_factory.getObjectIDInstance("SRC_AUTH_TIMEOUT");
		SRC_AUTH_TIMEOUT_BASE 
			= oid_factory.getObjectIDInstance("SRC_AUTH_TIMEOUT_BASE");
		
		SRC_AUTH_OFFLINE 
			= oid_factory.getObjectIDInstance("SRC_AUTH_OFFLINE");
		SRC_AUTH_OFFLINE_BASE 
			= oid_factory.getObjectIDInstance("SRC_AUTH_OFFLINE_BASE");
		
		// These are rate, size and queue-length IDs that need no base, followed by the
		// enqueued-time and processing-time pairs, which do need one.
		SRC_ARRIVAL_RATE
			= oid_factory.getObjectIDInstance("SRC_ARRIVAL_RATE");
		SRC_DISPATCH_RATE
			= oid_factory.getObjectIDInstance("SRC_DISPATCH_RATE");
		SRC_SETTLEMENT_ENTITIES
			= oid_factory.getObjectIDInstance("SRC_SETTLEMENT_ENTITIES");
		SRC_SAFQ_SIZE
			= oid_factory.getObjectIDInstance("SRC_SAFQ_SIZE");
		SRC_PROC_QUEUE_LENGTH
			= oid_factory.getObjectIDInstance("SRC_PROC_QUEUE_LENGTH");
		SRC_AVG_EVENT_ENQUEUED_TIME
			= oid_factory.getObjectIDInstance("SRC_AVG_EVENT_ENQUEUED_TIME");
		SRC_AVG_EVENT_ENQUEUED_TIME_BASE
			= oid_factory.getObjectIDInstance("SRC_AVG_EVENT_ENQUEUED_TIME_BASE");
		SRC_AVG_EVENT_PROC_TIME
			= oid_factory.getObjectIDInstance("SRC_AVG_EVENT_PROC_TIME");
		SRC_AVG_EVENT_PROC_TIME_BASE
			= oid_factory.getObjectIDInstance("SRC_AVG_EVENT_PROC_TIME_BASE");
		
		
		// TRANSACTION MANAGER SINK NODES
		PRFOBJ_TRANMGR_SINK_NODES
			= oid_factory.getObjectIDInstance("PRFOBJ_TRANMGR_SINK_NODES");

		// Sink-node IDs repeat the source set under an SNK_ prefix. They add notify and late
		// response-time pairs, request and advice timeout pairs and three in-flight counts, and
		// they have no authorization pairs.
		SNK_TRANS_PER_SEC
			= oid_factory.getObjectIDInstance("SNK_TRANS_PER_SEC");
		SNK_REQ_PER_SEC
			= oid_factory.getObjectIDInstance("SNK_REQ_PER_SEC");
		SNK_ADV_PER_SEC
			= oid_factory.getObjectIDInstance("SNK_ADV_PER_SEC");

		SNK_REQ_RSP_TIME 
			= oid_factory.getObjectIDInstance("SNK_REQ_RSP_TIME");
		SNK_REQ_RSP_TIME_BASE
			= oid_factory.getObjectIDInstance("SNK_REQ_RSP_TIME_BASE");

		SNK_ADV_RSP_TIME 
			= oid_factory.getObjectIDInstance("SNK_ADV_RSP_TIME");
		SNK_ADV_RSP_TIME_BASE 
			= oid_factory.getObjectIDInstance("SNK_ADV_RSP_TIME_BASE");

		// The notify and late response-time pairs exist only in the sink set, and like the other
		// time pairs they later get average bases.
		SNK_NOTIFY_RSP_TIME 
			= oid_factory.getObjectIDInstance("SNK_NOTIFY_RSP_TIME");
		SNK_NOTIFY_RSP_TIME_BASE 
			= oid_factory.getObjectIDInstance("SNK_NOTIFY_RSP_TIME_BASE");

		SNK_LATE_RSP_TIME 
			= oid_factory.getObjectIDInstance("SNK_LATE_RSP_TIME");
		SNK_LATE_RSP_TIME_BASE 
			= oid_factory.getObjectIDInstance("SNK_LATE_RSP_TIME_BASE");

		SNK_TRANS_APPR 
			= oid_factory.getObjectIDInstance("SNK_TRANS_APPR");
		SNK_TRANS_APPR_BASE 
			= oid_factory.getObjectIDInstance("SNK_TRANS_APPR_BASE");
		
		SNK_TRANS_DECL 
			= oid_factory.getObjectIDInstance("SNK_TRANS_DECL");
		SNK_TRANS_DECL_BASE 
			= oid_factory.getObjectIDInstance("SNK_TRANS_DECL_BASE");
		
		SNK_TOTAL_TRANS_PROCESSED 
			= oid_factory.getObjectIDInstance("SNK_TOTAL_TRANS_PROCESSED");
		SNK_TOTAL_TRANS_APPROVED 
			= oid_factory.getObjectIDInstance("SNK_TOTAL_TRANS_APPROVED");
		SNK_TOTAL_TRANS_DECLINED
			= oid_factory.getObjectIDInstance("SNK_TOTAL_TRANS_DECLINED");
		// Timeout pairs. They are later defined with PERF_SAMPLE_BASE bases, like the approval and
		// decline pairs.
		SNK_ADV_TIMEOUTS
			= oid_factory.getObjectIDInstance("SNK_ADV_TIMEOUTS");
		SNK_ADV_TIMEOUTS_BASE
			= oid_factory.getObjectIDInstance("SNK_ADV_TIMEOUTS_BASE");
		SNK_REQ_TIMEOUTS
			= oid_factory.getObjectIDInstance("SNK_REQ_TIMEOUTS");
		SNK_REQ_TIMEOUTS_BASE
			= oid_factory.getObjectIDInstance("SNK_REQ_TIMEOUTS_BASE");

		SNK_ARRIVAL_RATE
			= oid_factory.getObjectIDInstance("SNK_ARRIVAL_RATE");
		SNK_DISPATCH_RATE
			= oid_factory.getObjectIDInstance("SNK_DISPATCH_RATE");
		SNK_SETTLEMENT_ENTITIES
			= oid_factory.getObjectIDInstance("SNK_SETTLEMENT_ENTITIES");
		SNK_SAFQ_SIZE
			= oid_factory.getObjectIDInstance("SNK_SAFQ_SIZE");
		// Three in-flight counts with no bases, each later defined as a raw count.
		SNK_REQ_IN_FLIGHT
			= oid_factory.getObjectIDInstance("SNK_REQ_IN_FLIGHT");
		SNK_ADV_IN_FLIGHT
			= oid_factory.getObjectIDInstance("SNK_ADV_IN_FLIGHT");
		SNK_NTF_IN_FLIGHT
			= oid_factory.getObjectIDInstance("SNK_NTF_IN_FLIGHT");

		SNK_PROC_QUEUE_LENGTH
			= oid_factory.getObjectIDInstance("SNK_PROC_QUEUE_LENGTH");
		SNK_AVG_EVENT_ENQUEUED_TIME
			= oid_factory.getObjectIDInstance("SNK_AVG_EVENT_ENQUEUED_TIME");
		SNK_AVG_EVENT_ENQUEUED_TIME_BASE
			= oid_factory.getObjectIDInstance("SNK_AVG_EVENT_ENQUEUED_TIME_BASE");
		SNK_AVG_EVENT_PROC_TIME
			= oid_factory.getObjectIDInstance("SNK_AVG_EVENT_PROC_TIME");
		SNK_AVG_EVENT_PROC_TIME_BASE
			= oid_factory.getObjectIDInstance("SNK_AVG_EVENT_PROC_TIME_BASE");

		
		// TRANSACTION MANAGER DIAGNOSTICS
		PRFOBJ_TRANMGR_DIAG
			= oid_factory.getObjectIDInstance("PRFOBJ_TRANMGR_DIAG");
		// The diagnostic IDs carry no SRC_ or SNK_ prefix. PROC_QUEUE_LENGTH and the two
		// average-time pairs here are separate fields from the prefixed node ones and are
		// requested under different strings.
		PROC_QUEUE_LENGTH
			= oid_factory.getObjectIDInstance("PROC_QUEUE_LENGTH");
		TRAN_CACHE_SIZE
			= oid_factory.getObjectIDInstance("TRAN_CACHE_SIZE");
		AVG_EVENT_ENQUEUED_TIME 
			= oid_factory.getObjectIDInstance("AVG_EVENT_ENQUEUED_TIME");
		AVG_EVENT_ENQUEUED_TIME_BASE
			= oid_factory.getObjectIDInstance("AVG_EVENT_ENQUEUED_TIME_BASE");
		AVG_EVENT_PROC_TIME 
			= oid_factory.getObjectIDInstance("AVG_EVENT_PROC_TIME");
		AVG_EVENT_PROC_TIME_BASE
			= oid_factory.getObjectIDInstance("AVG_EVENT_PROC_TIME_BASE");

		// Thread and timer counts need no base, since each is later a raw count.
		PROC_THREAD_COUNT
			= oid_factory.getObjectIDInstance("PROC_THREAD_COUNT");
		PROC_THREADS_BLOCKED
			= oid_factory.getObjectIDInstance("PROC_THREADS_BLOCKED");
		TIMER_COUNT
			= oid_factory.getObjectIDInstance("TIMER_COUNT");
		// Requested like the rest but later registered as a raw count, not as a fraction, so no
		// base ID is fetched for it.
		PERCENT_TM_TRANS_USED
            = oid_factory.getObjectIDInstance("PERCENT_TM_TRANS_USED");
		// Four JVM heap IDs, each later registered as a raw count with no base.
		JVM_HEAP_USAGE
			= oid_factory.getObjectIDInstance("JVM_HEAP_USAGE");
		JVM_HEAP_FREEMEMORY
			= oid_factory.getObjectIDInstance("JVM_HEAP_FREEMEMORY");
		JVM_HEAP_TOTALMEMORY
			= oid_factory.getObjectIDInstance("JVM_HEAP_TOTALMEMORY");
		JVM_HEAP_MAXMEMORY
			= oid_factory.getObjectIDInstance("JVM_HEAP_MAXMEMORY");
		
		// A support-event rate and a logging-duration time pair complete the diagnostic set.
		SUPPORT_EVENTS_PER_SEC
			= oid_factory.getObjectIDInstance("SUPPORT_EVENTS_PER_SEC");
		AVG_SUPPORT_EVENT_LOGGING_DURATION
			= oid_factory.getObjectIDInstance("AVG_SUPPORT_EVENT_LOGGING_DURATION");
		AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE
			= oid_factory.getObjectIDInstance("AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE");

		
		// TRANSACTION MANAGER PROFILING
		PRFOBJ_TRANMGR_PROFILER
			= oid_factory.getObjectIDInstance("PRFOBJ_TRANMGR_PROFILER");
		// Profiler IDs. Only the average call duration has a base, while the total duration is a
		// plain raw count beside it.
		AVG_METHOD_CALL_DURATION
			= oid_factory.getObjectIDInstance("AVG_METHOD_CALL_DURATION");
		AVG_METHOD_CALL_DURATION_BASE
			= oid_factory.getObjectIDInstance("AVG_METHOD_CALL_DURATION_BASE");
		TOTAL_METHOD_CALL_DURATION
			= oid_factory.getObjectIDInstance("TOTAL_METHOD_CALL_DURATION");
		METHOD_CALLS_PER_SEC 
			= oid_factory.getObjectIDInstance("METHOD_CALLS_PER_SEC");
		TOTAL_METHOD_CALLS 
			= oid_factory.getObjectIDInstance("TOTAL_METHOD_CALLS");
		ACTIVE_METHOD_CALLS 
			= oid_factory.getObjectIDInstance("ACTIVE_METHOD_CALLS");
		
		
		// TRANSACTION MANAGER ACTIVE LINK
		PRFOBJ_TRANMGR_ACTIVE_LINK
			= oid_factory.getObjectIDInstance("PRFOBJ_TRANMGR_ACTIVE_LINK");
		// Active-link IDs come in OL and SAF variants: in-flight counts, sent and received rates,
		// and transmit and receive response-time pairs. Four queue sizes follow them.
		ACTIVE_LINK_OL_MESSAGES_IN_FLIGHT
			= oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_MESSAGES_IN_FLIGHT");
		ACTIVE_LINK_SAF_MESSAGES_IN_FLIGHT
			= oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_MESSAGES_IN_FLIGHT");
		ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC
			= oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC");
		ACTIVE_LINK_OL_MESSAGES_RECV_PER_SEC
			= oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_MESSAGES_RECV_PER_SEC");
		ACTIVE_LINK_SAF_MESSAGES_SENT_PER_SEC
			= oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_MESSAGES_SENT_PER_SEC");
		ACTIVE_LINK_SAF_MESSAGES_RECV_PER_SEC
			= oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_MESSAGES_RECV_PER_SEC");
		ACTIVE_LINK_OL_TX_RSP_TIME
			= oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_TX_RSP_TIME");
		ACTIVE_LINK_OL_TX_RSP_TIME_BASE 
			= oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_TX_RSP_TIME_BASE");
		ACTIVE_LINK_OL_RX_RSP_TIME
			= oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_RX_RSP_TIME");
		ACTIVE_LINK_OL_RX_RSP_TIME_BASE 
			= oid_factory.getObjectIDInstance("ACTIVE_LINK_OL_RX_RSP_TIME_BASE");
		ACTIVE_LINK_SAF_TX_RSP_TIME
			= oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_TX_RSP_TIME");
		ACTIVE_LINK_SAF_TX_RSP_TIME_BASE 
			= oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_TX_RSP_TIME_BASE");
		ACTIVE_LINK_SAF_RX_RSP_TIME
			= oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_RX_RSP_TIME");
		ACTIVE_LINK_SAF_RX_RSP_TIME_BASE 
			= oid_factory.getObjectIDInstance("ACTIVE_LINK_SAF_RX_RSP_TIME_BASE");
		ACTIVE_LINK_INCOMING_SAF_QUEUE_SIZE
			= oid_factory.getObjectIDInstance("ACTIVE_LINK_INCOMING_SAF_QUEUE_SIZE");
		ACTIVE_LINK_OUTGOING_SAF_QUEUE_SIZE
			= oid_factory.getObjectIDInstance("ACTIVE_LINK_OUTGOING_SAF_QUEUE_SIZE");
		ACTIVE_LINK_INCOMING_STATE_QUEUE_SIZE
			= oid_factory.getObjectIDInstance("ACTIVE_LINK_INCOMING_STATE_QUEUE_SIZE");
		ACTIVE_LINK_OUTGOING_STATE_QUEUE_SIZE
			= oid_factory.getObjectIDInstance("ACTIVE_LINK_OUTGOING_STATE_QUEUE_SIZE");

		
		// TRANSACTION MANAGER COLLECTIONS
		PRFOBJ_TRANMGR_COLLECTIONS
			= oid_factory.getObjectIDInstance("PRFOBJ_TRANMGR_COLLECTIONS");
		// The collections object has this single counter and no base.
		COLLECTION_SIZE 
			= oid_factory.getObjectIDInstance("COLLECTION_SIZE");
		
		
		// TRANSACTION MANAGER CRYPTO
		PRFOBJ_TRANMGR_CRYPTO
			= oid_factory.getObjectIDInstance("PRFOBJ_TRANMGR_CRYPTO");
		// Crypto IDs: an operations rate, one response-time pair and a timeouts rate.
		CRYPTO_OPERATIONS_PER_SECOND
			= oid_factory.getObjectIDInstance("CRYPTO_OPERATIONS_PER_SECOND");
		CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME
			= oid_factory.getObjectIDInstance("CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME");
		CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME_BASE
			= oid_factory.getObjectIDInstance("CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME_BASE");
		CRYPTO_TIMEOUTS_PER_SECOND
			= oid_factory.getObjectIDInstance("CRYPTO_TIMEOUTS_PER_SECOND");
        

        // TRANSACTION MANAGER JDBC
        PRFOBJ_TRANMGR_JDBC
            = oid_factory.getObjectIDInstance("PRFOBJ_TRANMGR_JDBC");
        // JDBC IDs cover pool sizing values, connection counts, per-second rates and one
        // call-duration pair. That pair's base is the last ID fetched in this phase.
        JDBC_POOL_INITIAL_SIZE
            = oid_factory.getObjectIDInstance("JDBC_POOL_INITIAL_SIZE");
        JDBC_POOL_MINIMUM_SIZE
            = oid_factory.getObjectIDInstance("JDBC_POOL_MINIMUM_SIZE");
        JDBC_POOL_MAXIMUM_SIZE
            = oid_factory.getObjectIDInstance("JDBC_POOL_MAXIMUM_SIZE");
        JDBC_POOL_MAXIMUM_IDLE_TIME
            = oid_factory.getObjectIDInstance("JDBC_POOL_MAXIMUM_IDLE_TIME");
        JDBC_POOL_CURRENT_SIZE
            = oid_factory.getObjectIDInstance("JDBC_POOL_CURRENT_SIZE");
        JDBC_ACTIVE_CONNECTIONS
            = oid_factory.getObjectIDInstance("JDBC_ACTIVE_CONNECTIONS");
        JDBC_IDLE_CONNECTIONS
            = oid_factory.getObjectIDInstance("JDBC_IDLE_CONNECTIONS");
        JDBC_CONNECTION_EXPIRATIONS_PER_SEC
            = oid_factory.getObjectIDInstance("JDBC_CONNECTION_EXPIRATIONS_PER_SEC");
        JDBC_CONNECTION_REQUESTS_PER_SEC
            = oid_factory.getObjectIDInstance("JDBC_CONNECTION_REQUESTS_PER_SEC");
        JDBC_CONNECTION_COMMITS_PER_SEC
            = oid_factory.getObjectIDInstance("JDBC_CONNECTION_COMMITS_PER_SEC");
        JDBC_CONNECTION_ROLLBACKS_PER_SEC
            = oid_factory.getObjectIDInstance("JDBC_CONNECTION_ROLLBACKS_PER_SEC");
        JDBC_AVERAGE_CALL_DURATION
            = oid_factory.getObjectIDInstance("JDBC_AVERAGE_CALL_DURATION");
        JDBC_AVERAGE_CALL_DURATION_BASE
            = oid_factory.getObjectIDInstance("JDBC_AVERAGE_CALL_DURATION_BASE");

        // -- PRFOBJ_TRANMGR_SOURCE_NODES --------------------------------------------
        {
            // The second phase starts here. getObjectDefn receives the object ID, the object's
            // detail level, a counter ID and a flag. For this object the counter is
            // SRC_TRANS_PER_SEC, the first counter defined in the block, and the flag is true. The
            // braces around each object's section let every section declare its own local obj
            // without clashing.
            ObjectDefn obj
                = map.getObjectDefn(PRFOBJ_TRANMGR_SOURCE_NODES, 
                					DetailLevel.PERF_DETAIL_NOVICE, 
                					SRC_TRANS_PER_SEC, 
                					true);
            								
            // Counters are defined through obj, so each one belongs to the object fetched above.
            // In this method, PERF_COUNTER_COUNTER is the type given to every counter whose name
            // says per second or rate, while totals, sizes and counts get PERF_COUNTER_RAWCOUNT.
            obj.getCounterDefn(SRC_TRANS_PER_SEC,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_COUNTER_COUNTER);

            obj.getCounterDefn(SRC_REQ_PER_SEC,
                    		   0,
                    		   DetailLevel.PERF_DETAIL_NOVICE,
                    		   CounterType.PERF_COUNTER_COUNTER);

            obj.getCounterDefn(SRC_ADV_PER_SEC,
                    		   0,
                    		   DetailLevel.PERF_DETAIL_NOVICE,
							   CounterType.PERF_COUNTER_COUNTER);

            // The six-argument form defines a counter together with its base: first the counter
            // ID, a number and level and the counter type, then the base ID and the base type.
            // Both IDs must have been assigned in the first phase, and they must come from the
            // same pair so that each fraction is tied to its own base.
            obj.getCounterDefn(SRC_REQ_RSP_TIME,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_SAMPLE_FRACTION,
                               SRC_REQ_RSP_TIME_BASE,
                               CounterType.PERF_AVERAGE_BASE);

            obj.getCounterDefn(SRC_ADV_RSP_TIME,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_SAMPLE_FRACTION,
                               SRC_ADV_RSP_TIME_BASE,
                               CounterType.PERF_AVERAGE_BASE);

            // The approval share uses PERF_SAMPLE_BASE as its base type, unlike the two
            // response-time pairs above, which use PERF_AVERAGE_BASE.
            obj.getCounterDefn(SRC_TRANS_APPR,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_SAMPLE_FRACTION,
                               SRC_TRANS_APPR_BASE,
                               CounterType.PERF_SAMPLE_BASE);

            obj.getCounterDefn(SRC_TRANS_DECL,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_SAMPLE_FRACTION,
                               SRC_TRANS_DECL_BASE,
                               CounterType.PERF_SAMPLE_BASE);
            
            // Running totals are registered as raw counts without a base, using the four-argument
            // form.
            obj.getCounterDefn(SRC_TOTAL_TRANS_PROCESSED,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(SRC_TOTAL_TRANS_APPROVED,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(SRC_TOTAL_TRANS_DECLINED,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_COUNTER_RAWCOUNT);

            // Four authorization pairs, each a sample fraction over its own sample base. The sink
            // object has no counterpart to these.
            obj.getCounterDefn(SRC_AUTH_UPSTREAM,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_SAMPLE_FRACTION,
                               SRC_AUTH_UPSTREAM_BASE,
                               CounterType.PERF_SAMPLE_BASE);

            obj.getCounterDefn(SRC_AUTH_ONLINE,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_SAMPLE_FRACTION,
                               SRC_AUTH_ONLINE_BASE,
                               CounterType.PERF_SAMPLE_BASE);

            obj.getCounterDefn(SRC_AUTH_TIMEOUT,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_SAMPLE_FRACTION,
                               SRC_AUTH_TIMEOUT_BASE,
                               CounterType.PERF_SAMPLE_BASE);

            obj.getCounterDefn(SRC_AUTH_OFFLINE,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_SAMPLE_FRACTION,
                               SRC_AUTH_OFFLINE_BASE,
                               CounterType.PERF_SAMPLE_BASE);
            
            // Arrival and dispatch rates use the counter type, while settlement entities, SAFQ
            // size and processing queue length that follow are raw counts.
            obj.getCounterDefn(SRC_ARRIVAL_RATE,
            					0,
            					DetailLevel.PERF_DETAIL_NOVICE,
            					CounterType.PERF_COUNTER_COUNTER);

            obj.getCounterDefn(SRC_DISPATCH_RATE,
            					0,
            					DetailLevel.PERF_DETAIL_NOVICE,
            					CounterType.PERF_COUNTER_COUNTER);

            obj.getCounterDefn(SRC_SETTLEMENT_ENTITIES,
            					0,
            					DetailLevel.PERF_DETAIL_NOVICE,
            					CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(SRC_SAFQ_SIZE,
            					0,
            					DetailLevel.PERF_DETAIL_NOVICE,
            					CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(SRC_PROC_QUEUE_LENGTH,
            					0,
            					DetailLevel.PERF_DETAIL_NOVICE,
            					CounterType.PERF_COUNTER_RAWCOUNT);

            // The enqueued-time and processing-time pairs use average bases, in the same way as
            // the response-time pairs. Together they close the source object.
            obj.getCounterDefn(SRC_AVG_EVENT_ENQUEUED_TIME,
                    			0,
                    			DetailLevel.PERF_DETAIL_NOVICE,
                    			CounterType.PERF_SAMPLE_FRACTION,
                    			SRC_AVG_EVENT_ENQUEUED_TIME_BASE,
                    			CounterType.PERF_AVERAGE_BASE);

            obj.getCounterDefn(SRC_AVG_EVENT_PROC_TIME, 
        					0,
        					DetailLevel.PERF_DETAIL_NOVICE,
        					CounterType.PERF_SAMPLE_FRACTION,
        					SRC_AVG_EVENT_PROC_TIME_BASE,
        					CounterType.PERF_AVERAGE_BASE);
        }

        // -- PRFOBJ_TRANMGR_SINK_NODES --------------------------------------------
        {
        	// The sink section follows the same pattern as the source section, with novice level,
        	// flag true, and SNK_TRANS_PER_SEC as both the counter argument and the first counter
        	// defined.
        	ObjectDefn obj
				= map.getObjectDefn(PRFOBJ_TRANMGR_SINK_NODES, 
									DetailLevel.PERF_DETAIL_NOVICE, 
									SNK_TRANS_PER_SEC, 
									true);

            obj.getCounterDefn(SNK_TRANS_PER_SEC,
                          0,
                          DetailLevel.PERF_DETAIL_NOVICE,
                          CounterType.PERF_COUNTER_COUNTER);
            
            obj.getCounterDefn(SNK_REQ_PER_SEC,
                    		   0,
                    		   DetailLevel.PERF_DETAIL_NOVICE,
                    		   CounterType.PERF_COUNTER_COUNTER);

            obj.getCounterDefn(SNK_ADV_PER_SEC,
                    		   0,
                    		   DetailLevel.PERF_DETAIL_NOVICE,
							   CounterType.PERF_COUNTER_COUNTER);

            // Like the other sink response times below, this request response time is paired
            // with an average base.
            obj.getCounterDefn(SNK_REQ_RSP_TIME,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_SAMPLE_FRACTION,
                               SNK_REQ_RSP_TIME_BASE,
                               CounterType.PERF_AVERAGE_BASE);

            // The advice, notify and late response times repeat the request pattern above, and
            // each pairs its fraction with its own average base.
            obj.getCounterDefn(SNK_ADV_RSP_TIME,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_SAMPLE_FRACTION,
                               SNK_ADV_RSP_TIME_BASE,
                               CounterType.PERF_AVERAGE_BASE);

            obj.getCounterDefn(SNK_NOTIFY_RSP_TIME,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_SAMPLE_FRACTION,
                               SNK_NOTIFY_RSP_TIME_BASE,
                               CounterType.PERF_AVERAGE_BASE);

            obj.getCounterDefn(SNK_LATE_RSP_TIME,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_SAMPLE_FRACTION,
                               SNK_LATE_RSP_TIME_BASE,
                               CounterType.PERF_AVERAGE_BASE);

            // Approval and decline shares over sample bases, as in the source object.
            obj.getCounterDefn(SNK_TRANS_APPR,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_SAMPLE_FRACTION,
                               SNK_TRANS_APPR_BASE,
                               CounterType.PERF_SAMPLE_BASE);
            
            obj.getCounterDefn(SNK_TRANS_DECL,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_SAMPLE_FRACTION,
                               SNK_TRANS_DECL_BASE,
                               CounterType.PERF_SAMPLE_BASE);
           
            // Sink totals are raw counts, matching the source totals one for one.
            obj.getCounterDefn(SNK_TOTAL_TRANS_PROCESSED,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(SNK_TOTAL_TRANS_APPROVED,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(SNK_TOTAL_TRANS_DECLINED,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_COUNTER_RAWCOUNT);

            // Timeout pairs over sample bases. In the sink object they sit where the source object
            // has its authorization pairs.
            obj.getCounterDefn(SNK_ADV_TIMEOUTS,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_SAMPLE_FRACTION,
                               SNK_ADV_TIMEOUTS_BASE,
                               CounterType.PERF_SAMPLE_BASE);

            obj.getCounterDefn(SNK_REQ_TIMEOUTS,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_SAMPLE_FRACTION,
                               SNK_REQ_TIMEOUTS_BASE,
                               CounterType.PERF_SAMPLE_BASE);

            // Arrival and dispatch rates are counters, and the settlement-entity and SAFQ values
            // after them are raw counts.
            obj.getCounterDefn(SNK_ARRIVAL_RATE,
            					0,
            					DetailLevel.PERF_DETAIL_NOVICE,
            					CounterType.PERF_COUNTER_COUNTER);

            obj.getCounterDefn(SNK_DISPATCH_RATE,
            					0,
            					DetailLevel.PERF_DETAIL_NOVICE,
            					CounterType.PERF_COUNTER_COUNTER);

            obj.getCounterDefn(SNK_SETTLEMENT_ENTITIES,
            					0,
            					DetailLevel.PERF_DETAIL_NOVICE,
            					CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(SNK_SAFQ_SIZE,
            					0,
            					DetailLevel.PERF_DETAIL_NOVICE,
            					CounterType.PERF_COUNTER_RAWCOUNT);

            // The three in-flight values are raw counts with no base.
            obj.getCounterDefn(SNK_REQ_IN_FLIGHT,
            					0,
            					DetailLevel.PERF_DETAIL_NOVICE,
            					CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(SNK_ADV_IN_FLIGHT,
            					0,
            					DetailLevel.PERF_DETAIL_NOVICE,
            					CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(SNK_NTF_IN_FLIGHT,
            					0,
            					DetailLevel.PERF_DETAIL_NOVICE,
            					CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(SNK_PROC_QUEUE_LENGTH,
            					0,
            					DetailLevel.PERF_DETAIL_NOVICE,
            					CounterType.PERF_COUNTER_RAWCOUNT);

            // The enqueued-time and processing-time pairs use average bases and close the sink
            // object.
            obj.getCounterDefn(SNK_AVG_EVENT_ENQUEUED_TIME,
                    			0,
                    			DetailLevel.PERF_DETAIL_NOVICE,
                    			CounterType.PERF_SAMPLE_FRACTION,
                    			SNK_AVG_EVENT_ENQUEUED_TIME_BASE,
                    			CounterType.PERF_AVERAGE_BASE);
            
            obj.getCounterDefn(SNK_AVG_EVENT_PROC_TIME, 
        					0,
        					DetailLevel.PERF_DETAIL_NOVICE,
        					CounterType.PERF_SAMPLE_FRACTION,
        					SNK_AVG_EVENT_PROC_TIME_BASE,
        					CounterType.PERF_AVERAGE_BASE);
        }

		// -- PRFOBJ_TRANMGR_DIAG ----------------------------------------------
        {
            // DIAG is the only object in this method whose getObjectDefn call passes false as the
            // last argument. Its counter argument is PROC_QUEUE_LENGTH, which is also the first
            // counter defined below.
            ObjectDefn obj
                = map.getObjectDefn(PRFOBJ_TRANMGR_DIAG, 
                					DetailLevel.PERF_DETAIL_NOVICE, 
                					PROC_QUEUE_LENGTH, 
                					false);

            // This is the unprefixed queue-length ID, distinct from SRC_PROC_QUEUE_LENGTH and
            // SNK_PROC_QUEUE_LENGTH.
            obj.getCounterDefn(PROC_QUEUE_LENGTH,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(TRAN_CACHE_SIZE,
                		   0,
                		   DetailLevel.PERF_DETAIL_NOVICE,
                		   CounterType.PERF_COUNTER_RAWCOUNT);

            // The diagnostic time pairs use average bases, like those in the node objects.
            obj.getCounterDefn(AVG_EVENT_ENQUEUED_TIME,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_SAMPLE_FRACTION,
                               AVG_EVENT_ENQUEUED_TIME_BASE,
                               CounterType.PERF_AVERAGE_BASE);

            obj.getCounterDefn(AVG_EVENT_PROC_TIME,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_SAMPLE_FRACTION,
                               AVG_EVENT_PROC_TIME_BASE,
                               CounterType.PERF_AVERAGE_BASE);

            // Thread counts and the timer count that follows are raw counts.
            obj.getCounterDefn(PROC_THREAD_COUNT,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(PROC_THREADS_BLOCKED,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_COUNTER_RAWCOUNT); 

            obj.getCounterDefn(TIMER_COUNT,
            				   0,
            				   DetailLevel.PERF_DETAIL_NOVICE,
            				   CounterType.PERF_COUNTER_RAWCOUNT); 

            // Despite its name, this is a raw count rather than a fraction, and no base ID is
            // passed for it.
            obj.getCounterDefn(PERCENT_TM_TRANS_USED,
                               0,
                               DetailLevel.PERF_DETAIL_NOVICE,
                               CounterType.PERF_COUNTER_RAWCOUNT); 

            // The four JVM heap values are raw counts, each defined with the four-argument form.
            obj.getCounterDefn(JVM_HEAP_USAGE,
            					0,
            					DetailLevel.PERF_DETAIL_NOVICE,
            					CounterType.PERF_COUNTER_RAWCOUNT); 

            obj.getCounterDefn(JVM_HEAP_FREEMEMORY,
            					0,
            					DetailLevel.PERF_DETAIL_NOVICE,
            					CounterType.PERF_COUNTER_RAWCOUNT); 

            obj.getCounterDefn(JVM_HEAP_TOTALMEMORY,
            					0,
            					DetailLevel.PERF_DETAIL_NOVICE,
            					CounterType.PERF_COUNTER_RAWCOUNT); 

            obj.getCounterDefn(JVM_HEAP_MAXMEMORY,
            					0,
            					DetailLevel.PERF_DETAIL_NOVICE,
            					CounterType.PERF_COUNTER_RAWCOUNT);

            // The support-event rate uses the counter type, matching the other per-second
            // counters.
            obj.getCounterDefn(SUPPORT_EVENTS_PER_SEC,
            					0,
            					DetailLevel.PERF_DETAIL_NOVICE,
            					CounterType.PERF_COUNTER_COUNTER);

            // The logging-duration pair with an average base is the last counter in the diagnostic
            // object.
            obj.getCounterDefn(AVG_SUPPORT_EVENT_LOGGING_DURATION,
            					0,
            					DetailLevel.PERF_DETAIL_NOVICE,
            					CounterType.PERF_SAMPLE_FRACTION,
            					AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE,
            					CounterType.PERF_AVERAGE_BASE);
        }

		// -- PRFOBJ_TRANMGR_PROFILER -------------------------------------------
        {
            // The profiler object and each of its counters use PERF_DETAIL_EXPERT, unlike the
            // novice-level node and diagnostic objects.
            ObjectDefn obj
                = map.getObjectDefn(PRFOBJ_TRANMGR_PROFILER, 
                					DetailLevel.PERF_DETAIL_EXPERT, 
                					AVG_METHOD_CALL_DURATION, 
                					true);

            // The average call duration is the profiler's only fraction, paired with an average
            // base.
            obj.getCounterDefn(AVG_METHOD_CALL_DURATION,
					   0,
					   DetailLevel.PERF_DETAIL_EXPERT,
					   CounterType.PERF_SAMPLE_FRACTION,
					   AVG_METHOD_CALL_DURATION_BASE,
					   CounterType.PERF_AVERAGE_BASE);

            // The total duration is a raw count, separate from the average pair above and without
            // a base.
            obj.getCounterDefn(TOTAL_METHOD_CALL_DURATION,
					   0,
					   DetailLevel.PERF_DETAIL_EXPERT,
					   CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(METHOD_CALLS_PER_SEC,
					   0,
					   DetailLevel.PERF_DETAIL_EXPERT,
					   CounterType.PERF_COUNTER_COUNTER);

            // The total and active call counts are raw counts, while METHOD_CALLS_PER_SEC above
            // uses the counter type.
            obj.getCounterDefn(TOTAL_METHOD_CALLS,
					   0,
					   DetailLevel.PERF_DETAIL_EXPERT,
					   CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(ACTIVE_METHOD_CALLS,
					   0,
					   DetailLevel.PERF_DETAIL_EXPERT,
					   CounterType.PERF_COUNTER_RAWCOUNT); 
        }

		// -- PRFOBJ_TRANMGR_ACTIVE_LINK -------------------------------------------
        {
        	// The active-link object is at expert level. The counter passed here,
        	// ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC, is the third counter defined below rather than
        	// the first.
        	ObjectDefn obj
                = map.getObjectDefn(PRFOBJ_TRANMGR_ACTIVE_LINK, 
                					DetailLevel.PERF_DETAIL_EXPERT, 
                					ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC, 
                					true);
        	
            // The OL and SAF in-flight values are raw counts.
            obj.getCounterDefn(ACTIVE_LINK_OL_MESSAGES_IN_FLIGHT,
					   0,
					   DetailLevel.PERF_DETAIL_EXPERT,
					   CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(ACTIVE_LINK_SAF_MESSAGES_IN_FLIGHT,
					   0,
					   DetailLevel.PERF_DETAIL_EXPERT,
					   CounterType.PERF_COUNTER_RAWCOUNT);

            // The four message rates (OL and SAF, sent and received) use the counter type.
            obj.getCounterDefn(ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC,
            		   0,
            		   DetailLevel.PERF_DETAIL_EXPERT,
            		   CounterType.PERF_COUNTER_COUNTER);

            obj.getCounterDefn(ACTIVE_LINK_OL_MESSAGES_RECV_PER_SEC,
            		   0,
            		   DetailLevel.PERF_DETAIL_EXPERT,
            		   CounterType.PERF_COUNTER_COUNTER);

            obj.getCounterDefn(ACTIVE_LINK_SAF_MESSAGES_SENT_PER_SEC,
            		   0,
            		   DetailLevel.PERF_DETAIL_EXPERT,
            		   CounterType.PERF_COUNTER_COUNTER);

            obj.getCounterDefn(ACTIVE_LINK_SAF_MESSAGES_RECV_PER_SEC,
            		   0,
            		   DetailLevel.PERF_DETAIL_EXPERT,
            		   CounterType.PERF_COUNTER_COUNTER);

            // The four transmit and receive response times each pair a sample fraction with its
            // own average base.
            obj.getCounterDefn(ACTIVE_LINK_OL_TX_RSP_TIME,
            		   0,
            		   DetailLevel.PERF_DETAIL_EXPERT,
            		   CounterType.PERF_SAMPLE_FRACTION,
            		   ACTIVE_LINK_OL_TX_RSP_TIME_BASE,
            		   CounterType.PERF_AVERAGE_BASE);

            obj.getCounterDefn(ACTIVE_LINK_OL_RX_RSP_TIME,
            		   0,
            		   DetailLevel.PERF_DETAIL_EXPERT,
            		   CounterType.PERF_SAMPLE_FRACTION,
            		   ACTIVE_LINK_OL_RX_RSP_TIME_BASE,
            		   CounterType.PERF_AVERAGE_BASE);

            obj.getCounterDefn(ACTIVE_LINK_SAF_TX_RSP_TIME,
					   0,
            		   DetailLevel.PERF_DETAIL_EXPERT,
            		   CounterType.PERF_SAMPLE_FRACTION,
            		   ACTIVE_LINK_SAF_TX_RSP_TIME_BASE,
            		   CounterType.PERF_AVERAGE_BASE);

            obj.getCounterDefn(ACTIVE_LINK_SAF_RX_RSP_TIME,
            		   0,
            		   DetailLevel.PERF_DETAIL_EXPERT,
            		   CounterType.PERF_SAMPLE_FRACTION,
            		   ACTIVE_LINK_SAF_RX_RSP_TIME_BASE,
            		   CounterType.PERF_AVERAGE_BASE);

            // The four queue sizes, incoming and outgoing for SAF and for state, are raw counts
            // and close the active-link object.
            obj.getCounterDefn(ACTIVE_LINK_INCOMING_SAF_QUEUE_SIZE,
					   0,
            		   DetailLevel.PERF_DETAIL_EXPERT,
            		   CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(ACTIVE_LINK_OUTGOING_SAF_QUEUE_SIZE,
            		   0,
            		   DetailLevel.PERF_DETAIL_EXPERT,
            		   CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(ACTIVE_LINK_INCOMING_STATE_QUEUE_SIZE,
					   0,
            		   DetailLevel.PERF_DETAIL_EXPERT,
            		   CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(ACTIVE_LINK_OUTGOING_STATE_QUEUE_SIZE,
            		   0,
            		   DetailLevel.PERF_DETAIL_EXPERT,
            		   CounterType.PERF_COUNTER_RAWCOUNT);
        }
        
		// -- PRFOBJ_TRANMGR_COLLECTIONS ----------------------------
		{
			// The collections object is at expert level, and its only counter is also the counter
			// passed to getObjectDefn.
			ObjectDefn obj
				 = map.getObjectDefn(PRFOBJ_TRANMGR_COLLECTIONS,
				 					DetailLevel.PERF_DETAIL_EXPERT,
                					COLLECTION_SIZE,
                					true);

			// The collection size is a raw count at expert level.
			obj.getCounterDefn(COLLECTION_SIZE,
					   0,
					   DetailLevel.PERF_DETAIL_EXPERT,
					   CounterType.PERF_COUNTER_RAWCOUNT);
		}
		
        
		// -- PRFOBJ_TRANMGR_CRYPTO ---------------------------------------------
		{
			// The crypto object returns to novice level, naming its operations rate as the counter
			// argument.
			ObjectDefn obj
				= map.getObjectDefn(PRFOBJ_TRANMGR_CRYPTO,
								DetailLevel.PERF_DETAIL_NOVICE,
								CRYPTO_OPERATIONS_PER_SECOND, 
								true);

            obj.getCounterDefn(CRYPTO_OPERATIONS_PER_SECOND,
					   0,
					   DetailLevel.PERF_DETAIL_NOVICE,
					   CounterType.PERF_COUNTER_COUNTER);

        // The crypto response time is a fraction over an average base, the same shape as the other
        // time pairs.
        obj.getCounterDefn(CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME,
            0,
            DetailLevel.PERF_DETAIL_NOVICE,
            CounterType.PERF_SAMPLE_FRACTION,
            CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME_BASE,
            CounterType.PERF_AVERAGE_BASE);

            // Crypto timeouts are a per-second rate, so they use the counter type.
            obj.getCounterDefn(CRYPTO_TIMEOUTS_PER_SECOND,
					   0,
					   DetailLevel.PERF_DETAIL_NOVICE,
					   CounterType.PERF_COUNTER_COUNTER);
		}
		

        // -- PRFOBJ_TRANMGR_JDBC ---------------------------------------------
		{
			// The JDBC object names JDBC_AVERAGE_CALL_DURATION in getObjectDefn, which is the last
			// counter defined in this section.
			ObjectDefn obj 
				= map.getObjectDefn(PRFOBJ_TRANMGR_JDBC,
									DetailLevel.PERF_DETAIL_NOVICE,
									JDBC_AVERAGE_CALL_DURATION, 
									true);

            // The pool sizing values (initial, minimum, maximum, maximum idle time, current) are
            // raw counts.
            obj.getCounterDefn(JDBC_POOL_INITIAL_SIZE,
					   0,
					   DetailLevel.PERF_DETAIL_NOVICE,
					   CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(JDBC_POOL_MINIMUM_SIZE,
					   0,
					   DetailLevel.PERF_DETAIL_NOVICE,
					   CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(JDBC_POOL_MAXIMUM_SIZE,
					   0,
					   DetailLevel.PERF_DETAIL_NOVICE,
					   CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(JDBC_POOL_MAXIMUM_IDLE_TIME,
					   0,
					   DetailLevel.PERF_DETAIL_NOVICE,
					   CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(JDBC_POOL_CURRENT_SIZE,
					   0,
					   DetailLevel.PERF_DETAIL_NOVICE,
					   CounterType.PERF_COUNTER_RAWCOUNT);

            // The active and idle connection numbers are raw counts.
            obj.getCounterDefn(JDBC_ACTIVE_CONNECTIONS,
					   0,
					   DetailLevel.PERF_DETAIL_NOVICE,
					   CounterType.PERF_COUNTER_RAWCOUNT);

            obj.getCounterDefn(JDBC_IDLE_CONNECTIONS,
					   0,
					   DetailLevel.PERF_DETAIL_NOVICE,
					   CounterType.PERF_COUNTER_RAWCOUNT);

            // The four connection rates (expirations, requests, commits, rollbacks) use the
            // counter type.
            obj.getCounterDefn(JDBC_CONNECTION_EXPIRATIONS_PER_SEC,
					   0,
					   DetailLevel.PERF_DETAIL_NOVICE,
					   CounterType.PERF_COUNTER_COUNTER);

            obj.getCounterDefn(JDBC_CONNECTION_REQUESTS_PER_SEC,
					   0,
					   DetailLevel.PERF_DETAIL_NOVICE,
					   CounterType.PERF_COUNTER_COUNTER);

            obj.getCounterDefn(JDBC_CONNECTION_COMMITS_PER_SEC,
					   0,
					   DetailLevel.PERF_DETAIL_NOVICE,
					   CounterType.PERF_COUNTER_COUNTER);

            obj.getCounterDefn(JDBC_CONNECTION_ROLLBACKS_PER_SEC,
					   0,
					   DetailLevel.PERF_DETAIL_NOVICE,
					   CounterType.PERF_COUNTER_COUNTER);

            // The JDBC call-duration pair is the last definition made by initialize.
            obj.getCounterDefn(JDBC_AVERAGE_CALL_DURATION,
					   0,
					   DetailLevel.PERF_DETAIL_NOVICE,
					   CounterType.PERF_SAMPLE_FRACTION,
					   JDBC_AVERAGE_CALL_DURATION_BASE,
					   CounterType.PERF_AVERAGE_BASE);
		}
		
    }

    // // PUBLIC ////////////////////////////////////////////////////////////////

    public static PerfObject getObject(ObjectID id)
    {
        // Goes through getInstance, so the first call creates the shared instance and runs
        // registerDefinitions before looking up id. Later calls only look up id on the existing
        // instance.
        return getInstance().getObjectByID(id);
    }
    
    public static void register()
	{
    	// When no instance exists yet, getInstance has already run registerDefinitions once, so
    	// this call runs it a second time. When an instance already exists, it runs only here.
    	getInstance().registerDefinitions();
	}
    
	/**
	 * Synchronized on the class, so two threads calling it for the first time at once cannot both
	 * see null and build two instances. The return type is APerfDefns, so callers needing
	 * PerfDefns members use the static fields instead.
	 */
	public static synchronized APerfDefns getInstance()
	{
		// Trace of first use: instance is null, the constructor stores the new object in instance,
		// registerDefinitions runs on it, and that same object is returned. A second call skips
		// this block and returns it directly.
		if (instance == null)
		{
		    // The result is not kept in a local variable. The constructor itself writes instance,
		    // and the next line relies on that write, because without it instance would still be
		    // null here.
		    new PerfDefns();
		    // Registration happens on this path only when the instance is created. A PerfDefns
		    // built directly with new is stored in instance but is not registered here.
		    instance.registerDefinitions();
        }
	    
        return instance;
	}

    // // PRIVATE //////////////////////////////////////////////////////////////////

    private static PerfDefns instance;

    // // TRANSACTION MANAGER SOURCE NODES .........................................

    public static ObjectID PRFOBJ_TRANMGR_SOURCE_NODES = null;
    /**
     * The counter IDs here are public, static and non-final, and are assigned in initialize. Each
     * _BASE companion has package access only, so code outside this package sees only the counters
     * that are shown.
     */
    public static ObjectID SRC_TRANS_PER_SEC           = null;
    public static ObjectID SRC_REQ_PER_SEC          = null;
    public static ObjectID SRC_ADV_PER_SEC          = null;
    public static ObjectID SRC_REQ_RSP_TIME         = null;
    static  ObjectID SRC_REQ_RSP_TIME_BASE          = null;
    public static ObjectID SRC_ADV_RSP_TIME         = null;
    static  ObjectID SRC_ADV_RSP_TIME_BASE          = null;
    public static ObjectID SRC_TRANS_APPR         	= null;
    static  ObjectID SRC_TRANS_APPR_BASE           	= null;
    public static ObjectID SRC_TRANS_DECL         	= null;
    static  ObjectID SRC_TRANS_DECL_BASE          	= null;
    public static ObjectID SRC_TOTAL_TRANS_PROCESSED= null;
    public static ObjectID SRC_TOTAL_TRANS_APPROVED	= null;
    public static ObjectID SRC_TOTAL_TRANS_DECLINED	= null;
    public static ObjectID SRC_AUTH_UPSTREAM       	= null;
    static  ObjectID SRC_AUTH_UPSTREAM_BASE       	= null;
    public static ObjectID SRC_AUTH_ONLINE        	= null;
    static  ObjectID SRC_AUTH_ONLINE_BASE    	   	= null;
    public static ObjectID SRC_AUTH_TIMEOUT   	   	= null;
    static  ObjectID SRC_AUTH_TIMEOUT_BASE         	= null;
    public static ObjectID SRC_AUTH_OFFLINE      	= null;
    static  ObjectID SRC_AUTH_OFFLINE_BASE       	= null;

    /**
     * These source IDs have no base companion, except the two average-time fields at the end of
     * the group.
     */
    public static ObjectID SRC_ARRIVAL_RATE       	= null;
    public static ObjectID SRC_DISPATCH_RATE       	= null;
    public static ObjectID SRC_SETTLEMENT_ENTITIES  = null;
    public static ObjectID SRC_SAFQ_SIZE         	= null;
    public static ObjectID SRC_PROC_QUEUE_LENGTH    = null;
    public static ObjectID SRC_AVG_EVENT_ENQUEUED_TIME = null;
    static  ObjectID SRC_AVG_EVENT_ENQUEUED_TIME_BASE = null;
    public static ObjectID SRC_AVG_EVENT_PROC_TIME = null;
    static  ObjectID SRC_AVG_EVENT_PROC_TIME_BASE = null;
    
    // // TRANSACTION MANAGER SINK NODES ...........................................

    public static ObjectID PRFOBJ_TRANMGR_SINK_NODES = null;
    /**
     * Sink IDs follow the same split, with public counters and package-private base IDs.
     */
    public static ObjectID SNK_TRANS_PER_SEC           = null;
    public static ObjectID SNK_REQ_PER_SEC          = null;
    public static ObjectID SNK_ADV_PER_SEC          = null;
    public static ObjectID SNK_REQ_RSP_TIME         = null;
    static  ObjectID SNK_REQ_RSP_TIME_BASE          = null;
    public static ObjectID SNK_ADV_RSP_TIME       	= null;
    static  ObjectID SNK_ADV_RSP_TIME_BASE        	= null;
    public static ObjectID SNK_NOTIFY_RSP_TIME    	= null;
    static  ObjectID SNK_NOTIFY_RSP_TIME_BASE     	= null;
    public static ObjectID SNK_LATE_RSP_TIME        = null;
    static  ObjectID SNK_LATE_RSP_TIME_BASE       	= null;
    public static ObjectID SNK_TRANS_APPR         	= null;
    static  ObjectID SNK_TRANS_APPR_BASE           	= null;
    public static ObjectID SNK_TRANS_DECL         	= null;
    static  ObjectID SNK_TRANS_DECL_BASE          	= null;
    public static ObjectID SNK_TOTAL_TRANS_PROCESSED= null;
    public static ObjectID SNK_TOTAL_TRANS_APPROVED	= null;
    public static ObjectID SNK_TOTAL_TRANS_DECLINED	= null;
    public static ObjectID SNK_ADV_TIMEOUTS        	= null;
    static  ObjectID SNK_ADV_TIMEOUTS_BASE         	= null;
    public static ObjectID SNK_REQ_TIMEOUTS        	= null;
    static  ObjectID SNK_REQ_TIMEOUTS_BASE         	= null;
    
    /**
     * Sink IDs without a base, apart from the enqueued-time and processing-time pairs at the end.
     */
    public static ObjectID SNK_ARRIVAL_RATE       	= null;
    public static ObjectID SNK_DISPATCH_RATE       	= null;
    public static ObjectID SNK_SETTLEMENT_ENTITIES  = null;
    public static ObjectID SNK_SAFQ_SIZE         	= null;
    public static ObjectID SNK_REQ_IN_FLIGHT        = null;
    public static ObjectID SNK_ADV_IN_FLIGHT        = null;
    public static ObjectID SNK_NTF_IN_FLIGHT        = null;
    public static ObjectID SNK_PROC_QUEUE_LENGTH    = null;
    public static ObjectID SNK_AVG_EVENT_ENQUEUED_TIME = null;
    static  ObjectID SNK_AVG_EVENT_ENQUEUED_TIME_BASE = null;
    public static ObjectID SNK_AVG_EVENT_PROC_TIME = null;
    static  ObjectID SNK_AVG_EVENT_PROC_TIME_BASE = null;


    // // TRANSACTION MANAGER DIAGNOSTICS ..........................................

    public static ObjectID PRFOBJ_TRANMGR_DIAG = null;
    /**
     * These diagnostic IDs share short names with the prefixed node counters but are separate
     * fields, set from separate strings.
     */
    public static ObjectID PROC_QUEUE_LENGTH = null;
    public static ObjectID TRAN_CACHE_SIZE = null;
    public static ObjectID AVG_EVENT_ENQUEUED_TIME = null;
    static  ObjectID AVG_EVENT_ENQUEUED_TIME_BASE = null;
    public static ObjectID AVG_EVENT_PROC_TIME = null;
    static  ObjectID AVG_EVENT_PROC_TIME_BASE = null;
    public static ObjectID PROC_THREAD_COUNT = null;
    public static ObjectID PROC_THREADS_BLOCKED = null;
    public static ObjectID TIMER_COUNT = null;
    /**
     * Holds the ID of a counter registered as a raw count, so no base field goes with it.
     */
    public static ObjectID PERCENT_TM_TRANS_USED = null;
	public static ObjectID JVM_HEAP_USAGE = null;
	public static ObjectID JVM_HEAP_FREEMEMORY = null;
	public static ObjectID JVM_HEAP_TOTALMEMORY = null;
	public static ObjectID JVM_HEAP_MAXMEMORY = null;
	
    public static ObjectID SUPPORT_EVENTS_PER_SEC = null;
    public static ObjectID AVG_SUPPORT_EVENT_LOGGING_DURATION = null;
    static  ObjectID AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE = null;

	// // TRANSACTION MANAGER PROFILING ................................................

	public static ObjectID PRFOBJ_TRANMGR_PROFILER = null;
    /**
     * The profiler's only fraction is the average call duration, and its base field just below has
     * package access.
     */
    public static ObjectID AVG_METHOD_CALL_DURATION = null;
	static ObjectID AVG_METHOD_CALL_DURATION_BASE = null;
    public static ObjectID TOTAL_METHOD_CALL_DURATION = null;
    public static ObjectID METHOD_CALLS_PER_SEC = null;
    public static ObjectID TOTAL_METHOD_CALLS = null;
    public static ObjectID ACTIVE_METHOD_CALLS = null;


	// // TRANSACTION MANAGER LINKS ....................................................

    public static ObjectID PRFOBJ_TRANMGR_ACTIVE_LINK = null;
    /**
     * Active-link fields are listed in the same order as the first phase fetches them.
     */
    public static ObjectID ACTIVE_LINK_OL_MESSAGES_IN_FLIGHT = null;
    public static ObjectID ACTIVE_LINK_SAF_MESSAGES_IN_FLIGHT = null;
    public static ObjectID ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC = null;
    public static ObjectID ACTIVE_LINK_OL_MESSAGES_RECV_PER_SEC = null;
    public static ObjectID ACTIVE_LINK_SAF_MESSAGES_SENT_PER_SEC = null;
    public static ObjectID ACTIVE_LINK_SAF_MESSAGES_RECV_PER_SEC = null;
    public static ObjectID ACTIVE_LINK_OL_TX_RSP_TIME = null;
    /**
     * One of four package-private base fields for the active-link response-time pairs.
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

    // // TRANSACTION MANAGER COLLECTIONS ....................................................

    public static ObjectID PRFOBJ_TRANMGR_COLLECTIONS = null;
    /**
     * The single counter of the collections object, registered at expert level.
     */
    public static ObjectID COLLECTION_SIZE = null;

    // // TRANSACTION MANAGER CRYPTO .........................................

    public static ObjectID PRFOBJ_TRANMGR_CRYPTO = null;
    /**
     * Crypto fields, with one package-private base for the response-time pair.
     */
    public static ObjectID CRYPTO_OPERATIONS_PER_SECOND = null;
    public static ObjectID CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME = null;
    static  ObjectID CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME_BASE  = null;
    public static ObjectID CRYPTO_TIMEOUTS_PER_SECOND = null;


    // // TRANSACTION MANAGER JDBC ..........................................

    public static ObjectID PRFOBJ_TRANMGR_JDBC = null;
    /**
     * JDBC fields, from pool settings through connection rates to the call-duration pair.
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
    /**
     * The last ID fetched by initialize and the base for JDBC_AVERAGE_CALL_DURATION.
     */
    static  ObjectID JDBC_AVERAGE_CALL_DURATION_BASE = null;


}
