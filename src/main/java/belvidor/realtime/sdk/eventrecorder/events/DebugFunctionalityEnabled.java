/*
 * Defines a single event record type. Every constructor ends in the three-argument one, which
 * alone calls AEventRecord. It passes the superclass this class's fixed event id, derived support
 * id and support-interface string, along with three categories and the parameter sources. The
 * caller's context, detail and data go along with them, and any argument a constructor does not
 * take is sent on as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class DebugFunctionalityEnabled extends AEventRecord
{
	/**
	 * Handed unchanged to the AEventRecord constructor on every construction, holding the Integer
	 * values 0 and 1 in that order.
	 */
	private final static Object[] PARAM_SOURCES = new Object[]
	{
		Integer.valueOf(0),
				Integer.valueOf(1)
	};
	
	public final static int EVENT_ID = 0x80000010;
	/**
	 * Computed once at class load from EVENT_ID, so editing EVENT_ID changes this value too.
	 */
	public final static int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);

	private final static int[] CLOSES = null;

	private final static int[] CLOSES_SUPPORT_IDS = null;

	private final static String SUPPORT_INTERFACE = "RealtimeSDK";

	

	public DebugFunctionalityEnabled ()
	{
		this ((AContext[]) null, (Object[]) null, (byte[]) null);
	}
	
	public DebugFunctionalityEnabled (AContext[] context, Object[] detail, byte[] data)
	{
		// A new category array is built for each record, so records of this class never share that
		// array.
		super (EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance (), SystemicAlert.getInstance (), LegacyEventLogEvent.getInstance () }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}
	
	public DebugFunctionalityEnabled (AContext[] context, Object[] detail)
	{
		this (context, detail, null);
	}

	/**
	 * A bare null argument matches this, the AContext[] and the byte[] overloads, so callers must
	 * cast it; an AContext[] argument picks the AContext[] overload instead, being the more
	 * specific type.
	 */
	public DebugFunctionalityEnabled (Object[] detail)
	{
		this (null, detail, null);
	}
	
	public DebugFunctionalityEnabled (Object[] detail, byte[] data)
	{
		this (null, detail, data);
	}
	
	public DebugFunctionalityEnabled (AContext[] context)
	{
		this (context, null, null);
	}
	
	public DebugFunctionalityEnabled (AContext[] context, byte[] data)
	{
		this (context, null, data);
	}
	
	public DebugFunctionalityEnabled (byte[] data)
	{
		this (null, null, data);
	}
}
