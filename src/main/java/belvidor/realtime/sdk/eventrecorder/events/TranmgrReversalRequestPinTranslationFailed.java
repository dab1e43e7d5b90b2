package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;

/**
 * Warning event for a reversal request whose PIN translation failed. It is reported under the
 * RealtimeSDK interface, not Transaction Manager.
 */
public class TranmgrReversalRequestPinTranslationFailed extends AEventRecord
{
    /**
     * Only slot: taken from a TranInfoContext. There are no numbered event parameters.
     */
    private static final Object[] PARAM_SOURCES =
    {
        TranInfoContext.class
    };

    public static final int EVENT_ID = -2147478459;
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

    /**
     * Differs from the other Tranmgr events, which use "Transaction Manager".
     */
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Every shorter constructor passes null for the parts it omits and delegates to the
     * three-argument constructor.
     */
    public TranmgrReversalRequestPinTranslationFailed()
    {
        this( (AContext[])null, (Object[])null, null );
    }

    public TranmgrReversalRequestPinTranslationFailed( final AContext[] contexts, final Object[] parameters )
    {
        this( contexts, parameters, null );
    }

    public TranmgrReversalRequestPinTranslationFailed( Object[] params )
    {
        this( (AContext[])null, params, null );
    }

    /**
     * Creates a new TranmgrReversalRequestPinTranslationFailed with context data, event specific details and binary data.
     *
     * @param contexts context data for the created event.
     * @param parameters event specific details for the created event.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrReversalRequestPinTranslationFailed( final AContext[] contexts, final Object[] parameters, final byte[] binaryData )
    {
        // Categories are Warning then OperationalIssue.
        super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{ Warning.getInstance(), OperationalIssue.getInstance() },
               contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData );
    }
    
    public TranmgrReversalRequestPinTranslationFailed( final AContext[] contexts )
    {
        this( contexts, (Object[])null, null );
    }

    /**
     * Creates a new TranmgrReversalRequestPinTranslationFailed with additional context data.
     *
     * @param contexts context data for the created event.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrReversalRequestPinTranslationFailed( final AContext[] contexts, final byte[] binaryData )
    {
        this( contexts, (Object[])null, binaryData );
    }

    /**
     * Creates a new TranmgrReversalRequestPinTranslationFailed with event specific details.
     *
     * @param params event specific data values.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrReversalRequestPinTranslationFailed( final Object[] params, final byte[] binaryData )
    {
        this( (AContext[])null, params, binaryData );
    }

    /**
     * Creates a new TranmgrReversalRequestPinTranslationFailed with binary data.
     *
     * @param binaryData binary data held by this event.
     */
    public TranmgrReversalRequestPinTranslationFailed( final byte[] binaryData )
    {
        this( (AContext[])null, (Object[])null, binaryData );
    }
}
