/*
 * Builds the event record for a crypto keyspace error, filed under Error, ConfigurationError and
 * LegacyEventLogEvent. Its fields match the other keyspace events except for the event id. The
 * seven constructors differ only in which of contexts, parameters and binary data they pass on,
 * using null for the rest.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeySpaceContext;

/**
 * Event recorded for a crypto keyspace error.
 */
public class CryptoKeyspaceError extends AEventRecord {
    private static final Object[] PARAM_SOURCES = new Object[] { CryptoKeySpaceContext.class };
    public static final int EVENT_ID = 0xC0000070;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(0xC0000070);

    /**
     * Null closing arrays are handed to the superclass unchanged.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoKeyspaceError() {
        this(null, null, null);
    }

    /**
     * Only static fields and inline expressions appear as arguments, as Java forbids touching
     * instance state before super returns.
     */
    public CryptoKeyspaceError(final AContext[] contexts, final Object[] parameters, final byte[] binaryData) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData);
    }

    /**
     * A call with (null, null) fits this and the (AContext[], byte[]) overload equally and does
     * not compile; cast the nulls.
     */
    public CryptoKeyspaceError(final AContext[] contexts, final Object[] parameters) {
        this(contexts, parameters, null);
    }

    public CryptoKeyspaceError(final Object[] parameters) {
        this(null, parameters, null);
    }

    public CryptoKeyspaceError(final Object[] parameters, final byte[] binaryData) {
        this(null, parameters, binaryData);
    }

    public CryptoKeyspaceError(final AContext[] contexts) {
        this(contexts, null, null);
    }

    public CryptoKeyspaceError(final AContext[] contexts, final byte[] binaryData) {
        this(contexts, null, binaryData);
    }

    public CryptoKeyspaceError(final byte[] binaryData) {
        this(null, null, binaryData);
    }
}
