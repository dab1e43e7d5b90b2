package belvidor.realtime.sdk.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpClientSap;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * The CommandUtil class sends a command to a running application.
 *
 * The command is stored in the database, and the application is told to process it
 * over its command port, which is looked up in the database by task name.
 *
 * Returns a string designating success or failure of the command.
 *
 * &lt;task&gt; is the name of the Payments task e.g. "Transaction Manager"
 * &lt;command&gt; is the command and parameters, separated by underscores e.g. TRACE_CLEAR
 * [command timeout] is the maximum amount of time, in milliseconds, that CommandUtil will wait for a
 * command to be processed e.g. 10000
 */
public class CommandUtil
{
    //============================================================
    // INSTANCE Variables
    //============================================================
    private TcpClientSap            sap;
    private IClientEndpoint         endpoint;
    private Timer                 timer;
    private int                    result  = CommandResult.OK;
    private Queue                  queue;

    private static final int  CONNECT_TIMEOUT          = 10000;  // 10 second timeout.
    private static final long DEFAULT_COMMAND_TIMEOUT = 10000L; // 10 seconds
    
    private static final String TIMER_LABEL_CONNECT  = "Connect timer";
    private static final String TIMER_LABEL_RESPONSE = "Response timer";
    
    
    //============================================================
    // CLASS
    //============================================================
    /**
     * This is a constructor.
     */
    public CommandUtil ()
    {
    }

    //============================================================
    /**
     * Validates command and send it off to the application for processing.
     * The time out is the maximum amount of time, in milliseconds, that CommandUtil will wait for
     * a command to be processed.
     *
     * @arg task - String - Application name
     * @arg command - String - the command string
     * @arg timeout - long - the timeout value, in milliseconds
     *
     * @return Response message.
     */
    public synchronized String sendCommand (String task, String command, long timeout) throws SQLException
    {
        if (task == null)
        {
            throw new XInvalidInput ("The task name must be specified.");
        }
        if (command == null)
        {
            throw new XInvalidInput ("The command must be specified.");
        }
        // Zero is accepted here even though the message says positive.
        if (timeout < 0)
        {
            throw new XInvalidInput ("The timeout must be a positive value.");
        }
    
        String process_cmd = null;
        String rsp = null;
        // done closed the queue of an earlier command and set its result, so each command starts
        // on a new queue with no result.
        queue = new Queue ();
        result = CommandResult.OK;

        // The command row is written before connecting, so it is stored even if the connect later
        // fails; if the row is not added, process_cmd is null.
        process_cmd = addCommandToDB (task, command);
        if (process_cmd == null)
        {
            return (null);
        }

        // Create a TCP socket endpoint.
        sap = new TcpClientSap ("CommandUtil", queue, null);
        sap.start ();

        if (connectToCommandPort (task))
        {
            // The response timer starts before the send so that the timeout also covers the send
            // itself; it is stopped in done.
            timer = new Timer (queue, timeout, TIMER_LABEL_RESPONSE);
            endpoint.send (process_cmd);
            rsp = waitForResponse ();
        }

        // Only failure results are turned into text; OK falls through and returns the response
        // string, which may be null.
        switch (result)
        {
            case CommandResult.DISCONNECTED:
               return ("DISCONNECTED");
            case CommandResult.TIMEOUT_CONNECTING:
               return ("TIMEOUT CONNECTING");
            case CommandResult.TIMEOUT_NO_RESPONSE:
               return ("TIMEOUT WAITING FOR RESPONSE");
            case CommandResult.NO_SUCH_TASK:
               return ("UNKNOWN TASK");
        }

        return (rsp);
    }

    //============================================================
    /**
     * This method sends the command to
     * {@link #sendCommand (String, String, long)}, using 10,000 milliseconds (10 seconds) as the
     * default timeout.
     * 
     * See {@link #sendCommand (String, String, long)}.
     * 
     * @arg task the name of the application that will receive the command.
     * @arg command the command string.
     * @return Response message.
     */
    public synchronized String sendCommand (String task, String command) throws SQLException
    {
        return (sendCommand (task, command, DEFAULT_COMMAND_TIMEOUT));
    }

    //============================================================
    /**
     * Wait for a response to the previously sent command.
     */
    protected String waitForResponse ()
    {
        Object event = queue.next ();

        if (event instanceof Sap.DisconnectEvent)
        {
            done (CommandResult.DISCONNECTED);
        }
        else if (event instanceof Sap.DataEvent)
        {
            done (CommandResult.OK);
			// The reply bytes are decoded with the platform default charset.
			return new String (((Sap.DataEvent) event).data);
        }
        else if (event instanceof Timer.Event)
        {
             // A late connect timer event is ignored; keep waiting for the response
             if (TIMER_LABEL_CONNECT.equals (((Timer.Event) event).user_ref))
             {
                 return (waitForResponse ());
             }
             else
             {
                 done (CommandResult.TIMEOUT_NO_RESPONSE);
             }
        }
		return null;
    }

    //============================================================
    /**
     * Connect to the remote command port.
     * Returns true if successful.
     */
    protected boolean connectToCommandPort (String task) throws SQLException
    {
        String host = null;
        int port = 0;
        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = JdbcManager.getRealtimeConnection ();
            stmt = conn.prepareCall ("{call task_commandport_get(?)}");
            stmt.setString(1, task);
            rs = stmt.executeQuery ();
            if (rs.next ())
            {
                host = rs.getString (1);
                port = rs.getInt (2);
            }
            JdbcManager.commit (conn, stmt, rs);            
        }
        finally
        {
            JdbcManager.cleanup (conn, stmt, rs);
        }

        // No row from task_commandport_get means the task has no command port registered and is
        // reported as UNKNOWN TASK.
        if (host == null)
        {
            done (CommandResult.NO_SUCH_TASK);
            return (false);
        }

        // Time out if the connect takes too long.
        timer = new Timer (queue, CONNECT_TIMEOUT, TIMER_LABEL_CONNECT);

        // Set up the TCP server to send and receive data from.
        endpoint = sap.getEndpoint (host, port);
        endpoint.connect ();

        // Wait for connect or timeout...
        Object next = queue.next ();
        // Whatever arrives first decides: any event that is neither connect nor disconnect,
        // normally the connect timer, counts as a connect timeout.
        if (next instanceof Sap.ConnectEvent)
        {
            // The connect timer is stopped so it does not fire while waiting for the reply; one
            // that has already fired is skipped in waitForResponse.
            timer.stop (); // Only wait for commands...
            return (true);
        }
        if (next instanceof Sap.DisconnectEvent)
        {
            done (CommandResult.DISCONNECTED); // Disconnected
            return (false);
        }

        done (CommandResult.TIMEOUT_CONNECTING); // Timeout connecting...
        return (false);
    }

    //============================================================
    /**
     * Cleanup and get out...
     */
    protected void done (int result)
    {
        // close the Queue
        queue.close ();

        // stop and cleanup the Timer
        if (timer != null)
        {
            timer.stop ();
        }

        // close the Endpoint
        if (endpoint != null)
        {
            endpoint.close ();
        }

        // close the Sap
        if (sap != null)
        {
            sap.close ();
        }

        setResult (result);
    }

    /**
     * Method to set state to be returned.
     */
    protected void setResult (int result)
    {
        this.result = result;
    }

    /**
     * Method to return state from error to displayed to the user.
     */
    protected int getResult ()
    {
        return (result);
    }

    /**
     * Method to add command for Transaction Manager to pick up and process.
     */
    private String addCommandToDB (String app_name, String command) throws SQLException
    {
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        long command_id = 0L;
        String host_name, process_cmd = null;
        StringBuilder host_dotted_ip = new StringBuilder();
        try
        {
            host_name = InetAddress.getLocalHost().getHostName();

            InetAddress addr[] = InetAddress.getAllByName(host_name);
            boolean sep = false;
            for (int i = 0; i < addr.length; i++)
            {
                if (!addr[i].isLoopbackAddress())
                {
                   if (sep)
                   {
                      host_dotted_ip.append(";");
                   }
                   host_dotted_ip.append(addr[i].getHostAddress());
                   sep = true;
                }
            }
        }
        catch (UnknownHostException e)
        {
            // If the local host cannot be resolved nothing is written to the database and null is
            // returned.
            return null;
        }
        try
        {
            cn = JdbcManager.getRealtimeConnection ();
            stmt = cn.prepareCall ("{call tm_command_requests_add (?,?,?)}");
            stmt.setString(1, app_name);
            stmt.setString(2, host_dotted_ip.toString());
            stmt.setString(3, command);
            rs = stmt.executeQuery ();
            if (rs.next ())
            {
                command_id = rs.getLong (1);
            }
            JdbcManager.commit (cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup (cn, stmt, rs);
        }
        // A command id of 0 means no id came back, so no PROCESS command can be built.
        if (command_id == 0) 
        {
            return (null);
        }
        else
        {
            // Only the id goes over the socket: id 42 is sent as "PROCESS_42", and the application
            // reads the full command from the stored row.
            process_cmd = "PROCESS_"+Long.toString(command_id);
            return (process_cmd);
        }
    }
    
    //============================================================
    /**
     * The CommandResult class represents the possible states
     * that the user can experience during an attempt to send a
     * command to the application.
     */
    protected static class CommandResult
    {
        public static final int OK                  = 0;
        public static final int DISCONNECTED        = 1;
        public static final int TIMEOUT_CONNECTING  = 2;
        public static final int TIMEOUT_NO_RESPONSE = 3;
        public static final int NO_SUCH_TASK        = 4;
    }

    //============================================================
    /**
     * Prints usage information to the command line.
     */
    private static void printUsage ()
    {
        System.out.println (new StringBuilder ().append ("<jvm> <classpath> ").append (CommandUtil.class.getName ()).append (" [-command-timeout:<timeout>]")
                                                .append (" <task>")
                                                .append (" <command>").toString ());
        System.out.println ("Where:");
        System.out.println ("   <task> is the name of the Payments task ");
        System.out.println ("      e.g. \"Transaction Manager\"");
        System.out.println ("   <command> is the command and parameters, separated by underscores");
        System.out.println ("      e.g. TRACE_CLEAR");
        System.out.println ("   <timeout> is the maximum amount of time, in milliseconds, that " + CommandUtil.class.getName () + " will wait for a command to complete");
        System.out.println ("      e.g. 10000");
    }

    //============================================================
    /**
     * Main method for sending a command to a running application.
     */
    public static void main (String args[]) throws Exception
    {
        CommandUtil cmd_util = new CommandUtil ();

        // parse command line arguments
        CommandLineArgs cmdline_args = new CommandLineArgs (args);

        // check that exactly two unnamed arguments were given
        if ((args == null) || (cmdline_args.getNumberOfUnnamedArgs () != 2))
        {
            printUsage ();
            return;
        }

        // get the unnamed args
        String task = cmdline_args.getUnnamedArgAsString (0);
        String command = cmdline_args.getUnnamedArgAsString (1);

        if (task.trim ().length () == 0 || command.trim ().length () == 0)
        {
            printUsage ();
            return;
        }

        // A non-numeric timeout throws XInvalidCommandlineArg out of main; a negative one passes
        // here and is rejected by sendCommand.
        long timeout = cmdline_args.getNamedArgAsLong (
         "command-timeout",
         "The command timeout must be a positive numeric value.",
         DEFAULT_COMMAND_TIMEOUT);

        // OK.  Arguments are all in.  Send the command and display any response...
        String rsp = cmd_util.sendCommand (task, command, timeout);
        System.out.println (rsp);
    }
}
