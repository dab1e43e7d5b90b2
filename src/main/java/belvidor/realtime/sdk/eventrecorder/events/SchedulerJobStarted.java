/*
 * Builds an AEventRecord with the Informational and LegacyEventLogEvent categories, one parameter
 * source and the "Scheduler" support interface. Each overload supplies null for the arguments a
 * caller omits and delegates onward. This continues until the three-argument constructor passes
 * everything, with the class constants, to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class SchedulerJobStarted extends AEventRecord
{
    
    /**
     * A single shared source entry, 0, passed on each construction with the caller's parameters.
     */
    private static final Object[]   PARAM_SOURCES   = new Object[] {0};
    
    /**
     * Positive, like the ids of the other Informational scheduler records in this package; a
     * compile-time constant that callers inline.
     */
    public static final int         EVENT_ID        = 1073749830;
    /**
     * Computed at class initialisation from EVENT_ID by the inherited getLowWord.
     */
    public static final int         SUPPORT_ID      = getLowWord( EVENT_ID );
    
    /**
     * Both closing lists stay null, so the superclass receives no closing ids.
     */
    private static final int[]      CLOSES          = null;
    private static final int[]      CLOSES_SUPPORT_IDS = null;
    
    private static final String     SUPPORT_INTERFACE = "Scheduler";

    public SchedulerJobStarted(
            AContext[] contexts, Object[] parameters)
    {
        this(contexts, parameters, (byte[]) null);
    }

    public SchedulerJobStarted(Object[] parameters)
    {
        this((AContext[])null, parameters, (byte[]) null);
    }

    public SchedulerJobStarted(
            Object[] parameters,
            byte[] binaryData)
    {
        this((AContext[]) null,parameters,binaryData);
    }

    public SchedulerJobStarted(
            AContext[] contexts)
    {
        // Contexts only: the call goes through (contexts, null) and then (contexts, null, null).
        // The Object[] cast avoids an ambiguous match with the (AContext[], byte[]) overload.
        this(contexts, (Object[]) null);
    }

    public SchedulerJobStarted(
            AContext[] contexts,
            byte[] binaryData)
    {
        this(contexts, (Object[])null, binaryData);
    }

    public SchedulerJobStarted(
            byte[] binaryData)
    {
        this ((AContext[]) null, (Object[]) null, binaryData);
    }

    public SchedulerJobStarted()
    {
        // No arguments: every input reaches the superclass as null after two delegations.
        this((AContext[])null, (Object[])null);
    }
    
    public SchedulerJobStarted(
            AContext[] contexts,
            Object[] parameters,
            byte[] binaryData)
    {
        // The category array is rebuilt for every record, while the source and closing arrays are
        // shared statics.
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
