/*
 * Builds an AEventRecord with the Error and OperationalIssue categories, two parameter sources and
 * the "Scheduler" support interface. The convenience constructors delegate with null defaults, so
 * callers can supply only the pieces they have. Construction always completes in the
 * three-argument constructor, which is the only place the class constants are passed to
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class SchedulerJobInstantiationError extends AEventRecord
{
    
    /**
     * Two source entries, 0 and 1, as a shared static array passed with each record's parameters.
     */
    private static final Object[]   PARAM_SOURCES   = new Object[] {0,1};
    
    /**
     * Negative, as are the ids of the other Error-tagged scheduler records here. Because it is a
     * compile-time constant, callers inline it.
     */
    public static final int         EVENT_ID        = -1073733820;
    /**
     * Recomputed by getLowWord whenever the class is loaded, so it always matches EVENT_ID.
     */
    public static final int         SUPPORT_ID      = getLowWord( EVENT_ID );
    
    /**
     * With no closing lists, null is passed for both.
     */
    private static final int[]      CLOSES          = null;
    private static final int[]      CLOSES_SUPPORT_IDS = null;
    
    private static final String     SUPPORT_INTERFACE = "Scheduler";

    public SchedulerJobInstantiationError(
            AContext[] contexts, Object[] parameters)
    {
        this(contexts, parameters, (byte[]) null);
    }

    public SchedulerJobInstantiationError(Object[] parameters)
    {
        this((AContext[])null, parameters, (byte[]) null);
    }

    public SchedulerJobInstantiationError(
            Object[] parameters,
            byte[] binaryData)
    {
        this((AContext[]) null,parameters,binaryData);
    }

    public SchedulerJobInstantiationError(
            AContext[] contexts)
    {
        // Delegates with a cast null: without the cast, the call would match both the (AContext[],
        // Object[]) and (AContext[], byte[]) constructors and not compile.
        this(contexts, (Object[]) null);
    }

    public SchedulerJobInstantiationError(
            AContext[] contexts,
            byte[] binaryData)
    {
        this(contexts, (Object[])null, binaryData);
    }

    public SchedulerJobInstantiationError(
            byte[] binaryData)
    {
        this ((AContext[]) null, (Object[]) null, binaryData);
    }

    public SchedulerJobInstantiationError()
    {
        // A default record: contexts, parameters and binary data all reach the superclass as null
        // after two delegations.
        this((AContext[])null, (Object[])null);
    }
    
    public SchedulerJobInstantiationError(
            AContext[] contexts,
            Object[] parameters,
            byte[] binaryData)
    {
        // Error is qualified in full so it is not resolved as java.lang.Error. OperationalIssue is
        // imported and can be named directly.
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
