package belvidor.realtime.sdk.env;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.database.DatabaseLockingInfo;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.ApplicationStatusUpdateDelayed;
import belvidor.realtime.sdk.eventrecorder.events.ApplicationStatusUpdateDelayedDebugInformation;
import belvidor.realtime.sdk.eventrecorder.events.ApplicationStatusUpdateThresholdTripped;
import belvidor.realtime.sdk.eventrecorder.events.PostServiceStarted;
import belvidor.realtime.sdk.eventrecorder.events.PostServiceStopped;
import belvidor.realtime.sdk.util.CommandLineArgs;
import belvidor.realtime.sdk.util.DebugOutputFile;
import belvidor.realtime.sdk.util.IRawDataContainer;
import belvidor.realtime.sdk.util.PortableEventLog;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.SysInfo;
import belvidor.realtime.sdk.util.Threads;
import belvidor.realtime.sdk.util.XInvalidCommandlineArg;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Provides the infrastructure to create a service application that uses the
 * Application and Service Framework of the Belvidor Enterprise Framework.
 */

public class ServiceApp implements Runnable 
{
	private static final String STATUS_UPDATE_THRESHOLD_PROPERTY = "belvidor.env.status_update_threshold";
	private static final int	STATUS_UPDATE_THRESHOLD_DEFAULT	 = 5000;
	private static final String EVENT_PROCESSING_THRESHOLD_PROPERTY         = "belvidor.env.event_processing_threshold";
	private static final int	EVENT_PROCESSING_THRESHOLD_DEFAULT	        = 1000;
	private static final String CONSECUTIVE_610_LOCKING_INDICATOR_PROPERTY	= "belvidor.env.consecutive_610_locking_indicator";
	private static final int	CONSECUTIVE_610_LOCKING_INDICATOR_DEFAULT	= 5;
	private static final int	STATUS_UPDATE_ENQUEUE_DELAY = 1000 * 30;

	private static final String DEBUG_PROPERTY              = "belvidor.env.serviceapp_debug_file";
	
	private static long         class_init_time;
	private static String       startup_debug_file;
		
	private static Hashtable    report_properties;
	private Queue               queue;
	private String              app_name;
	private AContext            app_context;
	private boolean             service_running = true;
	private boolean             service_paused = false;
		
	// The ServiceApp keeps a list of any initialised processors 
	// so that their status can be recorded.  The status of the Processors 
	// under an application can also be recorded in an event if the
	// application is delayed in processing the status update event.
	private Processor[]			processors;

	private StatusUpdateEvent 	status_update_event;
	private InitEvent         	init_event;
	private	int 				num_processors;
	private Class 				processor_class;
	private static ServiceApp 	app;
	private Object          	paused_mutex = new Object();
	
	private String[] 			shortened_args;
	private CommandLineArgs 	commandline_args;
	
	static 
	{
		try 
		{
			class_init_time = System.currentTimeMillis();
			startup_debug_file = SystemProperties.getAsString( DEBUG_PROPERTY, null );
		} 
		catch( Throwable t )
		{
			// Make sure class initialization does not fail
		}
		
		report_properties = new Hashtable();
		
		// Only these properties are copied into the service-started event, read at report time
		// with System.getProperty; missing ones appear as "=null".
		report_properties.put(STATUS_UPDATE_THRESHOLD_PROPERTY, Boolean.TRUE);
		report_properties.put(EVENT_PROCESSING_THRESHOLD_PROPERTY, Boolean.TRUE);
		report_properties.put(CONSECUTIVE_610_LOCKING_INDICATOR_PROPERTY, Boolean.TRUE);
		report_properties.put("belvidor.ipc.endpoint_mutex_timeout", Boolean.TRUE);
		
		// The hook routes JVM exit through the normal shutdown path. It uses the static instance,
		// which is null if the JVM exits before any ServiceApp is constructed.
		Runtime.getRuntime().addShutdownHook( new Thread() 
		{
			public void run() { ServiceApp.shutdownRequest("JVM shutdown hook."); }
		});
		
	}
	
	/**
	 * Creates the service application and makes it the current instance.
	 */
	public ServiceApp() 
	{
		app = this;	
		status_update_event = new StatusUpdateEvent();
	}
    
	/**
	 * Initializes the service.
	 * 
	 * Parses the command line arguments and sets up the processor count and
	 * processor class.
	 * 
	 * @param args the arguments passed to the service (usually by the java command line).
	 */
	public void initialize( String[] args ) throws Exception 
	{
		debugWrite( "initialize()" );
		
		try 
		{

			//  first validate/read in the command line arguments....
		
			commandline_args = new CommandLineArgs( args );
			int number_of_args = commandline_args.getNumberOfUnnamedArgs();

			// Application name is the first optional command line argument
			if( number_of_args > 0 ) 
				app_name = commandline_args.getUnnamedArgAsString( 0 );
			
			// if less than three args which means that we don't have a processor count and a class name
			if( number_of_args < 3 )
				throw new XIllegalArgument( "Insufficient Arguments [" + number_of_args + "]" );

			// create (for now shortened) arg list (we have to do this *before* we can log the service_start_event
			// otherwise we don't know what the args are yet).  we shorten the list by removing the application name 
			// (main) from the list.  we don't want the application name in there.
			shortened_args = new String[ args.length - 1 ];
			System.arraycopy( args, 1, shortened_args, 0, shortened_args.length );

			int proc_count = commandline_args.getUnnamedArgAsInt(1, "Invalid value specified for number of Processors.");
			String proc_str = commandline_args.getUnnamedArgAsString(2);

			// ok.  we're cool.  the ordinal args are valid.......now initialize
			initialize(proc_count, proc_str);
		} 
		catch( Exception e ) 
		{
			debugWrite( e );
			
			// Passes a null message, so the printed line begins with "null: ".
			reportError( null, e );
			
			throw e;
		}
		
		debugWrite( "Leave initialize()" );
	}
    
    /**
     * The application/service queue for event and message messaging
     */
	public Queue getQueue() { return this.queue; }
    
    /**
     * The application/service name as provided on the command line
     */
    public String getName() { return this.app_name; }
    
    public void run() 
    {	
		long status_update_threshold = SystemProperties.getAsInt( STATUS_UPDATE_THRESHOLD_PROPERTY, STATUS_UPDATE_THRESHOLD_DEFAULT );
		// Out-of-range values fall back to the default rather than being clamped. For example, 500
		// becomes 5000, not 1000.
		if( status_update_threshold < 1000 || status_update_threshold > 30000 )	
			status_update_threshold = STATUS_UPDATE_THRESHOLD_DEFAULT;

        long event_processing_threshold = SystemProperties.getAsInt( EVENT_PROCESSING_THRESHOLD_PROPERTY, EVENT_PROCESSING_THRESHOLD_DEFAULT );
        if (event_processing_threshold < 100 || event_processing_threshold > 5000)
			event_processing_threshold = EVENT_PROCESSING_THRESHOLD_DEFAULT;
		
		int consecutive_610_locking_indicator = SystemProperties.getAsInt( CONSECUTIVE_610_LOCKING_INDICATOR_PROPERTY, CONSECUTIVE_610_LOCKING_INDICATOR_DEFAULT );
		// Zero is accepted and, through the equality test below, disables the locking dumps.
		if( consecutive_610_locking_indicator < 0 )	
			consecutive_610_locking_indicator = CONSECUTIVE_610_LOCKING_INDICATOR_DEFAULT;
		
		int num_consecutive_610_events = 0;

		// while service is running (obviously)
        while( this.service_running ) 
        {
			try {
	            // I wait if I am paused
				synchronized( this.paused_mutex ) {
					// An interrupt breaks out of the wait even while still paused; the loop then
					// runs one check and sleeps before waiting again.
					try { while( this.service_paused ) this.paused_mutex.wait(); } catch( InterruptedException e ) { /* */ }
				}					

	    		// If I have an update pending and its been sitting around for a while
	    		// record a delayed event and see if we need to do a locking info dump
	            synchronized( this.status_update_event ) 
	            {
	            	if( this.status_update_event.isUpdatePending() 
	            			&& this.status_update_event.getMSSinceUpdateEnqueued() >= status_update_threshold )
	            	{
	            		// A pending event counts as delayed only once it has been dequeued, or
	            		// while the InitEvent still blocks the queue. A freshly enqueued event
	            		// that no processor has reached yet is not reported.
	            		if( this.status_update_event.getDequeueCount() != 0 || this.init_event.isOnQueue() )
	            		{
	            			recordApplicationStatusUpdateDelayed();
	            			// Saturates at Integer.MAX_VALUE, so a long run of delays cannot wrap
	            			// the counter to a negative value.
	            			if( num_consecutive_610_events < Integer.MAX_VALUE ) 
	            				num_consecutive_610_events++;
	            			// Equality rather than >= means the thread and database locking dumps
	            			// are taken once per run of consecutive delays, on the Nth delay. A
	            			// configured value of 0 is never reached, which disables the dumps.
	            			if( num_consecutive_610_events == consecutive_610_locking_indicator )  {
	            				reportThreadLockingInfo();
	            				reportDatabaseLockingInfo();
	            			}
	        				// The processors may not have started
	    					if( this.init_event.isOnQueue() )  
	    					{
	    						reportError("Error: ServiceApp found a status update event pending but the InitEvent is still on the queue.  This may mean that the processors have not started.", null );
	    					}
	            		}
	            	} 
	            	else 
	            	{
						// When the average processing time is being tracked, and it's
						// time to record a status update event, then the average processing time 
						// window has closed.  Record the event if the average exceeds the threshold.
						if (status_update_event.isAverageProcessingTimeWindowClosed())
						{
							if (status_update_event.getAverageProcessingTime() >= event_processing_threshold)
							{
								recordApplicationStatusUpdateThresholdTripped(event_processing_threshold);
							}
							
							status_update_event.resetAverageProcessingTime();
						}

						// reset the consecutive update delays if there was no delay
						num_consecutive_610_events = 0;
	            	}
	            }
			}
			catch (Exception e) {
				reportError( null, e );
				EventRecorder.recordEvent(e);
			}
			finally {			
				// Sleeping in finally keeps the loop at one check per threshold even after an
				// exception. The sleep length is also the detection granularity: with 5000 ms, a
				// delay is seen between 5 and 10 s after enqueueing.
				try { Thread.sleep( status_update_threshold ); } catch( InterruptedException e ) { /* Ignored */ }
	       	}
		}
    }
    
	/**
	 * Records the status update delayed event, followed by the debug
	 * information of each processor.
	 */
    private void recordApplicationStatusUpdateDelayed() 
    {
    	long ms_since_update_queued = this.status_update_event.getMSSinceUpdateEnqueued();
    	
    	StringBuffer debug_info = new StringBuffer();
        debug_info.append("\n");
        debug_info.append("---------------------------------------------------------------------------------------------------------------\n");
        debug_info.append("Belvidor Debug Information\n");
        debug_info.append("---------------------------------------------------------------------------------------------------------------\n");
        debug_info.append("Application Queue Size: " + this.queue.size() + "\n");
        debug_info.append("Time Since Last Update Queued: " + ms_since_update_queued + " ms\n");
        debug_info.append("Status Update Event Currently in Progress: " + (status_update_event.isBeingProcessed() ? "Yes" : "No") + "\n");
        debug_info.append("---------------------------------------------------------------------------------------------------------------\n");
		// The first parameter is whole seconds, truncated: 7999 ms reports 7.
		recordEvent(new ApplicationStatusUpdateDelayed(new String[] { String.valueOf(ms_since_update_queued / 1000), debug_info.toString() } ) );
		
		recordProcessorDebugInformation(ApplicationStatusUpdateDelayedRecorder.getInstance());
	}
    
    /**
     * Records events containing processor information.
     */
    private void recordProcessorDebugInformation(AProcessorDebugInfoRecorder debug_info_recorder)
    {
    	if (processors != null)
    	{
			for (int i = 0; i < processors.length; i++)
			{
				debug_info_recorder.recordDebugInfo(processors[i]);
			}
    	}    
    }
	
	private void reportDatabaseLockingInfo()
	{
		DatabaseLockingInfo info = new DatabaseLockingInfo();
		info.recordLockingInfo();			
	}
	
	
	private void reportThreadLockingInfo() throws Exception
	{

		// determine the file name prefix
	    String filename = "App";
	    // Spaces become underscores so the application name forms a single file name token, e.g.
	    // "My App" gives My_App_610_thread_dump.txt.
	    if (App.getName() != null)
	    	filename = App.getName().replace(' ', '_');
		filename = filename + "_610_thread_dump.txt";
	    
		// write the thread lock info to the file
		String directory = Shell.joinPaths(Shell.getBelvidorDirectory(), "log");
		DebugOutputFile file = new DebugOutputFile(true, true, App.getName(), directory, filename, false);
		// If the dump file cannot be set up, the thread dump is skipped silently.
		if (file.checkError() != null)
			return;
		Threads.writeServiceThreadInfoToFile(file.getFile().getAbsolutePath());
	}
	
	
	/**
	 * Records the Application Status Update processing threshold tripped event.
	 */
	private void recordApplicationStatusUpdateThresholdTripped(long status_update_threshold)
	{
		recordEvent(new ApplicationStatusUpdateThresholdTripped(new String[] { String.valueOf(status_update_threshold) } ));
	}
	
    protected Class 	getProcessorClass()			{ return this.processor_class; }
    protected int		getStartWaitHint()			{ return SystemProperties.getServiceStartWaitHint(); }
    protected int		getStopWaitHint()			{ return SystemProperties.getServiceStopWaitHint(); }
    protected int		getPauseWaitHint()			{ return SystemProperties.getServicePauseWaitHint(); }
    protected int		getResumeWaitHint()			{ return SystemProperties.getServiceResumeWaitHint(); }
    
    protected void processStart() throws Exception 	{ /*To be overriden*/ }
    protected void processStop()        			{ /*To be overriden*/ }
    protected void processShutdown()    			{ /*To be overriden*/ }
    protected void processPause()       			{ /*To be overriden*/ }
    protected void processResume()      			{ /*To be overriden*/ }
    
    protected void recordEvent( AEventRecord event_record ) 
    { 
        if( event_record.getContext( ApplicationContext.class ) == null ) 
        	event_record.addContext( getAsContext() );

        EventRecorder.recordEvent( event_record );
    }  
    
    @Deprecated
    String getArg( int index ) 
    {
    	return this.shortened_args[ index ];
    }

    @Deprecated
    int getArgCount() 
    {
    	return this.shortened_args.length;
    }

    @Deprecated
    String[] getArgs() 
    {
    	return this.shortened_args;
    }
    
	/**
	 * Returns the parsed command line arguments. Can be used to name space
	 * the command line arguments. Use this in preference to getArgs().
	 */
	public CommandLineArgs getCommandLineArgs() 
	{
		return commandline_args;
	}
    
    /**
     * Main application start handler. Can't be overriden. processStart, which
     * can be, thats overriden..
     */
    final protected void handleStart() throws Exception 
    {
    	try 
    	{
            debugWrite("handleStart()");
		this.queue = this.initialiseProcessors();
		
		// construct events and enqueue them to processors
		debugWrite( "Enqueue initialization events" );
		this.init_event = new InitEvent();
		this.init_event.enqueue( this.queue );
		// The barrier is appended after the InitEvent and before the first status update. The
		// watcher uses InitEvent.isOnQueue() to tell stalled startup from slow processing.
		this.queue.append(new InitBarrierEvent(), true);
		this.status_update_event.enqueue( this.queue );
		
		// The enqueue thread needs this.queue, so it must start after initialiseProcessors() has
		// assigned it.
		startStatusUpdateEventEnqueueThread();
		
		debugWrite( "Call processStart()" );
		processStart();	
		debugWrite( "Returned from processStart()" );
		
		startProcessors();
		
		// A failure to log the started event must not fail the start.
		try { reportServiceStarted(); } catch( Exception e ) { debugWrite(e); /* logger service can cause Exception */ }
    	}finally{
    		// In finally, so delays are still monitored when processStart() or processor startup
    		// throws.
    		startStatusWatcherThread();
    	}
		
		debugWrite( "Leave handleStart()" );
	}
	
    /**
     * Stops the service: calls processStop, then closes the queue and the
     * processors.
     */
    final void handleStop() 
    {
        debugWrite("handleStop: enter processStop()");
		processStop();
        debugWrite("handleStop: exit processStop()");
		
		if( this.queue != null ) 
		{
			debugWrite( "handleStop: queue.close()" );
			this.queue.close();
		}

		// close the processors too..
		if( processors != null )
		{
			for (int i = 0; i < processors.length; i++)
			{
				if( processors[ i ] != null ) 
				{
					debugWrite( "handleStop: processor[" + i + "].stop()" );
					processors[ i ].close();
				}
			}
		}
	
		// Cleared only after the queue and processors are closed. Both daemon loops exit on their
		// next pass, which can take up to 30 s for the enqueue thread.
		this.service_running = false;

        // server shutdown
        debugWrite("handleStop: report we've stopped");
        // Recorded directly with a fresh ApplicationContext rather than through recordEvent(), so
        // getAsContext() is not involved.
        AEventRecord event_record = new PostServiceStopped( new AContext[] { new ApplicationContext(getName()) } );
        EventRecorder.recordEvent(event_record);
        debugWrite("handleStop: returns");
	}
	
    /**
     * Stops the service and then calls processShutdown.
     */
	final void handleShutdown() 
	{
		handleStop();
		processShutdown(); 
	}

	final void handlePause()  
	{
		processPause();
		// The flag is set after processPause(), so the subclass sees the pause before either
		// daemon thread blocks.
		synchronized( this.paused_mutex ) {
			this.service_paused = true;
		}
		if( this.queue != null ) 
			this.queue.pause();
	}

	final void handleResume() 
	{
		processResume();
		
		synchronized( this.paused_mutex ) {
			this.service_paused = false;
			// Both the watcher thread and the enqueue thread wait on paused_mutex, so every
			// waiter is woken.
			this.paused_mutex.notifyAll();
		}
		if( this.queue != null ) 
			this.queue.resume();
	}
	
	/**
	 * Lazily built once app_name is known. It returns null if the name was never given, so
	 * recordEvent() then adds a null context.
	 */
	synchronized AContext getAsContext() 
	{
		if (app_context == null && app_name != null)
			app_context = new ApplicationContext(app_name);
		
		return (app_context);
	}
	
	private Processor createProcessor() throws Exception 
	{
		return (Processor) getProcessorClass().newInstance();
	}
	
	protected void initialize(int num_processors, String processor_class_name ) throws Exception 
	{
		debugWrite( "App.registerServiceApp()" );
		App.registerServiceApp( this );
		
		// A processor count of zero or less lets the framework derive the count
		// from the number of CPUs multiplied by a fixed factor, capped by
		// SystemProperties.getAppWorkerThreadsLimit().
		if( num_processors <= 0 )
		{
			// For example, 8 CPUs give 32 workers, then capped at the worker thread limit.
			this.num_processors = SysInfo.getNumberOfProcessors() * 4;

			// restrict to the configured worker thread limit
			int max_threads = SystemProperties.getAppWorkerThreadsLimit();
			if( this.num_processors > max_threads ) { this.num_processors = max_threads; }
		}
		else 
		{
			this.num_processors = num_processors;
		}
		// Logs the argument as passed, not the derived count, so 0 or less appears here even when
		// the count was derived.
		debugWrite( "Processor count is " + num_processors );
        
		// check if we can instantiate the class and put it in the processor class variable.
		validateProcessorClass(processor_class_name);
	}
	
	@SuppressWarnings("unchecked")
	private void validateProcessorClass(String processor_class_name) throws Exception 
	{
		debugWrite( "validateProcessorClass()" );
		// check for a processor class
		if( processor_class_name == null) 
              throw new XServiceClassNotSpecified();
	
		try 
		{
			// Loaded through the context class loader so processor classes outside this class's
			// own loader can be found.
			this.processor_class = Thread.currentThread().getContextClassLoader().loadClass(processor_class_name);
			
			if (!Processor.class.isAssignableFrom(this.processor_class))
				throw new XServiceClassNotInstantiated(processor_class_name);
	
			if (Modifier.isAbstract(this.processor_class.getModifiers()))
				throw new XServiceClassNotInstantiated(processor_class_name);
	
			// a public default constructor is required
			this.processor_class.getConstructor();		
		} 
		catch (NoSuchMethodException e) 
		{
			throw new XServiceClassNotInstantiated(processor_class_name);
		} 
		catch (ClassNotFoundException e) 
		{
			throw new XServiceClassNotFound(processor_class_name);
		}
		
		debugWrite( "Leave validateProcessorClass()" );
	}
    
    
	/**
	 * All processors share the queue created by the first processor. Later processors'
	 * getNewProcessorQueue() is never called.
	 */
	private Queue initialiseProcessors() throws Exception 
	{
		debugWrite( "initialiseProcessors()" );
		
		Queue app_queue = null;
		
		// Construct the specified number of processors, with the
		// same queue if the first constructor creates a queue.
		
		processors = new Processor[this.num_processors];
		
		for( int i = 0; i < processors.length; i++ ) 
		{
			processors[i] = createProcessor();
			// When no application name was given, the thread names start with "null".
			processors[i].setName( app_name + " worker thread - " + i );

			// use the processor specific queue 
			if (app_queue == null) 
			{
				app_queue = processors[i].getNewProcessorQueue();
			}
				
			// set up the processor with the shared queue
			processors[i].putQueue( app_queue );
		}
		
		debugWrite( "Leave initialiseProcessors()" );
		
		return app_queue;
	}
	
	private void startProcessors() throws Exception 
	{
		debugWrite( "startProcessors()" );
		
		for (int i = 0; i < processors.length; i++)
			processors[i].start();
		
		debugWrite( "Leave startProcessors()" );
	}
	
	private void startStatusWatcherThread() 
	{
		debugWrite( "startStatusWatcherThread()" );
		
		Thread status_event_thread = new Thread(this);
		status_event_thread.setName( "Status Update Event watcher thread" );
		status_event_thread.setDaemon( true );
		status_event_thread.start();	
		
		debugWrite( "Leave startStatusWatcherThread()" );
	}

	private void startStatusUpdateEventEnqueueThread() 
	{
		debugWrite("startStatusUpdateEventEnqueueThread()");
    	
		Thread nq_thread = new Thread(new StatusUpdateEventEnqueueThread());
		nq_thread.setName( "Status Update Event NQ Thread" );
		nq_thread.setDaemon( true );
	    nq_thread.start();	
	    
		debugWrite( "Leave startStatusUpdateEventEnqueueThread()" );
	}

	private class StatusUpdateEventEnqueueThread implements Runnable 
	{
		public void run() 
		{
			// The field is final in effect, so the local copy and the monitor below refer to the
			// same object.
			StatusUpdateEvent event = ServiceApp.this.status_update_event;
			
			while( ServiceApp.this.service_running ) 
			{
				// Pause if in a paused state
				synchronized ( ServiceApp.this.paused_mutex )
				{
		            try { while(service_paused) paused_mutex.wait(); } catch( InterruptedException e ) { /* Ignored */ }
		    	}
		
				// Only enqueue the status update if there isn't one already pending.
				// Note that the "earlier" removal of the status update event initiates the
				// monitoring of status update processing delays.
				
				synchronized( ServiceApp.this.status_update_event ) 
				{
					// Checked and enqueued under the event's monitor, the same one the watcher
					// holds, so the watcher never sees a half-enqueued update.
					if( !event.isUpdatePending() ) 
							event.enqueue( ServiceApp.this.getQueue() );
				}

				try { Thread.sleep( STATUS_UPDATE_ENQUEUE_DELAY ); } catch (InterruptedException e) { /* Ignored */ } 
			}
		}
	}
    
	/**
	 * Records the service started event with the command line arguments and
	 * the reported properties.
	 */
	private void reportServiceStarted() throws XInvalidCommandlineArg 
	{
		debugWrite("reportServiceStarted()");
		
		StringBuffer arg_strings = new StringBuffer();

		int number_of_unnamed_args = commandline_args.getNumberOfUnnamedArgs();
		int number_of_named_args = commandline_args.getNumberOfNamedArgs();
		
		if( number_of_unnamed_args > 0 ) 
		{
			Enumeration unnamed_args = commandline_args.getUnnamedArgs();
			if( unnamed_args.hasMoreElements() ) 
				arg_strings.append( (String) unnamed_args.nextElement() );

			while( unnamed_args.hasMoreElements() ) 
			{
				arg_strings.append( "; " ); arg_strings.append( (String) unnamed_args.nextElement() );
			}

			// Joins the unnamed and named groups with the same separator used inside each group.
			if( number_of_named_args > 0 ) 
				arg_strings.append( "; " );
		}
		
		if( number_of_named_args > 0 ) 
		{
			Enumeration named_args = commandline_args.getNamedArgs();
			if( named_args.hasMoreElements() ) 
			{
				String name = (String) named_args.nextElement();
				arg_strings.append( CommandLineArgs.SWITCH_CHAR_2 );
				arg_strings.append( name ).append( CommandLineArgs.NAME_AND_VALUE_SEPERATOR );
				arg_strings.append( commandline_args.getNamedArgAsString( name, "<NONE>" ) );
			}

			while( named_args.hasMoreElements() ) 
			{
				arg_strings.append( "; " );
				String name = (String) named_args.nextElement();
				arg_strings.append( CommandLineArgs.SWITCH_CHAR_2 );
				arg_strings.append( name ).append( CommandLineArgs.NAME_AND_VALUE_SEPERATOR );
				arg_strings.append( commandline_args.getNamedArgAsString( name, "<NONE>" ) );
			}
		}
		
		String arg_count_str = String.valueOf( number_of_unnamed_args + number_of_named_args );
		String properties    = constructPropertiesList();
		
		try 
		{
			PortableEventLog log = new PortableEventLog( getName() );
			log.reportEvent( new PostServiceStarted( new AContext[] { new ApplicationContext(getName()) }, new String[] { arg_count_str, arg_strings.toString(), properties } ) );
		} 
		catch( Exception e ) 
		{
			debugWrite(e);
		}
		
		debugWrite("Logged event 600 (POST_SERVICE_STARTED)");
		debugWriteAllProperties();
	}
	
	private String constructPropertiesList() 
	{
		StringBuffer sb = new StringBuffer();
		
		Enumeration e  = report_properties.keys();
		int         count = report_properties.size();
		
		while( e.hasMoreElements() ) 
		{
			String name = (String) e.nextElement();
			sb.append( name ); sb.append( "=" ); sb.append( System.getProperty( name ) );
			// Counts down from the table size so the separator is put between entries and never
			// after the last.
			if( --count > 0 ) sb.append( "; " );
		}
		return sb.toString();
	}
	
	private void debugWriteAllProperties() 
	{
		debugWrite("---------[ System Properties ]---------");
		
		Enumeration e = System.getProperties().keys();
		while( e.hasMoreElements() ) 
		{
			String name = (String) e.nextElement();
			debugWrite( name + " = [" + System.getProperty( name ) + "]" );
		}
		debugWrite("---------------------------------------");
	}
	
	/**
	 * Handles a request to stop the service. The service name is not used.
	 */
	public static boolean stopRequest( String service_name ) 
	{
		app.handleStop();
		return( true );
	}
	
	/**
	 * Stops the service and then calls the processShutdown method. The
	 * service name is not used.
	 */
	public static boolean shutdownRequest( String service_name ) 
	{ 
		app.handleShutdown();
		return( true );
	}
	
	public static boolean pauseRequest( String service_name ) 
	{
		app.handlePause();
		return( true ); 
	}

	/**
	 * Resumes processing. The queue is resumed and the processors resume taking
	 * items of the queue.
	 */
	public static boolean resumeRequest( String service_name ) 
	{
		app.handleResume();
		return( true );	
	}

	public static int getStartWaitHint( String service_name )  { return app.getStartWaitHint(); }
	public static int getStopWaitHint( String service_name )   { return app.getStopWaitHint(); }
	public static int getPauseWaitHint( String service_name )  { return app.getPauseWaitHint(); }
	public static int getResumeWaitHint( String service_name ) { return app.getResumeWaitHint(); }
	
	/**
	 * Writes to the given <code>Writer</code> debug information about the
	 * processor currently being processed, or the previous processor if the 
	 * processor is now idle. This includes a dump of the processor stack. If 
	 * for any reason error writing the debugging information to the writer is 
	 * encountered, it is thrown in an unchecked XSoftwareFailure.
	 *
	 * @param writer the <code>Writer</code> to write the debug information to.
	 * @throws java.io.IOException if an I/O Error occurs
	 */
	public static void writeProcessorDebugInfo(Writer writer) throws IOException
	{
		try
		{
			// WriterRecorder wraps IOException in XSoftwareFailure because record() cannot throw
			// checked exceptions. The cause is unwrapped here to restore the declared IOException.
			app.recordProcessorDebugInformation(new WriterRecorder(writer));
		}
		catch( XSoftwareFailure e )
		{
			Throwable cause = e.getCause();
			if( cause instanceof IOException ) throw (IOException) cause;
			throw e;
		}
	}
	
	/**
	 * Returns debug information about the processor currently being processed, 
	 * or the previous processor if the processor is now idle. This includes a
	 * dump of the processor stack. Note that the returned <code>String</code> 
	 * may be very large.
	 *
	 * @return A <code>String</code> containing the debug information.
	 */
	public static String getProcessorDebugInfo()
	{
		StringWriter writer = new StringWriter();
		// Writing to a StringWriter, so no IOException is expected.
		app.recordProcessorDebugInformation(new WriterRecorder(writer));
		return writer.toString();
	}
	
	private static abstract class AProcessorDebugInfoRecorder
	{
		/**
		 * Records the debug information for the given <code>Processor</code>.
		 *
		 * @param processor The <code>Processor</code> for which to record the 
		 * debugging info.
		 */ 
		public void recordDebugInfo(Processor processor)
		{
			String event_class = "[no event]";
			String event_tostring = "[none]";
			String processing_time = "[none]";
			String additional_data = "[none]";
			
			Object  current_event = processor.getCurrentEvent();
			if (current_event != null)
			{
				event_class = current_event.getClass().toString();
				event_tostring = current_event.toString();
				processing_time = (processor.getCurrentEventProcessingTime() + " ms");
			}
			
			String current_details = processor.getCurrentDetails();
			if (current_details != null)
			{
				additional_data = "\n\n" + current_details;
			}
			
			// The stack is taken separately from the current event, so it may belong to a later
			// event than the one reported.
			StackTraceElement[] elements = processor.getStackTrace();
			if (elements != null && elements.length > 0)
			{
				additional_data += "\nStack back trace:\n";
				
				for(int j = 0; j < elements.length; j++)
				{
					additional_data += " " + elements[j].toString() + "\n";
				}
			}

			record(processor, current_event, event_class, event_tostring, processing_time,
					additional_data);
		}
		
		/**
		 * Records the debug information for the given <code>Processor</code>. 
		 * The given details are extracted from the provided arguments.
		 *
		 * @param processor The <code>Processor</code> for which to record the 
		 * debugging info.
		 * @param current_event The current event being processed.
		 * @param event_class The event class, as a <code>String</code>.
		 * @param event_tostring The event toString(), as a <code>String</code>.
		 * @param additional_data The additional data, as a <code>String</code>
		 */
		protected abstract void record(Processor processor, Object current_event, 
				String event_class, String event_tostring, String processing_time,
				String additional_data);
	}
	
	private static class WriterRecorder extends AProcessorDebugInfoRecorder
	{
		private Writer writer = null;
		private String debug_info = 
			"Debug information for \"%s\":\n" + 
			"Event: %s\n" +
			"Event description: %s\n" +
			"Elapsed processing time: %s\n" +
			"Additional data:%s\n"; 
		
		/**
		 * Initialises a new <code>WriteRecorder</code> instance.
		 *
		 * @param writer The <code>Writer</code> to write the debug information
		 * to.
		 */
		public WriterRecorder(Writer writer)
		{
			super();
			
			this.writer = writer;
		}
		
		/**
		 * Records the debug information for the given <code>Processor</code>.
		 * The information is extracted from the provided arguments.
		 *
		 * @param processor The <code>Processor</code> for which to record the 
		 * debugging info.
		 * @param current_event The current event being processed.
		 * @param event_class The event class, as a <code>String</code>.
		 * @param event_tostring The event toString(), as a <code>String</code>.
		 * @param additional_data The additional data, as a <code>String</code>
		 */
		protected void record(Processor processor, Object current_event, 
				String event_class, String event_tostring, String processing_time,
				String additional_data)
		{
			try
			{
				writer.append(String.format(debug_info, processor.getName(), 
						event_class, event_tostring, processing_time, 
						additional_data));
			}
			catch( IOException e )
			{
				throw new XSoftwareFailure( "Failed to append to writer", e );
			}
		}
	}
	
	private static class ApplicationStatusUpdateDelayedRecorder extends AProcessorDebugInfoRecorder
	{
		private static ApplicationStatusUpdateDelayedRecorder instance = null;
		
        /**
         * Initialises a new instance.
         */
		private ApplicationStatusUpdateDelayedRecorder() 
		{ 
			super();
		}
		
		/**
		 * Returns an instance.
		 *
		 * @return An instance.
		 */
		public static synchronized ApplicationStatusUpdateDelayedRecorder getInstance()
		{
			if (instance == null)
			{
				instance = new ApplicationStatusUpdateDelayedRecorder();
			}
			
			return instance;
		}
		
        /**
         * Records the debug information for the given <code>Processor</code>. 
         * The information is extracted from the provided arguments.
         *
         * @param processor The <code>Processor</code> for which to record the 
         * debugging info.
         * @param current_event The current event being processed.
         * @param event_class The event class, as a <code>String</code>.
         * @param event_tostring The event toString(), as a <code>String</code>.
         * @param additional_data The additional data, as a <code>String</code>
         */
		protected void record(Processor processor, Object current_event, 
				String event_class, String event_tostring, String processing_time,
				String additional_data)
		{
            AEventRecord event = new ApplicationStatusUpdateDelayedDebugInformation(new String [] { 
            		processor.getName(),
            		event_class,
            		event_tostring,
            		processing_time,
            		additional_data} );
            
			// Raw event data is attached only when desensitisation is off and the event carries
			// raw data.
			if( !SystemProperties.shouldDesensitizeEventData() )
			{
				if( current_event instanceof IRawDataContainer ) 
				{
					IRawDataContainer raw_data_container = (IRawDataContainer)current_event;
					event.setData(raw_data_container.getRawData());
	            }                
			}
	            
			EventRecorder.recordEvent(event);
		}
	}
	
	protected void debugWrite( String msg ) 
	{
		// Debug output is only written when the debug file property was set at class load. The
		// file is reopened in append mode for every message.
		if( startup_debug_file == null ) return;
		
		String tn = Thread.currentThread().getName();
		try 
		{
			PrintWriter pw = new PrintWriter( new FileOutputStream( startup_debug_file, true ) );
			// Milliseconds since ServiceApp was loaded, not wall-clock time.
			pw.print( System.currentTimeMillis() - class_init_time );
			pw.print( " [" + tn + "]: " );
			pw.println( msg );
			pw.flush();
			pw.close();
		} 
		catch (Throwable e) { /* IGNORE */ }
	}
	
	
	protected void reportError( String error, Throwable exception ) 
	{
		// With no exception only the message is printed, which may itself be null.
		if( exception == null )
		{
			System.err.println( error );
			return;
		}
		System.err.println( error + ": " + exception.getClass().getName() );
		exception.printStackTrace();
	}
	
	protected void debugWrite( Throwable e) 
	{
		if( startup_debug_file == null ) return;
		
		try 
		{
			PrintWriter pw = new PrintWriter( new FileOutputStream( startup_debug_file, true ) );
			e.printStackTrace( pw );
			pw.flush();
			pw.close();
		} 
		catch (Throwable e1) { /* IGNORE */ }
	}
    
	protected static ServiceApp getInstance() { return( app ); }

	public static void main( String[] args ) 
	{
		try 
		{
			 ServiceApp app = new ServiceApp();

			 // create and attach argument list
			 app.initialize( args );

			 // start the service and all the threads
			 app.handleStart();
		} 
		catch(XIllegalArgument e) 
		{
			// getInstance() is set as soon as the constructor runs, so it is non-null once
			// initialize() is reached.
			getInstance().reportError( null, e );
			System.out.println("ServiceApp <app name> <nr of processors> <Processor sub-class name>");
		} 
		catch( Exception e ) 
		{
			getInstance().reportError( null, e );
		}
	}
}
