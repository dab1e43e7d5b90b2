package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/** The Performance Extension plugin was unable to acquire the map mutex, and as a result the event is not written to the map.
  */
public class PerfExtFailedToAcquireMapMutex extends AEventRecord
{
	/**
	 * Three sources, indexes 0 to 2, so callers are expected to pass three detail parameters in
	 * this order. The trailing comma adds no element.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] 
	{
		0,
		1,
		2,
	};

	/** The event ID for PerfExtFailedToAcquireMapMutex */
	public  static final int EVENT_ID = -2147477046; // <=> 0x800019CA;
	
	/** The support ID for PerfExtFailedToAcquireMapMutex */
	public  static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/**
	 * No events are closed by this warning.
	 */
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;  
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";	  
	
	/** Default constructor */
	public PerfExtFailedToAcquireMapMutex()
	{
		// The casts select the three-argument constructor, leaving all three declared parameters
		// absent.
		this ( (AContext[])null, (Object[])null, (byte[])null );
	} // end constructor	
	
	/** Constructs a complete PerfExtFailedToAcquireMapMutex with event detail parameters and attachment byte data. */
	public PerfExtFailedToAcquireMapMutex ( AContext[] context, Object[] eventDetailParams, byte[] attachmentData )
	{
		// Warning is the only category; the event is not counted as an Error.
		super 
		( 
			EVENT_ID ,
			SUPPORT_INTERFACE ,
			SUPPORT_ID ,
			new ACategory[] 
			{ 
				Warning.getInstance()
			} ,
			context ,
			eventDetailParams ,
			PARAM_SOURCES ,
			CLOSES,
			CLOSES_SUPPORT_IDS,
			attachmentData
		);
	} // end constructor


	/** Constructs a PerfExtFailedToAcquireMapMutex with context parameters. */
	public PerfExtFailedToAcquireMapMutex ( AContext[] context )
	{
		// The cast resolves the overload; with this constructor no detail parameters are supplied.
		this ( context, (Object[]) null, null );
	}

	/** Constructs a PerfExtFailedToAcquireMapMutex attachment byte data. */
	public PerfExtFailedToAcquireMapMutex ( byte[] attachmentData )
	{
		this ( (AContext[])null, (Object[]) null, attachmentData );
	}

	/** Constructs a PerfExtFailedToAcquireMapMutex with context parameters and attachment byte data. */
	public PerfExtFailedToAcquireMapMutex ( AContext[] context, byte[] attachmentData )
	{
		this ( context, (Object[]) null, attachmentData );
	}

	/** Constructs a PerfExtFailedToAcquireMapMutex event detail parameters. */
	public PerfExtFailedToAcquireMapMutex ( Object[] eventDetailParams )
	{
		// Pass three detail parameters to match the declared sources.
		this ( (AContext[])null, eventDetailParams, null );
	}

	/** Constructs a PerfExtFailedToAcquireMapMutex with event detail parameters and attachment byte data. */
	public PerfExtFailedToAcquireMapMutex ( Object[] eventDetailParams, byte[] attachmentData )
	{
		this ( (AContext[])null, eventDetailParams, attachmentData );
	}

	/** Constructs a PerfExtFailedToAcquireMapMutex with context parameters and event detail parameters. */
	public PerfExtFailedToAcquireMapMutex ( AContext[] context, Object[] eventDetailParams )
	{
		this ( context, eventDetailParams, (byte[])null );
	}
} // end class
