package belvidor.realtime.apps.hsm;

import java.util.Hashtable;

import belvidor.realtime.sdk.node.NodeSapConfiguration;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * HSM Configuration object - configuration information required for load
 * balancing for an outgoing 'program'. This class wraps round
 * HsmConnection's which contain the actual connections to the 'program'.
 * 
 */

class HsmConfiguration extends NodeSapConfiguration {
	/* Connection status enumerations */
	public static class Status {
		public static final int ACTIVE = 0;

		public static final int WF_SETUP_RSP = 1;

		public static final int DISCONNECTED = 2;
	}

	// Instance fields
	private int max_in_flight_per_conn;

	private int priority;

	private byte[] setup_cmd;

	private int status;

	private String remote_address;

	private String remote_setup_data;

	private int total_msgs_in_flight = 0;

	private long time_of_last_msg = 0;

	private int nr_active_connections = 0; // the actual, established

	// connection(s)
	public HsmConnection[] connections;

	private static boolean balanced_connection_management = Boolean
			.getBoolean("belvidor.crypto.balanced_connection_management");

	// Methods
	/**
	 * Constructor. This prepares the sap amd its associated connections for
	 * communication.
	 * 
	 * 
	 * @param max_nr_conn
	 *            the maximum number of connections that are directly associated
	 *            with the Sap.
	 */
	public HsmConfiguration(String hsm_name, int priority, int protocol, String local_address,
			String local_setup_data, String remote_address, String remote_setup_data, int max_nr_conn,
			int max_in_flight_per_conn, String setup_cmd) {
		// Always a client configuration and never IP-secure, whatever the caller passes.
		super(hsm_name, true, protocol, local_address, local_setup_data, false, max_nr_conn);

		if (max_nr_conn <= 0) {
			throw new XInvalidParameter(getClass().getName() + "." + "HsmConfiguration", "max_nr_conn", "<=0");
		}

		if (max_in_flight_per_conn <= 0) {
			throw new XInvalidParameter(getClass().getName() + "." + "HsmConfiguration", "max_in_flight_per_conn",
					"<=0");
		}

		// Do the stuff we came here to do...
		this.status = Status.DISCONNECTED; // default
		this.priority = priority;
		this.remote_address = remote_address;
		this.remote_setup_data = remote_setup_data;
		this.max_in_flight_per_conn = max_in_flight_per_conn;
		// An empty setup command counts as none, so the sap goes ACTIVE on its first connection
		// without waiting.
		if (setup_cmd != null && !"".equals(setup_cmd)) {
			this.setup_cmd = Convert.getData(setup_cmd);
		} else
			this.setup_cmd = null;

		// Create connections for this sap.
		connections = new HsmConnection[max_nr_conn];

		for (int i = 0; i < connections.length; i++) {
			// All slots share the same remote address and setup data; none connects until
			// activateConnection is called.
			connections[i] = new HsmConnection(this, this.remote_address, this.remote_setup_data,
					HsmConnection.Direction._2_INCOMING_OUTGOING, HsmConnection.Priority._2_HIGH, false, 0, 0);
		}

	}

	public synchronized int getUtilization() {
		// Percentage of total capacity; e.g. 6 in flight on 2 connections of 5 each gives 60. The
		// constructor checks guarantee a non-zero divisor.
		return (total_msgs_in_flight * 100) / (this.getMaxNumberOfConnectionsAllowed() * max_in_flight_per_conn);
	}

	public synchronized long getLastUsed() {
		return time_of_last_msg;
	}

	public int getNrMessagesInFlight() {
		return total_msgs_in_flight;
	}

	public int getNrConnections() {
		return nr_active_connections;
	}

	public int getPriority() {
		return priority;
	}

	public byte[] getSetupCmd() {
		return setup_cmd;
	}

	public int getStatus() {
		return status;
	}

	public synchronized int incrementInFlightMessages() {
		this.time_of_last_msg = System.currentTimeMillis();
		return ++total_msgs_in_flight;
	}

	public synchronized int decrementInFlightMessages(boolean improve_status) {
		// Deal with the status first - reduce status if required
		if (improve_status && status != Status.ACTIVE)
			status--;

		// Now decrement the number of in flight messages
		if (total_msgs_in_flight > 0) {
			return --total_msgs_in_flight;
		} else {
			return total_msgs_in_flight;
		}
	}

	/**
	 * Clamps at zero so a bulk release larger than the count cannot drive it negative.
	 */
	public synchronized int decrementInFlightMessages(int nr_messages) {
		if (total_msgs_in_flight >= nr_messages) {
			total_msgs_in_flight -= nr_messages;
		} else {
			total_msgs_in_flight = 0;
		}
		return total_msgs_in_flight;
	}

	public synchronized boolean isConnected() {
		return (nr_active_connections > 0);
	}

	/**
	 * Select the most appropriate connection based on the current load on each
	 * connection, the maximum number of messages we can send to a connection, and
	 * the current status of the sap (only while the status is ACTIVE)
	 * 
	 * If a (HSM) connection slot is returned the call will also increment the
	 * counters for that connection. Its up to the user of this method to make sure
	 * that the functionality is reverted (eventually) i.e. if the reserved
	 * (connection is not used the counters are decremented to indicate so).
	 * 
	 * @param sap_dict
	 *            Dictionary of created SAPs such that SAPs can be obtained by SAP
	 *            name (e.g. key=SAP name, data=SapAndFactoryPair)
	 * @param conn_dict
	 *            Dictionary of all connections. This dictionary maps each
	 *            connection (from endpoint to a HsmConnection)
	 */
	public synchronized HsmConnection reserveConnectionSlot(Hashtable sap_dict, Hashtable conn_dict) {

		// No connection requested for this message if the sap is not
		// active - e.g. a setup command is in progress.
		if (status != HsmConfiguration.Status.ACTIVE)
			return null;

		if (balanced_connection_management) {
			return reserveConnectionSlotBreadthFirst(sap_dict, conn_dict);
		} else {
			return reserveConnectionSlotDepthFirst(sap_dict, conn_dict);
		}
	}

	/** Depth-first: uses the least loaded of the already connected connections */
	private HsmConnection reserveConnectionSlotDepthFirst(Hashtable sap_dict, Hashtable conn_dict) {
		HsmConnection selected_conn = null;
		HsmConnection inactive_conn = null;
		int min_in_flight = Integer.MAX_VALUE;
		int total_avail_slots = 0;
		// Try and find a connections with minimum (at the time) number
		// of requests that can still be accommodated on that connection.
		for (int i = 0; i < connections.length; i++) {
			HsmConnection hsm_conn = connections[i];
			if (hsm_conn.isConnected()) {
				if (hsm_conn.msgs_in_flight < min_in_flight) {
					min_in_flight = hsm_conn.msgs_in_flight;
					selected_conn = hsm_conn;
				}
				// Free slots are counted only over connected connections; a connection over its
				// limit makes this negative.
				total_avail_slots += max_in_flight_per_conn - hsm_conn.msgs_in_flight;
			}
			if (inactive_conn == null && !hsm_conn.isConnectedOrBusyConnecting()) {
				// Make a reference of a free (inactive) connection
				// in case all connections are busy with a request
				inactive_conn = hsm_conn;
			}
		}

		// Returns null when nothing is connected; max_in_flight_per_conn is not enforced here.
		if (selected_conn != null) {
			// We have a situation where the available slots are such that
			// there is 1 slot left. Activate an inactive connection as well
			if (total_avail_slots == 1 && inactive_conn != null) {
				inactive_conn.activateConnection(sap_dict, conn_dict);
			}

			// Reserve the slot in question
			selected_conn.reserveMsgSlot();
			incrementInFlightMessages();
		}

		return selected_conn;
	}

	/** Equal distribution */
	private HsmConnection reserveConnectionSlotBreadthFirst(Hashtable sap_dict, Hashtable conn_dict) {
		HsmConnection selected_conn = null;

		// just allocate a slot on the connection with the least requests in
		// progress: i.e. a breadth-first algorithm
		int min_in_flight = Integer.MAX_VALUE;
		for (int i = 0; i < connections.length; i++) {
			HsmConnection hsm_conn = connections[i];
			// Unconnected connections are candidates too, so the least loaded one may be idle and
			// is started below.
			if (hsm_conn.msgs_in_flight < min_in_flight) {
				min_in_flight = hsm_conn.msgs_in_flight;
				selected_conn = hsm_conn;
			}
		}

		// Connect to SAP if appropriate
		if (!selected_conn.isConnectedOrBusyConnecting()) {
			selected_conn.activateConnection(sap_dict, conn_dict);
		}

		// Reserve req slot on this connection
		selected_conn.reserveMsgSlot();
		incrementInFlightMessages();

		return selected_conn;
	}

	/**
	 * Called by the Connection object whenever it has been connected. It will
	 * also update the overall status of the sap.
	 * 
	 * @return True, if this is the first active connection, False otherwise
	 */
	public synchronized boolean setConnected(HsmConnection hsm_conn) {
		// Increment the number of active connections
		nr_active_connections++;
		if (nr_active_connections == 1) {

			/*
			 * Without a setup command the sap becomes active at once, otherwise it
			 * waits for the setup response, which occupies a slot on the connection.
			 */
			if (setup_cmd == null) {
				status = HsmConfiguration.Status.ACTIVE; // set
				// connection to
				// active
			} else {
				// indicate busy doing setup command...
				status = HsmConfiguration.Status.WF_SETUP_RSP;
				// The setup command's response takes a slot so that its reply can be ticked off
				// like any other message, which also moves the status to ACTIVE.
				hsm_conn.reserveMsgSlot();
				incrementInFlightMessages();
			}

			// We are now connected (first connection) so return 'true' to
			// indicate so..
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Informs the 'master' connection that the particular connection is
	 * disconnected, and performs the necessary operations.
	 * 
	 * @return True, if no other connections are connected, False otherwise
	 */
	public synchronized boolean setDisconnected() {
		// Do nothing if there are no connections
		if (nr_active_connections > 0) {
			// Decrement the number of active connections
			if (--nr_active_connections == 0) {
				// With the last connection gone, the counter is reset to zero rather than
				// decremented per connection.
				total_msgs_in_flight = 0;
				// Update the status of the sap
				status = HsmConfiguration.Status.DISCONNECTED;
				this.time_of_last_msg = 0;
				return true;
			} else {
				// There is nothing to do since other
				// connections are still up...
				return false;
			}
		} else {
			// Extra disconnects with no connection active still report "no other connections".
			return true;
		}
	}

	/**
	 * Returns the actual configuration held-by/associated-with this application.
	 */
	public String toString() {
		StringBuffer val = new StringBuffer(getSapName() + "\n" + "  priority = " + priority + "\n"
				+ "  status = " + status + "\n" + "  max msg per connection = " + max_in_flight_per_conn
				+ "\n" + "  messages: " + total_msgs_in_flight + " of "
				+ (max_in_flight_per_conn * connections.length) + "\n" + "  last at: " + time_of_last_msg
				+ "\n" + "  connections (" + nr_active_connections + " active from " + connections.length
				+ "):");
		for (int i = 0; i < connections.length; i++)
			val.append("\n  " + connections[i].toString());
		return val.toString();
	}
}
