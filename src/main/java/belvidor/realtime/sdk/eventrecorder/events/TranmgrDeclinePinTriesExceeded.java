/*
 * Defines a recordable event type. Each convenience constructor swaps null in for the pieces it
 * omits and delegates to the three-argument constructor. That constructor passes fixed identity
 * data to AEventRecord along with the caller's contexts, parameters and raw bytes. The fixed data
 * is the event id, the support id derived from the same literal, the interface label, four
 * categories and a parameter-source list. The static arrays and constants are shared by all
 * instances, and only the three caller arguments vary.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SuppressCouldNotProcessMsg;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

public class TranmgrDeclinePinTriesExceeded extends AEventRecord
{
	/**
	 * Lists five context classes followed by the boxed integers 0 and 1, so the array holds both
	 * Class and Integer objects. AEventRecord receives them in exactly this order, so reordering
	 * the entries changes what it is given.
	 */
	private static final Object[] PARAM_SOURCES = new Object[]
	{
	    NodeContext.class,
	    AcquirerContext.class,
	    CardAcceptorContext.class,
	    TerminalContext.class,
	    CardContext.class,
	    
	    0,
	    
	    1
	    
	};
   public static final int  EVENT_ID        = 0x800013AB;
   /**
    * Must stay in step with the EVENT_ID literal, because it is computed from its own copy of that
    * value.
    */
   public static final int  SUPPORT_ID      = getLowWord(0x800013AB);
   private static final int[] CLOSES             = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
   private final static String  SUPPORT_INTERFACE = "Transaction Manager";


   public TranmgrDeclinePinTriesExceeded()
   {
       this( (AContext[])null, (Object[])null, (byte[])null );
   }


   public TranmgrDeclinePinTriesExceeded( AContext[] aContexts, Object[] aParams, byte[] aRawData )
   {
       // Four categories are passed. SuppressCouldNotProcessMsg is the one that
       // TranmgrDeclinePinNotPresent does not carry.
       super( EVENT_ID,
              SUPPORT_INTERFACE,
              SUPPORT_ID,
              new ACategory[]
              {
						Warning.getInstance(),
						Declined.getInstance(),
						SuppressCouldNotProcessMsg.getInstance(),
						LegacyEventLogEvent.getInstance()		
		      		},
              aContexts,
              aParams,
              PARAM_SOURCES,
              CLOSES, 
   				CLOSES_SUPPORT_IDS, 
              aRawData );
   }


   public TranmgrDeclinePinTriesExceeded( AContext[] aContexts, Object[] aParams )
   {
       this( aContexts, aParams, (byte[])null );
   }


   public TranmgrDeclinePinTriesExceeded( Object[] aParams )
   {
       this( (AContext[])null, aParams, (byte[])null );
   }


   public TranmgrDeclinePinTriesExceeded( Object[] aParams, byte[] aRawData )
   {
       this( (AContext[])null, aParams, aRawData );
   }


   public TranmgrDeclinePinTriesExceeded( AContext[] aContexts )
   {
       this( aContexts, (Object[])null, (byte[])null );
   }


   /**
    * A caller who passes a literal null as the second argument must cast it. Both this overload
    * and the (AContext[], Object[]) one accept null there, so an uncast call does not compile.
    */
   public TranmgrDeclinePinTriesExceeded( AContext[] aContexts, byte[] aRawData )
   {
       this( aContexts, (Object[])null, aRawData );
   }


   public TranmgrDeclinePinTriesExceeded( byte[] aRawData )
   {
       this( (AContext[])null, (Object[])null, aRawData );
   }
}
