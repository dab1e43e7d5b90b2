package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;

/** The Performance Extension dll has been closed
  */
public class PerfExtDllClosed extends AEventRecord
{
	/**
	 * Null source list; the closed event has no declared parameters, unlike the opened event with
	 * two.
	 */
	private static final Object[] PARAM_SOURCES = null;

	/** The event ID for PerfExtDllClosed */
	public  static final int EVENT_ID = 1073748425; // <=> 0x400019C9;
	
	/** The support ID for PerfExtDllClosed */
	public  static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/**
	 * This event closes nothing.
	 */
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;  
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";	  
	
	/** Default constructor */
	public PerfExtDllClosed()
	{
		// The casts choose the three-argument constructor.
		this ( (AContext[])null, (Object[])null, (byte[])null );
	} // end constructor	
	
	/** Constructs a complete PerfExtDllClosed with event detail parameters and attachment byte data. */
	public PerfExtDllClosed ( AContext[] context, Object[] eventDetailParams, byte[] attachmentData )
	{
		// Informational is the only category.
		super 
		( 
			EVENT_ID ,
			SUPPORT_INTERFACE ,
			SUPPORT_ID ,
			new ACategory[] 
			{ 
				Informational.getInstance()
			} ,
			context ,
			eventDetailParams ,
			PARAM_SOURCES ,
			CLOSES,
			CLOSES_SUPPORT_IDS,
			attachmentData
		);
	} // end constructor


	/** Constructs a PerfExtDllClosed with context parameters. */
	public PerfExtDllClosed ( AContext[] context )
	{
		// The cast avoids ambiguity with the (AContext[], byte[]) overload.
		this ( context, (Object[]) null, null );
	}

	/** Constructs a PerfExtDllClosed attachment byte data. */
	public PerfExtDllClosed ( byte[] attachmentData )
	{
		this ( (AContext[])null, (Object[]) null, attachmentData );
	}

	/** Constructs a PerfExtDllClosed with context parameters and attachment byte data. */
	public PerfExtDllClosed ( AContext[] context, byte[] attachmentData )
	{
		this ( context, (Object[]) null, attachmentData );
	}

	/** Constructs a PerfExtDllClosed event detail parameters. */
	public PerfExtDllClosed ( Object[] eventDetailParams )
	{
		this ( (AContext[])null, eventDetailParams, null );
	}

	/** Constructs a PerfExtDllClosed with event detail parameters and attachment byte data. */
	public PerfExtDllClosed ( Object[] eventDetailParams, byte[] attachmentData )
	{
		this ( (AContext[])null, eventDetailParams, attachmentData );
	}

	/** Constructs a PerfExtDllClosed with context parameters and event detail parameters. */
	public PerfExtDllClosed ( AContext[] context, Object[] eventDetailParams )
	{
		this ( context, eventDetailParams, (byte[])null );
	}
} // end class
