/*
 * Pauses the calling thread for the given number of milliseconds, ignoring any interrupt.
 */
package belvidor.realtime.reserved.database.db2.routines;

/**
 * this procedure just sleeps 
 */
public class PdpSleep {
    public static void pdSleep(long i) {
        try {
            Thread.sleep(i);
        } catch (InterruptedException e) {
        }
    }
}
