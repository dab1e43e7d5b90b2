/*
 * Builds one fixed event record tagged with the Error and BatchProcess categories. Its parameter
 * sources are the Class objects of four process context types rather than integer indexes. The
 * shorter constructors pass null for what they omit and chain to the three-argument one, which
 * alone calls AEventRecord. EVENT_ID -1073741772 is 0xC0000034, so stripping the top 16 bits gives
 * SUPPORT_ID 52, one above DataMigrationSuccess.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.BatchProcess;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessEntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseDetailContext;

/**
 * Event Identifier -1073741772.
 */
public class DataMigrationError extends  AEventRecord
{
	/**
	 * Holds four Class literals, in this order: ProcessContext, ProcessEntityContext,
	 * ProcessPhaseContext and ProcessPhaseDetailContext. Declaring the array as Object[] lets the
	 * same superclass parameter take these classes or, in other events, Integers.
	 */
	private static final Object []PARAM_SOURCES     = new Object[]{ProcessContext.class, ProcessEntityContext.class, ProcessPhaseContext.class, ProcessPhaseDetailContext.class};
	
	/**
	 * The unique identifier for the event.
	 */
	public static final int EVENT_ID                = -1073741772;
	/**
	 * The Support identifier for this event. This is the same as the Event Identifier without the first 16 bits.
	 */
	public static final int SUPPORT_ID              = AEventRecord.getLowWord(EVENT_ID);
	private static final String SUPPORT_INTERFACE   = "RealtimeSDK";
	private static final int []CLOSES               = null;
	private static final int []CLOSES_SUPPORT_IDS   = null;
		
	
	/**
	 * No contexts, values or copy bytes are supplied, so all three forwarded arguments are null.
	 */
	public DataMigrationError()
	{
		this((AContext[])null,(Object[])null,(byte[])null);
	}
	
	public DataMigrationError(final byte []copyData)
	{
		this((AContext[])null,(Object[])null,copyData);
	}

	public DataMigrationError(final Object []values)
	{
		this((AContext[])null,values,null);
	}
	
	public DataMigrationError(final Object []values, final byte []copyData)
	{
		this((AContext[])null,values,copyData);
	}
	
	/**
	 * Contexts supplied here go straight to the superclass unchanged. Values and copy bytes stay
	 * null.
	 */
	public DataMigrationError(final AContext []contexts)
	{
		this(contexts,(Object[])null,(byte[])null);
	}

	public DataMigrationError(final AContext []contexts, final byte []copyData)
	{
		this(contexts,(Object[])null,copyData);
	}	
	
	/**
	 * A call with two bare nulls does not compile, because it clashes with the (AContext[],
	 * byte[]) overload.
	 */
	public DataMigrationError(final AContext []contexts, final Object []values)
	{
		this(contexts,values,(byte[])null);
	}
	
	/**
	 * This is the only constructor calling super. It creates a new two-element category array on
	 * each call.
	 */
	public DataMigrationError(final AContext []contexts,final Object []values, final byte []copyData)
	{
		// Error is fully qualified so that it does not resolve to java.lang.Error, which every
		// Java file sees by default.
		super(
			EVENT_ID,
			SUPPORT_INTERFACE,
			SUPPORT_ID,

			new ACategory[]
			{
		          belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
		          BatchProcess.getInstance()
			},

			contexts,
			values,
			PARAM_SOURCES,

			CLOSES,
			CLOSES_SUPPORT_IDS,

			copyData
		);
	}
}
