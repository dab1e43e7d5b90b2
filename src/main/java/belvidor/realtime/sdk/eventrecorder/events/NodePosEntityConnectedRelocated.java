package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Connected;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PosEntityIdContext;

/**
 * Description: An Entity has connected with a different IP to a PosEntity/interchange (relocated POS). 
 * Recovery: N/A
 */

public class NodePosEntityConnectedRelocated extends AEventRecord
{
    /**
     * Compile-time constants
     */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	/**
	 * Context classes and params indices are interleaved. Index 0 sits between the PosEntity ID
	 * and the endpoint, so params[0] is expected in the second slot and params[1] and params[2] in
	 * the last two. Reordering changes the message.
	 */
	private static final Object[] PARAM_SOURCES = 
	{ 
		PosEntityIdContext.class, 
		Integer.valueOf(0), 
		EndpointContext.class, 
		Integer.valueOf(1), 
		Integer.valueOf(2) 
	};

    /**
     * Unlike NodePosEntityConnected, this event closes nothing, so both arrays are null.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null; //N/A
    private static final int[] CLOSES             = null; //N/A

    /**
     * The event identifier (including class code and severity code)
     */
    public static final int EVENT_ID = 0x40000223;

    /**
     * The support identifier is a bitfield ID that tells technical support
     * exactly what the problem is. (low word only)
     */
    public static final int SUPPORT_ID = getLowWord (EVENT_ID);

    /**
     * Constructor.
     */
    public NodePosEntityConnectedRelocated ()
    {
    	// The casts are needed because a bare null matches more than one constructor.
    	this ((AContext[]) null, (Object[]) null);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     */
    public NodePosEntityConnectedRelocated (Object[] params)
    {
    	// Forwards with a null bucket.
    	this ((AContext[]) null, params, (byte[]) null);
    }

    /**
     * Constructor.
     * @param params required parameters
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodePosEntityConnectedRelocated (Object[] params, byte[] bucket)
    {
    	this ((AContext[]) null, params, bucket);
    }
    
    /**
     * Constructor.
     * @param contexts optional event chain path
     */
    public NodePosEntityConnectedRelocated (AContext[] contexts)
    {
    	this (contexts, (Object[]) null);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     * @param contexts optional event chain path
     */
    public NodePosEntityConnectedRelocated (AContext[] contexts, Object[] params)
    {
    	this (contexts, params, (byte[]) null);
    }

    /**
     * Constructor.
     * @param contexts optional event chain path
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodePosEntityConnectedRelocated (AContext[] contexts, byte[] bucket)
    {
        // The cast picks the three-argument constructor unambiguously.
        this (contexts, (Object[]) null, bucket);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     * @param contexts optional event chain path
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodePosEntityConnectedRelocated (AContext[] contexts, Object[] params, byte[] bucket)
    {
        // It uses the same categories as NodePosEntityConnected, so the two differ only in ID and
        // parameter layout.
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
