package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * 
 * Transaction Manager event: batch not found.
 *
 */
public class TranmgrBatchNotFound extends AEventRecord
{
    /**
     * The sources are positional: the recon entity context, then boxed Integers 0 and 1. The order
     * is handed to the superclass as is.
     */
    private final static Object[] PARAM_SOURCES =
    {
        belvidor.realtime.sdk.eventrecorder.contexts.ReconEntityContext.class,
        0,
        1
    };

    /**
     * Identifies an instance of the {@link TranmgrBatchNotFound} event type.
     */
    public static final int EVENT_ID = 0xc00013eb;

    /**
     * This is the same as {@link TranmgrBatchNotFound#EVENT_ID} except only the lower word is given.
     */
    public static final int SUPPORT_ID = getLowWord(0xc00013eb);

    /**
     * Null means this event closes nothing. Any IDs added here need matching lower words in
     * CLOSES_SUPPORT_IDS, in the same order.
     */
    private final static int[] CLOSES = null;
    private final static int[] CLOSES_SUPPORT_IDS = null;
    /**
     * This label is shared word for word with the other Transaction Manager events.
     */
    private final static String SUPPORT_INTERFACE = "Transaction Manager";

    /**
     * Constructs an instance of {@link TranmgrBatchNotFound}.
     */
    public TranmgrBatchNotFound()
    {
        // All three slots are passed as null; the casts only mark which slot each null fills.
        this (
                (AContext[])null,
                (Object[])null,
                (byte[])null
        );
    }

    /**
    * Constructs an instance of {@link TranmgrBatchNotFound}.
    *
    * @param context the {@link AContext}s
    */
    public TranmgrBatchNotFound(
            AContext[] context)
    {
        this (
                context,
                (Object[])null,
                (byte[])null
        );
    }

    /**
    * Constructs an instance of {@link TranmgrBatchNotFound}.
    *
    * @param detail the detail parameters
    */
    public TranmgrBatchNotFound(
            Object[] detail)
    {
        this (
                (AContext[])null,
                detail,
                (byte[])null
        );
    }

    /**
     * Constructs an instance of {@link TranmgrBatchNotFound}.
     *
     * @param context the {@link AContext}s
     * @param detail the detail parameters
     */
    public TranmgrBatchNotFound(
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
     * Constructs an instance of {@link TranmgrBatchNotFound}.
     *
     * @param detail the detail parameters
     * @param data the event data
     */
    public TranmgrBatchNotFound(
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
     * Constructs an instance of {@link TranmgrBatchNotFound}.
     *
     * @param context the {@link AContext}s
     * @param data the event data
     */
    public TranmgrBatchNotFound(
            AContext[] context,
            byte[] data)
    {
        // Without this cast, a null in this position would fit both two-argument overloads and
        // fail to compile.
        this (
                context,
                (Object[])null,
                data
        );
    }

    /**
    * Constructs an instance of {@link TranmgrBatchNotFound}.
    *
    * @param data the event data
    */
    public TranmgrBatchNotFound(
            byte[] data)
    {
        this (
                (AContext[])null,
                (Object[])null,
                data
        );
    }

    /**
     * Constructs an instance of {@link TranmgrBatchNotFound}.
     *
     * @param context the {@link AContext}s
     * @param detail the detail parameters
     * @param data the event data
     */
    public TranmgrBatchNotFound(
            AContext[] context,
            Object[] detail,
            byte[] data)
    {
        // EVENT_ID 0xc00013eb has its top bit set, so it is negative as a Java int. SUPPORT_ID
        // repeats the literal, and its lower word is 0x13eb, which is 5099. The 0xc nibble goes
        // with Error, listed first, as it does for the other 0xc event here.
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
                    belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance(),
                    belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance()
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
