/*
 * Defines a recordable event type with the largest fixed description among these events: five
 * categories and nine parameter sources. These go to AEventRecord with its event id, support id
 * and interface label. The three-argument constructor makes the only super call. The other
 * constructors differ only in which of contexts, parameters and raw bytes they take, and they pass
 * null for the rest.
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
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

public class TranmgrDeclineRoutingErrorNoPriorities extends AEventRecord
{

	/**
	 * Holds five context classes, including CardContext, then the boxed integers 0 to 3, for nine
	 * entries. The integers follow all the classes, so inserting a class shifts where each integer
	 * sits.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {
	    NodeContext.class,
	    AcquirerContext.class,
	    CardAcceptorContext.class,
	    TerminalContext.class,
	    CardContext.class,
	    0,
	    1,
	    2,
	    3
	};
	public static final int EVENT_ID = 0x800013D6;
	public static final int SUPPORT_ID = getLowWord( 0x800013D6 );
	private final static String SUPPORT_INTERFACE = "Transaction Manager";
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;

	public TranmgrDeclineRoutingErrorNoPriorities()
	{
		this( (AContext[])null, (Object[])null, (byte[])null );
	}

	public TranmgrDeclineRoutingErrorNoPriorities( AContext[] aContexts, Object[] aParams, byte[] aRawData )
	{
		// Five categories are passed, matching the set used by TranmgrDeclinePinTypeIncorrect,
		// with Declined fourth.
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
		    new ACategory[] {
			    Warning.getInstance(), 
			    ConfigurationError.getInstance(), 
			    AlertUserOfDecline.getInstance(), 
			    Declined.getInstance(),
			    LegacyEventLogEvent.getInstance()
		    },
		     aContexts, aParams, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
		    aRawData );
	}

	public TranmgrDeclineRoutingErrorNoPriorities( AContext[] aContexts, Object[] aParams )
	{
		this( aContexts, aParams, (byte[])null );
	}

	public TranmgrDeclineRoutingErrorNoPriorities( Object[] aParams )
	{
		this( (AContext[])null, aParams, (byte[])null );
	}

	public TranmgrDeclineRoutingErrorNoPriorities( Object[] aParams, byte[] aRawData )
	{
		this( (AContext[])null, aParams, aRawData );
	}

	/**
	 * An argument whose static type is AContext[] resolves here in preference to the Object[]
	 * overload. A bare null does not compile, because the byte[] overload also accepts it.
	 */
	public TranmgrDeclineRoutingErrorNoPriorities( AContext[] aContexts )
	{
		this( aContexts, (Object[])null, (byte[])null );
	}

	public TranmgrDeclineRoutingErrorNoPriorities( AContext[] aContexts, byte[] aRawData )
	{
		this( aContexts, (Object[])null, aRawData );
	}

	public TranmgrDeclineRoutingErrorNoPriorities( byte[] aRawData )
	{
		this( (AContext[])null, (Object[])null, aRawData );
	}
}
