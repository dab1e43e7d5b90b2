/*
 * Builds event records of a fixed type by routing every constructor into the three-argument one.
 * That constructor supplies AEventRecord with the class's event ID, support interface and derived
 * support ID, a two-entry parameter source list, and the caller's contexts, params and binary
 * data. Unlike most neighbouring events, its category list has only two entries, Warning and
 * ConfigurationError, and omits OperationalIssue and LegacyEventLogEvent.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * An AEventRecord subclass representing an invalid minimum allowed protocol.
 */
public class SslInvalidMinimumAllowedProtocol extends AEventRecord {

    public static final int       EVENT_ID           = 0x80000585;
    /**
     * Derived once from EVENT_ID via AEventRecord.getLowWord.
     */
    public static final int       SUPPORT_ID         = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Two Integer entries, autoboxed from the literals 0 and 1, with no context classes.
     */
    private static final Object[] PARAM_SOURCES      = new Object[] { 0, 1 };
    /**
     * Null, so no closing lists accompany this event.
     */
    private static final int[]    CLOSES             = null;
    private static final int[]    CLOSES_SUPPORT_IDS = null;
    private static final String   SUPPORT_INTERFACE  = "RealtimeSDK";

    /**
     * Unsupplied arguments become null. For example, new
     * SslInvalidMinimumAllowedProtocol(contexts) runs as this(contexts, null, null).
     */
    public SslInvalidMinimumAllowedProtocol(Object[] params, byte[] binaryData) {
        this((AContext[])null, params, binaryData);
    }

    public SslInvalidMinimumAllowedProtocol(AContext[] contexts, byte[] binaryData) {
        this(contexts, (Object[])null, binaryData);
    }

    public SslInvalidMinimumAllowedProtocol(byte[] binaryData) {
        this((AContext[])null, (Object[])null, binaryData);
    }

    public SslInvalidMinimumAllowedProtocol(Object[] params) {
        this((AContext[])null, params, (byte[])null);
    }

    public SslInvalidMinimumAllowedProtocol(AContext[] contexts, Object[] params) {
        this(contexts, params, (byte[])null);
    }

    public SslInvalidMinimumAllowedProtocol(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }

    public SslInvalidMinimumAllowedProtocol() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * The category array is created fresh on each construction and holds exactly two categories.
     */
    public SslInvalidMinimumAllowedProtocol(AContext[] contexts, Object[] params, byte[] binaryData) {
        super(EVENT_ID,
              SUPPORT_INTERFACE,
              SUPPORT_ID,
              new ACategory[] { Warning.getInstance(), ConfigurationError.getInstance() },
              contexts,
              params,
              PARAM_SOURCES,
              CLOSES,
              CLOSES_SUPPORT_IDS,
              binaryData);

    }


}
