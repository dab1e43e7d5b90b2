/*
 * Builds an AEventRecord under the "Scheduler" support interface with the Error and
 * OperationalIssue categories and four parameter sources. Seven convenience constructors pass null
 * for whatever the caller omits. They funnel into the three-argument constructor, which alone
 * forwards everything, together with the class constants, to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class SchedulerJobFailedExecution extends AEventRecord
{
    
    /**
     * Four source entries, 0 to 3, shared by all instances and passed unchanged to the superclass
     * with the caller's parameters.
     */
    private static final Object[]   PARAM_SOURCES   = new Object[] {0,1,2,3};
    
    public static final int         EVENT_ID        = -1073733823;
    /**
     * Follows EVENT_ID automatically: getLowWord runs when the class is initialised, so editing
     * EVENT_ID is enough.
     */
    public static final int         SUPPORT_ID      = getLowWord( EVENT_ID );
    
    /**
     * Both closing lists are null, so no closing event ids or support ids reach the superclass.
     */
    private static final int[]      CLOSES          = null;
    private static final int[]      CLOSES_SUPPORT_IDS = null;
    
    private static final String     SUPPORT_INTERFACE = "Scheduler";

    public SchedulerJobFailedExecution(
            AContext[] contexts, Object[] parameters)
    {
        this(contexts, parameters, (byte[]) null);
    }

    public SchedulerJobFailedExecution(Object[] parameters)
    {
        this((AContext[])null, parameters, (byte[]) null);
    }

    public SchedulerJobFailedExecution(
            Object[] parameters,
            byte[] binaryData)
    {
        this((AContext[]) null,parameters,binaryData);
    }

    public SchedulerJobFailedExecution(
            AContext[] contexts)
    {
        // This takes two hops: (contexts, null) reaches the two-argument constructor, which
        // supplies a null binary array before the three-argument one runs. The Object[] cast
        // avoids matching the (AContext[], byte[]) overload as well.
        this(contexts, (Object[]) null);
    }

    public SchedulerJobFailedExecution(
            AContext[] contexts,
            byte[] binaryData)
    {
        this(contexts, (Object[])null, binaryData);
    }

    public SchedulerJobFailedExecution(
            byte[] binaryData)
    {
        this ((AContext[]) null, (Object[]) null, binaryData);
    }

    public SchedulerJobFailedExecution()
    {
        this((AContext[])null, (Object[])null);
    }
    
    public SchedulerJobFailedExecution(
            AContext[] contexts,
            Object[] parameters,
            byte[] binaryData)
    {
        // All eight constructors end here. contexts, parameters and binaryData may each arrive as
        // null, depending on which overload the caller used.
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
