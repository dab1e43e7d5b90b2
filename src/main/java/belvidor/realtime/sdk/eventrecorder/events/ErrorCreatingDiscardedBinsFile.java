/*
 * Defines one event record type. Each constructor supplies null for any missing context, detail or
 * data and ends in the three-argument form. That form passes AEventRecord the fixed id, derived
 * support id and interface string. It also passes the Error and ConfigurationError categories and
 * parameter sources that, unlike the neighbouring events, list the class entry first.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class ErrorCreatingDiscardedBinsFile extends AEventRecord
{
	/**
	 * ExceptionContext.class comes before Integer 0 here, reversing the order used elsewhere, and
	 * the superclass receives it in exactly this order.
	 */
	private final static Object[] PARAM_SOURCES = new Object[]
	                                                         {
		ExceptionContext.class,
		Integer.valueOf(0)
	};
	
	public final static int EVENT_ID = 0xc0000328;
	/**
	 * Computed from EVENT_ID via AEventRecord.getLowWord when the class loads.
	 */
	public final static int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);

	private final static int[] CLOSES = null;

	private final static int[] CLOSES_SUPPORT_IDS = null;

	private final static String SUPPORT_INTERFACE = "RealtimeSDK";

	

	public ErrorCreatingDiscardedBinsFile ()
	{
		this ((AContext[]) null, (Object[]) null, (byte[]) null);
	}
	
	public ErrorCreatingDiscardedBinsFile (AContext[] context, Object[] detail, byte[] data)
	{
		// A new two-entry category array is created for each record and passed together with the
		// null closes values.
		super (EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Error.getInstance (), ConfigurationError.getInstance () }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}
	
	public ErrorCreatingDiscardedBinsFile (AContext[] context, Object[] detail)
	{
		this (context, detail, null);
	}

	/**
	 * A bare null matches this and the AContext[] and byte[] overloads, so it must be cast. An
	 * AContext[] argument selects the AContext[] overload instead.
	 */
	public ErrorCreatingDiscardedBinsFile (Object[] detail)
	{
		this (null, detail, null);
	}
	
	public ErrorCreatingDiscardedBinsFile (Object[] detail, byte[] data)
	{
		this (null, detail, data);
	}
	
	public ErrorCreatingDiscardedBinsFile (AContext[] context)
	{
		this (context, null, null);
	}
	
	public ErrorCreatingDiscardedBinsFile (AContext[] context, byte[] data)
	{
		this (context, null, data);
	}
	
	public ErrorCreatingDiscardedBinsFile (byte[] data)
	{
		this (null, null, data);
	}
}
