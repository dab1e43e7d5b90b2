/*
 * Declares an event record type fixed by its static constants. Each convenience constructor
 * substitutes null for the arguments it lacks and calls the three-argument constructor. That
 * constructor hands AEventRecord the event ID, support interface, support ID, a Warning,
 * OperationalIssue and LegacyEventLogEvent category array, a one-entry parameter source list and
 * the caller's contexts, params and binary data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * An AEventRecord subclass representing the delay of a response from the Context Management Server.
 */
public class SslRequestToCmsOutstanding extends AEventRecord {

    public static final int       EVENT_ID           = 0x80000584;
    /**
     * Obtained from EVENT_ID through AEventRecord.getLowWord during class initialization.
     */
    public static final int       SUPPORT_ID         = AEventRecord.getLowWord(EVENT_ID);
    /**
     * One entry, the literal 0 autoboxed to an Integer.
     */
    private static final Object[] PARAM_SOURCES      = new Object[] { 0 };
    /**
     * No closing lists are given, so both reach the superclass as null.
     */
    private static final int[]    CLOSES             = null;
    private static final int[]    CLOSES_SUPPORT_IDS = null;
    private static final String   SUPPORT_INTERFACE  = "RealtimeSDK";

    /**
     * For instance, new SslRequestToCmsOutstanding(params, data) turns into this(null, params,
     * data). A caller holding an AContext[] instead binds to the contexts overload, because
     * AContext[] is a subtype of Object[].
     */
    public SslRequestToCmsOutstanding(Object[] params, byte[] binaryData) {
        this((AContext[])null, params, binaryData);
    }

    public SslRequestToCmsOutstanding(AContext[] contexts, byte[] binaryData) {
        this(contexts, (Object[])null, binaryData);
    }

    public SslRequestToCmsOutstanding(byte[] binaryData) {
        this((AContext[])null, (Object[])null, binaryData);
    }

    public SslRequestToCmsOutstanding(Object[] params) {
        this((AContext[])null, params, (byte[])null);
    }

    public SslRequestToCmsOutstanding(AContext[] contexts, Object[] params) {
        this(contexts, params, (byte[])null);
    }

    public SslRequestToCmsOutstanding(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }

    public SslRequestToCmsOutstanding() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * A fresh category array is built for every record.
     */
    public SslRequestToCmsOutstanding(AContext[] contexts, Object[] params, byte[] binaryData) {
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
