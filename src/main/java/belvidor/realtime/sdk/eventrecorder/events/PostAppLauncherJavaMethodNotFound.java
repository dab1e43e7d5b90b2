/*
 * Builds instances of a single event record type from fixed constants plus caller-supplied
 * context, detail and raw data. All paths meet in the three-argument constructor. The other
 * constructors fill the missing arguments with null and call it, and it alone forwards everything
 * to AEventRecord, including a freshly built array of the Error and LegacyEventLogEvent
 * categories.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class PostAppLauncherJavaMethodNotFound extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	public static final int	    EVENT_ID								= 0xc00002b1;
	public static final int	    SUPPORT_ID							    = belvidor.realtime.sdk.eventrecorder.AEventRecord.getLowWord(EVENT_ID);					
	
	/**
	 * Two Integer entries, autoboxed from 0 and 1.
	 */
	private static final Object  	PARAM_SOURCES[]						    = { 0 , 1 };

	private static final int	    CLOSES[]           				        = null;
	private static final int	    CLOSES_SUPPORT_IDS[]				    = null;
	
	private static final String										SUPPORT_INTERFACE = "Postal";
	
	public PostAppLauncherJavaMethodNotFound()
	{
		this(null, null, null);
	}
	
	public PostAppLauncherJavaMethodNotFound(belvidor.realtime.sdk.eventrecorder.AContext[]	context, Object detail[], byte[] data)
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
	
	/**
	 * A call with (null, null) is ambiguous between this overload and the (AContext[], byte[]) one
	 * and fails to compile; casting the second argument to Object[] or byte[] selects one.
	 */
	public PostAppLauncherJavaMethodNotFound(belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail)
	{ 
		this(context, detail, null);
	}
	
	public PostAppLauncherJavaMethodNotFound(Object[] detail, byte[] data)
	{ 
		this(null, detail, data);
	}
	
	public PostAppLauncherJavaMethodNotFound(Object[] detail)
	{ 
		this(null, detail, null);
	}
	
	public PostAppLauncherJavaMethodNotFound(belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data)
	{ 
		this(context, null, data);
	}
	
	public PostAppLauncherJavaMethodNotFound(belvidor.realtime.sdk.eventrecorder.AContext[] context)
	{ 
		this(context, null, null);
	}
	
	public PostAppLauncherJavaMethodNotFound(byte[] data)
	{ 
		this(null, null, data);
	}
}
