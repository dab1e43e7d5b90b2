package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.TimerExpired;
import belvidor.realtime.sdk.eventrecorder.contexts.PosEntityIdContext;

/**
 * <b>Description:</b> 
 * Application-specific event.
 * <br><br>
 * Include application-specific context if available.
 * <br><br>
 */ 
public class NodePosEntityUserEvent extends AEventRecord
{
	/**
	 * Parameters mix two kinds of source: a Class entry is filled from the matching context, here
	 * PosEntityIdContext, and the Integer 0 is filled from the first detail element.
	 */
	private static final Object[] PARAM_SOURCES = new Object[]
		{ 
		PosEntityIdContext.class, 
		new Integer(0),
		};
	/** The id of this event record */
	public static final int EVENT_ID = 0x40000219;
	/** The EMS-friendly support id of this event record */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/** Ids of the events that this event closes */
	private static final int[] CLOSES = null;
	/** Support ids of the events that this event closes */
	private static final int[] CLOSES_SUPPORT_IDS = null;
	/** Name of interface where event originated */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public NodePosEntityUserEvent()
	{
		// Every field is left null, so neither the context parameter nor the detail parameter has
		// a value.
		this(null, null, null);
	}

	public NodePosEntityUserEvent(AContext[] context, Object[] detail)
	{
		this(context, detail, null);
	}

	public NodePosEntityUserEvent(Object[] detail)
	{
		this(null, detail, null);
	}
	
	public NodePosEntityUserEvent(Object[] detail, byte[] data)
	{
		this(null, detail, data);
	}
	
	public NodePosEntityUserEvent(AContext[] context)
	{
		this(context, null, null);
	}	

	public NodePosEntityUserEvent(AContext[] context, byte[] data)
	{
		this(context, null, data);
	}	

	public NodePosEntityUserEvent(byte[] data)
	{
		this(null, null, data);
	}
	
	/** Master constructor - calls super */
	public NodePosEntityUserEvent(AContext[] context, Object[] detail, byte[] data)
	{
		// Informational and TimerExpired are the only categories, so this application event is
		// never filed as an error.
		super(
				EVENT_ID, 
				SUPPORT_INTERFACE, 
				SUPPORT_ID, 
				new ACategory[]
					{
					Informational.getInstance(), 
					TimerExpired.getInstance()
					}, 
				context,
				detail,
				PARAM_SOURCES,				
				CLOSES, 
				CLOSES_SUPPORT_IDS,
				data);

	} // End constructor
} // End event class
