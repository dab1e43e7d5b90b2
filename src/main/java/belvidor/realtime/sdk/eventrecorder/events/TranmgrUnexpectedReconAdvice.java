/*
 * Defines the unexpected reconciliation advice event for the transaction manager, categorized
 * Informational and LegacyEventLogEvent. Its PARAM_SOURCES starts with the Integer 0, followed by
 * NodeContext and ReconEntityContext classes. The constructors differ only in which of contexts,
 * parameters and data they supply before calling AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ReconEntityContext;

public class TranmgrUnexpectedReconAdvice extends AEventRecord
{

	// event record
    private static final Object[] PARAM_SOURCES = { 0, NodeContext.class, ReconEntityContext.class };
    /**
     * Its top bit is clear, so this id is positive as an int.
     */
    public static final int EVENT_ID = 0x400013f1;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrUnexpectedReconAdvice()
    {
        this(null, null, null);
    }

    public TranmgrUnexpectedReconAdvice(final AContext[] ctx)
    {
        this(ctx, null, null);
    }

    /**
     * Passing an AContext[] variable picks this overload over the Object[] one, by Java's
     * most-specific rule.
     */
    public TranmgrUnexpectedReconAdvice(final AContext[] ctx, final byte[] data)
    {
        this(ctx, null, data);
    }

    public TranmgrUnexpectedReconAdvice(final Object[] parameters)
    {
        this(null, parameters, null);
    }

    public TranmgrUnexpectedReconAdvice(final Object[] parameters, final byte[] data)
    {
        this(null, parameters, data);
    }

    public TranmgrUnexpectedReconAdvice(final AContext[] ctx, final Object[] parameters)
    {
        this(ctx, parameters, null);
    }

    public TranmgrUnexpectedReconAdvice(final AContext[] ctx, final Object[] parameters, final byte[] data)
    {
        // Each instance gets a fresh two-entry category array.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] 
            { Informational.getInstance(), LegacyEventLogEvent.getInstance() }, ctx, parameters, 
            PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }
}
