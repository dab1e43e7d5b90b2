/*
 * Builds the event record for an unknown crypto key pair, filed under only the Error and
 * ConfigurationError categories. Every convenience constructor reaches the three-argument one,
 * replacing each omitted argument with null. That constructor gives AEventRecord this class's
 * event id, support interface, support id, categories, parameter sources and null closing arrays.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyPairContext;

/**
 * Event recorded when a crypto key pair is unknown.
 */
public class CryptoKeyPairUnknown extends AEventRecord {
    /**
     * The only parameter source is the CryptoKeyPairContext class, with no integer entries.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { CryptoKeyPairContext.class };
    public static final int EVENT_ID = 0xC0000091;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(0xC0000091);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoKeyPairUnknown() {
        this(null, null, null);
    }

    public CryptoKeyPairUnknown(final AContext[] contexts, final Object[] parameters, final byte[] binaryData) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData);
    }

    public CryptoKeyPairUnknown(final AContext[] contexts, final Object[] parameters) {
        this(contexts, parameters, null);
    }

    /**
     * A call with a bare null fails to compile, since it fits this, the AContext[] and the byte[]
     * overloads and neither of the last two is more specific; cast null to choose.
     */
    public CryptoKeyPairUnknown(final Object[] parameters) {
        this(null, parameters, null);
    }

    public CryptoKeyPairUnknown(final Object[] parameters, final byte[] binaryData) {
        this(null, parameters, binaryData);
    }

    public CryptoKeyPairUnknown(final AContext[] contexts) {
        this(contexts, null, null);
    }

    public CryptoKeyPairUnknown(final AContext[] contexts, final byte[] binaryData) {
        this(contexts, null, binaryData);
    }

    public CryptoKeyPairUnknown(final byte[] binaryData) {
        this(null, null, binaryData);
    }
}
