package belvidor.realtime.apps.hsm;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.IResource;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * A resource type that permits shared and exclusive locks held not necessarily
 * by the same thread. The resource does not allow new shared locks to be acquired if
 * another thread is in the process of acquiring an exclusive lock.
 * 
 * A <B>shared lock</B> can be acquired from a thread that doesn't hold any exclusive 
 * locks or if all exclusive locks are acquired by that thread. A
 * <B>exclusive lock</B> can be acquired if no shared and exclusive locks are 
 * held outside this thread.
 * 
 * Shared and exclusive locks are "counted", so any nr. of locks can be acquired, 
 * but must be released exactly the same nr. of times.
 */
public class NestedMutex implements IResource
{
	
	// -- private
	private int						exclusive_locks_requested = 0;
	private Thread					exclusive_lock_owner = null;
	private int						exclusive_lock_count = 0;
	private Hashtable				shared_locks = new Hashtable();
	private LockCount				suspended_shared_lock = null;
	
    // -------------------------------------------------------------------------
	public synchronized void getExclusiveLock()
	{
		
		Thread current = Thread.currentThread();
		
		// Re-entry by the owner only increments the count; no wait happens.
		if (current == exclusive_lock_owner)		// re-entrant
		{
			exclusive_lock_count++;	
			return;
		}
		
		// Counting the request before waiting makes new shared-lock callers block, so writers are
		// not starved.
		exclusive_locks_requested++;
		// The caller's own shared lock is set aside first; otherwise it would wait on itself in
		// the loop below.
		LockCount shared_count = (LockCount)shared_locks.remove(current);
		if (exclusive_locks_requested > 1)
		{
			// -- several threads waiting to acquire an exclusive lock
			notifyAll();
		}
		while (exclusive_lock_owner != null || shared_locks.size() > 0)
		{
			try {
				wait(); 
				}
			catch (InterruptedException e) {EventRecorder.recordEvent(e);}
		}
		
		exclusive_lock_count++;
		exclusive_lock_owner = current;
		exclusive_locks_requested--;
		// The saved shared count is stored here and given back to shared_locks when the exclusive
		// lock is fully released.
		suspended_shared_lock = shared_count;			// can't hang on to shared as well
	}

    // -------------------------------------------------------------------------
	public synchronized void getSharedLock()
	{
		Thread current = Thread.currentThread();

		// -- if this thread is executing the exclusive lock, then just keep count
		if (current == exclusive_lock_owner)
		{
			// Shared locks taken while holding the exclusive lock accumulate in
			// suspended_shared_lock; a new LockCount starts at 1.
			if (suspended_shared_lock == null)
				suspended_shared_lock = new LockCount();
			else
				suspended_shared_lock.count++;			
			return;
		}
		
		LockCount lock = (LockCount)shared_locks.get(current);
		if (lock == null)
		{
			// A first shared lock waits while an exclusive lock is held or requested. Re-entrant
			// shared locks skip this wait so a holder cannot deadlock.
			while (exclusive_lock_owner != null || exclusive_locks_requested > 0)
			{
				try {
					wait(); 
					}
				catch (InterruptedException e) {EventRecorder.recordEvent(e);}
			}
			lock = new LockCount();
			shared_locks.put(current, lock);
		}
		else
		{
			// -- re-entrant
			lock.count++;
		}
	}

    // -------------------------------------------------------------------------
	public synchronized void releaseExclusiveLock()
	{
		Thread current = Thread.currentThread();

		if (current == exclusive_lock_owner)
		{
			// Only the last release frees ownership. A release by a non-owner is ignored.
			if (--exclusive_lock_count == 0)
			{
				exclusive_lock_owner = null;
				if (suspended_shared_lock != null)
				{
					// Restores the shared count taken off in getExclusiveLock, or built up while
					// exclusive, so later releaseSharedLock calls still balance.
					shared_locks.put(current, suspended_shared_lock);
					suspended_shared_lock = null;
				}
				notifyAll();
			}
			else if (exclusive_lock_count < 0)
				throw new XSoftwareFailure("Unexpected negative value for shared lock count");
		}
	}

    // -------------------------------------------------------------------------
	public synchronized void releaseSharedLock()
	{
		Thread current = Thread.currentThread();

		if (current == exclusive_lock_owner && suspended_shared_lock != null)
		{
			if (--suspended_shared_lock.count <= 0)
				suspended_shared_lock = null;
			return;
		}

		LockCount shared_count = (LockCount)shared_locks.get(current);
		
		if (shared_count != null)
		{
			// A count at or below zero removes the entry; releases by a thread holding no shared
			// lock are ignored.
			if (--shared_count.count <= 0)
			{
				shared_locks.remove(current);

				if (exclusive_lock_owner == null)
				{
					// -- other threads may be waiting to acquire shared or exclusive lock
					notifyAll();
				}
				else if (exclusive_lock_owner != current)
					throw new XSoftwareFailure("Impossible error: exclusive lock ownership is in dispute.");
			}
		}
	}
		
    /**
     * Drops every lock the calling thread holds regardless of counts; suspended shared counts are
     * discarded, not restored.
     */
    public synchronized void release()
    {
		Thread currentThread = Thread.currentThread();
		// -- if this thread holds a shared or exclusive lock, remove it
		boolean locks_held = false;

		// -- remove exclusive locks
		if (currentThread == exclusive_lock_owner)
		{
			exclusive_lock_owner = null;
			exclusive_lock_count = 0;
			suspended_shared_lock = null;
			locks_held = true;
		}

		// -- remove shared locks
		locks_held = locks_held || shared_locks.remove(currentThread) != null;

		// -- notify other waiting threads
		if (locks_held)
		{
			notifyAll();
		}
	}

    public String toString()
    {
    	// Format example: "r:0,x:1,s:2=|main|" means none requested, exclusive count 1, and 2
    	// shared locks held by the thread named main.
    	String val = "r:" + exclusive_locks_requested + ",x:" + exclusive_lock_count + ",s:" ;
    	
    	int shared_count = 0;
    	String members = "=|";
    	
		if (suspended_shared_lock != null)
		{
			shared_count = suspended_shared_lock.count;
			members += (exclusive_lock_owner == null ? "No name" : exclusive_lock_owner.getName()) + "|";
		}
		
		Enumeration keys = shared_locks.keys();
		while (keys.hasMoreElements())
		{
			Thread t = (Thread) keys.nextElement();
			if (t == null)
			{
				continue;
			}
			LockCount c = (LockCount) shared_locks.get(t);
			if (c != null)
			{
				shared_count += c.count;
				members += t.getName() + "|";
			}
		}

    	val += shared_count + members;
    	
    	return val;
    }
    
    // ==========================================================================
    
    private class LockCount
    {
    	public int		count = 1;
    }
}
