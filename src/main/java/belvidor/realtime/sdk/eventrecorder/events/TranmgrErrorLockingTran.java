/*
 * Records an error raised while locking a transaction as a Transaction Manager event with a
 * constant event id and a support id derived from it. It passes the Error and OperationalIssue
 * categories to the superclass, with TransactionContext as its one parameter source and no closes
 * lists. Every constructor except the three-argument one passes null for the arguments it omits
 * and delegates, so only contexts, parameters and data vary between instances.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

/**
 * The event used when an error occurs locking a transaction. 
 */
public class TranmgrErrorLockingTran extends AEventRecord
{
    private static final Object[] PARAM_SOURCES =  
    {TransactionContext.class};

    public static final int EVENT_ID     = 0xC000143C;
    /**
     * Follows EVENT_ID through AEventRecord.getLowWord; the value is fixed once, at class
     * initialisation.
     */
    public static final int SUPPORT_ID   = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrErrorLockingTran()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public TranmgrErrorLockingTran(AContext[] contexts)
    {
        this(contexts, (Object[])null, (byte[])null);
    }

    /**
     * A call that passes an AContext[] resolves to the contexts constructor instead of this one,
     * since AContext[] is also an Object[] but the more specific match.
     */
    public TranmgrErrorLockingTran(Object[] parameters)
    {
        this((AContext[])null, parameters, (byte[])null);
    }

    public TranmgrErrorLockingTran(byte[] data)
    {
        this((AContext[])null, (Object[])null, data);
    }

    public TranmgrErrorLockingTran(AContext[] contexts, byte[] data)
    {
        this(contexts, (Object[])null, data);
    }

    public TranmgrErrorLockingTran(Object[] parameters, byte[] data)
    {
        this((AContext[])null, parameters, data);
    }

    public TranmgrErrorLockingTran(AContext[] contexts, Object[] parameters)
    {
        this(contexts, parameters, (byte[])null);
    }

    public TranmgrErrorLockingTran(AContext[] contexts, Object[] parameters, byte[] data)
    {
        // Error carries its full package name so that it is not taken as java.lang.Error; a new
        // category array is created on each construction.
        super(EVENT_ID,
              SUPPORT_INTERFACE,
              SUPPORT_ID,
              new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
                               OperationalIssue.getInstance()},
              contexts,
              parameters,
              PARAM_SOURCES,
              CLOSES, CLOSES_SUPPORT_IDS,
              data);
    }
}
