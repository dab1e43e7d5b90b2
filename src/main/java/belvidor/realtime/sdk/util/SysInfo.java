package belvidor.realtime.sdk.util;

public class SysInfo
{
    /**
     * Returns the number of processors in the system.
     */
    public static int getNumberOfProcessors()
    {
        // This is the count available to the JVM at the moment of the call and may change while it
        // runs.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Provides nanosecond-precision timings.The value returned represents nanoseconds since some fixed but arbitrary time. The value of this call is used to compare short-duration time intervals.
     */
    public static long nanoTime()
    {
        return System.nanoTime();
    }
    
    /**
     * Provides microsecond-precision timings.The value returned represents microseconds since some fixed but arbitrary time. The value of this call is used to compare short-duration time intervals.
     */    
    public static double milliTime()
    {
        // Dividing nanoseconds by 1000 gives microseconds despite the method name; 2500 ns returns
        // 2.5.
        return nanoTime() / 1000.0;        
    }
}
