/*
 * Defines an event record type for the recorder, tagged Error, ConfigurationError and
 * LegacyEventLogEvent and carrying one Integer parameter source. The seven shorter constructors
 * substitute null for any omitted context, detail or data and chain to the three-argument one.
 * That constructor alone calls AEventRecord, adding the fixed event id, support interface, derived
 * support id and the null CLOSES arrays.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class CardsCardRecordNotFound extends AEventRecord
{
	private static final Object[] PARAM_SOURCES = new Object[] { Integer.valueOf( 0 ) };
	
	/** Type ID of this event. */
	public static final int EVENT_ID = -1073741023;
	
	/** SupportID of this event. */
	public static final int SUPPORT_ID=AEventRecord.getLowWord( EVENT_ID );
	
	private static final int[] CLOSES = null;
	
	private static final int[] CLOSES_SUPPORT_IDS = null;
	
	/**
	 * This is the same interface name used by every other event class alongside it; the superclass
	 * receives it as its second constructor argument.
	 */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	
	public CardsCardRecordNotFound()
	{
		this( null, null, null );
	}
	
	public CardsCardRecordNotFound( AContext[] context, Object[] detail, byte[] data )
	{
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data );
	}
	
	public CardsCardRecordNotFound( AContext[] context, Object[] detail )
	{
		this( context, detail, null );
	}
	
	public CardsCardRecordNotFound( Object[] detail )
	{
		this( null, detail,null );
	}
	
	public CardsCardRecordNotFound( Object[] detail, byte[] data )
	{
		this( null, detail, data );
	}
	
	public CardsCardRecordNotFound( AContext[] context )
	{
		this( context, null, null );
	}
	
	public CardsCardRecordNotFound( AContext[] context, byte[] data )
	{
		this( context, null,data );
	}
	
	/**
	 * A bare null argument is ambiguous between this constructor and the AContext[] one, so the
	 * call fails to compile.
	 */
	public CardsCardRecordNotFound( byte[] data )
	{
		this( null, null,data );
	}
	
	
}
