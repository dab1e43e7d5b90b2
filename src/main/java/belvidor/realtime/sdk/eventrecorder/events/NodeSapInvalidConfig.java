package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

/**
 * <b>Description:</b> 
 * The configuration of the SAP is invalid
 * <br><br>
 * <b>Remedial Action:</b> 
 * Ensure that all parameters the configuration of the Authentication Service
 * are set to valid values in order to ensure proper behavior of the 
 * Authentication Service
 * <br><br>
 * <b>Notes:</b> Framework event
 * <br><br>
 */ 
public class NodeSapInvalidConfig extends AEventRecord
{
	/**
	 * A SapContext fills the first parameter, and detail indices 0, 1 and 2 fill the next three,
	 * so three detail values are expected.
	 */
	private static final Object[] PARAM_SOURCES = new Object[]
		{ 
		SapContext.class,
		new Integer(0),
		new Integer(1),
		new Integer(2),
		};
	/** The id of this event record */
	public static final int EVENT_ID = 0xC0000138;
	/** The EMS-friendly support id of this event record */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/** Ids of the events that this event closes */
	private static final int[] CLOSES = null;
	/** Support ids of the events that this event closes */
	private static final int[] CLOSES_SUPPORT_IDS = null;
	/** Name of interface where event originated */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public NodeSapInvalidConfig()
	{
		// The cast to AContext[] picks this class's own three-argument constructor for the
		// all-null call and leaves the result unchanged.
		this((AContext[]) null, null,  null);
	}

	public NodeSapInvalidConfig(AContext[] context, Object[] detail)
	{
		this(context, detail, null);
	}

	public NodeSapInvalidConfig(Object[] detail)
	{
		this(null, detail, null);
	}
	
	public NodeSapInvalidConfig(Object[] detail, byte[] data)
	{
		this(null, detail, data);
	}
	
	public NodeSapInvalidConfig(AContext[] context)
	{
		this(context, null, null);
	}	

	public NodeSapInvalidConfig(AContext[] context, byte[] data)
	{
		this(context, null, data);
	}	

	public NodeSapInvalidConfig(byte[] data)
	{
		this(null, null, data);
	}	
	
	/** Master constructor - calls super */
	public NodeSapInvalidConfig(AContext[] context, Object[] detail, byte[] data)
	{
		// These are the same three categories that NodeSapNotConfigured uses, so the two events
		// are grouped together and differ only by id and parameters.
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
