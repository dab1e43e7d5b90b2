/*
 * Defines a fixed event record for a decline caused by a DCC provider routing error, raised under
 * the "Transaction Manager" interface. All the overloads funnel into the three-argument
 * constructor and pass null for any omitted input. That constructor hands the constant ids, the
 * categories and the parameter-source table, together with the caller's data, to the AEventRecord
 * constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;

/**
 *  Declined due to a DCC provider routing error
 */
public class TranmgrDeclineDCCProviderRoutingError extends AEventRecord
{
	/**
	 * This is the shortest source table in the group: NodeContext and TranInfoContext, then the
	 * autoboxed Integer values 0 and 1. It names no acquirer, card-acceptor or terminal context.
	 */
	private static final Object[] PARAM_SOURCES =
	{
		NodeContext.class
		, TranInfoContext.class         
		, 0
		, 1    
	};
	
    /**
     * Unique identifier of this event record
     */
	public static final int EVENT_ID = 0x80001397;
	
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
	public TranmgrDeclineDCCProviderRoutingError ()
	{
		// No contexts, parameters or user data are given, so all three go to the base constructor
		// as null.
		this ((AContext[])null, (Object[])null, (byte[])null);
	}
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineDCCProviderRoutingError (final Object [] oParameters)
	{
		this ((AContext[])null, oParameters, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineDCCProviderRoutingError (final AContext [] oContexts)
	{
		this (oContexts, (Object[])null, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineDCCProviderRoutingError (final AContext [] oContexts, final Object [] oParameters)
	{
		this (oContexts, oParameters, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineDCCProviderRoutingError (final Object [] oParameters, final byte [] oUserData)
	{
		this ((AContext[])null, oParameters, oUserData);
	}
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineDCCProviderRoutingError (final AContext [] oContexts, final byte [] oUserData)
	{
		// Contexts and user data are kept, and parameters are null. A null first argument would
		// also fit the Object[] overload, but AContext[] is more specific, so this overload still
		// wins that case.
		this (oContexts, (Object[])null, oUserData);
	}		

	/**
	 * Constructor
	 */
	public TranmgrDeclineDCCProviderRoutingError (final byte [] oUserData)
	{
		this ((AContext[])null, (Object[])null, oUserData);
	}		
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineDCCProviderRoutingError (final AContext [] oContexts, final Object [] oParameters, final byte [] oUserData)
	{
		// Attaches Warning, Declined, ConfigurationError and LegacyEventLogEvent, in that order,
		// as a new array for each instance. CLOSES and CLOSES_SUPPORT_IDS are null.
		super (	EVENT_ID, 
				SUPPORT_INTERFACE,
				SUPPORT_ID, 
				new ACategory [] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, 
				oContexts, 
				oParameters,
				PARAM_SOURCES,
				CLOSES,
				CLOSES_SUPPORT_IDS,
				oUserData);
	}
}
