/*
 * Defines a Transaction Manager event record tagged Warning, OperationalIssue and
 * LegacyEventLogEvent. Its parameter sources are a message context class, a node context class and
 * index 0. Each convenience constructor supplies null in place of any missing context, detail or
 * data. It then chains to the full constructor, which hands everything to AEventRecord along with
 * null close lists.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public class TranmgrIccDataInvalid extends AEventRecord
{
    /**
     * Same layout as TranmgrFieldNotPresent: two context classes, then index 0. The array is
     * shared by every instance, so it must stay unmodified.
     */
    private static final Object[] PARAM_SOURCES = 
    {
        MessageContext.class, NodeContext.class, 0,
    };

    public static final int EVENT_ID = -2147478585;
    /**
     * Taken from EVENT_ID through AEventRecord.getLowWord when the class loads.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";
    
    public TranmgrIccDataInvalid()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public TranmgrIccDataInvalid(AContext[] context, Object[] detail, byte[] data)
    {
        // Uses the same category order as TranmgrFieldInvalid. A new array is created for each
        // instance.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] 
        { 
            Warning.getInstance(), 
            OperationalIssue.getInstance(),
            LegacyEventLogEvent.getInstance(),
        }, 
        context, detail, 
        PARAM_SOURCES, 
        CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    //-- SPECIALIZED CONSTRUCTORS --//
    public TranmgrIccDataInvalid(AContext[] context, Object[] detail){  this(context, detail, (byte[])null); }
    public TranmgrIccDataInvalid(Object[] detail){  this((AContext[])null, detail, (byte[])null); }
    public TranmgrIccDataInvalid(Object[] detail, byte[] data){  this((AContext[])null, detail, data); }
    /**
     * Chosen over the Object[] overload for any AContext[] argument, because AContext[] is the
     * more specific type. A literal null needs a cast to pick an overload.
     */
    public TranmgrIccDataInvalid(AContext[] context){  this(context, (Object[])null, (byte[])null); }
    public TranmgrIccDataInvalid(AContext[] context, byte[] data){  this(context, (Object[])null, data); }
    public TranmgrIccDataInvalid(byte[] data){  this((AContext[])null, (Object[])null, data); }
}
