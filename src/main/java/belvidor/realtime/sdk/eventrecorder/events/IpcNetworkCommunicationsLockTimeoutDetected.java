package belvidor.realtime.sdk.eventrecorder.events;

/**
 * TCP - <log field="firstVar"/>. <log field="secondVar"/>. <log field="thirdVar"/>.
 * 
 * SAP: <log field="SAP_NAME"/> 
 */
public class IpcNetworkCommunicationsLockTimeoutDetected extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
    /**
     * SAP context class first, then integers 0 to 3: one more integer entry than the
     * communications-error event, matching the extra third field in its message.
     */
    private static final java.lang.Object[] PARAM_SOURCES = new java.lang.Object[] 
    {
                    belvidor.realtime.sdk.eventrecorder.contexts.SapContext.class, 
                0, 1, 2, 3
    };

    /** Event id. */
    public static final int EVENT_ID = 0x800001A8; //-2147483224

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
     * Support interface name for the base constructor.
     */
    private static final java.lang.String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Creates new event.
     */
    public IpcNetworkCommunicationsLockTimeoutDetected()
    {
        // Every argument is null; the casts select the three-argument constructor.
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
    public IpcNetworkCommunicationsLockTimeoutDetected(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
        java.lang.Object[] parameters, 
        byte[] stackTraceData)
    {
        // Every overload reaches the base class here with Warning, OperationalIssue and
        // LegacyEventLogEvent.
        super (EVENT_ID, 
            SUPPORT_INTERFACE, 
            SUPPORT_ID, 
            new belvidor.realtime.sdk.eventrecorder.ACategory[]
            {
                belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(),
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
    public IpcNetworkCommunicationsLockTimeoutDetected(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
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
    public IpcNetworkCommunicationsLockTimeoutDetected(java.lang.Object[] parameters)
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
    public IpcNetworkCommunicationsLockTimeoutDetected(java.lang.Object[] parameters, 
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
    public IpcNetworkCommunicationsLockTimeoutDetected(belvidor.realtime.sdk.eventrecorder.AContext[] contexts)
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
    public IpcNetworkCommunicationsLockTimeoutDetected(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
        byte[] stackTraceData)
    {
        // Parameters null; the cast keeps the call unambiguous.
        this (contexts, 
            (java.lang.Object[]) null, 
            stackTraceData);
    }

    /**
     * Creates new event.
     * @param stackTraceData Stack trace data.
     */
    public IpcNetworkCommunicationsLockTimeoutDetected(byte[] stackTraceData)
    {
        // Stack trace data only.
        this ((belvidor.realtime.sdk.eventrecorder.AContext[]) null, 
            (java.lang.Object[]) null, 
            stackTraceData);
    }
}
