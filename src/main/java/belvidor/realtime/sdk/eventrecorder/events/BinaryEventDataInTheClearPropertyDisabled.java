/*
 * Defines one event type for the event recorder: every identifying argument AEventRecord's
 * constructor takes is fixed here, and only context, detail and raw data come from the caller. Of
 * the eight constructors, seven fill whatever they lack with null and delegate to the
 * three-argument one, which is the only one that calls super. SUPPORT_ID is derived from EVENT_ID
 * by AEventRecord.getLowWord when the class initializes.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class BinaryEventDataInTheClearPropertyDisabled extends AEventRecord
{
	/**
	 * Null here, unlike the other event classes beside it, which each pass an array in this slot.
	 */
	private static final Object[] PARAM_SOURCES = null;
	
	/** Type ID of this event. */
	public static final int EVENT_ID = 1073741870;
	
	/** SupportID of this event. */
	public static final int SUPPORT_ID = AEventRecord.getLowWord( EVENT_ID );
	
	private static final int[] CLOSES = null;
	
	private static final int[] CLOSES_SUPPORT_IDS = null;
	
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	
	public BinaryEventDataInTheClearPropertyDisabled()
	{
		this( null, null, null );
	}
	
	public BinaryEventDataInTheClearPropertyDisabled( AContext[] context, Object[] detail, byte[] data )
	{
		// The category array is built anew for each record, with Informational placed before
		// OperationalIssue.
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Informational.getInstance(), OperationalIssue.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data );
	}
	
	public BinaryEventDataInTheClearPropertyDisabled( AContext[] context, Object[] detail )
	{
		this( context, detail, null );
	}
	
	public BinaryEventDataInTheClearPropertyDisabled( Object[] detail )
	{
		this( null, detail, null );
	}
	
	public BinaryEventDataInTheClearPropertyDisabled( Object[] detail, byte[] data )
	{
		this( null, detail, data );
	}
	
	public BinaryEventDataInTheClearPropertyDisabled( AContext[] context )
	{
		this( context, null, null );
	}
	
	public BinaryEventDataInTheClearPropertyDisabled( AContext[] context, byte[] data )
	{
		this( context, null, data );
	}
	
	public BinaryEventDataInTheClearPropertyDisabled( byte[] data )
	{
		this( null, null, data );
	}
	
}
