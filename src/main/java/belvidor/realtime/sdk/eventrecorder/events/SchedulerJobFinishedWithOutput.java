/*
 * Builds an AEventRecord with the "Scheduler" support interface, the Informational and
 * OperationalIssue categories, and two parameter sources. The overloads let a caller omit
 * contexts, parameters or binary data, each defaulting to null. Every path ends in the
 * three-argument constructor, so the event id, categories and source list are the same however the
 * record is created.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class SchedulerJobFinishedWithOutput extends AEventRecord
{
    
    /**
     * Two static source entries, 0 and 1, reused by every instance and passed to the superclass
     * beside the caller's parameters.
     */
    private static final Object[]   PARAM_SOURCES   = new Object[] {0,1};
    
    /**
     * A compile-time constant inlined into classes that reference it. SUPPORT_ID below is instead
     * computed at runtime.
     */
    public static final int         EVENT_ID        = 1073749832;
    /**
     * Set once at class load by applying getLowWord to EVENT_ID.
     */
    public static final int         SUPPORT_ID      = getLowWord( EVENT_ID );
    
    /**
     * Null, as is the support-id list below, so no closing ids are handed on.
     */
    private static final int[]      CLOSES          = null;
    private static final int[]      CLOSES_SUPPORT_IDS = null;
    
    private static final String     SUPPORT_INTERFACE = "Scheduler";

    public SchedulerJobFinishedWithOutput(
            AContext[] contexts, Object[] parameters)
    {
        this(contexts, parameters, (byte[]) null);
    }

    public SchedulerJobFinishedWithOutput(Object[] parameters)
    {
        this((AContext[])null, parameters, (byte[]) null);
    }

    public SchedulerJobFinishedWithOutput(
            Object[] parameters,
            byte[] binaryData)
    {
        this((AContext[]) null,parameters,binaryData);
    }

    public SchedulerJobFinishedWithOutput(
            AContext[] contexts)
    {
        // For example, new SchedulerJobFinishedWithOutput(ctx) calls this(ctx, null), then
        // this(ctx, null, null), so only the contexts are non-null.
        this(contexts, (Object[]) null);
    }

    public SchedulerJobFinishedWithOutput(
            AContext[] contexts,
            byte[] binaryData)
    {
        this(contexts, (Object[])null, binaryData);
    }

    public SchedulerJobFinishedWithOutput(
            byte[] binaryData)
    {
        // Binary-only record: the casts select the three-argument constructor with null contexts
        // and parameters.
        this ((AContext[]) null, (Object[]) null, binaryData);
    }

    public SchedulerJobFinishedWithOutput()
    {
        this((AContext[])null, (Object[])null);
    }
    
    public SchedulerJobFinishedWithOutput(
            AContext[] contexts,
            Object[] parameters,
            byte[] binaryData)
    {
        // The single super call; the categories array is freshly allocated for each record, while
        // the other arrays are shared constants.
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
