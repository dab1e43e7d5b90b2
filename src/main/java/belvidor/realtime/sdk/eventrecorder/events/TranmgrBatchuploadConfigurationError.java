package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * 
 * Transaction Manager event: batch upload configuration error.
 *
 */
public class TranmgrBatchuploadConfigurationError extends AEventRecord
{
    /**
     * This event has a single detail source, the node context, and its order is passed to the
     * superclass unchanged.
     */
    private final static Object[] PARAM_SOURCES =
    {
        belvidor.realtime.sdk.eventrecorder.contexts.NodeContext.class
    };

    /**
     * Identifies an instance of the {@link TranmgrBatchuploadConfigurationError} event type.
     */
    public static final int EVENT_ID = 0xc00013c2;

    /**
     * This is the same as {@link TranmgrBatchuploadConfigurationError#EVENT_ID} except only the lower word is given.
     */
    public static final int SUPPORT_ID = getLowWord(0xc00013c2);

    /**
     * Null means this event closes no earlier events. Any IDs added here must be mirrored in
     * CLOSES_SUPPORT_IDS by their lower words, in the same order.
     */
    private final static int[] CLOSES = null;
    private final static int[] CLOSES_SUPPORT_IDS = null;
    /**
     * This label is shared word for word with the other Transaction Manager events.
     */
    private final static String SUPPORT_INTERFACE = "Transaction Manager";

    /**
     * Constructs an instance of {@link TranmgrBatchuploadConfigurationError}.
     */
    public TranmgrBatchuploadConfigurationError()
    {
        // All three slots are passed as null; the casts name the slot each null fills.
        this (
                (AContext[])null,
                (Object[])null,
                (byte[])null
        );
    }

    /**
    * Constructs an instance of {@link TranmgrBatchuploadConfigurationError}.
    *
    * @param context the {@link AContext}s
    */
    public TranmgrBatchuploadConfigurationError(
            AContext[] context)
    {
        this (
                context,
                (Object[])null,
                (byte[])null
        );
    }

    /**
    * Constructs an instance of {@link TranmgrBatchuploadConfigurationError}.
    *
    * @param detail the detail parameters
    */
    public TranmgrBatchuploadConfigurationError(
            Object[] detail)
    {
        this (
                (AContext[])null,
                detail,
                (byte[])null
        );
    }

    /**
     * Constructs an instance of {@link TranmgrBatchuploadConfigurationError}.
     *
     * @param context the {@link AContext}s
     * @param detail the detail parameters
     */
    public TranmgrBatchuploadConfigurationError(
            AContext[] context,
            Object[] detail)
    {
        this (
                context,
                detail,
                (byte[])null
        );
    }

    /**
     * Constructs an instance of {@link TranmgrBatchuploadConfigurationError}.
     *
     * @param detail the detail parameters
     * @param data the event data
     */
    public TranmgrBatchuploadConfigurationError(
            Object[] detail,
            byte[] data)
    {
        this (
                (AContext[])null,
                detail,
                data
        );
    }

    /**
     * Constructs an instance of {@link TranmgrBatchuploadConfigurationError}.
     *
     * @param context the {@link AContext}s
     * @param data the event data
     */
    public TranmgrBatchuploadConfigurationError(
            AContext[] context,
            byte[] data)
    {
        // The cast is required because an uncast null would match both the Object[] and byte[]
        // overloads.
        this (
                context,
                (Object[])null,
                data
        );
    }

    /**
    * Constructs an instance of {@link TranmgrBatchuploadConfigurationError}.
    *
    * @param data the event data
    */
    public TranmgrBatchuploadConfigurationError(
            byte[] data)
    {
        this (
                (AContext[])null,
                (Object[])null,
                data
        );
    }

    /**
     * Constructs an instance of {@link TranmgrBatchuploadConfigurationError}.
     *
     * @param context the {@link AContext}s
     * @param detail the detail parameters
     * @param data the event data
     */
    public TranmgrBatchuploadConfigurationError(
            AContext[] context,
            Object[] detail,
            byte[] data)
    {
        // SUPPORT_ID repeats the literal 0xc00013c2, so it must be updated together with EVENT_ID.
        // Its lower word is 0x13c2, which is 5058. Error comes first, matching the 0xc nibble,
        // followed by ConfigurationError, which no other event here uses.
        super (
                // Event ID...
                EVENT_ID,
                // ...support interface...
                SUPPORT_INTERFACE,
                // ...lower word of Event ID...
                SUPPORT_ID,
                // ...categories...
                new ACategory[] {
                    belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                    belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError.getInstance(),
                    belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance()
                },
                // Contexts...
                context,
                // ...detail parameters...
                detail,
                // ...and their sources...
                PARAM_SOURCES,
                // Event IDs this event closes...
                CLOSES,
                // ...and their lower words...
                CLOSES_SUPPORT_IDS,
                // ...lastly, the event data
                data
        );
    }
}
