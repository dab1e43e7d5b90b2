/*
 * Builds an AEventRecord tagged Error and OperationalIssue under the "Scheduler" support
 * interface, with four parameter sources. The constructors substitute null for any of contexts,
 * parameters or binary data that the caller leaves out. They all reach the three-argument
 * constructor, whose super call supplies the fixed id, categories and closing lists.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class SchedulerJobMissed extends AEventRecord
{
    
    /**
     * Four source entries, 0 to 3; the array is static and shared across instances.
     */
    private static final Object[]   PARAM_SOURCES   = new Object[] {0,1,2,3};
    
    public static final int         EVENT_ID        = -1073733804;
    /**
     * Taken from EVENT_ID through getLowWord during class initialisation, not inlined like
     * EVENT_ID.
     */
    public static final int         SUPPORT_ID      = getLowWord( EVENT_ID );
    
    /**
     * Null for both lists, so this record closes nothing by id.
     */
    private static final int[]      CLOSES          = null;
    private static final int[]      CLOSES_SUPPORT_IDS = null;
    
    private static final String     SUPPORT_INTERFACE = "Scheduler";

    public SchedulerJobMissed(
            AContext[] contexts, Object[] parameters)
    {
        // Parameters without binary data: a null byte array is appended before the full
        // constructor runs.
        this(contexts, parameters, (byte[]) null);
    }

    public SchedulerJobMissed(Object[] parameters)
    {
        this((AContext[])null, parameters, (byte[]) null);
    }

    public SchedulerJobMissed(
            Object[] parameters,
            byte[] binaryData)
    {
        this((AContext[]) null,parameters,binaryData);
    }

    public SchedulerJobMissed(
            AContext[] contexts)
    {
        this(contexts, (Object[]) null);
    }

    public SchedulerJobMissed(
            AContext[] contexts,
            byte[] binaryData)
    {
        // The Object[] cast selects the three-argument constructor explicitly, with parameters
        // left null.
        this(contexts, (Object[])null, binaryData);
    }

    public SchedulerJobMissed(
            byte[] binaryData)
    {
        this ((AContext[]) null, (Object[]) null, binaryData);
    }

    public SchedulerJobMissed()
    {
        this((AContext[])null, (Object[])null);
    }
    
    public SchedulerJobMissed(
            AContext[] contexts,
            Object[] parameters,
            byte[] binaryData)
    {
        // A new two-element category array is created for each record; the Error class is named in
        // full to avoid java.lang.Error.
        super(
                EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance() },                
                contexts,
                parameters,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                binaryData);

    }
}
