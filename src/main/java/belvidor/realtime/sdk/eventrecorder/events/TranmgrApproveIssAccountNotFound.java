package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * 
 * Transaction Manager event: issuer account not found on approval.
 *
 */
public class TranmgrApproveIssAccountNotFound extends AEventRecord
{
    /**
     * There are seven positional sources: node, acquirer, card acceptor and terminal contexts,
     * then a boxed Integer 0, then account id and card contexts. The order is passed to the
     * superclass unchanged, so inserting or moving an entry shifts every later position.
     */
    private final static Object[] PARAM_SOURCES =
    {
        belvidor.realtime.sdk.eventrecorder.contexts.NodeContext.class,
        belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext.class,
        belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext.class,
        belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext.class,
        0,
        belvidor.realtime.sdk.eventrecorder.contexts.AccountIdContext.class,
        belvidor.realtime.sdk.eventrecorder.contexts.CardContext.class
    };

    /**
     * Identifies an instance of the {@link TranmgrApproveIssAccountNotFound} event type.
     */
    public static final int EVENT_ID = 0x800013ee;

    /**
     * This is the same as {@link TranmgrApproveIssAccountNotFound#EVENT_ID} except only the lower word is given.
     */
    public static final int SUPPORT_ID = getLowWord(0x800013ee);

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
     * Constructs an instance of {@link TranmgrApproveIssAccountNotFound}.
     */
    public TranmgrApproveIssAccountNotFound()
    {
        // All three slots are passed as null; the casts only mark which slot each null fills.
        this (
                (AContext[])null,
                (Object[])null,
                (byte[])null
        );
    }

    /**
    * Constructs an instance of {@link TranmgrApproveIssAccountNotFound}.
    *
    * @param context the {@link AContext}s
    */
    public TranmgrApproveIssAccountNotFound(
            AContext[] context)
    {
        this (
                context,
                (Object[])null,
                (byte[])null
        );
    }

    /**
    * Constructs an instance of {@link TranmgrApproveIssAccountNotFound}.
    *
    * @param detail the detail parameters
    */
    public TranmgrApproveIssAccountNotFound(
            Object[] detail)
    {
        this (
                (AContext[])null,
                detail,
                (byte[])null
        );
    }

    /**
     * Constructs an instance of {@link TranmgrApproveIssAccountNotFound}.
     *
     * @param context the {@link AContext}s
     * @param detail the detail parameters
     */
    public TranmgrApproveIssAccountNotFound(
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
     * Constructs an instance of {@link TranmgrApproveIssAccountNotFound}.
     *
     * @param detail the detail parameters
     * @param data the event data
     */
    public TranmgrApproveIssAccountNotFound(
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
     * Constructs an instance of {@link TranmgrApproveIssAccountNotFound}.
     *
     * @param context the {@link AContext}s
     * @param data the event data
     */
    public TranmgrApproveIssAccountNotFound(
            AContext[] context,
            byte[] data)
    {
        // The cast on null is required here, since an uncast null would fit both the Object[] and
        // byte[] overloads.
        this (
                context,
                (Object[])null,
                data
        );
    }

    /**
    * Constructs an instance of {@link TranmgrApproveIssAccountNotFound}.
    *
    * @param data the event data
    */
    public TranmgrApproveIssAccountNotFound(
            byte[] data)
    {
        this (
                (AContext[])null,
                (Object[])null,
                data
        );
    }

    /**
     * Constructs an instance of {@link TranmgrApproveIssAccountNotFound}.
     *
     * @param context the {@link AContext}s
     * @param detail the detail parameters
     * @param data the event data
     */
    public TranmgrApproveIssAccountNotFound(
            AContext[] context,
            Object[] detail,
            byte[] data)
    {
        // EVENT_ID 0x800013ee is negative as a Java int because its top bit is set. SUPPORT_ID
        // repeats the same literal, and its lower word is 0x13ee, which is 5102. Only Warning and
        // LegacyEventLogEvent are listed as categories, with Warning first to match the 0x8
        // nibble.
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
