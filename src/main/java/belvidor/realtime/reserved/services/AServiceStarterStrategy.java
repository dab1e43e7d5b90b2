package belvidor.realtime.reserved.services;

import java.sql.SQLException;

import belvidor.realtime.sdk.util.OsPipe;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * This class serves as a blueprint for starting Belvidor Realtime Core services; it contains methods
 * for starting the services by running an operating system command and having them start up in an
 * orderly fashion. After the start command has been run, an sql query checking for a startup-support
 * event of '608' is executed at the start wait interval until <i>either</i> the service actually starts
 * <i>or</i> a timeout occurs (see {@link #START_TIMEOUT}).
 * <p>
 * These timings are important as one needs to cater for the slowest VM imaginable, in order to ensure
 * that services launch successfully.
 * </p>
 *
 */
public abstract class AServiceStarterStrategy extends AStarterStrategy
{        
    /**
     * Constructor.
     *
     * @param <code>String</code> service_name
     *          - the name of the service to start.
     *          
     */
    public AServiceStarterStrategy(String service_name) {                
        this(service_name, false);
    }
    
    /**
     * Constructor.
     *
     * @param <code>String</code> service_name
     *          - the name of the service to start.
     * @param <code>boolean</code> debug
     *          - a flag indicating whether or not to print debug information to std_output or std_error.
     *
     */
    public AServiceStarterStrategy(String service_name, boolean debug)  {                
        this(service_name, debug, START_DEFAULT_WAIT);
    }
    
    /**
     * Constructor.
     *
     * @param <code>String</code> service_name
     *          - the name of the service to start.
     * @param <code>boolean</code> debug
     *          - a flag indicating whether or not to print debug information to std_output or std_error.
     * @param <code>long</code> service_start_wait_interval
     *          - an appropriate time to wait before polling the database for a support event indicating that the service is up.
     *
     */
    public AServiceStarterStrategy(String service_name, boolean debug, long service_start_wait_interval)  {                
        super(service_name, debug, service_start_wait_interval);        
    }
            
    /**
     * This method should be implemented by the concrete sub-class.
     * 
     * @return the command to start the service, as a String array.
     *
     */
    protected abstract String[] constructStartCommand();

    /**
     * This method should be implemented by the concrete sub-class.
     * 
     * @return the command to stop the service, as a String array.
     *
     */    
    protected abstract String[] constructStopCommand();
    
    /**
     * Runs the start command, then blocks until event 608 shows up or 60 seconds pass, and then
     * until VERSION_? is answered or its poll limit is reached.
     */
    public void start() throws SQLException {                    
        String[] cmd_parts = constructStartCommand();

        // start the service
        // ...uses start command to start the service
        // ...and waits until it looks like it has started
        if (debug) {
            // Each part is quoted so arguments with spaces, such as "Transaction Manager", can be
            // read in the log; the trailing space is removed below.
            StringBuilder cmd = new StringBuilder();                
            for (String part : cmd_parts) {           
                cmd.append("'");
                cmd.append(part);
                cmd.append("'");    
                cmd.append(" ");    
            }
            
            String cmd_str = cmd.toString();
            // If the command array is empty, cmd_str is "" and this substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            cmd_str = cmd_str.substring(0, cmd_str.length() - 1);
            debugPrint("Starting service using : [" + cmd_str + "]", DebugStream.STD_OUTPUT);
        }

        // Any failure to run the command comes back as an XSoftwareFailure from runProcess, not as
        // an SQLException.
        runProcess(cmd_parts);
        
        // now wait for the service to start
        waitForServiceToStart();
    }
    
    /**
     * The stop command's output is only shown in debug mode, and a failing stop is not reflected
     * in result_code.
     */
    public void stop() {                        
        runProcess(constructStopCommand());
    }
    
    // a method for spawning a process
    // ...and grabbing any output and error which might result
    protected void runProcess(String... cmd) {
        // Every exception, including a failure to launch the process, is wrapped in an unchecked
        // XSoftwareFailure.
        try {            
            OsPipe pipe = new OsPipe(cmd);
            
            // Both streams are read on their own threads so that a full output pipe cannot block
            // the child process.
            OsPipe.StreamGobbler outputGobbler = new OsPipe.StreamGobbler(pipe.getInputStream());
            OsPipe.StreamGobbler errorGobbler = new OsPipe.StreamGobbler(pipe.getErrorStream());
            
            // use threads to avoid blocking
            errorGobbler.start();
            // Both gobblers are started before pipe.close so that no output is lost while the pipe
            // waits.
            outputGobbler.start();
            
            // close the streams
            pipe.close();
            
            // grab any output
            String std_out = outputGobbler.getBuffer();
            // Standard error is printed before standard output, and only in debug mode, since
            // debugPrint checks the flag.
            String std_err = errorGobbler.getBuffer();
                                                                      
            // print out standard error stream
            debugPrint(std_err.trim(), DebugStream.STD_ERROR);
            
            // print out standard output stream
            debugPrint(std_out.trim(), DebugStream.STD_OUTPUT);
        } catch (Exception e) { throw new XSoftwareFailure(e); }          
    }    
    
    // define the names of the services we care about
    public static class Services {
        /**
         * These exact names are matched with equals in PosixServiceStarterStrategy to pick their
         * script names; a name that differs in spelling or case falls back to the lowercase rule.
         */
        public static final String CERTIFICATE_MANAGER = "Certificate Manager";        
        public static final String TRANSACTION_MANAGER = "Transaction Manager";        
        public static final String SERVICE_MANAGER = "Service Manager";        
    }   
}
