/*
 * Defines a Transaction Manager event record in the informational and message-processing
 * categories, with a positive event id. Three integer parameter sources and no context classes go
 * to the base class, and it closes no other event. Each overload delegates to the three-argument
 * constructor, which forwards to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;

public
	class TranmgrDCCScreeningResult
	extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	/**
	 * Three autoboxed Integer entries, 0, 1 and 2, and no context class.
	 */
	private static final Object[]	PARAM_SOURCES	= new Object[] { 0, 1, 2, };

	public static final int		EVENT_ID	= 1073747051;
	/**
	 * Computed once from EVENT_ID by the inherited getLowWord.
	 */
	public static final int		SUPPORT_ID	= getLowWord( EVENT_ID );

	/**
	 * Both closing arrays are left null.
	 */
	private static final int[]		CLOSES			= null;
	private static final int[]		CLOSES_SUPPORT_IDS	= null;

	private static final String		SUPPORT_INTERFACE	= "Transaction Manager";


	public TranmgrDCCScreeningResult()
	{
		this( ( AContext[] ) null, ( Object[] ) null, ( byte[] ) null );
	}

	public TranmgrDCCScreeningResult( AContext[] context, Object[] detail, byte[] data )
	{
		super(
			EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
			new ACategory[]
				{
					Informational.getInstance(),
					MessageProcessing.getInstance(),

				},
			context, detail, PARAM_SOURCES,
			CLOSES, CLOSES_SUPPORT_IDS, data
		);
	}

	public TranmgrDCCScreeningResult( AContext[] context, Object[] detail )
	{
		this( context, detail, ( byte[] ) null );
	}

	/**
	 * Missing arguments become null, e.g. new TranmgrDCCScreeningResult(ctx) runs this(ctx, null,
	 * null).
	 */
	public TranmgrDCCScreeningResult( Object[] detail )
	{
		this( ( AContext[] ) null, detail, ( byte[] ) null );
	}

	public TranmgrDCCScreeningResult( Object[] detail, byte[] data )
	{
		this( ( AContext[] ) null, detail, data );
	}

	public TranmgrDCCScreeningResult( AContext[] context )
	{
		this( context, ( Object[] ) null, ( byte[] ) null );
	}

	public TranmgrDCCScreeningResult( AContext[] context, byte[] data )
	{
		this( context, ( Object[] ) null, data );
	}

	public TranmgrDCCScreeningResult( byte[] data )
	{
		this( ( AContext[] ) null, ( Object[] ) null, data );
	}
}
