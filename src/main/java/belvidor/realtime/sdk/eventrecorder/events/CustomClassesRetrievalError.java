/*
 * Builds one fixed event record that takes two parameter sources, 0 and 1, instead of the single 0
 * of its CustomClasses siblings. Its categories are Warning, ConfigurationError and
 * LegacyEventLogEvent. The overloads substitute null for missing contexts, values or copy bytes
 * and chain to the three-argument constructor, which alone calls AEventRecord. EVENT_ID
 * -2147478298 is 0x800014E6, so dropping the top 16 bits gives SUPPORT_ID 5350.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * Event Identifier -2147478298.
 */
public class CustomClassesRetrievalError extends  AEventRecord
{
	/**
	 * Two autoboxed Integers, 0 and 1, held in an Object[] that is passed to the superclass next
	 * to values.
	 */
	private static final Object []PARAM_SOURCES     = new Object[]{0, 1};
	
	/**
	 * The unique identifier for the event.
	 */
	public static final int EVENT_ID                = -2147478298;
	/**
	 * The Support identifier for this event. This is the same as the Event Identifier without the first 16 bits.
	 */
	public static final int SUPPORT_ID              = AEventRecord.getLowWord(EVENT_ID);
	private static final String SUPPORT_INTERFACE   = "RealtimeSDK";
	private static final int []CLOSES               = null;
	private static final int []CLOSES_SUPPORT_IDS   = null;
		
	
	/**
	 * Every argument forwarded from here is null.
	 */
	public CustomClassesRetrievalError()
	{
		this((AContext[])null,(Object[])null,(byte[])null);
	}
	
	public CustomClassesRetrievalError(final byte []copyData)
	{
		this((AContext[])null,(Object[])null,copyData);
	}

	public CustomClassesRetrievalError(final Object []values)
	{
		this((AContext[])null,values,null);
	}
	
	/**
	 * This passes values and copy bytes while leaving contexts null.
	 */
	public CustomClassesRetrievalError(final Object []values, final byte []copyData)
	{
		this((AContext[])null,values,copyData);
	}
	
	public CustomClassesRetrievalError(final AContext []contexts)
	{
		this(contexts,(Object[])null,(byte[])null);
	}

	public CustomClassesRetrievalError(final AContext []contexts, final byte []copyData)
	{
		this(contexts,(Object[])null,copyData);
	}	
	
	/**
	 * Two bare nulls are ambiguous with the (AContext[], byte[]) overload, so at least one must be
	 * cast.
	 */
	public CustomClassesRetrievalError(final AContext []contexts, final Object []values)
	{
		this(contexts,values,(byte[])null);
	}
	
	/**
	 * This is the single route into the superclass. The forwarding order must stay contexts,
	 * values, copyData.
	 */
	public CustomClassesRetrievalError(final AContext []contexts,final Object []values, final byte []copyData)
	{
		super(
			EVENT_ID,
			SUPPORT_INTERFACE,
			SUPPORT_ID,

			new ACategory[]
			{
		          Warning.getInstance(),
		          ConfigurationError.getInstance(),
		          LegacyEventLogEvent.getInstance()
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
