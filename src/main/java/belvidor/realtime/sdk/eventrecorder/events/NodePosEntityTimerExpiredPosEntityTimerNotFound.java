package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * <b>Description:</b> 
 * Timer with expire notification could not be found on Software Service timer table
 * <br><br>
 * <b>Notes:</b> Framework event 
 * <br><br>
 */ 
public class NodePosEntityTimerExpiredPosEntityTimerNotFound extends AEventRecord
{
	/**
	 * Three detail positions are read, so a detail array for this event needs the timer name,
	 * package name and class name at indices 0, 1 and 2 in that order.
	 */
	private static final Object[] PARAM_SOURCES = new Object[]
		{
		new Integer(0), // Index of String parameter containing timer name
		new Integer(1), // Index of String parameter containing package name
		new Integer(2)	// Index of String parameter containing class name
		};
	/** The id of this event record */
	public static final int EVENT_ID = 0x80000248;
	/** The EMS-friendly support id of this event record */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/** Ids of the events that this event closes */
	private static final int[] CLOSES = null;
	/** Support ids of the events that this event closes */
	private static final int[] CLOSES_SUPPORT_IDS = null;
	/** Name of interface where event originated */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public NodePosEntityTimerExpiredPosEntityTimerNotFound()
	{
		// Every field is left null; with no detail array none of the three listed parameters can
		// be filled.
		this(null, null,  null);
	}

	public NodePosEntityTimerExpiredPosEntityTimerNotFound(AContext[] context, Object[] detail)
	{
		this(context, detail, null);
	}

	public NodePosEntityTimerExpiredPosEntityTimerNotFound(Object[] detail)
	{
		this(null, detail, null);
	}
	
	public NodePosEntityTimerExpiredPosEntityTimerNotFound(Object[] detail, byte[] data)
	{
		this(null, detail, data);
	}
	
	public NodePosEntityTimerExpiredPosEntityTimerNotFound(AContext[] context)
	{
		this(context, null, null);
	}	

	public NodePosEntityTimerExpiredPosEntityTimerNotFound(AContext[] context, byte[] data)
	{
		this(context, null, data);
	}	

	public NodePosEntityTimerExpiredPosEntityTimerNotFound(byte[] data)
	{
		this(null, null, data);
	}
	
	/** Master constructor - calls super */
	public NodePosEntityTimerExpiredPosEntityTimerNotFound(AContext[] context, Object[] detail, byte[] data)
	{
		// This event is raised as a Warning rather than an Error, unlike the application timer
		// counterpart, and it closes no earlier event.
		super(
				EVENT_ID, 
				SUPPORT_INTERFACE, 
				SUPPORT_ID, 
				new ACategory[]
					{
					Warning.getInstance(),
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
