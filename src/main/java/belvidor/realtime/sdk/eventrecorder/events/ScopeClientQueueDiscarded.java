/*
 * Defines a RealtimeSDK event record tagged Warning and OperationalIssue. Its constructors differ
 * only in which of context, detail and data they accept, and each substitutes null for the rest
 * before the three-argument constructor calls AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class ScopeClientQueueDiscarded extends AEventRecord
{
	/**
	 * One integer entry, 0, passed with detail to the base constructor.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { 0 };
	
			public final static int EVENT_ID = 0x80001775;
			/**
			 * SUPPORT_ID is set from EVENT_ID by getLowWord when the class loads; CLOSES, on this
			 * line, is null.
			 */
			public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);		private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";



	public ScopeClientQueueDiscarded()
	{
		this((AContext[])null, (Object[])null, (byte[])null);
	}


	public ScopeClientQueueDiscarded(AContext[] context, Object[] detail, byte[] data)
	{
		// Warning stands first in the category array, where the error records put Error.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
			new ACategory[] {
				Warning.getInstance(),
				OperationalIssue.getInstance()
			},
				context,
				detail,
				PARAM_SOURCES,
				CLOSES,
				CLOSES_SUPPORT_IDS,
				data

		);
	}


	public ScopeClientQueueDiscarded(AContext[] context, Object[] detail)
	{
		this(context, detail, (byte[])null);
	}


	public ScopeClientQueueDiscarded(Object[] detail)
	{
		this((AContext[])null, detail, (byte[])null);
	}


	public ScopeClientQueueDiscarded(Object[] detail, byte[] data)
	{
		this((AContext[])null, detail, data);
	}


	public ScopeClientQueueDiscarded(AContext[] context)
	{
		this(context, (Object[])null, (byte[])null);
	}


	public ScopeClientQueueDiscarded(AContext[] context, byte[] data)
	{
		this(context, (Object[])null, data);
	}


	/**
	 * Data-only form: context and detail are null.
	 */
	public ScopeClientQueueDiscarded(byte[] data)
	{
		this((AContext[])null, (Object[])null, data);
	}


}
