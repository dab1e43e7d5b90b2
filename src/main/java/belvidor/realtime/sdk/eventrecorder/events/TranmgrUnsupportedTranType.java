/*
 * Describes the unsupported transaction type event raised by the transaction manager. It carries
 * the Warning, OperationalIssue and LegacyEventLogEvent categories and a PARAM_SOURCES of a
 * MessageContext class, a NodeContext class and the Integer 0. The shorter constructors pass null
 * for whatever they lack and delegate to the three-argument one, which calls AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public class TranmgrUnsupportedTranType extends AEventRecord
{

	// event record
    private static final Object[] PARAM_SOURCES = { MessageContext.class, NodeContext.class, 0 };
    /**
     * Negative as a signed int because the top bit is set.
     */
    public static final int EVENT_ID = 0x800013ef;
    /**
     * Taken from EVENT_ID via AEventRecord.getLowWord when the class initializes.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrUnsupportedTranType()
    {
        this(null, null, null);
    }

    public TranmgrUnsupportedTranType(final AContext[] ctx)
    {
        this(ctx, null, null);
    }

    public TranmgrUnsupportedTranType(final AContext[] ctx, final byte[] data)
    {
        this(ctx, null, data);
    }

    public TranmgrUnsupportedTranType(final Object[] parameters)
    {
        this(null, parameters, null);
    }

    /**
     * For example, new TranmgrUnsupportedTranType(params, bytes) reaches super with ctx null, then
     * params and bytes.
     */
    public TranmgrUnsupportedTranType(final Object[] parameters, final byte[] data)
    {
        this(null, parameters, data);
    }

    public TranmgrUnsupportedTranType(final AContext[] ctx, final Object[] parameters)
    {
        this(ctx, parameters, null);
    }

    /**
     * Every other constructor ends here, so a change to the super arguments applies to all seven
     * constructors.
     */
    public TranmgrUnsupportedTranType(final AContext[] ctx, final Object[] parameters, final byte[] data)
    {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] 
            { 
                Warning.getInstance(), 
                OperationalIssue.getInstance(), 
                LegacyEventLogEvent.getInstance() 
            }, 
            ctx, parameters,
            PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }
}
