package belvidor.realtime.sdk.env;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.env.customclasses.ACustomClassSource;
import belvidor.realtime.sdk.env.customclasses.CustomClass;
import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;
import belvidor.realtime.sdk.env.customclasses.CustomClassSourceFactory;
import belvidor.realtime.sdk.env.customclasses.XCustomClassRetrievalError;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.ATraceStrategy;
import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.AppCommandInvalid;
import belvidor.realtime.sdk.eventrecorder.events.AppCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.AppInitializationComplete;
import belvidor.realtime.sdk.eventrecorder.events.AppResyncCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.ApplicationStarted;
import belvidor.realtime.sdk.eventrecorder.events.AuditTrailInactive;
import belvidor.realtime.sdk.eventrecorder.events.AuditingOfDatabaseAdministratorsDisabled;
import belvidor.realtime.sdk.eventrecorder.events.BinaryEventDataInTheClearPCIWarning;
import belvidor.realtime.sdk.eventrecorder.events.BinaryEventDataInTheClearPropertyEnabled;
import belvidor.realtime.sdk.eventrecorder.events.EventDesensitizationDisabled;
import belvidor.realtime.sdk.eventrecorder.events.EventInsecureCommandsAllowed;
import belvidor.realtime.sdk.eventrecorder.events.LegacySystemPropertiesSet;
import belvidor.realtime.sdk.eventrecorder.events.NodeDataTraceDesensitizationDisabled;
import belvidor.realtime.sdk.eventrecorder.events.PCIDSSComplianceEnforced;
import belvidor.realtime.sdk.eventrecorder.events.ResyncAbortedDeadlockedWorkerThread;
import belvidor.realtime.sdk.eventrecorder.events.ResyncCannotCheckForDeadlockedWorkerThread;
import belvidor.realtime.sdk.eventrecorder.events.ServiceAborted;
import belvidor.realtime.sdk.eventrecorder.remotetrace.RemoteTracePublisher;
import belvidor.realtime.sdk.eventrecorder.scribes.ISupportFrameworkScribeListener;
import belvidor.realtime.sdk.eventrecorder.scribes.TraceScribe;
import belvidor.realtime.sdk.ipc.CollatedEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.DebugOutputFile;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.SnapshotEnumerator;
import belvidor.realtime.sdk.util.Threads;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.XThreadDebugUnsupported;
import belvidor.realtime.sdk.util.convert.Transform;
import belvidor.realtime.sdk.util.perfmon.PerfMapManager;

/**
 * AppProcessor is a Processor specialized for processing events in an App.
 * As such, it handles the Command event and provides methods for handling a
 * status update.
 */
public abstract class AppProcessor extends Processor {

    private static Object thread_init_lock = new Object();
    private int thread_nr;
    private long this_thread_enter = 0;
    private static Hashtable thread_activity_cache = new Hashtable();
    private ThreadActivity thread_activity = null;
    private static Hashtable config_mgrs = new Hashtable();

    private static Object resync_lock = new Object();
    private static boolean resync_active = false;

    private static ApplicationContext app_context;

   /**
    * JDBC profiler.  May be <tt>null</tt> if JDBC profiling is disabled.
    */
    private static JdbcHistoricalProfiler jdbc_profiler;

   /**
    * Queue regulator.
    */
    private static QueueRegulator queue_regulator;

    private static boolean initialized = false;
	
	private static Hashtable custom_configs = new Hashtable();
	
	private static final String CONFIG_CUSTOM_CLASS_CATEGORY = "CONFIG";
	private static final String PRIVATE_PROPERTY_LICENSE_ENFORCES_PCI_DSS = "belvidor.env.license_enforces_pci_dss";

   /**
    * Constructs an instance for which the queue must be set separately with a
    * subsequent call to setQueue().
    */
    public AppProcessor() {
        super();
    }

   /**
    * Construct an instance with the specified queue.
    */
    public AppProcessor(Queue queue) {
        super(queue);
    }

   /**
    * Thread processor.  Do not overload -- derived classes should override
    * <code>initialize()</code>, <code>close()</code> and
    * <code>processEvent(Object)</code>.
    */
    public void run() {
        // The thread slot must be allocated before super.run() starts dispatching events. The
        // finally block in processEvent writes into thread_activity[thread_nr] for every event.
        initThreadActivity();
        super.run();
    }

   /**
    * Optional Support Framework scribe listener.
    * <br>
    * @return The registered support framework scribe listener.
    * <br>
    */
    protected ISupportFrameworkScribeListener getSupportFrameworkScribeListener() {
        return null;
    }

   /**
    * Gets the streamlined access object for the specified custom config class
    * if it is registered.
    *
    * @param class_name Name of the config class to return.
    * <br>
    * @return Instance of the requested streamlined access object or
    * <code>null</code>.
    */
    public static ConfigManager.AConfig getConfig(String class_name) {
        return (ConfigManager.AConfig) custom_configs.get(class_name);
    }

   /**
    * Dynamic initialization by the derived implementation.  Implement this
    * method to perform any app-specific dynamic initialization.  An exception
    * can be thrown by the overloading method if it detects any error that
    * should abort the application startup sequence.
    *
    * @throws Exception If an app specific error occurs and the application
    *                   needs to terminate immediately.
    */
    protected abstract void initialize() throws Exception;

   /**
    * Termination of the processor.  Updates the application state in the
    * database; any error is recorded.
    */
    public void close() {
        try {
            // The value 1 is passed as the state on termination. Errors are only recorded because
            // close must not throw during shutdown.
            updateAppState(1, null);
        } catch (Exception e) {
            EventRecorder.recordEvent(e);
        }
    }

    protected abstract int getAppState() throws Exception;

   /**
    * Handling by the derived implementation of the processing of an
    * application command.  The arrival and departure of commands is traced by
    * the AppProcessor.  This method is called to have the derived
    * implementation process the command.
    *
    * @param cmd            The recognized command.
    * @param parm           Command parameters.
    * @param response_stream The stream to which the command output must be
    *                       written.
    * 
    * @throws Exception If an app specific error occurs when processing the
    *                   command.
    */
    protected abstract void processCommand(String cmd, String[] parm,
                                        IEndpoint response_stream) throws Exception;

   /**
    * Processes the specified status update event by updating the application
    * state.
    */
    private void processStatusUpdateEvent(StatusUpdateEvent event) throws Exception, SQLException {
        try {
            // notifyUpdateCompleted runs in finally, so anyone waiting on this event is released
            // even when the state update or getAppState throws.
            event.notifyDequeued();
            updateAppState(getAppState(), null);
        } finally {
            event.notifyUpdateCompleted();
        }
    }

    private void updateAppState(int state, Date start_date) throws Exception {
        // We need a database connection, so don't  attempt to continue if we shouldn't be using one
        if (!(ServiceApp.getInstance() instanceof BelvidorApp)) {
            return;
        }

        Connection cn = null;
        CallableStatement stmt = null;

        try {
            cn = JdbcManager.getDefaultConnection();

            stmt = cn.prepareCall("{call task_update(?,?,?)}");
            stmt.setString(1, App.getName());
            stmt.setInt(2, state);
            // A null start date is stored as SQL NULL. Only initialization passes a date, and
            // close and status updates pass null.
            if (start_date ==  null) {
                stmt.setNull(3, Types.TIMESTAMP);
            } else {
                stmt.setTimestamp(3, new Timestamp(start_date.getTime()));
            }
            stmt.execute();

            JdbcManager.commit(cn, stmt);
        } finally {
            JdbcManager.cleanup(cn, stmt);
        }
    }

    private void updateResyncStatus(ConfigManager.ResyncType load_type, TreeSet<String> config_managers_to_resync) throws Exception {
        String application_name = App.getName();
        Integer participant_id = null;

        if (load_type != null) {
            // Only a participant load carries a participant id. Every other mode, and a null load
            // type, writes NULL for it.
            switch (load_type.mode) {
                case ParticipantLoad:
                    participant_id = ((ConfigManager.ResyncType.ParticipantLoad) load_type).participant_id;
                    break;

                default:
                    // Do nothing.
                    break;
            }
        }

        // The procedure is called once per named config manager. With no names, a single call with
        // a null manager stands for the whole application.
        if (config_managers_to_resync != null && !config_managers_to_resync.isEmpty()) {
            Iterator<String> iterator = config_managers_to_resync.iterator();
            while(iterator.hasNext()){
                updateResyncStatusInDatabase(application_name, participant_id, iterator.next());
            }
        } else {
            updateResyncStatusInDatabase(application_name, participant_id, null);
        }
    }

    private void updateResyncStatusInDatabase(String application_name,
            Integer participant_id, String config_manager) throws SQLException {
        Connection cn = null;
        CallableStatement stmt = null;
        
        try {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall("{call resync_status_update(?,?,?)}");
            
            // Parameter positions are advanced in order: application name, participant id, then
            // config manager.
            int row_index = 1;
            stmt.setString(row_index++, application_name);
            if (participant_id == null) {
                stmt.setNull(row_index++, Types.INTEGER);
            } else {
                stmt.setInt(row_index++, participant_id);
            }
            stmt.setString(row_index++, config_manager);
            
            stmt.execute();
            JdbcManager.commit(cn, stmt);
        } finally {
            JdbcManager.cleanup(cn, stmt);
        }
    }

   /**
    * Processes an event.  This method is called by the event consumer.  If
    * the base class does not recognize the event type, this method returns
    * <code>false</code>.
    *
    * @param event The event to process.
    * <br>
    * @return <code>true</code> if the event was processed.
    * <br>
    */
    @SuppressWarnings("deprecation")
    protected boolean processEvent(Object event) {

        // The entry time is taken before the type dispatch. The recorded duration therefore covers
        // the whole handling, including discard checks and command responses.
        this_thread_enter = System.currentTimeMillis();
        try {
            if (event instanceof InitEvent) {
                try {
                    InitEvent init_event = (InitEvent) event;
                    init_event.notifyDequeued();
                    initializeApp();
                    return true;

                } catch (Throwable e) {

                    // application out-of-the-door error
                    ConfigMgrs config = (ConfigMgrs) config_mgrs.get(getQueue());
                    // The event recorder is used only when the scribe manager finished activating.
                    // Otherwise the error goes to the service error report, because recording
                    // through an inactive recorder would lose it.
                    if (config != null && config.scribe_mgr != null && config.scribe_mgr.isEventRecorderActive()) {
                        EventRecorder.recordEvent(e);
                        EventRecorder.recordEvent(new ServiceAborted(new AContext[]{new ExceptionContext(e)}));
                    } else {
                        ServiceApp.getInstance().reportError(null, e);
                    }
                    // Startup failure ends the process. The return only satisfies the compiler and
                    // is never reached after exit.
                    System.exit(0);
                    return true;
                }
            } else if (shouldDiscardEvent(event)) {
                return true;
            } else if (event instanceof Command.Event) {
                Command.Event command = (Command.Event) event;
                try {
                    // Commands handled here return true. Commands passed on return false so the
                    // derived processor can still see the event. The endpoint is closed in both
                    // cases before returning.
                    if (preProcessCommand(command)) {
                        command.getEndpoint().close();
                        return true;
                    } else {
                        command.getEndpoint().close();
                        return false;
                    }
                } catch (Throwable e) {
                    final String response = "COULD NOT PROCESS COMMAND";
                    EventRecorder.recordEvent(e);
                    String cmd_str = command.getCommandData();
                    if (cmd_str != null) {
                        cmd_str = cmd_str.replace('_', ' ');
                    }
                    String detail[] = { cmd_str,  response };
                    AEventRecord er_event = new AppCommandInvalid(detail);
                    er_event.addContext(new EndpointContext(command.getEndpoint()));
                    EventRecorder.recordEvent(er_event);
                    // A failed command still gets a reply, so the remote client is not left
                    // waiting. The command text has underscores turned into spaces for the event
                    // detail only.
                    command.getEndpoint().send(response);
                    command.getEndpoint().close();
                    return true;
                }
            } else if (event instanceof StatusUpdateEvent) {
                try {
                    processStatusUpdateEvent((StatusUpdateEvent)event);
                    return true;
                } catch (Throwable e) {
                    EventRecorder.recordEvent(e);
                    return true;
                }
            } else if (event instanceof InitBarrierEvent) {
                return true;
            }
            return false;
        } finally {
            // This runs for every event, including InitEvent and discarded events. It therefore
            // needs initThreadActivity to have run first, and the event must be non-null because
            // getClass() is called on it.
            thread_activity.thread_enter[thread_nr] = this_thread_enter;
            thread_activity.thread_leave[thread_nr] = System.currentTimeMillis();
            thread_activity.thread_event[thread_nr] = event.getClass().getName();
            // Resetting to 0 marks the thread as idle between events.
            this_thread_enter = 0;
        }
    }

   /**
    * Pre-processes the specified command event.
    *
    * @param event The event to process.
    * <br>
    * @return <code>true</code> if the event was handled by pre-processing,
    *          <code>false</code> if the event must be passed on for
    *          processing by derived classes.
    * <br>
    * @exception Exception On error.
    */
    private boolean preProcessCommand(Command.Event event) throws Exception {
        String cmd = event.getCommand();
        String[] parms = event.getParameters();
        IEndpoint cmd_ep = event.getEndpoint();
        String rsp;

        String cmd_str = event.getCommandData();
        if (cmd_str != null) {
            cmd_str = cmd_str.replace('_', ' ');
        }
        // set command details in command received event and record it
        AEventRecord cmd_recv_event = new AppCommandReceived(new AContext[] { app_context, new EndpointContext(cmd_ep) }, new String[] { cmd_str });

        // Command names are matched without regard to case. GET, SET and LICENSE also need their
        // specific first parameter, or they fall through to processCommand.
        if (cmd.equalsIgnoreCase("THREAD")) {                       // thread command?
            rsp = processThreadCommand();
        } else if (cmd.equalsIgnoreCase("SQLSTATS")) {              // SQL stats command?
            rsp = processSqlStatsCommand(parms);
        } else if ("RESYNC".equalsIgnoreCase(cmd)) {
            EventRecorder.recordEvent(new AppResyncCommandReceived(new AContext[] {app_context, new EndpointContext(cmd_ep)}, new String[] { cmd_str }));

            final String resync_rsp = processResyncCommand(cmd_ep, cmd, parms); 

            // set response in command received event and record it
            cmd_recv_event.setDetail(1, resync_rsp);
            EventRecorder.recordEvent(cmd_recv_event);

            cmd_ep.send(resync_rsp);
            // A resync is answered here but returns false so the derived processor also receives
            // the command event. The command received event is recorded only after the resync
            // response is known.
            return false;
        } else if ("GET".equalsIgnoreCase(cmd)
                && parms != null
                && parms.length > 0
                && "PROPERTY".equalsIgnoreCase(parms[0])) {
                    rsp = processGetPropertyCommand(parms);
        } else if ("SET".equalsIgnoreCase(cmd)
                && parms != null
                && parms.length > 0
                && "PROPERTY".equalsIgnoreCase(parms[0])) {
                    rsp = processSetPropertyCommand(parms);
        } else if (("LICENSE".equalsIgnoreCase(cmd) || "LICENCE".equalsIgnoreCase(cmd))
            && (parms != null && parms.length == 1 && "?".equalsIgnoreCase(parms[0]))) {
                rsp = processLicenseCommand();
        } else if ("SET".equalsIgnoreCase(cmd)
                && parms != null
                && parms.length > 0
                && "TRACE".equalsIgnoreCase(parms[0])) {
                    rsp = processSetTracingCommand(parms);
        } else if ("PERFMON".equalsIgnoreCase(cmd)) {   // monitoring command
            rsp = processPerfmonCommand(parms);
        } else {                                                    // not recognized
            processCommand(cmd, parms, cmd_ep);
            return false;
        }

        cmd_ep.send(rsp);

        // set response in command received event and record it
        cmd_recv_event.setDetail(1, rsp);
        EventRecorder.recordEvent(cmd_recv_event);

        return true;
    }

    /**
     * Process resync command.
     *
     * @param cmd_ep The source endpoint for the resync command.
     * @param cmd The resync command.
     * @param parms The parameters for the resync command.
     * @return Response string of the processing.
     * @throws Exception
     */
    private String processResyncCommand(IEndpoint cmd_ep, String cmd, String[] parms) throws Exception {

        // All output from the base and derived resync steps is gathered in one collated endpoint.
        // It is sent as a single response by the caller.
        CollatedEndpoint collated_ep = new CollatedEndpoint(cmd_ep);

        if ((parms == null) || (parms.length == 0)) {
            if (supportsResync()) {
                collated_ep.send("AppProcessor: ");
            }

            boolean success = processApplicationResync(collated_ep);
            // The derived processor gets the bare RESYNC only when the application-level resync
            // succeeded and resync is supported. A resync with parameters always goes straight to
            // the derived class.
            if (success && supportsResync()) {
                collated_ep.send(";" + getClass().getName() + ": ");
                processCommand(cmd, parms, collated_ep); // derived classes
            }

        } else {
            processCommand(cmd, parms, collated_ep); // derived classes
        }

        // Compliance events are re-issued after every RESYNC, whatever the outcome, because the
        // resync may have changed the properties being checked.
        validatePCIDSSCompliance();

        return Transform.getString(collated_ep.getCollatedData());
    }

    private String processLicenseCommand() {

            String response;
            if (!LicenseInspector.isLicenseCheckingEnabled()) {
                response = "LICENSE IS NOT REQUIRED";
            } else {
                LicenseInspector.LicenseDetails ld = LicenseInspector.getLicenseDetails();
                SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
                if (ld != null) {
                    // Semicolons in the host list become commas because ';' separates the response
                    // lines.
                    response = ";Version: " + ld.getLicenseVersion()
                            + ";Licensed hosts: " + ld.getRegisteredHosts().replaceAll(";", ",")
                            + ";Expiry date: " + df.format(ld.getExpiryDate())
                            + ";" + ld.getClientName();

                    if (ld.isPCIDSSComplianceEnforced()) {
                        // Notices are prepended, so the final order is expiry notice, PCI DSS
                        // notice, then the license details. Each part starts with ';' as a line
                        // separator.
                        response = ";Compliance with the Payment Card Industry Data Security Standard (PCI DSS) must be enforced according to the Belvidor license. Any application configuration that is non-compliant will be ignored and a compliant configuration will be assumed. Refer to the Belvidor Realtime Framework User Guide for information regarding PCI DSS related configuration options." + response;
                    }

                    if (!ld.isLicenseRelaxed()) {
                        response = "The Belvidor system covered by this license will cease to operate if this license expires and is not replaced with a new, updated license." + response;
                    }
                } else {
                    response = "No Belvidor license available";
                }
            }

            return response;
    }

   /**
    * Processes a GET PROPERTY command.  The syntax of the command is GET
    * PROPERTY <property>.
    *
    * @param parm The parameters specified in the command.
    * <br>
    * @return String representation of the property value that will be sent to
    *         the stream parameter specified for processCommand().
    * <br>
    * @exception Exception On error.
    */
    private String processGetPropertyCommand(String[] parm) throws Exception {

        // parm[0] is always "PROPERTY" here, so the property name is the second element.
        if (parm.length <= 1) {
            return "Invalid number of parameters.";
        }
        return getPropertyValue(parm[1]);
    }

   /**
    * Processes a PERFMON REFRESH command. The syntax of the command is
    * PERFMON REFRESH.
    *
    * @param parm The parameters specified in the command.
    * <br>
    * @return String representation of the response.
    */
    private String processPerfmonCommand(String[] parm) {

        if ((parm == null) || (parm.length != 1)) {
            return "Invalid number of parameters.";
        }

        String refresh_str = parm[0];
        if ("REFRESH".equalsIgnoreCase(refresh_str) == false) {
            return "Invalid parameter [" + refresh_str + "]. Should be REFRESH.";
        }

        PerfMapManager.refreshRegisteredMaps();
        return "Performance monitoring counters refreshed.";
    }

   /**
    * Processes a SET PROPERTY command.  The syntax of the command is SET
    * PROPERTY <property>=<value> [ <timeout> [time_unit] ].
    * Valid time units are { H, M, S, MS }.
    *
    * @param parm The parameters specified in the command.
    * <br>
    * @return String representation of the property value that will be sent to
    *         the stream parameter specified for processCommand().
    */
    private String processSetPropertyCommand(String[] parm) {
        if (parm.length <= 1) {
            return "Invalid number of parameters.";
        }
        // Only the first '=' splits the name from the value. For example, "a=b=c" sets property a
        // to "b=c". An empty value is accepted.
        int equals_pos = parm[1].indexOf("=");
        if (equals_pos == -1) {
            return "Invalid property.  Expected property=value.";
        }
        String property = parm[1].substring(0, equals_pos);
        String value = parm[1].substring(equals_pos + 1);

        boolean is_resyncable = PropertiesManager.getInstance().isResyncableProperty(property);
        boolean is_dynamic = PropertiesManager.getInstance().isDynamicProperty(property);

        // Check that prop is dynamic or resyncable.
        if (!is_resyncable && !is_dynamic) {
            return "Property not resyncable or dynamic or not in use and"
                + " therefore not registered as resyncable or dynamic [" + property + "].";
        }

        // Check if timeout was supplied for Resyncable property, this is not
        // supported.
        if (is_resyncable && parm.length > 2) {
            return "Resyncable properties do not support a timeout value [" + property + "].";                
        }

        // No timeout value supplied.
        if (parm.length <= 2) {
            PropertiesManager.getInstance().setProperty(property, value);
            return "Set " + (is_resyncable ? "resyncable " : "dynamic ")
                + "property [" + property + "] to [" + value + "].";    
        }

        // At this point we have something for timeout which should always be a
        // long value.
        long timeout = 0L;
        try {
            timeout = Long.parseLong(parm[2]);
        } catch (NumberFormatException nfe) {
            return "Timeout is not a valid numeric value.";                
        }
        // A timeout of zero passes this check and is handed to the properties manager as 0 ms.
        if (timeout < 0) {
            return "Timeout must be a positive value.";                
        }

        // Default to seconds
        EPropertyTimeoutUnit time_unit = EPropertyTimeoutUnit.SECONDS;

        // Get timeout unit if supplied.
        if (parm.length >= 4) {
            time_unit = EPropertyTimeoutUnit.getTimeUnit(parm[3]);
            if (time_unit == null) {
                return "Invalid unit for timeout. Valid values are H, M, S, MS.";                
            }
        }

        // Multiplication may overflow. A negative result is taken as too large, for example
        // 3000000000000000 hours. An overflow that wraps back to a positive value is not caught by
        // this check.
        long timeout_ms = time_unit.convertTimeToMillis(timeout);
        if (timeout_ms < 0) {
            return "Specified timeout value is too large. The millisecond equivalent of the specified timeout value cannot exceed " + Long.MAX_VALUE + ".";
        }

        PropertiesManager.getInstance().setProperty(property, value, timeout_ms);
        return "Set dynamic property [" + property + "] to [" + value + "]"
            + " for a period of " + timeout + " " + time_unit.toString() + ".";
    }

   /**
    * Processes a SQLSTATS command.  The SQLSTATS command has the following
    * syntax:
    * <p>SQLSTATS</p>
    * <p>SQLSTATS OFF</p>
    * <p>SQLSTATS ?</p>
    * <p>SQLSTATS [label]</p>
    * <p>SQLSTATS [file] [period]</p>
    * <p>If the SQLSTATS command is on its own with no parameters, then the
    * current statistics are returned.</p>
    * <p>If the SQLSTATS command has a LABEL parameter, then the statistics
    * are logged under that label.</p>
    * <p>If the SQLSTATS command has an OFF label, then JDBC logging is
    * stopped.</p>
    * <p>If the SQLSTATS command has a ? label, then an indication of whether
    * logging is active is returned, along with the location and period of the
    * log.</p>
    * <p>If the SQLSTATS command has a file and a period in seconds, then
    * logging to that file is enabled.</p>
    *
    * @param parms Command parameters.
    * <br>
    * @return A string describing the action performed.
    */
    private String processSqlStatsCommand(String[] parms) {
        String rsp;
        if (jdbc_profiler == null) {
            rsp = "JDBC PROFILING IS DISABLED";
        } else if ((parms == null) || (parms.length == 0)) {
            // Window size and logging period are kept in milliseconds and shown in whole seconds,
            // for example 90000 becomes 90s.
            String title = ";Window is " + (jdbc_profiler.getWindowSize() / 1000)
                            + "s;Maximum sql queries is "+ jdbc_profiler.getMaximumSqlQueries();
            rsp = jdbc_profiler.toDelimitedString(";", true, true) + title;
        } else if (parms.length == 1) {
            if (parms[0].equalsIgnoreCase("OFF")) {
                jdbc_profiler.disableLogging();
                rsp = "LOGGING DISABLED";
            } else if (parms[0].equalsIgnoreCase("?")) {
                if (jdbc_profiler.isLogging()) {
                    rsp = "LOGGING TO [" + jdbc_profiler.getLogFileName() + "] every " + (jdbc_profiler.getLoggingPeriod() / 1000) + "s";
                } else {
                    rsp = "LOGGING IS OFF";
                }
            } else {
                jdbc_profiler.logStatistics(parms[0]);
                rsp = "STATISTICS LOGGED";
            }
        } else if (parms.length == 2) {
            try {
                long period = Long.parseLong(parms[1]);
                // The period is given in seconds and stored as milliseconds. Zero, negative and
                // non-numeric values are rejected with the same message.
                if (period > 0) {
                    jdbc_profiler.enableLogging(parms[0], period * 1000);
                    rsp = "LOGGING ENABLED";
                } else {
                    rsp = "INVALID PERIOD [" + parms[1] + "]";
                }
            } catch (NumberFormatException e) {
                rsp = "INVALID PERIOD [" + parms[1] + "]";
            }
        } else {
            rsp = "INVALID NUMBER OF PARAMETERS";
            
        }
        return rsp;
    }

   /**
    * Processes a THREAD command.  The THREAD command has no arguments.  The
    * response is a report of the last operation for each thread, along with the
    * duration of that response.
    *
    * @return A report on the activity of the threads now.
    */
    private String processThreadCommand() {
        StringBuffer rsp = new StringBuffer("Thread activity(" + thread_activity.max_thread_nr + "):\n");
        // max_thread_nr counts every thread that ever started on this queue, including threads
        // that have ended.
        for (int i = 0; i < thread_activity.max_thread_nr; i++) {
            // Slots whose thread never finished an event have both times 0 and report 0ms. A
            // thread still inside an event may show a negative or outdated duration.
            long elapsed = thread_activity.thread_leave[i] - thread_activity.thread_enter[i];

            rsp.append("Thread " + i + ": ");
            if (thread_activity.thread_event[i] != null) {
                rsp.append(thread_activity.thread_event[i]);
            } else {
                rsp.append("No activity");
            }
            rsp.append(" (" + elapsed + "ms)\n");
        }
        String str = rsp.toString();
        return str;
    }

   /**
    * Processes a SET TRACE command.  The syntax of the command is SET
    * TRACE REMOTE|LOCAL.
    *
    * @param parms The parameters specified in the command.
    * <br>
    * @return String representation of the response that will be sent to
    *         the stream parameter specified for processCommand().
    */
    protected String processSetTracingCommand(String[] parms) {
        if (parms.length <= 1) {
            return "Invalid number of parameters.";
        }

        Boolean set_to_remote = null;
        String toggle_param = parms[1];
        if ("REMOTE".equalsIgnoreCase(toggle_param)) {
            set_to_remote = Boolean.TRUE;
        } else if ("LOCAL".equalsIgnoreCase(toggle_param)) {
            set_to_remote = Boolean.FALSE;
        } else {
            return "Invalid parameter [" + toggle_param + "]. Should be either REMOTE or LOCAL.";
        }

        String trace_set_to_desc = set_to_remote ? "REMOTE" : "LOCAL";
        Boolean is_remote = SystemProperties.shouldEnableRemoteTracing();
        // Nothing changes if the requested mode is already in effect, so scribes are not refreshed
        // needlessly.
        if (is_remote.equals(set_to_remote)) {
            return "Trace already set to " + trace_set_to_desc;
        }

        // Remote mode needs both host and port. Local mode is always allowed.
        if (set_to_remote &&
            (SystemProperties.getRemoteTraceAppHostAddr() == null
            || SystemProperties.getRemoteTraceAppPort() == null)) {
            return "Error. Tracing not set. Remote tracing host and/or port number are not set correctly. See user guide for details.";
        } else {
            // The mode is switched through a system property. Every trace scribe, and the crypto
            // trace once crypto configuration exists, then re-reads it.
            System.setProperty("belvidor.env.remote_tracing", set_to_remote.toString());
        }

        SnapshotEnumerator enumerator = EventRecorder.getRegisteredScribes();
        while (enumerator.hasMoreElements()) {
            Object obj = enumerator.nextElement();
            if (obj instanceof TraceScribe) {
                TraceScribe scribe = (TraceScribe)obj;
                scribe.updateTraceState();
            }
        }

        if (SystemProperties.getAsBoolean("belvidor.crypto.crypto_config_initialized", false)) {
            CryptoManager.getStaticConfiguration().getTrace().updateGlobalState();
        }

        return "Trace set to " + trace_set_to_desc;
    }

   /**
    * Returns the time taken to process the last event.
    * <br>
    * @return The time taken to process the last event.
    * <br>
    */
    protected long getLastEventProcessingTime() {
        // This is valid only after this thread has completed at least one event. Before that it
        // returns 0.
        return thread_activity.thread_leave[thread_nr] - thread_activity.thread_enter[thread_nr];
    }

   /**
    * Returns the number of AppThreads, include ones that have died.
    */
    protected int getThreadCount() {
        return thread_activity.max_thread_nr;
    }

   /**
    * Registers configurations.  This method is called by the ancestor to
    * register configurations after the standard configurations have been
    * registered and before activateConfiguration(....) is called.
    *
    * @param config_manager The ConfigManager using which the configurations
    *                       must be registered.
    * <br>
    * @exception Exception On error registering a configuration.
    */
    protected void registerConfigurations(ConfigManager config_manager) throws Exception {
        // default implementation does nothing
    }

   /**
    * Registers custom configurations.  This method is called by the ancestor
    * to register custom configurations after the standard configurations have
    * been registered and before activateConfiguration(....) is called.
    *
    * @param config_manager The ConfigManager using which the custom
    *                       configurations must be registered.
    * <br>
    * @exception Exception On error registering a configuration.
    */
    protected void registerCustomConfigurations(ConfigManager config_manager) throws Exception {
       // Retrieve all custom classes.
       ACustomClassSource class_source = CustomClassSourceFactory.getCustomClassSource(CONFIG_CUSTOM_CLASS_CATEGORY);
       Hashtable config_classes = class_source.getAllCustomClassesByUniqueName();

       // Register all custom configurations for this app.
       for (Enumeration keys = config_classes.keys(); keys.hasMoreElements();) {
          String name = (String) keys.nextElement();
          CustomClass cc = (CustomClass) config_classes.get(name);
          // Only custom CONFIG classes whose app_name parameter matches this application name,
          // ignoring case, are registered. A missing app_name skips the class.
          CustomClassParameters ccp = new CustomClassParameters(cc.getParameters());

          String app_name = ccp.getParameterValue("app_name");
          if ((app_name != null) && app_name.equalsIgnoreCase(App.getName())) {
             Class config_class = cc.getClassDefinition();

             // One unsuitable class aborts registration of all remaining custom configurations and
             // propagates up through initialization.
             if (!ConfigManager.AConfig.class.isAssignableFrom(config_class)) {
                throw new XCustomClassRetrievalError(name, "The custom class must be a child of " + ConfigManager.AConfig.class.getName());
             }

             ConfigManager.AConfig config = (ConfigManager.AConfig) config_class.newInstance();
             // Entries are keyed by the fully qualified class name, which is what
             // getConfig(String) expects. A later class with the same name replaces an earlier
             // one.
             custom_configs.put(config.getClass().getName(), config_manager.getConfig(config));
          }
       }
    }

   /**
    * Returns the resync support option.  Default is to support resync.
    * <br>
    * @return <code>true</code> if the application supports the resyncing of
    *          the configuration.
    * <br>
    */
    protected boolean supportsResync() {
        return true;
    }

   /**
    * Returns whether the application allows the resyncing of the
    * configuration.
    * <br>
    * @return <code>true</code> if the application allows the resyncing of the
    *          configuration.
    * <br>
    */
    protected boolean allowResync() {
        return true;
    }

   /**
    * Returns the reason why resync is currently disabled.
    * <br>
    * @return The reason why resync is currently disabled, or <code>null</code>
    *          if resync is currently enabled.
    * <br>
    */
    protected String getResyncDisabledReason() {
        return null;
    }

   /**
    * Notification to derived class that resyncing has successfully completed.
    */
    protected void resyncCompleted() {
        // default implementation does nothing
    }

   /**
    * Switches the processor to single-threaded mode.
    */
    protected void singleThreadApp() {
        Processor.singleThread();
    }

    private void initializeApp() throws Exception {
        // Initialization runs with the processor in single-thread mode, so configuration loading
        // does not overlap with event processing.
        singleThreadApp();

        app_context = new ApplicationContext(App.getName());  
        ConfigMgrs config = new ConfigMgrs();
        // The configuration managers are stored by queue before anything else. Error handling in
        // processEvent looks them up to decide how to report a failure.
        config_mgrs.put(getQueue(), config);
        config.config_manager = new ConfigManager();

        // only activate safe mode for Belvidor service app
        if (ServiceApp.getInstance() instanceof BelvidorApp) {
            // The license flag is written to the database before the data source user is checked,
            // so it is stored even if the service then exits.
            final boolean license_enforces_pci_dss = LicenseInspector.doesLicenseEnforcePCICompliance();
            ServiceApp.getInstance().debugWrite("License Enforce PCI DSS: " + license_enforces_pci_dss);

            // Update the database with the license type.
            updateLicenseTypePrivateProperty(license_enforces_pci_dss);

            // Validate the database user configured for the realtime data source
            if (!validateRealtimeDataSourceUser()) {
                System.exit(0);
            }

            // register properties service as first item to ensure all property changes that should happen when other properties change occur
            config.config_manager.getConfig(PropertiesManager.getInstance());

            // SDK and application properties are registered after PropertiesManager and before the
            // scribe manager that may read them.
            registerSdkSystemProperties();
            registerAppSystemProperties();

            // register and retrieve remote trace configuration
            config.config_manager.getConfig(RemoteTracePublisher.getInstance().getConfigManager());

            config.scribe_mgr = (ScribeConfigManager)config.config_manager.getConfig(new ScribeConfigManager( App.getName()));

            // register Support Framework for the application scribe
            config.scribe_mgr.registerSupportFrameworkScribeListener(getSupportFrameworkScribeListener());

			// Failure to activate safe mode is only reported as an error
            try {
                config.scribe_mgr.activateSafeMode();             
            } catch (Throwable x) {
                ServiceApp.getInstance().reportError("Error while initializing Event Recorder safe mode.", x);
            }
        }

        // The debug output file error is recorded only here, once the event recorder may be
        // active.
        Throwable resync_debug_error = ConfigManager.checkDebugOutputFileError();  // deferred to this point to ensure event recorder active

        if (resync_debug_error != null) {
            EventRecorder.recordEvent(resync_debug_error);
        }

        // Custom configurations are registered before the application's own, and both before the
        // first load.
        registerCustomConfigurations(config.config_manager);
        registerConfigurations(config.config_manager);

        try {
            // resync_active is true during initialization so that a RESYNC arriving now is refused
            // with "RESYNC In Progress".
            synchronized(resync_lock) {
                resync_active = true;
            }
            try {
                if (Boolean.valueOf(System.getProperty("belvidor.app.profile_jdbc",
                                                    "false")).booleanValue()) {
                    // JDBC profiling is set up twice: once before the initial load, and again
                    // after initialize() with only the default pool flushed. Connections then
                    // opened during startup are not kept in the profiled data.
                    JdbcManager.flushConnectionPools();
                    jdbc_profiler = new JdbcHistoricalProfiler(this);
                }

                internalLoadConfig(config,null,null);
                EventRecordBag er_bag = internalActivateConfig(config,null);
                // Any event raised while activating the initial configuration is treated as fatal.
                // The events are reported first, then the process exits.
                if (!er_bag.isEmpty()) {
                    Enumeration records = er_bag.enumerateEventRecords();
                    if (config.scribe_mgr.isEventRecorderActive()) {
                        while (records.hasMoreElements()) {
                            EventRecorder.recordEvent((AEventRecord)records.nextElement());
                        }
                    } else {
                        while (records.hasMoreElements()) {
                            AEventRecord rec = (AEventRecord)records.nextElement();
                            ServiceApp.getInstance().reportError(rec.describe(), null);
                        }
                    }
                    System.exit(0);
                }
                initialize();

                // Log informational event on initialization of the SDK if the user has opted to exclude some binary
                // event data from desensitization.
                final String clear_binary_event_data_event_ids = SystemProperties.getClearBinaryEventDataEventIds();
                // clear_binary_event_data_event_ids is expected to be non-null here. The notice is
                // logged only when desensitization is on but some event ids are excluded.
                if (SystemProperties.shouldDesensitizeEventData() && !clear_binary_event_data_event_ids.equals("")) {
                    EventRecorder.recordEvent(new BinaryEventDataInTheClearPropertyEnabled(new String[] { clear_binary_event_data_event_ids }));
                }

                if (LicenseInspector.isLicenseCheckingEnabled()) {
                    LicenseInspector.start(); // start license inspector if needed
                }

                // initialized is set before the compliance check and the status updates. Later
                // steps that fail still exit through the catch below.
                initialized = true;

                validatePCIDSSCompliance();

                if (Boolean.valueOf(System.getProperty("belvidor.app.profile_jdbc",
                    "false")).booleanValue()) {
                    JdbcManager.flushDefaultConnectionPool();
                    jdbc_profiler = new JdbcHistoricalProfiler(this);
                }

                reportLegacyProperties();

                queue_regulator = newQueueRegulator();

                EventRecorder.recordEvent(new ApplicationStarted(new String[] { App.getName() }));
                EventRecorder.recordEvent(new AppInitializationComplete(new AContext[] {new ApplicationContext(App.getName())} ));

                // update app status
                updateAppState(getAppState(), new Date());
                updateResyncStatus(null, null);
            } finally {
                synchronized(resync_lock) {
                    resync_active = false;
                }
            }
        } catch (Throwable e) {
            if (config.scribe_mgr != null && config.scribe_mgr.isEventRecorderActive()) {
                EventRecorder.recordEvent(e);
            } else {
                ServiceApp.getInstance().reportError("AppProcessor.initializeApp()", e);
            }
            // Any startup failure, including one from initialize(), ends the process after being
            // reported.
            System.exit(0);
        }
    }

    /**
     * Validate which user this service is currently using to authenticate to the realtime database
     * @return true if the user configured for the realtime data source is valid for the service that is currently running.
     * @throws SQLException
     */
    private boolean validateRealtimeDataSourceUser() throws SQLException {
        boolean is_app_user = realtimeDataSourceUserIsAppUser();
        boolean is_database_admin = realtimeDataSourceUserIsDatabaseAdmin();
        boolean audit_database_admin = SystemProperties.shouldAuditDatabaseAdministrators();
        // The user is valid if it is the app user, or a database admin while admin auditing is
        // off. Any other user is refused.
        boolean valid_user = is_app_user || (is_database_admin && !audit_database_admin);
        if (!valid_user) {
            String error_msg = "Error: The application service is currently configured to access the 'realtime' data source with a user that is not excluded from auditing by the Realtime Audit Trail. Refer to the Realtime Framework User Guide for more information about how to configure the service appropriately.";
            ServiceApp.getInstance().reportError(error_msg, new Throwable("Contextual stack trace"));
        }
        String msg = "\n ---------[ Validating Datasource User ]---------" +
                "\n Is app user: " + is_app_user +
                "\n Is database admin: " + is_database_admin +
                "\n Audit database admin: " + audit_database_admin +
                "\n Is valid user: " + valid_user +
                "\n ------------------------------------------------";
        ServiceApp.getInstance().debugWrite(msg);
        return valid_user;
    }

    /**
     * Determine if the realtime connection is configured to use the app user
     * @return true if the realtime data source user is the app user.
     * @throws SQLException
     */
    private boolean realtimeDataSourceUserIsAppUser() throws SQLException {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int is_app_user = 0;
        String select_stmt = "SELECT ";
        
        JdbcManager.DatabasePlatform db_platform = JdbcManager.getDatabasePlatform(JdbcManager.getRealtimeDataSourceName());
        // The functions are called with the dialect of the platform. DB2 needs SYSIBM.SYSDUMMY1 as
        // a dummy table. Any other platform throws before a connection is opened.
        if (db_platform.equals(JdbcManager.DatabasePlatform.SQL_SERVER)) {
            select_stmt += "dbo.PDF_IS_APP_USER()";
        } else if (db_platform.equals(JdbcManager.DatabasePlatform.DB2LUW)) {
            select_stmt += "PDF_IS_APP_USER() FROM SYSIBM.SYSDUMMY1";
        } else {
            throw new XSoftwareFailure("Unsupported database platform: " + db_platform.toString());
        }

        try {
            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.prepareCall(select_stmt);
            rs = stmt.executeQuery();
            if (rs.next()) {
                is_app_user = rs.getInt(1);
            }
            JdbcManager.commit(cn, stmt, rs);
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        // Only a result of exactly 1 counts as true. No row, or any other value, gives false.
        return is_app_user == 1;
    }

    /**
     * Determine if the realtime connection is configured to use a database admin user.
     * @return true if the realtime data source user is a database admin.
     * @throws SQLException
     */
    private boolean realtimeDataSourceUserIsDatabaseAdmin() throws SQLException {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int is_db_admin = 0;
        String select_stmt = "SELECT ";

        JdbcManager.DatabasePlatform db_platform = JdbcManager.getDatabasePlatform(JdbcManager.getRealtimeDataSourceName());
        if (db_platform.equals(JdbcManager.DatabasePlatform.SQL_SERVER)) {
            select_stmt += "dbo.PDF_IS_ADMIN()";
        } else if (db_platform.equals(JdbcManager.DatabasePlatform.DB2LUW)) {
            select_stmt += "PDF_IS_ADMIN() FROM SYSIBM.SYSDUMMY1";
        } else {
            throw new XSoftwareFailure("Unsupported database platform: " + db_platform.toString());
        }

        try {
            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.prepareCall(select_stmt);
            rs = stmt.executeQuery();
            if (rs.next()) {
                is_db_admin = rs.getInt(1);
            }
            JdbcManager.commit(cn, stmt, rs);
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        return is_db_admin == 1;
    }

    private void updateLicenseTypePrivateProperty(boolean license_enforces_pci_dss) throws SQLException {
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        try {
            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.prepareCall("{call cfg_set_private_property(?,?)}");
            stmt.setString(1, PRIVATE_PROPERTY_LICENSE_ENFORCES_PCI_DSS);
            stmt.setString(2, Boolean.toString(license_enforces_pci_dss));
            stmt.execute();
            JdbcManager.commit(cn, stmt, rs);
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }
    /**
    * Reports on legacy system properties.  Legacy system properties refer to
    * properties that have been retained for backwards compatibility but for
    * which a new equivalent system property may have been introduced.
    *
    * This method checks all system properties against the set of registered
    * legacy system properties and reports its findings.  If no legacy system
    * properties are set, this method does nothing.
    */
    private void reportLegacyProperties() {
        // Legacy keys map to their replacement name, or null when no replacement exists. All
        // matches are reported in one event.
        HashMap legacy_props = new HashMap();   // old key, new key
        for (Iterator i = System.getProperties().keySet().iterator(); i.hasNext();) {
            String key = (String)i.next();
            if (LegacyProperties.isRegistered(key)) {
                legacy_props.put(key, LegacyProperties.getAlternative(key));
            }
        }
        if (!legacy_props.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (Iterator i = legacy_props.keySet().iterator(); i.hasNext();) {
                String key = (String)i.next();
                String alternative = (String)legacy_props.get(key);
                sb.append(key);
                if (alternative == null) {
                    sb.append(" (no alternative)");
                } else {
                    sb.append(" (alternative " + alternative + ")");
                }
                sb.append(System.getProperty("line.separator"));
            }
            EventRecorder.recordEvent(new LegacySystemPropertiesSet(new AContext[] {new ApplicationContext(App.getName())}, new Object[] { sb }));
        }
    }

   /**
    * Validates that the configuration is compliant with the Payment Card
    * Industry Data Security Standard (PCI DSS).  Settings that are not
    * compliant, an inactive audit trail and PCI DSS enforcement by the
    * license are reported.
    */
    private void validatePCIDSSCompliance() {     
        // Each setting that weakens compliance is reported separately, with the property text as
        // given, for compliance monitoring.
        if (!SystemProperties.shouldDesensitizeEventData()) { // output parameter for compliance monitoring
            EventRecorder.recordEvent(new EventDesensitizationDisabled(new AContext[] {new ApplicationContext(App.getName())}, new String[] { System.getProperty("belvidor.eventrecorder.desensitize_event_data") }));
        }

        if (SystemProperties.allowInsecureCommands()) { // output parameter for compliance monitoring
            EventRecorder.recordEvent(new EventInsecureCommandsAllowed(new AContext[] {new ApplicationContext(App.getName())}, new String[] { System.getProperty("belvidor.env.allow_insecure_commands") }));
        }

        if (!SystemProperties.shouldDesensitizeNodeData()) { // output parameter for compliance monitoring
            EventRecorder.recordEvent(new NodeDataTraceDesensitizationDisabled(new AContext[] {new ApplicationContext(App.getName())}, new String[] { System.getProperty("belvidor.tracing.desensitize_node_data") }));
        }

        if (!SystemProperties.shouldAuditDatabaseAdministrators()) { // output parameter for compliance monitoring
            EventRecorder.recordEvent(new AuditingOfDatabaseAdministratorsDisabled(new AContext[] {new ApplicationContext(App.getName())}, new String[] { "false" }));
        }

        // Report whether auditing turned off in the Realtime Audit Trail
        try {
            if (!isAuditTrailEnabled()) {
                EventRecorder.recordEvent(new AuditTrailInactive());
            }
        } catch (SQLException e) {
            recordEvent(e);
        }

        validateApplicationPCIDSSCompliance();

        // if the license enforces PCI compliance, report if any user configured settings for any security mechanisms/procedures are ignored
        if (LicenseInspector.doesLicenseEnforcePCICompliance()) {
            EventRecorder.recordEvent(new PCIDSSComplianceEnforced()); // output parameter for compliance monitoring

            // When the license enforces PCI DSS, a configured list of clear binary event ids still
            // triggers a warning.
            if (!SystemProperties.getClearBinaryEventDataEventIds().equals("")) {
                EventRecorder.recordEvent(new BinaryEventDataInTheClearPCIWarning());
            }
        }
    }

   /**
    * Validates the configuration for compliance with the Payment Card Industry
    * Data Security Standard (PCI DSS).  Derived classes may override this
    * method.
    */
    protected void validateApplicationPCIDSSCompliance() {
        // do nothing
    }

   /**
    * Determines whether deadlocked worker threads exist.  If so, a report is
    * issued and the state of the worker threads is dumped to a file.
    * <br>
    * @param ep The endpoint to which to write reports.
    *<br>
    * @return <code>true</code> if deadlocked worker threads are detected,  <br>
    * <code>false</code> otherwise.                                         <br>
    */
    private boolean hasDeadlockedWorkerThreads(IEndpoint ep) {
        try {
            // Only threads belonging to Processor are checked. A dump is written to the log
            // directory under a timestamped name before the abort is reported.
            if (!Threads.haveDeadlockedThreads(belvidor.realtime.sdk.util.Processor.class)) {
                return false;
            }

            String file_name = DebugOutputFile.getTimeStampedOutputFileName("thread_info_dump");
            String file_path = "";

            file_path = Shell.joinPaths(Shell.getBelvidorDirectory(), "log", file_name);

            Threads.writeServiceThreadInfoToFile(file_path);
            ep.send("RESYNC aborted (deadlocked worker threads detected), debug thread information has been saved to: " + file_path + ". Please refer to the Realtime Framework User Guide to troubleshoot this issue.");
            EventRecorder.recordEvent(new ResyncAbortedDeadlockedWorkerThread());

            return true;

        } catch (XThreadDebugUnsupported e) {
            // Just proceed with resync -- Cannot check for deadlocks.
            return false;

        } catch (Exception e) {
            EventRecorder.recordEvent(new ResyncCannotCheckForDeadlockedWorkerThread(new AContext[] {new ExceptionContext(e)}));

            // Just proceed with resync -- Cannot check for deadlocks.
            return false;
        }
    }

   /**
    * Processes a Resync Service command for the application.  The application
    * and any configuration that requires resyncing in the lower layers is
    * resynced.
    *
    * @param ep The endpoint to which to write reports.
    * <br>
    * @return <code>true</code> if the complete service configuration has been
    *          uploaded,  <br>
    *          <code>false</code> if resync has been disabled or the attempt
    *           to resync failed.                                         <br>
    * <br>
    * @exception Exception On failure to resync.
    */
    private boolean processApplicationResync(IEndpoint ep)
                                             throws Exception {
        return processApplicationResync(ep, null, null, false);
    }

   /**
    * Processes a Resync Service command for the set of components specified.
    * <ul><li> Only the components named will be refreshed.
    *     <li> If the component names are null or of size zero then every
    *          component of the application will be refreshed.
    * </ul>
    * The application and any configuration that requires resyncing in the
    * lower layers is resynced.
    *
    * @param ep The endpoint to which to write reports.
    * @param config_managers_to_resync The list of components that will be
    *                         resynced. If null or of size zero the all
    *                         components will be resynced.
    * @param load_type The type of load to perform.  If <code>null</code>,
    *        a global load is assumed.
    * <br>
    * @return <code>true</code> if the complete service configuration has been
    *          uploaded,  <br>
    *          <code>false</code> if resync has been disabled or the attempt
    *           to resync failed.                                         <br>
    * <br>
    * @exception Exception On failure to resync.
    */
    protected boolean processApplicationResync( IEndpoint ep,
                                                TreeSet<String> config_managers_to_resync,
                                                ConfigManager.ResyncType load_type,
                                                boolean is_delayed_resync)
                                                throws Exception {

        getClass().toString();
        int thread_priority = getPriority();

        try {
            // The in-progress check and the setting of resync_active happen under one lock. Two
            // concurrent RESYNC commands therefore cannot both start.
            synchronized(resync_lock) {
                if (load_type == null) {
                    load_type = new ConfigManager.ResyncType.GlobalLoad();
                }

                if (preProcessResync(ep, load_type, config_managers_to_resync, resync_active, is_delayed_resync)) {
                    return false;
                }

                // Loading runs at minimum priority so worker threads keep serving. The priority is
                // restored before activation and again in the outer finally block.
                setPriority(Thread.MIN_PRIORITY);

                // If deadlocked worker threads are detected, report this now
                // and dump the thread information to file.
                if (hasDeadlockedWorkerThreads(ep)) {
                    return false;
                }

                resync_active = true;
                resyncActive();
            }

            try {
                // Check license on resyncing.
                LicenseInspector.inspectLicense();

                ConfigMgrs config = (ConfigMgrs) config_mgrs.get(getQueue());
                ConfigManager.refreshDebugOutputFile();

                internalLoadConfig(config, config_managers_to_resync, load_type);

                // Check for deadlocked worker threads again right before
                // handing control back to the worker threads to activate the configuration.
                if (hasDeadlockedWorkerThreads(ep)) {
                    return false;
                }

                setPriority(thread_priority); // restore
                // Activation runs in single-thread mode, as during initialization.
                singleThreadApp();

                EventRecordBag er_bag = internalActivateConfig(config, config_managers_to_resync);
                // Events are recorded after activation, outside resync_lock, so the recorder does
                // not run while holding the lock.
                if (er_bag != null && !er_bag.isEmpty()) {  // record outside lock
                    Enumeration records = er_bag.enumerateEventRecords();
                    while (records.hasMoreElements()) {
                        EventRecorder.recordEvent((AEventRecord)records.nextElement());
                    }
                }

                updateResyncStatus(load_type, config_managers_to_resync);

            } finally {
                // The flag is cleared, and derived classes are told, even if loading or activation
                // throws.
                synchronized(resync_lock) {
                    resync_active = false;
                    resyncNotActive();
                }
            }
        } finally {
            try {
                //  Failure to restore the priority is not critical.
                setPriority(thread_priority);
            } catch (SecurityException se) {
            }
        }

        // Completion, "OK" and the initialization-complete event follow only a successful resync.
        // Early returns and exceptions skip them.
        resyncCompleted();

        ep.send("OK");

        EventRecorder.recordEvent(new AppInitializationComplete(new AContext[] {new ApplicationContext(App.getName())}));

        return true;
    }

   /**
    * Notification to derived class that resyncing has started.
    */
    protected void resyncActive() {
        // default implementation does nothing
    }

   /**
    * Notification to derived class that resyncing has ended.
    */
    protected void resyncNotActive() {
        // default implementation does nothing
    }


   /**
    * Pre resync.
    *
    *  Checks whether a resync is already in progress or resyncing is not
    *  allowed, and reports the reason to the endpoint if so.  Derived classes
    *  may override this method.
    *
    * @return <code>true</code> if the resync must be aborted.
    */
    protected boolean preProcessResync(IEndpoint endpoint,
            ConfigManager.ResyncType load_type, TreeSet<String> config_managers_to_resync,
            boolean resync_active, boolean is_delayed_resync) {

        // The flag value is passed in by the caller, which holds resync_lock. Overrides should
        // keep this check, or resyncs could overlap.
        if (resync_active) {
            endpoint.send("RESYNC In Progress");
            return true;
        }

        // If resyncing has been disabled by the application, abort the resync.
        if (!allowResync()) {
            String reason = getResyncDisabledReason();
            if (reason == null) {
                reason = "RESYNC Disabled";
            }
            endpoint.send(reason);
            return true;
        }

        return false;
    }

   /**
    * Loads the configuration of the application and builds the new
    * configuration set.
    *
    * @param config The configuration managers of this application.
    * @param config_managers_to_resync The components to resync, or
    *                       <code>null</code> for all.
    * @param load_type The type of load to perform.
    */
    private void internalLoadConfig(ConfigMgrs config, TreeSet<String> config_managers_to_resync, ConfigManager.ResyncType load_type)
                                    throws Exception {

        loadConfiguration();
        if (config != null) {
            // The new set is built from the current one. A null config skips building, as for a
            // queue with no registered managers.
            config.new_config = config.config_manager.getNewConfigSet(config.current_config,config_managers_to_resync,load_type);
        }
    }

   /**
    * Activates the configuration of the application and replaces the current
    * configuration set with the new one.
    *
    * @param config The configuration managers of this application.
    * @param config_managers_to_resync The components to resync, or
    *                       <code>null</code> for all.
    * @return The events raised while replacing the configuration set, or
    *         <code>null</code> if there are no configuration managers.
    */
    private EventRecordBag internalActivateConfig(ConfigMgrs config, TreeSet<String> config_managers_to_resync) throws Exception {

        activateConfiguration();
        if (config != null) {
            // The replacement reports problems as events rather than throwing. The current set is
            // replaced even when the bag is non-empty.
            EventRecordBag er_bag =config.new_config.replaceConfigSet(config.current_config,config_managers_to_resync);
            config.current_config = config.new_config;
            return er_bag;
        }
        return null;
    }

   /**
    * Optional refresh of derived application configuration.  This happens prior to
    * calling activateConfiguration().  The default implementation does nothing.
    *
    * @throws Exception On any error that prevents the configuration from
    *                   being reloaded.
    */
    protected void loadConfiguration() throws Exception {
        // do nothing
    }

   /**
    * Activates configuration resync for application and service.  This happens
    * after calling loadConfiguration().  The default implementation does nothing.
    */
    protected void activateConfiguration() throws Exception {

        // do nothing
    }

   /**
    * Returns the value of the specified resyncable property.
    *
    * @param property The resyncable or dynamic property name about which
    *                 information is requested.
    * <br>
    * @return The value of the specified resyncable property or of the dynamic
    *         property.
    * <br>
    * @exception Exception On error accessing the requested resyncable
    *                      property value.
    */
    protected String getPropertyValue(String property) throws Exception {
        // Any property whose name contains "password", in any case, is never returned. The check
        // comes before any lookup.
        if ((property != null) && (property.toLowerCase().indexOf("password") >= 0)) {
            return "Passwords are not returned."; // prevent accidental password disclosure
        }

        // Has to be passed off to the Properties Manager because this holds
        // the requested value that may be different to the value of the
        // system property.
        boolean is_resyncable = PropertiesManager.getInstance().isResyncableProperty(property);
        if (is_resyncable) {
            String act_value = System.getProperty(property);
            String req_value = PropertiesManager.getInstance().getRequestedResyncableProperty(property);

            act_value = (act_value == null) ? "not set":act_value;
            req_value = (req_value == null) ? "not set":req_value;

            StringBuffer sb = new StringBuffer();
            if (!req_value.equals(act_value)) {
                sb.append("Requested Value: [");
                sb.append(req_value);
                sb.append("];");
            }
            sb.append("Active Value: [");
            sb.append(act_value);
            sb.append("];");
            sb.append("Resyncable Property: [");
            sb.append(property);
            sb.append("]");
            return sb.toString();
        }

        boolean is_dynamic = PropertiesManager.getInstance().isDynamicProperty(property);
        if (is_dynamic) {
            String act_value = System.getProperty(property);
            act_value = (act_value == null) ? "not set":act_value;

            StringBuffer sb = new StringBuffer();

            // Need to get original value and timeout time.
            PropertiesManager.TimedDynamicPropertyInfo prop_info = PropertiesManager.getInstance().getTimedDynamicPropertyInfo(property);
            // Timed information exists only while a timed SET PROPERTY is in force. Otherwise only
            // the active value is shown.
            if (prop_info != null) {
                String original_value = prop_info.getOriginalValue();    
                sb.append("Original Value: [");
                sb.append((original_value == null) ? "not set":original_value);
                sb.append("];");
                sb.append("Time Remaining: [");
                sb.append(prop_info.getTimeRemaining());
                sb.append(" ms];");
            }
            sb.append("Active Value: [");
            sb.append(act_value);
            sb.append("];");
            sb.append("Dynamic Property: [");
            sb.append(property);
            sb.append("]");
            return sb.toString();
        } else {
            String value = System.getProperty(property);
            value = value == null ? "not set" : value;

            StringBuffer sb = new StringBuffer();
            sb.append("Value: [");
            sb.append(value);
            sb.append("];");
            sb.append("Static Property: [");
            sb.append(property);
            sb.append("]");
            return sb.toString();
        }
    }

   /**
    * Formerly updated the internal jdbc statistics with the specified length
    * of time taken to execute a query.
    *
    * @param time_taken The time taken to execute a query in milli seconds.
    * @deprecated Has no effect.
    */
    @Deprecated
    protected void updateAverageJdbcCallDuration(int time_taken) {
        // do nothing
    }

   /**
    * Creates a new QueueRegulator.
    */
    protected QueueRegulator newQueueRegulator() {
        return new QueueRegulator();
    }

   /**
    * Determines whether the queue is regulated and if an event is discarded on
    * queing, both due to queue regulation.  Derived class may call this method
    * prior to processing an event to determine whether the event should be
    * processed.  On error, the event is not discarded.
    *
    * @param event The event of which the processing is requested for discard.
    * <br>
    * @return <code>true</code> if the event should be discarded, <br>
    *          <code>false</code> otherwise.                                </br>
    * <br>
    */
    protected boolean shouldDiscardEvent(Object event) {
        try {
            // If the regulator is not yet created, or throws, the event is kept and the error is
            // recorded.
            return queue_regulator.shouldDiscardEvent(getQueue(), event);
        } catch (Exception e) {
            EventRecorder.recordEvent(e);
            return false;
        }
    }

   /**
    * Determines if the AppProcessor has passed the initialization barrier.
    */
    protected boolean isInitialized() {
        return initialized;
    }

   /**
    * Some transactional applications need to register app system properties.
    * This is the place where implementations should register any app system
    * properties, if needed.
    */
    protected void registerAppSystemProperties() {
        // do nothing
    }

    private void initThreadActivity() {
        // The lock is static because thread_activity_cache is shared by every processor. This
        // keeps the numbering and the array replacement for one queue atomic.
        synchronized(thread_init_lock) {
            ThreadActivity ta = (ThreadActivity)thread_activity_cache.get(getQueue());
            if (ta == null) {
                ta = new ThreadActivity();
            }
            // Each thread that runs against the same queue takes the next slot number, and the
            // shared arrays are reallocated one larger. For example, the third thread gets slot 2
            // and arrays of length 3. Because the arrays are replaced rather than grown, entries
            // that earlier threads recorded are dropped, and those threads now point at the new
            // arrays.
            thread_nr = ta.max_thread_nr++;
            ta.thread_enter = new long[ta.max_thread_nr];
            ta.thread_leave = new long[ta.max_thread_nr];
            ta.thread_event = new Object[ta.max_thread_nr];
            // Records are keyed by queue, so processors that share a queue share one
            // ThreadActivity. Different queues keep separate numbering that starts at 0.
            thread_activity_cache.put(getQueue(), ta);
            thread_activity = ta;
        }
    }

   /**
    * Records an event.
    *
    * @param t The throwable.
    */
    private void recordEvent(Throwable t) {
        recordEvent(EventRecorder.constructEventRecord(t));
    }

   /**
    * Records an event.
    * <br>
    * @param event The event to record.
    * <br>
    */
    private void recordEvent(AEventRecord event) {
        if (event.getContext(ApplicationContext.class) == null) {
            event.addContext(app_context);
        }
        EventRecorder.recordEvent(event);
    }

   /**
    * Registers system properties at the SDK level syncable by the
    * transactional service or application.
    */
    private void registerSdkSystemProperties() {
        // Context sensitive system properties.
        PropertiesManager.getInstance().registerDynamicProperty("belvidor.eventrecorder.clear_binary_event_data_evt_ids",
                                                                "",
                                                                new ClearBinaryEventDataPropertyValidator(),
                                                                null);

        PropertiesManager.getInstance().registerDynamicProperty("belvidor.env.trace_filter",
                                                                "",
                                                                new ATraceStrategy.TraceFilterValidator(),
                                                                null);

        // The queue and throttle properties still accept their older names, given in the
        // alternatives array.
        PropertiesManager.getInstance().registerResyncableProperty("belvidor.app.queue.low_threshold",
                                                                   Integer.toString(100),
                                                                   new LowQueuePropertyValidator(),
                                                                   new String[] { "belvidor.tranmgr.queue.low_threshold"});

        PropertiesManager.getInstance().registerResyncableProperty("belvidor.app.queue.high_threshold",
                                                                   Integer.toString(1000),
                                                                   new HighQueuePropertyValidator(),
                                                                   new String[] { "belvidor.tranmgr.queue.high_threshold"});

        PropertiesManager.getInstance().registerResyncableProperty("belvidor.app.background_processing_throttle",
                                                                   Integer.toString(80),
                                                                   new BackgrThrottlePropertyValidator(),
                                                                   new String[] { "belvidor.tranmgr.background_processing_throttle"});

        PropertiesManager.getInstance().registerResyncableProperty("belvidor.env.remote_tracing.host",
                                                                   SystemProperties.DEFAULT_REMOTE_TRACE_APP_HOST_ADDR,
                                                                   null,
                                                                   null);

        PropertiesManager.getInstance().registerResyncableProperty("belvidor.env.remote_tracing.port",
                                                                   SystemProperties.DEFAULT_REMOTE_TRACE_APP_PORT,
                                                                   new PortPropertyValidator(),
                                                                   null);
    }

    private static class ConfigMgrs {
        public ConfigManager config_manager = null;
        public ConfigManager.ConfigSet current_config = null;
        public ConfigManager.ConfigSet new_config = null;
        /** scribe manager */
        public ScribeConfigManager scribe_mgr = null;
    }

    private static class ThreadActivity {
        public long thread_enter[];
        public long thread_leave[];
        public Object thread_event[] = null;
        public int max_thread_nr = 0;
    }

   /**
    * Enum for representing units used when dealing with timeouts for dynamic
    * properties.
    */
    private enum EPropertyTimeoutUnit {
        /**
         * Multipliers convert each unit to milliseconds, for example 1 H = 3600000 ms and 1 M =
         * 60000 ms. Unit letters are matched without regard to case.
         */
        HOURS("H", 3600000L),
        MINUTES("M", 60000L),
        SECONDS("S", 1000L),
        MILLISECONDS("MS", 1L);

        private String unit_str = null;
        private long multiplier = 0;

        private EPropertyTimeoutUnit(String value, long multiplier) {
            unit_str = value;
            this.multiplier = multiplier;
        }

        public String toUnitString() {
            return unit_str;
        }

        public long convertTimeToMillis(long time_in_unit) {
            return time_in_unit * multiplier;
        }

        public static EPropertyTimeoutUnit getTimeUnit(String unit_str) {
            for (EPropertyTimeoutUnit time_unit : EPropertyTimeoutUnit.values()) {
                if (time_unit.toUnitString().equalsIgnoreCase(unit_str)) {
                    return time_unit;
                }
            }
            // An unknown unit string gives null. The caller treats null as an invalid unit.
            return null;
        }
    }

   /**
    * Discover if auditing is enabled in the Realtime Audit Trail.
    */
    protected boolean isAuditTrailEnabled() throws SQLException {
        Connection cn = null;
        CallableStatement stmt = null;
        boolean audit_trail_enabled = false;

        try {
            cn = JdbcManager.getDefaultConnection();
            
            stmt = cn.prepareCall("{?= call at_is_monitoring_enabled(?)}");
            stmt.registerOutParameter(1, Types.INTEGER);
            stmt.setNull(2, Types.VARCHAR);
            stmt.execute();

            // The function returns an integer flag. Only 1 means monitoring is on.
            audit_trail_enabled = (stmt.getByte(1) == 1);
            JdbcManager.commit(cn, stmt);
        } finally {
            JdbcManager.cleanup(cn, stmt);
        }
        return audit_trail_enabled;
    }

    protected static boolean isStatusUpdateEvent(Object event) {
        if (event == null) {
            return false;
        }
        return event instanceof StatusUpdateEvent;
    }

} // AppProcessor
