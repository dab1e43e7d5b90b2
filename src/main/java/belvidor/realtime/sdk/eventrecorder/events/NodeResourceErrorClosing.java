package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/**
 * <b>Description:</b> 
 * The underlying resource on which the serializer performs its operation
 * produced an error while closing
 * <br><br>
 * <b>Remedial Action:</b> 
 * Check for errors in the underlying resource to ensure that it is
 * in a usable state and has no existing entries
 * <br><br>
 * <b>Notes:</b> Framework event
 * <br><br>
 */ 
public class NodeResourceErrorClosing extends AEventRecord
{
	/**
	 * With a null parameter list, nothing from the context or the detail array is put into the
	 * message; any values passed are carried but not read as parameters.
	 */
	private static final Object[] PARAM_SOURCES = null;
	/** The id of this event record */
	public static final int EVENT_ID = 0xC0000208;
	/** The EMS-friendly support id of this event record */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/** Ids of the events that this event closes */
	private static final int[] CLOSES = null;
	/** Support ids of the events that this event closes */
	private static final int[] CLOSES_SUPPORT_IDS = null;
	/** Name of interface where event originated */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	public NodeResourceErrorClosing()
	{
		// The cast to AContext[] picks this class's own three-argument constructor for the
		// all-null call and leaves the result unchanged.
		this((AContext[]) null, null,  null);
	}

	public NodeResourceErrorClosing(AContext[] context, Object[] detail)
	{
		this(context, detail, null);
	}

	public NodeResourceErrorClosing(Object[] detail)
	{
		this(null, detail, null);
	}
	
	public NodeResourceErrorClosing(Object[] detail, byte[] data)
	{
		this(null, detail, data);
	}
	
	public NodeResourceErrorClosing(AContext[] context)
	{
		this(context, null, null);
	}	

	public NodeResourceErrorClosing(AContext[] context, byte[] data)
	{
		this(context, null, data);
	}	

	public NodeResourceErrorClosing(byte[] data)
	{
		this(null, null, data);
	}
	
	/** Master constructor - calls super */
	public NodeResourceErrorClosing(AContext[] context, Object[] detail, byte[] data)
	{
		// LegacyEventLogEvent is added as a third category, next to Error and OperationalIssue.
		super(
				EVENT_ID, 
				SUPPORT_INTERFACE, 
				SUPPORT_ID, 
				new ACategory[]
					{
					belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
					OperationalIssue.getInstance(),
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
