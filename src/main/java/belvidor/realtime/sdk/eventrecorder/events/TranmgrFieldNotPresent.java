/*
 * Defines a Transaction Manager event record tagged Warning, OperationalIssue, LegacyEventLogEvent
 * and Declined; it is the only record here that carries Declined. Each shorthand constructor fills
 * the slots it does not take with null and forwards to the three-argument constructor. That
 * constructor hands AEventRecord the ids, the categories, the parameter sources and null close
 * lists.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public class TranmgrFieldNotPresent extends AEventRecord
{
    /**
     * Two context class literals followed by the single boxed index 0, so it has one entry fewer
     * than the table in TranmgrFieldInvalid. It is shared by all instances.
     */
    private static final Object[] PARAM_SOURCES = 
    {
        MessageContext.class, NodeContext.class, 0,
    };

    public static final int EVENT_ID = -2147478642;
    /**
     * Derived from EVENT_ID through AEventRecord.getLowWord when the class initializes.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";
    
    public TranmgrFieldNotPresent()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public TranmgrFieldNotPresent(AContext[] context, Object[] detail, byte[] data)
    {
        // Declined is listed fourth, after the three categories shared with the field-invalid
        // record. The trailing comma is legal in an array initializer and adds no element.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] 
        { 
            Warning.getInstance(), 
            OperationalIssue.getInstance(),
            LegacyEventLogEvent.getInstance(),
            Declined.getInstance(),
        }, 
        context, detail, 
        PARAM_SOURCES, 
        CLOSES, CLOSES_SUPPORT_IDS, data);
    }
    
    //-- SPECIALIZED CONSTRUCTORS --//
    public TranmgrFieldNotPresent(AContext[] context, Object[] detail){  this(context, detail, (byte[])null); }
    public TranmgrFieldNotPresent(Object[] detail){  this((AContext[])null, detail, (byte[])null); }
    public TranmgrFieldNotPresent(Object[] detail, byte[] data){  this((AContext[])null, detail, data); }
    /**
     * Picked over the Object[] overload whenever the argument's static type is AContext[], since
     * AContext[] is the narrower match. Passing a bare null is ambiguous and must be cast.
     */
    public TranmgrFieldNotPresent(AContext[] context){  this(context, (Object[])null, (byte[])null); }
    public TranmgrFieldNotPresent(AContext[] context, byte[] data){  this(context, (Object[])null, data); }
    public TranmgrFieldNotPresent(byte[] data){  this((AContext[])null, (Object[])null, data); }
}
