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
            Object[] ref = (Object[]) ((Timer.Event) o).user_ref;
            CallbackTimer timer = (CallbackTimer) ref[0];
            Timer old = null;
            synchronized (timers) {
                // The entry is removed only if it is still the Timer that fired. A timer that was
                // stopped or restarted after firing has no entry, or a newer one. This keeps a
                // stale event from running processTimeout.
                if (timers.get(timer) == ref[1])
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
            Object[] ref = new Object[] { timer, null };
            ref[1] = new Timer(getQueue(), period, ref);
            Timer old = (Timer) timers.put(timer, ref[1]);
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
