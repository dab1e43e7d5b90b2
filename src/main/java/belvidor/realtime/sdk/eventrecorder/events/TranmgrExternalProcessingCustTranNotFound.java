/*
 * Represents the Transaction Manager error event for a customer-requested transaction that could
 * not be found. The three-argument constructor is the only path to the superclass: it passes the
 * constant event id, a support id derived from it, the interface label, a single Error category
 * and a parameter-source list of two integer entries plus ExceptionContext. Each shorter
 * constructor supplies null for what it omits and delegates.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * The transaction requested by the customer was not found. Error logged. 
 */
public class TranmgrExternalProcessingCustTranNotFound extends AEventRecord
{
    /**
     * Holds autoboxed Integer entries before the ExceptionContext class, and is passed unchanged
     * to the superclass.
     */
    private static final Object[] PARAM_SOURCES =  
    {0, 1, ExceptionContext.class};

    public static final int EVENT_ID     = 0xC0001452;
    /**
     * Depends on EVENT_ID through AEventRecord.getLowWord, so it changes whenever the event id
     * does.
     */
    public static final int SUPPORT_ID   = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrExternalProcessingCustTranNotFound()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public TranmgrExternalProcessingCustTranNotFound(AContext[] contexts)
    {
        this(contexts, (Object[])null, (byte[])null);
    }

    /**
     * An AContext[] passed as the argument binds to the contexts constructor instead, since it is
     * the more specific overload.
     */
    public TranmgrExternalProcessingCustTranNotFound(Object[] parameters)
    {
        this((AContext[])null, parameters, (byte[])null);
    }

    public TranmgrExternalProcessingCustTranNotFound(byte[] data)
    {
        this((AContext[])null, (Object[])null, data);
    }

    public TranmgrExternalProcessingCustTranNotFound(AContext[] contexts, byte[] data)
    {
        this(contexts, (Object[])null, data);
    }

    public TranmgrExternalProcessingCustTranNotFound(Object[] parameters, byte[] data)
    {
        this((AContext[])null, parameters, data);
    }

    public TranmgrExternalProcessingCustTranNotFound(AContext[] contexts, Object[] parameters)
    {
        this(contexts, parameters, (byte[])null);
    }

    public TranmgrExternalProcessingCustTranNotFound(AContext[] contexts, Object[] parameters, byte[] data)
    {
        // Error is fully qualified to keep it apart from java.lang.Error; the category array holds
        // just this one entry.
        super(EVENT_ID,
              SUPPORT_INTERFACE,
              SUPPORT_ID,
              new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance()},
              contexts,
              parameters,
              PARAM_SOURCES,
              CLOSES, CLOSES_SUPPORT_IDS,
              data);
    }
}
