/*
 * Drives a TCP client/server test run by opening up to max_nr_connections client connections to
 * remote_host:remote_port_nr, tracking each endpoint in one of three lists and reporting every
 * connect, disconnect and data event to a shared ClientServerMonitor. Work arrives as events on
 * the client sap's queue, and ClientServerProcessor hands each one to the do* and process* methods
 * here. A DoConnectEvent creates and connects one endpoint and, while attempts plus connected
 * endpoints stay below the limit, enqueues the next DoConnectEvent. Client endpoints move from
 * client_connection_attempts to client_connected_endpoints on connect and leave the lists on
 * disconnect. A positive reconnect timeout then schedules a fresh DoConnectEvent through a Timer.
 */
package belvidor.realtime.reserved.tools.tcptestsuite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.IServerEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.ServerSap;
import belvidor.realtime.sdk.ipc.TcpRawClientSap;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;

public class AClientServerDriver
{
	protected ClientServerMonitor monitor;
	protected Sap client_sap;
	protected Sap server_sap;
	/**
	 * Any reconnect timeout of zero or less, this value included, turns off the reconnects
	 * scheduled after a disconnect.
	 */
	public final static int DISABLED_TIMEOUT = -1; 

	/**
	 * Client endpoints whose connect() has been called but whose connect or disconnect event has
	 * not yet arrived; processClientConnectEvent moves them to client_connected_endpoints.
	 */
	protected List<IClientEndpoint> client_connection_attempts = Collections.synchronizedList(new ArrayList<IClientEndpoint>());
	protected List<IClientEndpoint> client_connected_endpoints = Collections.synchronizedList(new ArrayList<IClientEndpoint>());
	protected List<IServerEndpoint> server_connected_endpoints = Collections.synchronizedList(new ArrayList<IServerEndpoint>());
	protected String remote_host;
	protected int remote_port_nr;
	protected int max_nr_connections = 1;
	/**
	 * Delay handed to the Timer that schedules a reconnect; it stays DISABLED_TIMEOUT unless the
	 * six-argument constructor sets it.
	 */
	protected int reconnect_timeout = DISABLED_TIMEOUT;
	protected boolean terminated = false;
	/**
	 * Lock for terminate(), so that setting the terminated flag and notifying the monitor happen
	 * under one lock.
	 */
	private Object terminate_mutex = new Object();
	
	public static final long TERMINATE_GRACE = 30 * 1000;
	public static final int MAX_DATA_SIZE = 1024 * 1024;
	public static final int DEFAULT_SIZE = 1024;
	public static Random r = new Random();

	/**
	 * Leaves client_sap, server_sap and monitor null, so they must be set before any method that
	 * reaches them is called.
	 */
	public AClientServerDriver()
	{
	}
	
    public AClientServerDriver(Sap client_sap, Sap server_sap, String remote_host, int remote_port_nr, int max_nr_connections, int reconnect_timeout)
    {
    	this.client_sap = client_sap;
    	this.server_sap = server_sap;
        monitor = new ClientServerMonitor();
        this.remote_host = remote_host;
        this.remote_port_nr = remote_port_nr;
        this.max_nr_connections = max_nr_connections;
        this.reconnect_timeout = reconnect_timeout;
        client_connection_attempts = Collections.synchronizedList(new ArrayList<IClientEndpoint>());
        client_connected_endpoints = Collections.synchronizedList(new ArrayList<IClientEndpoint>()); 
        server_connected_endpoints = Collections.synchronizedList(new ArrayList<IServerEndpoint>()); 
    }

    public AClientServerDriver(Sap client_sap, Sap server_sap, String remote_host, int remote_port_nr, int max_nr_connections)
    {
    	// Without a reconnect timeout, disconnected clients are not reconnected.
    	this(client_sap, server_sap, remote_host, remote_port_nr, max_nr_connections, DISABLED_TIMEOUT);
    }

	public void doConnect(ClientServerProcessor.DoConnectEvent do_connect)
	{
		// A synchronized list locks on itself, so holding it here blocks other threads' adds and
		// removes on client_connection_attempts until the endpoint is registered, connected and
		// the count is checked.
		synchronized(client_connection_attempts)
		{
			IClientEndpoint endpoint = createClientEndpoint();
			// A null endpoint queues no follow-up DoConnectEvent, so the connect chain stops until
			// something else enqueues one.
			if (endpoint != null)
			{
				TestLog.logln(2, Thread.currentThread().getName() + "\t[" + endpoint.getId() + "]" + "\t" + " Attempting Connect.");
				// The endpoint is listed and counted before connect() so that a connect or
				// disconnect event raised for it is matched against this list rather than counted
				// as invalid.
				client_connection_attempts.add(endpoint);
				monitor.connectionAttempt(endpoint);
				endpoint.connect();
				
				// Each DoConnectEvent opens one endpoint and queues the next while attempts plus
				// connected stay below the limit: with max_nr_connections = 3 the first three
				// events leave 1, 2 and 3 endpoints in flight, and only the first two enqueue a
				// successor.
				checkNrOfConnections();
			}
		}
	}
    
    private Queue getEventQ()
    {
        return client_sap.getEventQ();
    }
 
    /**
     * Called to check current number of connected and connecting endpoints and resumbit connection 
     */
    @SuppressWarnings("boxing")
	protected void checkNrOfConnections()
    {
        // If below limit of max_nr_connections then add a DoConnectEvent to 
        // the queue.
        //
        if(max_nr_connections > client_connection_attempts.size() + client_connected_endpoints.size())
            enqueue(new ClientServerProcessor.DoConnectEvent());
    }
    
    
    /**
     * Called to create a new ClientEndpoint. The client should override
     * this method when necessary.
     */
    @SuppressWarnings("boxing")
	protected IClientEndpoint createClientEndpoint()
    {
    	// The cast throws ClassCastException unless client_sap is a TcpRawClientSap, so a driver
    	// with another client sap type has to override this method.
    	return ((TcpRawClientSap)client_sap).getEndpoint(remote_host, remote_port_nr);
    }
    
    public void enqueue(Object event)
    {
    	// Events enqueued by the driver all go to client_sap's queue, the same one getQueue
    	// returns.
    	this.getEventQ().append(event);
    }
    

    public void doDisconnect(ClientServerProcessor.DoDisconnectEvent do_disconnect)
    {
        // Any endpoint that is not an IClientEndpoint is handled as a server endpoint.
        IEndpoint endpoint = do_disconnect.endpoint;
        
        TestLog.logln(2, Thread.currentThread().getName() + "\t[" + endpoint.getId() + "]" + "\t" + " Disconnecting.");
        
        if(endpoint instanceof IClientEndpoint)
        {
                        
            // Which list the endpoint is removed from decides the outcome: a still-connecting
            // endpoint counts as a cancelled connect, a connected one as a local disconnect, and
            // one in neither list as an invalid disconnect without being closed.
            if(client_connection_attempts.remove(endpoint))
            {
                monitor.cancelledConnect(endpoint);
                endpoint.close();
            }
            else if(client_connected_endpoints.remove(endpoint))
            {
                monitor.disconnecting(endpoint);
                endpoint.close();                
            }
            else
            {
                monitor.invalidDisconnect(endpoint);
            }
            
            // Schedule a reconnect if enabled.
            //
            int reconnect_time = getReconnectTimeout();
            // The reconnect is scheduled whichever client branch ran, the invalid-disconnect one
            // included; server endpoints never schedule one.
            if(reconnect_time > 0)
                startTimer(reconnect_time, new ClientServerProcessor.DoConnectEvent());            
        }
        else
        {
            if(server_connected_endpoints.remove(endpoint))
            {
                monitor.disconnecting(endpoint);
                endpoint.close();         
            }
            else
            {
                monitor.invalidDisconnect(endpoint);
            }            
        }        
    }
    
    public Timer startTimer(long time, Object event)
    {
        // The Timer is given the driver's event queue and the event to deliver; a Timer.Event
        // arriving on the queue is unwrapped by processTimerEvent.
        return new Timer(this.getEventQ(), time, event);
    }

	/**
	 * Both disconnect paths read the delay through this method, so an override changes reconnect
	 * timing everywhere; any result of zero or less disables reconnects.
	 */
	protected int getReconnectTimeout() 
	{
		return reconnect_timeout;
	}
    
    
    public  void processConnectEvent(Sap.ConnectEvent connect_event)
    {
        TestLog.logln(2, Thread.currentThread().getName() + "\t[" + connect_event.endpoint.getId() + "]" + "\t" + " Connected.");
        // Any sap that is not a ServerSap is routed to the client-side handler.
        if(connect_event.sap instanceof ServerSap)
            processServerConnectEvent(connect_event);       
        else
            processClientConnectEvent(connect_event);
    }
    
    public void processDataEvent(Sap.DataEvent data_event)
    {
        if(data_event.sap instanceof ServerSap)
            processServerDataEvent(data_event);
        else
            processClientDataEvent(data_event);
    }
    
    /**
     * Synchronized on the driver, so it excludes getEndpoint, returnEndpoint and isConnected, but
     * not the connect and data handlers.
     */
    public synchronized void processDisconnectEvent(Sap.DisconnectEvent disconnect_event)
    {
        TestLog.logln(2, Thread.currentThread().getName() + "\t[" + disconnect_event.endpoint.getId() + "]" + "\t" + " Disconnected.");
        if(disconnect_event.sap instanceof ServerSap)
            processServerDisconnectEvent(disconnect_event);
        else
            processClientDisconnectEvent(disconnect_event);
    }
    
    /**
     * Sleeps until at least i milliseconds of wall-clock time have passed, ignoring interrupts.
     * Each pass sleeps the full i, so with i = 5000 an interrupt after 2000 ms leads to another
     * 5000 ms sleep, about 7000 ms in all; an i of zero or less returns at once.
     */
    public void sleepfor(int i)
    {
    	long start = System.currentTimeMillis();
    	long now = System.currentTimeMillis();
    	while(now-start < i)
		    try 
		    {
		    	Thread.sleep(i);
		    } 
		    catch (InterruptedException e) 
		    {
		    } 
		    finally 
		    {
		    	now = System.currentTimeMillis();
		    }
    }
    
    /**
     * Borrows the oldest connected client endpoint by removing it from the list; while it is out,
     * checkNrOfConnections does not count it and a disconnect event for it counts as invalid and
     * triggers no reconnect.
     */
    protected synchronized IClientEndpoint getEndpoint()
    {
        if(client_connected_endpoints.size() > 0) 
            return client_connected_endpoints.remove(0);
        else
            return null;
    }
    
    /**
     * Puts a borrowed endpoint back; null or an endpoint already in the list returns false and
     * changes nothing.
     */
    protected synchronized boolean returnEndpoint(IClientEndpoint endpoint)
    {
        if(endpoint == null)
            return false;
        
        if(client_connected_endpoints.contains(endpoint))
            return false;
        
        client_connected_endpoints.add(endpoint);
        return true;
    }
    
    /**
     * Empty hook for subclasses.
     */
    protected void processResponse(Sap.DataEvent data) {}

    
    /**
     * Only records the message's byte count as sent in the monitor.
     */
    protected void processSendMessageEvent(ClientServerProcessor.SendMessageEvent send_event)
    {
        monitor.dataSent(send_event);        
    }
    
    protected synchronized boolean isConnected()
    {
        // True if either side holds a connected endpoint; borrowed client endpoints are not
        // counted.
        return client_connected_endpoints.size() > 0 || server_connected_endpoints.size() > 0;
    }
    
    public ClientServerMonitor getMonitor()
    {
        return monitor;
    }
    
    public Queue getQueue()
    {
        return this.client_sap.getEventQ();
    }
    
    /**
     * The monitor is told under the same lock that sets terminated.
     */
    public void terminate()
    {
        synchronized(terminate_mutex)
        {
            terminated = true;
            monitor.setTerminated();
        }
    }

    public boolean validate()
    {
        return monitor.validate();
    }
    

    public String report()
    {
        return monitor.report();
    }
    
    public void processClientConnectEvent(Sap.ConnectEvent connect_event)
    {
            
        IClientEndpoint client_endpoint = (IClientEndpoint)connect_event.endpoint;       
                
        // A connect for an endpoint not in client_connection_attempts, whether already connected
        // or unknown, is counted as invalid and leaves the lists unchanged.
        if(client_connection_attempts.remove(client_endpoint))
        {
            monitor.connected(client_endpoint);
            // If it is in connection attempts than it is local, so
            //
        	client_connected_endpoints.add(client_endpoint);

        }
        else if(client_connected_endpoints.contains(client_endpoint))
        {
            monitor.invalidConnect(client_endpoint);
        }
        else
        {
            monitor.invalidConnect(client_endpoint);
        }        
       
    }
    
    public void processServerConnectEvent(Sap.ConnectEvent connect_event)
    {
        
        IServerEndpoint server_endpoint = (IServerEndpoint)connect_event.endpoint;

        // The server side has no attempt list, so the first connect event for an endpoint
        // registers it and any repeat counts as invalid.
        if(server_connected_endpoints.contains(server_endpoint))
        {
            monitor.invalidConnect(server_endpoint);
        }
        else
        {
        	server_connected_endpoints.add(server_endpoint);
            monitor.connected(server_endpoint);
        }      
    }
    
    public void processClientDataEvent(Sap.DataEvent data_event)
    {
        monitor.dataReceived(data_event);
    }
    
    public void processServerDataEvent(Sap.DataEvent data_event)
    {
        monitor.dataReceived(data_event);
    }
    
    public void processClientDisconnectEvent(Sap.DisconnectEvent disconnect_event)
    {        
        IClientEndpoint client_endpoint = (IClientEndpoint)disconnect_event.endpoint;
        // If the endpoint is neither connecting nor connected, count an invalid disconnect
        if(client_connection_attempts.remove(client_endpoint))
        {
            // A disconnect before the connect event counts as a failed connect; one after it
            // counts as a remote disconnect.
            monitor.connectFailed(client_endpoint);
        }
        else if(client_connected_endpoints.remove(client_endpoint))
        {
            monitor.disconnected(client_endpoint);            
        }
        else
        {
            monitor.invalidDisconnect(client_endpoint);
            // Returning here means an unknown endpoint never triggers a reconnect, unlike in
            // doDisconnect.
            return;
        }
                
        // Reconnect if necessary.
        //
        int reconnect_time = getReconnectTimeout(); 
        if(reconnect_time > 0) // If applicable reconnect endpoint.
            startTimer(reconnect_time, new ClientServerProcessor.DoConnectEvent());
    }
    
    public void processServerDisconnectEvent(Sap.DisconnectEvent disconnect_event)
    {
        IServerEndpoint server_endpoint = (IServerEndpoint)disconnect_event.endpoint;
        // Server disconnects never trigger a reconnect.
        if(server_connected_endpoints.remove(server_endpoint))
            monitor.disconnected(server_endpoint);
        else
            monitor.invalidDisconnect(server_endpoint);
    }
    
    public void processTimerEvent(Timer.Event timer_event)
    {
        // Don't process directly. This gives the illusion that the event 
        // arrived and not a timer event.
        //
        enqueue(timer_event.user_ref);
    }
	

}
