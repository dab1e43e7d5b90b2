/*
 * Client-side UDP endpoint whose constructors pass straight through to UdpEndpoint, the shorter
 * ones with no filter classes. connect starts a thread that runs the inherited run, which
 * activates the endpoint and sends a connect or disconnect event.
 */
package belvidor.realtime.sdk.ipc;

import java.net.InetAddress;

class UdpClientEndpoint extends UdpEndpoint implements IClientEndpoint, Runnable {
	private Thread dummy_thread;

	UdpClientEndpoint(Sap sap, UdpEndpoint.DatagramSocketContainer socket_container, InetAddress remote_address, int remote_port_nr) {
		this(sap, null, socket_container, remote_address, remote_port_nr);
	}

	UdpClientEndpoint(Sap sap, UdpEndpoint.DatagramSocketContainer socket_container, String remote_host, int remote_port_nr) {
		this(sap, null, socket_container, remote_host, remote_port_nr);
	}

	UdpClientEndpoint(Sap sap, Class[] filter_classes, UdpEndpoint.DatagramSocketContainer socket_container, InetAddress remote_address, int remote_port_nr) {
		super(sap, filter_classes, socket_container, remote_address, remote_port_nr);
	}

	UdpClientEndpoint(Sap sap, Class[] filter_classes, UdpEndpoint.DatagramSocketContainer socket_container, String remote_host, int remote_port_nr) {
		super(sap, filter_classes, socket_container, remote_host, remote_port_nr);
	}

	public void connect() {
		try {
			if (acquireCommunicationsLock())
				synchronized (mutex) {
					// The null check under mutex makes repeated connect calls start at most one
					// thread.
					if (dummy_thread == null) {
						dummy_thread = new Thread(this);
						// Daemon, so the thread does not keep the JVM alive.
						dummy_thread.setDaemon(true);
						dummy_thread.start();
					}
				}
		} finally {
			releaseCommunicationsLock();
		}
	}
}
