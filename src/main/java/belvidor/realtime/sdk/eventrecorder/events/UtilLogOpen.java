package belvidor.realtime.sdk.eventrecorder.events;

/**
 * Informational record for the RealtimeSDK interface. Its EVENT_ID is one less than
 * UtilClosingLog's, so the two identifiers sit next to each other.
 */
public class UtilLogOpen extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	/**
	 * Null because this event takes no parameters.
	 */
	private static final java.lang.Object[] PARAM_SOURCES = null; 


	/** A constant containing the event (full word) identifier. */
	public static final int EVENT_ID = 1073742524;


	/** A constant containing the support (lower word) identifier. */
	public static final int SUPPORT_ID = belvidor.realtime.sdk.eventrecorder.AEventRecord.getLowWord(EVENT_ID);


	// **********************************************************
	//
	//	X.  STATIC ARRAYS		
	//
	// **********************************************************
	private static final int[] CLOSES = null;

	/**
	 * Null here and in CLOSES means this event closes no earlier events.
	 */
	private static final int[] CLOSES_SUPPORT_IDS = null;


	/** The support interface this record belongs to. */
	private static final java.lang.String SUPPORT_INTERFACE = "RealtimeSDK";
	

	// **********************************************************
	//
	//	A.  CONSTRUCTORS		
	//
	// **********************************************************
	/** Constructs this record without contexts, detail or data. */
	public UtilLogOpen()
	{
		// Passing nulls for all three arguments gives an empty record.
		this(null, null, null);
	}


	/**
	 * Constructs this record using the given parameters; supports the ability to use alternative mappings.
	 *
	 * @param alternativeMappings The alternative mappings for the constructed record. Null is acceptable, indicating that no alternative mappings are required.
	 * @param detail The detail to be added to this record; 1 or more detail instances. Null is acceptable, indicating that no detail is required.
	 * @param detailAsByteArray The detail as a byte array. Null is acceptable.
	 */
	public UtilLogOpen(belvidor.realtime.sdk.eventrecorder.AContext[] alternativeMappings, java.lang.Object[] detail, byte[] detailAsByteArray)
	{				
 		// Passes the literal rather than SUPPORT_INTERFACE, so keep the two equal if either is
 		// edited.
 		super(EVENT_ID, "RealtimeSDK", SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Informational.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, alternativeMappings, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, detailAsByteArray);
	} /* end construct */


	/**
	 * Constructs this record using the given parameters; supports the ability to use alternative mappings.
	 * @param alternativeMappings The alternative mappings for the constructed record.
	 * @param detail The detail to be added to this record; 1 or more detail instances.
	 */
	public UtilLogOpen(belvidor.realtime.sdk.eventrecorder.AContext[] alternativeMappings, java.lang.Object[] detail)
	{
		// Delegates with no byte detail.
		this(alternativeMappings, detail, null);
	} /* end construct */
	
		
	/**
	 * Constructs this record using the given parameters.
	 *
	 * @param detail The detail to be added to this record; 1 or more detail instances.
	 */
	public UtilLogOpen(java.lang.Object[] detail)
	{
		// Delegates with no alternative mappings and no byte detail.
		this(null, detail, null);
	} /* end construct */
	

	/**
	 * Constructs this record using the given parameters.
	 *
	 * @param detail The detail to be added to this record; 1 or more detail instances.
	 */
	public UtilLogOpen(java.lang.Object[] detail, byte[] detailAsByteArray)
	{
		// Delegates with no alternative mappings.
		this(null, detail, detailAsByteArray);
	} /* end construct */
	

	/**
	 * Constructs this record using the given parameters.
	 *
	 * @param alternativeMappings The alternative mappings for the constructed record. Null is acceptable, indicating that no alternative mappings are required.
	 */
	public UtilLogOpen(belvidor.realtime.sdk.eventrecorder.AContext[] alternativeMappings)
	{
		// Delegates with no detail objects and no byte detail.
		this(alternativeMappings, null, null);
	} /* end construct */	


	/**
	 * Constructs this record using the given parameters.
	 *
	 * @param alternativeMappings The alternative mappings for the constructed record. Null is acceptable, indicating that no alternative mappings are required.
	 */
	public UtilLogOpen(belvidor.realtime.sdk.eventrecorder.AContext[] alternativeMappings, byte[] detailAsByteArray)
	{
		// Delegates with no detail objects.
		this(alternativeMappings, null, detailAsByteArray);
	} /* end construct */	


	/**
	 * Constructs this record using the given parameters.
	 *
	 */
	public UtilLogOpen(byte[] detailAsByteArray)
	{
		// Only the byte detail is supplied.
		this(null, null, detailAsByteArray);
	} /* end construct */	

} /* end class */
