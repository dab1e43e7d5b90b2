/*
 * Defines an informational initialization event record for the "Certificate Manager" interface. It
 * has no parameter sources and no closing tables. Every constructor delegates, with nulls for
 * omitted parts, to the three-argument constructor, which gives AEventRecord the fixed id,
 * interface name, support id and categories. It matches the initialized event except for its id.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.Initialization;

public class CmsInitializingCryptoLibs extends AEventRecord {
    private static final Object[] PARAM_SOURCES;
    /**
     * Kept in step by hand with the literal passed to super below.
     */
    public static final int EVENT_ID = 1073743149;
    public static final int SUPPORT_ID;
    private static final int[] CLOSES;
    private static final int[] CLOSES_SUPPORT_IDS;
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsInitializingCryptoLibs() {
        // Builds a bare record: contexts, details and data are all null.
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public CmsInitializingCryptoLibs(AContext[] context, Object[] detail, byte[] data) {
        // The categories Informational and Initialization go into a new array on every
        // construction.
        super(1073743149, "Certificate Manager", SUPPORT_ID, new ACategory[]{Informational.getInstance(), Initialization.getInstance()}, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public CmsInitializingCryptoLibs(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public CmsInitializingCryptoLibs(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public CmsInitializingCryptoLibs(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public CmsInitializingCryptoLibs(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public CmsInitializingCryptoLibs(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public CmsInitializingCryptoLibs(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }

    static {
        // Null rather than an empty array, so the superclass gets null as the parameter-source
        // table for this event.
        PARAM_SOURCES = null;
        // Derived from the event id through the inherited getLowWord during class initialization.
        SUPPORT_ID = getLowWord(1073743149);
        // No closing tables: both are set to null.
        CLOSES = null;
        CLOSES_SUPPORT_IDS = null;
    }
}
