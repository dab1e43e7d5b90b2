/*
 * Builds the event record for a crypto key of an unexpected type, filed under the Error,
 * ConfigurationError and LegacyEventLogEvent categories. The shorter constructors only default
 * missing contexts, parameters or binary data to null before delegating to the three-argument
 * constructor, which forwards everything to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;

/**
 * Event recorded when a crypto key has an unexpected type.
 */
public class CryptoKeyTypeError extends AEventRecord {
    /**
     * Lists the CryptoKeyContext class and the boxed integers 0 and 1, one integer fewer than the
     * key length event.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { CryptoKeyContext.class, 0, 1 };
    public static final int EVENT_ID = 0xC0000076;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(0xC0000076);

    /**
     * Both closing arrays stay null and are passed to the superclass as such.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoKeyTypeError() {
        this(null, null, null);
    }

    /**
     * The Error category is written fully qualified so it is not read as java.lang.Error, which
     * every Java file sees without an import.
     */
    public CryptoKeyTypeError(final AContext[] contexts, final Object[] parameters, final byte[] binaryData) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData);
    }

    public CryptoKeyTypeError(final AContext[] contexts, final Object[] parameters) {
        this(contexts, parameters, null);
    }

    public CryptoKeyTypeError(final Object[] parameters) {
        this(null, parameters, null);
    }

    public CryptoKeyTypeError(final Object[] parameters, final byte[] binaryData) {
        this(null, parameters, binaryData);
    }

    public CryptoKeyTypeError(final AContext[] contexts) {
        this(contexts, null, null);
    }

    public CryptoKeyTypeError(final AContext[] contexts, final byte[] binaryData) {
        this(contexts, null, binaryData);
    }

    public CryptoKeyTypeError(final byte[] binaryData) {
        this(null, null, binaryData);
    }
}
