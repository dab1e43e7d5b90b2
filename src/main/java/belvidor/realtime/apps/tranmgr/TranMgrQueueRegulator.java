package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.QueueRegulator;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrHighQueueThresholdCrossed;
import belvidor.realtime.sdk.util.Queue;

/**
 * <code>QueueRegulator</code> subclass used to discard internal TranmgrMsg
 * events from the queue while regulation is active.
 */
class TranMgrQueueRegulator extends QueueRegulator {

    /**
     * Used to limit the rate at which we write to the event recorder for
     * the high threshold tripped event.
     */
    protected long last_logged = 0;

    /**
     * Determines for how long the event recorder should not be written to after
     * the high threshold tripped event has been logged.
     */
    protected long black_out_period = 60 * 1000;

    /**
     * Discards TranmgrMsg events while regulation is active.
     */
    public boolean shouldDiscardEvent(Queue queue, Object event) throws Exception {
    	/*
    		Pass the event to super so that its state is set corretly upon exist of this method - do not call other (TranMgrQueueRegulator's) methods before this.
    	*/
    	super.handleEventDequeued(queue, event);
    	// Only TranmgrMsg events are dropped while regulation is active; all other events are
    	// kept.
    	if (isRegulationActive() && event instanceof TranmgrMsg)
    		return true;
    	return false;
    }
    
    /**
     * Notifies upper layers that QueueRegulation is about to come on.
     */
    protected void alertHighThresholdTripped() {
        // Rate-limited so a queue repeatedly crossing the threshold does not flood the event
        // recorder.
        if (shouldLog())
            EventRecorder.recordEvent(new TranmgrHighQueueThresholdCrossed(
                    new AContext[] { new ApplicationContext(App.getName()) }, new String[] {
                            String.valueOf(getHighThresholdValue()), String.valueOf(getLowThresholdValue()),
                            String.valueOf(black_out_period / 1000) }));
    }

    /**
     * Notifies upper layers that QueueRegulation is about to come off. No
     * action is required here.
     */
    protected void alertLowThresholdTripped() {
    }

    /**
     * Used to determine when we should write a Diagnostic Message to the event
     * recorder regarding this event. The minimum period between log entries is
     * determined by black_out_period.
     */
    protected boolean shouldLog() {
        long now = System.currentTimeMillis();
        // Allows at most one entry per black-out period, 60000 ms by default; the first call
        // always logs because last_logged starts at 0.
        if (now - last_logged > black_out_period) {
            last_logged = now;
            return true;
        }
        return false;
    }
}
