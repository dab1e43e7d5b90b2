/*
 * English display names and help texts for the interchange node's performance objects and
 * counters, keyed by the InterchangePerfDefns constants. A static initializer fills one shared
 * Hashtable when the class is initialized, and every instance passes that table and the ENGLISH
 * language code to the ALanguageResources constructor. The object entries (the INTERCHANGE_* keys)
 * embed Component.getName(), so their names are fixed at class-initialization time. Each counter
 * entry carries a short display name and a sentence of help text.
 */
package belvidor.realtime.sdk.node.perfmon;

import java.util.Hashtable;

import belvidor.realtime.sdk.util.perfmon.ALanguageResources;
import belvidor.realtime.sdk.util.perfmon.Language;
import belvidor.realtime.sdk.util.perfmon.LanguageResource;

/**
 * All state is static, so every instance carries the same language code and the same table.
 */
public class InterchangeENGLISH extends ALanguageResources {
	public InterchangeENGLISH() {
		// The class is initialized before its first instance is built, so both static fields are
		// already filled when this super call reads them.
		super(language_code, resources);
	}

	/**
	 * Declared above the static block. Java runs static initializers in textual order, so
	 * language_code and resources are set before the puts below use them.
	 */
	private static final String language_code = Language.getLanguageCode("ENGLISH");
	/**
	 * The same table object is handed to each instance's super constructor. Because it is a
	 * Hashtable, a null key or value makes put throw NullPointerException, which would fail class
	 * initialization. Two constants with equal values would leave only the later entry.
	 */
	private static Hashtable resources = new Hashtable();

	static {
		// INCOMING queue entries describe the active/active partner's queues and OUTGOING ones
		// this system's own, which is why only the INCOMING names carry '(partner)'. Insertion
		// order has no effect, because Hashtable keeps none and lookups go by key alone.
		resources.put(InterchangePerfDefns.ACTIVE_LINK_INCOMING_SAF_QUEUE_SIZE, new LanguageResource(language_code, "Store-and-Forward queue size (partner)",
				"The number of items currently waiting in the store-and-forward message queue of the active/active partner."));
		resources.put(InterchangePerfDefns.ACTIVE_LINK_INCOMING_STATE_QUEUE_SIZE, new LanguageResource(language_code, "State queue size (partner)",
				"The number of items currently waiting in the state message queue of the active/active partner."));
		// In-flight counts are messages still waiting for a reply from the partner, while the /sec
		// entries are rates.
		resources.put(InterchangePerfDefns.ACTIVE_LINK_OL_MESSAGES_IN_FLIGHT, new LanguageResource(language_code, "Online messages in flight",
				"The number of online messages currently in flight.  This is the number of messages for which a reply has not yet been received from the active/active partner."));
		resources.put(InterchangePerfDefns.ACTIVE_LINK_OL_MESSAGES_RECV_PER_SEC, new LanguageResource(language_code, "Online messages received/sec",
				"The number of online messages received per second."));
		resources.put(InterchangePerfDefns.ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC, new LanguageResource(language_code, "Online messages sent/sec", "The number of online messages sent per second."));
		// For online messages, RX covers messages received from the partner and TX covers messages
		// sent to it. Each average is followed by a _BASE entry whose help text is only 'base
		// value'.
		resources.put(InterchangePerfDefns.ACTIVE_LINK_OL_RX_RSP_TIME, new LanguageResource(language_code, "Online message received response time",
				"The average response time for online messages that are received from the active/active partner."));
		// Base entries have a display name but only a placeholder description. They pair with the
		// average whose key they extend.
		resources.put(InterchangePerfDefns.ACTIVE_LINK_OL_RX_RSP_TIME_BASE, new LanguageResource(language_code, "Online message received response time base", "base value"));
		resources.put(InterchangePerfDefns.ACTIVE_LINK_OL_TX_RSP_TIME, new LanguageResource(language_code, "Online message sent response time",
				"The average response time for online messages that are sent to the active/active partner."));
		resources.put(InterchangePerfDefns.ACTIVE_LINK_OL_TX_RSP_TIME_BASE, new LanguageResource(language_code, "Online message sent response time base", "base value"));
		resources.put(InterchangePerfDefns.ACTIVE_LINK_OUTGOING_SAF_QUEUE_SIZE, new LanguageResource(language_code, "Store-and-Forward queue size",
				"The number of items currently waiting in the store-and-forward message queue."));
		resources.put(InterchangePerfDefns.ACTIVE_LINK_OUTGOING_STATE_QUEUE_SIZE, new LanguageResource(language_code, "State queue size",
				"The number of items currently waiting in the state message queue."));
		resources.put(InterchangePerfDefns.ACTIVE_LINK_SAF_MESSAGES_IN_FLIGHT, new LanguageResource(language_code, "Store-and-Forward messages in flight",
				"The number of store-and-forward messages currently in flight.  This is the number of messages for which a reply has not yet been received from the active/active partner."));
		resources.put(InterchangePerfDefns.ACTIVE_LINK_SAF_MESSAGES_RECV_PER_SEC, new LanguageResource(language_code, "Store-and-Forward messages received/sec",
				"The number of store-and-forward messages received per second."));
		resources.put(InterchangePerfDefns.ACTIVE_LINK_SAF_MESSAGES_SENT_PER_SEC, new LanguageResource(language_code, "Store-and-Forward messages sent/sec",
				"The number of store-and-forward messages sent per second."));
		// For store-and-forward, the RX pair is named round trip time for messages from this
		// system, and the TX pair processing time for messages received from the partner. This
		// pairing differs from the online RX/TX pair above.
		resources.put(InterchangePerfDefns.ACTIVE_LINK_SAF_RX_RSP_TIME, new LanguageResource(language_code, "Store-and-Forward message round trip time",
				"The average round trip time for store-and-forward messages from this system."));
		resources.put(InterchangePerfDefns.ACTIVE_LINK_SAF_RX_RSP_TIME_BASE, new LanguageResource(language_code, "Store-and-Forward message round trip time base", "base value"));
		resources.put(InterchangePerfDefns.ACTIVE_LINK_SAF_TX_RSP_TIME, new LanguageResource(language_code, "Store-and-Forward message processing time",
				"The average processing time for store-and-forward messages that are received from the active/active partner."));
		resources
				.put(InterchangePerfDefns.ACTIVE_LINK_SAF_TX_RSP_TIME_BASE, new LanguageResource(language_code, "Store-and-Forward message processing time base", "base value"));
		// The method-call entries (active, average, total and per-second calls) all speak of 'this
		// method' in their help text.
		resources.put(InterchangePerfDefns.ACTIVE_METHOD_CALLS, new LanguageResource(language_code, "Active calls", "The number of currently active calls to this method."));
		resources.put(InterchangePerfDefns.ACTIVE_REMOTE_CONN_COUNT, new LanguageResource(language_code, "Active remote connections", "The number of active connection to the remote interchange."));
		// The driver-call average and its base share one display name and differ only in help
		// text.
		resources.put(InterchangePerfDefns.AVG_DRIVER_CALL_TIME, new LanguageResource(language_code, "Average driver call duration",
				"The average time taken for each call into the underlying interchange driver."));
		resources.put(InterchangePerfDefns.AVG_DRIVER_CALL_TIME_BASE, new LanguageResource(language_code, "Average driver call duration", "base value"));
		// The event averages cover the last sample period, unlike the TOTAL_* entries further
		// down, which count since the application started.
		resources.put(InterchangePerfDefns.AVG_EVENT_ENQUEUED_TIME, new LanguageResource(language_code, "Average event queued time",
				"The average time an event spent queued on the central processing queue during the last sample period."));
		resources.put(InterchangePerfDefns.AVG_EVENT_ENQUEUED_TIME_BASE, new LanguageResource(language_code, "Average event enqueued time base", "base value"));
		resources.put(InterchangePerfDefns.AVG_EVENT_PROC_TIME, new LanguageResource(language_code, "Average event processing time",
				"The average time taken to process an event during the last sample period."));
		resources.put(InterchangePerfDefns.AVG_EVENT_PROC_TIME_BASE, new LanguageResource(language_code, "Average event processing time base", "base value"));
		resources.put(InterchangePerfDefns.AVG_METHOD_CALL_DURATION, new LanguageResource(language_code, "Average call duration",
				"The average duration of a call to this method during the last sample period."));
		resources.put(InterchangePerfDefns.AVG_METHOD_CALL_DURATION_BASE, new LanguageResource(language_code, "Average call duration base", "base value"));
		// Among the averages, only this one and the JDBC call duration state milliseconds in their
		// text; the others name no unit.
		resources.put(InterchangePerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION, new LanguageResource(language_code, "Average support event duration",
				"The average duration (in milliseconds) of recording an event to the Support Framework and/or closing related support events."));
		resources.put(InterchangePerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE, new LanguageResource(language_code, "Average support event duration base", "base value"));
		// One help text covers every collection-size counter. The note about updates at intervals
		// of up to a minute tells readers the value can lag.
		resources.put(InterchangePerfDefns.COLLECTION_SIZE, new LanguageResource(language_code, "Collection size",
				"The number of elements in each collection.  Some of these counters may be updated at intervals as long as a minute."));
		// The crypto entries are an average response time with its base, plus per-second rates for
		// operations and time-outs.
		resources.put(InterchangePerfDefns.CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME, new LanguageResource(language_code, "Average response time",
				"The average time between sending a cryptographic request and receiving the response."));
		resources
				.put(InterchangePerfDefns.CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME_BASE, new LanguageResource(language_code, "Average driver call duration", "base value"));
		// These are rates per second, not running totals.
		resources.put(InterchangePerfDefns.CRYPTO_OPERATIONS_PER_SECOND, new LanguageResource(language_code, "Operations/sec", "The number of cryptographic operations per second."));
		resources.put(InterchangePerfDefns.CRYPTO_TIMEOUTS_PER_SECOND, new LanguageResource(language_code, "Time-outs/sec",
				"The number of cryptographic operation time-outs per second."));
		// Object names are built by string concatenation during class initialization: for the
		// component Switch1 this gives 'Belvidor:Switch1 Active/active'. If Component.getName and
		// App.getName both returned null, the name would read 'Belvidor:null Active/active'.
		resources.put(InterchangePerfDefns.INTERCHANGE_ACTIVE_LINK, new LanguageResource(language_code, "Belvidor:" + Component.getName() + " Active/active",
				"Counters for use in profiling the performance of active/active connections between configured entities."));
		// The "Belvidor:" prefix plus the component name keeps object names separate between
		// applications installed on one machine.
		resources.put(InterchangePerfDefns.INTERCHANGE_COLLECTIONS, new LanguageResource(language_code, "Belvidor:" + Component.getName() + " Collections",
				"Counters tracking collection sizes."));
		// Seven object entries follow this pattern: active link, collections, crypto,
		// interchanges, internal, database and profiling. Only these seven include the component
		// name.
		resources.put(InterchangePerfDefns.INTERCHANGE_CRYPTO, new LanguageResource(language_code, "Belvidor:" + Component.getName() + " Crypto",
				"Counters tracking cryptographic operations for use in troubleshooting."));
		resources.put(InterchangePerfDefns.INTERCHANGE_INTERCHANGES, new LanguageResource(language_code, "Belvidor:" + Component.getName() + " Interchanges",
				"Counters tracking interchange-specific performance statistics."));
		resources.put(InterchangePerfDefns.INTERCHANGE_INTERNAL, new LanguageResource(language_code, "Belvidor:" + Component.getName() + " Internal",
				"Counters tracking internal diagnostic values for use in troubleshooting."));
		// The JDBC object is shown under the name 'Database', not JDBC.
		resources.put(InterchangePerfDefns.INTERCHANGE_JDBC, new LanguageResource(language_code, "Belvidor:" + Component.getName() + " Database",
				"Counters for use in profiling database operations."));
		resources
				.put(InterchangePerfDefns.INTERCHANGE_PROFILER, new LanguageResource(language_code, "Belvidor:" + Component.getName() + " Profiling", "Counters for use in profiling internal method calls."));
		// The active and idle connection counts add up to the pool size, as its help text says:
		// for example, 3 active plus 5 idle gives a pool size of 8.
		resources.put(InterchangePerfDefns.JDBC_ACTIVE_CONNECTIONS, new LanguageResource(language_code, "Active connections",
				"The number of connections in the connection pool currently being used to execute statements against the underlying database."));
		resources.put(InterchangePerfDefns.JDBC_AVERAGE_CALL_DURATION, new LanguageResource(language_code, "Average call duration",
				"The average amount of time required for a database call to complete, measured in milliseconds."));
		resources.put(InterchangePerfDefns.JDBC_AVERAGE_CALL_DURATION_BASE, new LanguageResource(language_code, "Average call duration", "base value"));
		resources.put(InterchangePerfDefns.JDBC_CONNECTION_COMMITS_PER_SEC, new LanguageResource(language_code, "Connection commits/sec", "The number of connections committed per second."));
		// Expiry has two causes: a connection stays idle longer than the pool maximum idle time,
		// or it was created before the pool's last flush.
		resources.put(InterchangePerfDefns.JDBC_CONNECTION_EXPIRATIONS_PER_SEC, new LanguageResource(language_code, "Connection expirations/sec",
				"The number of connections expired from the connection pool per second. Connections are expired from the connection pool if they exceed the maximum idle time or they were created before the connection pool was last flushed."));
		resources.put(InterchangePerfDefns.JDBC_CONNECTION_REQUESTS_PER_SEC, new LanguageResource(language_code, "Connection requests/sec", "The number of connections requested per second."));
		resources.put(InterchangePerfDefns.JDBC_CONNECTION_ROLLBACKS_PER_SEC, new LanguageResource(language_code, "Connection rollbacks/sec", "The number of connections rolled back per second."));
		resources.put(InterchangePerfDefns.JDBC_IDLE_CONNECTIONS, new LanguageResource(language_code, "Idle connections",
				"The number of connections in the connection pool currently not being used to execute SQL against the underlying database."));
		resources.put(InterchangePerfDefns.JDBC_POOL_CURRENT_SIZE, new LanguageResource(language_code, "Pool size",
				"The current size of the connection pool. This counter includes both active and idle connections."));
		// Initial, minimum and maximum size describe the pool's limits rather than its live state.
		// Of the pool entries, only the idle time states a unit, milliseconds.
		resources.put(InterchangePerfDefns.JDBC_POOL_INITIAL_SIZE, new LanguageResource(language_code, "Pool initial size", "The initial size of the connection pool."));
		resources.put(InterchangePerfDefns.JDBC_POOL_MAXIMUM_IDLE_TIME, new LanguageResource(language_code, "Pool maximum idle time (ms)",
				"The maximum amount of time, measured in milliseconds, that a connection is allowed to be idle before it is closed and removed from the connection pool."));
		resources.put(InterchangePerfDefns.JDBC_POOL_MAXIMUM_SIZE, new LanguageResource(language_code, "Pool maximum size", "The maximum size of the connection pool."));
		resources.put(InterchangePerfDefns.JDBC_POOL_MINIMUM_SIZE, new LanguageResource(language_code, "Pool minimum size", "The minimum size of the connection pool."));
		// The heap entries are in bytes, except JVM_HEAP_USAGE, which is a percentage where 100
		// means further allocations fail. Free memory is measured within the currently allocated
		// heap, not against the maximum.
		resources.put(InterchangePerfDefns.JVM_HEAP_FREEMEMORY, new LanguageResource(language_code, "JVM free memory",
				"The amount of free memory (in bytes) within the currently allocated heap space. When this reaches zero more memory is allocated unless the maximum heap size has been reached."));
		resources.put(InterchangePerfDefns.JVM_HEAP_MAXMEMORY, new LanguageResource(language_code, "JVM maximum heap size",
				"The maximum amount of memory (in bytes) this process may allocate to use as heap space. If used, this reflects the value set with the -Xmx flag. Otherwise it is a JVM specific default."));
		resources.put(InterchangePerfDefns.JVM_HEAP_TOTALMEMORY, new LanguageResource(language_code, "JVM total memory",
				"The amount of memory (in bytes) currently allocated by this process for use as heap space."));
		resources.put(InterchangePerfDefns.JVM_HEAP_USAGE, new LanguageResource(language_code, "JVM heap usage",
				"The percentage of the total available Java Virtual Machine heap space currently allocated. When this reaches 100 further memory allocations will fail."));
		resources.put(InterchangePerfDefns.METHOD_CALLS_PER_SEC, new LanguageResource(language_code, "Calls/sec", "The number of calls to this method per second."));
		// Queue length, blocked threads and thread count all describe the central processing queue
		// and its worker threads.
		resources.put(InterchangePerfDefns.PROC_QUEUE_LENGTH, new LanguageResource(language_code, "Event queue length",
				"The number of events waiting on Transaction Manager's central Processor Queue."));
		resources.put(InterchangePerfDefns.PROC_THREADS_BLOCKED, new LanguageResource(language_code, "Worker threads blocked",
				"The number of worker threads blocked waiting for events on the central processing queue."));
		resources.put(InterchangePerfDefns.PROC_THREAD_COUNT, new LanguageResource(language_code, "Worker thread count",
				"The number of worker threads assigned to process events placed on the central processing queue."));
		// The remote and Transaction Manager rates follow one rule: arrival means received by the
		// interchange and dispatch means sent by it. The TRANMGR entries are further split by
		// source and sink node connection.
		resources.put(InterchangePerfDefns.REMOTE_ARRIVAL_RATE, new LanguageResource(language_code, "Remote arrival rate",
				"The number of messages received per second by the interchange from the remote entity. This counter is a measure of the load being placed on the interchange by the remote entity."));
		resources.put(InterchangePerfDefns.REMOTE_DISPATCH_RATE, new LanguageResource(language_code, "Remote dispatch rate",
				"The number of messages sent per second by the interchange to the remote entity. This counter is a measure of the load being placed on the remote entity by the interchange."));
		// Only events that are actually recorded, or that close other support events, are counted.
		resources.put(InterchangePerfDefns.SUPPORT_EVENTS_PER_SEC, new LanguageResource(language_code, "Support events/sec",
				"The number of events per second that is actually recorded to the Support Framework or at least causes other support events to be closed."));
		resources.put(InterchangePerfDefns.TIMER_COUNT, new LanguageResource(language_code, "Transaction timers", "The number of timers started by the interchange driver."));
		// TOTAL_* counters accumulate from application start, unlike the per-period averages and
		// per-second rates.
		resources.put(InterchangePerfDefns.TOTAL_METHOD_CALLS, new LanguageResource(language_code, "Total calls", "The total number of calls to this method since the application started."));
		resources.put(InterchangePerfDefns.TOTAL_METHOD_CALL_DURATION, new LanguageResource(language_code, "Total call duration",
				"The total time spent in calls to this method since the application started."));
		// The sink and source entries mirror each other, each with an arrival and a dispatch rate
		// for its own Transaction Manager connection.
		resources.put(InterchangePerfDefns.TRANMGR_SNK_ARRIVAL_RATE, new LanguageResource(language_code, "Sink node arrival rate",
				"The number of messages received per second by the interchange from Transaction Manager on the sink node connection. This counter is a measure of the load being placed on the interchange by Transaction Manager."));
		resources.put(InterchangePerfDefns.TRANMGR_SNK_DISPATCH_RATE, new LanguageResource(language_code, "Sink node dispatch rate",
				"The number of messages sent per second by the interchange to Transaction Manager on the sink node connection. This counter is a measure of the load being placed on Transaction Manager by the interchange."));
		resources.put(InterchangePerfDefns.TRANMGR_SRC_ARRIVAL_RATE, new LanguageResource(language_code, "Source node arrival rate",
				"The number of messages received per second by the interchange from Transaction Manager on the source node connection. This counter is a measure of the load being placed on the interchange by Transaction Manager."));
		resources.put(InterchangePerfDefns.TRANMGR_SRC_DISPATCH_RATE, new LanguageResource(language_code, "Source node dispatch rate",
				"The number of messages sent per second by the interchange to Transaction Manager on the source node connection. This counter is a measure of the load being placed on Transaction Manager by the interchange."));
	}
}
