package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

/**
 * Informational MessageProcessing event carrying routing details.
 */
public class TranmgrRoutingInformation extends AEventRecord
{
    /**
     * Slots in order: TransactionContext, then event parameters 0 and 1. The params array must
     * therefore hold at least two values.
     */
    private static final Object[] PARAM_SOURCES =
    {
        TransactionContext.class,
        0,
        1,
    };

    public static final int EVENT_ID = 1073747024;
    /**
     * Derived from the low word of EVENT_ID, so changing EVENT_ID also changes this value.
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
    public TranmgrRoutingInformation()
    {
        this( (AContext[])null, (Object[])null, null );
    }

    public TranmgrRoutingInformation( final AContext[] contexts, final Object[] parameters )
    {
        this( contexts, parameters, null );
    }

    public TranmgrRoutingInformation( Object[] params )
    {
        this( (AContext[])null, params, null );
    }

    /**
     * Creates a new TranmgrRoutingInformation with context data, event specific details and binary data.
     *
     * @param contexts context data for the created event.
     * @param parameters event specific details for the created event.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrRoutingInformation( final AContext[] contexts, final Object[] parameters, final byte[] binaryData )
    {
        // Categories are Informational then MessageProcessing.
        super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{ Informational.getInstance(), MessageProcessing.getInstance() },
               contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData );
    }
    
    public TranmgrRoutingInformation( final AContext[] contexts )
    {
        this( contexts, (Object[])null, null );
    }

    /**
     * Creates a new TranmgrRoutingInformation with additional context data.
     *
     * @param contexts context data for the created event.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrRoutingInformation( final AContext[] contexts, final byte[] binaryData )
    {
        this( contexts, (Object[])null, binaryData );
    }

    /**
     * Creates a new TranmgrRoutingInformation with event specific details.
     *
     * @param params event specific data values.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrRoutingInformation( final Object[] params, final byte[] binaryData )
    {
        this( (AContext[])null, params, binaryData );
    }

    /**
     * Creates a new TranmgrRoutingInformation with binary data.
     *
     * @param binaryData binary data held by this event.
     */
    public TranmgrRoutingInformation( final byte[] binaryData )
    {
        this( (AContext[])null, (Object[])null, binaryData );
    }
}
