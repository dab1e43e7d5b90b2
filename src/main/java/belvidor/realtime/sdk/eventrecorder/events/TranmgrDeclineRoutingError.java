/*
 * Defines a recordable event type. Its constructors all reduce to one AEventRecord call that
 * carries fixed identity data with the caller's contexts, parameters and raw bytes. The fixed data
 * is the event id, the support id from the same literal, the interface label, four categories and
 * a parameter-source list. Each shorter constructor fills its missing arguments with null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;

public class TranmgrDeclineRoutingError extends AEventRecord
{

	/**
	 * NodeContext comes first, then the boxed integers 0 to 3, then TranInfoContext. The array
	 * holds six entries and is shared by every instance.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {
		NodeContext.class,
		0,
		1,
		2,
		3,
		TranInfoContext.class
	};
	public static final int EVENT_ID = 0x800013A4;
	public static final int SUPPORT_ID = getLowWord( 0x800013A4 );
	/**
	 * Declared after SUPPORT_ID, which is harmless: the value is a compile-time constant string,
	 * so field order does not affect its value.
	 */
	private final static String SUPPORT_INTERFACE = "Transaction Manager";
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;

	public TranmgrDeclineRoutingError()
	{
		this( (AContext[])null, (Object[])null, (byte[])null );
	}

	public TranmgrDeclineRoutingError( AContext[] aContexts, Object[] aParams, byte[] aRawData )
	{
		// Passes four categories, and all nine arguments go in the order the superclass
		// constructor expects.
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
		    new ACategory[] {
			    Warning.getInstance(), 
			    ConfigurationError.getInstance(), 
			    Declined.getInstance(),
			    LegacyEventLogEvent.getInstance()
		    },
		     aContexts, aParams, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
		    aRawData );
	}

	public TranmgrDeclineRoutingError( AContext[] aContexts, Object[] aParams )
	{
		this( aContexts, aParams, (byte[])null );
	}

	public TranmgrDeclineRoutingError( Object[] aParams )
	{
		this( (AContext[])null, aParams, (byte[])null );
	}

	public TranmgrDeclineRoutingError( Object[] aParams, byte[] aRawData )
	{
		this( (AContext[])null, aParams, aRawData );
	}

	public TranmgrDeclineRoutingError( AContext[] aContexts )
	{
		this( aContexts, (Object[])null, (byte[])null );
	}

	public TranmgrDeclineRoutingError( AContext[] aContexts, byte[] aRawData )
	{
		this( aContexts, (Object[])null, aRawData );
	}

	public TranmgrDeclineRoutingError( byte[] aRawData )
	{
		this( (AContext[])null, (Object[])null, aRawData );
	}
}
