/*
 * Builds the event record for a crypto message that could not be constructed, filed under Error,
 * SoftwareError and LegacyEventLogEvent rather than a configuration category. Its parameter source
 * is the ExceptionContext class. The overloads only choose which of contexts, parameters and
 * binary data to supply, defaulting the others to null, and the three-argument constructor sends
 * them to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * Event recorded when a crypto message could not be constructed.
 */
public class CryptoMessageFailureConstruct extends AEventRecord {
    private static final Object[] PARAM_SOURCES = new Object[] { ExceptionContext.class };
    /**
     * Public constant, paired with SUPPORT_ID below, which getLowWord computes from the same
     * literal.
     */
    public static final int EVENT_ID = 0xC000007C;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(0xC000007C);

    /**
     * Both closing arrays are null.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoMessageFailureConstruct() {
        this(null, null, null);
    }

    public CryptoMessageFailureConstruct(final AContext[] contexts, final Object[] parameters, final byte[] binaryData) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), SoftwareError.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData);
    }

    /**
     * A call with (null, null) matches this and the (AContext[], byte[]) overload alike, so such
     * calls need a cast.
     */
    public CryptoMessageFailureConstruct(final AContext[] contexts, final Object[] parameters) {
        this(contexts, parameters, null);
    }

    public CryptoMessageFailureConstruct(final Object[] parameters) {
        this(null, parameters, null);
    }

    public CryptoMessageFailureConstruct(final Object[] parameters, final byte[] binaryData) {
        this(null, parameters, binaryData);
    }

    public CryptoMessageFailureConstruct(final AContext[] contexts) {
        this(contexts, null, null);
    }

    public CryptoMessageFailureConstruct(final AContext[] contexts, final byte[] binaryData) {
        this(contexts, null, binaryData);
    }

    public CryptoMessageFailureConstruct(final byte[] binaryData) {
        this(null, null, binaryData);
    }
}
