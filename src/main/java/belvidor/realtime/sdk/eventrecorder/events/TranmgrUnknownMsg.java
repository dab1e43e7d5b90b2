/*
 * Creates the unknown-message event record for the transaction manager. The three-argument
 * constructor passes AEventRecord a fixed id pair, the interface name, the Warning,
 * OperationalIssue and LegacyEventLogEvent categories, and a PARAM_SOURCES of NodeContext then
 * MessageContext classes. The other six constructors fill missing inputs with null.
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

public class TranmgrUnknownMsg extends AEventRecord
{

    // event record
    private static final Object[] PARAM_SOURCES = {
        NodeContext.class,
        MessageContext.class
    };
    /**
     * The sign bit is set, so this int is negative.
     */
    public static final int EVENT_ID = 0x8000138c;
    /**
     * Computed from EVENT_ID at class load through AEventRecord.getLowWord; to change it, edit
     * EVENT_ID rather than this line.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrUnknownMsg()
    {
        this(null, null, null);
    }

    public TranmgrUnknownMsg(final AContext[] ctx)
    {
        this(ctx, null, null);
    }

    public TranmgrUnknownMsg(final AContext[] ctx, final byte[] data)
    {
        this(ctx, null, data);
    }

    /**
     * Only parameters are given, so contexts and data are null. An AContext[] held in a variable
     * whose static type is Object[] still lands here, since overloads resolve by static type.
     */
    public TranmgrUnknownMsg(final Object[] parameters)
    {
        this(null, parameters, null);
    }

    public TranmgrUnknownMsg(final Object[] parameters, final byte[] data)
    {
        this(null, parameters, data);
    }

    public TranmgrUnknownMsg(final AContext[] ctx, final Object[] parameters)
    {
        this(ctx, parameters, null);
    }

    public TranmgrUnknownMsg(final AContext[] ctx, final Object[] parameters, final byte[] data)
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
