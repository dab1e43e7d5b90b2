/*
 * Describes one kind of event record entirely through class constants: an event identifier, a
 * support id derived from it, the "Postal" interface name, the Error and LegacyEventLogEvent
 * categories, and the ExceptionContext class as its sole parameter source. Every other constructor
 * forwards to the three-argument one, using null for any context, detail or data it omits.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class PostAppLauncherJavaExceptionThrown extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	public static final int	    EVENT_ID								= 0xc00002b3;
	/**
	 * Set during class initialization by a base-class call, so it is not a compile-time constant,
	 * and reading it from another class triggers this class's initialization.
	 */
	public static final int	    SUPPORT_ID							    = belvidor.realtime.sdk.eventrecorder.AEventRecord.getLowWord(EVENT_ID);					
	
	private static final Object  	PARAM_SOURCES[]						    = { belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext.class };

	private static final int	    CLOSES[]           				        = null;
	private static final int	    CLOSES_SUPPORT_IDS[]				    = null;
	
	private static final String										SUPPORT_INTERFACE = "Postal";
	
	public PostAppLauncherJavaExceptionThrown()
	{
		// A bare new PostAppLauncherJavaExceptionThrown(null) does not compile, because the
		// AContext[] and byte[] overloads are equally specific; a cast picks one.
		this(null, null, null);
	}
	
	public PostAppLauncherJavaExceptionThrown(belvidor.realtime.sdk.eventrecorder.AContext[]	context, Object detail[], byte[] data)
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
			  new belvidor.realtime.sdk.eventrecorder.ACategory[] {
			      belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
			      belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance()
			  },
				context, detail, 
				PARAM_SOURCES, 
				CLOSES, CLOSES_SUPPORT_IDS, data);	
	}
	
	public PostAppLauncherJavaExceptionThrown(belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail)
	{ 
		this(context, detail, null);
	}
	
	public PostAppLauncherJavaExceptionThrown(Object[] detail, byte[] data)
	{ 
		this(null, detail, data);
	}
	
	public PostAppLauncherJavaExceptionThrown(Object[] detail)
	{ 
		this(null, detail, null);
	}
	
	public PostAppLauncherJavaExceptionThrown(belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data)
	{ 
		this(context, null, data);
	}
	
	public PostAppLauncherJavaExceptionThrown(belvidor.realtime.sdk.eventrecorder.AContext[] context)
	{ 
		this(context, null, null);
	}
	
	public PostAppLauncherJavaExceptionThrown(byte[] data)
	{ 
		this(null, null, data);
	}
}
