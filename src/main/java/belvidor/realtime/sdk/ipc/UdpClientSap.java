package belvidor.realtime.sdk.ipc;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Hashtable;

import belvidor.realtime.sdk.env.PropertiesManager;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Used to create connections between a local entity and a set of remote
 * entities using the UDP communication protocol.
 */
public class UdpClientSap extends Sap {
	/**
	 * Set to null by close; getEndpoint returns null once the socket is gone.
	 */
	private UdpEndpoint.DatagramSocketContainer socket_container;
	/**
	 * Maps "ip,port" to its endpoint. It is used to route received datagrams and to reject
	 * duplicate endpoints.
	 */
	private Hashtable dict = new Hashtable();
	private boolean thread_running = false;
	private boolean closing = false;
	private Class[] filter_classes = null;

	/**
	 * Creates a UDP Client Sap on a random local port and using the default IP
	 * address. Calls
	 * <code>this(description,event_q,user_ref,null,0)</code>.
	 * 
	 * @param description
	 *            a user defined description.
	 * @param event_q
	 *            the queue to which events should be sent.
	 * @param user_ref
	 *            a user defined reference object.
	 * @exception belvidor.realtime.sdk.ipc.XFailedToCreateSap
	 *                if this Sap cannot be created - typically because of a
	 *                socket failure.
	 */
	public UdpClientSap(String description, Queue event_q, Object user_ref) throws XFailedToCreateSap {
		this(description, event_q, user_ref, null, 0);
	}

	/**
	 * Constructor.
	 * 
	 * @param description
	 *            a user defined description.
	 * @param event_q
	 *            the queue to which events should be sent.
	 * @param user_ref
	 *            a user defined reference object.
	 * @param ip_address
	 *            the local address on which to bind this Sap.
	 * @param local_port_nr
	 *            the local port on which to bind this Sap.
	 * @exception belvidor.realtime.sdk.ipc.XFailedToCreateSap
	 *                if this Sap cannot be created - typically because of a
	 *                socket failure.
	 */
	public UdpClientSap(String description, Queue event_q, Object user_ref, String ip_address, int local_port_nr) throws XFailedToCreateSap {
		super(description, event_q, user_ref);

		PropertiesManager.getInstance().registerResyncablePropIfNeeded("belvidor.ipc.udp.client_local_wildcard_addr_override", SystemProperties.DEFAULT_UDP_CLIENT_LOCAL_WILDCARD_ADDR_OVERRIDE, new ClientLocalWildcardAddrOverridePropertyValidator(), null);
		
		String local_host = null;

		try {
			if (ip_address == null) {
				// With no explicit address, an override from the system property is used when set.
				// Otherwise local_host stays null and the socket binds to the wildcard address.
				String address_to_bind_to = SystemProperties.getUDPClientLocalWildcardAddrOverride();
				if (address_to_bind_to != null) {
					local_host = address_to_bind_to;
				}
			} else {
				local_host = ip_address;
			}
			socket_container = createDatagramSocketContainer(local_host, local_port_nr);
		} catch (Throwable e) {
			// Any failure, including a bad address, is reported as XFailedToCreateSap. The socket
			// failure is attached as the cause.
			throw (XFailedToCreateSap) new XFailedToCreateSap("UdpClientSap", description).initCause(new XSocketFailure(this, e, local_host, local_port_nr, null, -1));
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param description
	 *            a user defined description.
	 * @param event_q
	 *            the queue to which events should be sent.
	 * @param user_ref
	 *            a user defined reference object.
	 * @param filter_classes
	 *            a list of filter classes - their order controls their use.
	 * @param ip_address
	 *            the local address on which to bind this Sap.
	 * @param local_port_nr
	 *            the local port on which to bind this Sap.
	 * @exception belvidor.realtime.sdk.ipc.XFailedToCreateSap
	 *                if this Sap cannot be created - typically because of a
	 *                socket failure.
	 */
	public UdpClientSap(String description, Queue event_q, Object user_ref, Class[] filter_classes, String ip_address, int local_port_nr) throws XFailedToCreateSap {
		this(description, event_q, user_ref, ip_address, local_port_nr);
		// Filters are assigned only after the delegated constructor has finished, so that
		// constructor does not see them.
		this.filter_classes = filter_classes;
	}

	/**
	 * Used by the constructor to create a socket container. Override this to
	 * change how it is created.
	 * 
	 * @param ip_address
	 *            the local address on which to bind this Sap.
	 * @param local_port_nr
	 *            the local port on which to bind this Sap.
	 * @exception java.net.SocketException
	 *                if the datagram socket cannot be created.
	 * @exception java.net.UnknownHostException
	 *                if the InetAddress cannot be created.
	 */
	protected UdpEndpoint.DatagramSocketContainer createDatagramSocketContainer(String ip_address, int local_port_nr) throws SocketException, UnknownHostException {
		InetAddress local_ip_address = null;
		if (ip_address != null)
			local_ip_address = InetAddress.getByName(ip_address);
		// A port of 0 means the system chooses a free port. A null address binds to every
		// interface.
		return new UdpEndpoint.DatagramSocketContainer(new DatagramSocket(local_port_nr, local_ip_address));
	}

	/**
	 * Creates a remote connection.
	 * 
	 * @param remote_host
	 *            is the remote host to connect to.
	 * @param remote_port_nr
	 *            is the remote port to connect to.
	 */
	public IClientEndpoint getEndpoint(String remote_host, int remote_port_nr) {
		if (socket_container == null)
			return null;
		try {
			UdpClientEndpoint endpoint = new UdpClientEndpoint(this, filter_classes, socket_container, remote_host, remote_port_nr);
			// The key is the resolved "ip,port", so two host names for the same address count as
			// duplicates. If the name does not resolve, the key is "host,port".
			if (dict.containsKey(endpoint.getRemoteAddress()))
				throw new XSoftwareFailure("Attempt to create duplicate connection to the same remote entity.");
			if (addEndpoint(endpoint)) {
				dict.put(endpoint.getRemoteAddress(), endpoint);
				return endpoint;
			} else {
				// The sap refused the endpoint, so it is closed here rather than left open.
				endpoint.close();
				return null;
			}
		} catch (Throwable e) {
			EventRecorder.recordEvent(new XSocketFailure(this, e, null, -1, remote_host, remote_port_nr));
			return null;
		}
	}

	/**
	 * This is the main loop of the thread.
	 */
	public void run() {
		InetAddress address = null;
		try {
			while (true) {
				// Datagrams longer than 2000 bytes are cut to fit this buffer.
				DatagramPacket packet = new DatagramPacket(new byte[2000], 2000);
				socket_container.receive(packet);
				address = packet.getAddress();
				String key = Inet.getIp(address) + "," + packet.getPort();
				UdpEndpoint endpoint = (UdpEndpoint) dict.get(key);
				// Datagrams from senders with no endpoint are dropped.
				if (endpoint != null) {
					int len = packet.getLength();
					byte temp[] = new byte[len];
					System.arraycopy(packet.getData(), 0, temp, 0, len);
					endpoint.sendDataEvent(temp);
				}
			}
		} catch (Throwable e) {
			// When close caused the receive failure, no error is reported. Any other failure is
			// reported, and the sap then closes itself.
			if (!closing) {
				XSocketFailure ex = new XSocketFailure(this, e, null, -1, address == null ? null : address.getHostName(), -1);
				sendErrorEvent(ex.initCause(e));
			}
		} finally {
			// Notify must run before close, because close waits on this object while
			// thread_running is still true.
			Notify();
			if (!closing)
				close();
		}
	}

	/**
	 * Starts the receiving thread if it is not already running.
	 * 
	 * @see #close()
	 */
	public synchronized void start() {
		if (!thread_running) {
			super.start();
			thread_running = true;
		}
	}

	private synchronized void Notify() {
		if (!closing)
			disconnectAll();
		thread_running = false;
		notify();
	}

	public boolean insertApplicationLevelFilter(Class filter) {
		if (filter_classes == null) {
			// Application filters are added at the end of the list; protocol filters are added at
			// the front. Endpoints created earlier keep the filter list they were built with.
			filter_classes = new Class[] { filter };
			return true;
		}
		Class[] temp = new Class[filter_classes.length + 1];
		System.arraycopy(filter_classes, 0, temp, 0, filter_classes.length);
		temp[filter_classes.length] = filter;
		filter_classes = temp;
		return true;
	}

	public boolean insertProtocolLevelFilter(Class filter) {
		if (filter_classes == null) {
			filter_classes = new Class[] { filter };
			return true;
		}
		Class[] temp = new Class[filter_classes.length + 1];
		System.arraycopy(filter_classes, 0, temp, 1, filter_classes.length);
		temp[0] = filter;
		filter_classes = temp;
		return true;
	}

	/**
	 * Closes this entity and all its connections. This call waits for the thread
	 * that was launched to die.
	 * 
	 * @see #start()
	 */
	public synchronized void close() {
		// closing is set first so the receive thread treats the socket exception as a normal
		// shutdown.
		closing = true;
		if (socket_container != null) {
			super.close();
			socket_container.close();
			socket_container = null;
		}
		if (thread_running)
			try {
				// Waits until the receive thread's Notify clears thread_running.
				wait();
			} catch (InterruptedException e) {
				EventRecorder.recordEvent(e);
			}
	}

	protected synchronized boolean removeEndpoint(IEndpoint endpoint) {
		// The routing entry is removed as well, so a later endpoint for the same remote can be
		// created.
		dict.remove(((UdpEndpoint) endpoint).getRemoteAddress());
		return super.removeEndpoint(endpoint);
	}
}
