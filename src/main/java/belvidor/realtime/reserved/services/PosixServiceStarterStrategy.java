package belvidor.realtime.reserved.services;

import java.io.File;
import java.sql.SQLException;

import belvidor.realtime.sdk.env.Shell;

/**
 * This class starts Belvidor Realtime Core services on POSIX platforms (Linux/Unix). This involves
 * shelling out calls to the <b>/opt/Belvidor/services</b> location, and can only be done on an 
 * AIX or Linux platform, using valid AIX service scripts in the said <b>/opt/Belvidor/services</b> location.	  
 * <p>
 * This is a concrete implementation of the {@link AServiceStarterStrategy} class.
 * </p>
 *
 */
class PosixServiceStarterStrategy extends AServiceStarterStrategy
{        
    // declare a few constants:
    /**
     * The services directory of the Belvidor directory (belvidor.env.dir), as the install
     * framework's UnixServiceStrategy has it: /opt/Belvidor/services/ where none is set.
     */
    private static final String AIX_SERVICES_DIR = Shell.joinPaths(
            Shell.getBelvidorDirectory() == null ? "/opt/Belvidor" : Shell.getBelvidorDirectory(), "services") + File.separator;
    /**
     * The wait is in 1-second steps, so at most about 30 seconds pass for the .pid file to be
     * removed.
     */
    private static final int PID_FILE_DELETION_COUNT = 30;  
        
    // store the name of the service script
    protected String aix_service_script;
    
    /**
     * Constructor.     
     *
     * @param <code>String</code> service_name
     *          - the name of the service to start.
     *          
     */
    public PosixServiceStarterStrategy(String service_name) {                
        // This uses the derived script name and the default poll interval.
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
    public PosixServiceStarterStrategy(String service_name, boolean debug)  {                
        // This path derives the script name the same way as the four-argument constructor.
        this(service_name, null, debug, START_DEFAULT_WAIT);        
    }
    
    /**
     * Constructor.     
     * ...called by the ApplicationStarterFactory.
     *
 	 * <b>Note:</b> the constructor allows an aix_service_script to be passed in because the script
 	 * name is not always the lowercase version of the service_name. When no script is passed in, the
 	 * Certificate Manager, Transaction Manager and Service Manager use their known script names and
 	 * any other service uses the lowercase version of the service_name.
     *
     * @param <code>String</code> service_name
     *          - the name of the service to start.
     * @param <code>String</code> aix_service_script
     *          - the name of the POSIX script to use, in order to start the service.    
     * @param <code>boolean</code> debug
     *          - a flag indicating whether or not to print debug information to std_output or std_error.
     * @param <code>long</code> service_start_wait_interval
     *          - an appropriate time to wait before polling the database for a support event indicating that the service is up.
     *
     */
    public PosixServiceStarterStrategy(String service_name, String aix_service_script, boolean debug, long service_start_wait_interval) {                
        // The name must not be null; equals is called on it below when no script is given.
        super(service_name, debug, service_start_wait_interval);        
        this.aix_service_script = aix_service_script;
        
        // set the service script name if necessary
        if (aix_service_script == null) {
        	// Only exact matches of these names get mapped. For example, "Certificate Manager"
        	// maps to certmgr, and "MyService" falls back to myservice.
        	if (application_name.equals(Services.CERTIFICATE_MANAGER)) {
                this.aix_service_script = "certmgr";
            } else if (application_name.equals(Services.TRANSACTION_MANAGER)) {
                this.aix_service_script = "tranmgr";
            } else if (application_name.equals(Services.SERVICE_MANAGER)) {
                this.aix_service_script = "servicemgr";
            } else {
                this.aix_service_script = application_name.toLowerCase();
            } 
        }
    }
    
    @Override
    public void stop() {
        // The stop command runs first, then this waits for the script to delete its .pid file.
        super.stop();

        // in the case of AIX, need to wait for the .pid file
        final File pid_file = new File(AIX_SERVICES_DIR + File.separator + aix_service_script + ".pid");
        // The path has a doubled separator, because the directory constant already ends in "/";
        // POSIX path resolution treats the two as one.
        int counter = 0;
        while (pid_file.exists() && counter < PID_FILE_DELETION_COUNT) {
            try { Thread.sleep(1000); } catch (InterruptedException e) {}
            counter++;
        }
        
         // determine if we're here because of a timeout;
         // if we are, print a message to std_error
         if (counter >= PID_FILE_DELETION_COUNT) {
             // A timeout is only printed and does not change result_code.
             debugPrint("[ERROR] Timed out waiting for service .pid file to be deleted.", AStarterStrategy.DebugStream.STD_ERROR);
         }
    }

    @Override
    protected String[] constructStartCommand() {
        // The command runs directly, with no shell, so the script must be executable and take
        // START and STOP.
        return new String[] { AIX_SERVICES_DIR + aix_service_script, "START" };            
    }

    @Override
    protected String[] constructStopCommand() {
        // This runs the same script as start, with the STOP argument.
        return new String[] { AIX_SERVICES_DIR + aix_service_script, "STOP" };
    }
        
    /**
     * The query matches the POSIX app strategy, with the -5 to 15 second window and only 608
     * events newer than the latest 609.
     */
    protected String getStartupSqlQuery() throws SQLException {
        return "SELECT 1 FROM support_event_log " +
               "WHERE event_id=608 AND entity='"+escapeSqlLiteral(this.application_name)+"' AND " +
               "(PDF_DATEDIFF('second', date_time, CURRENT_TIMESTAMP) > -5 AND " +
               "PDF_DATEDIFF('second', date_time, CURRENT_TIMESTAMP) < 15) AND " +
               "(event_nr > COALESCE((SELECT event_nr FROM support_event_log WHERE " +
               "entity='"+escapeSqlLiteral(this.application_name)+"' AND event_id=609 ORDER BY " +
               "event_nr DESC FETCH FIRST 1 ROWS ONLY),1))" + getUncommittedReadClause();
    }
}
