/*
 * Defines an error event record for the "Certificate Manager" interface, raised when an insecure
 * protocol request is not processed, and classed as error, message processing and operational
 * issue. The shorter constructors put null in for any missing context array, detail array or data
 * bytes and call the three-argument constructor. That constructor hands AEventRecord the fixed id,
 * interface name, support id, a new category array, the static parameter-source table and the
 * caller's arguments. The static block sets the tables at class initialization.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class CmsProtocolInsecureRequestNotProcessed extends AEventRecord {
    private static final Object[] PARAM_SOURCES;
    /**
     * Must match the literal in the super call, which does not use this constant.
     */
    public static final int EVENT_ID = -1073740488;
    public static final int SUPPORT_ID;
    private static final int[] CLOSES;
    private static final int[] CLOSES_SUPPORT_IDS;
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsProtocolInsecureRequestNotProcessed() {
        // Builds a record that carries only the fixed values, with no contexts, details or data.
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public CmsProtocolInsecureRequestNotProcessed(AContext[] context, Object[] detail, byte[] data) {
        // Error is written with its package to avoid java.lang.Error; the three categories go into
        // a new array for each record.
        super(-1073740488, "Certificate Manager", SUPPORT_ID, new ACategory[]{belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), MessageProcessing.getInstance(), OperationalIssue.getInstance()}, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public CmsProtocolInsecureRequestNotProcessed(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public CmsProtocolInsecureRequestNotProcessed(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public CmsProtocolInsecureRequestNotProcessed(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public CmsProtocolInsecureRequestNotProcessed(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public CmsProtocolInsecureRequestNotProcessed(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public CmsProtocolInsecureRequestNotProcessed(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }

    static {
        // Holds two autoboxed Integer values followed by the ExceptionContext class object, and
        // reaches AEventRecord in that order.
        PARAM_SOURCES = new Object[]{0, 1, ExceptionContext.class};
        // Computed once at class initialization by the inherited getLowWord from the event id.
        SUPPORT_ID = getLowWord(-1073740488);
        // Left null together with the support-id table.
        CLOSES = null;
        CLOSES_SUPPORT_IDS = null;
    }
}
