package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;

/** Fired when a class unsuccessfully attempts to initialize a db interface driver which is not a subclass of AIntegrationDriver.
  *  This driver will not be used by the realtime node and therefore any action using this driver will fail.
  */
public class NotSubclassOfAIntegrationDriver extends AEventRecord
{
	/**
	 * The single entry 0 appears to refer to the first detail parameter rather than a context
	 * class; the event therefore expects at least one detail parameter.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] 
	{
		0
	};

	/** The event ID for NotSubclassOfAIntegrationDriver */
	public  static final int EVENT_ID = -1073741252; // <=> 0xC000023C;
	
	/** The support ID for NotSubclassOfAIntegrationDriver */
	public  static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/**
	 * This event never closes earlier events.
	 */
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;  
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";	  
	
	/** Default constructor */
	public NotSubclassOfAIntegrationDriver()
	{
		// The casts select the three-argument constructor.
		this ( (AContext[])null, (Object[])null, (byte[])null );
	} // end constructor	
	
	/** Constructs a complete NotSubclassOfAIntegrationDriver with event detail parameters and attachment byte data. */
	public NotSubclassOfAIntegrationDriver ( AContext[] context, Object[] eventDetailParams, byte[] attachmentData )
	{
		// Two categories only, Error and SystemicAlert, with no OperationalIssue or legacy log
		// category.
		super 
		( 
			EVENT_ID ,
			SUPPORT_INTERFACE ,
			SUPPORT_ID ,
			new ACategory[] 
			{ 
				belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
				SystemicAlert.getInstance()
			} ,
			context ,
			eventDetailParams ,
			PARAM_SOURCES ,
			CLOSES,
			CLOSES_SUPPORT_IDS,
			attachmentData
		);
	} // end constructor


	/** Constructs a NotSubclassOfAIntegrationDriver with context parameters. */
	public NotSubclassOfAIntegrationDriver ( AContext[] context )
	{
		// The cast avoids ambiguity with the (AContext[], byte[]) overload; the detail parameters
		// stay null even though a source is declared for index 0.
		this ( context, (Object[]) null, null );
	}

	/** Constructs a NotSubclassOfAIntegrationDriver attachment byte data. */
	public NotSubclassOfAIntegrationDriver ( byte[] attachmentData )
	{
		this ( (AContext[])null, (Object[]) null, attachmentData );
	}

	/** Constructs a NotSubclassOfAIntegrationDriver with context parameters and attachment byte data. */
	public NotSubclassOfAIntegrationDriver ( AContext[] context, byte[] attachmentData )
	{
		this ( context, (Object[]) null, attachmentData );
	}

	/** Constructs a NotSubclassOfAIntegrationDriver event detail parameters. */
	public NotSubclassOfAIntegrationDriver ( Object[] eventDetailParams )
	{
		this ( (AContext[])null, eventDetailParams, null );
	}

	/** Constructs a NotSubclassOfAIntegrationDriver with event detail parameters and attachment byte data. */
	public NotSubclassOfAIntegrationDriver ( Object[] eventDetailParams, byte[] attachmentData )
	{
		this ( (AContext[])null, eventDetailParams, attachmentData );
	}

	/** Constructs a NotSubclassOfAIntegrationDriver with context parameters and event detail parameters. */
	public NotSubclassOfAIntegrationDriver ( AContext[] context, Object[] eventDetailParams )
	{
		this ( context, eventDetailParams, (byte[])null );
	}
} // end class
