/*
 * Defines an informational Scheduler event, also tagged LegacyEventLogEvent, carrying one
 * positional parameter source. It holds no logic beyond its constructors. Each constructor fills
 * missing inputs with null and calls the three-argument constructor, which passes them to
 * AEventRecord with the fixed identifiers.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class SchedulerEngineStateChanged extends AEventRecord
{
    /**
     * A single index, 0, the same shape as SchedulerCommandNotSpecified, though the categories
     * differ.
     */
    private static final Object[]   PARAM_SOURCES           = new Object[] {0};

    /**
     * As a compile-time constant this value is inlined wherever another class reads it, so those
     * classes must be recompiled after a change.
     */
    public static final int         EVENT_ID                = 0x40001F45;
    public static final int         SUPPORT_ID              = getLowWord(EVENT_ID);
    private static final int[]      CLOSES                  = null;
    private static final int[]      CLOSES_SUPPORT_IDS      = null;
    private static final String     SUPPORT_INTERFACE       = "Scheduler";

    public SchedulerEngineStateChanged()
    {
        this(null, null, null);
    }

    public SchedulerEngineStateChanged(AContext[] abstractContexts, Object[] params, byte[] rawData)
    {
        super(  EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[] {Informational.getInstance(), LegacyEventLogEvent.getInstance()},
                abstractContexts,
                params,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                rawData);
    }

    public SchedulerEngineStateChanged(AContext[] abstractContexts, Object[] params)
    {
        this(abstractContexts, params, null);
    }

    public SchedulerEngineStateChanged(Object[] params)
    {
        this(null, params, null);
    }

    public SchedulerEngineStateChanged(Object[] params, byte[] rawData)
    {
        this(null, params, rawData);
    }

    public SchedulerEngineStateChanged(AContext[] abstractContexts)
    {
        this(abstractContexts, null, null);
    }

    public SchedulerEngineStateChanged(AContext[] abstractContexts, byte[] rawData)
    {
        this(abstractContexts, null, rawData);
    }

    /**
     * Raw bytes only. A byte[] argument cannot bind to the Object[] or AContext[] overloads,
     * because a primitive array is not an Object[].
     */
    public SchedulerEngineStateChanged(byte[] rawData)
    {
        this(null, null, rawData);
    }
}
