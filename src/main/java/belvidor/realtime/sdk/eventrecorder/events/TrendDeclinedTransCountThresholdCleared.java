/*
 * Builds the event that reports the declined-transaction count trend threshold as cleared, with
 * support interface "RealtimeSDK" and the Informational and OperationalIssue categories. Unlike
 * the transaction manager records, it fills CLOSES with one event id and CLOSES_SUPPORT_IDS with
 * the SUPPORT_ID of TrendDeclinedTransCountThresholdTripped. Both arrays go to AEventRecord along
 * with the caller's contexts, parameters and data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TrendContext;

/**
 * PARAM_SOURCES has six entries: ApplicationContext, Integer 0, EntityContext, Integers 1 and 2,
 * then TrendContext. The trailing comma after the last entry is legal Java and adds no element.
 */
public class TrendDeclinedTransCountThresholdCleared extends AEventRecord
{

    // event record
    private static final Object[] PARAM_SOURCES =
    {
        ApplicationContext.class,
        0,
        EntityContext.class,
        1,
        2,
        TrendContext.class,
    };
    public static final int EVENT_ID = 0x40001b59;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Holds one hex id with its top bit set, so the id is a negative int.
     */
    private static final int[] CLOSES =
    {
        0x80001b58
    };
    /**
     * The entry is read from the other class's public constant rather than written as a literal,
     * so it follows that class; like CLOSES, this array holds exactly one entry.
     */
    private static final int[] CLOSES_SUPPORT_IDS =
    {
        TrendDeclinedTransCountThresholdTripped.SUPPORT_ID
    };
    /**
     * This differs from the "Transaction Manager" string that the Tranmgr records pass.
     */
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public TrendDeclinedTransCountThresholdCleared()
    {
        this(null,
             null,
             null);
    }

    public TrendDeclinedTransCountThresholdCleared(final AContext[] ctx)
    {
        this(ctx,
             null,
             null);
    }

    public TrendDeclinedTransCountThresholdCleared(final AContext[] ctx,
                                                   final byte[] data)
    {
        this(ctx,
             null,
             data);
    }

    public TrendDeclinedTransCountThresholdCleared(final Object[] parameters)
    {
        this(null,
             parameters,
             null);
    }

    public TrendDeclinedTransCountThresholdCleared(final Object[] parameters,
                                                   final byte[] data)
    {
        this(null,
             parameters,
             data);
    }

    public TrendDeclinedTransCountThresholdCleared(final AContext[] ctx,
                                                   final Object[] parameters)
    {
        this(ctx,
             parameters,
             null);
    }

    public TrendDeclinedTransCountThresholdCleared(final AContext[] ctx,
                                                   final Object[] parameters,
                                                   final byte[] data)
    {
        super(EVENT_ID,
              SUPPORT_INTERFACE,
              SUPPORT_ID,
              new ACategory[]
              {
                  Informational.getInstance(),
                  OperationalIssue.getInstance()
              },
              ctx,
              parameters,

              PARAM_SOURCES,
              CLOSES,
              CLOSES_SUPPORT_IDS,
              data);
    }
}
