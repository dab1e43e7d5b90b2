/*
 * Builds one fixed kind of event record. Every constructor funnels into the three-argument one,
 * which hands AEventRecord constant ids, categories and parameter sources, plus the caller's
 * context, detail and raw data, any of which may be null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;

public class InvalidParameter extends AEventRecord {

    /**
     * Four Integer entries, 0 to 3. The same array object is shared by all instances, so its
     * contents must not be changed.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 0, 1, 2, 3 };
    public static final int EVENT_ID = 0xc000000c;
    /**
     * Computed once, at class load, from EVENT_ID by the inherited getLowWord, so it follows any
     * change to EVENT_ID.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public InvalidParameter() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    /**
     * Error is fully qualified so that it does not resolve to java.lang.Error. The categories
     * array is built anew for each instance.
     */
    public InvalidParameter(AContext[] context, Object[] detail, byte[] data) {
        super(/*event id*/EVENT_ID, /*support interface*/SUPPORT_INTERFACE, /*support id*/SUPPORT_ID,
                /*categories*/new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), SoftwareError.getInstance(), LegacyEventLogEvent.getInstance()},
                /*context*/context,
                /*params*/detail, /*param sources*/PARAM_SOURCES, /*closes*/CLOSES, /*closes support ids*/CLOSES_SUPPORT_IDS, /*data*/data);
    }

    public InvalidParameter(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    /**
     * new InvalidParameter(null) will not compile, because the AContext[] and byte[] overloads are
     * equally specific, so callers must cast the null.
     */
    public InvalidParameter(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public InvalidParameter(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public InvalidParameter(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public InvalidParameter(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public InvalidParameter(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
