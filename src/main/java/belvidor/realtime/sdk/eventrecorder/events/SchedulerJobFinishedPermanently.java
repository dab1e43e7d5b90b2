/*
 * Builds an AEventRecord with the Informational and OperationalIssue categories, two parameter
 * sources and the "Scheduler" support interface. Every public constructor except the
 * three-argument one is a shortcut that passes null for the arguments it lacks. The three-argument
 * constructor then hands those values and the class constants to AEventRecord in one super call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class SchedulerJobFinishedPermanently extends AEventRecord
{
    
    /**
     * Two source entries, 0 and 1. They are static and shared by every instance, and are passed
     * along with the caller's parameters each time a record is built.
     */
    private static final Object[]   PARAM_SOURCES   = new Object[] {0,1};
    
    public static final int         EVENT_ID        = 1073749833;
    /**
     * Computed at class initialisation from EVENT_ID by getLowWord, so it is not inlined into
     * callers the way EVENT_ID is.
     */
    public static final int         SUPPORT_ID      = getLowWord( EVENT_ID );
    
    /**
     * With null closing lists, this record supplies no closing ids of either kind.
     */
    private static final int[]      CLOSES          = null;
    private static final int[]      CLOSES_SUPPORT_IDS = null;
    
    private static final String     SUPPORT_INTERFACE = "Scheduler";

    public SchedulerJobFinishedPermanently(
            AContext[] contexts, Object[] parameters)
    {
        // Used when there is no binary payload: the contexts and parameters are passed on together
        // with a null byte array.
        this(contexts, parameters, (byte[]) null);
    }

    public SchedulerJobFinishedPermanently(Object[] parameters)
    {
        this((AContext[])null, parameters, (byte[]) null);
    }

    public SchedulerJobFinishedPermanently(
            Object[] parameters,
            byte[] binaryData)
    {
        this((AContext[]) null,parameters,binaryData);
    }

    public SchedulerJobFinishedPermanently(
            AContext[] contexts)
    {
        this(contexts, (Object[]) null);
    }

    public SchedulerJobFinishedPermanently(
            AContext[] contexts,
            byte[] binaryData)
    {
        this(contexts, (Object[])null, binaryData);
    }

    public SchedulerJobFinishedPermanently(
            byte[] binaryData)
    {
        this ((AContext[]) null, (Object[]) null, binaryData);
    }

    public SchedulerJobFinishedPermanently()
    {
        // Empty record: both casts steer the call to the (AContext[], Object[]) constructor, which
        // adds the null binary data.
        this((AContext[])null, (Object[])null);
    }
    
    public SchedulerJobFinishedPermanently(
            AContext[] contexts,
            Object[] parameters,
            byte[] binaryData)
    {
        // Unlike the scheduler records paired with LegacyEventLogEvent, this one pairs
        // Informational with OperationalIssue.
        super(
                EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[] { Informational.getInstance(), OperationalIssue.getInstance() },                
                contexts,
                parameters,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                binaryData);

    }
}
