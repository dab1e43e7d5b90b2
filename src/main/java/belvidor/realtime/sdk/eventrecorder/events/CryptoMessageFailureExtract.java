/*
 * Builds the event record for a failure to extract fields from a crypto message, filed under
 * Error, SoftwareError and LegacyEventLogEvent. Apart from its event id, it has the same
 * ExceptionContext parameter source, categories and constructor shapes as the construct-failure
 * event. Each constructor passes its arguments, or null in their place, through the three-argument
 * one to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * Event recorded when fields could not be extracted from a crypto message.
 */
public class CryptoMessageFailureExtract extends AEventRecord {
    private static final Object[] PARAM_SOURCES = new Object[] { ExceptionContext.class };
    /**
     * SUPPORT_ID is computed from this same literal by getLowWord, so editing one literal alone
     * splits them.
     */
    public static final int EVENT_ID = 0xC000007D;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(0xC000007D);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoMessageFailureExtract() {
        this(null, null, null);
    }

    public CryptoMessageFailureExtract(final AContext[] contexts, final Object[] parameters, final byte[] binaryData) {
        // Static constants are the only fields this call can use, since instance state is off
        // limits until super returns.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), SoftwareError.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData);
    }

    public CryptoMessageFailureExtract(final AContext[] contexts, final Object[] parameters) {
        this(contexts, parameters, null);
    }

    public CryptoMessageFailureExtract(final Object[] parameters) {
        this(null, parameters, null);
    }

    public CryptoMessageFailureExtract(final Object[] parameters, final byte[] binaryData) {
        this(null, parameters, binaryData);
    }

    public CryptoMessageFailureExtract(final AContext[] contexts) {
        this(contexts, null, null);
    }

    public CryptoMessageFailureExtract(final AContext[] contexts, final byte[] binaryData) {
        this(contexts, null, binaryData);
    }

    public CryptoMessageFailureExtract(final byte[] binaryData) {
        this(null, null, binaryData);
    }
}
