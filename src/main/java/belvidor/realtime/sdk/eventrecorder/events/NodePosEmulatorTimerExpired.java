package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.TimerExpired;

/**
 * Description: Timer expired on client %1 %2
 * Recovery: N/A
 */

public class NodePosEmulatorTimerExpired extends AEventRecord
{
    /**
     * Compile-time constants
     */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	/**
	 * The indices 0 and 1 point into params for %1 and %2 of the message. Callers should pass two
	 * elements in that order.
	 */
	private static final Object[] PARAM_SOURCES = { Integer.valueOf(0), Integer.valueOf(1) };

    /**
     * Null means nothing is closed. This informational event stands alone.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null; //N/A
    private static final int[] CLOSES             = null; //N/A

    /**
     * The event identifier (including class code and severity code)
     */
    public static final int EVENT_ID = 0x40000217;

    /**
     * The support identifier is a bitfield ID that tells technical support
     * exactly what the problem is. (low word only)
     */
    public static final int SUPPORT_ID = getLowWord (EVENT_ID);

    /**
     * Constructor.
     */
    public NodePosEmulatorTimerExpired ()
    {
    	// The casts are required for overload resolution with null arguments.
    	this ((AContext[]) null, (Object[]) null);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     */
    public NodePosEmulatorTimerExpired (Object[] params)
    {
    	// Forwards with no bucket.
    	this ((AContext[]) null, params, (byte[]) null);
    }

    /**
     * Constructor.
     * @param params required parameters
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodePosEmulatorTimerExpired (Object[] params, byte[] bucket)
    {
    	this ((AContext[]) null, params, bucket);
    }
    
    /**
     * Constructor.
     * @param contexts optional event chain path
     */
    public NodePosEmulatorTimerExpired (AContext[] contexts)
    {
    	this (contexts, (Object[]) null);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     * @param contexts optional event chain path
     */
    public NodePosEmulatorTimerExpired (AContext[] contexts, Object[] params)
    {
    	this (contexts, params, (byte[]) null);
    }

    /**
     * Constructor.
     * @param contexts optional event chain path
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodePosEmulatorTimerExpired (AContext[] contexts, byte[] bucket)
    {
        // The Object[] cast separates this call from the bucket-only overloads.
        this (contexts, (Object[]) null, bucket);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     * @param contexts optional event chain path
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodePosEmulatorTimerExpired (AContext[] contexts, Object[] params, byte[] bucket)
    {
        // Informational comes first here, in the EventLog position, instead of Error.
        super (EVENT_ID, 
        	   SUPPORT_INTERFACE,
        	   SUPPORT_ID, 
        	   new ACategory[]
        	   {
				   Informational.getInstance(),
				   TimerExpired.getInstance()
        	   },
        	   contexts, 
        	   params,
        	   PARAM_SOURCES,
        	   CLOSES, 
        	   CLOSES_SUPPORT_IDS, 
        	   bucket);
    }
}
