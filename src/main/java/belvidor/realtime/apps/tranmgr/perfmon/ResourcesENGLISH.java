/*
 * Builds the English display name and help text for every performance counter and counter group,
 * keyed by the PerfDefns constants, and hands that table to ALanguageResources along with the
 * English language code. All of the work happens once, when the class is initialised. The static
 * fields are set in textual order, then the static block fills the shared Hashtable with one
 * LanguageResource per key. Each constructor call only passes the code and that same table to the
 * superclass, so every instance sees the same entries. Adding a counter means adding one more put
 * with its key, name and help text inside the static block.
 */
package belvidor.realtime.apps.tranmgr.perfmon;

import java.util.Hashtable;

import belvidor.realtime.sdk.util.perfmon.ALanguageResources;
import belvidor.realtime.sdk.util.perfmon.Language;
import belvidor.realtime.sdk.util.perfmon.LanguageResource;

/**
 * Holds no instance state of its own. Its whole content lives in the two static fields below,
 * which reach the superclass only through the constructor's super call.
 */
public class ResourcesENGLISH extends ALanguageResources
{
	public ResourcesENGLISH ()
	{
		// Both static fields are already set when this line runs. The JVM finishes static
		// initialisation of the class, including the block below, before any constructor can
		// execute, so the table passed on is fully populated. Every instance passes the same table
		// object, not a fresh one per instance.
		super (language_code, resources);
	}
	
	/**
	 * Every LanguageResource in the table is built with this one value, so all entries carry the
	 * same language code that the instance passes to the superclass. The declaration must stay
	 * above the static block. Static initialisers run top to bottom and the block reads this
	 * field, and because the field is not a compile-time constant, a block placed above it would
	 * be an illegal forward reference.
	 */
	private static final String		language_code	= Language.getLanguageCode ("ENGLISH");
	/**
	 * A raw Hashtable mapping PerfDefns keys to LanguageResource values. Hashtable throws
	 * NullPointerException for a null key or value. A null key constant would therefore abort
	 * class initialisation with an ExceptionInInitializerError, and the class could not be used
	 * afterwards. A duplicate key silently replaces the earlier entry, so only the last put for
	 * that key survives. Lookups do not depend on the order of the put calls.
	 */
	private static Hashtable		resources		= new Hashtable	();

	/**
	 * Runs exactly once, on first initialisation of the class. It is the only code shown that
	 * writes to the table. Each call builds a LanguageResource from three arguments in this order:
	 * the language code, a short display name, and a longer help text. The calls are mostly sorted
	 * by key name and grouped by key prefix. That ordering helps a reader scan the list but has no
	 * effect on lookup.
	 */
	static
	{
		// The ACTIVE_LINK keys describe traffic with the active/active partner. The INCOMING queue
		// keys get names marked "(partner)", while the OUTGOING ones are unmarked. The OL keys
		// carry "Online" names and the SAF keys "Store-and-Forward" names, and each kind has its
		// own in-flight count, per-second rates and timings.
		resources.put(PerfDefns.ACTIVE_LINK_INCOMING_SAF_QUEUE_SIZE, new LanguageResource(language_code, "Store-and-Forward queue size (partner)",
					"The number of items currently waiting in the store-and-forward message queue of the active/active partner."));
		
		resources.put(PerfDefns.ACTIVE_LINK_INCOMING_STATE_QUEUE_SIZE, new LanguageResource(language_code, "State queue size (partner)",
				"The number of items currently waiting in the state message queue of the active/active partner."));
		
		resources.put(PerfDefns.ACTIVE_LINK_OL_MESSAGES_IN_FLIGHT, new LanguageResource(language_code, "Online messages in flight",
				"The number of online messages currently in flight.  This is the number of messages for which a reply has not yet been received from the active/active partner."));

		resources.put(PerfDefns.ACTIVE_LINK_OL_MESSAGES_RECV_PER_SEC, new LanguageResource(language_code, "Online messages received/sec",
				"The number of online messages received per second."));

		resources.put(PerfDefns.ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC, new LanguageResource(language_code, "Online messages sent/sec",
				"The number of online messages sent per second."));

		resources.put(PerfDefns.ACTIVE_LINK_OL_RX_RSP_TIME, new LanguageResource(language_code, "Online message received response time",
				"The average response time for online messages that are received from the active/active partner."));

		// Each _BASE key sits right after the average or percentage key it belongs to. Its display
		// name is the partner's name plus "base", and its help text is always the fixed string
		// "base value". Most later _BASE entries follow the same layout, so an averaged counter is
		// registered as a pair of puts, not one.
		resources.put(PerfDefns.ACTIVE_LINK_OL_RX_RSP_TIME_BASE, new LanguageResource(language_code, "Online message received response time base",
				"base value"));

		resources.put(PerfDefns.ACTIVE_LINK_OL_TX_RSP_TIME, new LanguageResource(language_code, "Online message sent response time",
				"The average response time for online messages that are sent to the active/active partner."));

		resources.put(PerfDefns.ACTIVE_LINK_OL_TX_RSP_TIME_BASE, new LanguageResource(language_code, "Online message sent response time base",
				"base value"));

		resources.put(PerfDefns.ACTIVE_LINK_OUTGOING_SAF_QUEUE_SIZE, new LanguageResource(language_code, "Store-and-Forward queue size",
				"The number of items currently waiting in the store-and-forward message queue."));

		resources.put(PerfDefns.ACTIVE_LINK_OUTGOING_STATE_QUEUE_SIZE, new LanguageResource(language_code, "State queue size",
				"The number of items currently waiting in the state message queue."));

		resources.put(PerfDefns.ACTIVE_LINK_SAF_MESSAGES_IN_FLIGHT, new LanguageResource(language_code, "Store-and-Forward messages in flight",
				"The number of store-and-forward messages currently in flight.  This is the number of messages for which a reply has not yet been received from the active/active partner."));

		resources.put(PerfDefns.ACTIVE_LINK_SAF_MESSAGES_RECV_PER_SEC, new LanguageResource(language_code, "Store-and-Forward messages received/sec",
				"The number of store-and-forward messages received per second."));

		resources.put(PerfDefns.ACTIVE_LINK_SAF_MESSAGES_SENT_PER_SEC, new LanguageResource(language_code, "Store-and-Forward messages sent/sec",
				"The number of store-and-forward messages sent per second."));

		// The display wording cannot be derived from the key. The SAF RX and TX keys are shown as
		// "round trip time" and "processing time". The matching OL keys above are shown as
		// received and sent "response time".
		resources.put(PerfDefns.ACTIVE_LINK_SAF_RX_RSP_TIME, new LanguageResource(language_code, "Store-and-Forward message round trip time",
				"The average round trip time for store-and-forward messages from this system."));

		resources.put(PerfDefns.ACTIVE_LINK_SAF_RX_RSP_TIME_BASE, new LanguageResource(language_code, "Store-and-Forward message round trip time base",
				"base value"));

		resources.put(PerfDefns.ACTIVE_LINK_SAF_TX_RSP_TIME, new LanguageResource(language_code, "Store-and-Forward message processing time",
				"The average processing time for store-and-forward messages that are received from the active/active partner."));

		resources.put(PerfDefns.ACTIVE_LINK_SAF_TX_RSP_TIME_BASE, new LanguageResource(language_code, "Store-and-Forward message processing time base",
				"base value"));

		// The method-profiling keys are ACTIVE_METHOD_CALLS, AVG_METHOD_CALL_DURATION,
		// METHOD_CALLS_PER_SEC, TOTAL_METHOD_CALLS and TOTAL_METHOD_CALL_DURATION. Alphabetical
		// placement scatters them through the block rather than keeping them together. Their help
		// texts speak of "this method", so the same names serve every profiled method.
		resources.put(PerfDefns.ACTIVE_METHOD_CALLS, new LanguageResource(language_code, "Active calls",
				"The number of currently active calls to this method."));

		// This unprefixed key and its SNK_ and SRC_ counterparts share the display name "Average
		// event queued time". The help text here refers to the central processing queue, while the
		// node versions say only "the processing queue". Only the key tells them apart.
		resources.put(PerfDefns.AVG_EVENT_ENQUEUED_TIME, new LanguageResource(language_code, "Average event queued time",
				"The average time an event spent queued on the central processing queue during the last sample period."));

		resources.put(PerfDefns.AVG_EVENT_ENQUEUED_TIME_BASE, new LanguageResource(language_code, "Average event enqueued time base",
				"base value"));

		resources.put(PerfDefns.AVG_EVENT_PROC_TIME, new LanguageResource(language_code, "Average event processing time",
				"The average time taken to process an event during the last sample period."));

		resources.put(PerfDefns.AVG_EVENT_PROC_TIME_BASE, new LanguageResource(language_code, "Average event processing time base",
				"base value"));

		resources.put(PerfDefns.AVG_METHOD_CALL_DURATION, new LanguageResource(language_code, "Average call duration",
				"The average duration of a call to this method during the last sample period."));

		resources.put(PerfDefns.AVG_METHOD_CALL_DURATION_BASE, new LanguageResource(language_code, "Average call duration base",
				"base value"));
		
		// This timing and SUPPORT_EVENTS_PER_SEC near the end of the block describe the same
		// activity: recording to the Support Framework or closing related support events. Their
		// help texts should stay consistent if either changes.
		resources.put(PerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION, new LanguageResource(language_code, "Average support event duration",
				"The average duration (in milliseconds) of recording an event to the Support Framework and/or closing related support events."));

		resources.put(PerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE, new LanguageResource(language_code, "Average support event duration base",
				"base value"));

		// A single key serves every collection. The help text warns users that the value can lag
		// by up to a minute.
		resources.put(PerfDefns.COLLECTION_SIZE, new LanguageResource(language_code, "Collection size",
				"The number of elements in each collection.  Some of these counters may be updated at intervals as long as a minute."));

		// Crypto timing keeps the usual counter-then-base pairing. The two per-second rates after
		// it have no base entry.
		resources.put(PerfDefns.CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME, new LanguageResource(language_code, "Average response time",
				"The average time between sending a cryptographic request and receiving the response."));

		resources.put(PerfDefns.CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME_BASE, new LanguageResource(language_code, "Average driver call duration",
				"base value"));

		// Written as a single line, but the call has the same three arguments as the multi-line
		// entries.
		resources.put(PerfDefns.CRYPTO_OPERATIONS_PER_SECOND, new LanguageResource(language_code, "Operations/sec", "The number of cryptographic operations per second."));

		resources.put(PerfDefns.CRYPTO_TIMEOUTS_PER_SECOND, new LanguageResource(language_code, "Time-outs/sec", "The number of cryptographic operation time-outs per second."));

		// The JDBC keys split into live pool state, per-second rates, and pool limits and
		// settings. They are listed alphabetically, not grouped by that split.
		resources.put(PerfDefns.JDBC_ACTIVE_CONNECTIONS, new LanguageResource(language_code, "Active connections",
				"The number of connections in the connection pool currently being used to execute SQL statements against the underlying database."));

		// The display name "Average call duration" is also used by AVG_METHOD_CALL_DURATION and by
		// the next entry. The name alone does not identify a counter, and any lookup has to go
		// through the key.
		resources.put(PerfDefns.JDBC_AVERAGE_CALL_DURATION, new LanguageResource(language_code, "Average call duration",
				"The average amount of time required for a database call to complete, measured in milliseconds."));

		resources.put(PerfDefns.JDBC_AVERAGE_CALL_DURATION_BASE, new LanguageResource(language_code, "Average call duration",
				"base value"));

		resources.put(PerfDefns.JDBC_CONNECTION_COMMITS_PER_SEC, new LanguageResource(language_code, "Connection commits/sec",
				"The number of connections committed per second."));

		resources.put(PerfDefns.JDBC_CONNECTION_EXPIRATIONS_PER_SEC, new LanguageResource(language_code, "Connection expirations/sec",
				"The number of connections expired from the connection pool per second."));

		resources.put(PerfDefns.JDBC_CONNECTION_REQUESTS_PER_SEC, new LanguageResource(language_code, "Connection requests/sec",
				"The number of connections requested per second."));

		resources.put(PerfDefns.JDBC_CONNECTION_ROLLBACKS_PER_SEC, new LanguageResource(language_code, "Connection rollbacks/sec",
				"The number of connections rolled back per second."));

		resources.put(PerfDefns.JDBC_IDLE_CONNECTIONS, new LanguageResource(language_code, "Idle connections", 
				"The number of connections in the connection pool currently not being used to execute SQL against the underlying database."));

		resources.put(PerfDefns.JDBC_POOL_CURRENT_SIZE, new LanguageResource(language_code, "Pool current size",
				"The current size of the connection pool."));

		resources.put(PerfDefns.JDBC_POOL_INITIAL_SIZE, new LanguageResource(language_code, "Pool initial size",
				"The initial size of the connection pool."));

		resources.put(PerfDefns.JDBC_POOL_MAXIMUM_IDLE_TIME, new LanguageResource(language_code, "Pool maximum idle time",
				"The maximum amount of time that a connection is allowed to be idle before it is closed and removed from the connection pool."));

		resources.put(PerfDefns.JDBC_POOL_MAXIMUM_SIZE, new LanguageResource(language_code, "Pool maximum size",
				"The maximum size of the connection pool."));

		resources.put(PerfDefns.JDBC_POOL_MINIMUM_SIZE, new LanguageResource(language_code, "Pool minimum size",
				"The minimum size of the connection pool."));

		// The JVM heap texts give the first three values in bytes and JVM_HEAP_USAGE as a
		// percentage. When the percentage reaches 100, the text says further allocations fail. The
		// maximum-size text names the -Xmx flag, the standard JVM option for the heap limit.
		resources.put(PerfDefns.JVM_HEAP_FREEMEMORY, new LanguageResource(language_code, "JVM free memory",
				"The amount of free memory (in bytes) within the currently allocated heap space. When this reaches zero more memory is allocated unless the maximum heap size has been reached."));

		resources.put(PerfDefns.JVM_HEAP_MAXMEMORY, new LanguageResource(language_code, "JVM maximum heap size", 
				"The maximum amount of memory (in bytes) this process may allocate to use as heap space. If used, this reflects the value set with the -Xmx flag. Otherwise it is a JVM specific default."));

		resources.put(PerfDefns.JVM_HEAP_TOTALMEMORY, new LanguageResource(language_code, "JVM total memory",
				"The amount of memory (in bytes) currently allocated by this process for use as heap space."));

		resources.put(PerfDefns.JVM_HEAP_USAGE, new LanguageResource(language_code, "JVM heap usage",
				"The percentage of the total available Java Virtual Machine heap space currently allocated. When this reaches 100 further memory allocations will fail."));

		resources.put(PerfDefns.METHOD_CALLS_PER_SEC, new LanguageResource(language_code, "Calls/sec",
				"The number of calls to this method per second."));

		// The help text warns that this percentage drops back after reaching 100, when a new
		// active table is taken into use. It also states that the drop is normal processing and
		// not a shortage of table space.
		resources.put(PerfDefns.PERCENT_TM_TRANS_USED, new LanguageResource(language_code, "% Used in active table set",
				"The percentage of space used for transactions in the current transaction table. When this value reaches 100 a new table will be used. The counter value will then jump up to 0 as soon as the switch to the new active table is completed. Note that this is part of normal transaction processing and in no way indicates that there is insufficient table space to continue processing."));

		// The PRFOBJ keys name whole counter groups rather than single counters, yet they live in
		// the same table as the counters. Their display names share a common prefix ending in a
		// colon, so any new group entry should keep that prefix.
		resources.put(PerfDefns.PRFOBJ_TRANMGR_ACTIVE_LINK, new LanguageResource(language_code, "Belvidor:TranMgr Active/active",
				"Counters for use in profiling the performance of active/active connections between configured entities in Transaction Manager."));

		resources.put(PerfDefns.PRFOBJ_TRANMGR_COLLECTIONS, new LanguageResource(language_code, "Belvidor:TranMgr Collections",
				"Counters tracking collections within Transaction Manager."));

		resources.put(PerfDefns.PRFOBJ_TRANMGR_CRYPTO, new LanguageResource(language_code, "Belvidor:TranMgr Crypto",
				"Counters tracking cryptographic operations for use in troubleshooting."));

		resources.put(PerfDefns.PRFOBJ_TRANMGR_DIAG, new LanguageResource(language_code, "Belvidor:TranMgr Internal",
				"Counters tracking internal diagnostic values for use in troubleshooting."));

		resources.put(PerfDefns.PRFOBJ_TRANMGR_JDBC, new LanguageResource(language_code, "Belvidor:TranMgr Database",
				"Counters for use in profiling database operations."));

		resources.put(PerfDefns.PRFOBJ_TRANMGR_PROFILER, new LanguageResource(language_code, "Belvidor:TranMgr Profiling",
				"Counters for use in profiling internal Transaction Manager method calls."));

		resources.put(PerfDefns.PRFOBJ_TRANMGR_SINK_NODES, new LanguageResource(language_code, "Belvidor:TranMgr Sink Nodes",
				"Belvidor Transaction Manager Sink Node Performance Counters."));

		resources.put(PerfDefns.PRFOBJ_TRANMGR_SOURCE_NODES, new LanguageResource(language_code, "Belvidor:TranMgr Source Nodes",
				"Belvidor Transaction Manager Source Node Performance Counters."));

		// These three unprefixed PROC_ keys describe the shared central processing queue and its
		// worker threads. SNK_PROC_QUEUE_LENGTH and SRC_PROC_QUEUE_LENGTH reuse the name "Event
		// queue length" for each node's own queue.
		resources.put(PerfDefns.PROC_QUEUE_LENGTH, new LanguageResource(language_code, "Event queue length",
				"The number of events waiting on Transaction Manager's central Processor Queue."));

		resources.put(PerfDefns.PROC_THREADS_BLOCKED, new LanguageResource(language_code, "Worker threads blocked",
				"The number of worker threads blocked waiting for events on the central processing queue."));

		resources.put(PerfDefns.PROC_THREAD_COUNT, new LanguageResource(language_code, "Worker thread count"
				, "The number of worker threads assigned to process events placed on the central processing queue."));

		// The SNK keys describe sink nodes, which face the upstream entity. They cover in-flight
		// counts for advice, request and notification transactions, per-second rates, response and
		// timeout timings, and approval totals.
		resources.put(PerfDefns.SNK_ADV_IN_FLIGHT, new LanguageResource(language_code, "Advice transactions in flight",
				"The number of advice transactions for which a response is currently outstanding."));

		resources.put(PerfDefns.SNK_ADV_PER_SEC, new LanguageResource(language_code, "Advice transactions/sec",
				"The number of transaction responses received per second by Transaction Manager. This counter is a measure of the store-and-forward service levels provided by the upstream entity."));

		resources.put(PerfDefns.SNK_ADV_RSP_TIME, new LanguageResource(language_code, "Average advice response time",
				"The average response time for an advice transaction. This counter is measured in milliseconds."));

		resources.put(PerfDefns.SNK_ADV_RSP_TIME_BASE, new LanguageResource(language_code, "Average advice response time base",
				"base value"));

		// The timeout counters are described as percentages of messages sent to the Sink Node, and
		// each has its own base entry. The same layout is used for the request timeouts below.
		resources.put(PerfDefns.SNK_ADV_TIMEOUTS, new LanguageResource(language_code, "% Advice transactions timed out",
				"The number of advice messages that timed out due to the Sink Node either not responding or responding late.  This is expressed as a percentage of the total number of advice messages sent to the Sink Node."));

		resources.put(PerfDefns.SNK_ADV_TIMEOUTS_BASE, new LanguageResource(language_code, "% Advice transactions timed out base",
				"base value"));

		// Arrival and dispatch rates appear for both sink and source nodes. The sink texts
		// describe load from and onto the upstream entity, and the source texts use the downstream
		// entity.
		resources.put(PerfDefns.SNK_ARRIVAL_RATE, new LanguageResource(language_code, "Arrival rate",
				"The number of messages received per second by Transaction Manager. This counter is a measure of the load being placed on Transaction Manager by the upstream entity. The majority of these messages will be response messages from upstream."));
		
		resources.put(PerfDefns.SNK_AVG_EVENT_ENQUEUED_TIME, new LanguageResource(language_code, "Average event queued time",
				"The average time an event spent queued on the processing queue during the last sample period."));
		
		resources.put(PerfDefns.SNK_AVG_EVENT_ENQUEUED_TIME_BASE, new LanguageResource(language_code, "Average event enqueued time base",
				"base value"));

		resources.put(PerfDefns.SNK_AVG_EVENT_PROC_TIME, new LanguageResource(language_code, "Average event processing time",
				"The average time taken to process an event during the last sample period."));

		resources.put(PerfDefns.SNK_AVG_EVENT_PROC_TIME_BASE, new LanguageResource(language_code, "Average event processing time base",
				"base value"));
		
		resources.put(PerfDefns.SNK_DISPATCH_RATE, new LanguageResource(language_code, "Dispatch rate",
				"The number of messages sent per second by Transaction Manager. This counter is a measure of the load being placed on the upstream entity by Transaction Manager. The majority of these messages will be request messages sent upstream."));

		// The help text suggests that a high late-response time may mean the sink node timeout is
		// set too low. It is the only entry that advises the user on configuration.
		resources.put(PerfDefns.SNK_LATE_RSP_TIME, new LanguageResource(language_code, "Average response time for late responses",
				"The average response time transaction responses received after the transaction has completed or timed out. This counter is measured in milliseconds. If this counter is high for extended periods of time this may indicate that your sink node timeout value(s) are too low."));

		resources.put(PerfDefns.SNK_LATE_RSP_TIME_BASE, new LanguageResource(language_code, "Average response time for late responses base",
				"base value"));

		resources.put(PerfDefns.SNK_NOTIFY_RSP_TIME, new LanguageResource(language_code, "Average notification response time",
				"The average response time for a control node notification transaction. This counter is measured in milliseconds."));

		resources.put(PerfDefns.SNK_NOTIFY_RSP_TIME_BASE, new LanguageResource(language_code, "Average notification response time base",
				"base value"));

		resources.put(PerfDefns.SNK_NTF_IN_FLIGHT, new LanguageResource(language_code, "Control node notifications in flight",
				"The number of control node notification transactions for which a response is currently outstanding."));

		// Same display name as PROC_QUEUE_LENGTH and SRC_PROC_QUEUE_LENGTH, but this help text is
		// about this node's queue.
		resources.put(PerfDefns.SNK_PROC_QUEUE_LENGTH, new LanguageResource(language_code, "Event queue length",
				"The number of events waiting on this node's central Processor Queue."));

		resources.put(PerfDefns.SNK_REQ_IN_FLIGHT, new LanguageResource(language_code, "Request transactions in flight",
				"The number of request transactions for which a response is currently outstanding."));

		resources.put(PerfDefns.SNK_REQ_PER_SEC, new LanguageResource(language_code, "Request transactions/sec",
				"The number of transaction responses received per second by Transaction Manager. This counter is a measure of the online service levels provided by the upstream entity."));

		resources.put(PerfDefns.SNK_REQ_RSP_TIME, new LanguageResource(language_code, "Average request response time",
				"\tThe average response time for a request transaction. This counter is measured in milliseconds."));

		resources.put(PerfDefns.SNK_REQ_RSP_TIME_BASE, new LanguageResource(language_code, "Average request response time base",
				"base value"));
		
		resources.put(PerfDefns.SNK_REQ_TIMEOUTS, new LanguageResource(language_code, "% Request transactions timed out",
				"The number of request messages that timed out due to the Sink Node either not responding or responding late.  This is expressed as a percentage of the total number of request messages sent to the Sink Node."));

		resources.put(PerfDefns.SNK_REQ_TIMEOUTS_BASE, new LanguageResource(language_code, "% Request transactions timed out base",
				"base value"));

		resources.put(PerfDefns.SNK_SAFQ_SIZE, new LanguageResource(language_code, "Store-and-forward queue size",
				"The number of undelivered store-and-forward (advice) transactions for this node."));

		// The settlement-entity help text is identical for sink and source nodes. It gives
		// terminal reconciliation as its example, where the count equals the distinct terminals
		// that sent transactions.
		resources.put(PerfDefns.SNK_SETTLEMENT_ENTITIES, new LanguageResource(language_code, "Settlement entities",
				"The number of settlement entities known to this node. This is a measurement of the number of individual entities this node is maintaining batches for. For example, for terminal reconciliation granularity, this will reflect the number of distinct terminals for this node, from which transactions have originated."));

		resources.put(PerfDefns.SNK_TOTAL_TRANS_APPROVED, new LanguageResource(language_code, "Total number of transactions approved",
				"The total number of approved transactions processed by a sink node since Transaction Manager was last started."));

		resources.put(PerfDefns.SNK_TOTAL_TRANS_DECLINED, new LanguageResource(language_code, "Total number of transactions declined",
				"The total number of declined transactions processed by a sink node since Transaction Manager was last started."));

		resources.put(PerfDefns.SNK_TOTAL_TRANS_PROCESSED, new LanguageResource(language_code, "Total number of transactions processed",
				"The total number of transactions processed by a sink node since Transaction Manager was last started."));

		// For sink nodes, the approval and decline percentages are described relative to total
		// responses received. For source nodes they are described relative to total transactions
		// processed, so a wording change should keep that difference.
		resources.put(PerfDefns.SNK_TRANS_APPR, new LanguageResource(language_code, "% Transactions approved",
				"The number of transactions approved, expressed as a percentage of total transaction responses received."));

		resources.put(PerfDefns.SNK_TRANS_APPR_BASE, new LanguageResource(language_code, "% Transactions approved base",
				"base value"));

		resources.put(PerfDefns.SNK_TRANS_DECL, new LanguageResource(language_code, "% Transactions declined",
				"The number of transactions declined, expressed as a percentage of total transaction responses received."));

		resources.put(PerfDefns.SNK_TRANS_DECL_BASE, new LanguageResource(language_code, "% Transactions declined base",
				"base value"));

		resources.put(PerfDefns.SNK_TRANS_PER_SEC, new LanguageResource(language_code, "Transactions/sec",
				"The number of transaction responses received per second by Transaction Manager. This counter is a measure of the service levels provided by the upstream entity."));

		// The SRC keys describe source nodes, which face the downstream entity. Compared with SNK
		// there are no in-flight, timeout, late-response or notification entries, and there are
		// four AUTH_ percentages instead.
		resources.put(PerfDefns.SRC_ADV_PER_SEC, new LanguageResource(language_code, "Advice transactions/sec",
				"The number of advice transactions per second to which Transaction Manager has responded. This counter is a measure of the store-and-forward service levels provided to the downstream entity."));

		resources.put(PerfDefns.SRC_ADV_RSP_TIME, new LanguageResource(language_code, "Average advice response time",
				"The average response time for an advice transaction. This counter is measured in milliseconds and is a measure of the turnaround time for an advice transaction from the perspective of the downstream entity."));

		resources.put(PerfDefns.SRC_ADV_RSP_TIME_BASE, new LanguageResource(language_code, "Average advice response time base",
				"base value"));

		resources.put(PerfDefns.SRC_ARRIVAL_RATE, new LanguageResource(language_code, "Arrival rate",
				"The number of messages received per second by Transaction Manager. This counter is a measure of the load being placed on Transaction Manager by the downstream entity. The majority of these messages will be request messages from downstream."));

		// The four AUTH_ keys split authorisation by where the decision was made: offline, online
		// within local limits, after a timeout, or upstream. Each has a base entry, and each text
		// states that authorised covers both approvals and declines.
		resources.put(PerfDefns.SRC_AUTH_OFFLINE, new LanguageResource(language_code, "% Transactions authorized offline",
				"The number of transactions authorized by Transaction Manager as a result of a sink node being unavailable. This counter is expressed as a percentage of total transactions processed. In this context, authorized encompasses both approved and declined transactions."));

		resources.put(PerfDefns.SRC_AUTH_OFFLINE_BASE, new LanguageResource(language_code, "% Transactions authorized offline base",
				"base value"));

		resources.put(PerfDefns.SRC_AUTH_ONLINE, new LanguageResource(language_code, "% Transactions authorized online",
				"The number of transactions authorized by Transaction Manager without attempting to send the transaction upstream. This counter is expressed as a percentage of total transactions processed and will typically represent the portion of transactions approved using local online limits. In this context, authorized encompasses both approved and declined transactions."));

		resources.put(PerfDefns.SRC_AUTH_ONLINE_BASE, new LanguageResource(language_code, "% Transactions authorized online base",
				"base value"));

		resources.put(PerfDefns.SRC_AUTH_TIMEOUT, new LanguageResource(language_code, "% Transactions authorized after timeout",
				"The number of transactions authorized by Transaction Manager as a result of a sink node (or upstream entity) not responding. This counter is expressed as a percentage of total transactions processed. In this context, authorized encompasses both approved and declined transactions."));

		resources.put(PerfDefns.SRC_AUTH_TIMEOUT_BASE, new LanguageResource(language_code, "% Transactions authorized after timeout base",
				"base value"));

		resources.put(PerfDefns.SRC_AUTH_UPSTREAM, new LanguageResource(language_code, "% Transactions authorized upstream",
				"The number of transactions authorized by an upstream entity. This counter is expressed as a percentage of total transactions processed. In this context, authorized encompasses both approved and declined transactions."));
		
		resources.put(PerfDefns.SRC_AUTH_UPSTREAM_BASE, new LanguageResource(language_code, "% Transactions authorized upstream base",
				"base value"));

		resources.put(PerfDefns.SRC_AVG_EVENT_ENQUEUED_TIME, new LanguageResource(language_code, "Average event queued time",
				"The average time an event spent queued on the processing queue during the last sample period."));

		resources.put(PerfDefns.SRC_AVG_EVENT_ENQUEUED_TIME_BASE, new LanguageResource(language_code, "Average event enqueued time base",
				"base value"));

		resources.put(PerfDefns.SRC_AVG_EVENT_PROC_TIME, new LanguageResource(language_code, "Average event processing time",
				"The average time taken to process an event during the last sample period."));

		resources.put(PerfDefns.SRC_AVG_EVENT_PROC_TIME_BASE, new LanguageResource(language_code, "Average event processing time base",
				"base value"));

		resources.put(PerfDefns.SRC_DISPATCH_RATE, new LanguageResource(language_code, "Dispatch rate",
				"The number of messages sent per second by Transaction Manager. This counter is a measure of the load being placed on the downstream entity by Transaction Manager. The majority of these messages will be response messages sent downstream."));

		resources.put(PerfDefns.SRC_PROC_QUEUE_LENGTH, new LanguageResource(language_code, "Event queue length",
				"The number of events waiting on this node's Processor Queue."));

		resources.put(PerfDefns.SRC_REQ_PER_SEC, new LanguageResource(language_code, "Request transactions/sec",
				"The number of request transactions per second to which Transaction Manager has responded. This counter is a measure of the online service levels provided to the downstream."));

		resources.put(PerfDefns.SRC_REQ_RSP_TIME, new LanguageResource(language_code, "Average request response time",
				"The average response time for a request transaction. This counter is measured in milliseconds and is a measure of the turnaround time for a request transaction from the perspective of the downstream entity."));

		resources.put(PerfDefns.SRC_REQ_RSP_TIME_BASE, new LanguageResource(language_code, "Average request response time base",
				"base value"));

		resources.put(PerfDefns.SRC_SAFQ_SIZE, new LanguageResource(language_code, "Store-and-forward queue size",
				"The number of undelivered store-and-forward (advice) transactions for this node."));

		resources.put(PerfDefns.SRC_SETTLEMENT_ENTITIES, new LanguageResource(language_code, "Settlement entities",
				"The number of settlement entities known to this node. This is a measurement of the number of individual entities this node is maintaining batches for. For example, for terminal reconciliation granularity, this will reflect the number of distinct terminals for this node, from which transactions have originated."));

		resources.put(PerfDefns.SRC_TOTAL_TRANS_APPROVED, new LanguageResource(language_code, "Total number of transactions approved",
				"The total number of approved transactions processed by a source node since Transaction Manager was last started."));

		resources.put(PerfDefns.SRC_TOTAL_TRANS_DECLINED, new LanguageResource(language_code, "Total number of transactions declined",
				"The total number of declined transactions processed by a source node since Transaction Manager was last started."));

		resources.put(PerfDefns.SRC_TOTAL_TRANS_PROCESSED, new LanguageResource(language_code, "Total number of transactions processed",
				"The total number of transactions processed by a source node since Transaction Manager was last started."));

		resources.put(PerfDefns.SRC_TRANS_APPR, new LanguageResource(language_code, "% Transactions approved",
				"The number of transactions approved, expressed as a percentage of total transactions processed."));

		resources.put(PerfDefns.SRC_TRANS_APPR_BASE, new LanguageResource(language_code, "% Transactions approved base",
				"base value"));

		resources.put(PerfDefns.SRC_TRANS_DECL, new LanguageResource(language_code, "% Transactions declined",
				"The number of transactions declined, expressed as a percentage of total transactions processed."));

		resources.put(PerfDefns.SRC_TRANS_DECL_BASE, new LanguageResource(language_code, "% Transactions declined base",
				"base value"));

		resources.put(PerfDefns.SRC_TRANS_PER_SEC, new LanguageResource(language_code, "Transactions/sec",
				"The number of transactions per second to which Transaction Manager has responded. This counter is a measure of the service levels provided to the downstream entity."));
		
		// This rate counts only events that were actually recorded or that closed other support
		// events. It matches the scope of the logging-duration pair earlier in the block.
		resources.put(PerfDefns.SUPPORT_EVENTS_PER_SEC, new LanguageResource(language_code, "Support events/sec",
				"The number of events per second that is actually recorded to the Support Framework or at least causes other support events to be closed."));

		// Counts retransmit timers for transactions still in flight. It sits outside any node
		// prefix.
		resources.put(PerfDefns.TIMER_COUNT, new LanguageResource(language_code, "Transaction timers",
				"The number of retransmit timers started for transactions in flight."));

		// The two TOTAL_METHOD_ keys accumulate from application start, unlike the per-sample
		// averages earlier in the block.
		resources.put(PerfDefns.TOTAL_METHOD_CALLS, new LanguageResource(language_code, "Total calls",
				"The total number of calls to this method since the application started."));

		resources.put(PerfDefns.TOTAL_METHOD_CALL_DURATION, new LanguageResource(language_code, "Total call duration",
				"The total time spent in calls to this method since the application started."));

		// Last entry; the table is complete once the block ends, before any constructor can read
		// it.
		resources.put(PerfDefns.TRAN_CACHE_SIZE, new LanguageResource(language_code, "Transaction cache size",
				"The number of transaction entries in Transaction Manager's transaction cache."));
	}
}
