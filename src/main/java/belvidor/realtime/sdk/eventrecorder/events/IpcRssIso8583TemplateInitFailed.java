package belvidor.realtime.sdk.eventrecorder.events;

/**
 * Initialisation of <log field="firstVar"/> template failed.
 */
public class IpcRssIso8583TemplateInitFailed extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
    /**
     * Null, unlike the other events here: no source list is passed even though the message names
     * one field.
     */
    private static final java.lang.Object[] PARAM_SOURCES = null;

    /** Event id. */
    public static final int EVENT_ID = 0xC0000199; //-1073741415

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
     * Support interface name for every instance.
     */
    private static final java.lang.String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Creates new event.
     */
    public IpcRssIso8583TemplateInitFailed()
    {
        // All arguments null; the casts route to the full constructor.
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
    public IpcRssIso8583TemplateInitFailed(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
        java.lang.Object[] parameters, 
        byte[] stackTraceData)
    {
        // Filed as SoftwareError rather than OperationalIssue, together with Error and
        // LegacyEventLogEvent.
        super (EVENT_ID, 
            SUPPORT_INTERFACE, 
            SUPPORT_ID, 
            new belvidor.realtime.sdk.eventrecorder.ACategory[]
            {
                belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                belvidor.realtime.sdk.eventrecorder.categories.SoftwareError.getInstance(),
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
    public IpcRssIso8583TemplateInitFailed(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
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
    public IpcRssIso8583TemplateInitFailed(java.lang.Object[] parameters)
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
    public IpcRssIso8583TemplateInitFailed(java.lang.Object[] parameters, 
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
    public IpcRssIso8583TemplateInitFailed(belvidor.realtime.sdk.eventrecorder.AContext[] contexts)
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
    public IpcRssIso8583TemplateInitFailed(belvidor.realtime.sdk.eventrecorder.AContext[] contexts, 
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
    public IpcRssIso8583TemplateInitFailed(byte[] stackTraceData)
    {
        // Stack trace data only.
        this ((belvidor.realtime.sdk.eventrecorder.AContext[]) null, 
            (java.lang.Object[]) null, 
            stackTraceData);
    }
}
