/*
 * Defines an informational record of a client connection for the "Certificate Manager" interface,
 * tagged with the Informational and Connected categories. Each constructor fills the missing
 * contexts, details or data with null and reaches the three-argument constructor. That constructor
 * gives AEventRecord the fixed id, interface name and support id, the categories, the static
 * parameter-source table and the caller's arguments. The table fields are set once in the static
 * block, which runs before any instance is built.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Connected;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;

public class CmsInitialClientConnection extends AEventRecord {
    private static final Object[] PARAM_SOURCES;
    /**
     * Repeated as a literal in the super call, so the two have to be kept equal by hand.
     */
    public static final int EVENT_ID = 1073743151;
    public static final int SUPPORT_ID;
    private static final int[] CLOSES;
    private static final int[] CLOSES_SUPPORT_IDS;
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsInitialClientConnection() {
        // No contexts, details or data are attached; the casts select the three-argument
        // constructor without doubt.
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public CmsInitialClientConnection(AContext[] context, Object[] detail, byte[] data) {
        // The two categories are fetched through getInstance and put in a new array for every
        // record.
        super(1073743151, "Certificate Manager", SUPPORT_ID, new ACategory[]{Informational.getInstance(), Connected.getInstance()}, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public CmsInitialClientConnection(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public CmsInitialClientConnection(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public CmsInitialClientConnection(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    /**
     * A caller using only this overload with a bare null must cast it, because the Object[] and
     * byte[] single-argument overloads would also accept null.
     */
    public CmsInitialClientConnection(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public CmsInitialClientConnection(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public CmsInitialClientConnection(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }

    static {
        // A single entry, the EndpointContext class object, is supplied as this event's parameter
        // source.
        PARAM_SOURCES = new Object[]{EndpointContext.class};
        // Computed with the inherited getLowWord from the event id at class initialization, so
        // SUPPORT_ID is not inlined into other classes the way EVENT_ID is.
        SUPPORT_ID = getLowWord(1073743151);
        CLOSES = null;
        CLOSES_SUPPORT_IDS = null;
    }
}
