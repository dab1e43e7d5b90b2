/*
 * Declares a Warning-category event record type whose three parameter sources mix the
 * ApplicationContext class with the integers 0 and 1. The identifier, support id, interface name
 * and categories are fixed for the class. Every other constructor supplies null for what it omits
 * and then delegates to the three-argument constructor, which passes everything to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class PostAppLauncherLogFileError extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	public static final int	    EVENT_ID								= 0x800002b6;
	public static final int	    SUPPORT_ID							    = belvidor.realtime.sdk.eventrecorder.AEventRecord.getLowWord(EVENT_ID);					
	
	/**
	 * The entries differ in kind: the first is a Class object, and the next two are Integer values
	 * autoboxed from int literals.
	 */
	private static final Object  	PARAM_SOURCES[]						    = { belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext.class, 0, 1 };

	private static final int	    CLOSES[]           				        = null;
	private static final int	    CLOSES_SUPPORT_IDS[]				    = null;
	
	private static final String										SUPPORT_INTERFACE = "Postal";
	
	public PostAppLauncherLogFileError()
	{
		this(null, null, null);
	}
	
	public PostAppLauncherLogFileError(belvidor.realtime.sdk.eventrecorder.AContext[]	context, Object detail[], byte[] data)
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
	
	public PostAppLauncherLogFileError(belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail)
	{ 
		this(context, detail, null);
	}
	
	public PostAppLauncherLogFileError(Object[] detail, byte[] data)
	{ 
		this(null, detail, data);
	}
	
	public PostAppLauncherLogFileError(Object[] detail)
	{ 
		this(null, detail, null);
	}
	
	public PostAppLauncherLogFileError(belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data)
	{ 
		this(context, null, data);
	}
	
	public PostAppLauncherLogFileError(belvidor.realtime.sdk.eventrecorder.AContext[] context)
	{ 
		this(context, null, null);
	}
	
	public PostAppLauncherLogFileError(byte[] data)
	{ 
		this(null, null, data);
	}
}
