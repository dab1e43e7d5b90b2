/*
 * Describes the warning-level Transaction Manager event for invalid or unexpected risk analysis
 * results from external processing. The three-argument constructor passes the superclass a
 * constant event id, a support id derived from it, the interface label, the Warning,
 * OperationalIssue and MessageProcessing categories, and a parameter-source list that places
 * NodeContext first, then two integer entries, then ExceptionContext. The other constructors fill
 * their omitted arguments with null and delegate, so contexts, parameters and data are the only
 * inputs that vary.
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
 * Invalid or unexpected risk analysis results returned from the external processing service. Warning logged. 
 */
public class TranmgrExternalProcessingRiskAnalysisResultsInvalid extends AEventRecord
{
    /**
     * Combines Class objects with autoboxed Integer entries; the superclass gets them in exactly
     * this order, next to the caller's parameters.
     */
    private static final Object[] PARAM_SOURCES =  
    {NodeContext.class, 0, 1, ExceptionContext.class};

    public static final int EVENT_ID     = 0x80001454;
    /**
     * Computed from EVENT_ID by AEventRecord.getLowWord, so changing the event id changes the
     * support id too.
     */
    public static final int SUPPORT_ID   = AEventRecord.getLowWord(EVENT_ID);

    /**
     * Both closes arrays are null and static, so no instance passes closes lists.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrExternalProcessingRiskAnalysisResultsInvalid()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    /**
     * An argument typed AContext[] binds here, not to the Object[] overload; a bare null clashes
     * with the byte[] constructor and needs a cast.
     */
    public TranmgrExternalProcessingRiskAnalysisResultsInvalid(AContext[] contexts)
    {
        this(contexts, (Object[])null, (byte[])null);
    }

    public TranmgrExternalProcessingRiskAnalysisResultsInvalid(Object[] parameters)
    {
        this((AContext[])null, parameters, (byte[])null);
    }

    public TranmgrExternalProcessingRiskAnalysisResultsInvalid(byte[] data)
    {
        this((AContext[])null, (Object[])null, data);
    }

    public TranmgrExternalProcessingRiskAnalysisResultsInvalid(AContext[] contexts, byte[] data)
    {
        this(contexts, (Object[])null, data);
    }

    public TranmgrExternalProcessingRiskAnalysisResultsInvalid(Object[] parameters, byte[] data)
    {
        this((AContext[])null, parameters, data);
    }

    public TranmgrExternalProcessingRiskAnalysisResultsInvalid(AContext[] contexts, Object[] parameters)
    {
        this(contexts, parameters, (byte[])null);
    }

    public TranmgrExternalProcessingRiskAnalysisResultsInvalid(AContext[] contexts, Object[] parameters, byte[] data)
    {
        // The categories are placed with Warning first, then OperationalIssue and
        // MessageProcessing, in a new array for each construction.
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
