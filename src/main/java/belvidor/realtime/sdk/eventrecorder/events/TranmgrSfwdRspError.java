package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

/**
 * Error event for a store-and-forward response, tagged OperationalIssue, Declined and
 * LegacyEventLogEvent.
 */
public class TranmgrSfwdRspError extends AEventRecord
{
    /**
     * Slots in order: NodeContext, then event parameters 0 and 1. The params array must therefore
     * hold at least two values.
     */
    private static final Object[] PARAM_SOURCES =
    {
        NodeContext.class,
        0,
        1,
    };

    public static final int EVENT_ID = -1073736816;
    /**
     * Derived from the low word of the negative EVENT_ID, so changing EVENT_ID also changes this
     * value.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord( EVENT_ID );

    /**
     * Null, so this event closes no other events.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    /**
     * Every shorter constructor passes null for the parts it omits and delegates to the
     * three-argument constructor.
     */
    public TranmgrSfwdRspError()
    {
        this( (AContext[])null, (Object[])null, null );
    }

    public TranmgrSfwdRspError( final AContext[] contexts, final Object[] parameters )
    {
        this( contexts, parameters, null );
    }

    public TranmgrSfwdRspError( Object[] params )
    {
        this( (AContext[])null, params, null );
    }

    /**
     * Creates a new TranmgrSfwdRspError with context data, event specific details and binary data.
     *
     * @param contexts context data for the created event.
     * @param parameters event specific details for the created event.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrSfwdRspError( final AContext[] contexts, final Object[] parameters, final byte[] binaryData )
    {
        // Error is fully qualified so that it cannot resolve to java.lang.Error. OperationalIssue
        // comes before Declined here.
        super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{ belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(), Declined.getInstance(), LegacyEventLogEvent.getInstance() },
               contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData );
    }
    
    public TranmgrSfwdRspError( final AContext[] contexts )
    {
        this( contexts, (Object[])null, null );
    }

    /**
     * Creates a new TranmgrSfwdRspError with additional context data.
     *
     * @param contexts context data for the created event.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrSfwdRspError( final AContext[] contexts, final byte[] binaryData )
    {
        this( contexts, (Object[])null, binaryData );
    }

    /**
     * Creates a new TranmgrSfwdRspError with event specific details.
     *
     * @param params event specific data values.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrSfwdRspError( final Object[] params, final byte[] binaryData )
    {
        this( (AContext[])null, params, binaryData );
    }

    /**
     * Creates a new TranmgrSfwdRspError with binary data.
     *
     * @param binaryData binary data held by this event.
     */
    public TranmgrSfwdRspError( final byte[] binaryData )
    {
        this( (AContext[])null, (Object[])null, binaryData );
    }
}
