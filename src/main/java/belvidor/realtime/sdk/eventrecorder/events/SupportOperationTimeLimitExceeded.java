/*
 * Defines one fixed kind of event record on top of AEventRecord. Every constructor reaches the
 * three-argument form, which passes the superclass this type's id, the "RealtimeSDK" interface
 * text, the support id, the Warning and OperationalIssue categories, a two-entry parameter table
 * and null closing tables. The caller only supplies the optional context, detail and data arrays.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class SupportOperationTimeLimitExceeded
    extends AEventRecord
{

    private static final Object PARAM_SOURCES[];
    /**
     * A compile-time constant; other classes compile the value in and must be rebuilt if it
     * changes.
     */
    public static final int EVENT_ID = -2147482744;
    /**
     * Derived by the inherited getLowWord at class initialization, because a method call is not a
     * constant.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int CLOSES[] = null;
    private static final int CLOSES_SUPPORT_IDS[];
    /**
     * The same text is written again as a literal in the super call; update both together.
     */
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SupportOperationTimeLimitExceeded()
    {
        // Every shorter overload substitutes null for each argument it lacks.
        this(null, null, null);
    }

    public SupportOperationTimeLimitExceeded(byte data[])
    {
        this(null, null, data);
    }

    public SupportOperationTimeLimitExceeded(Object detail[], byte data[])
    {
        this(null, detail, data);
    }

    public SupportOperationTimeLimitExceeded(AContext context[], byte data[])
    {
        this(context, null, data);
    }

    public SupportOperationTimeLimitExceeded(AContext context[], Object detail[])
    {
        this(context, detail, null);
    }

    public SupportOperationTimeLimitExceeded(Object detail[])
    {
        this(null, detail, null);
    }

    public SupportOperationTimeLimitExceeded(AContext context[])
    {
        this(context, null, null);
    }

    public SupportOperationTimeLimitExceeded(AContext context[], Object detail[], byte data[])
    {
        // A new category array is made per construction; the static tables are shared across all
        // instances.
        super(EVENT_ID, "RealtimeSDK", SUPPORT_ID, new ACategory[] {
            Warning.getInstance(), OperationalIssue.getInstance()
        }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    static 
    {
        // Two entries, 0 and 2, so the value 1 does not appear in this table.
        PARAM_SOURCES = new Object[] {
            Integer.valueOf(0), Integer.valueOf(2)
        };
        CLOSES_SUPPORT_IDS = null;
    }
}
