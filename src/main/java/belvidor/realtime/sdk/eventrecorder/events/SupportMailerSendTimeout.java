/*
 * Defines one fixed kind of event record on top of AEventRecord. Constructors without all three
 * arguments supply nulls and call the full constructor. That constructor passes the superclass
 * this type's id, the "RealtimeSDK" interface text, the support id and categories from Warning,
 * SystemicAlert and LegacyEventLogEvent. Unlike most types here, it passes null for the parameter
 * table as well as for both closing tables.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class SupportMailerSendTimeout
    extends AEventRecord
{

    private static final Object PARAM_SOURCES[];
    /**
     * A compile-time constant, so readers in other classes keep the value they were compiled with
     * until rebuilt.
     */
    public static final int EVENT_ID = -2147482745;
    /**
     * Computed by the inherited getLowWord during class initialization rather than at compile
     * time.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int CLOSES[] = null;
    private static final int CLOSES_SUPPORT_IDS[];
    /**
     * Matches the literal in the super call; the two are written separately and must be kept in
     * step.
     */
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SupportMailerSendTimeout()
    {
        // All overloads fill absent arguments with null before reaching the full constructor.
        this(null, null, null);
    }

    public SupportMailerSendTimeout(byte data[])
    {
        this(null, null, data);
    }

    public SupportMailerSendTimeout(Object detail[], byte data[])
    {
        this(null, detail, data);
    }

    public SupportMailerSendTimeout(AContext context[], byte data[])
    {
        this(context, null, data);
    }

    public SupportMailerSendTimeout(AContext context[], Object detail[])
    {
        this(context, detail, null);
    }

    public SupportMailerSendTimeout(Object detail[])
    {
        this(null, detail, null);
    }

    public SupportMailerSendTimeout(AContext context[])
    {
        this(context, null, null);
    }

    public SupportMailerSendTimeout(AContext context[], Object detail[], byte data[])
    {
        // Creates the category array anew for each instance, while all instances get the same
        // static values.
        super(EVENT_ID, "RealtimeSDK", SUPPORT_ID, new ACategory[] {
            Warning.getInstance(), SystemicAlert.getInstance(), LegacyEventLogEvent.getInstance(), SystemicAlert.getInstance()
        }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    static 
    {
        // No parameter table, so null is passed to super for PARAM_SOURCES.
        PARAM_SOURCES = null;
        CLOSES_SUPPORT_IDS = null;
    }
}
