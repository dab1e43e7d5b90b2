package belvidor.realtime.sdk.ipc;

import java.io.IOException;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import belvidor.realtime.sdk.env.PropertiesManager;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Implements a TCP socket client across an NIO selector. 
 */
@Deprecated
public class TcpNioRawClientSap
extends Sap
implements Nio.NioSap
{
	/**
	 * The IP address to bind
	 * to or <code>null</code> for wild-card address binding.
	 */
	String ip_address = null;
	/**
	 * The port number used on the client side. If zero, then a system
	 * assigned port number is used. This is the normal case.
	 */
	int local_port_nr = 0;

	/**
	 * If the keep-alive option is enabled, TCP will send keepalives at
	 * idle i.e. when no data has been exchanged for an extended period
	 * of time; the tcpip stack will send the keepalive message and the
	 * remote side will respond. If the remote side does not respond, then
	 * the connection is closed.
	 */
	boolean enable_keep_alives = false;

	/**
	 * This list is used to identify the filters that filter on this SAP.
	 */
	private Class[] filter_classes = null;

	/**
	 * The selector is created in the constructor, so it exists before start(); close() closes it
	 * to break the polling loop in run().
	 */
	private Selector selector;

	/**
	 * Shared with every endpoint this SAP creates, so they all poll on the same selector.
	 */
	private Nio nio;

	/**
	 * Used to indicate that this object has a running thread associated
	 * with it.
	 */
	private boolean thread_running = false;
	/**
	 * Set once by close() and never cleared; a closed SAP cannot be restarted. It also tells run()
	 * that a poll failure came from the shutdown, not from an error.
	 */
	private boolean closing = false;

	/**
	 * Creates a <code>TcpNioRawClientSap</code> object.
	 * 
	 * @param   description used to describe this <code>Sap</code>,
	 *          useful when there are multiple <code>Sap</code> objects
	 *          being used. The event recorder uses this description in
	 *          events/warnings recorded on this <code>Sap</code>.
	 * @param   event_q the queue to which the <code>Sap</code> is to
	 *          send events.
	 * @param   user_ref an optional object associated with this
	 *          <code>Sap</code> instance. It is available to the user.
	 * @param   filter_classes a list of application level filters to
	 *          be associated with this sap, or <code>null</code>. Filters
	 *          can also be added with {@link #insertApplicationLevelFilter}.
	 * 
	 * @see     #insertApplicationLevelFilter
	 * @see     #insertProtocolLevelFilter
	 */
	public TcpNioRawClientSap(String description,Queue event_q,Object user_ref,Class[] filter_classes) {
		// No local address, a system-assigned local port and no keep-alives.
		this(description,event_q,user_ref,filter_classes,null,0,false);
		return;
	}

	/**
	 * Identical to {@link #TcpNioRawClientSap(String,Queue,Object,Class[])
	 * TcpNioRawClientSap(String,Queue,Object,Class[])}
	 * except that it takes an additional flag to indicate whether
	 * keep-alive messages are enabled or not.
	 */
	@SuppressWarnings("unused")
	public TcpNioRawClientSap(String description
	                          , Queue event_q
	                          , Object user_ref
	                          , Class[] filter_classes
	                          , boolean async
	                          , boolean enable_keep_alives
	                         ) {
	    // Use enable_keep_alives, not async which is ignored
	    this(description, event_q, user_ref, filter_classes, null, 0, enable_keep_alives);

	    // The async flag is accepted only for signature compatibility. Only enable_keep_alives is
	    // passed on.
	    return;
	}

	/**
	 * Identical to {@link #TcpNioRawClientSap(String,Queue,Object,Class[])
	 * TcpNioRawClientSap(String,Queue,Object,Class[])}
	 * except that it takes an additional flag to indicate whether
	 * keep-alive messages are enabled or not.
	 */
		public TcpNioRawClientSap(String description
	                          , Queue event_q
	                          , Object user_ref
	                          , Class[] filter_classes
	                          , boolean enable_keep_alives
	                         ) {
		// Same defaults as the four-argument form, apart from the keep-alive flag.
		this(description, event_q, user_ref, filter_classes, null, 0, enable_keep_alives);

		return;
	}

	/**
	 * Creates a <code>TcpNioRawClientSap</code> object.
	 * 
	 * @param   description used to describe this <code>Sap</code>,
	 *          useful when there are multiple <code>Sap</code> objects
	 *          being used. The event recorder uses this description in
	 *          events/warnings recorded on this <code>Sap</code>.
	 * @param   event_q the queue to which the <code>Sap</code> is to
	 *          send events.
	 * @param   user_ref an optional object associated with this
	 *          <code>Sap</code> instance. It is available to the user.
	 * @param   filter_classes a list of application level filters to
	 *          be associated with this sap, or <code>null</code>. Filters
	 *          can also be added with {@link #insertApplicationLevelFilter}.
	 * @param   ip_address ip address to use client
	 * @param   local_port_nr local port number to use client
	 * 
	 * @see     #insertApplicationLevelFilter
	 * @see     #insertProtocolLevelFilter
	 */
	public TcpNioRawClientSap(String description
	                          , Queue event_q
	                          , Object user_ref
	                          , Class[] filter_classes
	                          , String ip_address
	                          , int local_port_nr
	                         ) {
		// Keep-alives stay disabled in this form.
		this(description, event_q, user_ref, filter_classes, ip_address, local_port_nr, false);

		return;
	}

	/**
	 * Identical to {@link #TcpNioRawClientSap(String,Queue,Object,Class[],String,int)
	 * TcpNioRawClientSap(String,Queue,Object,Class[],String,int)}
	 * except that it takes an additional flag to indicate whether
	 * keep-alive messages are enabled or not.
	 */
		public TcpNioRawClientSap(String description
	                          , Queue event_q
	                          , Object user_ref
	                          , Class[] filter_classes
	                          , String ip_address
	                          , int local_port_nr
	                          , boolean enable_keep_alives
	                         ) {
		// All other constructors end here. The fields must be set before Nio is built, because Nio
		// takes the keep-alive flag.
		super(description,event_q,user_ref);

		this.filter_classes = filter_classes;
		this.ip_address = ip_address;
		this.local_port_nr = local_port_nr;
		this.enable_keep_alives = enable_keep_alives;

		// A selector that cannot be opened leaves the SAP unusable, so the checked IOException is
		// rethrown as an unchecked XSoftwareFailure.
		try {
			selector = Nio.initClientSelector();
		} catch (IOException e) {
			throw new XSoftwareFailure(e);
		}

		// Nio is given this SAP as its NioSap, so it can call back into createEndpoint and
		// addEndpoint.
		nio = new Nio(this,selector,enable_keep_alives);

		// The override property is only registered here. TcpRawClientEndpoint reads it when no
		// local host is given.
		PropertiesManager.getInstance().registerResyncablePropIfNeeded(
		    "belvidor.ipc.tcp.client_local_wildcard_addr_override"
		    , SystemProperties.DEFAULT_TCP_CLIENT_LOCAL_WILDCARD_ADDR_OVERRIDE
		    , new ClientLocalWildcardAddrOverridePropertyValidator()
		    , null // no listener
		    );
		}

	/**
	 * Guarded so that repeated start() calls launch the thread only once. thread_running is also
	 * what close() checks before it waits.
	 */
	public synchronized void start() {
		if (!thread_running) {
			super.start();
			thread_running = true;
		}
	}

	/**
	 * The thread body. It polls until the selector is closed or an error is thrown, then tears
	 * everything down.
	 */
	public void run() {
	    Thread.currentThread().setName("TcpNioRawClientSap thread SAP " + getDescription());
		try {
			// If close() ran before the thread got going, the loop never starts. The finally block
			// still runs, so the close() caller waiting on this object is released.
			synchronized(this) {
				if (closing) return;
			}

			// Blocking wakes up when there are events...
			while (true) {
				// Only ends by throwing; close() closes the selector to make this happen.
				nio.poll();
			}
		} catch (Throwable e) {
			//
			// If the close method is called from another thread
			// then an exception will be thrown by nio.poll().
			// The closed flag will be true in that case and we
			// do not need to send an error event.
			//
			if (!closing) sendErrorEvent(e);
		} finally {
			//
			// Close down all the connections.
			//
			if (nio != null) nio.close();

			// Must run before close(): notifyExit wakes any close() blocked in wait() and clears
			// thread_running, so the close() below does not wait on its own thread.
			notifyExit();
			// When the loop died on its own, the SAP closes itself so the endpoints and Nio are
			// released.
			if (!closing) close();
		}

		return;
	}
	/**
	 * Wakes a close() waiting for this thread. Endpoints are disconnected here only when the exit
	 * was not caused by close(), which releases them itself through super.close().
	 */
	private synchronized void notifyExit() {
		if (!closing) disconnectAll();
		notifyAll();
		thread_running = false;
		return;
	}

	/**
	 * Idempotent. Only the first call does the shutdown; later calls return at once.
	 */
	public synchronized void close() {
		if (closing) return;
		closing = true;

		//
		// -------------------------------------------------------------
		// The selector is closed to interrupt the nio.poll method.
		// -------------------------------------------------------------
		//
		try {
			// Closing the selector is what makes nio.poll() throw and ends run(). A failure is
			// only recorded, so the shutdown still goes on.
			selector.close();
		} catch (Throwable e) {
			EventRecorder.recordEvent(e);
		}

		// Wait for the thread to complete.
		if (thread_running) {
			// wait() releases this monitor, which lets notifyExit() (itself synchronized) run on
			// the SAP thread and wake this caller.
			try {
				wait();
			} catch (InterruptedException e) {
				EventRecorder.recordEvent(e);
			}
		}

		// Can release endpoints as the communications thread has
		// exited.
		super.close();

		// Disposed only after the thread has exited and the endpoints are released, so nothing is
		// still polling on it.
		if(nio != null)
		{
			nio.dispose();
		}

		return;
	}

	/**
	 * Creates an endpoint with the server identified by the parameters.
	 * The call does not connect - it merely creates the endpoint with
	 * the server details.
	 * <p>
	 * Example: (ESI SAP connecting to the host "192.168.121.10" at port
	 * number 7000). This SAP definition is in pos.xml:
	 * <pre>
	 * belvidor.realtime.sdk.ipc.TcpNioRawClientSap TCP TCP_ESI
	 *    com.cats.realtime.protocolfilter.realtime.RTMessagePair
	 *    { }
	 * </pre>
	 * 
	 * The program would use it as follows:
	 * <pre>
	 *    SimpleMessagePump smp = new SimpleMessagePump(30000,null);
	 * 
	 *    smp.addSap(new TcpNioRawClientSap("I connect to 192.168.121.10 at port 7000"
	 *                                   ,smp.getEventQueue()
	 *                                   ,null
	 *                                   ,Dispatcher.getSapFilters("TCP_ESI")
	 *                          );
	 * 
	 *    IClientEndpoint ep = ((TcpNioRawClientSap)smp.getSap(0)).getEndpoint("192.168.121.10",7000);
	 *    ep.connect();
	 * 
	 *    while (true) {
	 *      KeyStrokeMessage keystroke = (KeyStrokeMessage) smp.nextMessage();
	 * 
	 *      if (keystroke.isEscapeKey()) {
	 *        smp.close();
	 *        break;
	 *      } else {
	 *        keystroke.dump(System.out,0);
	 *      }
	 *    }
	 * </pre>
	 * 
	 * In this example the user presses a key - if the key was the
	 * escape key then the message pump is closed - otherwise, the
	 * keystroke data is displayed.
	 * <p>
	 * Using the IDispatcher interface one can do the following:
	 * <pre>
	 *    SimpleMessagePump smp = new SimpleMessagePump(30000,null);
	 * 
	 *    smp.addSap(new TcpNioRawClientSap("I connect to ESI"
	 *                                   ,smp.getEventQueue()
	 *                                   ,null
	 *                                   ,Dispatcher.getSapFilters("ESI")
	 *                          );
	 * 
	 *    smp.addSap(new TcpNioRawClientSap("I connect to MTAL"
	 *                                   ,smp.getEventQueue()
	 *                                   ,null
	 *                                   ,Dispatcher.getSapFilters("MTAL")
	 *                          );
	 * 
	 *    IDispatcher[] dispatchers = new IDispatcher[] {null, null};
	 *    dispatchers[0] = new ESIDispatcher(smp,((TcpNioRawClientSap)smp.getSap("I connect to ESI")).getEndpoint("192.168.121.10",7000));
	 *    dispatchers[0].register();
	 *    dispatchers[1] = new MTALDispatcher(smp,((TcpNioRawClientSap)smp.getSap("I connect to MTAL")).getEndpoint("192.168.121.11",7001));
	 *    dispatchers[1].register();
	 * 
	 *    Message m = smp.nextMessage();
	 *    while (m != null) {
	 *        for (int d=0;d < dispatchers.length;d++) {
	 *            if (dispatchers[d].doDispatch(m)) break;
	 *        }
	 *        m = smp.nextMessage();
	 *    }
	 * </pre>
	 * <p>
	 * It is possible to supply the endpoint with a local port that it must
	 * use in the connect. This is something that only knowlegdable network
	 * administrators would know about.
	 * 
	 * 
	 * @param   remote_host connect to this host name or IP address.
	 * @param   remote_port_nr connect to this port number.
	 * @return <code>IClientEndpoint</code> that connects to the remote
	 *          host at port <code>remote_port_nr</code> using local port
	 *          <code>local_port_nr</code>.
	 * 
	 * @see     IClientEndpoint
	 * @see     #setConnectData
	 * @see     #setDisconnectData
	 * @see     #connected
	 * @see     #disconnectRequested
	 * @see     #setShutdownNotificationMessageReceived
	 * @see     #connect
	 * @see     #disconnect
	 */
	public IClientEndpoint getEndpoint(String remote_host, int remote_port_nr) {
		// The endpoint takes the SAP's current filter list. Filters inserted later do not reach
		// endpoints already created.
		TcpNioRawClientEndpoint endpoint = new TcpNioRawClientEndpoint(this
		                                                               , filter_classes
		                                                               , ip_address
		                                                               , local_port_nr
		                                                               , remote_host
		                                                               , remote_port_nr
		                                                               , null
		                                                               , nio
		                                                              );
		// Returns null when the base SAP refuses the endpoint, so callers must check for null
		// before calling connect().
		return (addEndpoint((IEndpoint) endpoint)) ? endpoint : null;
	}

	/**
	 * Builds a new array rather than changing the old one. Example: [A, B] plus C gives [A, B, C].
	 * A null list becomes a single-element list.
	 */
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
	/**
	 * Protocol-level filters go first. Example: [A, B] plus P gives [P, A, B].
	 */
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

	/**
	 * Nio calls this for accepted connections, which a client SAP never has. Reaching it is
	 * treated as a software failure.
	 */
	@SuppressWarnings("unused")
	public TcpNioRawEndpoint createEndpoint(SocketChannel socket_channel) {
		throw new XSoftwareFailure("Invalid for a client SAP");
	}
	/**
	 * A client endpoint is already registered by getEndpoint, so this only reports the connect.
	 */
	@SuppressWarnings("unused")
	public void addEndpoint(TcpNioRawEndpoint ep) {
		ep.sendConnectEvent();
	}

}
