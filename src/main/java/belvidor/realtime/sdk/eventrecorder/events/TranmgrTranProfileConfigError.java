/*
 * Builds Error and ConfigurationError records for the "Transaction Manager" support interface,
 * with parameter sources of integer 0 followed by ExceptionContext. Each overload ends in the
 * three-argument constructor, the only one that calls AEventRecord, passing null for any contexts,
 * parameters or data it does not take. Identity fields are static, so every instance reports the
 * same event and support IDs.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class TranmgrTranProfileConfigError extends AEventRecord {

    public static final int EVENT_ID = 0xC0001457;

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    // Required for constructing base AEventRecord object.
    private static final Object[] PARAM_SOURCES = {0, ExceptionContext.class};
    /**
     * Both close arrays are null for this event and go to the base constructor as null rather than
     * empty.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    // Allows creation of an event record of this type.
    public TranmgrTranProfileConfigError() {
        this(null, null, null);
    }

    // Allows creation of an event record of this type.
    public TranmgrTranProfileConfigError(final AContext[] contexts, final Object[] params, final byte[] data) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance()}, contexts, params, PARAM_SOURCES,
                CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public TranmgrTranProfileConfigError(final AContext[] contexts, final Object[] params) {
        this(contexts, params, null);
    }

    /**
     * An AContext[] passed as the first argument binds to the (AContext[], byte[]) overload
     * instead of this one, because that parameter type is more specific.
     */
    public TranmgrTranProfileConfigError(final Object[] params, final byte[] data) {
        this(null, params, data);
    }

    public TranmgrTranProfileConfigError(final Object[] params) {
        this(null, params, null);
    }

    public TranmgrTranProfileConfigError(final AContext[] contexts, final byte[] data) {
        this(contexts, null, data);
    }

    public TranmgrTranProfileConfigError(final AContext[] contexts) {
        this(contexts, null, null);
    }

    public TranmgrTranProfileConfigError(final byte[] data) {
        this(null, null, data);
    }

}
