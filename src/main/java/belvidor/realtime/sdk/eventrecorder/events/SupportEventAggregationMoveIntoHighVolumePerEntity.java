/*
 * Defines one fixed kind of event record on top of AEventRecord. The convenience constructors fill
 * in nulls and delegate to the three-argument constructor. That constructor gives the superclass
 * this type's id, the "RealtimeSDK" interface text, the support id, the Warning and
 * OperationalIssue categories and the class-wide parameter and closing tables. This type's
 * parameter table has six entries.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class SupportEventAggregationMoveIntoHighVolumePerEntity
    extends AEventRecord
{

    private static final Object PARAM_SOURCES[];
    /**
     * A compile-time constant, so its value is copied into the classes that read it when they are
     * compiled.
     */
    public static final int EVENT_ID = -2147482742;
    /**
     * Not a constant, so it is derived through the inherited getLowWord when the class is first
     * initialized.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int CLOSES[] = null;
    private static final int CLOSES_SUPPORT_IDS[];
    /**
     * Repeats the literal passed to super in the main constructor; keep the two in step by hand.
     */
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SupportEventAggregationMoveIntoHighVolumePerEntity()
    {
        // Each overload passes null for each argument it lacks, so null means absent for context,
        // detail and data.
        this(null, null, null);
    }

    public SupportEventAggregationMoveIntoHighVolumePerEntity(byte data[])
    {
        this(null, null, data);
    }

    public SupportEventAggregationMoveIntoHighVolumePerEntity(Object detail[], byte data[])
    {
        this(null, detail, data);
    }

    public SupportEventAggregationMoveIntoHighVolumePerEntity(AContext context[], byte data[])
    {
        this(context, null, data);
    }

    public SupportEventAggregationMoveIntoHighVolumePerEntity(AContext context[], Object detail[])
    {
        this(context, detail, null);
    }

    public SupportEventAggregationMoveIntoHighVolumePerEntity(Object detail[])
    {
        this(null, detail, null);
    }

    public SupportEventAggregationMoveIntoHighVolumePerEntity(AContext context[])
    {
        this(context, null, null);
    }

    public SupportEventAggregationMoveIntoHighVolumePerEntity(AContext context[], Object detail[], byte data[])
    {
        // Builds a new two-element category array per instance and passes the same static arrays
        // every time.
        super(EVENT_ID, "RealtimeSDK", SUPPORT_ID, new ACategory[] {
            Warning.getInstance(), OperationalIssue.getInstance()
        }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    static 
    {
        // Six Integer entries, 0 through 5, with the last one autoboxed from the literal 5.
        PARAM_SOURCES = new Object[] {
            Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4), 5
        };
        CLOSES_SUPPORT_IDS = null;
    }
}
