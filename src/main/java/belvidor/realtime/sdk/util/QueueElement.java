package belvidor.realtime.sdk.util;

/**
 * A queue element.
 */
class QueueElement
{
	/**
	 * The data associated with this queue element.
	 */
	public Object data;

	/**
	 * The next queue element.
	 */
	public QueueElement next;

	/**
	 * Whether to ensure that only one thread at a time can get this object.
	 */
	public boolean enforce_ordering;

	/**
	 * The time in which the queue element was enqueued.
	 */
	public long enqueue_time;

	/**
	 * Constructs a queue element with the specified data.
	 * @param obj 					the data associated with this element.
	 * @param enforce_ordering 		whether only one thread will be able to obtain this entity at any time.
	 */
	QueueElement(Object obj, boolean enforce_ordering)
	{
		data = obj;
		next = null;
		this.enforce_ordering = enforce_ordering;
		this.enqueue_time = System.currentTimeMillis();
	}	// end QueueElement()

	/**
	 * Returns the time in which this object has been enqueued.
	 * @return 						the time since this object has been enqueued.
	 */
	public long getEnqueuedTime()
	{
		// Returns the time in milliseconds since the element was enqueued, not a timestamp.
		return System.currentTimeMillis() - enqueue_time;
	}	// end getEnqueuedTime()

}	// end QueueElement()
