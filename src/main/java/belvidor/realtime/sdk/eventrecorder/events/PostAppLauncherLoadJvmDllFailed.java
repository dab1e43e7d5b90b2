/*
 * Defines an event record type with one integer parameter source and the Error and
 * LegacyEventLogEvent categories, keeping every per-type value in static constants. Eight
 * constructors cover the combinations of context, detail and data. Seven of them fill the gaps
 * with null and call the three-argument form, the only one that invokes the AEventRecord base.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class PostAppLauncherLoadJvmDllFailed extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	public static final int	    EVENT_ID								= 0xc00002ab;
	public static final int	    SUPPORT_ID							    = belvidor.realtime.sdk.eventrecorder.AEventRecord.getLowWord(EVENT_ID);					
	
	private static final Object  	PARAM_SOURCES[]						    = { 0 };

	private static final int	    CLOSES[]           				        = null;
	private static final int	    CLOSES_SUPPORT_IDS[]				    = null;
	
	private static final String										SUPPORT_INTERFACE = "Postal";
	
	public PostAppLauncherLoadJvmDllFailed()
	{
		// Produces a record with context, detail and data all null, so the base receives only this
		// class's constants.
		this(null, null, null);
	}
	
	public PostAppLauncherLoadJvmDllFailed(belvidor.realtime.sdk.eventrecorder.AContext[]	context, Object detail[], byte[] data)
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
	
	public PostAppLauncherLoadJvmDllFailed(belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail)
	{ 
		// A call with (null, null) needs a cast, because it matches this overload and the
		// (AContext[], byte[]) one equally well and does not compile.
		this(context, detail, null);
	}
	
	public PostAppLauncherLoadJvmDllFailed(Object[] detail, byte[] data)
	{ 
		this(null, detail, data);
	}
	
	public PostAppLauncherLoadJvmDllFailed(Object[] detail)
	{ 
		this(null, detail, null);
	}
	
	public PostAppLauncherLoadJvmDllFailed(belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data)
	{ 
		this(context, null, data);
	}
	
	public PostAppLauncherLoadJvmDllFailed(belvidor.realtime.sdk.eventrecorder.AContext[] context)
	{ 
		this(context, null, null);
	}
	
	public PostAppLauncherLoadJvmDllFailed(byte[] data)
	{ 
		this(null, null, data);
	}
}
