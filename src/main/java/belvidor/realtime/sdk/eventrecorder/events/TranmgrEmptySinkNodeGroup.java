/*
 * Defines an event record type for the "Transaction Manager" support interface, filed under Error
 * and ConfigurationError. Unlike the warning events beside it, it is not tagged
 * LegacyEventLogEvent. All overloads reduce to the three-argument constructor, substituting null
 * for any contexts, params or user data not given.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

public class TranmgrEmptySinkNodeGroup extends AEventRecord {

    /**
     * Holds a single integer entry and no context class.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 0 };

    public static final int EVENT_ID = -1073736633;

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    /**
     * Passed as null to the superclass, together with CLOSES_SUPPORT_IDS; how null is treated is
     * decided there.
     */
    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrEmptySinkNodeGroup() {
        this(null, null, null);
    }

    public TranmgrEmptySinkNodeGroup(AContext[] contexts, Object[] params, byte[] userData) {
        // Error is fully qualified because the simple name would otherwise resolve to
        // java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance() }, contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
                userData);
    }

    public TranmgrEmptySinkNodeGroup(AContext[] contexts, Object[] params) {
        this(contexts, params, null);
    }

    public TranmgrEmptySinkNodeGroup(Object[] params) {
        this(null, params, null);
    }

    public TranmgrEmptySinkNodeGroup(Object[] params, byte[] userData) {
        this(null, params, userData);
    }

    public TranmgrEmptySinkNodeGroup(AContext[] contexts) {
        this(contexts, null, null);
    }

    public TranmgrEmptySinkNodeGroup(AContext[] contexts, byte[] userData) {
        this(contexts, null, userData);
    }

    public TranmgrEmptySinkNodeGroup(byte[] userData) {
        this(null, null, userData);
    }
}
