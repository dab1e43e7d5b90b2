package belvidor.realtime.sdk.eventrecorder.events;

/**
 * Event record raised when a trend threshold trips. All constructors funnel into the
 * three-argument one, so the identifiers and categories are set in one place.
 */
public class TrendSafqSizeThresholdTripped extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	/**
	 * Mixes context classes with integer indexes. The order of the entries is the order in which
	 * the base class resolves parameters, so reordering changes which value fills each slot.
	 */
	private static final java.lang.Object[] PARAM_SOURCES = { belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext.class, 0, belvidor.realtime.sdk.eventrecorder.contexts.EntityContext.class, 1, 2, belvidor.realtime.sdk.eventrecorder.contexts.TrendContext.class }; 


	/** A constant containing the event (full word) identifier. */
	public static final int EVENT_ID = -2147476642;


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
	public TrendSafqSizeThresholdTripped()
	{
		// Passing nulls for all three arguments gives a record with no alternative mappings, no
		// detail and no byte data.
		this(null, null, null);
	}


	/**
	 * Constructs this record using the given parameters; supports the ability to use alternative mappings.
	 *
	 * @param alternativeMappings The alternative mappings for the constructed record. Null is acceptable, indicating that no alternative mappings are required.
	 * @param detail The detail to be added to this record; 1 or more detail instances. Null is acceptable, indicating that no detail is required.
	 * @param detailAsByteArray The detail as a byte array. Null is acceptable.
	 */
	public TrendSafqSizeThresholdTripped(belvidor.realtime.sdk.eventrecorder.AContext[] alternativeMappings, java.lang.Object[] detail, byte[] detailAsByteArray)
	{				
 		// Uses the SUPPORT_INTERFACE constant, while other records pass the literal. The two must
 		// stay equal if either changes. The category order is Warning first, then
 		// OperationalIssue.
 		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance() }, alternativeMappings, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, detailAsByteArray);
	} /* end construct */


	/**
	 * Constructs this record using the given parameters; supports the ability to use alternative mappings.
	 * @param alternativeMappings The alternative mappings for the constructed record.
	 * @param detail The detail to be added to this record; 1 or more detail instances.
	 */
	public TrendSafqSizeThresholdTripped(belvidor.realtime.sdk.eventrecorder.AContext[] alternativeMappings, java.lang.Object[] detail)
	{
		// Delegates with no byte detail.
		this(alternativeMappings, detail, null);
	} /* end construct */
	
		
	/**
	 * Constructs this record using the given parameters.
	 *
	 * @param detail The detail to be added to this record; 1 or more detail instances.
	 */
	public TrendSafqSizeThresholdTripped(java.lang.Object[] detail)
	{
		// Delegates with no alternative mappings and no byte detail.
		this(null, detail, null);
	} /* end construct */
	

	/**
	 * Constructs this record using the given parameters.
	 *
	 * @param detail The detail to be added to this record; 1 or more detail instances.
	 */
	public TrendSafqSizeThresholdTripped(java.lang.Object[] detail, byte[] detailAsByteArray)
	{
		// Delegates with no alternative mappings.
		this(null, detail, detailAsByteArray);
	} /* end construct */
	

	/**
	 * Constructs this record using the given parameters.
	 *
	 * @param alternativeMappings The alternative mappings for the constructed record. Null is acceptable, indicating that no alternative mappings are required.
	 */
	public TrendSafqSizeThresholdTripped(belvidor.realtime.sdk.eventrecorder.AContext[] alternativeMappings)
	{
		// Delegates with no detail objects and no byte detail.
		this(alternativeMappings, null, null);
	} /* end construct */	


	/**
	 * Constructs this record using the given parameters.
	 *
	 * @param alternativeMappings The alternative mappings for the constructed record. Null is acceptable, indicating that no alternative mappings are required.
	 */
	public TrendSafqSizeThresholdTripped(belvidor.realtime.sdk.eventrecorder.AContext[] alternativeMappings, byte[] detailAsByteArray)
	{
		// Delegates with no detail objects.
		this(alternativeMappings, null, detailAsByteArray);
	} /* end construct */	


	/**
	 * Constructs this record using the given parameters.
	 *
	 */
	public TrendSafqSizeThresholdTripped(byte[] detailAsByteArray)
	{
		// Only the byte detail is supplied. Mappings and detail objects are null.
		this(null, null, detailAsByteArray);
	} /* end construct */	

} /* end class */
