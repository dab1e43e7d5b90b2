/*
 * Builds event records tagged Warning and OperationalIssue under the "RealtimeSDK" support
 * interface, with one integer parameter source. Only the three-argument constructor reaches the
 * AEventRecord constructor; each other overload forwards to it and fills whatever it omits with
 * null. Every instance therefore carries the same static identity and differs only in the
 * contexts, parameters and raw data its caller supplies.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class TranmgrTranDataDesensitizationDisabled extends AEventRecord {

    /**
     * A compile-time constant, so classes that read it get the value inlined and must be
     * recompiled if it changes.
     */
    public static final int EVENT_ID = 0x80001411;

    /**
     * Derived at class initialization by AEventRecord.getLowWord, so it follows any edit to
     * EVENT_ID.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    // Required for constructing base AEventRecord object.
    private static final Object[] PARAM_SOURCES = {0};
    /**
     * Passed to the base constructor as null, not as an empty array.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    // Allows creation of an event record of this type.
    public TranmgrTranDataDesensitizationDisabled() {
        this(null, null, null);
    }

    // Allows creation of an event record of this type.
    public TranmgrTranDataDesensitizationDisabled(final AContext[] contexts, final Object[] params, final byte[] data) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {Warning.getInstance(), OperationalIssue.getInstance()}, contexts, params, PARAM_SOURCES,
                CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public TranmgrTranDataDesensitizationDisabled(final AContext[] contexts, final Object[] params) {
        this(contexts, params, null);
    }

    public TranmgrTranDataDesensitizationDisabled(final Object[] params, final byte[] data) {
        this(null, params, data);
    }

    public TranmgrTranDataDesensitizationDisabled(final Object[] params) {
        this(null, params, null);
    }

    public TranmgrTranDataDesensitizationDisabled(final AContext[] contexts, final byte[] data) {
        this(contexts, null, data);
    }

    public TranmgrTranDataDesensitizationDisabled(final AContext[] contexts) {
        this(contexts, null, null);
    }

    public TranmgrTranDataDesensitizationDisabled(final byte[] data) {
        this(null, null, data);
    }
}
