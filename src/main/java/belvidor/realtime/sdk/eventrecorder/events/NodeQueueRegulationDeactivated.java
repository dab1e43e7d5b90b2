package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalState;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

/**
 * <b>Description:</b> 
 * Queue regulation is deactivated for this queue because its state changed
 * to one in which the incoming rate of messages can be increased. Implemented
 * only if the <code>Realtime Service Administration AS</code> subscribes the 
 * transaction node to be queue regulated.
 * <br><br>
 * <b>Notes:</b> Framework event 
 * <br><br>
 */ 
public class NodeQueueRegulationDeactivated extends AEventRecord
{
	/**
	 * Only ApplicationContext and detail index 0 are read here, one detail value fewer than the
	 * activation event uses.
	 */
	private static final Object[] PARAM_SOURCES = new Object[]
		{ 
		ApplicationContext.class,
		new Integer(0),
		};
	/** The id of this event record */
	public static final int EVENT_ID = 0x4000022D;
	/** The EMS-friendly support id of this event record */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/** Ids of the events that this event closes */
	private static final int[] CLOSES = 
		{ 
		NodeQueueRegulationActivated.EVENT_ID 
		};
	/** Support ids of the events that this event closes */
	private static final int[] CLOSES_SUPPORT_IDS = 
		{ 
		NodeQueueRegulationActivated.SUPPORT_ID 
		};
	/** Name of interface where event originated */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public NodeQueueRegulationDeactivated()
	{
		// Every field is left null; the closing lists still apply because they are static and do
		// not depend on any constructor argument.
		this(null, null, null);
	}

	public NodeQueueRegulationDeactivated(AContext[] context, Object[] detail)
	{
		this(context, detail, null);
	}	

	public NodeQueueRegulationDeactivated(Object[] detail)
	{
		this(null, detail, null);
	}
	
	public NodeQueueRegulationDeactivated(Object[] detail, byte[] data)
	{
		this(null, detail, data);
	}	
	
	public NodeQueueRegulationDeactivated(AContext[] context)
	{
		this(context, null, null);
	}	

	public NodeQueueRegulationDeactivated(AContext[] context, byte[] data)
	{
		this(context, null, data);
	}	

	public NodeQueueRegulationDeactivated(byte[] data)
	{
		this(null, null, data);
	}	
	
	/** Master constructor - calls super */
	public NodeQueueRegulationDeactivated(AContext[] context, Object[] detail, byte[] data)
	{
		super(
				EVENT_ID, 
				SUPPORT_INTERFACE, 
				SUPPORT_ID, 
				new ACategory[]
					{
					Informational.getInstance(), 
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
