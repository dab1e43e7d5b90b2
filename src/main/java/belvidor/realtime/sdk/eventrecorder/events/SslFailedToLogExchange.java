/*
 * Declares an event record type whose constructors all end in the full three-argument form. That
 * form passes AEventRecord this class's fixed event ID, support interface and derived support ID,
 * plus an Error, OperationalIssue and LegacyEventLogEvent category list. The caller supplies only
 * the contexts, params and binary payload, and any of these may be null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/**
 * An AEventRecord subclass representing the inability of the SSL daemon to log
 * an exchange over an SSL session.
 */
public class SslFailedToLogExchange extends AEventRecord {

    public static final int       EVENT_ID           = 0xC000057A;
    /**
     * Derived at class initialization from EVENT_ID through AEventRecord.getLowWord, so the two
     * constants cannot drift apart.
     */
    public static final int       SUPPORT_ID         = AEventRecord.getLowWord(EVENT_ID);
    /**
     * No parameter sources and no closing lists are given for this event, so all three reach the
     * superclass as null.
     */
    private static final Object[] PARAM_SOURCES      = null;
    private static final int[]    CLOSES             = null;
    private static final int[]    CLOSES_SUPPORT_IDS = null;
    private static final String   SUPPORT_INTERFACE  = "RealtimeSDK";

    /**
     * Each convenience constructor fills the slots it does not take with null. For example, new
     * SslFailedToLogExchange(params, data) runs as this(null, params, data).
     */
    public SslFailedToLogExchange(Object[] params, byte[] binaryData) {
        this((AContext[])null, params, binaryData);
    }

    public SslFailedToLogExchange(AContext[] contexts, byte[] binaryData) {
        this(contexts, (Object[])null, binaryData);
    }

    public SslFailedToLogExchange(byte[] binaryData) {
        this((AContext[])null, (Object[])null, binaryData);
    }

    public SslFailedToLogExchange(Object[] params) {
        this((AContext[])null, params, (byte[])null);
    }

    public SslFailedToLogExchange(AContext[] contexts, Object[] params) {
        this(contexts, params, (byte[])null);
    }

    public SslFailedToLogExchange(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }

    /**
     * The no-argument form yields a record with null contexts, params and binary data, carrying
     * only the class constants.
     */
    public SslFailedToLogExchange() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * Error is written fully qualified because the simple name Error, with no import, resolves to
     * java.lang.Error.
     */
    public SslFailedToLogExchange(AContext[] contexts, Object[] params, byte[] binaryData) {
        super(EVENT_ID,
              SUPPORT_INTERFACE,
              SUPPORT_ID,
              new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                               OperationalIssue.getInstance(),
                               LegacyEventLogEvent.getInstance() },
              contexts,
              params,
              PARAM_SOURCES,
              CLOSES,
              CLOSES_SUPPORT_IDS,
              binaryData);

    }

}
