package belvidor.realtime.reserved.services;

/**
 * This class starts Belvidor Realtime Core applications on Windows platforms. Hence, it doesnt really
 * require the operating system service provider to start it; instead, it starts it within the same VM. The application's
 * main method is simply invoked with a supplied set of command arguments.
 * <p>
 * This is a concrete implementation of the {@link AApplicationStarterStrategy} class.
 * </p>
 */
public class WindowsAppStarterStrategy extends AApplicationStarterStrategy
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
    public WindowsAppStarterStrategy(String[] app_params, boolean debug)  {                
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
    public WindowsAppStarterStrategy(String[] app_params, boolean debug, long app_start_wait_interval) {                
        // This fails with an exception if app_params is empty.
        super(app_params, debug, app_start_wait_interval);        
    }
    
    /**
     * This is the SQL Server dialect: NOLOCK reads without taking locks, and the window is -5 to
     * 10 seconds, narrower than the POSIX 15. Only a 608 newer than the latest 609 for the entity
     * counts.
     */
    protected String getStartupSqlQuery() {
        return "SELECT 1 FROM support_event_log WITH (NOLOCK) " +
               "WHERE event_id=608 AND entity='"+escapeSqlLiteral(this.application_name)+"' AND " +
               "(dbo.PDF_DATEDIFF('second', date_time, GETDATE()) > -5 AND " +
               "dbo.PDF_DATEDIFF('second', date_time, GETDATE()) < 10) AND " +
               "(event_nr > ISNULL((SELECT TOP 1 event_nr FROM support_event_log " +
               "WHERE entity='"+escapeSqlLiteral(this.application_name)+"' AND event_id=609 " +
               "ORDER BY event_nr DESC),1))";
    }
}
