/*
 * Defines a Transaction Manager event record tagged as a warning, an operational issue and an
 * expired timer. Its parameter sources mix a node context with three integers, and it closes no
 * other event. Every overload funnels into the three-argument constructor, which passes the
 * constants and the caller's inputs to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.TimerExpired;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public
	class TranmgrDeadSafqDetected
	extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	/**
	 * Four sources in a fixed order: the NodeContext class object, then the autoboxed Integers 0,
	 * 1 and 2.
	 */
	private static final Object[]	PARAM_SOURCES	= new Object[] { NodeContext.class, 0, 1, 2, };

	public static final int		EVENT_ID	= -2147478458;
	/**
	 * Derived from EVENT_ID by the inherited getLowWord during class initialization.
	 */
	public static final int		SUPPORT_ID	= getLowWord( EVENT_ID );

	/**
	 * Null closing arrays, passed to the base constructor as null.
	 */
	private static final int[]		CLOSES			= null;
	private static final int[]		CLOSES_SUPPORT_IDS	= null;

	private static final String		SUPPORT_INTERFACE	= "Transaction Manager";


	public TranmgrDeadSafqDetected()
	{
		this( ( AContext[] ) null, ( Object[] ) null, ( byte[] ) null );
	}

	public TranmgrDeadSafqDetected( AContext[] context, Object[] detail, byte[] data )
	{
		super(
			EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
			new ACategory[]
				{
					Warning.getInstance(),
					OperationalIssue.getInstance(),
					TimerExpired.getInstance(),

				},
			context, detail, PARAM_SOURCES,
			CLOSES, CLOSES_SUPPORT_IDS, data
		);
	}

	public TranmgrDeadSafqDetected( AContext[] context, Object[] detail )
	{
		this( context, detail, ( byte[] ) null );
	}

	/**
	 * Shorter overloads pass null for each omitted argument, e.g. new TranmgrDeadSafqDetected(ctx,
	 * data) becomes this(ctx, null, data).
	 */
	public TranmgrDeadSafqDetected( Object[] detail )
	{
		this( ( AContext[] ) null, detail, ( byte[] ) null );
	}

	public TranmgrDeadSafqDetected( Object[] detail, byte[] data )
	{
		this( ( AContext[] ) null, detail, data );
	}

	public TranmgrDeadSafqDetected( AContext[] context )
	{
		this( context, ( Object[] ) null, ( byte[] ) null );
	}

	public TranmgrDeadSafqDetected( AContext[] context, byte[] data )
	{
		this( context, ( Object[] ) null, data );
	}

	public TranmgrDeadSafqDetected( byte[] data )
	{
		this( ( AContext[] ) null, ( Object[] ) null, data );
	}
}
