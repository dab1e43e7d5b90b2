package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

/**
 * Error event, also tagged Declined and LegacyEventLogEvent, raised when the routing field is
 * absent.
 */
public class TranmgrRoutingFieldNotPresent extends AEventRecord
{
    /**
     * Slots in order: Node, Acquirer, CardAcceptor and Terminal contexts, then event parameter 0.
     * Callers must supply these contexts for the slots to be filled.
     */
    private static final Object[] PARAM_SOURCES =
    {
        NodeContext.class,
        AcquirerContext.class,
        CardAcceptorContext.class,
        TerminalContext.class,
        0,
    };

    public static final int EVENT_ID = -1073736759;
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
    public TranmgrRoutingFieldNotPresent()
    {
        this( (AContext[])null, (Object[])null, null );
    }

    public TranmgrRoutingFieldNotPresent( final AContext[] contexts, final Object[] parameters )
    {
        this( contexts, parameters, null );
    }

    public TranmgrRoutingFieldNotPresent( Object[] params )
    {
        this( (AContext[])null, params, null );
    }

    /**
     * Creates a new TranmgrRoutingFieldNotPresent with context data, event specific details and binary data.
     *
     * @param contexts context data for the created event.
     * @param parameters event specific details for the created event.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrRoutingFieldNotPresent( final AContext[] contexts, final Object[] parameters, final byte[] binaryData )
    {
        // Error is fully qualified so that it cannot resolve to java.lang.Error.
        super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{ belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), Declined.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() },
               contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData );
    }
    
    public TranmgrRoutingFieldNotPresent( final AContext[] contexts )
    {
        this( contexts, (Object[])null, null );
    }

    /**
     * Creates a new TranmgrRoutingFieldNotPresent with additional context data.
     *
     * @param contexts context data for the created event.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrRoutingFieldNotPresent( final AContext[] contexts, final byte[] binaryData )
    {
        this( contexts, (Object[])null, binaryData );
    }

    /**
     * Creates a new TranmgrRoutingFieldNotPresent with event specific details.
     *
     * @param params event specific data values.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrRoutingFieldNotPresent( final Object[] params, final byte[] binaryData )
    {
        this( (AContext[])null, params, binaryData );
    }

    /**
     * Creates a new TranmgrRoutingFieldNotPresent with binary data.
     *
     * @param binaryData binary data held by this event.
     */
    public TranmgrRoutingFieldNotPresent( final byte[] binaryData )
    {
        this( (AContext[])null, (Object[])null, binaryData );
    }
}
