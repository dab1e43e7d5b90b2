/*
 * Declares an error-level Scheduler event, also classed as SoftwareError, whose parameter sources
 * are one position and the ExceptionContext class. The constructors only arrange arguments. The
 * three-argument one passes them to AEventRecord along with the fixed IDs and categories.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class SchedulerInternalError extends AEventRecord
{
    /**
     * Index 0 then the ExceptionContext class, the same layout as SchedulerInternalWarning, which
     * differs in its ID and categories.
     */
    private static final Object[]   PARAM_SOURCES           = new Object[] {0, ExceptionContext.class};

    public static final int         EVENT_ID                = 0xC0001F4B;
    public static final int         SUPPORT_ID              = getLowWord(EVENT_ID);
    private static final int[]      CLOSES                  = null;
    private static final int[]      CLOSES_SUPPORT_IDS      = null;
    private static final String     SUPPORT_INTERFACE       = "Scheduler";

    public SchedulerInternalError()
    {
        this(null, null, null);
    }

    public SchedulerInternalError(AContext[] abstractContexts, Object[] params, byte[] rawData)
    {
        super(  EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), SoftwareError.getInstance()},
                abstractContexts,
                params,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                rawData);
    }

    public SchedulerInternalError(AContext[] abstractContexts, Object[] params)
    {
        this(abstractContexts, params, null);
    }

    /**
     * new SchedulerInternalError(null) is ambiguous between the AContext[] and byte[] overloads
     * and fails to compile without a cast.
     */
    public SchedulerInternalError(Object[] params)
    {
        this(null, params, null);
    }

    public SchedulerInternalError(Object[] params, byte[] rawData)
    {
        this(null, params, rawData);
    }

    public SchedulerInternalError(AContext[] abstractContexts)
    {
        this(abstractContexts, null, null);
    }

    public SchedulerInternalError(AContext[] abstractContexts, byte[] rawData)
    {
        this(abstractContexts, null, rawData);
    }

    public SchedulerInternalError(byte[] rawData)
    {
        this(null, null, rawData);
    }
}
