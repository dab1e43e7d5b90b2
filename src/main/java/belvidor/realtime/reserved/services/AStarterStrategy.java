package belvidor.realtime.reserved.services;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Inet;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpClientSap;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * This class serves as a blueprint for starting Belvidor Realtime Core applications; it contains methods
 * for starting the applications and having them start up in an orderly fashion. It executes an sql query
 * with a retry mechanism to do this. The sql statement (in its SQL Server flavor):
 * <blockquote>
 * <code>
 * SELECT 1 FROM support_event_log WITH (NOLOCK) WHERE event_id=608 AND entity='event genie' AND " +<br/>
 *       &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;  "(dbo.PDF_DATEDIFF('second', date_time, GETDATE()) > -5 AND dbo.PDF_DATEDIFF('second', date_time, GETDATE()) < 10) AND " +<br/>
 *       &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "(event_nr > ISNULL((SELECT TOP 1 event_nr FROM support_event_log WHERE entity='event genie' AND event_id=609 ORDER BY event_nr DESC),1))"
 * </code>
 * </blockquote>
 * <p/>
 *
 * is executed at the start wait interval given to the constructor (see {@link #START_TIMEOUT} for the timeout)
 * until <i>either</i> the application actually starts (a startup-support event of '608' is posted to the
 * database); <i>or</i> a timeout occurs after trying to start the application.
 * <p>
 * It then uses Belvidor Realtime's <b>VERSION_?</b> command to check if the service is up and running, by opening a
 * client connection. If it fails to connect, it will retry until the timeout is reached.
 * </p>
 * <p>
 * These timings are important as one needs to cater for the slowest VM imaginable, in order to ensure
 * that applications launch successfully.
 * </p>
 * <p>
 * The result of the start-operation is typically one of two values:<br/>
 * </p>
 * <blockquote>
 * <table cellspacing="0" cellpadding="0" border="0" width="80%">    
 *  <tr><td align="left" width="30%"><i>{@link EResultCode#SUCCESS}</i></td><td>-&nbsp;indicates that the Service successfully started and no read timeout occurred.</td></tr>   
 *  <tr><td align="left"><i>{@link EResultCode#FAILED_TO_INITIALIZE}</i></td><td>-&nbsp;indicates that the Service itself successfully started, but no response was ever received to 
 *                                                   the <b>VERSION_?</b> command (due to a read timeout) - caused by the fact that the service possibly
 * 	                                                  never fully initialized.</td></tr>	            
 * </table>
 * </blockquote>
 *                  
 */
public abstract class AStarterStrategy
{
    // define a few constants
    // ...define a 60 second start timeout period
    // ...define a default start interval of 5 seconds
    // ...define the number of polls for a response to the VERSION_? command
    // ...define a connect attempt count of 5
    // ...define to wait 5 seconds between connect attempts
    protected static final long START_TIMEOUT = 60000L;
    /**
     * This is the default gap, in milliseconds, between database polls; with START_TIMEOUT of
     * 60000 that is at most 12 sleeps.
     */
    protected static final long START_DEFAULT_WAIT = 5000L;            	          
    /**
     * This is the number of response checks; at the 500 ms interval passed to CommandProcessor it
     * waits about 10 seconds for VERSION_?.
     */
    protected static final int CONNECT_TIMEOUT_COUNT = 20; 
    /**
     * CONNECT_ATTEMPT_COUNT is not read by any of the code here.
     */
    protected static final int CONNECT_ATTEMPT_COUNT = 5; 
    /**
     * This is the reconnect timer delay in milliseconds after a disconnect that came without a
     * response.
     */
    protected static final int CONNECT_ATTEMPT_WAIT = 5000;        
    
    // some protected members 
    // ...debug flag
    // ...start wait interval (in millis)
    protected boolean debug = false;
    /**
     * This must be a non-null name; it is put into the SQL and used to look up the task row in the
     * tasks table.
     */
    protected String application_name = null;
    protected long start_wait_interval;    
    
    // store the result of the operation (default is success)
    protected int result_code = EResultCode.SUCCESS.ordinal();

    // define the 'result codes' - SUCCESS is always zero (0) ...other results may define their own values
    public enum EResultCode { SUCCESS, FAILED_TO_INITIALIZE }
    
    // an enumeration to define the items which such strategy
    // can print to standard error and/or standard out
    public enum DebugStream { STD_ERROR, STD_OUTPUT }    
    
    /**
     * Constructor.
     *
     * @param <code>String</code> name
     *          - the name to uniquely identify this service, to the constructor. Used for logging purposes.
     * @param <code>boolean</code> debug
     *          - a flag indicating whether or not to print debug information to std_output or std_error.
     * @param <code>long</code> service_start_wait_interval
     *          - an appropriate time to wait before polling the database for a support event indicating that the service is up.
     *
     */
    public AStarterStrategy(String name, boolean debug, long service_start_wait_interval) {
        // The name is stored unchanged; subclasses quote it through escapeSqlLiteral when they
        // build SQL.
        this.application_name = name;
        this.debug = debug;        
        this.start_wait_interval = service_start_wait_interval;
    }
    
    /**
     * This method should be implemented by the concrete sub-class.
     *
     * Return an sql query which checks the database to ensure that the service has been started.
     * 
     * Every concrete sub-class should return a different 'retry' SQL query, ensuring that
     * the correct service instance identifier is used; depending on the RDBMS being used
     * by the solution (MS Sql Server is very different from IBM Db2) the subclass
     * is allowed to give the SQL statement its own flavor.
     *
     */
    protected abstract String getStartupSqlQuery() throws SQLException;

    /**
     * DB2's uncommitted read clause (" WITH UR") that ends the Posix queries, on a DB2 realtime
     * database; the other platforms do not know it and read the query without it.
     */
    protected static String getUncommittedReadClause() throws SQLException {
        return JdbcManager.getRealtimeDatabasePlatform() == JdbcManager.DatabasePlatform.DB2LUW ? " WITH UR" : "";
    }
        
    /**
     * This method should be implemented by the concrete sub-class. It should actually start the service.
     * 
     * @throws <code>SQLException</code> if a database error was encountered checking if the service has started.
     *
     */
    public abstract void start() throws SQLException;
    
    /**
     * This method should be implemented by the concrete sub-class. It should ensure that the service is no longer running.
     *
     */
    public abstract void stop();
   
    // escapes a value for use inside a quoted sql string literal
    protected static String escapeSqlLiteral(String value) {
        // Doubling single quotes keeps a name like O'Brien inside the quoted literal; a null value
        // stays null and would show as "null" in the built query.
        return value == null ? null : value.replace("'", "''");
    }
    
    // a method which prints the text to a stream, depending
    // on what the caller specifies    
    protected void debugPrint(String text, DebugStream stream) {
        // When debug is off nothing is printed at all, including error messages.
        if (debug) {
            switch (stream) {
                case STD_ERROR: System.err.println(text); break;
                case STD_OUTPUT: System.out.println(text); break;
            }
        }
    }
    
    // a method called by every concrete
    // sub-class to check if the service has started
    protected void waitForServiceToStart() throws SQLException {
        // now we need to check if the service started
        // we need a connection, a prepared statement
        // and a result set
        Connection cn = null;
        // All three resources are released together in finally through JdbcManager.cleanup, which
        // also runs if prepare or execute throws.
        PreparedStatement stmt = null;
        ResultSet rs = null;
            
        try {
            // grab it
            cn = JdbcManager.getRealtimeConnection();

            // The query is prepared once and run again on each poll, so it must not depend on
            // values that change during the wait.
            stmt = cn.prepareStatement(getStartupSqlQuery()); 
            rs = stmt.executeQuery();

            // store total wait time
            long sleep_time_total = 0L;
            // Only whether a row exists matters. Each re-execute replaces rs without closing the
            // earlier result set.
            while (!rs.next()) {
                // ...wait up to a minute for the service or application to start
                // ...sleep for the set interval between polls of the database
                if (sleep_time_total < START_TIMEOUT) {
                    // The total only grows if the sleep finishes. An interrupted sleep adds
                    // nothing, so repeated interrupts can keep polling past the 60-second limit.
                    try { Thread.sleep(start_wait_interval); sleep_time_total += start_wait_interval; } catch (InterruptedException e) {}
                    rs = stmt.executeQuery();                                
                } else { break; }                           
            }

            // determine if we're here because of a timeout;
            // if we are, print a message to std_error
            if (sleep_time_total >= START_TIMEOUT) {
                // A timeout does not change result_code. The code still goes on to the VERSION_?
                // check, and that check alone decides whether the start failed.
                debugPrint("[ERROR] Timed out while polling the database for a '608' support event for " + application_name + ".", DebugStream.STD_ERROR);
            } else { debugPrint("Support event '608' detected for " + application_name + ".", DebugStream.STD_OUTPUT); }
             
            // commit
            JdbcManager.commit(cn, stmt, rs); 
        } finally {
            // cleanup
            JdbcManager.cleanup(cn, stmt, rs);
        }
    
        // ...now wait a little extra grace period to make sure
        // ...the service is fully up, before testing to see if
        // ...we can get a response to a VERSION_? command
        try { Thread.sleep(2000L); } catch (InterruptedException e) {}
        
        // This is called after the JDBC resources are released, so it opens its own connection
        // when the task's host and port are looked up.
        waitForServiceToInitialize();
    }
    
    // checks if we can send a "VERSION_?" command to the service and get a response
    protected void waitForServiceToInitialize() throws SQLException {
        // start up a processor with the correct parameters                        
        // create a queue
        CommandProcessor version_cmd_processor = null;
        // The queue is closed in finally, which ends event delivery to the processor whether or
        // not a response came.
        Queue queue = new Queue();
        
        try {
            // The 500 ms interval here times CONNECT_TIMEOUT_COUNT gives the total wait: 500 × 20
            // = 10 seconds.
            version_cmd_processor = new CommandProcessor(500L, application_name, queue, debug);        
            // The constructor already asked the endpoint to connect, so events may wait in the
            // queue until start begins handling them.
            version_cmd_processor.start();
            
            // wait until either a timeout occurs or a response has been received
            int counter = 0;
            // response_received is set on the processor's thread without volatile or locking, so
            // this thread may see the change late.
            while (!version_cmd_processor.hasReceivedResponse() && counter < CONNECT_TIMEOUT_COUNT) {
                try { Thread.sleep(version_cmd_processor.getSleepInterval()); } catch (InterruptedException e) {}
                counter++;
            }

            // now determine if we timed out
            // ...if so, write an error string to the error stream
            if (counter >= CONNECT_TIMEOUT_COUNT) {
                // Only this path sets FAILED_TO_INITIALIZE; the result is never reset to SUCCESS,
                // so a later successful restart still reports the earlier failure.
                debugPrint("[ERROR] Timed out waiting for response to the VERSION_? command from " + application_name + ".", DebugStream.STD_ERROR);
                result_code = EResultCode.FAILED_TO_INITIALIZE.ordinal();      
            }
        } finally { queue.close(); }
    }
        
    /**
     * Allows the resetting of the service - or application - by way of a stop and a start.
     * Simply a method to group the two most commonly invoked methods.
     * 
     * @throws <code>SQLException</code> if a database error was encountered during either starting and/or stopping the service.
     *
     */        
    public void restart() throws SQLException {
        // stop, and then start
        stop();
        // stop runs first and blocks for the subclass's shutdown wait, so start does not race the
        // old instance.
        start();
    }
    
    /**
     *
     * A method which allows one to inspect the result of an "operation" performed by this class.         
     * A non-zero return code <b>may</b> imply a problem with the start operation.
     * 
     * @return <code>int</code> - the result of the operation. A zero value indicates that the
     *                            service or application started successfully, anything else indicates some form
     *                            of failure during the start operation.
     *
     */        
    public int getResultCode() {
        // The value is an EResultCode ordinal, and ServiceManager uses it directly as the process
        // exit code.
        return result_code;
    }
    
    // inner class which issues the VERSION_? command
    public class CommandProcessor extends Processor        
    {        
        /**
         * The processor connects to the task's command port, sends "PROCESS <id>" for a request
         * row written to the database, and counts a disconnect after any data as success.
         */
        TcpClientSap sap;
        IClientEndpoint endpoint;
        int port=0;
        String host;
        String app_name;
        long sleep_interval=0;
        boolean response_received=false;
        boolean debug=false;

        String command=null;
        String response=null;

        public CommandProcessor(long sleepInterval, String service_name, Queue queue, boolean debug) throws SQLException 
        {            	     	
            // The processor and its SAP share this queue, and their connect, data, disconnect and
            // timer events all arrive on it.
            super(queue);

            // we need a connection, a prepared statement
            // and a result set
            Connection cn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;

            try {
                // grab it
                cn = JdbcManager.getRealtimeConnection(); 

                // now fetch the host and command port of the task
                stmt = cn.prepareStatement("SELECT host, command_port FROM tasks WHERE task_name=?");
                // If no row matches, host stays null and port stays 0, and the failure only shows
                // up later, when the endpoint is made or connects.
                stmt.setString(1, service_name);
                rs = stmt.executeQuery();

                // we only expect one 
                if (rs.next()) {
                    this.host = rs.getString(1);
                    // A non-numeric or null command_port makes parseInt throw
                    // NumberFormatException out of the constructor.
                    this.port = Integer.parseInt(rs.getString(2));
                }

                // commit
                JdbcManager.commit(cn, stmt, rs);
            } finally {
                // cleanup
                JdbcManager.cleanup(cn, stmt, rs);
            }

            // now we can assign the rest
            this.app_name = service_name;
            this.sleep_interval = sleepInterval;
            this.debug = debug;

            // set the command to 'VERSION_?'
            command = "VERSION_?";

            // ok, now we can create the SAP and connect                        
            sap = new TcpClientSap("ClientSap", getQueue(), null/*server sap*/, host, 0);
            // The SAP must be started before getEndpoint and connect are called on it.
            sap.start();

            // obtain the endpoint
            endpoint = sap.getEndpoint(host, port);

            // be very very safe
            if (endpoint == null) { throw new XSoftwareFailure("No endpoint to connect to."); }

            // ...connect
            endpoint.connect();
        }

        /**
         * Returns false only for event types it does not know, so the base Processor can deal with
         * them.
         */
        public boolean processEvent(Object event) {             
            // define a return value
            // ...default to true
            boolean is_handled = true;
            
            // be sure to handle:
            // ...Sap.ConnectEvent - notifies of a successful connection
            // ...Sap.DisconnectEvent - notifies of a disconnection
            // ...Sap.DataEvent - notifies of an event carrying data
            // ...Timer.Event - notifies that it is time to reconnect
            if (event instanceof Sap.ConnectEvent) {
                // On every connect, including reconnects, the command is sent again and a new
                // request row is written.
                debugPrint("Connected to " + host + " on port " + port, DebugStream.STD_OUTPUT);

                // send command
                sendCommand(((Sap.ConnectEvent) event).endpoint);      
            }
            else if (event instanceof Sap.DisconnectEvent) {
                // Success is decided on disconnect: a response that arrived before the peer closed
                // means the command was answered.
                if (((Sap.DisconnectEvent) event).exception != null) {
                    debugPrint("Disconnected", DebugStream.STD_ERROR);
                    ((Sap.DisconnectEvent) event).exception.printStackTrace();
                } else {
                    debugPrint("Disconnected", DebugStream.STD_OUTPUT);
                }

                // a disconnect has occurred; if a response was received we are done,
                // ...otherwise start the reconnect timer
                if (response != null) {
                    response_received = true;
                } else {
                    // so that it doesnt spin quickly in
                    // an infinite loop
                    debugPrint("Connect attempt failed; starting reconnect timer", DebugStream.STD_OUTPUT); 
                    // If the timer were not there, each failed connect would reconnect at once and
                    // spin in a tight loop.
                    new Timer(getQueue(), CONNECT_ATTEMPT_WAIT, null);
                }
            }
            else if (event instanceof Sap.DataEvent) {
                Sap.DataEvent data_event = (Sap.DataEvent) event;
                // Any data event counts as a response, and later data overwrites the earlier
                // value.
                response = Transform.getString(data_event.data);
                debugPrint("Response: " + response, DebugStream.STD_OUTPUT);  
            }
            else if (event instanceof Timer.Event) {
                debugPrint("Reconnecting ...", DebugStream.STD_OUTPUT); 
                // The timer fires once, so each failed attempt schedules at most one reconnect.
                endpoint.connect();
            }
            // ...otherwise set to false
            else { is_handled = false; }
            
            return is_handled;
        }

        private void sendCommand(IEndpoint endpoint) { 
            // write the request to the tm_command_requests 
            // table in the database and send it
            try {
                // safety net
                if (endpoint == null) { throw new Exception("No endpoint to send command."); }

                // go                                                                 
                long id = 0;
                String request = null;              
                id = writeRequestToDB();                                  
                // If the stored procedure returns no row, the id stays at -1 and "PROCESS -1" is
                // sent.
                request = "PROCESS " + id;

                // send the request
                debugPrint("Sending request [" + request + "]...", DebugStream.STD_OUTPUT); 
                // Any failure while writing or sending is only printed. The wait loop then keeps
                // polling until its count runs out.
                endpoint.send(request);              
            } catch (Exception e) {
                e.printStackTrace();

                response_received = false;
            }
        }

        // a private method to write a request 
        // instruction to tm_command_requests in the db
        private long writeRequestToDB() throws Exception {
            long id = -1;
            // The local IP address is stored with the request; its meaning is left to
            // tm_command_requests_add.
            String ip_address = Inet.getIp("localhost");            

            // debug print
            debugPrint("Writing request [" + command + "] to tm_command_requests...", DebugStream.STD_OUTPUT); 

            // we need a connection, a callable statement
            // and a result set
            Connection cn = null;
            CallableStatement stmt = null;
            ResultSet rs = null;

            // This uses the default connection, not the realtime connection used for the event and
            // task lookups.
            try {
                // grab it
                cn = JdbcManager.getDefaultConnection();

                // make the statement
                stmt = cn.prepareCall("{call tm_command_requests_add(?,?,?)}");
                stmt.setString(1, app_name);
                stmt.setString(2, ip_address);
                stmt.setString(3, command);

                // execute the request statement and
                // pick up the identifier
                rs = stmt.executeQuery();
                // The identifier is read as an int and widened to long.
                if (rs.next()) { id = rs.getInt(1); }
                
                // commit
                JdbcManager.commit(cn, stmt, rs);
            } finally { 
                // cleanup
                JdbcManager.cleanup(cn, stmt, rs); 
            }

            // return the identifier
            return id;
        }

        // we need a method to 
        // fetch the response
        public final String getResponse() {
            return response;    
        }

        // need a method to 
        // send back whether or not a 
        // response was successfully received
        public final boolean hasReceivedResponse() {
            return response_received;
        }

        // get the sleep interval
        public final long getSleepInterval() {
            return sleep_interval;
        }        
    }
}
