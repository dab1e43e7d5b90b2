/*
 * Builds an event record whose identity is fixed by the class itself. Every constructor ends in
 * the three-argument one, which hands AEventRecord the event ID, the support interface, the
 * derived support ID and a Warning, OperationalIssue and LegacyEventLogEvent category list, along
 * with whatever contexts, params and binary data the caller supplied. The class keeps no instance
 * fields of its own, so any per-record state lives in the superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * An AEventRecord subclass representing the failure of the SSL daemon to connect to the Context Management Server.
 */
public class SslFailedToConnectToCms extends AEventRecord {

    public static final int       EVENT_ID                  = 0x8000057B;
    /**
     * Computed once during class initialization by AEventRecord.getLowWord from EVENT_ID, so
     * changing EVENT_ID also changes the support ID.
     */
    public static final int       SUPPORT_ID                = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Null, so this event passes no parameter sources to the superclass alongside params.
     */
    private static final Object[] PARAM_SOURCES             = null;
    /**
     * Both closing lists stay null, so this event supplies nothing for either of them.
     */
    private static final int[]    CLOSES                    = null;
    private static final int[]    CLOSES_SUPPORT_IDS        = null;
    private static final String   SUPPORT_INTERFACE         = "RealtimeSDK";

    /**
     * The shorter constructors differ only in which of contexts, params and binaryData they take,
     * and each passes null for the rest. Because AContext[] is a subtype of Object[], a caller
     * passing an AContext[] and a byte[] reaches the contexts overload, not this one.
     */
    public SslFailedToConnectToCms(Object[] params, byte[] binaryData) {
        this((AContext[])null, params, binaryData);
    }

    public SslFailedToConnectToCms(AContext[] contexts, byte[] binaryData) {
        this(contexts, (Object[])null, binaryData);
    }

    public SslFailedToConnectToCms(byte[] binaryData) {
        this((AContext[])null, (Object[])null, binaryData);
    }

    public SslFailedToConnectToCms(Object[] params) {
        this((AContext[])null, params, (byte[])null);
    }

    public SslFailedToConnectToCms(AContext[] contexts, Object[] params) {
        this(contexts, params, (byte[])null);
    }

    public SslFailedToConnectToCms(AContext[] contexts) {
        this(contexts, (Object[])null, (byte[])null);
    }

    public SslFailedToConnectToCms() {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * A fresh category array is built on every construction, so no two records share one. The
     * category objects themselves come from each category's getInstance.
     */
    public SslFailedToConnectToCms(AContext[] contexts, Object[] params, byte[] binaryData) {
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
