package belvidor.realtime.reserved.services;

/**
 * This class starts Realtime services on windows platforms. This involves shelling out calls
 * to the Windows <b>NET START</b> and <b>NET STOP</b> commands for starting and stopping operating
 * system services, and as such, can only be done on a Windows platform.
 * <p>
 * This is a concrete implementation of the {@link AServiceStarterStrategy} class.
 * </p>
 */
class WindowsServiceStarterStrategy extends AServiceStarterStrategy
{
    /**
     * Constructor.     
     *
     * @param <code>String</code> service_name
     *          - the name of the Windows service to start. 
     *
     */
    public WindowsServiceStarterStrategy(String service_name) {                
        // This uses the default poll interval.
        this(service_name, false);
    }
    
    /**
     * Constructor.     
     *
     * @param <code>String</code> service_name
     *          - the name of the Windows service to start. 
     * @param <code>boolean</code> debug
     *          - a flag indicating whether or not to print debug information to std_output or std_error.
     *
     */
    public WindowsServiceStarterStrategy(String service_name, boolean debug)  {                
        // The service name is passed to NET START and NET STOP unchanged.
        super(service_name, debug);        
    }
    
    /**
     * Constructor.     
     * ...called by the ApplicationStarterFactory.
     *
     * @param <code>String</code> service_name
     *          - the name of the service to start.
     * @param <code>boolean</code> debug
     *          - a flag indicating whether or not to print debug information to std_output or std_error.
     * @param <code>long</code> service_start_wait_interval
     *          - an appropriate time to wait before polling the database for a support event indicating that the service is up.
     */
    public WindowsServiceStarterStrategy(String service_name, boolean debug, long service_start_wait_interval) {                
        super(service_name, debug, service_start_wait_interval);        
    }
    
    @Override    
    public void stop() {
        // NET STOP returns when the service stops; the 2-second sleep after it gives the process
        // time to end before a restart.
        super.stop();

        // in the case of Windows, sleep for a couple
        // ...of seconds to ensure complete termination 
        // ...of operating system service
        try { Thread.sleep(2000L); } catch (InterruptedException e) {}
    }
    
    @Override
    protected String[] constructStartCommand() {
        // Each name is passed as one argument, so names with spaces need no quoting.
        return new String[] { "NET", "START", application_name };            
    }

    @Override
    protected String[] constructStopCommand() {
        return new String[] { "NET", "STOP", application_name };              
    }
    
    /**
     * This is the same SQL Server query as the Windows app strategy, with the -5 to 10 second
     * window.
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
