/*
 * Declares an event record type that differs from BinaryEventDataInTheClearPropertyDisabled in its
 * id, its Warning category and a one-entry PARAM_SOURCES. Callers supply any mix of context array,
 * detail array and byte data. Each shorter constructor turns missing pieces into null and forwards
 * to the three-argument one, which alone hands everything to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class BinaryEventDataInTheClearPropertyEnabled extends AEventRecord
{
	/**
	 * A single Integer 0 entry, passed unchanged to the superclass alongside the caller's detail
	 * array.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] { Integer.valueOf( 0 ) };
	
	/** Type ID of this event. */
	public static final int EVENT_ID = -2147483603;
	
	/** SupportID of this event. */
	public static final int SUPPORT_ID = AEventRecord.getLowWord( EVENT_ID );
	
	private static final int[] CLOSES = null;
	
	private static final int[] CLOSES_SUPPORT_IDS = null;
	
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	
	public BinaryEventDataInTheClearPropertyEnabled()
	{
		this( null, null, null );
	}
	
	public BinaryEventDataInTheClearPropertyEnabled( AContext[] context, Object[] detail, byte[] data )
	{
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), OperationalIssue.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data );
	}
	
	public BinaryEventDataInTheClearPropertyEnabled( AContext[] context, Object[] detail )
	{
		this( context, detail, null );
	}
	
	public BinaryEventDataInTheClearPropertyEnabled( Object[] detail )
	{
		this( null, detail, null );
	}
	
	public BinaryEventDataInTheClearPropertyEnabled( Object[] detail, byte[] data )
	{
		this( null, detail, data );
	}
	
	/**
	 * An AContext[] argument binds here rather than to the Object[] constructor because it is the
	 * more specific type; cast it to Object[] to pass contexts as detail.
	 */
	public BinaryEventDataInTheClearPropertyEnabled( AContext[] context )
	{
		this( context, null, null );
	}
	
	public BinaryEventDataInTheClearPropertyEnabled( AContext[] context, byte[] data )
	{
		this( context, null, data );
	}
	
	public BinaryEventDataInTheClearPropertyEnabled( byte[] data )
	{
		this( null, null, data );
	}
	
}
