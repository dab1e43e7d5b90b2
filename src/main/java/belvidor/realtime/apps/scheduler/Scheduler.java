package belvidor.realtime.apps.scheduler;

import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.eventrecorder.scribes.ISupportFrameworkScribeListener;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.util.Queue;

/**
 * Scheduler Engine interface implementation.
 */
public class Scheduler extends AppProcessor {
	
	/**
	 * Reference to the implementation logic.
	 */
	private static SchedulerProcessorLogic logic;
	
	
    // ----------------------------------------------------------------------
	// METHODS FROM AppProcessor
	// ----------------------------------------------------------------------

    @Override
    protected void initialize() throws Exception {
        //if we need to instantiate our own logic class, instantiate it here
    	logic = new SchedulerProcessorLogic(this);
    	// Builds the logic object before initializing it, so every later callback sees a non-null
    	// logic once initialize has returned.
    	logic.initialize();
    }
    
    
    @Override
    protected void activateConfiguration() throws Exception {
        // Configuration can be activated before initialize has run; the null check skips
        // activation in that case.
        if (logic!=null) {
            logic.activateConfiguration();
        }
    }


    @Override
	public void close() {
		// Shuts the logic down before the base class closes, so it stops while the framework it
		// depends on is still up.
		if (logic != null) {
			logic.shutdown();
		}
    	super.close();
	}


	@Override
    protected ISupportFrameworkScribeListener getSupportFrameworkScribeListener() {
        // Creates a fresh listener on each call; no instance is kept here.
        return new PerfMonManager.SupportFrameworkScribeListener();
    }
	

    // ----------------------------------------------------------------------
	// METHOD THAT CAN BE OVERRIDDEN BY SUBCLASS
	// ----------------------------------------------------------------------

	/**
	 * Queue used by this application.
	 * @return Queue for this application.
	 */
    protected Queue getApplicationQueue() {
        return getQueue();
    }


	@Override
	protected int getThreadCount() {
		return super.getThreadCount();
	}


	/**
	 * Gets the current state of the app.
	 * 
	 * @return always the fixed application state 4.
	 * @throws Exception
	 */
	@Override
    protected int getAppState() throws Exception {
	    // Always reports state 4, whatever the engine or logic is doing.
	    return 4;
    }


	@Override
	protected void processCommand(String cmd, String[] parm, IEndpoint ep) {
		// Assumes initialize has run; with no logic object this throws a NullPointerException.
		logic.processCommand(cmd, parm, ep);
	}
	

	@Override
	protected boolean processEvent(Object event) {
		// The base class gets the first chance at every event; the logic sees only the events the
		// base class leaves unhandled.
		if (super.processEvent(event))
			return true;

		return logic.processEvent(event);
	}
    
    
    @Override
    protected boolean supportsResync() {
    	// Resync is never supported by this application.
    	return false;
    }
}
