package belvidor.realtime.sdk.eventrecorder.events;

/**
 * <log field="errorDetails"/>
 */
public class IpcNetworkCommunicationsTimeout extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
    /**
     * Here the integer entries come first and the exception context class comes last, the reverse
     * of the SAP-led events, and there is no SAP context.
     */
    private static final java.lang.Object[] PARAM_SOURCES = new java.lang.Object[] 
    {
            0, 1, 2, 
                    belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext.class 
    };

    /** Event id. */
    public static final int EVENT_ID = 0x800001A7; //-2147483225

    /** SUPPORT identifier. */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    /**
     * Null: this event closes nothing.
     */
    private static final int[] CLOSES = null;

    /**
     * Null, paired with CLOSES.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null;

    /**
     * Support interface name passed with each instance.
     */
    private static final java.lang.String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Creates new event.
     */
    public IpcNetworkCommunicationsTimeout()
    {
        // All arguments null; the casts choose the full constructor.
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
    public IpcNetworkCommunicationsTimeout(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
        java.lang.Object[] parameters, 
        byte[] stackTraceData)
    {
        // Only two categories, Warning and OperationalIssue; unlike its neighbours, this event is
        // not tagged LegacyEventLogEvent.
        super (EVENT_ID, 
            SUPPORT_INTERFACE, 
            SUPPORT_ID, 
            new belvidor.realtime.sdk.eventrecorder.ACategory[]
            {
                belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(),
                belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance()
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
    public IpcNetworkCommunicationsTimeout(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
        java.lang.Object[] parameters)
    {
        // Stack trace null.
        this (contexts, 
            parameters, 
            (byte[]) null);
    }

    /**
     * Creates new event.
     * @param parameters Event parameters.
     */
    public IpcNetworkCommunicationsTimeout(java.lang.Object[] parameters)
    {
        // Contexts and stack trace null.
        this ((belvidor.realtime.sdk.eventrecorder.AContext[]) null, 
            parameters, 
            (byte[]) null);
    }

    /**
     * Creates new event.
     * @param parameters Event parameters.
     * @param stackTraceData Stack trace data.
     */
    public IpcNetworkCommunicationsTimeout(java.lang.Object[] parameters, 
        byte[] stackTraceData)
    {
        // Contexts null.
        this ((belvidor.realtime.sdk.eventrecorder.AContext[]) null, 
            parameters, 
            stackTraceData);
    }

    /**
     * Creates new event.
     * @param contexts Associated context objects.
     */
    public IpcNetworkCommunicationsTimeout(belvidor.realtime.sdk.eventrecorder.AContext[] contexts)
    {
        // Parameters and stack trace null.
        this (contexts, 
            (java.lang.Object[]) null, 
            (byte[]) null);
    }

    /**
     * Creates new event.
     * @param contexts Associated context objects.
     * @param stackTraceData Stack trace data.
     */
    public IpcNetworkCommunicationsTimeout(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
        byte[] stackTraceData)
    {
        // Parameters null; the cast keeps the byte[] call unambiguous.
        this (contexts, 
            (java.lang.Object[]) null, 
            stackTraceData);
    }

    /**
     * Creates new event.
     * @param stackTraceData Stack trace data.
     */
    public IpcNetworkCommunicationsTimeout(byte[] stackTraceData)
    {
        // Stack trace data only.
        this ((belvidor.realtime.sdk.eventrecorder.AContext[]) null, 
            (java.lang.Object[]) null, 
            stackTraceData);
    }
}
