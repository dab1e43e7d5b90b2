/*
 * Defines one event record type. It shares its parameter sources and interface string with
 * DllUnableToLoadFatal, but opens its category list with Warning instead of Error and has its own
 * id. Every constructor ends in the three-argument form, which passes AEventRecord these
 * constants. It also passes the caller's context, detail and data, with null for any omitted
 * argument.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class DllUnableToLoad extends AEventRecord
{
	/**
	 * Holds Integer 0, Integer 1 and ExceptionContext.class, handed in this order to the
	 * superclass.
	 */
	private final static Object[] PARAM_SOURCES = new Object[]
	                                                         {
		Integer.valueOf(0),
				Integer.valueOf(1),
				ExceptionContext.class
	};
	
	public final static int EVENT_ID = 0x8000000a;
	/**
	 * Derived once at class load from EVENT_ID through AEventRecord.getLowWord.
	 */
	public final static int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);

	private final static int[] CLOSES = null;

	private final static int[] CLOSES_SUPPORT_IDS = null;

	private final static String SUPPORT_INTERFACE = "RealtimeSDK";

	

	public DllUnableToLoad ()
	{
		this ((AContext[]) null, (Object[]) null, (byte[]) null);
	}
	
	public DllUnableToLoad (AContext[] context, Object[] detail, byte[] data)
	{
		// A new three-entry category array is made for each record, with Warning first, then
		// ConfigurationError and LegacyEventLogEvent.
		super (EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance (), ConfigurationError.getInstance (), LegacyEventLogEvent.getInstance () }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}
	
	public DllUnableToLoad (AContext[] context, Object[] detail)
	{
		this (context, detail, null);
	}

	/**
	 * With an AContext[] argument, Java chooses the AContext[] constructor over this one, so such
	 * an array becomes context and not detail.
	 */
	public DllUnableToLoad (Object[] detail)
	{
		this (null, detail, null);
	}
	
	public DllUnableToLoad (Object[] detail, byte[] data)
	{
		this (null, detail, data);
	}
	
	public DllUnableToLoad (AContext[] context)
	{
		this (context, null, null);
	}
	
	public DllUnableToLoad (AContext[] context, byte[] data)
	{
		this (context, null, data);
	}
	
	public DllUnableToLoad (byte[] data)
	{
		this (null, null, data);
	}
}
