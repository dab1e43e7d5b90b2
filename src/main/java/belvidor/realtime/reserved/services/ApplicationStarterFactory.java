package belvidor.realtime.reserved.services;

import belvidor.realtime.sdk.env.Shell;

/**
 * The component which follows the factory discipline. The strategies it hands out sub-class the {@link AStarterStrategy}
 * class, which provides standard 'operations' (start, stop and restart) for services and applications.
 * <p>
 * Between here and the {@link ServiceManager} class, all you'd ever need to do to start services is ask for
 * one of these strategies and call one of the operations.
 * </p> 
 *
 */
public class ApplicationStarterFactory 
{
    /* -- service starter thang's - a strategy to start services -- */
    
    /**
     * Method which constructs a concrete {@link AServiceStarterStrategy} instance for this VM's local operating system.
     * The posix service script name is derived from the service name.
     * 
     * @param <code>String</code> service_name
     *          - the name of the service to start.
     * @param <code>boolean</code> debug
     *          - a flag indicating whether or not to print debug information to std_output or std_error.
     *
     * @return <code>AServiceStarterStrategy</code>
     *      - a constructed instance of the <code>AServiceStarterStrategy</code> class.                    
     *
     */
    public static AStarterStrategy getServiceStarterStrategy(String service_name, boolean debug) {    	
    	// With no script, the Posix strategy builds the script name from the service name.
    	return getServiceStarterStrategy(service_name, null/*aix_service_script*/, debug);
    }
    
    /**
     * Method which constructs a concrete {@link AServiceStarterStrategy} instance for this VM's local operating system.
     * 
     * @param <code>String</code> service_name
     *          - the name of the service to start.
     * @param <code>String</code> aix_service_script
     *          - the name of the Posix (AIX) script to use, in order to start the service.    
     * @param <code>boolean</code> debug
     *          - a flag indicating whether or not to print debug information to std_output or std_error.
     *
     * @return <code>AServiceStarterStrategy</code>
     *      - a constructed instance of the <code>AServiceStarterStrategy</code> class.                    
     *
     */
    public static AStarterStrategy getServiceStarterStrategy(String service_name, String aix_service_script, boolean debug) {        
    	// This uses the same default 5-second poll interval as the strategy constructors.
    	return getServiceStarterStrategy(service_name, aix_service_script, debug, AStarterStrategy.START_DEFAULT_WAIT);
    }
    
    /**
     * Method which constructs a concrete {@link AServiceStarterStrategy} instance for this VM's local operating system.
     * 
     * @param <code>String</code> service_name
     *          - the name of the service to start.
     * @param <code>String</code> aix_service_script
     *          - the name of the Posix (AIX) script to use, in order to start the service.    
     * @param <code>boolean</code> debug
     *          - a flag indicating whether or not to print debug information to std_output or std_error.
     *
     * @param <code>long</code> start_wait_interval
     *          - an appropriate time to wait before polling the database for a support event indicating that the service is up.
     * @return <code>AServiceStarterStrategy</code>
     *      - a constructed instance of the <code>AServiceStarterStrategy</code> class.                    
     *
     */
    public static AStarterStrategy getServiceStarterStrategy(String service_name, String aix_service_script, boolean debug, long start_wait_interval) {
    	// This is chosen by the VM's platform at runtime; the script argument is ignored on
    	// Windows.
    	if (Shell.isWindows()) { 
            return new WindowsServiceStarterStrategy(
            		service_name,
            		debug,
            		start_wait_interval); 
        }
	    else {
	        // On any other platform the POSIX strategy is used, even if the directory under
	        // /opt/Belvidor/services is missing.
	        return new PosixServiceStarterStrategy(
	        		service_name,
	        		aix_service_script,
	        		debug,
	        		start_wait_interval);
	    }
    }
    
    /* --------- app starter thang's - a strategy to start applications --------- */
    
    /**
     * Method which constructs a concrete {@link AApplicationStarterStrategy} instance for this VM's local operating system.
     * <b>app_params[0]</b> is used as the name of the application which was started, in the support event.     
     * 
     * @param <code>String[]</code> app_params
     *          - an array of optional parameters passed in as arguments to the App's main method.
     * @param <code>boolean</code> debug
     *          - a flag indicating whether or not to print debug information to std_output or std_error.
     *
     * @return <code>AApplicationStarterStrategy</code>
     *      - a constructed instance of the <code>AApplicationStarterStrategy</code> class.                    
     *
     */
    public static AStarterStrategy getAppStarterStrategy(String[] app_params, boolean debug) {
    	// This uses the default 5-second poll interval.
    	return getAppStarterStrategy(app_params, debug, AStarterStrategy.START_DEFAULT_WAIT);
    }
    
    /**
     * Method which constructs a concrete {@link AApplicationStarterStrategy} instance for this VM's local operating system.
     * <b>app_params[0]</b> is used as the name of the application which was started, in the support event.     
     * 
     * @param <code>String[]</code> app_params
     *          - an array of optional parameters passed in as arguments to the App's main method.
     * @param <code>boolean</code> debug
     *          - a flag indicating whether or not to print debug information to std_output or std_error.
     * @param <code>long</code> start_wait_interval
     *          - an appropriate time to wait before polling the database for a support event indicating that the service is up.
     *
     * @return <code>AApplicationStarterStrategy</code>
     *      - a constructed instance of the <code>AApplicationStarterStrategy</code> class.                    
     *
     */
    public static AStarterStrategy getAppStarterStrategy(String[] app_params, boolean debug, long start_wait_interval) {
    	// Both app strategies run App.main in this VM; the platform choice only changes the SQL
    	// dialect of the startup query.
    	if (Shell.isWindows()) {
    		return new WindowsAppStarterStrategy(    				
    				app_params,
    				debug,
    				start_wait_interval); 
        }
	    else {
	        // app_params[0] becomes the entity name matched in support_event_log.
	        return new PosixAppStarterStrategy(
	        		app_params,
	        		debug,
	        		start_wait_interval);
	    }
    }
}
