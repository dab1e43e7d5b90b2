/*
 * Records an error about a transaction that could not be updated, tagged with the error and
 * operational-issue categories. All overloads converge on the three-argument constructor, which
 * adds this class's static identity and tables before calling the superclass. Omitted arguments
 * arrive as null. The parameter source table here has three entries, the last of them an exception
 * context class.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class TranCannotBeUpdated extends AEventRecord
{
	private final static int[]	 CLOSES						= null;
	/**
	 * Two integers followed by an exception context class, in the order the superclass receives
	 * them.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {
	                                                   0, 1, ExceptionContext.class };
	private final static int[]	 CLOSES_SUPPORT_IDS			= null;
	public static final int	   EVENT_ID					= 0xC000003B;
	/**
	 * Follows EVENT_ID because it is computed from it during class initialisation.
	 */
	public final static int	   SUPPORT_ID					= AEventRecord.getLowWord(EVENT_ID);
	private static final String	SUPPORT_INTERFACE			= "RealtimeSDK";

	public TranCannotBeUpdated()
	{
		this(null, null, null);
	}

	public TranCannotBeUpdated(AContext[] context, Object[] detail, byte[] customData)
	{
		// Only two categories are attached here, error then operational issue, in a new array per
		// instance.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Error.getInstance(),
		      OperationalIssue.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, customData);
	}

	public TranCannotBeUpdated(AContext[] context, Object[] detail)
	{
		this(context, detail, null);
	}

	public TranCannotBeUpdated(Object[] detail)
	{
		this(null, detail, null);
	}

	public TranCannotBeUpdated(Object[] detail, byte[] customData)
	{
		this(null, detail, customData);
	}

	public TranCannotBeUpdated(AContext[] context)
	{
		this(context, null, null);
	}

	public TranCannotBeUpdated(AContext[] context, byte[] customData)
	{
		this(context, null, customData);
	}

	public TranCannotBeUpdated(byte[] customData)
	{
		this(null, null, customData);
	}
}
