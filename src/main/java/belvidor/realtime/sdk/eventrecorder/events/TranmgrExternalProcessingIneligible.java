/*
 * Produces the warning-level Transaction Manager event for a transaction that does not qualify for
 * external processing. Its three-argument constructor hands the superclass a fixed event id, a
 * support id derived from it, the interface label, the Warning, OperationalIssue and
 * MessageProcessing categories, and a parameter-source list of two integer entries followed by
 * TranInfoContext and ExceptionContext. The remaining constructors pass null for the arguments
 * they omit and call that constructor, so nothing else differs between instances.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;

/**
 * This transaction is not eligible for external processing. Warning logged.
 */
public class TranmgrExternalProcessingIneligible extends AEventRecord
{
    /**
     * Integer entries come first (autoboxed from int literals), then two context classes; the
     * superclass receives them in this order.
     */
    private static final Object[] PARAM_SOURCES =  
    {0, 1, TranInfoContext.class, ExceptionContext.class};

    public static final int EVENT_ID     = 0x80001464;
    /**
     * Derived from EVENT_ID by AEventRecord.getLowWord, so the two must stay in step.
     */
    public static final int SUPPORT_ID   = AEventRecord.getLowWord(EVENT_ID);

    /**
     * Null closes lists mean this event passes no ids to close, and the same static nulls are
     * shared by all instances.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrExternalProcessingIneligible()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * A bare null here is ambiguous with the byte[] constructor and must be cast; an AContext[]
     * argument lands here rather than on the Object[] overload.
     */
    public TranmgrExternalProcessingIneligible(AContext[] contexts)
    {
        this(contexts, (Object[])null, (byte[])null);
    }

    public TranmgrExternalProcessingIneligible(Object[] parameters)
    {
        this((AContext[])null, parameters, (byte[])null);
    }

    public TranmgrExternalProcessingIneligible(byte[] data)
    {
        this((AContext[])null, (Object[])null, data);
    }

    public TranmgrExternalProcessingIneligible(AContext[] contexts, byte[] data)
    {
        this(contexts, (Object[])null, data);
    }

    public TranmgrExternalProcessingIneligible(Object[] parameters, byte[] data)
    {
        this((AContext[])null, parameters, data);
    }

    public TranmgrExternalProcessingIneligible(AContext[] contexts, Object[] parameters)
    {
        this(contexts, parameters, (byte[])null);
    }

    public TranmgrExternalProcessingIneligible(AContext[] contexts, Object[] parameters, byte[] data)
    {
        // A fresh category array is built per instance, with Warning ahead of OperationalIssue and
        // MessageProcessing.
        super(EVENT_ID,
              SUPPORT_INTERFACE,
              SUPPORT_ID,
              new ACategory[] {Warning.getInstance(), 
                               OperationalIssue.getInstance(), 
                               MessageProcessing.getInstance()},
              contexts,
              parameters,
              PARAM_SOURCES,
              CLOSES, CLOSES_SUPPORT_IDS,
              data);
    }
}
