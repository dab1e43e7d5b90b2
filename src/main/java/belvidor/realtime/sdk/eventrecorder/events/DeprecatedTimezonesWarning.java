/*
 * Defines one event record type tied to its own support-interface string rather than the one most
 * neighbouring events use. Each constructor passes null for any argument it lacks and ends in the
 * three-argument form. That form gives AEventRecord the fixed id, derived support id, interface
 * string, Warning and OperationalIssue categories and parameter sources.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class DeprecatedTimezonesWarning extends AEventRecord
{
	/**
	 * Integer 0 and Integer 1, passed in this order to the superclass on every construction.
	 */
	private final static Object[] PARAM_SOURCES = new Object[]
	                                                         {
		Integer.valueOf(0),
				Integer.valueOf(1)
	};
	
	public final static int EVENT_ID = 0x80002198;
	/**
	 * Worked out from EVENT_ID by AEventRecord.getLowWord once the class loads.
	 */
	public final static int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);

	private final static int[] CLOSES = null;

	private final static int[] CLOSES_SUPPORT_IDS = null;

	/**
	 * The support interface goes unchanged to the superclass for every record of this class.
	 */
	private final static String SUPPORT_INTERFACE = "Reset Time Zone";

	

	public DeprecatedTimezonesWarning ()
	{
		this ((AContext[]) null, (Object[]) null, (byte[]) null);
	}
	
	public DeprecatedTimezonesWarning (AContext[] context, Object[] detail, byte[] data)
	{
		super (EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance (), OperationalIssue.getInstance () }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}
	
	/**
	 * Passing null as the second argument without a cast is ambiguous against the AContext[],
	 * byte[] overload, so it will not compile.
	 */
	public DeprecatedTimezonesWarning (AContext[] context, Object[] detail)
	{
		this (context, detail, null);
	}

	public DeprecatedTimezonesWarning (Object[] detail)
	{
		this (null, detail, null);
	}
	
	public DeprecatedTimezonesWarning (Object[] detail, byte[] data)
	{
		this (null, detail, data);
	}
	
	public DeprecatedTimezonesWarning (AContext[] context)
	{
		this (context, null, null);
	}
	
	public DeprecatedTimezonesWarning (AContext[] context, byte[] data)
	{
		this (context, null, data);
	}
	
	public DeprecatedTimezonesWarning (byte[] data)
	{
		this (null, null, data);
	}
}
