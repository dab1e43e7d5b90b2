package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

/**
 * Error event for a message to the remote side that was dropped. EVENT_ID is negative, so its high
 * bits differ from the informational events here while SUPPORT_ID still holds only the low word.
 */
public class NodeMessageToRemoteDiscarded extends AEventRecord {
	/** Sources of the event parameters: context classes or indexes into the details */
	private static final Object[]	PARAM_SOURCES 			= new Object[]{ 
																MessageContext.class
																,0	/* String with reason why message was discarded */
																,1	/* Interface Message */
																,2	/* Interface Transport Id (FlushForwardId or RequestResponseId) */
															};

	/** EventRecorder EVENT_ID for NodeMessageToRemoteDiscarded */
	public static final int EVENT_ID = -1073741241;
	/** EventRecorder SUPPORT_ID for NodeMessageToRemoteDiscarded	*/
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
	public NodeMessageToRemoteDiscarded() {
		this( (AContext[]) null, (Object[])null, (byte[])null );
	}

	/**
	 * Categorised as error and message-processing; every shorter constructor delegates here.
	 */
	public NodeMessageToRemoteDiscarded( AContext[] lstContext, Object[] lstDetails, byte[] bMessage ) {
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
							/*List of Categories added by code*/ 
							new ACategory[] {
								belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance()
								,belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing.getInstance()
							},
							lstContext, lstDetails, 
									PARAM_SOURCES,
									CLOSES, CLOSES_SUPPORT_IDS, bMessage);
	}	
	
	public NodeMessageToRemoteDiscarded( AContext[] lstContext, Object[] lstDetails ) {
		this( lstContext, lstDetails, (byte[])null);
	}	
	
	/**
	 * Details must give the discard reason string at 0, the interface message at 1 and the
	 * transport id at 2.
	 */
	public NodeMessageToRemoteDiscarded( Object[] lstDetails ) {
		this( (AContext[]) null, lstDetails, (byte[])null);
	}	

	public NodeMessageToRemoteDiscarded( Object[] lstDetails, byte[] bMessage ) {
		this( (AContext[]) null, lstDetails, bMessage );
	}	
	
	public NodeMessageToRemoteDiscarded( AContext[] lstContext ) {
		this( lstContext, (Object[])null);
	}	
	
	/**
	 * Contexts and message bytes without details.
	 */
	public NodeMessageToRemoteDiscarded( AContext[] lstContext, byte[] bMessage ) {
		this( lstContext, (Object[]) null, bMessage );
	}	
	
	public NodeMessageToRemoteDiscarded( byte[] bMessage ) {
		this( (AContext[]) null, (Object[]) null, bMessage );
	}
}
