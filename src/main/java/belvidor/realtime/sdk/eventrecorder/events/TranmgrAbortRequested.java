package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * 
 * Transaction Manager event: abort requested.
 *
 */
public class TranmgrAbortRequested extends AEventRecord
{
    /**
     * This event has a single detail source, the transaction context, and the order of this array
     * is handed to the superclass as is.
     */
    private final static Object[] PARAM_SOURCES =
    {
        belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext.class
    };

    /**
     * Identifies an instance of the {@link TranmgrAbortRequested} event type.
     */
    public static final int EVENT_ID = 0x400013e2;

    /**
     * This is the same as {@link TranmgrAbortRequested#EVENT_ID} except only the lower word is given.
     */
    public static final int SUPPORT_ID = getLowWord(0x400013e2);

    /**
     * Null means this event closes no earlier events. If entries are added, CLOSES_SUPPORT_IDS
     * must list their lower words in the same order.
     */
    private final static int[] CLOSES = null;
    private final static int[] CLOSES_SUPPORT_IDS = null;
    /**
     * This label is shared word for word with the other Transaction Manager events.
     */
    private final static String SUPPORT_INTERFACE = "Transaction Manager";

    /**
     * Constructs an instance of {@link TranmgrAbortRequested}.
     */
    public TranmgrAbortRequested()
    {
        // All three slots are passed as null; the casts name the slot each null fills.
        this (
                (AContext[])null,
                (Object[])null,
                (byte[])null
        );
    }

    /**
    * Constructs an instance of {@link TranmgrAbortRequested}.
    *
    * @param context the {@link AContext}s
    */
    public TranmgrAbortRequested(
            AContext[] context)
    {
        this (
                context,
                (Object[])null,
                (byte[])null
        );
    }

    /**
    * Constructs an instance of {@link TranmgrAbortRequested}.
    *
    * @param detail the detail parameters
    */
    public TranmgrAbortRequested(
            Object[] detail)
    {
        this (
                (AContext[])null,
                detail,
                (byte[])null
        );
    }

    /**
     * Constructs an instance of {@link TranmgrAbortRequested}.
     *
     * @param context the {@link AContext}s
     * @param detail the detail parameters
     */
    public TranmgrAbortRequested(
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
     * Constructs an instance of {@link TranmgrAbortRequested}.
     *
     * @param detail the detail parameters
     * @param data the event data
     */
    public TranmgrAbortRequested(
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
     * Constructs an instance of {@link TranmgrAbortRequested}.
     *
     * @param context the {@link AContext}s
     * @param data the event data
     */
    public TranmgrAbortRequested(
            AContext[] context,
            byte[] data)
    {
        // A bare null here would be ambiguous between the (AContext[], Object[]) and (AContext[],
        // byte[]) overloads, so the cast is required.
        this (
                context,
                (Object[])null,
                data
        );
    }

    /**
    * Constructs an instance of {@link TranmgrAbortRequested}.
    *
    * @param data the event data
    */
    public TranmgrAbortRequested(
            byte[] data)
    {
        this (
                (AContext[])null,
                (Object[])null,
                data
        );
    }

    /**
     * Constructs an instance of {@link TranmgrAbortRequested}.
     *
     * @param context the {@link AContext}s
     * @param detail the detail parameters
     * @param data the event data
     */
    public TranmgrAbortRequested(
            AContext[] context,
            Object[] detail,
            byte[] data)
    {
        // SUPPORT_ID repeats the literal 0x400013e2 rather than deriving it from EVENT_ID, so both
        // must change together. Its lower word is 0x13e2, which is 5090. The 0x4 high nibble goes
        // with the Informational category listed first.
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
                    belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(),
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
