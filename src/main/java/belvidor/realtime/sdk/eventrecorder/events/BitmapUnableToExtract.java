/*
 * Represents an event record type categorized Warning, OperationalIssue and LegacyEventLogEvent,
 * with the same four positional PARAM_SOURCES as the other bitmap events. The constructors form a
 * single chain into the three-argument form, so any change to what reaches AEventRecord belongs
 * there alone.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class BitmapUnableToExtract extends AEventRecord
{
	private static final Object[] PARAM_SOURCES = new Object[] { Integer.valueOf( 0 ), Integer.valueOf( 1 ), Integer.valueOf( 2 ), Integer.valueOf( 3 ) };
	
	/** Type ID of this event. */
	public static final int EVENT_ID = -2147483347;
	
	/** SupportID of this event. */
	public static final int SUPPORT_ID = AEventRecord.getLowWord( EVENT_ID );
	
	/**
	 * CLOSES and the support-id array below stay null, so the superclass receives null for both in
	 * every instance.
	 */
	private static final int[] CLOSES = null;
	
	private static final int[] CLOSES_SUPPORT_IDS = null;
	
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	
	public BitmapUnableToExtract()
	{
		this( null, null, null );
	}
	
	public BitmapUnableToExtract( AContext[] context, Object[] detail, byte[] data )
	{
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data );
	}
	
	public BitmapUnableToExtract( AContext[] context, Object[] detail )
	{
		this( context, detail, null );
	}
	
	public BitmapUnableToExtract( Object[] detail )
	{
		this( null, detail, null );
	}
	
	public BitmapUnableToExtract( Object[] detail, byte[] data )
	{
		this( null, detail, data );
	}
	
	public BitmapUnableToExtract( AContext[] context )
	{
		this( context, null, null );
	}
	
	/**
	 * Passing null for context together with a byte array selects this overload over the Object[]
	 * one and yields the same record as the byte[]-only constructor.
	 */
	public BitmapUnableToExtract( AContext[] context, byte[] data )
	{
		this( context, null, data );
	}
	
	public BitmapUnableToExtract( byte[] data )
	{
		this( null, null, data );
	}
	
}
