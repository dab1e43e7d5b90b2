package belvidor.realtime.apps.scheduler;

import belvidor.realtime.sdk.env.Command;
import belvidor.realtime.sdk.env.BelvidorApp;
import belvidor.realtime.sdk.env.ServiceApp;
import belvidor.realtime.sdk.env.XMLCommand;
import belvidor.realtime.sdk.util.Queue;

public final class SchedulerApp extends BelvidorApp {

	
	@Override
	protected Command createCommand(String command_host, int port, Queue queue, int protocol, boolean secure, boolean audit) {
		// Commands arrive as XML, so every command channel is built as an XMLCommand with the
		// given transport settings.
		return new XMLCommand(command_host, port, queue, protocol, secure, audit);
	}
	
	
	
	public static void main(String args[]) {
        try {
        			// if we have to create our own apps class, create it here
        	SchedulerApp app = new SchedulerApp();
        			// call initialize
            app.initialize(args);
            			// enter the main loop
            app.handleStart();
            
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from startup is taken to mean bad arguments, so only the
            // usage line is printed.
            System.out.println("SchedulerApp <app name> <nr of processors> <Processor sub-class name>");
        } catch (Exception e) {
        	// try to report the error
        	SchedulerApp app = (SchedulerApp) ServiceApp.getInstance();
            app.reportError(null, e);
        }
    }
}
