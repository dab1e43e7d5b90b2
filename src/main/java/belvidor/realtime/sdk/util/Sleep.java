package belvidor.realtime.sdk.util;

public class Sleep
{
    /**
     * Puts the current thread to sleep.
     * 
     * @param timeToSleepMs The time to sleep, in milliseconds
     */
    public static void putCurrentThreadToSleep(long timeToSleepMs)
    {
        // All sleeping is routed through Timing, so this is only a named entry point to it.
        Timing.sleep(timeToSleepMs);
    }

}
