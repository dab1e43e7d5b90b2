package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

/**
* Event for Racal Connector Invalid Param(s). This is a trap event for Racal invalid 
* parameters.
* This class is for event id type details.
* Event Id logged is as follows:
* <pre>
* EventId (Integer)
*    -1073740822 - Error in the system. Support will assist customers to resolve.
* </pre>
* @see AEventRecord
*/
public class RacalInvalidParams extends AEventRecord
{
	/**
	 * The single entry, 0, goes to the superclass alongside the caller's parameters. This static
	 * array is shared by every record of this class, so writing into it would affect all of them.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 
		new Integer (0)
	};

	/**
	* -1073740822 - Error in the system. Support will assist customers to resolve.
	*/
	public static final int EVENT_ID = -1073740822;

	/** 
	* Support Id specific to the instance of the event record.
	* The SUPPORT_ID is derived '-1073740822'.
	*/
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

	/**
	 * There are no close lists. Both stay null and are handed to the superclass as they are.
	 */
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;

	/**
	* Creates a new RacalInvalidParams record with specified context and record parameters.
	* @param param0 description to populate the first placeholder. 
	* Refer to the class summary for what detail this placeholder represents.
	* @param context contexts that you may want to associate with this record
	* @param parameters the parameters to populate into the event record
	* @param source_data original source data that led to this event to be logged (optional)
	*/
	public RacalInvalidParams(
		String param0, 
		AContext[] context,
		Object[] parameters,
		byte[] source_data)
	{
		// This is the only constructor that reaches the superclass. EVENT_ID -1073740822 is
		// 0xC00003EA, with high bits 0xC0000000 like the other Error event here and low 16 bits
		// 0x03EA (1002). The Error category is written out in full because the bare name Error
		// would mean java.lang.Error, which every file imports implicitly.
		super(
			EVENT_ID,
			param0,
			SUPPORT_ID,
			new ACategory[] { 
				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
				ConfigurationError.getInstance(),
				LegacyEventLogEvent.getInstance()
				},
			context, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, source_data);
	}

	/**
	* Creates a new RacalInvalidParams record with specified context and record parameters.
	* @param param0 description to populate the first placeholder. 
	* Refer to the class summary for what detail this placeholder represents.
	* @param context contexts that you may want to associate with this record
	* @param parameters the parameters to populate into the event record
	*/
	public RacalInvalidParams(
		String param0, 
		AContext[] context,
		Object[] parameters)
	{
		// No source data is given, so null stands in its place.
		this(param0, context, parameters, null);
	}

	/**
	* Creates a new RacalInvalidParams record which is not associated with any
	* SDK context.
	* @param param0 description to populate the first placeholder. 
	* Refer to the class summary for what detail this placeholder represents.
	* @param parameters the parameters to populate into the event record
	* @param source_data original source data that led to this event to be logged (optional)
	*/
	public RacalInvalidParams(
		String param0, 
		Object[] parameters,
		byte[] source_data)
	{
		// This record is tied to no context, so null is passed for it.
		this(param0, null, parameters, source_data);
	}

	/**
	* Creates a new RacalInvalidParams record which is not associated with any
	* SDK context.
	* @param param0 description to populate the first placeholder. 
	* Refer to the class summary for what detail this placeholder represents.
	* @param parameters the parameters to populate into the event record
	*/
	public RacalInvalidParams(
		String param0, 
		Object[] parameters)
	{
		// There is neither context nor source data, and both go on as null.
		this(param0, null, parameters, null);
	}

	/**
	* Creates a new RacalInvalidParams record with specified context.
	* @param param0 description to populate the first placeholder. 
	* Refer to the class summary for what detail this placeholder represents.
	* @param context contexts that you may want to associate with this record
	*/
	public RacalInvalidParams(
		String param0,
		AContext[] context)
	{
		// Parameters and source data both go on as null.
		this(param0, context, null, null);
	}

	/**
	* Creates a new RacalInvalidParams record with specified context.
	* @param param0 description to populate the first placeholder. 
	* Refer to the class summary for what detail this placeholder represents.
	* @param context contexts that you may want to associate with this record
	* @param source_data original source data that led to this event to be logged (optional)
	*/
	public RacalInvalidParams(
		String param0,
		AContext[] context,
		byte[] source_data)
	{
		// Only the parameters are left out, and they go on as null.
		this(param0, context, null, source_data);
	}

	/**
	* Creates a new RacalInvalidParams record that is not associated with any context.
	* @param param0 description to populate the first placeholder. 
	* Refer to the class summary for what detail this placeholder represents.
	* @param source_data original source data that led to this event to be logged (optional)
	*/
	public RacalInvalidParams(
		String param0,
		byte[] source_data)
	{
		// Only param0 and source_data are given; context and parameters go on as null.
		this(param0, null, null, source_data);
	}
}
