package belvidor.realtime.sdk.util;

/**
 * The list is ordered by absolute expiry time; head is static, so all instances share one list,
 * and only the single instance in Timer is used.
 */
class TimerManager extends Thread  {  // Single thread that keeps all running timers in expiry order and queues the events of expired timers.

	// Private variables.
	private static Timer head;

	/**
	 * Constructor.
	 */
	TimerManager()  {  super.setName("TimerManager");  super.setDaemon(true);  head = null; }
	
	/**
	 * 
	 * 	@see Runnable#run
	 */

	public void run()  {
		for (;;)  {
			// Timers fire up to about 10ms late, plus the time spent in processTick.
			try { this.sleep(10); } catch (InterruptedException ie)  {} // Processes in 10ms intervals
			this.processTick();
		}
	}

	synchronized void startTimer(Timer timer)  {  // Start 'timer' at the appropriate position in the link list
		Timer 
			element = head,
			previous = null;
		long t = timer.getExpiryTime();

		// Strict < places a new timer after those with the same expiry, so equal timers fire in
		// the order they were started.
		while ((element != null) && (element.getExpiryTime() < t))  {
			previous = element;
			element = element.getNext();
		}
		
		timer.setNext(element);
		timer.setPrevious(previous);
		if (element != null)  // This is NOT the end-of-list item
			element.setPrevious(timer);
		if (previous != null)  // NOT beginning of list
			previous.setNext(timer);
		// head==element means no earlier timer was found, so the new timer becomes the first.
		if (head==element)  // New head
			head = timer;
	}

	synchronized void stopTimer(Timer timer)  {  // Stop 'timer' and remove it from the chain
		// A timer that already expired has been unlinked by processTick; unlinking again would go
		// through null links.
		if (!timer.isActive())
			// Possible that a timer just expired and was added to a Queue before stopping
			// The following just removes its eligibility to stop a processor's event processing.
			timer.cancelExpiration();
		else {
	
			Timer
				next = timer.getNext(),
				previous = timer.getPrevious();
		
			if (next!=null)
				next.setPrevious(previous);
			if (previous!=null)
				previous.setNext(next);
		
			if (timer==head)  // New head
				head = next;
		
			timer.setNext(null);
			timer.setPrevious(null);
		}
	}

	private synchronized void processTick()  {  // Call process on each timer until the first non-expired timer is hit
		long time = System.currentTimeMillis();
		// Expired timers are unlinked in order, and the scan stops at the first timer that has not
		// expired.
		while ((head!=null) && head.isExpired(time))  {
			head.queue();
			Timer current = head;
			head = head.getNext();
			current.setPrevious(null);
			current.setNext(null);
		}
		if (head!=null)
			head.setPrevious(null);
	}
}
