package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;

/** Fired if a partner sends a message with a type (MTI) that is currently not supported.
  *  NodeUnsupportedMsgFromRemote events are logged with a ParamSource of 
  * EntityContext.
  */
public class NodeUnsupportedMsgFromRemote extends AEventRecord
{
	/**
	 * The single source entry says the event's parameters come from an EntityContext, so it lines
	 * up with the context array passed in rather than with the detail parameters.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] 
	{
		EntityContext.class
	};

	/** The event ID for NodeUnsupportedMsgFromRemote */
	public  static final int EVENT_ID = -1073741306; // <=> 0xC0000206;
	
	/** The support ID for NodeUnsupportedMsgFromRemote */
	public  static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/**
	 * No closing list, so recording this event never marks earlier events as closed.
	 */
	private static final int[] CLOSES = null; 
	/**
	 * Kept null like CLOSES so the two lists stay paired by position.
	 */
	private static final int[] CLOSES_SUPPORT_IDS = null;  
	/**
	 * This interface name, together with SUPPORT_ID, identifies the event to support tooling; it
	 * is the same in every event class here.
	 */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";	  
	
	/** Default constructor */
	public NodeUnsupportedMsgFromRemote()
	{
		// The casts choose the three-argument constructor; a bare null for each argument would be
		// ambiguous among the overloads.
		this ( (AContext[])null, (Object[])null, (byte[])null );
	} // end constructor	
	
	/** Constructs a complete NodeUnsupportedMsgFromRemote with event detail parameters and attachment byte data. */
	public NodeUnsupportedMsgFromRemote ( AContext[] context, Object[] eventDetailParams, byte[] attachmentData )
	{
		// The categories are listed in a fixed order: Error, then OperationalIssue, then
		// LegacyEventLogEvent. Any of the three arrays may be null.
		super 
		( 
			EVENT_ID ,
			SUPPORT_INTERFACE ,
			SUPPORT_ID ,
			new ACategory[] 
			{ 
				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
				OperationalIssue.getInstance(), 
				LegacyEventLogEvent.getInstance()
			} ,
			context ,
			eventDetailParams ,
			PARAM_SOURCES ,
			CLOSES,
			CLOSES_SUPPORT_IDS,
			attachmentData
		);
	} // end constructor


	/** Constructs a NodeUnsupportedMsgFromRemote with context parameters. */
	public NodeUnsupportedMsgFromRemote ( AContext[] context )
	{
		// The Object[] cast is needed because a bare null would also match the (AContext[],
		// byte[]) overload.
		this ( context, (Object[]) null, null );
	}

	/** Constructs a NodeUnsupportedMsgFromRemote attachment byte data. */
	public NodeUnsupportedMsgFromRemote ( byte[] attachmentData )
	{
		// Context and detail parameters are left null; only the attachment is supplied.
		this ( (AContext[])null, (Object[]) null, attachmentData );
	}

	/** Constructs a NodeUnsupportedMsgFromRemote with context parameters and attachment byte data. */
	public NodeUnsupportedMsgFromRemote ( AContext[] context, byte[] attachmentData )
	{
		this ( context, (Object[]) null, attachmentData );
	}

	/** Constructs a NodeUnsupportedMsgFromRemote event detail parameters. */
	public NodeUnsupportedMsgFromRemote ( Object[] eventDetailParams )
	{
		this ( (AContext[])null, eventDetailParams, null );
	}

	/** Constructs a NodeUnsupportedMsgFromRemote with event detail parameters and attachment byte data. */
	public NodeUnsupportedMsgFromRemote ( Object[] eventDetailParams, byte[] attachmentData )
	{
		this ( (AContext[])null, eventDetailParams, attachmentData );
	}

	/** Constructs a NodeUnsupportedMsgFromRemote with context parameters and event detail parameters. */
	public NodeUnsupportedMsgFromRemote ( AContext[] context, Object[] eventDetailParams )
	{
		this ( context, eventDetailParams, (byte[])null );
	}
} // end class
