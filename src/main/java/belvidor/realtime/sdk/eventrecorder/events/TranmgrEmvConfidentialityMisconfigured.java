/*
 * Defines a "Transaction Manager" event record classed as Error, ConfigurationError and
 * LegacyEventLogEvent. The eight constructors differ only in which of contexts, params and user
 * data the caller provides. Each absent input becomes null, and every path ends in the
 * three-argument constructor, the sole caller of the AEventRecord constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.IssuerContext;

public class TranmgrEmvConfidentialityMisconfigured extends AEventRecord {

    /**
     * Two entries, the integer 0 first and then IssuerContext.class; the same static array is
     * reused by every instance.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 0, IssuerContext.class };

    /**
     * SUPPORT_ID below is derived from this value at class initialisation, so both change
     * together.
     */
    public static final int EVENT_ID = -1073736711;

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrEmvConfidentialityMisconfigured() {
        this(null, null, null);
    }

    public TranmgrEmvConfidentialityMisconfigured(AContext[] contexts, Object[] params, byte[] userData) {
        // Error is written fully qualified so it does not resolve to java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, params, PARAM_SOURCES,
                CLOSES, CLOSES_SUPPORT_IDS, userData);
    }

    public TranmgrEmvConfidentialityMisconfigured(AContext[] contexts, Object[] params) {
        this(contexts, params, null);
    }

    public TranmgrEmvConfidentialityMisconfigured(Object[] params) {
        this(null, params, null);
    }

    public TranmgrEmvConfidentialityMisconfigured(Object[] params, byte[] userData) {
        this(null, params, userData);
    }

    public TranmgrEmvConfidentialityMisconfigured(AContext[] contexts) {
        this(contexts, null, null);
    }

    public TranmgrEmvConfidentialityMisconfigured(AContext[] contexts, byte[] userData) {
        this(contexts, null, userData);
    }

    public TranmgrEmvConfidentialityMisconfigured(byte[] userData) {
        this(null, null, userData);
    }
}
