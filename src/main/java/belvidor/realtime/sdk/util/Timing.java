/*
 * Supplies monotonic time stamps from System.nanoTime, a sleep that rounds its delay to 10 ms
 * steps, and a throttle that paces a loop against a fixed start time; main is a console benchmark
 * of all of these. timeMillis and timeMicros convert the same nanosecond reading, so all three
 * values share one arbitrary origin and are meaningful only as differences, not as wall-clock
 * times. throttle builds on timeMillis and sleep: the caller keeps a start time from timeMillis
 * and a running iteration count, and each call waits until that iteration's scheduled moment.
 */
package belvidor.realtime.sdk.util;

import java.util.concurrent.TimeUnit;

public class Timing
{

    // ==========================================================================================
    // Time stamp methods
    // ==========================================================================================

    public static long timeMillis()
    {
        // Truncates toward zero, so 1,999,999 ns reads as 1 ms; do not mix these values with
        // System.currentTimeMillis, which has a different origin.
        return TimeUnit.NANOSECONDS.toMillis(timeNanos());
    }

    public static long timeMicros()
    {
        return TimeUnit.NANOSECONDS.toMicros(timeNanos());
    }

    public static long timeNanos()
    {
        // Single source for all three stamps; it is unaffected by wall-clock changes but its
        // origin is arbitrary.
        return System.nanoTime();
    }

    // ==========================================================================================
    // sleep()
    //
    // Sleep for 'delay' milliseconds, rounded to the nearest multiple of 10 milliseconds.
    // ==========================================================================================

    public static void sleep(long delay)
    {
        // Round to the nearest multiple of 10 milliseconds
        delay += 5;
        // Integer division does the rounding: 14 becomes 19 then 10, 15 becomes 20 then 20, and 4
        // becomes 0. A result below zero, e.g. -20 to -15 to -10, makes Thread.sleep throw
        // IllegalArgumentException, which the catch swallows so the call returns at once; an
        // interrupt is swallowed the same way.
        delay = (delay/10) * 10;

        // Finally sleep
        try { Thread.sleep(delay); } catch (Exception ignored){}
    }
    
    // ==========================================================================================
    // throttle()
    // 
    // Throttles current thread to at most 'averageTpsRate' transactions per second.
    // 
    // Use throttle in a method called repeatedly to limit the TPS rate of the method to some
    // maximum TPS value.     
    // ==========================================================================================

    public static void throttle(long startTimeMillis, long iterationCount, double averageTpsRate)
    {
        // The target for this iteration is start plus iterationCount/averageTpsRate seconds, and
        // deltaMs is how far ahead of it the caller is. Example: rate 12.5 and iteration 5 give
        // 5000/12.5 = 400 ms after start; if 150 ms have passed, deltaMs is 250. A negative value
        // means the caller is behind schedule.
        long deltaMs = (long)(startTimeMillis + iterationCount * 1000/averageTpsRate - timeMillis());

        // Above 100 per second the per-iteration gap is under sleep's 10 ms resolution, so instead
        // of the exact delta it sleeps one 10 ms step only when more than 200 ms ahead, letting
        // repeated calls bleed off the lead. At 100 or below the full delta is slept, and a delta
        // that rounds to zero or below returns without waiting.
        if (averageTpsRate > 100.0)
        {
            if (deltaMs > 200)
                sleep(10);
        }
        else    
            sleep(deltaMs);
    }

    // ==========================================================================================
    // main(...)
    // ==========================================================================================

    public static void main(String[] args)
    {
      // a holds the 100 observed tick sizes of each measurement; y and z are reused as counter,
      // previous reading and current reading.
      long[] a = new long[100];
      long   y, z;
      int    i = 0;

      // Compute System.currentTimeMillis() accuracy in milliseconds
      z = 1;
      // Spins through about ten million calls before measuring; z is the counter here and is reset
      // before each measurement uses it as the previous reading.
      while (z < 10000000)
      {
        System.currentTimeMillis();
        z++;
      }
      System.out.println("");
      System.out.println("System.currentTimeMillis(): computing millisecond accuracy.");
      System.out.println("");      
      y = System.currentTimeMillis();
      // Each pass busy-waits until the clock value changes and stores that step, so a[i] is the
      // observed resolution; only entries 90 to 97 are printed.
      for (i=0; i<100; i++)
      {
        z = y;
        while (z == y)
          y = System.currentTimeMillis();
        a[i] = y - z;
      }      
      System.out.print("  ");
      for (i=0; i<8; i++)
        System.out.print(a[i+90] + " ");
      System.out.println("");

      // Compute System.nanoTime() accuracy in milliseconds
      z = 1;
      while (z < 10000000)
      {
        y = System.nanoTime();
        z++;
      }
      System.out.println("");
      System.out.println("System.nanoTime(): computing nanosecond accuracy in milliseconds.");
      System.out.println("");
      y = System.nanoTime();
      for (i=0; i<100; i++)
      {
        z = y;
        while (z == y)
          y = System.nanoTime();
        a[i] = y - z;
      }
      System.out.print("  ");
      // Dividing by 1,000,000 shows nanosecond steps in milliseconds, e.g. a 1,000 ns step prints
      // 0.0010000.
      for (i=0; i<8; i++)
        System.out.format("%.7f ", a[i+90]/1000000.0);
      System.out.println("");

      // Compute System.nanoTime() accuracy in microseconds
      System.out.println("");
      System.out.println("System.nanoTime(): computing nanosecond accuracy in microseconds.");
      System.out.println("");
      y = System.nanoTime();
      for (i=0; i<100; i++)
      {
        z = y;
        while (z == y)
          y = System.nanoTime();
        a[i] = y - z;
      }
      System.out.print("  ");
      // Dividing by 1,000 shows the same kind of steps in microseconds.
      for (i=0; i<8; i++)
        System.out.format("%.7f ", a[i+90]/1000.0);
      System.out.println("");
      
      // Compute millisecond accuracy of Timing.timeMillis()
      System.out.println("");
      System.out.println("Timing.timeMillis(): computing millisecond accuracy.");
      System.out.println("");
      y = Timing.timeMillis();
      for (i=0; i<100; i++)
      {
        z = y;
        while (z == y)
          y = Timing.timeMillis();
        a[i] = y - z;
      }
      System.out.print("  ");
      for (i=0; i<8; i++)
        System.out.print(a[i+90] + " ");
      System.out.println("");

      // Compute microsecond accuracy of Timing.timeMicros()
      System.out.println("");
      System.out.println("Timing.timeMicros(): computing microsecond accuracy.");
      System.out.println("");
      y = Timing.timeMicros();
      for (i=0; i<100; i++)
      {
        z = y;
        while (z == y)
          y = Timing.timeMicros();
        a[i] = y - z;
      }
      System.out.print("  ");
      for (i=0; i<8; i++)
        System.out.print(a[i+90] + " ");
      System.out.println("");

      // Compute nanosecond accuracy of Timing.timeNanos()
      System.out.println("");
      System.out.println("Timing.timeNanos(): computing nanosecond accuracy.");
      System.out.println("");
      y = Timing.timeNanos();
      for (i=0; i<100; i++)
      {
        z = y;
        while (z == y)
          y = Timing.timeNanos();
        a[i] = y - z;
      }
      System.out.print("  ");
      for (i=0; i<8; i++)
        System.out.print(a[i+90] + " ");
      System.out.println("");

      System.out.println("\nTiming.timeMillis() tests:");
      for (int i1 = 0; i1 != 5; ++i1)
      {
          long startTime = timeMillis();
          // 150 stays 150 after sleep's rounding, so each printed delay should be about 150 ms in
          // the unit of the clock read; larger values show scheduler overshoot.
          Timing.sleep(150);
          long endTime = timeMillis();

          System.out.println("    Expected delay of 150, got " + (endTime - startTime));
      }

      System.out.println("\nTiming.timeMicros() tests:");
      for (int i1 = 0; i1 != 5; ++i1)
      {
          long startTime = timeMicros();
          Timing.sleep(150);
          long endTime = timeMicros();

          System.out.println("    Expected delay of 150000, got " + (endTime - startTime));
      }

      System.out.println("\nTiming.timeNanos() tests:");
      for (int i1 = 0; i1 != 5; ++i1)
      {
          long startTime = timeNanos();
          Timing.sleep(150);
          long endTime = timeNanos();

          System.out.println("    Expected delay of 150000000, got " + (endTime - startTime));
      }

      System.out.println("\nTiming.throttle() tests:");
      double tps = 12.5;
      long startTime = Timing.timeMillis();
      long i1;
      // At 12.5 per second iteration n is due at n times 80 ms; the last, 199, is due at 15,920
      // ms, so the printed rate comes out near 200/15.92, about 12.56, slightly above target
      // because timing stops right after the final wait.
      for (i1=0; i1<200; i1++)
      {
          if ((i1 % 15) == 0)
          {
              System.out.println();
              System.out.print("    ");
          }
          
          System.out.print(i1 + " ");
          
          Timing.throttle(startTime, i1, tps);
      }
      long endTime = Timing.timeMillis();
      // i1 is 200 after the loop, so the rate is iterations divided by elapsed seconds.
      System.out.println("\n\n    TPS rate expected = " + tps + ", TPS rate calculated = " + (i1)/((double)(endTime - startTime)/1000.0));
    }  
}
