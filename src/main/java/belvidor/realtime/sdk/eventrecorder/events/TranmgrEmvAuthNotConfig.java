/*
 * Defines a "Transaction Manager" event record carrying five categories at once: Error,
 * ConfigurationError, AlertUserOfDecline, Declined and LegacyEventLogEvent. Each shorter
 * constructor fills the missing arguments with null and forwards to the three-argument
 * constructor. That constructor hands the class constants and a fresh category array to
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.AlertUserOfDecline;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext;

public class TranmgrEmvAuthNotConfig extends AEventRecord {

    /**
     * Five slots: the first four are null and only the fifth names a context class,
     * SinkNodeContext. The array's length and order are passed unchanged to the superclass.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { null, null, null, null, SinkNodeContext.class };

    public static final int EVENT_ID = -1073736757;

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    /**
     * All three inputs start as null.
     */
    public TranmgrEmvAuthNotConfig() {
        this(null, null, null);
    }

    public TranmgrEmvAuthNotConfig(AContext[] contexts, Object[] params, byte[] userData) {
        // The fully qualified Error avoids resolving to java.lang.Error; the category order
        // written here is the order AEventRecord receives.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
                new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), AlertUserOfDecline.getInstance(), Declined.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, params,
                PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, userData);
    }

    public TranmgrEmvAuthNotConfig(AContext[] contexts, Object[] params) {
        this(contexts, params, null);
    }

    public TranmgrEmvAuthNotConfig(Object[] params) {
        this(null, params, null);
    }

    public TranmgrEmvAuthNotConfig(Object[] params, byte[] userData) {
        this(null, params, userData);
    }

    public TranmgrEmvAuthNotConfig(AContext[] contexts) {
        this(contexts, null, null);
    }

    public TranmgrEmvAuthNotConfig(AContext[] contexts, byte[] userData) {
        this(contexts, null, userData);
    }

    public TranmgrEmvAuthNotConfig(byte[] userData) {
        this(null, null, userData);
    }
}
