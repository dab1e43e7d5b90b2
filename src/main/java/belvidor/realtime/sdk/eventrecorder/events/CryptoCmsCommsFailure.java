/*
 * Builds an event record in the Warning and OperationalIssue categories for the "RealtimeSDK"
 * support interface. Shorter constructors fill what they omit with null and delegate to the
 * three-argument constructor. That constructor is the only caller of AEventRecord's constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * <p>
 * EventID: <b>-2147483501</b>
 * <br>EventName: <b>CryptoCmsCommsFailure</b>
 * <br>Category: <b>Warning</b>, <b>OperationalIssue</b>
 * <br>SupportInterface: <b>RealtimeSDK</b>
 *
 * <p>
 * <b>Parameter sources:</b>
 * <br><b>0</b>: {@link ExceptionContext};
 */
public class CryptoCmsCommsFailure extends AEventRecord {

    /**
     * The one entry is a Class object rather than an Integer, and every instance passes this same
     * static array to AEventRecord.
     */
    private static final Object[] PARAM_SOURCES = {
            ExceptionContext.class,
    };

    /**
     * Bit 31 is set, so the int is negative: -2147483648 plus 0x93 (147) gives -2147483501.
     */
    public static final int EVENT_ID = 0x80000093; // -2147483501

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoCmsCommsFailure() {
        // NOTE: We are calling "this" (and not "super") because we
        // will be calling super in the 'parent's constructor.
        //
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public CryptoCmsCommsFailure(AContext[] context, Object[] detail, byte[] data) {
        super(
                EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[]{Warning.getInstance(), OperationalIssue.getInstance()},
                context,
                detail,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                data
        );
    }


    public CryptoCmsCommsFailure(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    /**
     * Java picks the most specific overload, so an argument whose static type is AContext[] goes
     * to the (AContext[]) constructor and becomes context, not detail; cast it to Object[] to pass
     * it here as detail.
     */
    public CryptoCmsCommsFailure(Object[] detail) {
        this(null, detail, null);
    }

    public CryptoCmsCommsFailure(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public CryptoCmsCommsFailure(AContext[] context) {
        this(context, null, null);
    }

    public CryptoCmsCommsFailure(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public CryptoCmsCommsFailure(byte[] data) {
        this(null, null, data);
    }

}
