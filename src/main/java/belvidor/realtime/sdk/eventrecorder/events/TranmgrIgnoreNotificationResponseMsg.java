/*
 * Defines a Transaction Manager event record tagged Warning and LegacyEventLogEvent. Its parameter
 * sources name three context classes (message, node and transaction) ahead of index 0. Every
 * shorthand constructor passes null for the arguments it lacks and defers to the three-argument
 * constructor. That constructor forwards the ids, categories, sources and null close lists to
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

public class TranmgrIgnoreNotificationResponseMsg extends AEventRecord
{
    /**
     * Adds TransactionContext as a third class literal before the boxed index 0, making four
     * entries in order. The array is static and shared, so editing it affects all instances.
     */
    private static final Object[] PARAM_SOURCES = 
    {
        MessageContext.class, NodeContext.class, TransactionContext.class, 0,
    };

    public static final int EVENT_ID = -2147478487;
    /**
     * Calculated from EVENT_ID through AEventRecord.getLowWord once, when the class is
     * initialized.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrIgnoreNotificationResponseMsg()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public TranmgrIgnoreNotificationResponseMsg(AContext[] context, Object[] detail, byte[] data)
    {
        // Carries the same two categories as TranmgrIgnoreNodeMsg. Each instance receives its own
        // array.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] 
        { 
            Warning.getInstance(), 
            LegacyEventLogEvent.getInstance(),
        }, 
        context, detail, 
        PARAM_SOURCES, 
        CLOSES, CLOSES_SUPPORT_IDS, data);
    }
    
    //-- SPECIALIZED CONSTRUCTORS --//
    public TranmgrIgnoreNotificationResponseMsg(AContext[] context, Object[] detail){  this(context, detail, (byte[])null); }
    public TranmgrIgnoreNotificationResponseMsg(Object[] detail){  this((AContext[])null, detail, (byte[])null); }
    public TranmgrIgnoreNotificationResponseMsg(Object[] detail, byte[] data){  this((AContext[])null, detail, data); }
    /**
     * Because AContext[] is narrower than Object[], an AContext[] argument picks this overload.
     * Passing null needs a cast to avoid ambiguity with the byte[] form.
     */
    public TranmgrIgnoreNotificationResponseMsg(AContext[] context){  this(context, (Object[])null, (byte[])null); }
    public TranmgrIgnoreNotificationResponseMsg(AContext[] context, byte[] data){  this(context, (Object[])null, data); }
    public TranmgrIgnoreNotificationResponseMsg(byte[] data){  this((AContext[])null, (Object[])null, data); }
}
