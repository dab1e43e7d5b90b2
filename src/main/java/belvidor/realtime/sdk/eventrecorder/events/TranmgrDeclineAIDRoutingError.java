/*
 * Defines a Transaction Manager event record carrying four categories: warning, declined,
 * configuration error and legacy event log. Its parameter sources combine two context classes with
 * two integers, and it closes no other event. Each constructor overload reaches the three-argument
 * form, which hands the fixed identifiers, the category array and the caller's context, detail and
 * raw data to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;

public
	class TranmgrDeclineAIDRoutingError
	extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	/**
	 * Order matters to the base class: NodeContext, then TranInfoContext, then the autoboxed
	 * Integers 0 and 1.
	 */
	private static final Object[]	PARAM_SOURCES	= new Object[] { NodeContext.class, TranInfoContext.class, 0, 1, };

	public static final int		EVENT_ID	= -2147478418;
	/**
	 * Computed from EVENT_ID by the inherited getLowWord when the class initializes.
	 */
	public static final int		SUPPORT_ID	= getLowWord( EVENT_ID );

	/**
	 * Both closing arrays are null, so no events are listed as closed.
	 */
	private static final int[]		CLOSES			= null;
	private static final int[]		CLOSES_SUPPORT_IDS	= null;

	private static final String		SUPPORT_INTERFACE	= "Transaction Manager";


	public TranmgrDeclineAIDRoutingError()
	{
		this( ( AContext[] ) null, ( Object[] ) null, ( byte[] ) null );
	}

	public TranmgrDeclineAIDRoutingError( AContext[] context, Object[] detail, byte[] data )
	{
		super(
			EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
			new ACategory[]
				{
					Warning.getInstance(),
					Declined.getInstance(),
					ConfigurationError.getInstance(),
					LegacyEventLogEvent.getInstance(),

				},
			context, detail, PARAM_SOURCES,
			CLOSES, CLOSES_SUPPORT_IDS, data
		);
	}

	public TranmgrDeclineAIDRoutingError( AContext[] context, Object[] detail )
	{
		this( context, detail, ( byte[] ) null );
	}

	/**
	 * Each shorter overload replaces what it omits with null, e.g. new
	 * TranmgrDeclineAIDRoutingError(detail, data) runs this(null, detail, data).
	 */
	public TranmgrDeclineAIDRoutingError( Object[] detail )
	{
		this( ( AContext[] ) null, detail, ( byte[] ) null );
	}

	public TranmgrDeclineAIDRoutingError( Object[] detail, byte[] data )
	{
		this( ( AContext[] ) null, detail, data );
	}

	public TranmgrDeclineAIDRoutingError( AContext[] context )
	{
		this( context, ( Object[] ) null, ( byte[] ) null );
	}

	public TranmgrDeclineAIDRoutingError( AContext[] context, byte[] data )
	{
		this( context, ( Object[] ) null, data );
	}

	public TranmgrDeclineAIDRoutingError( byte[] data )
	{
		this( ( AContext[] ) null, ( Object[] ) null, data );
	}
}
