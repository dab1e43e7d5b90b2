/*
 * Builds the informational record for a transaction declined by the acquiring Auth node, tagged
 * Informational and DeclinedTrans. The six shorter constructors all forward to the three-argument
 * one, filling the missing context, detail or data with null. Only that constructor calls the
 * superclass constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.DeclinedTrans;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.contexts.AuthorizationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

/**
 * (1073747042) Informational event to indicate that a transaction has been
 * declined (based on status code) by the acquiring Auth node.
 * 
 */
public class TranmgrDeclinedTransTrendReqRspAuth extends AEventRecord {
    /**
     * Two context classes and no Integer entries, passed to the superclass in the order written.
     */
    private static final Object[] PARAM_SOURCES = { MessageContext.class, AuthorizationContext.class };

    /**
     * A compile-time constant, so code elsewhere that reads it has the value inlined when
     * compiled; changing it means recompiling those readers.
     */
    public static final int EVENT_ID = 1073747042;

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrDeclinedTransTrendReqRspAuth() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public TranmgrDeclinedTransTrendReqRspAuth(AContext[] context, Object[] detail, byte[] data) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Informational.getInstance(), DeclinedTrans.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public TranmgrDeclinedTransTrendReqRspAuth(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public TranmgrDeclinedTransTrendReqRspAuth(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public TranmgrDeclinedTransTrendReqRspAuth(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    /**
     * Overload choice is by static type. An AContext[] picks this constructor over the Object[]
     * one, but the same array stored in an Object[] variable goes to the detail constructor
     * instead.
     */
    public TranmgrDeclinedTransTrendReqRspAuth(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public TranmgrDeclinedTransTrendReqRspAuth(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public TranmgrDeclinedTransTrendReqRspAuth(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
