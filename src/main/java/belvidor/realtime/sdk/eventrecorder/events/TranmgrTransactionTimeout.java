/*
 * Creates the transaction timeout event record, tagged Informational and TimerExpired, with a
 * single TransactionContext class as its PARAM_SOURCES. The overloads only choose which of
 * contexts, parameters and raw data are supplied, pass null for the rest, and then reach the
 * superclass constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.TimerExpired;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

public class TranmgrTransactionTimeout extends AEventRecord
{

    // event record
    private static final Object[] PARAM_SOURCES =
    {
        TransactionContext.class
    };
    public static final int EVENT_ID = 0x4000140e;
    /**
     * Computed from EVENT_ID by AEventRecord.getLowWord during class initialization, so changing
     * EVENT_ID changes this too; being public, other classes can read it.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrTransactionTimeout()
    {
        this(null,
             null,
             null);
    }

    /**
     * Code holding an AContext[] variable always lands here rather than in the Object[] overload,
     * even though the array would also fit as parameters.
     */
    public TranmgrTransactionTimeout(final AContext[] ctx)
    {
        this(ctx,
             null,
             null);
    }

    public TranmgrTransactionTimeout(final AContext[] ctx,
                                     final byte[] data)
    {
        this(ctx,
             null,
             data);
    }

    public TranmgrTransactionTimeout(final Object[] parameters)
    {
        this(null,
             parameters,
             null);
    }

    public TranmgrTransactionTimeout(final Object[] parameters,
                                     final byte[] data)
    {
        this(null,
             parameters,
             data);
    }

    public TranmgrTransactionTimeout(final AContext[] ctx,
                                     final Object[] parameters)
    {
        this(ctx,
             parameters,
             null);
    }

    public TranmgrTransactionTimeout(final AContext[] ctx,
                                     final Object[] parameters,
                                     final byte[] data)
    {
        // The categories array is created anew for every instance, so instances never share one
        // array object; Informational comes before TimerExpired.
        super(EVENT_ID,
              SUPPORT_INTERFACE,
              SUPPORT_ID,
              new ACategory[]
              {
                  Informational.getInstance(),
                  TimerExpired.getInstance()
              },
              ctx,
              parameters,

              PARAM_SOURCES,
              CLOSES,
              CLOSES_SUPPORT_IDS,
              data);
    }
}
