/*
 * Defines an informational, operational-state event record that names
 * ScopeHighQueueThresholdCrossed in its two closing arrays. It is otherwise built like the other
 * event types: constants and categories go to the AEventRecord constructor, and the shorter
 * constructors fill omitted arguments with null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalState;

public class ScopeLowQueueThresholdCrossed extends AEventRecord
{
	private static final Object[] PARAM_SOURCES = new Object[] { 0 };
    public static final int EVENT_ID = 1073747831;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(1073747831);
    /**
     * Parallel to CLOSES_SUPPORT_IDS, entry for entry. The entry here is a literal equal to
     * ScopeHighQueueThresholdCrossed.EVENT_ID, while the next line reads that class's SUPPORT_ID
     * directly, so only this entry has to be updated by hand.
     */
    private static final int[] CLOSES = new int[] { -2147477642 };
    private static final int[] CLOSES_SUPPORT_IDS = new int[] { ScopeHighQueueThresholdCrossed.SUPPORT_ID }; 
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public ScopeLowQueueThresholdCrossed()
    {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public ScopeLowQueueThresholdCrossed(AContext[] context, Object[] detail, byte[] data)
    {
        super(1073747831, SUPPORT_INTERFACE, SUPPORT_ID,
        		new ACategory[] { Informational.getInstance(), OperationalState.getInstance() },
                context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public ScopeLowQueueThresholdCrossed(AContext[] context, Object[] detail)
    {
    	this(context, detail, (byte[]) null);
    }

    /**
     * A call with an AContext[] argument never lands here, because the AContext[] overload is more
     * specific. Detail that happens to be typed AContext[] must be widened to Object[] first.
     */
    public ScopeLowQueueThresholdCrossed(Object[] detail)
    {
    	this((AContext[]) null, detail, (byte[]) null);
    }
    
    public ScopeLowQueueThresholdCrossed(Object[] detail, byte[] data)
    {
    	this((AContext[]) null, detail, data);
    }
    
    public ScopeLowQueueThresholdCrossed(AContext[] context)
    {
    	this(context, (Object[]) null, (byte[]) null);
    }

    public ScopeLowQueueThresholdCrossed(AContext[] context, byte[] data)
    {
    	this(context, (Object[]) null, data);
    }
    
    public ScopeLowQueueThresholdCrossed(byte[] data)
    {
    	this((AContext[]) null, (Object[]) null, data);
    }
}
