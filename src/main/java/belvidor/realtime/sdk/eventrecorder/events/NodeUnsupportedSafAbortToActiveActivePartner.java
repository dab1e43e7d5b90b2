package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/** Fired by the MessageRouter to indicate that a connection type used to repeat an saf Abort message to a partner 
  * node is not supported by this Router version. Can only occur in an Active-Active environment.
  */
public class NodeUnsupportedSafAbortToActiveActivePartner extends AEventRecord
{
	/**
	 * Null, like the online-timeout partner event; no parameter sources are declared.
	 */
	private static final Object[] PARAM_SOURCES = null;

	/** The event ID for NodeUnsupportedSafAbortToActiveActivePartner */
	public  static final int EVENT_ID = -1073741245; // <=> 0xC0000243;
	
	/** The support ID for NodeUnsupportedSafAbortToActiveActivePartner */
	public  static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/**
	 * Both closing lists stay null, so this event closes nothing.
	 */
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;  
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";	  
	
	/** Default constructor */
	public NodeUnsupportedSafAbortToActiveActivePartner()
	{
		// The casts choose the full constructor; each component is left null.
		this ( (AContext[])null, (Object[])null, (byte[])null );
	} // end constructor	
	
	/** Constructs a complete NodeUnsupportedSafAbortToActiveActivePartner with event detail parameters and attachment byte data. */
	public NodeUnsupportedSafAbortToActiveActivePartner ( AContext[] context, Object[] eventDetailParams, byte[] attachmentData )
	{
		// Same three categories in the same order as the online-timeout partner event.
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


	/** Constructs a NodeUnsupportedSafAbortToActiveActivePartner with context parameters. */
	public NodeUnsupportedSafAbortToActiveActivePartner ( AContext[] context )
	{
		// The Object[] cast separates this call from the (AContext[], byte[]) overload.
		this ( context, (Object[]) null, null );
	}

	/** Constructs a NodeUnsupportedSafAbortToActiveActivePartner attachment byte data. */
	public NodeUnsupportedSafAbortToActiveActivePartner ( byte[] attachmentData )
	{
		this ( (AContext[])null, (Object[]) null, attachmentData );
	}

	/** Constructs a NodeUnsupportedSafAbortToActiveActivePartner with context parameters and attachment byte data. */
	public NodeUnsupportedSafAbortToActiveActivePartner ( AContext[] context, byte[] attachmentData )
	{
		this ( context, (Object[]) null, attachmentData );
	}

	/** Constructs a NodeUnsupportedSafAbortToActiveActivePartner event detail parameters. */
	public NodeUnsupportedSafAbortToActiveActivePartner ( Object[] eventDetailParams )
	{
		// Only the detail parameters are set; context and attachment stay null.
		this ( (AContext[])null, eventDetailParams, null );
	}

	/** Constructs a NodeUnsupportedSafAbortToActiveActivePartner with event detail parameters and attachment byte data. */
	public NodeUnsupportedSafAbortToActiveActivePartner ( Object[] eventDetailParams, byte[] attachmentData )
	{
		this ( (AContext[])null, eventDetailParams, attachmentData );
	}

	/** Constructs a NodeUnsupportedSafAbortToActiveActivePartner with context parameters and event detail parameters. */
	public NodeUnsupportedSafAbortToActiveActivePartner ( AContext[] context, Object[] eventDetailParams )
	{
		this ( context, eventDetailParams, (byte[])null );
	}
} // end class
