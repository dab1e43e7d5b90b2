package belvidor.realtime.sdk.eventrecorder.events;

/**
 * Warning event for the Transaction Manager interface. All constructors route through the
 * three-argument one.
 */
public class UIFunctionNoSinkNodeFound extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	/**
	 * Two positional parameters, drawn from detail indexes 0 and 1.
	 */
	private static final java.lang.Object[] PARAM_SOURCES = { 0, 1 }; 


	/** A constant containing the event (full word) identifier. */
	public static final int EVENT_ID = -2147478518;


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
	private static final java.lang.String SUPPORT_INTERFACE = "Transaction Manager";
	

	// **********************************************************
	//
	//	A.  CONSTRUCTORS		
	//
	// **********************************************************
	/** Constructs this record without contexts, detail or data. */
	public UIFunctionNoSinkNodeFound()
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
	public UIFunctionNoSinkNodeFound(belvidor.realtime.sdk.eventrecorder.AContext[] alternativeMappings, java.lang.Object[] detail, byte[] detailAsByteArray)
	{				
 		// Passes the literal rather than SUPPORT_INTERFACE, so keep the two equal if either is
 		// edited.
 		super(EVENT_ID, "Transaction Manager", SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance() }, alternativeMappings, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, detailAsByteArray);
	} /* end construct */


	/**
	 * Constructs this record using the given parameters; supports the ability to use alternative mappings.
	 * @param alternativeMappings The alternative mappings for the constructed record.
	 * @param detail The detail to be added to this record; 1 or more detail instances.
	 */
	public UIFunctionNoSinkNodeFound(belvidor.realtime.sdk.eventrecorder.AContext[] alternativeMappings, java.lang.Object[] detail)
	{
		// Delegates with no byte detail.
		this(alternativeMappings, detail, null);
	} /* end construct */
	
		
	/**
	 * Constructs this record using the given parameters.
	 *
	 * @param detail The detail to be added to this record; 1 or more detail instances.
	 */
	public UIFunctionNoSinkNodeFound(java.lang.Object[] detail)
	{
		// Delegates with no alternative mappings and no byte detail.
		this(null, detail, null);
	} /* end construct */
	

	/**
	 * Constructs this record using the given parameters.
	 *
	 * @param detail The detail to be added to this record; 1 or more detail instances.
	 */
	public UIFunctionNoSinkNodeFound(java.lang.Object[] detail, byte[] detailAsByteArray)
	{
		// Delegates with no alternative mappings.
		this(null, detail, detailAsByteArray);
	} /* end construct */
	

	/**
	 * Constructs this record using the given parameters.
	 *
	 * @param alternativeMappings The alternative mappings for the constructed record. Null is acceptable, indicating that no alternative mappings are required.
	 */
	public UIFunctionNoSinkNodeFound(belvidor.realtime.sdk.eventrecorder.AContext[] alternativeMappings)
	{
		// Delegates with no detail objects and no byte detail.
		this(alternativeMappings, null, null);
	} /* end construct */	


	/**
	 * Constructs this record using the given parameters.
	 *
	 * @param alternativeMappings The alternative mappings for the constructed record. Null is acceptable, indicating that no alternative mappings are required.
	 */
	public UIFunctionNoSinkNodeFound(belvidor.realtime.sdk.eventrecorder.AContext[] alternativeMappings, byte[] detailAsByteArray)
	{
		// Delegates with no detail objects.
		this(alternativeMappings, null, detailAsByteArray);
	} /* end construct */	


	/**
	 * Constructs this record using the given parameters.
	 *
	 */
	public UIFunctionNoSinkNodeFound(byte[] detailAsByteArray)
	{
		// Only the byte detail is supplied.
		this(null, null, detailAsByteArray);
	} /* end construct */	

} /* end class */
