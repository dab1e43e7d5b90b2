package belvidor.realtime.sdk.crypto;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.CryptoMessageFromHsm;
import belvidor.realtime.sdk.eventrecorder.events.CryptoMessageToHsm;
import belvidor.realtime.sdk.ipc.EndpointFilterHeaderStreamBelvidor;
import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.SSLManager;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpRawClientSap;
import belvidor.realtime.sdk.ipc.XFailedToRegisterSap;
import belvidor.realtime.sdk.ipc.XSSLNotSupported;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.util.BidirectionalHashtable;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * <p>
 * The ConnectionPool class manages all connections between the crypto 
 * layer and the HSM service. It maintains a set of persistent connections 
 * to be reused on demand, over either a raw or an SSL-secured client SAP.
 * <p> 
 * Whenever the last logical connection is closed, a new connection is 
 * established immediately if the closed connection had been successfully 
 * connected. Otherwise the ConnectionPool does not try to reconnect 
 * immediately, but instead waits RECONNECT_WAIT_PERIOD before the next 
 * attempt. While that wait is in progress, requests fail straight away 
 * instead of making new connection attempts.
 * 
 */
class ConnectionPool extends Processor
	implements TimedHashtable.IUser, ICryptoConnection
{	
	/**
	 * Free connections that stay unused for 24 hours (86,400,000 ms) expire through the timed
	 * hashtable.
	 */
	private static final long CONNECTION_EXPIRY_TIME = 24 * 3600 * 1000;
	/**
	 * A failed connect is retried only after 30,000 ms, so an unreachable HSM is not hammered with
	 * attempts.
	 */
	private static final long RECONNECT_WAIT_PERIOD = 30 * 1000;
	
	private TcpRawClientSap sap;
	private BidirectionalHashtable connection_endpoint_pairs;
	private Object connections_mutex;
	private TimedHashtable free_connections;
	private IConnectionStack free_connections_stack;
	private Hashtable connected_endpoints;
	private boolean closed;
	private String address;
	private int port;
	private Timer reconnect_timer = null;

	
	ConnectionPool(String address, Integer port, Integer secure_port)
		throws SQLException, XSSLNotSupported, XFailedToRegisterSap
	{
		super(new Queue(), false);

		this.address = address;
		this.port = port.intValue();
		
		closed = false;
		connected_endpoints = new Hashtable();
		free_connections = new TimedHashtable(CONNECTION_EXPIRY_TIME);
		free_connections_stack = new ConnectionList();
		connection_endpoint_pairs = new BidirectionalHashtable();
		connections_mutex = new Object();
		
		// Registering makes expiries of free_connections call processElementTimeout.
		free_connections.register(this);

		//build and initialize the sap
		Class[] c = new Class[1]; 
		c[0] = EndpointFilterHeaderStreamBelvidor.class;
		
		// The raw SAP is made first; it is replaced only when an SSL config exists for this client
		// name.
		sap = new TcpRawClientSap("HSM service connection SAP", getQueue(), null, c);

		//augment it with SSL if possible
		if (secure_port != null)
		{
			String sap_name = SystemProperties.getCryptoSecureClientName();
			if (sap_name == null) 
				sap_name = App.getName();
			
			if (sap_name != null)
			{
				//load the SSLConfig			
				SSLManager.SSLConfig ssl_cfgs = SSLManager.loadSSLConfiguration();
				SSLManager.Config ssl_sap_cfg = null;
				if (ssl_cfgs != null)
					ssl_sap_cfg = ssl_cfgs.getSapSSLConfig(
						"_HSM_CLIENT_" + sap_name);
				
				//if config was found, create an appropriate SAP
				if (ssl_sap_cfg != null)
				{
					// The secure port replaces the plain one only when an SSL config was found, so
					// getPort() reports the port actually used.
					this.port = secure_port.intValue();
					sap = new TcpRawClientSap("HSM service secure connection SAP", getQueue(), null, c);
					SSLManager.register(sap, ssl_sap_cfg);
				}				
			}
		}
		
		sap.start();
		// One free connection is opened at start-up; it joins the pool when its connect event
		// arrives.
		establishFreeConnection();
	}

	/**
	 *  Gets the string address of the HSM service. 
	 * @return the string address of the HSM service.
	 */
	public String getAddress()
	{
		return address;
	}
	
	/**
	 *  Gets the port of the HSM service. 
	 * @return the port of the HSM service.
	 */
	public int getPort()
	{
		return port;
	}
	
	/**
	 * Tests if the connection pool has been closed.
	 *
	 * @return true if the connection pool has been closed, false otherwise. 
	 */
	public boolean isClosed()
	{
		return closed;
	}

	/**
	 * handles data that is received, connection established events,
	 * disconnect events and timer events
	 * 
	 * by delegating the event to the appropriate handler defined in this 
	 * class (i.e. processDataEvent, processConnectEvent, processDisconnectEvent,
	 * processTimerEvent). 
	 * 
	 * @return false if the event is of an unknown type, true otherwise.
	 */
	protected boolean processEvent(Object event)
	{
		if (event instanceof Sap.DataEvent)
			processDataEvent((Sap.DataEvent) event);
		else if (event instanceof Sap.ConnectEvent)
			processConnectEvent((Sap.ConnectEvent) event);
		else if (event instanceof Sap.DisconnectEvent)
			processDisconnectEvent((Sap.DisconnectEvent) event);
		else if (event instanceof Timer.Event)
			processTimerEvent((Timer.Event) event);
		else
			return false;

		return true;
	}

	/**
	 * Handles the expiry of a free connection: it is closed, unless it is 
	 * the last free connection, in which case it is returned to the pool.
	 */
	public void processElementTimeout(TimedHashtable.Element element)
	{
		CryptoConnection connection = (CryptoConnection) element.value;
		synchronized (connections_mutex)
		{	
			// The stack is cleared of this connection first so that the emptiness test counts only
			// the other free connections.
			free_connections_stack.remove(connection);
			if (!free_connections_stack.isEmpty())
			{
				//there are other connections so close this one.
				closeConnection(connection);
			}
			else
			{
				//this is the last free connection, so keep it in the pool
				returnConnection(connection); 
			}
		}
	}

	/**
	 * Sends the request and receives a response
	 * 
	 * @param req_msg the request message
	 * @param timeout the time in milliseconds to wait for a response
	 * @return response message.
	 * @throws XCryptoCommsFailure if it was not possible to receive a
	 * response (in time) to an attempt to send a request to the HSM server.
	 */
	public byte[] sendAndReceive(byte[] req_msg, long timeout)
		throws XCryptoCommsFailure
	{
		if (isClosed())
			throw new XCryptoCommsFailure("the connection pool is closed");
		
		//gets the connections	
		CryptoConnection connection = getConnection();
		byte[] rsp_msg = null;

		try
		{
			//waits until it is safe to assume that the connection was (re-)established 
			connection.waitForConnection();
			traceRequest(req_msg, connection.getEndpoint().getRemoteAddress());
			rsp_msg = connection.sendAndReceive(req_msg, timeout);
		}
		finally
		{
			//close the connection if no response was received
			if (rsp_msg == null)
				closeConnection(connection);
		}

		//return the connection to the pool so that another transaction can use it
		returnConnection(connection);

		return rsp_msg;
	}

	/**
	 * Gets an existing connection if there are free connection, or returns
	 * a new logical connection that still needs to connect.
	 * 
	 * @return a connection from the pool.
	 * @throws XCryptoCommsFailure if there are no free connections and a 
	 * reconnect wait period is in progress.
	 */
	private CryptoConnection getConnection() throws XCryptoCommsFailure
	{
		CryptoConnection connection = null;
		
		//critical region
		synchronized (connections_mutex)
		{
			if (free_connections_stack.isEmpty())
			{
				// An active reconnect timer means the last attempt failed, so requests fail at
				// once instead of opening more connections.
				if (reconnect_timer != null)
				{
					//don't make a new connection attempt while waiting to reconnect
					throw new XCryptoCommsFailure(
						"No connections to the HSM service are currently available.");
				}
				else
				{
					//make a new connection attempt
					connection = createConnection(false);
				}
			}
			else
			{
				//use a connection that can be reused, and also remove its expiry timer
				connection = free_connections_stack.pop();
				// Removing it from the timed table stops the connection from expiring while it is
				// in use.
				free_connections.remove(connection);
			}
		}
		
		return connection;
	}

	/**
	 * Returns the connection to the pool as a re-usable connection.
	 * 
	 * @param connection the connection to return.
	 */
	private void returnConnection(CryptoConnection connection)
	{
		//critial region
		synchronized (connections_mutex)
		{
			//returns a connection to the pool
			free_connections_stack.push(connection);
			// The connection is a key in both structures, and getConnection and closeConnection
			// keep them in step.
			free_connections.put(connection, connection);
		}
	}

	/**
	 * Closes an existing connection and removes it from the
	 *  connections list.
	 * 
	 * @param connection the connection to close.
	 */
	private void closeConnection(CryptoConnection connection)
	{
		boolean connection_was_connected = false;
		
		//critical region
		synchronized (connections_mutex)
		{
			//closes the connection and removes it from the pool
			connection.close();
			connection_endpoint_pairs.removeKey(connection);
			free_connections_stack.remove(connection);
			free_connections.remove(connection);
			
			/*
			if the connection pool is still available, this was the last
			connection, and no reconnect wait is in progress, then either
			reconnect right away (if the closed connection had been 
			connected) or wait before the next reconnection attempt.
			*/
			if (connection_endpoint_pairs.isEmpty() && !isClosed() && reconnect_timer == null)
			{
				// Only a connection that had been connected triggers an immediate reconnect;
				// otherwise the wait timer prevents a tight retry loop.
				connection_was_connected = connection.wasConnected();
				if (connection_was_connected) 
					establishFreeConnection();
				else
					reconnect_timer = new Timer(getQueue(), RECONNECT_WAIT_PERIOD, null);
			}
		}
	}


	/**
	 * Closes the Free Connection and removes it from the
	 * connections list.
	 * 
	 * @param connection the connection to close.
	 */
	private void closeFreeConnection(CryptoConnection connection)
	{
		//Critical Region
		synchronized (connections_mutex)
		{
			free_connections_stack.remove(connection);
			free_connections.remove(connection);
			closeConnection(connection);
		}	
	}

	/**
	 * Tests the number of free connections in the pool.
	 * 
	 * @return the number of free connections in the pool.
	 */
	int nrFreeConnections()
	{
		int size;

		synchronized (connections_mutex)
		{
			size = free_connections_stack.getSize();
		}

		return size;
	}

	/**
	 * closes the ConnectionPool, its SAP, connections, 
	 * TimedHashtable and Processor queue. 
	 */
	public void close()
	{
		synchronized (connections_mutex)
		{		
			if (isClosed())
				return;
			
			closed = true;
			// Closing the queue before the connections and the SAP stops disconnect events from
			// starting reconnects during shutdown.
			super.close();
			//closed before closing connections and sap
			//in order to stop processing any events on the BP
			getQueue().close();
			//close all the remaining connections
			Enumeration w = connection_endpoint_pairs.keys();
			while (w.hasMoreElements())
			{
				CryptoConnection cc = (CryptoConnection) w.nextElement();
				// closeConnection reads isClosed(), which is already true, so no reconnect is
				// started here.
				closeFreeConnection(cc);
			}
			sap.close();
			free_connections.deregister(this);
		}
	}


	private CryptoConnection createConnection(boolean is_free_connection)
	{
		IClientEndpoint endpoint = sap.getEndpoint(address, port);
		CryptoConnection connection = new CryptoConnection(this, endpoint, is_free_connection);
		// The pairing is recorded before connect() so that the connect event can find its logical
		// connection.
		connection_endpoint_pairs.put(connection, endpoint);
		connection.connect();
		return connection;
	}

	private void establishFreeConnection()
	{
		synchronized (connections_mutex)
		{
			createConnection(true);
		}
	}

	
	private void traceRequest(byte [] msg, String address)
	{
		if (CryptoManager.getStaticConfiguration().getTrace().isTracing())
		{
			String hsm_type = "unknown";
			
			try
			{
				hsm_type = CryptoManager.getStaticConfiguration().getDefaultHsmType().toString();
			}
			catch (XCrypto crypt_ex)
			{
				//do nothing
			}

      		try
      		{
      			ACryptoFactory factory = CryptoManager.getStaticConfiguration().getCryptoFactory();
      			IHsmMessage trace_msg = factory.getHsmMsgFactory().newDetailedRequest(msg);
      			
      			byte [] binary_data = msg;
      			if (trace_msg instanceof StreamMessage)
      			{
      				binary_data = ((StreamMessage) trace_msg).getBinaryData();
      			}
      			
      			AEventRecord event_record = new CryptoMessageToHsm(
      				new Object[] {hsm_type, address, trace_msg},
      				binary_data);
      			CryptoManager.getStaticConfiguration().getTrace().traceEvent(event_record);
      		}
      		catch (Exception e)
      		{
      	         EventRecorder.recordEvent(e);	
      		}
		}
	}
		
	private void traceResponse(byte [] msg, String address) 
	{
		if (CryptoManager.getStaticConfiguration().getTrace().isTracing())
		{
			String hsm_type = "unknown";
			
			try
			{
				hsm_type = CryptoManager.getStaticConfiguration().getDefaultHsmType().toString();
			}
			catch (XCrypto crypt_ex)
			{
				//do nothing
			}
			
      		try
      		{
      			ACryptoFactory factory = CryptoManager.getStaticConfiguration().getCryptoFactory();
      			IHsmMessage trace_msg = factory.getHsmMsgFactory().newDetailedResponse(msg);
      			
      			byte [] binary_data = msg;
      			if (trace_msg instanceof StreamMessage)
      			{
      				binary_data = ((StreamMessage) trace_msg).getBinaryData();
      			}
      			
      			AEventRecord event_record = new CryptoMessageFromHsm(
      				new Object[] {hsm_type, address, trace_msg},
      				binary_data);
      			CryptoManager.getStaticConfiguration().getTrace().traceEvent(event_record);
      		}
      		catch (Exception e)
      		{
      	         EventRecorder.recordEvent(e);
      		}
		}
	}
	
	
	//this event handler handles incoming data events from the server
	private void processDataEvent(Sap.DataEvent event)
	{
		String endpoint_address = event.endpoint.getRemoteAddress();
		//copy the data contained in the event for tracing
		byte[] event_data = new byte[event.data.length];
		System.arraycopy(event.data, 0, event_data, 0, event.data.length);
		
		try
		{
	    	synchronized (connections_mutex)
			{
				if (isClosed())
				{
					return;
				}
				CryptoConnection connection = (CryptoConnection) 
					connection_endpoint_pairs.getKey(event.endpoint);

				if (connection == null)
				{
					//received data on an endpoint that is not associated
					//with a connection in the pool
					return;
				}
				
				connection.notifyResponseReceived(event.data);
			
			}
		}
		finally
		{
			//the response is always traced
			traceResponse(event_data, endpoint_address);
		}
	}

	//this event handler handles incoming connect events from the server
	private void processConnectEvent(Sap.ConnectEvent event)
	{
		synchronized (connections_mutex)
		{
			if (isClosed())
			{
				return;
			}
			
			// A successful connect ends any reconnect wait, so requests can open new connections
			// again.
			if (reconnect_timer != null)
			{
				reconnect_timer.stop();
				reconnect_timer = null;
			}
			
			CryptoConnection connection = (CryptoConnection) 
				connection_endpoint_pairs.getKey(event.endpoint);

			if (connection == null)
			{
				throw new XSoftwareFailure("The logical connection associated " +
					"with the endpoint could not be found.");
			}

			connection.notifyConnectionEstablished();
			// Only the connection opened by establishFreeConnection is pushed here; connections
			// made on demand are already held by their request.
			if (connection.wasFreeConnection())
			{
				//a new connection that was established
				//should be available to be reused
				returnConnection(connection);
			}
		}
	}

	private void processDisconnectEvent(Sap.DisconnectEvent event)
	{
		synchronized (connections_mutex)
		{
			if (isClosed())
			{
				return;
			}
			
			CryptoConnection connection = (CryptoConnection) 
				connection_endpoint_pairs.getKey(event.endpoint);

			if (connection == null)
			{
				throw new XSoftwareFailure("The logical connection associated " +
					"with the endpoint could not be found.");
			}

			closeConnection(connection);
		}	
	}

	private void processTimerEvent(Timer.Event event)
	{
		if (isClosed())
		{
			return;
		}

		if (event.checkTimerCanceled())
		{
			return;
		}

		// A null user_ref marks the reconnect timer created in closeConnection.
		if (event.user_ref == null)
		{
			reconnect_timer = null;
			establishFreeConnection();
		}		
	}
}
