/*
 * Declares an event record type in the Error, ConfigurationError and LegacyEventLogEvent
 * categories whose PARAM_SOURCES starts with the PanContext class. All constructors funnel into
 * the three-argument one, which alone invokes AEventRecord. The other seven only decide which
 * inputs become null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;

public class CardsBinNotFound extends AEventRecord
{
	/**
	 * PanContext.class precedes Integer 0; the same array reference is passed to the superclass
	 * for every record.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { PanContext.class, Integer.valueOf( 0 ) };
	
	/** Type ID of this event. */
	public static final int EVENT_ID = -1073741024;
	
	/** SupportID of this event. */
	public static final int SUPPORT_ID = AEventRecord.getLowWord( EVENT_ID );
	
	private static final int[] CLOSES = null;
	
	private static final int[] CLOSES_SUPPORT_IDS = null;
	
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	
	/**
	 * With no arguments, the record carries only its fixed identity and categories; context,
	 * detail and data are all null.
	 */
	public CardsBinNotFound()
	{
		this( null, null, null );
	}
	
	public CardsBinNotFound( AContext[] context, Object[] detail, byte[] data )
	{
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data );
	}
	
	public CardsBinNotFound( AContext[] context, Object[] detail )
	{
		this( context, detail, null );
	}
	
	public CardsBinNotFound( Object[] detail )
	{
		this( null, detail, null );
	}
	
	public CardsBinNotFound( Object[] detail, byte[] data )
	{
		this( null, detail, data );
	}
	
	public CardsBinNotFound( AContext[] context )
	{
		this( context, null, null );
	}
	
	public CardsBinNotFound( AContext[] context, byte[] data )
	{
		this( context, null, data );
	}
	
	public CardsBinNotFound( byte[] data )
	{
		this( null, null, data );
	}
	
}
