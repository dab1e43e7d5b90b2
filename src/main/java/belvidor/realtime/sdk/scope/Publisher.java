package belvidor.realtime.sdk.scope;

import belvidor.realtime.sdk.env.QueueRegulator;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.ScopeClientConnected;
import belvidor.realtime.sdk.eventrecorder.events.ScopeClientDisconnected;
import belvidor.realtime.sdk.eventrecorder.events.ScopeHighQueueThresholdCrossed;
import belvidor.realtime.sdk.eventrecorder.events.ScopeLowQueueThresholdCrossed;
import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpClientSap;
import belvidor.realtime.sdk.scope.eventhandler.ControlEventHandler;
import belvidor.realtime.sdk.scope.eventhandler.RealtimeViewableEventHandler;
import belvidor.realtime.sdk.scope.events.RealtimeViewableEvent;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;

/**
 * RealtimeView SDK publisher.
 *
 */
public class Publisher
    extends Processor
{
    //--------------------------------------------------------------------------

    /**
     * Construct.
     */
    public Publisher()
    {
        // Work starts inside the constructor. The SAP, the connection attempt and the timer all
        // send their events to this queue before the thread starts, and those events are handled
        // once it runs.
        super( new Queue() );
        super.setName( "Scope Publisher Processor" );
        setDaemon( true ); // Make it a daemon thread so it does not keep the JVM alive
        //
        // Do remaining instance field init:
        //
        init();
        //
        // Create the SAP:
        //
        createClientSap();
        //
        // Attempt connection to PostView Scope SAP:
        //
        connect();
        //
        // Start the reconnect timer:
        //
        startReconnectTimer();
        //
        // Start working:
        //
        start();
    }
    // -------------------------------------------------------------------------

    /**
     * Load configuration.
     */
    private synchronized void loadConfiguration()
    {
        //
        // Get host to use for postview server communication:
        //
        postview_ip_address = SystemProperties.getAsString(
                "belvidor.realtime.sdk.scope.host",
                "localhost" );
        //
        // Get port to use for postview server communication:
        //
        postview_port = SystemProperties.getAsInt(
                "belvidor.realtime.sdk.scope.port",
                49999 );
    }
    // -------------------------------------------------------------------------

    /**
     * Initialize instance fields.
     */
    private void init()
    {
        //
        // Create queue regulator:
        //
        queue_regulator = newQueueRegulator();
        //
        // Load configuration:
        //
        loadConfiguration();
    }
    // -------------------------------------------------------------------------

    /**
     * Create the SAP.
     */
    private void createClientSap()
    {
        //
        // Create our SAP:
        //
        publisher_sap = new TcpClientSap( PUBLISHER_SAP_NAME, getQueue(), null ); // null = no comms marshaller
        // The SAP must exist and be started before connect() asks it for an endpoint.
        publisher_sap.start();
    }

    // -------------------------------------------------------------------------

    /**
     * Cleanup after a disconnect.
     */
    private synchronized void cleanupAfterDisconnect()
    {
        //
        // Set current state:
        //
        is_connecting = false;
        // Clearing these flags lets the next timer tick call connect() again.
        is_connected = false;
        endpoint = null;
        //
        // Cleanup shorthand:
        //
        RealtimeViewManager.getInstance().getShorthand().clear();
    }
    // -------------------------------------------------------------------------

    /**
     * Attempts to connect to the PostView Scope server.
     */
    public synchronized void connect()
    {
        // Guards against overlapping attempts. A second connect while one is pending or
        // established does nothing.
        if ( !is_connecting && !is_connected )
        {
            //
            //  Connector thread will attempt to connect asynchronously.
            //  Events will be generated depending on connection success or failure.
            //
            IClientEndpoint client_endpoint = publisher_sap.getEndpoint(
                    postview_ip_address,
                    postview_port );
            client_endpoint.connect();
            // The attempt runs asynchronously. Only a later ConnectEvent or DisconnectEvent ends
            // the connecting state.
            is_connecting = true; // Indicate that we are waiting to be notified about our connection status
        }
    }

    //--------------------------------------------------------------------------

    /**
     * Gets the value of the state flag controlled by {@link #connect()} and
     * the connect {@link Sap.ConnectEvent ConnectEvent}.
     *
     * @return The value of the state flag.
     */
    public synchronized boolean isConnected()
    {
        return is_connected;
    }
    // -------------------------------------------------------------------------

    /**
     * Attempts to send a realtime event message to the RealtimeView server.
     *
     * @param data The message payload.
     */
    public synchronized void sendMessage( byte[] data )
    {
        if ( is_connected )
        {
            // Messages sent while disconnected are dropped silently.
            endpoint.send( data );
        }
    }
    // -------------------------------------------------------------------------

    /**
     * Disconnect and cleanup (resetting state flag to disconnected) without
     * waiting for a disconnect event to occur.
     */
    public void forceDisconnection()
    {
        IEndpoint connected_endpoint = null;
        synchronized ( this )
        {
            // Only the endpoint is read under the lock, so the blocking close call happens without
            // holding this monitor.
            connected_endpoint = endpoint;
        }
        if ( connected_endpoint != null )
        {
            connected_endpoint.close();
            cleanupAfterDisconnect();
        }
    }
    // -------------------------------------------------------------------------

    /**
     * Queue a realtime viewable event for publishing.
     *
     * @param e The event to publish.
     */
    public void sendEvent( RealtimeViewableEvent e )
    {
        // The event is only queued here. Sending happens later on the processor thread, and the
        // regulator may discard it when the queue is overloaded.
        this.getQueue().append( e );
    }
    // -------------------------------------------------------------------------

    /**
     * Process an event taken from the queue.
     */
    public boolean processEvent( Object event )
    {
        try
        {
            //
            // Check first to see if we are overloaded:
            //
            if ( shouldDiscardEvent( event ) )
            {
                // A discarded event counts as handled.
                return true;
            }
            if ( event instanceof RealtimeViewableEvent )
            {
                realtime_viewable_event_handler.process( event );
                return true;
            }
            if ( event instanceof Sap.DataEvent )
            {
                Sap.DataEvent data_event = ( Sap.DataEvent ) event;
                // Data events that are not control events are ignored but still reported as
                // handled.
                if ( MessagePacker.isControlEvent( data_event.data ) )
                {
                    control_event_handler.process( data_event );
                }
                return true;
            }
            if ( event instanceof Sap.ConnectEvent )
            {
                return processConnectEvent( ( Sap.ConnectEvent ) event );
            }
            if ( event instanceof Sap.DisconnectEvent )
            {
                return processDisconnectEvent( ( Sap.DisconnectEvent ) event );
            }
            if ( event instanceof Timer.Event )
            {
                return processTimerEvent( ( Timer.Event ) event );
            }
            // Unknown event types return false.
            return false;
        }
        catch ( Throwable ex )
        {
            EventRecorder.recordEvent( ex );
            return false;
        }
    }
    // -------------------------------------------------------------------------

    /**
     * Called by {@link #processEvent(Object)} when the given event object is a
     * {@link Sap.DisconnectEvent Sap.DisconnectEvent}.  Calls {@link
     * #cleanupAfterDisconnect()}.
     *
     * @param event The incoming event.
     * @return Always <code>true</code>.
     */
    public boolean processDisconnectEvent( Sap.DisconnectEvent event )
    {
        // Counts consecutive disconnects. processConnectEvent resets the count to zero.
        nr_disconnect_errors_logged++;
        try
        {
            // From the threshold onward, only every interval-th disconnect is reported in full.
            // The one extra notice comes exactly at the threshold. With 5 and 10, reports go out
            // at 1 to 5, then 10, 20 and so on.
            if ( ( nr_disconnect_errors_logged >= disconnect_reporting_threshold )
                    && ( ( nr_disconnect_errors_logged % disconnect_reporting_interval ) != 0 ) )
            {
                if ( nr_disconnect_errors_logged == disconnect_reporting_threshold )
                {
                    //
                    //  Report to the scribes for the scope connection state.
                    //
                    AEventRecord event_record = new ScopeClientDisconnected( new String[]
                    {
                        Integer.toString( reconnect_interval ),
                        Integer.toString( nr_disconnect_errors_logged ),
                        "From now on this exception will be logged only after every " + disconnect_reporting_interval + " consecutive disconnects."
                    } );
                    if ( event.exception != null )
                    {
                        event_record.addContext( new ExceptionContext( event.exception ) );
                    }
                    EventRecorder.recordEvent( event_record );
                }
            }
            else
            {
                //
                //  Report to the scribes for the scope connection state.
                //
                AEventRecord event_record = new ScopeClientDisconnected( new String[]
                {
                    Integer.toString( reconnect_interval ),
                    Integer.toString( nr_disconnect_errors_logged ),
                } );
                if ( event.exception != null )
                {
                    event_record.addContext( new ExceptionContext( event.exception ) );
                }
                EventRecorder.recordEvent( event_record );
            }
            return true;

        }
        finally
        {
            // The state is cleared even if recording throws, so reconnection can still proceed.
            cleanupAfterDisconnect();
        }

    }
    // -------------------------------------------------------------------------

    /**
     * Called by {@link #processEvent(Object)} when the given event object is a
     * {@link Sap.ConnectEvent Sap.ConnectEvent}.  This method updates the state
     * properties {@link #is_connected}, {@link #endpoint}, etc.
     *
     * @param event The incoming event.
     * @return Always <code>true</code>.
     */
    public synchronized boolean processConnectEvent( Sap.ConnectEvent event )
    {
        EventRecorder.recordEvent(
                new ScopeClientConnected( new AContext[]
                {
                    new EndpointContext( event.endpoint ),
                } ) );
        //
        // Set current state:
        //
        is_connected = true;
        is_connecting = false;
        endpoint = event.endpoint;
        // A successful connect starts the disconnect reporting count over.
        nr_disconnect_errors_logged = 0;
        return true;
    }
    // -------------------------------------------------------------------------

    /**
     * Called by {@link #processEvent(Object)} when the given event object is a
     * {@link Timer.Event Timer.Event}.
     *
     * @param event The incoming event.
     * @return Always <code>true</code>.
     */
    public boolean processTimerEvent( Timer.Event event )
    {
        // Each timer fires only once, so it is re-armed here before the retry. This tick runs
        // whether or not the publisher is connected.
        startReconnectTimer();
        connect();
        return true;
    }
    // -------------------------------------------------------------------------

    /**
     * Reset the reconnect timer.
     */
    protected void startReconnectTimer()
    {
        // The Timer takes its interval in milliseconds, so the configured seconds are multiplied
        // by 1000 in the field below.
        new Timer( this.getQueue(), reconnect_interval, "RECONNECT" );
    }
    // -------------------------------------------------------------------------

    /**
     * Called by {@link #processEvent(Object) processEvent} to determine
     * if the given <i>incoming</i> event should be discarded based on the current
     * queue state.
     * <p/>
     * This implementation will delegate to the configured QueueRegulator (created
     * in the constructor, see {@linkplain #newQueueRegulator() newQueueRegulator} method)
     * to make the determination.
     *
     * @param event The incoming event.
     * @return The value <code>true</code> if the event should be discarded,
     * otherwise <code>false</code>.
     */

    protected boolean shouldDiscardEvent( Object event )
    {
        try
        {
            return queue_regulator.shouldDiscardEvent( this.getQueue(), event );

        }
        catch ( Exception e )
        {
            EventRecorder.recordEvent( e );
            // When the regulator fails, the event is kept instead of being dropped.
            return false;
        }
    }
    // -------------------------------------------------------------------------

    /**
     * Create a new queue regulator.
     * <p/>
     * This default implementation will return an instance of the inner class
     * {@linkplain #PublisherQueueRegulator PublisherQueueRegulator}.
     *
     * @return A new queue regulator instance.
     */
    protected QueueRegulator newQueueRegulator()
    {
        return new PublisherQueueRegulator();
    }
    // -------------------------------------------------------------------------

    // =========================================================================
    //                         I N N E R    C L A S S 
    // =========================================================================
    /**
     * Our queue regulator..
     */
    protected static class PublisherQueueRegulator
            extends QueueRegulator
    {

        /**
         * Determine if the received event should be discarded and not processed.
         *
         * @param queue incoming queue
         * @param incoming_event incoming event
         * @return true if event should be discarded
         */
        public boolean shouldDiscardEvent( Queue queue, Object incoming_event ) throws Exception
        {
            // Every dequeue is reported first, so the regulator can track queue depth and switch
            // regulation on and off.
            super.handleEventDequeued( queue, incoming_event );

            // Only realtime viewable events are shed while regulation is active. Connection, timer
            // and control events always get through.
            if ( ( super.isRegulationActive() ) && ( incoming_event instanceof RealtimeViewableEvent ) )
            {
                //
                // While overloaded, discard realtime viewable events:
                //
                return true;
            }

            return false;
        }

        /*
         * @see QueueRegulator#alertHighThresholdTripped
         */
        protected void alertHighThresholdTripped()
        {
            EventRecorder.recordEvent( new ScopeHighQueueThresholdCrossed( new String[]
            {
                String.valueOf( getHighThresholdValue() ), String.valueOf( getLowThresholdValue() )
            } ) );
        }

        /*
         * @see QueueRegulator#alertLowThresholdTripped
         */
        protected void alertLowThresholdTripped()
        {
            EventRecorder.recordEvent( new ScopeLowQueueThresholdCrossed( new String[]
            {
                String.valueOf( getLowThresholdValue() )
            } ) );
        }
        
        /**
         * @see QueueRegulator#getLowThresholdValue()
         */
        protected int getLowThresholdValue()
        {
            return SystemProperties.getScopeClientQueueLowThreshold();
        }
        /**
         * @see QueueRegulator#getHighThresholdValue()
         */
        protected int getHighThresholdValue()
        {
            return SystemProperties.getScopeClientMaxQueueSize();
        }
        
        
    }

    // =========================================================================
    //                               F I E L D S 
    // =========================================================================
    // Access restricted in order to thread sync properly...
    private volatile boolean is_connected = false;
    private volatile boolean is_connecting = false;
    private volatile int nr_disconnect_errors_logged = 0;
    private int postview_port = 0;
    private String postview_ip_address = null;
    private TcpClientSap publisher_sap = null;
    private IEndpoint endpoint = null;
    private RealtimeViewableEventHandler realtime_viewable_event_handler = new RealtimeViewableEventHandler( this );
    private ControlEventHandler control_event_handler = new ControlEventHandler( this );
    //
    //  Threshold regulator.
    //
    private static QueueRegulator queue_regulator;
    static final String PUBLISHER_SAP_NAME = "ScopePublisherSap";
    private static int reconnect_interval = SystemProperties.getAsInt( "belvidor.realtime.sdk.scope.reconnect_interval_seconds", 5 ) * 1000;
    private static int disconnect_reporting_threshold = SystemProperties.getAsInt( "belvidor.realtime.sdk.scope.disconnect_reporting_threshold", 5 );
    private static int disconnect_reporting_interval = SystemProperties.getAsInt( "belvidor.realtime.sdk.scope.disconnect_reporting_interval", 10 );

}
