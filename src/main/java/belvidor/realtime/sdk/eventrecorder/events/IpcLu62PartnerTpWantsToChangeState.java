package belvidor.realtime.sdk.eventrecorder.events;

/**
 * Partner transaction program wants to change state of this conversation, but state change not allowed.
 */
public class IpcLu62PartnerTpWantsToChangeState extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
    /**
     * Two context classes, SAP then endpoint; this order is what the base constructor receives, so
     * reordering changes how sources line up.
     */
    private static final java.lang.Object[] PARAM_SOURCES = new java.lang.Object[] 
    {
                    belvidor.realtime.sdk.eventrecorder.contexts.SapContext.class, 
                    belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext.class  
    };

    /** Event id. */
    public static final int EVENT_ID = 0xC0000192; //-1073741422

    /** SUPPORT identifier. */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    /**
     * Null: this event closes no other events.
     */
    private static final int[] CLOSES = null;

    /**
     * Null, paired with CLOSES in the base call.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null;

    /**
     * Support interface name passed with every instance.
     */
    private static final java.lang.String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Creates new event.
     */
    public IpcLu62PartnerTpWantsToChangeState()
    {
        // All arguments are null; the casts pick the three-argument constructor.
        this ((belvidor.realtime.sdk.eventrecorder.AContext[]) null, 
            (java.lang.Object[]) null, 
            (byte[]) null);
    }

    /**
     * Creates new event.
     * @param contexts Associated context objects.
     * @param parameters Event parameters.
     * @param stackTraceData Stack trace data.
     */
    public IpcLu62PartnerTpWantsToChangeState(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
        java.lang.Object[] parameters, 
        byte[] stackTraceData)
    {
        // Single path to the base class for every overload; categories are Error, OperationalIssue
        // and LegacyEventLogEvent.
        super (EVENT_ID, 
            SUPPORT_INTERFACE, 
            SUPPORT_ID, 
            new belvidor.realtime.sdk.eventrecorder.ACategory[]
            {
                belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance(),
                belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance()
            }, 
            contexts, 
            parameters, 
            PARAM_SOURCES, 
            CLOSES, 
            CLOSES_SUPPORT_IDS,
            stackTraceData);
    }

    /**
     * Creates new event.
     * @param contexts Associated context objects.
     * @param parameters Event parameters.
     */
    public IpcLu62PartnerTpWantsToChangeState(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
        java.lang.Object[] parameters)
    {
        // Stack trace left null.
        this (contexts, 
            parameters, 
            (byte[]) null);
    }

    /**
     * Creates new event.
     * @param parameters Event parameters.
     */
    public IpcLu62PartnerTpWantsToChangeState(java.lang.Object[] parameters)
    {
        // Contexts and stack trace left null.
        this ((belvidor.realtime.sdk.eventrecorder.AContext[]) null, 
            parameters, 
            (byte[]) null);
    }

    /**
     * Creates new event.
     * @param parameters Event parameters.
     * @param stackTraceData Stack trace data.
     */
    public IpcLu62PartnerTpWantsToChangeState(java.lang.Object[] parameters, 
        byte[] stackTraceData)
    {
        // Contexts left null.
        this ((belvidor.realtime.sdk.eventrecorder.AContext[]) null, 
            parameters, 
            stackTraceData);
    }

    /**
     * Creates new event.
     * @param contexts Associated context objects.
     */
    public IpcLu62PartnerTpWantsToChangeState(belvidor.realtime.sdk.eventrecorder.AContext[] contexts)
    {
        // Parameters and stack trace left null.
        this (contexts, 
            (java.lang.Object[]) null, 
            (byte[]) null);
    }

    /**
     * Creates new event.
     * @param contexts Associated context objects.
     * @param stackTraceData Stack trace data.
     */
    public IpcLu62PartnerTpWantsToChangeState(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
        byte[] stackTraceData)
    {
        // Parameters left null; the cast keeps overload resolution unambiguous.
        this (contexts, 
            (java.lang.Object[]) null, 
            stackTraceData);
    }

    /**
     * Creates new event.
     * @param stackTraceData Stack trace data.
     */
    public IpcLu62PartnerTpWantsToChangeState(byte[] stackTraceData)
    {
        // Only stack trace data is supplied.
        this ((belvidor.realtime.sdk.eventrecorder.AContext[]) null, 
            (java.lang.Object[]) null, 
            stackTraceData);
    }
}
