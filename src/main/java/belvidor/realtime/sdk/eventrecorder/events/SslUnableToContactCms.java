/*
 * Declares an event record type with fixed identity. The convenience constructors each put null
 * into the slots they do not take and call the three-argument constructor. That constructor
 * forwards the event ID, support interface, derived support ID, a single Integer parameter source,
 * an Error, OperationalIssue and LegacyEventLogEvent category array, and the caller's contexts,
 * params and binary data to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/**
 * An AEventRecord subclass representing the inability to contact the Context Management Server.
 */
public class SslUnableToContactCms extends AEventRecord {

    public static final int       EVENT_ID           = 0xC0000578;
    /**
     * Taken from EVENT_ID by AEventRecord.getLowWord when the class loads.
     */
    public static final int       SUPPORT_ID         = AEventRecord.getLowWord(EVENT_ID);
    /**
     * One entry, the literal 0 autoboxed to an Integer.
     */
    private static final Object[] PARAM_SOURCES      = new Object[] { 0 };
    /**
     * Both closing lists stay null, so none are supplied.
     */
    private static final int[]    CLOSES             = null;
    private static final int[]    CLOSES_SUPPORT_IDS = null;
    private static final String   SUPPORT_INTERFACE  = "RealtimeSDK";

    /**
     * For example, new SslUnableToContactCms(data) runs as this(null, null, data). Two bare null
     * arguments will not compile, because more than one overload applies.
     */
    public SslUnableToContactCms(Object[] params, byte[] binaryData) {
        this((AContext[])null, params, binaryData);
    }

    public SslUnableToContactCms(AContext[] contexts, byte[] binaryData) {
        this(contexts, (Object[])null, binaryData);
    }

    public SslUnableToContactCms(byte[] binaryData) {
        this((AContext[])null, (Object[])null, binaryData);
    }

    public SslUnableToContactCms(Object[] params) {
        this((AContext[])null, params, (byte[])null);
    }

    public SslUnableToContactCms(AContext[] contexts, Object[] params) {
        this(contexts, params, (byte[])null);
    }

    public SslUnableToContactCms(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }

    public SslUnableToContactCms() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * Error is fully qualified because the simple name Error, with no import, would resolve to
     * java.lang.Error.
     */
    public SslUnableToContactCms(AContext[] contexts, Object[] params, byte[] binaryData) {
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
