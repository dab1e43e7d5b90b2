package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/**
 * Description: There is not at least one Node Entity SAP Configured.
 * Recovery: N/A 
 */

public class NodeNoSapsConfigured extends AEventRecord
{
    /**
     * Compile-time constants
     */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";
	/**
	 * This event's only parameter comes from an InterchangeContext, not from params. Any index
	 * added here must match a placeholder in the message.
	 */
	private static final Object[] PARAM_SOURCES = { InterchangeContext.class };

    /**
     * Null means nothing is closed by this event. A non-null value would need CLOSES and
     * CLOSES_SUPPORT_IDS kept in step.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null; //n/a
    private static final int[] CLOSES             = null; //n/a

    /**
     * The event identifier (including class code and severity code)
     */
    public static final int EVENT_ID = 0xc0000201;

    /**
     * The support identifier is a bitfield ID that tells technical support
     * exactly what the problem is. (low word only)
     */
    public static final int SUPPORT_ID = getLowWord (EVENT_ID);

    /**
     * Constructor.
     */
    public NodeNoSapsConfigured ()
    {
    	// The casts pick among overloads that a bare null would leave ambiguous.
    	this ((AContext[]) null, (Object[]) null);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     */
    public NodeNoSapsConfigured (Object[] params)
    {
    	// All overloads funnel into the three-argument constructor, so the category list is fixed
    	// in one place.
    	this ((AContext[]) null, params, (byte[]) null);
    }

    /**
     * Constructor.
     * @param params required parameters
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodeNoSapsConfigured (Object[] params, byte[] bucket)
    {
    	this ((AContext[]) null, params, bucket);
    }
    
    /**
     * Constructor.
     * @param contexts optional event chain path
     */
    public NodeNoSapsConfigured (AContext[] contexts)
    {
    	this (contexts, (Object[]) null);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     * @param contexts optional event chain path
     */
    public NodeNoSapsConfigured (AContext[] contexts, Object[] params)
    {
    	this (contexts, params, (byte[]) null);
    }

    /**
     * Constructor.
     * @param contexts optional event chain path
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodeNoSapsConfigured (AContext[] contexts, byte[] bucket)
    {
        // The Object[] cast keeps this call from matching the (Object[], byte[]) overload.
        this (contexts, (Object[]) null, bucket);
    }
    
    /**
     * Constructor.
     * @param params required parameters
     * @param contexts optional event chain path
     * @param bucket the user defined DataBucket (of bytes), should be null if not needed.
     */
    public NodeNoSapsConfigured (AContext[] contexts, Object[] params, byte[] bucket)
    {
        // The first category listed is the EventLog category, as in the sibling events.
        // LegacyEventLogEvent is an extra category this event carries beyond Error and
        // ConfigurationError.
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
