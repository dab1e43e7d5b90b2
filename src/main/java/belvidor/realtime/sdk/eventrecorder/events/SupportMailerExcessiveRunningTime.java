/*
 * Defines one fixed kind of event record on top of AEventRecord. Every constructor delegates to
 * the three-argument form, which passes the superclass this type's id, the "RealtimeSDK" interface
 * text, the support id and a category array drawn from Warning, SystemicAlert and
 * LegacyEventLogEvent. It also passes a one-entry parameter table with no closing tables, leaving
 * only context, detail and data to the caller.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class SupportMailerExcessiveRunningTime
    extends AEventRecord
{

    private static final Object PARAM_SOURCES[];
    /**
     * Inlined at compile time by classes that read it, so those classes must be recompiled if it
     * changes.
     */
    public static final int EVENT_ID = -2147482746;
    /**
     * Derived by the inherited getLowWord once, when the class is initialized, since a method call
     * cannot be a compile-time constant.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int CLOSES[] = null;
    private static final int CLOSES_SUPPORT_IDS[];
    /**
     * Holds the same text as the literal in the super call; the two are separate and must be
     * changed together.
     */
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SupportMailerExcessiveRunningTime()
    {
        // Each shorter constructor passes null for every part it omits.
        this(null, null, null);
    }

    public SupportMailerExcessiveRunningTime(byte data[])
    {
        this(null, null, data);
    }

    public SupportMailerExcessiveRunningTime(Object detail[], byte data[])
    {
        this(null, detail, data);
    }

    public SupportMailerExcessiveRunningTime(AContext context[], byte data[])
    {
        this(context, null, data);
    }

    public SupportMailerExcessiveRunningTime(AContext context[], Object detail[])
    {
        this(context, detail, null);
    }

    public SupportMailerExcessiveRunningTime(Object detail[])
    {
        this(null, detail, null);
    }

    public SupportMailerExcessiveRunningTime(AContext context[])
    {
        this(context, null, null);
    }

    public SupportMailerExcessiveRunningTime(AContext context[], Object detail[], byte data[])
    {
        // A fresh category array is built on each construction, with four getInstance results.
        super(EVENT_ID, "RealtimeSDK", SUPPORT_ID, new ACategory[] {
            Warning.getInstance(), SystemicAlert.getInstance(), LegacyEventLogEvent.getInstance(), SystemicAlert.getInstance()
        }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    static 
    {
        // A single Integer entry, 0.
        PARAM_SOURCES = new Object[] {
            Integer.valueOf(0)
        };
        // Set in the static block because the field is a blank final.
        CLOSES_SUPPORT_IDS = null;
    }
}
