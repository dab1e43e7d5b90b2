/*
 * Connects one server application to a peer application over a pair of TCP connections: an
 * outgoing client connection and an incoming server connection. Every connection event and timer
 * expiry lands on this processor's own queue, and processEvent turns each one into an
 * ActiveLinkEvent and hands it to the application's queue. Leadership election messages are the
 * exception: they are diverted to a LocalActiveLinkVoter that sits next to a
 * RemoteActiveLinkVoter, which stands for the peer. The link also writes its connection and queue
 * status to the database every 30 seconds. It switches the client side into local redirect when
 * the peer has been unreachable for a configured time. Construct the link, call start(), and
 * optionally call startLeadershipElections(); close() tears everything down.
 */
package belvidor.realtime.sdk.activelink;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.activelink.ActiveLinkConfigManager.ActiveLinkConfig;
import belvidor.realtime.sdk.activelink.ActiveLinkConfigManager.ClientConnectionConfiguration;
import belvidor.realtime.sdk.activelink.ActiveLinkConfigManager.LeadershipElectionConfiguration;
import belvidor.realtime.sdk.activelink.ActiveLinkConfigManager.ServerConnectionConfiguration;
import belvidor.realtime.sdk.activelink.ActiveLinkEvent.ActiveLinkConnected;
import belvidor.realtime.sdk.activelink.ActiveLinkEvent.ActiveLinkDisconnected;
import belvidor.realtime.sdk.activelink.ActiveLinkEvent.OnlineRequestMessage;
import belvidor.realtime.sdk.activelink.ActiveLinkEvent.OnlineRequestTimeout;
import belvidor.realtime.sdk.activelink.ActiveLinkEvent.OnlineResponseMessage;
import belvidor.realtime.sdk.activelink.ActiveLinkEvent.StoreAndForwardMessage;
import belvidor.realtime.sdk.activelink.ActiveLinkEvent.StoreAndForwardMessageAborted;
import belvidor.realtime.sdk.activelink.ActiveLinkEvent.StoreAndForwardMessageLocalRedirect;
import belvidor.realtime.sdk.activelink.ActiveLinkEvent.StoreAndForwardResponse;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkLeadershipElectionFollower;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkLeadershipElectionLeader;
import belvidor.realtime.sdk.ipc.Inet;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.node.AActiveActiveMsgHandler;
import belvidor.realtime.sdk.node.AVoter;
import belvidor.realtime.sdk.node.IRemoteVoter;
import belvidor.realtime.sdk.node.XLeadershipElectionPending;
import belvidor.realtime.sdk.util.Parameters;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.SnapshotIterator;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.Timer.Event;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * An ActiveLink represents a bidirectional communication link/pipe between
 * two server applications.
 *
 * <br>
 * The method, sendOnlineRequest, is used to send Online request type of 
 * messages to the peer of this active link. The method, 
 * sendStoreAndForwardRequest, is used to send Store-and-Forward type 
 * messages to the peer of this active link.
 *
 * <br>
 * Online messages sent by the side with an ActiveLink potentially have a  
 * timeout value. If no response is received within a timeout window, then  
 * the sender of the request is alerted via an event indicating a timeout 
 * condition.
 */
public class ActiveLink extends Processor
{
    /**
     * Queue of the owning application; each connection, message and timeout event that is not
     * consumed internally is appended here.
     */
    private Queue app_queue = null;
    private String app_name = null;

    /**
     * Fires every STATUS_UPDATE_ENQUEUE_DELAY ms on this processor's queue; it is replaced on
     * every expiry by processStatusUpdateTimerExpired.
     */
    private Timer status_update_timer = null;
    /**
     * Set only when startLeadershipElections is called while the link is down; its expiry starts
     * the local voter from processEvent.
     */
    private Timer leadership_election_startup_timer = null;
    /**
     * Non-null only while a local-redirect countdown is pending; processEvent clears it on expiry,
     * and a reconnect stops it.
     */
    private Timer local_redirect_timer = null;
    /**
     * Remembers an explicit setLocalRedirect call, so that reconnecting or changing the
     * configuration does not silently turn off a redirect that was switched on by command.
     */
    private boolean local_redirect_command_on = false;

    /**
     * Status update period in milliseconds, 30 seconds.
     */
    private static final int STATUS_UPDATE_ENQUEUE_DELAY = 30000;
    /**
     * The three timer names are passed to Timer as the user reference; processEvent compares the
     * expired event's user_ref against them to decide which action to take.
     */
    private static final String STATUS_UPDATE_TIMER_NAME = "Status Update";
    private static final String LOCAL_REDIRECT_TIMER_NAME = "Local Redirect";
    private static final String LEADERSHIP_ELECTION_STARTUP_TIMER = "Leadership Election Startup Timer";

    /**
     * Both connections post their raw events to this processor's queue, and processEvent offers
     * each event to the client connection first.
     */
    protected AClientConnection client_connection;
    protected AServerConnection server_connection;
    /**
     * Never null after construction, because the six-argument constructor supplies a disabled
     * configuration; start() and processResync read it without a null check.
     */
    private LeadershipElectionConfiguration leadership_config = null;

    // e.g. 'host_ip,host_port'
    private String server_connection_details;

    /**
     * May be null, in which case getActiveActiveProperty returns null for every key.
     */
    private Hashtable<String, String> aa_properties;
    private Hashtable<String, AActiveActiveMsgHandler> aa_handlers;
    /**
     * Voters exist only while leadership election is enabled; null here means every
     * isElectedLeader call answers true and the election helpers do nothing.
     */
    private LocalActiveLinkVoter local_active_link_voter;
    /**
     * Proxy for the peer; it is always created before local_active_link_voter, because the local
     * voter's constructor may add this reference to its voter list.
     */
    private RemoteActiveLinkVoter remote_active_link_voter;

    /**
     * Shared by all links; it must be replaced through setActiveLinkPerfMonManager before a link
     * is constructed or started, because both the constructor and start() register with it.
     */
    protected static IActiveLinkPerfMonManager perfmon_manager = new NullActiveLinkPerfMonManager();
    /**
     * Synchronized list; iteration in the voter's notify methods still locks on the list itself,
     * as Collections.synchronizedList requires.
     */
    private List<ALeadershipElectionListener> leadership_listeners = Collections.synchronizedList(new ArrayList<ALeadershipElectionListener>());
    protected IActiveLinkPerfMonInstance perfmon_instance;

    /**
     * Construct an ActiveLink instance using the given configuration. 
     *
     * @param config configuration for this ActiveLink object
     */
    public ActiveLink(ActiveLinkConfig config) throws Exception
    {
        // Unpacks the aggregate configuration; the queue is passed as null so the delegated
        // constructor falls back to App.getQueue().
        this(
            config.getApplication(),
            null,
            config.getClientConnectionConfig(),
            config.getServerConnectionConfig(),
            config.getLeadershipElectionConfig(),
            config.getProperties(),
            config.getActiveActiveHandlers());
    }
    
    /**
     * Construct an ActiveLink instance capable of delivery of Online requests
     * with the given parameters.
     *
     * @param application name of App using this constructor.
     * @param client_config configuration for this ActiveLink object's client connection.  
     * @param server_config configuration for this ActiveLink object's server connection.   
     */
    public ActiveLink(
        String application,
        ClientConnectionConfiguration client_config,
        ServerConnectionConfiguration server_config) throws Exception
    {
        // Delegates to the six-argument constructor, which supplies a disabled leadership election
        // configuration, so no voters are ever created for links built this way unless a later
        // resync enables election.
        this(
            application,
            null,
            client_config,
            server_config,
            null,
            null);
    }

    /**
     * Construct an ActiveLink instance capable of delivery of Online requests
     * with the given parameters.
     *
     * @param application name of App using this constructor. 
     * @param app_queue queue of the App using this constructor.  
     * @param client_config configuration for this ActiveLink object's client connection.  
     * @param server_config configuration for this ActiveLink object's server connection.  
     * @param aa_properties properties provided on the configuration. 
     * @param aa_handlers handlers provided on the configuration.  
     */
    public ActiveLink(
        String application,
        Queue app_queue,
        ClientConnectionConfiguration client_config,
        ServerConnectionConfiguration server_config,
        LeadershipElectionConfiguration leadership_config,
        Hashtable<String, String> aa_properties,
        Hashtable<String, AActiveActiveMsgHandler> aa_handlers) throws Exception
    {
        // The link gets its own queue; the connections and timers created below post to it, and
        // the processor thread started in start() drains it through processEvent.
        super(new Queue());
        
        // A null application name or queue defaults to the current App's name or queue.
        if (application == null)
        {
            application = App.getName();
        }
        if (app_queue == null)
        {
            app_queue = App.getQueue();
        }
        
        this.app_name = application;        
        this.app_queue = app_queue;        
        this.aa_properties = aa_properties;
        this.aa_handlers = aa_handlers;
        this.leadership_config = leadership_config;

        // The thread name embeds the application name, so a thread dump shows which link a worker
        // serves.
        setName ("ActiveLink worker thread - " + app_name); 
        
        perfmon_instance = perfmon_manager.registerActiveLinkOwner(application);
        // The same parser instance is shared by the client and the server connection;
        // getLinkMessageParser builds a fresh one on each call.
        ALinkMessageParser parser = getLinkMessageParser();
        client_connection = new TcpClientConnection(application, getQueue(), parser, perfmon_instance, client_config);
        server_connection = new TcpServerConnection(application, getQueue(), parser, perfmon_instance, server_config);
        
        String hostname = Inet.getIp(server_config.getCommsParameterAsString(0, null));
        server_connection_details = hostname + "," +server_config.getCommsParameterAsString(1,"");
    }
    
    /**
     * Construct an ActiveLink instance capable of delivery of Online requests
     * with the given parameters.
     *
     * @param application name of App using this constructor. 
     * @param app_queue queue of the App using this constructor.  
     * @param client_config configuration for this ActiveLink object's client connection.  
     * @param server_config configuration for this ActiveLink object's server connection.  
     * @param aa_properties properties provided on the configuration. 
     * @param aa_handlers handlers provided on the configuration.  
     */
    
    public ActiveLink(
        String application,
        Queue app_queue,
        ClientConnectionConfiguration client_config,
        ServerConnectionConfiguration server_config,
        Hashtable<String, String> aa_properties,
        Hashtable<String, AActiveActiveMsgHandler> aa_handlers) throws Exception
    {
        // The six zeros and the false flag make election disabled, so start() never creates voters
        // from this configuration.
        this(
            application,
            app_queue,
            client_config,
            server_config,
            new LeadershipElectionConfiguration(false, 0 ,0, 0, 0, 0),
            aa_properties,
            aa_handlers);
    } 

    /**
     * Close down the ActiveLink instance.
     */
    public void close()
    {
        // The connections are closed first, then the timers and the voter are stopped, and the
        // processor thread is closed before its queue. As a result, no new work is produced after
        // the worker stops.
        client_connection.close();
        server_connection.close();

        if (status_update_timer != null)
        {
            status_update_timer.stop();
        }
        if (leadership_election_startup_timer != null)
        {
            leadership_election_startup_timer.stop();
        }
        if (local_active_link_voter != null)
        {
            local_active_link_voter.stop();
        }
        
        super.close();
        getQueue().close();
    }

    /**
     * Listeners are told about election results from the local voter's notify methods; a null
     * listener is rejected.
     */
    public void registerLeadershipListener(ALeadershipElectionListener leadership_election_listener)
    {
        Parameters.requireNonNull(leadership_election_listener, "leadership_election_listener");

        leadership_listeners.add(leadership_election_listener);
    }

    public void deregisterLeadershipListener(ALeadershipElectionListener leadership_election_listener)
    {
        Parameters.requireNonNull(leadership_election_listener, "leadership_election_listener");

        leadership_listeners.remove(leadership_election_listener);
    }

    public String getActiveActiveProperty(String property)
    {
        // Properties are optional, so a link without them answers null for every key rather than
        // failing.
        if(aa_properties == null)
        {
            return null;
        }
        return aa_properties.get(property);
    }

    public String getEntityName()
    {
        return app_name;
    }

    public ALinkMessageParser getLinkMessageParser()
    {
        // Each call creates a new parser around the current handler table; handlers are not
        // re-read by existing connections.
        return new LinkMessageParser(aa_handlers);
    }

    /**
     * Resyncs TCP client/server configurations of this ActiveLink.
     * @param config ActiveLinkConfig
     * @throws Exception
     */
    public void processResync(ActiveLinkConfig config) throws Exception
    {
        // The old client configuration is captured before resync, because the local redirect
        // checks at the end compare it with the new one.
        ClientConnectionConfiguration old_client_config =
            (ClientConnectionConfiguration)client_connection.getConfiguration();
        
        ((TcpClientConnection)client_connection).resync(config.getClientConnectionConfig());
        ((TcpServerConnection)server_connection).resync(config.getServerConnectionConfig());
        // Server details are recomputed because the voter id is derived from them; an already
        // running voter keeps the id it was built with.
        aa_properties = config.getProperties();
        String hostname = Inet.getIp(config.getServerConnectionConfig().getCommsParameterAsString(0, null));
        server_connection_details = hostname
            + "," + config.getServerConnectionConfig().getCommsParameterAsString(1, "");

        // Enabling election creates fresh voters but does not start them; startLeadershipElections
        // or its startup timer must still be called.
        if (config.getLeadershipElectionConfig().isLeadershipElectionEnabled()
            && !leadership_config.isLeadershipElectionEnabled())
        {
            leadership_config = config.getLeadershipElectionConfig();
            remote_active_link_voter = new RemoteActiveLinkVoter();
            local_active_link_voter =
                new LocalActiveLinkVoter(server_connection_details, config.getLeadershipElectionConfig());
        }
        else if (!config.getLeadershipElectionConfig().isLeadershipElectionEnabled()
            && leadership_config.isLeadershipElectionEnabled())
        {
            // Disabling election stops the voter and any pending startup timer before dropping
            // both references, so isElectedLeader falls back to answering true.
            leadership_config = config.getLeadershipElectionConfig();
            if (local_active_link_voter != null)
            {
                local_active_link_voter.stop();
            }
            if (leadership_election_startup_timer != null)
            {
                leadership_election_startup_timer.stop();
            }
            local_active_link_voter = null;
            remote_active_link_voter = null;
        }
        ClientConnectionConfiguration new_config = config.getClientConnectionConfig();

        // Only one of the two redirect changes is applied per resync: a changed always-redirect
        // flag wins, and a timeout change is ignored in the same call.
        if (old_client_config.isAlwaysLocalRedirect() !=  new_config.isAlwaysLocalRedirect())
        {
            // Parameter changed - check its value to determine how to apply local redirect
            ((TcpClientConnection)client_connection).setLocalRedirect(new_config.isAlwaysLocalRedirect() || local_redirect_command_on);
        }
        else if (old_client_config.getLocalRedirectTimeout() != new_config.getLocalRedirectTimeout())
        {
            // Parameter changed - set up timer based on current overall state
            if (local_redirect_timer != null)
            {
                // The pending countdown is discarded, so that startLocalRedirectTimer can build a
                // new one with the new timeout; no timer is created if the link is currently
                // connected.
                local_redirect_timer.stop();
                local_redirect_timer = null;
            }
            startLocalRedirectTimer();
        }
    }

    /**
     * Start-up the ActiveLink instance.
     */
    public void start()
    {
        // Registration is repeated here and the result pushed into both connections, so a perfmon
        // manager set after construction takes effect at start.
        perfmon_instance = perfmon_manager.registerActiveLinkOwner(app_name);
        
        client_connection.setPerfInstance(perfmon_instance);
        server_connection.setPerfInstance(perfmon_instance);

        // The redirect countdown is armed before the connections open, while isConnected is still
        // false; if a connection comes up, processActiveLinkConnected stops it.
        startLocalRedirectTimer();
        client_connection.open();
        server_connection.open();
        
        // The first status timer is created before the worker thread starts; its expiry waits on
        // the queue until the thread drains it.
        status_update_timer = new Timer(getQueue(), STATUS_UPDATE_ENQUEUE_DELAY, STATUS_UPDATE_TIMER_NAME);
       
        // If leadership elections are enabled and no voter exists yet, create the voters.
        if (local_active_link_voter == null  && leadership_config.isLeadershipElectionEnabled())
        {
            // The remote voter is created first, because the LocalActiveLinkVoter constructor may
            // add it to its voter list.
            remote_active_link_voter = new RemoteActiveLinkVoter();
            local_active_link_voter =
                new LocalActiveLinkVoter(server_connection_details, leadership_config);
        }

        // The processor thread starts last, so every field that processEvent reads is already set.
        super.start();
    }

    /**
     * Send an Online request message to this ActiveLink's peer. A timeout
     * will be set as per the value defined by the global configuration
     * setting.
     *
     * @param request the message to send
     */    
    public void sendOnlineRequest(ActiveActiveMessage request) throws Exception
    {
        // The configured timeout is in seconds and converted to milliseconds, so a setting of 30
        // gives 30000. Both extra arguments are null.
        client_connection.sendOnline(request, null, null,
            SystemProperties.getActiveLinkOnlineMessageTimeout()*1000);
    }

    /**
     * Send a store-and-forward message to this ActiveLink's peer.
     * 
     * @param request the message to send
     */
    public void sendStoreAndForwardRequest(ActiveActiveMessage request) 
        throws XInvalidStoreAndForwardRequest, Exception
    {        
        // Only store-and-forward responses are rejected; store-and-forward requests and
        // non-store-and-forward messages pass.
        if (request.isStoreAndForwardMessage() && request.isResponseMessage())
        {
            throw new XInvalidStoreAndForwardRequest(
                "Responses to store-and-forward messages must be sent online.");
        }

        // A clone, not the caller's object, is handed to the client connection's store-and-forward
        // path.
        ActiveActiveMessage msg_copy = (ActiveActiveMessage)request.clone();
        client_connection.storeAndForward(msg_copy);
    }

    /**
     * Check to see if the ActiveLink's client connection outgoing queues are stopped.
     */ 
    public String isQueuesStopped()
    {
        // Every queue operation below casts to TcpClientConnection, so the link requires the TCP
        // client implementation that the constructor creates.
        return ((TcpClientConnection)client_connection).isQueuesStopped();
    }
    
    /**
     * Starts up the ActiveLink's client connection outgoing queues.
     */ 
    public void startQueues() throws Exception
	{
		((TcpClientConnection)client_connection).startQueues();
	}

	/**
     * Stop the ActiveLink's client connection outgoing queues.
     */ 
    public void stopQueues()
    {
        ((TcpClientConnection)client_connection).stopQueues();
    } 

    /**
     * Returns the status of the ActiveLink's client connection outgoing queues.
     * @return the queue status
     */ 
    public String getQueuesStatus() throws Exception
	{
		// The status string comes straight from the client connection.
		return ((TcpClientConnection)client_connection).getQueuesStatus();
	}
	
	/** 
	 * Resubmits a specific message to the target application. 
	 * @param msg_nr message number 
	 * @return true if the requested action has been performed
	 * @throws Exception
	 */
	public boolean resubmitMessage(long msg_nr)
		throws Exception
	{
		// Returns whatever the client connection reports for this message number.
		return ((TcpClientConnection)client_connection).resubmitMessage(msg_nr);
	}
    
	/** 
	 * Aborts a specific message to the target application. 
	 * @param msg_nr message number 
	 * @return true if the requested action has been performed
	 * @throws Exception
	 */
	public boolean abortMessage(long msg_nr) throws Exception
	{
		// The abort event is handled on the caller's thread, not on the processor thread; only a
		// StoreAndForwardMessageAborted result is forwarded to the application queue.
		ActiveLinkEvent event =
			((TcpClientConnection)client_connection).abortMessage(msg_nr);
		if (event instanceof StoreAndForwardMessageAborted)
		{
			processStoreAndForwardMessageAborted((StoreAndForwardMessageAborted)event);
			return true;
		}
		else
		{
			return false;
		}
	}
	
    /**
     * Move the specified store-and-forward message to the specified state.
     * @param msg_nr message number
     * @param processor_name destination processor name
     * @param msg_state message new state
     * @throws Exception
     */
    public void moveToNewState(long msg_nr, String processor_name, int msg_state) throws Exception
    {
		((TcpClientConnection)client_connection).moveToNewState(msg_nr, processor_name, msg_state);
    }
    
    /**
     * Container for shared processor's message handling code.
     *
     * @param event the event to process
     * @return true if the object was consumed or processed; false otherwise
     */    
    protected boolean processEvent(Object event)
    {
        // Runs on the processor thread for each queued object; returning false tells the Processor
        // base that nothing here recognised the object.
        try
        {       
            // Timer expiries are identified by the name given when the Timer was created.
            if (event instanceof Event) 
            {         
                Event timer_event = (Event)event;

                // A String user_ref that matches none of the three names falls through to the
                // connections below, and so does a non-String user_ref.
                if (timer_event.user_ref instanceof String)
                {
                    if (((String)timer_event.user_ref).equals(STATUS_UPDATE_TIMER_NAME))
                    {
                        processStatusUpdateTimerExpired();
                        return true;
                    }
                    else if (((String)timer_event.user_ref).equals(LEADERSHIP_ELECTION_STARTUP_TIMER))
                    {
                        // The startup timer may fire after election was disabled by a resync, so
                        // the voter is checked for null first.
                        if (local_active_link_voter != null)
                        {
                            local_active_link_voter.start();
                        }
                        return true;
                    }                    
                    else if (((String)timer_event.user_ref).equals(LOCAL_REDIRECT_TIMER_NAME))
                    {
                        // The field is cleared before redirect is switched on, so that a later
                        // disconnect can arm a new countdown.
                        local_redirect_timer = null;
                        ((TcpClientConnection)client_connection).setLocalRedirect(true);
                        return true;
                    }
                }
            }
            else if (event instanceof StoreAndForwardMessageLocalRedirect)
            {
                // Local redirect events bypass both connections and go straight to the
                // application.
                app_queue.append(event);
                return true;
            }

            // Each connection returns null for events it does not own, so the client sees each
            // event first and the server sees it only when the client declines.
            ActiveLinkEvent link_event = client_connection.processEvent(event);
            
            // If both connections decline, false is returned.
            if (link_event == null)
            {
                link_event = server_connection.processEvent(event);
            }

            if (link_event == null)
            {
                return false;
            }
            
            // The branches are tested in order; a link event of any other type is consumed without
            // further action and still returns true.
            if (link_event instanceof OnlineRequestMessage)
            {
                processOnlineRequestMessageFromActiveLink((OnlineRequestMessage)link_event);
            }
            else if (link_event instanceof OnlineResponseMessage)
            {
                OnlineResponseMessage rsp_msg_evt = (OnlineResponseMessage)link_event;

                //if first delivery attempt response comes back over our server connection
                if (rsp_msg_evt.isFromServerConnection())
                {
                    // A response that arrives over the server connection is first passed back to
                    // the client connection, and only then routed onward.
                    client_connection.processResponseFromServerConnection(rsp_msg_evt);
                }
                processOnlineResponseMessageFromActiveLink(rsp_msg_evt);
            }
            else if (link_event instanceof OnlineRequestTimeout)
            {
                processActiveLinkRequestTimeout((OnlineRequestTimeout)link_event);
            }
            else if (link_event instanceof StoreAndForwardResponse)
            {
                // The client connection processes the response before the application or voter
                // sees the event.
                StoreAndForwardResponse saf_rsp_event = (StoreAndForwardResponse)link_event;

                // This call is made for every store-and-forward response, whichever connection
                // produced it.
                client_connection.processStoreAndForwardResponseFromServerConnection(saf_rsp_event);
                processStoreAndForwardResponseFromActiveLink(saf_rsp_event);
            }
            else if (link_event instanceof StoreAndForwardMessage)
            {
                processStoreAndForwardMessageFromActiveLink((StoreAndForwardMessage)link_event);            
            }
            else if (link_event instanceof ActiveLinkConnected)
            {
                processActiveLinkConnected((ActiveLinkConnected)link_event);
            }
            else if (link_event instanceof ActiveLinkDisconnected)
            {
                processActiveLinkDisconnected((ActiveLinkDisconnected)link_event);
            }
            else if (link_event instanceof StoreAndForwardMessageAborted)
            {
                processStoreAndForwardMessageAborted((StoreAndForwardMessageAborted)link_event);
            }
            return true;
        }
        catch (Throwable e)
        {
            // Any Throwable from a handler is recorded, and the event still counts as consumed, so
            // the processor loop keeps running.
            EventRecorder.recordEvent(e);
        }        
        return true;
    }  
    
    /**
     * The database status is written first, so the stored connected indicators reflect the new
     * state before any other step.
     */
    protected void processActiveLinkConnected(ActiveLinkConnected event)
        throws Exception
    {
        // update the status
        updateStatus();

        // A new voter is added only when both client and server are up. A single half-connected
        // side does not count, and newVoter itself ignores repeats.
        if (local_active_link_voter != null && isConnected())
        {
            local_active_link_voter.newVoter();
        }

        // Reconnecting cancels any pending redirect countdown.
        if (local_redirect_timer != null)
        {
            local_redirect_timer.stop();
            local_redirect_timer = null;
        }

        ClientConnectionConfiguration config =
            (ClientConnectionConfiguration)client_connection.getConfiguration();

        // check if client is still set to override and local redirect is still on
        if (!local_redirect_command_on && !config.isAlwaysLocalRedirect())
        {
            // apply configuration settings
            ((TcpClientConnection)client_connection).setLocalRedirect(false);
        }

        //add event to the application queue: 
        app_queue.append(event);
    }
    
    /**
     * Each disconnect of either connection records status, removes the peer from the voter list if
     * present, and then arms the redirect countdown.
     */
    protected void processActiveLinkDisconnected(ActiveLinkDisconnected event) throws Exception
    {
        // update the status
        updateStatus();

        if (local_active_link_voter != null)
        {
            local_active_link_voter.lostVoter();
        }
       
        startLocalRedirectTimer();
        
        //add event to the application queue
        app_queue.append(event);
    }

    /**
     * Arms at most one countdown, and only while the link is not fully connected.
     */
    private void startLocalRedirectTimer()
    {
        // If we have a connection then don't start the timer
        if (isConnected())
        {
            return;
        }

        // If we already have a timer, the required action has been performed
        if (local_redirect_timer != null)
        {
            return;
        }

        ClientConnectionConfiguration client_config =
            (ClientConnectionConfiguration)client_connection.getConfiguration();

        // A timeout of 0 or less disables the countdown. A timeout of 30 gives a 30000 ms timer,
        // computed in long by the 1000L factor.
        if (client_config.getLocalRedirectTimeout() > 0)
        {
            // Allow for local redirect after configuration defined timeout
            local_redirect_timer = new Timer(
                getQueue(), client_config.getLocalRedirectTimeout() * 1000L, LOCAL_REDIRECT_TIMER_NAME);
        }
    }
    
    /**
     * A null message is treated as type 0, which then takes the path for non-election messages.
     */
    protected void processOnlineRequestMessageFromActiveLink(OnlineRequestMessage event)
        throws Exception
    {
        ActiveActiveMessage msg = event.getLinkMessage(); 
        
        int msg_type = 0;

        if (msg != null)
        {
            msg_type = event.getLinkMessage().getMsgType();
        }

        // Election requests go to the voter; an election type outside these three cases is
        // dropped, and it is not queued for the application either.
        if (ActiveActiveLeadershipElectionMsg.isLeadershipElectionMsg(msg_type))
        {
            switch(msg_type)
            {
                // vote request
                case ActiveActiveLeadershipElectionMsg.MsgType._0004_VOTE_MSG:
                {
                    processLeadershipElectionVoteReq(event);
                    break;
                }                
                
                // leadership notification
                case ActiveActiveLeadershipElectionMsg.MsgType._0005_LEADERSHIP_NOTIFICATION:
                {
                    processLeadershipElectionNotification(event);
                    break;
                }
                
                // leadership relinquishment
                case ActiveActiveLeadershipElectionMsg.MsgType._0006_LEADERSHIP_RELINQUISHMENT:
                {
                    processLeadershipElectionRelinquishment(event);
                    break;
                }                
            }
        }
        else 
        {
            // Every other online request is queued for the application, which is expected to
            // answer it.
            app_queue.append(event);
        }

    }

    /**
     * A null message is treated as type 0, which is never the vote type.
     */
    protected void processOnlineResponseMessageFromActiveLink(OnlineResponseMessage event)
        throws Exception
    {
        ActiveActiveMessage msg = event.getLinkMessage();

        int msg_type = 0;

        if (msg!= null)
        {
            msg_type = event.getLinkMessage().getMsgType();
        }

        // response to a leadership election vote request
        if(4 == msg_type)
        {
            processLeadershipElectionVoteRsp(event);
        }
        else
        {
            app_queue.append(event);
        }
    }
    
    /**
     * Timeouts of election requests are dropped silently; the voter is left to deal with them, and
     * the application never sees them.
     */
    protected void processActiveLinkRequestTimeout(OnlineRequestTimeout event) throws Exception
    {
        ActiveActiveMessage msg = event.getOriginalMessage();
        
        int msg_type = 0;

        if (msg != null)
        {
            msg_type = msg.getMsgType();
        }
        
        // When the original message is null, the type defaults to 0 and the timeout is passed to
        // the application.
        if (!ActiveActiveLeadershipElectionMsg.isLeadershipElectionMsg(msg_type))
        {
            app_queue.append(event);
        }
    }
    
    protected void processStoreAndForwardMessageAborted(StoreAndForwardMessageAborted event)
        throws Exception
    {
        app_queue.append(event);
    }
    
    protected void processStoreAndForwardMessageFromActiveLink(StoreAndForwardMessage event) 
        throws Exception
    {
        app_queue.append(event);            
    }
    
    protected void processStoreAndForwardResponseFromActiveLink(StoreAndForwardResponse event) 
        throws Exception
    {
        app_queue.append(event);                        
    }
    
    /*
     * Updates the Active Link status on the database.
     */
    protected void updateStatus() throws Exception
    {
        // The stored procedure takes seven parameters: entity name, client indicator, server
        // indicator, and the four queue sizes.
        final String query = "{call aa_lnk_update_status (?, ?, ?, ?, ?, ?, ?)}";
        Connection cn = null;
        CallableStatement stmt = null;
        
        try
        {
            // Indicators are 1 when connected and 0 otherwise; with the null perfmon instance all
            // four queue sizes are 0.
            int client_connected_indicator = 0;
            int server_connected_indicator = 0;
            if (isClientConnected())
            {
                client_connected_indicator = 1;
            }
            
            if (isServerConnected())
            {
                server_connected_indicator = 1; 
            }

            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall(query);
            stmt.setString(1, getEntityName());
            stmt.setInt(2, client_connected_indicator);
            stmt.setInt(3, server_connected_indicator);
            stmt.setInt(4, perfmon_instance.getIncomingSafQueueSize());
            stmt.setInt(5, perfmon_instance.getOutgoingSafQueueSize());
            stmt.setInt(6, perfmon_instance.getIncomingStateQueueSize());
            stmt.setInt(7, perfmon_instance.getOutgoingStateQueueSize());
            stmt.executeUpdate();            
            // The commit is explicit; JdbcManager.cleanup in finally releases the connection and
            // statement whether the update succeeded or threw.
            JdbcManager.commit(cn, stmt);
        }
        finally
        {            
            JdbcManager.cleanup(cn, stmt);
        }        
    }
    
    /**
     * Called from processEvent on the status timer's expiry.
     */
    protected void processStatusUpdateTimerExpired() throws Exception
    {
        try
        {
            // update the status
            updateStatus();
        }
        finally
        {
            // re-schedule
            status_update_timer = new Timer(getQueue(), STATUS_UPDATE_ENQUEUE_DELAY, STATUS_UPDATE_TIMER_NAME);            
        }        
    }
    
    /**
     * Is this ActiveLink connected to its peer?
     */
    public boolean isConnected()
    {
        // Both directions must be up; a link with only one connection up counts as disconnected
        // for voting and local redirect.
        return isClientConnected() && isServerConnected();
    }

    /**
     * Is this ActiveLink's client connection connected to its peer?
     */
    public boolean isClientConnected()
    {
        return client_connection.isConnected();
    }

    /**
     * Is this ActiveLink's server connected to its peer?
     */
    public boolean isServerConnected()
    {
        return server_connection.isConnected();
    }

    /**
     * Check whether local redirect is in operation.
     * @return boolean
     */
    public boolean getLocalRedirect()
    {
        // Reports the client connection's current flag, which may have been set by the countdown
        // rather than by setLocalRedirect.
        return ((TcpClientConnection)client_connection).shouldLocalRedirect();
    }

    /**
     * Switch local redirect on or off.
     *
     * @param local_redirect
     * @throws Exception
     */
    public void setLocalRedirect(boolean local_redirect) throws Exception
    {
        // The flag is remembered so that later reconnects and resyncs honour it.
        local_redirect_command_on = local_redirect;
        ((TcpClientConnection)client_connection).setLocalRedirect(local_redirect);
    }

    /**
     * Without a voter, every caller is treated as leader for every context; with a voter, the call
     * may throw XLeadershipElectionPending while a vote is unresolved.
     */
    public boolean isElectedLeader(String election_context) throws XLeadershipElectionPending
    {
        if (local_active_link_voter != null)
        {
            return local_active_link_voter.isElectedLeader(election_context);
        }
        else
        {
            return true;
        }
    }

    /**
     * Without a voter this does nothing.
     */
    public void registerElectionContext(String election_context)
    {
        if (local_active_link_voter != null)
        {
            local_active_link_voter.registerElectionContext(election_context);
        }
    }

    /**
     * Without a voter this does nothing.
     */
    public void relinquishLeadership(String election_context)
    {
        if (local_active_link_voter != null)
        {
            local_active_link_voter.relinquishLeadership(election_context);
        }
    }

    /**
     * Does nothing unless election is enabled and the voters exist. Any earlier startup timer is
     * stopped, so repeated calls leave at most one pending.
     */
    public void startLeadershipElections()
    {
        if (local_active_link_voter != null)
        {
            if (leadership_election_startup_timer != null)
            {
                leadership_election_startup_timer.stop();
            }
            if (!isConnected())
            {
                // For example, a startup delay of 10 seconds gives a 10000 ms timer, whose expiry
                // processEvent turns into local_active_link_voter.start().
                leadership_election_startup_timer = new Timer(getQueue(), leadership_config.getLeadershipStartupDelay() * 1000,
                    LEADERSHIP_ELECTION_STARTUP_TIMER);
            }
            else
            {
                local_active_link_voter.start();
            }
        }
    }

    // Leadership election message fields: 7 = from entity id, 58 = initial seed,
    // 59 = election context, 60 = vote result ("00" affirmative, "99" negative).

    private ActiveActiveLeadershipElectionMsg constructVoteRspMsgToPartner(
        String initial_seed, String election_context, String vote_outcome) throws Exception
    {
        // A vote response reuses the vote message type and is distinguished from the request only
        // by its response status.
        ActiveActiveLeadershipElectionMsg rsp_msg = new ActiveActiveLeadershipElectionMsg();

        rsp_msg.setResponseStatus(true);
        rsp_msg.setStateUpdateStatus(true);

        rsp_msg.putMsgType(ActiveActiveLeadershipElectionMsg.MsgType._0004_VOTE_MSG);
        rsp_msg.putField(ActiveActiveLeadershipElectionMsg.Bit._058_INITIAL_SEED, initial_seed);
        rsp_msg.putField(ActiveActiveLeadershipElectionMsg.Bit._059_ELECTION_CONTEXT, election_context);
        rsp_msg.putField(ActiveActiveLeadershipElectionMsg.Bit._060_VOTE_OUTCOME, vote_outcome);

        return rsp_msg;
    }

    private ActiveActiveLeadershipElectionMsg constructLeadershipNotificationMsgToPartner(
        String initial_seed, String election_context) throws Exception
    {
        // The notification has no response status set and carries the seed and context, but no
        // vote outcome.
        ActiveActiveLeadershipElectionMsg req_msg = new ActiveActiveLeadershipElectionMsg();

        req_msg.setStateUpdateStatus(true);
        req_msg.putMsgType(ActiveActiveLeadershipElectionMsg.MsgType._0005_LEADERSHIP_NOTIFICATION);
        req_msg.putField(ActiveActiveLeadershipElectionMsg.Bit._058_INITIAL_SEED, initial_seed);
        req_msg.putField(ActiveActiveLeadershipElectionMsg.Bit._059_ELECTION_CONTEXT, election_context);

        return req_msg;
    }
    
    private ActiveActiveLeadershipElectionMsg constructLeadershipRelinquishmentMsgToPartner(
        String initial_seed, String election_context) throws Exception
    {
        // It is built like the notification, with only the message type differing.
        ActiveActiveLeadershipElectionMsg msg = new ActiveActiveLeadershipElectionMsg();

        msg.setStateUpdateStatus(true);
        msg.putMsgType(ActiveActiveLeadershipElectionMsg.MsgType._0006_LEADERSHIP_RELINQUISHMENT);
        msg.putField(ActiveActiveLeadershipElectionMsg.Bit._058_INITIAL_SEED, initial_seed);
        msg.putField(ActiveActiveLeadershipElectionMsg.Bit._059_ELECTION_CONTEXT, election_context);

        return msg;
    }
    
    private ActiveActiveLeadershipElectionMsg constructVoteReqMsgToPartner(
        String initial_seed, String election_context, String voter_id) throws XBelvidor
    {
        // Unlike the response, the request carries the requesting voter's id, which the peer reads
        // in processLeadershipElectionVoteReq.
        ActiveActiveLeadershipElectionMsg req_msg = new ActiveActiveLeadershipElectionMsg();

        req_msg.setResponseStatus(false);
        req_msg.setStateUpdateStatus(true);
        req_msg.putMsgType(ActiveActiveLeadershipElectionMsg.MsgType._0004_VOTE_MSG);
        req_msg.putField(ActiveActiveLeadershipElectionMsg.Bit._007_ENTITY_ID, voter_id);
        req_msg.putField(ActiveActiveLeadershipElectionMsg.Bit._058_INITIAL_SEED, initial_seed);
        req_msg.putField(ActiveActiveLeadershipElectionMsg.Bit._059_ELECTION_CONTEXT, election_context);

        return req_msg;
    }
    
    /**
     * Ignored when election is disabled. A missing or non-numeric seed makes Long.parseLong throw,
     * and processEvent records that.
     */
    private void processLeadershipElectionRelinquishment(OnlineRequestMessage event) throws XBelvidor
    {
        if (local_active_link_voter != null)
        {
            ActiveActiveLeadershipElectionMsg vote_msg = new ActiveActiveLeadershipElectionMsg();
            vote_msg.fromMsg(event.getLinkMessageData());

            local_active_link_voter.leadershipRelinquishment(
                Long.parseLong(vote_msg.getField(ActiveActiveLeadershipElectionMsg.Bit._058_INITIAL_SEED)),
                vote_msg.getField(ActiveActiveLeadershipElectionMsg.Bit._059_ELECTION_CONTEXT));
        }
    }
    
    /**
     * Ignored when election is disabled; the seed is parsed the same way as for relinquishment.
     */
    private void processLeadershipElectionNotification(OnlineRequestMessage event) throws XBelvidor
    {
        if (local_active_link_voter != null)
        {
            ActiveActiveLeadershipElectionMsg vote_msg = new ActiveActiveLeadershipElectionMsg();
            vote_msg.fromMsg(event.getLinkMessageData());

            local_active_link_voter.leadershipNotification(
                Long.parseLong(vote_msg.getField(ActiveActiveLeadershipElectionMsg.Bit._058_INITIAL_SEED)),
                vote_msg.getField(ActiveActiveLeadershipElectionMsg.Bit._059_ELECTION_CONTEXT));
        }
    }    
    
    /**
     * The local voter decides the vote and also sends the reply to the peer; see
     * LocalActiveLinkVoter.requestVote.
     */
    private void processLeadershipElectionVoteReq(OnlineRequestMessage event) throws XBelvidor
    {
        if (local_active_link_voter != null)
        {
            ActiveActiveLeadershipElectionMsg vote_msg = new ActiveActiveLeadershipElectionMsg();
            vote_msg.fromMsg(event.getLinkMessageData());

            String election_context = vote_msg.getField(ActiveActiveLeadershipElectionMsg.Bit._059_ELECTION_CONTEXT);
            long initial_seed = Long.parseLong(vote_msg.getField(ActiveActiveLeadershipElectionMsg.Bit._058_INITIAL_SEED));

            local_active_link_voter.requestVote(initial_seed, election_context,
                vote_msg.getField(ActiveActiveLeadershipElectionMsg.Bit._007_ENTITY_ID));
        }
    }

    /**
     * Ignored when election is disabled.
     */
    private void processLeadershipElectionVoteRsp(OnlineResponseMessage event) throws XBelvidor
    {
        if (local_active_link_voter != null)
        {
            ActiveActiveLeadershipElectionMsg vote_msg = new ActiveActiveLeadershipElectionMsg();
            vote_msg.fromMsg(event.getLinkMessageData());

            String election_context = vote_msg.getField(ActiveActiveLeadershipElectionMsg.Bit._059_ELECTION_CONTEXT);
            // Only "00" counts as affirmative; "99", any other value or a missing field counts as
            // a negative vote.
            boolean vote_result =
                "00".equals(
                    vote_msg.getField(ActiveActiveLeadershipElectionMsg.Bit._060_VOTE_OUTCOME));

            // The result is attributed to the single remote voter, which is the only peer a link
            // has.
            local_active_link_voter.voteResult(
                election_context, remote_active_link_voter, vote_result);
        }
    }

    public static IActiveLinkPerfMonManager getActiveLinkPerfMonManager()
    {
        return perfmon_manager;
    }

    /**
     * Replaces the manager for all links; only links constructed or started afterwards register
     * with the new one.
     */
    public static void setActiveLinkPerfMonManager(IActiveLinkPerfMonManager perfmon_manager)
    {
        ActiveLink.perfmon_manager = perfmon_manager;
    }

    /**
     * Both callbacks default to doing nothing, so a subclass overrides only the ones it needs.
     * They run on whichever thread the voter uses to notify.
     */
    public abstract static class ALeadershipElectionListener
    {
        public void notifyElectedLeader(String election_context)
        {
        }

        public void notifyElectedFollower(String election_context)
        {
        }
    }

    /**
     * Returns one shared no-op instance for every owner name.
     */
    protected static class NullActiveLinkPerfMonManager implements IActiveLinkPerfMonManager
    {
        private IActiveLinkPerfMonInstance perfmon_instance = new NullActiveLinkPerfMonInstance();

        public IActiveLinkPerfMonInstance registerActiveLinkOwner(String entity_name)
        {
            return perfmon_instance;
        }
    }

    /**
     * Every update is ignored and every size reads as 0, so updateStatus stores zero queue sizes
     * when no real manager is set.
     */
    protected static class NullActiveLinkPerfMonInstance implements IActiveLinkPerfMonInstance
    {
        public void updateOutgoingSafQueueSize(int outgoing_saf_queue_size)
        {
        }

        public void updateOutgoingStateQueueSize(int outgoing_state_queue_size)
        {
        }

        public int getOutgoingSafQueueSize()
        {
            return 0;
        }

        public int getOutgoingStateQueueSize()
        {
            return 0;
        }

        public void updateIncomingSafQueueSize(int incoming_saf_queue_size)
        {
        }

        public void updateIncomingStateQueueSize(int incoming_state_queue_size)
        {
        }

        public int getIncomingSafQueueSize()
        {
            return 0;
        }

        public int getIncomingStateQueueSize()
        {
            return 0;
        }

        public void updateOnlineMessagesInFlight(int messages_in_flight)
        {
        }
    
        public void decrementOnlineMessagesInFlight()
        {
        }
        public void incrementOnlineMessagesInFlight()
        {
        }
        public void updateOnlineResponseReceived(long reponse_timestamp)
        {
        }
        public void updateOnlineMessageReceived()
        {
        }
        public void updateOnlineResponseSent(long reponse_timestamp)
        {
        }
        public void updateSafMessagesInFlight(int messages_in_flight)
        {
        }
        public void decrementSafMessagesInFlight()
        {
        }
        public void incrementSafMessagesInFlight()
        {
        }
        public void updateSafResponseReceived(long reponse_timestamp)
        {
        }
        public void updateSafMessageReceived()
        {
        }
        public void updateSafResponseSent(long reponse_timestamp)
        {
        }
        public void updateSafMessageSent()
        {
        }
        public void updateOnlineMessageSent()
        {
        }
    }

    /**
     * Tracks the peer as its only possible other voter, and connects the base election logic to
     * messages on this link and to the listeners.
     */
    public class LocalActiveLinkVoter extends AVoter
    {
        /**
         * Holds at most the one remote voter; newVoter and lostVoter keep it from being added
         * twice.
         */
        private List<IRemoteVoter> voters = Collections.synchronizedList(new ArrayList<IRemoteVoter>());

        public LocalActiveLinkVoter(String voter_id, LeadershipElectionConfiguration leadership_config)
        {
            // Configuration values in seconds are converted to milliseconds, so a notification
            // frequency of 5 gives 5000.
            super(ActiveLink.this.app_name,
                voter_id,
                leadership_config.getLeadershipNotificationFreq() * 1000,
                leadership_config.getLostLeadershipTimeout() * 1000,
                leadership_config.getLeadershipVoteTimeout() * 1000,
                leadership_config.getLeadershipVoteRepeatLimit());

            // This runs during the enclosing link's start or resync, after
            // remote_active_link_voter has been set. If the link is already up, the peer is
            // counted at once rather than waiting for a connect event.
            if (ActiveLink.this.isConnected())
            {
                voters.add(ActiveLink.this.remote_active_link_voter);
            }
        }

        /**
         * The context argument is ignored, so the same peer votes in every election context; the
         * snapshot lets callers iterate while connects and disconnects change the list.
         */
        public Iterator<IRemoteVoter> getAllOtherVoters(String electionContext)
        {
            return new SnapshotIterator(voters);
        }

        /**
         * The peer's vote request arrives here, and the base class decides the vote.
         */
        public boolean requestVote(long remote_initial_seed, String election_context, String entity_id)
        {
            boolean is_affirmative_result = super.requestVote(remote_initial_seed, election_context, entity_id);

            String vote_outcome = "99";
            if (is_affirmative_result)
            {
                vote_outcome = "00";
            }

            try
            {
                // The reply carries this side's seed for the context, not the seed that came in
                // the request.
                ActiveActiveLeadershipElectionMsg rsp_msg =
                    ActiveLink.this.constructVoteRspMsgToPartner(
                        Long.toString(ActiveLink.this.local_active_link_voter.getInitialSeed(election_context)),
                        election_context,
                        vote_outcome);

                // A failed send is recorded, but the decided result is still returned; the peer
                // then sees no reply for this vote.
                ActiveLink.this.sendOnlineRequest(rsp_msg);
            }
            catch (Exception e)
            {
                EventRecorder.recordEvent(e);
            }

            return is_affirmative_result;
        }

        public void lostVoter()
        {
            // super.lostVoter runs only when the peer was actually in the list, so repeated
            // disconnect events have no extra effect.
            if (voters.remove(ActiveLink.this.remote_active_link_voter))
            {
                super.lostVoter();
            }
        }

        public void newVoter()
        {
            // super.newVoter runs once per reconnection, because a peer already in the list is
            // skipped.
            if (!voters.contains(ActiveLink.this.remote_active_link_voter))
            {
                voters.add(ActiveLink.this.remote_active_link_voter);
                super.newVoter();
            }
        }

        protected void recordElectedLeader(String election_context)
        {
            // Both records carry the link and application contexts and the election context as
            // their single argument.
            EventRecorder.recordEvent(new ActiveLinkLeadershipElectionLeader(
                new AContext[]{
                    new ActiveLinkContext(ActiveLink.this.app_name),
                    new ApplicationContext(App.getName())
                },
                new Object[]{election_context}));
        }

        protected void recordElectedFollower(String election_context)
        {
            EventRecorder.recordEvent(new ActiveLinkLeadershipElectionFollower(
                new AContext[]{
                    new ActiveLinkContext(ActiveLink.this.app_name),
                    new ApplicationContext(App.getName())
                },
                new Object[]{election_context}));
        }

        protected void notifyElectedLeader(String election_context)
        {
            // Listeners run while the list lock is held, so registering or deregistering from
            // another thread waits until all callbacks return.
            synchronized (leadership_listeners)
            {
                for (ALeadershipElectionListener leadership_listener : leadership_listeners)
                {
                    leadership_listener.notifyElectedLeader(election_context);
                }
            }
        }

        protected void notifyElectedFollower(String election_context)
        {
            synchronized (leadership_listeners)
            {
                for (ALeadershipElectionListener leadership_listener : leadership_listeners)
                {
                    leadership_listener.notifyElectedFollower(election_context);
                }
            }
        }
    }

    /**
     * Stands in for the peer on the voting side: each call is turned into an election message and
     * sent with sendOnlineRequest, and any send failure is recorded rather than thrown.
     */
    public class RemoteActiveLinkVoter implements IRemoteVoter
    {
        public void leadershipNotification(long initial_seed, String election_context)
        {
            try
            {
                ActiveActiveLeadershipElectionMsg aa_msg =
                    ActiveLink.this.constructLeadershipNotificationMsgToPartner(
                        Long.toString(initial_seed),
                        election_context);

                ActiveLink.this.sendOnlineRequest(aa_msg);
            }
            catch (Exception e)
            {
                EventRecorder.recordEvent(e);
            }
        }

        public boolean requestVote(
            long initial_seed,
            String election_context,
            String local_voter_id)
        {
            // A disconnected link reports the request as not sent, without building a message.
            if (!ActiveLink.this.isConnected())
            {
                return false;
            }

            try
            {
                ActiveActiveLeadershipElectionMsg req_msg =
                    ActiveLink.this.constructVoteReqMsgToPartner(
                        Long.toString(initial_seed),
                        election_context,
                        local_voter_id);

                ActiveLink.this.sendOnlineRequest(req_msg);

                // True means the request was sent, not that the vote was granted; the actual vote
                // arrives later through processLeadershipElectionVoteRsp and voteResult.
                return true;
            }
            catch (Exception e)
            {
                EventRecorder.recordEvent(e);
                return false;
            }
        }

        public void leadershipRelinquishment(long initial_seed, String election_context)
        {
            try
            {
                // Relinquishment messages, like the others, go through the online path with the
                // configured timeout, and their timeouts are dropped by
                // processActiveLinkRequestTimeout.
                ActiveActiveLeadershipElectionMsg rlnq_msg =
                    ActiveLink.this.constructLeadershipRelinquishmentMsgToPartner(
                        Long.toString(initial_seed),
                        election_context);

                ActiveLink.this.sendOnlineRequest(rlnq_msg);
            }
            catch (Exception e)
            {
                EventRecorder.recordEvent(e);
            }
        }
    }
} // ActiveLink
