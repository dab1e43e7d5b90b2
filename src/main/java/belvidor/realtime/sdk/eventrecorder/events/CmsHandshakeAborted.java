/*
 * Defines a warning-level event record for the "Certificate Manager" interface, also tagged as an
 * operational issue and a legacy event log event. The seven shorter constructors fill whatever the
 * caller leaves out with null and delegate to the three-argument constructor. That constructor
 * forwards everything, plus the static tables, to AEventRecord. Those tables are filled in the
 * static block at class initialization, so they are ready before the first constructor runs.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class CmsHandshakeAborted extends AEventRecord {
    private static final Object[] PARAM_SOURCES;
    /**
     * Must stay equal to the literal passed to super below, which does not refer to this constant.
     */
    public static final int EVENT_ID = -2147482342;
    public static final int SUPPORT_ID;
    private static final int[] CLOSES;
    private static final int[] CLOSES_SUPPORT_IDS;
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsHandshakeAborted() {
        // All three parts are null here, so the record carries only the fixed id, interface,
        // support id and categories from the superclass call.
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public CmsHandshakeAborted(AContext[] context, Object[] detail, byte[] data) {
        // Categories are listed in the order Warning, OperationalIssue, LegacyEventLogEvent, and a
        // new array is made per instance.
        super(-2147482342, "Certificate Manager", SUPPORT_ID, new ACategory[]{Warning.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance()}, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public CmsHandshakeAborted(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public CmsHandshakeAborted(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public CmsHandshakeAborted(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public CmsHandshakeAborted(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public CmsHandshakeAborted(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public CmsHandshakeAborted(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }

    static {
        // Mixes class objects with an int literal; because the array is Object[], the 0 is
        // autoboxed to an Integer, and the three entries reach AEventRecord in this order.
        PARAM_SOURCES = new Object[]{EndpointContext.class, 0, ExceptionContext.class};
        // Filled from the inherited getLowWord applied to the event id, evaluated once when the
        // class loads.
        SUPPORT_ID = getLowWord(-2147482342);
        // Both closing tables stay null, so the superclass receives null for each.
        CLOSES = null;
        CLOSES_SUPPORT_IDS = null;
    }
}
