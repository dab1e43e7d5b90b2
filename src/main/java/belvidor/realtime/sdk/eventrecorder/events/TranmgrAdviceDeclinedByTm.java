package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * 
 * Transaction Manager event: advice declined by the Transaction Manager.
 *
 */
public class TranmgrAdviceDeclinedByTm extends AEventRecord
{
    /**
     * The sources mix context classes with a boxed Integer 0. The superclass receives them
     * positionally, so entries must not be reordered independently of the detail values.
     */
    private final static Object[] PARAM_SOURCES =
    {
        belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext.class,
        belvidor.realtime.sdk.eventrecorder.contexts.NodeContext.class,
        0
    };

    /**
     * Identifies an instance of the {@link TranmgrAdviceDeclinedByTm} event type.
     */
    public static final int EVENT_ID = 0x800013e0;

    /**
     * This is the same as {@link TranmgrAdviceDeclinedByTm#EVENT_ID} except only the lower word is given.
     */
    public static final int SUPPORT_ID = getLowWord(0x800013e0);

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
     * Constructs an instance of {@link TranmgrAdviceDeclinedByTm}.
     */
    public TranmgrAdviceDeclinedByTm()
    {
        // All slots are passed as null; the casts only select which parameter each null fills.
        this (
                (AContext[])null,
                (Object[])null,
                (byte[])null
        );
    }

    /**
    * Constructs an instance of {@link TranmgrAdviceDeclinedByTm}.
    *
    * @param context the {@link AContext}s
    */
    public TranmgrAdviceDeclinedByTm(
            AContext[] context)
    {
        this (
                context,
                (Object[])null,
                (byte[])null
        );
    }

    /**
    * Constructs an instance of {@link TranmgrAdviceDeclinedByTm}.
    *
    * @param detail the detail parameters
    */
    public TranmgrAdviceDeclinedByTm(
            Object[] detail)
    {
        this (
                (AContext[])null,
                detail,
                (byte[])null
        );
    }

    /**
     * Constructs an instance of {@link TranmgrAdviceDeclinedByTm}.
     *
     * @param context the {@link AContext}s
     * @param detail the detail parameters
     */
    public TranmgrAdviceDeclinedByTm(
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
     * Constructs an instance of {@link TranmgrAdviceDeclinedByTm}.
     *
     * @param detail the detail parameters
     * @param data the event data
     */
    public TranmgrAdviceDeclinedByTm(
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
     * Constructs an instance of {@link TranmgrAdviceDeclinedByTm}.
     *
     * @param context the {@link AContext}s
     * @param data the event data
     */
    public TranmgrAdviceDeclinedByTm(
            AContext[] context,
            byte[] data)
    {
        // The cast is needed because an uncast null would match both two-argument overloads that
        // take an AContext[] first.
        this (
                context,
                (Object[])null,
                data
        );
    }

    /**
    * Constructs an instance of {@link TranmgrAdviceDeclinedByTm}.
    *
    * @param data the event data
    */
    public TranmgrAdviceDeclinedByTm(
            byte[] data)
    {
        this (
                (AContext[])null,
                (Object[])null,
                data
        );
    }

    /**
     * Constructs an instance of {@link TranmgrAdviceDeclinedByTm}.
     *
     * @param context the {@link AContext}s
     * @param detail the detail parameters
     * @param data the event data
     */
    public TranmgrAdviceDeclinedByTm(
            AContext[] context,
            Object[] detail,
            byte[] data)
    {
        // EVENT_ID 0x800013e0 has its top bit set, so as a Java int it is negative. SUPPORT_ID
        // repeats the literal, and its lower word is 0x13e0, which is 5088. The 0x8 high nibble
        // goes with Warning, which is listed first among the categories.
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
                    belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(),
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
