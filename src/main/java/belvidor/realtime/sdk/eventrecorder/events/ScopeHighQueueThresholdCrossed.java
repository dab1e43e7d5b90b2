/*
 * Defines the event record with two categories, warning and operational state, whose EVENT_ID and
 * SUPPORT_ID are referenced by ScopeLowQueueThresholdCrossed. Each convenience constructor
 * forwards to the three-argument one with null for omitted context, detail or data, and that
 * constructor hands everything to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalState;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class ScopeHighQueueThresholdCrossed extends AEventRecord
{
    /**
     * The boxed integers 0 and 1 are passed unchanged to the base constructor, which decides how
     * each entry is resolved.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 0, 1 };
    public static final int EVENT_ID = -2147477642;
    /**
     * ScopeLowQueueThresholdCrossed reads this field into its CLOSES_SUPPORT_IDS and repeats the
     * EVENT_ID literal in its CLOSES. A change to this class's identifiers must therefore be
     * matched there by hand.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(-2147477642);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null; 

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public ScopeHighQueueThresholdCrossed()
    {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public ScopeHighQueueThresholdCrossed(AContext[] context, Object[] detail, byte[] data)
    {
        super(-2147477642, SUPPORT_INTERFACE, SUPPORT_ID,
        		new ACategory[] { Warning.getInstance(), OperationalState.getInstance() },
                context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public ScopeHighQueueThresholdCrossed(AContext[] context, Object[] detail)
    {
    	this(context, detail, (byte[]) null);
    }

    public ScopeHighQueueThresholdCrossed(Object[] detail)
    {
    	this((AContext[]) null, detail, (byte[]) null);
    }
    
    public ScopeHighQueueThresholdCrossed(Object[] detail, byte[] data)
    {
    	this((AContext[]) null, detail,  data);
    }
    
    public ScopeHighQueueThresholdCrossed(AContext[] context)
    {
    	this(context, (Object[]) null, (byte[]) null);
    }

    /**
     * Passing a bare null as the second argument would be ambiguous between this overload and
     * (AContext[], Object[]). Neither byte[] nor Object[] is more specific than the other, so
     * callers must cast.
     */
    public ScopeHighQueueThresholdCrossed(AContext[] context, byte[] data)
    {
    	this(context, (Object[]) null, data);
    }
    
    public ScopeHighQueueThresholdCrossed(byte[] data)
    {
    	this((AContext[]) null, (Object[]) null, data);
    }
}
