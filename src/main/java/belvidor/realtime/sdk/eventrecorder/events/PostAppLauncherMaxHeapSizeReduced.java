/*
 * Provides an event record type with two integer parameter sources and the Warning and
 * LegacyEventLogEvent categories, all held in static constants that every instance shares. Callers
 * supply only context, detail and raw data. Each partial constructor fills the rest with null and
 * routes to the three-argument constructor, which forwards everything to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class PostAppLauncherMaxHeapSizeReduced extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	public static final int	    EVENT_ID								= 0x800002b8;
	public static final int	    SUPPORT_ID							    = belvidor.realtime.sdk.eventrecorder.AEventRecord.getLowWord(EVENT_ID);					
	
	/**
	 * The 0 and 1 become Integer objects in this Object array.
	 */
	private static final Object  	PARAM_SOURCES[]						    = { 0, 1 };

	private static final int	    CLOSES[]           				        = null;
	private static final int	    CLOSES_SUPPORT_IDS[]				    = null;
	
	private static final String										SUPPORT_INTERFACE = "Postal";
	
	/**
	 * A bare single null argument would be ambiguous among the array overloads below, so this
	 * no-argument form is how to get an all-null record.
	 */
	public PostAppLauncherMaxHeapSizeReduced()
	{
		this(null, null, null);
	}
	
	public PostAppLauncherMaxHeapSizeReduced(belvidor.realtime.sdk.eventrecorder.AContext[]	context, Object detail[], byte[] data)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
			  new belvidor.realtime.sdk.eventrecorder.ACategory[] {
			      belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(),
			      belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance()
			  },
			  context, detail, 
			  PARAM_SOURCES, 
			  CLOSES, CLOSES_SUPPORT_IDS, data);	
	}
	
	public PostAppLauncherMaxHeapSizeReduced(belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail)
	{ 
		this(context, detail, null);
	}
	
	public PostAppLauncherMaxHeapSizeReduced(Object[] detail, byte[] data)
	{ 
		this(null, detail, data);
	}
	
	public PostAppLauncherMaxHeapSizeReduced(Object[] detail)
	{ 
		this(null, detail, null);
	}
	
	public PostAppLauncherMaxHeapSizeReduced(belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data)
	{ 
		this(context, null, data);
	}
	
	public PostAppLauncherMaxHeapSizeReduced(belvidor.realtime.sdk.eventrecorder.AContext[] context)
	{ 
		this(context, null, null);
	}
	
	public PostAppLauncherMaxHeapSizeReduced(byte[] data)
	{ 
		this(null, null, data);
	}
}
