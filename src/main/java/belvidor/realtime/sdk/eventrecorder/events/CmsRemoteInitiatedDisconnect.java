package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.RemoteDisconnected;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;

/** 
 * This class represents a Certificate Manager event.
 */
public class CmsRemoteInitiatedDisconnect extends AEventRecord
{
	/**
	 * The sources of the detail parameters, in order.  Each object is either an
	 * {@link java.lang.Integer} or a {@link java.lang.Class} descending from {@link AContext}.
	 */
	private static final Object[] PARAM_SOURCES = { EndpointContext.class };

	/**
	 * This event's unique identifier.
	 */
	public static final int EVENT_ID = 1073743156;

	/**
	 * The low word of the event's ID, used as its support ID.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord( 1073743156 );

	/**
	 * The events closed by this event, and their support IDs.
	 */
	private static final int CLOSES[]               = null;
	/**
	 * Both are null because no earlier event is closed here. Keep the two arrays index-aligned if
	 * they are set.
	 */
	private static final int CLOSES_SUPPORT_IDS[]   = null;
	
	/**
	 * This event's support interface.
	 */
	private static final String SUPPORT_INTERFACE = "Certificate Manager";

	/**
	 * Instantiates an event record that contains no context, detail or data.
	 */
	public CmsRemoteInitiatedDisconnect()
	{
		// The casted nulls select the three-argument constructor and avoid an ambiguous overload.
		this( ( AContext[] ) null, ( Object[] ) null, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with its context, detail and data set.
	 */
	public CmsRemoteInitiatedDisconnect( AContext[] contexts, Object[] detail, byte[] data )
	{
		// The literal must equal EVENT_ID. The only parameter comes from the EndpointContext, so
		// contexts should include one and detail can be null.
		super(  
			1073743156 ,
			SUPPORT_INTERFACE,
			SUPPORT_ID,
			new ACategory[] { Informational.getInstance(), RemoteDisconnected.getInstance() }, 
			contexts, 
			detail, 
			PARAM_SOURCES, 
			CLOSES, 
			CLOSES_SUPPORT_IDS, 
			data 
		);
	}

	/**
	 * Instantiates an event with contexts and detail set and without data, equivalent to 
	 * <pre>   this( <i>contexts</i>, <i>detail</i>, ( byte[] ) null )  </pre>.
	 */
	public CmsRemoteInitiatedDisconnect( AContext[] contexts, Object[] detail )
	{
		// Null data means no raw bytes are attached.
		this( contexts, detail, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with detail set and without contexts and data, equivalent to 
	 * <pre>   this( ( AContext[] ) null, <i>detail</i>, ( byte[] ) null )  </pre>.
	 */
	public CmsRemoteInitiatedDisconnect( Object[] detail )
	{
		// The cast stops null from matching the other array overloads.
		this( ( AContext[]) null, detail, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with detail and data set and without contexts, equivalent to 
	 * <pre>   this( ( AContext[] ) null, <i>detail</i>, <i>data</i> )  </pre>.
	 */
	public CmsRemoteInitiatedDisconnect( Object[] detail, byte[] data )
	{
		this( ( AContext[] ) null, detail, data ); 
	}

	/**
	 * Instantiates an event with contexts set and without detail and data, equivalent to 
	 * <pre>   this( <i>contexts</i>, ( Object[] ) null, ( byte[] ) null )  </pre>.
	 */
	public CmsRemoteInitiatedDisconnect( AContext[] contexts )
	{
		this( contexts, ( Object[] ) null, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with contexts and data set and without detail, equivalent to 
	 * <pre>   this( <i>contexts</i>, ( Object[] ) null, <i>data</i> )  </pre>.
	 */
	public CmsRemoteInitiatedDisconnect( AContext[] contexts, byte[] data )
	{
		this( contexts, ( Object[] ) null, data ); 
	}

	/**
	 * Instantiates an event with data set and without contexts and detail, equivalent to 
	 * <pre>   this( ( AContext[] ) null, <i>data</i> )  </pre>.
	 */
	public CmsRemoteInitiatedDisconnect( byte[] data )
	{
		// This routes through (AContext[], byte[]) before reaching the main constructor.
		this( ( AContext[] ) null, data ); 
	}

}
