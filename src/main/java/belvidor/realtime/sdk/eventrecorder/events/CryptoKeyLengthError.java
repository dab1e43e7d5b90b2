/*
 * Builds the event record for a crypto key whose length is rejected, filed under the Error,
 * ConfigurationError and LegacyEventLogEvent categories. Each of the seven constructors ends in
 * the three-argument one, with null standing for any contexts, parameters or binary data the
 * caller omits. That constructor passes those values, along with this class's fixed ids,
 * categories and sources, to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;

/**
 * Event recorded when a crypto key has an invalid length.
 */
public class CryptoKeyLengthError extends AEventRecord {
    /**
     * Holds the CryptoKeyContext class followed by the boxed integers 0, 1 and 2; being static, it
     * is one shared array handed to the superclass by every instance.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { CryptoKeyContext.class, 0, 1, 2 };
    public static final int EVENT_ID = 0xC0000079;
    /**
     * Built from the same literal as EVENT_ID, so the two must be edited together.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(0xC0000079);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoKeyLengthError() {
        this(null, null, null);
    }

    public CryptoKeyLengthError(final AContext[] contexts, final Object[] parameters, final byte[] binaryData) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData);
    }

    public CryptoKeyLengthError(final AContext[] contexts, final Object[] parameters) {
        this(contexts, parameters, null);
    }

    public CryptoKeyLengthError(final Object[] parameters) {
        this(null, parameters, null);
    }

    public CryptoKeyLengthError(final Object[] parameters, final byte[] binaryData) {
        this(null, parameters, binaryData);
    }

    public CryptoKeyLengthError(final AContext[] contexts) {
        this(contexts, null, null);
    }

    public CryptoKeyLengthError(final AContext[] contexts, final byte[] binaryData) {
        this(contexts, null, binaryData);
    }

    public CryptoKeyLengthError(final byte[] binaryData) {
        this(null, null, binaryData);
    }
}
