/*
 * Builds an event record in the Error and OperationalIssue categories for the "SystemInfo" support
 * interface. Each shorter constructor fills omitted arguments with null and chains to the
 * three-argument constructor. That constructor is the one path into AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * <p>
 * EventID: <b>-1073733423</b>
 * <br>EventName: <b>ConfigInvalid</b>
 * <br>Category: <b>Error</b>, <b>OperationalIssue</b>
 * <br>SupportInterface: <b>SystemInfo</b>
 */
public class ConfigInvalid extends AEventRecord {

    private static final Object[] PARAM_SOURCES = {
            0,
            ExceptionContext.class,
    };

    /**
     * Negative because both top bits are set: -1073741824 plus 0x20D1 (8401) gives -1073733423.
     */
    public static final int EVENT_ID = 0xC00020D1; // -1073733423

    /**
     * Static initializers run in textual order, so this must stay below EVENT_ID; moving it above
     * would make the simple-name use of EVENT_ID an illegal forward reference, which the compiler
     * rejects.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "SystemInfo";

    public ConfigInvalid() {
        // NOTE: We are calling "this" (and not "super") because we
        // will be calling super in the 'parent's constructor.
        //
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public ConfigInvalid(AContext[] context, Object[] detail, byte[] data) {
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


    public ConfigInvalid(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public ConfigInvalid(Object[] detail) {
        this(null, detail, null);
    }

    public ConfigInvalid(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public ConfigInvalid(AContext[] context) {
        this(context, null, null);
    }

    public ConfigInvalid(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public ConfigInvalid(byte[] data) {
        this(null, null, data);
    }

}
