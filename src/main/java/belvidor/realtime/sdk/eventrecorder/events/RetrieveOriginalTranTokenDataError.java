/*
 * Describes a warning event in the OperationalIssue category whose parameter sources combine two
 * integer positions with the ExceptionContext class. Instances carry only what the caller passes
 * in. Every other constructor reduces to the three-argument form, which supplies the class-level
 * constants to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class RetrieveOriginalTranTokenDataError extends AEventRecord 
{
    /**
     * The literals 0 and 1 autobox to Integer, so this array mixes Integer and Class elements, and
     * it is passed on in the order written.
     */
    private static final Object[]   PARAM_SOURCES           = new Object[] { 0, 1, ExceptionContext.class };

    public static final int         EVENT_ID                = 0x8000003F;
    public static final int         SUPPORT_ID              = getLowWord(EVENT_ID);
    /**
     * Both closing arrays stay null for this event and are passed to the base constructor
     * separately from the IDs.
     */
    private static final int[]      CLOSES                  = null;
    private static final int[]      CLOSES_SUPPORT_IDS      = null;
    private static final String     SUPPORT_INTERFACE       = "RealtimeSDK";

    public RetrieveOriginalTranTokenDataError() 
    {
        this(null, null, null);
    }
    
    public RetrieveOriginalTranTokenDataError(AContext[] abstractContexts, Object[] params, byte[] rawData) 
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

    public RetrieveOriginalTranTokenDataError(AContext[] abstractContexts, Object[] params) 
    {
        this(abstractContexts, params, null);
    }

    /**
     * new RetrieveOriginalTranTokenDataError(null) will not compile. The AContext[] and byte[]
     * single-argument overloads both accept null and neither is more specific, so callers must
     * cast.
     */
    public RetrieveOriginalTranTokenDataError(Object[] params) 
    {
        this(null, params, null);
    }

    public RetrieveOriginalTranTokenDataError(Object[] params, byte[] rawData) 
    {
        this(null, params, rawData);
    }

    public RetrieveOriginalTranTokenDataError(AContext[] abstractContexts) 
    {
        this(abstractContexts, null, null);
    }

    public RetrieveOriginalTranTokenDataError(AContext[] abstractContexts, byte[] rawData) 
    {
        this(abstractContexts, null, rawData);
    }

    public RetrieveOriginalTranTokenDataError(byte[] rawData) 
    {
        this(null, null, rawData);
    }
}
