package belvidor.realtime.sdk.ipc;

import java.nio.channels.SocketChannel;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.PooledByteBufferAllocator;
import org.apache.mina.common.ThreadModel;
import org.apache.mina.transport.socket.nio.SocketConnector;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;
import org.apache.mina.transport.socket.nio.SocketSessionConfig;
import org.apache.mina.util.NewThreadExecutor;

import belvidor.realtime.sdk.env.PropertiesManager;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.SysInfo;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Implements a TCP socket client.
 * <p>
 * The user should understand that a client SAP does not actually
 * create connections to a server, a client endpoint does. A client
 * SAP is capable of maintaining one or more (many) endpoints all of
 * which can be active or inactive. Thus the client SAP can connect
 * to different servers; it is the endpoint that is responsible for
 * that behaviour. 
 * <p>
 * For asynchronous connections the following settings are used:
 * <ol>
 * <li><b>num_worker_threads</b> number of worker threads used by the
 * SocketConnector. If not positive, then two times the number of
 * processors on the machine is used.
 * See: {@link SystemProperties#getNumberOfTCPWorkerThreads}</li>
 * 
 * <li><b>so_linger</b> negative number leaves SO_LINGER unset, otherwise
 * it is the linger timeout. Property name: 'belvidor.ipc.tcp.so_linger'</li>
 * 
 * <li><b>send_buffer_size</b> sets the TCP stack send buffer size if positive.
 * See: {@link SystemProperties#getTcpClientSendBufferSize}</li>
 * </ol>
 */
public class TcpRawClientSap
extends Sap
implements Nio.NioSap
{
	///
	/// The IP address to bind to or <code>null</code> for wild-card address binding.
	///
	String ip_address = null;
	///
	/// The port number used on the client side. If zero, then a system assigned port number is
	/// used. This is the normal case.
	///
	int local_port_nr = 0;
	///
	/// Used to switch between asynchronous or synchronous sockets. Programmer should decide
	/// whether or not the use the scheduling overhead of asyncronous sockets
	///
	boolean async = false;
	/**
	 * If enabled, TCP will send keep-alive messages at idle i.e. when
	 * no data has been exchanged for an extended period of time; the 
	 * TCP stack will send the keepalive message and the remote side 
	 * will respond. If the remote side does not respond, then the
	 * connection is closed.
	 */
	boolean enable_keep_alives = false;
	/**
	 * This list is used to identify the filters that filter on this SAP.
	 */
	private Class[] filter_classes = null;
	///
	/// Strategy pattern to deal with asynchronous or synchronous sap connections
	///
	private ASapStrategy sap_strategy = null;
	/**
	 * Creates a <code>TcpRawClientSap</code> object.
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
	public TcpRawClientSap(String description,Queue event_q,Object user_ref,Class[] filter_classes) 
	{
		// Synchronous sockets, no local address and no keep-alives.
		this(description,event_q,user_ref,filter_classes,null,0,false,false);
		return;
	}
	/**
	 * Identical to {@link #TcpRawClientSap(String,Queue,Object,Class[])
	 * TcpRawClientSap(String,Queue,Object,Class[])}
	 * except that it takes additional flags to indicate whether
	 * connections are asynchronous and whether keep-alives are enabled.
	 */
	public TcpRawClientSap(String description,Queue event_q,Object user_ref,Class[] filter_classes, 
	                       boolean async, boolean enable_keep_alives) 
	{
	    this(description,event_q,user_ref,filter_classes,null,0, async, enable_keep_alives);
	    return;
	}


	/**
	 * Creates a <code>TcpRawClientSap</code> object.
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
	public TcpRawClientSap(String description
	                       , Queue event_q
	                       , Object user_ref
	                       , Class[] filter_classes
	                       , String ip_address
	                       , int local_port_nr
	                      ) 
	{
		this(description, event_q, user_ref, filter_classes, ip_address, local_port_nr, false, false);
		return;
	}
	/**
	 * Identical to {@link #TcpRawClientSap(String,Queue,Object,Class[],String,int)
	 * TcpRawClientSap(String,Queue,Object,Class[],String,int)}
	 * except that it takes additional flags to indicate whether
	 * connections are asynchronous and whether keep-alives are enabled.
	 */
	public TcpRawClientSap(String description, Queue event_q, Object user_ref, Class[] filter_classes 
    	                   , String ip_address, int local_port_nr, boolean async, boolean enable_keep_alives ) 
	{
		super(description,event_q,user_ref);
		this.filter_classes = filter_classes;
		this.ip_address = ip_address;
		this.local_port_nr = local_port_nr;
		this.async = async;
		this.enable_keep_alives = enable_keep_alives;
		// Must run after async is set, because the choice of strategy depends on it.
		this.sap_strategy  = getSapStrategy();
		
		// Registers the override read by TcpRawClientEndpoint when no local address is given.
		PropertiesManager.getInstance().registerResyncablePropIfNeeded("belvidor.ipc.tcp.client_local_wildcard_addr_override",
																	   SystemProperties.DEFAULT_TCP_CLIENT_LOCAL_WILDCARD_ADDR_OVERRIDE,
																	   new ClientLocalWildcardAddrOverridePropertyValidator(), 
																	   null);		
		return;
	}
	///
	/// Depending on the value of async, the sap_strategy will be
	/// either a MinaStrategy or a DefaultStrategy
	///
	protected ASapStrategy getSapStrategy()
	{
		// Fixed at construction. Changing async later would not change the strategy, and the cast
		// in getEndpoint would then fail.
		if(async)
		{
			return new MinaStrategy(this);
		}
		else
		{
			return new DefaultStrategy(this);
		}	
	}
	/**
	 * Creates an endpoint with the server identified by the parameters.
	 * The call does not connect - it merely creates the endpoint with
	 * the server details.
	 * <p>
	 * Example: (ESI SAP connecting to the host "192.168.121.10" at port
	 * number 7000). This SAP definition is in pos.xml:
	 * <pre>
	 * belvidor.realtime.sdk.ipc.TcpRawClientSap TCP TCP_ESI
	 *    com.cats.realtime.protocolfilter.realtime.RTMessagePair
	 *    { }
	 * </pre>
	 * 
	 * The program would use it as follows:
	 * <pre>
	 *    SimpleMessagePump smp = new SimpleMessagePump(30000,null);
	 * 
	 *    smp.addSap(new TcpRawClientSap("I connect to 192.168.121.10 at port 7000"
	 *                                   ,smp.getEventQueue()
	 *                                   ,null
	 *                                   ,Dispatcher.getSapFilters("TCP_ESI")
	 *                          );
	 * 
	 *    IClientEndpoint ep = ((TcpRawClientSap)smp.getSap(0)).getEndpoint("192.168.121.10",7000);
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
	 *    smp.addSap(new TcpRawClientSap("I connect to ESI"
	 *                                   ,smp.getEventQueue()
	 *                                   ,null
	 *                                   ,Dispatcher.getSapFilters("ESI")
	 *                          );
	 * 
	 *    smp.addSap(new TcpRawClientSap("I connect to MTAL"
	 *                                   ,smp.getEventQueue()
	 *                                   ,null
	 *                                   ,Dispatcher.getSapFilters("MTAL")
	 *                          );
	 * 
	 *    IDispatcher[] dispatchers = new IDispatcher[] {null, null};
	 *    dispatchers[0] = new ESIDispatcher(smp,((TcpRawClientSap)smp.getSap("I connect to ESI")).getEndpoint("192.168.121.10",7000));
	 *    dispatchers[0].register();
	 *    dispatchers[1] = new MTALDispatcher(smp,((TcpRawClientSap)smp.getSap("I connect to MTAL")).getEndpoint("192.168.121.11",7001));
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
	public IClientEndpoint getEndpoint(String remote_host, int remote_port_nr) 
	{
		return getEndpoint(ip_address
		                   , local_port_nr
		                   , remote_host
		                   , remote_port_nr
	                      );
	}
	/**
	 * Identical to getEndpoint(String, int), except that it also allows
	 * the local address to be specified.
	 * 
	 * @param   ip_address ip address to use for this endpoint
	 * @param   local_port_nr local port number to use for this endpoint
	 * @param   remote_host connect to this host name or IP address.
	 * @param   remote_port_nr connect to this port number.
	 * @return <code>IClientEndpoint</code> that connects to the remote
	 *          host at port <code>remote_port_nr</code> using local port
	 *          <code>local_port_nr</code>.
	 */
	public IClientEndpoint getEndpoint(String ip_address, int local_port_nr, String remote_host, int remote_port_nr) 
	{
		// Uses the passed address and port, not the SAP fields, so each endpoint can bind
		// differently.
		IClientEndpoint endpoint;
		if(async)
		{			
			// Safe only because the strategy was built from the same async flag.
			MinaStrategy mina_strategy = (MinaStrategy) sap_strategy;
			endpoint = new TcpMinaRawClientEndpoint(this
			                                        , mina_strategy.getConnector()
			                                        , filter_classes
			                                        , ip_address
			                                        , local_port_nr
			                                        , remote_host
			                                        , remote_port_nr
			                                        , enable_keep_alives
			                                       );
		}
		else
		{
			endpoint = new TcpRawClientEndpoint(this
			                                    , filter_classes
			                                    , ip_address
			                                    , local_port_nr
			                                    , remote_host
			                                    , remote_port_nr
			                                    , enable_keep_alives
			                                   );
		}
		// Returns null if the base SAP rejects the endpoint.
		return (addEndpoint(endpoint)) ? endpoint : null;
	}
	/**
	 * Only endpoints created afterwards see the new filter. Example: [A] plus B gives [A, B].
	 */
	public boolean insertApplicationLevelFilter(Class filter) 
	{
		if (filter_classes == null) 
		{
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
	 * Example: [A] plus P gives [P, A].
	 */
	public boolean insertProtocolLevelFilter(Class filter) 
	{
		if (filter_classes == null) 
		{
			filter_classes = new Class[]{filter};
			return true;
		}
		Class[] temp = new Class[filter_classes.length + 1];
		System.arraycopy(filter_classes, 0, temp, 1, filter_classes.length);
		temp[0] = filter; // Add the new class to the beginning.
		filter_classes = temp;
		return true;
	}
	
	public void run() 
	{
		setName("TcpRawClientSap thread SAP " + getDescription());
	    // The default strategy's run is empty, so for synchronous sockets this thread returns at
	    // once. The endpoints run on their own threads.
	    sap_strategy.run();
	}
	
	@Deprecated
	public TcpNioRawEndpoint createEndpoint(SocketChannel socket_channel) 
	{
		throw new XSoftwareFailure("Invalid for a client SAP");
	}
	@Deprecated
	public void addEndpoint(TcpNioRawEndpoint ep) 
	{
		ep.sendConnectEvent();
	}
	//
	//------------------------------------------------------------------------------
	//  ASAP STRATEGY SUBCLASS
	//------------------------------------------------------------------------------
	//
	///
	/// Abstract class that implements a strategy pattern by switching between a 
	/// MinaStrategy strategy and a DefaultStrategy strategy
	///
	private static abstract class ASapStrategy
	{
		///
		/// The SAP this strategy belongs to
		///
		private TcpRawClientSap sap = null;
		public ASapStrategy(TcpRawClientSap sap)
		{
			setSap(sap);
		}
		protected void setSap(TcpRawClientSap sap)
		{
			this.sap = sap;
		}
		protected TcpRawClientSap getSap()
		{
			return sap;
		}
		/**
		 * Empty by default. A subclass overrides it only if the SAP thread has work to do.
		 */
		public void run()
		{
		   
		}
	}
	private static class DefaultStrategy
	extends ASapStrategy
	{
		public DefaultStrategy(TcpRawClientSap sap)
		{
			super(sap);
		}
	}
	//
	//
	//------------------------------------------------------------------------------
	//  MINA STRATEGY SUBCLASS
	//------------------------------------------------------------------------------
	//
	//
	/// Strategy whose endpoints share a Mina SocketConnector
	private static class MinaStrategy
	extends ASapStrategy
	{
		//
		//------------------------------------------------------------------------------
		//  Mina's Socket Connector
		//------------------------------------------------------------------------------
		//

		private SocketConnector connector = null;
		private Object connector_mutex = new Object(); // only 1 connector at a time, synchronize on mutex

		public MinaStrategy(TcpRawClientSap sap)
		{
			super(sap);		
			MinaLog4j.initialize();
			initializeBuffers();

		}
		///
		/// Use the heap buffers, Use pooled buffers
		///
		protected void initializeBuffers()
		{
			// These are static, process-wide Mina buffer settings, so every MinaStrategy instance
			// sets them again.
			ByteBuffer.setUseDirectBuffers(false);
			ByteBuffer.setAllocator(new PooledByteBufferAllocator());
		}
		/**
		 * Lazily creates the SocketConnector shared by the endpoints
		 * of this SAP.
		 */
		public SocketConnector getConnector() 
		{
			// Created once and shared. Later changes to the worker count or socket properties do
			// not reach an existing connector.
			synchronized (connector_mutex) 
			{
				if (connector == null) 
				{
					int num_worker_threads = SystemProperties.getNumberOfTCPWorkerThreads();
					// For example, 4 processors give 8 worker threads.
					if(num_worker_threads <= 0) 
					{
						// Default to twice the number of processors
						num_worker_threads = SysInfo.getNumberOfProcessors() * 2;
					}
					SocketConnector new_connector = new SocketConnector(num_worker_threads, new NewThreadExecutor());
					SocketConnectorConfig connector_cfg = new_connector.getDefaultConfig();
					// With the MANUAL thread model, Mina adds no executor of its own to the filter
					// chain.
					connector_cfg.setThreadModel(ThreadModel.MANUAL);
					setSocketSessionConfig(connector_cfg.getSessionConfig());
					new_connector.setWorkerTimeout(60); // seconds

					connector = new_connector;
				}
				return connector;
			}
		}
		
		protected void setSocketSessionConfig(SocketSessionConfig socket_cfg) 
		{
			socket_cfg.setKeepAlive(getSap().enable_keep_alives);

			int timeout_in_s = SystemProperties.getAsInt("belvidor.ipc.tcp.so_linger", -1);
			// A negative value (the default -1) leaves SO_LINGER unset. A value of 0 is applied.
			if (timeout_in_s >= 0) 
			{
				socket_cfg.setSoLinger(timeout_in_s);
			}
			
			socket_cfg.setReuseAddress(false);
	
			int send_buffer_size = SystemProperties.getTcpClientSendBufferSize();
			// A value of 0 or less keeps the TCP stack's default send buffer size.
			if (send_buffer_size > 0)
			{
				socket_cfg.setSendBufferSize(send_buffer_size);
			}
		}
	}
}
