package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;

/** 
 * This class represents a Certificate Manager event.
 */
public class CmsProtocolResponseSent extends AEventRecord
{
	/**
	 * The sources of the detail parameters, in order.  Each object is either an
	 * {@link java.lang.Integer} or a {@link java.lang.Class} descending from {@link AContext}.
	 */
	private static final Object[] PARAM_SOURCES = { 0, EndpointContext.class };

	/**
	 * This event's unique identifier.
	 */
	public static final int EVENT_ID = 1073743155;

	/**
	 * The low word of the event's ID, used as its support ID.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord( 1073743155 );

	/**
	 * The events closed by this event, and their support IDs.
	 */
	private static final int CLOSES[]               = null;
	/**
	 * Both are null because this event closes no other events. Any entries added later must pair
	 * with CLOSES by index.
	 */
	private static final int CLOSES_SUPPORT_IDS[]   = null;
	
	/**
	 * This event's support interface.
	 */
	private static final String SUPPORT_INTERFACE = "Certificate Manager";

	/**
	 * Instantiates an event record that contains no context, detail or data.
	 */
	public CmsProtocolResponseSent()
	{
		// The casted nulls select the three-argument constructor. A bare null would match several
		// overloads and fail to compile.
		this( ( AContext[] ) null, ( Object[] ) null, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with its context, detail and data set.
	 */
	public CmsProtocolResponseSent( AContext[] contexts, Object[] detail, byte[] data )
	{
		// Keep the literal ID equal to EVENT_ID. PARAM_SOURCES takes detail entry 0 before the
		// EndpointContext, so this order differs from the request event.
		super(  
			1073743155 ,
			SUPPORT_INTERFACE,
			SUPPORT_ID,
			new ACategory[] { Informational.getInstance(), MessageProcessing.getInstance() }, 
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
	public CmsProtocolResponseSent( AContext[] contexts, Object[] detail )
	{
		// Passing null data leaves the record without raw data.
		this( contexts, detail, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with detail set and without contexts and data, equivalent to 
	 * <pre>   this( ( AContext[] ) null, <i>detail</i>, ( byte[] ) null )  </pre>.
	 */
	public CmsProtocolResponseSent( Object[] detail )
	{
		// Without the cast, null would be ambiguous between the array overloads.
		this( ( AContext[]) null, detail, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with detail and data set and without contexts, equivalent to 
	 * <pre>   this( ( AContext[] ) null, <i>detail</i>, <i>data</i> )  </pre>.
	 */
	public CmsProtocolResponseSent( Object[] detail, byte[] data )
	{
		this( ( AContext[] ) null, detail, data ); 
	}

	/**
	 * Instantiates an event with contexts set and without detail and data, equivalent to 
	 * <pre>   this( <i>contexts</i>, ( Object[] ) null, ( byte[] ) null )  </pre>.
	 */
	public CmsProtocolResponseSent( AContext[] contexts )
	{
		this( contexts, ( Object[] ) null, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with contexts and data set and without detail, equivalent to 
	 * <pre>   this( <i>contexts</i>, ( Object[] ) null, <i>data</i> )  </pre>.
	 */
	public CmsProtocolResponseSent( AContext[] contexts, byte[] data )
	{
		this( contexts, ( Object[] ) null, data ); 
	}

	/**
	 * Instantiates an event with data set and without contexts and detail, equivalent to 
	 * <pre>   this( ( AContext[] ) null, <i>data</i> )  </pre>.
	 */
	public CmsProtocolResponseSent( byte[] data )
	{
		// This delegates through the (AContext[], byte[]) overload, which then passes a null
		// detail.
		this( ( AContext[] ) null, data ); 
	}

}
