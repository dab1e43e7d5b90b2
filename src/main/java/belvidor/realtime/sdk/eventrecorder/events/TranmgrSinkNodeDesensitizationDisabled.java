package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * Warning event reported under RealtimeSDK, raised when desensitization is disabled for a sink
 * node.
 */
public class TranmgrSinkNodeDesensitizationDisabled extends AEventRecord
{
    /**
     * One slot, filled from event parameter 0, with no context source.
     */
    private static final Object[] PARAM_SOURCES =
    {
        0
    };

    public static final int EVENT_ID = -2147478498;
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

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Every shorter constructor passes null for the parts it omits and delegates to the
     * three-argument constructor.
     */
    public TranmgrSinkNodeDesensitizationDisabled()
    {
        this( (AContext[])null, (Object[])null, null );
    }

    public TranmgrSinkNodeDesensitizationDisabled( final AContext[] contexts, final Object[] parameters )
    {
        this( contexts, parameters, null );
    }

    public TranmgrSinkNodeDesensitizationDisabled( Object[] params )
    {
        this( (AContext[])null, params, null );
    }

    /**
     * Creates a new TranmgrSinkNodeDesensitizationDisabled with context data, event specific details and binary data.
     *
     * @param contexts context data for the created event.
     * @param parameters event specific details for the created event.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrSinkNodeDesensitizationDisabled( final AContext[] contexts, final Object[] parameters, final byte[] binaryData )
    {
        // Categories are Warning then OperationalIssue.
        super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{ Warning.getInstance(), OperationalIssue.getInstance() },
               contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, binaryData );
    }
    
    public TranmgrSinkNodeDesensitizationDisabled( final AContext[] contexts )
    {
        this( contexts, (Object[])null, null );
    }

    /**
     * Creates a new TranmgrSinkNodeDesensitizationDisabled with additional context data.
     *
     * @param contexts context data for the created event.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrSinkNodeDesensitizationDisabled( final AContext[] contexts, final byte[] binaryData )
    {
        this( contexts, (Object[])null, binaryData );
    }

    /**
     * Creates a new TranmgrSinkNodeDesensitizationDisabled with event specific details.
     *
     * @param params event specific data values.
     * @param binaryData binary data held by the created event.
     */
    public TranmgrSinkNodeDesensitizationDisabled( final Object[] params, final byte[] binaryData )
    {
        this( (AContext[])null, params, binaryData );
    }

    /**
     * Creates a new TranmgrSinkNodeDesensitizationDisabled with binary data.
     *
     * @param binaryData binary data held by this event.
     */
    public TranmgrSinkNodeDesensitizationDisabled( final byte[] binaryData )
    {
        this( (AContext[])null, (Object[])null, binaryData );
    }
}
