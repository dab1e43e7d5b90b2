/*
 * Defines a Transaction Manager event record that is tagged as an error and a legacy event-log
 * event. It reads its parameters from a transaction context and a control node context, and it
 * closes no other event. Every overload delegates to the three-argument constructor, which passes
 * these constants and the caller's inputs to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.ControlNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

public
	class TranmgrCouldNotAbortNotification
	extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	/**
	 * Two sources, kept in this order: TransactionContext first, then ControlNodeContext.
	 */
	private static final Object[]	PARAM_SOURCES	= new Object[] { TransactionContext.class, ControlNodeContext.class, };

	public static final int		EVENT_ID	= -1073736667;
	/**
	 * Taken from EVENT_ID by the inherited getLowWord when the class initializes.
	 */
	public static final int		SUPPORT_ID	= getLowWord( EVENT_ID );

	/**
	 * Both closing arrays are null rather than empty, so the base constructor gets null for each.
	 */
	private static final int[]		CLOSES			= null;
	private static final int[]		CLOSES_SUPPORT_IDS	= null;

	private static final String		SUPPORT_INTERFACE	= "Transaction Manager";


	public TranmgrCouldNotAbortNotification()
	{
		this( ( AContext[] ) null, ( Object[] ) null, ( byte[] ) null );
	}

	public TranmgrCouldNotAbortNotification( AContext[] context, Object[] detail, byte[] data )
	{
		super(
			EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
			new ACategory[]
				{
					belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
					LegacyEventLogEvent.getInstance(),

				},
			context, detail, PARAM_SOURCES,
			CLOSES, CLOSES_SUPPORT_IDS, data
		);
	}

	public TranmgrCouldNotAbortNotification( AContext[] context, Object[] detail )
	{
		this( context, detail, ( byte[] ) null );
	}

	/**
	 * Missing inputs become null, e.g. new TranmgrCouldNotAbortNotification(ctx, data) runs
	 * this(ctx, null, data).
	 */
	public TranmgrCouldNotAbortNotification( Object[] detail )
	{
		this( ( AContext[] ) null, detail, ( byte[] ) null );
	}

	public TranmgrCouldNotAbortNotification( Object[] detail, byte[] data )
	{
		this( ( AContext[] ) null, detail, data );
	}

	public TranmgrCouldNotAbortNotification( AContext[] context )
	{
		this( context, ( Object[] ) null, ( byte[] ) null );
	}

	public TranmgrCouldNotAbortNotification( AContext[] context, byte[] data )
	{
		this( context, ( Object[] ) null, data );
	}

	public TranmgrCouldNotAbortNotification( byte[] data )
	{
		this( ( AContext[] ) null, ( Object[] ) null, data );
	}
}
