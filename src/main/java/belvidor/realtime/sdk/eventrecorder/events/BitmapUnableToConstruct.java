/*
 * Describes an event record type that shares BitmapFieldUpdateFailure's categories and four-entry
 * PARAM_SOURCES but carries its own EVENT_ID. Every constructor ends in the three-argument form;
 * the others pass null for any absent context, detail or data. EVENT_ID is a compile-time
 * constant, so code compiled against it keeps the old value until it is recompiled. SUPPORT_ID
 * comes from a method call at class initialization, so it is read at run time.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;

public class BitmapUnableToConstruct extends AEventRecord
{
	private static final Object[] PARAM_SOURCES = new Object[] { Integer.valueOf( 0 ), Integer.valueOf( 1 ), Integer.valueOf( 2 ), Integer.valueOf( 3 ) };
	
	/** Type ID of this event. */
	public static final int EVENT_ID = -1073741524;
	
	/** SupportID of this event. */
	public static final int SUPPORT_ID = AEventRecord.getLowWord( EVENT_ID );
	
	private static final int[] CLOSES = null;
	
	private static final int[] CLOSES_SUPPORT_IDS = null;
	
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	
	public BitmapUnableToConstruct()
	{
		this( null, null, null );
	}
	
	public BitmapUnableToConstruct( AContext[] context, Object[] detail, byte[] data )
	{
		// Error, SoftwareError and LegacyEventLogEvent, in that order, go into a fresh array for
		// each record.
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Error.getInstance(), SoftwareError.getInstance(), LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data );
	}
	
	public BitmapUnableToConstruct( AContext[] context, Object[] detail )
	{
		this( context, detail, null );
	}
	
	public BitmapUnableToConstruct( Object[] detail )
	{
		this( null, detail, null );
	}
	
	public BitmapUnableToConstruct( Object[] detail, byte[] data )
	{
		this( null, detail, data );
	}
	
	public BitmapUnableToConstruct( AContext[] context )
	{
		this( context, null, null );
	}
	
	public BitmapUnableToConstruct( AContext[] context, byte[] data )
	{
		this( context, null, data );
	}
	
	public BitmapUnableToConstruct( byte[] data )
	{
		this( null, null, data );
	}
	
}
