/*
 * Defines an informational event record for the "Certificate Manager" interface, logged when an
 * insecure protocol response is sent, with the Informational and MessageProcessing categories.
 * Each convenience constructor supplies null for any missing part and calls the three-argument
 * constructor, which forwards the fixed values and the static parameter-source table to
 * AEventRecord. It shares its categories with the request-received event, but its table has the
 * same two kinds of entry in reverse order.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;

public class CmsProtocolInsecureResponseSent extends AEventRecord {
    private static final Object[] PARAM_SOURCES;
    /**
     * The literal passed to super must equal this constant, since the call does not reference it.
     */
    public static final int EVENT_ID = 1073743159;
    public static final int SUPPORT_ID;
    private static final int[] CLOSES;
    private static final int[] CLOSES_SUPPORT_IDS;
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsProtocolInsecureResponseSent() {
        // Produces a record with null contexts, details and data.
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public CmsProtocolInsecureResponseSent(AContext[] context, Object[] detail, byte[] data) {
        // Informational and MessageProcessing are fetched via getInstance into a new array per
        // record.
        super(1073743159, "Certificate Manager", SUPPORT_ID, new ACategory[]{Informational.getInstance(), MessageProcessing.getInstance()}, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public CmsProtocolInsecureResponseSent(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public CmsProtocolInsecureResponseSent(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public CmsProtocolInsecureResponseSent(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public CmsProtocolInsecureResponseSent(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public CmsProtocolInsecureResponseSent(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public CmsProtocolInsecureResponseSent(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }

    static {
        // The int literal comes first here, autoboxed to Integer, followed by the EndpointContext
        // class object.
        PARAM_SOURCES = new Object[]{0, EndpointContext.class};
        // Set at class initialization from the inherited getLowWord applied to the event id.
        SUPPORT_ID = getLowWord(1073743159);
        // Both closing tables stay null.
        CLOSES = null;
        CLOSES_SUPPORT_IDS = null;
    }
}
