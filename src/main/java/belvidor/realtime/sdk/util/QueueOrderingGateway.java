package belvidor.realtime.sdk.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A queue that provides ordering checks between this queue and the condition variables
 * supplied through its {@link QueueOrderingGateway#enter(String)} and {@link QueueOrderingGateway#exit()}
 * functions. The QueueOrderingGateway uses identifiers to allow only one thread at a time to
 * enter a critical secion.
 */	
public class QueueOrderingGateway
{
	/**
	 * The underlying queue of this gateway.
	 */
	private Queue queue;
	
	/**
	 * A listener to determine which events might need to be ordered.
	 */
	private QueueListener queue_listener = new QueueListener();
	
	/**
	 * The event counter.
	 */
	private long event_counter = 0;
	
	/**
	 * A map of threads to the events they're currently delivering.
	 */
	private Hashtable thread_event_map = new Hashtable();
	
	/**
	 * An identifier representing exclusive access to the critical section.
	 */
	public static final String EXCLUSIVE_ACCESS_ID = "EXLUSIVE_ACCESS_ID";
	
	/**
	 * Constructs a queue with the specified underlying queue.
	 * @param queue 				the underlying queue to handle events on.
	 */
	public QueueOrderingGateway(Queue queue)
	{
		this.queue = queue;
		this.queue_listener = new QueueListener();
		// The listener records an EventDetails with a fresh counter for the dequeuing thread on
		// every dequeue. The counter follows the order in which threads took events.
		this.queue.registerListener(queue_listener);
	}	// end QueueOrderingGateway()

	/**
	 * Enters the queue only if one thread at a time. If other threads have already entered
	 * the queue using the same identifier, then block until such a thread exists the critical
	 * section using the same identifier. If no other threads are currently inside the
	 * critical section using the same identifier, then the current thread enters this section.
	 * @param entity_id 			the identifier of this critical section. If the identifiers
	 * 								are not the same then this thread will not enter the
	 * 								critical section until the previous threads have done so.
	 */
	public synchronized void enter(String entity_id)
	{
		// get the event details "associated" with the current thread.
		EventDetails current_event = (EventDetails) thread_event_map.get(Thread.currentThread());
		// A thread that enters without a recorded dequeue gets a new counter here and ranks after
		// all earlier events.
		if (current_event == null)
		{
			current_event = new EventDetails();
			thread_event_map.put(Thread.currentThread(), current_event);
		}
		current_event.setEntityId(entity_id);
		// Cleared before waiting, so a thread that wants exclusive access does not count this
		// thread as inside its section while it waits.
		current_event.setIsInCriticalSection(false);
		
		// wait until we can proceed...
		notifyAll();
		while (!canThreadPass(current_event))
		{
			try
			{
				wait();
			}
			catch (InterruptedException ex)
			{
				// nothing.
			}
		}	// end wait until we can go into the critical section.
		
		// indicate we're in our critical section.
		current_event.setIsInCriticalSection(true);
	}	// end enter()

	/**
	 * Exits the queue. This is called by the thread that just entered the queue. 
	 * But we know who it is so we don't need to specify the thread.
	 */
	public synchronized void exit()
	{
		// Dropping this thread's entry unblocks later events that were waiting behind it. A thread
		// that never calls exit() holds them back indefinitely.
		thread_event_map.remove(Thread.currentThread());
		notifyAll();
	}	// end exit()
	
	/**
	 * Gets the underlying queue that this queue is locking and unlocking from.
	 * @return Queue 				the queue that this object processes.
	 */
	public Queue getQueue()
	{
		return this.queue;
	}	// end getQueue()

	/**
	 * Returns the number of entities being processed by this queue.
	 * @return long 				the number of entities "associated" with queue threads.
	 */
	public synchronized long getCurrentlyActiveEventCount()
	{
		return thread_event_map.size();
	}	// end getCurrentlyActiveEventCount()

	/**
	 * Returns the total number of dequeued objects off this queue.
	 * @return long 					the number of dequeued objects off this queue.
	 */
	public synchronized long getTotalDequeuedEventCount()
	{
		return event_counter;
	}	// end getTotalDequeuedEventCount()

	/**
	 * Allows subclasses to state that the events being dequeued by this thread are not orderable. 
	 * Subclasses must perform this check so that the underlying queue is not stopped from dequeuing
	 * other objects that don't need to be ordered when delivered by more than one thread.
	 * @param dequeued_event 		the dequeued object off this queue.
	 * @return boolean 				true if the object needs ordering; false otherwise.
	 */
	protected boolean isOrderableEvent(Object dequeued_event)
	{
		return true;
	}	// end isOrderableEvent()

	/**
	 * Determines if this thread can pass the supplied critical section. If any events currently enqueued 
	 * by threads are identified to have the same identifier, then if an object enqueued first is the supplied
	 * event, then this function will return true. Otherwise, it will return false.
	 * @param current_event 		this thread's current event to be processed.
	 * @return boolean 				true if this thread can pass threw; false otherwise.
	 */
	private boolean canThreadPass(EventDetails current_event)
	{
		Object current_entity_id = current_event.getEntityId();
		long current_event_counter = current_event.getEventCounter();
		
		// Iterates over a snapshot, so the map can change while the check runs.
		Enumeration events = new SnapshotEnumerator(thread_event_map, false);		
		while (events.hasMoreElements())
		{
			EventDetails event = (EventDetails) events.nextElement();
			Object entity_id = event.getEntityId();
			long event_counter = event.getEventCounter();
			
			// Only earlier events can block normally. An earlier event with a null id has been
			// dequeued but has not entered yet, so it blocks every later thread.
			if (event_counter < current_event_counter)
			{
				if (EXCLUSIVE_ACCESS_ID.equals(current_entity_id))
				{
					// might be in our critical section...
					return false;
				}
				if (EXCLUSIVE_ACCESS_ID.equals(entity_id))
				{
					// someone might be in their critical section.
					return false;
				}
				
				// if same entity ids then we might be identical.
				if (entity_id != null && (!entity_id.equals(current_entity_id)))
					continue;
				
				// otherwiese, say we're unable to let this thread pass.
				return false;
			}
			
			// a later event is in its critical section while we want exclusive access.
			if (event_counter > current_event_counter &&
				EXCLUSIVE_ACCESS_ID.equals(current_entity_id) &&
				event.isInCriticalSection())
				return false;
		}
		return true;
	}	// end canThreadPass

	/**
	 * An identifer to indicate that the event is not orderable.
	 */
	private static final Object IS_NOT_ORDERABLE_ID = new Object();

	/**
	 * The queue listener used inside this gateway
	 */
	private class QueueListener implements IQueueListener
	{
		/**
		 * @see IQueueListener#eventEnqueued(Queue, Object)
		 */
		@Override
		public void eventEnqueued(Queue queue, Object event) {}
		
		/**
		 * @see IQueueListener#eventDequeued(Queue, Object, long)
		 */
		@Override
		public void eventDequeued(Queue queue, Object event, long enqueued_time)
		{
			synchronized (QueueOrderingGateway.this)
			{
				EventDetails event_details = new EventDetails();
				if (!isOrderableEvent(event))
				{
					// A shared marker object never equals a string id, so these events never block
					// threads that have an id.
					event_details.setEntityId(IS_NOT_ORDERABLE_ID);
				}
				thread_event_map.put(Thread.currentThread(), event_details);
			}
		}	// end eventDequeued()
	}	// end QueueListener
	
	/**
	 * A data class holding information about the event that a thread is currently
	 * processing.
	 */
	private class EventDetails
	{
		/**
		 * The counter of this event.
		 */
		private long event_counter;
		
		/**
		 * The identifier for this event.
		 */
		private Object entity_id = null;
		
		/**
		 * Whether the thread associated with this event is in a critical section.
		 */
		private boolean is_in_critical_section = false;
		
		/**
		 * Constructs an event details object.
		 */
		public EventDetails()
		{
			// set the event counter.
			if (QueueOrderingGateway.this.event_counter == Long.MAX_VALUE)
				QueueOrderingGateway.this.event_counter = 1;
			else
				QueueOrderingGateway.this.event_counter++;
			this.event_counter = QueueOrderingGateway.this.event_counter;
		}	// end EventDetails()
		
		/**
		 * Returns the counter number of this event.
		 * @return long 				the event counter number.
		 */
		public long getEventCounter()
		{
			return event_counter;
		}	// end getEventCounter()
		
		/**
		 * Gets the entity "identifier" for this event.
		 * @return Object 			the entity id of this event.
		 */
		public Object getEntityId()
		{
			return entity_id;
		}	// end getEntityId()
		
		/**
		 * Sets the entity "identifier" for this event.
		 * @param entity_id 		the entity id for this event.
		 */
		public void setEntityId(Object entity_id)
		{
			this.entity_id = entity_id;
		}	// end setEntityId()
		
		/**
		 * Determines whether this event is in its critical section.
		 * @return boolean 			true if this event/thread is in a critical section; false otherwise.
		 */
		public boolean isInCriticalSection()
		{
			return is_in_critical_section;
		}	// end isInCriticalSection()
		
		/**
		 * Indicates whether this event/thread is in a critical section.
		 * @param is_in_critical_section
		 * 							whether this event is in a c/s.
		 */
		public void setIsInCriticalSection(boolean is_in_critical_section)
		{
			this.is_in_critical_section = is_in_critical_section;
		}	// end setIsInCriticalSection()
		
	}	// end EventDetails()

}
