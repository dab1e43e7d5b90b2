package belvidor.realtime.apps.hsm;

import java.util.Hashtable;

import belvidor.realtime.sdk.crypto.XCryptoCommsFailure;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.ipc.ICallbackTimerUser;
import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.node.NodeConnectionConfiguration;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * This class represents an outgoing HSM connection.
 */

class HsmConnection implements ICallbackTimerUser {
	// ======================
	// public enumerations
	// ======================

	/**
	 * The direction of a connection.
	 */
	public static class Direction { // NOSONAR
		public static final int _0_INCOMING = 0;

		public static final int _1_OUTGOING = 1;

		public static final int _2_INCOMING_OUTGOING = 2;
	}

	/**
	 * The priority of a connection.
	 */
	public static class Priority { // NOSONAR
		public static final int _0_LOW = 0;

		public static final int _1_MEDIUM = 1;

		public static final int _2_HIGH = 2;
	}

	// protected constants

	/** reconnect timer identifier **/
	private static final String RECONNECT_TIMER = "Reconnect"; // NOSONAR

	/** the inactivity timer identifier (in case of on-demand connections) **/
	private static final String INACTIVITY_TIMER = "Inactivity"; // NOSONAR

	// Instance Variables

	/** the owner HsmConfiguration **/
	protected HsmConfiguration owner = null; // NOSONAR

	/** the address associated with the HSM **/
	protected String address = null; // NOSONAR

	/** setup data associated with this connection. **/
	protected String setup_data; // NOSONAR

	/** the direction of the connection. **/
	protected int direction; // NOSONAR

	/** the priority of this connection. **/
	protected int priority; // NOSONAR

	/** Whether the connect is to be brought up on demand **/
	protected boolean demand = false; // NOSONAR

	/** the connect timeout (in milliseconds). **/
	protected long connect_timeout = 0; // NOSONAR

	/**
	 * 
	 * Inactivity time-out period (in milliseconds) based on which a switch link
	 * can be dropped if there had been no data exchange within the specified period
	 * of time.
	 */
	protected long inactivity_timeout = 0; // NOSONAR

	/** the endpoint, a connection, to the HSM **/
	protected IEndpoint endpoint = null; // NOSONAR

	/**
	 * Whether connection to HSM is available.
	 */
	protected boolean connected = false; // NOSONAR

	/** timer when connection should be dropped - on demand connections **/
	protected Timer inactivity_timer = null; // NOSONAR

	/** the timer to wait before reconnecting **/
	protected Timer reconnect_timer = null; // NOSONAR

	/**
	 * The number of messages currently in flight over this connection, used to
	 * balance the load over the connections.
	 **/
	protected int msgs_in_flight = 0; // NOSONAR

	protected long time_of_last_msg = 0; // NOSONAR

	/** Is this a listening or initiating type of connection **/
	protected boolean is_client = false; // NOSONAR

	/** Is this a secure connection **/
	protected boolean is_secure = false; // NOSONAR

	/**
	 * The last disconnect exception (if any) that resulted in the disconnection of
	 * a link
	 */
	protected Throwable last_disconnect_exception = null;

	/** The number of consecutive request timeouts of this connection **/
	protected int consecutive_req_timeouts = 0;

	// Methods

	/**
	 * Creates a new HsmConnection.
	 */
	HsmConnection(HsmConfiguration owner, String address, String setup_data, int direction, // NOSONAR
			int priority, boolean demand, long connect_timeout, long inactivity_timeout) {
		super();
		this.owner = owner;
		this.address = address;
		this.setup_data = setup_data;
		this.direction = direction;
		this.priority = priority;

		this.demand = demand;
		this.connect_timeout = connect_timeout; // milli seconds
		this.inactivity_timeout = inactivity_timeout; // milli seconds
		this.is_client = true;
	}

	public synchronized void activateConnection(Hashtable sap_dict, Hashtable conn_dict) {
		// Connect to SAP....
		SapAndFactoryPair pair = (SapAndFactoryPair) sap_dict.get(owner.getSapName());
		// An unknown sap name quietly leaves the connection inactive.
		if (pair == null)
			return;
		NodeConnectionConfiguration conn_config = new NodeConnectionConfiguration(address, setup_data);
		IClientEndpoint clep = pair.factory.getEndpoint(pair.sap, conn_config);

		// Set the endpoint before connecting, so that this connection already
		// counts as busy connecting while the connect is in progress.
		if (clep != null) {
			setEndpoint(clep);

			conn_dict.put(clep, this);
			clep.connect(); // will result in connected() or disconnected()
		} else {
			throw new XSoftwareFailure("Node Sap Factory returned null endpoint.");
		}
	}

	public synchronized boolean setConnected(IEndpoint endpoint) {
		stopReconnectTimer();
		this.connected = (endpoint != null);
		// update the endpoint object...
		this.endpoint = endpoint;
		// reset the disconnect exception so we can cope with the next issue...
		last_disconnect_exception = null;
		return owner.setConnected(this);
	}

	public synchronized boolean setDisconnected(Throwable disconnect_reason) {
		boolean was_connected = connected;
		connected = false;
		if (endpoint != null) {
			endpoint.close();
			endpoint = null;
		}
		boolean is_last_connection = was_connected ? owner.setDisconnected() : !owner.isConnected();

		// A reason equal to the previous one is not recorded again, so a repeating connect failure
		// is logged only once.
		if (disconnect_reason != null
				&& (last_disconnect_exception == null || !disconnect_reason.equals(last_disconnect_exception))) {
			Throwable exception_to_be_logged = disconnect_reason;
			// Non-crypto exceptions are wrapped with their stack trace so all recorded disconnects
			// share one event type.
			if (!(disconnect_reason instanceof XCryptoCommsFailure)) {
				exception_to_be_logged = new XCryptoCommsFailure(Convert.toStackBackTrace(disconnect_reason));
			}
			EventRecorder.recordEvent(exception_to_be_logged);
		}

		last_disconnect_exception = disconnect_reason;
		// The messages in flight on this connection are handed back to the owner's total before
		// the counters are reset.
		clearMsgsInFlight();
		resetConsecutiveRequestTimeouts();
		return is_last_connection;
	}

	public int getId() {
		if (endpoint == null) {
			return -1;
		}
		return endpoint.getId();
	}

	public int getNrMessagesInFlight() {
		return msgs_in_flight;
	}

	public HsmConfiguration getOwner() {
		return owner;
	}

	public String getSapName() {
		return owner.getSapName();
	}

	/** the endpoint associated with this connection. */
	public synchronized void setEndpoint(IEndpoint endpoint) {
		this.endpoint = endpoint;
	}

	public IEndpoint getEndpoint() { // NOSONAR
		return endpoint;
	}

	public synchronized long getLastUsed() {
		return time_of_last_msg;
	}

	public synchronized String getRemoteAddress() {
		if (endpoint == null) {
			return "unknown address";
		} else {
			return endpoint.getRemoteAddress();
		}
	}

	public synchronized boolean send(byte[] msg) {
		try {
			PerfMonManager.enterMethod("HsmConnection.send(byte[])");
			// connection may (suddenly) not have been (re-)established...
			if (endpoint != null && connected) {
				time_of_last_msg = System.currentTimeMillis();
				endpoint.send(msg);
				return true;
			} else {
				return false;
			}
		} finally {
			PerfMonManager.exitMethod("HsmConnection.send(byte[])");
		}
	}

	public synchronized void tickOffResponse(boolean is_ok) {
		if (msgs_in_flight > 0) {
			msgs_in_flight--;
		}

		/*
		 * Reset Request Timeout counter on a response from the HSM, unless the
		 * response was not ok.
		 */
		if (is_ok) {
			resetConsecutiveRequestTimeouts();
		}

		// A response that is not ok still frees the slot but does not advance the owner's status.
		owner.decrementInFlightMessages(is_ok);
	}

	/**
	 * Returns an indication whether messages can be selected for transmission over
	 * this connection by the load balancer.
	 * 
	 * @return True if a message can be transmitted over connection, False otherwise
	 */
	public boolean isConnected() {
		return connected;
	}

	public boolean isConnectedOrBusyConnecting() {
		// True from activateConnection until close or disconnect, so it includes a connect still
		// in progress.
		return (endpoint != null ? true : false);
	}

	/**
	 * Returns an indication whether the connection is to be brought up on demand.
	 */
	public boolean isConnectOnDemand() {
		return (is_client && demand);
	}

	public long getInactivityTimeout() {
		return inactivity_timeout;
	}

	public long getConnectTimeout() {
		return connect_timeout;
	}

	/**
	 * Indicates whether this connection was initiated by this side.
	 */
	public boolean isClientConnection() {
		return is_client;
	}

	/**
	 * Returns an indication whether the connection supports an encrypted
	 * communication. Only incoming connections can be secure.
	 * 
	 * @return boolean True if the connection uses encryption (and false otherwise)
	 */
	public boolean isSecure() {
		return (is_client == false && is_secure == true);
	}

	/**
	 * close the HsmConnection.
	 * 
	 */
	public synchronized void close() {
		stopReconnectTimer();
		// The inactivity timer cannot be non-null if the connection
		// is a permanent connection!!
		if (isConnectOnDemand()) {
			stopInactivityTimer();
		}

		connected = false;
		setLastDisconnectException(null);
		if (endpoint != null) {
			endpoint.close();
			endpoint = null;
		}

		clearMsgsInFlight();
		resetConsecutiveRequestTimeouts();
	}

	public synchronized void clearMsgsInFlight() {
		if (msgs_in_flight > 0) {
			// Removes this connection's share from the owner's total so the two counters stay
			// consistent.
			owner.decrementInFlightMessages(msgs_in_flight);
			msgs_in_flight = 0;
		}
	}

	/**
	 * Checks whether two connections are equivalent i.e. the contents of the two
	 * connection objects are the same.
	 * 
	 */
	public synchronized boolean equivalentTo(HsmConnection other_conn) {
		if (other_conn == null)
			return false;
		if (!Convert.isEqual(address, other_conn.address)) {
			return false;
		}

		if (!Convert.isEqual(setup_data, other_conn.setup_data)) {
			return false;
		}

		if (!Convert.isEqual(getSapName(), other_conn.getSapName())) {
			return false;
		}

		if (connect_timeout != other_conn.connect_timeout || demand != other_conn.demand
				|| direction != other_conn.direction || inactivity_timeout != other_conn.inactivity_timeout
				|| is_client != other_conn.is_client || priority != other_conn.priority) {
			return false;
		}

		return true;
	}

	public synchronized void setLastDisconnectException(Throwable e) {
		last_disconnect_exception = e;
	}

	public Throwable getLastDisconnectException() {
		return last_disconnect_exception;
	}

	/**
	 * Copy the state of the passed connection object into this one. This method is
	 * used with the following assumption:
	 * 
	 * 1. The connections ONLY differ in terms of state information i.e. the actual
	 * endpoint and msgs_in_flight
	 * 
	 */
	public synchronized void copyState(HsmConnection other_conn) {
		// The endpoint reference is shared with the other connection, not duplicated; the timers
		// and counters other than msgs_in_flight stay as they were.
		connected = other_conn.connected;
		endpoint = other_conn.endpoint;
		msgs_in_flight = other_conn.msgs_in_flight;
	}

	public synchronized void startInactivityTimer(Queue q) {
		if (!isConnectOnDemand()) {
			// Only on-demand client connections carry an inactivity timer.
			throw new XSoftwareFailure("Cannot start inactivity timer " + "for permanent connection");
		}

		stopInactivityTimer();
		inactivity_timer = new Timer(q, inactivity_timeout, new TimerRef(this, INACTIVITY_TIMER, INACTIVITY_TIMER));
	}

	public synchronized void stopInactivityTimer() {
		if (!isConnectOnDemand()) {
			throw new XSoftwareFailure("Cannot stop inactivity timer " + "for permanent connection");
		}

		if (inactivity_timer != null) {
			inactivity_timer.stop();
			inactivity_timer = null;
		}
	}

	public synchronized void startReconnectTimer(Queue q, ICallbackTimerUser user) {
		if (isConnectOnDemand()) {
			stopInactivityTimer();
		}
		stopReconnectTimer();
		// A reconnect is tried 30000 ms (30 s) later; any earlier reconnect timer is replaced, not
		// added to.
		reconnect_timer =
			new Timer(q, 30000, new TimerRef(user, RECONNECT_TIMER, this));
	}

	public synchronized void stopReconnectTimer() {
		if (reconnect_timer != null) {
			reconnect_timer.stop();
			reconnect_timer = null;
		}
	}

	/**
	 * Called when a request times out on this connection. Increments the request
	 * timeout counter of this connection.
	 * 
	 */
	public synchronized void processRequestTimeout() {
		consecutive_req_timeouts++;
	}

	/**
	 * Returns the number of consecutive request timeouts encountered on this
	 * connection.
	 */
	public synchronized int getConsecutiveRequestTimeouts() {
		return consecutive_req_timeouts;
	}

	/** Resets the number of consecutive request timeouts of a connection. */
	public synchronized void resetConsecutiveRequestTimeouts() {
		consecutive_req_timeouts = 0;
	}

	public void processTimeout(Object user_ref) {
	}

	/**
	 * Increments the number of messages in flight over this connection.
	 */
	public synchronized void reserveMsgSlot() {
		// Has no upper bound; callers decide when a connection has room.
		msgs_in_flight++;
	}

	public String toString() {
		return "HsmConnection to: " + address + "\n"
				+ (connected ? "\tconnected\n" : "\tnot connected\n") + "  msgs in flight = "
				+ msgs_in_flight;
	}
}
