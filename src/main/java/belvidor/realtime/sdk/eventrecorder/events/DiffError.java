/*
 * Defines one event record type. Each constructor fills missing context, detail or data with null
 * and ends in the three-argument form. That form gives AEventRecord the fixed id and derived
 * support id, along with the interface string. It also passes the Error and OperationalIssue
 * categories and a parameter source list made of Integer 0 and ExceptionContext.class.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class DiffError extends AEventRecord
{
	/**
	 * The superclass receives these two entries in the order written on every construction.
	 */
	private final static Object[] PARAM_SOURCES = new Object[]
	                                                         {
		Integer.valueOf(0),
				ExceptionContext.class
	};
	
	public final static int EVENT_ID = 0xc00020e2;
	/**
	 * Taken from EVENT_ID via AEventRecord.getLowWord when the class loads.
	 */
	public final static int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);

	private final static int[] CLOSES = null;

	private final static int[] CLOSES_SUPPORT_IDS = null;

	private final static String SUPPORT_INTERFACE = "SystemInfo";

	

	public DiffError ()
	{
		this ((AContext[]) null, (Object[]) null, (byte[]) null);
	}
	
	public DiffError (AContext[] context, Object[] detail, byte[] data)
	{
		// Only this constructor calls the superclass, so category or id changes need to be made
		// here alone.
		super (EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Error.getInstance (), OperationalIssue.getInstance () }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}
	
	public DiffError (AContext[] context, Object[] detail)
	{
		this (context, detail, null);
	}

	/**
	 * An untyped null here is ambiguous among the one-argument overloads, so callers must cast it
	 * to the array type they mean.
	 */
	public DiffError (Object[] detail)
	{
		this (null, detail, null);
	}
	
	public DiffError (Object[] detail, byte[] data)
	{
		this (null, detail, data);
	}
	
	public DiffError (AContext[] context)
	{
		this (context, null, null);
	}
	
	public DiffError (AContext[] context, byte[] data)
	{
		this (context, null, data);
	}
	
	public DiffError (byte[] data)
	{
		this (null, null, data);
	}
}
