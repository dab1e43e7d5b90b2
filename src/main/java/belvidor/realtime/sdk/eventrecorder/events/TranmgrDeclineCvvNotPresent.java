/*
 * Defines a fixed event record for a decline where the request carries no CVV value, tied to the
 * "Transaction Manager" interface. The seven convenience constructors forward to the
 * three-argument one and put null in place of any input they omit. That constructor delivers the
 * constant ids, the category set, the parameter-source table and the caller's contexts, parameters
 * and user data to AEventRecord.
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
 *  Declined because the CVV value is not present in the request
 */
public class TranmgrDeclineCvvNotPresent extends AEventRecord
{
	/**
	 * The Integer entry 0 sits between TerminalContext and CardContext, so numbered slots and
	 * context classes are interleaved rather than grouped at the end. Moving an entry changes the
	 * sequence that the base class receives.
	 */
	private static final Object[] PARAM_SOURCES =
	{
		NodeContext.class
		, AcquirerContext.class         
		, CardAcceptorContext.class     
		, TerminalContext.class         
		, 0
		, CardContext.class    
	};
	
    /**
     * Unique identifier of this event record
     */
	public static final int EVENT_ID = 0x800013AC;
	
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
	public TranmgrDeclineCvvNotPresent ()
	{
		this ((AContext[])null, (Object[])null, (byte[])null);
	}
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineCvvNotPresent (final Object [] oParameters)
	{
		// When an AContext[] value is passed it binds to the AContext[] overload instead; to send
		// it as parameters, cast it to Object[].
		this ((AContext[])null, oParameters, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineCvvNotPresent (final AContext [] oContexts)
	{
		this (oContexts, (Object[])null, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineCvvNotPresent (final AContext [] oContexts, final Object [] oParameters)
	{
		this (oContexts, oParameters, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineCvvNotPresent (final Object [] oParameters, final byte [] oUserData)
	{
		this ((AContext[])null, oParameters, oUserData);
	}
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineCvvNotPresent (final AContext [] oContexts, final byte [] oUserData)
	{
		// Contexts and user data are passed on, and parameters are null. A call of the form (null,
		// null) does not compile without casts, because three two-argument overloads compete.
		this (oContexts, (Object[])null, oUserData);
	}		

	/**
	 * Constructor
	 */
	public TranmgrDeclineCvvNotPresent (final byte [] oUserData)
	{
		this ((AContext[])null, (Object[])null, oUserData);
	}		
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineCvvNotPresent (final AContext [] oContexts, final Object [] oParameters, final byte [] oUserData)
	{
		// The categories are the same four as for the CSN-not-present record, but
		// ConfigurationError comes after Declined here. A fresh array is built for each instance,
		// and both closes arrays are null.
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
