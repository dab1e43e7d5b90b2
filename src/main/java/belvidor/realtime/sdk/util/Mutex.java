package belvidor.realtime.sdk.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;

/**
* Allow multiple threads to read the protected resource
* (obtain a 'shared lock') concurrently, but ensure that only one
* thread can modify the protected resource (obtain an 'exclusive lock') at any given time.<br>
* <br>
* In effect, this implements a write-preferring read/write lock.<br>
* <br>
* The thread that currently has an exclusive lock on the protected resource may also access that
* protected resource (without requesting the shared lock). In particular, requesting the shared
* lock while holding the exclusive lock has no effect.
*/
public class Mutex implements IResource
{
	private int exclusive_locks_requested = 0;
	private boolean exclusively_locked = false;
	private long exclusive_lock_acquisition_time = -1;

	/** Records which thread is associated with which lock type. */
	private Hashtable<Thread,Integer> locks = new Hashtable<Thread,Integer>();

	/**
	* Constructor.
	*/
	public Mutex()
	{
	}

	/**
	* Obtain a shared lock on the protected resource. Blocks until the lock has been obtained.<br>
	* <br>
	* Will have no effect if the current thread already holds a lock.<br>
	* <br>
	* Once the current thread has obtained a shared lock on the protected resource, it will continue
	* to hold the lock until it explicitly releases the lock using release().
	*/
	public synchronized void getSharedLock()
	{
		Thread current = Thread.currentThread();
		Integer lock_type = locks.get(current);

		if (lock_type == null)
		{
			// Waiting exclusive requests also block new readers, which keeps a steady stream of
			// readers from starving a writer.
			while (exclusively_locked  ||  exclusive_locks_requested > 0)
			{
				try
				{
					// An interrupt is only recorded; the thread keeps waiting, and its interrupt
					// status is not restored.
					wait();
				}
				catch (InterruptedException e)
				{
					EventRecorder.recordEvent (e);
				}
			}

			locks.put (current, Lock.SHARED);
		}
	}

	/**
	* Obtain a exclusive lock on the protected resource. Blocks until the lock has been obtained.<br>
	* <br>
	* If the current thread currently holds a shared lock, that shared lock is given up while
	* waiting for the exclusive lock.
	* <br>
	* Once the current thread has obtained an exclusive lock it will continue to hold the lock until
	* it explicitly releases the lock using release().
	*/
	public synchronized void getExclusiveLock()
	{
		Thread current = Thread.currentThread();
		// Any shared lock held by this thread is dropped before waiting, so its own entry does not
		// keep locks.size() above zero forever.
		Object lock_type = locks.remove (current);

		// The check compares identity against the shared Lock constants; values other than those
		// two instances never match.
		if (lock_type !=  Lock.EXCLUSIVE)
		{
			exclusive_locks_requested ++;
			// The writer waits until no other thread holds a lock of either kind.
			while (exclusively_locked  ||  locks.size() > 0)
			{
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{
					EventRecorder.recordEvent (e);
				}
			}
			// The request count is restored before taking the lock, so readers are not blocked
			// once the writer has finished.
			exclusive_locks_requested --;
		}

		exclusively_locked = true;
		exclusive_lock_acquisition_time = System.currentTimeMillis();
		locks.put (current, Lock.EXCLUSIVE);
	}

	/**
	* Obtain a exclusive lock on the protected resource. Blocks until the lock has been obtained or
	* the specified timeout expires.
	* <br>
	* If the current thread currently holds a shared lock, that shared lock is given up while
	* waiting for the exclusive lock.
	* <br>
	* If the operation is successful, the current thread will continue to hold the lock until it explicitly
	* releases the lock using release().
	* <br>
	* A timeout value of zero is equivalent to the call getExclusiveLock; if no locks are currently
	* held, the current thread will be granted the exclusive lock immediately. If there is contention,
	* this call will block indefinitely.
	*
	* @return true if the lock was obtained, else false.
	*/
	public synchronized boolean tryGetExclusiveLock (long timeout)
	{
		Thread current = Thread.currentThread();
		long start_time = System.currentTimeMillis();

		// a timeout of 0 means block indefinitely
		if (timeout == 0)
		{
			// A zero timeout blocks with no limit and always returns true.
			getExclusiveLock();
			return true;
		}

		Object lock_type = locks.remove (current);
		if (lock_type !=  Lock.EXCLUSIVE)
		{
			exclusive_locks_requested ++;
			while (exclusively_locked  ||  locks.size() > 0)
			{
				// The remaining time is computed again after each wake-up; for example, with a 500
				// ms timeout and 200 ms elapsed, the next wait is 300 ms.
				long time_left = timeout - (System.currentTimeMillis() - start_time);
				if (time_left <= 0)
				{
					// On a timeout the request is withdrawn, and any shared lock removed above is
					// given back once no other thread holds the exclusive lock.
					exclusive_locks_requested --;
					if (lock_type == Lock.SHARED)
					{
						while (exclusively_locked)
						{
							try
							{
								wait();
							}
							catch (InterruptedException e)
							{
								EventRecorder.recordEvent (e);
							}
						}
						locks.put (current, Lock.SHARED);
					}
					return false;
				}
				try
				{
					wait (time_left);
				}
				catch (InterruptedException e)
				{
					EventRecorder.recordEvent (e);
				}
			}
			exclusive_locks_requested --;
		}

		exclusively_locked = true;
		exclusive_lock_acquisition_time = System.currentTimeMillis();
		locks.put (current, Lock.EXCLUSIVE);

		return true;
	}
	
	/**
	* @return True if the current thread holds an exclusive lock.
	*/
	public synchronized boolean isExclusiveLockHeldByCurrentThread()
	{
		Thread current = Thread.currentThread();
		Integer lock_type = locks.get (current);
		
		if (lock_type == Lock.EXCLUSIVE)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	* @return True if the current thread holds a shared lock.
	*/
	public synchronized boolean isSharedLockHeldByCurrentThread()
	{
		Thread current = Thread.currentThread();
		Integer lock_type = locks.get (current);
		
		if (lock_type == Lock.SHARED)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	* @return A list of threads that hold a shared lock; or 
	* null if no threads hold a shared lock.
	*/
	public synchronized List<Thread> getSharedLockThreads()
	{
		List<Thread> threads = new ArrayList<Thread>();
		for (Map.Entry<Thread,Integer> entry : locks.entrySet())
		{
			if (entry.getValue() == Lock.SHARED)
			{
				threads.add (entry.getKey());
			}
		}
		// An empty result is returned as null, not as an empty list.
		return threads.size() == 0 ? null : threads;
	}
	
	/**
	* @return The thread that holds the exclusive lock; or null if no threads hold 
	* the exclusive lock.
	*/
	public synchronized Thread getExclusiveLockThread()
	{
		for (Map.Entry<Thread,Integer> entry : locks.entrySet())
		{
			if (entry.getValue() == Lock.EXCLUSIVE)
			{
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	* @return The time the exclusive lock was acquired or -1 if no thread holds the exclusive lock
	*/
	public synchronized long getExclusiveLockAcquisitionTime()
	{
		return exclusive_lock_acquisition_time;
	}

	/**
	* @return The number of exclusive locks that have been requested
	*/
	public synchronized int getNrExclusiveLocksRequested()
	{
		return exclusive_locks_requested;
	}

	/**
	* Release any lock held by the current thread on the protected resource. This may wake up
	* additional threads blocked waiting for a lock.
	*/
	@Override
	public synchronized void release()
	{
		Thread current = Thread.currentThread();
		Integer lock_type = locks.remove (current);

		if (lock_type !=  null)
		{
			// A shared release only wakes waiters; only releasing the exclusive lock clears the
			// flag and the time.
			if (lock_type == Lock.EXCLUSIVE)
			{
				exclusively_locked = false;
				exclusive_lock_acquisition_time = -1;
			}

			notifyAll();
		}
	}

	private static class Lock
	{
		/**
		 * Explicit Integer instances are compared by reference throughout this class, so these
		 * objects must be the ones stored in the map.
		 */
		public static Integer SHARED = new Integer (0);
		public static Integer EXCLUSIVE = new Integer (1);
	}
}
