package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/** The Performance Extension plugin was unable to acquire the registry mutex, and as a result the event is not written to the registry.
  */
public class PerfExtFailedToAcquireRegistryMutex extends AEventRecord
{
	/**
	 * Two sources, one fewer than the map-mutex warning, so two detail parameters are expected, in
	 * order.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] 
	{
		0,
		1,
	};

	/** The event ID for PerfExtFailedToAcquireRegistryMutex */
	public  static final int EVENT_ID = -2147477045; // <=> 0x800019CB;
	
	/** The support ID for PerfExtFailedToAcquireRegistryMutex */
	public  static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/**
	 * No events are closed by this warning.
	 */
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;  
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";	  
	
	/** Default constructor */
	public PerfExtFailedToAcquireRegistryMutex()
	{
		// The casts select the full constructor; everything is null.
		this ( (AContext[])null, (Object[])null, (byte[])null );
	} // end constructor	
	
	/** Constructs a complete PerfExtFailedToAcquireRegistryMutex with event detail parameters and attachment byte data. */
	public PerfExtFailedToAcquireRegistryMutex ( AContext[] context, Object[] eventDetailParams, byte[] attachmentData )
	{
		// Warning is the only category, matching the map-mutex event.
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


	/** Constructs a PerfExtFailedToAcquireRegistryMutex with context parameters. */
	public PerfExtFailedToAcquireRegistryMutex ( AContext[] context )
	{
		// The cast resolves the overload; no detail parameters are supplied.
		this ( context, (Object[]) null, null );
	}

	/** Constructs a PerfExtFailedToAcquireRegistryMutex attachment byte data. */
	public PerfExtFailedToAcquireRegistryMutex ( byte[] attachmentData )
	{
		this ( (AContext[])null, (Object[]) null, attachmentData );
	}

	/** Constructs a PerfExtFailedToAcquireRegistryMutex with context parameters and attachment byte data. */
	public PerfExtFailedToAcquireRegistryMutex ( AContext[] context, byte[] attachmentData )
	{
		this ( context, (Object[]) null, attachmentData );
	}

	/** Constructs a PerfExtFailedToAcquireRegistryMutex event detail parameters. */
	public PerfExtFailedToAcquireRegistryMutex ( Object[] eventDetailParams )
	{
		// Pass two detail parameters to match the declared sources.
		this ( (AContext[])null, eventDetailParams, null );
	}

	/** Constructs a PerfExtFailedToAcquireRegistryMutex with event detail parameters and attachment byte data. */
	public PerfExtFailedToAcquireRegistryMutex ( Object[] eventDetailParams, byte[] attachmentData )
	{
		this ( (AContext[])null, eventDetailParams, attachmentData );
	}

	/** Constructs a PerfExtFailedToAcquireRegistryMutex with context parameters and event detail parameters. */
	public PerfExtFailedToAcquireRegistryMutex ( AContext[] context, Object[] eventDetailParams )
	{
		this ( context, eventDetailParams, (byte[])null );
	}
} // end class
