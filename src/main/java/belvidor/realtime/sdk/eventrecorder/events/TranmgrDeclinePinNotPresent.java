/*
 * Describes one recordable event type. Its eight constructors all end in a single superclass call,
 * and that call fixes what every instance shares: the event id, the support id, the interface
 * label, three categories and four context classes as parameter sources. Callers supply only the
 * data for each occurrence: contexts, parameters and raw bytes, in any combination. Any piece a
 * caller leaves out becomes null before it reaches AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

public class TranmgrDeclinePinNotPresent extends AEventRecord
{
    /**
     * Holds only the four context classes and no integer entries. Because the field is static, the
     * same array object goes to the super call of every instance.
     */
    private static final Object[] PARAM_SOURCES = new Object[]
    {
        NodeContext.class,
        AcquirerContext.class,
        CardAcceptorContext.class,
        TerminalContext.class
        
        
    };
    public static final int  EVENT_ID        = 0x800013A8;
    /**
     * Computed from the same literal as EVENT_ID, not from EVENT_ID itself, so the two literals
     * must change together. It is a method result, not a compile-time constant, so it is set when
     * the class initializes.
     */
    public static final int  SUPPORT_ID      = getLowWord(0x800013A8);
    private static final int[] CLOSES             = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
    private final static String  SUPPORT_INTERFACE = "Transaction Manager";


    public TranmgrDeclinePinNotPresent()
    {
        this( (AContext[])null, (Object[])null, (byte[])null );
    }


    public TranmgrDeclinePinNotPresent( AContext[] aContexts, Object[] aParams, byte[] aRawData )
    {
        // A new category array is built for each instance. The trailing comma after the last
        // element adds no entry, so the array holds three categories.
        super( EVENT_ID,
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[]
               {
								Warning.getInstance(),
								Declined.getInstance(),
								LegacyEventLogEvent.getInstance(),		
               },
               aContexts,
               aParams,
               PARAM_SOURCES,
               CLOSES, 
    				CLOSES_SUPPORT_IDS, 
               aRawData );
    }


    public TranmgrDeclinePinNotPresent( AContext[] aContexts, Object[] aParams )
    {
        this( aContexts, aParams, (byte[])null );
    }


    public TranmgrDeclinePinNotPresent( Object[] aParams )
    {
        this( (AContext[])null, aParams, (byte[])null );
    }


    public TranmgrDeclinePinNotPresent( Object[] aParams, byte[] aRawData )
    {
        this( (AContext[])null, aParams, aRawData );
    }


    /**
     * Java picks this overload over the Object[] one when the argument's static type is
     * AContext[], because AContext[] is a subtype of Object[]. An array typed Object[] goes to the
     * parameters constructor even when it holds contexts.
     */
    public TranmgrDeclinePinNotPresent( AContext[] aContexts )
    {
        this( aContexts, (Object[])null, (byte[])null );
    }


    public TranmgrDeclinePinNotPresent( AContext[] aContexts, byte[] aRawData )
    {
        this( aContexts, (Object[])null, aRawData );
    }


    public TranmgrDeclinePinNotPresent( byte[] aRawData )
    {
        this( (AContext[])null, (Object[])null, aRawData );
    }
}
