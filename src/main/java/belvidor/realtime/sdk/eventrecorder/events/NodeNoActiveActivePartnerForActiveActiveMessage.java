package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * Warning event with no parameter sources, so contexts and details supply no parameters. It lists
 * its own id in CLOSES, so raising it again closes the earlier open instance rather than stacking
 * duplicates.
 */
public class NodeNoActiveActivePartnerForActiveActiveMessage extends AEventRecord {
	/** Sources of the event parameters: context classes or indexes into the details */
	private static final Object[]	PARAM_SOURCES 			= null;

	/** EventRecorder EVENT_ID for NodeNoActiveActivePartnerForActiveActiveMessage */
	public static final int EVENT_ID = -2147483072;
	/** EventRecorder SUPPORT_ID for NodeNoActiveActivePartnerForActiveActiveMessage	*/
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);

	/** Event ids closed by this event */
	private static final int[]		CLOSES					= new int[]{
																-2147483072
															};
	
	/** Integer array containing the SUPPORT_ID of the event that has been closed */
	private static final int[]		CLOSES_SUPPORT_IDS		= new int[]{
																NodeNoActiveActivePartnerForActiveActiveMessage.SUPPORT_ID
															};

	/** The name of the specific support interface module which has been used for the generation of this class */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	/**
	 * Records the event with no contexts, details or message bytes.
	 */
	public NodeNoActiveActivePartnerForActiveActiveMessage() {
		this( (AContext[]) null, (Object[])null, (byte[])null );
	}

	/**
	 * Categorised as warning and operational issue; every shorter constructor delegates here.
	 */
	public NodeNoActiveActivePartnerForActiveActiveMessage( AContext[] lstContext, Object[] lstDetails, byte[] bMessage ) {
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
							/*List of Categories added by code*/ 
							new ACategory[] {
								belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance()
								,belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance()
							},
							lstContext, lstDetails, 
									PARAM_SOURCES,
									CLOSES, CLOSES_SUPPORT_IDS, bMessage);
	}	
	
	public NodeNoActiveActivePartnerForActiveActiveMessage( AContext[] lstContext, Object[] lstDetails ) {
		this( lstContext, lstDetails, (byte[])null);
	}	
	
	/**
	 * Any details given are not mapped to parameters because PARAM_SOURCES is null.
	 */
	public NodeNoActiveActivePartnerForActiveActiveMessage( Object[] lstDetails ) {
		this( (AContext[]) null, lstDetails, (byte[])null);
	}	

	public NodeNoActiveActivePartnerForActiveActiveMessage( Object[] lstDetails, byte[] bMessage ) {
		this( (AContext[]) null, lstDetails, bMessage );
	}	
	
	public NodeNoActiveActivePartnerForActiveActiveMessage( AContext[] lstContext ) {
		this( lstContext, (Object[])null);
	}	
	
	/**
	 * Contexts and message bytes without details.
	 */
	public NodeNoActiveActivePartnerForActiveActiveMessage( AContext[] lstContext, byte[] bMessage ) {
		this( lstContext, (Object[]) null, bMessage );
	}	
	
	public NodeNoActiveActivePartnerForActiveActiveMessage( byte[] bMessage ) {
		this( (AContext[]) null, (Object[]) null, bMessage );
	}
}
