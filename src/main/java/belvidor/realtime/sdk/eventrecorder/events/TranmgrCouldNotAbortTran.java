/*
 * Defines a Transaction Manager event record, categorized as an error and a legacy event-log
 * event, whose single parameter source is a transaction context. It closes no other event. The
 * overloads differ only in which of context, detail and data the caller provides, and each ends in
 * the three-argument constructor that calls AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

public
	class TranmgrCouldNotAbortTran
	extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	/**
	 * A single source: the TransactionContext class object.
	 */
	private static final Object[]	PARAM_SOURCES	= new Object[] { TransactionContext.class, };

	public static final int		EVENT_ID	= -1073736727;
	/**
	 * Derived from EVENT_ID by the inherited getLowWord at class initialization.
	 */
	public static final int		SUPPORT_ID	= getLowWord( EVENT_ID );

	/**
	 * Null for both closing arrays: this record names no events that it closes.
	 */
	private static final int[]		CLOSES			= null;
	private static final int[]		CLOSES_SUPPORT_IDS	= null;

	private static final String		SUPPORT_INTERFACE	= "Transaction Manager";


	public TranmgrCouldNotAbortTran()
	{
		this( ( AContext[] ) null, ( Object[] ) null, ( byte[] ) null );
	}

	public TranmgrCouldNotAbortTran( AContext[] context, Object[] detail, byte[] data )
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

	public TranmgrCouldNotAbortTran( AContext[] context, Object[] detail )
	{
		this( context, detail, ( byte[] ) null );
	}

	public TranmgrCouldNotAbortTran( Object[] detail )
	{
		// Shorter overloads fill each omitted argument with null, e.g. passing only detail yields
		// this(null, detail, null).
		this( ( AContext[] ) null, detail, ( byte[] ) null );
	}

	public TranmgrCouldNotAbortTran( Object[] detail, byte[] data )
	{
		this( ( AContext[] ) null, detail, data );
	}

	public TranmgrCouldNotAbortTran( AContext[] context )
	{
		this( context, ( Object[] ) null, ( byte[] ) null );
	}

	public TranmgrCouldNotAbortTran( AContext[] context, byte[] data )
	{
		this( context, ( Object[] ) null, data );
	}

	public TranmgrCouldNotAbortTran( byte[] data )
	{
		this( ( AContext[] ) null, ( Object[] ) null, data );
	}
}
