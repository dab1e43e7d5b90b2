package belvidor.realtime.sdk.env;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.events.AppCommandInvalid;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpServerSap;
import belvidor.realtime.sdk.ipc.XPacketTooLarge;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * The command processor of an application. It listens on the command port of the application
 * (see <code>task_commandport_get</code>) and queues every command that it receives as a
 * {@link Command.Event} on the user queue, where an {@link AppProcessor} answers it through the
 * endpoint of the event and then closes that endpoint.
 * <p>
 * It is the server side of {@link belvidor.realtime.sdk.util.CommandUtil}: one TCP connection per
 * command, every message framed by the Belvidor header stream (a 2 byte length in network byte
 * order, or 0xFFFF and a 4 byte length). The client sends either "PROCESS_&lt;id&gt;" (or
 * "PROCESS &lt;id&gt;"), where &lt;id&gt; is the row that it stored with
 * <code>tm_command_requests_add</code>, or, where insecure commands are allowed, the command
 * itself. A command and its parameters are separated by underscores or spaces, e.g. TRACE_CLEAR.
 * The answer is a single message.
 * <p>
 * Monitoring commands (DEBUG_THREADINFO) are handled by a {@link MonitoringProcessor} of its own,
 * so that they are answered even when the processors of the application are stuck.
 */
public class Command extends Processor
{
    /** The only protocol supported: TCP sockets. */
    private static final int    SOCKET_PROTOCOL         = 3;
    /**
     * Handed to the TcpServerSap as its endpoint limit. Each command takes one connection, and
     * that connection stays open until whoever answers the command closes it.
     */
    private static final int    MAX_NR_ENDPOINTS        = 50;
    /**
     * Underscore and space both split, so "PROCESS_12" and "PROCESS 12" parse alike. A run of
     * separators counts as one.
     */
    private static final String SEPARATORS              = "_ ";
    private static final String PROCESS_COMMAND         = "PROCESS";

    private static final String RSP_INSECURE_COMMAND    = "INSECURE COMMANDS ARE NOT ALLOWED";
    private static final String RSP_UNKNOWN_REQUEST     = "UNKNOWN COMMAND REQUEST";
    private static final String RSP_NOT_PROCESSED       = "COULD NOT PROCESS COMMAND";

    private Queue               user_queue;
    private TcpServerSap        sap;
    private boolean             secure;
    private boolean             audit;
    private String              app_name;
    /**
     * Monitoring commands get their own queue and thread, so they never wait behind commands on
     * the user queue.
     */
    private Queue               monitoring_queue        = new Queue();
    private MonitoringProcessor monitoring_processor    = new MonitoringProcessor();

    // ------------------------------------------------------------------------
    /**
     * Creates a command processor listening on all local addresses that accepts insecure commands
     * and keeps no audit trail.
     *
     * @see #Command(String, int, Queue, int, boolean, boolean)
     */
    public Command(int port, Queue queue, int protocol)
    {
        this(null, port, queue, protocol, false, false);
    }

    // ------------------------------------------------------------------------
    /**
     * Creates a command processor. It listens once {@link #start()} is called.
     *
     * @param host     the local address to listen on, or <code>null</code> for all of them.
     * @param port     the command port.
     * @param queue    the user queue, to which the command events are appended.
     * @param protocol the socket protocol (3).
     * @param secure   <code>true</code> if only commands stored in the database (PROCESS &lt;id&gt;)
     *                 are accepted; <code>false</code> if commands sent directly are accepted as well.
     * @param audit    <code>true</code> if the commands and their responses must be logged to the
     *                 database audit trail.
     */
    public Command(String host, int port, Queue queue, int protocol, boolean secure, boolean audit)
    {
        // This processor's own queue receives the SAP's events. The user queue receives only the
        // command events made from them.
        super(new Queue(), false);

        // Only protocol 3 is accepted. Any other value throws before the SAP or the application
        // name is set up.
        if (protocol != SOCKET_PROTOCOL)
        {
            throw new XInvalidParameter("Command", "protocol", String.valueOf(protocol));
        }

        this.user_queue = queue;
        this.secure = secure;
        this.audit = audit;
        this.app_name = App.getName();

        // The SAP's own address check is not used: who may command is decided per command.
        if (host == null)
        {
            sap = new TcpServerSap("Command", getQueue(), this, false, MAX_NR_ENDPOINTS, port);
        }
        else
        {
            sap = new TcpServerSap("Command", getQueue(), this, false, MAX_NR_ENDPOINTS, host, port);
        }
        // The queue is attached here and consumed only after start().
        monitoring_processor.putQueue(monitoring_queue);
    }

    // ------------------------------------------------------------------------
    /**
     * Starts listening on the command port and processing the commands received.
     */
    public synchronized void start()
    {
        // Both consumers start before the SAP listens, so no command is queued before something
        // reads it.
        monitoring_processor.start();
        super.start();
        sap.start();
    }

    // ------------------------------------------------------------------------
    /**
     * Stops listening, drops the open command connections and ends the processing threads.
     */
    public void close()
    {
        // The SAP closes first, so no command arrives on a queue that is already closed.
        sap.close();
        monitoring_queue.close();
        getQueue().close();
    }

    // ------------------------------------------------------------------------
    /**
     * @return the queue to which the command events are appended.
     */
    protected Queue getUserQueue()
    {
        // processSapDataEvent reaches the user queue only through this getter, so a subclass can
        // route commands elsewhere by overriding it.
        return user_queue;
    }

    // ------------------------------------------------------------------------
    /**
     * Processes an event of the command port.
     */
    protected boolean processEvent(Object event)
    {
        // Any event type other than these four gives false.
        if (event instanceof Sap.DataEvent)
        {
            processSapDataEvent((Sap.DataEvent) event);
            return true;
        }
        if (event instanceof Sap.ErrorEvent)
        {
            // For instance the command port could not be listened on.
            if (((Sap.ErrorEvent) event).exception != null)
            {
                EventRecorder.recordEvent(((Sap.ErrorEvent) event).exception);
            }
            return true;
        }
        // Nothing is done on connect and disconnect: each command's endpoint is closed by whoever
        // answers it.
        return (event instanceof Sap.ConnectEvent) || (event instanceof Sap.DisconnectEvent);
    }

    // ------------------------------------------------------------------------
    /**
     * Queues the command received, if it is one that may be processed: monitoring commands go to
     * the monitoring processor, all others to the user queue.
     *
     * @param event the data received.
     */
    protected void processSapDataEvent(Sap.DataEvent event)
    {
        Command.Event cmd_event = getCommandEvent(event);
        // Null means the command was already answered and its endpoint closed. There is nothing
        // left to do.
        if (cmd_event == null)
        {
            return;
        }

        // Routing goes by the command text alone, after a stored command has been looked up.
        if (monitoring_processor.isMonitoringProcessorCommand(cmd_event.getCommandData()))
        {
            monitoring_queue.append(cmd_event);
        }
        else
        {
            getUserQueue().append(cmd_event);
        }
    }

    // ------------------------------------------------------------------------
    /**
     * Makes the command event for the data received. A PROCESS &lt;id&gt; request is replaced by the
     * command stored in the database under that id. A command that is not accepted is answered
     * here and its endpoint closed.
     *
     * @param event the data received.
     * @return the command event, or <code>null</code> if the data holds no command that may be
     *         processed.
     */
    protected Command.Event getCommandEvent(Sap.DataEvent event)
    {
        // Trimmed before tokenizing, so leading or trailing blanks never produce an empty command.
        String data = Transform.getString(event.data).trim();

        StringTokenizer tokens = new StringTokenizer(data, SEPARATORS);
        // Only exactly two tokens with "PROCESS" first count as a stored request. "PROCESS",
        // "PROCESS_1_2" and "PROCESS_abc" all fall through and are treated as direct commands. The
        // second nextToken() runs only when the count is 2.
        if (tokens.countTokens() == 2 && PROCESS_COMMAND.equalsIgnoreCase(tokens.nextToken()))
        {
            long command_id;
            try
            {
                command_id = Long.parseLong(tokens.nextToken());
            }
            catch (NumberFormatException e)
            {
                // -1 makes a non-numeric id fall through, like a negative id such as "PROCESS_-5".
                command_id = -1;
            }

            if (command_id >= 0)
            {
                try
                {
                    // This may return null when no row exists. In that case the client has already
                    // been answered.
                    return getStoredCommandEvent(command_id, event.endpoint);
                }
                catch (Exception e)
                {
                    // E.g. the database cannot be reached: the client is answered all the same.
                    EventRecorder.recordEvent(e);
                    // Logged with the text as received, e.g. "PROCESS 12".
                    rejectCommand(event.endpoint, data, RSP_NOT_PROCESSED);
                    return null;
                }
            }
        }

        // This check comes after the stored-command branch, so a valid PROCESS request passes even
        // when secure. In secure mode everything else is refused.
        if (secure)
        {
            rejectCommand(event.endpoint, data, RSP_INSECURE_COMMAND);
            return null;
        }

        // A direct command has no user. Its user type is 0.
        return new Command.Event(app_name, data, getResponseEndpoint(event.endpoint, data, null), null, 0);
    }

    // ------------------------------------------------------------------------
    /**
     * Makes the command event for the command that is stored in the database under the given id.
     */
    private Command.Event getStoredCommandEvent(long command_id, IEndpoint endpoint) throws SQLException
    {
        String command_data = null;
        String user_name = null;
        int user_type = 0;
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        try
        {
            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.prepareCall("{call tm_command_requests_get(?)}");
            stmt.setLong(1, command_id);
            rs = stmt.executeQuery();
            // Only the first row is read. Its columns are, in order: command text, user name, user
            // type.
            if (rs.next())
            {
                command_data = rs.getString(1);
                user_name = rs.getString(2);
                user_type = rs.getInt(3);
            }
            // The transaction is committed even though the call only reads.
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            // Cleanup also runs when the call throws. The SQLException then reaches
            // getCommandEvent, which answers RSP_NOT_PROCESSED.
            JdbcManager.cleanup(cn, stmt, rs);
        }

        // A missing row and a null command text are both answered as unknown.
        if (command_data == null)
        {
            rejectCommand(endpoint, PROCESS_COMMAND + " " + command_id, RSP_UNKNOWN_REQUEST);
            return null;
        }

        // Trimmed like a direct command, so both kinds tokenize the same way in Event.
        command_data = command_data.trim();
        return new Command.Event(app_name, command_data, getResponseEndpoint(endpoint, command_data, user_name), user_name, user_type);
    }

    // ------------------------------------------------------------------------
    /**
     * @return the endpoint through which the command is answered: the one it came from, or, if
     *         commands are audited, one that logs the command and its response when it is closed.
     */
    private IEndpoint getResponseEndpoint(IEndpoint endpoint, String command_data, String user_name)
    {
        if (audit)
        {
            // The wrapper keeps what is sent, so the audit holds the response as well as the
            // command.
            return new AuditedEndpoint(endpoint, command_data, user_name);
        }
        return endpoint;
    }

    // ------------------------------------------------------------------------
    /**
     * Answers a command that is not accepted, records it and closes its endpoint.
     */
    private void rejectCommand(IEndpoint endpoint, String command_data, String response)
    {
        // The answer is sent before the endpoint closes, so the client reads it before the
        // connection drops.
        endpoint.send(response);
        EventRecorder.recordEvent(new AppCommandInvalid(
                new AContext[] { new ApplicationContext(app_name), new EndpointContext(endpoint) },
                new String[] { command_data.replace('_', ' '), response }));
        endpoint.close();
    }

    // ------------------------------------------------------------------------
    /**
     * Logs a command and its response to the database audit trail.
     */
    private void auditCommand(String user, String command_data, String response)
    {
        Connection cn = null;
        CallableStatement stmt = null;

        try
        {
            try
            {
                // The audit trail uses the default connection, while stored commands come through
                // the realtime connection.
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.prepareCall("{call dm_at_log (?,?)}");
                stmt.setString(1, String.format("(command: %s)", app_name));
                stmt.setString(2, String.format("User: %s; Command: %s; Response: %s", user, command_data, response));
                stmt.execute();
                JdbcManager.commit(cn, stmt);
            }
            finally
            {
                JdbcManager.cleanup(cn, stmt);
            }
        }
        catch (SQLException e)
        {
            // A failed audit is only recorded: the command has been answered already.
            EventRecorder.recordEvent(e);
        }
    }

    // ------------------------------------------------------------------------
    /**
     * The endpoint of an audited command: it passes everything on to the endpoint that the
     * command came from, keeps what is sent, and logs the command with it when it is closed.
     */
    private class AuditedEndpoint implements IEndpoint
    {
        private IEndpoint endpoint;
        private String    command_data;
        private String    user_name;
        /**
         * Vector appends are synchronized, so sends from more than one thread all land in the
         * list.
         */
        private Vector    responses = new Vector();
        /**
         * Ensures the command is logged once, however often close() is called.
         */
        private boolean   audited = false;

        AuditedEndpoint(IEndpoint endpoint, String command_data, String user_name)
        {
            this.endpoint = endpoint;
            this.command_data = command_data;
            this.user_name = user_name;
        }

        public void send(byte[] data) throws XPacketTooLarge
        {
            // The data is sent first. If send throws XPacketTooLarge, the response is not kept for
            // the audit.
            endpoint.send(data);
            responses.addElement(Transform.getString(data));
        }

        public void send(String data) throws XPacketTooLarge
        {
            endpoint.send(data);
            responses.addElement(data);
        }

        public void close()
        {
            // The client's connection closes before the database write, and it is closed on every
            // call, even after the audit was done.
            endpoint.close();

            // Check and set happen under one lock, so two concurrent close() calls audit once.
            synchronized (this)
            {
                if (audited)
                {
                    return;
                }
                audited = true;
            }

            // A command sent directly has no user: the remote address stands for it.
            String user = (user_name != null) ? user_name : endpoint.getRemoteAddress();
            // Responses are joined with no separator, e.g. "OK" and "DONE" become "OKDONE".
            StringBuilder response = new StringBuilder();
            for (int i = 0; i < responses.size(); i++)
            {
                response.append(responses.elementAt(i));
            }
            auditCommand(user, command_data, response.toString());
        }

        public int getId()
        {
            return endpoint.getId();
        }

        public String getRemoteAddress()
        {
            return endpoint.getRemoteAddress();
        }
    }

    // ------------------------------------------------------------------------
    /**
     * A command received on the command port, with the endpoint through which it must be
     * answered. The endpoint must be closed once the command has been answered.
     */
    public static class Event
    {
        private String    app_name;
        private String    command_data;
        private String    command;
        private String[]  parameters;
        private IEndpoint endpoint;
        private String    user_name;
        private int       user_type;

        /**
         * @param app_name     the name of the application commanded.
         * @param command_data the command and its parameters, separated by underscores or spaces.
         * @param endpoint     the endpoint through which the command is answered.
         * @param user_name    the user who stored the command, or <code>null</code> if it was sent directly.
         * @param user_type    the type of that user; 0 if unknown.
         */
        Event(String app_name, String command_data, IEndpoint endpoint, String user_name, int user_type)
        {
            this.app_name = app_name;
            this.command_data = command_data;
            this.endpoint = endpoint;
            this.user_name = user_name;
            this.user_type = user_type;

            // "TRACE_CLEAR" gives command "TRACE" and parameters { "CLEAR" }. "TRACE" gives null
            // parameters. An empty string gives command "".
            StringTokenizer tokens = new StringTokenizer(command_data, SEPARATORS);
            command = tokens.hasMoreTokens() ? tokens.nextToken() : "";
            if (tokens.hasMoreTokens())
            {
                // countTokens() here counts only the tokens after the command.
                parameters = new String[tokens.countTokens()];
                for (int i = 0; i < parameters.length; i++)
                {
                    parameters[i] = tokens.nextToken();
                }
            }
        }

        /**
         * @return the name of the application commanded.
         */
        public String getAppName()
        {
            return app_name;
        }

        /**
         * @return the command with its parameters, as received, e.g. "TRACE_CLEAR".
         */
        public String getCommandData()
        {
            return command_data;
        }

        /**
         * @return the command, e.g. "TRACE"; an empty string if none was received.
         */
        public String getCommand()
        {
            return command;
        }

        /**
         * @return the parameters of the command, e.g. { "CLEAR" }, or <code>null</code> if it has none.
         */
        public String[] getParameters()
        {
            // The array itself is returned, so changes made by the caller show in this event.
            return parameters;
        }

        /**
         * @return the endpoint through which the command must be answered.
         */
        public IEndpoint getEndpoint()
        {
            return endpoint;
        }

        /**
         * @return the user who stored the command, or <code>null</code> if it was sent directly.
         */
        public String getUserName()
        {
            return user_name;
        }

        /**
         * @return the type of the user who stored the command; 0 if unknown.
         */
        public int getUserType()
        {
            return user_type;
        }
    }
}
