/*
 * Defines an event record type whose support interface comes from the caller instead of a
 * constant. For that reason every constructor takes it as its first argument, and no no-argument
 * constructor exists. All constructors delegate to the four-argument form, which alone calls
 * AEventRecord. It supplies the fixed id and derived support id, the Error, OperationalIssue and
 * LegacyEventLogEvent categories and the parameter sources, using null for any omitted context,
 * detail or data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class DiagnosticFailure extends AEventRecord
{
	/**
	 * Integer 0 and Integer 1, passed unchanged to the superclass.
	 */
	private final static Object[] PARAM_SOURCES = new Object[]
	                                                          {
		Integer.valueOf(0),
				Integer.valueOf(1)
	};
	
	public final static int EVENT_ID = 0xc00003f4;
	public final static int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);

	private final static int[] CLOSES = null;

	private final static int[] CLOSES_SUPPORT_IDS = null;

	

	public DiagnosticFailure (String support_interface, AContext[] context, Object[] detail, byte[] data)
	{
		// support_interface reaches the superclass exactly as the caller gave it, with no check or
		// default applied here.
		super (EVENT_ID, support_interface, SUPPORT_ID, new ACategory[] { Error.getInstance (), OperationalIssue.getInstance (), LegacyEventLogEvent.getInstance () }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}
	
	public DiagnosticFailure (String support_interface, AContext[] context, Object[] detail)
	{
		this (support_interface, context, detail, null);
	}

	/**
	 * A call with an untyped null second argument matches this, the String, AContext[] and the
	 * String, byte[] overloads, so the null must be cast.
	 */
	public DiagnosticFailure (String support_interface, Object[] detail)
	{
		this (support_interface, (AContext[]) null, detail, null);
	}
	
	public DiagnosticFailure (String support_interface, Object[] detail, byte[] data)
	{
		this (support_interface, (AContext[]) null, detail, data);
	}
	
	/**
	 * Given an AContext[] argument, this overload wins over the String, Object[] one because
	 * AContext[] is the more specific type.
	 */
	public DiagnosticFailure (String support_interface, AContext[] context)
	{
		this (support_interface, context, (Object[]) null, null);
	}
	
	public DiagnosticFailure (String support_interface, AContext[] context, byte[] data)
	{
		this (support_interface, context, (Object[]) null, data);
	}
	
	public DiagnosticFailure (String support_interface, byte[] data)
	{
		this (support_interface, (AContext[]) null, (Object[]) null, data);
	}
}
