package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

/**
 * Event record for a message received from the remote side; categorised as informational and
 * message-unpacked. The single detail at index 0 is the interface message, read after the message,
 * entity and endpoint contexts.
 */
public class NodeMessageFromRemote extends AEventRecord {
	/** Sources of the event parameters: context classes or indexes into the details */
	private static final Object[]	PARAM_SOURCES 			= new Object[]{ 
																MessageContext.class
																,EntityContext.class
																,EndpointContext.class
																,0	/* Interface Message */
															};

	/** EventRecorder EVENT_ID for NodeMessageFromRemote */
	public static final int EVENT_ID = 1073742362;
	/** EventRecorder SUPPORT_ID for NodeMessageFromRemote	*/
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);

	/** Event ids closed by this event */
	private static final int[]		CLOSES					= null;
	
	/** Integer array containing the SUPPORT_ID of the event that has been closed */
	private static final int[]		CLOSES_SUPPORT_IDS		= null;

	/** The name of the specific support interface module which has been used for the generation of this class */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	/**
	 * Records the event with no contexts, details or message bytes.
	 */
	public NodeMessageFromRemote() {
		this( (AContext[]) null, (Object[])null, (byte[])null );
	}

	/**
	 * All other constructors funnel here, so any argument left out arrives as null; the base class
	 * receives the fixed event id, support id, categories and parameter sources.
	 */
	public NodeMessageFromRemote( AContext[] lstContext, Object[] lstDetails, byte[] bMessage ) {
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
							/*List of Categories added by code*/ 
							new ACategory[] {
								belvidor.realtime.sdk.eventrecorder.categories.Informational.getInstance()
								,belvidor.realtime.sdk.eventrecorder.categories.MessageUnpacked.getInstance()
							},
							lstContext, lstDetails, 
									PARAM_SOURCES,
									CLOSES, CLOSES_SUPPORT_IDS, bMessage);
	}	
	
	/**
	 * Same as the full constructor with no message bytes.
	 */
	public NodeMessageFromRemote( AContext[] lstContext, Object[] lstDetails ) {
		this( lstContext, lstDetails, (byte[])null);
	}	
	
	public NodeMessageFromRemote( Object[] lstDetails ) {
		this( (AContext[]) null, lstDetails, (byte[])null);
	}	

	/**
	 * Details and message bytes without contexts.
	 */
	public NodeMessageFromRemote( Object[] lstDetails, byte[] bMessage ) {
		this( (AContext[]) null, lstDetails, bMessage );
	}	
	
	public NodeMessageFromRemote( AContext[] lstContext ) {
		this( lstContext, (Object[])null);
	}	
	
	public NodeMessageFromRemote( AContext[] lstContext, byte[] bMessage ) {
		this( lstContext, (Object[]) null, bMessage );
	}	
	
	public NodeMessageFromRemote( byte[] bMessage ) {
		this( (AContext[]) null, (Object[]) null, bMessage );
	}
}
