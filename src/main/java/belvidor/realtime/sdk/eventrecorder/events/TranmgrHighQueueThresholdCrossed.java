/*
 * Defines a Transaction Manager event record tagged Warning, LegacyEventLogEvent and
 * OperationalIssue, and its parameter sources contain no context classes. The shorthand
 * constructors supply null for each omitted context, detail or data argument and delegate to the
 * three-argument constructor. That constructor forwards everything to AEventRecord with null close
 * lists.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class TranmgrHighQueueThresholdCrossed extends AEventRecord
{
    /**
     * Holds only the boxed integers 0, 1 and 2, with no context class literal. No context import
     * is needed, and it is the longest run of indices in this set.
     */
    private static final Object[] PARAM_SOURCES = 
    {
        0, 1, 2,
    };

    public static final int EVENT_ID = -2147478542;
    /**
     * Derived from EVENT_ID through AEventRecord.getLowWord, once at class initialization.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrHighQueueThresholdCrossed()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public TranmgrHighQueueThresholdCrossed(AContext[] context, Object[] detail, byte[] data)
    {
        // LegacyEventLogEvent comes before OperationalIssue here, which is the reverse of the
        // order in the field records. Each instance gets its own array.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] 
        { 
            Warning.getInstance(), 
            LegacyEventLogEvent.getInstance(),
            OperationalIssue.getInstance(),
        }, 
        context, detail, 
        PARAM_SOURCES, 
        CLOSES, CLOSES_SUPPORT_IDS, data);
    }
    
    //-- SPECIALIZED CONSTRUCTORS --//
    public TranmgrHighQueueThresholdCrossed(AContext[] context, Object[] detail){  this(context, detail, (byte[])null); }
    public TranmgrHighQueueThresholdCrossed(Object[] detail){  this((AContext[])null, detail, (byte[])null); }
    public TranmgrHighQueueThresholdCrossed(Object[] detail, byte[] data){  this((AContext[])null, detail, data); }
    /**
     * An argument typed AContext[] resolves to this overload rather than the Object[] one. Use a
     * cast when passing null.
     */
    public TranmgrHighQueueThresholdCrossed(AContext[] context){  this(context, (Object[])null, (byte[])null); }
    public TranmgrHighQueueThresholdCrossed(AContext[] context, byte[] data){  this(context, (Object[])null, data); }
    public TranmgrHighQueueThresholdCrossed(byte[] data){  this((AContext[])null, (Object[])null, data); }
}
