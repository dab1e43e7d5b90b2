package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/**
 * Description: Parameter %1 value (%2) is invalid.
 */

public class NodeParameterValueInvalid extends AEventRecord
{
    /**
     * Compile-time constants
     */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	/**
	 * The indices 0 and 1 point into params and line up with %1 (parameter name) and %2 (value).
	 * Swapping them swaps the two in the message.
	 */
	private static final Object[] PARAM_SOURCES = { Integer.valueOf(0), Integer.valueOf(1) };

    /**
     * Null means the event closes nothing.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null; //N/A
    private static final int[] CLOSES             = null; //N/A

    /**
     * The event identifier (including class code and severity code)
     */
    public static final int EVENT_ID = 0xc0000200;

    /**
     * The support identifier is a bitfield ID that tells technical support
     * exactly what the problem is. (low word only)
     */
    public static final int SUPPORT_ID = getLowWord (EVENT_ID);

    /**
     * Constructor.
     */
    public NodeParameterValueInvalid ()
    {
    	// The casts are required to choose between overloads with array parameters.
    	this ((AContext[]) null, (Object[]) null);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     */
    public NodeParameterValueInvalid (Object[] params)
    {
    	// Goes straight to the full constructor with a null bucket, so category setup lives in one
    	// place.
    	this ((AContext[]) null, params, (byte[]) null);
    }

    /**
     * Constructor.
     * @param params required parameters
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodeParameterValueInvalid (Object[] params, byte[] bucket)
    {
    	this ((AContext[]) null, params, bucket);
    }
    
    /**
     * Constructor.
     * @param contexts optional event chain path
     */
    public NodeParameterValueInvalid (AContext[] contexts)
    {
    	this (contexts, (Object[]) null);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     * @param contexts optional event chain path
     */
    public NodeParameterValueInvalid (AContext[] contexts, Object[] params)
    {
    	this (contexts, params, (byte[]) null);
    }

    /**
     * Constructor.
     * @param contexts optional event chain path
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodeParameterValueInvalid (AContext[] contexts, byte[] bucket)
    {
        // The Object[] cast disambiguates null params from the bucket overload.
        this (contexts, (Object[]) null, bucket);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     * @param contexts optional event chain path
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodeParameterValueInvalid (AContext[] contexts, Object[] params, byte[] bucket)
    {
        // The category order is kept as in the siblings, with Error first as the EventLog
        // category. The category array is rebuilt on each construction.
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
