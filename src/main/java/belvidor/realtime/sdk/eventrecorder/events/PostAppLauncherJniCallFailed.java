/*
 * Declares an event record type with no parameter sources. Its identifier, support id, interface
 * name and its Error and LegacyEventLogEvent categories are fixed, while context, detail and data
 * come from the caller. The shorter constructors pass null for whatever they omit and delegate to
 * the three-argument constructor, which hands everything to the AEventRecord base.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class PostAppLauncherJniCallFailed extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	public static final int	    EVENT_ID								= 0xc00002af;
	public static final int	    SUPPORT_ID							    = belvidor.realtime.sdk.eventrecorder.AEventRecord.getLowWord(EVENT_ID);					
	
	/**
	 * Null rather than an empty array, and passed to the base constructor as is.
	 */
	private static final Object  	PARAM_SOURCES[]						    = null;

	private static final int	    CLOSES[]           				        = null;
	private static final int	    CLOSES_SUPPORT_IDS[]				    = null;
	
	private static final String										SUPPORT_INTERFACE = "Postal";
	
	public PostAppLauncherJniCallFailed()
	{
		this(null, null, null);
	}
	
	public PostAppLauncherJniCallFailed(belvidor.realtime.sdk.eventrecorder.AContext[]	context, Object detail[], byte[] data)
	{
		// Apart from context, detail and data, every argument here is either a class constant or a
		// new array built from the two getInstance results.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
			  new belvidor.realtime.sdk.eventrecorder.ACategory[] {
			      belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
			      belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance()
			  },
				context, detail, 
				PARAM_SOURCES, 
				CLOSES, CLOSES_SUPPORT_IDS, data);	
	}
	
	public PostAppLauncherJniCallFailed(belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail)
	{ 
		this(context, detail, null);
	}
	
	public PostAppLauncherJniCallFailed(Object[] detail, byte[] data)
	{ 
		this(null, detail, data);
	}
	
	public PostAppLauncherJniCallFailed(Object[] detail)
	{ 
		this(null, detail, null);
	}
	
	public PostAppLauncherJniCallFailed(belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data)
	{ 
		this(context, null, data);
	}
	
	public PostAppLauncherJniCallFailed(belvidor.realtime.sdk.eventrecorder.AContext[] context)
	{ 
		this(context, null, null);
	}
	
	public PostAppLauncherJniCallFailed(byte[] data)
	{ 
		this(null, null, data);
	}
}
