package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * 
 * Transaction Manager event: abort notification requested.
 *
 */
public class TranmgrAbortNotificationRequested extends AEventRecord
{
    /**
     * Detail sources are given in a fixed order and handed to the superclass unchanged, so
     * reordering entries changes what each detail position is paired with. This event lists a
     * transaction context first, then a control node context.
     */
    private final static Object[] PARAM_SOURCES =
    {
        belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext.class,
        belvidor.realtime.sdk.eventrecorder.contexts.ControlNodeContext.class
    };

    /**
     * Identifies an instance of the {@link TranmgrAbortNotificationRequested} event type.
     */
    public static final int EVENT_ID = 0x40001424;

    /**
     * This is the same as {@link TranmgrAbortNotificationRequested#EVENT_ID} except only the lower word is given.
     */
    public static final int SUPPORT_ID = getLowWord(0x40001424);

    /**
     * Null means this event closes no earlier events. If entries are ever added here,
     * CLOSES_SUPPORT_IDS must gain the lower word of each one in the same order.
     */
    private final static int[] CLOSES = null;
    private final static int[] CLOSES_SUPPORT_IDS = null;
    /**
     * This label is passed as the support interface and is shared word for word by every
     * Transaction Manager event in this package.
     */
    private final static String SUPPORT_INTERFACE = "Transaction Manager";

    /**
     * Constructs an instance of {@link TranmgrAbortNotificationRequested}.
     */
    public TranmgrAbortNotificationRequested()
    {
        // No contexts, details or data are supplied, so all three slots reach the full constructor
        // as null. The casts mark which slot each null fills.
        this (
                (AContext[])null,
                (Object[])null,
                (byte[])null
        );
    }

    /**
    * Constructs an instance of {@link TranmgrAbortNotificationRequested}.
    *
    * @param context the {@link AContext}s
    */
    public TranmgrAbortNotificationRequested(
            AContext[] context)
    {
        // Only contexts are supplied; details and data stay null.
        this (
                context,
                (Object[])null,
                (byte[])null
        );
    }

    /**
    * Constructs an instance of {@link TranmgrAbortNotificationRequested}.
    *
    * @param detail the detail parameters
    */
    public TranmgrAbortNotificationRequested(
            Object[] detail)
    {
        // Only details are supplied; contexts and data stay null.
        this (
                (AContext[])null,
                detail,
                (byte[])null
        );
    }

    /**
     * Constructs an instance of {@link TranmgrAbortNotificationRequested}.
     *
     * @param context the {@link AContext}s
     * @param detail the detail parameters
     */
    public TranmgrAbortNotificationRequested(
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
     * Constructs an instance of {@link TranmgrAbortNotificationRequested}.
     *
     * @param detail the detail parameters
     * @param data the event data
     */
    public TranmgrAbortNotificationRequested(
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
     * Constructs an instance of {@link TranmgrAbortNotificationRequested}.
     *
     * @param context the {@link AContext}s
     * @param data the event data
     */
    public TranmgrAbortNotificationRequested(
            AContext[] context,
            byte[] data)
    {
        // The cast on null is required because a bare null here would fit both the (AContext[],
        // Object[]) and (AContext[], byte[]) overloads.
        this (
                context,
                (Object[])null,
                data
        );
    }

    /**
    * Constructs an instance of {@link TranmgrAbortNotificationRequested}.
    *
    * @param data the event data
    */
    public TranmgrAbortNotificationRequested(
            byte[] data)
    {
        this (
                (AContext[])null,
                (Object[])null,
                data
        );
    }

    /**
     * Constructs an instance of {@link TranmgrAbortNotificationRequested}.
     *
     * @param context the {@link AContext}s
     * @param detail the detail parameters
     * @param data the event data
     */
    public TranmgrAbortNotificationRequested(
            AContext[] context,
            Object[] detail,
            byte[] data)
    {
        // Every other constructor ends up here. SUPPORT_ID repeats the literal 0x40001424 instead
        // of reading EVENT_ID, so the two must be changed together. As the existing comment
        // describes, its lower word is 0x1424, which is 5156 in decimal. The high nibble 0x4
        // matches the Informational category listed first, as it does for the other 0x4 events
        // here.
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
