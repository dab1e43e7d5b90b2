package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

/**
 * Description: There is not at least one Node Entity SAP configured to the PosEntity
 * Recovery: N/A
 */

public class NodeNoPosEntitySapsConfigured extends AEventRecord
{
    /**
     * Compile-time constants
     */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	/**
	 * The one entry is a context class rather than an index, so this event draws its single value
	 * from an ApplicationContext and not from params. Keep the order in step with the message
	 * placeholders.
	 */
	private static final Object[] PARAM_SOURCES = { ApplicationContext.class }; 

    /**
     * Null means this event closes no earlier event. It is passed as is to the superclass.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null; //n/a
    private static final int[] CLOSES             = null; //n/a

    /**
     * The event identifier (including class code and severity code)
     */
    public static final int EVENT_ID = 0xc000022a;

    /**
     * The support identifier is a bitfield ID that tells technical support
     * exactly what the problem is. (low word only)
     */
    public static final int SUPPORT_ID = getLowWord (EVENT_ID);

    /**
     * Constructor.
     */
    public NodeNoPosEntitySapsConfigured ()
    {
    	// Both casts are needed: a bare null would make the call ambiguous between the
    	// two-argument constructors that take AContext[], Object[] or byte[].
    	this ((AContext[]) null, (Object[]) null);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     */
    public NodeNoPosEntitySapsConfigured (Object[] params)
    {
    	// Routes through the three-argument constructor, so every overload ends in one super call
    	// with the same fixed categories.
    	this ((AContext[]) null, params, (byte[]) null);
    }

    /**
     * Constructor.
     * @param params required parameters
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodeNoPosEntitySapsConfigured (Object[] params, byte[] bucket)
    {
    	// The null contexts array is cast to pick this class's own overload and not the
    	// (AContext[], byte[]) one.
    	this ((AContext[]) null, params, bucket);
    }
    
    /**
     * Constructor.
     * @param contexts optional event chain path
     */
    public NodeNoPosEntitySapsConfigured (AContext[] contexts)
    {
    	// The cast selects the (AContext[], Object[]) overload; without it, null would also match
    	// the byte[] overload.
    	this (contexts, (Object[]) null);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     * @param contexts optional event chain path
     */
    public NodeNoPosEntitySapsConfigured (AContext[] contexts, Object[] params)
    {
    	this (contexts, params, (byte[]) null);
    }

    /**
     * Constructor.
     * @param contexts optional event chain path
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodeNoPosEntitySapsConfigured (AContext[] contexts, byte[] bucket)
    {
        this (contexts, (Object[]) null, bucket);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     * @param contexts optional event chain path
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodeNoPosEntitySapsConfigured (AContext[] contexts, Object[] params, byte[] bucket)
    {
        // EVENT_ID and SUPPORT_ID are passed together, and SUPPORT_ID is derived from EVENT_ID, so
        // change EVENT_ID and both follow. The first category is the EventLog category, so keep
        // Error first when editing the array.
        super (EVENT_ID, 
        	   SUPPORT_INTERFACE,
        	   SUPPORT_ID, 
        	   new ACategory[]
        	   {
				   belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),            // EventLog category        	   
				   ConfigurationError.getInstance()
        	   },
        	   contexts, 
        	   params,
        	   PARAM_SOURCES,
        	   CLOSES, 
        	   CLOSES_SUPPORT_IDS, 
        	   bucket);
    }
}
