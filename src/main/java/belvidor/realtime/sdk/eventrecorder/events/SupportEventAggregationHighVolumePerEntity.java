/*
 * Defines one fixed kind of event record on top of AEventRecord. Each constructor ends in the
 * three-argument form, which passes the superclass this type's event id, the "RealtimeSDK"
 * interface text, the support id and the Warning and OperationalIssue categories. It also passes
 * the class-wide parameter and closing tables, so callers only choose the optional context, detail
 * and raw data arrays.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class SupportEventAggregationHighVolumePerEntity
    extends AEventRecord
{

    private static final Object[] PARAM_SOURCES;
    /**
     * A compile-time constant, so other classes that read it get the value copied in when they
     * compile and must be rebuilt if it changes.
     */
    public static final int EVENT_ID = -2147482740;
    /**
     * Not a constant expression, so the inherited getLowWord computes it once, when the class is
     * initialized.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int CLOSES[] = null;
    private static final int CLOSES_SUPPORT_IDS[];
    /**
     * Holds the same text as the literal the main constructor passes to super, but the two are
     * written separately and must be edited together.
     */
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SupportEventAggregationHighVolumePerEntity()
    {
        // Every shorter constructor fills each omitted argument with null, so null is the default
        // for context, detail and data.
        this(null, null, null);
    }

    public SupportEventAggregationHighVolumePerEntity(byte data[])
    {
        this(null, null, data);
    }

    public SupportEventAggregationHighVolumePerEntity(Object detail[], byte data[])
    {
        this(null, detail, data);
    }

    public SupportEventAggregationHighVolumePerEntity(AContext context[], byte data[])
    {
        this(context, null, data);
    }

    public SupportEventAggregationHighVolumePerEntity(AContext context[], Object detail[])
    {
        this(context, detail, null);
    }

    public SupportEventAggregationHighVolumePerEntity(Object detail[])
    {
        this(null, detail, null);
    }

    public SupportEventAggregationHighVolumePerEntity(AContext context[])
    {
        this(context, null, null);
    }

    public SupportEventAggregationHighVolumePerEntity(AContext context[], Object detail[], byte data[])
    {
        // A new category array is built on each construction, while the static arrays passed after
        // it are the same objects for every instance.
        super(EVENT_ID, "RealtimeSDK", SUPPORT_ID, new ACategory[] {
            Warning.getInstance(), OperationalIssue.getInstance()
        }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    static 
    {
        // Five Integer entries, 0 through 4; the bare literal 4 is autoboxed to Integer too.
        PARAM_SOURCES = new Object[] {
            Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), 4
        };
        CLOSES_SUPPORT_IDS = null;
    }
}
