package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

/**
 * Produces an error record whose parameter-source table begins with a context class rather than an
 * index. Any constructor leads to the three-argument constructor, passing null for omitted
 * arguments. That constructor hands AEventRecord the class constants, the Error, OperationalIssue
 * and LegacyEventLogEvent categories and the caller's context, detail and data.
 */
public class IpcConnectionRefused extends AEventRecord {

    /**
     * Three entries: the SapContext class object, then Integers 0 and 1. AEventRecord decides how
     * each is used. The static array is shared, so its elements must stay fixed.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { SapContext.class, 0, 1 };
    public static final int EVENT_ID = 0xc000019c;
    /**
     * Obtained from EVENT_ID via the inherited getLowWord during class loading.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    /**
     * Null, as is CLOSES_SUPPORT_IDS, so no ids are marked as closed.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public IpcConnectionRefused() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    /**
     * Categories are built fresh on each call, and Error is fully qualified to avoid
     * java.lang.Error.
     */
    public IpcConnectionRefused(AContext[] context, Object[] detail, byte[] data) {
        super(/*event id*/EVENT_ID, /*support interface*/SUPPORT_INTERFACE, /*support id*/SUPPORT_ID,
                /*categories*/new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance()},
                /*context*/context,
                /*params*/detail, /*param sources*/PARAM_SOURCES, /*closes*/CLOSES, /*closes support ids*/CLOSES_SUPPORT_IDS, /*data*/data);
    }

    public IpcConnectionRefused(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    /**
     * new IpcConnectionRefused(null) is ambiguous, because the AContext[] and byte[] overloads are
     * equally specific, so cast the argument.
     */
    public IpcConnectionRefused(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public IpcConnectionRefused(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public IpcConnectionRefused(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public IpcConnectionRefused(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public IpcConnectionRefused(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
