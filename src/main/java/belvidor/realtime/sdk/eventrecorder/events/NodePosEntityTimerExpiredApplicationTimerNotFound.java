package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;

/**
 * <b>Description:</b> 
 * Application timer with expire notification exists but corresponding 
 * notification message was not found on PosEntity's timer table
 * <br><br>
 * <b>Notes:</b> Framework event
 * <br><br>
 */ 
public class NodePosEntityTimerExpiredApplicationTimerNotFound extends AEventRecord
{
	/**
	 * Each entry names where a message parameter comes from; the Integer 0 selects the first
	 * element of the detail array, so the timer name must be passed there.
	 */
	private static final Object[] PARAM_SOURCES = new Object[]
		{
		new Integer(0) // Index of String parameter containing timer name
		};
	/** The id of this event record */
	public static final int EVENT_ID = 0xC0000249;
	/** The EMS-friendly support id of this event record */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/** Ids of the events that this event closes */
	private static final int[] CLOSES = null;
	/** Support ids of the events that this event closes */
	private static final int[] CLOSES_SUPPORT_IDS = null;
	/** Name of interface where event originated */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public NodePosEntityTimerExpiredApplicationTimerNotFound()
	{
		// Every field is left null, so the event carries no context, no detail and no data.
		this(null, null,  null);
	}

	public NodePosEntityTimerExpiredApplicationTimerNotFound(AContext[] context, Object[] detail)
	{
		this(context, detail, null);
	}

	public NodePosEntityTimerExpiredApplicationTimerNotFound(Object[] detail)
	{
		this(null, detail, null);
	}
	
	public NodePosEntityTimerExpiredApplicationTimerNotFound(Object[] detail, byte[] data)
	{
		this(null, detail, data);
	}
	
	public NodePosEntityTimerExpiredApplicationTimerNotFound(AContext[] context)
	{
		this(context, null, null);
	}	

	public NodePosEntityTimerExpiredApplicationTimerNotFound(AContext[] context, byte[] data)
	{
		this(context, null, data);
	}	

	public NodePosEntityTimerExpiredApplicationTimerNotFound(byte[] data)
	{
		this(null, null, data);
	}
	
	/** Master constructor - calls super */
	public NodePosEntityTimerExpiredApplicationTimerNotFound(AContext[] context, Object[] detail, byte[] data)
	{
		// The categories are listed with Error ahead of SoftwareError, and this event closes no
		// earlier event because both closing arrays are null.
		super(
				EVENT_ID, 
				SUPPORT_INTERFACE, 
				SUPPORT_ID, 
				new ACategory[]
					{
					belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
					SoftwareError.getInstance()
					},
				context,
				detail,
				PARAM_SOURCES,
				CLOSES, 
				CLOSES_SUPPORT_IDS,
				data);

	} // End constructor
} // End event class
