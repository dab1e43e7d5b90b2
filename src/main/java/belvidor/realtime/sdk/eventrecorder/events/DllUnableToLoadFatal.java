/*
 * Defines one event record type matching DllUnableToLoad in parameter sources and interface
 * string. It differs in its own event id and in opening its category list with Error instead of
 * Warning. All constructors delegate to the three-argument form, which gives AEventRecord these
 * constants together with the caller's context, detail and data, using null where an argument is
 * left out.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class DllUnableToLoadFatal extends AEventRecord
{
	/**
	 * Integer 0, Integer 1 and ExceptionContext.class, passed unchanged and in this order to the
	 * superclass.
	 */
	private final static Object[] PARAM_SOURCES = new Object[]
	                                                         {
		Integer.valueOf(0),
				Integer.valueOf(1),
				ExceptionContext.class
	};
	
	public final static int EVENT_ID = 0xc000000f;
	/**
	 * Fixed when the class loads, from EVENT_ID via AEventRecord.getLowWord.
	 */
	public final static int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);

	private final static int[] CLOSES = null;

	private final static int[] CLOSES_SUPPORT_IDS = null;

	private final static String SUPPORT_INTERFACE = "RealtimeSDK";

	

	public DllUnableToLoadFatal ()
	{
		this ((AContext[]) null, (Object[]) null, (byte[]) null);
	}
	
	public DllUnableToLoadFatal (AContext[] context, Object[] detail, byte[] data)
	{
		// The only call to the superclass here. Error leads the categories, followed by
		// ConfigurationError and LegacyEventLogEvent.
		super (EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Error.getInstance (), ConfigurationError.getInstance (), LegacyEventLogEvent.getInstance () }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}
	
	/**
	 * An untyped null second argument is ambiguous against the AContext[], byte[] overload, so
	 * callers need a cast.
	 */
	public DllUnableToLoadFatal (AContext[] context, Object[] detail)
	{
		this (context, detail, null);
	}

	public DllUnableToLoadFatal (Object[] detail)
	{
		this (null, detail, null);
	}
	
	public DllUnableToLoadFatal (Object[] detail, byte[] data)
	{
		this (null, detail, data);
	}
	
	public DllUnableToLoadFatal (AContext[] context)
	{
		this (context, null, null);
	}
	
	public DllUnableToLoadFatal (AContext[] context, byte[] data)
	{
		this (context, null, data);
	}
	
	public DllUnableToLoadFatal (byte[] data)
	{
		this (null, null, data);
	}
}
