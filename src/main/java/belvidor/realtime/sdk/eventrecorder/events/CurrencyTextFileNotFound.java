/*
 * Builds one fixed event record. Each overload delegates to the three-argument constructor, which
 * passes the constants, a category list and the caller's contexts, values and copy bytes to
 * AEventRecord. The categories are Error, LegacyEventLogEvent and OperationalIssue. Per the
 * SUPPORT_ID comment, EVENT_ID -1073736549 is 0xC000149B, so dropping the top 16 bits leaves
 * SUPPORT_ID 5275.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/**
 * Event Identifier -1073736549.
 */
public class CurrencyTextFileNotFound extends  AEventRecord
{
	/**
	 * Left null, so this event passes no parameter-source entries to the superclass.
	 */
	private static final Object []PARAM_SOURCES     = null;
	
	/**
	 * The unique identifier for the event.
	 */
	public static final int EVENT_ID                = -1073736549;
	/**
	 * The Support identifier for this event. This is the same as the Event Identifier without the first 16 bits.
	 */
	public static final int SUPPORT_ID              = AEventRecord.getLowWord(EVENT_ID);
	private static final String SUPPORT_INTERFACE   = "RealtimeSDK";
	private static final int []CLOSES               = null;
	private static final int []CLOSES_SUPPORT_IDS   = null;
		
	
	/**
	 * A bare null cannot be passed to a one-argument constructor. The byte[] and AContext[]
	 * overloads are equally specific, so the compiler rejects the call, and callers must cast the
	 * null.
	 */
	public CurrencyTextFileNotFound()
	{
		this((AContext[])null,(Object[])null,(byte[])null);
	}
	
	public CurrencyTextFileNotFound(final byte []copyData)
	{
		this((AContext[])null,(Object[])null,copyData);
	}

	public CurrencyTextFileNotFound(final Object []values)
	{
		this((AContext[])null,values,null);
	}
	
	public CurrencyTextFileNotFound(final Object []values, final byte []copyData)
	{
		this((AContext[])null,values,copyData);
	}
	
	public CurrencyTextFileNotFound(final AContext []contexts)
	{
		this(contexts,(Object[])null,(byte[])null);
	}

	public CurrencyTextFileNotFound(final AContext []contexts, final byte []copyData)
	{
		this(contexts,(Object[])null,copyData);
	}	
	
	/**
	 * Two bare nulls are ambiguous between this overload and the (AContext[], byte[]) one, so
	 * callers must cast at least one argument.
	 */
	public CurrencyTextFileNotFound(final AContext []contexts, final Object []values)
	{
		this(contexts,values,(byte[])null);
	}
	
	/**
	 * This is the only constructor that reaches super. Arguments left out by the overloads above
	 * arrive here as null, always in the order contexts, values, copyData.
	 */
	public CurrencyTextFileNotFound(final AContext []contexts,final Object []values, final byte []copyData)
	{
		// Error is written fully qualified because the simple name would resolve to
		// java.lang.Error. A new category array is built on every construction.
		super(
			EVENT_ID,
			SUPPORT_INTERFACE,
			SUPPORT_ID,

			new ACategory[]
			{
		          belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
		          LegacyEventLogEvent.getInstance(),
		          OperationalIssue.getInstance()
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
