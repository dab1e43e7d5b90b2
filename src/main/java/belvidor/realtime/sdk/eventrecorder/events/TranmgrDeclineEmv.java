/*
 * Defines a fixed event record for a decline caused by an EMV error, tied to the "Transaction
 * Manager" interface. Every convenience constructor forwards to the three-argument one, putting
 * null in place of what it omits. That constructor supplies the ids, five categories and the
 * nine-entry parameter-source table, with the caller's contexts, parameters and user data, to
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

/**
 *  Declined due to an EMV error
 */
public class TranmgrDeclineEmv extends AEventRecord
{
	/**
	 * Uses SourceNodeContext and SinkNodeContext in place of a single NodeContext, and places the
	 * Integer entries 0, 1 and 2 among the context classes: 0 follows the sink node, and 1 and 2
	 * follow CardContext. The base class receives this exact order.
	 */
	private static final Object[] PARAM_SOURCES =
	{
		SourceNodeContext.class
		, AcquirerContext.class         
		, CardAcceptorContext.class     
		, TerminalContext.class         
		, SinkNodeContext.class         
		, 0
		, CardContext.class
		, 1
		, 2    
	};
	
    /**
     * Unique identifier of this event record
     */
	public static final int EVENT_ID = 0xC00013CA;
	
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
	public TranmgrDeclineEmv ()
	{
		// All inputs are null. The record's ids, categories and source table are still set.
		this ((AContext[])null, (Object[])null, (byte[])null);
	}
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineEmv (final Object [] oParameters)
	{
		this ((AContext[])null, oParameters, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineEmv (final AContext [] oContexts)
	{
		this (oContexts, (Object[])null, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineEmv (final AContext [] oContexts, final Object [] oParameters)
	{
		this (oContexts, oParameters, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineEmv (final Object [] oParameters, final byte [] oUserData)
	{
		this ((AContext[])null, oParameters, oUserData);
	}
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineEmv (final AContext [] oContexts, final byte [] oUserData)
	{
		this (oContexts, (Object[])null, oUserData);
	}		

	/**
	 * Constructor
	 */
	public TranmgrDeclineEmv (final byte [] oUserData)
	{
		// Only user data is forwarded. Callers who pass a bare null have to cast it, because the
		// AContext[] and byte[] overloads both accept null.
		this ((AContext[])null, (Object[])null, oUserData);
	}		
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineEmv (final AContext [] oContexts, final Object [] oParameters, final byte [] oUserData)
	{
		// This is the only record in this group whose first category is Error rather than Warning,
		// and the only one to add SuppressCouldNotProcessMsg. Its EVENT_ID also begins 0xC rather
		// than 0x8 like its siblings. Both closes arrays are null.
		super (	EVENT_ID, 
				SUPPORT_INTERFACE,
				SUPPORT_ID, 
				new ACategory [] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.SuppressCouldNotProcessMsg.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, 
				oContexts, 
				oParameters,
				PARAM_SOURCES,
				CLOSES,
				CLOSES_SUPPORT_IDS,
				oUserData);
	}
}
