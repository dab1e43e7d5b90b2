package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * 
 * Transaction Manager event: auto-settlement found no transactions.
 *
 */
public class TranmgrAutoSettlementNoTrans extends AEventRecord
{
    /**
     * This event has a single detail source, the node context, just as the auto-settled event has.
     */
    private final static Object[] PARAM_SOURCES =
    {
        belvidor.realtime.sdk.eventrecorder.contexts.NodeContext.class
    };

    /**
     * Identifies an instance of the {@link TranmgrAutoSettlementNoTrans} event type.
     */
    public static final int EVENT_ID = 0x400013dd;

    /**
     * This is the same as {@link TranmgrAutoSettlementNoTrans#EVENT_ID} except only the lower word is given.
     */
    public static final int SUPPORT_ID = getLowWord(0x400013dd);

    /**
     * Null means this event closes nothing. Any IDs added here must be mirrored in
     * CLOSES_SUPPORT_IDS by their lower words, in the same order.
     */
    private final static int[] CLOSES = null;
    private final static int[] CLOSES_SUPPORT_IDS = null;
    /**
     * This label is shared word for word with the other Transaction Manager events.
     */
    private final static String SUPPORT_INTERFACE = "Transaction Manager";

    /**
     * Constructs an instance of {@link TranmgrAutoSettlementNoTrans}.
     */
    public TranmgrAutoSettlementNoTrans()
    {
        // All three slots are passed as null; the casts only select which parameter each null
        // fills.
        this (
                (AContext[])null,
                (Object[])null,
                (byte[])null
        );
    }

    /**
    * Constructs an instance of {@link TranmgrAutoSettlementNoTrans}.
    *
    * @param context the {@link AContext}s
    */
    public TranmgrAutoSettlementNoTrans(
            AContext[] context)
    {
        this (
                context,
                (Object[])null,
                (byte[])null
        );
    }

    /**
    * Constructs an instance of {@link TranmgrAutoSettlementNoTrans}.
    *
    * @param detail the detail parameters
    */
    public TranmgrAutoSettlementNoTrans(
            Object[] detail)
    {
        this (
                (AContext[])null,
                detail,
                (byte[])null
        );
    }

    /**
     * Constructs an instance of {@link TranmgrAutoSettlementNoTrans}.
     *
     * @param context the {@link AContext}s
     * @param detail the detail parameters
     */
    public TranmgrAutoSettlementNoTrans(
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
     * Constructs an instance of {@link TranmgrAutoSettlementNoTrans}.
     *
     * @param detail the detail parameters
     * @param data the event data
     */
    public TranmgrAutoSettlementNoTrans(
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
     * Constructs an instance of {@link TranmgrAutoSettlementNoTrans}.
     *
     * @param context the {@link AContext}s
     * @param data the event data
     */
    public TranmgrAutoSettlementNoTrans(
            AContext[] context,
            byte[] data)
    {
        // The cast is needed because an uncast null would match both the (AContext[], Object[])
        // and (AContext[], byte[]) overloads.
        this (
                context,
                (Object[])null,
                data
        );
    }

    /**
    * Constructs an instance of {@link TranmgrAutoSettlementNoTrans}.
    *
    * @param data the event data
    */
    public TranmgrAutoSettlementNoTrans(
            byte[] data)
    {
        this (
                (AContext[])null,
                (Object[])null,
                data
        );
    }

    /**
     * Constructs an instance of {@link TranmgrAutoSettlementNoTrans}.
     *
     * @param context the {@link AContext}s
     * @param detail the detail parameters
     * @param data the event data
     */
    public TranmgrAutoSettlementNoTrans(
            AContext[] context,
            Object[] detail,
            byte[] data)
    {
        // SUPPORT_ID repeats the literal 0x400013dd instead of deriving it, so both must change
        // together. Its lower word is 0x13dd, which is 5085. The categories are the same three as
        // for the auto-settled event.
        super (
                // Event ID...
                EVENT_ID,
                // ...support interface...
                SUPPORT_INTERFACE,
                // ...lower word of Event ID...
                SUPPORT_ID,
                // ...categories...
                new ACategory[] {
                    belvidor.realtime.sdk.eventrecorder.categories.Informational.getInstance(),
                    belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance(),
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
