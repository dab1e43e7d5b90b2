/*
 * Defines a Scheduler event tagged Warning and ConfigurationError, with a single positional
 * parameter source. Callers choose an overload by which inputs they have. Each overload forwards
 * to the three-argument constructor with nulls for the rest, and that constructor hands everything
 * to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class SchedulerCommandNotSpecified extends AEventRecord
{
    /**
     * One source, position 0; nothing here checks a supplied params array against this length.
     */
    private static final Object[]   PARAM_SOURCES           = new Object[] {0};

    public static final int         EVENT_ID                = 0x80001F40;
    public static final int         SUPPORT_ID              = getLowWord(EVENT_ID);
    private static final int[]      CLOSES                  = null;
    private static final int[]      CLOSES_SUPPORT_IDS      = null;
    private static final String     SUPPORT_INTERFACE       = "Scheduler";

    public SchedulerCommandNotSpecified()
    {
        this(null, null, null);
    }

    public SchedulerCommandNotSpecified(AContext[] abstractContexts, Object[] params, byte[] rawData)
    {
        super(  EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[] {Warning.getInstance(), ConfigurationError.getInstance()},
                abstractContexts,
                params,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                rawData);
    }

    public SchedulerCommandNotSpecified(AContext[] abstractContexts, Object[] params)
    {
        this(abstractContexts, params, null);
    }

    public SchedulerCommandNotSpecified(Object[] params)
    {
        this(null, params, null);
    }

    public SchedulerCommandNotSpecified(Object[] params, byte[] rawData)
    {
        this(null, params, rawData);
    }

    /**
     * An argument whose static type is AContext[] selects this constructor over the Object[] one,
     * because AContext[] is a subtype of Object[] and so is the more specific match.
     */
    public SchedulerCommandNotSpecified(AContext[] abstractContexts)
    {
        this(abstractContexts, null, null);
    }

    public SchedulerCommandNotSpecified(AContext[] abstractContexts, byte[] rawData)
    {
        this(abstractContexts, null, rawData);
    }

    public SchedulerCommandNotSpecified(byte[] rawData)
    {
        this(null, null, rawData);
    }
}
