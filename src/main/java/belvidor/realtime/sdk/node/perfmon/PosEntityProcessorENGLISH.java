/*
 * Supplies English display names and help texts for a set of performance counters and counter
 * categories, keyed by the constants of PosEntityProcessorPerfDefns. A static block fills one
 * Hashtable once, when the class is initialized. Each value is a LanguageResource that carries the
 * language code, a short name and a longer description. The constructor hands that code and table
 * to ALanguageResources, passing the same table on every construction. The static fields must be
 * set before the block runs, and the textual order of the static initializers ensures this.
 */
package belvidor.realtime.sdk.node.perfmon;

import java.util.Hashtable;

import belvidor.realtime.sdk.util.perfmon.ALanguageResources;
import belvidor.realtime.sdk.util.perfmon.Language;
import belvidor.realtime.sdk.util.perfmon.LanguageResource;

/**
 * Holds no instance state of its own; all data lives in static fields, which are ready before any
 * constructor runs because class initialization completes before the first instance is built.
 */
public class PosEntityProcessorENGLISH extends ALanguageResources {
	/**
	 * Takes no arguments, so every caller gets the same English table; what the base class keeps
	 * from it is decided by ALanguageResources.
	 */
	public PosEntityProcessorENGLISH() {
		// Using static fields declared further down is fine here, because static initialization
		// finishes before any constructor body runs; the same Hashtable reference is passed on
		// every construction.
		super(language_code, resources);
	}

	/**
	 * Resolved once through Language.getLanguageCode with the literal "ENGLISH" and fixed
	 * afterwards. It is stamped into every LanguageResource below as well as passed to the base
	 * class, so each entry carries the same code as the bundle. It must stay above the static
	 * block: a read by simple name before this declaration would not compile.
	 */
	private static final String language_code = Language.getLanguageCode("ENGLISH");
	/**
	 * Raw Hashtable from counter or category constants to LanguageResource values. Hashtable
	 * rejects null keys and values, so a null constant would throw NullPointerException inside the
	 * static block and the class would fail with ExceptionInInitializerError.
	 */
	private static Hashtable resources = new Hashtable();
	static {
		// Hashtable keeps one value per key, so if two constants had equal values the later put
		// would silently replace the earlier entry. Display names may repeat: "Active connections"
		// is used both here and for JDBC_ACTIVE_CONNECTIONS, since only the keys must differ.
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_CONNS, new LanguageResource(language_code, "Active connections", "The number of remote entities currently connected."));
		// The "(partner)" suffix marks the incoming queue sizes, which describe the active/active
		// partner's queues; the outgoing queue entries further down carry the same names without
		// the suffix.
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_LINK_INCOMING_SAF_QUEUE_SIZE, new LanguageResource(language_code, "Store-and-Forward queue size (partner)", "The number of items currently waiting in the store-and-forward message queue of the active/active partner."));
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_LINK_INCOMING_STATE_QUEUE_SIZE, new LanguageResource(language_code, "State queue size (partner)", "The number of items currently waiting in the state message queue of the active/active partner."));
		// Counts messages still awaiting a reply, so it reports a current level, unlike the
		// per-second rates that follow.
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_LINK_OL_MESSAGES_IN_FLIGHT, new LanguageResource(language_code, "Online messages in flight", "The number of online messages currently in flight.  This is the number of messages for which a reply has not yet been received from the active/active partner."));
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_LINK_OL_MESSAGES_RECV_PER_SEC, new LanguageResource(language_code, "Online messages received/sec", "The number of online messages received per second."));
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC, new LanguageResource(language_code, "Online messages sent/sec", "The number of online messages sent per second."));
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_LINK_OL_RX_RSP_TIME, new LanguageResource(language_code, "Online message received response time", "The average response time for online messages that are received from the active/active partner."));
		// Each _BASE key is put right after the average it pairs with and has only the description
		// "base value". Its display name is usually the average's name plus "base", which lets a
		// reader match the pair.
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_LINK_OL_RX_RSP_TIME_BASE, new LanguageResource(language_code, "Online message received response time base", "base value"));
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_LINK_OL_TX_RSP_TIME, new LanguageResource(language_code, "Online message sent response time", "The average response time for online messages that are sent to the active/active partner."));
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_LINK_OL_TX_RSP_TIME_BASE, new LanguageResource(language_code, "Online message sent response time base", "base value"));
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_LINK_OUTGOING_SAF_QUEUE_SIZE, new LanguageResource(language_code, "Store-and-Forward queue size", "The number of items currently waiting in the store-and-forward message queue."));
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_LINK_OUTGOING_STATE_QUEUE_SIZE, new LanguageResource(language_code, "State queue size", "The number of items currently waiting in the state message queue."));
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_LINK_SAF_MESSAGES_IN_FLIGHT, new LanguageResource(language_code, "Store-and-Forward messages in flight", "The number of store-and-forward messages currently in flight.  This is the number of messages for which a reply has not yet been received from the active/active partner."));
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_LINK_SAF_MESSAGES_RECV_PER_SEC, new LanguageResource(language_code, "Store-and-Forward messages received/sec", "The number of store-and-forward messages received per second."));
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_LINK_SAF_MESSAGES_SENT_PER_SEC, new LanguageResource(language_code, "Store-and-Forward messages sent/sec", "The number of store-and-forward messages sent per second."));
		// For store-and-forward, the RX key is labelled round trip time and the TX key processing
		// time, so the label wording here is taken from the strings rather than from the key
		// names.
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_LINK_SAF_RX_RSP_TIME, new LanguageResource(language_code, "Store-and-Forward message round trip time", "The average round trip time for store-and-forward messages from this system."));
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_LINK_SAF_RX_RSP_TIME_BASE, new LanguageResource(language_code, "Store-and-Forward message round trip time base", "base value"));
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_LINK_SAF_TX_RSP_TIME, new LanguageResource(language_code, "Store-and-Forward message processing time", "The average processing time for store-and-forward messages that are received from the active/active partner."));
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_LINK_SAF_TX_RSP_TIME_BASE, new LanguageResource(language_code, "Store-and-Forward message processing time base", "base value"));
		resources.put(PosEntityProcessorPerfDefns.ACTIVE_METHOD_CALLS, new LanguageResource(language_code, "Active calls", "The number of currently active calls to this method."));
		resources.put(PosEntityProcessorPerfDefns.AVG_DRIVER_CALL_TIME, new LanguageResource(language_code, "Average driver call duration", "The average time taken for each call into the underlying terminal application."));
		// This base entry reuses the average's display name unchanged, without the "base" suffix
		// the other pairs add.
		resources.put(PosEntityProcessorPerfDefns.AVG_DRIVER_CALL_TIME_BASE, new LanguageResource(language_code, "Average driver call duration", "base value"));
		resources.put(PosEntityProcessorPerfDefns.AVG_EVENT_ENQUEUED_TIME, new LanguageResource(language_code, "Average event queued time", "The average time an event spent queued on the central processing queue during the last sample period."));
		resources.put(PosEntityProcessorPerfDefns.AVG_EVENT_ENQUEUED_TIME_BASE, new LanguageResource(language_code, "Average event enqueued time base", "base value"));
		resources.put(PosEntityProcessorPerfDefns.AVG_EVENT_PROC_TIME, new LanguageResource(language_code, "Average event processing time", "The average time taken to process an event during the last sample period."));
		resources.put(PosEntityProcessorPerfDefns.AVG_EVENT_PROC_TIME_BASE, new LanguageResource(language_code, "Average event processing time base", "base value"));
		resources.put(PosEntityProcessorPerfDefns.AVG_METHOD_CALL_DURATION, new LanguageResource(language_code, "Average call duration", "The average duration of a call to this method during the last sample period."));
		resources.put(PosEntityProcessorPerfDefns.AVG_METHOD_CALL_DURATION_BASE, new LanguageResource(language_code, "Average call duration base", "base value"));
		// The description states its unit, milliseconds. Most other averages in this table leave
		// the unit out of their text; JDBC_AVERAGE_CALL_DURATION is the other one that states it.
		resources.put(PosEntityProcessorPerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION, new LanguageResource(language_code, "Average support event duration", "The average duration (in milliseconds) of recording an event to the Support Framework and/or closing related support events."));
		resources.put(PosEntityProcessorPerfDefns.AVG_SUPPORT_EVENT_LOGGING_DURATION_BASE, new LanguageResource(language_code, "Average support event duration base", "base value"));
		// The help text tells readers that some collection-size values may be updated only at
		// intervals of up to a minute, so a single sample can lag the real size.
		resources.put(PosEntityProcessorPerfDefns.COLLECTION_SIZE, new LanguageResource(language_code, "Collection size", "The number of elements in each collection.  Some of these counters may be updated at intervals as long as a minute."));
		resources.put(PosEntityProcessorPerfDefns.CONNECT_RATE, new LanguageResource(language_code, "Connect rate", "The number of remote connections established per second."));
		resources.put(PosEntityProcessorPerfDefns.CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME, new LanguageResource(language_code, "Average response time", "The average time between sending a cryptographic request and receiving the response."));
		resources.put(PosEntityProcessorPerfDefns.CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME_BASE, new LanguageResource(language_code, "Average driver call duration", "base value"));
		// Per-second counts such as this one and the time-outs entry below have no _BASE entry;
		// only averages are paired with one.
		resources.put(PosEntityProcessorPerfDefns.CRYPTO_OPERATIONS_PER_SECOND, new LanguageResource(language_code, "Operations/sec", "The number of cryptographic operations per second."));
		resources.put(PosEntityProcessorPerfDefns.CRYPTO_TIMEOUTS_PER_SECOND, new LanguageResource(language_code, "Time-outs/sec", "The number of cryptographic operation time-outs per second."));
		resources.put(PosEntityProcessorPerfDefns.DISCONNECT_RATE, new LanguageResource(language_code, "Disconnect rate", "The number of remote connections disconnected per second."));
		resources.put(PosEntityProcessorPerfDefns.JDBC_ACTIVE_CONNECTIONS, new LanguageResource(language_code, "Active connections", "The number of connections in the connection pool currently being used to execute statements against the underlying database."));
		resources.put(PosEntityProcessorPerfDefns.JDBC_AVERAGE_CALL_DURATION, new LanguageResource(language_code, "Average call duration", "The average amount of time required for a database call to complete, measured in milliseconds."));
		resources.put(PosEntityProcessorPerfDefns.JDBC_AVERAGE_CALL_DURATION_BASE, new LanguageResource(language_code, "Average call duration", "base value"));
		resources.put(PosEntityProcessorPerfDefns.JDBC_CONNECTION_COMMITS_PER_SEC, new LanguageResource(language_code, "Connection commits/sec", "The number of connections committed per second."));
		// The text names two causes of expiry: exceeding the maximum idle time (the
		// JDBC_POOL_MAXIMUM_IDLE_TIME entry) or being created before the last pool flush. Keep
		// both texts consistent if either changes.
		resources.put(PosEntityProcessorPerfDefns.JDBC_CONNECTION_EXPIRATIONS_PER_SEC, new LanguageResource(language_code, "Connection expirations/sec", "The number of connections expired from the connection pool per second. Connections are expired from the connection pool if they exceed the maximum idle time or they were created before the connection pool was last flushed."));
		resources.put(PosEntityProcessorPerfDefns.JDBC_CONNECTION_REQUESTS_PER_SEC, new LanguageResource(language_code, "Connection requests/sec", "The number of connections requested per second."));
		resources.put(PosEntityProcessorPerfDefns.JDBC_CONNECTION_ROLLBACKS_PER_SEC, new LanguageResource(language_code, "Connection rollbacks/sec", "The number of connections rolled back per second."));
		resources.put(PosEntityProcessorPerfDefns.JDBC_IDLE_CONNECTIONS, new LanguageResource(language_code, "Idle connections", "The number of connections in the connection pool currently not being used to execute SQL against the underlying database."));
		// Per its text, the pool size covers both active and idle connections, so it describes the
		// sum of the two counters registered above.
		resources.put(PosEntityProcessorPerfDefns.JDBC_POOL_CURRENT_SIZE, new LanguageResource(language_code, "Pool size", "The current size of the connection pool. This counter includes both active and idle connections."));
		resources.put(PosEntityProcessorPerfDefns.JDBC_POOL_INITIAL_SIZE, new LanguageResource(language_code, "Pool initial size", "The initial size of the connection pool."));
		resources.put(PosEntityProcessorPerfDefns.JDBC_POOL_MAXIMUM_IDLE_TIME, new LanguageResource(language_code, "Pool maximum idle time (ms)", "The maximum amount of time, measured in milliseconds, that a connection is allowed to be idle before it is closed and removed from the connection pool."));
		resources.put(PosEntityProcessorPerfDefns.JDBC_POOL_MAXIMUM_SIZE, new LanguageResource(language_code, "Pool maximum size", "The maximum size of the connection pool."));
		resources.put(PosEntityProcessorPerfDefns.JDBC_POOL_MINIMUM_SIZE, new LanguageResource(language_code, "Pool minimum size", "The minimum size of the connection pool."));
		// This and the next two JVM entries are byte counts of the heap: free, maximum and
		// currently allocated.
		resources.put(PosEntityProcessorPerfDefns.JVM_HEAP_FREEMEMORY, new LanguageResource(language_code, "JVM free memory", "The amount of free memory (in bytes) within the currently allocated heap space. When this reaches zero more memory is allocated unless the maximum heap size has been reached."));
		resources.put(PosEntityProcessorPerfDefns.JVM_HEAP_MAXMEMORY, new LanguageResource(language_code, "JVM maximum heap size", "The maximum amount of memory (in bytes) this process may allocate to use as heap space. If used, this reflects the value set with the -Xmx flag. Otherwise it is a JVM specific default."));
		resources.put(PosEntityProcessorPerfDefns.JVM_HEAP_TOTALMEMORY, new LanguageResource(language_code, "JVM total memory", "The amount of memory (in bytes) currently allocated by this process for use as heap space."));
		// Unlike the three byte counts around it, this entry is a percentage. Its text places the
		// failure point at 100, meaning the whole available heap is allocated.
		resources.put(PosEntityProcessorPerfDefns.JVM_HEAP_USAGE, new LanguageResource(language_code, "JVM heap usage", "The percentage of the total available Java Virtual Machine heap space currently allocated. When this reaches 100 further memory allocations will fail."));
		resources.put(PosEntityProcessorPerfDefns.MAX_ALLOWED_CONNS, new LanguageResource(language_code, "Allowed connections", "The maximum number of remote connections allowed."));
		resources.put(PosEntityProcessorPerfDefns.METHOD_CALLS_PER_SEC, new LanguageResource(language_code, "Calls/sec", "The number of calls to this method per second."));
		// This and the next two entries all describe the central processing queue: its length, the
		// workers blocked on it and the number of workers assigned to it.
		resources.put(PosEntityProcessorPerfDefns.PROC_QUEUE_LENGTH, new LanguageResource(language_code, "Event queue length", "The number of events waiting on Transaction Manager's central Processor Queue."));
		resources.put(PosEntityProcessorPerfDefns.PROC_THREADS_BLOCKED, new LanguageResource(language_code, "Worker threads blocked", "The number of worker threads blocked waiting for events on the central processing queue."));
		resources.put(PosEntityProcessorPerfDefns.PROC_THREAD_COUNT, new LanguageResource(language_code, "Worker thread count", "The number of worker threads assigned to process events placed on the central processing queue."));
		// Arrival counts messages into the terminal application from the remote entity; dispatch,
		// below, counts messages out of it to the remote entity. Each text says which side bears
		// the load.
		resources.put(PosEntityProcessorPerfDefns.REMOTE_ARRIVAL_RATE, new LanguageResource(language_code, "Remote arrival rate", "The number of messages received per second by the terminal application from the remote entity. This counter is a measure of the load being placed on the terminal application by the remote entity."));
		resources.put(PosEntityProcessorPerfDefns.REMOTE_DISPATCH_RATE, new LanguageResource(language_code, "Remote dispatch rate", "The number of messages sent per second by the terminal application to the remote entity. This counter is a measure of the load being placed on the remote entity by the terminal application."));
		// Counts events that are either recorded or that close other support events, so a call
		// that does neither is not counted.
		resources.put(PosEntityProcessorPerfDefns.SUPPORT_EVENTS_PER_SEC, new LanguageResource(language_code, "Support events/sec", "The number of events per second that is actually recorded to the Support Framework or at least causes other support events to be closed."));
		// The names of the counter categories include Component.getName(). That value is read
		// once, when this class is initialized, so all category names are fixed from then on.
		// Every TERMDRIVER_ category here uses the same "Belvidor:" prefix followed by that name,
		// so all of them stay grouped under one component.
		resources.put(PosEntityProcessorPerfDefns.TERMDRIVER_ACTIVE_LINK, new LanguageResource(language_code, "Belvidor:" + Component.getName() + " Active/active", "Counters for use in profiling the performance of active/active connections between configured entities."));
		// Each category repeats the prefix-plus-name pattern with its own suffix, so the seven
		// category names differ only in that suffix. If Component.getName() returned null, string
		// concatenation would put the text "null" into the name rather than throw.
		resources.put(PosEntityProcessorPerfDefns.TERMDRIVER_COLLECTIONS, new LanguageResource(language_code, "Belvidor:" + Component.getName() + " Collections", "Counters tracking collection sizes."));
		resources.put(PosEntityProcessorPerfDefns.TERMDRIVER_CRYPTO, new LanguageResource(language_code, "Belvidor:" + Component.getName() + " Crypto", "Counters tracking cryptographic operations for use in troubleshooting."));
		resources.put(PosEntityProcessorPerfDefns.TERMDRIVER_INTERNAL, new LanguageResource(language_code, "Belvidor:" + Component.getName() + " Internal", "Counters tracking internal diagnostic values for use in troubleshooting."));
		resources.put(PosEntityProcessorPerfDefns.TERMDRIVER_JDBC, new LanguageResource(language_code, "Belvidor:" + Component.getName() + " Database", "Counters for use in profiling database operations."));
		resources.put(PosEntityProcessorPerfDefns.TERMDRIVER_PROFILER, new LanguageResource(language_code, "Belvidor:" + Component.getName() + " Profiling", "Counters for use in profiling internal method calls."));
		// Unlike the other categories, this one covers the terminal-driver-specific statistics.
		resources.put(PosEntityProcessorPerfDefns.TERMDRIVER_TERMDRIVER, new LanguageResource(language_code, "Belvidor:" + Component.getName() + " Terminal Driver", "Counters tracking terminal driver-specific performance statistics."));
		// A plain count of timers started; it has no rate or base companion in this table.
		resources.put(PosEntityProcessorPerfDefns.TIMER_COUNT, new LanguageResource(language_code, "Transaction timers", "The number of timers started by the terminal application."));
		// This total and the total duration below run since the application started, while the
		// method averages above cover only the last sample period.
		resources.put(PosEntityProcessorPerfDefns.TOTAL_METHOD_CALLS, new LanguageResource(language_code, "Total calls", "The total number of calls to this method since the application started."));
		resources.put(PosEntityProcessorPerfDefns.TOTAL_METHOD_CALL_DURATION, new LanguageResource(language_code, "Total call duration", "The total time spent in calls to this method since the application started."));
		// Mirrors the remote arrival and dispatch pair, but for the Transaction Manager source
		// node connection. The two texts state who loads whom, so keep the direction words in step
		// when editing either pair.
		resources.put(PosEntityProcessorPerfDefns.TRANMGR_SRC_ARRIVAL_RATE, new LanguageResource(language_code, "Source node arrival rate", "The number of messages received per second by the terminal application from Transaction Manager on the source node connection. This counter is a measure of the load being placed on the terminal application by Transaction Manager."));
		resources.put(PosEntityProcessorPerfDefns.TRANMGR_SRC_DISPATCH_RATE, new LanguageResource(language_code, "Source node dispatch rate", "The number of messages sent per second by the terminal application to Transaction Manager on the source node connection. This counter is a measure of the load being placed on Transaction Manager by the terminal application."));
	}
}
