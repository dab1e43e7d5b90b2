package belvidor.realtime.sdk.util;

/**
 * A queue.
 */
public class Queue
{
	/**
	 * The queue head.
	 */
	private QueueElement head;

	/**
	 * The queue tail.
	 */
	private QueueElement tail;

	/**
	 * The number of elements in the queue.
	 */
	private int queue_size;

	/**
	 * The thread processing the next object. While this field is non-null, all other
	 * receivers of the object will still not be able to obtain the next object from
	 * the queue until this thread has issued a new call to next().
	 */
	private Thread dq_barrier_processor = null;

	/**
	 * Listeners for this queue.
	 */
	private IQueueListener[] listeners = new IQueueListener[0];

	/**
	 * Indicates if this queue has been closed.
	 */
	private boolean closed = false;

	/**
	 * Indicates if this queue is paused.
	 */
	private boolean paused = false;

	/**
	 * Indicates the number of threads that are blocked.
	 */
	private int blocked_thread_count = 0;

	/**
	 * Construct a queue with no elements.
	 */
	public Queue()
	{
		tail = null;
		head = null;
		queue_size = 0;
	}

	/**
	 * Adds a listener to know when entities are added or removed to the queue.
	 * @param listener 				the listener.
	 * @see IQueueListener
	 */
	public synchronized void registerListener(IQueueListener listener)
	{
		for (int i=0; i<listeners.length; i++)
			if (listeners[i] == listener)
				return;	// already registered.

		// Listeners are copied on write, so a loop over the old array still sees a consistent set.
		IQueueListener tmp[] = new IQueueListener[listeners.length+1];
		System.arraycopy(listeners, 0, tmp, 0, listeners.length);
		tmp[listeners.length] = listener;
		listeners = tmp;
	}	// end registerListener()

	/**
	 * Removes a queue event listener.
	 * @param listener 				the listener.
	 */
	public synchronized void deregisterListener(IQueueListener listener)
	{
		for (int i=0; i<listeners.length; i++)
		{
			if (listeners[i] == listener)
			{
				// Registration refuses duplicates, so removing the first match removes the
				// listener entirely.
				IQueueListener tmp[] = new IQueueListener[listeners.length-1];
				System.arraycopy(listeners, 0, tmp, 0, i);
				System.arraycopy(listeners, i+1, tmp, i, listeners.length-i-1);
				listeners = tmp;
				return;
			}
		}
	}		// end deregisterListener()

	/**
	 * Closes the queue. Any threads blocked on this queue will be unblocked and the
	 * next() function will return null; all further calls on next() will return null.
	 */
	public synchronized void close()
	{
		if (closed)
			return;

		// Clears the paused state and wakes waiters before closing, so blocked next() calls can
		// see closed and return null.
		if (isPaused())
			resume();

		// force everything to be deallocated.
		tail = null;
		head = null;
		queue_size = 0;
		closed = true;
		// Wakes every waiter; each one then finds closed set and returns null.
		notifyAll();
	}	// end close()

	/**
	 * Pauses the next() function from handing out any more objects.
	 */
	public synchronized void pause()
	{
		paused = true;
	}	// end pause()

	/**
	 * Resumes the handing out of objects.
	 */
	public synchronized void resume()
	{
		if (!paused)
			return;
		paused = false;
		notifyAll();
	}	// end resume()

	/**
	 * Adds a data element to the tail of this queue.
	 */
	public synchronized void append(Object obj)
	{
		append(obj, false);
	}

	/**
	 * Adds a data element to the tail of this queue.
	 * @param enforce_ordering 		whether to ensure that only one thread gets this object at a time.
	 */
	public synchronized void append(Object obj, boolean enforce_ordering)
	{
		// only enforce ordering if the object's ordering must be honoured.
		enforce_ordering = enforce_ordering && mustHonourObjectOrdering(obj);

		if (obj == null)
			throw new NullPointerException("null may not be appended to queue");

		// The element records whether taking it must block other consumers until this consumer
		// calls next() again.
		QueueElement element = new QueueElement(obj, enforce_ordering);
		if (head == null)
		{
			tail = element;
			head = element;
		}
		else
		{
			tail.next = element;
			tail = element;
		}
		queue_size++;
		for (int i=0; i<listeners.length; i++)
			listeners[i].eventEnqueued(this, obj);
		// Wakes a single waiter, since one new element can satisfy only one next() call.
		notify();
	}	// end append()

	/**
	 * Returns if the specified object is orderable. This allows subclasses to
	 * state which objects must be honoured when enforce one thread at a time.
	 * @param obj 					the object to be orderable
	 * @return boolean 				true if the object is orderable.
	 */
	protected boolean mustHonourObjectOrdering(Object obj)
	{
		return true;
	}	// end mustHonourObjectOrdering()

	/**
	 * Determines if this queue is closed.
	 */
	public synchronized boolean isClosed()
	{
		return closed;
	}	// end isClosed()

	/**
	 * Determines if the queue is empty.
	 * @return true if there are no data elements in the queue.
	 */
	public synchronized boolean isEmpty()
	{
		return head == null;
	}	// end isEmpty()

	/**
	 * Determines whether this queue is currently blocking all threads on its next() call.
	 * @return true if the next() method call of this queue is paused.
	 */
	public synchronized boolean isPaused()
	{
		return paused;
	}	// end isPaused()

	/**
	 * Determines if this queue's barrier is set.
	 * @return boolean 				true if this barrier is set.
	 */
	private synchronized boolean isDQBarrierSet()
	{
		// Other consumers are held back only while the ordered consumer is still active and the
		// head element also needs ordering. Unordered heads can still be handed out.
		if (dq_barrier_processor != null &&
			head != null &&
			head.enforce_ordering)
			return true;
		return false;
	}	// end isDQBarrierSet()

	/**
	 * Gets the size of the queue.
	 * @return int 					the size of the queue.
	 */
	public synchronized int size()
	{
		return queue_size;
	}

	/**
	 * Gets the number of threads blocked waiting for data on this queue.
	 * @return int 					the number of threads waiting on this queue.
	 */
	public synchronized int countBlockedThreads()
	{
		return blocked_thread_count;
	}	// end countBlockedThreads()

	/**
	 * Gets the data element at the head of the queue and removes that element from the queue. Blocks
	 * if the queue is empty until a data element becomes available. If the queue is closed then this
	 * function returns null. If the entity at the head of the queue is to be processed by enforcing order,
	 * then only one thread will be allowed to process the request
	 * @return 						the data element removed from the head of the queue.
	 */
	public synchronized Object next()
	{
		// remove the dq barrier.
		if (dq_barrier_processor != null && Thread.currentThread() == dq_barrier_processor)
		{
			// Calling next() again is what releases this thread's own barrier, so an ordered
			// consumer must return to next() for others to proceed.
			dq_barrier_processor = null;
			notifyAll(); // let all threads know that we've unset the barrier.
		}

		// wait until an element can be handed out.
		while (isEmpty() || isPaused() || isDQBarrierSet())
		{
			// Checked inside the loop so that waking after close() returns null instead of waiting
			// again.
			if (closed)
				return null;
			try
			{
				blocked_thread_count++;
				wait();
			}
			catch (InterruptedException ex)
			{
				// don't do anything - this error is unimportant.
			}
			finally
			{
				blocked_thread_count--;
			}
		}	// end wait for element.

		// don't go on if we have been closed - its all over people...
		if (closed)
			return null;

		QueueElement returned_element = head;
		// A single element leaves the queue empty, so both ends are cleared together.
		if (head == tail)
		{
			tail = null;
			head = null;
		}
		else
		{
			head = head.next;
		}
		queue_size--;

		// notify that it has been dequeued only if you have listeners...
		if (listeners.length > 0)
		{
			// get the time in which this object has been enqueued.
			long nqd_time = returned_element.getEnqueuedTime();
			// nqd_time is the time spent in the queue in milliseconds, not a clock reading.
			for (int i=0; i<listeners.length; i++)
			{
				listeners[i].eventDequeued(this, returned_element.data, nqd_time);
			}
		}	// end notify if we have listeners.

		// set the dq barrier if the object must enforce one thread.
		if (returned_element.enforce_ordering)
			dq_barrier_processor = Thread.currentThread();

		// return the next object in this queue.
		return returned_element.data;
	}	// end next()

	/**
	 * Removes the specified entity from this queue.
	 * @param element 				the entity to remove.
	 */
	public synchronized void remove(Object element)
	{
		QueueElement current = head;
		QueueElement previous = null;
		for ( ; current != null; previous = current, current = current.next)
		{
			// Matches by identity, not equals(), and removes only the first match. Listeners are
			// not told.
			if (current.data == element)
			{
				// Removing the last element moves the tail to the previous node, or to null when
				// the queue held one element.
				if (current == tail)
					tail = previous;
				if (current == head)
					head = current.next;
				else
					previous.next = current.next;
				queue_size--;
				break;
			}
		} // end loop thru queue.
	}	// end remove()

	/**
	 * Removes all elements from this queue. This function should be used with caution,
	 * only quiescent queues should be used.
	 */
	public synchronized void clear()
	{
		// Listeners are not notified and blocked threads are not woken.
		queue_size = 0;
		head = null;
		tail = null;
	}	// end clear()

	/**
	 * The main (for testing).
	 */
	public static void main(String[] Args)
	{
		Queue q = new Queue();
		TestQueue test1 = new TestQueue(false, q);
		TestQueue test2 = new TestQueue(true, q);

		test1.start();
		test2.start();

		new TestQueueOrdering();
	}	// end main()

}	// end Queue
