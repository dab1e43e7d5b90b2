/*
 * Defines one event record type for the recorder and hands everything to the AEventRecord base
 * constructor. Each constructor ends in the three-argument form, so every instance gets the same
 * identity constants, parameter sources and categories (Warning, OperationalIssue,
 * LegacyEventLogEvent). Only the context array, detail array and raw data bytes differ per event,
 * and any of them may be null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

public class IpcEchoTestTranmgrDisconnecting extends AEventRecord {

    /**
     * A single entry, the SapContext class token, handed unchanged to the base class together with
     * the caller's context and detail arrays.
     */
    private static final Object[] PARAM_SOURCES = { SapContext.class };
    public static final int EVENT_ID = -2147483232;
    /**
     * Computed once at class initialisation from EVENT_ID by the base class helper, so editing
     * EVENT_ID also changes this value.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Both close lists are null, so the base constructor receives no close lists for this event.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public IpcEchoTestTranmgrDisconnecting() {
        this(null, null, null);
    }
    
    public IpcEchoTestTranmgrDisconnecting(final AContext[] context, final Object[] detail, final byte[] data) {
        // A new category array is built on every construction from what each category's
        // getInstance() returns.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(),
                OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES,
                CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public IpcEchoTestTranmgrDisconnecting(final AContext[] context, final Object[] detail) {
        this(context, detail, null);
    }
    
    /**
     * The one-argument overloads take Object[], AContext[] or byte[], so a bare null literal fails
     * to compile as ambiguous; cast it to the intended array type.
     */
    public IpcEchoTestTranmgrDisconnecting(final Object[] detail) {
        this(null, detail, null);
    }
    
    public IpcEchoTestTranmgrDisconnecting(final Object[] detail, final byte[] data) {
        this(null, detail, data);
    }
    
    public IpcEchoTestTranmgrDisconnecting(final AContext[] context) {
        this(context, null, null);
    }
    
    public IpcEchoTestTranmgrDisconnecting(final AContext[] context, final byte[] data) {
        this(context, null, data);
    }
    
    public IpcEchoTestTranmgrDisconnecting(final byte[] data) {
        this(null, null, data);
    }

}
