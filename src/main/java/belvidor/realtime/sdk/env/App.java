package belvidor.realtime.sdk.env;

import belvidor.realtime.sdk.util.Queue;

/**
 * App provides information about the service as a whole, such as its name, its arguments and its message queue.
 * <p>
 * The App class also provides interfaces to check for service pause/resume requests and stop requests,
 * and to get the wait hints of a service.
 * <p>
 * A stop request indicates that the application process should stop. 
 * An application should perform any necessary clean-up of internal resources, 
 * such as stopping timers etc. 
 */
public final class App           
{
    /**
     * Set by registerServiceApp. While it is null, the getters below return null or 0 instead of
     * failing.
     */
    private static ServiceApp app;
    private static String app_name;
    
    /** Application states. */
    public static final class State
    {        
        /** down */
        public static final byte    DOWN        = 1;

        /** critical */
        public static final byte    CRITICAL    = 2;

        /** suspected of not running */
        public static final byte    SUSPECT     = 3;

        /** running OK */
        public static final byte    OK          = 4;

        private State()
        {
        }
    }

    /**
     * Get the message queue object of the registered application.
     * <p>
     * The end user does not instantiate/own/destroy this service queue.
     * @return a message queue object, or null if no application is registered.
     */
    public static Queue getQueue()
    {
        return (app == null) ? null : app.getQueue();
    }
    
    /**
     * Get the name of this application.  If an application is registered, its name is returned.
     * Otherwise the name set using the <code>App.setName()</code> interface is returned.
     * <p>
     * The service name serves as scope of stop and pause/resume requests.
     * @return the name of the application, or null if the service name hasn't been registered.
     */
    public static String getName()
    {
        // A registered application's name always takes priority over one set through setName().
        if (app != null)
            return app.getName();
        else if (app_name != null)
            return app_name;      
        else
            return null;         // up to the application to deal with an empty name as best it can           
    }
    
    /**
     * Returns an argument of the current application.
     * @param index The argument index which can be a value between 0 and getArgCount() -1.
     * @return the argument value, or null if no application is registered.
     */
    public static String getArg(int index)
    {
        return (app == null) ? null : app.getArg(index);
    }
    
    /**
     * Returns the number of arguments of the current application.
     * @return the number of arguments, zero if no application is registered.
     */
    public static int getArgCount()
    {
        return (app == null) ? 0 : app.getArgCount();
    }
    
    /**
     * Return an array containing the arguments that are valid for this specific 
     * application.
     * @return an array of Strings, or null if no application is registered.
     */
    public static String[] getArgs()
    {
        return (app == null) ? null : app.getArgs();
    }
    
    /**
     *  Manually set the service name.  
     *  
     *  This interface is used to set the service name of the application.  It is 
     *  ignored if an application is already registered.  Once set, it cannot be reset.  This interface will be ignored if 
     *  called again during the life of the application.
     *  @param value - The name of the service.
     */
    public static void setName(String value)
    {
        // Only the first non-null assignment takes effect. A call with null leaves it unset, so a
        // later call can still set it.
        if ((app == null) && (app_name == null)) // the service name has to be provided before any interface is called          
            app_name = value;
    } 
    
    /**
     * Register an application with this class.
     * @param app Realtime application. 
     */
    static void registerServiceApp(ServiceApp app)
    {
        // Replaces any earlier registration without a check. The name from setName() is then no
        // longer used.
        App.app = app;
    }

    /**
     * On request to stop, a service/program should perform all necessary cleanups and 
     * teardowns as fast as possible and halt when done.
     * @param service_name unique name of the service
     * @return true if there is a stop request (if the service name matches), false otherwise
     */
    public static boolean stopRequest(String service_name)
    {
        return BelvidorApp.stopRequest(service_name);
    }
    
    /**
     * On request to pause, a service/program should clean up all resources and data as required.
     * The service should also try to pause as fast as possible.
     * <p>
     * The service name syntax is the same as the syntax for the stopRequest method.
     * @param service_name unique name of the service
     * @return true if there is a pause request (if the service name matches), false otherwise
     */
    public static boolean pauseRequest(String service_name)
    {
        return BelvidorApp.pauseRequest(service_name);
    } 

    /**
     * On request to resume, a service/program should start firing as fast as possible.
     * <p>
     * The service name syntax is the same as the syntax for the stopRequest method.
     * @param service_name unique name of the service
     * @return true if there is a resume request (if the service name matches), false otherwise
     */
    public static boolean resumeRequest(String service_name)
    {
        return BelvidorApp.resumeRequest(service_name);
    } 

    /**
     * Return the wait hint to startup the service.
     * @param service_name unique name of the service
     * @return time (in milliseconds) to pass to the Service start wait hint.
     */
    public static int getStartWaitHint(String service_name)
    {
        return BelvidorApp.getStartWaitHint(service_name);
    }     
    
    /**
     * Return the wait hint to stop the service.
     * @param service_name unique name of the service
     * @return time (in milliseconds) to pass to the Service stop wait hint.
     */
    public static int getStopWaitHint(String service_name)
    {
        return BelvidorApp.getStopWaitHint(service_name);
    }     
    
    /**
     * Return the wait hint to pause the service.
     * @param service_name unique name of the service
     * @return time (in milliseconds) to pass to the Service pause wait hint.
     */
    public static int getPauseWaitHint(String service_name)
    {
        return BelvidorApp.getPauseWaitHint(service_name);
    }     
    
    /**
     * Return the wait hint to resume the service.
     * @param service_name unique name of the service
     * @return time (in milliseconds) to pass to the Service resume wait hint.
     */
    public static int getResumeWaitHint(String service_name)
    {
        return BelvidorApp.getResumeWaitHint(service_name);
    }     
    
    /**
     * Make the thread sleep for the given time, rounded to the nearest multiple of 10 millis.
     */
    public static void delay(long millis) throws InterruptedException
    {    
    	// Integer arithmetic rounds to the nearest multiple of 10, with halves rounding up. For
    	// example 14 gives 10, 15 gives 20, and 4 gives 0.
    	millis = (millis+5)/10;
        millis *= 10;
        // A negative millis that stays negative after rounding, such as -6 becoming -10, makes
        // Thread.sleep throw IllegalArgumentException.
        Thread.sleep(millis);
    }
    
    /**
     * The organising function call of this realtime environment.
     * @param args Java command line arguments/parameters.
     */
    public static void main(String[] args)
    {        
        BelvidorApp.main(args);
    }
    
    
}
