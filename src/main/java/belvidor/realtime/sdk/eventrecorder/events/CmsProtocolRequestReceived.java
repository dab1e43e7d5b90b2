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
public class CmsProtocolRequestReceived extends AEventRecord
{
	/**
	 * The sources of the detail parameters, in order.  Each object is either an
	 * {@link java.lang.Integer} or a {@link java.lang.Class} descending from {@link AContext}.
	 */
	private static final Object[] PARAM_SOURCES = { EndpointContext.class, 0, 1 };

	/**
	 * This event's unique identifier.
	 */
	public static final int EVENT_ID = 1073743154;

	/**
	 * The low word of the event's ID, used as its support ID.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord( 1073743154 );

	/**
	 * The events closed by this event, and their support IDs.
	 */
	private static final int CLOSES[]               = null;
	/**
	 * Both arrays are null because this event closes no other events. If one is set, keep the two
	 * arrays the same length, paired by index.
	 */
	private static final int CLOSES_SUPPORT_IDS[]   = null;
	
	/**
	 * This event's support interface.
	 */
	private static final String SUPPORT_INTERFACE = "Certificate Manager";

	/**
	 * Instantiates an event record that contains no context, detail or data.
	 */
	public CmsProtocolRequestReceived()
	{
		// The casts are needed because several one-argument overloads accept null. Without them
		// the call would not compile. This form picks the three-argument constructor.
		this( ( AContext[] ) null, ( Object[] ) null, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with its context, detail and data set.
	 */
	public CmsProtocolRequestReceived( AContext[] contexts, Object[] detail, byte[] data )
	{
		// The literal ID passed here must equal EVENT_ID, since SUPPORT_ID is derived from that
		// same value. PARAM_SOURCES expects the EndpointContext first, then detail entries 0 and
		// 1, so detail should hold at least two entries.
		super(  
			1073743154 ,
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
	public CmsProtocolRequestReceived( AContext[] contexts, Object[] detail )
	{
		// A null data array means the record carries no raw data.
		this( contexts, detail, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with detail set and without contexts and data, equivalent to 
	 * <pre>   this( ( AContext[] ) null, <i>detail</i>, ( byte[] ) null )  </pre>.
	 */
	public CmsProtocolRequestReceived( Object[] detail )
	{
		// The AContext[] cast keeps null from matching the Object[] or byte[] parameter.
		this( ( AContext[]) null, detail, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with detail and data set and without contexts, equivalent to 
	 * <pre>   this( ( AContext[] ) null, <i>detail</i>, <i>data</i> )  </pre>.
	 */
	public CmsProtocolRequestReceived( Object[] detail, byte[] data )
	{
		this( ( AContext[] ) null, detail, data ); 
	}

	/**
	 * Instantiates an event with contexts set and without detail and data, equivalent to 
	 * <pre>   this( <i>contexts</i>, ( Object[] ) null, ( byte[] ) null )  </pre>.
	 */
	public CmsProtocolRequestReceived( AContext[] contexts )
	{
		this( contexts, ( Object[] ) null, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with contexts and data set and without detail, equivalent to 
	 * <pre>   this( <i>contexts</i>, ( Object[] ) null, <i>data</i> )  </pre>.
	 */
	public CmsProtocolRequestReceived( AContext[] contexts, byte[] data )
	{
		this( contexts, ( Object[] ) null, data ); 
	}

	/**
	 * Instantiates an event with data set and without contexts and detail, equivalent to 
	 * <pre>   this( ( AContext[] ) null, <i>data</i> )  </pre>.
	 */
	public CmsProtocolRequestReceived( byte[] data )
	{
		// This goes through the (AContext[], byte[]) constructor rather than straight to the main
		// one, so it takes two hops.
		this( ( AContext[] ) null, data ); 
	}

}
