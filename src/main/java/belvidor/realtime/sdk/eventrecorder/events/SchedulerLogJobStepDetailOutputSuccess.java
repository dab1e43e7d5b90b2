/*
 * Builds an AEventRecord tagged Informational and BatchProcess under the "Scheduler" support
 * interface, and lists four context classes as its parameter sources. Callers may supply any
 * combination of contexts, parameters and binary data. The overloads fill the gaps with null and
 * delegate until the three-argument constructor makes the single super call with the class
 * constants.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.BatchProcess;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessEntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseDetailContext;

public class SchedulerLogJobStepDetailOutputSuccess extends AEventRecord
{
    
    /**
     * Class objects instead of integer positions, in the order ProcessContext,
     * ProcessEntityContext, ProcessPhaseContext and ProcessPhaseDetailContext. This is the same
     * list as in SchedulerLogJobStepDetailOutputFailure. Shared and static across every instance.
     */
    private static final Object[]   PARAM_SOURCES   = new Object[] {ProcessContext.class,ProcessEntityContext.class,ProcessPhaseContext.class,ProcessPhaseDetailContext.class};
    
    /**
     * Positive, as are the ids of the other Informational scheduler records here; inlined into
     * callers as a compile-time constant.
     */
    public static final int         EVENT_ID        = 1073749846;
    /**
     * Computed once from EVENT_ID by the inherited getLowWord at class initialisation.
     */
    public static final int         SUPPORT_ID      = getLowWord( EVENT_ID );
    
    /**
     * Both closing lists are null, so the record carries no closing ids.
     */
    private static final int[]      CLOSES          = null;
    private static final int[]      CLOSES_SUPPORT_IDS = null;
    
    private static final String     SUPPORT_INTERFACE = "Scheduler";

    public SchedulerLogJobStepDetailOutputSuccess(
            AContext[] contexts, Object[] parameters)
    {
        this(contexts, parameters, (byte[]) null);
    }

    public SchedulerLogJobStepDetailOutputSuccess(Object[] parameters)
    {
        // Parameters only: the AContext[] cast and the byte[] cast give null for contexts and
        // binary data.
        this((AContext[])null, parameters, (byte[]) null);
    }

    public SchedulerLogJobStepDetailOutputSuccess(
            Object[] parameters,
            byte[] binaryData)
    {
        this((AContext[]) null,parameters,binaryData);
    }

    public SchedulerLogJobStepDetailOutputSuccess(
            AContext[] contexts)
    {
        // Two-step delegation: (contexts, null) goes to the two-argument constructor, then on to
        // the full one with a null byte array. The cast keeps the first call unambiguous.
        this(contexts, (Object[]) null);
    }

    public SchedulerLogJobStepDetailOutputSuccess(
            AContext[] contexts,
            byte[] binaryData)
    {
        this(contexts, (Object[])null, binaryData);
    }

    public SchedulerLogJobStepDetailOutputSuccess(
            byte[] binaryData)
    {
        this ((AContext[]) null, (Object[]) null, binaryData);
    }

    public SchedulerLogJobStepDetailOutputSuccess()
    {
        // With no arguments, all three inputs reach AEventRecord as null.
        this((AContext[])null, (Object[])null);
    }
    
    public SchedulerLogJobStepDetailOutputSuccess(
            AContext[] contexts,
            Object[] parameters,
            byte[] binaryData)
    {
        // Informational and BatchProcess are fetched as singletons and placed in a new array for
        // each record. The remaining arrays are the class's shared constants.
        super(
                EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[] { Informational.getInstance(), BatchProcess.getInstance() },                
                contexts,
                parameters,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                binaryData);

    }
}
