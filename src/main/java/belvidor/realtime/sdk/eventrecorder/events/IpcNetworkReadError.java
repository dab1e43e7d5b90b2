package belvidor.realtime.sdk.eventrecorder.events;

/**
 * TCP - <log field="firstVar"/>. <log field="secondVar"/>. <log field="thirdVar"/>. <log field="fourthVar"/>. <log field="fifthVar"/>.
 * 
 * SAP: <log field="SAP_NAME"/> 
 * Endpoint: <log field="ADDRESS"/>
 */
public class IpcNetworkReadError extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
    /**
     * Two context classes, SAP then endpoint, followed by integers 0 to 2. The message template
     * names five variables but this array holds three integer entries.
     */
    private static final java.lang.Object[] PARAM_SOURCES = new java.lang.Object[] 
    {
                belvidor.realtime.sdk.eventrecorder.contexts.SapContext.class, 
                belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext.class 
    , 0, 1, 2    };

    /** Event id. */
    public static final int EVENT_ID = 0xC00001A1; //-1073741407

    /** SUPPORT identifier. */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    /**
     * Null: closes no other events.
     */
    private static final int[] CLOSES = null;

    /**
     * Null, alongside CLOSES.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null;

    /**
     * Support interface name for the base class.
     */
    private static final java.lang.String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Creates new event.
     */
    public IpcNetworkReadError()
    {
        // Every argument null; the casts pick the three-argument constructor.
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
    public IpcNetworkReadError(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
        java.lang.Object[] parameters, 
        byte[] stackTraceData)
    {
        // All overloads end here with Error, OperationalIssue and LegacyEventLogEvent.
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
    public IpcNetworkReadError(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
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
    public IpcNetworkReadError(java.lang.Object[] parameters)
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
    public IpcNetworkReadError(java.lang.Object[] parameters, 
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
    public IpcNetworkReadError(belvidor.realtime.sdk.eventrecorder.AContext[] contexts)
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
    public IpcNetworkReadError(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
        byte[] stackTraceData)
    {
        // Parameters null; the cast fixes the overload.
        this (contexts, 
            (java.lang.Object[]) null, 
            stackTraceData);
    }

    /**
     * Creates new event.
     * @param stackTraceData Stack trace data.
     */
    public IpcNetworkReadError(byte[] stackTraceData)
    {
        // Stack trace data only.
        this ((belvidor.realtime.sdk.eventrecorder.AContext[]) null, 
            (java.lang.Object[]) null, 
            stackTraceData);
    }
}
