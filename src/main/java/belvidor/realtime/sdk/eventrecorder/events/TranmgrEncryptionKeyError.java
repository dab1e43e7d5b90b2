/*
 * Defines a "Transaction Manager" event record classed as Error, SystemicAlert and
 * OperationalIssue, with no LegacyEventLogEvent tag. The three-argument constructor is the only
 * one that calls AEventRecord. The other seven forward to it, putting null in place of whichever
 * of contexts, params and user data they lack.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class TranmgrEncryptionKeyError extends AEventRecord {

    /**
     * One entry, ExceptionContext.class, and no integer entries; the array is static and reused by
     * every instance.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { ExceptionContext.class };

    public static final int EVENT_ID = -1073736684;

    /**
     * Fixed at class initialisation from EVENT_ID.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrEncryptionKeyError() {
        this(null, null, null);
    }

    public TranmgrEncryptionKeyError(AContext[] contexts, Object[] params, byte[] userData) {
        // Error is fully qualified to keep it from meaning java.lang.Error; the three categories
        // reach the superclass in this order.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), SystemicAlert.getInstance(), OperationalIssue.getInstance() }, contexts, params, PARAM_SOURCES,
                CLOSES, CLOSES_SUPPORT_IDS, userData);
    }

    public TranmgrEncryptionKeyError(AContext[] contexts, Object[] params) {
        this(contexts, params, null);
    }

    public TranmgrEncryptionKeyError(Object[] params) {
        this(null, params, null);
    }

    public TranmgrEncryptionKeyError(Object[] params, byte[] userData) {
        this(null, params, userData);
    }

    public TranmgrEncryptionKeyError(AContext[] contexts) {
        this(contexts, null, null);
    }

    public TranmgrEncryptionKeyError(AContext[] contexts, byte[] userData) {
        this(contexts, null, userData);
    }

    public TranmgrEncryptionKeyError(byte[] userData) {
        this(null, null, userData);
    }
}
