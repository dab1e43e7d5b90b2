/*
 * Acts as the event and command processor for the transaction manager application. processEvent
 * offers each queued event to the base class first. It then routes node messages to
 * per-message-type handlers, cutover events through a concurrency cap, timer expiries to
 * retransmission, timeout or store-and-forward retry, and delayed resync events back into the
 * resync path. Operator commands go through processCommand, which dispatches by name to a handler
 * returning a string whose first character is the status ('0' for success) and whose remainder is
 * sent back and recorded as an event. Timers, the active link, the resync queue, resync back-off
 * data and the cutover counter are static and shared by all processor instances, and initialize
 * must run before events arrive because it creates them or the context they use.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import belvidor.realtime.sdk.AVersion;
import belvidor.realtime.sdk.activelink.ActiveLink;
import belvidor.realtime.sdk.activelink.ActiveLinkEvent;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.env.BooleanPropertyValidator;
import belvidor.realtime.sdk.env.LongPropertyValidator;
import belvidor.realtime.sdk.env.NullQueueRegulator;
import belvidor.realtime.sdk.env.PropertiesManager;
import belvidor.realtime.sdk.env.QueueRegulator;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ControlNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.DelayedResyncContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TraceClearCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceNewCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceOffCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceOnCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrAbortNotificationRequested;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrAbortRequested;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrCommandInvalid;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrCouldNotProcessUIFunction;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDelayedResyncError;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDelayedResyncSuccessful;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrMaskPanCompletelyDisabled;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrResyncDelayed;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrSinkNodeDesensitizationDisabled;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrSinkNodeOriginalTrack2Required;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrSinkNodeTrack1Required;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrUnknownMsg;
import belvidor.realtime.sdk.eventrecorder.scribes.ISupportFrameworkScribeListener;
import belvidor.realtime.sdk.ipc.CollatedEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.XPacketTooLarge;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.NotificationTran;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.IResource;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.SnapshotEnumerator;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * The TM application processor class.
 **/
public final class TransactionManager extends AppProcessor {
    /**
     * Non-null while resyncs are blocked; allowResync then refuses them and
     * getResyncDisabledReason returns this text in place of the back-off message. Being static, a
     * call to disableResync affects every processor instance.
     */
    private static String resync_not_allowed_reason = null;
    /**
     * Epoch milliseconds of the last completed resync, set in resyncCompleted. Starting at zero
     * lets the first back-off check pass, because the time elapsed since zero is far longer than
     * any back-off period.
     */
    private static long time_of_last_successful_resync = 0;

    /**
     * Blocks later resyncs until reenableResync is called; a second call simply replaces the
     * reason.
     */
    public static void disableResync(String reason) {
        resync_not_allowed_reason = reason;
    }

    /**
     * Clears only the explicit block; the time-based back-off in allowResync still applies
     * afterwards.
     */
    public static void reenableResync() {
        resync_not_allowed_reason = null;
    }

    @Override
    public String getCurrentDetails() {
        // Reports the transaction locks held by this processor, as built by getTranLockingInfo.
        String locking_info = getTranLockingInfo();
        return locking_info;
    }

    @Override
    protected ISupportFrameworkScribeListener getSupportFrameworkScribeListener() {
        // A new listener is built on every call; none is cached here.
        return new PerfMonManager.SupportFrameworkScribeListener();
    }

    // <editor-fold defaultstate="collapsed" desc="Private Attributes">
    private static final String NODE_STATUS_TIMER_REF = "TmNodeStatusTimer";
    /**
     * Poll period in milliseconds for refreshing source and sink node status; processTimerExpired
     * restarts the timer after each poll.
     */
    private static int NODE_STATUS_TIMER_INTERVAL = 30000;

    private static final String UI_FUNCTIONS_TIMER_REF = "TmUIFunctionsTimer";
    /**
     * Both values are read from system properties in initialize, which must happen before
     * startUIFunctionsPollTimer uses the interval and the poll procedure uses the fetch size.
     */
    private static long ui_functions_timer_interval;
    private static int ui_functions_fetch_size;

    /**
     * Only one instance of each poll timer is kept; the start methods stop any earlier timer
     * before creating its replacement.
     */
    private static Timer node_status_poll_timer = null;
    private static Timer ui_functions_poll_timer = null;

    /**
     * Set in initialize and added by recordEvent to any event record that carries no application
     * context of its own.
     */
    private static ApplicationContext app_context = null;

    /**
     * Application trace flag, changed by TRACE ON and TRACE OFF and reported by TRACE ?; it starts
     * from the startup system property.
     */
    private static boolean tracing_on = false;

    /**
     * Null when no source or sink node is configured for active/active, which the AASFWD commands
     * check before doing anything.
     */
    private static ActiveLink active_link = null;
    private static ActiveActiveManager active_active_mgr = new ActiveActiveManager();

    /**
     * Guards tran_cache_dump_in_progress so that only one DUMPTRANCACHE runs at a time; the dump
     * itself runs outside the lock.
     */
    private static Object tran_cache_dump_mutex = new Object();
    private static boolean tran_cache_dump_in_progress = false;

    /**
     * A PAN read by the UI functions poll that begins with this marker is encrypted;
     * getDecryptedPan strips the marker and decrypts the rest.
     */
    private final static String ENCRYPTED_PAN_INDICATOR = "E";

    /**
     * Created once in initialize from the application queue and shared by all instances;
     * preProcessResync, resyncActive and resyncNotActive all assume it already exists.
     */
    private static ResyncQueue resync_queue;

    /**
     * Per-instance cache used to look up message and timeout handlers by node and message type.
     */
    private EventHandlerCache event_handler_cache = new EventHandlerCache();

    // Keep track of the number of currently active cutovers so that we can restrict it to
    // max_cutover_threads concurrent cutovers.
    private static Object active_cutovers_mutex = new Object();
    /**
     * Read and changed only while holding active_cutovers_mutex; processNodeCutoverEvent
     * increments it before a cutover and decrements it in a finally block.
     */
    private static int active_cutovers = 0;
    /**
     * Recomputed in initialize as a percentage of the processor thread count, never less than one.
     */
    private static int max_cutover_threads = 1; // overridden by user setting
    /**
     * Delay in milliseconds before a cutover event refused by the cap is delivered again through a
     * timer.
     */
    static final int CUTOVER_ENQUE_LATENCY = 500;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Overriden Methods">
    @Override
    protected void registerConfigurations(ConfigManager config_manager) throws Exception {
        Config.registerConfigurations(config_manager);
    }

    @Override
    protected boolean supportsResync() {
        return false;
    }

    @Override
    protected boolean allowResync() {
        // An explicit block set through disableResync takes priority over the back-off period.
        if (resync_not_allowed_reason != null) {
            return false;
        }
        // A missing, zero or negative back-off property turns the time check off and allows the
        // resync.
        long num_seconds_between_resyncs = Long.getLong("belvidor.tranmgr.resync.backoff_period", 0L);
        if (num_seconds_between_resyncs < 1) {
            return true;
        }

        // Whole seconds since the last completed resync, truncated by integer division. Example:
        // with a back-off of 60 and the last resync 60 900 ms ago, elapsed is 60, and 60 > 60 is
        // false, so the resync is refused until 61 whole seconds have passed.
        long seconds_since_last_resync = (System.currentTimeMillis() - time_of_last_successful_resync) / 1000;
        return seconds_since_last_resync > num_seconds_between_resyncs;
    }

    /**
     * Decides whether a resync request is queued instead of run now. A delayed request taken off
     * the queue goes ahead (false) only when no resync is active and allowResync passes; otherwise
     * it is queued again with the second argument true, while new requests pass false. A new
     * request is queued whenever a resync is active, delayed resyncs are pending or the queue is
     * not idle, and only when none of these hold does the base class decide. Every true result
     * here follows an enqueue.
     */
    @Override
    public boolean preProcessResync(IEndpoint endpoint,
            ConfigManager.ResyncType load_type,
            TreeSet<String> config_managers_to_resync,
            boolean resync_active,
            boolean is_delayed_resync) {
        //  Is this a delayed-resync request that has been de-queued.
        if (is_delayed_resync) {
            //  If there wasn't already a resync in progress, and if resyncs are allowed at the moment,
            //  then try do the resync.
            if (!resync_active && allowResync()) {
                return false;
            }

            //  If resyncs are currently not allowed, then re-queue this delayed-resync event as soon as possible.
            resync_queue.enqueueDelayedResync(new DelayedResyncContainer(load_type, config_managers_to_resync), true);
            // Leaves the queue idle while the re-queued request waits, which the not-idle test
            // further down reads for new requests.
            resync_queue.setIdle();
            return true;
        }

        //  If a RESYNC is currently in progress, or there are already delayed RESYNCs queued ahead of this one,
        //  then queue this delayed RESYNC request.
        if (resync_active || resync_queue.hasDelayedResyncs() || !resync_queue.isIdle()) {
            resync_queue.enqueueDelayedResync(new DelayedResyncContainer(load_type, config_managers_to_resync), false);
            EventRecorder.recordEvent(new TranmgrResyncDelayed(new AContext[]{new DelayedResyncContext(load_type, config_managers_to_resync)}));
            // The operator endpoint receives this text in place of a normal resync reply.
            endpoint.send("RESYNC In Progress. This RESYNC has been queued.");
            return true;
        } else {
            return super.preProcessResync(endpoint, load_type, config_managers_to_resync, resync_active, is_delayed_resync);
        }
    }

    @Override
    protected String getResyncDisabledReason() {
        if (resync_not_allowed_reason != null) {
            return resync_not_allowed_reason;
        }
        // The back-off message is still returned when the property is unset, in which case it
        // reports 0 seconds.
        long num_seconds_between_resyncs = Long.getLong("belvidor.tranmgr.resync.backoff_period", 0L);
        return "Consecutive RESYNC commands are not allowed within " + num_seconds_between_resyncs + " seconds of each other.";
    }

    @Override
    protected void resyncCompleted() {
        // wait one more backoff before allowing another resync
        time_of_last_successful_resync = System.currentTimeMillis();

        // The active link is looked up again because a resync may change which nodes are
        // active/active; elections then start only if a link exists.
        setupActiveLink();
        startActiveLinkLeadershipElections();
    }

    @Override
    protected void loadConfiguration() throws Exception {
        Config.prefetch();
    }

    @Override
    protected void activateConfiguration() throws Exception {
        Config.refresh();
    }

    @Override
    protected final void initialize() throws Exception {
        // Created first because recordEvent adds it to records raised by the later setup steps.
        app_context = new ApplicationContext(App.getName());
        tracing_on = SystemProperties.shouldEnableTracingAtStartup();

        // Set the size of the thread pool for cutover processing to a percentage
        // of the total thread count
        int thread_count = getThreadCount();
        int percentage = SystemProperties.getTranMgrCutoverThreadAllocation();
        // Example: an allocation of 25 percent of 10 threads gives 2.5, truncated to 2; 5 percent
        // of 10 gives 0.5, truncated to 0, which the check below raises to 1 so that cutovers can
        // still run.
        max_cutover_threads = (int) (((double) percentage / 100) * thread_count);

        if (max_cutover_threads == 0) {
            max_cutover_threads = 1;
        }

        // Read before the UI functions timer is started further down, because that timer uses the
        // interval.
        ui_functions_timer_interval = SystemProperties.getTranMgrUiFunctionsPollPeriod();
        ui_functions_fetch_size = SystemProperties.getTranMgrUiFunctionsFetchSize();

        // Performance monitoring is set up before any timer starts, so processEvent can report
        // processing times from the first event.
        PerfMonManager.initialize();
        PerfMonManager.setProcessorThreadCount(getThreadCount());

        // SQL errors raised inside its loop are recorded there and do not end initialization.
        closeApplicableOpenSupportEvents();
        startNodeStatusPollTimer();
        startUIFunctionsPollTimer();
        setupActiveLink();
        startActiveLinkLeadershipElections();

        // Guarded so that an existing queue, with any delayed resyncs it holds, is never replaced.
        if (resync_queue == null) {
            resync_queue = new ResyncQueue(getQueue());
        }
    }

    @Override
    protected final void finalize() {
        // Closes performance monitoring when this object is finalized.
        PerfMonManager.close();
    }

    @Override
    protected final int getAppState() {
        return 4;
    }

    @Override
    protected void registerAppSystemProperties() {
        // Each registration gives a property name, its default as a string and a validator; the
        // two anonymous validators below return the value unchanged when acceptable, or a logged
        // default otherwise.
        PropertiesManager.getInstance().registerResyncableProperty("belvidor.tranmgr.dont_reverse_in_flight_transmission_limit", Integer.toString(10), new DontRevInFlightTransmLimPropertyValidator(), null);
        PropertiesManager.getInstance().registerResyncableProperty("belvidor.tranmgr.transaction_lock_timeout", Long.toString(60000), new LongPropertyValidator(5, Long.toString(60000)), null);
        PropertiesManager.getInstance().registerResyncableProperty("belvidor.tranmgr.tran_cache_expiry_time", Long.toString(3600000), new PropertiesManager.APropertyValidator() {
            @Override
            public String validateValue(String property, String value, HashMap<String, String> associated_properties) {
                // Example: '0', '-5' and 'abc' all fall back to 3600000, one hour in milliseconds,
                // while '120000' is returned as given.
                long expiry_time = 0;
                boolean invalid_format = false;
                try {
                    expiry_time = Long.parseLong(value);
                } catch (NumberFormatException e) {
                    invalid_format = true;
                }

                if (!invalid_format && expiry_time > 0) {
                    return value;
                } else {
                    // default to 1 hour tran expiry time
                    String corrected_value = Long.toString(3600000);
                    logImproperPropertyValue("belvidor.tranmgr.tran_cache_expiry_time", value, corrected_value);
                    return corrected_value;
                }
            }
        }, null);
        PropertiesManager.getInstance().registerResyncableProperty("belvidor.tranmgr.tran_cache_max_size", Long.toString(5000), new PropertiesManager.APropertyValidator() {
            @Override
            public String validateValue(String property, String value, HashMap<String, String> associated_properties) {
                // Same rule as the expiry validator: non-numeric or non-positive input such as '0'
                // or 'x' becomes 5000 and is logged.
                long max_size = 0;
                boolean invalid_format = false;
                try {
                    max_size = Long.parseLong(value);
                } catch (NumberFormatException e) {
                    invalid_format = true;
                }

                if (!invalid_format && max_size > 0) {
                    return value;
                } else {
                    // default to 5 000 max size
                    String corrected_value = Long.toString(5000);
                    logImproperPropertyValue("belvidor.tranmgr.tran_cache_max_size", value, corrected_value);
                    return corrected_value;
                }
            }
        }, null);

        PropertiesManager.getInstance().registerResyncableProperty("belvidor.sdk.track2_processing_for_card_type_59", Boolean.toString(false), new BooleanPropertyValidator(Boolean.toString(false)), null);

        PropertiesManager.getInstance().registerDynamicProperty("belvidor.tranmgr.safq.tps_limit", Long.toString(0), new LongPropertyValidator(5, Long.toString(0)), null);
        PropertiesManager.getInstance().registerDynamicProperty("belvidor.tranmgr.safq.no_activity_watchdog_timeout", Long.toString(300000), new LongPropertyValidator(1, Long.toString(300000)), null);

        // Registered with neither a default nor a validator, so any value is accepted.
        PropertiesManager.getInstance().registerDynamicProperty("belvidor.tranmgr.discarded_bins_file_path", null, null, null);

        PropertiesManager.getInstance().registerDynamicProperty("belvidor.tranmgr.trace_routing_info", Boolean.toString(false), new BooleanPropertyValidator(Boolean.toString(false)), null);
        PropertiesManager.getInstance().registerDynamicProperty("belvidor.tranmgr.trace_tran_profile_matching", Boolean.toString(false), new BooleanPropertyValidator(Boolean.toString(false)), null);

    }
    // </editor-fold>  

    // <editor-fold defaultstate="collapsed" desc="Command Processing">
    private final String getCommandResponse(TreeMap<String, String> rsp_tree) {
        // Merges per-node responses keyed by node name. If every node gave the same response, that
        // response is returned as is, status digit included; otherwise the result is '0' followed
        // by one 'name: text' line per node in key order, each without its status digit. Example:
        // {A: '0OK', B: '0OK'} gives '0OK', while {A: '0ON', B: '0OFF'} gives '0A: ON\r\nB:
        // OFF\r\n'. An empty map leaves first_rsp null, so the result is null; processSfwdCommand
        // checks for emptiness before calling.
        boolean all_the_same = true;
        String first_rsp = null;
        String this_rsp = null;
        String entry = null;
        String rsp = "0";

        Iterator<String> key_iterator = rsp_tree.keySet().iterator();
        while (key_iterator.hasNext()) {
            entry = key_iterator.next();
            this_rsp = rsp_tree.get(entry);

            rsp = rsp + entry + ": " + this_rsp.substring(1) + "\r\n";

            if (first_rsp == null) {
                first_rsp = this_rsp;
            } else {
                // The &= keeps the flag false once any response differs from the first one.
                all_the_same &= this_rsp.equals(first_rsp);
            }
        }

        if (all_the_same) {
            rsp = first_rsp;
        }

        return rsp;
    }

    private final String processTraceCommand(String[] param, IEndpoint ep) {
        // Exactly one argument is required. Each recognised subcommand records its own event and
        // passes the same word to CryptoManager, so its trace state follows the application's.
        if (param == null || param.length != 1) {
            return "1Invalid number of parameters.  Expected ['ON','OFF','CLEAR','NEW','?']";
        }

        // Gathers everything sent through it, so the '?' branch can return all output as one
        // response string.
        CollatedEndpoint collated_ep = new CollatedEndpoint(ep);

        if (param[0].equalsIgnoreCase("ON")) {
            recordEvent(new TraceOnCommandReceived(new AContext[]{new EndpointContext(ep)}, new String[]{"TRACE_ON"}));
            CryptoManager.processTraceCommand(param[0], collated_ep);
            // Only ON and OFF change the application flag; CLEAR and NEW are passed on without
            // touching it.
            tracing_on = true;
            return "0OK";
        } else if (param[0].equalsIgnoreCase("OFF")) {
            recordEvent(new TraceOffCommandReceived(new AContext[]{new EndpointContext(ep)}, new String[]{"TRACE_OFF"}));
            CryptoManager.processTraceCommand(param[0], collated_ep);
            tracing_on = false;
            return "0OK";
        } else if (param[0].equalsIgnoreCase("CLEAR")) {
            recordEvent(new TraceClearCommandReceived(new AContext[]{new EndpointContext(ep)}, new String[]{"TRACE_CLEAR"}));
            CryptoManager.processTraceCommand(param[0], collated_ep);
            return "0OK";
        } else if (param[0].equalsIgnoreCase("NEW")) {
            recordEvent(new TraceNewCommandReceived(new AContext[]{new EndpointContext(ep)}, new String[]{"TRACE_NEW"}));
            CryptoManager.processTraceCommand(param[0], collated_ep);
            return "0OK";
        } else if (param[0].equals("?")) {
            // Builds 'HSM: ' plus the crypto manager output, a ';' separator, then the application
            // state, for example 'HSM: ...;Application: ON;', returned with a '0' prefix.
            collated_ep.send("HSM: ");
            CryptoManager.processTraceCommand(param[0], collated_ep);
            collated_ep.send(";"); // EOS

            collated_ep.send((tracing_on) ? "Application: ON;" : "Application: OFF;");
            return "0" + Convert.toString(collated_ep.getCollatedData());
        } else {
            return "1Invalid TRACE parameter.  Expected ['ON','OFF','CLEAR','NEW','?']";
        }
    }

    private final String processResubmitCommand(String[] parm) throws Exception {
        // Accepts a comma-separated list of tran numbers and an optional control node name.
        // Without the name each transaction is resubmitted through the tran cache; with it, the
        // notification to that node is resubmitted instead. Results for every number are appended
        // to one '0'-prefixed response, so a failure for one transaction does not change the
        // status.
        if (parm == null || (parm.length < 1 || parm.length > 2)) {
            return "1Invalid number of parameters.";
        }

        String[] tran_nr_str_list = Pack.split(parm[0], ',');
        String responses = "0"; // return status

        for (int i = 0; i < tran_nr_str_list.length; i++) {
            String tran_nr_str = tran_nr_str_list[i];

            // A non-numeric entry is reported and skipped; the rest of the list is still
            // processed.
            if (!Validator.isValidN(tran_nr_str)) {
                responses = responses + "\nInvalid tran_nr '" + tran_nr_str + "'.\n";
            } else {
                Tran tran = null;
                try {
                    tran = Config.tran_cache.getWithSinkNodeKey(tran_nr_str);
                } catch (XTmTranNotFound e) {
                    // A tran not found in the cache is reported and the loop moves on to the next
                    // number.
                    responses = responses + "Unable to retrieve tran " + tran_nr_str + ".";
                    continue;
                }

                String control_node_name = null;
                NotificationTran notification_tran = null;
                if (parm.length == 2) {
                    notification_tran = tran.getNotificationTran(parm[1]);
                    control_node_name = parm[1];

                    // A missing notification ends the whole command with a failure status, so
                    // later numbers in the list are not processed and earlier results are not
                    // returned.
                    if (notification_tran == null) {
                        return "1No notification present for control node '" + control_node_name + "' on tran(s) " + parm[0] + ".";
                    }
                }

                if (control_node_name == null) {
                    if (Config.tran_cache.resubmit(tran)) {
                        // return status
                        responses = responses + "\nTransaction " + tran_nr_str + " resubmitted as transaction " + tran.db.tran_nr + ".\n";
                    } else {
                        // On refusal, the abort reason is added only when the transaction has an
                        // abort time.
                        String abort_reason_desc = "";
                        if (tran.db.abort_time != null) {
                            abort_reason_desc = ", abort_reason = " + Tran.AbortReason.getDescription(tran.db.abort_reason);
                        }
                        // return status
                        responses = responses
                                + "\nTransaction " + tran_nr_str
                                + " (state = " + Tran.State.getDescription(tran.db.state)
                                + abort_reason_desc
                                + ") could not be resubmitted."
                                + "  Only a transaction that is still in an aborted state and was aborted due to the sink node not responding, or by the operator, can be resubmitted."
                                + "\n";
                    }
                } else {
                    // Transactions at state 100 or above are refused before the tran cache is
                    // asked to resubmit the notification.
                    if (tran.db.state >= 100) {
                        // return status
                        responses = responses
                                + "\nNotification to control node '" + control_node_name
                                + "' could not be resubmitted as the transaction (tran_nr = "
                                + tran_nr_str + ", state = " + Tran.State.getDescription(tran.db.state)
                                + ") is aborted or has already been resubmitted.\n";
                    } else if (Config.tran_cache.resubmitNotificationTran(control_node_name, tran)) {
                        // return status
                        responses = responses + "\nNotification to control node '" + control_node_name + "' (tran_nr = " + tran_nr_str + ") resubmitted.\n";
                    } else {
                        String abort_reason_desc = "";
                        if (notification_tran.getAbortTime() != null) {
                            abort_reason_desc = ", abort_reason = " + Tran.AbortReason.getDescription(notification_tran.getAbortReason());
                        }
                        // return status
                        responses = responses
                                + "\nNotification to control node '" + control_node_name
                                + "' (tran_nr = " + tran_nr_str
                                + ", state = " + Tran.State.getDescription(notification_tran.getState())
                                + abort_reason_desc + ") could not be resubmitted."
                                + "  Only a notification transaction that is still in an aborted state and was aborted due to the control sink node not responding, or by the operator, can be resubmitted."
                                + "\n";
                    }
                }
            }
        }

        return responses;
    }

    private final String processAbortCommand(String[] parm) throws Exception {
        // Takes the same arguments as RESUBMIT and aborts the in-flight transaction, or its
        // notification to the named control node, on the matching store-and-forward queue. Each
        // number adds its own line to one '0'-prefixed response.
        if (parm == null || (parm.length < 1 || parm.length > 2)) {
            return "1Invalid number of parameters.";
        }

        String[] tran_nr_str_list = Pack.split(parm[0], ',');
        String responses = "0"; // return status

        for (int i = 0; i < tran_nr_str_list.length; i++) {
            String tran_nr_str = tran_nr_str_list[i];

            if (!Validator.isValidN(tran_nr_str)) {
                responses = responses + "\nInvalid tran_nr '" + tran_nr_str + "'.\n";
            } else {
                Tran tran = null;
                try {
                    tran = Config.tran_cache.getWithSinkNodeKey(tran_nr_str);
                } catch (XTmTranNotFound e) {
                    // This text carries a '1', but in the middle of the response, so the command
                    // status stays '0'.
                    responses = responses + "1Unable to retrieve tran " + tran_nr_str + ".";
                    continue;
                }

                String control_node_name = null;
                if (parm.length == 2) {
                    control_node_name = parm[1];

                    if (tran.getNotificationTran(parm[1]) == null) {
                        // if the control node was specified, then this relates to an
                        // abort of a control node notification
                        return "1No notification present for control node '" + control_node_name + "' on tran(s) " + parm[0] + ".";
                    }
                }

                // OK get the S&F queue
                StoreAndForwardQueue sfwd_queue = null;
                // The main queue comes from the transaction itself; a notification uses the queue
                // the transaction holds for that control node.
                if (control_node_name == null) {
                    sfwd_queue = tran.mem.sfwd_queue;
                } else {
                    sfwd_queue = tran.getControlNodeStoreAndForwardQueue(control_node_name);
                }

                // Abort is attempted only when the queue exists, is running and has this
                // transaction in flight; otherwise the state is reported as its raw number.
                if (sfwd_queue == null
                        || sfwd_queue.isStopped()
                        || !sfwd_queue.isTranInFlight(tran)) {
                    if (control_node_name == null) {
                        // return status
                        responses = responses + "\nTransaction " + tran_nr_str + " (state = " + tran.db.state + ") could not be aborted, as it is not in flight for an active S&F queue.\n";
                    } else {
                        // return status
                        responses = responses + "\nNotification to control node '" + control_node_name + "' (tran_nr = " + tran_nr_str + ", state = " + tran.db.state + ") could not be aborted, as it is not in flight for an active S&F queue.\n";
                    }
                } else {
                    // log event
                    if (control_node_name == null) {
                        // The request is recorded as an event before the abort is carried out.
                        recordEvent(new TranmgrAbortRequested(new AContext[]{new TransactionContext(tran.db), new ApplicationContext(App.getName())}));
                    } else {
                        recordEvent(new TranmgrAbortNotificationRequested(new AContext[]{new TransactionContext(tran.db), new ControlNodeContext(control_node_name), new ApplicationContext(App.getName())}));
                    }
                    sfwd_queue.abortTranInFlight(tran); // can't return error codes

                    // return status
                    if (control_node_name == null) {
                        responses = responses + "\nTransaction " + tran_nr_str + " aborted.\n";
                    } else {
                        responses = responses + "\nNotification to control node '" + control_node_name + "' (tran_nr = " + tran_nr_str + ") aborted.\n";
                    }
                }
            }
        }

        return responses;
    }

    private final String processSfwdCommand(String[] parm) throws Exception {
        // With a node name as second argument, applies the SFWD action to that node, looking in
        // source nodes before sink nodes; with one argument, applies it to every source and sink
        // node. Per-node results are merged by getCommandResponse.
        if (parm == null) {
            return "1Invalid number of parameters.";
        }

        // Keys ignore case, so node names that differ only in case share one entry and the later
        // node's response replaces the earlier one.
        TreeMap<String, String> rsp_tree = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

        if (parm.length == 2) {
            Node node = Config.source_node_mgr.get(parm[1]);

            if (node == null) {
                node = Config.sink_node_mgr.get(parm[1]);
            }

            if (node == null) {
                return "1Node not configured.";
            }

            setSfwdTrace(node, parm[0], rsp_tree);
            return getCommandResponse(rsp_tree);
        } else if (parm.length == 1) {
            Enumeration[] enums = new Enumeration[]{
                Config.source_node_mgr.getNodes(),
                Config.sink_node_mgr.getNodes()
            };

            for (int i = 0; i != enums.length; i++) {
                Enumeration enumeration = enums[i];
                Node node;
                while (enumeration.hasMoreElements()) {
                    node = (Node) enumeration.nextElement();
                    setSfwdTrace(node, parm[0], rsp_tree);
                }
            }

            // With no nodes configured the map stays empty, which is answered with '0OK' instead
            // of calling getCommandResponse.
            if (rsp_tree.isEmpty()) {
                return "0OK";
            } else {
                return getCommandResponse(rsp_tree);
            }
        } else {
            return "1Invalid number of parameters.";
        }
    }

    private final String processAaSfwdLocalRedirect(String[] parm) throws Exception {
        // Reads or sets the local-redirect flag on the active link; '?' answers '0ON' or '0OFF'.
        // The local variable hides the static field but gets the same value through getActiveLink.
        if (parm == null || parm.length != 1) {
            return "1Invalid number of parameters.";
        }

        ActiveLink active_link = getActiveLink();
        if (active_link != null) {
            if (parm[0].equals("?")) {
                return (active_link.getLocalRedirect() ? "0ON" : "0OFF");
            } else if (parm[0].equalsIgnoreCase("ON")) {
                active_link.setLocalRedirect(true);
                return "0OK";
            } else if (parm[0].equalsIgnoreCase("OFF")) {
                active_link.setLocalRedirect(false);
                return "0OK";
            } else {
                return "1Invalid AASFWDLOCALREDIRECT parameter.  Expected ['?','ON','OFF']";
            }
        } else {
            return "1Transaction Manager is not configured for active/active.";
        }
    }

    private final String processAASfwdCommand(String[] parm) throws Exception {
        // START and STOP act on the active link's queues; STATUS appends the queue status text,
        // and '?' appends isQueuesStopped as text, giving '0true' or '0false'.
        if (parm == null || parm.length != 1) {
            return "1Invalid number of parameters.";
        }

        if (active_link == null) {
            return "1Transaction Manager is not configured for active/active.";
        }

        String response = "0";

        if (parm[0].equalsIgnoreCase("START")) {
            active_link.startQueues();
            response = response + "OK";
        } else if (parm[0].equalsIgnoreCase("STOP")) {
            active_link.stopQueues();
            response = response + "OK";
        } else if (parm[0].equalsIgnoreCase("STATUS")) {
            response = response + active_link.getQueuesStatus();
        } else if (parm[0].equals("?")) {
            response = response + active_link.isQueuesStopped();
        } else {
            response = "1Invalid parameters.";
        }

        return response;
    }

    private final String processAASfwdResubmitCommand(String[] parm) throws Exception {
        // Each comma-separated message number is checked as numeric, parsed to a long and
        // resubmitted on the active link; results are appended line by line under a '0' status.
        if (parm == null || parm.length != 1) {
            return "1Invalid number of parameters.";
        }

        if (active_link == null) {
            return "1Transaction Manager is not configured for active/active.";
        }

        String[] msg_nr_list = Pack.split(parm[0], ',');
        String responses = "0"; // return status

        for (int i = 0; i < msg_nr_list.length; i++) {
            String msg_nr = msg_nr_list[i];

            if (!Validator.isValidN(msg_nr)) {
                responses = responses + "\nInvalid msg_nr '" + msg_nr + "'.\n";
            } else {
                if (active_link.resubmitMessage(Long.parseLong(msg_nr))) {
                    responses = responses + "\nMessage " + msg_nr + " resubmitted.\n";
                } else {
                    responses = responses + "\nMessage " + msg_nr + " failed to resubmit.\n";
                }
            }
        }

        return responses;
    }

    private final String processAASfwdAbortCommand(String[] parm) throws Exception {
        // Same flow as AASFWDRESUBMIT, but each message is aborted instead.
        if (parm == null || parm.length != 1) {
            return "1Invalid number of parameters.";
        }

        if (active_link == null) {
            return "1Transaction Manager is not configured for active/active.";
        }

        String[] msg_nr_list = Pack.split(parm[0], ',');
        String responses = "0"; // return status

        for (int i = 0; i < msg_nr_list.length; i++) {
            String msg_nr = msg_nr_list[i];

            if (!Validator.isValidN(msg_nr)) {
                responses = responses + "\nInvalid msg_nr '" + msg_nr + "'.\n";
            } else {
                if (active_link.abortMessage(Long.parseLong(msg_nr))) {
                    responses = responses + "\nMessage " + msg_nr + " aborted.\n";
                } else {
                    responses = responses + "\nMessage " + msg_nr + " failed to abort.\n";
                }
            }
        }

        return responses;
    }

    private final String processVersionCommand(String[] parm) {
        // Only '?' is accepted, and the global version string is returned with the success prefix.
        if (parm == null || parm.length != 1) {
            return "1Invalid number of parameters.";
        }

        if (parm[0].equals("?")) {
            return "0" + AVersion.getGlobalVersionString(true);
        } else {
            return "1Invalid VERSION parameter.  Expected ['?']";
        }
    }

    private final String processCutoverCommand(String[] parm) {
        // Looks the node up among sink nodes first and source nodes second, the reverse of the
        // SFWD order. The reply is returned straight after queueNodeCutoverEvent, with no result
        // taken from it.
        if (parm == null || parm.length != 1) {
            return "1Invalid number of parameters.";
        }

        Node node = Config.sink_node_mgr.get(parm[0]);
        if (node == null) {
            node = Config.source_node_mgr.get(parm[0]);
        }
        if (node == null) {
            return "1Unrecognized node [" + parm[0] + "]";
        }

        node.queueNodeCutoverEvent(2);
        return "0Autosettlement requested for node [" + parm[0] + "]";
    }

    private final String processDumpTranCacheCommand(String parm[]) {
        // Limit the dump of the transaction cache content to one dump
        // at a time
        synchronized (tran_cache_dump_mutex) {
            // The check and the set happen in one synchronized block, so two concurrent commands
            // cannot both start a dump.
            if (tran_cache_dump_in_progress) {
                return "1Transaction cache dump already in progress";
            }
            tran_cache_dump_in_progress = true;
        }

        // The dump runs without the mutex held, so a second request is answered at once instead of
        // waiting; a null path means the dump failed.
        String dump_file_path = Config.tran_cache.dump();

        // Clears the flag so that the next DUMPTRANCACHE can run.
        synchronized (tran_cache_dump_mutex) {
            tran_cache_dump_in_progress = false;
        }

        if (dump_file_path != null) {
            return "0Transaction cache content dumped to " + dump_file_path;
        } else {
            return "1Error while dumping transaction cache";
        }
    }

    @Override
    protected QueueRegulator newQueueRegulator() {
        return new NullQueueRegulator();
    }

    @Override
    protected final void processCommand(String cmd, String[] parm, IEndpoint ep) {
        // Command names match case-insensitively except RESYNC, which must be upper case. Each
        // handler returns a status digit followed by text, and any Throwable from a handler
        // becomes a generic failure reply.
        String rsp = "";

        try {
            if (cmd.equalsIgnoreCase("TRACE")) {
                rsp = processTraceCommand(parm, ep);
            } else if (cmd.equalsIgnoreCase("RESUBMIT")) {
                rsp = processResubmitCommand(parm);
            } else if (cmd.equalsIgnoreCase("ABORT")) {
                rsp = processAbortCommand(parm);
            } else if (cmd.equalsIgnoreCase("SFWD")) {
                rsp = processSfwdCommand(parm);
            } else if (cmd.equalsIgnoreCase("AASFWDLOCALREDIRECT")) {
                rsp = processAaSfwdLocalRedirect(parm);
            } else if (cmd.equalsIgnoreCase("AASFWD")) {
                rsp = processAASfwdCommand(parm);
            } else if (cmd.equalsIgnoreCase("AASFWDRESUBMIT")) {
                rsp = processAASfwdResubmitCommand(parm);
            } else if (cmd.equalsIgnoreCase("AASFWDABORT")) {
                rsp = processAASfwdAbortCommand(parm);
            } else if (cmd.equalsIgnoreCase("STATUS")) {
                rsp = "0OK";
            } else if (cmd.equalsIgnoreCase("VERSION")) {
                rsp = processVersionCommand(parm);
            } else if (cmd.equalsIgnoreCase("CUTOVER")) {
                rsp = processCutoverCommand(parm);
            } else if (cmd.equalsIgnoreCase("DUMPTRANCACHE")) {
                rsp = processDumpTranCacheCommand(parm);
            } else if (cmd.equals("RESYNC")) {
                rsp = processSelectiveResync(ep, parm);
            } else {
                rsp = "1Unknown command.";
            }
        } catch (Throwable e) {
            recordEvent(e);
            rsp = "1Command could not be processed.";
        }

        // The status digit decides which event is recorded and is stripped before sending; RESYNC
        // returns only '0' or '1', so its reply text is empty.
        boolean success = rsp.startsWith("0");
        rsp = rsp.substring(1);

        // format command for event record
        String formatted_cmd = cmd;
        // Example: cmd 'SFWD' with parameters {'STOP', 'N1'} is recorded as 'SFWD STOP N1'.
        if (parm != null) {
            for (int i = 0; i != parm.length; i++) {
                formatted_cmd = formatted_cmd + " " + parm[i];
            }
        }

        String[] detail = {formatted_cmd, rsp};
        AEventRecord event_record;
        if (success) {
            event_record = new TranmgrCommandReceived(detail);
        } else {
            event_record = new TranmgrCommandInvalid(detail);
        }
        // Adding the application context here means recordEvent does not add app_context a second
        // time.
        event_record.addContext(new EndpointContext(ep));
        event_record.addContext(new ApplicationContext(App.getName()));
        recordEvent(event_record);

        // The reply is sent only after the event has been recorded.
        ep.send(rsp);
    }

    protected String processSelectiveResync(IEndpoint ep, String[] params) throws Exception {
        // The first parameter selects a full or a participant load, and any other mode is
        // rejected. An optional trailing parameter names config managers by display name; these
        // are turned into class names before processApplicationResync runs with is_delayed_resync
        // false.
        if (params.length < 1) {
            return "1Fail: Invalid number of parameters";
        }

        Integer participant_id;
        ConfigManager.EResyncType resync_mode = ConfigManager.EResyncType.getResyncMode(params[0]);
        ConfigManager.ResyncType load_type = null;

        //  The position in the params array where the application environment ConfigManager mappings should start.
        int offset = 1;

        switch (resync_mode) {
            case FullLoad:
                load_type = new ConfigManager.ResyncType.FullLoad();
                offset = 1;
                break;

            case ParticipantLoad:
                if (params.length < 2) {
                    return "1Fail: Invalid number of parameters";
                }
                // The participant may be given as a numeric ID or a name: '12' is used as ID 12,
                // while a non-numeric value is resolved by the participant config manager, which
                // can yield null.
                participant_id = null;
                try {
                    //  Try treat the second parameter as a numeric param id
                    participant_id = Integer.valueOf(params[1]);
                } catch (java.lang.NumberFormatException e) {
                    //  Ok, it seems that the second parameter is not an integer. So it must be a param name.
                    //  Check it's a name and then try get its corresponding ID
                    participant_id = Config.participant_config_manager.getParticipantId(params[1]);
                }

                //  We couldn't retrieve a valid Integer ID value from the second parameter,
                //  so we'll have to fail the resync
                if (participant_id == null
                        || !Config.participant_config_manager.doesParticipantExist(participant_id)) {
                    return "1Unknown RESYNC command. Invalid participant ID or name specified";
                }

                load_type = new ConfigManager.ResyncType.ParticipantLoad(participant_id);
                // Config managers, if given, follow the participant argument, so the list is read
                // from index 2 instead of 1.
                offset = 2;
                break;

            default:
                return "1Unknown RESYNC command. Invalid configuration load type specified";
        }

        //  If we get here, then we have parsed the required RESYNC mode parameters, 
        //  we'll now check for any optional application environment config managers
        //  to reload
        TreeSet<String> config_managers_to_resync = null;
        // Only one list parameter is read and any beyond it are ignored; with none,
        // config_managers_to_resync stays null.
        if (params.length > offset) {
            config_managers_to_resync = new TreeSet<String>();
            String[] config_manager_list_str = Pack.split(params[offset], ',');

            for (String config_manager_name : config_manager_list_str) {
                // Display names match case-insensitively, so duplicates are caught on the resolved
                // class name: 'sinknodemappedfields,SinkNodeMappedFields' is rejected as a
                // duplicate.
                String config_class_name = EResyncableConfigManagers.getClassNameFromDisplayName(config_manager_name);

                //  Couldn't find a class name for the specified config manager
                if (config_class_name == null) {
                    return "1Unknown RESYNC command. Invalid config manager(s) specified";
                }

                //  Is this a duplicate config manager being resync;ed?
                if (config_managers_to_resync.contains(config_class_name)) {
                    return "1Unknown RESYNC command. Duplicate config manager(s) specified";
                }

                //  Add it to the list of ones to resync
                config_managers_to_resync.add(config_class_name);
            }
        }

        //  Now that we have checked the RESYNC command is valid, we can go ahead and perform
        //  it.
        if (processApplicationResync(ep, config_managers_to_resync, load_type, false)) {
            return "0";
        } else {
            return "1";
        }
    }
    // </editor-fold>


    @Override
    protected void resyncActive() {
        // Marks the queue busy, so preProcessResync queues any RESYNC that arrives in the
        // meantime.
        resync_queue.setResyncInProgress();
    }

    @Override
    protected void resyncNotActive() {
        // Returns the queue to idle; a new request then goes to the base class when nothing else
        // is queued.
        resync_queue.setIdle();
    }

    /**
     * Invoked automatically by the system when TM receives an event to process.
     */
    @Override
    protected boolean processEvent(Object event) {
        // Wall time is measured for every event, including those the base class handles and those
        // that throw, since the average is updated in finally.
        boolean ok = true;

        long this_thread_enter = System.currentTimeMillis();
        try {
            // The base class gets the first chance at each event; a true result means it has been
            // handled.
            if (super.processEvent(event)) {
                return ok;


            } else if (event instanceof Node.MsgEvent) {
                // ActiveActiveMsgEvent instances go straight to local processing without being
                // offered to the active/active manager again; other messages are processed locally
                // only when the manager does not take them.
                Node.MsgEvent msg_event = (Node.MsgEvent) event;

                // offer the msg event to the active/active manager, and carry on
                // only if it is rejected
                if ((msg_event instanceof ActiveActiveMsgEvent)
                        || (!active_active_mgr.processIncomingNodeMsg(msg_event.node, msg_event.msg))) {
                    processNodeMessage(msg_event);
                }


            } else if (event instanceof Node.CutoverEvent) {
                processNodeCutoverEvent((Node.CutoverEvent) event);


            } else if (event instanceof Timer.Event) {
                processTimerExpired((Timer.Event) event);


            } else if (event instanceof StoreAndForwardQueue.StoreAndForwardEvent) {
                processStoreAndForwardEvent((StoreAndForwardQueue.StoreAndForwardEvent) event);


            } else if (event instanceof ActiveLinkEvent) {
                active_active_mgr.processActiveLinkEvent((ActiveLinkEvent) event);


            } else if (event instanceof DelayedResyncEvent) {
                processDelayedResyncEvent((DelayedResyncEvent) event);


            } else {
                // Unrecognised event types are reported to the caller as not processed.
                ok = false;
            }
        } finally {
            // Make a note of how long it took to process the event
            long processing_time = System.currentTimeMillis() - this_thread_enter;
            // Elapsed milliseconds are cast to int for the running average.
            PerfMonManager.updateAverageEventProcessingTime((int) (processing_time));
        }
        return ok;
    }

    /**
     * Takes one delayed resync off the queue and runs it with is_delayed_resync true, through a
     * dummy endpoint that keeps the reply instead of sending it. Nothing happens when the queue is
     * empty. Only a true result is recorded as a success event; any exception is recorded together
     * with the resync type and config manager list.
     */
    private void processDelayedResyncEvent(DelayedResyncEvent event) {
        // Return value indicates if a delayed-resync request was on the queue
        DelayedResyncContainer delayed_resync = resync_queue.dequeueDelayedResync();

        if (delayed_resync != null) {
            try {
                //  Create a dummy endpoint object to wrap the delayed RESYNC operation
                DelayedResyncDummyEndpoint dummy_resync_endpoint = new DelayedResyncDummyEndpoint();

                boolean resync_result = processApplicationResync(dummy_resync_endpoint, delayed_resync.config_managers, delayed_resync.resync_type, true);

                if (resync_result) {
                    EventRecorder.recordEvent(new TranmgrDelayedResyncSuccessful(new AContext[]{new DelayedResyncContext(delayed_resync.resync_type, delayed_resync.config_managers)}));
                }
            } catch (Exception e) {
                EventRecorder.recordEvent(new TranmgrDelayedResyncError(new AContext[]{new DelayedResyncContext(delayed_resync.resync_type, delayed_resync.config_managers), new ExceptionContext(e)}));
            }
        }
    }

    /**
     * Finds the handler cached for the node and message type and lets it process the message.
     * Message types without a handler are recorded with the raw event data and dropped.
     */
    private void processNodeMessage(Node.MsgEvent event) {
        EventHandlerMessage msg_handler = null;

        // get handler, and let it process message
        int msg_type = event.msg.getMsgType();
        Node node = event.node;

        try {
            msg_handler = event_handler_cache.getEventHandlerForMessage(node, msg_type);

        } catch (XEventHandlerNotFound x) {
            // The record carries the raw message data along with exception, application, node and
            // message type contexts.
            AEventRecord event_record = new TranmgrUnknownMsg(new AContext[]{new ExceptionContext(x), new ApplicationContext(App.getName()), event.node.getAsContext(), new MessageContext(msg_type)}, event.data);
            recordEvent(event_record);

            // Can't do anything else about it.
            return;
        }

        // Some message types must be processed by a single thread
        if (event_handler_cache.shouldSingleThread(msg_type)) {
            Processor.singleThread();
        }

        msg_handler.processMsg(event.node, event.msg);
    }

    /**
     * Caps concurrent cutovers at max_cutover_threads. At the cap, the event becomes the user
     * reference of a new timer and comes back after CUTOVER_ENQUE_LATENCY ms through
     * processTimerExpired, which calls this method again. Example: with a cap of 1 and one cutover
     * running, a second event is retried every 500 ms until the first finishes. The counter is
     * changed under the mutex but the cutover runs outside it, and the finally block frees the
     * slot even when the cutover throws.
     */
    private void processNodeCutoverEvent(Node.CutoverEvent event) {
        synchronized (active_cutovers_mutex) {
            if (active_cutovers >= max_cutover_threads) {
                // re-queue submission until later
                new Timer(App.getQueue(), CUTOVER_ENQUE_LATENCY, event);
                return;
            }

            active_cutovers++;
        }

        try {
            Config.cutover_manager.processNodeCutoverEvent(event.node, event.cause);
        } catch (Throwable e) {
            recordEvent(e);
        } finally {
            synchronized (active_cutovers_mutex) {
                active_cutovers--;
            }
        }
    }

    /**
     * A failure during activation is recorded here and does not reach processEvent.
     */
    private void processStoreAndForwardEvent(StoreAndForwardQueue.StoreAndForwardEvent event) {
        try {
            event.activate();
        } catch (Exception e) {
            recordEvent(e);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Private Methods">
    private String getTranInfo(Tran tran, Long tran_nr) {
        // Failure text for processTimerExpired: the transaction status followed by the tran number
        // in brackets, such as '<status>,[123]'.
        return tran.getStatus() + ",[" + tran_nr + "]";
    }

    /**
     * Return the thread & tran locking info that can be used for debugging.
     */
    private String getTranLockingInfo() {
        boolean have_tran_resources = false;
        StringBuilder locking_info = new StringBuilder();

        // Get a snapshot of the resources held by this processor
        Vector resources = (Vector) thread_resources.get(this);
        SnapshotEnumerator se = new SnapshotEnumerator(resources);
        // Millisecond-precision format for the header timestamp.
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

        long now = System.currentTimeMillis();
        locking_info.append("Transaction resource information at " + date_format.format(now) + ":\n\n");

        while (se.hasMoreElements()) {
            Object resource = se.nextElement();
            IResource current_resource = (IResource) resource;

            // Return all transaction info
            if (current_resource instanceof Tran) {
                have_tran_resources = true;

                Tran current_tran = (Tran) current_resource;
                Tran.TranLockingInfoSnapshot locking_snapshot = current_tran.getLockingInfoSnapshot();
                locking_info.append(" " + locking_snapshot.toString(now) + "\n");
            }
        }

        if (!have_tran_resources) {
            locking_info.append("<none>\n");
        }

        return locking_info.toString();
    }

    /**
     * Runs on each UI functions timer expiry in two passes. It first reads up to
     * ui_functions_fetch_size pending requests from the poll procedure into memory and commits;
     * only after the connection is released does it hand each request to the handler chosen by
     * UIFunctionHandlerFactory. Any failure outside the per-row and per-request handling is
     * recorded and ends this poll, while the caller restarts the timer regardless.
     */
    private void performCurrentlyPendingUIFunctions() {
        try {
            Vector list_of_function_requests = new Vector();

            // Step 1. Collate list of pending functions to handle
            Connection cn = null;
            CallableStatement stmt = null;
            ResultSet rs = null;
            try {
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.prepareCall("{call tm_ui_functions_to_tm_poll (?)}");
                // Limits how many pending functions one poll returns.
                stmt.setInt(1, ui_functions_fetch_size);

                // A false result is recorded as an event, and reading the result set continues
                // afterwards.
                if (!stmt.execute()) {
                    recordEvent(new TranmgrCouldNotProcessUIFunction(new AContext[]{new ExceptionContext(new XSoftwareFailure("Stored proc tm_ui_functions_to_tm_poll did not return an expected resultset."))}));
                }

                rs = stmt.getResultSet();
                // Columns are read by position, 1 to 10, in the order the procedure returns them.
                while (rs.next()) {
                    int function_nr = rs.getInt(1);
                    int function_type = rs.getInt(2);
                    String issuer_name = rs.getString(3);
                    String pan = rs.getString(4);
                    String seq_nr = rs.getString(5);
                    String expiry_date = rs.getString(6);
                    String data = rs.getString(7);
                    Timestamp date_logged = rs.getTimestamp(8);
                    String user_domain = rs.getString(9);
                    String user_id = rs.getString(10);

                    try {
                        // A PAN that cannot be decrypted is recorded and its row is skipped; the
                        // other rows are still collected.
                        pan = getDecryptedPan(pan);
                    } catch (Exception e) {
                        recordEvent(new TranmgrCouldNotProcessUIFunction(new AContext[]{new ExceptionContext(e)}));
                        continue;
                    }

                    UIFunctionContainer uifc = new UIFunctionContainer(function_nr, function_type, issuer_name, pan, seq_nr, expiry_date, data, date_logged, user_domain, user_id);

                    list_of_function_requests.addElement(uifc);
                }

                // The poll is committed before any request is processed.
                JdbcManager.commit(cn, stmt, rs);
            } finally {
                // Connection, statement and result set are released before the requests are
                // processed, so no handler runs while this connection is held.
                JdbcManager.cleanup(cn, stmt, rs);
            }

            // Step 2. Process individual pending functions
            AUIFunctionHandler auifh;
            UIFunctionContainer uifc;
            Enumeration enumeration = list_of_function_requests.elements();
            while (enumeration.hasMoreElements()) {
                uifc = (UIFunctionContainer) enumeration.nextElement();

                try {
                    auifh = UIFunctionHandlerFactory.getFunctionHandler(uifc);

                    // process
                    auifh.process(uifc);
                }
                // an exception during processing, update the db so that the
                // function is labelled failed
                catch (Exception e) {
                    recordEvent(new TranmgrCouldNotProcessUIFunction(new AContext[]{new ExceptionContext(e)}));

                    // Step 3. Update outcome
                    try {
                        // A failed request gets its processing outcome updated; if that update
                        // fails too, the second exception is also recorded and the loop continues
                        // with the next request.
                        uifc.setProcessingOutcome(3);
                    } catch (Exception ex) {
                        recordEvent(new TranmgrCouldNotProcessUIFunction(new AContext[]{new ExceptionContext(ex)}));
                    }
                }
            }
        } catch (Exception e) {
            recordEvent(new TranmgrCouldNotProcessUIFunction(new AContext[]{new ExceptionContext(e)}));
        }
    }

    private String getDecryptedPan(String pan) throws Exception {
        // Example: 'E' followed by ciphertext is decrypted after the marker is removed; a PAN
        // without the marker, or null, is returned unchanged.
        if (pan != null && pan.startsWith(ENCRYPTED_PAN_INDICATOR)) {
            return Config.encryption_manager.decryptPan(pan.substring(1));
        } else {
            return pan;
        }
    }

    /**
     * Dispatches a timer expiry by the type of its user reference. Poll timer names refresh node
     * status or run UI functions and then restart their timer; store-and-forward references,
     * deadman switch references and delayed cutover events go to their handlers. A transaction
     * timer reference supplies the tran number, the node name and whether the timer belongs to a
     * control node; the transaction is then looked up and the expiry is handled as a
     * retransmission, a timeout or a store-and-forward retry. An unknown timer name throws out of
     * this method, while errors after the tran lookup are recorded.
     */
    private void processTimerExpired(Timer.Event event) {
        Object user_ref = event.user_ref;
        Long tran_nr = null;
        boolean is_control = false;
        String node_name = null;
        Node.TranTimerReference tran_timer_ref = null;

        if (user_ref instanceof String) {
            String user_ref_str = (String) user_ref;
            if (NODE_STATUS_TIMER_REF.equals(user_ref_str)) {
                Config.source_node_mgr.updateStatus();
                Config.sink_node_mgr.updateStatus();

                // Restarting after each poll keeps node status refreshed every
                // NODE_STATUS_TIMER_INTERVAL ms.
                startNodeStatusPollTimer(); // restart the timer;
                return;
            } //  Is this the UI function poll timer?
            else if (UI_FUNCTIONS_TIMER_REF.equals(user_ref_str)) {
                try {
                    performCurrentlyPendingUIFunctions();
                } finally {
                    // Restarted in finally, so an exception from the UI poll does not stop later
                    // polls.
                    startUIFunctionsPollTimer(); // restart the timer;
                }
                return;
            } else {
                // An unknown string reference is not caught here and propagates to the caller.
                throw new XSoftwareFailure("timer_name:" + user_ref_str);
            }
        } else if (user_ref instanceof StoreAndForwardQueue) {
            ((StoreAndForwardQueue) user_ref).appendStoreAndForwardActivateRequest();
            return;
        } else if (user_ref instanceof StoreAndForwardQueue.TranActivityDeadmanSwitchUserRef) {
            ((StoreAndForwardQueue.TranActivityDeadmanSwitchUserRef) user_ref).triggerIfNecessary();
            return;
        } else if (user_ref instanceof Node.CutoverEvent) {
            processNodeCutoverEvent((Node.CutoverEvent) user_ref);
            return;
        } else if (user_ref instanceof Node.TranTimerReference) {
            tran_timer_ref = (Node.TranTimerReference) user_ref;
            // Both branches read the same tran number and node name; only the control flag
            // differs.
            if (tran_timer_ref.isControl()) {
                tran_nr = tran_timer_ref.getTranNr();
                node_name = tran_timer_ref.getNodeName();
                is_control = true;
            } else {
                tran_nr = tran_timer_ref.getTranNr();
                node_name = tran_timer_ref.getNodeName();
            }
        }

        try {
            try {
                // The transaction is fetched before the cancel check; a cancelled timer then
                // returns with no further action.
                Tran tran = Config.tran_cache.getWithSinkNodeKey(tran_nr.toString());
                SinkNode control_node = null;

                if (event.checkTimerCanceled()) {
                    // the timer has been cancelled, ignore this event
                    return;
                } else {
                    // check that the node to which this transaction timeout pertains is
                    // valid. Is this is a control node?
                    if (is_control) {
                        // A control timer for a transaction with no control nodes is treated as an
                        // internal error.
                        if (tran.mem.control_nodes == null) {
                            throw new XSoftwareFailure("The control node '" + node_name + "' is not associated with the transaction with tran_nr " + tran.db.tran_nr + ", even though the transaction timeout user reference indicates this.");
                        } // Try match the name of the control node in the transaction with
                        // the one in the timeout user reference object
                        else {
                            boolean found = false;
                            // Matches the timer's node name exactly against the transaction's
                            // control nodes, and the first match is used.
                            for (SinkNode cur_control_node : tran.mem.control_nodes) {
                                if (node_name.equals(cur_control_node.getNodeName())) {
                                    control_node = cur_control_node;
                                    found = true;
                                    break;
                                }
                            }

                            if (!found) {
                                throw new XSoftwareFailure("The control node '" + node_name + "' is not associated with the transaction with tran_nr " + tran.db.tran_nr + ", even though the transaction timeout user reference indicates this.");
                            }
                        }
                    } // No, this is the sink node for the transaction. Check that the node
                    // name matches the transaction's sink node
                    else if (node_name != null && !node_name.equals(tran.db.sink_node)) {
                        // Reached only when the timer names a node other than the transaction's
                        // sink node; a null node name skips the check.
                        throw new XSoftwareFailure("The node '" + node_name + "' is not associated with the transaction with tran_nr " + tran.db.tran_nr + ", even though the transaction timeout user reference indicates this.");
                    }

                    // notify the node that the timer for this transaction expired
                    if (is_control) {
                        control_node.notifyTimerExpired(tran);
                    } else {
                        // The sink node is notified only when the transaction holds one in memory.
                        if (tran.mem.sink_node != null) {
                            tran.mem.sink_node.notifyTimerExpired(tran);
                        }
                    }

                    if (!is_control) {
                        // On the sink path, state 1 is handled by message class, states 3 to 6 are
                        // retried through the store-and-forward queue, and any other state is an
                        // error.
                        switch (tran.db.state) {
                            case 1:
                                switch (tran.db.msg_class) {
                                    case 1: {
                                        // When another attempt is allowed, the transmit counter is
                                        // raised and the timer restarted before the request is
                                        // sent again, so a further silence comes back here;
                                        // otherwise the timeout handler cached for the sink node
                                        // and message type takes over.
                                        if (tran.shouldRetransmit()) {
                                            tran.incTransmitCounter();
                                            tran.mem.sink_node.startTimer(tran);
                                            tran.mem.sink_node.send(tran, tran.getAuthReq(false));
                                            return;
                                        } else {
                                            EventHandlerTimeout handler = event_handler_cache.getEventHandlerForRequestTimeout(tran.mem.sink_node, tran.db.msg_type);
                                            handler.processTimeout(tran);
                                            return;
                                        }
                                    }
                                    case 2: {
                                        if (tran.shouldRetransmit()) {
                                            tran.incTransmitCounter();
                                            tran.mem.sink_node.startTimer(tran);
                                            // Message class 2 resends the result of getTranReq
                                            // when draft_capture is 0 and of getAuthReq otherwise.
                                            if (tran.db.draft_capture == 0) {
                                                tran.mem.sink_node.send(tran, tran.getTranReq(false));
                                                return;
                                            } else {
                                                tran.mem.sink_node.send(tran, tran.getAuthReq(false));
                                                return;
                                            }
                                        } else {
                                            EventHandlerTimeout handler = event_handler_cache.getEventHandlerForRequestTimeout(tran.mem.sink_node, tran.db.msg_type);
                                            handler.processTimeout(tran);
                                            return;
                                        }
                                    }
                                    // Classes 3, 4, 6 and 8 follow the same pattern as class 1,
                                    // each resending with its own request getter.
                                    case 3: {
                                        if (tran.shouldRetransmit()) {
                                            tran.incTransmitCounter();
                                            tran.mem.sink_node.startTimer(tran);
                                            tran.mem.sink_node.send(tran, tran.getAcquirerFileUpdateReq(false));
                                            return;
                                        } else {
                                            EventHandlerTimeout handler = event_handler_cache.getEventHandlerForRequestTimeout(tran.mem.sink_node, tran.db.msg_type);
                                            handler.processTimeout(tran);
                                            return;
                                        }

                                    }
                                    case 4: {
                                        if (tran.shouldRetransmit()) {
                                            tran.incTransmitCounter();
                                            tran.mem.sink_node.startTimer(tran);
                                            tran.mem.sink_node.send(tran, tran.getRevReq(false));
                                            return;
                                        } else {
                                            EventHandlerTimeout handler = event_handler_cache.getEventHandlerForRequestTimeout(tran.mem.sink_node, tran.db.msg_type);
                                            handler.processTimeout(tran);
                                            return;
                                        }
                                    }
                                    case 6: {
                                        if (tran.shouldRetransmit()) {
                                            tran.incTransmitCounter();
                                            tran.mem.sink_node.startTimer(tran);
                                            tran.mem.sink_node.send(tran, tran.getAdminReq(false));
                                            return;
                                        } else {
                                            EventHandlerTimeout handler = event_handler_cache.getEventHandlerForRequestTimeout(tran.mem.sink_node, tran.db.msg_type);
                                            handler.processTimeout(tran);
                                            return;
                                        }
                                    }
                                    case 8: {
                                        if (tran.shouldRetransmit()) {
                                            tran.incTransmitCounter();
                                            tran.mem.sink_node.startTimer(tran);
                                            tran.mem.sink_node.send(tran, tran.getNwrkMngReq(false));
                                            return;
                                        } else {
                                            EventHandlerTimeout handler = event_handler_cache.getEventHandlerForRequestTimeout(tran.mem.sink_node, tran.db.msg_type);
                                            handler.processTimeout(tran);
                                            return;
                                        }
                                    }
                                    default: {
                                        // Message classes without a case here, such as 5 or 7, end
                                        // in a failure carrying the transaction status.
                                        throw new XSoftwareFailure(getTranInfo(tran, tran_nr));
                                    }
                                }

                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                // Trace flags are cleared before the queue retries the
                                // transaction.
                                tran.mem.clearTraceFlags();
                                tran.mem.sfwd_queue.retryTranOnTimeout(tran);
                                return;

                            case 97:
                                // State 97 is valid only for a control node timer, so reaching it
                                // on the sink path is reported as an error naming the node found.
                                throw new XSoftwareFailure("A transaction timeout occurred for a transaction in state 97 but the timer user reference object contained " + node_name + " instead of a control node name. " + tran.getStatus());

                            default:
                                throw new XSoftwareFailure(getTranInfo(tran, tran_nr));
                        }
                    } else {
                        // On the control path a state of 100 or above is an error; below that, the
                        // control node's queue retries the transaction after its trace flags are
                        // cleared.
                        if (tran.db.state >= 100) {
                            throw new XSoftwareFailure(getTranInfo(tran, tran_nr));
                        }

                        tran.mem.clearTraceFlags();
                        control_node.getStoreAndForwardQueue().retryTranOnTimeout(tran);
                        return;
                    }
                }
            } catch (XTmTranExclusiveLockTimeout xto) {
                // On a lock timeout the timer's node is looked up among sink nodes, then source
                // nodes; its timer for the locked transaction is stopped and the transaction is
                // aborted on that node's queue. If neither manager knows the node, only the event
                // is recorded.
                recordEvent(xto);
                Node node = Config.sink_node_mgr.get(node_name);
                if (node == null) {
                    node = Config.source_node_mgr.get(node_name);
                }

                if (node != null) {
                    // stop the timer for this tran
                    node.stopTimer(xto.getTran());
                    node.getStoreAndForwardQueue().abortTranInFlight(xto.getTran(), true);
                }
                return;
            }
        } catch (Throwable e) {
            // Any other failure, including the explicit XSoftwareFailure cases above, is recorded,
            // and processEvent still treats the event as handled.
            recordEvent(e);
            return;
        }
    }

    /**
     * Replaces any running node status timer with a new one on the application queue, so at most
     * one exists at a time; its expiry arrives in processTimerExpired under NODE_STATUS_TIMER_REF.
     */
    private static void startNodeStatusPollTimer() {
        if (node_status_poll_timer != null) {
            node_status_poll_timer.stop();
            node_status_poll_timer = null;
        }
        node_status_poll_timer = new Timer(App.getQueue(), NODE_STATUS_TIMER_INTERVAL, NODE_STATUS_TIMER_REF);
    }

    /**
     * Same replace-then-create pattern for the UI functions timer, using the interval read in
     * initialize; its expiry arrives under UI_FUNCTIONS_TIMER_REF.
     */
    private static void startUIFunctionsPollTimer() {
        if (ui_functions_poll_timer != null) {
            ui_functions_poll_timer.stop();
            ui_functions_poll_timer = null;
        }
        ui_functions_poll_timer = new Timer(App.getQueue(), ui_functions_timer_interval, UI_FUNCTIONS_TIMER_REF);
    }

    /**
     * Does nothing when active/active is not configured; called after setupActiveLink both at
     * start-up and after each completed resync.
     */
    private void startActiveLinkLeadershipElections() {
        if (active_link != null) {
            active_link.startLeadershipElections();
        }
    }

    /**
     * Applies one SFWD action to a node and stores the node's response, status digit included, in
     * rsp_tree under the node name. START and STOP act on the node and store '0OK'; '?', STATUS
     * and FRONT read the node's store-and-forward queue; any other action stores a '1' error for
     * that node. FRONT gives the first queued tran number, or '0None' when the queue is empty.
     */
    private static void setSfwdTrace(Node node, String param, TreeMap<String, String> rsp_tree) throws Exception {
        if (param.equalsIgnoreCase("START")) {
            node.processStartStoreAndForwardQueueCommand();
            rsp_tree.put(node.getNodeName(), "0OK");

            return;
        } else if (param.equalsIgnoreCase("STOP")) {
            node.processStoreAndForwardQueueStopCommand();
            rsp_tree.put(node.getNodeName(), "0OK");

            return;
        }

        String this_rsp = "0";
        StoreAndForwardQueue sfq = node.getStoreAndForwardQueue();

        if (param.equals("?")) {
            this_rsp = (sfq.isStopped()) ? "0OFF" : "0ON";
        } else if (param.equalsIgnoreCase("STATUS")) {
            // The status text ends with CRLF, which stays in the merged response.
            this_rsp = "0" + sfq.getStatus() + "\r\n";
        } else if (param.equalsIgnoreCase("FRONT")) {
            if (sfq.getFirstItem() != null) {
                String front_tran_no = Long.toString(sfq.getFirstItem().longValue());
                this_rsp = "0" + front_tran_no;
            } else {
                this_rsp = "0None";
            }
        } else {
            this_rsp = "1Invalid SFWD parameter.  Expected ['START','STOP','?','FRONT']";
        }

        rsp_tree.put(node.getNodeName(), this_rsp);
    }

    /**
     * Drops the application's active link when neither node manager has an active/active node;
     * otherwise fetches it by application name. If the fetch throws, the failure is recorded and
     * active_link keeps its earlier value, which may be null.
     */
    private void setupActiveLink() {
        if ((!Config.source_node_mgr.hasActiveActiveNode()) && (!Config.sink_node_mgr.hasActiveActiveNode())) {
            Config.active_link_config_manager.removeActiveLink(App.getName());
            active_link = null;
        } else {
            try {
                active_link = Config.active_link_config_manager.getActiveLink(App.getName());
            } catch (XBelvidor e) {
                AEventRecord er = EventRecorder.constructEventRecord(e);
                EventRecorder.recordEvent(er);
            }
        }
    }

    /**
     * Closes open support events for this application through a stored procedure, one call per
     * entry in event_ids, passing only the low word of each ID. Each ID gets its own connection
     * with auto-commit on, and an SQL error is recorded so the remaining IDs are still handled.
     */
    private void closeApplicableOpenSupportEvents() throws SQLException {
        Connection cn = null;
        CallableStatement stmt = null;

        int[] event_ids = {-1073736823};
        for (int i = 0; i < event_ids.length; i++) {
            try {
                cn = JdbcManager.getDefaultConnection();
                cn.setAutoCommit(true);

                stmt = cn.prepareCall("{call sf_supp_close_specific_appevts (?,?,?)}");
                stmt.setString(1, App.getName());
                stmt.setString(2, App.getName());
                stmt.setInt(3, AEventRecord.getLowWord(event_ids[i]));

                stmt.execute();
                JdbcManager.commit(cn, stmt);
            } catch (SQLException e) {
                EventRecorder.recordEvent(e);
            } finally {
                JdbcManager.cleanup(cn, stmt);
            }
        }
    }

    /**
     * Converts the throwable to an event record and sends it through the overload below, so the
     * application context is added.
     */
    private void recordEvent(Throwable e) {
        recordEvent(EventRecorder.constructEventRecord(e));
    }

    /**
     * Adds the shared app_context only when the record has no ApplicationContext yet, so callers
     * that add their own do not get a second one.
     */
    private void recordEvent(AEventRecord event) {
        if (event.getContext(ApplicationContext.class) == null) {
            event.addContext(app_context);
        }
        EventRecorder.recordEvent(event);
    }
    // </editor-fold>  

    @Override
    protected void validateApplicationPCIDSSCompliance() {
        //  Is the system set up to mask PANs completely? - This is a requirement based on the PCIDSS specs
        if (!SystemProperties.shouldMaskPanCompletely()) {
            // The event carries the raw property value, which is null when the property is unset.
            EventRecorder.recordEvent(new TranmgrMaskPanCompletelyDisabled(new String[]{System.getProperty("belvidor.tranmgr.mask_pan_completely")}));
        }

        //  Are all the sink nodes set up to desensitize card data?
        Enumeration enum_sink_nodes = Config.sink_node_mgr.getNodes();
        // Sink nodes are sorted into three lists: nodes that do not desensitize data, nodes
        // storing original track 2 and nodes storing track 1. A node can appear in more than one
        // list.
        List<String> dont_desensitize_data_nodes = new ArrayList<String>(),
                original_track2_nodes = new ArrayList(),
                track1_nodes = new ArrayList();

        SinkNode node;

        while (enum_sink_nodes.hasMoreElements()) {
            node = (SinkNode) enum_sink_nodes.nextElement();

            if (!node.shouldDesensitizeData()) {
                dont_desensitize_data_nodes.add(node.getNodeName());
            }

            if (node.shouldOriginalTrack2BeStored()) {
                original_track2_nodes.add(node.getNodeName());
            }

            if (node.shouldTrack1BeStored()) {
                track1_nodes.add(node.getNodeName());
            }
        }

        // Each non-empty list is joined with ';' and the trailing separator removed, so nodes A
        // and B give 'A;B', and one event is recorded for the whole list.
        StringBuilder node_names = new StringBuilder();
        if (dont_desensitize_data_nodes.size() > 0) {
            for (String node_name : dont_desensitize_data_nodes) {
                node_names.append(node_name + ";");
            }
            String name_str = node_names.toString().substring(0, node_names.length() - 1);
            recordEvent(new TranmgrSinkNodeDesensitizationDisabled(new String[]{name_str}));
        }

        if (original_track2_nodes.size() > 0) {
            node_names = new StringBuilder();
            for (String node_name : original_track2_nodes) {
                node_names.append(node_name + ";");
            }
            String name_str = node_names.toString().substring(0, node_names.length() - 1);
            recordEvent(new TranmgrSinkNodeOriginalTrack2Required(new String[]{name_str}));
        }

        if (track1_nodes.size() > 0) {
            node_names = new StringBuilder();
            for (String node_name : track1_nodes) {
                node_names.append(node_name + ";");
            }
            String name_str = node_names.toString().substring(0, node_names.length() - 1);
            recordEvent(new TranmgrSinkNodeTrack1Required(new String[]{name_str}));
        }
    }

    /**
     * gets the active/active manager.
     *
     * @return - the active/active manager
     */
    static ActiveActiveManager getActiveActiveManager() {
        return active_active_mgr;
    }

    /**
     * gets the active/active link.
     *
     * @return - the active link
     */
    static ActiveLink getActiveLink() {
        // Returns null when active/active is not configured, or when setupActiveLink could not
        // fetch a link and none was set before.
        return active_link;
    }

    /**
     * Maps the display names accepted by RESYNC to config class identifiers. Each identifier is
     * the Class.toString output, 'class ' followed by the fully qualified name, so class-name
     * lookups must use that same form. Display-name lookup ignores case while class-name lookup is
     * exact, and both return null when nothing matches.
     */
    public static enum EResyncableConfigManagers {
        SinkNodeMappedFieldsManager("SinkNodeMappedFields", SinkNodeFieldMapperManager.ConfigData.class.toString());

        String display_name;
        String class_name;

        private EResyncableConfigManagers(String display_name, String class_name) {
            this.display_name = display_name;
            this.class_name = class_name;
        }

        public static String getDisplayNameForClassName(String class_name) {
            for (EResyncableConfigManagers config_manager_enum : EResyncableConfigManagers.values()) {
                if (config_manager_enum.class_name.equals(class_name)) {
                    return config_manager_enum.display_name;
                }
            }
            return null;
        }

        public static String getClassNameFromDisplayName(String display_name) {
            for (EResyncableConfigManagers config_manager_enum : EResyncableConfigManagers.values()) {
                if (config_manager_enum.display_name.equalsIgnoreCase(display_name)) {
                    return config_manager_enum.class_name;
                }
            }
            return null;
        }
    }

    /**
     * Endpoint for delayed resyncs, which have no operator connection: a text send keeps only the
     * latest string in response, byte sends are dropped and close does nothing.
     */
    static class DelayedResyncDummyEndpoint implements IEndpoint {

        /**
         * Last string passed to send; each new send overwrites it.
         */
        String response;

        @Override
        public void close() {
        }

        @Override
        public int getId() {
            return 0;
        }

        @Override
        public void send(String str) throws XPacketTooLarge {
            response = str;
        }

        @Override
        public void send(byte[] data) throws XPacketTooLarge {
        }

        @Override
        public String getRemoteAddress() {
            return "<undefined>";
        }
    }
}
