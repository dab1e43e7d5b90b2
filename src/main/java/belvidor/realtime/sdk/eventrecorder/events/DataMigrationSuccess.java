/*
 * Builds one fixed event record, the success counterpart of DataMigrationError. It shares that
 * class's four context-class parameter sources but uses the Informational and BatchProcess
 * categories instead of Error. Each overload fills its missing arguments with null and calls the
 * three-argument constructor, the only one that reaches AEventRecord. EVENT_ID 1073741875 is
 * 0x40000033, so removing the top 16 bits gives SUPPORT_ID 51. The top bits differ from the error
 * event's 0xC000.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.BatchProcess;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessEntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseDetailContext;

/**
 * Event Identifier 1073741875.
 */
public class DataMigrationSuccess extends  AEventRecord
{
	/**
	 * Holds the Class objects for the four process context types, in the same order
	 * DataMigrationError uses.
	 */
	private static final Object []PARAM_SOURCES     = new Object[]{ProcessContext.class, ProcessEntityContext.class, ProcessPhaseContext.class, ProcessPhaseDetailContext.class};
	
	/**
	 * The unique identifier for the event.
	 */
	public static final int EVENT_ID                = 1073741875;
	/**
	 * The Support identifier for this event. This is the same as the Event Identifier without the first 16 bits.
	 */
	public static final int SUPPORT_ID              = AEventRecord.getLowWord(EVENT_ID);
	private static final String SUPPORT_INTERFACE   = "RealtimeSDK";
	/**
	 * CLOSES and its companion CLOSES_SUPPORT_IDS are both null and are passed to the superclass
	 * together.
	 */
	private static final int []CLOSES               = null;
	private static final int []CLOSES_SUPPORT_IDS   = null;
		
	
	/**
	 * All three forwarded arguments are null in this form.
	 */
	public DataMigrationSuccess()
	{
		this((AContext[])null,(Object[])null,(byte[])null);
	}
	
	public DataMigrationSuccess(final byte []copyData)
	{
		this((AContext[])null,(Object[])null,copyData);
	}

	/**
	 * A single bare null is ambiguous with the byte[] and AContext[] overloads, so it must be
	 * cast.
	 */
	public DataMigrationSuccess(final Object []values)
	{
		this((AContext[])null,values,null);
	}
	
	public DataMigrationSuccess(final Object []values, final byte []copyData)
	{
		this((AContext[])null,values,copyData);
	}
	
	public DataMigrationSuccess(final AContext []contexts)
	{
		this(contexts,(Object[])null,(byte[])null);
	}

	public DataMigrationSuccess(final AContext []contexts, final byte []copyData)
	{
		this(contexts,(Object[])null,copyData);
	}	
	
	/**
	 * Two bare nulls clash with the (AContext[], byte[]) overload, so callers must cast one of
	 * them.
	 */
	public DataMigrationSuccess(final AContext []contexts, final Object []values)
	{
		this(contexts,values,(byte[])null);
	}
	
	/**
	 * This is the sole caller of the superclass constructor, and the overloads rely on its
	 * contexts, values, copyData order.
	 */
	public DataMigrationSuccess(final AContext []contexts,final Object []values, final byte []copyData)
	{
		// Informational replaces the Error category used by DataMigrationError, and BatchProcess
		// stays second.
		super(
			EVENT_ID,
			SUPPORT_INTERFACE,
			SUPPORT_ID,

			new ACategory[]
			{
		          Informational.getInstance(),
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
