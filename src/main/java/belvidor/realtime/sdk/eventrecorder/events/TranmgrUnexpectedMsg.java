/*
 * Builds the unexpected-message event record for the transaction manager. Every constructor ends
 * in super with the fixed ids, the Warning, OperationalIssue and LegacyEventLogEvent categories
 * and PARAM_SOURCES. It adds whatever contexts, parameters and raw data the caller passed, or null
 * where an overload omits one.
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

/**
 * PARAM_SOURCES mixes two context classes, MessageContext then NodeContext, with the autoboxed
 * Integers 0 and 1. The Object[] type is what lets classes and numbers sit in one array, and the
 * superclass gets them in this order.
 */
public class TranmgrUnexpectedMsg extends AEventRecord
{

    // event record
    private static final Object[] PARAM_SOURCES =
    {
        MessageContext.class,
        NodeContext.class,
        0,
        1
    };
    /**
     * With its top bit set, this literal is a negative int.
     */
    public static final int EVENT_ID = 0x80001392;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrUnexpectedMsg()
    {
        this(null,
             null,
             null);
    }

    public TranmgrUnexpectedMsg(final AContext[] ctx)
    {
        this(ctx,
             null,
             null);
    }

    /**
     * Supplies contexts and raw data but leaves parameters null.
     */
    public TranmgrUnexpectedMsg(final AContext[] ctx,
                                final byte[] data)
    {
        this(ctx,
             null,
             data);
    }

    public TranmgrUnexpectedMsg(final Object[] parameters)
    {
        this(null,
             parameters,
             null);
    }

    public TranmgrUnexpectedMsg(final Object[] parameters,
                                final byte[] data)
    {
        this(null,
             parameters,
             data);
    }

    /**
     * For records without raw data, the byte[] slot reaches the superclass as null.
     */
    public TranmgrUnexpectedMsg(final AContext[] ctx,
                                final Object[] parameters)
    {
        this(ctx,
             parameters,
             null);
    }

    public TranmgrUnexpectedMsg(final AContext[] ctx,
                                final Object[] parameters,
                                final byte[] data)
    {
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
