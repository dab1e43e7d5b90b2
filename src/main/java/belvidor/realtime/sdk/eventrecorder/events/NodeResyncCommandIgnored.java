package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.CommandReceived;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;

/**
 * <b>Description:</b> 
 * Node was not resynchronized because it has durable undelivered messages
 * <br><br>
 * <b>Remedial Action:</b> 
 * Ensure that the transaction node can deliver undelivered messages
 * <br><br>
 * <b>Notes:</b> 
 * External command
 * <br><br>
 */ 
public class NodeResyncCommandIgnored extends AEventRecord
{
	/**
	 * Both parameters come from contexts, EntityContext and then EndpointContext; no detail index
	 * is read, so the detail array does not feed the message.
	 */
	private static final Object[] PARAM_SOURCES = new Object[]
		{
		EntityContext.class, 
		EndpointContext.class
		};
	/** The id of this event record */
	public static final int EVENT_ID = 0x40000221;
	/** The EMS-friendly support id of this event record */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/** Ids of the events that this event closes */
	private static final int[] CLOSES = null; 
	/** Support ids of the events that this event closes */
	private static final int[] CLOSES_SUPPORT_IDS = null;
	/** Name of interface where event originated */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public NodeResyncCommandIgnored()
	{
		// Every field is left null, so neither the entity parameter nor the endpoint parameter can
		// be filled.
		this(null, null,  null);
	}

	public NodeResyncCommandIgnored(AContext[] context, Object[] detail)
	{
		this(context, detail, null);
	}	

	public NodeResyncCommandIgnored(Object[] detail)
	{
		this(null, detail, null);
	}
	
	public NodeResyncCommandIgnored(Object[] detail, byte[] data)
	{
		this(null, detail, data);
	}	
	
	public NodeResyncCommandIgnored(AContext[] context)
	{
		this(context, null, null);
	}	

	public NodeResyncCommandIgnored(AContext[] context, byte[] data)
	{
		this(context, null, data);
	}	

	public NodeResyncCommandIgnored(byte[] data)
	{
		this(null, null, data);
	}
	
	/** Master constructor - calls super */
	public NodeResyncCommandIgnored(AContext[] context, Object[] detail, byte[] data)
	{
		// The categories are Informational, CommandReceived and OperationalIssue: a command that
		// was ignored is reported as information, not as an error.
		super(
				EVENT_ID, 
				SUPPORT_INTERFACE, 
				SUPPORT_ID, 
				new ACategory[]
					{
					Informational.getInstance(), 
					CommandReceived.getInstance(),
					OperationalIssue.getInstance()
					}, 
				context,
				detail,
				PARAM_SOURCES,
				CLOSES, 
				CLOSES_SUPPORT_IDS,
				data);

	} // End constructor

} // End event class
