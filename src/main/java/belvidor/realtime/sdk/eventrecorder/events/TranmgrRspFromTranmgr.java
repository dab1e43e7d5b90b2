package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.MessageUnpacked;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

/**
 * Counterpart of TranmgrReqToTranmgr. Its EVENT_ID is one higher, and it is tagged MessageUnpacked
 * rather than MessagePacked.
 */
public class TranmgrRspFromTranmgr extends AEventRecord
{
    /**
     * Parameter sources in slot order: one value taken from a MessageContext, then event parameter
     * 0.
     */
    private static final Object[] PARAM_SOURCES =
    {
        MessageContext.class,
        0
    };

    public static final int EVENT_ID = 1073746989;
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
    public TranmgrRspFromTranmgr()
    {
        this( (AContext[])null, (Object[])null, null );
    }

    public TranmgrRspFromTranmgr( final AContext[] contexts, final Object[] parameters )
    {
        this( contexts, parameters, null );
    }

    public TranmgrRspFromTranmgr( Object[] params )
    {
        this( (AContext[])null, params, null );
    }

    /**
     * Creates a new TranmgrRspFromTranmgr with context data, event specific details and binary data.
     *
     * @param contexts context data for the created event.
     * @param parameters event specific details for the created event.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrRspFromTranmgr( final AContext[] contexts, final Object[] parameters, final byte[] binaryData )
    {
        // Categories are Informational then MessageUnpacked.
        super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{ Informational.getInstance(), MessageUnpacked.getInstance() },
               contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData );
    }
    
    public TranmgrRspFromTranmgr( final AContext[] contexts )
    {
        this( contexts, (Object[])null, null );
    }

    /**
     * Creates a new TranmgrRspFromTranmgr with additional context data.
     *
     * @param contexts context data for the created event.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrRspFromTranmgr( final AContext[] contexts, final byte[] binaryData )
    {
        this( contexts, (Object[])null, binaryData );
    }

    /**
     * Creates a new TranmgrRspFromTranmgr with event specific details.
     *
     * @param params event specific data values.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrRspFromTranmgr( final Object[] params, final byte[] binaryData )
    {
        this( (AContext[])null, params, binaryData );
    }

    /**
     * Creates a new TranmgrRspFromTranmgr with binary data.
     *
     * @param binaryData binary data held by this event.
     */
    public TranmgrRspFromTranmgr( final byte[] binaryData )
    {
        this( (AContext[])null, (Object[])null, binaryData );
    }
}
