package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

/**
 * Event record for a message sent to the remote side, categorised as message-packed. Details are
 * the interface message at index 0 and the transport id at index 1.
 */
public class NodeMessageToRemote extends AEventRecord {
	/** Sources of the event parameters: context classes or indexes into the details */
	private static final Object[]	PARAM_SOURCES 			= new Object[]{ 
																MessageContext.class
																,EntityContext.class
																,EndpointContext.class
																,0	/* Interface Message */
																,1	/* Interface Transport Id (FlushForwardId or RequestResponseId) */
															};

	/** EventRecorder EVENT_ID for NodeMessageToRemote */
	public static final int EVENT_ID = 1073742363;
	/** EventRecorder SUPPORT_ID for NodeMessageToRemote	*/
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
	public NodeMessageToRemote() {
		this( (AContext[]) null, (Object[])null, (byte[])null );
	}

	/**
	 * Every shorter constructor delegates here; missing arguments are passed on as null.
	 */
	public NodeMessageToRemote( AContext[] lstContext, Object[] lstDetails, byte[] bMessage ) {
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
							/*List of Categories added by code*/ 
							new ACategory[] {
								 belvidor.realtime.sdk.eventrecorder.categories.Informational.getInstance()
								,belvidor.realtime.sdk.eventrecorder.categories.MessagePacked.getInstance()
							},
							lstContext, lstDetails, 
									PARAM_SOURCES,
									CLOSES, CLOSES_SUPPORT_IDS, bMessage);
	}	
	
	public NodeMessageToRemote( AContext[] lstContext, Object[] lstDetails ) {
		this( lstContext, lstDetails, (byte[])null);
	}	
	
	/**
	 * Details only; index 1 carries the transport id, either a flush-forward or a request-response
	 * id.
	 */
	public NodeMessageToRemote( Object[] lstDetails ) {
		this( (AContext[]) null, lstDetails, (byte[])null);
	}	

	public NodeMessageToRemote( Object[] lstDetails, byte[] bMessage ) {
		this( (AContext[]) null, lstDetails, bMessage );
	}	
	
	/**
	 * Contexts only; details and message bytes are null.
	 */
	public NodeMessageToRemote( AContext[] lstContext ) {
		this( lstContext, (Object[])null);
	}	
	
	public NodeMessageToRemote( AContext[] lstContext, byte[] bMessage ) {
		this( lstContext, (Object[]) null, bMessage );
	}	
	
	public NodeMessageToRemote( byte[] bMessage ) {
		this( (AContext[]) null, (Object[]) null, bMessage );
	}
}
