package belvidor.realtime.sdk.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Periodically checks for any timed out elements and then notifies all registered Queue objects of such
 * timed-out elements.
 */

class 	TimedHashtableManager  {
	/**
	 * Used as a set: each table is both key and value, so registering twice keeps one entry.
	 */
	private static Hashtable registered_tables = new Hashtable();
	private static NotifierProcessor notifier;
	private static CleanerThread cleaner;
	private static Object cleaner_mutex = new Object();
	/**
	 * Set on every registration so that a cleaner about to wait goes round again instead of
	 * sleeping through the arrival.
	 */
	private static boolean new_arrivals = false;

	// Private constructor
	private TimedHashtableManager()  {}
	
	// Package Methods
	/**
	 * Notifies the users of the given table of an expiration event. This is done by appending the event
	 * to the notifier's queue, so the notification is done (asynchronously) by the notifier thread.
	 */
	static void notifyExpired(TimedHashtable timed_hashtable, TimedHashtable.Element expired_element)  { notifier.getQueue().append(new ExpiredTimerNotification(timed_hashtable, expired_element)); }

	/**
	 * Registers the specified Hashtable to receive callbacks for timed-out elements.
	 */
	static synchronized void register(TimedHashtable table)  {
		// Both threads are made lazily on the first register, under the class lock; notifyExpired
		// is only reached from an expiry that comes after a register, so notifier is not null
		// there.
		if (notifier == null)  { notifier = new NotifierProcessor();  cleaner = new CleanerThread(); }
		synchronized(cleaner_mutex)  {
			registered_tables.put(table, table);
			new_arrivals = true;
			cleaner_mutex.notify();
		}
	}
	/**
	 * Disables polling of the specified registered Hashtable, but does NOT throw-away the elements in
	 * the class.
	 */
	static synchronized void deregister(TimedHashtable table)  { registered_tables.remove(table); }

	// Private methods
	/**
	 * Returns 'true' if all registered TimedHashtables are empty, otherwise 'false' is returned.
	 */
	private static boolean allTablesEmpty()  {
		Enumeration e;
		// Clearing new_arrivals while holding the mutex means a register that comes after this
		// snapshot sets it again and wakes the cleaner.
		synchronized (cleaner_mutex)  { e = new SnapshotEnumerator(registered_tables, true);  new_arrivals = false; }
		while (e.hasMoreElements())
			if (!((TimedHashtable) e.nextElement()).isEmpty())
				return false;
		return true;
	}
	
	/**
	 * Returns the time at which the oldest element will expire (ie be timed-out).
	 * @return Returns Long.MAX_VALUE if there are no elements in any of the TimedHashtables
	 */
	private static long getOldest()  {
		long oldest = Long.MAX_VALUE;
		Enumeration e;
		synchronized (cleaner_mutex)  { e = new SnapshotEnumerator(registered_tables, true);  new_arrivals = false; }
		while (e.hasMoreElements())  {
			TimedHashtable table = (TimedHashtable) e.nextElement();
			TimedHashtable.Element elt = table.getOldest();
			// Empty tables give null and are skipped, so the result stays Long.MAX_VALUE when
			// every table is empty.
			if (elt != null  &&  elt.expiry_time < oldest)
				oldest = elt.expiry_time;
		}
		return oldest;
	}

	private static void expireElements(long now)  {
		// Iterates over a snapshot, so refreshHeap may deregister tables during the loop.
		Enumeration e = new SnapshotEnumerator(registered_tables, true);
		while (e.hasMoreElements())
			((TimedHashtable) e.nextElement()).refreshHeap(now);
	}
	
	// Inner class Cleaner:  driver class which checks for timed-out elements and then notifies the permanent notifier thread
	static class 	CleanerThread extends Thread  {

		// Constructor
		CleanerThread()  { super.setName("TimedHashtableHeap.CleanerThread"); super.setDaemon(true);  this.start(); }

		// Methods
		public void run()  {
			while (true)  {
				// expire and notify any elements with expired callbacks
				long now = System.currentTimeMillis();
				expireElements(now);
				try {
					// All of these waits check new_arrivals under the mutex before waiting, so a
					// register() that happens between the check and the wait is not missed.
					if (allTablesEmpty())  synchronized(cleaner_mutex)  { if (!new_arrivals)  cleaner_mutex.wait(); }
					else  {
						long oldest_expiry_time = getOldest();
						while (oldest_expiry_time == Long.MAX_VALUE)  { synchronized(cleaner_mutex)  { if (!new_arrivals)  cleaner_mutex.wait(); }  oldest_expiry_time = getOldest(); }
						// With now=1000 and the oldest expiry at 1300 it waits 300ms, or less if
						// notified by register().
						long time_to_sleep = oldest_expiry_time - now;
						if (time_to_sleep > 0)  synchronized(cleaner_mutex)  { if (!new_arrivals)  cleaner_mutex.wait(time_to_sleep); }
						else  Thread.sleep(200);  // Sleep a bit if the oldest element is already past its expiry time
					}
				} catch (InterruptedException ie)  {}
			}
		}

	}
	
	
	// Inner class NotifierProcessor: processes a work Queue containing the about to be sent-out events.
	static class 	NotifierProcessor extends Processor  {
		// Constructor
		NotifierProcessor()  { super(new Queue());  super.setDaemon(true); super.setName("TimedHashtableHeap.NotifierProcessor"); this.start(); }

		// Public Methods
		protected boolean processEvent(Object event)  {
			// Runs the callbacks on the notifier thread, outside the table lock that expiry holds.
			if (event instanceof ExpiredTimerNotification)  {
				ExpiredTimerNotification list = (ExpiredTimerNotification) event;
				list.timed_hashtable.notifyUsersOfTimout(list.element);
				return true;
			}
			return false;
		}
	}
	
	// Inner class: holds an expired element together with the table whose users must be notified
	static class 	ExpiredTimerNotification  {
		TimedHashtable timed_hashtable;
		public TimedHashtable.Element element;
		public ExpiredTimerNotification(TimedHashtable timed_hashtable, TimedHashtable.Element elem)  {  this.timed_hashtable = timed_hashtable;  this.element = elem;  }
	}
}
