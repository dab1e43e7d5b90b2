/*
 * Builds an error record that differs from the RealtimeSDK records in its support interface
 * string, "Terminal Counter". It also carries only two categories, Error and OperationalIssue. The
 * shorter constructors default the missing arguments to null and chain into the three-argument
 * constructor, which makes the one AEventRecord call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class InvalidTermCountError extends AEventRecord {

    /**
     * Integers 0, 1 and 2. The single shared array object must remain unchanged across instances.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 0, 1, 2 };
    public static final int EVENT_ID = 0xc0002397;
    /**
     * Taken from EVENT_ID by the base-class getLowWord at class initialisation.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Terminal Counter";

    public InvalidTermCountError() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public InvalidTermCountError(AContext[] context, Object[] detail, byte[] data) {
        // Error is written fully qualified to avoid java.lang.Error. LegacyEventLogEvent is not
        // included for this record.
        super(/*event id*/EVENT_ID, /*support interface*/SUPPORT_INTERFACE, /*support id*/SUPPORT_ID,
                /*categories*/new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance()},
                /*context*/context,
                /*params*/detail, /*param sources*/PARAM_SOURCES, /*closes*/CLOSES, /*closes support ids*/CLOSES_SUPPORT_IDS, /*data*/data);
    }

    public InvalidTermCountError(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    /**
     * An uncast null cannot pick among the one-argument overloads, because AContext[] and byte[]
     * are equally specific.
     */
    public InvalidTermCountError(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public InvalidTermCountError(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public InvalidTermCountError(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public InvalidTermCountError(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public InvalidTermCountError(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
