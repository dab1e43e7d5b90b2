/*
 * Defines a recordable event type and its fixed descriptive data: the event and support ids, the
 * interface label, five categories and a parameter-source list. Every constructor funnels into the
 * three-argument form, which forwards that data to AEventRecord along with the caller's contexts,
 * parameters and raw bytes. A missing argument is replaced with null at each step. The only state
 * is static and final, and each construction reads it unchanged.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.AlertUserOfDecline;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

public class TranmgrDeclinePinTypeIncorrect extends AEventRecord
{
     /**
      * Holds four context classes, with no CardContext, then the boxed integers 0 and 1. The
      * trailing comma adds no element, so the array holds six entries.
      */
     private static final Object[] PARAM_SOURCES = new Object[]
     {
         NodeContext.class,
         AcquirerContext.class,
         CardAcceptorContext.class,
         TerminalContext.class,
         
         
         
         
         0,
         
       	 1,
         
     };
    public static final int  EVENT_ID        = 0x800013EC;
    public static final int  SUPPORT_ID      = getLowWord(0x800013EC);
    private static final int[] CLOSES             = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
    private final static String  SUPPORT_INTERFACE = "Transaction Manager";


    /**
     * Leaves the contexts, parameters and raw data all null.
     */
    public TranmgrDeclinePinTypeIncorrect()
    {
        this( (AContext[])null, (Object[])null, (byte[])null );
    }


    public TranmgrDeclinePinTypeIncorrect( AContext[] aContexts, Object[] aParams, byte[] aRawData )
    {
        // Five categories are passed, in this order. ConfigurationError and AlertUserOfDecline sit
        // between Warning and Declined.
        super( EVENT_ID,
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[]
               {
									Warning.getInstance(),
									ConfigurationError.getInstance(),
									AlertUserOfDecline.getInstance(),
									 Declined.getInstance(),
									LegacyEventLogEvent.getInstance()		
		      		},
               aContexts,
               aParams,
               PARAM_SOURCES,
               CLOSES, 
    				CLOSES_SUPPORT_IDS, 
               aRawData );
    }


    public TranmgrDeclinePinTypeIncorrect( AContext[] aContexts, Object[] aParams )
    {
        this( aContexts, aParams, (byte[])null );
    }


    /**
     * A bare null argument does not compile here. This overload, the AContext[] one and the byte[]
     * one all accept null, and none of them is more specific than all the others.
     */
    public TranmgrDeclinePinTypeIncorrect( Object[] aParams )
    {
        this( (AContext[])null, aParams, (byte[])null );
    }


    public TranmgrDeclinePinTypeIncorrect( Object[] aParams, byte[] aRawData )
    {
        this( (AContext[])null, aParams, aRawData );
    }


    public TranmgrDeclinePinTypeIncorrect( AContext[] aContexts )
    {
        this( aContexts, (Object[])null, (byte[])null );
    }


    public TranmgrDeclinePinTypeIncorrect( AContext[] aContexts, byte[] aRawData )
    {
        this( aContexts, (Object[])null, aRawData );
    }


    public TranmgrDeclinePinTypeIncorrect( byte[] aRawData )
    {
        this( (AContext[])null, (Object[])null, aRawData );
    }
}
