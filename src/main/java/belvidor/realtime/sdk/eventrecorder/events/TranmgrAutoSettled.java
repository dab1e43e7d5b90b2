package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * 
 * Transaction Manager event: auto-settled.
 *
 */
public class TranmgrAutoSettled extends AEventRecord
{
    /**
     * This event has a single detail source, the node context.
     */
    private final static Object[] PARAM_SOURCES =
    {
        belvidor.realtime.sdk.eventrecorder.contexts.NodeContext.class
    };

    /**
     * Identifies an instance of the {@link TranmgrAutoSettled} event type.
     */
    public static final int EVENT_ID = 0x4000138d;

    /**
     * This is the same as {@link TranmgrAutoSettled#EVENT_ID} except only the lower word is given.
     */
    public static final int SUPPORT_ID = getLowWord(0x4000138d);

    /**
     * Null means this event closes nothing. Any IDs added here need their lower words added to
     * CLOSES_SUPPORT_IDS in the same order.
     */
    private final static int[] CLOSES = null;
    private final static int[] CLOSES_SUPPORT_IDS = null;
    /**
     * This label is shared word for word with the other Transaction Manager events.
     */
    private final static String SUPPORT_INTERFACE = "Transaction Manager";

    /**
     * Constructs an instance of {@link TranmgrAutoSettled}.
     */
    public TranmgrAutoSettled()
    {
        // All three slots are passed as null; the casts name the slot each null fills.
        this (
                (AContext[])null,
                (Object[])null,
                (byte[])null
        );
    }

    /**
    * Constructs an instance of {@link TranmgrAutoSettled}.
    *
    * @param context the {@link AContext}s
    */
    public TranmgrAutoSettled(
            AContext[] context)
    {
        this (
                context,
                (Object[])null,
                (byte[])null
        );
    }

    /**
    * Constructs an instance of {@link TranmgrAutoSettled}.
    *
    * @param detail the detail parameters
    */
    public TranmgrAutoSettled(
            Object[] detail)
    {
        this (
                (AContext[])null,
                detail,
                (byte[])null
        );
    }

    /**
     * Constructs an instance of {@link TranmgrAutoSettled}.
     *
     * @param context the {@link AContext}s
     * @param detail the detail parameters
     */
    public TranmgrAutoSettled(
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
     * Constructs an instance of {@link TranmgrAutoSettled}.
     *
     * @param detail the detail parameters
     * @param data the event data
     */
    public TranmgrAutoSettled(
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
     * Constructs an instance of {@link TranmgrAutoSettled}.
     *
     * @param context the {@link AContext}s
     * @param data the event data
     */
    public TranmgrAutoSettled(
            AContext[] context,
            byte[] data)
    {
        // Without this cast, a null in this position would be ambiguous between the two-argument
        // overloads.
        this (
                context,
                (Object[])null,
                data
        );
    }

    /**
    * Constructs an instance of {@link TranmgrAutoSettled}.
    *
    * @param data the event data
    */
    public TranmgrAutoSettled(
            byte[] data)
    {
        this (
                (AContext[])null,
                (Object[])null,
                data
        );
    }

    /**
     * Constructs an instance of {@link TranmgrAutoSettled}.
     *
     * @param context the {@link AContext}s
     * @param detail the detail parameters
     * @param data the event data
     */
    public TranmgrAutoSettled(
            AContext[] context,
            Object[] detail,
            byte[] data)
    {
        // SUPPORT_ID repeats the literal 0x4000138d, so it must be kept in step with EVENT_ID by
        // hand. Its lower word is 0x138d, which is 5005. The 0x4 nibble goes with Informational,
        // listed first.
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
