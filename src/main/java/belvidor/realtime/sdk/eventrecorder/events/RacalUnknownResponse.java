package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
* Event for Racal Connector Unknown Response(s). This is a trap event for 
* Unknown Response Racal Messages.
* This class is for event id type details.
* Event Id logged is as follows:
* <pre>
* EventId (Integer)
*    -2147482644 - Indicates problem. Support will assist customers to resolve.
* </pre>
* @see AEventRecord
*/
public class RacalUnknownResponse extends AEventRecord
{
	/**
	 * The single entry, 0, goes to the superclass alongside the caller's parameters. This static
	 * array is shared by every record of this class, so writing into it would affect all of them.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 
		new Integer (0)
	};

	/**
	* -2147482644 - Indicates problem. Support will assist customers to resolve.
	*/
	public static final int EVENT_ID = -2147482644;

	/** 
	* Support Id specific to the instance of the event record.
	* The SUPPORT_ID is derived '-2147482644'.
	*/
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

	/**
	 * There are no close lists. Both stay null and are handed to the superclass as they are.
	 */
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;

	/**
	* Creates a new RacalUnknownResponse record with specified context and record parameters.
	* @param param0 description to populate the first placeholder. 
	* Refer to the class summary for what detail this placeholder represents.
	* @param context contexts that you may want to associate with this record
	* @param parameters the parameters to populate into the event record
	* @param source_data original source data that led to this event to be logged (optional)
	*/
	public RacalUnknownResponse(
		String param0, 
		AContext[] context,
		Object[] parameters,
		byte[] source_data)
	{
		// This is the only constructor that reaches the superclass; every other overload ends
		// here. EVENT_ID -2147482644 is 0x800003EC. Its high bits, 0x80000000, are the same as in
		// the other Warning events here, and its low 16 bits are 0x03EC (1004). Each value from
		// 1000 to 1009 is used once across the Racal events. A new category array is built for
		// each record.
		super(
			EVENT_ID,
			param0,
			SUPPORT_ID,
			new ACategory[] { 
				Warning.getInstance(),
				ConfigurationError.getInstance(),
				LegacyEventLogEvent.getInstance()
				},
			context, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, source_data);
	}

	/**
	* Creates a new RacalUnknownResponse record with specified context and record parameters.
	* @param param0 description to populate the first placeholder. 
	* Refer to the class summary for what detail this placeholder represents.
	* @param context contexts that you may want to associate with this record
	* @param parameters the parameters to populate into the event record
	*/
	public RacalUnknownResponse(
		String param0, 
		AContext[] context,
		Object[] parameters)
	{
		// No source data is given, so null stands in its place.
		this(param0, context, parameters, null);
	}

	/**
	* Creates a new RacalUnknownResponse record which is not associated with any
	* SDK context.
	* @param param0 description to populate the first placeholder. 
	* Refer to the class summary for what detail this placeholder represents.
	* @param parameters the parameters to populate into the event record
	* @param source_data original source data that led to this event to be logged (optional)
	*/
	public RacalUnknownResponse(
		String param0, 
		Object[] parameters,
		byte[] source_data)
	{
		// This record is tied to no context, so null is passed for it.
		this(param0, null, parameters, source_data);
	}

	/**
	* Creates a new RacalUnknownResponse record which is not associated with any
	* SDK context.
	* @param param0 description to populate the first placeholder. 
	* Refer to the class summary for what detail this placeholder represents.
	* @param parameters the parameters to populate into the event record
	*/
	public RacalUnknownResponse(
		String param0, 
		Object[] parameters)
	{
		// There is neither context nor source data, and both go on as null.
		this(param0, null, parameters, null);
	}

	/**
	* Creates a new RacalUnknownResponse record with specified context.
	* @param param0 description to populate the first placeholder. 
	* Refer to the class summary for what detail this placeholder represents.
	* @param context contexts that you may want to associate with this record
	*/
	public RacalUnknownResponse(
		String param0,
		AContext[] context)
	{
		// Parameters and source data both go on as null.
		this(param0, context, null, null);
	}

	/**
	* Creates a new RacalUnknownResponse record with specified context.
	* @param param0 description to populate the first placeholder. 
	* Refer to the class summary for what detail this placeholder represents.
	* @param context contexts that you may want to associate with this record
	* @param source_data original source data that led to this event to be logged (optional)
	*/
	public RacalUnknownResponse(
		String param0,
		AContext[] context,
		byte[] source_data)
	{
		// Only the parameters are left out, and they go on as null.
		this(param0, context, null, source_data);
	}

	/**
	* Creates a new RacalUnknownResponse record that is not associated with any context.
	* @param param0 description to populate the first placeholder. 
	* Refer to the class summary for what detail this placeholder represents.
	* @param source_data original source data that led to this event to be logged (optional)
	*/
	public RacalUnknownResponse(
		String param0,
		byte[] source_data)
	{
		// Only param0 and source_data are given; context and parameters go on as null.
		this(param0, null, null, source_data);
	}
}
