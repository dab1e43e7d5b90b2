/*
 * Defines a Transaction Manager event record tagged Warning and LegacyEventLogEvent. Its parameter
 * sources are the message, node and transaction context classes followed by index 0. Each
 * convenience constructor replaces missing context, detail or data with null and chains to the
 * three-argument constructor. That constructor hands the lot to AEventRecord with null close
 * lists.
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

public class TranmgrIgnoreResponseMsg extends AEventRecord
{
    /**
     * Same four entries in the same order as the TranmgrIgnoreNotificationResponseMsg table. It is
     * shared by every instance of this class.
     */
    private static final Object[] PARAM_SOURCES = 
    {
        MessageContext.class, NodeContext.class, TransactionContext.class, 0,
    };

    public static final int EVENT_ID = -2147478603;
    /**
     * Derived from EVENT_ID through AEventRecord.getLowWord at class initialization.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrIgnoreResponseMsg()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public TranmgrIgnoreResponseMsg(AContext[] context, Object[] detail, byte[] data)
    {
        // Uses only Warning and LegacyEventLogEvent, in that order, in a fresh array per instance.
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
    public TranmgrIgnoreResponseMsg(AContext[] context, Object[] detail){  this(context, detail, (byte[])null); }
    public TranmgrIgnoreResponseMsg(Object[] detail){  this((AContext[])null, detail, (byte[])null); }
    public TranmgrIgnoreResponseMsg(Object[] detail, byte[] data){  this((AContext[])null, detail, data); }
    /**
     * Receives any argument whose static type is AContext[], ahead of the Object[] overload. A
     * literal null must be cast to choose a constructor.
     */
    public TranmgrIgnoreResponseMsg(AContext[] context){  this(context, (Object[])null, (byte[])null); }
    public TranmgrIgnoreResponseMsg(AContext[] context, byte[] data){  this(context, (Object[])null, data); }
    /**
     * Supplies only raw data; context and detail go to AEventRecord as null.
     */
    public TranmgrIgnoreResponseMsg(byte[] data){  this((AContext[])null, (Object[])null, data); }
}
