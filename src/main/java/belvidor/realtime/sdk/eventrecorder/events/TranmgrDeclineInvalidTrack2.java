/*
 * Builds an event record on top of AEventRecord, categorised Warning, Declined, ConfigurationError
 * and LegacyEventLogEvent. Each of the seven shorter constructors fills missing contexts, details
 * or associated data with null and delegates to the three-argument form. That form alone calls
 * super, supplying the static event id, the derived support id, the interface label, the
 * categories and the parameter sources.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;

public class TranmgrDeclineInvalidTrack2 extends AEventRecord {
    /**
     * Starts with NodeContext and then alternates Integers with context tokens. The order is
     * NodeContext, 0, CardContext, 1, TranInfoContext, and the superclass receives it exactly as
     * listed. This one static array serves every instance.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { NodeContext.class, 0, CardContext.class, 1, TranInfoContext.class };
    public static final int EVENT_ID = -2147478605;
    /**
     * Computed from EVENT_ID by getLowWord, so the two values stay matched.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Null closing lists, forwarded unchanged.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrDeclineInvalidTrack2() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public TranmgrDeclineInvalidTrack2(byte[] associatedData) {
        this((AContext[]) null, (Object[]) null, associatedData);
    }

    public TranmgrDeclineInvalidTrack2(AContext[] contexts) {
        this(contexts, (Object[]) null, (byte[]) null);
    }

    public TranmgrDeclineInvalidTrack2(AContext[] contexts, byte[] associatedData) {
        this(contexts, (Object[]) null, associatedData);
    }

    public TranmgrDeclineInvalidTrack2(Object[] details) {
        this((AContext[]) null, details, (byte[]) null);
    }

    public TranmgrDeclineInvalidTrack2(Object[] details, byte[] associatedData) {
        this((AContext[]) null, details, associatedData);
    }

    public TranmgrDeclineInvalidTrack2(AContext[] contexts, Object[] details) {
        this(contexts, details, (byte[]) null);
    }

    /**
     * The single super call. It builds a new category array each time and passes the caller's
     * three arguments on without checks.
     */
    public TranmgrDeclineInvalidTrack2(AContext[] contexts, Object[] details, byte[] associatedData) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), Declined.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() }, contexts,
                details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, associatedData);
    }
}
