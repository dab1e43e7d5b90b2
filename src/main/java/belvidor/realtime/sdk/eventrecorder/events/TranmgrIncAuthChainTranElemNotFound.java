/*
 * Defines one event record type for the Transaction Manager interface, categorized only as Warning
 * and OperationalIssue, without LegacyEventLogEvent. Constructor overloads reduce to the
 * three-argument form, which passes static metadata plus the caller's contexts, objects and bytes
 * to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

public class TranmgrIncAuthChainTranElemNotFound extends AEventRecord
{


    public TranmgrIncAuthChainTranElemNotFound()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * Single super call. This category array has two entries, fewer than most of the other records
     * alongside it.
     */
    public TranmgrIncAuthChainTranElemNotFound(AContext[] ca, Object[] oa, byte[] b)
    {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
            new ACategory[]
            {
                Warning.getInstance(),
                OperationalIssue.getInstance()
            },
            ca, oa, PARAM_SOURCES,
            CLOSES, CLOSES_SUPPORT_IDS, b);
    }

    public TranmgrIncAuthChainTranElemNotFound(AContext[] ca, Object[] oa)
    {
        this(ca, oa, (byte[])null);
    }

    /**
     * Takes objects only; the contexts and byte array go up as null.
     */
    public TranmgrIncAuthChainTranElemNotFound(Object[] oses)
    {
        this((AContext[])null, oses, (byte[])null);
    }

    public TranmgrIncAuthChainTranElemNotFound(Object[] oses, byte[] b)
    {
        this((AContext[])null, oses, b);
    }

    public TranmgrIncAuthChainTranElemNotFound(AContext[] cses)
    {
        this(cses, (Object[])null, (byte[])null);
    }

    public TranmgrIncAuthChainTranElemNotFound(AContext[] cses, byte[] b)
    {
        this(cses, (Object[])null, b);
    }

    public TranmgrIncAuthChainTranElemNotFound(byte[] b)
    {
        this((AContext[])null, (Object[])null, b);
    }


    /**
     * Two context classes, TransactionContext before SourceNodeContext, followed by one Integer 0.
     * The order matters because the array is passed to AEventRecord as is.
     */
    private static final Object[] PARAM_SOURCES =
    {
        TransactionContext.class,
        SourceNodeContext.class,
        0
    };

    public static final int EVENT_ID = 0x8000144D;
    /**
     * Derived from EVENT_ID through getLowWord during class initialization.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";
}
