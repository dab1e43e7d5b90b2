/*
 * Defines an event record whose identity comes entirely from static constants. The seven shorter
 * constructors pass null for whichever of contexts, params and binaryData they omit and delegate
 * to the full constructor. That constructor forwards the fixed event ID, support interface,
 * support ID, one Integer parameter source, and a Warning, OperationalIssue and
 * LegacyEventLogEvent category array to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * An AEventRecord subclass representing the timing out of a request to the
 * Context Management Server.
 */
public class SslRequestToCmsTimedOut extends AEventRecord {

    public static final int       EVENT_ID           = 0x8000057D;
    /**
     * Derived from EVENT_ID with AEventRecord.getLowWord when the class initializes.
     */
    public static final int       SUPPORT_ID         = AEventRecord.getLowWord(EVENT_ID);
    /**
     * One entry, the literal 0 boxed as an Integer.
     */
    private static final Object[] PARAM_SOURCES      = new Object[] { 0 };
    /**
     * No closing lists are supplied, so the superclass receives null for both.
     */
    private static final int[]    CLOSES             = null;
    private static final int[]    CLOSES_SUPPORT_IDS = null;
    private static final String   SUPPORT_INTERFACE  = "RealtimeSDK";

    /**
     * For example, new SslRequestToCmsTimedOut(params, data) runs as this(null, params, data). A
     * call with two bare nulls does not compile, because two overloads taking an AContext[] first
     * both match.
     */
    public SslRequestToCmsTimedOut(Object[] params, byte[] binaryData) {
        this((AContext[])null, params, binaryData);
    }

    public SslRequestToCmsTimedOut(AContext[] contexts, byte[] binaryData) {
        this(contexts, (Object[])null, binaryData);
    }

    public SslRequestToCmsTimedOut(byte[] binaryData) {
        this((AContext[])null, (Object[])null, binaryData);
    }

    public SslRequestToCmsTimedOut(Object[] params) {
        this((AContext[])null, params, (byte[])null);
    }

    public SslRequestToCmsTimedOut(AContext[] contexts, Object[] params) {
        this(contexts, params, (byte[])null);
    }

    public SslRequestToCmsTimedOut(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }

    public SslRequestToCmsTimedOut() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * A new category array is created for each record.
     */
    public SslRequestToCmsTimedOut(AContext[] contexts, Object[] params, byte[] binaryData) {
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
