/*
 * Builds the event record for an unknown crypto keyspace, filed under Error, ConfigurationError
 * and LegacyEventLogEvent. Its one parameter source is the CryptoKeyContext class. Every
 * constructor narrows down to the three-argument version, which forwards the caller's values, or
 * null in their place, with this class's constants to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;

/**
 * Event recorded when a crypto keyspace is unknown.
 */
public class CryptoKeyspaceUnknown extends AEventRecord {
    private static final Object[] PARAM_SOURCES = new Object[] { CryptoKeyContext.class };
    public static final int EVENT_ID = 0xC000006D;
    /**
     * Derived from the same literal as EVENT_ID, so the two are edited together.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(0xC000006D);

    /**
     * Closing arrays are null and passed as such.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoKeyspaceUnknown() {
        this(null, null, null);
    }

    /**
     * The categories come from getInstance, while the array holding them is new for each record.
     */
    public CryptoKeyspaceUnknown(final AContext[] contexts, final Object[] parameters, final byte[] binaryData) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData);
    }

    public CryptoKeyspaceUnknown(final AContext[] contexts, final Object[] parameters) {
        this(contexts, parameters, null);
    }

    /**
     * Passing a bare null here will not compile, as the AContext[] and byte[] overloads fit it
     * too.
     */
    public CryptoKeyspaceUnknown(final Object[] parameters) {
        this(null, parameters, null);
    }

    public CryptoKeyspaceUnknown(final Object[] parameters, final byte[] binaryData) {
        this(null, parameters, binaryData);
    }

    public CryptoKeyspaceUnknown(final AContext[] contexts) {
        this(contexts, null, null);
    }

    public CryptoKeyspaceUnknown(final AContext[] contexts, final byte[] binaryData) {
        this(contexts, null, binaryData);
    }

    public CryptoKeyspaceUnknown(final byte[] binaryData) {
        this(null, null, binaryData);
    }
}
