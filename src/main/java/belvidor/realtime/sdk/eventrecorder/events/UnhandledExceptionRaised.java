package belvidor.realtime.sdk.eventrecorder.events;

/**
 * Error record for the RealtimeSDK interface. All constructors route through the three-argument
 * one.
 */
public class UnhandledExceptionRaised extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
	/**
	 * The single parameter comes from an ExceptionContext, not from a detail index.
	 */
	private static final java.lang.Object[] PARAM_SOURCES = { belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext.class }; 


	/** A constant containing the event (full word) identifier. */
	public static final int EVENT_ID = -1073741794;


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
	public UnhandledExceptionRaised()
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
	public UnhandledExceptionRaised(belvidor.realtime.sdk.eventrecorder.AContext[] alternativeMappings, java.lang.Object[] detail, byte[] detailAsByteArray)
	{				
 		// Passes the literal rather than SUPPORT_INTERFACE, so keep them equal.
 		// LegacyEventLogEvent is added after Error and SoftwareError.
 		super(EVENT_ID, "RealtimeSDK", SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.SoftwareError.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, alternativeMappings, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, detailAsByteArray);
	} /* end construct */


	/**
	 * Constructs this record using the given parameters; supports the ability to use alternative mappings.
	 * @param alternativeMappings The alternative mappings for the constructed record.
	 * @param detail The detail to be added to this record; 1 or more detail instances.
	 */
	public UnhandledExceptionRaised(belvidor.realtime.sdk.eventrecorder.AContext[] alternativeMappings, java.lang.Object[] detail)
	{
		// Delegates with no byte detail.
		this(alternativeMappings, detail, null);
	} /* end construct */
	
		
	/**
	 * Constructs this record using the given parameters.
	 *
	 * @param detail The detail to be added to this record; 1 or more detail instances.
	 */
	public UnhandledExceptionRaised(java.lang.Object[] detail)
	{
		// Delegates with no alternative mappings and no byte detail.
		this(null, detail, null);
	} /* end construct */
	

	/**
	 * Constructs this record using the given parameters.
	 *
	 * @param detail The detail to be added to this record; 1 or more detail instances.
	 */
	public UnhandledExceptionRaised(java.lang.Object[] detail, byte[] detailAsByteArray)
	{
		// Delegates with no alternative mappings.
		this(null, detail, detailAsByteArray);
	} /* end construct */
	

	/**
	 * Constructs this record using the given parameters.
	 *
	 * @param alternativeMappings The alternative mappings for the constructed record. Null is acceptable, indicating that no alternative mappings are required.
	 */
	public UnhandledExceptionRaised(belvidor.realtime.sdk.eventrecorder.AContext[] alternativeMappings)
	{
		// Delegates with no detail objects and no byte detail.
		this(alternativeMappings, null, null);
	} /* end construct */	


	/**
	 * Constructs this record using the given parameters.
	 *
	 * @param alternativeMappings The alternative mappings for the constructed record. Null is acceptable, indicating that no alternative mappings are required.
	 */
	public UnhandledExceptionRaised(belvidor.realtime.sdk.eventrecorder.AContext[] alternativeMappings, byte[] detailAsByteArray)
	{
		// Delegates with no detail objects.
		this(alternativeMappings, null, detailAsByteArray);
	} /* end construct */	


	/**
	 * Constructs this record using the given parameters.
	 *
	 */
	public UnhandledExceptionRaised(byte[] detailAsByteArray)
	{
		// Only the byte detail is supplied.
		this(null, null, detailAsByteArray);
	} /* end construct */	

} /* end class */
