/*
 * Defines a recordable event type with a fixed identity: the event id, the support id taken from
 * the same literal, the interface label and four categories. It also fixes a parameter-source list
 * of four context classes followed by one integer entry. The seven convenience constructors fill
 * any omitted argument with null and chain to the three-argument constructor. That constructor is
 * the only path to the AEventRecord super call. Instances share the static arrays, and the
 * categories array is created fresh in each super call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

public class TranmgrDeclineReconcilePerAcquirerNoAcquirer extends AEventRecord
{
    /**
     * Holds four context classes and then a single boxed integer 0. The trailing comma does not
     * add a second integer.
     */
    private static final Object[] PARAM_SOURCES = new Object[]
    {
        NodeContext.class,
        AcquirerContext.class,
        CardAcceptorContext.class,
        TerminalContext.class,
        
        
        
        
        0,
        
    };
    public static final int  EVENT_ID        = 0x800013CF;
    public static final int  SUPPORT_ID      = getLowWord(0x800013CF);
    /**
     * This field and CLOSES_SUPPORT_IDS are both null, so this event passes no values for either
     * argument.
     */
    private static final int[] CLOSES             = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
    private final static String  SUPPORT_INTERFACE = "Transaction Manager";


    public TranmgrDeclineReconcilePerAcquirerNoAcquirer()
    {
        this( (AContext[])null, (Object[])null, (byte[])null );
    }


    public TranmgrDeclineReconcilePerAcquirerNoAcquirer( AContext[] aContexts, Object[] aParams, byte[] aRawData )
    {
        // The category list adds OperationalIssue between Warning and Declined, giving four
        // entries.
        super( EVENT_ID,
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[]
               {
			    		Warning.getInstance(),
						OperationalIssue.getInstance(),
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


    public TranmgrDeclineReconcilePerAcquirerNoAcquirer( AContext[] aContexts, Object[] aParams )
    {
        this( aContexts, aParams, (byte[])null );
    }


    public TranmgrDeclineReconcilePerAcquirerNoAcquirer( Object[] aParams )
    {
        this( (AContext[])null, aParams, (byte[])null );
    }


    /**
     * This overload is chosen only when the first argument's static type is Object[] and not
     * AContext[]. Otherwise the (AContext[], byte[]) constructor is the more specific match and
     * wins.
     */
    public TranmgrDeclineReconcilePerAcquirerNoAcquirer( Object[] aParams, byte[] aRawData )
    {
        this( (AContext[])null, aParams, aRawData );
    }


    public TranmgrDeclineReconcilePerAcquirerNoAcquirer( AContext[] aContexts )
    {
        this( aContexts, (Object[])null, (byte[])null );
    }


    public TranmgrDeclineReconcilePerAcquirerNoAcquirer( AContext[] aContexts, byte[] aRawData )
    {
        this( aContexts, (Object[])null, aRawData );
    }


    public TranmgrDeclineReconcilePerAcquirerNoAcquirer( byte[] aRawData )
    {
        this( (AContext[])null, (Object[])null, aRawData );
    }
}
