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
public class CmsReceivedRemoteAddrMessage extends AEventRecord
{
	/**
	 * The sources of the detail parameters, in order.  Each object is either an
	 * {@link java.lang.Integer} or a {@link java.lang.Class} descending from {@link AContext}.
	 */
	private static final Object[] PARAM_SOURCES = { EndpointContext.class, 0 };

	/**
	 * This event's unique identifier.
	 */
	public static final int EVENT_ID = 1073743153;

	/**
	 * The low word of the event's ID, used as its support ID.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord( 1073743153 );

	/**
	 * The events closed by this event, and their support IDs.
	 */
	private static final int CLOSES[]               = null;
	/**
	 * Both are null because this event closes nothing. If CLOSES is ever filled,
	 * CLOSES_SUPPORT_IDS must match it entry for entry.
	 */
	private static final int CLOSES_SUPPORT_IDS[]   = null;
	
	/**
	 * This event's support interface.
	 */
	private static final String SUPPORT_INTERFACE = "Certificate Manager";

	/**
	 * Instantiates an event record that contains no context, detail or data.
	 */
	public CmsReceivedRemoteAddrMessage()
	{
		// Each null is cast so the three-argument constructor is chosen over the one-argument
		// overloads.
		this( ( AContext[] ) null, ( Object[] ) null, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with its context, detail and data set.
	 */
	public CmsReceivedRemoteAddrMessage( AContext[] contexts, Object[] detail, byte[] data )
	{
		// The literal must match EVENT_ID. The parameters come from the EndpointContext and then
		// detail entry 0, so a single detail value is expected.
		super(  
			1073743153 ,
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
	public CmsReceivedRemoteAddrMessage( AContext[] contexts, Object[] detail )
	{
		// A null data array means no raw data is attached.
		this( contexts, detail, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with detail set and without contexts and data, equivalent to 
	 * <pre>   this( ( AContext[] ) null, <i>detail</i>, ( byte[] ) null )  </pre>.
	 */
	public CmsReceivedRemoteAddrMessage( Object[] detail )
	{
		// The cast is needed because an uncast null would be ambiguous.
		this( ( AContext[]) null, detail, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with detail and data set and without contexts, equivalent to 
	 * <pre>   this( ( AContext[] ) null, <i>detail</i>, <i>data</i> )  </pre>.
	 */
	public CmsReceivedRemoteAddrMessage( Object[] detail, byte[] data )
	{
		this( ( AContext[] ) null, detail, data ); 
	}

	/**
	 * Instantiates an event with contexts set and without detail and data, equivalent to 
	 * <pre>   this( <i>contexts</i>, ( Object[] ) null, ( byte[] ) null )  </pre>.
	 */
	public CmsReceivedRemoteAddrMessage( AContext[] contexts )
	{
		this( contexts, ( Object[] ) null, ( byte[] ) null ); 
	}

	/**
	 * Instantiates an event with contexts and data set and without detail, equivalent to 
	 * <pre>   this( <i>contexts</i>, ( Object[] ) null, <i>data</i> )  </pre>.
	 */
	public CmsReceivedRemoteAddrMessage( AContext[] contexts, byte[] data )
	{
		this( contexts, ( Object[] ) null, data ); 
	}

	/**
	 * Instantiates an event with data set and without contexts and detail, equivalent to 
	 * <pre>   this( ( AContext[] ) null, <i>data</i> )  </pre>.
	 */
	public CmsReceivedRemoteAddrMessage( byte[] data )
	{
		// This reaches the main constructor in two steps, by way of (AContext[], byte[]).
		this( ( AContext[] ) null, data ); 
	}

}
