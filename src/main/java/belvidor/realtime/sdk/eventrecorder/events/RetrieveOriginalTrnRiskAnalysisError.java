/*
 * Defines a Warning and OperationalIssue event whose parameter sources are two integer positions
 * and the ExceptionContext class. Its only behavior is the constructor chain: each overload fills
 * the arguments it lacks with null and calls the three-argument constructor. That constructor
 * passes the class constants and the caller's data to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class RetrieveOriginalTrnRiskAnalysisError extends AEventRecord 
{
    private static final Object[]   PARAM_SOURCES           = new Object[] { 0, 1, ExceptionContext.class };

    public static final int         EVENT_ID                = 0x8000003D;
    /**
     * Evaluated once at class initialization. As a method result it is not a constant expression,
     * so unlike EVENT_ID it is not copied into other classes at compile time.
     */
    public static final int         SUPPORT_ID              = getLowWord(EVENT_ID);
    private static final int[]      CLOSES                  = null;
    private static final int[]      CLOSES_SUPPORT_IDS      = null;
    private static final String     SUPPORT_INTERFACE       = "RealtimeSDK";

    public RetrieveOriginalTrnRiskAnalysisError() 
    {
        this(null, null, null);
    }
    
    public RetrieveOriginalTrnRiskAnalysisError(AContext[] abstractContexts, Object[] params, byte[] rawData) 
    {
        super(  EVENT_ID, 
                SUPPORT_INTERFACE, 
                SUPPORT_ID, 
                new ACategory[] { Warning.getInstance(), OperationalIssue.getInstance() }, 
                abstractContexts, 
                params, 
                PARAM_SOURCES,  
                CLOSES,
                CLOSES_SUPPORT_IDS,
                rawData);
    }

    public RetrieveOriginalTrnRiskAnalysisError(AContext[] abstractContexts, Object[] params) 
    {
        this(abstractContexts, params, null);
    }

    public RetrieveOriginalTrnRiskAnalysisError(Object[] params) 
    {
        this(null, params, null);
    }

    /**
     * A call like new RetrieveOriginalTrnRiskAnalysisError(null, rawData) does not reach this
     * overload. AContext[] is more specific than Object[], so the contexts-plus-raw-data
     * constructor is chosen instead; both paths still end as (null, null, rawData).
     */
    public RetrieveOriginalTrnRiskAnalysisError(Object[] params, byte[] rawData) 
    {
        this(null, params, rawData);
    }

    public RetrieveOriginalTrnRiskAnalysisError(AContext[] abstractContexts) 
    {
        this(abstractContexts, null, null);
    }

    public RetrieveOriginalTrnRiskAnalysisError(AContext[] abstractContexts, byte[] rawData) 
    {
        this(abstractContexts, null, rawData);
    }

    public RetrieveOriginalTrnRiskAnalysisError(byte[] rawData) 
    {
        this(null, null, rawData);
    }
}
