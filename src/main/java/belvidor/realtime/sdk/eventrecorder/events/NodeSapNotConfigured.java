package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

/**
 * <b>Description:</b> 
 * A SAP is not configured for the node. This event only applies to
 * nodes or subsystems that have a completely dynamic startup process.
 * The default is a static startup process. When a node or subsystem is 
 * started and a SAP column in the NEA contains a (dead) link since the
 * SAP in question is either no longer active or is not yet active then
 * the error must remain in the EventLog until after the first connect 
 * attempt. After the first connect attempt it is changed to a Warning.
 * <br><br>
 * <b>Remedial Action:</b> 
 * Review the NEA to ensure that the node has a SAP configured for it
 * <br><br>
 * <b>Notes:</b> Framework event
 * <br><br>
 */ 
public class NodeSapNotConfigured extends AEventRecord
{
	/**
	 * The only parameter comes from a SapContext; the detail array is not read for the message, so
	 * the SAP has to be identified through the context.
	 */
	private static final Object[] PARAM_SOURCES = new Object[]
		{ 
		SapContext.class,
		};
	/** The id of this event record */
	public static final int EVENT_ID = 0xC0000202;
	/** The EMS-friendly support id of this event record */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/** Ids of the events that this event closes */
	private static final int[] CLOSES = null;
	/** Support ids of the events that this event closes */
	private static final int[] CLOSES_SUPPORT_IDS = null;
	/** Name of interface where event originated */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public NodeSapNotConfigured()
	{
		// The cast to AContext[] picks this class's own three-argument constructor for the
		// all-null call.
		this((AContext[]) null, null,  null);
	}

	public NodeSapNotConfigured(AContext[] context, Object[] detail)
	{
		this(context, detail, null);
	}

	public NodeSapNotConfigured(Object[] detail)
	{
		this(null, detail, null);
	}
	
	public NodeSapNotConfigured(Object[] detail, byte[] data)
	{
		this(null, detail, data);
	}
	
	public NodeSapNotConfigured(AContext[] context)
	{
		this(context, null, null);
	}	

	public NodeSapNotConfigured(AContext[] context, byte[] data)
	{
		this(context, null, data);
	}	

	public NodeSapNotConfigured(byte[] data)
	{
		this(null, null, data);
	}	
	
	/** Master constructor - calls super */
	public NodeSapNotConfigured(AContext[] context, Object[] detail, byte[] data)
	{
		// Error is fixed here for every instance. The Warning level described above for later
		// connect attempts is not set anywhere in this class.
		super(
				EVENT_ID, 
				SUPPORT_INTERFACE, 
				SUPPORT_ID, 
				new ACategory[] 
					{
					belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
					ConfigurationError.getInstance(),
					LegacyEventLogEvent.getInstance()
					},
				context,
				detail,
				PARAM_SOURCES,
				CLOSES, 
				CLOSES_SUPPORT_IDS,
				data);

	} // End constructor

} // End event class
