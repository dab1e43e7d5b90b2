/*
 * Obtains keys, certificates and certificate-chain results from a remote certificate manager (CMS)
 * over a connect-back handshake, all driven by one event queue. Callers' fetch methods wrap each
 * request in a FetchEvent and queue it, or park it in fetch_queue until the CMS link is up, and
 * start a connection if none exists. The client sap connects out, sends an ADDRESS message
 * carrying its local host and port, and on disconnect a server sap is opened on that same port for
 * the CMS to connect back. Once the CMS connects, parked events are sent as serialized Vector
 * requests tagged with message ids, and responses are matched by id and handed to the waiting
 * container or to an SSLContextContainer. State shared between caller threads and the processing
 * thread is guarded by state_mutex.
 */
package belvidor.realtime.sdk.ipc;

import iaik.security.ssl.SSLContext;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.UnknownHostException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.events.SslConnectedToCms;
import belvidor.realtime.sdk.eventrecorder.events.SslFailedToConnectToCms;
import belvidor.realtime.sdk.eventrecorder.events.SslFailedToLogExchange;
import belvidor.realtime.sdk.eventrecorder.events.SslRequestToCmsOutstanding;
import belvidor.realtime.sdk.eventrecorder.events.SslRequestToCmsSucceeded;
import belvidor.realtime.sdk.eventrecorder.events.SslRequestToCmsTimedOut;
import belvidor.realtime.sdk.eventrecorder.events.SslRequestToCmsUnsatisfied;
import belvidor.realtime.sdk.eventrecorder.events.SslUnableToContactCms;
import belvidor.realtime.sdk.eventrecorder.events.SslUnrecognizedResponse;
import belvidor.realtime.sdk.eventrecorder.events.SslUnserializableResponse;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * The client sap, the server sap and every Timer are built with getQueue(), so connects, data,
 * disconnects, errors and timer expiries all arrive as events on the same queue and are dispatched
 * one at a time by processEvent.
 */
class SSLPKIProcessor extends Processor
{
	/**
	 * Used only for the outbound leg of the handshake; the inbound leg is the server sap, and
	 * server_endpoint is the CMS's connection back to it, over which requests and DONE are sent.
	 */
	private TcpClientSap client = null;
	private TcpServerSap server = null;
	private IEndpoint server_endpoint = null;

	/**
	 * Filled in by the constructor arguments or, for the no-argument constructors, from the first
	 * row of pki_certmgr_config; they stay null and -1 if that lookup fails.
	 */
	private String cms_host = null;
	private int cms_port = -1;
	/**
	 * Captured from the outbound endpoint on connect; local_port is both sent in the ADDRESS
	 * message and reused as the bind port of the server sap.
	 */
	private String local_host = null;
	private int local_port = -1;

	/**
	 * Started after every outbound connect and every outbound failure, and stopped when the CMS
	 * connects back; if it fires first, the client connects again after CONN_RETRY milliseconds.
	 */
	private Timer out_conn_timer = null;
	private Timer done_timer = null;

	/**
	 * Every construct*Message call takes the next value, so requests, ADDRESS and DONE messages
	 * never share an id within one processor; request ids are the keys of requests.
	 */
	private int message_id = 0;

	/**
	 * Keyed by sap description, so two saps with the same description share one slot and the later
	 * add replaces the earlier container.
	 */
	private Hashtable<String, SSLContextContainer> context_containers = new Hashtable<String, SSLContextContainer>();
	/**
	 * Holds only requests that have been sent and not yet answered or timed out, keyed by the
	 * message id placed at element 1 of the request.
	 */
	private Hashtable<Integer, FetchEvent> requests = new Hashtable<Integer, FetchEvent>();
	/**
	 * These two maps link an event to the SecurityManager container a caller is waiting on; events
	 * made by the sap-based fetch methods have no entry here and deliver into event.container
	 * instead.
	 */
	private Hashtable<FetchEvent, SecurityManager.KeyContainer> key_requests = new Hashtable<FetchEvent, SecurityManager.KeyContainer>();
	private Hashtable<FetchEvent, SecurityManager.CertificateContainer> cert_requests = new Hashtable<FetchEvent, SecurityManager.CertificateContainer>();
	
	/**
	 * Moves NO_CONNECTION to CONNECTING in ensureConnectedToCMS and to CONNECTED when the CMS
	 * connects back to the server sap.
	 */
	private int cms_connection = CertMgrConn.NO_CONNECTION;
	/**
	 * Set once the ADDRESS step has been attempted, which tells the next client disconnect to open
	 * the server sap instead of treating it as a failure.
	 */
	private boolean sent_addr = false;
	/**
	 * Makes a connection failure be recorded once, and the later success be recorded once, rather
	 * than on every retry.
	 */
	private boolean out_conn_failed = false;
	/**
	 * Parks fetch events while the CMS is not connected; processConnected drains it into the main
	 * queue when the server sap is connected.
	 */
	private Queue fetch_queue = new Queue();
	private Object state_mutex = new Object();

	/**
	 * Timestamps passed to logExchange; both are cleared after each report so the next exchange
	 * starts fresh.
	 */
	private DateTime first_contact = null;
	private DateTime start_exchange = null;

	/**
	 * Only the container given to the most recent fetch call is kept here; the release methods
	 * wake waiters on that one container when the connection attempt is given up.
	 */
	private Object key_request_mutex = null;
	private Object cert_request_mutex = null;

	private boolean attempt_reconnect = true;
	private long connection_done_delay;

	/**
	 * Null when no trusted-address row matches this host, in which case connects let the local
	 * port be chosen freely; the iterator is shared progress through the list across attempts.
	 */
	private List<Integer> trusted_ports_list = null;
	
	private Iterator<Integer> trusted_ports_iterator = null;
	/**
	 * A configured range string looks like "5000-5002;5010", with ';' between entries and '-'
	 * between the first and last port of a range.
	 */
	private static final char START_PORT_END_PORT_DELIMITER = '-';
	private static final char PORT_RANGE_DELIMITER = ';';
	/**
	 * Allows exactly one delayed rebind of the server sap per address handshake; cleared when a
	 * new server sap is opened after a client disconnect.
	 */
	private boolean server_sap_bind_retried = false;

	/**
	 * FetchEvent keeps Object's identity-based equals and hashCode, so the map lookups in this
	 * class find an entry only with the very same event object that was stored. item_type selects
	 * the request message; for KEY the alias holds the key number as a decimal string. is_retry is
	 * set after the first timeout or unsatisfied reply so those events are recorded once.
	 */
	static class FetchEvent
	{
		public static final int UNDEFINED = -1;
		public static final int CERT = 0;
		public static final int KEY_AND_CERT = 1;
		public static final int KEY = 2;
		public static final int KEY_BY_ALIAS = 3;
		
		public SSLContextContainer container = null;
		public int item_type = UNDEFINED;
		public String alias = null;
		public boolean is_retry = false;
		public Timer timer = null;
		public boolean response_required = false;

		public FetchEvent(SSLContextContainer container, int item_type,
			String alias, boolean response_required)
		{
			this.container = container;
			this.item_type = item_type;
			this.alias = alias;
			this.response_required = response_required;
		}
		public FetchEvent(SSLContextContainer container, int item_type, String alias)
		{
			this(container, item_type, alias, false);
		}
		@Override
		public String toString()
		{
			String str_item_type = null;
			switch (item_type)
			{
				case CERT:
					str_item_type = "certificate";
					break;
				case KEY_AND_CERT:
					str_item_type = "key and certificate";
					break;
				case KEY:
					str_item_type = "key";
					break;
				case KEY_BY_ALIAS:
					str_item_type = "key (by alias)";
					break;
				default:
					str_item_type = "[unknown]";
			}
			return "SSLPKIProcessor.FetchEvent requesting " + str_item_type
				+ " (" + alias + ") for SSLContext container (" + container + ").";
		}
	}

	/**
	 * Leaves item_type UNDEFINED; it is routed by its class both when the request is built and
	 * when the reply is parsed, and its chain_string is sent as bytes.
	 */
	private static class ValidateCertChainEvent extends FetchEvent
	{
		public String chain_string = null;
		public ValidateCertChainEvent(String chain_string)
		{
			super(null, UNDEFINED, null);
			this.chain_string = chain_string;
		}
		@Override
		public String toString()
		{
			return "SSLPKIProcessor.ValidateCertChainEvent requesting validated certificate chain (" + alias
					+ ") for SSLContext container (" + container + ").";
		}
	}

	/**
	 * Also routed by class rather than item_type; the alias is the only payload sent.
	 */
	private static class BuildCertChainEvent extends FetchEvent
	{
		public BuildCertChainEvent(String alias)
		{
			super(null, UNDEFINED, null);
			this.alias = alias;
		}
		@Override
		public String toString()
		{
			return "SSLPKIProcessor.BuildCertChainEvent requesting to build a " +
					"certificate chain for the alias " + alias + ").";
		}
	}

	private static class CertMgrConn
	{
		public static final int NO_CONNECTION = 0;
		public static final int CONNECTING = 1;	
		public static final int CONNECTED = 2;
	}

	private static class TimerDelay
	{
		public static final int REQUEST_RETRY = 15000; // millis
		public static final int CONN_RETRY = 15000; // millis
		public static final int DEFAULT_DONE_DELAY = 60000; // millis
	}


	/**
	 * Reads the CMS address and the trusted ports from the default database connection;
	 * connection_done_delay keeps its default of 0 and attempt_reconnect stays true.
	 */
	SSLPKIProcessor()
	{
		super(new Queue(), false);

		String app_name = App.getName();
		if (app_name != null)
		{
			setName("SSLPKIProcessor - " + app_name);
		}
		else
		{
			setName("SSLPKIProcessor");
		}
		setDaemon(true);

		retrieveRemoteAddress();
		retrieveTrustedPortRange(null);
		client = new TcpClientSap("SSLPKIProcessor Client", getQueue(), null);
	}
	
	/**
	 * A negative delay is replaced by DEFAULT_DONE_DELAY, so -1 gives 60000 ms while 0 is kept as
	 * given.
	 */
	SSLPKIProcessor(long connection_done_delay){
		this();
		if(connection_done_delay < 0){
			this.connection_done_delay = TimerDelay.DEFAULT_DONE_DELAY;
		}else{
			this.connection_done_delay = connection_done_delay;
		}			
	}

	SSLPKIProcessor(String cms_host, int cms_port)
	{
		this(cms_host, cms_port, true);
	}

	SSLPKIProcessor(String cms_host, int cms_port, boolean attempt_reconnect)
	{
		this(cms_host, cms_port, attempt_reconnect, TimerDelay.DEFAULT_DONE_DELAY);
	}

	/**
	 * Unlike the no-argument constructors, the CMS address comes from the caller and
	 * pki_certmgr_config is not read.
	 */
	SSLPKIProcessor(String cms_host, int cms_port, boolean attempt_reconnect, long connection_done_delay)
	{
		super(new Queue(), false);

		String app_name = App.getName();
		if (app_name != null)
		{
			setName("SSLPKIProcessor - " + app_name);
		}
		else
		{
			setName("SSLPKIProcessor");
		}
		setDaemon(true);

		this.cms_host = cms_host;
		this.cms_port = cms_port;
		
		this.attempt_reconnect = attempt_reconnect;

		if(connection_done_delay < 0){
			this.connection_done_delay = TimerDelay.DEFAULT_DONE_DELAY;
		}else{
			this.connection_done_delay = connection_done_delay;
		}			
		
		// retrieve the trusted ports list using the default connection
		retrieveTrustedPortRange(null);

		client = new TcpClientSap("SSLPKIProcessor Client", getQueue(), null);
	}

	/**
	 * Same as the constructor above except that the trusted port range is read through the given
	 * ConnectionManager.
	 */
	SSLPKIProcessor(String cms_host, int cms_port,
			SecurityManager.ConnectionManager conn_mgr, boolean attempt_reconnect, long connection_done_delay)
	{
		super(new Queue(), false);

		String app_name = App.getName();
		if (app_name != null)
		{
			setName("SSLPKIProcessor - " + app_name);
		}
		else
		{
			setName("SSLPKIProcessor");
		}
		setDaemon(true);

		this.cms_host = cms_host;
		this.cms_port = cms_port;
		this.attempt_reconnect = attempt_reconnect;
		if(connection_done_delay < 0){
			this.connection_done_delay = TimerDelay.DEFAULT_DONE_DELAY;
		}else{
			this.connection_done_delay = connection_done_delay;
		}		
		
		// retrieve the trusted ports list (using the given ConnectionManager)
		retrieveTrustedPortRange(conn_mgr);

		client = new TcpClientSap("SSLPKIProcessor Client", getQueue(), null);
	}

	

	void addSSLContextContainer(Sap sap, SSLContextContainer context_container)
	{
		context_containers.put(sap.getDescription(), context_container);
	}

	void removeSSLContextContainer(Sap sap)
	{
		context_containers.remove(sap.getDescription());
	}

	boolean doesContextContainerExist(Sap sap)
	{
		return context_containers.containsKey(sap.getDescription());
	}

	/**
	 * Returns null when no container is registered for the sap; a retrieval timeout is tagged with
	 * the sap before being rethrown to the caller.
	 */
	public SSLContext getSSLContext(Sap sap) throws XSSLContextRetrievalTimeout
	{
		if (context_containers.containsKey(sap.getDescription()))
		{
			SSLContextContainer container = context_containers.get(sap.getDescription());
			try
			{
				return container.getSSLContext();
			}
			catch (XSSLContextRetrievalTimeout e)
			{
				e.initSap(sap);
				throw e;
			}
		}

		return null;
	}

	void ungetSSLContext(Sap sap)
	{
		SSLContextContainer container = context_containers.get(sap.getDescription());
		if (container != null)
		{
			container.releaseThreads();
		}
	}

	/**
	 * Called both by the fetch methods and by processFetchEvent when the link is down, so an event
	 * keeps bouncing into fetch_queue until CONNECTED. ensureConnectedToCMS acts only in
	 * NO_CONNECTION, so repeated calls while CONNECTING start no extra connection.
	 */
	void appendFetchEvent(Object object)
	{
		Queue q;

		if (cms_connection == CertMgrConn.CONNECTED)
		{
			q = this.getQueue();
		}
		else
		{
			q = fetch_queue;
		}

		q.append(object);

		ensureConnectedToCMS();
	}

	/**
	 * Does nothing when no container is registered for the sap; otherwise the reply is stored into
	 * that container rather than woken on a caller's object.
	 */
	void fetchCert(Sap sap, String alias)
	{
		synchronized (state_mutex)
		{
			SSLContextContainer container = context_containers.get(sap.getDescription());
			if (container != null)
			{
				container.registerRequest(alias);
				appendFetchEvent(new FetchEvent(container, FetchEvent.CERT, alias));
			}
		}
	}

	/**
	 * The event is queued before it is entered in cert_requests, but both happen under
	 * state_mutex, which processFetchEvent and processDataEvent also take, so the entry exists
	 * before the request can be sent or answered.
	 */
	void fetchCert(String alias, SecurityManager.CertificateContainer mutex, boolean response_required)
	{
		synchronized (state_mutex)
		{
			FetchEvent event = new FetchEvent(null, FetchEvent.CERT, alias, response_required);
			appendFetchEvent(event);
			setCertRequestMutex(mutex);
			cert_requests.put(event, mutex);
		}
	}

	void fetchKeyAndCert(Sap sap, String alias)
	{
		synchronized (state_mutex)
		{
			SSLContextContainer container = context_containers.get(sap.getDescription());
			if (container != null)
			{
				container.registerRequest(alias);
				appendFetchEvent(new FetchEvent(container, FetchEvent.KEY_AND_CERT, alias));
			}
		}
	}

	void fetchKeyAndCert(String alias, SecurityManager.CertificateContainer mutex, boolean response_required)
	{
		synchronized (state_mutex)
		{
			FetchEvent event = new FetchEvent(null, FetchEvent.KEY_AND_CERT, alias, response_required);
			appendFetchEvent(event);
			setCertRequestMutex(mutex);
			cert_requests.put(event, mutex);
		}
	}

	/**
	 * The key number travels as a decimal string in alias and is turned back into an Integer by
	 * constructKeyRequestMessage.
	 */
	void fetchKey(int key_nr, SecurityManager.KeyContainer mutex, boolean response_required)
	{
		synchronized (state_mutex)
		{
			FetchEvent event = new FetchEvent(null, FetchEvent.KEY, String.valueOf(key_nr), response_required);
			appendFetchEvent(event);
			setKeyRequestMutex(mutex);
			key_requests.put(event, mutex);
		}
	}

	void fetchKey(String key_alias, SecurityManager.KeyContainer mutex, boolean response_required)
	{
		synchronized (state_mutex)
		{
			FetchEvent event = new FetchEvent(null, FetchEvent.KEY_BY_ALIAS, key_alias, response_required);
			appendFetchEvent(event);
			setKeyRequestMutex(mutex);
			key_requests.put(event, mutex);
		}
	}	

	void fetchCertChain(String alias, SecurityManager.CertificateContainer mutex)
	{
		synchronized (state_mutex)
		{
			BuildCertChainEvent event = new BuildCertChainEvent(alias);
			appendFetchEvent(event);
			setCertRequestMutex(mutex);
			cert_requests.put(event, mutex);
		}
	}

	void fetchCertValidationResult(String chain_string, SecurityManager.CertificateContainer mutex)
	{
		synchronized (state_mutex)
		{
			ValidateCertChainEvent event = new ValidateCertChainEvent(chain_string);
			appendFetchEvent(event);
			setCertRequestMutex(mutex);
			cert_requests.put(event, mutex);
		}
	}
	
	boolean shouldAttemptReconnect()
	{
		return this.attempt_reconnect;
	}

	void setKeyRequestMutex(Object key_request_mutex)
	{
		this.key_request_mutex = key_request_mutex;
	}

	void setCertRequestMutex(Object cert_request_mutex)
	{
		this.cert_request_mutex = cert_request_mutex;
	}

	/**
	 * Wakes threads waiting on the last registered container without giving them a result, then
	 * clears the field; nothing happens when none is registered.
	 */
	void releaseKeyRequestMutex()
	{
		if (key_request_mutex == null)
			return;

		synchronized (key_request_mutex)
		{
			key_request_mutex.notifyAll();
			key_request_mutex = null;
		}
	}

	void releaseCertRequestMutex()
	{
		if (cert_request_mutex == null)
			return;
		
		synchronized (cert_request_mutex)
		{
			cert_request_mutex.notifyAll();
			cert_request_mutex = null;
		}
	}

	/**
	 * Sends DONE and closes the server sap only while the CMS is connected back; an IOException
	 * there is recorded and the queue is still closed.
	 */
	void dispose()
	{
		if (server_endpoint != null)
		{
			try
			{
				sendDoneMessage(server_endpoint);
				closeServerSap();
			}
			catch (IOException e)
			{
				EventRecorder.recordEvent(e);
			}
		}

		this.getQueue().close();
	}

	/**
	 * Events of any other type return false without being handled.
	 */
	@Override
	public boolean processEvent(Object event)
	{
		if (event instanceof Sap.ConnectEvent)
		{
			return processConnected((Sap.ConnectEvent)event);
		}
		else if (event instanceof Sap.DataEvent)
		{
			return processDataEvent((Sap.DataEvent)event);
		}
		else if (event instanceof Sap.DisconnectEvent)
		{
			return processDisconnected((Sap.DisconnectEvent)event);
		}
		else if (event instanceof FetchEvent)
		{
			return processFetchEvent((FetchEvent)event);
		}
		else if (event instanceof Timer.Event)
		{
			return processTimerEvent((Timer.Event)event);
		}
		else if (event instanceof Sap.ErrorEvent)
		{
			return processErrorEvent((Sap.ErrorEvent)event);
		}

		return false;
	}

	/**
	 * For the client sap this is the outbound leg: it records recovery once, captures the local
	 * address, sends ADDRESS and arms the reconnect timer. For the server sap it is the CMS
	 * connecting back: the link becomes CONNECTED and parked requests are released.
	 */
	private boolean processConnected(Sap.ConnectEvent event)
	{
		if (event.sap instanceof TcpClientSap)
		{
			synchronized (state_mutex)
			{
				if (out_conn_failed)
				{
					out_conn_failed = false;
					recordEvent(new SslConnectedToCms(new AContext[] {new SapContext(event.sap), new EndpointContext(event.endpoint)}));
				}

				first_contact = new DateTime();

				IEndpoint ep = event.endpoint;
				// The client endpoint is cast to TcpRawEndpoint to read the local host and port
				// that the server sap will later bind.
				TcpRawEndpoint raw_ep = (TcpRawEndpoint)ep;
				local_host = raw_ep.getLocalHost();
				local_port = raw_ep.getLocalPort();

				Vector msg = constructInitialMessage();
				try
				{
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(bos);
					oos.writeObject(msg);
					ep.send(bos.toByteArray());
				}
				catch (Exception e)
				{
					recordEvent(new SslUnableToContactCms(new AContext[] {
							new SapContext(event.sap), new EndpointContext(event.endpoint), new ExceptionContext(e) },
							new String[] { "The handshake ADDRESS message could not be sent" }));
				}
				// Set even when the send failed, so the following disconnect still opens the
				// server sap.
				sent_addr = true;

				if (out_conn_timer != null)
				{
					out_conn_timer.stop();
					out_conn_timer = null;
				}

				out_conn_timer = new Timer(getQueue(), TimerDelay.CONN_RETRY, event.sap);
			}
		}
		else if (event.sap instanceof TcpServerSap)
		{
			synchronized (state_mutex)
			{
				if (out_conn_timer != null)
				{
					out_conn_timer.stop();
					out_conn_timer = null;
				}

				start_exchange = new DateTime();
				server_endpoint = event.endpoint;
				// From here on appendFetchEvent posts straight to the main queue instead of
				// fetch_queue.
				cms_connection = CertMgrConn.CONNECTED;

				// Parked requests whose caller has already timed out are dropped instead of being
				// sent; the timed-out key or certificate entry is removed from its map on the way.
				while (!fetch_queue.isEmpty())
				{
					FetchEvent fetch_event = (FetchEvent)fetch_queue.next();

					if (key_requests.containsKey(fetch_event))
					{
						SecurityManager.KeyContainer key_container = key_requests.get(fetch_event);
						if (key_container != null && key_container.isTimedOut())
						{
							key_requests.remove(fetch_event);
							continue;
						}
					}
					else if (cert_requests.containsKey(fetch_event))
					{
						SecurityManager.CertificateContainer cert_container = cert_requests.get(fetch_event);
						if (cert_container != null && cert_container.isTimedOut())
						{
							cert_requests.remove(fetch_event);
							continue;
						}
					}
					else if (fetch_event.container != null && fetch_event.container.isTimedOut())
					{
						continue;
					}

					this.getQueue().append(fetch_event);
				}
			}
		}

		return true; // continue processing event
	}

	/**
	 * For the client sap, a disconnect after ADDRESS is the normal end of the outbound leg and
	 * opens the server sap; a socket failure with trusted ports tries the next port; any other
	 * disconnect either gives up or schedules a reconnect. For the server sap it resets the
	 * handshake so the next fetch starts over.
	 */
	private boolean processDisconnected(Sap.DisconnectEvent event)
	{
		if (event.sap instanceof TcpClientSap)
		{
			synchronized (state_mutex)
			{
				// the address has been sent, so wait for the CMS to connect back
				if (sent_addr)
				{
					out_conn_failed = false;
					server_sap_bind_retried = false;
					openServerSap();
				}
				
				else if ((event.exception instanceof XSocketFailure)
								&& (trusted_ports_list != null))
				{
					// cannot bind to the local port as it is already in use
					if (trusted_ports_iterator.hasNext())
					{
						// attempting connection with the next trusted port
						client.getEndpoint(null, trusted_ports_iterator.next().intValue(),
						cms_host, cms_port).connect();
					}
					else
					{
						// no more ports left from which to attempt a connect
						// to the CertificateManager
						recordEvent(new SslUnableToContactCms(
								new AContext[] { new ExceptionContext(
										event.exception) },
								new String[] { "The configured range of " +
									"trusted ports has been exhausted. This is likely due to these " +
									"ports being in use by other applications." }));
	
						// release key and certificate request mutexes
						releaseKeyRequestMutex();
						releaseCertRequestMutex();
						// With every trusted port exhausted, the state returns to NO_CONNECTION.
						// The next fetch then starts over from the first trusted port.
						cms_connection = CertMgrConn.NO_CONNECTION;
						return true;
					}
				}	
				else
				{
					// With reconnect disabled, waiting callers are woken without a result and no
					// retry timer is set.
					if (!shouldAttemptReconnect())
					{
						releaseKeyRequestMutex();
						releaseCertRequestMutex();
						return true;
					}
					else if (!out_conn_failed)
					{
						AEventRecord event_record = new SslFailedToConnectToCms(
								new AContext[] { new SapContext(event.sap),
								new EndpointContext(event.endpoint) },
								new String[] { "The handshake ADDRESS message "
								+ "could not be sent" });
	
						if (event.exception != null)
							event_record.addContext(new ExceptionContext(event.exception));
	
						recordEvent(event_record);
						out_conn_failed = true;
					}
	
					if (out_conn_timer != null)
					{
						out_conn_timer.stop();
						out_conn_timer = null;
					}
	
					out_conn_timer = new Timer(getQueue(), TimerDelay.CONN_RETRY, event.sap);
				}
			}
		}
		else if (event.sap instanceof TcpServerSap)
		{
			synchronized (state_mutex)
			{
				// Requests still in requests keep their retry timers; when those fire the events
				// are re-queued, parked in fetch_queue and trigger a fresh connection and
				// handshake.
				cms_connection = CertMgrConn.NO_CONNECTION;
				sent_addr = false;

				if (!requests.isEmpty())
				{
					recordEvent(new SslRequestToCmsOutstanding(new String[] { Integer.toString(requests.size()) }));
				}

				// logExchange is only called while a server sap exists, since it reads that sap's
				// SSL session.
				if (server != null)
				{
					logExchange(true);
				}
			}
		}

		return true; // continue processing event
	}
	
	/**
	 * Binds on local_port, the port just advertised in ADDRESS, so the CMS connects back to the
	 * address it was given; the sap is registered for an anonymous SSL session before it starts.
	 */
	private void openServerSap()
	{
		synchronized (state_mutex)
		{
			server = new TcpServerSap("CMS Connection", this.getQueue(), null, false, 1000, null, local_port);
			try
			{
				SSLManager.registerAnonymous(server);
			}
			catch (XFailedToRegisterSap e)
			{
				throw new XSoftwareFailure("Failed to register SSLPKIProcessor Sap for anonymous SSL session");
			}

			server.start();
		}
	}
	
	/**
	 * Resets the handshake state first, so a later fetch opens a new outbound connection even when
	 * no server sap exists.
	 */
	private void closeServerSap()
	{
		synchronized (state_mutex)
		{
			cms_connection = CertMgrConn.NO_CONNECTION;
			sent_addr = false;
			
			if (server != null)
			{
				logExchange(true);
				server.close();
				server = null;
				server_endpoint = null;
			}
		}
	}
	
	/**
	 * A socket failure on the server sap means the advertised port could not be bound. The first
	 * failure waits the configured delay and rebinds once; after that, with trusted ports, the
	 * handshake restarts from the next port; every other error is only recorded.
	 */
	private boolean processErrorEvent(Sap.ErrorEvent event)
	{
		if (event.sap instanceof TcpServerSap)
		{
			synchronized (state_mutex)
			{
				if (event.exception instanceof XSocketFailure)
				{
					// retry the server sap sometime later
					int delay = SystemProperties.getCMSNegotiatorServerSapBindRetryDelay();
					if (delay > 0 && !server_sap_bind_retried)
					{
						try
						{
							// The sleep runs on the processing thread while state_mutex is held,
							// so fetch calls from other threads wait for it too.
							Thread.sleep(delay);
						}
						catch (InterruptedException e)
						{
						}
						// try to bind to the local port again
						server_sap_bind_retried = true;
						openServerSap();
					}
					else if (trusted_ports_list != null)
					{
						// cannot bind to the local port as it is already in use
						server_sap_bind_retried = false;
						closeServerSap();
						// Connecting from the next trusted port starts a fresh ADDRESS handshake
						// with a new local_port.
						if (trusted_ports_iterator.hasNext())
						{
							// attempting connection with the next trusted port
							client.getEndpoint(null, 
							trusted_ports_iterator.next().intValue(),
							cms_host, cms_port).connect();
							cms_connection = CertMgrConn.CONNECTING;
						}
						else
						{
							// no more ports left from which to attempt a connect
							// to the CertificateManager
							recordEvent(new SslUnableToContactCms(
									new AContext[] { new ExceptionContext(event.exception) },
									new String[] { "The configured range of " +
										"trusted ports has been exhausted. This is likely due to these " +
										"ports being in use by other applications." }));
	
							// release key and certificate request mutexes
							releaseKeyRequestMutex();
							releaseCertRequestMutex();
						}
					}
					else if (event.exception != null)
					{
						EventRecorder.recordEvent(event.exception);
					}
				}
				else if (event.exception != null)
				{
					EventRecorder.recordEvent(event.exception);
				}
			}	
			
		}
		else if (event.exception != null)
		{
			EventRecorder.recordEvent(event.exception);
		}

		return true; // continue processing event
	}
	

	/**
	 * A reply is a serialized Vector whose element 0 is the id of the request it answers. Replies
	 * with no pending request, such as a late answer to a request already re-sent under a new id,
	 * or with only one element are ignored. Key and certificate replies carry data bytes at
	 * element 1; chain replies carry a Boolean, then the chain and aliases.
	 */
	private boolean processDataEvent(Sap.DataEvent event)
	{
		synchronized (state_mutex)
		{
			try
			{
				ByteArrayInputStream bis = new ByteArrayInputStream(event.data);
				ObjectInputStream ois = new CertMgrMsgWhiteListInputStream(bis);
				Vector msg_data = (Vector)ois.readObject();
				Integer msg_id_obj = (Integer)msg_data.elementAt(0);
				FetchEvent f_event = requests.get(msg_id_obj);

				if (f_event != null && msg_data.size() > 1)
				{
					if (f_event.is_retry)
					{
						recordEvent(new SslRequestToCmsSucceeded(new AContext[] {
								new SapContext(event.sap), new EndpointContext(event.endpoint) }, new String[] { f_event.alias },
								event.data));
					}

					// The retry timer is stopped and the request removed before delivery, so a
					// later timer expiry cannot re-send an answered request.
					f_event.timer.stop();
					requests.remove(msg_id_obj);

					if (!((f_event instanceof ValidateCertChainEvent) || (f_event instanceof BuildCertChainEvent)))
					{
						byte[] data = (byte[])msg_data.elementAt(1);
						// The bytes are decoded with the platform default charset only to test for
						// the UNKNOWN_ALIAS marker.
						String data_string = new String(data);

						if ("UNKNOWN_ALIAS".equals(data_string)) {

							// For an unknown alias the waiting container is flagged and woken, so
							// the caller gets a definite negative answer rather than a timeout.
							if ((f_event.item_type == FetchEvent.KEY) || (f_event.item_type == FetchEvent.KEY_BY_ALIAS)) {

								SecurityManager.KeyContainer container = key_requests.remove(f_event);
								if (container != null) {
									synchronized (container) {
										container.setUnknownAlias(true);
										container.notifyAll();
									}
								} else
 {
									recordEvent(EventRecorder
											.constructEventRecord(new XSoftwareFailure(
															"No key container associated with fetch event ["
																	+ f_event + "]")));
								}

							} else if ((f_event.item_type == FetchEvent.CERT)
									|| (f_event.item_type == FetchEvent.KEY_AND_CERT)) {

								SecurityManager.CertificateContainer container = cert_requests.remove(f_event);
								if (container != null) {
									synchronized (container) {
										container.setUnknownAlias(true);
										container.notifyAll();
									}
								} else
 {
									recordEvent(EventRecorder.constructEventRecord(new XSoftwareFailure(
															"No certificate container associated with fetch event ["
																	+ f_event + "]")));
								}

							} else {
								recordEvent(EventRecorder
										.constructEventRecord(new XSoftwareFailure(
														"An unexpected 'unknown alias'"
																+ " repsonse was received for a fetch event ["
																+ f_event + "]")));
							}

						} else
 {
							if (f_event.item_type == FetchEvent.KEY) {

								Key key = CryptoAlgorithm.keyFromData(data);
								SecurityManager.KeyContainer container = key_requests.remove(f_event);
								if (container != null) {
									synchronized (container) {
										container.setKey(key);
										container.notifyAll();
									}
								} else
 {
									recordEvent(EventRecorder.constructEventRecord(new XSoftwareFailure("No key container associated with fetch event [" + f_event + "]")));
								}

							} else if (f_event.item_type == FetchEvent.KEY_BY_ALIAS) {

								Key key = CryptoAlgorithm.keyFromData(data);
								SecurityManager.KeyContainer container = key_requests.remove(f_event);
								if (container != null) {
									synchronized (container) {
										container.setKey(key);
										container.notifyAll();
									}
								} else
 {
									recordEvent(EventRecorder.constructEventRecord(new XSoftwareFailure(
											"No key container associated with fetch event ["
													+ f_event + "]")));
								}

							} else if (f_event.item_type == FetchEvent.CERT
									|| f_event.item_type == FetchEvent.KEY_AND_CERT) {
								// The data is a keystore loaded through the IAIK provider; an
								// entry named PRIVATE_KEY means a key with its chain was returned,
								// otherwise the single TRUSTED_CERTIFICATE entry is read.
								ByteArrayInputStream ksis = new ByteArrayInputStream(data);
								KeyStore ks = KeyStore.getInstance("IAIKKeyStore", "IAIK");
								ks.load(ksis, "PASSWORD".toCharArray());

								if (ks.containsAlias("PRIVATE_KEY")) {
									// Element 2 holds one alias per chain certificate, matched by
									// index, so chain[i] is paired with aliases[i].
									String[] aliases = (String[]) msg_data.elementAt(2);
									PrivateKey kr = (PrivateKey) ks.getKey("PRIVATE_KEY",
											"PASSWORD".toCharArray());
									X509Certificate[] chain = (X509Certificate[]) ks
											.getCertificateChain("PRIVATE_KEY");
									SecurityManager.CertificateContainer container = cert_requests.remove(f_event);
									if (container != null) {
										synchronized (container) {
											CertificateContainer[] certificate_container = new CertificateContainer[chain.length];

											for (int i = 0; i < chain.length; ++i) {
												certificate_container[i] = new CertificateContainer(
														chain[i], aliases[i]);
											}
											container
													.setKeyAndCert(new KeyAndCert(
															certificate_container,
															kr));
											container.notifyAll();
										}
									} else {
										// With no waiting caller the event came from a sap-based
										// fetch, so the key and chain go into that sap's
										// SSLContextContainer.
										f_event.container.addKeyAndCert(f_event.alias, kr, chain);
									}
								}

								else {
									X509Certificate cert = (X509Certificate) ks
											.getCertificate("TRUSTED_CERTIFICATE");
									SecurityManager.CertificateContainer container = cert_requests.remove(f_event);
									if (container != null) {
										synchronized (container) {
											container.setCertificate(cert);
											container.notifyAll();
										}
									} else {
										f_event.container.addTrustedCert(f_event.alias, cert);
									}
								}

							} else {

								// Reached for item types with no reply handling here; the request
								// is already out of requests, so it is not retried, and it is
								// recorded once.
								if (!f_event.is_retry) {
									f_event.is_retry = true;
									recordEvent(new SslRequestToCmsUnsatisfied( new AContext[] {
											new SapContext(event.sap), new EndpointContext(event.endpoint) },
											new String[] { f_event.alias }, event.data)
									);
								}

							}
						}

					} else {

						java.security.cert.X509Certificate[] certificate_chain = null;
						String[] certificate_aliases = null;
						// The chain and aliases are only read when validation succeeded; on false
						// both stay null and the container receives nulls with the false status.
						Boolean validation_result = (Boolean) msg_data.elementAt(1);
						if (validation_result) {

							certificate_chain = (java.security.cert.X509Certificate[]) msg_data
									.elementAt(2);
							certificate_aliases = (String[]) msg_data.elementAt(3);
						}

						SecurityManager.CertificateContainer container = null;
						if (f_event instanceof ValidateCertChainEvent) {
							ValidateCertChainEvent validate_event = (ValidateCertChainEvent) f_event;
							container = cert_requests.remove(validate_event);
						} else {
							BuildCertChainEvent build_event = (BuildCertChainEvent) f_event;
							container = cert_requests.remove(build_event);
						}

						if (container != null) {
							synchronized (container) {
								container.setCertificateChain(certificate_chain, certificate_aliases );
								container.setCertificateValidStatus(validation_result);
								container.notifyAll();
							}
						} else
 {
							recordEvent(EventRecorder
									.constructEventRecord(new XSoftwareFailure("No certificate container associated with fetch event ["
													+ f_event + "]")));
						}

					}

					// now set a timer thread to start done_delay waiting until
					// disconnect
					if (requests.isEmpty())
						new Timer(getQueue(), connection_done_delay, event.endpoint);
				}
			}
			catch (InvalidClassException e)
			{
				recordEvent(new SslUnserializableResponse(new AContext[] { new ExceptionContext(e) }, new String[] { e.getMessage(),
						event.endpoint.getRemoteAddress() }));
			}
			catch (Exception e)
			{
				recordEvent(new SslUnrecognizedResponse(new AContext[] { new SapContext(event.sap),
						new EndpointContext(event.endpoint), new ExceptionContext(e) }, event.data));
			}
		}

		return true; // continue processing event
	}

	/**
	 * Connected: the request is serialized, sent, entered in requests under its message id and
	 * given a REQUEST_RETRY timer. Otherwise the event goes back through appendFetchEvent into
	 * fetch_queue and a connection is started.
	 */
	private boolean processFetchEvent(FetchEvent event)
	{
		synchronized (state_mutex)
		{
			if (done_timer != null)
			{
				done_timer.stop();
				done_timer = null;
			}

			if (cms_connection == CertMgrConn.CONNECTED)
			{
				try
				{
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(bos);
					Vector msg = constructRequestMessage(event);
					oos.writeObject(msg);
					server_endpoint.send(bos.toByteArray());

					// Element 1 of every request built by constructRequestMessage is the message
					// id, which the reply echoes at element 0.
					Integer msg_id_obj = (Integer)msg.elementAt(1);
					requests.put(msg_id_obj, event);
					event.timer = new Timer(getQueue(), TimerDelay.REQUEST_RETRY, msg_id_obj);
				}
				catch (Exception e)
				{
					// On a send failure the event is not registered in requests and gets no retry
					// timer.
					recordEvent(new SslUnableToContactCms(new AContext[] { new ExceptionContext(e) }, new String[] { "A REQUEST message could not be sent" }));
				}
			}
			else
			{
				appendFetchEvent(event);
			}
		}

		return true; // continue processing event
	}

	/**
	 * The timer kind is told by the type of user_ref: an Integer is a request id, a TcpClientSap
	 * is the reconnect timer, and an IEndpoint is the done timer.
	 */
	private boolean processTimerEvent(Timer.Event event)
	{
		// processing request timer
		if (event.user_ref instanceof Integer)
		{
			synchronized (state_mutex)
			{
				FetchEvent f_event = requests.get(event.user_ref);
				if (f_event != null)
				{
					if (!f_event.is_retry)
					{
						recordEvent(new SslRequestToCmsTimedOut(new String[] { f_event.alias }));
						f_event.is_retry = true;
					}

					// The retry is sent with a fresh message id; e.g. request 7 times out after
					// 15000 ms, is removed and goes out again as, say, 12, and a late reply tagged
					// 7 then finds nothing in requests and is ignored.
					requests.remove(event.user_ref);
					this.getQueue().append(f_event); // retry
				}
			}

			return true; // continue processing event
		}

		// processing out_conn_timer
		if (event.user_ref instanceof TcpClientSap)
		{
			synchronized (state_mutex)
			{
				((TcpClientSap)event.user_ref).getEndpoint(cms_host, cms_port).connect(); // retry
			}

			return true; // continue processing event
		}

		// processing done_timer
		if (event.user_ref instanceof IEndpoint)
		{
			synchronized (state_mutex)
			{
				// only send done message if we do not have any outstanding
				// requests
				if (requests.isEmpty())
				{
					try
					{
						// Closing the server sap sets NO_CONNECTION, so the next fetch reopens the
						// link from scratch.
						IEndpoint ep = (IEndpoint)event.user_ref;
						sendDoneMessage(ep);
						closeServerSap();
						
						// start again from the first trusted port on the next connection
						if(trusted_ports_list!=null){
							trusted_ports_iterator = trusted_ports_list.iterator();
						}
							
					}
					catch (Exception e)
					{
						recordEvent(new SslUnableToContactCms(new AContext[] {
								new ExceptionContext(e), new EndpointContext((IEndpoint)event.user_ref) }, new String[] { "The handshake DONE message could not be sent" }));
					}
				}
			}
		}

		return false; // stop processing event
	}

	/**
	 * Callers handle the IOException: dispose records it and the done timer reports it as a failed
	 * DONE handshake.
	 */
	private void sendDoneMessage(IEndpoint ep)
			throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		Vector msg = constructDoneMessage();
		oos.writeObject(msg);
		ep.send(bos.toByteArray());
	}
	
	/**
	 * Only the first row of pki_certmgr_config is used; when the table is empty or the query
	 * fails, cms_host and cms_port keep their previous values.
	 */
	private void retrieveRemoteAddress()
	{
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.createStatement();
			rs = stmt.executeQuery("select host,service_port from pki_certmgr_config");
			if (rs.next())
			{
				cms_host = rs.getString(1);
				cms_port = rs.getInt(2);
			}
			JdbcManager.commit(cn, stmt, rs);
		}
		catch (SQLException e)
		{
			recordEvent(new SslUnableToContactCms(new AContext[] { new ExceptionContext(e) }, new String[] {
					"Unable to retrieve Certificate Manager's host and port from database." }));
		}
		finally
		{
			try
			{
				JdbcManager.cleanup(cn, stmt, rs);
			}
			catch (SQLException e)
			{
				recordEvent(new SslUnableToContactCms(new AContext[] { new ExceptionContext(e) }, new String[] {
						"Unable to retrieve Certificate Manager's host and port from database." }));
			}			
		}
	}

	/**
	 * Uses the port range of each pki_trusted_addresses row whose address resolves to the same IP
	 * as the loopback lookup; a later matching row replaces an earlier one. If the local lookup
	 * fails, local_host_ip stays null, no row matches, and trusted_ports_list stays null.
	 */
	private void retrieveTrustedPortRange(SecurityManager.ConnectionManager
			conn_mgr)
	{
		String local_host_ip = null;
		try
		{
			local_host_ip = Inet.getIp("127.0.0.1");
		}
		catch (UnknownHostException uhe1)
		{
			recordEvent(new SslUnableToContactCms(new AContext[] { new ExceptionContext(uhe1) }, new String[] {
					"Could not resolve the local hostname to an IP address." }));
		}

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try
		{
			if (conn_mgr == null)
			{
				cn = JdbcManager.getDefaultConnection();
			}
			else
			{
				cn = conn_mgr.getConnection();
			}
			stmt = cn.createStatement();
			rs = stmt.executeQuery("select address,port_range from pki_trusted_addresses");
			while (rs.next())
			{
				String address = rs.getString(1);

				try
				{
					/*
					 * Many DNS setups will resolve an IP to one DNS name where the
					 * inverse will provide a different DNS name. To avoid this
					 * problem, we convert the configured host to its IP and compare
					 * that against the local host's IP.
					 */
					String address_ip = Inet.getIp(address);

					if (address_ip.equals(local_host_ip))
					{
						trusted_ports_list = validateAndStoreTrustedPorts(rs.getString(2));
						// Set the trusted_ports_iterator
						if (trusted_ports_list != null)
						{
							trusted_ports_iterator = trusted_ports_list.iterator();
						}
					}
				}
				catch (UnknownHostException uhe2)
				{
					recordEvent(new SslUnableToContactCms(new AContext[] { new
							ExceptionContext(uhe2) }, new String[] {
							"Could not resolve the following " +
							"configured trusted host: \n" + address }));
				}
			}
			JdbcManager.commit(cn, stmt, rs);
		}
		catch (SQLException e)
		{
			recordEvent(new SslUnableToContactCms(new AContext[] { new ExceptionContext(e) }, new String[] {
					"Unable to retrieve trusted port range from database." }));
		}
		finally
		{
			try
			{
				JdbcManager.cleanup(cn, stmt, rs);
			}
			catch (SQLException e)
			{
				recordEvent(new SslUnableToContactCms(new AContext[] { new ExceptionContext(e) }, new String[] {
						"Unable to retrieve trusted port range from database." }));
			}
		}
	}

	/**
	 * Expands the range text into ports in first-seen order without repeats; for
	 * "5000-5002;5001;5010" the result is [5000, 5001, 5002, 5010]. A null string gives null, a
	 * reversed range such as "5002-5000" adds nothing, and a non-numeric part throws
	 * NumberFormatException, which the SQLException handler in retrieveTrustedPortRange does not
	 * catch.
	 */
	protected List<Integer> validateAndStoreTrustedPorts(String complete_port_range)
	{
		List<Integer> trusted_port_range = null;
		if (complete_port_range != null)
		{
			trusted_port_range = new ArrayList<Integer>();
			String[] port_range = Pack.split(complete_port_range,
					PORT_RANGE_DELIMITER);
	
			for (int i = 0; i < port_range.length; i++)
			{
				String[] from_port_to_port = Pack.split(port_range[i],
						START_PORT_END_PORT_DELIMITER);
				if (from_port_to_port.length == 1)
				{ // only one port
					Integer port = new Integer(from_port_to_port[0]);
					// ensuring that there are no repeats in ports
					if (!trusted_port_range.contains(port))
					{
						trusted_port_range.add(port);
					}
				}
				else
				{
					int from_port = Integer.parseInt(from_port_to_port[0]);
					int to_port = Integer.parseInt(from_port_to_port[1]);
					for (int j = from_port; j <= to_port; j++)
					{
						Integer port_in_range = new Integer(j);
						// ensuring that there are no repeats in ports
						if (!trusted_port_range.contains(port_in_range))
						{
							trusted_port_range.add(port_in_range);
						}
	
					}
				}
			}
		}
		return trusted_port_range;
	}

	/**
	 * Acts only from NO_CONNECTION and moves to CONNECTING. With trusted ports, the iterator is
	 * rewound when exhausted, so each new attempt continues from the next unused port or starts
	 * again at the first.
	 */
	private void ensureConnectedToCMS()
	{
		if (cms_connection == CertMgrConn.NO_CONNECTION)
		{
			// check if there is a range of trusted ports.
			if (trusted_ports_list != null)
			{
				// let the client specify which local port it want to bind to
				// and it starts with the first port in the list of trusted
				// ports
				if (!trusted_ports_iterator.hasNext())
				{
					trusted_ports_iterator = trusted_ports_list.iterator();
				}
				client.getEndpoint(null, trusted_ports_iterator.next().intValue(),
						cms_host, cms_port).connect();
			}
			else
			{
				client.getEndpoint(cms_host, cms_port).connect();
			}
			cms_connection = CertMgrConn.CONNECTING;
		}
	}

	private void recordEvent(AEventRecord event_record)
	{
		EventRecorder.recordEvent(event_record);
	}

	/**
	 * ADDRESS layout: tag, message id, local host, local port; local_host and local_port must
	 * already be set from the connected endpoint.
	 */
	protected Vector constructInitialMessage()
	{
		Vector msg = new Vector(4);
		msg.addElement(new Byte((byte)1)); // process tag
		msg.addElement(new Integer(message_id++)); // msg id
		msg.addElement(local_host);
		msg.addElement(new Integer(local_port));

		return msg;
	}

	/**
	 * Events are told apart by class first, because the two chain events carry item_type
	 * UNDEFINED.
	 */
	protected Vector constructRequestMessage(FetchEvent event)
	{
		if (event instanceof ValidateCertChainEvent)
		{
			byte[] chain_bytes = null;
			if (((ValidateCertChainEvent)event).chain_string != null)
			{
				chain_bytes = ((ValidateCertChainEvent)event).chain_string.getBytes();
			}
			return constructValidateCertificateChainRequestMessage(chain_bytes);
		}
		else if (event instanceof BuildCertChainEvent)
		{
			String alias = null;
			if (((BuildCertChainEvent)event).alias != null)
			{
				alias = ((BuildCertChainEvent)event).alias.toString();
			}
			return constructBuildCertificateChainRequestMessage(alias);
		}
		else if (event.item_type == FetchEvent.KEY_AND_CERT)
		{
			return constructKeyAndCertRequestMessage(event);	
		}
		else if (event.item_type == FetchEvent.CERT)
		{
			return constructCertRequestMessage(event);
		}
		else if (event.item_type == FetchEvent.KEY)
		{
			return constructKeyRequestMessage(event);
		} else if (event.item_type == FetchEvent.KEY_BY_ALIAS)
		{
			return constructKeyByAliasRequestMessage(event);
		}

		return null;
	}
	
	/**
	 * Request layout shared by the key and certificate requests: tag, message id, request type,
	 * alias or key number, response_required flag.
	 */
	protected Vector constructCertRequestMessage(FetchEvent event)
	{
		Vector msg = new Vector(5);
		msg.addElement(new Byte((byte)2)); // process tag
		msg.addElement(new Integer(message_id++)); // msg id
		msg.addElement(new Byte((byte)2)); // CERT
		msg.addElement(event.alias);
		msg.addElement(event.response_required);

		return msg;
	}
	
	protected Vector constructKeyAndCertRequestMessage(FetchEvent event)
	{
		Vector msg = new Vector(5);
		msg.addElement(new Byte((byte)2)); // process tag
		msg.addElement(new Integer(message_id++)); // msg id
		msg.addElement(new Byte((byte)1)); // KEY_AND_CERT
		msg.addElement(event.alias);
		msg.addElement(event.response_required);

		return msg;
	}
	
	protected Vector constructKeyRequestMessage(FetchEvent event)
	{
		Vector msg = new Vector(5);
		msg.addElement(new Byte((byte)2)); // process tag
		msg.addElement(new Integer(message_id++)); // msg id
		msg.addElement(new Byte((byte)3)); // KEY
		// Converts the decimal key number stored by fetchKey(int) back into an Integer for the
		// message.
		msg.addElement(Integer.valueOf(event.alias));
		msg.addElement(event.response_required);

		return msg;
	}
	
	/**
	 * Chain requests have no response_required element, so their Vector has four elements.
	 */
	protected Vector constructValidateCertificateChainRequestMessage(byte[] certificate_chain)
	{
		Vector msg = new Vector(4);
		msg.addElement(new Byte((byte)2)); // process tag
		msg.addElement(new Integer(message_id++)); // msg id
		msg.addElement(new Byte((byte)5)); // VALIDATE_CERTIFICATE_CHAIN
		msg.addElement(certificate_chain);

		return msg;
	}

	protected Vector constructBuildCertificateChainRequestMessage(String alias)
	{
		Vector msg = new Vector(4);
		msg.addElement(new Byte((byte)2)); // process tag
		msg.addElement(new Integer(message_id++)); // msg id
		msg.addElement(new Byte((byte)6)); // BUILD_CERTIFICATE_CHAIN
		msg.addElement(alias);

		return msg;
	}
	
	protected Vector constructKeyByAliasRequestMessage(FetchEvent event)
	{
		Vector msg = new Vector(5);
		msg.addElement(new Byte((byte)2)); // process tag
		msg.addElement(new Integer(message_id++)); // msg id
		msg.addElement(new Byte((byte)4)); // KEY_BY_ALIAS
		msg.addElement(event.alias);
		msg.addElement(event.response_required);

		return msg;
	}

	/**
	 * DONE carries only tag, message id and type; no reply is awaited for it.
	 */
	Vector constructDoneMessage()
	{
		Vector msg = new Vector(3);
		msg.addElement(new Byte((byte)2)); // process tag
		msg.addElement(new Integer(message_id++)); // msg id
		msg.addElement(new Byte((byte)100)); // done
		
		return msg;
	}

	/**
	 * Reports the exchange using the local address and the recorded timestamps; the end time is
	 * given only when exchange_complete is true. A missing first_contact is set to now so the
	 * report always has a start, and both timestamps are cleared afterwards.
	 */
	protected void logExchange(boolean exchange_complete)
	{
		SSLManager.Session session = SSLManager.getSapSSLSession(server);
		byte[] master_secret = null;

		if (session != null)
		{
			session.getMasterSecret();
		}

		if (first_contact == null)
		{
			first_contact = new DateTime();
		}

		try
		{
			ExchangeLog.reportExchange(
					"SSLPKIProcessor",
					master_secret,
					local_host + "," + local_port,
					null,
					first_contact,
					start_exchange,
					(exchange_complete ? new DateTime() : null)
			);
		}
		catch (Throwable e)
		{
			// Any Throwable from the report is recorded, so logging problems never interrupt the
			// disconnect or close path that called this.
			recordEvent(new SslFailedToLogExchange(new AContext[] {
					new SapContext(server),
					new ExceptionContext(e)
			}));
		}

		first_contact = null;
		start_exchange = null;
	}
}
