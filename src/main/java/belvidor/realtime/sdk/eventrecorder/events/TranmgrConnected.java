/*
 * Defines one Transaction Manager event record with fixed identifiers, four categories, a node
 * context as its parameter source and one event that it closes. Every constructor funnels into the
 * three-argument form, which hands these constants to the AEventRecord base constructor together
 * with the caller's context, detail and raw data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.categories.Connected;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public
	class TranmgrConnected
	extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	/**
	 * Ordered parameter sources for the base class; here the only entry is the NodeContext class
	 * object.
	 */
	private static final Object[]	PARAM_SOURCES	= new Object[] { NodeContext.class, };

	public static final int		EVENT_ID	= 1073746824;
	/**
	 * Computed once, during class initialization, by the inherited getLowWord, so it always
	 * follows EVENT_ID.
	 */
	public static final int		SUPPORT_ID	= getLowWord( EVENT_ID );

	/**
	 * Holds one event id, paired at the same position in the next array with the support id of
	 * TranmgrDisconnected; the base constructor receives both arrays unchanged.
	 */
	private static final int[]		CLOSES			= new int[] { -1073736823, };
	private static final int[]		CLOSES_SUPPORT_IDS	= new int[] { TranmgrDisconnected.SUPPORT_ID, };

	private static final String		SUPPORT_INTERFACE	= "Transaction Manager";


	public TranmgrConnected()
	{
		// All three inputs are null here.
		this( ( AContext[] ) null, ( Object[] ) null, ( byte[] ) null );
	}

	public TranmgrConnected( AContext[] context, Object[] detail, byte[] data )
	{
		// A new category array is built on each construction, in the order listed; the trailing
		// comma adds no element.
		super(
			EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
			new ACategory[]
				{
					Informational.getInstance(),
					OperationalIssue.getInstance(),
					Connected.getInstance(),
					LegacyEventLogEvent.getInstance(),

				},
			context, detail, PARAM_SOURCES,
			CLOSES, CLOSES_SUPPORT_IDS, data
		);
	}

	public TranmgrConnected( AContext[] context, Object[] detail )
	{
		this( context, detail, ( byte[] ) null );
	}

	/**
	 * Each shorter overload passes null for whatever it omits, e.g. new TranmgrConnected(detail)
	 * becomes this(null, detail, null).
	 */
	public TranmgrConnected( Object[] detail )
	{
		this( ( AContext[] ) null, detail, ( byte[] ) null );
	}

	public TranmgrConnected( Object[] detail, byte[] data )
	{
		this( ( AContext[] ) null, detail, data );
	}

	public TranmgrConnected( AContext[] context )
	{
		this( context, ( Object[] ) null, ( byte[] ) null );
	}

	public TranmgrConnected( AContext[] context, byte[] data )
	{
		this( context, ( Object[] ) null, data );
	}

	public TranmgrConnected( byte[] data )
	{
		this( ( AContext[] ) null, ( Object[] ) null, data );
	}
}
