package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.util.Queue;

/**
 * This class is used to listen for connections from remote clients. It uses TNS
 * to extract Raw messages.
 */
public class TcpServerSapTNS extends TcpRawServerSap {
	/**
	 * The filter classes are passed to the superclass in this order, and order controls how the
	 * filters are applied. Reordering or removing an entry changes how incoming bytes are split
	 * into messages for every connection on this sap.
	 */
	private static Class[] filter_classes = { EndpointFilterHeaderStreamBelvidor2.class, EndpointFilterTNSExtension.class, EndpointFilterParityEven.class, EndpointFilterDialupATMHost.class, };

	/**
	 * Constructor. Calls <code>super(description, event_q, user_ref
	 * , secure,max_nr_endpoints,TcpServerSapTNS.filter_classes, local_port_nr)</code>.
	 * 
	 * @param description
	 *            - an arbitary description for this sap.
	 * @param event_q
	 *            - the initial queue to which events should be sent.
	 * @param user_ref
	 *            - an arbitary reference.
	 * @param secure
	 *            - whether this sap is secure or not.
	 * @param max_nr_endpoints
	 *            - the maximum size of the connection pool.
	 * @param local_port_nr
	 *            - the local port to listen on.
	 */
	public TcpServerSapTNS(String description, Queue event_q, Object user_ref, boolean secure, int max_nr_endpoints, int local_port_nr) {
		// The filter list is shared by every instance through this static array, so changing an
		// element at runtime affects all TNS server saps.
		super(description, event_q, user_ref, secure, max_nr_endpoints, TcpServerSapTNS.filter_classes, local_port_nr);
	}

	/**
	 * Constructor. Calls <code>super(description, event_q, user_ref
	 * , secure,max_nr_endpoints,TcpServerSapTNS.filter_classes, ip_address,local_port_nr)</code>.
	 * 
	 * @param description
	 *            - an arbitary description for this sap.
	 * @param event_q
	 *            - the initial queue to which events should be sent.
	 * @param user_ref
	 *            - an arbitary reference.
	 * @param secure
	 *            - whether this sap is secure or not.
	 * @param max_nr_endpoints
	 *            - the maximum size of the connection pool.
	 * @param ip_address
	 *            - the ip address to listen on.
	 * @param local_port_nr
	 *            - the local port to listen on.
	 */
	public TcpServerSapTNS(String description, Queue event_q, Object user_ref, boolean secure, int max_nr_endpoints, String ip_address, int local_port_nr) {
		// Same as the other constructor, but binds only to the given local address rather than to
		// every interface.
		super(description, event_q, user_ref, secure, max_nr_endpoints, TcpServerSapTNS.filter_classes, ip_address, local_port_nr);
	}
}
