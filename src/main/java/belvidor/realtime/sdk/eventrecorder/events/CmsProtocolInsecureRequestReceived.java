/*
 * Defines an informational event record for the "Certificate Manager" interface, logged when an
 * insecure protocol request arrives, with the Informational and MessageProcessing categories. All
 * shorter constructors use null for the omitted arguments and delegate to the three-argument
 * constructor. That constructor passes AEventRecord the event id, interface name, support id,
 * categories, parameter-source table and the caller's values. Its table lists the endpoint context
 * first, while the response-sent event lists it last.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;

public class CmsProtocolInsecureRequestReceived extends AEventRecord {
    private static final Object[] PARAM_SOURCES;
    /**
     * The same value appears as a literal in the super call, so the two must be changed together.
     */
    public static final int EVENT_ID = 1073743158;
    public static final int SUPPORT_ID;
    private static final int[] CLOSES;
    private static final int[] CLOSES_SUPPORT_IDS;
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsProtocolInsecureRequestReceived() {
        // Nothing is attached; the casts fix which constructor is called.
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public CmsProtocolInsecureRequestReceived(AContext[] context, Object[] detail, byte[] data) {
        // The two categories are collected afresh into a new array for each instance.
        super(1073743158, "Certificate Manager", SUPPORT_ID, new ACategory[]{Informational.getInstance(), MessageProcessing.getInstance()}, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public CmsProtocolInsecureRequestReceived(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public CmsProtocolInsecureRequestReceived(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public CmsProtocolInsecureRequestReceived(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public CmsProtocolInsecureRequestReceived(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public CmsProtocolInsecureRequestReceived(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public CmsProtocolInsecureRequestReceived(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }

    static {
        // Holds the EndpointContext class object followed by an int literal, which is autoboxed to
        // Integer because the array is Object[].
        PARAM_SOURCES = new Object[]{EndpointContext.class, 0};
        // Derived via the inherited getLowWord during class initialization, so it is not a
        // compile-time constant.
        SUPPORT_ID = getLowWord(1073743158);
        // Both closing tables are null for this event.
        CLOSES = null;
        CLOSES_SUPPORT_IDS = null;
    }
}
