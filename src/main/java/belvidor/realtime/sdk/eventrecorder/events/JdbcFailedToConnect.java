package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.DatabaseError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

/**
 * 
 * Key:<p>
 *  $DATABASE_MANAGER_TYPE$: The database manager that reported the exception.
 *  $MESSAGE$: The database error message.<p>
 * Failed to establish JDBC connection with the bank database.
 * 
 * 
 * EVENT_ID: JdbcFailedToConnect
 * 
 * INTERFACE: RealtimeSDK
 * 
 * SHORT_DESCRIPTION: Failed to establish JDBC connection with the bank database.
 * 
 * NARRATIVE: |An error occurred while the {0,choice,1#OCI|2#DB2|3#PCL|4#ORACLE} Database Dialect attempted to create a connection with the database.
 *        |
 *        |{1}
 * 
 * NEXT_ACTION: Review the open event.
 * 
 * FINE_INFO:
 * 
 */
public class JdbcFailedToConnect extends AEventRecord
{
	// =========================================================================================================
	// class variables (must come before instance variables)
	// =========================================================================================================

	/**
	 * Specifies the event data types of the parameters passed to the constructor.
	 */
	private static final Object[] PARAM_SOURCES = null;

	/**
	 * The Event ID identifying this event
	 */
	public static final int EVENT_ID = 0xC0000007;

	/**
	 * The Event ID identifying this event, as understood by external agents
	 */
	public static final int SUPPORT_ID = getLowWord(EVENT_ID);

	/**
	 * The Event IDs closed by this event
	 */
	private static final int[] CLOSES = null;

	/**
	 * The support IDs of the events closed by this event
	 */
	private static final int[] CLOSES_SUPPORT_IDS = null;

	/**
	 * The interface or sub-system on which this event occurs.
	 */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	// =========================================================================================================
	// constructors
	// =========================================================================================================

	/**
	 * The no-args constructor.
	 */
	public JdbcFailedToConnect()
	{
		// Every field is passed as null. The narrative's choice format on {0} expects a value from
		// 1 to 4, and none is supplied here.
		this((AContext[]) null, (Object[]) null, (byte[]) null);
	}

	/**
	 * The canonical constructor.
	 */
	public JdbcFailedToConnect(AContext[] context, Object[] detail, byte[] raw_data)
	{
		// The first category is written with its full class name because an unqualified Error
		// would resolve to java.lang.Error. PARAM_SOURCES is null, so detail is not mapped through
		// a source list.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
				new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
					DatabaseError.getInstance(),
					LegacyEventLogEvent.getInstance() },
				context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, raw_data);
	}

	/**
	 * A constructor.
	 */
	public JdbcFailedToConnect(AContext[] context, Object[] detail)
	{
		// This overload adds no raw data and keeps the caller's context and detail.
		this(context, detail, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public JdbcFailedToConnect(Object[] detail)
	{
		// This overload attaches no context. For the choice format, detail[0] should be 1 to 4,
		// for example 2 shows "DB2". detail[1] carries the database message.
		this((AContext[]) null, detail, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public JdbcFailedToConnect(Object[] detail, byte[] raw_data)
	{
		// This overload passes detail and raw data through and attaches no context.
		this((AContext[]) null, detail, raw_data);
	}

	/**
	 * A constructor.
	 */
	public JdbcFailedToConnect(AContext[] context)
	{
		// This overload passes context only, with null detail.
		this(context, (Object[]) null, (byte[]) null);
	}

	/**
	 * A constructor.
	 */
	public JdbcFailedToConnect(AContext[] context, byte[] raw_data)
	{
		// This overload passes context and raw data, with null detail.
		this(context, (Object[]) null, raw_data);
	}

	/**
	 * A constructor.
	 */
	public JdbcFailedToConnect(byte[] raw_data)
	{
		// This overload passes only raw data. Context and detail are null.
		this((AContext[]) null, (Object[]) null, raw_data);
	}
}
