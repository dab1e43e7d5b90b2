/*
 * Defines an event record type whose seven convenience constructors each fill unspecified
 * arguments with null and defer to the three-argument constructor. That constructor passes
 * AEventRecord the fixed event ID, support interface and support ID, a Warning, OperationalIssue
 * and LegacyEventLogEvent category array, and a three-entry parameter source list. Only contexts,
 * params and binaryData vary between instances.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

/**
 * An AEventRecord subclass representing the termination of an SSL hand-shake.
 */
public class SslHandshakeTerminated extends AEventRecord {

    public static final int       EVENT_ID           = 0x80000580;
    /**
     * Computed from EVENT_ID by AEventRecord.getLowWord once, at class initialization.
     */
    public static final int       SUPPORT_ID         = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Mixes element types: the SapContext class, the literal 0 autoboxed to an Integer, and the
     * EndpointContext class. The array therefore holds both Class and Integer objects.
     */
    private static final Object[] PARAM_SOURCES      = new Object[] { SapContext.class, 0, EndpointContext.class };
    /**
     * Neither closing list is supplied, so the superclass receives null for both.
     */
    private static final int[]    CLOSES             = null;
    private static final int[]    CLOSES_SUPPORT_IDS = null;
    private static final String   SUPPORT_INTERFACE  = "RealtimeSDK";

    /**
     * For example, new SslHandshakeTerminated(params, data) becomes this(null, params, data).
     * Passing an AContext[] as the first of two arguments picks the contexts overload instead,
     * since AContext[] is more specific than Object[].
     */
    public SslHandshakeTerminated(Object[] params, byte[] binaryData) {
        this((AContext[])null, params, binaryData);
    }

    public SslHandshakeTerminated(AContext[] contexts, byte[] binaryData) {
        this(contexts, (Object[])null, binaryData);
    }

    public SslHandshakeTerminated(byte[] binaryData) {
        this((AContext[])null, (Object[])null, binaryData);
    }

    public SslHandshakeTerminated(Object[] params) {
        this((AContext[])null, params, (byte[])null);
    }

    public SslHandshakeTerminated(AContext[] contexts, Object[] params) {
        this(contexts, params, (byte[])null);
    }

    public SslHandshakeTerminated(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }

    public SslHandshakeTerminated() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * A new category array is allocated per record, while the category objects come from
     * getInstance.
     */
    public SslHandshakeTerminated(AContext[] contexts, Object[] params, byte[] binaryData) {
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
