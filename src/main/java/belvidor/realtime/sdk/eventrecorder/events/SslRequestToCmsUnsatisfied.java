/*
 * Builds event records of a single fixed type. Every constructor routes to the three-argument one,
 * which passes AEventRecord the event ID, support interface and derived support ID, and a
 * one-entry parameter source list. It also passes a Warning, OperationalIssue and
 * LegacyEventLogEvent category array, plus the caller's contexts, params and binary data, each of
 * which may be null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * An AEventRecord subclass to represent an unsatisfied request to the Context
 * Management Server.
 */
public class SslRequestToCmsUnsatisfied extends AEventRecord {

    public static final int       EVENT_ID           = 0x8000057E;
    /**
     * Computed from EVENT_ID by AEventRecord.getLowWord at class initialization, keeping the two
     * in step.
     */
    public static final int       SUPPORT_ID         = AEventRecord.getLowWord(EVENT_ID);
    /**
     * A single entry, the integer 0 autoboxed to an Integer.
     */
    private static final Object[] PARAM_SOURCES      = new Object[] { 0 };
    /**
     * Null, so this event provides neither closing list.
     */
    private static final int[]    CLOSES             = null;
    private static final int[]    CLOSES_SUPPORT_IDS = null;
    private static final String   SUPPORT_INTERFACE  = "RealtimeSDK";

    /**
     * Unsupplied arguments default to null. For instance, new SslRequestToCmsUnsatisfied(contexts,
     * params) becomes this(contexts, params, null). An AContext[] first argument selects a
     * contexts overload over a params one.
     */
    public SslRequestToCmsUnsatisfied(Object[] params, byte[] binaryData) {
        this((AContext[])null, params, binaryData);
    }

    public SslRequestToCmsUnsatisfied(AContext[] contexts, byte[] binaryData) {
        this(contexts, (Object[])null, binaryData);
    }

    public SslRequestToCmsUnsatisfied(byte[] binaryData) {
        this((AContext[])null, (Object[])null, binaryData);
    }

    public SslRequestToCmsUnsatisfied(Object[] params) {
        this((AContext[])null, params, (byte[])null);
    }

    public SslRequestToCmsUnsatisfied(AContext[] contexts, Object[] params) {
        this(contexts, params, (byte[])null);
    }

    public SslRequestToCmsUnsatisfied(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }

    public SslRequestToCmsUnsatisfied() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * The category array is rebuilt on every construction, while the category objects are taken
     * from getInstance.
     */
    public SslRequestToCmsUnsatisfied(AContext[] contexts, Object[] params, byte[] binaryData) {
        super(EVENT_ID,
              SUPPORT_INTERFACE,
              SUPPORT_ID,
              new ACategory[] { Warning.getInstance(),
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
