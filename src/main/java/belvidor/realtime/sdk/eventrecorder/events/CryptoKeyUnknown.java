/*
 * Builds the event record for an unknown crypto key, filed under the Error, ConfigurationError and
 * LegacyEventLogEvent categories. Every constructor funnels into the three-argument one. It
 * supplies the fixed event id, support id, support interface, categories and parameter sources to
 * AEventRecord, along with the given contexts, parameters and binary data, using null where any of
 * these is omitted.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;

/**
 * Event recorded when a crypto key is unknown.
 */
public class CryptoKeyUnknown extends AEventRecord {
    /**
     * Here the integer 0 comes before the CryptoKeyContext class, the reverse of the order in the
     * other key events.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 0, CryptoKeyContext.class };
    public static final int EVENT_ID = 0xC0000077;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(0xC0000077);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoKeyUnknown() {
        this(null, null, null);
    }

    public CryptoKeyUnknown(final AContext[] contexts, final Object[] parameters, final byte[] binaryData) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData);
    }

    /**
     * A call with (null, null) fits this and the (AContext[], byte[]) overload equally and does
     * not compile; cast the nulls.
     */
    public CryptoKeyUnknown(final AContext[] contexts, final Object[] parameters) {
        this(contexts, parameters, null);
    }

    public CryptoKeyUnknown(final Object[] parameters) {
        this(null, parameters, null);
    }

    public CryptoKeyUnknown(final Object[] parameters, final byte[] binaryData) {
        this(null, parameters, binaryData);
    }

    public CryptoKeyUnknown(final AContext[] contexts) {
        this(contexts, null, null);
    }

    public CryptoKeyUnknown(final AContext[] contexts, final byte[] binaryData) {
        this(contexts, null, binaryData);
    }

    public CryptoKeyUnknown(final byte[] binaryData) {
        this(null, null, binaryData);
    }
}
