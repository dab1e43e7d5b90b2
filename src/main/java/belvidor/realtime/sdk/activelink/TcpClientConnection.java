package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkMessageFromActiveActivePartner;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkOutgoingConnected;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkOutgoingConnectionRecovery;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkOutgoingDisconnectedComms;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkOutgoingDisconnectedStartup;
import belvidor.realtime.sdk.ipc.EndpointFilterHeaderStreamBelvidor;
import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.SSLManager;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpRawClientSap;
import belvidor.realtime.sdk.ipc.XFailedToRegisterSap;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;

/** 
 * tcp client process
 */
public class TcpClientConnection extends AClientConnection
{	
	//------------------------------------------------
	//			private attributess
	//------------------------------------------------
	private String ip_address;
	private String owner;
	private int port;
	private int connect_retry_interval;
	private long connection_recovery_check_interval;	
	private int connection_recovery_disconnected_threshold;
	private ConnectionRecovery connection_recovery = null;
	private int connection_recovery_disconnected_count; 
	private TcpRawClientSap sap;
	private IClientEndpoint endpoint;
	boolean is_connected = false;
	private ConnectRetry connect_retry;
	private PersistentQueue saf_queue;
    private StateMessageQueue state_queue;
    private boolean local_redirect = false;
    private boolean queues_stopped = false;			
    
	//-----------------------------------------------------
	//		  constructor
	//-----------------------------------------------------
	/**	
	 * Constructor
	 * 
	 * @param owner connection id
	 * @param queue generic queue, executing parent template methods
	 * @param parser message parser 
	 * @param perfmon_instance an <code>IActiveLinkPerfMonInstance</code> instance
	 * @param configuration a <code>ClientConnectionConfiguration</code>
	 * @throws Exception thrown in case of any configuration problem
	 */
    public TcpClientConnection(String owner, Queue queue, ALinkMessageParser parser,
    			IActiveLinkPerfMonInstance perfmon_instance, ActiveLinkConfigManager.ClientConnectionConfiguration configuration) throws Exception
    {
        super(owner, queue, parser, perfmon_instance, configuration);
        this.owner = owner;
        init((ActiveLinkConfigManager.TcpClientConnectionConfiguration) configuration);
		// Run after init so the queues exist; this may start the store-and-forward queue even
		// before any connection.
		syncLocalRedirect();
    }
    
	//-----------------------------------------------------
	//		 other methods  
	//-----------------------------------------------------
    /** <p>
     * Returns true if this Connection is currently connect to the "real" server. In other words, returns true if this 
     * application currently has an established "connection" with the server that performs the "actual" activity this 
     * Link contacts.
     * </p>
     * 
     * @return true if this Connection is currently connect to the "real" server.
     */
    public synchronized boolean isConnected() 
	{
    	return is_connected; 
    }
    
	/**
     * @return the enabled/disabled status of the StoreAndForward thread and the StateMessage thread
     */
    public String isQueuesStopped()
    {
    	// Reads saf_queue and state_queue without locking, so it reflects whatever queue instances
    	// are current.
    	return "" + "Store and Forward Queue: " + (saf_queue.isStopped() ? "OFF" : "ON") + "\n" +
    		   "State Queue: " + (state_queue.isStopped() ? "OFF" : "ON");
    }
    
    /**
     * Starts the StoreAndForward thread and the StateMessage thread
     * @throws Exception in case of any distribution error
     */
    public synchronized void startQueues() throws Exception 
    {
    	// Clearing the flag before syncLocalRedirect lets it start the store-and-forward queue;
    	// the state queue is only started while connected.
    	queues_stopped = false;
    	syncLocalRedirect();
		if (is_connected)
		{
			saf_queue.start();
			state_queue.start();
		}		
    }
    
    /**
     * Stops the StoreAndForward thread and the StateMessage thread
     */
    public synchronized void stopQueues()
    {
    	// The flag keeps later connect and redirect handling from restarting the queues until
    	// startQueues is called.
    	queues_stopped = true;
    	saf_queue.stop();
		state_queue.stop();
    }

    /**
     * @return the current status of the Store-and-Forward Queue and the State Queue
     * @throws Exception in case of any distribution error
     */
    public String getQueuesStatus() throws Exception
    {
    	return  "Store and Forward Queue: " + saf_queue.getStatus() + "\n" +
    			"State Queue: " + state_queue.getStatus();
    }
    
    /**
     * Resubmits a message currently on the Store-and-Forward queue
     * @param msg_nr the message number in the Store-and-Forward queue
     * @return true if the message is resubmitted for delivery, false otherwise
     * @throws Exception in case of any distribution error
     */
    public boolean resubmitMessage(long msg_nr) throws Exception
	{
		return saf_queue.resubmitMessage(msg_nr);
	}

    /**
     * Aborts a message on the Store-and-Forward queue.
     * @param msg_nr the message number of the message to be aborted	
     * @return the event which aborts this message
     * @throws Exception in case of any distribution error
     */
    public ActiveLinkEvent abortMessage(long msg_nr) throws Exception
	{
		return saf_queue.abortMessage(msg_nr);
	}
    
    /**
	 * Moves the queued message referenced by the "msg_nr" parameter to the specified state.
     * 
     * @param msg_nr the message number of the queued message which is to be moved
     * @param entity_id the entity_id of the queued message
	 * @param new_state the new state to move the message to
	 * @throws Exception in case of any distribution error
	 */
	public void moveToNewState(long msg_nr, String entity_id, int new_state) throws Exception
	{
		saf_queue.moveToNewState(msg_nr, entity_id, new_state);
	}
	
    /**
     * Closes this connection and cleans up its resources.
     */
    public void close()
    {
        try
        {
            super.close();
        }
        finally
        {
        	try
        	{
	        	if (connection_recovery != null)
					connection_recovery.stopTimer();        	
				// SSL registrations keyed on the sap are removed before it closes; join waits for
				// its thread, and an interrupt there is only recorded.
				SSLManager.removeSSLContextContainer(sap);
				SSLManager.removeSSLConfig(sap);
    			sap.close();
    			sap.join();    			
        	}
        	catch (InterruptedException e)
        	{
        		EventRecorder.recordEvent(e);
        	}
        	finally
        	{
        		try
        		{
					// Nested finally blocks make both queues close even if closing the sap or the
					// other queue throws.
					if (saf_queue != null)
						saf_queue.close();
        		}
        		finally
        		{
					if (state_queue != null)
						state_queue.close();        			
        		}
        	}       	
        }
    }
    
	/** 
     * Re-synchronise (refresh) the current configuration of this Connection with the specified new configuration.
	 */
	public void resync(ActiveLinkConfigManager.ClientConnectionConfiguration new_config) throws Exception
	{
		super.resync(new_config);
		
		// Only a changed configuration rebuilds sap and queues and reopens; otherwise the new
		// object is just stored.
		if (!getConfiguration().equals(new_config))
		{
			closeSap();
	    	closeQueues();
			init((ActiveLinkConfigManager.TcpClientConnectionConfiguration) new_config);
	    	open();
		}
		else
			setConfiguration(new_config);
		
		// Queue settings and redirect are resynced in both cases, then the perfmon sizes are
		// refreshed from the possibly new queues.
		resyncQueues(new_config);
		syncLocalRedirect();
		perfmon_instance.updateOutgoingSafQueueSize(saf_queue.size());
		perfmon_instance.updateOutgoingStateQueueSize(state_queue.size());		
	}
    
	/**
	 * @param new_config current configuration
	 * @throws Exception in case of any configuration problem
	 */
	private void resyncQueues(ActiveLinkConfigManager.ClientConnectionConfiguration new_config) throws Exception
	{
		saf_queue.resync(new_config.getSafQueueConfiguration());
		state_queue.resync(new_config.getStateQueueConfiguration());
	}
	
	/** 
	 * @throws Exception in case of any configuration problem 
	 */
	private synchronized void syncLocalRedirect() throws Exception
	{
		// While disconnected and not stopped, the store-and-forward queue runs only in local
		// redirect mode; connected, it always runs unredirected unless stopped.
		if (!is_connected && !queues_stopped)
		{
			if (shouldLocalRedirect())
			{
	    		saf_queue.setLocalRedirect(true);
				saf_queue.start();
			}
			else
				saf_queue.setLocalRedirect(false);
		}
		else
		{
			saf_queue.setLocalRedirect(false);
			if (!queues_stopped)	// we will only do this if you haven't explicitly stopped them
				saf_queue.start();
		}
	}
	
	/** 
	 * call-back
	 */
	protected void safMessageCompleted(ActiveActiveMessage response) throws Exception
	{
		// State update completions go to the state queue, all others to the store-and-forward
		// queue, matching where storeAndForward put them.
		if (response.isStateUpdateMessage())
		{
			state_queue.completeSafMessage(response);
			perfmon_instance.updateOutgoingStateQueueSize(state_queue.size());
		}
		else
		{
			saf_queue.completeSafMessage(response);
			perfmon_instance.updateOutgoingSafQueueSize(saf_queue.size());
		}
	}
	
	/** 
	 * subclass specialization of parent template method 
	 */
    public ActiveLinkEvent processEvent(Object event) throws Exception
	{
    	if (event instanceof Sap.DataEvent)
    	{
    		Sap.DataEvent sap_event = (Sap.DataEvent) event;
    		// Events from a sap other than the current one, such as one replaced on resync, are
    		// ignored by returning null.
    		if (sap_event.sap == sap)
    		{
            	ActiveActiveMessage message = super.getParser().newMsg(sap_event.data);
            	// A message with field 2 set is logged as a partner message; a non-response one is
            	// described as a store-and-forward acknowledgment.
            	if (message.isFieldSet(2))
            	{
            		String message_description = message.getMessageDesc();
    	    		if (!message.isResponseMessage())
    	    			message_description = "Store-and-forward acknowledgment";
                	ActiveLinkMessageFromActiveActivePartner event_record = new ActiveLinkMessageFromActiveActivePartner(new AContext[]{new 
                			ActiveLinkContext(getOwner()), new ApplicationContext(App.getName()), new MessageContext(message.getMsgType())}, 
                			new Object[]{message, message_description});
                	event_record.setData(message.getBinaryEventData());
                	EventRecorder.recordEvent(event_record);
					// When no store-and-forward response is required the queued entry is completed
					// right away.
					if (!message.isSafResponseRequired())
						safMessageCompleted(message);
                	return ActiveLinkEvent.IMPLEMENTATION_EVENT;
            	}    
            	else
            		return processResponse(message, sap_event.data);
    		}
    		else
    			return null;
    	}
    	else if (event instanceof Sap.ErrorEvent)
    	{
    		Sap.ErrorEvent sap_event = (Sap.ErrorEvent) event;
    		if (sap_event.sap == sap)
    		{
    			// An error drops all connections; the resulting disconnect event drives the state
    			// change and retry.
    			sap.disconnectAll();
		    	AEventRecord event_record = new ActiveLinkOutgoingDisconnectedComms(new AContext[]{new ActiveLinkContext(getConfiguration().getApplicationName()), new ApplicationContext(App.getName())});
		    	if (sap_event.exception != null)
		    		event_record.addContext(new ExceptionContext(sap_event.exception));
		        EventRecorder.recordEvent(event_record);
    			return ActiveLinkEvent.IMPLEMENTATION_EVENT;
    		}
    		else
    			return null;
    	}
    	else if (event instanceof Sap.ConnectEvent)
    	{
    		Sap.ConnectEvent sap_event = (Sap.ConnectEvent) event;
    		if (sap_event.sap == sap)
    		{
    			synchronized (this)
    	    	{
    				// Connection succeeded, so a pending retry timer must not reconnect again.
    				if (connect_retry != null)
    					connect_retry.stopTimer();
    	    			    			
    				if (!is_connected)
    				{
    					// The connected event is recorded only on the transition from
    					// disconnected.
    					EventRecorder.recordEvent(new ActiveLinkOutgoingConnected(new AContext[]{new ActiveLinkContext(getConfiguration().getApplicationName()), new ApplicationContext(App.getName())}));
    				}
    				is_connected = true;
    				connection_recovery_disconnected_count = 0;
    	    	    // Once connected, messages go to the partner, so local redirect is turned off
    	    	    // before the queues start.
    	    	    saf_queue.setLocalRedirect(false);	    	    
				    if (!queues_stopped)	// we will only do this if you haven't explicitly stopped them
				    {
				    	saf_queue.start();
				    	state_queue.start();
				    }
    	    	}
    			return new ActiveLinkEvent.ActiveLinkConnected(event, false, getOwner());
    		}
    		else
    			return null;
    	}
    	else if (event instanceof Sap.DisconnectEvent)
    	{
    		boolean was_connected = false;    		
    		Sap.DisconnectEvent sap_event = (Sap.DisconnectEvent) event;
    		if (sap_event.sap == sap)
    		{
    			synchronized (this)
    			{
					if (connect_retry != null)
						connect_retry.stopTimer();
					
					if (is_connected)
    				{
						was_connected = true;
						AEventRecord event_record = new ActiveLinkOutgoingDisconnectedComms(new AContext[]{new ActiveLinkContext(getConfiguration().getApplicationName()), new ApplicationContext(App.getName())});
						if (sap_event.exception != null)
				    		event_record.addContext(new ExceptionContext(sap_event.exception));
						EventRecorder.recordEvent(event_record);
    				}
					is_connected = false;
    				endpoint = null;
    				// Each disconnect schedules one new retry timer, which calls connect after
    				// connect_retry_interval.
    				connect_retry = new ConnectRetry();
    				// Without local redirect, store-and-forward stops until reconnect; the state
    				// queue always stops while disconnected.
    				if (shouldLocalRedirect())
    				{
    					saf_queue.setLocalRedirect(true);	// force it to true
    					saf_queue.start();
    				}
    				else
    				{
    					saf_queue.setLocalRedirect(false);
    					saf_queue.stop();
    				}
    				state_queue.stop();
    			}
				// Only a real transition from connected produces a disconnected event; a failed
				// attempt yields null.
				if (was_connected)
					return new ActiveLinkEvent.ActiveLinkDisconnected(event, false, getOwner());
				else
					return null;
    		}
    		else    
    			return null;
    	}    	
    	else if (event instanceof ActiveLinkEvent.StoreAndForwardStart)
    	{
    		ActiveLinkEvent.StoreAndForwardStart saf_start_event = (ActiveLinkEvent.StoreAndForwardStart) event;
    		saf_start_event.start();
    		return ActiveLinkEvent.IMPLEMENTATION_EVENT;
    	}    
    	else
    		return super.processEvent(event);
	}

	/** 
	 * subclass specialization of parent template method 
	 */
	protected void send(ActiveActiveMessage msg) throws Exception
	{
		// Until connected (no endpoint, or one whose connect is still under way) the message is
		// dropped without error here.
		if (is_connected && endpoint != null)
			endpoint.send(msg.toMsg());
	}
	
	/** 
	 * subclass specialization of parent template method 
	 */
	public void storeAndForward(ActiveActiveMessage msg) throws Exception
	{
		if (msg.isStateUpdateMessage())
		{
			state_queue.storeAndForward(msg);
			perfmon_instance.updateOutgoingStateQueueSize(state_queue.size());
		}
		else
		{
			saf_queue.storeAndForward(msg);
			perfmon_instance.updateOutgoingSafQueueSize(saf_queue.size());
		}
	}

	/** 
	 * subclass specialization of parent template method 
	 */
	public void open() 
	{
		super.open();
        try
        {
        	perfmon_instance.updateOutgoingSafQueueSize(saf_queue.size());
        	perfmon_instance.updateOutgoingStateQueueSize(state_queue.size());        	
        }
        catch (Exception e)
        {
        	// If queue sizes cannot be read, perfmon shows zero rather than failing open.
        	perfmon_instance.updateOutgoingSafQueueSize(0);
        	perfmon_instance.updateOutgoingStateQueueSize(0);        	
        }
		// The recovery timer exists only when the disconnect threshold is above zero.
		if (isConnectionRecoveryEnabled())
			connection_recovery = new ConnectionRecovery();
		EventRecorder.recordEvent(new ActiveLinkOutgoingDisconnectedStartup(new AContext[]{new ActiveLinkContext(getConfiguration().getApplicationName()), new ApplicationContext(App.getName())}));
		sap.start();
		connect();
	}

	/**
	 * return the endpoint name of this object
	 */
	public String toString()
	{
		return ip_address + ":" + port;
	}
	
	//--------------------------------------------------------------
	//			protected methods (only accessible via parent/child classes)
	//--------------------------------------------------------------
    /** 
     * subclass specialization of parent template method 
     */
    protected synchronized void reconnect()
    {
    	// Dropping the connection triggers a disconnect event and therefore the normal retry path.
    	if (is_connected)
    		sap.disconnectAll();
    }	
	
	//------------------------------------------------
	//			private methods
	//------------------------------------------------
	/**
	 * @param configuration a <code>TcpClientConnectionConfiguration</code>
	 * @throws Exception in case of any configuration problem
	 */
	private void init(ActiveLinkConfigManager.TcpClientConnectionConfiguration configuration) throws Exception
	{
		initSap(configuration);
		// The system property is taken in seconds and converted to milliseconds, e.g. 5 gives
		// 5000.
		connect_retry_interval = SystemProperties.getActiveLinkClientSapConnectRetryInterval() * 1000;
		connection_recovery_check_interval = SystemProperties.getActiveLinkClientSapRecoveryInterval();
		connection_recovery_disconnected_threshold = SystemProperties.getActiveLinkClientSapRecoveryDisconnectThreshold();		
		// New queue instances are built on every init, so callers must close the previous ones
		// first.
		saf_queue = new PersistentQueue(this, configuration.getSafQueueConfiguration());
		state_queue = new StateMessageQueue(this, configuration.getStateQueueConfiguration());
		local_redirect = configuration.isAlwaysLocalRedirect();
		setConfiguration(configuration);
	}
		
	/** 
	 * @return whether message should be stored locally 
	 */
	protected boolean shouldLocalRedirect()
	{
		return local_redirect;
	}
	
	/** 
	 * @param local_redirect true for storing locally, false otherwise
	 */
	public void setLocalRedirect(boolean local_redirect) throws Exception
	{
		// Only a change in the flag triggers a resync.
		if (this.local_redirect != local_redirect)
		{
			this.local_redirect = local_redirect;
			syncLocalRedirect();			// this may start the store-and-forward queue
		}
	}	
	
	/**
	 * (re)creates the endpoint for the configured address and connects it
	 */
	private synchronized void connect()
	{
		// Any previous endpoint is closed first so only one outgoing connection attempt exists per
		// sap.
		if (endpoint != null)
		{
			endpoint.close();
			endpoint = null;
		}
		endpoint = sap.getEndpoint(ip_address, port);
		endpoint.connect();
	}

	/**
	 * @param new_config a <code>TcpClientConnectionConfiguration</code>
	 * @throws Exception in case of any configuration problem
	 */
	public synchronized void reEstablishConnection(ActiveLinkConfigManager.TcpClientConnectionConfiguration new_config) throws Exception
	{
		// The sap is replaced but the queues are kept, unlike resync with a changed configuration.
		closeSap();
		initSap(new_config);
		open();		
		resyncQueues(new_config);
		syncLocalRedirect();
		perfmon_instance.updateOutgoingSafQueueSize(saf_queue.size());
		perfmon_instance.updateOutgoingStateQueueSize(state_queue.size());		
	}
	
	/**
	 * close the queues
	 */
	private void closeQueues()
	{
		saf_queue.close();
		state_queue.close();		
	}
	
	/**
	 * close the IPC process
	 */
	private void closeSap()
	{
		if (connection_recovery != null)
			connection_recovery.stopTimer();          		
		SSLManager.removeSSLContextContainer(sap);
		SSLManager.removeSSLConfig(sap);
    	sap.disconnectAll();
    	sap.close();
    	// The field is null after this until initSap runs, so the sap must not be used in between.
    	sap = null;
	}
	
	/**
	 * initialize the IPC process
	 * 
	 * @param configuration configuration
	 * @throws XActiveLinkTcpClientPortNrRequired could be thrown
	 * @throws XFailedToRegisterSap could be thrown
	 */
	private void initSap(ActiveLinkConfigManager.TcpClientConnectionConfiguration configuration) throws XActiveLinkTcpClientPortNrRequired, XFailedToRegisterSap
	{		
		ip_address = configuration.getCommsParameterAsString(0, null);
		// Comms parameter 0 is the address and 1 the port; a missing or non-positive port is
		// rejected.
		port = configuration.getCommsParameterAsInt(1, -1);
		if (port <= 0)
			throw new XActiveLinkTcpClientPortNrRequired(
	    			new ActiveLinkContext(getConfiguration().getApplicationName()),
	                new ApplicationContext(App.getName()));
		// The sap's events are posted to this connection's queue, where processEvent matches them
		// by sap identity.
		sap = new TcpRawClientSap("ActiveLink Client Sap - " + owner, getQueue(), null, 
				new Class[] {EndpointFilterHeaderStreamBelvidor.class, ActiveLinkEndpointFilterEchoServer.class});
		if (configuration.getSapSSLConfig() != null)
			SSLManager.register(sap, configuration.getSapSSLConfig());
		// A new sap starts with a zero disconnected count for recovery.
		connection_recovery_disconnected_count = 0;
	}
	    	
	protected boolean isConnectionRecoveryEnabled()
	{
		return (connection_recovery_disconnected_threshold > 0);
	}
	
	//------------------------------------------------
	//			inner class
	//------------------------------------------------
	/** 
	 * tries to reconnect after the connect retry interval 
	 */
	private class ConnectRetry extends ATimerEventHandler
	{
		//------------------------------------------------
		//			methods
		//------------------------------------------------
		/**
		 * Constructor
		 */
		public ConnectRetry()
		{
			super(TcpClientConnection.this.getQueue(), connect_retry_interval);			
		}
		
		/**
		 * @return the owner
		 */
		public AConnection getOwner()
		{
			return TcpClientConnection.this;
		}
		
		/**
		 * implementation of the template method
		 */
		public ActiveLinkEvent onTimeout(Timer.Event event) throws Exception
		{
			connect();
			return ActiveLinkEvent.IMPLEMENTATION_EVENT;
		}
	}
		
	//------------------------------------------------
	//			inner class
	//------------------------------------------------
	/** 
	 * tries to reconnect if the connection has tot be recovered once a threshold is reached 
	 */
	private class ConnectionRecovery extends ATimerEventHandler
	{
		//------------------------------------------------
		//			methods
		//------------------------------------------------
		/**
		 * Constructor
		 */
		public ConnectionRecovery()
		{
			super(TcpClientConnection.this.getQueue(), connection_recovery_check_interval);
		}
	
		/**
		 * @return the owner
		 */
		public AConnection getOwner()
		{
			return TcpClientConnection.this;
		}

		/**
		 * implementation of the template method
		 */
		public ActiveLinkEvent onTimeout(Timer.Event event) throws Exception
		{
			synchronized (TcpClientConnection.this)
			{
				try
				{
					// The field is cleared so the finally block always schedules exactly one fresh
					// check, even when recovery throws.
					connection_recovery = null;					
					if (!isConnected() && isConnectionRecoveryEnabled())
					{
						// One count per check interval while down; recovery runs after more than
						// threshold checks, e.g. threshold 3 means on the fourth.
						connection_recovery_disconnected_count++;
						if (connection_recovery_disconnected_count > connection_recovery_disconnected_threshold)
						{
							if (connect_retry != null)
								connect_retry.stopTimer();
							// Reported duration is threshold times the check interval, e.g. 3
							// checks of 60 gives 180 in the interval's unit.
							long disconnected_duration = connection_recovery_disconnected_threshold * connection_recovery_check_interval;
							EventRecorder.recordEvent(new ActiveLinkOutgoingConnectionRecovery(
									new AContext[]{new ActiveLinkContext(TcpClientConnection.this.getOwner()), new ApplicationContext(App.getName())},
									new Object[]{Long.toString(disconnected_duration)}));							
							// This rebuilds the sap, which creates a new ConnectionRecovery in
							// open, so the finally check avoids a second timer.
							reEstablishConnection((ActiveLinkConfigManager.TcpClientConnectionConfiguration) getConfiguration());
						}
					}
				}
				finally
				{
					if (connection_recovery == null)
						connection_recovery = new ConnectionRecovery();
				}
			}
			return ActiveLinkEvent.IMPLEMENTATION_EVENT;
		}
	}
}
