/*
 * Defines an event record filed under error, operational issue and legacy event log, and the
 * subclass itself stores nothing. All constructors chain to the three-argument constructor. It
 * forwards the static identifiers, the one-entry parameter source list and the caller's context,
 * detail and data to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class Lu62InitFailed extends AEventRecord {
    /**
     * Holds one boxed Integer, 0, shared by every instance through this static array.
     */
    private static final Object[] PARAM_SOURCES = {0};

    public static final int EVENT_ID = 0xC0000197;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public Lu62InitFailed() {
        this(null, null, null);
    }

    public Lu62InitFailed(AContext[] context, Object[] detail, byte[] data) {
        super(  EVENT_ID,
                SUPPORT_INTERFACE, 
                SUPPORT_ID, 
                new ACategory[] {
                        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                        belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance(),
                        belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() 
                },
                context,
                detail,
                PARAM_SOURCES, 
                CLOSES,
                CLOSES_SUPPORT_IDS, 
                data
            );
    }

    public Lu62InitFailed(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    /**
     * A bare null argument, as in new Lu62InitFailed(null), does not compile. The AContext[] and
     * byte[] overloads both apply and neither is more specific, so the null must be cast to the
     * intended array type.
     */
    public Lu62InitFailed(Object[] detail) {
        this(null, detail, null);
    }

    public Lu62InitFailed(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public Lu62InitFailed(AContext[] context) {
        this(context, null, null);
    }

    public Lu62InitFailed(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public Lu62InitFailed(byte[] data) {
        this(null, null, data);
    }
}
