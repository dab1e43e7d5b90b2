/*
 * Produces event records of one fixed type. All constructors converge on the three-argument form,
 * which passes AEventRecord the event ID, support interface, derived support ID, one parameter
 * source, and an Informational, OperationalIssue and LegacyEventLogEvent category list. It also
 * forwards the caller's contexts, params and binary data as given. It is the only event here whose
 * first category is Informational.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/**
 * An AEventRecord subclass representing the receipt of a successful response from the Context Management Server.
 */
public class SslRequestToCmsSucceeded extends AEventRecord {

    public static final int       EVENT_ID           = 0x4000057F;
    /**
     * Computed once from EVENT_ID by AEventRecord.getLowWord, so both constants change together.
     */
    public static final int       SUPPORT_ID         = AEventRecord.getLowWord(EVENT_ID);
    /**
     * A single Integer entry, autoboxed from 0.
     */
    private static final Object[] PARAM_SOURCES      = new Object[] { 0 };
    /**
     * Both closing lists are null, so nothing is supplied for them.
     */
    private static final int[]    CLOSES             = null;
    private static final int[]    CLOSES_SUPPORT_IDS = null;
    private static final String   SUPPORT_INTERFACE  = "RealtimeSDK";

    /**
     * Omitted arguments are replaced by null. For example, new SslRequestToCmsSucceeded(new
     * Object[]{x}) reaches the params overload and then runs as this(null, {x}, null).
     */
    public SslRequestToCmsSucceeded(Object[] params, byte[] binaryData) {
        this((AContext[])null, params, binaryData);
    }

    public SslRequestToCmsSucceeded(AContext[] contexts, byte[] binaryData) {
        this(contexts, (Object[])null, binaryData);
    }

    public SslRequestToCmsSucceeded(byte[] binaryData) {
        this((AContext[])null, (Object[])null, binaryData);
    }

    public SslRequestToCmsSucceeded(Object[] params) {
        this((AContext[])null, params, (byte[])null);
    }

    public SslRequestToCmsSucceeded(AContext[] contexts, Object[] params) {
        this(contexts, params, (byte[])null);
    }

    public SslRequestToCmsSucceeded(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }

    public SslRequestToCmsSucceeded() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * Each construction allocates its own category array, and the category instances come from
     * getInstance.
     */
    public SslRequestToCmsSucceeded(AContext[] contexts, Object[] params, byte[] binaryData) {
        super(EVENT_ID,
              SUPPORT_INTERFACE,
              SUPPORT_ID,
              new ACategory[] { Informational.getInstance(),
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
