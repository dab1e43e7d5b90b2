package belvidor.realtime.reserved.services;

import java.sql.SQLException;

/**
 * This class starts Belvidor Realtime Core applications on POSIX platforms (Linux/Unix). Hence, 
 * it doesnt rely on a operating system service provider to start the application;
 * instead, it starts it within the same VM. The application's main method is invoked with
 * a supplied set of command arguments.
 * <p>
 * This is a concrete implementation of the {@link AApplicationStarterStrategy} class.
 * </p>
 */
public class PosixAppStarterStrategy extends AApplicationStarterStrategy
{
    /**
     * Constructor.     
     *
     * @param <code>String[]</code> app_params
     *          - an array of optional parameters passed in as arguments to the App's main method.
     * @param <code>boolean</code> debug
     *          - a flag indicating whether or not to print debug information to std_output or std_error.
     *
     */
    public PosixAppStarterStrategy(String[] app_params, boolean debug)  {                
        // This uses the default 5-second poll interval.
        this(app_params, debug, START_DEFAULT_WAIT);
    }
    
    /**
     * Constructor.     
     * ...called by the ApplicationStarterFactory.
     *
     * @param <code>String[]</code> app_params
     *          - an array of optional parameters passed in as arguments to the App's main method.
     * @param <code>boolean</code> debug
     *          - a flag indicating whether or not to print debug information to std_output or std_error.
     * @param <code>long</code> app_start_wait_interval
     *          - an appropriate time to wait before polling the database for a support event indicating that the service is up.
     *
     */
    public PosixAppStarterStrategy(String[] app_params, boolean debug, long app_start_wait_interval)  {                
        // This fails with an exception if app_params is empty.
        super(app_params, debug, app_start_wait_interval);        
    }
    
    /**
     * This is the Db2-style dialect: WITH UR reads uncommitted rows, FETCH FIRST limits the
     * subquery, and the time window is -5 to 15 seconds. A 608 event only counts if it is newer
     * than the latest 609 for the entity, or newer than 1 if there is none.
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
