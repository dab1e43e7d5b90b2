/*
 * Builds an informational Transaction Manager event reporting that a transaction needs external
 * processing. The three-argument constructor alone calls the superclass, with a constant event id,
 * a support id derived from it, the interface label, the Informational and MessageProcessing
 * categories, and a parameter-source list of one integer entry followed by NodeContext,
 * TranInfoContext and TransactionContext. Each of the other seven constructors substitutes null
 * for the contexts, parameters or data it does not take and delegates.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

/**
 * This transaction requires external processing.
 */
public class TranmgrExternalProcessingRequired extends AEventRecord
{
    /**
     * The leading int literal is autoboxed to Integer; the three context classes follow it, and
     * the superclass receives the list in this order.
     */
    private static final Object[] PARAM_SOURCES =  
    {0, NodeContext.class, TranInfoContext.class, TransactionContext.class};

    public static final int EVENT_ID     = 0x40001451;
    /**
     * Obtained from EVENT_ID via AEventRecord.getLowWord when the class initialises.
     */
    public static final int SUPPORT_ID   = AEventRecord.getLowWord(EVENT_ID);

    /**
     * No closes lists are given, so the superclass receives null for both.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrExternalProcessingRequired()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * Selected over the Object[] overload whenever the argument is typed AContext[], because that
     * array type is more specific.
     */
    public TranmgrExternalProcessingRequired(AContext[] contexts)
    {
        this(contexts, (Object[])null, (byte[])null);
    }

    public TranmgrExternalProcessingRequired(Object[] parameters)
    {
        this((AContext[])null, parameters, (byte[])null);
    }

    public TranmgrExternalProcessingRequired(byte[] data)
    {
        this((AContext[])null, (Object[])null, data);
    }

    public TranmgrExternalProcessingRequired(AContext[] contexts, byte[] data)
    {
        this(contexts, (Object[])null, data);
    }

    public TranmgrExternalProcessingRequired(Object[] parameters, byte[] data)
    {
        this((AContext[])null, parameters, data);
    }

    public TranmgrExternalProcessingRequired(AContext[] contexts, Object[] parameters)
    {
        this(contexts, parameters, (byte[])null);
    }

    public TranmgrExternalProcessingRequired(AContext[] contexts, Object[] parameters, byte[] data)
    {
        // No Error category appears here, so no qualified name is needed; the array is rebuilt for
        // each instance.
        super(EVENT_ID,
              SUPPORT_INTERFACE,
              SUPPORT_ID,
              new ACategory[] {Informational.getInstance(), 
                               MessageProcessing.getInstance()},
              contexts,
              parameters,
              PARAM_SOURCES,
              CLOSES, CLOSES_SUPPORT_IDS,
              data);
    }
}
