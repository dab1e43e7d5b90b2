package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.RemoteDisconnected;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PosEntityIdContext;

/**
 * Description: An Entity has disconnected from a different IP to a PosEntity (relocated POS). 
 * Recovery: N/A
 */

public class NodePosEntityDisconnectedRelocated extends AEventRecord
{
    /**
     * Compile-time constants
     */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK"; 
	/**
	 * The context classes come first, then params[0] and params[1]. This differs from
	 * NodePosEntityConnectedRelocated, which puts an index between the two contexts, so the
	 * parameter orders of the two relocated events do not match.
	 */
	private static final Object[] PARAM_SOURCES = { PosEntityIdContext.class, EndpointContext.class, Integer.valueOf(0), Integer.valueOf(1) };

    /**
     * Both arrays are null, so no earlier event is closed.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null; //N/A
    private static final int[] CLOSES             = null; //N/A

    /**
     * The event identifier (including class code and severity code)
     */
    public static final int EVENT_ID = 0xc0000225;

    /**
     * The support identifier is a bitfield ID that tells technical support
     * exactly what the problem is. (low word only)
     */
    public static final int SUPPORT_ID = getLowWord (EVENT_ID);

    /**
     * Constructor.
     */
    public NodePosEntityDisconnectedRelocated ()
    {
    	// The casts select the overload; a bare null is ambiguous here.
    	this ((AContext[]) null, (Object[]) null);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     */
    public NodePosEntityDisconnectedRelocated (Object[] params)
    {
    	// Forwards with a null bucket.
    	this ((AContext[]) null, params, (byte[]) null);
    }

    /**
     * Constructor.
     * @param params required parameters
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodePosEntityDisconnectedRelocated (Object[] params, byte[] bucket)
    {
    	this ((AContext[]) null, params, bucket);
    }
    
    /**
     * Constructor.
     * @param contexts optional event chain path
     */
    public NodePosEntityDisconnectedRelocated (AContext[] contexts)
    {
    	this (contexts, (Object[]) null);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     * @param contexts optional event chain path
     */
    public NodePosEntityDisconnectedRelocated (AContext[] contexts, Object[] params)
    {
    	this (contexts, params, (byte[]) null);
    }

    /**
     * Constructor.
     * @param contexts optional event chain path
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodePosEntityDisconnectedRelocated (AContext[] contexts, byte[] bucket)
    {
        // The Object[] cast keeps this call from matching another two-array constructor.
        this (contexts, (Object[]) null, bucket);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     * @param contexts optional event chain path
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodePosEntityDisconnectedRelocated (AContext[] contexts, Object[] params, byte[] bucket)
    {
        // It uses the same categories as NodePosEntityDisconnected, with Error in the EventLog
        // position.
        super (EVENT_ID, 
        	   SUPPORT_INTERFACE,
        	   SUPPORT_ID, 
        	   new ACategory[]
        	   {
				   belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
				   RemoteDisconnected.getInstance()
        	   },
        	   contexts, 
        	   params,
        	   PARAM_SOURCES,
        	   CLOSES, 
        	   CLOSES_SUPPORT_IDS, 
        	   bucket);
    }
    
    
}
