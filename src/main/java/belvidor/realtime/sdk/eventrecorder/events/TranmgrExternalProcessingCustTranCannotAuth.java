/*
 * Builds the Transaction Manager error event for a customer transaction that external processing
 * cannot authorise. The three-argument constructor alone calls the superclass, passing a constant
 * event id, a support id derived from it, the interface label, the Error, OperationalIssue and
 * MessageProcessing categories, and a parameter-source list of three integer entries followed by
 * ExceptionContext. The other constructors fill the missing contexts, parameters or data with null
 * and delegate to it.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * The customer specified transaction can not be authorized by external processing. Error logged.
 */
public class TranmgrExternalProcessingCustTranCannotAuth extends AEventRecord
{
    /**
     * The int literals are autoboxed to Integer and sit ahead of the ExceptionContext class; the
     * superclass receives the list in this order.
     */
    private static final Object[] PARAM_SOURCES =  
    {0, 1, 2, ExceptionContext.class};

    public static final int EVENT_ID     = 0xC0001453;
    /**
     * Obtained from EVENT_ID through AEventRecord.getLowWord at class initialisation.
     */
    public static final int SUPPORT_ID   = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrExternalProcessingCustTranCannotAuth()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * An AContext[] argument selects this constructor over the Object[] overload, because
     * AContext[] is the more specific array type.
     */
    public TranmgrExternalProcessingCustTranCannotAuth(AContext[] contexts)
    {
        this(contexts, (Object[])null, (byte[])null);
    }

    public TranmgrExternalProcessingCustTranCannotAuth(Object[] parameters)
    {
        this((AContext[])null, parameters, (byte[])null);
    }

    public TranmgrExternalProcessingCustTranCannotAuth(byte[] data)
    {
        this((AContext[])null, (Object[])null, data);
    }

    public TranmgrExternalProcessingCustTranCannotAuth(AContext[] contexts, byte[] data)
    {
        this(contexts, (Object[])null, data);
    }

    public TranmgrExternalProcessingCustTranCannotAuth(Object[] parameters, byte[] data)
    {
        this((AContext[])null, parameters, data);
    }

    public TranmgrExternalProcessingCustTranCannotAuth(AContext[] contexts, Object[] parameters)
    {
        this(contexts, parameters, (byte[])null);
    }

    public TranmgrExternalProcessingCustTranCannotAuth(AContext[] contexts, Object[] parameters, byte[] data)
    {
        // Error is given in full because the simple name refers to java.lang.Error, which is
        // imported implicitly.
        super(EVENT_ID,
              SUPPORT_INTERFACE,
              SUPPORT_ID,
              new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
                               OperationalIssue.getInstance(), 
                               MessageProcessing.getInstance()},
              contexts,
              parameters,
              PARAM_SOURCES,
              CLOSES, CLOSES_SUPPORT_IDS,
              data);
    }
}
