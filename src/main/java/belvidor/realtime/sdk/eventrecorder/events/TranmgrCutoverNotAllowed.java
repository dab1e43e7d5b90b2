/*
 * Defines a Transaction Manager event record with warning, systemic-alert and legacy event-log
 * categories and a node context as its parameter source. It closes no other event. Every overload
 * delegates to the three-argument constructor, which passes the fixed identifiers, the categories
 * and the caller's context, detail and raw data to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public
	class TranmgrCutoverNotAllowed
	extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	/**
	 * Single parameter source: the NodeContext class object.
	 */
	private static final Object[]	PARAM_SOURCES	= new Object[] { NodeContext.class, };

	public static final int		EVENT_ID	= -2147478544;
	/**
	 * Computed from EVENT_ID by the inherited getLowWord when the class initializes.
	 */
	public static final int		SUPPORT_ID	= getLowWord( EVENT_ID );

	/**
	 * Both closing arrays are null; the base constructor receives null for each.
	 */
	private static final int[]		CLOSES			= null;
	private static final int[]		CLOSES_SUPPORT_IDS	= null;

	private static final String		SUPPORT_INTERFACE	= "Transaction Manager";


	public TranmgrCutoverNotAllowed()
	{
		this( ( AContext[] ) null, ( Object[] ) null, ( byte[] ) null );
	}

	public TranmgrCutoverNotAllowed( AContext[] context, Object[] detail, byte[] data )
	{
		super(
			EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
			new ACategory[]
				{
					Warning.getInstance(),
					SystemicAlert.getInstance(),
					LegacyEventLogEvent.getInstance(),

				},
			context, detail, PARAM_SOURCES,
			CLOSES, CLOSES_SUPPORT_IDS, data
		);
	}

	public TranmgrCutoverNotAllowed( AContext[] context, Object[] detail )
	{
		this( context, detail, ( byte[] ) null );
	}

	/**
	 * Overloads that omit an argument pass null in its place, e.g. new
	 * TranmgrCutoverNotAllowed(data) runs this(null, null, data).
	 */
	public TranmgrCutoverNotAllowed( Object[] detail )
	{
		this( ( AContext[] ) null, detail, ( byte[] ) null );
	}

	public TranmgrCutoverNotAllowed( Object[] detail, byte[] data )
	{
		this( ( AContext[] ) null, detail, data );
	}

	public TranmgrCutoverNotAllowed( AContext[] context )
	{
		this( context, ( Object[] ) null, ( byte[] ) null );
	}

	public TranmgrCutoverNotAllowed( AContext[] context, byte[] data )
	{
		this( context, ( Object[] ) null, data );
	}

	public TranmgrCutoverNotAllowed( byte[] data )
	{
		this( ( AContext[] ) null, ( Object[] ) null, data );
	}
}
