package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/** Fired whenever an operation is attempted and post PCI-DSS alters the semantics of that operation.
  */
public class PCIDSSComplianceEnforced extends AEventRecord
{
	/**
	 * Null source list; no detail parameters are expected.
	 */
	private static final Object[] PARAM_SOURCES = null;

	/** The event ID for PCIDSSComplianceEnforced */
	public  static final int EVENT_ID = 1073741864; // <=> 0x40000028;
	
	/** The support ID for PCIDSSComplianceEnforced */
	public  static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
	/**
	 * This event closes no earlier events.
	 */
	private static final int[] CLOSES = null; 
	private static final int[] CLOSES_SUPPORT_IDS = null;  
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";	  
	
	/** Default constructor */
	public PCIDSSComplianceEnforced()
	{
		// The casts pick the full constructor; all parts are null.
		this ( (AContext[])null, (Object[])null, (byte[])null );
	} // end constructor	
	
	/** Constructs a complete PCIDSSComplianceEnforced with event detail parameters and attachment byte data. */
	public PCIDSSComplianceEnforced ( AContext[] context, Object[] eventDetailParams, byte[] attachmentData )
	{
		// The categories are Informational and then OperationalIssue; this is not an Error event.
		super 
		( 
			EVENT_ID ,
			SUPPORT_INTERFACE ,
			SUPPORT_ID ,
			new ACategory[] 
			{ 
				Informational.getInstance(), 
				OperationalIssue.getInstance()
			} ,
			context ,
			eventDetailParams ,
			PARAM_SOURCES ,
			CLOSES,
			CLOSES_SUPPORT_IDS,
			attachmentData
		);
	} // end constructor


	/** Constructs a PCIDSSComplianceEnforced with context parameters. */
	public PCIDSSComplianceEnforced ( AContext[] context )
	{
		// The cast is needed to separate this call from the (AContext[], byte[]) overload.
		this ( context, (Object[]) null, null );
	}

	/** Constructs a PCIDSSComplianceEnforced attachment byte data. */
	public PCIDSSComplianceEnforced ( byte[] attachmentData )
	{
		this ( (AContext[])null, (Object[]) null, attachmentData );
	}

	/** Constructs a PCIDSSComplianceEnforced with context parameters and attachment byte data. */
	public PCIDSSComplianceEnforced ( AContext[] context, byte[] attachmentData )
	{
		this ( context, (Object[]) null, attachmentData );
	}

	/** Constructs a PCIDSSComplianceEnforced event detail parameters. */
	public PCIDSSComplianceEnforced ( Object[] eventDetailParams )
	{
		this ( (AContext[])null, eventDetailParams, null );
	}

	/** Constructs a PCIDSSComplianceEnforced with event detail parameters and attachment byte data. */
	public PCIDSSComplianceEnforced ( Object[] eventDetailParams, byte[] attachmentData )
	{
		this ( (AContext[])null, eventDetailParams, attachmentData );
	}

	/** Constructs a PCIDSSComplianceEnforced with context parameters and event detail parameters. */
	public PCIDSSComplianceEnforced ( AContext[] context, Object[] eventDetailParams )
	{
		this ( context, eventDetailParams, (byte[])null );
	}
} // end class
