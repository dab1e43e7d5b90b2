/*
 * Defines a fixed event record for a decline caused by an invalid currency code, raised under the
 * "Transaction Manager" interface. Every shorter constructor fills its missing inputs with null
 * and forwards to the three-argument constructor. That constructor passes the event's constant
 * ids, five categories and the static parameter-source table, along with whatever contexts,
 * parameters and user data the caller gave, to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

/**
 *  Invalid currency code
 */
public class TranmgrDeclineCurrencyCodeInvalid extends AEventRecord
{
	/**
	 * The table mixes two kinds of entry: four context classes, then the int literals 0 and 1.
	 * Because the array type is Object[], the literals are autoboxed to Integer, so code that
	 * reads the table has to handle both Class and Integer elements.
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
	public static final int EVENT_ID = 0x800013AE;
	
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
	public TranmgrDeclineCurrencyCodeInvalid ()
	{
		this ((AContext[])null, (Object[])null, (byte[])null);
	}
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineCurrencyCodeInvalid (final Object [] oParameters)
	{
		this ((AContext[])null, oParameters, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineCurrencyCodeInvalid (final AContext [] oContexts)
	{
		// An AContext[] argument lands here rather than in the Object[] overload, because Java
		// picks the most specific applicable array type.
		this (oContexts, (Object[])null, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineCurrencyCodeInvalid (final AContext [] oContexts, final Object [] oParameters)
	{
		this (oContexts, oParameters, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineCurrencyCodeInvalid (final Object [] oParameters, final byte [] oUserData)
	{
		this ((AContext[])null, oParameters, oUserData);
	}
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineCurrencyCodeInvalid (final AContext [] oContexts, final byte [] oUserData)
	{
		// A call such as new TranmgrDeclineCurrencyCodeInvalid(null, null) is ambiguous, since the
		// second null fits both Object[] and byte[], which are unrelated; callers must cast.
		this (oContexts, (Object[])null, oUserData);
	}		

	/**
	 * Constructor
	 */
	public TranmgrDeclineCurrencyCodeInvalid (final byte [] oUserData)
	{
		this ((AContext[])null, (Object[])null, oUserData);
	}		
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineCurrencyCodeInvalid (final AContext [] oContexts, final Object [] oParameters, final byte [] oUserData)
	{
		// Five categories are attached here, and this is the only record in this group that
		// includes SoftwareError. The closes arrays are null.
		super (	EVENT_ID, 
				SUPPORT_INTERFACE,
				SUPPORT_ID, 
				new ACategory [] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.SoftwareError.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, 
				oContexts, 
				oParameters,
				PARAM_SOURCES,
				CLOSES,
				CLOSES_SUPPORT_IDS,
				oUserData);
	}
}
