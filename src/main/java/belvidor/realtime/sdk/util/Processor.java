package belvidor.realtime.sdk.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;

/**
Base class for any high throughput transaction processor.
 
<p>
A processor thread takes events from a <b>Queue</b> and hands each one to
<code>processEvent</code>. While an event is processed, the thread may hold
resources, which are released once processing of the event has finished.
*/

public abstract class Processor extends Thread
{
	private       Queue   	queue  				= null;				// data source 
	private       boolean 	use_resources  		= true;
	private static Mutex	mutex 				= new Mutex ();
	private	      Object	event				= null;				// assists in keeping track of "current" event
	private       long		event_timestamp		= 0;
	/**
	Instantiates a new Processor object, without attaching it to 
	a particular queue.
	Use this type of constructor when the queue is created 
	after the object instance.
	<p>Instantiates a new Processor object using resources.
	*/
	public Processor ()
	{
		this (null, true);
	}
	/**
	Instantiates a new Processor object, and attaches it to 
	a particular queue.
	<p>Instantiates a new Processor object using resources.
	@param queue a <b>Queue</b> instance object
	*/
	public Processor (Queue queue)
	{
		this (queue, true);
	}
	/**
	Instantiates a new Processor object, and attaches it to 
	a particular queue.
	@param queue a <b>Queue</b> instance object
	@param is_resource_manager <code>true</code> if the object manages processing resources;
	<code>false</code> otherwise.
	*/
	public Processor (Queue queue, boolean is_resource_manager)
	{
		this.queue = queue;
		use_resources = is_resource_manager;
		setName ("Processor(" + getClass().getName() + ")");
	}
	/**
	This function attaches a queue to the processor.
	<p>
	@param queue a <b>Queue</b> instance object
	*/
	public void putQueue (Queue queue)
	{
		this.queue = queue;	
	}
	/**
	Every processor implements this abstract handler method
	which processes a valid event from a provided data source.
	<p>
	@param event the event to process
	@return the processing result
	 */
	protected abstract boolean processEvent (Object event);
	/**
	@return the queue that this processor manages.
	*/
	final protected Queue getQueue () 
	{
		return queue;
	}
	/**
	Creates a new queue for use by a processor.
	@return a new <b>Queue</b> instance
	*/
	public Queue getNewProcessorQueue ()
	{
		return new Queue ();
	}
	/**
	Obtains the exclusive lock on the mutex shared by the processor threads.
	*/
	final public static void singleThread ()
	{
		// An exclusive lock waits for every processor holding the shared lock, which is taken per
		// event, so the caller runs with no events in progress.
		mutex.getExclusiveLock ();
	}
	/**
	The processor internal thread.
	<br>
	<b>Programming Notes</b>
	<ul>
	<li> The request of a shared lock is a "Shared" lock request, which means that
	the thread can wait on this request indefinitely.
	</ul>
	*/
	public void run ()
	{
		if (use_resources) registerResourceThread ();
		try
		{
			while (true) 
			{
				// These are reset first so that a blocking wait on the queue is not reported as
				// time spent processing the previous event.
				event = null;
				event_timestamp = 0;            
				try
				{	
					event = queue.next ();
					event_timestamp = System.currentTimeMillis ();
					// A null from the queue is the only way the loop ends, and deregistration then
					// runs in the outer finally.
					if (event == null)
						break;
					if (use_resources)
					{
						// the mutex is released with the other resources of this thread
						addResource (mutex);
						mutex.getSharedLock ();
					}
					processEvent (event);
				}
				catch (Throwable e)
				{
					try 
					{
						EventRecorder.recordEvent (e);
					} 
					catch (Throwable x) 
					{ 
						reportError ("Failed to record event", x); 
					}					
				}
				finally 
				{
					// Resources are released after every event, whether it succeeded or failed.
					try { if (use_resources) releaseResources (); } 
					catch (Throwable e)
					{ 
						try 
						{
							EventRecorder.recordEvent (e);
						} 
						catch (Throwable t) 
						{ 
							reportError ("Failed to record event", t); 
						}	
					}
				}
			} 
		}
		finally
		{
			if (use_resources) deregisterResourceThread ();
		}
	}
	protected void setCurrentEventTimestamp (long event_timestamp)
	{
		this.event_timestamp = event_timestamp;	
	}
	/**
	Sets the "current" event of this processor. The "current" event is used to
	provide information about a processor's current activity.
	*/
	protected void setCurrentEvent (Object event)
	{
		this.event = event;	
	}
	/**
	@return the current event being processed, or <code>null</code> if there is no event being processed.
	*/
	public Object getCurrentEvent ()
	{
		return event;	
	}
	/**
	@return the time elapsed, in milliseconds, since the current event was taken from the queue.
	*/
	public long getCurrentEventProcessingTime () 
	{ 
		// Before any event is taken, or between events, the timestamp is 0, so the result is the
		// current epoch time rather than a duration.
		return System.currentTimeMillis () - event_timestamp;	
	}
	/**
	@return a human-readable description of the current event; <code>null</code> by default.
	@see #setCurrentEvent
	*/
	public String getCurrentDetails () 
	{ 
		return null;
	}
	protected boolean useResources ()
	{
		return use_resources;	
	}
	/** 
	Closes the processor and frees up any resources occupied by it.
	By default this does nothing.
	*/
	public void close ()
	{
		
	}
	/**
	Thread resources - a plain vanilla Hashtable.
	<p>
	*/
	public static Hashtable thread_resources = new Hashtable ();
	static
	{
		// The shared resource table is registered under a fixed name when the class loads.
		CollectionRegistry.getInstance ().registerDictionary ("Processor.thread_resources", thread_resources);
	}
	/**
	Adds the current thread to the list of registered
	threads on which resources could be allocated.
	<p>
	This method is usually called by the Processor class,
	except when resources are to be allocated on non-processor
	threads.
	*/
	public static void registerResourceThread ()
	{
		Thread current = Thread.currentThread ();
		Vector resources = new Vector ();
		// Registering again replaces the list, so resources not yet released are lost from
		// tracking.
		thread_resources.put (current,resources);
	}
	/**
	Removes the current thread from the list of threads on
	which resources can be allocated.
	<p>
	This method is usually called by the Processor class,
	except when resources are to be allocated on non-processor
	threads.
	*/
	public static void deregisterResourceThread ()
	{
		Thread current = Thread.currentThread ();
		thread_resources.remove (current);
	}
	/**
	Assigns a new resource to the current registered thread.
	<p>
	*/
	public static void addResource (IResource resource)
	{
		Thread current = Thread.currentThread ();
		Vector resources = (Vector) thread_resources.get (current);
		// addResource, removeResource and releaseResources are only valid on a thread registered
		// by registerResourceThread.
		if (resources == null)
			throw new XSoftwareFailure ("Referencing resources from non-processor thread.");
		else
			resources.addElement (resource);
	}
	
	/**
	Removes a given IResource from the list of
	resources to be released for the current thread.
	*/
	public static void removeResource (IResource resource)
	{
		Thread current = Thread.currentThread ();
		Vector resources = (Vector) thread_resources.get (current);
		if (resources == null)
			throw new XSoftwareFailure ("Releasing resources from non-processor thread.");
		else
			resources.remove (resource);
	}
	
	/**
	Releases every resource assigned to the current thread
	and clears the thread's resource list.
	<p>
	*/
	public static void releaseResources ()
	{
		Thread current = Thread.currentThread ();
		Vector resources = (Vector) thread_resources.get (current);
		if (resources == null)
			throw new XSoftwareFailure ("Releasing resources from non-processor thread.");
		else
		{
			Enumeration enumeration = resources.elements ();
			while (enumeration.hasMoreElements ())
			{
				IResource resource = (IResource) enumeration.nextElement ();
				// A resource whose release fails is recorded and the rest are still released.
				try 
				{ 
					resource.release (); 
				}
				catch (Throwable e)
				{ 
					try { EventRecorder.recordEvent (e);	} 
					catch (Throwable t) 
					{ 
						reportError ("Failed to record event", t); 
					}
				}
			}
			// The list is emptied only after every release has been attempted.
			resources.removeAllElements ();
		}
	}
	/**
	Reports an error to the standard error stream.
	@param msg the cause of the error.
	@param exception the exception that was thrown and caused the failure.
	 */
	protected static void reportError (String msg, Throwable exception)
	{
		System.err.println ("ERROR");
		System.err.println (msg);
		if (exception != null)
		{
			System.err.println (exception.getClass ().getName ());
			exception.printStackTrace ();
		}
		else
		{
			System.err.println ("no associated exception");
			Thread.dumpStack ();
		}
	}
}
