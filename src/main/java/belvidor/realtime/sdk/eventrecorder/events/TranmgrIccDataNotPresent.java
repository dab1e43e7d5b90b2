/*
 * Defines a Transaction Manager event record tagged Warning, LegacyEventLogEvent and
 * OperationalIssue. It is the only record here that passes null as its parameter-source table. All
 * shorthand constructors default their missing arguments to null. They then delegate to the
 * three-argument constructor, which forwards to AEventRecord with null close lists.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class TranmgrIccDataNotPresent extends AEventRecord
{
    /**
     * Left null, so AEventRecord receives no parameter-source table for this event whatever detail
     * the caller supplies.
     */
    private static final Object[] PARAM_SOURCES = 
    null;

    public static final int EVENT_ID = -2147478574;
    /**
     * Obtained from EVENT_ID through AEventRecord.getLowWord at class initialization.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrIccDataNotPresent()
    {
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public TranmgrIccDataNotPresent(AContext[] context, Object[] detail, byte[] data)
    {
        // Lists LegacyEventLogEvent before OperationalIssue, as TranmgrHighQueueThresholdCrossed
        // does.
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
    public TranmgrIccDataNotPresent(AContext[] context, Object[] detail){  this(context, detail, (byte[])null); }
    public TranmgrIccDataNotPresent(Object[] detail){  this((AContext[])null, detail, (byte[])null); }
    public TranmgrIccDataNotPresent(Object[] detail, byte[] data){  this((AContext[])null, detail, data); }
    /**
     * Overload resolution sends an AContext[] here, not to the Object[] constructor. A bare null
     * is ambiguous with the byte[] form.
     */
    public TranmgrIccDataNotPresent(AContext[] context){  this(context, (Object[])null, (byte[])null); }
    public TranmgrIccDataNotPresent(AContext[] context, byte[] data){  this(context, (Object[])null, data); }
    public TranmgrIccDataNotPresent(byte[] data){  this((AContext[])null, (Object[])null, data); }
} // End of TranmgrIccDataNotPresent //
