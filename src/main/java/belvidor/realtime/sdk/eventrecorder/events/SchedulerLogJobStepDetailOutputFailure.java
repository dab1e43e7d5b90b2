/*
 * Builds an AEventRecord tagged Error and BatchProcess under the "Scheduler" support interface.
 * Unlike scheduler records that use integer positions, its parameter sources are four context
 * classes. The convenience constructors pass null for missing contexts, parameters or binary data.
 * They converge on the three-argument constructor, which makes the one super call with the class
 * constants.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.BatchProcess;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessEntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseDetailContext;

public class SchedulerLogJobStepDetailOutputFailure extends AEventRecord
{
    
    /**
     * The sources are Class objects rather than integers, listed as ProcessContext,
     * ProcessEntityContext, ProcessPhaseContext and then ProcessPhaseDetailContext. The four
     * context imports exist only for this array. The array is static and shared by all instances.
     */
    private static final Object[]   PARAM_SOURCES   = new Object[] {ProcessContext.class,ProcessEntityContext.class,ProcessPhaseContext.class,ProcessPhaseDetailContext.class};
    
    /**
     * Negative, like the other Error-tagged scheduler records; a compile-time constant that
     * referencing classes inline.
     */
    public static final int         EVENT_ID        = -1073733801;
    /**
     * Derived from EVENT_ID by getLowWord when the class is initialised, so it tracks any change
     * to EVENT_ID.
     */
    public static final int         SUPPORT_ID      = getLowWord( EVENT_ID );
    
    /**
     * Null for both lists: no closing event ids or support ids are passed on.
     */
    private static final int[]      CLOSES          = null;
    private static final int[]      CLOSES_SUPPORT_IDS = null;
    
    private static final String     SUPPORT_INTERFACE = "Scheduler";

    public SchedulerLogJobStepDetailOutputFailure(
            AContext[] contexts, Object[] parameters)
    {
        // Parameters and contexts without a payload: a null byte array completes the argument
        // list.
        this(contexts, parameters, (byte[]) null);
    }

    public SchedulerLogJobStepDetailOutputFailure(Object[] parameters)
    {
        this((AContext[])null, parameters, (byte[]) null);
    }

    public SchedulerLogJobStepDetailOutputFailure(
            Object[] parameters,
            byte[] binaryData)
    {
        this((AContext[]) null,parameters,binaryData);
    }

    public SchedulerLogJobStepDetailOutputFailure(
            AContext[] contexts)
    {
        // The cast to Object[] is required, because a bare null here would fit both the
        // (AContext[], Object[]) and (AContext[], byte[]) constructors.
        this(contexts, (Object[]) null);
    }

    public SchedulerLogJobStepDetailOutputFailure(
            AContext[] contexts,
            byte[] binaryData)
    {
        this(contexts, (Object[])null, binaryData);
    }

    public SchedulerLogJobStepDetailOutputFailure(
            byte[] binaryData)
    {
        this ((AContext[]) null, (Object[]) null, binaryData);
    }

    public SchedulerLogJobStepDetailOutputFailure()
    {
        // Empty record: contexts, parameters and binary data all end up null in the superclass.
        this((AContext[])null, (Object[])null);
    }
    
    public SchedulerLogJobStepDetailOutputFailure(
            AContext[] contexts,
            Object[] parameters,
            byte[] binaryData)
    {
        // Error is spelled out in full so it does not resolve to java.lang.Error. BatchProcess is
        // imported and used by its simple name.
        super(
                EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), BatchProcess.getInstance() },                
                contexts,
                parameters,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                binaryData);

    }
}
