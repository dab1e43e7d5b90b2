/*
 * Builds one fixed kind of event record in the Warning and LegacyEventLogEvent categories. Seven
 * convenience constructors supply null for the contexts, parameters or data they leave out and
 * call the three-argument constructor. That constructor alone forwards the constant id, support
 * values and static arrays to the superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class PerfmonRegisterFirst extends belvidor.realtime.sdk.eventrecorder.AEventRecord {
    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    /**
     * A compile-time constant: code elsewhere that reads it keeps the compiled value until it is
     * rebuilt, and the super call repeats this literal.
     */
    public static final int EVENT_ID = -2147482540;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public static final int SUPPORT_ID = AEventRecord.getLowWord(-2147482540);

    /**
     * Holds the autoboxed Integer 0, while CLOSES and CLOSES_SUPPORT_IDS are null.
     */
    private static final Object[] PARAM_SOURCES = { 0 };

    public PerfmonRegisterFirst() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public PerfmonRegisterFirst(final AContext[] contexts) {
        this(contexts, (Object[]) null, (byte[]) null);
    }

    public PerfmonRegisterFirst(final AContext[] contexts, final byte[] data) {
        this(contexts, (Object[]) null, data);
    }

    public PerfmonRegisterFirst(final AContext[] contexts, final Object[] parameters) {
        this(contexts, parameters, (byte[]) null);
    }

    public PerfmonRegisterFirst(final AContext[] contexts, final Object[] parameters, final byte[] data) {
        super(-2147482540, "RealtimeSDK", AEventRecord.getLowWord(-2147482540),
                new ACategory[] { Warning.getInstance(), LegacyEventLogEvent.getInstance() }, contexts,
                parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    /**
     * A bare null cannot be passed here without a cast, since it would match both this and the
     * Object[] overload.
     */
    public PerfmonRegisterFirst(final byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }

    public PerfmonRegisterFirst(final Object[] parameters) {
        this((AContext[]) null, parameters, (byte[]) null);
    }

    public PerfmonRegisterFirst(final Object[] parameters, final byte[] data) {
        this((AContext[]) null, parameters, data);
    }
}
