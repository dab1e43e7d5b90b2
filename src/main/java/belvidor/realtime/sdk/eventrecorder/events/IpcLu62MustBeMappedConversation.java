package belvidor.realtime.sdk.eventrecorder.events;

/**
 * Conversation on this side of the mapped conversation must be mapped by the sending transaction program.
 */
public class IpcLu62MustBeMappedConversation extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
    /**
     * Sources handed to the base constructor as PARAM_SOURCES; this event lists only the SAP
     * context class and no integer entries.
     */
    private static final java.lang.Object[] PARAM_SOURCES = new java.lang.Object[] 
    {
                    belvidor.realtime.sdk.eventrecorder.contexts.SapContext.class 
    };

    /** Event id. */
    public static final int EVENT_ID = 0xC0000194; //-1073741420

    /** SUPPORT identifier. */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    /**
     * Null means this event names no other events that it closes.
     */
    private static final int[] CLOSES = null;

    /**
     * Null, matching CLOSES; if CLOSES is ever filled, this array is passed beside it in the same
     * call.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null;

    /**
     * Support interface name passed to the base constructor on every construction of this event.
     */
    private static final java.lang.String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Creates new event.
     */
    public IpcLu62MustBeMappedConversation()
    {
        // No contexts, parameters or stack trace; every null is cast so the call resolves to the
        // three-argument constructor, not one of the overloads.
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
    public IpcLu62MustBeMappedConversation(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
        java.lang.Object[] parameters, 
        byte[] stackTraceData)
    {
        // Every other constructor ends here, so the id, categories and sources below apply to
        // every instance. This event is filed as Error, OperationalIssue and LegacyEventLogEvent.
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
    public IpcLu62MustBeMappedConversation(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
        java.lang.Object[] parameters)
    {
        // Without stack trace data.
        this (contexts, 
            parameters, 
            (byte[]) null);
    }

    /**
     * Creates new event.
     * @param parameters Event parameters.
     */
    public IpcLu62MustBeMappedConversation(java.lang.Object[] parameters)
    {
        // Parameters only; contexts and stack trace are null.
        this ((belvidor.realtime.sdk.eventrecorder.AContext[]) null, 
            parameters, 
            (byte[]) null);
    }

    /**
     * Creates new event.
     * @param parameters Event parameters.
     * @param stackTraceData Stack trace data.
     */
    public IpcLu62MustBeMappedConversation(java.lang.Object[] parameters, 
        byte[] stackTraceData)
    {
        // Contexts are null; the casts select the full constructor.
        this ((belvidor.realtime.sdk.eventrecorder.AContext[]) null, 
            parameters, 
            stackTraceData);
    }

    /**
     * Creates new event.
     * @param contexts Associated context objects.
     */
    public IpcLu62MustBeMappedConversation(belvidor.realtime.sdk.eventrecorder.AContext[] contexts)
    {
        // Contexts only; parameters and stack trace are null.
        this (contexts, 
            (java.lang.Object[]) null, 
            (byte[]) null);
    }

    /**
     * Creates new event.
     * @param contexts Associated context objects.
     * @param stackTraceData Stack trace data.
     */
    public IpcLu62MustBeMappedConversation(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
        byte[] stackTraceData)
    {
        // Parameters are null; the casts keep the byte[] argument from matching another overload.
        this (contexts, 
            (java.lang.Object[]) null, 
            stackTraceData);
    }

    /**
     * Creates new event.
     * @param stackTraceData Stack trace data.
     */
    public IpcLu62MustBeMappedConversation(byte[] stackTraceData)
    {
        // Stack trace data only; contexts and parameters are null.
        this ((belvidor.realtime.sdk.eventrecorder.AContext[]) null, 
            (java.lang.Object[]) null, 
            stackTraceData);
    }
}
