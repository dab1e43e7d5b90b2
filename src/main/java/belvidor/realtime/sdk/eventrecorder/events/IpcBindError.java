/*
 * Defines an error record whose parameter sources mix an index with a context class. All
 * constructors delegate, with nulls for omitted values, to the three-argument constructor. That
 * constructor passes the fixed event id, support data, the Error, OperationalIssue and
 * LegacyEventLogEvent categories and the caller's arrays to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

public class IpcBindError extends AEventRecord {

    /**
     * Two entries of different kinds: the Integer 0, then the SapContext class object itself. How
     * each kind is resolved is up to AEventRecord. The array is shared and must not be altered.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 0, SapContext.class };
    public static final int EVENT_ID = 0xc000019a;
    /**
     * Computed once from EVENT_ID by the inherited getLowWord.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    /**
     * Together with CLOSES_SUPPORT_IDS, this gives the base class no closes.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public IpcBindError() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    /**
     * The fully qualified categories.Error keeps the reference off java.lang.Error. A new
     * categories array is made for every record.
     */
    public IpcBindError(AContext[] context, Object[] detail, byte[] data) {
        super(/*event id*/EVENT_ID, /*support interface*/SUPPORT_INTERFACE, /*support id*/SUPPORT_ID,
                /*categories*/new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance()},
                /*context*/context,
                /*params*/detail, /*param sources*/PARAM_SOURCES, /*closes*/CLOSES, /*closes support ids*/CLOSES_SUPPORT_IDS, /*data*/data);
    }

    public IpcBindError(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public IpcBindError(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public IpcBindError(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public IpcBindError(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public IpcBindError(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public IpcBindError(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
