/*
 * Builds the warning record for a duplicate transaction advice response, tagged Warning and
 * LegacyEventLogEvent. Each constructor forwards to the three-argument one with null for anything
 * it omits. Only that constructor passes the fixed id, interface name, categories, parameter
 * sources and null close lists to the superclass constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

/**
 * (-2147478500) A duplicate transaction advice response message was received.
 * The message was ignored.
 * 
 */
public class TranmgrDuplicateAdv extends AEventRecord {
    /**
     * NodeContext, then the Integers 0 and 1, in the order the superclass receives them.
     */
    private static final Object[] PARAM_SOURCES = { NodeContext.class, 0, 1 };

    /**
     * A compile-time constant, copied into any class that reads it when that class is compiled.
     */
    public static final int EVENT_ID = -2147478500;

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    /**
     * Null, as is CLOSES_SUPPORT_IDS; both go to the superclass as given.
     */
    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrDuplicateAdv() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public TranmgrDuplicateAdv(AContext[] context, Object[] detail, byte[] data) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public TranmgrDuplicateAdv(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public TranmgrDuplicateAdv(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public TranmgrDuplicateAdv(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public TranmgrDuplicateAdv(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public TranmgrDuplicateAdv(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public TranmgrDuplicateAdv(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
