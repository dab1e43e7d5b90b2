/*
 * Defines a recordable event type that passes its event and support ids, the interface label and
 * two categories to AEventRecord. The three-argument constructor adds the caller's contexts,
 * parameters and raw bytes, and a fixed parameter-source list. The other six constructors only
 * substitute null for what they omit before chaining there. All identity data is static and final,
 * so every instance presents the same description.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;

public class TranmgrDeclineRiskAnalysis extends AEventRecord
{
     /**
      * NodeContext comes first, then the boxed integers 0 and 1, then TranInfoContext and
      * ExceptionContext. That makes five entries with no trailing comma.
      */
     private static final Object[] PARAM_SOURCES = new Object[]
     {
         NodeContext.class,
         0,
         1,
         TranInfoContext.class,
         ExceptionContext.class
     };
    public static final int  EVENT_ID        = 0x80001459;
    public static final int  SUPPORT_ID      = getLowWord(0x80001459);
    private static final int[] CLOSES             = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
    private final static String  SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrDeclineRiskAnalysis()
    {
        this( (AContext[])null, (Object[])null, (byte[])null );
    }


    /**
     * Carries only two categories, Warning and Declined, the shortest list among these event
     * types.
     */
    public TranmgrDeclineRiskAnalysis( AContext[] aContexts, Object[] aParams, byte[] aRawData )
    {
        super( EVENT_ID,
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[]
                     {
									Warning.getInstance(),
									Declined.getInstance()
                     },
               aContexts,
               aParams,
               PARAM_SOURCES,
               CLOSES, 
    			   CLOSES_SUPPORT_IDS, 
               aRawData );
    }


    /**
     * Passes null for raw data. Two arrays typed AContext[] and Object[] can only match this
     * overload, because byte[] is not an Object[].
     */
    public TranmgrDeclineRiskAnalysis( AContext[] aContexts, Object[] aParams )
    {
        this(aContexts, aParams, (byte[])null );
    }


    public TranmgrDeclineRiskAnalysis( Object[] aParams )
    {
        this( (AContext[])null, aParams, (byte[])null );
    }


    public TranmgrDeclineRiskAnalysis( Object[] aParams, byte[] aRawData )
    {
        this( (AContext[])null, aParams, aRawData );
    }


    public TranmgrDeclineRiskAnalysis( AContext[] aContexts )
    {
        this( aContexts, (Object[])null, (byte[])null );
    }


    public TranmgrDeclineRiskAnalysis(AContext[] aContexts, byte[] aRawData )
    {
        this( aContexts, (Object[])null, aRawData );
    }


    public TranmgrDeclineRiskAnalysis( byte[] aRawData )
    {
        this( (AContext[])null, (Object[])null, aRawData );
    }
}
