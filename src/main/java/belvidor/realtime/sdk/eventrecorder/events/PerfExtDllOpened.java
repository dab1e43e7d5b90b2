package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;

/** Fired when the Performance Extension dll is opened.
  */
public class PerfExtDllOpened extends AEventRecord
{
	/**
	 * The entries 0 and 1 appear to refer to the first two detail parameters, so callers are
	 * expected to pass two values in that order. The trailing comma adds no element.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] 
	{
		0,
		1,
	};

	/** The event ID for PerfExtDllOpened */
	public  static final int EVENT_ID = 1073748424; // <=> 0x400019C8;
	
	/** The support ID for PerfExtDllOpened */
	public  static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/**
	 * Null here, so recording the opened event does not close a closed event, nor the other way
	 * round.
	 */
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;  
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";	  
	
	/** Default constructor */
	public PerfExtDllOpened()
	{
		// The casts pick the full constructor, so the declared detail parameters are absent.
		this ( (AContext[])null, (Object[])null, (byte[])null );
	} // end constructor	
	
	/** Constructs a complete PerfExtDllOpened with event detail parameters and attachment byte data. */
	public PerfExtDllOpened ( AContext[] context, Object[] eventDetailParams, byte[] attachmentData )
	{
		// Informational is the only category, the same as for PerfExtDllClosed.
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


	/** Constructs a PerfExtDllOpened with context parameters. */
	public PerfExtDllOpened ( AContext[] context )
	{
		// The cast resolves the overload; no detail parameters are supplied.
		this ( context, (Object[]) null, null );
	}

	/** Constructs a PerfExtDllOpened attachment byte data. */
	public PerfExtDllOpened ( byte[] attachmentData )
	{
		this ( (AContext[])null, (Object[]) null, attachmentData );
	}

	/** Constructs a PerfExtDllOpened with context parameters and attachment byte data. */
	public PerfExtDllOpened ( AContext[] context, byte[] attachmentData )
	{
		this ( context, (Object[]) null, attachmentData );
	}

	/** Constructs a PerfExtDllOpened event detail parameters. */
	public PerfExtDllOpened ( Object[] eventDetailParams )
	{
		// Pass two detail parameters to fill both declared sources.
		this ( (AContext[])null, eventDetailParams, null );
	}

	/** Constructs a PerfExtDllOpened with event detail parameters and attachment byte data. */
	public PerfExtDllOpened ( Object[] eventDetailParams, byte[] attachmentData )
	{
		this ( (AContext[])null, eventDetailParams, attachmentData );
	}

	/** Constructs a PerfExtDllOpened with context parameters and event detail parameters. */
	public PerfExtDllOpened ( AContext[] context, Object[] eventDetailParams )
	{
		this ( context, eventDetailParams, (byte[])null );
	}
} // end class
