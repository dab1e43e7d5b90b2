package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Connected;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PosEntityIdContext;

/**
 * Description: An entity has connected to a PosEntity/interchange. 
 * Recovery: N/A
 */

public class NodePosEntityConnected extends AEventRecord
{
    /**
     * Compile-time constants
     */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	/**
	 * The two context classes come first, then params indices 0 and 1. The order fixes which value
	 * lands in which placeholder.
	 */
	private static final Object[] PARAM_SOURCES = { PosEntityIdContext.class, EndpointContext.class, Integer.valueOf(0), Integer.valueOf(1) };

    /**
     * Parallel to CLOSES: entry 0 here is the support ID of the event that entry 0 of CLOSES
     * identifies. Both arrays must keep the same length and order.
     */
    private static final int[] CLOSES_SUPPORT_IDS = { NodeFailedToCreateNodeSap.SUPPORT_ID };
    /**
     * This is a full event ID, kept as a literal and not referenced through a constant. If the
     * event it names is renumbered, this value must be changed by hand.
     */
    private static final int[] CLOSES             = { 0xc000022e }; 

    /**
     * The event identifier (including class code and severity code)
     */
    public static final int EVENT_ID = 0x40000222;

    /**
     * The support identifier is a bitfield ID that tells technical support
     * exactly what the problem is. (low word only)
     */
    public static final int SUPPORT_ID = getLowWord (EVENT_ID);

    /**
     * Constructor.
     */
    public NodePosEntityConnected ()
    {
    	// The casts resolve the overload among array-typed constructors.
    	this ((AContext[]) null, (Object[]) null);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     */
    public NodePosEntityConnected (Object[] params)
    {
    	// Forwards with a null bucket to the one super call.
    	this ((AContext[]) null, params, (byte[]) null);
    }

    /**
     * Constructor.
     * @param params required parameters
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodePosEntityConnected (Object[] params, byte[] bucket)
    {
    	this ((AContext[]) null, params, bucket);
    }
    
    /**
     * Constructor.
     * @param contexts optional event chain path
     */
    public NodePosEntityConnected (AContext[] contexts)
    {
    	this (contexts, (Object[]) null);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     * @param contexts optional event chain path
     */
    public NodePosEntityConnected (AContext[] contexts, Object[] params)
    {
    	this (contexts, params, (byte[]) null);
    }

    /**
     * Constructor.
     * @param contexts optional event chain path
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodePosEntityConnected (AContext[] contexts, byte[] bucket)
    {
        // The Object[] cast keeps null params from matching the (Object[], byte[]) overload.
        this (contexts, (Object[]) null, bucket);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     * @param contexts optional event chain path
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodePosEntityConnected (AContext[] contexts, Object[] params, byte[] bucket)
    {
        // Informational is first as the EventLog category, and Connected marks the connection.
        super (EVENT_ID, 
        	   SUPPORT_INTERFACE,
        	   SUPPORT_ID, 
        	   new ACategory[]
        	   {
				   Informational.getInstance(),
				   Connected.getInstance()
        	   },
        	   contexts, 
        	   params,
        	   PARAM_SOURCES,
        	   CLOSES, 
        	   CLOSES_SUPPORT_IDS, 
        	   bucket);
    }
    
    
}
