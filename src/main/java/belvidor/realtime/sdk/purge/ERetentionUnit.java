package belvidor.realtime.sdk.purge;

/**
 * The retention unit is the unit of time of the <code>retention_period</code> 
 * argument to {@link Purger}. For example, if <code>retention_period</code> is 7, 
 * and <code>retention_unit</code> is <code>HOURS</code>, records older than (now - 7) hours will be 
 * deleted.
 * 
 */
public class ERetentionUnit
{

    /**
     * The constant names are parsed directly from the command line through valueOf, so renaming
     * one changes the accepted input.
     */
    public static enum Unit
    {
        /** Represents an hour of time. */
        HOURS,
        
        /** Represents a day of time. */
        DAYS,

        /** Represents a month of time. */
        MONTHS
    }
}
