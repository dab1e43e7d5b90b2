/*
 * Builds an event record in the Warning and LegacyEventLogEvent categories for the "RealtimeSDK"
 * support interface. The shorter constructors supply null for any context, detail or data they
 * omit and delegate to the three-argument constructor. That constructor calls AEventRecord with
 * those values and the class's fixed ID, support ID, categories and parameter sources.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * <p>
 * EventID: <b>-2147483533</b>
 * <br>EventName: <b>CryptoAtallaSanityCheckFailure</b>
 * <br>Category: <b>Warning</b>, <b>LegacyEventLogEvent</b>
 * <br>SupportInterface: <b>RealtimeSDK</b>
 */
public class CryptoAtallaSanityCheckFailure extends AEventRecord {

    /**
     * Three autoboxed Integer entries, held in one static array that every instance passes to
     * AEventRecord unchanged.
     */
    private static final Object[] PARAM_SOURCES = {
            0,
            1,
            2,
    };

    /**
     * Bit 31 is set, making the int negative: -2147483648 plus 0x73 (115) gives -2147483533.
     */
    public static final int EVENT_ID = 0x80000073; // -2147483533

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoAtallaSanityCheckFailure() {
        // NOTE: We are calling "this" (and not "super") because we
        // will be calling super in the 'parent's constructor.
        //
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public CryptoAtallaSanityCheckFailure(AContext[] context, Object[] detail, byte[] data) {
        // The category array is rebuilt for every record, Warning first, so no two records share
        // it.
        super(
                EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[]{Warning.getInstance(), LegacyEventLogEvent.getInstance()},
                context,
                detail,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                data
        );
    }


    public CryptoAtallaSanityCheckFailure(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public CryptoAtallaSanityCheckFailure(Object[] detail) {
        this(null, detail, null);
    }

    public CryptoAtallaSanityCheckFailure(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public CryptoAtallaSanityCheckFailure(AContext[] context) {
        this(context, null, null);
    }

    public CryptoAtallaSanityCheckFailure(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public CryptoAtallaSanityCheckFailure(byte[] data) {
        this(null, null, data);
    }

}
