/*
 * Builds an event record in the Informational, SystemicAlert and OperationalState categories for
 * the "SystemInfo" support interface. All other constructors substitute null for whatever they
 * omit and chain to the three-argument constructor, the only one that calls AEventRecord. It
 * passes null for the parameter sources and for both closing arrays.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalState;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;

/**
 * <p>
 * EventID: <b>1073750237</b>
 * <br>EventName: <b>Completed</b>
 * <br>Category: <b>Informational</b>, <b>SystemicAlert</b>, <b>OperationalState</b>
 * <br>SupportInterface: <b>SystemInfo</b>
 */
public class Completed extends AEventRecord {

    /**
     * Null rather than a listed array, so AEventRecord is given null here instead of any
     * parameter-source entries.
     */
    private static final Object[] PARAM_SOURCES = null;

    /**
     * The literal stays positive because bit 31 is clear: 0x40000000 is 1073741824, and adding
     * 0x20DD (8413) gives 1073750237.
     */
    public static final int EVENT_ID = 0x400020DD; // 1073750237

    /**
     * Derived once, when the class initializes, by AEventRecord.getLowWord on EVENT_ID, and then
     * shared by every instance.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "SystemInfo";

    public Completed() {
        // NOTE: We are calling "this" (and not "super") because we
        // will be calling super in the 'parent's constructor.
        //
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public Completed(AContext[] context, Object[] detail, byte[] data) {
        super(
                EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[]{Informational.getInstance(), SystemicAlert.getInstance(), OperationalState.getInstance()},
                context,
                detail,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                data
        );
    }


    public Completed(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public Completed(Object[] detail) {
        this(null, detail, null);
    }

    public Completed(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public Completed(AContext[] context) {
        this(context, null, null);
    }

    public Completed(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public Completed(byte[] data) {
        this(null, null, data);
    }

}
