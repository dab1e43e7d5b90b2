package belvidor.realtime.sdk.util;

/**
 * Timer class.
 * 
 */
public final	class Timer  {
	
	// Private variables.
	private Queue q = null;
	/**
	 * Only cleared by queue() on the TimerManager thread; stopTimer then cancels the queued event
	 * instead of unlinking the timer.
	 */
	private boolean active = true;  // Is this an active or expired timer? Active == still running
	private long expiry_time;
    public Object user_ref;
    private Timer
    	next = null,
    	previous = null;
	/**
	 * Stays null for the queue constructor, so that Event carries no callback user.
	 */
	private ICallbackUser callback_user = null;  // Used to notify timer expiry, either through a queue or this direct-call back mechanism (depending on constructor parameters)
	private Event event_queued = null;  // Event queued in a real queue (used by application-clients for cancelation of timed-out events).
	private boolean stopped = false;
	private long time_in_millis;
	
	/**
	 * Public constructor. This method creates a timer object with the specified time-out period, registering the
	 * timer with the callback manager.
	 * 
	 * @param callback_user The callback user.
	 * @param time_in_millis The time-out period.
	 * @param user_ref User-specific reference. Not used in timer, but passed up when the timer expires.
	 */
    public Timer(ICallbackUser callback_user, long time_in_millis, Object user_ref)  {
    	this(callback_user, callback_manager.getQueue(), time_in_millis, user_ref);
    }
    
	/**
	 * Public constructor. Expiry events are output onto the supplied queue object. A queue object must be
	 * specified.
	 * 
	 * @param queue Object to receive (and process) the timeout events.
	 * @param time_in_millis Timeout period (milliseconds).
	 * @param user_ref User-specific reference. Not used in timer, but passed up when the timer expires.
	 */
	public Timer(Queue queue, long time_in_millis, Object user_ref)  {
		this(null, queue, time_in_millis, user_ref);
	}

	private Timer(ICallbackUser callback_user, Queue queue, long time_in_millis, Object user_ref)  {
		// callback_user is set before the timer is started, so an expiry within the first tick
		// still queues an Event with its callback user.
		this.callback_user = callback_user;
		// Absolute time: created at 1000 with 250ms, the timer expires at 1250 and is held by
		// TimerManager in that order.
		this.expiry_time = System.currentTimeMillis() + time_in_millis;
		this.time_in_millis = time_in_millis;
		this.q = Parameters.requireNonNull(queue, "queue");
        this.user_ref = user_ref;
		manager.startTimer(this);
	}
	
	/**
	 * Stops the the timer, preventing the expiry event from being sent.
	 */
	public synchronized void stop()  {
		if (!this.stopped)  {
			this.stopped = true;
			manager.stopTimer(this);
		}
	}
	
	/**
	 * Returns the number of milliseconds until the current timer expires.
	 * 
	 * @return The number of milliseconds until the current timer expires.
	 */
	public int getTimeRemaining()  { return (int)(this.expiry_time-System.currentTimeMillis()); }
	
	/**
	 * Returns the entire timeout period.
	 */
	public long getTimeoutPeriod()  { return this.time_in_millis; }
	
	// Package methods.
	/**
	 * Returns a boolean indicating whether the timer has expired.
	 * 
	 * @param current_time The current time in milliseconds.
	 * 
	 * @return A boolean indicating whether the timer has expired.
	 */
	boolean isExpired(long current_time)  { return (this.expiry_time <= current_time); }
	
	/**
	 * Returns the expiry time of the timer, expressed in System time.
	 * 
	 * @return The expiry time of the timer. 
	 */
	long getExpiryTime()  { return this.expiry_time; }
	
	Timer getPrevious(){ return this.previous; }
	void setPrevious(Timer timer){ this.previous = timer; }
	Timer getNext(){ return this.next; }
	void setNext(Timer timer){ this.next = timer; }
	boolean isActive()  { return this.active; }

	/**
	 * Marks the timer as expired and appends its expiry event to the queue.
	 */
	void queue()  {
	    this.active = false;
	    // Kept so that cancelExpiration can flag the event after it has been queued.
	    this.event_queued = new Event(this.callback_user, this.user_ref);
	    this.q.append(this.event_queued);
    }
    
	/**
	 * Cancels the expiration for this timer event.  If the timer expired via a Queue, and that timed out
	 * event has not yet been pulled off the Queue, then it may still be canceled here, even though the time
	 * period has officially expired.
	 * 
	 * @return <code>true</code> once the expiration event (if any) has been flagged as canceled.
	 */
	public synchronized boolean cancelExpiration() {
		// A timer that has not expired has no event, and true is returned without anything being
		// flagged.
		if (this.event_queued==null) return true;
		return this.event_queued.cancelEvent();
	}
	
	/**
	 * Used by any Processor which received the event from the Timer. Also used to indicate processing has been canceled.
	 */
	public static class Event {
		
		// Public variables.
		public Object user_ref;
		public ICallbackUser callback_user;

		// Constructors
		Event(Object user_ref)  { this(null, user_ref); }
			
		Event(ICallbackUser callback_user, Object user_ref)  {
			this.user_ref = user_ref;
			this.callback_user = callback_user;
		}
		
		/**
		 * Indicates whether the timer associated with this object has been canceled after it was queued.
		 */
		private boolean timer_cancelled = false;
		public synchronized boolean checkTimerCanceled() { return this.timer_cancelled; }

		/**
		 * Flags that this event has been canceled, even if it has already been queued.  Use Timer.cancelExpiration() 
		 * to avoid breaking encapsulation.
		 * 
		 * @return <code>true</code> if the event has been successfully canceled.
		 * 
		 * @see Timer#cancelExpiration
		 */
		public synchronized boolean cancelEvent() {
			this.timer_cancelled = true;
			return true;
		}
		
		public String toString()  { return "Timer.Event for reference object (" + this.user_ref + ")."; }
	}
		
	/**
	 * Callback interface, for delivering timed-out elements, as an alternative to a Queue (ie the receipient user provides its
	 * own version of appending elements).
	 */
	public static interface ICallbackUser  {
		/**
		 * Processes the given time-out event.
		 * 
		 * @param callback_expired_ref The time-out event to process.
		 */
		public void processCallbackTimerExpired(Object callback_expired_ref);
	}
	
	// CALLBACK LOGIC	
	private static TimerManager manager = new TimerManager();
	private static CallbackManager callback_manager;
	static  { manager.start();  callback_manager = new CallbackManager();  callback_manager.start(); }			
}
