package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

/**
 * Configuration error event whose slots all come from the params array, with no context sources.
 */
public class TranmgrSinkNodeDCCBinListGroupConfigError extends AEventRecord
{
    /**
     * Three slots, filled from event parameters 0, 1 and 2. Passing contexts alone therefore fills
     * none of them.
     */
    private static final Object[] PARAM_SOURCES =
    {
        0,
        1,
        2,
    };

    public static final int EVENT_ID = -1073736591;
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
    public TranmgrSinkNodeDCCBinListGroupConfigError()
    {
        this( (AContext[])null, (Object[])null, null );
    }

    public TranmgrSinkNodeDCCBinListGroupConfigError( final AContext[] contexts, final Object[] parameters )
    {
        this( contexts, parameters, null );
    }

    public TranmgrSinkNodeDCCBinListGroupConfigError( Object[] params )
    {
        this( (AContext[])null, params, null );
    }

    /**
     * Creates a new TranmgrSinkNodeDCCBinListGroupConfigError with context data, event specific details and binary data.
     *
     * @param contexts context data for the created event.
     * @param parameters event specific details for the created event.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrSinkNodeDCCBinListGroupConfigError( final AContext[] contexts, final Object[] parameters, final byte[] binaryData )
    {
        // Error is fully qualified so that it cannot resolve to java.lang.Error. It is paired with
        // ConfigurationError.
        super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{ belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance() },
               contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData );
    }
    
    public TranmgrSinkNodeDCCBinListGroupConfigError( final AContext[] contexts )
    {
        this( contexts, (Object[])null, null );
    }

    /**
     * Creates a new TranmgrSinkNodeDCCBinListGroupConfigError with additional context data.
     *
     * @param contexts context data for the created event.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrSinkNodeDCCBinListGroupConfigError( final AContext[] contexts, final byte[] binaryData )
    {
        this( contexts, (Object[])null, binaryData );
    }

    /**
     * Creates a new TranmgrSinkNodeDCCBinListGroupConfigError with event specific details.
     *
     * @param params event specific data values.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrSinkNodeDCCBinListGroupConfigError( final Object[] params, final byte[] binaryData )
    {
        this( (AContext[])null, params, binaryData );
    }

    /**
     * Creates a new TranmgrSinkNodeDCCBinListGroupConfigError with binary data.
     *
     * @param binaryData binary data held by this event.
     */
    public TranmgrSinkNodeDCCBinListGroupConfigError( final byte[] binaryData )
    {
        this( (AContext[])null, (Object[])null, binaryData );
    }
}
