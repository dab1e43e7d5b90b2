/*
 * Defines an MCM Server event record categorised as error, configuration error and legacy event
 * log. Configuration error takes the second position, where the device events put operational
 * issue. Construction always flows through the three-argument constructor, which forwards the
 * static identifiers, category list and parameter sources together with the caller's context,
 * detail and data to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class McmIncorrectUsage  extends AEventRecord {
    /**
     * Holds one boxed 0 in a static array, so all instances share this same object.
     */
    private static final Object[] PARAM_SOURCES = {0};

    public static final int EVENT_ID = 0xC00000CC;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "MCM Server";

    public McmIncorrectUsage() {
        this(null, null, null);
    }

    public McmIncorrectUsage(AContext[] context, Object[] detail, byte[] data) {
        // The categories are built as a fresh array in the listed order on every construction.
        super(  EVENT_ID, 
                SUPPORT_INTERFACE, 
                SUPPORT_ID,
                new ACategory[] {
                    belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                    belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError.getInstance(),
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

    public McmIncorrectUsage(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public McmIncorrectUsage(Object[] detail) {
        this(null, detail, null);
    }

    public McmIncorrectUsage(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public McmIncorrectUsage(AContext[] context) {
        this(context, null, null);
    }

    public McmIncorrectUsage(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public McmIncorrectUsage(byte[] data) {
        this(null, null, data);
    }
}
