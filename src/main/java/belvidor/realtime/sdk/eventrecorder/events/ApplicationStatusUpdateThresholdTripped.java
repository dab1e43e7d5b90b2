/*
 * Defines an event record type through static constants: identifier, support interface, category
 * list and parameter sources. It passes these, with the caller's context, detail and data arrays,
 * to the AEventRecord base constructor. Only the three-argument constructor calls super; the other
 * seven fill each argument they omit with null and delegate to it. No instance fields are declared
 * here.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogMechanism;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class ApplicationStatusUpdateThresholdTripped extends AEventRecord
{

	/**
	 * The first entry is the ApplicationContext class object rather than a number; the 0 after it
	 * is autoboxed to Integer because the array type is Object[].
	 */
	private static final Object[] PARAM_SOURCES = { ApplicationContext.class,  0};
	public  static final int      EVENT_ID      = 0x80000263;
	/**
	 * SUPPORT_ID is computed by a method call, so it is not a compile-time constant: other classes
	 * read it at run time instead of inlining it, and it is set once when the class initialises.
	 */
	public  static final int      SUPPORT_ID    = AEventRecord.getLowWord (EVENT_ID);
	private static final int []   CLOSES        = null;
	private static final int []   CLOSES_SUPPORT_IDS = null;
	private static final String   SUPPORT_INTERFACE = "RealtimeSDK";

	public ApplicationStatusUpdateThresholdTripped ()
	{
		this ((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	public ApplicationStatusUpdateThresholdTripped (AContext[] context, Object[] detail, byte[] data)
	{
		// A new four-element category array is created on every construction and handed to super
		// in the order listed.
		super (EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
		       new ACategory[] { Warning                      .getInstance (),
		                         LegacyEventLogEvent      .getInstance (),
		                         LegacyEventLogMechanism.getInstance (),
		                         LegacyEventLogEvent      .getInstance () },
		       context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
		       data);
	}

	public ApplicationStatusUpdateThresholdTripped (AContext[] context, Object[] detail)
	{
		this (context, detail, (byte[]) null);
	}

	public ApplicationStatusUpdateThresholdTripped (Object[] detail)
	{
		this ((AContext[]) null, detail, (byte[]) null);
	}

	public ApplicationStatusUpdateThresholdTripped (Object[] detail, byte[] data)
	{
		this ((AContext[]) null, detail, data);
	}

	public ApplicationStatusUpdateThresholdTripped (AContext[] context)
	{
		this (context, (Object[]) null, (byte[]) null);
	}

	public ApplicationStatusUpdateThresholdTripped (AContext[] context, byte[] data)
	{
		this (context, (Object[]) null, data);
	}

	public ApplicationStatusUpdateThresholdTripped (byte[] data)
	{
		this ((AContext[]) null, (Object[]) null, data);
	}

	// The 0th parameter is a String describing the property trigger and status update.

}
