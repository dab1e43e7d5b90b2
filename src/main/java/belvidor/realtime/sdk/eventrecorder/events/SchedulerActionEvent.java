/*
 * Defines an informational event for the Scheduler interface that lists five integer parameter
 * sources and no context class. All constructors converge on the three-argument one, which
 * forwards its inputs to AEventRecord along with the fixed ID, the support ID and a
 * single-category list.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;

public class SchedulerActionEvent extends AEventRecord
{
    /**
     * Five positions, 0 through 4, each boxed to Integer. Unlike the error and warning events
     * beside it, no context class is listed.
     */
    private static final Object[]   PARAM_SOURCES           = new Object[] {0, 1, 2, 3, 4};

    public static final int         EVENT_ID                = 0x40001F52;
    public static final int         SUPPORT_ID              = getLowWord(EVENT_ID);
    private static final int[]      CLOSES                  = null;
    private static final int[]      CLOSES_SUPPORT_IDS      = null;
    /**
     * Groups this event with the other Scheduler events rather than the RealtimeSDK ones, and the
     * string goes to the base class as is.
     */
    private static final String     SUPPORT_INTERFACE       = "Scheduler";

    /**
     * With all three inputs null, only the class-level constants distinguish an instance made this
     * way.
     */
    public SchedulerActionEvent()
    {
        this(null, null, null);
    }

    public SchedulerActionEvent(AContext[] abstractContexts, Object[] params, byte[] rawData)
    {
        super(  EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[] {Informational.getInstance()},
                abstractContexts,
                params,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                rawData);
    }

    public SchedulerActionEvent(AContext[] abstractContexts, Object[] params)
    {
        this(abstractContexts, params, null);
    }

    public SchedulerActionEvent(Object[] params)
    {
        this(null, params, null);
    }

    public SchedulerActionEvent(Object[] params, byte[] rawData)
    {
        this(null, params, rawData);
    }

    public SchedulerActionEvent(AContext[] abstractContexts)
    {
        this(abstractContexts, null, null);
    }

    public SchedulerActionEvent(AContext[] abstractContexts, byte[] rawData)
    {
        this(abstractContexts, null, rawData);
    }

    public SchedulerActionEvent(byte[] rawData)
    {
        this(null, null, rawData);
    }
}
