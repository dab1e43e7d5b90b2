/*
 * Defines a Transaction Manager event record tagged as an error and a configuration error, with no
 * legacy event-log category. Its parameter sources are four plain integers rather than context
 * classes, and it closes no other event. Every constructor ends in the three-argument form, which
 * passes everything to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

public
	class TranmgrDCCBinListGroupBinListConfigError
	extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	/**
	 * Only the autoboxed Integer values 0 through 3, in ascending order, and no context class; the
	 * base constructor decides how they are used.
	 */
	private static final Object[]	PARAM_SOURCES	= new Object[] { 0, 1, 2, 3, };

	public static final int		EVENT_ID	= -1073736590;
	/**
	 * Derived from EVENT_ID through the inherited getLowWord.
	 */
	public static final int		SUPPORT_ID	= getLowWord( EVENT_ID );

	/**
	 * Null for both closing arrays: no events are closed.
	 */
	private static final int[]		CLOSES			= null;
	private static final int[]		CLOSES_SUPPORT_IDS	= null;

	private static final String		SUPPORT_INTERFACE	= "Transaction Manager";


	public TranmgrDCCBinListGroupBinListConfigError()
	{
		this( ( AContext[] ) null, ( Object[] ) null, ( byte[] ) null );
	}

	public TranmgrDCCBinListGroupBinListConfigError( AContext[] context, Object[] detail, byte[] data )
	{
		super(
			EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
			new ACategory[]
				{
					belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
					ConfigurationError.getInstance(),

				},
			context, detail, PARAM_SOURCES,
			CLOSES, CLOSES_SUPPORT_IDS, data
		);
	}

	public TranmgrDCCBinListGroupBinListConfigError( AContext[] context, Object[] detail )
	{
		this( context, detail, ( byte[] ) null );
	}

	/**
	 * Every shorter overload substitutes null for each argument it lacks, e.g. detail alone
	 * becomes this(null, detail, null).
	 */
	public TranmgrDCCBinListGroupBinListConfigError( Object[] detail )
	{
		this( ( AContext[] ) null, detail, ( byte[] ) null );
	}

	public TranmgrDCCBinListGroupBinListConfigError( Object[] detail, byte[] data )
	{
		this( ( AContext[] ) null, detail, data );
	}

	public TranmgrDCCBinListGroupBinListConfigError( AContext[] context )
	{
		this( context, ( Object[] ) null, ( byte[] ) null );
	}

	public TranmgrDCCBinListGroupBinListConfigError( AContext[] context, byte[] data )
	{
		this( context, ( Object[] ) null, data );
	}

	public TranmgrDCCBinListGroupBinListConfigError( byte[] data )
	{
		this( ( AContext[] ) null, ( Object[] ) null, data );
	}
}
