/*
 * Represents the transaction manager's unable-to-locate-transaction event. Every constructor
 * converges on the three-argument form, which passes AEventRecord the fixed event and support ids,
 * the "Transaction Manager" interface name, four categories and a two-entry PARAM_SOURCES of
 * TransactionContext then NodeContext classes. The caller's contexts, parameters and data go
 * through as given, or as null where the chosen overload lacks them.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

public class TranmgrUnableToLocateTran extends AEventRecord
{

    // event record
    private static final Object[] PARAM_SOURCES =
    {
        TransactionContext.class,
        NodeContext.class
    };
    /**
     * The hex literal sets the top bit, so as a signed Java int this value is negative, which
     * matters to any code that sorts or range-checks event ids.
     */
    public static final int EVENT_ID = 0x80001393;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrUnableToLocateTran()
    {
        this(null,
             null,
             null);
    }

    public TranmgrUnableToLocateTran(final AContext[] ctx)
    {
        this(ctx,
             null,
             null);
    }

    public TranmgrUnableToLocateTran(final AContext[] ctx,
                                     final byte[] data)
    {
        this(ctx,
             null,
             data);
    }

    /**
     * Only parameters are given, so the superclass gets null for both the contexts and the data.
     */
    public TranmgrUnableToLocateTran(final Object[] parameters)
    {
        this(null,
             parameters,
             null);
    }

    public TranmgrUnableToLocateTran(final Object[] parameters,
                                     final byte[] data)
    {
        this(null,
             parameters,
             data);
    }

    public TranmgrUnableToLocateTran(final AContext[] ctx,
                                     final Object[] parameters)
    {
        this(ctx,
             parameters,
             null);
    }

    public TranmgrUnableToLocateTran(final AContext[] ctx,
                                     final Object[] parameters,
                                     final byte[] data)
    {
        // Each call builds a fresh four-entry category array, so no instance shares it with
        // another.
        super(EVENT_ID,
              SUPPORT_INTERFACE,
              SUPPORT_ID,
              new ACategory[]
              {
                  Warning.getInstance(),
                  OperationalIssue.getInstance(),
                  Declined.getInstance(),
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
