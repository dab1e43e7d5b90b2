package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

/**
 * Event record for a message coming back from an integration driver. The details array must hold
 * the driver name at index 0, the driver version at 1 and the interface message at 2.
 */
public class NodeMessageIntegrationDriverFrom extends AEventRecord {
	/** Sources of the event parameters: context classes or indexes into the details */
	private static final Object[]	PARAM_SOURCES 			= new Object[]{ 
																MessageContext.class
																,0	/* Integration Driver Name */
																,1	/* Integration Driver Version */
																,2	/* Interface Message */
															};

	/** EventRecorder EVENT_ID for NodeMessageIntegrationDriverFrom */
	public static final int EVENT_ID = 1073742388;
	/** EventRecorder SUPPORT_ID for NodeMessageIntegrationDriverFrom	*/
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
	public NodeMessageIntegrationDriverFrom() {
		this( (AContext[]) null, (Object[])null, (byte[])null );
	}

	/**
	 * Categorised as informational and message-processing, unlike the remote and transaction
	 * manager events, which use the packed and unpacked categories.
	 */
	public NodeMessageIntegrationDriverFrom( AContext[] lstContext, Object[] lstDetails, byte[] bMessage ) {
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
							/*List of Categories added by code*/ 
							new ACategory[] {
								belvidor.realtime.sdk.eventrecorder.categories.Informational.getInstance()
								,belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing.getInstance()
							},
							lstContext, lstDetails, 
									PARAM_SOURCES,
									CLOSES, CLOSES_SUPPORT_IDS, bMessage);
	}	
	
	public NodeMessageIntegrationDriverFrom( AContext[] lstContext, Object[] lstDetails ) {
		this( lstContext, lstDetails, (byte[])null);
	}	
	
	/**
	 * Details only; a details array shorter than three entries leaves later parameters without a
	 * source.
	 */
	public NodeMessageIntegrationDriverFrom( Object[] lstDetails ) {
		this( (AContext[]) null, lstDetails, (byte[])null);
	}	

	public NodeMessageIntegrationDriverFrom( Object[] lstDetails, byte[] bMessage ) {
		this( (AContext[]) null, lstDetails, bMessage );
	}	
	
	/**
	 * Contexts only; details and message bytes are null.
	 */
	public NodeMessageIntegrationDriverFrom( AContext[] lstContext ) {
		this( lstContext, (Object[])null);
	}	
	
	public NodeMessageIntegrationDriverFrom( AContext[] lstContext, byte[] bMessage ) {
		this( lstContext, (Object[]) null, bMessage );
	}	
	
	public NodeMessageIntegrationDriverFrom( byte[] bMessage ) {
		this( (AContext[]) null, (Object[]) null, bMessage );
	}
}
