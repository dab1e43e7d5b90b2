/*
 * Defines a fixed event record for a transaction declined after a currency conversion failed, tied
 * to the "Transaction Manager" interface. The overloads differ only in which of contexts,
 * parameters and user data they accept. Each one forwards to the three-argument constructor with
 * null for the rest, and that constructor supplies the fixed ids, categories and parameter-source
 * table to AEventRecord.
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
 *  Declining transaction due to failure performing a currency conversion
 */
public class TranmgrDeclineCurrencyConversionFailed extends AEventRecord
{
	/**
	 * Ends with three autoboxed Integer entries, 0, 1 and 2, after the four context classes,
	 * giving seven entries. It is one more integer than the related currency-code record has, so
	 * the two tables are not interchangeable.
	 */
	private static final Object[] PARAM_SOURCES =
	{
		NodeContext.class
		, AcquirerContext.class         
		, CardAcceptorContext.class     
		, TerminalContext.class         
		, 0
		, 1
		, 2    
	};
	
    /**
     * Unique identifier of this event record
     */
	public static final int EVENT_ID = 0x800013A7;
	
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
	public TranmgrDeclineCurrencyConversionFailed ()
	{
		// All three inputs are null. The record is still built with its fixed ids, categories and
		// source table.
		this ((AContext[])null, (Object[])null, (byte[])null);
	}
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineCurrencyConversionFailed (final Object [] oParameters)
	{
		this ((AContext[])null, oParameters, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineCurrencyConversionFailed (final AContext [] oContexts)
	{
		this (oContexts, (Object[])null, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineCurrencyConversionFailed (final AContext [] oContexts, final Object [] oParameters)
	{
		this (oContexts, oParameters, (byte[])null);
	}

	/**
	 * Constructor
	 */
	public TranmgrDeclineCurrencyConversionFailed (final Object [] oParameters, final byte [] oUserData)
	{
		// Parameters and user data are supplied without contexts. A bare null in the first
		// position is ambiguous with the two-argument AContext[] overloads, so callers must cast
		// it.
		this ((AContext[])null, oParameters, oUserData);
	}
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineCurrencyConversionFailed (final AContext [] oContexts, final byte [] oUserData)
	{
		this (oContexts, (Object[])null, oUserData);
	}		

	/**
	 * Constructor
	 */
	public TranmgrDeclineCurrencyConversionFailed (final byte [] oUserData)
	{
		this ((AContext[])null, (Object[])null, oUserData);
	}		
	
	/**
	 * Constructor
	 */
	public TranmgrDeclineCurrencyConversionFailed (final AContext [] oContexts, final Object [] oParameters, final byte [] oUserData)
	{
		// The category array is rebuilt for each instance in the listed order, Warning,
		// ConfigurationError, Declined, LegacyEventLogEvent. Both closes arrays are null, so this
		// record names no event that it supersedes.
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
