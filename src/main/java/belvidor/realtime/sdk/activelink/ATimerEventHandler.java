package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;

/** The base class for all classes that can handle timeout events. */
abstract class ATimerEventHandler
{
    private final Timer timer;

    /** Constructor */
    public ATimerEventHandler(Queue q, long time_out)
    {
        timer = new Timer(q, time_out, this);
    }

    /** Handle a timeout event. */
    public abstract ActiveLinkEvent onTimeout(Timer.Event evt) throws Exception;

    /**
     * Returns the owner (used to lock the correct object in the
     * 'handle' method (impl. hides that this is lock on the
     * 'owner').
     */
    public abstract AConnection getOwner();

    /** Called to handle the event - for timers checks if canceled (required due to timer handling logic). */
    public ActiveLinkEvent handle(Timer.Event event) throws Exception
    {
        // The lock is on the owning connection, so a timeout cannot run at the same time as other
        // code synchronized on that connection, and a cancel done under that lock is always seen
        // here.
        synchronized(getOwner())
        {
            // A timer cancelled after its event was queued still delivers the event; this check
            // drops it and the caller gets IMPLEMENTATION_EVENT.
            if(event.checkTimerCanceled() == false)
                return onTimeout(event);
        }

        return ActiveLinkEvent.IMPLEMENTATION_EVENT;
    }

    public Timer getTimer()
    {
        return timer;
    }

    /** Stop the timer (invoked by other classes in this package). */
    public void stopTimer()
    {
        // stopTimer is the only way other classes in this package stop the timer.
        if(timer != null)
            timer.stop();
    }
}
