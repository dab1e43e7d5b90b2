/*
 * Builds one kind of transaction manager event record. The six shorter constructors forward to the
 * three-argument one and fill any absent contexts, parameters or data with null. That constructor
 * then hands AEventRecord the fixed ids, the interface name, the categories and PARAM_SOURCES.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

/**
 * PARAM_SOURCES holds a TransactionContext class, the autoboxed Integer 0 and a NodeContext class,
 * and the superclass receives them in that order.
 */
public class TranmgrTransactionDeclinedByHost extends AEventRecord
{

	// event record
    private static final Object[] PARAM_SOURCES = { TransactionContext.class, 0, NodeContext.class };
    public static final int EVENT_ID = 0x4000140d;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrTransactionDeclinedByHost()
    {
        // A bare null argument selects the AContext[] constructor, because AContext[] is a subtype
        // of Object[] and Java picks the most specific overload.
        this(null, null, null);
    }

    public TranmgrTransactionDeclinedByHost(final AContext[] ctx)
    {
        this(ctx, null, null);
    }

    public TranmgrTransactionDeclinedByHost(final AContext[] ctx, final byte[] data)
    {
        this(ctx, null, data);
    }

    public TranmgrTransactionDeclinedByHost(final Object[] parameters)
    {
        this(null, parameters, null);
    }

    public TranmgrTransactionDeclinedByHost(final Object[] parameters, final byte[] data)
    {
        this(null, parameters, data);
    }

    public TranmgrTransactionDeclinedByHost(final AContext[] ctx, final Object[] parameters)
    {
        this(ctx, parameters, null);
    }

    public TranmgrTransactionDeclinedByHost(final AContext[] ctx, final Object[] parameters, final byte[] data)
    {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] 
            { Informational.getInstance(), Declined.getInstance() }, ctx, parameters, 
            PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }
}
