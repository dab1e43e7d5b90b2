/*
 * Defines a Transaction Manager event record tagged with only Warning and LegacyEventLogEvent. Its
 * parameter sources are the message and node context classes and index 0. Shorthand constructors
 * fill omitted context, detail or data with null and forward to the full constructor. The full
 * constructor passes everything to AEventRecord with null close lists.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public class TranmgrIgnoreNodeMsg extends AEventRecord
{
    /**
     * Two context class literals followed by the boxed index 0, held in one static array that all
     * instances share.
     */
    private static final Object[] PARAM_SOURCES = 
    {
        MessageContext.class, NodeContext.class, 0,
    };

    public static final int EVENT_ID = -2147478602;
    /**
     * Derived from EVENT_ID through AEventRecord.getLowWord at class initialization.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrIgnoreNodeMsg()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public TranmgrIgnoreNodeMsg(AContext[] context, Object[] detail, byte[] data)
    {
        // Only two categories, so OperationalIssue is not attached to this event. A new array is
        // built for each instance.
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
    public TranmgrIgnoreNodeMsg(AContext[] context, Object[] detail){  this(context, detail, (byte[])null); }
    public TranmgrIgnoreNodeMsg(Object[] detail){  this((AContext[])null, detail, (byte[])null); }
    public TranmgrIgnoreNodeMsg(Object[] detail, byte[] data){  this((AContext[])null, detail, data); }
    /**
     * An AContext[] argument resolves here instead of to the Object[] overload. A null literal is
     * ambiguous and needs a cast.
     */
    public TranmgrIgnoreNodeMsg(AContext[] context){  this(context, (Object[])null, (byte[])null); }
    public TranmgrIgnoreNodeMsg(AContext[] context, byte[] data){  this(context, (Object[])null, data); }
    public TranmgrIgnoreNodeMsg(byte[] data){  this((AContext[])null, (Object[])null, data); }
}
