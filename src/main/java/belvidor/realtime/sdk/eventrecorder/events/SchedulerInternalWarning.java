/*
 * Defines a Scheduler event with a single Warning category, whose parameter sources are one
 * position plus ExceptionContext. The constructors differ only in which of contexts, params and
 * raw data they take. The three-argument constructor forwards all of them, with the class
 * constants, to AEventRecord, so any behavior beyond that lives in the base class.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class SchedulerInternalWarning extends AEventRecord
{
    /**
     * Shares its layout with SchedulerInternalError; only EVENT_ID and the categories tell the two
     * apart.
     */
    private static final Object[]   PARAM_SOURCES           = new Object[] {0, ExceptionContext.class};

    public static final int         EVENT_ID                = 0x80001F4C;
    public static final int         SUPPORT_ID              = getLowWord(EVENT_ID);
    private static final int[]      CLOSES                  = null;
    private static final int[]      CLOSES_SUPPORT_IDS      = null;
    private static final String     SUPPORT_INTERFACE       = "Scheduler";

    public SchedulerInternalWarning()
    {
        this(null, null, null);
    }

    public SchedulerInternalWarning(AContext[] abstractContexts, Object[] params, byte[] rawData)
    {
        super(  EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[] {Warning.getInstance()},
                abstractContexts,
                params,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                rawData);
    }

    public SchedulerInternalWarning(AContext[] abstractContexts, Object[] params)
    {
        this(abstractContexts, params, null);
    }

    public SchedulerInternalWarning(Object[] params)
    {
        this(null, params, null);
    }

    public SchedulerInternalWarning(Object[] params, byte[] rawData)
    {
        this(null, params, rawData);
    }

    /**
     * Contexts only. Passing the same array through a variable typed Object[] would select the
     * params constructor instead.
     */
    public SchedulerInternalWarning(AContext[] abstractContexts)
    {
        this(abstractContexts, null, null);
    }

    public SchedulerInternalWarning(AContext[] abstractContexts, byte[] rawData)
    {
        this(abstractContexts, null, rawData);
    }

    public SchedulerInternalWarning(byte[] rawData)
    {
        this(null, null, rawData);
    }
}
