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
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkIncomingConnected;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkIncomingDisconnectedComms;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkIncomingDisconnectedCommsWrongEndpoint;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkIncomingDisconnectedStartup;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkIncomingTooManyEndpointsConnected;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkMessageFromActiveActivePartner;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkMessageToActiveActivePartner;
import belvidor.realtime.sdk.ipc.EndpointFilterHeaderStreamBelvidor;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.SSLManager;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpRawServerSap;
import belvidor.realtime.sdk.ipc.XFailedToRegisterSap;
import belvidor.realtime.sdk.ipc.XSSLNotSupported;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;

/**
 * A server connection to an Active-Active Partner.
 */
public class TcpServerConnection extends AServerConnection
{
	/**
	 * Create a new server connection.
	 * 
	 * @param p_owner the configurable owner of this connection
	 * @param p_owner_queue - the queue to pass all events on to
	 * @param p_parser - the parser which will parse incoming messages and format outgoing messages
	 * @param p_perf_mon - the performance monitor to update
	 * @param p_config - the configuration to use
	 * @throws Exception - if the connection could not be initialised.
	 */
	public TcpServerConnection (String p_owner, Queue p_owner_queue, ALinkMessageParser p_parser, IActiveLinkPerfMonInstance p_perf_mon, ActiveLinkConfigManager.ServerConnectionConfiguration p_config) throws Exception
	{
		// The base constructor runs before init, so the queue, parser and configuration accessors
		// used by init and createSap are already available.
		super (p_owner, p_owner_queue, p_parser, p_perf_mon, p_config);

		this.owner = p_owner;

		// The cast requires a TCP server configuration; any other subclass of
		// ServerConnectionConfiguration fails here with ClassCastException.
		this.init ((ActiveLinkConfigManager.TcpServerConnectionConfiguration) p_config);
	}

	/**
	 * Closes this connection, including the underlying server SAP.
	 */
	@Override
	public void close ()
	{
		// The SAP is torn down in finally so it is released even if the base close throws.
		try
		{
			super.close();
		}
		finally
		{
			if(this.sap != null)
			{
				// SSL registrations are removed before the SAP closes, so no registration outlives
				// the SAP it was keyed on.
				SSLManager.removeSSLContextContainer(this.sap);
				SSLManager.removeSSLConfig(this.sap);
				this.sap.close();
				
				try
				{
					// Waits for the SAP thread to finish; an interrupt is only recorded, so close
					// returns with the thread possibly still running.
					this.sap.join();
				}
				catch (InterruptedException e)
				{
					EventRecorder.recordEvent(e);
				}
			}
		}
	}

	/**
	 * Returns true if there is a connection to the ActiveLink partner.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isConnected()
	{
		// Connected means an accepted endpoint is held; the SAP merely listening does not count.
		return ( this.endpoint != null);
	}

	/**
	 * Processes asynchronous events initiated by this connection's SAP.
	 * 
	 * @param p_event - the event to process
	 * @return ActiveLinkEvent ActiveLink SDK event or null if n/a
	 * @throws Exception if there was an underlying exception handling this event
	 */
	@Override
	public ActiveLinkEvent processEvent	(Object p_event) throws Exception
	{
		if (p_event instanceof Sap.DataEvent)
		{
			Sap.DataEvent sap_event = (Sap.DataEvent) p_event;

			// Events from a SAP other than this one fall through and yield null.
			if (sap_event.sap == this.sap)
			{
				ActiveActiveMessage message = super.getParser().newMsg(sap_event.data);

				// Field 2 being set marks store-and-forward traffic; without it the message is
				// handled as an online request.
				if (message.isFieldSet(2))
				{
					//	Message is a Store-and-forward message.
					if (this.shouldTraceMessage(message))
					{
						ActiveLinkMessageFromActiveActivePartner event_record = new ActiveLinkMessageFromActiveActivePartner (new AContext[] 
				        {
								new ActiveLinkContext(this.getOwner()),
								new ApplicationContext(App.getName()),
								new MessageContext(message.getMsgType())
				        }, new Object[]{message, message.getMessageDesc()});
						event_record.setData(message.getBinaryEventData());
						EventRecorder.recordEvent(event_record);
					}
					if (message.isResponseMessage())
					{
						// Responses to our own store-and-forward requests are handed up as-is,
						// with no acknowledgement sent back.
						return new ActiveLinkEvent.StoreAndForwardResponse (message, sap_event.data, this.getOwner());
					}
					else
					{
						return this.processStoreAndForwardRequest (message, sap_event.data, new AckProcessor(message));
					}
				}
				else
				{
					return this.processOnlineRequest(message, sap_event.data, new ResponseDeliverer (message));
				}
			}
		}
		else
			if (p_event instanceof Sap.ConnectEvent)
			{
				Sap.ConnectEvent sap_event = (Sap.ConnectEvent) p_event;
	
				if (sap_event.sap == this.sap)
				{
					// Default result when a second connection replaces the first: no new Connected
					// event is raised, since the link was already up.
					ActiveLinkEvent active_link_connected_event = ActiveLinkEvent.IMPLEMENTATION_EVENT;
	
					synchronized(this)
					{
						if (this.endpoint == null)
						{
							EventRecorder.recordEvent(new ActiveLinkIncomingConnected(new AContext[] 
			                {
									new ActiveLinkContext(this.getConfiguration().getApplicationName()),
									new ApplicationContext(App.getName())
			                }));
	
							active_link_connected_event = new ActiveLinkEvent.ActiveLinkConnected(p_event, true, this.getOwner());
						}
						else
						{
							// Only one partner endpoint is kept; an extra connection closes the
							// old one and the newest always wins.
							this.endpoint.close();
							this.endpoint = null;
	
							EventRecorder.recordEvent(new ActiveLinkIncomingTooManyEndpointsConnected(new AContext[] 
			                {
									new ActiveLinkContext(this.getConfiguration().getApplicationName()),
									new ApplicationContext(App.getName())
			                }));
						}
	
						this.endpoint	= sap_event.endpoint;
	
					}
	
					return active_link_connected_event;
				}
			}
			else
				if (p_event instanceof Sap.DisconnectEvent)
				{
					Sap.DisconnectEvent sap_event = (Sap.DisconnectEvent) p_event;
	
					if (sap_event.sap == this.sap)
					{
						ActiveLinkEvent active_link_disconnected_event = ActiveLinkEvent.IMPLEMENTATION_EVENT;
	
						synchronized (this)
						{
							if (this.endpoint != null)
							{
								// A disconnect for an endpoint already replaced is recorded but
								// leaves the current endpoint in place.
								if (sap_event.endpoint == this.endpoint)
								{
									if (sap_event.exception != null)
									{
										EventRecorder.recordEvent(new ActiveLinkIncomingDisconnectedComms(new AContext[] 
	                    {
												new ActiveLinkContext(this.getConfiguration().getApplicationName()),
												new ApplicationContext(App.getName()),
												new ExceptionContext (sap_event.exception)
	                    }));
									}
	
									this.endpoint = null;
	
									active_link_disconnected_event = new ActiveLinkEvent.ActiveLinkDisconnected(p_event, true, this.getOwner());
								}
								else
								{
									EventRecorder.recordEvent(new ActiveLinkIncomingDisconnectedCommsWrongEndpoint(new AContext[] 
					        {
											new ActiveLinkContext(this.getConfiguration().getApplicationName()),
											new ApplicationContext(App.getName())
					        }));
								}
							}
						}
	
						return active_link_disconnected_event;
					}
				}
				else
					if (p_event instanceof Sap.ErrorEvent)
					{
						Sap.ErrorEvent sap_event = (Sap.ErrorEvent) p_event;
	
						if (sap_event.sap == this.sap)
						{
							if (sap_event.exception != null)
							{
								EventRecorder.recordEvent(sap_event.exception);
							}
		
							synchronized (this)
							{
								// Any pending retry timer is stopped first so only one retry is
								// ever scheduled.
								if (this.error_retry != null)
								{
									this.error_retry.stopTimer();
								}
								this.error_retry = new ErrorRetry();
		
								if (this.endpoint != null)
								{
									AEventRecord	event_record = new ActiveLinkIncomingDisconnectedComms(new AContext[] 
				                {
											new ActiveLinkContext(this.getConfiguration().getApplicationName()),
											new ApplicationContext(App.getName())
				                });
									if (sap_event.exception != null)
									{
										event_record.addContext (new ExceptionContext (sap_event.exception));
									}
									EventRecorder.recordEvent(event_record);
								}
								this.endpoint	= null;
							}
	
							// The failed SAP is discarded; ErrorRetry rebuilds it only while sap
							// is still null.
							this.sap.close();
							this.sap = null;
	
							return ActiveLinkEvent.IMPLEMENTATION_EVENT;
						}
					}
					else
					{
						//	Allow parent to handle this event.
						return super.processEvent(p_event);
					}
		return null;
	}

	/**
	* Notification to resynchronize the configuration of this connection.
	* 
	* @param p_config the new configuration.
	* @throws Exception if there were any problems with the resync.
	*/
	public void resync (ActiveLinkConfigManager.ServerConnectionConfiguration p_config) throws Exception
	{
		// The base resync runs first; the comparison below still sees the old configuration, since
		// init replaces it afterwards.
		super.resync(p_config);
		
		//	TCP-specific resync.
		if (!this.getConfiguration().equals(p_config))
		{
			//	Config has been changed. Restart with new config.
			if (this.sap != null)
			{
				SSLManager.removeSSLContextContainer(this.sap);
				SSLManager.removeSSLConfig(this.sap);
				// Partner endpoints are dropped before closing so the new SAP starts with no stale
				// connection.
				this.sap.disconnectAll();
				this.sap.close();
				this.sap = null;
			}
			
			// Rebinds to the new address and port and re-registers SSL for the new SAP.
			this.init((ActiveLinkConfigManager.TcpServerConnectionConfiguration) p_config);

			// start Sap thread
			this.open();
		}
	}

	/**
	 * Opens this connection and starts the SAP's thread.
	 */
	@Override
	public void open()
	{
		super.open();
		
		// Records the incoming side as disconnected at startup; a Connected event follows when the
		// partner connects.
		EventRecorder.recordEvent(new ActiveLinkIncomingDisconnectedStartup (new AContext[] 
        {
				new ActiveLinkContext(this.getConfiguration().getApplicationName()),
				new ApplicationContext(App.getName ())
        }));

		// Start comes last so the SAP thread only begins accepting after the startup state is
		// recorded.
		this.sap.start();
	}

	/**
	* Returns the string representation of this ActiveLink Connection.
	* 
	* @return java.lang.String
	*/
	@Override
	public String toString()
	{
		// Address and port as configured, e.g. a port of 7001 gives "<address>:7001"; the address
		// may be null.
		return this.ip_address + ":" + this.port;
	}

	/**
	 * Initialize this connection.
	 * 
	 * @param p_config the configuration to initialise against.
	 * @throws XActiveLinkTcpServerPortNrRequired	if a port number could not be read
	 * @throws XSSLNotSupported						if SSL protocol specified but this type of SAP doesn't support it.
	 * @throws XFailedToRegisterSap					if there was a problem registering SSL config against the SAP.
	 */		
	private void init (ActiveLinkConfigManager.TcpServerConnectionConfiguration p_config) throws XActiveLinkTcpServerPortNrRequired, XSSLNotSupported, XFailedToRegisterSap
	{
		// Get connection info
		this.ip_address = p_config.getCommsParameterAsString(0, null);
		// A missing port defaults to -1 so the check below rejects it along with 0 and negative
		// values.
		this.port       = p_config.getCommsParameterAsInt(1, -1);

		// Zero or negative ports are refused before any SAP is created.
		if (this.port <= 0)
		{
			throw new XActiveLinkTcpServerPortNrRequired
			(
					new ActiveLinkContext(this.getConfiguration().getApplicationName()),
					new ApplicationContext(App.getName())
			);
		}

		// Retry interval is configured in seconds.
		this.error_retry_interval = SystemProperties.getActiveLinkServerSapConnectRetryInterval()*1000;

		// The SAP must exist before SSL is registered against it.
		this.createSap();

		if (p_config.getSapSSLConfig() != null)
		{
			SSLManager.register(this.sap, p_config.getSapSSLConfig());
		}
		// The configuration is stored only after every step above has passed, so a failed init
		// leaves the previous one.
		this.setConfiguration(p_config);
	}	

	/**
	 * Creates this connection's SAP.
	 */
	private void createSap()
	{
		// Events from this SAP go to this connection's queue, where processEvent matches them by
		// SAP identity.
		this.sap = new TcpRawServerSap( "ActiveLink Server Sap - " + this.owner, this.getQueue(), null, false, 100, new Class[] { EndpointFilterHeaderStreamBelvidor.class, ActiveLinkEndpointFilterEchoClient.class }, this.ip_address, this.port);
	}

	/**
	 * ResponseDeliverer.
	 */
	private class ResponseDeliverer extends AServerConnection.AResponseDeliverer
	{
		/** The original incoming request. */
		private final ActiveActiveMessage request;

		/**
		 * Create a new ResponseDeliverer. 
		 * @param p_request the original request.
		 */
		public ResponseDeliverer(ActiveActiveMessage p_request)
		{
			super();

			this.request = p_request;
		}

		/**
		 * Sends a response generated by the user, to the ActiveLink partner. 
		 * @param p_response the response to send.
		 * @throws Exception if there was a problem sending the response
		 */
		@Override
		protected AEventRecord replyImpl (ActiveActiveMessage p_response) throws Exception
		{
			// Field 1 is left as set by the caller; only an unset field gets the request's message
			// type.
			if (!p_response.isFieldSet(1))
			{
				p_response.putMsgType (this.request.getMsgType());
			}
			// Number and fields 7 and 16 are echoed from the request so the partner can match the
			// response.
			p_response.putMessageNr (this.request.getMessageNr());
			p_response.copyFieldFrom(7, this.request);
			p_response.copyFieldFrom(16, this.request);
			
			// Locking the connection keeps the endpoint from being swapped or cleared during the
			// send; with no endpoint the response is dropped without error.
			synchronized (TcpServerConnection.this)
			{
				if (TcpServerConnection.this.endpoint != null)
				{
					TcpServerConnection.this.endpoint.send (p_response.toMsg());
				}
			}

			// The response is traced even if no endpoint was there to send it.
			if (TcpServerConnection.this.shouldTraceMessage(p_response))
			{
				ActiveLinkMessageToActiveActivePartner event_record = new ActiveLinkMessageToActiveActivePartner (new AContext[] 
                {
						new ActiveLinkContext(TcpServerConnection.this.getOwner()),
						new ApplicationContext(App.getName()),
						new MessageContext (p_response.getMsgType())
                }, new Object[]{p_response, p_response.getMessageDesc()});
				event_record.setData(p_response.getBinaryEventData());
				EventRecorder.recordEvent (event_record);
			}
			
			return null;
		}
	}

	/**
	 * AckProcessor.
	 */
	private class AckProcessor extends AServerConnection.AAckProcessor
	{
		/** The original incoming request. */
		private final ActiveActiveMessage request;

		/**
		 * Create a new AckProcessor. 
		 * @param p_request the original request.
		 */
		public AckProcessor(ActiveActiveMessage p_request)
		{
			super();

			this.request	= p_request;
		}

		/**
		 * Acknowledges a store-and-forward message from the ActiveLink partner.
		 * @throws Exception if there was an exception acknowledging the message
		 */
		@Override
		protected AEventRecord acknowledgeImpl () throws Exception
		{
			ActiveActiveMessage response = TcpServerConnection.this.getParser().newMsg();
			response.putMessageNr(this.request.getMessageNr());
			response.putMsgType (this.request.getMsgType());
			response.copyFieldFrom(7, this.request);
			// Field 2 set to "1" marks the reply as a store-and-forward acknowledgement.
			response.putField (2, "1");
			response.setStateUpdateStatus (this.request.isStateUpdateMessage());
			response.copyFieldFrom (15, this.request);
			response.copyFieldFrom(16, this.request);

			// Acknowledgements are always recorded, unlike responses, which are traced only when
			// shouldTraceMessage allows.
			ActiveLinkMessageToActiveActivePartner event_record =new ActiveLinkMessageToActiveActivePartner (new AContext[] 
            {
					new ActiveLinkContext(TcpServerConnection.this.getOwner()),
					new ApplicationContext(App.getName()),
					new MessageContext (response.getMsgType())
            }, new Object[]{response, "Store-and-forward acknowledgment"});
			event_record.setData(response.getBinaryEventData());
			EventRecorder.recordEvent (event_record);

			synchronized (TcpServerConnection.this)
			{
				if (TcpServerConnection.this.endpoint != null)
				{
					// With no endpoint the acknowledgement is silently not sent.
					TcpServerConnection.this.endpoint.send (response.toMsg());
				}
			}

			return null;
		}
	}

	/**
	 * Listens for timer events (related to this connection) expiring.
	 */
	private class ErrorRetry extends ATimerEventHandler
	{
		public ErrorRetry()
		{
			// Fires after error_retry_interval milliseconds, delivered through the connection's
			// queue.
			super(TcpServerConnection.this.getQueue(), TcpServerConnection.this.error_retry_interval);
		}

		/**
		 * Returns the owner of this timer.
		 */
		@Override
		public AConnection getOwner()
		{
			return TcpServerConnection.this;
		}

		/**
		 * Handles timer expiry for the error retry timer owned by this connection.
		 *
		 * - will attempt to create Sap and start a connection operation.
		 *
		 * @param p_event		the event to be handled by this class.
		 * @throws Exception 	if there was a error while handling the event.
		 */
		@Override
		public ActiveLinkEvent onTimeout (Timer.Event p_event) throws Exception
		{
			// Recreates the SAP only if nothing else has done so since the error; after a resync
			// the timer does nothing.
			if (TcpServerConnection.this.sap == null)
			{
				TcpServerConnection.this.createSap();
				ActiveLinkConfigManager.TcpServerConnectionConfiguration config = (ActiveLinkConfigManager.TcpServerConnectionConfiguration) TcpServerConnection.this.getConfiguration();
				if (config.getSapSSLConfig() != null)
				{
					SSLManager.register(TcpServerConnection.this.sap, config.getSapSSLConfig());
				}
				TcpServerConnection.this.open();
			}

			// swallow event.
			return ActiveLinkEvent.IMPLEMENTATION_EVENT;
		}
	}

	/** 	The thread that will receive incoming connections 				*/
	private TcpRawServerSap				sap;

	/** 	Connection's owner												*/
	private String        				owner;

	/**		The connections's underlying comms endpoint.		 */
	private IEndpoint endpoint = null;

	private ErrorRetry error_retry;
	/**
	 * In milliseconds; init converts the configured seconds, e.g. 30 becomes 30000.
	 */
	private int error_retry_interval;

	/**	Connection Info */
	private String ip_address;
	private int    port;
}
