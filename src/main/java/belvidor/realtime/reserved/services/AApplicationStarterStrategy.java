package belvidor.realtime.reserved.services;

import java.sql.SQLException;

import belvidor.realtime.sdk.env.App;

/**
 * This class serves as a blueprint for starting Belvidor Realtime Core applications, programmatically within
 * the same VM.
 * <p>
 * This is helpful in cases where unit testing / test automation is required.
 * </p>
 * <p>
 * For a detailed description on how it works, view the description for <b>AStarterStrategy</b> class;
 * this class is basically a wrapper around <code>App.main(String[])</code>.
 * </p> 
 *
 */
public abstract class AApplicationStarterStrategy extends AStarterStrategy
{    
    // local reference to this instance's "services" parameters
    protected String[] app_params = null;
        
    /**
     * Constructor.
     *
     * @param app_params
     *          - an array of optional parameters passed in as arguments to the App's main method.
     * @param debug
     *          - a boolean flag indicating if debug statements should be printed to std_output/std_error.
     *
     */
    public AApplicationStarterStrategy(String[] app_params, boolean debug)  {                
        this(app_params, debug, START_DEFAULT_WAIT);
    }
    
    /**
     * Constructor.
     *
     * @param app_params
     *          - an array of optional parameters passed in as arguments to the App's main method.
     * @param debug
     *          - a boolean flag indicating if debug statements should be printed to std_output/std_error.
     * @param app_start_wait_interval
     *          - an appropriate time to wait before polling the database for a support event indicating that the service is up.
     *
     */
    public AApplicationStarterStrategy(String[] app_params, boolean debug, long app_start_wait_interval) {
        // app_params[0] names the application for the support-event query and the VERSION_?
        // lookup, so an empty array throws here before anything is stored.
        super(app_params[0], debug, app_start_wait_interval);        
        // The array is copied, so later changes to the caller's array do not change what start
        // passes to App.main.
        this.app_params = new String[app_params.length];
        System.arraycopy(app_params, 0, this.app_params, 0, app_params.length);
    }
        
    /**
     * App.main runs in this VM, and waitForServiceToStart then polls for event 608 and sends
     * VERSION_?, which may set result_code to FAILED_TO_INITIALIZE.
     */
    public void start() throws SQLException {                                   
        // spawn a default 'App' process in same VM
        App.main(app_params);
        
        // now wait until it starts
        waitForServiceToStart();
    }

    /**
     * This stops the in-VM App, then blocks for a fixed 2 seconds; restart relies on that pause
     * before start runs again.
     */
    public void stop() {                        
         App.stopRequest(null);
         
         // sleep for 2 seconds; it is imperative that this
         // method gives the service time to shutdown
         try { Thread.sleep(2000L); } catch (InterruptedException e) {}
    }
}
