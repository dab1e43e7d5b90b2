/*
 * Builds one fixed event record tagged with the Warning, LegacyEventLogEvent and OperationalIssue
 * categories. All overloads funnel into the three-argument constructor, which alone calls
 * AEventRecord with the constants plus the caller's contexts, values and copy bytes. EVENT_ID
 * -2147478370 is 0x8000149E. Dropping its top 16 bits, as the SUPPORT_ID comment describes, gives
 * 5278.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * Event Identifier -2147478370.
 */
public class CurrencyUndefinedCodes extends  AEventRecord
{
	/**
	 * Typed as Object[] so the slot can hold autoboxed Integers, as here, or Class objects, as
	 * other events in this package use. This event lists the single entry 0.
	 */
	private static final Object []PARAM_SOURCES     = new Object[]{0};
	
	/**
	 * The unique identifier for the event.
	 */
	public static final int EVENT_ID                = -2147478370;
	/**
	 * The Support identifier for this event. This is the same as the Event Identifier without the first 16 bits.
	 */
	public static final int SUPPORT_ID              = AEventRecord.getLowWord(EVENT_ID);
	private static final String SUPPORT_INTERFACE   = "RealtimeSDK";
	private static final int []CLOSES               = null;
	private static final int []CLOSES_SUPPORT_IDS   = null;
		
	
	public CurrencyUndefinedCodes()
	{
		this((AContext[])null,(Object[])null,(byte[])null);
	}
	
	/**
	 * This is the copyData-only form. Contexts and values both reach the superclass as null.
	 */
	public CurrencyUndefinedCodes(final byte []copyData)
	{
		this((AContext[])null,(Object[])null,copyData);
	}

	public CurrencyUndefinedCodes(final Object []values)
	{
		this((AContext[])null,values,null);
	}
	
	public CurrencyUndefinedCodes(final Object []values, final byte []copyData)
	{
		this((AContext[])null,values,copyData);
	}
	
	public CurrencyUndefinedCodes(final AContext []contexts)
	{
		this(contexts,(Object[])null,(byte[])null);
	}

	public CurrencyUndefinedCodes(final AContext []contexts, final byte []copyData)
	{
		this(contexts,(Object[])null,copyData);
	}	
	
	/**
	 * Calling this with two bare nulls does not compile, because it clashes with the (AContext[],
	 * byte[]) overload.
	 */
	public CurrencyUndefinedCodes(final AContext []contexts, final Object []values)
	{
		this(contexts,values,(byte[])null);
	}
	
	/**
	 * This is the single path into AEventRecord. The argument order must stay contexts, values,
	 * copyData, which is how every overload above forwards.
	 */
	public CurrencyUndefinedCodes(final AContext []contexts,final Object []values, final byte []copyData)
	{
		// Error is not in the category list here. Warning leads instead, followed by
		// LegacyEventLogEvent and OperationalIssue, each fetched through getInstance.
		super(
			EVENT_ID,
			SUPPORT_INTERFACE,
			SUPPORT_ID,

			new ACategory[]
			{
		          Warning.getInstance(),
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
