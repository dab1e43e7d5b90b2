/*
 * Builds the event record for a crypto keyspace that already exists, filed under Error,
 * ConfigurationError and LegacyEventLogEvent. All constructors delegate to the three-argument
 * form, substituting null for omitted contexts, parameters and binary data. That form passes those
 * values and the class's fixed configuration to AEventRecord, so none of the overloads keeps state
 * of its own.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeySpaceContext;

/**
 * Event recorded when a crypto keyspace already exists.
 */
public class CryptoKeyspaceAlreadyExists extends AEventRecord {
    /**
     * The single parameter source is the CryptoKeySpaceContext class.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { CryptoKeySpaceContext.class };
    public static final int EVENT_ID = 0xC000006E;
    /**
     * Computed by getLowWord from the same literal as EVENT_ID; editing only one of them would let
     * the ids drift apart.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(0xC000006E);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Creates a record with no contexts, parameters or binary data.
     */
    public CryptoKeyspaceAlreadyExists() {
        this(null, null, null);
    }

    public CryptoKeyspaceAlreadyExists(final AContext[] contexts, final Object[] parameters, final byte[] binaryData) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData);
    }

    public CryptoKeyspaceAlreadyExists(final AContext[] contexts, final Object[] parameters) {
        this(contexts, parameters, null);
    }

    public CryptoKeyspaceAlreadyExists(final Object[] parameters) {
        this(null, parameters, null);
    }

    public CryptoKeyspaceAlreadyExists(final Object[] parameters, final byte[] binaryData) {
        this(null, parameters, binaryData);
    }

    public CryptoKeyspaceAlreadyExists(final AContext[] contexts) {
        this(contexts, null, null);
    }

    public CryptoKeyspaceAlreadyExists(final AContext[] contexts, final byte[] binaryData) {
        this(contexts, null, binaryData);
    }

    public CryptoKeyspaceAlreadyExists(final byte[] binaryData) {
        this(null, null, binaryData);
    }
}
