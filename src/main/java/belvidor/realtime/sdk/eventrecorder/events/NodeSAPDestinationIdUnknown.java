package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

/**
 * <b>Description:</b> 
 * SAP Message has an unknown Destination ID.
 * <br><br>
 * <b>Remedial Action:</b> 
 * This is indicative of a bad message or a wrong configuration.
 * Further investigations is required.
 * <br><br>
 * <b>Notes:</b> Framework event
 * <br><br>
 */ 
public class NodeSAPDestinationIdUnknown extends AEventRecord
{
	/**
	 * The first parameter comes from a MessageContext, and the next two from detail indices 0 and
	 * 1 in that order.
	 */
	private static final Object[] PARAM_SOURCES = new Object[]
		{
		MessageContext.class,
		new Integer(0),
		new Integer(1)
		};
	/** The id of this event record */
	public static final int EVENT_ID = 0xC000024F;
	/** The EMS-friendly support id of this event record */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/** Ids of the events that this event closes */
	private static final int[] CLOSES = null;
	/** Support ids of the events that this event closes */
	private static final int[] CLOSES_SUPPORT_IDS = null;
	/** Name of interface where event originated */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public NodeSAPDestinationIdUnknown()
	{
		// The cast to AContext[] picks this class's own three-argument constructor for the
		// all-null call.
		this((AContext[]) null, null,  null);
	}

	public NodeSAPDestinationIdUnknown(AContext[] context, Object[] detail)
	{
		this(context, detail, null);
	}

	public NodeSAPDestinationIdUnknown(Object[] detail)
	{
		this(null, detail, null);
	}
	
	public NodeSAPDestinationIdUnknown(Object[] detail, byte[] data)
	{
		this(null, detail, data);
	}
	
	public NodeSAPDestinationIdUnknown(AContext[] context)
	{
		this(context, null, null);
	}	

	public NodeSAPDestinationIdUnknown(AContext[] context, byte[] data)
	{
		this(context, null, data);
	}	

	public NodeSAPDestinationIdUnknown(byte[] data)
	{
		this(null, null, data);
	}
	
	/** Master constructor - calls super */
	public NodeSAPDestinationIdUnknown(AContext[] context, Object[] detail, byte[] data)
	{
		// This event is an Error filed under MessageProcessing and closes no earlier event.
		super(
				EVENT_ID, 
				SUPPORT_INTERFACE, 
				SUPPORT_ID, 
				new ACategory[]
					{
					belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
					MessageProcessing.getInstance()
					},
				context,
				detail,
				PARAM_SOURCES,
				CLOSES, 
				CLOSES_SUPPORT_IDS,
				data);

	} // End constructor
} // End event class
