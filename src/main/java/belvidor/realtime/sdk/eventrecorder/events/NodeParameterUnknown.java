package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/**
 * Description: "Parameter %1 unknown.".
 */

public class NodeParameterUnknown extends AEventRecord
{
    /**
     * Compile-time constants
     */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	/**
	 * Integer.valueOf(0) is a position in params, not a context class. It feeds the one
	 * placeholder, %1, so callers must supply at least one element for the parameter name.
	 */
	private static final Object[] PARAM_SOURCES = { Integer.valueOf(0) };

    /**
     * Null means no earlier event is closed. CLOSES is left null in the same way.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null; //N/A
    private static final int[] CLOSES             = null; //N/A

    /**
     * The event identifier (including class code and severity code)
     */
    public static final int EVENT_ID = 0xc00001ff;

    /**
     * The support identifier is a bitfield ID that tells technical support
     * exactly what the problem is. (low word only)
     */
    public static final int SUPPORT_ID = getLowWord (EVENT_ID);

    /**
     * Constructor.
     */
    public NodeParameterUnknown ()
    {
    	// The casts resolve the overload; two bare nulls would be ambiguous.
    	this ((AContext[]) null, (Object[]) null);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     */
    public NodeParameterUnknown (Object[] params)
    {
    	// The byte[] cast selects the full constructor, so no bucket is attached.
    	this ((AContext[]) null, params, (byte[]) null);
    }

    /**
     * Constructor.
     * @param params required parameters
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodeParameterUnknown (Object[] params, byte[] bucket)
    {
    	this ((AContext[]) null, params, bucket);
    }
    
    /**
     * Constructor.
     * @param contexts optional event chain path
     */
    public NodeParameterUnknown (AContext[] contexts)
    {
    	this (contexts, (Object[]) null);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     * @param contexts optional event chain path
     */
    public NodeParameterUnknown (AContext[] contexts, Object[] params)
    {
    	this (contexts, params, (byte[]) null);
    }

    /**
     * Constructor.
     * @param contexts optional event chain path
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodeParameterUnknown (AContext[] contexts, byte[] bucket)
    {
        // The cast avoids ambiguity with the (AContext[], Object[]) overload when params is null.
        this (contexts, (Object[]) null, bucket);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     * @param contexts optional event chain path
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodeParameterUnknown (AContext[] contexts, Object[] params, byte[] bucket)
    {
        // The categories are fixed for every overload. The first entry is Error, in the EventLog
        // position, followed by OperationalIssue and LegacyEventLogEvent.
        super (EVENT_ID, 
        	   SUPPORT_INTERFACE,
        	   SUPPORT_ID, 
        	   new ACategory[]
        	   {
				   belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
				   OperationalIssue.getInstance(),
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
