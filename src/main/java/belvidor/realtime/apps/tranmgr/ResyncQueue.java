package belvidor.realtime.apps.tranmgr;

import java.util.LinkedList;
import java.util.TreeSet;

import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.ICollection;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;

/**
 * Holds delayed resync events and, while any remain, re-queues a
 * DelayedResyncEvent on the application queue.
 */
public class ResyncQueue   implements ICollection
{
    /**
     * The synchronized blocks lock on this list; currentEventKeys, containsGlobalResync and
     * resyncState are guarded by it too.
     */
    private LinkedList<DelayedResyncContainer>     delayedQueue = new LinkedList<DelayedResyncContainer> ();  //This queue should contain only Resyncs
    private static final int REENQUEUE_PERIOD = 5 * 1000;
    private TreeSet<String>   currentEventKeys     = new TreeSet<>();
    private boolean           containsGlobalResync = false;
    private Queue             appQueue;

    ResyncState			   resyncState 		           = ResyncState.IDLE;		

    public ResyncQueue (Queue appQ)
    {
         appQueue = appQ;
         CollectionRegistry.getInstance().registerCollection("ResyncQueue.delayedQueue", delayedQueue);
    }

    public DelayedResyncContainer dequeueDelayedResync ()
    {
        synchronized (delayedQueue)
        {
	        if (delayedQueue.size () == 0)
	        {
	            return null;
	        }
	        // if a resync is already under way return nothing
	        if (resyncState != ResyncState.IDLE)
	        {
	        	//we need to ensure that we re enqueue the resync event
	        	startReenqueueTimer();
	            return null;
	        }
	        // Taking the global resync off the queue clears the flag, so new specific resyncs are
	        // accepted again.
	        DelayedResyncContainer event = delayedQueue.removeFirst ();
	        if (ConfigManager.EResyncType.Global.equals (event.resync_type.mode))
	        {
	            containsGlobalResync = false;
	        }
	        currentEventKeys.remove (event.getKey ());
	            
	       // Keeps the timer running so any remaining entries are offered again after this one
	       // finishes.
	       startReenqueueTimer();
	        resyncState = ResyncState.DELAYED_RESYNC_DEQUEUED;
	        return event;
        }
    }

    
    
    /**
     * 
     * @param event
     * @param prepend
     * @return true if the event was enqueued 
     */
    public boolean enqueueDelayedResync (DelayedResyncContainer event, boolean prepend)
    {
    	synchronized (delayedQueue)
        {
	        if (event == null)
	        {
	        	return false;
	        }
	        
	        boolean added = false;
	        // A global resync replaces everything queued; later ones are then refused as covered.
	        if (containsGlobalResync == false && ConfigManager.EResyncType.Global.equals (event.resync_type.mode))
	        {
		        delayedQueue.clear (); //Remove all
		        currentEventKeys.clear ();
		        //the "covered" check does the rest for EResyncType.Global.
		        delayedQueue.add (event);
		        containsGlobalResync = true;
		        added = true;
	        }
	
	        // Right after a global resync is added, the flag is already set, so this is false and
	        // the event is not added twice.
	        if (isResyncCovered(event) == false)
	        {
	        	//add if no event with the same key is queued (currentEventKeys)
	            if (prepend)
	                delayedQueue.addFirst (event);
	            else
	                delayedQueue.add (event);
	            currentEventKeys.add (event.getKey ());
	            added = true;
	        }
		        
            startReenqueueTimer ();
	
	        return added;
        }
    }

    /**
     * Checks whether the resync is already covered by a queued resync.
     * @param new_resync_event - DelayedResyncContainer
     * @return boolean
     */
    public boolean isResyncCovered(DelayedResyncContainer new_resync_event)
    {
        // Not synchronized itself; the callers inside this class already hold the lock on
        // delayedQueue.
        if (containsGlobalResync)
        {
            return true;
        }
        // check if a resync event with the same parameters is already queued
        if (currentEventKeys.contains(new_resync_event.getKey ()))
        {	
            return true;
        }
        return false;
    }

    public void setResyncInProgress()
    {
    	synchronized (delayedQueue)
        {
    	   resyncState = ResyncState.RESYNC_IN_PROGRESS;
        }
    }

    public void setIdle()
    {
    	synchronized (delayedQueue)
        {
    	   resyncState = ResyncState.IDLE;
        }
    }

    public int size()
    {
        return delayedQueue.size();
    }

    public LinkedList<DelayedResyncContainer> getDelayedQueue()
    {
        return delayedQueue;
    }

    public boolean hasDelayedResyncs ()
    {
        if (delayedQueue.size() > 0)
        {
            return true;
        }
        return false;
    }

    public boolean containsGlobalResync()
    {
        return containsGlobalResync;
    }

    public boolean isIdle()
    {
        return (resyncState == ResyncState.IDLE);
    }

    private enum ResyncState
    {
        IDLE,
        RESYNC_IN_PROGRESS,
        DELAYED_RESYNC_DEQUEUED
    }
    
    //it will then signal an event to start dequeing delayed queue
    private void startReenqueueTimer()
    {
		// start a timer that will re-queue an event
		// on the app queue in order to process any 
		// possible delayed resyncs
    	synchronized (delayedQueue)
        {
			// Only one timer is outstanding at a time. The callback posts an event only when
			// entries remain; it clears the field without the lock.
			if (requeueTimer == null)
			{
				Timer.ICallbackUser timerCallback = new Timer.ICallbackUser()
			    {
					public void processCallbackTimerExpired(Object user_ref)
					{
						if (delayedQueue.size () > 0)
	                	{
							appQueue.append (new DelayedResyncEvent());  
	                	}
						requeueTimer = null;
					}
			    };
				// The period is in milliseconds: 5 * 1000 makes 5 seconds.
				requeueTimer = new Timer(timerCallback, REENQUEUE_PERIOD, null);
			}
        }
    }
    
    private Timer requeueTimer;
    
    
}
