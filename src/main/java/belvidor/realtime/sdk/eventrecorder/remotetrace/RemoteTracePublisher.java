package belvidor.realtime.sdk.eventrecorder.remotetrace;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvidor.realtime.reserved.sdk.eventrecorder.remotetrace.AvroUtils;
import belvidor.realtime.reserved.sdk.eventrecorder.remotetrace.RemoteMessageHeader;
import belvidor.realtime.reserved.sdk.eventrecorder.remotetrace.avro.ETraceEventType;
import belvidor.realtime.reserved.sdk.eventrecorder.remotetrace.avro.TraceEvent;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.PropertiesManager;
import belvidor.realtime.sdk.env.QueueRegulator;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.events.RemoteTraceClientConfigurationError;
import belvidor.realtime.sdk.eventrecorder.events.RemoteTraceClientConnected;
import belvidor.realtime.sdk.eventrecorder.events.RemoteTraceClientDisconnected;
import belvidor.realtime.sdk.eventrecorder.events.RemoteTraceClientHighQueueThresholdCrossed;
import belvidor.realtime.sdk.eventrecorder.events.RemoteTraceClientLowQueueThresholdCrossed;
import belvidor.realtime.sdk.eventrecorder.events.RemoteTraceClientMsgSerializationError;
import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpClientSap;
import belvidor.realtime.sdk.ipc.TcpRawClientSap;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * The <tt>RemoteTracePublisher</tt> class publishes remote trace records
 * via a tcp/ip connection. <BR>
 * IMPORTANT: This class is not intended for general use.
 */
public class RemoteTracePublisher extends Processor
{
    private IClientEndpoint endpoint = null;
    
    /**
     * A flag set to true after the <tt>RemoteTracePublisher</tt> client has connected
     * to its server counterpart. Set to false after the <tt>RemoteTracePublisher</tt>
     * is disconnected.
     */
    private boolean connected = false;

    /**
     * A timer used to reconnect after a disconnection.
     */
    protected Timer reconnect_timer = null;

    //flag to indicate whether trying to make the initial connection
    private boolean initial_connect_attempt = false;
    
    private String ip_address;

    private int port;

    private SendQueue send_q = null;

    private RemoteTracePublisherConfigManager trace_publisher_config_manager =  null;

    private static RemoteTracePublisher instance = null;

    /**
     * Name of client's Sap.
     */
    private static final String REMOTE_TRACE_PUBLISHER_SAP_NAME = "RemoteTracePublisherClientSap";

    /**
     * The interval at which the <tt>RemoteTracePublisher</tt> must try to
     * reconnect to its server counterpart.
     */
    private static int reconnect_interval = SystemProperties.getRemoteTraceClientReconnectInterval();

    private static Object sap_mutex = new Object();

    /**
     * Sap used by the <it>RemoteTracePublisher</it> client to connect to its
     * server counterpart.
     */
    private static TcpRawClientSap sap = null;

    /**
     * Registry of the trace locations currently being traced.
     */
    private static Hashtable<String, String> trace_location_registry = new Hashtable<String, String>();

    private static QueueRegulator queue_regulator = null;

    private static String app_name;

    /**
     * Avro schema message header for the trace event messages
     */
    private final RemoteMessageHeader remote_data_event_header = new RemoteMessageHeader(
            (byte)0x01,
            RemoteMessageHeader.MessageType.AVRO_TRACE_EVENT);

    /**
     * The byte representation of the the message header for
     * the RemoteMessageHeader with type TraceEvent.
     */
    private byte[] remote_data_event_header_bytes;

    /**
     * The cached output stream for serializing TraceEvents
     */
    private ByteArrayOutputStream output_stream;

    /**
     * Constructor.
     */
    protected RemoteTracePublisher()
    {
        // Producers enqueue trace events on this queue, and the same queue receives sap and timer
        // events, so all state changes run on the processor thread.
        super(new Queue());

        super.setName("Remote Trace Publisher Client Processor");
        // This is a daemon thread, so it does not keep the JVM alive.
        setDaemon(true);

        // Remember the maximum number of messages to queue
        send_q = new SendQueue(SystemProperties.getRemoteTraceClientMaxSendQueueSize());

        // Read the ip address and port of the remote trace server.
        ip_address = SystemProperties.getRemoteTraceAppHostAddr();
        // The port arrives as a string; see setPort for what happens when it is invalid.
        setPort(SystemProperties.getRemoteTraceAppPort());

        //create the RemoteTracePublisherConfigManager
        trace_publisher_config_manager = new RemoteTracePublisherConfigManager();
        // The app name is static and is overwritten by each construction.
        app_name = App.getName();

        // Create our sap if it hasn't already been created.
        createSap();

        // Start the processor.
        start();
    }

    /**
     * Create the <it>RemoteTracePublisher</it> client Sap.
     */
    private void createSap()
    {
        // The sap is static and shared across instances, and it is created at most once.
        synchronized (sap_mutex)
        {
            if (sap == null)
            {
                // Connect, disconnect and timer events for this sap are delivered to this
                // processor's queue.
                sap = new TcpClientSap(REMOTE_TRACE_PUBLISHER_SAP_NAME, getQueue(),null);
            }
        }
    }

    private synchronized void initConnection()
    {
        endpoint = sap.getEndpoint(getIpAddress(), getPort());
        endpoint.connect();
        // This flag lets processEndpointDisconnected report a failed first connection even though
        // connected was never set to true.
        initial_connect_attempt = true;
    }

    private synchronized void closeConnection()
    {
        // The timer is stopped first so that a pending reconnect cannot reopen the connection
        // after it has been closed.
        stopReconnectTimer();

        if (endpoint != null)
        {
            endpoint.close();
            endpoint = null;
        }

        connected = false;
    }

    private synchronized void stopReconnectTimer()
    {
        if (reconnect_timer != null)
        {
            reconnect_timer.stop();
            reconnect_timer = null;
        }
    }

    private String getIpAddress()
    {
        return ip_address;
    }

    private void setIpAddress(String ip_address)
    {
        this.ip_address = ip_address;
    }

    private int getPort()
    {
        return port;
    }

    /**
     * A port that does not parse leaves the previous value unchanged, and 0 if none was ever set.
     * No error is reported.
     */
    private void setPort(String port_str)
    {
        try
        {
            port = Integer.parseInt(port_str);
        }
        catch (NumberFormatException e)
        {
        }
    }

    private synchronized boolean send(TraceEvent event)
    {
        // While disconnected, events are buffered in send_q and reported as handled; they are
        // flushed by processEndpointConnected.
        if (!isConnected())
        {
            send_q.append(event);
            return true;
        }
        try
        {
            // The header bytes and the 8192-byte stream are built once and reused. Every message
            // is the header followed by the Avro body, and the stream is reset after each message
            // so it never carries over into the next one.
            if(remote_data_event_header_bytes == null){
                remote_data_event_header_bytes = remote_data_event_header.toMsg();
                output_stream = new ByteArrayOutputStream(8192);
            }
            output_stream.reset();
            output_stream.write(remote_data_event_header_bytes);
            boolean done = sendMessage(AvroUtils.serialize(event, output_stream));
            // The stream is also reset before each message, so partial bytes left by a failure
            // are never prefixed to the next message.
            output_stream.reset();
            return done;
        }
        catch (Exception e)
        {
            EventRecorder.recordEvent(new RemoteTraceClientMsgSerializationError(new AContext[] {new ExceptionContext(e)}));
            return false;
        }
    }

    private synchronized boolean sendMessage(byte[] data)
    {
        if((endpoint != null) && (isConnected()))
        {
            endpoint.send(data);
            return true;
        }
        return false;
    }

    public final synchronized boolean isConnected()
    {
        return connected;
    }

    public void enqueueEvent(Object e)
    {
        getQueue().append(e);
    }

    public void enqueueStartEvent(String location, DateTime date_time)
    {
        enqueueEvent(new ControlEvent(location, ETraceEventType.START, date_time));
    }

    public void enqueueStopEvent(String location, DateTime date_time)
    {
        enqueueEvent(new ControlEvent(location, ETraceEventType.STOP, date_time));
    }

    public void enqueueClearEvent(String location)
    {
        enqueueEvent(new ControlEvent(location, ETraceEventType.CLEAR));
    }

    public void enqueueStartNewEvent(String location)
    {
        enqueueEvent(new ControlEvent(location, ETraceEventType.START_NEW));
    }

    public void enqueueInfoEvent(String location, String desc)
    {
        enqueueEvent(new InfoEvent(location, desc));
    }

    public void enqueueEventRecord(String location, AEventRecord event, String[] formatted_parameters, Throwable exception)
    {
        enqueueEvent(new RemoteTraceAEventRecord(location, event, formatted_parameters, exception));
    }

    public ConfigManager.AConfig getConfigManager()
    {
        return trace_publisher_config_manager;
    }

    /**
     * This is the processor's dispatch for every queued item. Events that are regulated away
     * report true as though they were handled. Unknown types return false.
     */
    public boolean processEvent(Object event)
    {
        if (shouldDiscardEvent(event))
            return true;

        // Is this a remote trace event record ?
        if (event instanceof RemoteTraceAEventRecord)
        {
            return processAEventRecord((RemoteTraceAEventRecord) event);
        }
        else
        // Is this a remote trace event info message ?
        if (event instanceof InfoEvent)
        {
            return processInfoEvent((InfoEvent) event);
        }
        else
        // Is this an control event ?
        if (event instanceof ControlEvent)
        {
            return processControlEvent((ControlEvent) event);
        }
        else
        // Is this endpoint connected ?
        if (event instanceof Sap.ConnectEvent)
        {
            return processEndpointConnected((Sap.ConnectEvent) event);
        }
        else
        // Has this endpoint been disconnected ?
        if (event instanceof Sap.DisconnectEvent)
        {
            return processEndpointDisconnected((Sap.DisconnectEvent) event);
        }
        else
        // Has the timer expired ?
        if (event instanceof Timer.Event)
        {
            return processTimerExpired((Timer.Event) event);
        }
        else
            return false;
    }

    protected boolean processControlEvent(ControlEvent event)
    {
        ETraceEventType control = event.getControl();
        String location = event.getLocation();

        // act on control event
        switch (control)
        {
        case START:

            synchronized (trace_location_registry)
            {
                // The connection is opened only when the first location is registered; later
                // STARTs for other locations reuse it. Any pending reconnect timer is stopped
                // first so it cannot open a second endpoint.
                if (trace_location_registry.isEmpty())
                {
                    stopReconnectTimer();
                    initConnection(); // attempt connection
                }
                trace_location_registry.put(location, location);
            }
            break;

        case STOP:

            // The registry is keyed by location, so starting the same location twice counts once,
            // and one STOP removes it. The connection is torn down only when the last registered
            // location stops; a STOP for an unknown location, or while others remain, falls
            // through to the shared send below.
            synchronized (trace_location_registry)
            {
                String registered_location = trace_location_registry.remove(location);
                if (registered_location == null || !trace_location_registry.isEmpty())
                    break;
                // The STOP record is sent before the connection is closed, so the server sees it
                // while the endpoint is still open. Queued events are then dropped, because
                // nothing will flush them until the next START.
                send(AvroUtils.createControlTraceEvent(app_name,
                        location,
                        control,
                        event.getTimestamp()));
                closeConnection(); // disconnect
                send_q.clear();
                return true;

            }
        default:
            break;

        }

        send(AvroUtils.createControlTraceEvent(app_name,
                location,
                control,
                event.getTimestamp()));

        return true;
    }

    protected boolean processInfoEvent(InfoEvent event)
    {
        send(AvroUtils.createInfoTraceEvent(app_name,
                        event.getLocation(),
                        event.getTimestamp(),
                        event.getInfoMessage()));
        return true;
    }

    protected boolean processAEventRecord(RemoteTraceAEventRecord event)
    {
        send(AvroUtils.createEventRecordTraceEvent(app_name,
                        event.getLocation(),
                        event.getEvent(),
                        event.getFormattedParameters(),
                        event.getException()));
        return true;
    }

    protected synchronized boolean processEndpointConnected(Sap.ConnectEvent event)
    {
        try
        {
            EventRecorder.recordEvent(new RemoteTraceClientConnected(new AContext[] { new ApplicationContext(app_name),
                                                                                      new SapContext(event.sap),
                                                                                      new EndpointContext(event.endpoint) }));
        }
        finally
        {
            connected = true;
            if (!send_q.isEmpty())
                send_q.sendAll();
        }
        return true;
    }

    protected synchronized boolean processEndpointDisconnected(Sap.DisconnectEvent event)
    {
        try
        {
            // only record disconnected event if we were connected prior to
            // the disconnect operation, or an initial connection was attempted
            if (isConnected() || initial_connect_attempt)
            {
                AEventRecord event_record;
                String[] detail = new String[1];
                // Being in initial_connect_attempt without ever having connected means the very
                // first connection attempt failed.
                if (initial_connect_attempt && !isConnected()) // unable to connect on initial connection attempt
                    detail[0] = "Remote Trace Publisher startup";
                else // disconnected by the remote side or unable to reconnect after initial connection or timeout etc.
                    detail[0] = "Initiated by the Remote Monitor application";

                event_record = new RemoteTraceClientDisconnected(new AContext[] { new ApplicationContext(app_name),
                                                                                  new SapContext(event.sap),
                                                                                  new EndpointContext(event.endpoint) }, detail);

                if (event.exception != null)
                    event_record.addContext(new ExceptionContext(event.exception));

                EventRecorder.recordEvent(event_record);
            }
        }
        finally
        {
            connected = false;
            endpoint = null;

            // set up timer to connect
            reconnect_timer = new Timer(getQueue(), reconnect_interval, sap);
        }
        return true;
    }

    protected synchronized boolean processTimerExpired(Timer.Event timer_event)
    {
        // A timer that has been cancelled, for example by stopReconnectTimer, may still deliver
        // its event; that event is ignored.
        if (timer_event.checkTimerCanceled())
            return true;

        Object user_ref = timer_event.user_ref;
        if (user_ref instanceof TcpClientSap)
        {
            // This reconnects using the current address and port, so a configuration change
            // applied meanwhile takes effect here.
            endpoint = sap.getEndpoint(getIpAddress(), getPort());
            endpoint.connect();
            // reinitialise flags for next initial connect attempt
            reconnect_timer = null;
            initial_connect_attempt = false;

            return true;
        }
        else
            throw new XSoftwareFailure("Unknown timer");
    }

    protected boolean shouldDiscardEvent(Object event)
    {
        try
        {
            // If the regulator throws, the event is processed rather than dropped.
            return getQueueRegulatorInstance().shouldDiscardEvent(getQueue(), event);
        }
        catch (Exception e)
        {
            EventRecorder.recordEvent(e);
            return false;
        }
    }

    protected synchronized QueueRegulator getQueueRegulatorInstance()
    {
        if (queue_regulator == null)
            queue_regulator = new RemoteTracePublisherQueueRegulator();
        return queue_regulator;
    }

    /**
     * This is the lazily created singleton, and the constructor starts the processor thread.
     */
    public static synchronized RemoteTracePublisher getInstance()
    {
        if (instance == null)
            instance = new RemoteTracePublisher();
        return instance;
    }

    private class SendQueue
    {

        private Vector<TraceEvent> sq;

        private int capacity;

        public SendQueue()
        {
            this(0);
        }

        public SendQueue(int capacity)
        {
            sq = new Vector<TraceEvent>(20);
            this.capacity = capacity;
        }

        public synchronized boolean isEmpty()
        {
            return sq.isEmpty();
        }

        public synchronized int size()
        {
            return sq.size();
        }

        public synchronized void clear()
        {
            sq.removeAllElements();
        }

        public synchronized void append(TraceEvent event)
        {
            // A capacity of 0 means unbounded. Otherwise events beyond the capacity are dropped
            // silently, so the oldest queued events are kept and the newest are lost.
            if (capacity == 0 || (capacity > 0 && (size() + 1) <= capacity))
                sq.addElement(event);
        }

        public synchronized void sendAll()
        {
            boolean send_ok = true;
            int num_sent = 0;
            Enumeration<TraceEvent> events = sq.elements();
            // Sending stops at the first failure so that events keep their order and are not
            // skipped.
            while (events.hasMoreElements() && send_ok)
            {
                TraceEvent event = events.nextElement();
                try
                {
                    // This block repeats the lazy setup in send(), because sendAll may run before
                    // send() ever has.
                    if(remote_data_event_header_bytes == null){
                        remote_data_event_header_bytes = remote_data_event_header.toMsg();
                        output_stream = new ByteArrayOutputStream(8192);
                    }
                    output_stream.reset();
                    output_stream.write(remote_data_event_header_bytes);
                    send_ok = sendMessage(AvroUtils.serialize(event, output_stream));
                    output_stream.reset();
                }
                catch (Exception e)
                {
                    send_ok = false;
                    EventRecorder.recordEvent(new RemoteTraceClientMsgSerializationError(new AContext[] {new ExceptionContext(e)}));
                }
                if (send_ok)
                    num_sent++;
            }

            // Leftover elements mean a send failed part way. Only the first num_sent entries are
            // removed, so the failed event and everything after it stay queued in order. For
            // example, with 5 queued and the third failing, two are removed and three remain.
            if (events.hasMoreElements()) // buffer could not be sent
            {
                // remove those messages that were sent successfully
                for (int i = 0; i < num_sent; i++)
                    sq.removeElementAt(0);
            }
            else
                sq.removeAllElements();
        }
    }

    private class RemoteTracePublisherConfigManager extends ConfigManager.AConfig
    {
        protected RemoteTracePublisherConfigManager()
        {
            // Configuration is loaded into ConfigData. activate does nothing, because
            // ConfigData.activateConfiguration applies the changes.
            super(ConfigData.class);
        }

        protected void activate(ConfigManager.AConfigData new_config_data)
        {
            // do nothing
        }

        protected ConfigManager.AConfigData createNewConfigData() throws Exception
        {
            return new ConfigData();
        }
    }

    private class ConfigData extends ConfigManager.AConfigData
    {
        private String port;

        private String ip_address;

        /**
         * Called by the ConfigManager to load the remote trace publisher
         * configuration from <tt>PropertiesManager</tt>.
         * 
         * @param current_config
         *            A configuration containing values currently loaded in use.
         *            (null if no configuration exists)
         * @param new_config
         *            The new configuration to be loaded.
         * 
         * @exception Exception
         *                Thrown on errors if required configuration data cannot
         *                be extracted from <tt>PropertiesManager</tt>.
         */
        public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config) throws Exception
        {
            Object properties_mgr_key = PropertiesManager.getInstance().getKey();
            PropertiesManager.ConfigData new_properties_mgr = (PropertiesManager.ConfigData) new_config
                    .getConfig(properties_mgr_key);

            // These two values are required, or the current values are kept when the properties
            // are resynced.
            ip_address = new_properties_mgr
                    .getReqOrCurrResyncableProperty("belvidor.env.remote_tracing.host");
            port = new_properties_mgr.getReqOrCurrResyncableProperty("belvidor.env.remote_tracing.port");
        }

        /**
         * Called by the ConfigManager to activate a set of configuration data
         * loaded from <tt>PropertiesManager</tt> by a previous call to
         * loadConfiguration().
         * 
         * @param current_config
         *            A configuration containing values currently loaded in use.
         *            (null if no configuration exists)
         * @param new_config
         *            The new configuration to be activated.
         * 
         * @return Always null.
         */
        public EventRecordBag activateConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config)
        {
            String current_ip_address = null;
            String current_port = null;
            if (current_config != null)
            {
                ConfigData current_config_data = (ConfigData) current_config.getConfig(trace_publisher_config_manager
                        .getKey());
                current_ip_address = current_config_data.ip_address;
                current_port = current_config_data.port;
            }

            boolean is_remote = SystemProperties.getAsBoolean("belvidor.env.remote_tracing", false);

            // A missing host or port leaves the current settings in place. The error is reported
            // only when remote tracing is enabled.
            if (ip_address == null || port == null)
            {
                if(is_remote) {
                    AEventRecord event_record = new RemoteTraceClientConfigurationError(new String[] { ip_address, port });
                    EventRecorder.recordEvent(event_record);
                }
                return null;
            }
            // only reconnect if one or more properties has changed
            else if (!ip_address.equals(current_ip_address) ||
                    !port.equals(current_port))
            {
                setIpAddress(ip_address);
                setPort(port);

                // The registry lock is not taken here, so this is a point-in-time read.
                boolean tracing_enabled = !trace_location_registry.isEmpty();
                // After a change, the connection is reopened only while some location is being
                // traced. Otherwise the new values are simply used at the next START.
                if(is_remote && tracing_enabled)
                {
                    // An open connection is closed first so that two endpoints never exist
                    // together. When not connected, a pending reconnect timer is stopped instead.
                    if(isConnected())
                    {
                        closeConnection();
                        initConnection();
                    }
                    else
                    {
                        stopReconnectTimer();
                        initConnection();
                    }
                }
            }
            return null;
        }
    }

    protected static class RemoteTracePublisherQueueRegulator extends QueueRegulator
    {
        /**
         * Called when an event is dequeued for processing. Should the event
         * be discarded?
         * 
         * @param event
         *            The event being processed.
         * @return true if the event should be discarded, false otherwise.
         * 
         * @exception Exception
         *                Thrown if the event could not be evaluated.
         */
        public boolean shouldDiscardEvent(Queue queue, Object event) throws Exception
        {
            // This has to be called for every dequeued event so the regulator can track queue
            // depth and trip its thresholds.
            super.handleEventDequeued(queue, event);

            // While regulation is active only trace events are dropped. Connect, disconnect and
            // timer events still get through, so connection state stays correct.
            if (super.isRegulationActive())
            {
                if (event instanceof ARemoteTraceEvent)
                    return true;
            }
            return false;
        }

        /**
         * Called when the high threshold value has been crossed for the first
         * time. Should alert or record the event in some way.
         */
        @Override
        protected void alertHighThresholdTripped()
        {
            EventRecorder.recordEvent(new RemoteTraceClientHighQueueThresholdCrossed(
                    new String[] { String.valueOf(getHighThresholdValue()),
                                   String.valueOf(getLowThresholdValue()) }));
        }

        /**
         * Called when the low threshold value has been crossed for the first
         * time. Should alert or record the event in some way.
         */
        @Override
        protected void alertLowThresholdTripped()
        {
            EventRecorder.recordEvent(new RemoteTraceClientLowQueueThresholdCrossed(
                    new String[] { String.valueOf(getLowThresholdValue()) }));
        }

        /**
         * Gets the low threshold value.
         * 
         * @return The threshold value.
         */
        @Override
        protected int getLowThresholdValue()
        {
            return SystemProperties.getRemoteTraceClientQueueLowThreshold();
        }

        /**
         * Gets the high threshold value.
         * 
         * @return The threshold value.
         */
        @Override
        protected int getHighThresholdValue()
        {
            return SystemProperties.getRemoteTraceClientMaxQueueSize();
        }
    }

    protected static abstract class ARemoteTraceEvent
    {
        private String location;

        public ARemoteTraceEvent(String location)
        {
            this.location = location;
        }

        public String getLocation()
        {
            return location;
        }
    }

    protected static class ControlEvent extends ARemoteTraceEvent
    {
        private ETraceEventType control;

        private DateTime date_time;

        public ControlEvent(String location, ETraceEventType control)
        {
            super(location);
            this.control = control;
            // When no time is supplied, the timestamp is taken at enqueue time, not at send time.
            date_time = new DateTime();
        }

        public ControlEvent(String location, ETraceEventType control, DateTime date_time)
        {
            super(location);
            this.control = control;
            this.date_time = date_time;
        }

        public ETraceEventType getControl()
        {
            return control;
        }

        public DateTime getTimestamp()
        {
            return date_time;
        }
    }

    protected static class InfoEvent extends ARemoteTraceEvent
    {
        private String info_message;

        private DateTime timestamp;

        public InfoEvent(String location, String message)
        {
            super(location);
            this.info_message = message;
            // The timestamp is taken on the calling thread when the event is enqueued.
            this.timestamp = new DateTime();
        }

        public String getInfoMessage()
        {
            return info_message;
        }

        public DateTime getTimestamp()
        {
            return timestamp;
        }
    }

    protected static class RemoteTraceAEventRecord extends ARemoteTraceEvent
    {
        private AEventRecord event;

        private String[] formatted_parameters;

        private Throwable exception;

        public RemoteTraceAEventRecord(String location, AEventRecord event, String[] formatted_parameters, Throwable exception)
        {
            super(location);
            this.event = event;
            this.formatted_parameters = formatted_parameters;
            this.exception = exception;
        }

        public AEventRecord getEvent()
        {
            return event;
        }

        public Throwable getException()
        {
            return exception;
        }

        public String[] getFormattedParameters()
        {
            return formatted_parameters;
        }

    }
}
