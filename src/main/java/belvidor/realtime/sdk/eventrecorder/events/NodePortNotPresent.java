package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;

/**
 * Description: No port (%1) in Entity or/and Node's PosEntity definitions.
 * Recovery: N/A.
 */

public class NodePortNotPresent extends AEventRecord
{
    /**
     * Compile-time constants
     */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	/**
	 * %1 (the port) comes from an EntityContext and not from params. The caller must pass that
	 * context in contexts for the value to be found.
	 */
	private static final Object[] PARAM_SOURCES = { EntityContext.class };

    /**
     * Null means no earlier event is closed by this one.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null; //N/A
    private static final int[] CLOSES             = null; //N/A

    /**
     * The event identifier (including class code and severity code)
     */
    public static final int EVENT_ID = 0xc000020f;

    /**
     * The support identifier is a bitfield ID that tells technical support
     * exactly what the problem is. (low word only)
     */
    public static final int SUPPORT_ID = getLowWord (EVENT_ID);

    /**
     * Constructor.
     */
    public NodePortNotPresent ()
    {
    	// The casts resolve the overload; a bare null cannot pick among the array-typed
    	// constructors.
    	this ((AContext[]) null, (Object[]) null);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     */
    public NodePortNotPresent (Object[] params)
    {
    	// Forwards with a null bucket to the single super call.
    	this ((AContext[]) null, params, (byte[]) null);
    }

    /**
     * Constructor.
     * @param params required parameters
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodePortNotPresent (Object[] params, byte[] bucket)
    {
    	this ((AContext[]) null, params, bucket);
    }
    
    /**
     * Constructor.
     * @param contexts optional event chain path
     */
    public NodePortNotPresent (AContext[] contexts)
    {
    	this (contexts, (Object[]) null);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     * @param contexts optional event chain path
     */
    public NodePortNotPresent (AContext[] contexts, Object[] params)
    {
    	this (contexts, params, (byte[]) null);
    }

    /**
     * Constructor.
     * @param contexts optional event chain path
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodePortNotPresent (AContext[] contexts, byte[] bucket)
    {
        // The cast prevents a match with the (AContext[], Object[]) overload.
        this (contexts, (Object[]) null, bucket);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     * @param contexts optional event chain path
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodePortNotPresent (AContext[] contexts, Object[] params, byte[] bucket)
    {
        // The first category entry is the EventLog one, Error. ConfigurationError and
        // LegacyEventLogEvent follow, the same set as NodeNoSapsConfigured.
        super (EVENT_ID, 
        	   SUPPORT_INTERFACE,
        	   SUPPORT_ID, 
        	   new ACategory[]
        	   {
				   belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
				   ConfigurationError.getInstance(),
				   LegacyEventLogEvent.getInstance()
        	   },
        	   contexts, 
        	   params,
        	   PARAM_SOURCES,
        	   CLOSES, 
        	   CLOSES_SUPPORT_IDS, 
        	   bucket);
    }    
}
