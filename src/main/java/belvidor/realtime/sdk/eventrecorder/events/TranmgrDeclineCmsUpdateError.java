package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

/**
 *  Card was declined due to an error in updating CMS
 */
public class TranmgrDeclineCmsUpdateError extends AEventRecord
{
	/**
	 * Parameter sources are listed in order. Class entries name a context the value is drawn from,
	 * and integer entries index into oParameters, so 0 and 1 here expect at least two
	 * caller-supplied parameters after the four contexts.
	 */
	private static final Object[] PARAM_SOURCES =
	{
		NodeContext.class
		, AcquirerContext.class         
		, CardAcceptorContext.class     
		, TerminalContext.class         
		, 0
		, 1    
	};
	
    /**
     * Unique identifier of this event record
     */
	public static final int EVENT_ID = 0x800013D5;
	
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
	public TranmgrDeclineCmsUpdateError ()
	{
		// Every shorter constructor forwards to the three-argument one with null for each omitted
		// piece, so one call to super builds the record.
		this ((AContext[])null, (Object[])null, (byte[])null);
	}
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineCmsUpdateError (final Object [] oParameters)
	{
		// The cast on each null picks the full constructor without ambiguity, because several
		// overloads take one array argument.
		this ((AContext[])null, oParameters, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineCmsUpdateError (final AContext [] oContexts)
	{
		this (oContexts, (Object[])null, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineCmsUpdateError (final AContext [] oContexts, final Object [] oParameters)
	{
		this (oContexts, oParameters, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineCmsUpdateError (final Object [] oParameters, final byte [] oUserData)
	{
		this ((AContext[])null, oParameters, oUserData);
	}
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineCmsUpdateError (final AContext [] oContexts, final byte [] oUserData)
	{
		this (oContexts, (Object[])null, oUserData);
	}		

	/**
	 * Constructor
	 */
	public TranmgrDeclineCmsUpdateError (final byte [] oUserData)
	{
		this ((AContext[])null, (Object[])null, oUserData);
	}		
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineCmsUpdateError (final AContext [] oContexts, final Object [] oParameters, final byte [] oUserData)
	{
		// The categories mark this event as a warning and a decline, and keep it visible as a
		// legacy event log entry. Reordering or dropping an entry changes how the event is
		// classified.
		super (	EVENT_ID, 
				SUPPORT_INTERFACE,
				SUPPORT_ID, 
				new ACategory [] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, 
				oContexts, 
				oParameters,
				PARAM_SOURCES,
				CLOSES,
				CLOSES_SUPPORT_IDS,
				oUserData);
	}
}
