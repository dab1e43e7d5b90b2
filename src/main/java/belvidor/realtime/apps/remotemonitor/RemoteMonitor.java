package belvidor.realtime.apps.remotemonitor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import belvidor.realtime.apps.remotemonitor.tracing.RemoteTraceEventHandler;
import belvidor.realtime.reserved.sdk.eventrecorder.remotetrace.RemoteMessageHeader;
import belvidor.realtime.sdk.AVersion;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.env.Command;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.RemoteMonitorCommandInvalid;
import belvidor.realtime.sdk.eventrecorder.events.RemoteMonitorCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.RemoteMonitorConnected;
import belvidor.realtime.sdk.eventrecorder.events.RemoteMonitorDisconnected;
import belvidor.realtime.sdk.eventrecorder.events.RemoteMonitorUnexpectedDisconnect;
import belvidor.realtime.sdk.eventrecorder.events.TraceClearCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceNewCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceOffCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceOnCommandReceived;
import belvidor.realtime.sdk.eventrecorder.scribes.ISupportFrameworkScribeListener;
import belvidor.realtime.sdk.ipc.CollatedEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.QueueOrderingGateway;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Class for processing client requests received over a <code>TCP</code>
 * connection.
 */
public class RemoteMonitor extends AppProcessor {
    /** Remote tracer Configurator object. */
    private static RemoteMonitorManager remote_tracer_config_manager = null;
    
    /** Set of all registered TCP client endpoints. */
    private static Set<IEndpoint> registered_endpoints = Collections.synchronizedSet(new HashSet<IEndpoint>());

    /** Application context. */
    private static ApplicationContext app_context = null;
    
    /** Flag indicating whether logging should be generated. */
    private static boolean tracing_on = false;
    
    /** Handler for remote data events. */
    private static IDataEventHandler data_event_handler;
    
    /** QueueOrderingGateway to guarantee message sequencing. */
    private static RemoteMonitorQueueOrderingGateway queue_ordering_gateway = null;
    
    /**
     * @see belvidor.realtime.sdk.env.AppProcessor#initialize()
     */
    @Override
    protected void initialize() throws Exception {
        app_context = new ApplicationContext(App.getName());
        queue_ordering_gateway = new RemoteMonitorQueueOrderingGateway(App.getQueue());
        tracing_on = SystemProperties.shouldEnableTracingAtStartup();
        
        PerfMonManager.initialize();
        PerfMonManager.setProcessorThreadCount(getThreadCount());
        PerfMonManager.registerCollection("RemoteMonitor.registered_endpoints");
        CollectionRegistry.getInstance().registerCollection("RemoteMonitor.registered_endpoints", registered_endpoints);
        
        data_event_handler = new RemoteTraceEventHandler(queue_ordering_gateway);
    }
    
    /**
     * @see java.lang.Object#finalize()
     */
    @Override
    protected final void finalize() {
        PerfMonManager.close();
    }
    
    /**
     * @see belvidor.realtime.sdk.env.AppProcessor#getSupportFrameworkScribeListener()
     */
    @Override
    protected ISupportFrameworkScribeListener getSupportFrameworkScribeListener() {
        return new PerfMonManager.SupportFrameworkScribeListener();
    }
    
    /**
     * @see belvidor.realtime.sdk.env.AppProcessor#getAppState()
     */
    @Override
    protected int getAppState() throws Exception {
        // Always reports the same fixed state
        return 4;
    }
    
    /**
     * @see belvidor.realtime.sdk.env.AppProcessor#processCommand(java.lang.String, java.lang.String[], belvidor.realtime.sdk.ipc.IEndpoint)
     */
    @Override
    protected void processCommand(String cmd, String[] parm, IEndpoint ep) throws Exception {
        // Every branch below sets a response whose first character is a status flag, "0" for
        // success and "1" for failure; later code strips that character, so every response must
        // start with one.
        String rsp = "";
        // Trap all exceptions/errors in order to send back a consistent cmd response to the user
        try {
            if (cmd.equalsIgnoreCase("TRACE")) {
                rsp = processTraceCommand(parm, ep);

            } else if (cmd.equalsIgnoreCase("STATUS")) {
                rsp = "0OK";

            } else if (cmd.equalsIgnoreCase("VERSION")) {
                rsp = processVersionCommand(parm);

            } else {
                rsp = "1Unknown command.";
            }

        } catch (Throwable e) {
            recordEvent(e);
            rsp = "1Command could not be processed.";
        }

        // The leading status character decides the event type recorded and is removed before the
        // text is sent, so "0OK" reaches the client as "OK".
        boolean success = rsp.startsWith("0");
        rsp = rsp.substring(1);

        // Record the cmd and params together with the response
        StringBuilder formatted_cmd = new StringBuilder(cmd);

        // A command with no parameters arrives as null, so only the command name is recorded.
        if (parm != null) {
            for (int i = 0; i != parm.length; i++) {
                formatted_cmd.append(" ");
                formatted_cmd.append(parm[i]);
            }
        }

        String[] detail = new String[] {formatted_cmd.toString() , rsp};
        AEventRecord event_record;
        
        if (success) {
            event_record = new RemoteMonitorCommandReceived(detail);
        } else {
            event_record = new RemoteMonitorCommandInvalid(detail);
        }
        
        event_record.addContext(new EndpointContext(ep));
        event_record.addContext(new ApplicationContext(App.getName()));
        
        recordEvent(event_record);
        // The response goes back to the client only after the event is recorded, and it is sent
        // even when the command failed.
        ep.send(rsp);
    }
    
    /**
     * @see belvidor.realtime.sdk.env.AppProcessor#processSetTracingCommand(java.lang.String[])
     */
    @Override
    protected String processSetTracingCommand(String[] parms) {
        return "Unsupported command.";
    }

    /**
     * @see belvidor.realtime.sdk.env.AppProcessor#processEvent(java.lang.Object)
     */
    @Override
    protected boolean processEvent(Object event) {
        boolean ok = true;
        // The start time is taken before entering the gateway, so the recorded processing time
        // includes any wait for ordering.
        long this_thread_enter = System.currentTimeMillis();
        
        // Command, connect and disconnect events and status updates get their own ordering
        // identifiers; any other event enters without one.
        if (queue_ordering_gateway != null) {
            if (event instanceof Command.Event || event instanceof Sap.ConnectEvent
                    || event instanceof Sap.DisconnectEvent) {
                queue_ordering_gateway.enterWithUniqueGlobalId();
            
            } else if (isStatusUpdateEvent(event)) {
                queue_ordering_gateway.enterForStatusUpdateEvent();
            
            } else {
                queue_ordering_gateway.enter();
            }
        }
        
        try {
            // Events the base processor handles are counted as processed here and never reach the
            // endpoint handlers below.
            if (super.processEvent(event)) {
                return ok;
            }

            if (event instanceof Sap.DataEvent) {
                processEndpointData((Sap.DataEvent) event);
                return ok;
            }

            if (event instanceof Sap.ConnectEvent) {
                processEndpointConnected((Sap.ConnectEvent) event);
                return ok;
            }

            if (event instanceof Sap.DisconnectEvent) {
                processEndpointDisconnected((Sap.DisconnectEvent) event);
                return ok;
            }

            // Returning false reports an event type that neither the base processor nor this class
            // handles.
            ok = false;
            return ok;
            
        } catch (Throwable e) {
            // An exception is recorded rather than rethrown, and the method still reports true.
            recordEvent(e);
        
        } finally {
            // The gateway is exited on every path, including early returns and exceptions, so a
            // waiting event is never blocked by one that failed.
            queue_ordering_gateway.exit();
            long processing_time = System.currentTimeMillis() - this_thread_enter;
            // Elapsed milliseconds are cast to int for the performance counter.
            PerfMonManager.updateAverageEventProcessingTime((int)processing_time);
        }
        
        return ok;
    }
    
    /**
     * @see belvidor.realtime.sdk.env.AppProcessor#registerConfigurations(belvidor.realtime.sdk.util.ConfigManager)
     */
    @Override
    protected void registerConfigurations(ConfigManager config_manager) throws Exception {
        remote_tracer_config_manager = (RemoteMonitorManager)config_manager.getConfig(new RemoteMonitorManager(App.getQueue()));
    }
    
    // ---------------------- Private Helper Methods -----
    
    /**
     * Register the <code>TCP</code> client connection to the server.
     * @param event endpoint connected event.
     */
    private void processEndpointConnected(Sap.ConnectEvent event) {
        registered_endpoints.add(event.endpoint);
        recordEvent(new RemoteMonitorConnected(new AContext[] { new EndpointContext(event.endpoint) }));
    }

    /**
     * Deregister the <code>TCP</code> client connection from the server.
     * @param event endpoint disconnected event.
     */
    private void processEndpointDisconnected(Sap.DisconnectEvent event) {
        // Removal reports false when the endpoint was never registered, and that case is recorded
        // as an unexpected disconnect.
        boolean removed = registered_endpoints.remove(event.endpoint);
        AEventRecord event_record = null;
        
        if (!removed) {
            event_record = new RemoteMonitorUnexpectedDisconnect(new AContext[] { new EndpointContext(event.endpoint) });
        } else {
            event_record = new RemoteMonitorDisconnected(new AContext[] { new EndpointContext(event.endpoint) }, new String[] { "Initiated by remote trace client." });
        }
        
        // A disconnect caused by an exception carries that exception as extra context on the
        // record.
        if (event.exception != null) {
            event_record.addContext(new ExceptionContext(event.exception));
        }
        
        recordEvent(event_record);
    }
    
    /**
     * Pass the received data from the <code>TCP</code> client to the data event handler.
     * @param event bytes received from client.
     * @throws IOException if an I/O exception is thrown.
     * @throws XStreamBase if the stream is corrupted.
     * @throws XSoftwareFailure if an unsupported event type is received.
     */
    private void processEndpointData(Sap.DataEvent event) throws IOException, XStreamBase, XSoftwareFailure {
        RemoteDataEvent remote_data_event = new RemoteDataEvent(event);
        RemoteMessageHeader header = remote_data_event.getHeader();
        
        // Only trace event messages are passed on; any other message type raises an error that
        // processEvent records.
        if (header.getMsgType() == RemoteMessageHeader.MessageType.AVRO_TRACE_EVENT.getType()) {
            data_event_handler.processDataEvent(remote_data_event);
            
        } else {
            throw new XSoftwareFailure("Unsupported event type");
        }
    }
    
    /**
     * The <i>TRACE</i> command processor
     * <code>TRACE [ON | OFF | CLEAR | NEW | ?]</code>.
     */
    private final String processTraceCommand(String[] param, IEndpoint ep) {
        // Exactly one parameter is accepted; null or a longer list is rejected before any option
        // is compared.
        if (param == null || param.length != 1) {
            return "1Invalid number of parameters.  Expected ['ON','OFF','CLEAR','NEW','?']";
        } 
        
        CollatedEndpoint collated_ep = new CollatedEndpoint(ep);
        
        // The option words are compared without regard to case, but "?" must match exactly.
        if (param[0].equalsIgnoreCase("ON")) {
            recordEvent(new TraceOnCommandReceived(new AContext[] { new EndpointContext(ep) }, new String[] { "TRACE_ON" }));
            tracing_on = true;
            return "0OK";
            
        } else if (param[0].equalsIgnoreCase("OFF")) {
            recordEvent(new TraceOffCommandReceived(new AContext[] { new EndpointContext(ep) }, new String[] { "TRACE_OFF" }));
            tracing_on = false;
            return "0OK";
            
        } else if (param[0].equalsIgnoreCase("CLEAR")) {
            recordEvent(new TraceClearCommandReceived(new AContext[] { new EndpointContext(ep) }, new String[] { "TRACE_CLEAR" }));
        
            return "0OK";
            
        } else if (param[0].equalsIgnoreCase("NEW")) {
            recordEvent(new TraceNewCommandReceived(new AContext[] { new EndpointContext(ep) }, new String[] { "TRACE_NEW" }));
        
            return "0OK";
            
        } else if (param[0].equals("?")) {
            // The status text is collected through a collating endpoint and returned as the
            // response, not sent straight to the client.
            collated_ep.send((tracing_on) ? "Application: ON;" : "Application: OFF;");
            return "0" + Transform.getString(collated_ep.getCollatedData());
            
        } else {
            return "1Invalid TRACE parameter.  Expected ['ON','OFF','CLEAR','NEW','?']";
        }
    }
    
    /**
     * The <i>VERSION</i> command processor <code>VERSION [?]</code>.
     */
    private final String processVersionCommand(String[] parm) {
        if (parm == null || parm.length != 1) {
            return "1Invalid number of parameters.";
        }

        if (parm[0].equals("?")) { // Get version information
            return "0" + AVersion.getGlobalVersionString(true);
        }

        return "1Invalid VERSION parameter.  Expected ['?']";
    }
    
    /**
     * Decorate and record the {@link Throwable} as an {@link AEventRecord}.
     * @param e {@link Throwable} to be recorded as an {@link AEventRecord}.
     */
    private void recordEvent(Throwable e) {
        recordEvent(EventRecorder.constructEventRecord(e));
    }
    
    /**
     * Decorate and record the {@link AEventRecord}.
     * @param event {@link AEventRecord} to be recorded.
     */
    private void recordEvent(AEventRecord event) {
        // An application context already present on the record is kept; the shared one is added
        // only when none exists.
        if (event.getContext(ApplicationContext.class) == null) {
            // Add the Remote Monitor application context by default if the given event_record does not have one
            event.addContext(app_context);
        }
        
        EventRecorder.recordEvent(event);
    }
    
    /**
     * Gateway that orders the processing of events taken from the
     * <code>RemoteMonitor</code> app queue.
     */
    public static class RemoteMonitorQueueOrderingGateway extends QueueOrderingGateway {
        /** The unique status update event identifier. */
        private static final String STATUS_UPDATE_EVENT_ID = "___##STATUS_UPDATE_EVENT_ID$$";
        
        /** The unique global identifier prefix. */
        private static final String UNIQUE_GLOBAL_ID_PREFIX = "___##UNIQUE_GLOBAL_ID$$";
        
        /** The unique global id suffix. */
        private static long unique_global_id_suffix = 0L;

        /**
         * Constructor.
         * @param queue the RemoteMonitor app queue.
         */
        public RemoteMonitorQueueOrderingGateway(Queue queue) {
            super(queue);
        }
        
        /**
         * Enter the gateway without an ordering identifier.
         */
        public void enter() {
            enter(null);
        }
        
        /**
         * Enter the gateway with the status update event identifier.
         */
        public synchronized void enterForStatusUpdateEvent() {
            // Every status update event uses the same identifier, so status updates share one
            // ordering identity.
            enter(STATUS_UPDATE_EVENT_ID);
        }
        
        /**
         * Invokes the <code>enter</code> method with a unique global identifier.
         */
        public synchronized void enterWithUniqueGlobalId() {
            // The identifier is built before the counter moves on, so the first one has suffix 0.
            String unique_id = UNIQUE_GLOBAL_ID_PREFIX + unique_global_id_suffix;

            // At Long.MAX_VALUE the counter wraps back to 0 rather than overflowing to a negative
            // value.
            if (unique_global_id_suffix == Long.MAX_VALUE) {
                unique_global_id_suffix = 0L;
            
            } else {
                unique_global_id_suffix++;
            }
            
            enter(unique_id);
        }
    }
    
    /**
     * Object to host the data from the <code>Sap.DataEvent</code>.
     */
    public static class RemoteDataEvent {
        /** Data event. */
        private Sap.DataEvent event;
        
        /** Remote message header. */
        private RemoteMessageHeader header;
        
        /** Byte array input stream. */
        private ByteArrayInputStream bis;
        
        /** Length of the header. */
        private int header_length;
        
        /** Length of the data. */
        private int data_length;
        
        /**
         * Class representing remote data event.
         * @param event data event.
         * @throws IOException if the event cannot be transformed to header.
         * @throws XStreamBase if the header cannot be parsed.
         */
        public RemoteDataEvent(Sap.DataEvent event) throws IOException, XStreamBase {
            this(event.data);
        }
        
        /**
         * Class representing remote data event.
         * @param data data event bytes.
         * @throws IOException if the event cannot be transformed to header.
         * @throws XStreamBase if the header cannot be parsed.
         */
        public RemoteDataEvent(byte[] data) throws IOException, XStreamBase {
            // The first four bytes hold the header length as decimal text, so shorter data cannot
            // be parsed.
            if (data == null || data.length < 4) {
                throw new IOException("Data event too short to contain a header length");
            }
            byte[] length_bytes = new byte[4];
            System.arraycopy(data, 0, length_bytes, 0, 4);
            try {
                // For example, the text "0012" gives a header length of 12.
                header_length = Integer.parseInt(Transform.getString(length_bytes));
            } catch (NumberFormatException e) {
                throw new IOException("Invalid header length in data event");
            }
            // The length is checked against the whole array, so it is allowed to count the four
            // length bytes themselves.
            if (header_length < 0 || header_length > data.length) {
                throw new IOException("Header length " + header_length + " out of range for data length " + data.length);
            }
            // The data length is whatever follows the header, so a header that fills the array
            // gives 0.
            data_length = data.length - header_length;
            
            // The stream starts at offset 0, so the header bytes it reads include the four length
            // characters.
            bis = new ByteArrayInputStream(data);
            byte[] header_bytes = new byte[header_length];
            // The stream is left just after the header, so later readers of it begin at the
            // message body.
            bis.read(header_bytes);
            header = new RemoteMessageHeader();
            header.fromMsg(header_bytes);
        }
        
        /**
         * Return the remote message header.
         * @return message header.
         */
        public RemoteMessageHeader getHeader() { return header; }
        
        /**
         * Return the byte array input stream.
         * @return bytes as input stream.
         */
        public ByteArrayInputStream getMessageDataInputStream() { return bis; }
        
        /**
         * Return the length of the message.
         * @return length of message.
         */
        public int getMessageLength() { return data_length; }
    }
}
