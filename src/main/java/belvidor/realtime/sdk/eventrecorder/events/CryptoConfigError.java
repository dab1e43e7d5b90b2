/*
 * Builds an event record in the Error, ConfigurationError and LegacyEventLogEvent categories for
 * the "RealtimeSDK" support interface. Every shorter constructor fills omitted context, detail or
 * data with null and chains to the three-argument constructor. AEventRecord is reached through
 * that constructor alone.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

/**
 * <p>
 * EventID: <b>-1073741708</b>
 * <br>EventName: <b>CryptoConfigError</b>
 * <br>Category: <b>Error</b>, <b>ConfigurationError</b>, <b>LegacyEventLogEvent</b>
 * <br>SupportInterface: <b>RealtimeSDK</b>
 */
public class CryptoConfigError extends AEventRecord {

    /**
     * One autoboxed Integer entry, 0, in a static array that every instance passes to
     * AEventRecord.
     */
    private static final Object[] PARAM_SOURCES = {
            0,
    };

    /**
     * Both top bits are set, so the int is negative: -1073741824 plus 0x74 (116) gives
     * -1073741708.
     */
    public static final int EVENT_ID = 0xC0000074; // -1073741708

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoConfigError() {
        // NOTE: We are calling "this" (and not "super") because we
        // will be calling super in the 'parent's constructor.
        //
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public CryptoConfigError(AContext[] context, Object[] detail, byte[] data) {
        // Error carries its full package name because the simple name Error would resolve to the
        // implicitly imported java.lang.Error.
        super(
                EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[]{belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance()},
                context,
                detail,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                data
        );
    }


    public CryptoConfigError(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public CryptoConfigError(Object[] detail) {
        this(null, detail, null);
    }

    public CryptoConfigError(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    /**
     * An argument typed AContext[] lands here rather than in the (Object[]) overload, because
     * AContext[] is the more specific array type.
     */
    public CryptoConfigError(AContext[] context) {
        this(context, null, null);
    }

    public CryptoConfigError(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public CryptoConfigError(byte[] data) {
        this(null, null, data);
    }

}
