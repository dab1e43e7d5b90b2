/*
 * Defines an event record type categorized Error, ConfigurationError and LegacyEventLogEvent, with
 * a single positional parameter source. Overloads let callers give context, detail and binary data
 * in any combination. Each one forwards to the three-argument constructor with null filling the
 * gaps, and that constructor supplies the fixed identifiers to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class CardsAccountProfileNotFound extends AEventRecord
{
	/**
	 * A single Integer 0 entry, shared by every instance because the array is static; only the
	 * reference is final, not the contents.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { Integer.valueOf( 0 ) };
	
	/** Type ID of this event. */
	public static final int EVENT_ID = -1073741021;
	
	/** SupportID of this event. */
	public static final int SUPPORT_ID = AEventRecord.getLowWord( EVENT_ID );
	
	private static final int[] CLOSES = null;
	
	private static final int[] CLOSES_SUPPORT_IDS = null;
	
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	
	public CardsAccountProfileNotFound()
	{
		this( null, null, null );
	}
	
	public CardsAccountProfileNotFound( AContext[] context, Object[] detail, byte[] data )
	{
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data );
	}
	
	public CardsAccountProfileNotFound( AContext[] context, Object[] detail )
	{
		this( context, detail, null );
	}
	
	/**
	 * An AContext[] argument would select the context overload instead; cast it to Object[] to
	 * reach this one.
	 */
	public CardsAccountProfileNotFound( Object[] detail )
	{
		this( null, detail, null );
	}
	
	public CardsAccountProfileNotFound( Object[] detail, byte[] data )
	{
		this( null, detail, data );
	}
	
	public CardsAccountProfileNotFound( AContext[] context )
	{
		this( context, null, null );
	}
	
	public CardsAccountProfileNotFound( AContext[] context, byte[] data )
	{
		this( context, null, data );
	}
	
	public CardsAccountProfileNotFound( byte[] data )
	{
		this( null, null, data );
	}
}
