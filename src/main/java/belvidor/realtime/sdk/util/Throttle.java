package belvidor.realtime.sdk.util;

/**
 * Throttle can be used to make sure that code executes at a certain rate
 */
public class Throttle
{
    // Private Members
    // ---------------
    private long startTimeMillis; // millis at time of construction

    /**
     * The nth call waits until at least n/tps seconds have passed since construction; at 12.5 tps
     * the 100th call returns about 8 seconds after start.
     */
    private long iterationCount; // increment with each real transaction executed
    private double averageTpsRate;

    // Constructors
    // ------------

    /**
     * Creates a throttle with an average TPS
     * 
     * @param tps The average transactions per second rate to maintain
     */
    public Throttle(double tps)
    {
        this.startTimeMillis = Timing.timeMillis();
        this.iterationCount = 0;

        // A rate of zero or below gives no sensible pace; the value is passed to Timing as is.
        averageTpsRate = tps;
    }

    // Public Methods
    // --------------

    /**
     * Call this every time to increment the counters and so that the correct rate is maintained.
     */
    public void throttle()
    {
        iterationCount++;
        // Pacing is cumulative from the start time, so a slow period is made up by later calls
        // running without delay.
        Timing.throttle(startTimeMillis, iterationCount, averageTpsRate);
    }

    /**
     * Test harness. Feed dummy "iterations" and ensure we go at the rate accordingly.
     */
    public static void main(String[] args)
    {
        double tps = 12.5;

        Throttle x = new Throttle(tps);
        long startTime = Timing.timeMillis();

        long i = 0;

        while (i < 100)
        {
            if (i % 15 == 0)
            {
                System.out.println();
                System.out.print("    ");
            }

            System.out.print(i + " ");
            i++;
            x.throttle();
        }

        long endTime = Timing.timeMillis();

        // Measured rate is iterations over elapsed seconds; 100 iterations in 8 s gives 12.5.
        System.out.println("\n\n    TPS rate expected = " + tps + ", TPS rate calculated = " + (double) i / ((endTime - startTime) / 1000.0));
    }
}
