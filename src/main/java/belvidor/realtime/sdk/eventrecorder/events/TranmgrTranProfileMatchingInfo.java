/*
 * Builds Informational and MessageProcessing records for the "Transaction Manager" support
 * interface, listing integer parameter sources 0, 1 and 2. Construction always ends in the
 * three-argument constructor, the sole caller of AEventRecord's constructor; the other six
 * overloads forward their arguments and supply null for the rest, so the static identity is shared
 * by all instances.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;

public class TranmgrTranProfileMatchingInfo extends AEventRecord {

    public static final int EVENT_ID = 0x40001458;

    /**
     * Computed from EVENT_ID through AEventRecord.getLowWord when the class initializes, so there
     * is no separate value to keep in step.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    // Required for constructing base AEventRecord object.
    private static final Object[] PARAM_SOURCES = {0, 1, 2};
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    // Allows creation of an event record of this type.
    public TranmgrTranProfileMatchingInfo() {
        this(null, null, null);
    }

    // Allows creation of an event record of this type.
    public TranmgrTranProfileMatchingInfo(final AContext[] contexts, final Object[] params, final byte[] data) {
        // Unlike the error events, these categories need no package qualification because neither
        // name clashes with java.lang.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {Informational.getInstance(), MessageProcessing.getInstance()}, contexts, params,
                PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public TranmgrTranProfileMatchingInfo(final AContext[] contexts, final Object[] params) {
        this(contexts, params, null);
    }

    public TranmgrTranProfileMatchingInfo(final Object[] params, final byte[] data) {
        this(null, params, data);
    }

    public TranmgrTranProfileMatchingInfo(final Object[] params) {
        this(null, params, null);
    }

    public TranmgrTranProfileMatchingInfo(final AContext[] contexts, final byte[] data) {
        this(contexts, null, data);
    }

    /**
     * An AContext[] argument selects this overload rather than the Object[] one, since AContext[]
     * is the more specific array type.
     */
    public TranmgrTranProfileMatchingInfo(final AContext[] contexts) {
        this(contexts, null, null);
    }

    public TranmgrTranProfileMatchingInfo(final byte[] data) {
        this(null, null, data);
    }

}
