/*
 * Creates event records with fixed identity for this event type. Every constructor delegates to
 * the three-argument constructor, which forwards the event ID, support interface and derived
 * support ID, plus an Error, OperationalIssue and LegacyEventLogEvent category set, to
 * AEventRecord. Parameter sources here name one context class, while the caller's contexts, params
 * and binary data pass through untouched by this class.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

/**
 * An AEventRecord subclass representing the inability of the SSL daemon to register an SSL service access point.
 */
public class SslFailedToRegisterSap extends AEventRecord {

    public static final int       EVENT_ID           = 0xC0000581;
    /**
     * Taken from EVENT_ID by AEventRecord.getLowWord when the class initializes.
     */
    public static final int       SUPPORT_ID         = AEventRecord.getLowWord(EVENT_ID);
    /**
     * A single entry, the SapContext class object, which is handed to the superclass next to
     * params.
     */
    private static final Object[] PARAM_SOURCES      = new Object[] { SapContext.class };
    /**
     * Null, so no closing event IDs or support IDs are supplied.
     */
    private static final int[]    CLOSES             = null;
    private static final int[]    CLOSES_SUPPORT_IDS = null;
    private static final String   SUPPORT_INTERFACE  = "RealtimeSDK";

    /**
     * A call with two bare null arguments does not compile, because the (AContext[], byte[]) and
     * (AContext[], Object[]) overloads both apply and neither is more specific. The caller must
     * cast at least one null.
     */
    public SslFailedToRegisterSap(Object[] params, byte[] binaryData) {
        this((AContext[])null, params, binaryData);
    }

    public SslFailedToRegisterSap(AContext[] contexts, byte[] binaryData) {
        this(contexts, (Object[])null, binaryData);
    }

    public SslFailedToRegisterSap(byte[] binaryData) {
        this((AContext[])null, (Object[])null, binaryData);
    }

    public SslFailedToRegisterSap(Object[] params) {
        this((AContext[])null, params, (byte[])null);
    }

    public SslFailedToRegisterSap(AContext[] contexts, Object[] params) {
        this(contexts, params, (byte[])null);
    }

    public SslFailedToRegisterSap(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }

    /**
     * Produces a record holding only the class constants, with null contexts, params and binary
     * data.
     */
    public SslFailedToRegisterSap() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * Error is fully qualified so that it does not resolve to java.lang.Error.
     */
    public SslFailedToRegisterSap(AContext[] contexts, Object[] params, byte[] binaryData) {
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
