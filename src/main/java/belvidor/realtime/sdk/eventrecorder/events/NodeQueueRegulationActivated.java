package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalState;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

/**
 * <b>Description:</b> 
 * Queue regulation is activated for this queue because its state changed
 * to one in which the incoming rate of messages is high and must be 
 * reduced. Implemented only if the {@code Realtime Service Administration 
 * AS} subscribes the transaction node to be queue regulated
 * <br><br>
 * <b>Remedial Action:</b> 
 * Ensure that transaction node can process the transactions at a higher rate.
 * <br><br>
 * <b>Notes:</b> Framework event 
 * <br><br>
 */ 
public class NodeQueueRegulationActivated extends AEventRecord
{
	/**
	 * The first parameter is filled from an ApplicationContext, and the following three are taken
	 * from detail indices 0, 1 and 2, so the detail array needs at least three elements.
	 */
	private static final Object[] PARAM_SOURCES = new Object[]
		{ 
		ApplicationContext.class,
		new Integer(0),
		new Integer(1),
		new Integer(2)
		};
	/** The id of this event record */
	public static final int EVENT_ID = 0x8000022C;
	/** The EMS-friendly support id of this event record */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/** Ids of the events that this event closes */
	private static final int[] CLOSES = null; 
	/** Support ids of the events that this event closes */
	private static final int[] CLOSES_SUPPORT_IDS = null;
	/** Name of interface where event originated */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public NodeQueueRegulationActivated()
	{
		// Every field is left null; this event closes nothing, so nothing else is affected.
		this(null, null,  null);
	}

	public NodeQueueRegulationActivated(AContext[] context, Object[] detail)
	{
		this(context, detail, null);
	}	

	public NodeQueueRegulationActivated(Object[] detail)
	{
		this(null, detail, null);
	}
	
	public NodeQueueRegulationActivated(Object[] detail, byte[] data)
	{
		this(null, detail, data);
	}	
	
	public NodeQueueRegulationActivated(AContext[] context)
	{
		this(context, null, null);
	}	

	public NodeQueueRegulationActivated(AContext[] context, byte[] data)
	{
		this(context, null, data);
	}	

	public NodeQueueRegulationActivated(byte[] data)
	{
		this(null, null, data);
	}	
	
	/** Master constructor - calls super */
	public NodeQueueRegulationActivated(AContext[] context, Object[] detail, byte[] data)
	{
		super(
				EVENT_ID, 
				SUPPORT_INTERFACE, 
				SUPPORT_ID, 
				new ACategory[]
					{
					Warning.getInstance(), 
					OperationalState.getInstance()
					}, 
				context,
				detail,
				PARAM_SOURCES,
				CLOSES, 
				CLOSES_SUPPORT_IDS,
				data);

	} // End constructor
} // End event class
