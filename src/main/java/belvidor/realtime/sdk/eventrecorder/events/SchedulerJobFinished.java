/*
 * Builds an AEventRecord for the "Scheduler" support interface, tagged Informational and
 * LegacyEventLogEvent, with one parameter source and no closing lists. Callers may pass any subset
 * of contexts, parameters and binary data. The constructors fill the rest with null and converge
 * on the three-argument form, which makes the single super call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class SchedulerJobFinished extends AEventRecord
{
    
    /**
     * One source entry, 0, shared by every instance of this record.
     */
    private static final Object[]   PARAM_SOURCES   = new Object[] {0};
    
    /**
     * Positive, as are the ids of the other Informational scheduler records in this package, while
     * the Error-tagged ones are negative.
     */
    public static final int         EVENT_ID        = 1073749831;
    /**
     * Derived, not chosen: change EVENT_ID and this value follows at class load through
     * getLowWord.
     */
    public static final int         SUPPORT_ID      = getLowWord( EVENT_ID );
    
    private static final int[]      CLOSES          = null;
    private static final int[]      CLOSES_SUPPORT_IDS = null;
    
    private static final String     SUPPORT_INTERFACE = "Scheduler";

    public SchedulerJobFinished(
            AContext[] contexts, Object[] parameters)
    {
        this(contexts, parameters, (byte[]) null);
    }

    public SchedulerJobFinished(Object[] parameters)
    {
        this((AContext[])null, parameters, (byte[]) null);
    }

    public SchedulerJobFinished(
            Object[] parameters,
            byte[] binaryData)
    {
        this((AContext[]) null,parameters,binaryData);
    }

    public SchedulerJobFinished(
            AContext[] contexts)
    {
        // The Object[] cast keeps the call from matching both the (AContext[], Object[]) and
        // (AContext[], byte[]) constructors.
        this(contexts, (Object[]) null);
    }

    public SchedulerJobFinished(
            AContext[] contexts,
            byte[] binaryData)
    {
        this(contexts, (Object[])null, binaryData);
    }

    public SchedulerJobFinished(
            byte[] binaryData)
    {
        // Binary data only: contexts and parameters go to the superclass as null.
        this ((AContext[]) null, (Object[]) null, binaryData);
    }

    public SchedulerJobFinished()
    {
        this((AContext[])null, (Object[])null);
    }
    
    public SchedulerJobFinished(
            AContext[] contexts,
            Object[] parameters,
            byte[] binaryData)
    {
        // The Informational and LegacyEventLogEvent singletons are fetched through getInstance and
        // wrapped in a fresh array for each record.
        super(
                EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[] { Informational.getInstance(), LegacyEventLogEvent.getInstance() },                
                contexts,
                parameters,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                binaryData);

    }
}
