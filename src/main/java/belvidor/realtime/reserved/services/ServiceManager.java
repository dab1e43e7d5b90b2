package belvidor.realtime.reserved.services;

/**
 * This class allows for simple, programmatic starting, stopping and restarting of services. 
 * That's it.
 * <strong>Usage:</strong>
 * <blockquote>
 *  postjava belvidor.realtime.reserved.services.ServiceManager &lt;application_name&gt;&nbsp;&lt;operation&gt;&nbsp;[aix_script_name]&nbsp;[-debug]<br/>
 *  &nbsp;&nbsp;&lt;application_name&gt;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;- The name of the application to either<br/>
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;start/stop/restart. This parameter is mandatory.<br/>
 *  &nbsp;&nbsp;&lt;operation&gt;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;- The operation to perform: either start/stop/restart.<br/>
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;This parameter is mandatory.<br/>
 *  &nbsp;&nbsp;[aix_script_name]&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;- If the platform is AIX, then the name of the aix service script<br/>                              
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;to execute can be provided. This parameter<br/>
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;is optional and should only be passed in if<br/>.
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;the name of the service script is not simply the<br/>                              
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;lower case version of the application name.<br/>
 *  &nbsp;&nbsp;[-debug]&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;- Enable this switch if you want debug information printed<br/>
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;to the standard output and error streams.<br/>                              
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;This parameter is optional.
 * </blockquote>
 */
public class ServiceManager
{        
    /**
     * This prints to stdout before the process exits with status 1.
     */
    private static void printUsage() {        
        System.out.println(
        		"Usage: postjava belvidor.realtime.reserved.services.ServiceManager <application_name> <operation> [aix_script_name] [-debug]\n" +
				"  <application_name>\t - \tThe name of the application to either start/stop/restart. This parameter is mandatory.\n" +
				"  <operation>\t\t - \tThe operation to perform: either start/stop/restart. This parameter is mandatory.\n" +
				"  [aix_script_name]\t - \tIf the platform is AIX, then the name of the aix service script to execute can be provided. This parameter is optional and should only be passed in if the name of the service script is not simply the lower case version of the application name.\n" +
				"  [-debug]\t\t - \tEnable this switch if you want debug information printed to the standard output and error streams. This parameter is optional."
		);
    }
    
    /**
     * Main command entry point. Use to start, stop and restart services in a programmatic manner.
     *
     * @param <code>String[]</code> args
     *          - an array of arguments passed to the main command.
     */
    public static void main(String[] args) {        
    	// ensure there are sufficient arguments
    	if (args.length < 2 || 
    	   (!args[1].equalsIgnoreCase("start") && 
    		!args[1].equalsIgnoreCase("stop") && 
    		!args[1].equalsIgnoreCase("restart"))) {
    		// An unknown operation or fewer than two arguments ends the process with exit code 1.
    		printUsage();    		
    		System.exit(1);
    	}
    	
    	// store application name and operation
    	String application_name = args[0];
    	String operation = args[1];
    	
    	// declare and initialize some flags
    	String aix_service_script = null;    	
    	boolean debug = false;
    	
    	// parse the third argument if there is one
    	// if it's the -debug flag, enable debugging;
    	// otherwise it's the aix service script name
    	if (args.length >= 3) {
    		// "-debug" is only accepted as the third or fourth argument, so a script name can't be
    		// spelled "-debug".
    		if (args[2] != null && args[2].equalsIgnoreCase("-debug")) { 
    			debug = true;
    		} else if (args[2] != null) {
    			// A fourth argument is only read when the third is a script name; more than four
    			// arguments are ignored.
    			aix_service_script = args[2];    			
    			
    			// when 4 arguments have been specified, 
    	    	// ...the last needs to be checked for the -debug flag
    			if (args.length == 4) {
    				if (args[3] != null && args[3].equalsIgnoreCase("-debug")) { 
    	    			debug = true;
    	    		}
    			}
    		}
    	}
    	    	            		        	
    	// use the ApplicationStarterFactory to get a strategy for starting the service 
        AStarterStrategy service_mrg_strategy = ApplicationStarterFactory.getServiceStarterStrategy(
        		application_name,
        		aix_service_script,
        		debug);
        		        
        // try now
        try {            
        	// start, stop or restart the service
        	if (operation.equalsIgnoreCase("start")) {
        		// Start can finish with result 1 (FAILED_TO_INITIALIZE), and that is reported
        		// through the exit status below.
        		service_mrg_strategy.start();
        	} else if (operation.equalsIgnoreCase("stop")) {
        		service_mrg_strategy.stop();        		
        	} else if (operation.equalsIgnoreCase("restart")) {
        		service_mrg_strategy.restart();        		
        	}        	
        	
        	// check for non-zero return code - exit with it
        	if (service_mrg_strategy.getResultCode() != AStarterStrategy.EResultCode.SUCCESS.ordinal()) {
        		// The exit code is the EResultCode ordinal, which is 1 for FAILED_TO_INITIALIZE.
        		System.out.println("The \"" + operation + "\" operation on service \"" + application_name + "\" did not complete successfully.");
        		System.exit(service_mrg_strategy.getResultCode());
        	}
        } catch (Exception e) {
        	// Any SQL or runtime failure, including XSoftwareFailure from running the process,
        	// exits with status 1.
        	System.out.println("Unable to perform the \"" + operation + "\" operation on service \"" + application_name + "\".");
        	e.printStackTrace();
        	System.exit(1);
        }        
    }        
}
