package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.RemoteDisconnected;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;

/** 
 * This class represents a Certificate Manager event.
 */
public class CmsSecureConnectionToClientAttemptFailed extends AEventRecord
{
	/**
	 * The sources of the detail parameters, in order.  Each object is either an
	 * {@link java.lang.Integer} or a {@link java.lang.Class} descending from {@link AContext}.
	 */
	private static final Object[] PARAM_SOURCES = { EndpointContext.class, 0, 1, 2 };

	/**
	 * This event's unique identifier.
	 */
	public static final int EVENT_ID = -2147482305;

	/**
	 * The low word of the event's ID, used as its support ID.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord( -2147482305 );

	/**
	 * The events closed by this event, and their support IDs.
	 */
	private static final int CLOSES[]               = null;
	/**
	 * Both are null because this event closes nothing. The two arrays must stay the same length,
	 * matched by index.
	 */
	private static final int CLOSES_SUPPORT_IDS[]   = null;
	
	/**
	 * This event's support interface.
	 */
	private static final String SUPPORT_INTERFACE = "Certificate Manager";

	/**
	 * Instantiates an event record that contains no context, detail or data.
	 */
	public CmsSecureConnectionToClientAttemptFailed()
	{
		// The casted nulls pick the three-argument constructor. Several one-argument overloads
		// would otherwise accept null.
		this( ( AContext[] ) null, ( Object[] ) null, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with its context, detail and data set.
	 */
	public CmsSecureConnectionToClientAttemptFailed( AContext[] contexts, Object[] detail, byte[] data )
	{
		// The literal is negative and must match EVENT_ID exactly, because SUPPORT_ID is derived
		// from it. The parameters are the EndpointContext followed by detail entries 0, 1 and 2,
		// so detail needs three entries.
		super(  
			-2147482305 ,
			SUPPORT_INTERFACE,
			SUPPORT_ID,
			new ACategory[] { Warning.getInstance(), RemoteDisconnected.getInstance() }, 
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
	public CmsSecureConnectionToClientAttemptFailed( AContext[] contexts, Object[] detail )
	{
		// A null data array means the record carries no raw bytes.
		this( contexts, detail, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with detail set and without contexts and data, equivalent to 
	 * <pre>   this( ( AContext[] ) null, <i>detail</i>, ( byte[] ) null )  </pre>.
	 */
	public CmsSecureConnectionToClientAttemptFailed( Object[] detail )
	{
		// The cast keeps null from matching the Object[] or byte[] overloads.
		this( ( AContext[]) null, detail, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with detail and data set and without contexts, equivalent to 
	 * <pre>   this( ( AContext[] ) null, <i>detail</i>, <i>data</i> )  </pre>.
	 */
	public CmsSecureConnectionToClientAttemptFailed( Object[] detail, byte[] data )
	{
		this( ( AContext[] ) null, detail, data ); 
	}

	/**
	 * Instantiates an event with contexts set and without detail and data, equivalent to 
	 * <pre>   this( <i>contexts</i>, ( Object[] ) null, ( byte[] ) null )  </pre>.
	 */
	public CmsSecureConnectionToClientAttemptFailed( AContext[] contexts )
	{
		this( contexts, ( Object[] ) null, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with contexts and data set and without detail, equivalent to 
	 * <pre>   this( <i>contexts</i>, ( Object[] ) null, <i>data</i> )  </pre>.
	 */
	public CmsSecureConnectionToClientAttemptFailed( AContext[] contexts, byte[] data )
	{
		this( contexts, ( Object[] ) null, data ); 
	}

	/**
	 * Instantiates an event with data set and without contexts and detail, equivalent to 
	 * <pre>   this( ( AContext[] ) null, <i>data</i> )  </pre>.
	 */
	public CmsSecureConnectionToClientAttemptFailed( byte[] data )
	{
		// This delegates through (AContext[], byte[]), which passes a null detail.
		this( ( AContext[] ) null, data ); 
	}

}
