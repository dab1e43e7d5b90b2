package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/** Fired if TRANMGR sends a message with a type (MTI) that is currently not supported.
  */
public class NodeUnsupportedMsgFromTranmgr extends AEventRecord
{
	/**
	 * Null source list, so this event has no declared parameter sources, unlike the remote
	 * variant, which reads from EntityContext.
	 */
	private static final Object[] PARAM_SOURCES = null;

	/** The event ID for NodeUnsupportedMsgFromTranmgr */
	public  static final int EVENT_ID = -1073741305; // <=> 0xC0000207;
	
	/** The support ID for NodeUnsupportedMsgFromTranmgr */
	public  static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/**
	 * No closing list, so recording this event never marks earlier events as closed.
	 */
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;  
	/**
	 * The same interface name is used by every event in this package.
	 */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";	  
	
	/** Default constructor */
	public NodeUnsupportedMsgFromTranmgr()
	{
		// The casts choose the full constructor among the overloads, whose null arguments would
		// otherwise be ambiguous.
		this ( (AContext[])null, (Object[])null, (byte[])null );
	} // end constructor	
	
	/** Constructs a complete NodeUnsupportedMsgFromTranmgr with event detail parameters and attachment byte data. */
	public NodeUnsupportedMsgFromTranmgr ( AContext[] context, Object[] eventDetailParams, byte[] attachmentData )
	{
		// Same categories and order as the remote variant; only the ID and the parameter sources
		// differ.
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


	/** Constructs a NodeUnsupportedMsgFromTranmgr with context parameters. */
	public NodeUnsupportedMsgFromTranmgr ( AContext[] context )
	{
		// The cast on the second argument is needed to avoid ambiguity with the (AContext[],
		// byte[]) overload.
		this ( context, (Object[]) null, null );
	}

	/** Constructs a NodeUnsupportedMsgFromTranmgr attachment byte data. */
	public NodeUnsupportedMsgFromTranmgr ( byte[] attachmentData )
	{
		this ( (AContext[])null, (Object[]) null, attachmentData );
	}

	/** Constructs a NodeUnsupportedMsgFromTranmgr with context parameters and attachment byte data. */
	public NodeUnsupportedMsgFromTranmgr ( AContext[] context, byte[] attachmentData )
	{
		this ( context, (Object[]) null, attachmentData );
	}

	/** Constructs a NodeUnsupportedMsgFromTranmgr event detail parameters. */
	public NodeUnsupportedMsgFromTranmgr ( Object[] eventDetailParams )
	{
		this ( (AContext[])null, eventDetailParams, null );
	}

	/** Constructs a NodeUnsupportedMsgFromTranmgr with event detail parameters and attachment byte data. */
	public NodeUnsupportedMsgFromTranmgr ( Object[] eventDetailParams, byte[] attachmentData )
	{
		this ( (AContext[])null, eventDetailParams, attachmentData );
	}

	/** Constructs a NodeUnsupportedMsgFromTranmgr with context parameters and event detail parameters. */
	public NodeUnsupportedMsgFromTranmgr ( AContext[] context, Object[] eventDetailParams )
	{
		this ( context, eventDetailParams, (byte[])null );
	}
} // end class
