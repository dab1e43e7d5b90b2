/*
 * Defines a recordable event type. It passes the same event and support id literal, the interface
 * label, four categories and a parameter-source list to AEventRecord. Every overload funnels into
 * the three-argument constructor, which is the only place the super call is made, and each omitted
 * argument becomes null. Unlike most event types here, its category list has no
 * LegacyEventLogEvent. Its parameter sources also interleave integers between two context classes.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;

public class TranmgrDeclineRequestOriginalTranExternalProcIncomplete extends AEventRecord
{
     /**
      * NodeContext comes first, then the boxed integers 0, 1 and 2, and TranInfoContext comes
      * last. Entries are not grouped by kind, so the array order is the only thing that places
      * each source.
      */
     private static final Object[] PARAM_SOURCES = new Object[]
     {
         NodeContext.class,
         
         0,
         
         1,
         
         2,
         
         TranInfoContext.class,        
         
     };
    public static final int  EVENT_ID        = 0x80001455;
    /**
     * Uses the same literal as EVENT_ID, so changing one requires changing the other.
     */
    public static final int  SUPPORT_ID      = getLowWord(0x80001455);
    private static final int[] CLOSES             = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
    private final static String  SUPPORT_INTERFACE = "Transaction Manager";


    public TranmgrDeclineRequestOriginalTranExternalProcIncomplete()
    {
        this( (AContext[])null, (Object[])null, (byte[])null );
    }


    public TranmgrDeclineRequestOriginalTranExternalProcIncomplete( AContext[] aContexts, Object[] aParams, byte[] aRawData )
    {
        // Four categories are passed: Warning, Declined, MessageProcessing and OperationalIssue.
        // LegacyEventLogEvent is not among them.
        super( EVENT_ID,
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[]
               {
									Warning.getInstance(),
									Declined.getInstance(),    
									MessageProcessing.getInstance(),    
									OperationalIssue.getInstance()			
		      		},
               aContexts,
               aParams,
               PARAM_SOURCES,
               CLOSES, 
    			   	CLOSES_SUPPORT_IDS, 
               aRawData );
    }


    /**
     * Raw data defaults to null. An argument typed AContext[] selects this overload or the
     * single-context one, never the Object[] forms.
     */
    public TranmgrDeclineRequestOriginalTranExternalProcIncomplete( AContext[] aContexts, Object[] aParams )
    {
        this( aContexts, aParams, (byte[])null );
    }


    public TranmgrDeclineRequestOriginalTranExternalProcIncomplete( Object[] aParams )
    {
        this( (AContext[])null, aParams, (byte[])null );
    }


    public TranmgrDeclineRequestOriginalTranExternalProcIncomplete( Object[] aParams, byte[] aRawData )
    {
        this( (AContext[])null, aParams, aRawData );
    }


    public TranmgrDeclineRequestOriginalTranExternalProcIncomplete( AContext[] aContexts )
    {
        this( aContexts, (Object[])null, (byte[])null );
    }


    public TranmgrDeclineRequestOriginalTranExternalProcIncomplete( AContext[] aContexts, byte[] aRawData )
    {
        this( aContexts, (Object[])null, aRawData );
    }


    public TranmgrDeclineRequestOriginalTranExternalProcIncomplete( byte[] aRawData )
    {
        this( (AContext[])null, (Object[])null, aRawData );
    }
}
