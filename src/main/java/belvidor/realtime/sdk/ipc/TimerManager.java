package belvidor.realtime.sdk.ipc;

import java.util.Hashtable;

import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;

class TimerManager extends Processor {
    /**
     * Maps each CallbackTimer to its running Timer. All access is synchronized on this table, and
     * it is shared by every TimerManager.
     */
    private static Hashtable timers;
    static {
        timers = new Hashtable();
        CollectionRegistry.getInstance().registerDictionary("CallbackTimer.timers", timers);
    }

    TimerManager() {
        // Timer events arrive on this processor's own queue. The daemon flag keeps the thread from
        // holding the JVM open.
        super(new Queue());
        setDaemon(true);
    }

    protected boolean processEvent(Object o) {
        if (o instanceof belvidor.realtime.sdk.util.Timer.Event) {
            CallbackTimer timer = (CallbackTimer) ((Timer.Event) o).user_ref;
            Timer old;
            synchronized (timers) {
                // Removing the entry before the callback means a timer that was stopped or
                // restarted after firing has no entry, or a newer one. This keeps a stale event
                // from running processTimeout.
                old = (Timer) timers.remove(timer);
            }
            if (old != null)
                timer.processTimeout();
            return true;
        }
        return false;
    }

    void startTimer(CallbackTimer timer, long period) {
        synchronized (timers) {
            // Restarting a timer replaces its entry and stops the old Timer, so only the latest
            // period can fire.
            Timer old = (Timer) timers.put(timer, new Timer(getQueue(), period, timer));
            if (old != null)
                old.stop();
        }
    }

    void stopTimer(CallbackTimer timer) {
        synchronized (timers) {
            Timer old = (Timer) timers.remove(timer);
            if (old != null)
                old.stop();
        }
    }
}
