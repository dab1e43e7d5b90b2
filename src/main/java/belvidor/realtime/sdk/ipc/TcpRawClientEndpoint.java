/*
 * Client-side TCP endpoint that opens a blocking java.net.Socket to one fixed remote host and
 * port, optionally binding a chosen local address and port. connect() calls start() under the
 * communications lock and mutex, and run() then builds the socket through setupConnection, which
 * sends the connect event, before continuing in the inherited run loop; if setup fails, the
 * endpoint closes itself.
 */
package belvidor.realtime.sdk.ipc;

import java.net.InetAddress;
import java.net.Socket;

import belvidor.realtime.sdk.env.SystemProperties;

class TcpRawClientEndpoint
extends TcpRawEndpoint
implements IClientEndpoint
{
	/**
	 * Local host to use for client connection.
	 */
	private String local_host;
	private int local_port_nr;
	private String remote_host;
	private int remote_port_nr;

	TcpRawClientEndpoint(Sap sap
	                     , Class[] filter_classes
	                     , String local_host
	                     , int local_port_nr
	                     , String remote_host
	                     , int remote_port_nr
	                     , boolean enable_keep_alives)
	{
		super(sap, filter_classes, enable_keep_alives);

		this.local_host = local_host;
		this.local_port_nr = local_port_nr;
		this.remote_host = remote_host;
		this.remote_port_nr = remote_port_nr;

		// The remote address is known before connecting, so both forms are set here as
		// "host,port", for example "myhost,7000".
		setRemoteAddresses(remote_host + "," + remote_port_nr
		                   , remote_host + "," + remote_port_nr);
		return;
	}
	
	public void connect() {
		try {
			// If the lock is not acquired, start() is skipped, but the release in finally still
			// runs.
			if (acquireCommunicationsLock()) {
				synchronized(mutex) {
					start();
				}
			}
		} finally {
			releaseCommunicationsLock();
		}
	}

	boolean setupConnection() throws Throwable {
		InetAddress local_host_inet = null;
		String address_to_bind_to = null;

		try {
			// An explicit local host wins over the wildcard override property; if both are null,
			// the Socket binds any local address, and local port 0 lets the system pick.
			if (local_host != null) {
				local_host_inet = InetAddress.getByName(Inet.getIp(local_host));
			}
			else {
				address_to_bind_to = SystemProperties.getTCPClientLocalWildcardAddrOverride();
				if (address_to_bind_to != null) {
					local_host_inet = InetAddress.getByName(address_to_bind_to);
				}
			}
			// A socket that setSocket rejects yields false with no connect event, and run() then
			// closes the endpoint.
			if (!setSocket(new Socket(remote_host,remote_port_nr, local_host_inet, local_port_nr))) {
				return false;
			} else {
				sendConnectEvent();
				return true;
			}
		} catch (Throwable e) {
			// get the local address
			String socket_local_addr = null;
			// The reported local address prefers the resolved address, then the raw host, then the
			// override value, and stays null if none was set.
			if (local_host_inet != null) {
				socket_local_addr = local_host_inet.getHostAddress();
			}
			else if (local_host != null) {
				socket_local_addr = local_host;
			}
			else if (address_to_bind_to != null) {
				socket_local_addr = address_to_bind_to;
			}
			throw new XSocketFailure(getSap(), e, socket_local_addr
			                         , local_port_nr, remote_host, remote_port_nr);
		}
	}

	/**
	 * Sets up the connection and then continues in
	 * <code>TcpRawEndpoint.run</code>. Closes the endpoint if the
	 * connection could not be set up.
	 */
	public void run() {
	    boolean success = false;
	    Throwable ex = null;
        try {
            success = setupConnection();
        } catch(Throwable e) {
            ex = e;
        }

        // Covers both a thrown failure and a rejected socket; in the latter case ex stays null.
        if (!success) {
            // Connection could not be set up.
            closeInitiatedByEndpoint(ex);
            return;
        }

	    super.run();
	}

	@Override
	protected int getSendBufferSize() 
	{
		return SystemProperties.getTcpClientSendBufferSize();
	}

}
