/*
 * Builds a warning record whose only parameter source is a context class, with the Warning,
 * OperationalIssue and LegacyEventLogEvent categories. Constructors with fewer arguments supply
 * null for context, detail or data and chain to the three-argument constructor. That constructor
 * passes everything to AEventRecord in a single call, and nothing else is stored here.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

public class IpcEchoTestNodeDisconnecting extends AEventRecord {

    /**
     * A single entry, the SapContext class object, with no Integer sources. How it is resolved
     * depends on AEventRecord. The shared array must not be changed.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { SapContext.class };
    public static final int EVENT_ID = 0x8000019f;
    /**
     * Taken once from EVENT_ID by the inherited getLowWord.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    /**
     * No close lists are given, since both this and CLOSES_SUPPORT_IDS are null.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public IpcEchoTestNodeDisconnecting() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    /**
     * Warning leads the categories, and a new array of them is built for each instance. The
     * caller's arrays pass through as given.
     */
    public IpcEchoTestNodeDisconnecting(AContext[] context, Object[] detail, byte[] data) {
        super(/*event id*/EVENT_ID, /*support interface*/SUPPORT_INTERFACE, /*support id*/SUPPORT_ID,
                /*categories*/new ACategory[] {Warning.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance()},
                /*context*/context,
                /*params*/detail, /*param sources*/PARAM_SOURCES, /*closes*/CLOSES, /*closes support ids*/CLOSES_SUPPORT_IDS, /*data*/data);
    }

    public IpcEchoTestNodeDisconnecting(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public IpcEchoTestNodeDisconnecting(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public IpcEchoTestNodeDisconnecting(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public IpcEchoTestNodeDisconnecting(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    /**
     * Passing two bare nulls is ambiguous against the (AContext[], Object[]) overload, so one of
     * them must be cast.
     */
    public IpcEchoTestNodeDisconnecting(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public IpcEchoTestNodeDisconnecting(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
