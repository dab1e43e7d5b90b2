/*
 * Declares a Warning-category event record type whose parameter sources and both closing arrays
 * are null, leaving only the identifier, support id, interface name and categories fixed. Context,
 * detail and data depend on which constructor the caller picks. Every constructor except the
 * three-argument one supplies null for the missing pieces and delegates to it, and it calls the
 * AEventRecord base.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class PostAppLauncherServiceAssassinated extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	public static final int	    EVENT_ID								= 0x800002b5;
	public static final int	    SUPPORT_ID							    = belvidor.realtime.sdk.eventrecorder.AEventRecord.getLowWord(EVENT_ID);					
	
	/**
	 * Null, not an empty array; the base constructor receives exactly this value.
	 */
	private static final Object  	PARAM_SOURCES[]						    = null;

	private static final int	    CLOSES[]           				        = null;
	private static final int	    CLOSES_SUPPORT_IDS[]				    = null;
	
	private static final String										SUPPORT_INTERFACE = "Postal";
	
	public PostAppLauncherServiceAssassinated()
	{
		this(null, null, null);
	}
	
	public PostAppLauncherServiceAssassinated(belvidor.realtime.sdk.eventrecorder.AContext[]	context, Object detail[], byte[] data)
	{
		// The arguments go in this order: identifier, interface, support id, categories, then
		// context and detail, the three constant arrays, and data last.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
			  new belvidor.realtime.sdk.eventrecorder.ACategory[] {
			      belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(),
			      belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance()
			  },
			  context, detail, 
			  PARAM_SOURCES, 
			  CLOSES, CLOSES_SUPPORT_IDS, data);	
	}
	
	public PostAppLauncherServiceAssassinated(belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail)
	{ 
		this(context, detail, null);
	}
	
	public PostAppLauncherServiceAssassinated(Object[] detail, byte[] data)
	{ 
		this(null, detail, data);
	}
	
	public PostAppLauncherServiceAssassinated(Object[] detail)
	{ 
		this(null, detail, null);
	}
	
	public PostAppLauncherServiceAssassinated(belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data)
	{ 
		this(context, null, data);
	}
	
	public PostAppLauncherServiceAssassinated(belvidor.realtime.sdk.eventrecorder.AContext[] context)
	{ 
		this(context, null, null);
	}
	
	public PostAppLauncherServiceAssassinated(byte[] data)
	{ 
		this(null, null, data);
	}
}
