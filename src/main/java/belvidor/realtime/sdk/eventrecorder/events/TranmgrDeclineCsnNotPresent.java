/*
 * Defines a fixed event record for a decline raised when a request carries no CSN, tied to the
 * "Transaction Manager" interface. Seven of the eight public constructors forward to the
 * three-argument one, and any input they do not take goes on as null. The three-argument
 * constructor hands the constant identifiers, the category list and the shared parameter-source
 * table, together with the caller's contexts, parameters and user data, to the AEventRecord
 * constructor.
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
 *  Declined because the CSN is not present in the request
 */
public class TranmgrDeclineCsnNotPresent extends AEventRecord
{
	/**
	 * Holds only context classes, five of them, with no Integer entries. The one array is shared
	 * by every instance and passed to the base constructor as it stands, so the order written here
	 * is the order the base class receives.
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
	public static final int EVENT_ID = 0x800013DA;
	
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
	public TranmgrDeclineCsnNotPresent ()
	{
		this ((AContext[])null, (Object[])null, (byte[])null);
	}
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineCsnNotPresent (final Object [] oParameters)
	{
		// AContext[] is a subtype of Object[], so a call with an AContext[] argument binds to the
		// AContext[] overload, not this one; a caller who wants contexts treated as parameters
		// must cast to Object[]. A bare null argument is ambiguous between the byte[] and
		// AContext[] overloads and does not compile.
		this ((AContext[])null, oParameters, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineCsnNotPresent (final AContext [] oContexts)
	{
		this (oContexts, (Object[])null, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineCsnNotPresent (final AContext [] oContexts, final Object [] oParameters)
	{
		this (oContexts, oParameters, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineCsnNotPresent (final Object [] oParameters, final byte [] oUserData)
	{
		this ((AContext[])null, oParameters, oUserData);
	}
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineCsnNotPresent (final AContext [] oContexts, final byte [] oUserData)
	{
		this (oContexts, (Object[])null, oUserData);
	}		

	/**
	 * Constructor
	 */
	public TranmgrDeclineCsnNotPresent (final byte [] oUserData)
	{
		// Only the user data is kept; contexts and parameters are forwarded as null.
		this ((AContext[])null, (Object[])null, oUserData);
	}		
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineCsnNotPresent (final AContext [] oContexts, final Object [] oParameters, final byte [] oUserData)
	{
		// Builds a new category array for each instance, in the order Warning, ConfigurationError,
		// Declined, LegacyEventLogEvent. CLOSES and CLOSES_SUPPORT_IDS are both null, so no other
		// event is listed as closed.
		super (	EVENT_ID, 
				SUPPORT_INTERFACE,
				SUPPORT_ID, 
				new ACategory [] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, 
				oContexts, 
				oParameters,
				PARAM_SOURCES,
				CLOSES,
				CLOSES_SUPPORT_IDS,
				oUserData);
	}
}
