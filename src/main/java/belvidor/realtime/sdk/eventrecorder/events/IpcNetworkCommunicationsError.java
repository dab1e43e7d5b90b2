package belvidor.realtime.sdk.eventrecorder.events;

/**
 * TCP - <log field="firstVar"/>. <log field="secondVar"/>.
 * 
 * SAP: <log field="SAP_NAME"/> 
 */
public class IpcNetworkCommunicationsError extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
    /**
     * The SAP context class comes first, then integer entries 0, 1 and 2. Order and count are
     * passed as is, so adding or reordering entries shifts what each position refers to.
     */
    private static final java.lang.Object[] PARAM_SOURCES = new java.lang.Object[] 
    {
                    belvidor.realtime.sdk.eventrecorder.contexts.SapContext.class, 
                0, 1, 2
    };

    /** Event id. */
    public static final int EVENT_ID = 0x800001A2; //-2147483230

    /** SUPPORT identifier. */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    /**
     * Null: this event closes nothing.
     */
    private static final int[] CLOSES = null;

    /**
     * Null, kept in step with CLOSES.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null;

    /**
     * Support interface name given to the base class.
     */
    private static final java.lang.String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Creates new event.
     */
    public IpcNetworkCommunicationsError()
    {
        // Creates the event with every argument null; the casts route the call to the full
        // constructor.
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
    public IpcNetworkCommunicationsError(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
        java.lang.Object[] parameters, 
        byte[] stackTraceData)
    {
        // All overloads end here. Unlike the Error events, this one is filed as Warning, with
        // OperationalIssue and LegacyEventLogEvent.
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
    public IpcNetworkCommunicationsError(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
        java.lang.Object[] parameters)
    {
        // No stack trace.
        this (contexts, 
            parameters, 
            (byte[]) null);
    }

    /**
     * Creates new event.
     * @param parameters Event parameters.
     */
    public IpcNetworkCommunicationsError(java.lang.Object[] parameters)
    {
        // No contexts or stack trace.
        this ((belvidor.realtime.sdk.eventrecorder.AContext[]) null, 
            parameters, 
            (byte[]) null);
    }

    /**
     * Creates new event.
     * @param parameters Event parameters.
     * @param stackTraceData Stack trace data.
     */
    public IpcNetworkCommunicationsError(java.lang.Object[] parameters, 
        byte[] stackTraceData)
    {
        // No contexts.
        this ((belvidor.realtime.sdk.eventrecorder.AContext[]) null, 
            parameters, 
            stackTraceData);
    }

    /**
     * Creates new event.
     * @param contexts Associated context objects.
     */
    public IpcNetworkCommunicationsError(belvidor.realtime.sdk.eventrecorder.AContext[] contexts)
    {
        // No parameters or stack trace.
        this (contexts, 
            (java.lang.Object[]) null, 
            (byte[]) null);
    }

    /**
     * Creates new event.
     * @param contexts Associated context objects.
     * @param stackTraceData Stack trace data.
     */
    public IpcNetworkCommunicationsError(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
        byte[] stackTraceData)
    {
        // No parameters; the cast fixes which overload is called.
        this (contexts, 
            (java.lang.Object[]) null, 
            stackTraceData);
    }

    /**
     * Creates new event.
     * @param stackTraceData Stack trace data.
     */
    public IpcNetworkCommunicationsError(byte[] stackTraceData)
    {
        // Only stack trace data.
        this ((belvidor.realtime.sdk.eventrecorder.AContext[]) null, 
            (java.lang.Object[]) null, 
            stackTraceData);
    }
}
