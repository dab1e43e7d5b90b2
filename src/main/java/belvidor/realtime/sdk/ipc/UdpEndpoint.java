/*
 * Endpoint that exchanges datagrams with one remote host and port over a DatagramSocketContainer
 * that several endpoints can share. The constructors resolve the host and store any failure. run
 * later activates the endpoint with a connect event, or reports the stored failure as a
 * disconnect. sendRaw transmits only while the endpoint is active, and closeRaw deactivates it.
 * The "ip,port" string set here matches the key UdpClientSap.run builds from incoming packets to
 * route data.
 */
package belvidor.realtime.sdk.ipc;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import belvidor.realtime.sdk.util.XSoftwareFailure;

class UdpEndpoint extends FilterEndpoint implements IServerEndpoint {
  //Maximum UDP packet size
	public static final int MAX_PACKET_SIZE = 2000;

	protected int remote_port_nr;
	private Thread dummy_thread;

	protected InetAddress remote_address;
	protected DatagramSocketContainer socket_container;
	protected String remote_host;
	protected Throwable resolution_exception = null;
	protected boolean active = false;

	public UdpEndpoint(Sap sap, DatagramSocketContainer socket_container, InetAddress remote_address, int remote_port_nr) {
		this(sap, null, socket_container, remote_address, remote_port_nr);
	}

	public UdpEndpoint(Sap sap, DatagramSocketContainer socket_container, String remote_host, int remote_port_nr) {
		this(sap, null, socket_container, remote_host, remote_port_nr);
	}

	public UdpEndpoint(Sap sap, Class[] filter_classes, DatagramSocketContainer socket_container, InetAddress remote_address, int remote_port_nr) {
		super(sap, filter_classes);
		this.socket_container = socket_container;
		this.remote_address = remote_address;
		this.remote_port_nr = remote_port_nr;
		setRemoteAddresses(remote_address);
	}

	public UdpEndpoint(Sap sap, Class[] filter_classes, DatagramSocketContainer socket_container, String remote_host, int remote_port_nr) {
		super(sap, filter_classes);
		this.socket_container = socket_container;
		this.remote_host = remote_host;
		this.remote_port_nr = remote_port_nr;
		try {
			// remote_address is still null in this constructor, so the host is resolved whenever
			// one is given. A failure is stored instead of thrown, so construction completes, and
			// the finally still sets the address string.
			if (remote_address == null && this.remote_host != null)
				remote_address = InetAddress.getByName(remote_host);
		} catch (Throwable e) {
			resolution_exception = e;
		} finally {
			setRemoteAddresses(remote_address);
		}
	}

	/**
	 * Activates the endpoint and sends a connect event, or sends a disconnect
	 * event if the remote host could not be resolved.
	 */
	public void run() {
		try {
			if (acquireCommunicationsLock())
				synchronized (mutex) {
					// The active flag makes repeated runs send only one connect event.
					if (!active) {
						if (resolution_exception != null) {
							// The failure leaves active false, so sendRaw drops any data.
							sendDisconnectEvent(new XSocketFailure(getSap(), resolution_exception, null, -1, remote_host, remote_port_nr));
							resolution_exception = null;
							return;
						}
						active = true;
						sendConnectEvent();
					}
				}
		} finally {
			releaseCommunicationsLock();
		}
	}

	protected void sendRaw(byte[] data) {
		// Data is dropped silently before run activates the endpoint or after closeRaw.
		if (!active)
			return;
		socket_container.send(new DatagramPacket(data, data.length, remote_address, remote_port_nr));
	}

	/**
	 * Sets the remote addresses of this endpoint as "<ip>,<port>". If the
	 * InetAddress passed is null, it uses "<host>,<port>" (eg. "localhost,1234").
	 * 
	 * @param remote_address
	 *            the new remote address.
	 */
	protected void setRemoteAddresses(InetAddress remote_address) {
		try {
			if (acquireCommunicationsLock())
				synchronized (mutex) {

					// For example, an unresolved host "localhost" with port 1234 gives
					// "localhost,1234". Once resolved, the IP text replaces the host.
					if (remote_address == null)
						setRemoteAddresses(remote_host + "," + remote_port_nr, remote_host + "," + remote_port_nr);
					else {
						String ip = Inet.getIp(remote_address);
						setRemoteAddresses(ip + "," + remote_port_nr, ip + "," + remote_port_nr);
					}
				}
		} finally {
			releaseCommunicationsLock();
		}
	}

	protected void closeRaw() {
		// The flag makes closeRaw act only once.
		if (active) {
			active = false;
			super.closeRaw();
		}
	}

	public static class DatagramSocketContainer {
		private DatagramSocket socket;

		public DatagramSocketContainer(DatagramSocket socket) {
			this.socket = socket;
		}

		public synchronized void changeSocket(DatagramSocket socket) {
			this.socket = socket;
		}

		public synchronized void send(DatagramPacket packet) {
			if (socket == null)
				return;
			try {
				socket.send(packet);
			} catch (Throwable e) {
			}
		}

		/**
		 * Not synchronized, so a receive blocked on the socket does not hold the lock that send
		 * and close need. Closing the socket makes the blocked receive throw, which ends
		 * UdpClientSap's read loop.
		 */
		public void receive(DatagramPacket packet) throws Exception {
			if (socket == null)
				throw new XSoftwareFailure("socket is null");
			socket.receive(packet);
		}

		public synchronized void close() {
			if (socket == null)
				return;
			socket.close();
			// Set to null so later sends do nothing and later receives throw.
			socket = null;
		}
	}
}
