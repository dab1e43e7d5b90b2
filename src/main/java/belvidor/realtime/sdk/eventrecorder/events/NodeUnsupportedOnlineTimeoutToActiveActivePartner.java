package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/** Fired by the MessageRouter to indicate that a connection type used to repeat an online message to a partner 
  * node is not supported by this Router version. Can only occur in an Active-Active environment.
  */
public class NodeUnsupportedOnlineTimeoutToActiveActivePartner extends AEventRecord
{
	/**
	 * No parameter sources are declared, so any detail parameters are passed along without a
	 * declared source.
	 */
	private static final Object[] PARAM_SOURCES = null;

	/** The event ID for NodeUnsupportedOnlineTimeoutToActiveActivePartner */
	public  static final int EVENT_ID = -1073741246; // <=> 0xC0000242;
	
	/** The support ID for NodeUnsupportedOnlineTimeoutToActiveActivePartner */
	public  static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/**
	 * This event never closes earlier events; both closing lists stay null together.
	 */
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;  
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";	  
	
	/** Default constructor */
	public NodeUnsupportedOnlineTimeoutToActiveActivePartner()
	{
		// The casts pick the three-argument constructor; every field starts out null.
		this ( (AContext[])null, (Object[])null, (byte[])null );
	} // end constructor	
	
	/** Constructs a complete NodeUnsupportedOnlineTimeoutToActiveActivePartner with event detail parameters and attachment byte data. */
	public NodeUnsupportedOnlineTimeoutToActiveActivePartner ( AContext[] context, Object[] eventDetailParams, byte[] attachmentData )
	{
		// The categories are Error, OperationalIssue and LegacyEventLogEvent, in that order,
		// matching the other node events.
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


	/** Constructs a NodeUnsupportedOnlineTimeoutToActiveActivePartner with context parameters. */
	public NodeUnsupportedOnlineTimeoutToActiveActivePartner ( AContext[] context )
	{
		// The cast keeps the call from being ambiguous with the (AContext[], byte[]) overload.
		this ( context, (Object[]) null, null );
	}

	/** Constructs a NodeUnsupportedOnlineTimeoutToActiveActivePartner attachment byte data. */
	public NodeUnsupportedOnlineTimeoutToActiveActivePartner ( byte[] attachmentData )
	{
		this ( (AContext[])null, (Object[]) null, attachmentData );
	}

	/** Constructs a NodeUnsupportedOnlineTimeoutToActiveActivePartner with context parameters and attachment byte data. */
	public NodeUnsupportedOnlineTimeoutToActiveActivePartner ( AContext[] context, byte[] attachmentData )
	{
		this ( context, (Object[]) null, attachmentData );
	}

	/** Constructs a NodeUnsupportedOnlineTimeoutToActiveActivePartner event detail parameters. */
	public NodeUnsupportedOnlineTimeoutToActiveActivePartner ( Object[] eventDetailParams )
	{
		this ( (AContext[])null, eventDetailParams, null );
	}

	/** Constructs a NodeUnsupportedOnlineTimeoutToActiveActivePartner with event detail parameters and attachment byte data. */
	public NodeUnsupportedOnlineTimeoutToActiveActivePartner ( Object[] eventDetailParams, byte[] attachmentData )
	{
		this ( (AContext[])null, eventDetailParams, attachmentData );
	}

	/** Constructs a NodeUnsupportedOnlineTimeoutToActiveActivePartner with context parameters and event detail parameters. */
	public NodeUnsupportedOnlineTimeoutToActiveActivePartner ( AContext[] context, Object[] eventDetailParams )
	{
		this ( context, eventDetailParams, (byte[])null );
	}
} // end class
