/*
 * Records an unsupported extended transaction type event from the transaction manager. Each
 * constructor forwards to the full one, which gives AEventRecord the fixed ids, the "Transaction
 * Manager" interface name and the Warning, OperationalIssue and LegacyEventLogEvent categories. It
 * also passes a PARAM_SOURCES of MessageContext, NodeContext and the Integer 0, in that order,
 * together with the caller's contexts, parameters and raw data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public class TranmgrUnsupportedExtendedTranType extends AEventRecord
{

    // event record
    private static final Object[] PARAM_SOURCES =
    {
        MessageContext.class,
        NodeContext.class,
        0
    };
    /**
     * The literal has its top bit set, so it reads as a negative int.
     */
    public static final int EVENT_ID = 0x8000140c;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrUnsupportedExtendedTranType()
    {
        this(null,
             null,
             null);
    }

    public TranmgrUnsupportedExtendedTranType(final AContext[] ctx)
    {
        this(ctx,
             null,
             null);
    }

    public TranmgrUnsupportedExtendedTranType(final AContext[] ctx,
                                              final byte[] data)
    {
        this(ctx,
             null,
             data);
    }

    /**
     * A bare null argument goes to the more specific AContext[] overload instead; casting to
     * Object[] reaches this one.
     */
    public TranmgrUnsupportedExtendedTranType(final Object[] parameters)
    {
        this(null,
             parameters,
             null);
    }

    /**
     * Takes parameters plus raw data, so the context array reaches the superclass as null.
     */
    public TranmgrUnsupportedExtendedTranType(final Object[] parameters,
                                              final byte[] data)
    {
        this(null,
             parameters,
             data);
    }

    public TranmgrUnsupportedExtendedTranType(final AContext[] ctx,
                                              final Object[] parameters)
    {
        this(ctx,
             parameters,
             null);
    }

    public TranmgrUnsupportedExtendedTranType(final AContext[] ctx,
                                              final Object[] parameters,
                                              final byte[] data)
    {
        // The category array is new for each instance.
        super(EVENT_ID,
              SUPPORT_INTERFACE,
              SUPPORT_ID,
              new ACategory[]
              {
                  Warning.getInstance(),
                  OperationalIssue.getInstance(),
                  LegacyEventLogEvent.getInstance()
              },
              ctx,
              parameters,

              PARAM_SOURCES,
              CLOSES,
              CLOSES_SUPPORT_IDS,
              data);
    }
}
