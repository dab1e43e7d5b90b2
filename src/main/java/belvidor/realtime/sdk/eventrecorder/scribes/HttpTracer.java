package belvidor.realtime.sdk.eventrecorder.scribes;

import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.AScribe;
import belvidor.realtime.sdk.eventrecorder.IParameterFormatter;
import belvidor.realtime.sdk.eventrecorder.categories.Activity;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLog;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyTrace;
import belvidor.realtime.sdk.eventrecorder.categories.Operational;
import belvidor.realtime.sdk.eventrecorder.categories.Systemic;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.ipc.Endpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.ServerSap;
import belvidor.realtime.sdk.ipc.TcpRawServerSap;
import belvidor.realtime.sdk.util.ATrace;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * This Scribe can be pointed to by a Web Browser allowing trace entries to be
 * viewed 'live'.<br>
 * Entries received by this scribe will only be written out to the connected
 * browsers. There will be no record stored in a device.<br>
 * <br>
 * Custom parameters:<br>
 * <code>host</code> - (Optional) The host to listen on, <i>localhost</i> by default.<br>
 * <code>port</code> - The port to listen on, in the range 1025..65000.<br>
 * <br>
 * For example:<br>
 * <Scribe class="belvidor.realtime.sdk.eventrecorder.scribes.HttpTracer">
 * <Parameter name="host">203.0.113.10</Parameter>
 * <Parameter name="port">12345</Parameter>
 * </Scribe><br>
 * Then open a browser to http://203.0.113.10:12345 and watch the trace entries
 * as they are written.<br>
 * <br>
 */
public class HttpTracer extends AScribe {
    // - CUSTOM PARAMETER NAMES.
    // ------------------------------------------------------------------------------------------
    private static final String HOST_NAME_PARAM = "host";

    private static final String PORT_NUM_PARAM = "port";

    /**
     * Stays -1 until initApplication has parsed the port.
     */
    private int online_trace_port = -1;

    private String host = null;

    // - TRACE ENTRY GENERATOR.
    // ------------------------------------------------------------------------------------------
    private TraceEntryGenerator tracer;

    private Server server;

    private static final Class[] DEFAULT_CATEGORIES = new Class[] { Systemic.class, Operational.class,
            Activity.class, Declined.class, Warning.class, belvidor.realtime.sdk.eventrecorder.categories.Error.class,
            LegacyTrace.class, LegacyEventLog.class };

    private IParameterFormatter formatter = new PreTagFormatter();

    private static final String FORMATTER_TAG = "PRE format=object";

    public HttpTracer() {
        // The trace generator starts at construction, while the server is only created in
        // initApplication.
        tracer = new TraceEntryGenerator();
        tracer.start();
    }

    /**
     * Implementation of interface <b>IScribe</b>.
     * 
     * @param event
     */
    @Override
    public void recordEvent(AEventRecord event) {
        // With no browser connected, the event is not formatted at all.
        if (server.endpoints.size() == 0) {
            return;
        }

        DateTime date_time = new DateTime(new Date(event.getTimeStamp()));
        byte[] data = event.getData();
        int id = event.getEventId();
        Throwable exception = null;

        ExceptionContext context = (ExceptionContext) event.getContext(ExceptionContext.class);
        exception = (context == null ? null : context.getException());

        String prepend, event_intro, event_detail;
        // - trace entry events carry the prepend, intro and detail as parameters
        //
        if (id == 1073741848) {
            // These events must carry at least three parameters, read in order as prepend, intro
            // and detail.
            String[] msgs = event.getParameters(formatter, shouldDesensitizeEvents());
            prepend = msgs[0];
            event_intro = msgs[1];
            event_detail = msgs[2];
        } else {
            prepend = null;
            event_intro = event.getFormattedTitle(Locale.getDefault(), shouldDesensitizeEvents());
            event_detail = event.getFormattedMessage(Locale.getDefault(), formatter, shouldDesensitizeEvents());
        }
        // Exceptions are passed through separately from the detail text.
        tracer.log(date_time, event_intro, event_detail, data, prepend, exception);
    }

    @Override
    public void initApplication(String app_name, CustomClassParameters ccp) throws Exception {
        host = ccp.getParameterValue(HOST_NAME_PARAM);

        // The host defaults to "localhost" when the parameter is absent.
        if (host == null) {
            host = "localhost";
        }

        String port = ccp.getParameterValue(PORT_NUM_PARAM);

        if (port == null) {
            throw new XSoftwareFailure("No '" + PORT_NUM_PARAM + "' parameter specified.");
        }
        // A non-numeric port throws NumberFormatException. The accepted range is 1025 to 65000
        // inclusive.
        online_trace_port = Integer.parseInt(port);
        if (online_trace_port < 1025 || online_trace_port > 65000) {
            throw new XSoftwareFailure("HttpTrace port must be in the range 1025..65000.  " + online_trace_port
                    + " is not a valid port number.");
        }
        server = new Server(new Queue(), host, online_trace_port);
        server.start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class[] getDefaultCategories() {
        return DEFAULT_CATEGORIES;
    }

    @Deprecated
    protected boolean shouldSanitizeEvents() {
        return shouldDesensitizeEvents();
    }

    /**
     * Whether event messages are desensitized is taken from the system
     * properties.
     * <p/>
     * If there is a need for a more customizable desensitization a particular
     * Scribe can override this method.
     * 
     * @return a flag indicating whether or not event messages should be
     *         desensitized.
     */
    protected boolean shouldDesensitizeEvents() {
        return SystemProperties.shouldDesensitizeEventData();
    }

    /**
     * Implementation of interface <b>IScribe</b>.
     *
     * @param old_scribe
     */
    @Override
    public void copyStateInformationFrom(AScribe old_scribe) {
        // Scribes of any other type are ignored and this tracer keeps its own server.
        if (!(old_scribe instanceof HttpTracer)) {
            return;
        }
        HttpTracer old_http_tracer = (HttpTracer) old_scribe;
        // - old server can be closed
        //
        server.close();
        // - replace with old TraceEntryGenerator and Server
        //
        server = old_http_tracer.server;
        tracer = old_http_tracer.tracer;
    }

    /**
     * @see belvidor.realtime.sdk.eventrecorder.AScribe#describe()
     */
    @Override
    public String describe() {
        return "HttpTracer [port=" + online_trace_port + "] [host=" + host + "]";
    }

    // =============================================================================================
    /**
     * Inner class responsible for building trace messages.
     */
    private class TraceEntryGenerator extends ATrace {
        TraceEntryGenerator() {
            super("HttpTracer for: " + App.getName(), App.getName());
        }

        /**
         * Synchronized with log on the generator, so a new browser's header block is not
         * interleaved with an entry being sent.
         */
        synchronized void startPage(IEndpoint ep) throws Exception {
            ep.send(getHeader());
            ep.send(getBelvidorDetails());
            ep.send("</td></tr></table>");
            ep.send(getTraceString(new DateTime(), "Connection to HttpTracer from "
                    + ep.getRemoteAddress(), null, null, null, null));
        }

        /**
         * ATrace.
         */
        @Override
        protected void init(String instance_name) {
        }

        /**
         * Builds the trace entry and sends it to all connected browsers.
         */
        @Override
        public synchronized void log(DateTime date_time, String desc, Object obj, byte[] raw_dump,
                String message_type, Throwable e) {
            // Failures are printed, not thrown, so recording an event never fails because of a
            // browser.
            try {
                String entry = getTraceString(date_time, desc, obj, raw_dump, message_type, e);
                HttpTracer.this.server.send(entry);
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }

    // =============================================================================================
    /**
     * Server information.
     */
    private class Server extends Processor implements TimedHashtable.IUser {
        /**
         * Each connection is dropped after 300000 ms (5 minutes) via processElementTimeout.
         */
        final int CONNECTION_TIMEOUT = 300000;

        /**
         * The endpoint cap is handed to the server SAP.
         */
        final int MAX_ENDPOINTS = 50;

        final Class[] FILTERS = null;

        TimedHashtable endpoints = new TimedHashtable(this, CONNECTION_TIMEOUT);

        ServerSap sap;

        /**
         * Constructor.
         *
         * @param queue
         * @param host
         * @param port
         */
        Server(Queue queue, String host, int port) {
            super(queue);
            // - run as a daemon thread
            //
            setDaemon(true);
            setName("HttpTracer Processor");
            sap = new TcpRawServerSap("HttpTracer Server", queue, null, // user_arg
                    false, MAX_ENDPOINTS, FILTERS, host, port);
            sap.start();
        }

        /**
         * Implementation of Processor.
         *
         * @param event
         * @return
         */
        @Override
        protected boolean processEvent(Object event) {
            // Returns true only for data, connect and disconnect events. Any throwable is caught
            // so this thread keeps running.
            try {
                if (event instanceof Sap.DataEvent) {
                    processEndpointData((Sap.DataEvent) event);
                    return true;
                }
                if (event instanceof Sap.ConnectEvent) {
                    processEndpointConnected((Sap.ConnectEvent) event);
                    return true;
                }
                if (event instanceof Sap.DisconnectEvent) {
                    processEndpointDisconnected((Sap.DisconnectEvent) event);
                    return true;
                }
            } catch (Throwable x) { // primary thread - must not die.
                x.printStackTrace();
            }
            return false;
        }

        private synchronized void processEndpointConnected(Sap.ConnectEvent event) throws Exception {
            // The page header is sent before the endpoint is registered, so a browser never
            // receives entries ahead of its header.
            HttpTracer.this.tracer.startPage(event.endpoint);
            endpoints.put(event.endpoint, event.endpoint);
        }

        private synchronized void processEndpointDisconnected(Sap.DisconnectEvent event)
                throws Exception {
            endpoints.remove(event.endpoint);
        }

        /**
         * Data sent by browsers is ignored.
         */
        private synchronized void processEndpointData(Sap.DataEvent event) throws Exception {
            // - intentionally does nothing
        }

        /**
         * Send the message out to all respondents.
         */
        private synchronized void send(String s) {
            // A null string is sent to no one.
            Enumeration enumeration = endpoints.elements();
            while (enumeration.hasMoreElements()) {
                Endpoint ep = (Endpoint) enumeration.nextElement();
                if (s != null) {
                    ep.send(s);
                }
            }
        }

        @Override
        public synchronized void processElementTimeout(TimedHashtable.Element element) {
            Endpoint ep = (Endpoint) element.key;
            // The browser gets a notice before its connection is closed.
            ep.send(new Date(System.currentTimeMillis())
                    + ": "
                    + "You have been automatically disconnected from the HttpTracer after a "
                    + "configured delay of " + CONNECTION_TIMEOUT + " milliseconds.");
            ep.close();
        }

        /** Closes the server sap, the queue and the endpoint table. */
        @Override
        public void close() {
            // The SAP is closed first so no new connections queue up while the queue and endpoint
            // table are torn down.
            sap.close();
            getQueue().close();
            endpoints.clear();
            endpoints.deregister(this);
            super.close();
        }
    }

    // =============================================================================================
    private class PreTagFormatter implements IParameterFormatter {
        /**
         * @see belvidor.realtime.sdk.eventrecorder.IParameterFormatter#format(java.lang.Object,
         *      java.lang.Object)
         */
        @Override
        public String format(Object param, Object source) {
            // Exception-context sources and parameters that are neither String nor Number are
            // wrapped in the PRE tag. For example, 5 stays "5" and a list becomes "<PRE
            // format=object>[a, b]</PRE format=object>". A null source is not a Class, so it falls
            // to the parameter-type test.
            boolean preformatted = false;
            if (source instanceof Class) {
                if (source != null && ExceptionContext.class.isAssignableFrom((Class) source)) {
                    preformatted = true;
                }
            } else if (!(param instanceof String) && !(param instanceof Number)) {
                preformatted = true;
            }
            if (preformatted) {
                return "<" + FORMATTER_TAG + '>' + param.toString() + "</" + FORMATTER_TAG + '>';
            }
            return param.toString();
        }
    }
}
