/*
 * Builds an event record in the Warning, ConfigurationError and LegacyEventLogEvent categories for
 * the "RealtimeSDK" support interface. The shorter constructors fill in null for what they leave
 * out and delegate to the three-argument constructor. It alone calls AEventRecord, with the
 * caller's context, detail and data plus this class's constants.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * <p>
 * EventID: <b>-2147476636</b>
 * <br>EventName: <b>ConflictingSystemPropertyValues</b>
 * <br>Category: <b>Warning</b>, <b>ConfigurationError</b>, <b>LegacyEventLogEvent</b>
 * <br>SupportInterface: <b>RealtimeSDK</b>
 */
public class ConflictingSystemPropertyValues extends AEventRecord {

    /**
     * Five autoboxed Integer entries, 0 to 4 in order; every instance passes the same static array
     * to AEventRecord.
     */
    private static final Object[] PARAM_SOURCES = {
            0,
            1,
            2,
            3,
            4,
    };

    /**
     * Bit 31 is set, so the int is negative: -2147483648 plus 0x1B64 (7012) gives -2147476636.
     */
    public static final int EVENT_ID = 0x80001B64; // -2147476636

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public ConflictingSystemPropertyValues() {
        // NOTE: We are calling "this" (and not "super") because we
        // will be calling super in the 'parent's constructor.
        //
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public ConflictingSystemPropertyValues(AContext[] context, Object[] detail, byte[] data) {
        super(
                EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[]{Warning.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance()},
                context,
                detail,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                data
        );
    }


    /**
     * A call with an AContext[] and a bare null matches this overload and the (AContext[], byte[])
     * one, neither more specific than the other, so the null needs a cast to compile.
     */
    public ConflictingSystemPropertyValues(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public ConflictingSystemPropertyValues(Object[] detail) {
        this(null, detail, null);
    }

    public ConflictingSystemPropertyValues(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public ConflictingSystemPropertyValues(AContext[] context) {
        this(context, null, null);
    }

    public ConflictingSystemPropertyValues(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public ConflictingSystemPropertyValues(byte[] data) {
        this(null, null, data);
    }

}
