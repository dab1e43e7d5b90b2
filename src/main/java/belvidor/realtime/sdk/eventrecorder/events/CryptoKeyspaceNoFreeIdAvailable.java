/*
 * Builds the event record for a crypto keyspace that has no free id left, filed under Error,
 * ConfigurationError and LegacyEventLogEvent. The fixed fields below, together with the caller's
 * contexts, parameters and binary data, reach AEventRecord through the three-argument constructor.
 * The six other constructors call it with null in place of what they lack.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeySpaceContext;

/**
 * Event recorded when a crypto keyspace has no free id available.
 */
public class CryptoKeyspaceNoFreeIdAvailable extends AEventRecord {
    /**
     * Only the CryptoKeySpaceContext class is listed, with no integer entries.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { CryptoKeySpaceContext.class };
    /**
     * Public, so other code can compare against the id without creating a record.
     */
    public static final int EVENT_ID = 0xC000006F;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(0xC000006F);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * All three arguments reach the superclass as null.
     */
    public CryptoKeyspaceNoFreeIdAvailable() {
        this(null, null, null);
    }

    public CryptoKeyspaceNoFreeIdAvailable(final AContext[] contexts, final Object[] parameters, final byte[] binaryData) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData);
    }

    public CryptoKeyspaceNoFreeIdAvailable(final AContext[] contexts, final Object[] parameters) {
        this(contexts, parameters, null);
    }

    public CryptoKeyspaceNoFreeIdAvailable(final Object[] parameters) {
        this(null, parameters, null);
    }

    public CryptoKeyspaceNoFreeIdAvailable(final Object[] parameters, final byte[] binaryData) {
        this(null, parameters, binaryData);
    }

    public CryptoKeyspaceNoFreeIdAvailable(final AContext[] contexts) {
        this(contexts, null, null);
    }

    public CryptoKeyspaceNoFreeIdAvailable(final AContext[] contexts, final byte[] binaryData) {
        this(contexts, null, binaryData);
    }

    /**
     * This overload is picked for an argument typed as byte[]; a bare null is ambiguous and will
     * not compile.
     */
    public CryptoKeyspaceNoFreeIdAvailable(final byte[] binaryData) {
        this(null, null, binaryData);
    }
}
