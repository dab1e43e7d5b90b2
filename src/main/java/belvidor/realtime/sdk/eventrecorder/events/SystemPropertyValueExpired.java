/*
 * Defines one fixed kind of event record on top of AEventRecord. The convenience constructors pass
 * nulls for whatever they omit and reach the three-argument form. That constructor gives the
 * superclass this type's id, the "RealtimeSDK" interface text, the support id, the Informational,
 * OperationalIssue and TimerExpired categories, a four-entry parameter table and null closing
 * tables.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.TimerExpired;

public class SystemPropertyValueExpired
    extends AEventRecord
{

    private static final Object PARAM_SOURCES[];
    /**
     * A compile-time constant, copied into any class that reads it when that class compiles.
     */
    public static final int EVENT_ID = 1073748837;
    /**
     * Computed by the inherited getLowWord when the class initializes, not at compile time.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int CLOSES[] = null;
    /**
     * Initialized here rather than in the static block, so that block sets only PARAM_SOURCES.
     */
    private static final int CLOSES_SUPPORT_IDS[] = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SystemPropertyValueExpired()
    {
        // The casts name the parameter types of the null arguments; with a single three-argument
        // constructor the call resolves the same way without them.
        this(((AContext []) (null)), ((Object []) (null)), null);
    }

    public SystemPropertyValueExpired(byte data[])
    {
        this(((AContext []) (null)), ((Object []) (null)), data);
    }

    public SystemPropertyValueExpired(Object detail[], byte data[])
    {
        this(((AContext []) (null)), detail, data);
    }

    public SystemPropertyValueExpired(AContext context[], byte data[])
    {
        this(context, ((Object []) (null)), data);
    }

    public SystemPropertyValueExpired(AContext context[], Object detail[])
    {
        this(context, detail, null);
    }

    public SystemPropertyValueExpired(Object detail[])
    {
        this(((AContext []) (null)), detail, null);
    }

    public SystemPropertyValueExpired(AContext context[])
    {
        this(context, ((Object []) (null)), null);
    }

    public SystemPropertyValueExpired(AContext context[], Object detail[], byte data[])
    {
        // A fresh three-element category array is built per instance, while the static arrays are
        // shared.
        super(EVENT_ID, "RealtimeSDK", SUPPORT_ID, new ACategory[] {
            Informational.getInstance(), OperationalIssue.getInstance(), TimerExpired.getInstance()
        }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    static 
    {
        // Four Integer entries, 0 through 3; the static block runs once, before any constructor.
        PARAM_SOURCES = new Object[] {
            Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3)
        };
    }
}
