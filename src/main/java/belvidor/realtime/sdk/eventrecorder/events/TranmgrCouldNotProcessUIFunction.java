/*
 * Defines a Transaction Manager event record that draws its parameters from an exception context
 * and is tagged with the error and systemic-alert categories. It carries no legacy event-log
 * category and closes no other event. Every overload reaches the three-argument constructor, which
 * forwards the constants and the caller's inputs to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public
	class TranmgrCouldNotProcessUIFunction
	extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	/**
	 * The only parameter source is the ExceptionContext class object.
	 */
	private static final Object[]	PARAM_SOURCES	= new Object[] { ExceptionContext.class, };

	public static final int		EVENT_ID	= -1073736651;
	/**
	 * Obtained from EVENT_ID through the inherited getLowWord.
	 */
	public static final int		SUPPORT_ID	= getLowWord( EVENT_ID );

	/**
	 * Null closing arrays: no events are closed by this record.
	 */
	private static final int[]		CLOSES			= null;
	private static final int[]		CLOSES_SUPPORT_IDS	= null;

	private static final String		SUPPORT_INTERFACE	= "Transaction Manager";


	public TranmgrCouldNotProcessUIFunction()
	{
		this( ( AContext[] ) null, ( Object[] ) null, ( byte[] ) null );
	}

	public TranmgrCouldNotProcessUIFunction( AContext[] context, Object[] detail, byte[] data )
	{
		super(
			EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
			new ACategory[]
				{
					belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
					SystemicAlert.getInstance(),

				},
			context, detail, PARAM_SOURCES,
			CLOSES, CLOSES_SUPPORT_IDS, data
		);
	}

	public TranmgrCouldNotProcessUIFunction( AContext[] context, Object[] detail )
	{
		this( context, detail, ( byte[] ) null );
	}

	/**
	 * The remaining overloads supply null for whatever argument they leave out before delegating.
	 */
	public TranmgrCouldNotProcessUIFunction( Object[] detail )
	{
		this( ( AContext[] ) null, detail, ( byte[] ) null );
	}

	public TranmgrCouldNotProcessUIFunction( Object[] detail, byte[] data )
	{
		this( ( AContext[] ) null, detail, data );
	}

	public TranmgrCouldNotProcessUIFunction( AContext[] context )
	{
		this( context, ( Object[] ) null, ( byte[] ) null );
	}

	public TranmgrCouldNotProcessUIFunction( AContext[] context, byte[] data )
	{
		this( context, ( Object[] ) null, data );
	}

	public TranmgrCouldNotProcessUIFunction( byte[] data )
	{
		this( ( AContext[] ) null, ( Object[] ) null, data );
	}
}
