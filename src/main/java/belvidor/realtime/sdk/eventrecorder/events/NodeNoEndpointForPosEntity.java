package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

/**
 * Warning event whose parameter order puts detail index 0 before the application context, the
 * reverse of the context-first order used by the other events here.
 */
public class NodeNoEndpointForPosEntity extends AEventRecord {
	/** Sources of the event parameters: context classes or indexes into the details */
	private static final Object[]	PARAM_SOURCES 			= new Object[]{ 
																0	/* String describing tecetInfo for EndpointRequest */
																,ApplicationContext.class
															};

	/** EventRecorder EVENT_ID for NodeNoEndpointForPosEntity */
	public static final int EVENT_ID = -2147483138;
	/** EventRecorder SUPPORT_ID for NodeNoEndpointForPosEntity	*/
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
	public NodeNoEndpointForPosEntity() {
		this( (AContext[]) null, (Object[])null, (byte[])null );
	}

	/**
	 * Also tagged as a legacy event-log event, so it carries three categories; every shorter
	 * constructor delegates here.
	 */
	public NodeNoEndpointForPosEntity( AContext[] lstContext, Object[] lstDetails, byte[] bMessage ) {
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
							/*List of Categories added by code*/ 
							new ACategory[] {
								belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance()
								,belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance()
								,belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance()
							},
							lstContext, lstDetails, 
									PARAM_SOURCES,
									CLOSES, CLOSES_SUPPORT_IDS, bMessage);
	}	
	
	public NodeNoEndpointForPosEntity( AContext[] lstContext, Object[] lstDetails ) {
		this( lstContext, lstDetails, (byte[])null);
	}	
	
	/**
	 * Details only; index 0 holds the string describing the endpoint request.
	 */
	public NodeNoEndpointForPosEntity( Object[] lstDetails ) {
		this( (AContext[]) null, lstDetails, (byte[])null);
	}	

	public NodeNoEndpointForPosEntity( Object[] lstDetails, byte[] bMessage ) {
		this( (AContext[]) null, lstDetails, bMessage );
	}	
	
	/**
	 * Contexts only; details and message bytes are null.
	 */
	public NodeNoEndpointForPosEntity( AContext[] lstContext ) {
		this( lstContext, (Object[])null);
	}	
	
	public NodeNoEndpointForPosEntity( AContext[] lstContext, byte[] bMessage ) {
		this( lstContext, (Object[]) null, bMessage );
	}	
	
	public NodeNoEndpointForPosEntity( byte[] bMessage ) {
		this( (AContext[]) null, (Object[]) null, bMessage );
	}
}
