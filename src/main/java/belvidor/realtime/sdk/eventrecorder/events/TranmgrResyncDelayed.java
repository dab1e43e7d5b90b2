package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalState;
import belvidor.realtime.sdk.eventrecorder.contexts.DelayedResyncContext;

/**
 * Informational OperationalState event for a delayed resync, whose only parameter source is a
 * context.
 */
public class TranmgrResyncDelayed extends AEventRecord
{
    /**
     * Only slot: taken from a DelayedResyncContext. There are no numbered event parameters.
     */
    private static final Object[] PARAM_SOURCES =
    {
        DelayedResyncContext.class
    };

    public static final int EVENT_ID = 1073747069;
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
    public TranmgrResyncDelayed()
    {
        this( (AContext[])null, (Object[])null, null );
    }

    public TranmgrResyncDelayed( final AContext[] contexts, final Object[] parameters )
    {
        this( contexts, parameters, null );
    }

    public TranmgrResyncDelayed( Object[] params )
    {
        this( (AContext[])null, params, null );
    }

    /**
     * Creates a new TranmgrResyncDelayed with context data, event specific details and binary data.
     *
     * @param contexts context data for the created event.
     * @param parameters event specific details for the created event.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrResyncDelayed( final AContext[] contexts, final Object[] parameters, final byte[] binaryData )
    {
        // Categories are Informational then OperationalState.
        super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{ Informational.getInstance(), OperationalState.getInstance() },
               contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData );
    }
    
    public TranmgrResyncDelayed( final AContext[] contexts )
    {
        this( contexts, (Object[])null, null );
    }

    /**
     * Creates a new TranmgrResyncDelayed with additional context data.
     *
     * @param contexts context data for the created event.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrResyncDelayed( final AContext[] contexts, final byte[] binaryData )
    {
        this( contexts, (Object[])null, binaryData );
    }

    /**
     * Creates a new TranmgrResyncDelayed with event specific details.
     *
     * @param params event specific data values.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrResyncDelayed( final Object[] params, final byte[] binaryData )
    {
        this( (AContext[])null, params, binaryData );
    }

    /**
     * Creates a new TranmgrResyncDelayed with binary data.
     *
     * @param binaryData binary data held by this event.
     */
    public TranmgrResyncDelayed( final byte[] binaryData )
    {
        this( (AContext[])null, (Object[])null, binaryData );
    }
}
