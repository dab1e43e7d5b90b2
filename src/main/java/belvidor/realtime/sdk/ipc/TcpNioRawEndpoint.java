package belvidor.realtime.sdk.ipc;

import java.net.Socket;
import java.nio.channels.SocketChannel;

/**
 * Base class for endpoints driven by a shared Nio selector. Reads and writes go through nio and
 * not straight to the socket channel.
 */
public abstract class TcpNioRawEndpoint
extends FilterEndpoint
{
	private SocketChannel socket_channel = null;
	/**
	 * Set by closeRaw, so a later closeInitiatedByEndpoint does not close the endpoint a second
	 * time.
	 */
	private boolean socket_closed = false;

	//used for non-blocking IO
	private Nio nio;

	TcpNioRawEndpoint(Sap sap, Class[] filter_classes,SocketChannel socket_channel, Nio nio) {
		super(sap,filter_classes);
		this.socket_channel = socket_channel;
		this.nio = nio;
		return;
	}

	protected void closeInitiatedByEndpoint() {
		closeInitiatedByEndpoint(null);
		return;
	}

	/**
	 * Called on the communications thread, often after an exception. Without the lock, nothing is
	 * closed; the finally block still releases it.
	 */
	protected void closeInitiatedByEndpoint(Throwable e) {
		try {
			//
			// We are often here because the communications thread
			// has thrown an exception.
			//
			if (acquireCommunicationsLock()) {
				synchronized(mutex) {
					if (!socket_closed) {
						super.closeInitiatedByEndpoint(e);
					}
				}
			}

		} finally {
			// Always release the communications lock if it was
			// acquired.
			releaseCommunicationsLock();
		}

		return;
	}

	protected void start() {
		// Runs the channel through the setter so the remote address is recorded from the connected
		// socket.
		setSocketChannel(socket_channel);
		return;
	}

	protected void setSocketChannel(SocketChannel socket_channel) {
		this.socket_channel = socket_channel;

		if (socket_channel != null && socket_channel.isConnected()) {
			Socket socket = socket_channel.socket();
			String ip = Inet.getIp(socket.getInetAddress());
			setRemoteAddresses(ip + "," + socket.getPort()
			                   , ip + "," + socket.getPort());
		}

		return;
	}

	public void sendRaw(byte[] data) {
		nio.send(socket_channel, data);
	}

	/**
	 * Gets the local host. Will return <code>null</code> if the
	 * socket has not been established.
	 */

	String getLocalHost()
	{
		if(socket_channel == null)
		{
			return null;
		}
		else
		{
			// This may do a reverse DNS lookup for the host name.
			return socket_channel.socket().getLocalAddress().getHostName();
		}
	}

	/**
	 * Gets the local port. Will return -1 if the
	 * socket has not been established.
	 */

	int getLocalPort()
	{
		if(socket_channel == null)
		{
			return -1;
		}
		else
		{
			return socket_channel.socket().getLocalPort();
		}
	}

	/**
	 * Closes the endpoint.
	 */
	public void closeRaw() {
		// socket_closed is set only after the base close, and the channel is closed through nio so
		// the selector also drops its key.
		super.closeRaw();
		socket_closed = true;

		nio.close(socket_channel);

		return;
	}

	/**
	 * Starts a connection for the given client endpoint on the NIO selector.
	 */
	protected SocketChannel initiateConnection(TcpNioRawClientEndpoint ep) throws XSocketFailure {
		return nio.initiateConnection(ep);
	}
}
