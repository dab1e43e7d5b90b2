package belvidor.realtime.sdk.env;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.AppHighQueueThresholdCrossed;
import belvidor.realtime.sdk.eventrecorder.events.AppLowQueueThresholdCrossed;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.util.Queue;

/**
 * Tracks whether inbound data events are being shed, switching on when the queue reaches the high
 * threshold and off when it drains to the low one.
 */
public class QueueRegulator 
{
	public QueueRegulator ()
	{
		regulation_active = false;
	}
	
	/**
	 * Called for each dequeued event; returns true when the caller should drop it. Only
	 * Sap.DataEvent instances are ever dropped, so control events still get through while
	 * regulation is active.
	 */
	public boolean shouldDiscardEvent (Queue _queue, Object _event) 
    	throws Exception
	{
		// recalculate the inbound/outbound queue regulation status ...
		//
		handleEventDequeued (_queue, _event);
		
		// while regulation is active, Sap.DataEvent instances are dropped from
		// the queue: the business logic may not respond to data events (if it is
		// too busy), but these events should be removed from the queue otherwise
		// the counts will be off
    	// 
    	if (isRegulationActive ()  &&  _event instanceof Sap.DataEvent)
    	{
    		// drop this event ...
    		//
    		return true;
    	}
    	
    	// we can still accept the event
    	//
    	return false;
	}
	
	
	protected boolean isRegulationActive ()
	{
		synchronized (mutex)
		{
			return regulation_active;
		}
	}
    
	/**
	 * Hysteresis: with low 100 and high 500, regulation starts at a size of 500 and stays on until
	 * the size falls to 100 or below, so sizes in between do not flip the state.
	 */
	protected void handleEventDequeued (Queue _queue, Object _event)
	{
		// if both values are 0, then the queue regulation facility has been turned off ...
		// 
		if (getLowThresholdValue () == 0  &&  
			getHighThresholdValue () == 0)
			return;
		
		// The testing property forces regulation on for every event and raises the high alert each
		// time, bypassing the size check and the mutex.
		if (SystemProperties.isTestingPropertySet (SystemProperties.ETestingPropertyValue.QUEUE_REGULATION))
		{
			regulation_active = true;
			alertHighThresholdTripped ();
			return;
		}
    		
    	boolean alert_low_threshold_tripped = false;
    	boolean alert_high_threshold_tripped = false;

    	// The size read and the state change happen under one lock so two threads cannot both see
    	// the same transition and raise it twice.
    	synchronized (mutex)
    	{
            int q_size = _queue.size ();
            if (regulation_active)
            {
        		// test if we should relieve queue regulation ...
        		//
            	if (q_size <= getLowThresholdValue ())
        		{
        			regulation_active = false;
        			alert_low_threshold_tripped = true;
        		}
            }
            else
            {
        		// test if we should regulate the queue ...
        		// 
            	if (q_size >= getHighThresholdValue ())
        		{
        			regulation_active = true;
        			alert_high_threshold_tripped = true;
        		}
            }
    	} // synchronized

    	// fire notifications outside the synchronized block
    	//
    	if (alert_low_threshold_tripped)
    	{
    		// At most one of the two alerts fires per call, because only one branch of the state
    		// test can run.
    		alertLowThresholdTripped ();
    	}
    	if (alert_high_threshold_tripped)
    	{
    		alertHighThresholdTripped ();
    	}
	}
	
	/**
	 * Records both thresholds so the event shows the band regulation will hold until the queue
	 * drains.
	 */
	protected void alertHighThresholdTripped ()
	{
		EventRecorder.recordEvent (new AppHighQueueThresholdCrossed (
				new AContext [] {new ApplicationContext (App.getName ())},
				new String [] {
					String.valueOf (getHighThresholdValue ()),
					String.valueOf (getLowThresholdValue ())}));
	}
	
	protected void alertLowThresholdTripped ()
	{
		EventRecorder.recordEvent (new AppLowQueueThresholdCrossed (
				new AContext [] {new ApplicationContext (App.getName ())},
				new String [] {String.valueOf (getLowThresholdValue ())}));
	}
	
	/**
	 * Read on each call, so a changed system property takes effect on the next dequeue.
	 */
	protected int getLowThresholdValue ()
	{
		return SystemProperties.getAppLowQueueThreshold ();
	}
	
	protected int getHighThresholdValue ()
	{
		return SystemProperties.getAppHighQueueThreshold ();
	}

	private Object mutex = new Object ();
	private boolean regulation_active;
}
