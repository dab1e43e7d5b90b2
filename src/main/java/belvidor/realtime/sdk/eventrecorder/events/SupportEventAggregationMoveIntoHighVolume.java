/*
 * Defines one fixed kind of event record on top of AEventRecord. All constructors reach the
 * three-argument form, which supplies the superclass with this type's event id, the "RealtimeSDK"
 * interface text, the derived support id, the Warning and OperationalIssue categories and the
 * shared static tables. The caller's only input is the optional context, detail and data arrays.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class SupportEventAggregationMoveIntoHighVolume
    extends AEventRecord
{

    private static final Object PARAM_SOURCES[];
    /**
     * Inlined at compile time into any class that reads it, so changing it means recompiling those
     * readers.
     */
    public static final int EVENT_ID = -2147482743;
    /**
     * Computed by the inherited getLowWord during class initialization, because a method call is
     * not a constant expression.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int CLOSES[] = null;
    private static final int CLOSES_SUPPORT_IDS[];
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SupportEventAggregationMoveIntoHighVolume()
    {
        // Omitted arguments become null in every overload, so all seven shorter constructors
        // behave like the full one with nulls.
        this(null, null, null);
    }

    public SupportEventAggregationMoveIntoHighVolume(byte data[])
    {
        this(null, null, data);
    }

    public SupportEventAggregationMoveIntoHighVolume(Object detail[], byte data[])
    {
        this(null, detail, data);
    }

    public SupportEventAggregationMoveIntoHighVolume(AContext context[], byte data[])
    {
        this(context, null, data);
    }

    public SupportEventAggregationMoveIntoHighVolume(AContext context[], Object detail[])
    {
        this(context, detail, null);
    }

    public SupportEventAggregationMoveIntoHighVolume(Object detail[])
    {
        this(null, detail, null);
    }

    public SupportEventAggregationMoveIntoHighVolume(AContext context[])
    {
        this(context, null, null);
    }

    public SupportEventAggregationMoveIntoHighVolume(AContext context[], Object detail[], byte data[])
    {
        // The categories are listed in a fresh array per instance; PARAM_SOURCES, CLOSES and
        // CLOSES_SUPPORT_IDS are shared by all instances.
        super(EVENT_ID, "RealtimeSDK", SUPPORT_ID, new ACategory[] {
            Warning.getInstance(), OperationalIssue.getInstance()
        }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    /**
     * Runs once, before the first constructor call, so both blank finals are set before super
     * receives them.
     */
    static 
    {
        // Five Integer entries from 0 to 4, the last one autoboxed from a bare literal.
        PARAM_SOURCES = new Object[] {
            Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), 4
        };
        CLOSES_SUPPORT_IDS = null;
    }
}
