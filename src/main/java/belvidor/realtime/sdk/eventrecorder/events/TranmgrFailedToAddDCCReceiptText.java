/*
 * Records the Transaction Manager error event for DCC receipt text that could not be added to a
 * transaction. The three-argument constructor is the only one that calls the superclass, passing a
 * fixed event id, a support id derived from it, the interface label, the Error and
 * OperationalIssue categories, and a parameter-source list of NodeContext and TranInfoContext,
 * then two integer entries, then ExceptionContext. The remaining constructors pass null for
 * whatever they omit and delegate.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;

/**
 * DCC receipt text could not be added to the transaction. Error logged.
 */
public class TranmgrFailedToAddDCCReceiptText extends AEventRecord
{
    /**
     * Two context classes lead, then int literals autoboxed to Integer, then ExceptionContext; the
     * superclass receives this order unchanged.
     */
    private static final Object[] PARAM_SOURCES =  
    {NodeContext.class, TranInfoContext.class, 0, 1, ExceptionContext.class};

    public static final int EVENT_ID     = 0xC0001469;
    /**
     * Derived from EVENT_ID through AEventRecord.getLowWord, fixed at class initialisation.
     */
    public static final int SUPPORT_ID   = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrFailedToAddDCCReceiptText()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * An AContext[] argument resolves here rather than to the Object[] overload, as the more
     * specific array type.
     */
    public TranmgrFailedToAddDCCReceiptText(AContext[] contexts)
    {
        this(contexts, (Object[])null, (byte[])null);
    }

    public TranmgrFailedToAddDCCReceiptText(Object[] parameters)
    {
        this((AContext[])null, parameters, (byte[])null);
    }

    public TranmgrFailedToAddDCCReceiptText(byte[] data)
    {
        this((AContext[])null, (Object[])null, data);
    }

    public TranmgrFailedToAddDCCReceiptText(AContext[] contexts, byte[] data)
    {
        this(contexts, (Object[])null, data);
    }

    public TranmgrFailedToAddDCCReceiptText(Object[] parameters, byte[] data)
    {
        this((AContext[])null, parameters, data);
    }

    public TranmgrFailedToAddDCCReceiptText(AContext[] contexts, Object[] parameters)
    {
        this(contexts, parameters, (byte[])null);
    }

    public TranmgrFailedToAddDCCReceiptText(AContext[] contexts, Object[] parameters, byte[] data)
    {
        // Error is written with its package name because the bare name would resolve to the
        // implicitly imported java.lang.Error.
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
