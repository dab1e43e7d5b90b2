package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * 
 * Transaction Manager event: batch not advanced.
 *
 */
public class TranmgrBatchNotAdvanced extends AEventRecord
{
    /**
     * The sources are positional: a boxed Integer 0, the node and recon entity contexts, then a
     * boxed Integer 2. Because the superclass receives this order unchanged, the entries must not
     * be reordered.
     */
    private final static Object[] PARAM_SOURCES =
    {
        0,
        belvidor.realtime.sdk.eventrecorder.contexts.NodeContext.class,
        belvidor.realtime.sdk.eventrecorder.contexts.ReconEntityContext.class,
        2
    };

    /**
     * Identifies an instance of the {@link TranmgrBatchNotAdvanced} event type.
     */
    public static final int EVENT_ID = 0x800013bc;

    /**
     * This is the same as {@link TranmgrBatchNotAdvanced#EVENT_ID} except only the lower word is given.
     */
    public static final int SUPPORT_ID = getLowWord(0x800013bc);

    /**
     * Null means this event closes no earlier events. CLOSES_SUPPORT_IDS must mirror any entries
     * added here, in the same order.
     */
    private final static int[] CLOSES = null;
    private final static int[] CLOSES_SUPPORT_IDS = null;
    /**
     * This label is shared word for word with the other Transaction Manager events.
     */
    private final static String SUPPORT_INTERFACE = "Transaction Manager";

    /**
     * Constructs an instance of {@link TranmgrBatchNotAdvanced}.
     */
    public TranmgrBatchNotAdvanced()
    {
        // All three slots are passed as null; the casts name the slot each null fills.
        this (
                (AContext[])null,
                (Object[])null,
                (byte[])null
        );
    }

    /**
    * Constructs an instance of {@link TranmgrBatchNotAdvanced}.
    *
    * @param context the {@link AContext}s
    */
    public TranmgrBatchNotAdvanced(
            AContext[] context)
    {
        this (
                context,
                (Object[])null,
                (byte[])null
        );
    }

    /**
    * Constructs an instance of {@link TranmgrBatchNotAdvanced}.
    *
    * @param detail the detail parameters
    */
    public TranmgrBatchNotAdvanced(
            Object[] detail)
    {
        this (
                (AContext[])null,
                detail,
                (byte[])null
        );
    }

    /**
     * Constructs an instance of {@link TranmgrBatchNotAdvanced}.
     *
     * @param context the {@link AContext}s
     * @param detail the detail parameters
     */
    public TranmgrBatchNotAdvanced(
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
     * Constructs an instance of {@link TranmgrBatchNotAdvanced}.
     *
     * @param detail the detail parameters
     * @param data the event data
     */
    public TranmgrBatchNotAdvanced(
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
     * Constructs an instance of {@link TranmgrBatchNotAdvanced}.
     *
     * @param context the {@link AContext}s
     * @param data the event data
     */
    public TranmgrBatchNotAdvanced(
            AContext[] context,
            byte[] data)
    {
        // A bare null here would be ambiguous between the two-argument overloads, so the cast is
        // required.
        this (
                context,
                (Object[])null,
                data
        );
    }

    /**
    * Constructs an instance of {@link TranmgrBatchNotAdvanced}.
    *
    * @param data the event data
    */
    public TranmgrBatchNotAdvanced(
            byte[] data)
    {
        this (
                (AContext[])null,
                (Object[])null,
                data
        );
    }

    /**
     * Constructs an instance of {@link TranmgrBatchNotAdvanced}.
     *
     * @param context the {@link AContext}s
     * @param detail the detail parameters
     * @param data the event data
     */
    public TranmgrBatchNotAdvanced(
            AContext[] context,
            Object[] detail,
            byte[] data)
    {
        // EVENT_ID 0x800013bc is negative as a Java int because its top bit is set. SUPPORT_ID
        // repeats the literal, and its lower word is 0x13bc, which is 5052. Warning is listed
        // first, matching the 0x8 nibble.
        super (
                // Event ID...
                EVENT_ID,
                // ...support interface...
                SUPPORT_INTERFACE,
                // ...lower word of Event ID...
                SUPPORT_ID,
                // ...categories...
                new ACategory[] {
                    belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(),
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
