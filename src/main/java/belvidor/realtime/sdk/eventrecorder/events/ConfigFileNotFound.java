/*
 * Builds an event record in the Error and OperationalIssue categories for the "SystemInfo" support
 * interface. Its shorter constructors pass null for any omitted context, detail or data and chain
 * to the three-argument constructor. That constructor supplies AEventRecord with the fixed ID,
 * support ID, categories, parameter sources and null closing arrays.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * <p>
 * EventID: <b>-1073733424</b>
 * <br>EventName: <b>ConfigFileNotFound</b>
 * <br>Category: <b>Error</b>, <b>OperationalIssue</b>
 * <br>SupportInterface: <b>SystemInfo</b>
 */
public class ConfigFileNotFound extends AEventRecord {

    /**
     * Mixes an autoboxed Integer with a Class object, which the Object[] element type allows;
     * AEventRecord receives the array as it is.
     */
    private static final Object[] PARAM_SOURCES = {
            0,
            ExceptionContext.class,
    };

    /**
     * With both top bits set the int is negative: -1073741824 plus 0x20D0 (8400) gives
     * -1073733424.
     */
    public static final int EVENT_ID = 0xC00020D0; // -1073733424

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "SystemInfo";

    public ConfigFileNotFound() {
        // NOTE: We are calling "this" (and not "super") because we
        // will be calling super in the 'parent's constructor.
        //
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public ConfigFileNotFound(AContext[] context, Object[] detail, byte[] data) {
        // The Error category is written with its full package name because, without a single-type
        // import, the simple name Error resolves to the implicitly imported java.lang.Error.
        super(
                EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[]{belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance()},
                context,
                detail,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                data
        );
    }


    public ConfigFileNotFound(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    /**
     * A bare null argument also matches the (AContext[]) and (byte[]) overloads, and byte[] is
     * unrelated to the array types, so new ConfigInvalid(null) does not compile without a cast.
     */
    public ConfigFileNotFound(Object[] detail) {
        this(null, detail, null);
    }

    public ConfigFileNotFound(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public ConfigFileNotFound(AContext[] context) {
        this(context, null, null);
    }

    public ConfigFileNotFound(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public ConfigFileNotFound(byte[] data) {
        this(null, null, data);
    }

}
