/*
 * Defines an event record type tagged Error, SoftwareError and LegacyEventLogEvent. All seven
 * convenience constructors substitute null for the arguments they omit and chain to the
 * three-argument constructor. That constructor passes AEventRecord the fixed id, support
 * interface, support id and categories, plus the static PARAM_SOURCES, CLOSES and
 * CLOSES_SUPPORT_IDS.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;

public class BitmapFieldUpdateFailure extends AEventRecord
{
	/**
	 * Four Integer entries, 0 through 3, in ascending order; the superclass receives this array as
	 * is, so reordering changes what it gets in each position.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { Integer.valueOf( 0 ), Integer.valueOf( 1 ), Integer.valueOf( 2 ), Integer.valueOf( 3 ) };
	
	/** Type ID of this event. */
	public static final int EVENT_ID = -1073741522;
	
	/** SupportID of this event. */
	public static final int SUPPORT_ID = AEventRecord.getLowWord( EVENT_ID );
	
	private static final int[] CLOSES = null;
	
	private static final int[] CLOSES_SUPPORT_IDS = null;
	
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	
	public BitmapFieldUpdateFailure()
	{
		this( null, null, null );
	}
	
	public BitmapFieldUpdateFailure( AContext[] context, Object[] detail, byte[] data )
	{
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Error.getInstance(), SoftwareError.getInstance(), LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data );
	}
	
	public BitmapFieldUpdateFailure( AContext[] context, Object[] detail )
	{
		this( context, detail, null );
	}
	
	public BitmapFieldUpdateFailure( Object[] detail )
	{
		this( null, detail, null );
	}
	
	public BitmapFieldUpdateFailure( Object[] detail, byte[] data )
	{
		this( null, detail, data );
	}
	
	public BitmapFieldUpdateFailure( AContext[] context )
	{
		this( context, null, null );
	}
	
	public BitmapFieldUpdateFailure( AContext[] context, byte[] data )
	{
		this( context, null, data );
	}
	
	/**
	 * Writing new BitmapFieldUpdateFailure(null) does not compile, because a bare null fits both
	 * this constructor and the AContext[] one and neither type is more specific.
	 */
	public BitmapFieldUpdateFailure( byte[] data )
	{
		this( null, null, data );
	}
}
