/*
 * Defines a Transaction Manager event record tagged Warning, OperationalIssue and
 * LegacyEventLogEvent. Its parameter sources are the message and node context classes plus index
 * 0. The convenience constructors substitute null for omitted context, detail or data and call the
 * three-argument constructor. That constructor passes everything, including null close lists, to
 * AEventRecord.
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

public class TranmgrIccFieldNotPresent extends AEventRecord
{
    /**
     * Mirrors the table in TranmgrIccDataInvalid: two context class literals, then the boxed index
     * 0. It is shared across all instances.
     */
    private static final Object[] PARAM_SOURCES = 
    {
        MessageContext.class, NodeContext.class, 0,
    };

    public static final int EVENT_ID = -2147478586;
    /**
     * Computed once from EVENT_ID by AEventRecord.getLowWord.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrIccFieldNotPresent()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public TranmgrIccFieldNotPresent(AContext[] context, Object[] detail, byte[] data)
    {
        // Categories appear in the order Warning, OperationalIssue, LegacyEventLogEvent, and each
        // construction allocates a fresh array.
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
    public TranmgrIccFieldNotPresent(AContext[] context, Object[] detail){  this(context, detail, (byte[])null); }
    public TranmgrIccFieldNotPresent(Object[] detail){  this((AContext[])null, detail, (byte[])null); }
    public TranmgrIccFieldNotPresent(Object[] detail, byte[] data){  this((AContext[])null, detail, data); }
    /**
     * A caller passing an AContext[] reaches this overload because it is more specific than the
     * Object[] one. Passing null requires an explicit cast.
     */
    public TranmgrIccFieldNotPresent(AContext[] context){  this(context, (Object[])null, (byte[])null); }
    public TranmgrIccFieldNotPresent(AContext[] context, byte[] data){  this(context, (Object[])null, data); }
    public TranmgrIccFieldNotPresent(byte[] data){  this((AContext[])null, (Object[])null, data); }
}
