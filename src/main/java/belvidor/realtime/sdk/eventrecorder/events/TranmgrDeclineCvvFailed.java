/*
 * Defines a fixed event record for a card declined after a CVV check failed, raised under the
 * "Transaction Manager" interface. Callers pick whichever overload matches the inputs they have.
 * Every overload ends in the three-argument constructor, which fills in null for anything left out
 * and passes it, with the fixed ids, the categories and the static parameter-source table, to the
 * AEventRecord constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

/**
 *  Card was declined due to a CVV failure
 */
public class TranmgrDeclineCvvFailed extends AEventRecord
{
	/**
	 * Contains the same five context classes, in the same order, as the CSN-not-present record,
	 * and no Integer entries. The array is static, so all instances share it.
	 */
	private static final Object[] PARAM_SOURCES =
	{
		NodeContext.class
		, AcquirerContext.class         
		, CardAcceptorContext.class     
		, TerminalContext.class         
		, CardContext.class    
	};
	
    /**
     * Unique identifier of this event record
     */
	public static final int EVENT_ID = 0x800013AD;
	
	/**
	 * 16-bit identifier taken from the low word of EVENT_ID
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);
		
	/**
	 * EventIDs of other events that this event closes/supersedes
	 */
	private static final int[] CLOSES = null;

	/**
	 * SupportIds of other events that this event closes/supersedes
	 */
	private static final int[] CLOSES_SUPPORT_IDS = null;
    
	/**
	 * Reference to the interface implementing this event record
	 */
	private static final String SUPPORT_INTERFACE = "Transaction Manager";	
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineCvvFailed ()
	{
		this ((AContext[])null, (Object[])null, (byte[])null);
	}
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineCvvFailed (final Object [] oParameters)
	{
		this ((AContext[])null, oParameters, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineCvvFailed (final AContext [] oContexts)
	{
		// An AContext[] is also an Object[], but Java picks this more specific overload, so the
		// array is passed on as contexts and not as parameters.
		this (oContexts, (Object[])null, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineCvvFailed (final AContext [] oContexts, final Object [] oParameters)
	{
		this (oContexts, oParameters, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineCvvFailed (final Object [] oParameters, final byte [] oUserData)
	{
		this ((AContext[])null, oParameters, oUserData);
	}
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineCvvFailed (final AContext [] oContexts, final byte [] oUserData)
	{
		this (oContexts, (Object[])null, oUserData);
	}		

	/**
	 * Constructor
	 */
	public TranmgrDeclineCvvFailed (final byte [] oUserData)
	{
		// Only user data is kept. A bare null argument cannot reach this overload without a cast,
		// because byte[] and AContext[] are both applicable.
		this ((AContext[])null, (Object[])null, oUserData);
	}		
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineCvvFailed (final AContext [] oContexts, final Object [] oParameters, final byte [] oUserData)
	{
		// Attaches Warning, Declined, OperationalIssue and LegacyEventLogEvent, in that order, as
		// a new array for each instance. Because CLOSES and CLOSES_SUPPORT_IDS are null, no
		// superseded events are passed.
		super (	EVENT_ID, 
				SUPPORT_INTERFACE,
				SUPPORT_ID, 
				new ACategory [] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, 
				oContexts, 
				oParameters,
				PARAM_SOURCES,
				CLOSES,
				CLOSES_SUPPORT_IDS,
				oUserData);
	}
}
