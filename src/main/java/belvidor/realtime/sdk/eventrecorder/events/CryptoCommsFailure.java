/*
 * Builds an event record in the Warning, OperationalIssue and LegacyEventLogEvent categories for
 * the "RealtimeSDK" support interface. Its shorter constructors pass null for omitted context,
 * detail or data and chain to the three-argument constructor. That constructor hands those values
 * and the class constants to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * <p>
 * EventID: <b>-2147483535</b>
 * <br>EventName: <b>CryptoCommsFailure</b>
 * <br>Category: <b>Warning</b>, <b>OperationalIssue</b>, <b>LegacyEventLogEvent</b>
 * <br>SupportInterface: <b>RealtimeSDK</b>
 */
public class CryptoCommsFailure extends AEventRecord {

    /**
     * A single autoboxed Integer entry, 0, in one static array that every instance shares.
     */
    private static final Object[] PARAM_SOURCES = {
            0,
    };

    /**
     * Bit 31 is set, so the int is negative: -2147483648 plus 0x71 (113) gives -2147483535.
     */
    public static final int EVENT_ID = 0x80000071; // -2147483535

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoCommsFailure() {
        // NOTE: We are calling "this" (and not "super") because we
        // will be calling super in the 'parent's constructor.
        //
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public CryptoCommsFailure(AContext[] context, Object[] detail, byte[] data) {
        // A fresh three-element category array is built on each call, so no record shares its
        // category array with another.
        super(
                EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[]{Warning.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance()},
                context,
                detail,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                data
        );
    }


    public CryptoCommsFailure(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public CryptoCommsFailure(Object[] detail) {
        this(null, detail, null);
    }

    /**
     * A bare null with a byte[] resolves to the more specific (AContext[], byte[]) overload
     * instead of this one; both paths end with null context and detail.
     */
    public CryptoCommsFailure(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public CryptoCommsFailure(AContext[] context) {
        this(context, null, null);
    }

    public CryptoCommsFailure(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public CryptoCommsFailure(byte[] data) {
        this(null, null, data);
    }

}
