/*
 * Describes a warning-level Transaction Manager event about invalid currency conversion
 * information returned from external processing. It hands the superclass a fixed event id, a
 * support id derived from that id, the interface label, three categories (Warning,
 * OperationalIssue, MessageProcessing) and a parameter-source list that mixes context classes with
 * integer entries. The seven convenience constructors supply null for whichever of contexts,
 * parameters and data they do not take, then call the three-argument constructor, which is the
 * only one that reaches the superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

/**
 * Invalid or malformed currency conversion info returned from the external processing service. Warning logged. 
 */
public class TranmgrExternalProcessingCurrencyConversionInfoInvalid extends AEventRecord
{
    /**
     * Mixes Class objects with int literals that are autoboxed to Integer; the array is passed in
     * this order to the superclass alongside the caller's parameters.
     */
    private static final Object[] PARAM_SOURCES =  
    {NodeContext.class, 0, 1, ExceptionContext.class};

    public static final int EVENT_ID     = 0x80001466;
    /**
     * Derived from EVENT_ID by AEventRecord.getLowWord, so the two constants must be changed
     * together.
     */
    public static final int SUPPORT_ID   = AEventRecord.getLowWord(EVENT_ID);

    /**
     * Both closes arrays are null, so this event passes no closes lists; they are static and
     * shared by all instances.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrExternalProcessingCurrencyConversionInfoInvalid()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public TranmgrExternalProcessingCurrencyConversionInfoInvalid(AContext[] contexts)
    {
        // A bare null argument cannot pick between this constructor and the byte[] one, so callers
        // must cast it.
        this(contexts, (Object[])null, (byte[])null);
    }

    public TranmgrExternalProcessingCurrencyConversionInfoInvalid(Object[] parameters)
    {
        this((AContext[])null, parameters, (byte[])null);
    }

    public TranmgrExternalProcessingCurrencyConversionInfoInvalid(byte[] data)
    {
        this((AContext[])null, (Object[])null, data);
    }

    public TranmgrExternalProcessingCurrencyConversionInfoInvalid(AContext[] contexts, byte[] data)
    {
        this(contexts, (Object[])null, data);
    }

    public TranmgrExternalProcessingCurrencyConversionInfoInvalid(Object[] parameters, byte[] data)
    {
        this((AContext[])null, parameters, data);
    }

    public TranmgrExternalProcessingCurrencyConversionInfoInvalid(AContext[] contexts, Object[] parameters)
    {
        this(contexts, parameters, (byte[])null);
    }

    public TranmgrExternalProcessingCurrencyConversionInfoInvalid(AContext[] contexts, Object[] parameters, byte[] data)
    {
        // The categories are listed with Warning first, then OperationalIssue and
        // MessageProcessing, and a new array is built for each instance.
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
