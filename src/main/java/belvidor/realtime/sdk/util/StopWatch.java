package belvidor.realtime.sdk.util;

import java.io.IOException;

/**
 * StopWatch implements a pausable stopwatch.
 */
public final class StopWatch
{
    /*
     * The clock 
     */
    private long elapsed_time = 0L;
    private boolean watch_running = false;
    private long start_time;

    /**
     * Starts or resumes the clock. Note, when the clock is already running then this method has no effect. 
     */
    public final synchronized void start()
    {
        if (watch_running)
            return;
        // Each run begins here and its length is added to the total on stop, so pauses are not
        // counted: running 2 s, pausing, running 3 s reads 5000.
        start_time = Timing.timeMillis();
        watch_running = true;
    }

    /**
     * Pauses the clock. Note, when the clock is already paused then this method has no effect.
     */
    public final synchronized void stop()
    {
        if (!watch_running)
            return;
        elapsed_time += Timing.timeMillis() - start_time;
        watch_running = false;
    }

    /**
     * Stops the clock and resets it to <code>0</code> elapsed milliseconds. 
     */
    public final synchronized void reset()
    {
        // start_time is left as it was; it is only read while running, and start() sets it first.
        watch_running = false;
        elapsed_time = 0L;
    }

    /**
     * Gets this clock's current reading.
     */
    public final long getElapsedTime()
    {
        // Not synchronized, so a reading taken during a concurrent start or stop may mix old and
        // new field values.
        if (watch_running)
            return elapsed_time + Timing.timeMillis() - start_time;
        else
            return elapsed_time;
    }

    /**
     * Testing.
     */
    public static void main(String[] args)
    {
        StopWatch sw = new StopWatch();
        for (int loop = 0; loop < 15; loop++)
        {
            sw.start();
            System.out.print("stopwatch started, press enter to stop it...");
            try
            {
                // Two reads per press, to take both characters of a two-byte line ending.
                System.in.read();
                System.in.read();
            }
            catch(IOException e)
            {
            }
            
            sw.stop();
            System.out.print("stopwatch reads " + sw.getElapsedTime());
            System.out.print(" and is stopped, press enter to start it...");
            try
            {
                System.in.read();
                System.in.read();
            }
            catch(IOException e)
            {
            }
        }
    }
}
