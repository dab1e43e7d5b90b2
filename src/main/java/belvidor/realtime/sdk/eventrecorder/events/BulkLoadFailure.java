/*
 * Defines an event record type marked Error, OperationalIssue and LegacyEventLogEvent. Its
 * PARAM_SOURCES mixes an Integer position with the ExceptionContext class object. Every
 * constructor reaches the three-argument form, the only one that calls super, with null for
 * whatever the caller left out.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class BulkLoadFailure extends AEventRecord
{
	/**
	 * Order matters here: Integer 0 comes first and ExceptionContext.class second, the reverse of
	 * CardsBinNotFound's pairing with PanContext.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { Integer.valueOf( 0 ), ExceptionContext.class };
	
	/** Type ID of this event. */
	public static final int EVENT_ID = -1073736544;
	
	/** SupportID of this event. */
	public static final int SUPPORT_ID = AEventRecord.getLowWord( EVENT_ID );
	
	private static final int[] CLOSES = null;
	
	private static final int[] CLOSES_SUPPORT_IDS = null;
	
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	
	public BulkLoadFailure()
	{
		this( null, null, null );
	}
	
	/**
	 * Context, detail and data are handed through unchanged; nothing here checks them for null or
	 * length.
	 */
	public BulkLoadFailure( AContext[] context, Object[] detail, byte[] data )
	{
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Error.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data );
	}
	
	public BulkLoadFailure( AContext[] context, Object[] detail )
	{
		this( context, detail, null );
	}
	
	public BulkLoadFailure( Object[] detail )
	{
		this( null, detail, null );
	}
	
	public BulkLoadFailure( Object[] detail, byte[] data )
	{
		this( null, detail, data );
	}
	
	public BulkLoadFailure( AContext[] context )
	{
		this( context, null, null );
	}
	
	public BulkLoadFailure( AContext[] context, byte[] data )
	{
		this( context, null, data );
	}
	
	public BulkLoadFailure( byte[] data )
	{
		this( null, null, data );
	}
}
