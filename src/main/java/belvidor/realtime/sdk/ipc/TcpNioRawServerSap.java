package belvidor.realtime.sdk.ipc;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.Queue;

/**
 * NIO server SAP. The listening socket is only opened on the SAP thread in run(), not in the
 * constructor.
 */
@Deprecated
public class TcpNioRawServerSap
extends ServerSap
implements Nio.NioSap
{
	/**
	 * Stays null for a null or empty address, which means binding to every address.
	 */
	private String ip_address;
	private int port_nr;
	private boolean enable_keep_alives = false;

	private Nio nio;
	private Selector selector;
	private ServerSocketChannel socket_channel;

	/**
	 * Used to indicate that this object has a running thread associated
	 * with it.
	 */
	private boolean thread_running = false;
	private boolean closing = false;
	private Class[] filter_classes = null;

	/**
	 * Creates a <code>TcpNioRawServerSap</code> object that binds to the
	 * specified port number on all available addresses of the host 
	 * running this application.
	 * 
	 * @param   description used to describe this <code>Sap</code>,
	 *          useful when there are multiple <code>Sap</code> objects
	 *          being used. The event recorder uses this description in
	 *          events/warnings recorded on this <code>Sap</code>.
	 * @param   event_q the queue to which the <code>Sap</code> is to
	 *          send events.
	 * @param   user_ref an optional object associated with this
	 *          <code>Sap</code> instance. It is available to the user.
	 * @param   secure flag to indicate whether or not endpoints on this
	 *          <code>Sap</code> are to trust all incoming connections.
	 *          If <code>true</code> then connections are validated using
	 *          the <code>isSecureRemoteAddress</code> method.
	 * @param   max_nr_endpoints maximum allowable number of endpoints
	 *          associated with this <code>Sap</code>.
	 * @param   filter_classes a list of application level filters to
	 *          be associated with this sap, or <code>null</code>. Filters
	 *          can also be added with {@link #insertApplicationLevelFilter}.
	 * @param   local_port_nr server TCP socket listens on this port number.
	 * 
	 * @see     #insertApplicationLevelFilter
	 * @see     #insertProtocolLevelFilter
	 */
	public TcpNioRawServerSap(String description
	                          , Queue event_q
	                          , Object user_ref
	                          , boolean secure
	                          , int max_nr_endpoints
	                          , Class[] filter_classes
	                          , int local_port_nr
	                         ) {
		this(description, event_q, user_ref, secure, max_nr_endpoints, filter_classes, null, local_port_nr, false);

		return;
	}

	/**
	 * Identical to {@link #TcpNioRawServerSap(String,Queue,Object,boolean,int,Class[],int)
	 * TcpNioRawServerSap(String,Queue,Object,boolean,int,Class[],int)}
	 * except that it takes an additional flag to indicate whether
	 * keep-alive messages are enabled or not.
	 */
		public TcpNioRawServerSap(String description
	                          , Queue event_q
	                          , Object user_ref
	                          , boolean secure
	                          , int max_nr_endpoints
	                          , Class[] filter_classes
	                          , int local_port_nr
	                          , boolean enable_keep_alives
	                         ) {
		this(description, event_q, user_ref, secure, max_nr_endpoints, filter_classes, null, local_port_nr, enable_keep_alives);

		return;
	}

	/**
	 * Creates a <code>TcpNioRawServerSap</code> object that binds to the
	 * specified port bumber on the specified address only.
	 * 
	 * @param   description used to describe this <code>Sap</code>,
	 *          useful when there are multiple <code>Sap</code> objects
	 *          being used. The event recorder uses this description in
	 *          events/warnings recorded on this <code>Sap</code>.
	 * @param   event_q the queue to which the <code>Sap</code> is to
	 *          send events.
	 * @param   user_ref an optional object associated with this
	 *          <code>Sap</code> instance. It is available to the user.
	 * @param   secure flag to indicate whether or not endpoints on this
	 *          <code>Sap</code> are to trust all incoming connections.
	 *          If <code>true</code> then connections are validated using
	 *          the <code>isSecureRemoteAddress</code> method.
	 * @param   max_nr_endpoints maximum allowable number of endpoints
	 *          associated with this <code>Sap</code>.
	 * @param   filter_classes a list of application level filters to
	 *          be associated with this sap, or <code>null</code>. Filters
	 *          can also be added with {@link #insertApplicationLevelFilter}.
	 * @param	ip_address ip address to bind server socket listener;
	 *          <code>null</code> or empty binds to all addresses.
	 * @param   local_port_nr server TCP socket listens on this port number.
	 * @param   enable_keep_alives whether keep-alive messages are enabled.
	 * 
	 * @see     #insertApplicationLevelFilter
	 * @see     #insertProtocolLevelFilter
	 */
		public TcpNioRawServerSap(String description
		                  , Queue event_q
		                  , Object user_ref
		                  , boolean secure
		                  , int max_nr_endpoints
		                  , Class[] filter_classes
		                  , String ip_address
		                  , int local_port_nr
		                  , boolean enable_keep_alives
		                 ) {
		super(description,event_q,user_ref,secure,max_nr_endpoints);
		this.filter_classes = filter_classes;
		// An empty string is treated the same as null, so initSelector binds to the wildcard
		// address.
		if(ip_address != null && ip_address.length() > 0)
		{
			this.ip_address = ip_address;
		}
		this.port_nr = local_port_nr;
		this.enable_keep_alives = enable_keep_alives;
		return;
	}

	/**
	 * Adds the dotted quad IP address to the list of secure addresses from
	 * which the server will accept secure connections.
	 * 
	 * @param   ip_address IP address to add to the <i>trusted</i> list of
	 *          addresses from which secure connections can be accepted.
	 * @return  <code>true</code> on success.
	 *          <code>false</code> on failure.
	 */
	public boolean allowEndpoint(String ip_address) {
		// Returns false only when the address cannot be resolved to an IP.
		try {
			addSecureRemoteAddress(Inet.getIp(ip_address));
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Adds the dotted quad IP address and port number to the list of
	 * secure addresses from which the server will accept secure
	 * connections.
	 * 
	 * @param   ip_address IP address to add to the <i>trusted</i> list of
	 *          addresses from which secure connections can be accepted.
	 * @param   port_nr port number to add to the <i>trusted</i> list of
	 *          of ports from which connections can be accepted.
	 * @return  <code>true</code> on success.
	 *          <code>false</code> on failure.
	 */
	public boolean allowEndpoint(String ip_address, int port_nr) {
		try {
			addSecureRemoteAddress(Inet.getIp(ip_address) + "," + port_nr);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Opens the listener and polls for accepts and I/O until close() closes the socket and
	 * selector.
	 */
	public void run() {
	    Thread.currentThread().setName("TcpNioRawServerSap server listener for SAP " + getDescription());
		try {
			synchronized(this) {
				if (closing) return;

				// Open the listener under the lock so that a concurrent
				// close() sees the selector and server socket.
				selector = initSelector();
			}

			// Created outside the lock. close() checks nio for null before disposing it, because
			// close() may run before this line.
			nio = new Nio(this, selector, enable_keep_alives);

			// works in a closed loop until an error occurs caused by a call
			// to 'close' on this class
			while (true) {
				nio.poll();
			}

		} catch(Throwable e)
		{
			if (!closing)
			{
			    // Bind or poll failures are reported with the listen address and port. The remote
			    // side is unknown, so it is given as null and -1.
			    XSocketFailure ex = new XSocketFailure(this, e, ip_address, port_nr, null, -1);
			    sendErrorEvent(ex);
			}
		} finally {
			if (nio != null) nio.close();

			// Must come before close() for the same reason as on the client: it clears
			// thread_running and wakes a waiting close().
			notifyExit();
			if (!closing) close();
		}

		return;
	}

	/**
	 * Leaves socket_channel set even if bind fails, so close() can still close it.
	 */
	private Selector initSelector() throws IOException {
		// create a new socket selector
		Selector socketSelector = Selector.open();

		// create a non-blocking server socket (channel)
		socket_channel = ServerSocketChannel.open();
		socket_channel.configureBlocking(false);

		// bind the server socket to the specified address and port
		InetSocketAddress isa = null;
		if (ip_address != null) {
			isa = new InetSocketAddress(ip_address, port_nr);
		} else {
			isa = new InetSocketAddress(port_nr);
		}

		// Throws if the port is already in use. run() reports that as an XSocketFailure.
		socket_channel.socket().bind(isa);

		// register the server socket channel, indicating an interest in 
		// accepting new connections
		socket_channel.register(socketSelector, SelectionKey.OP_ACCEPT);

		return socketSelector;
	}

	public synchronized void start() {
		if (!thread_running) {
			super.start();
			thread_running = true;
		}
	}

	private synchronized void notifyExit() {
		if (!closing) disconnectAll();
		notifyAll();
		thread_running = false;

		return;
	}

	/**
	 * Idempotent. nio is disposed in the finally block even if closing the socket or waiting
	 * fails.
	 */
	public synchronized void close() {
		if (closing) return;

		try {
			closing = true;

			//
			// -------------------------------------------------------------
			// The server socket is closed to interrupt the nio.poll method.
			// -------------------------------------------------------------
			//
			if (socket_channel != null) {
				try {
					socket_channel.close();
					// Closing the selector as well makes nio.poll() return promptly.
					selector.close();
					socket_channel = null;
				} catch (Throwable e) {
					EventRecorder.recordEvent(e);
				}
			}

			// Wait for the thread to complete.
			if (thread_running) {
				try {
					wait();
				} catch (InterruptedException e) {
					EventRecorder.recordEvent(e);
				}
			}

			// Can release endpoints as the server thread has
			// exited.
			super.close();
		} finally {
			if (nio != null) nio.dispose();
		}
		return;
	}

	public boolean insertApplicationLevelFilter(Class filter) {
		if (filter_classes == null) {
			filter_classes = new Class[]{filter};
			return true;
		}
		Class[] temp = new Class[filter_classes.length + 1];
		System.arraycopy(filter_classes, 0, temp, 0, filter_classes.length);
		temp[filter_classes.length] = filter; // Add the new class to the end.
		filter_classes = temp;
		return true;
	}
	public boolean insertProtocolLevelFilter(Class filter) {
		if (filter_classes == null) {
			filter_classes = new Class[]{filter};
			return true;
		}
		Class[] temp = new Class[filter_classes.length + 1];
		System.arraycopy(filter_classes, 0, temp, 1, filter_classes.length);
		temp[0] = filter; // Add the new class to the beginning.
		filter_classes = temp;
		return true;
	}





	public TcpNioRawEndpoint createEndpoint(SocketChannel socket_channel) {
		return new TcpNioRawServerEndpoint(this, filter_classes,socket_channel,nio);
	}

	/**
	 * An endpoint the base SAP rejects, for example past max_nr_endpoints, is closed without ever
	 * starting.
	 */
	public void addEndpoint(TcpNioRawEndpoint ep) {
		if (addEndpoint((IServerEndpoint) ep)) {
			ep.start();
		} else {
			// Did not add it to the list of endpoints. It will not be
			// able to start. Just close it down.
			ep.close();
		}

		return;
	}

	protected boolean isSecureEndpoint(IServerEndpoint endpoint) {
		String secure_address = endpoint.getSecureRemoteAddress();
		int comma_idx = secure_address.indexOf(",");

		if (comma_idx == -1) {
			// host only specified
			if (isSecureRemoteAddress(secure_address)) return true; // yes it looks secure to us

			// check with the wildcard port number added
			if (isSecureRemoteAddress(secure_address + ",0")) return true; // yes it looks secure to us

			return false; // not secure
		} else {
			// host and port specified
			if (isSecureRemoteAddress(secure_address)) return true; // yes it looks secure to us

			String ip_address = secure_address.substring(0, comma_idx);

			if (isSecureRemoteAddress(ip_address + ",0")) return true; // yes it looks secure to us

			// check without the port number added
			if (isSecureRemoteAddress(ip_address)) return true; // yes it looks secure to us

			return false; // not secure
		}
	}
}
