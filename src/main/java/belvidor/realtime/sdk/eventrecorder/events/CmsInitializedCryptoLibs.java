/*
 * Defines an informational initialization event record for the "Certificate Manager" interface. It
 * has no parameter sources and no closing tables. Every constructor delegates, with nulls for
 * omitted parts, to the three-argument constructor, which forwards the fixed id, interface name,
 * support id and categories to AEventRecord. It matches the initializing event except for its id.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.Initialization;

public class CmsInitializedCryptoLibs extends AEventRecord {
    private static final Object[] PARAM_SOURCES;
    /**
     * The literal in the super call below must match this value, since the call does not read the
     * constant.
     */
    public static final int EVENT_ID = 1073743150;
    public static final int SUPPORT_ID;
    private static final int[] CLOSES;
    private static final int[] CLOSES_SUPPORT_IDS;
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsInitializedCryptoLibs() {
        // Creates a record with nothing attached beyond the fixed values passed to the superclass.
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public CmsInitializedCryptoLibs(AContext[] context, Object[] detail, byte[] data) {
        // Informational and Initialization form the category array, and a new one is created per
        // instance.
        super(1073743150, "Certificate Manager", SUPPORT_ID, new ACategory[]{Informational.getInstance(), Initialization.getInstance()}, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public CmsInitializedCryptoLibs(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public CmsInitializedCryptoLibs(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public CmsInitializedCryptoLibs(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public CmsInitializedCryptoLibs(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public CmsInitializedCryptoLibs(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public CmsInitializedCryptoLibs(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }

    static {
        // Set to null rather than an empty array, so AEventRecord receives null as the
        // parameter-source table.
        PARAM_SOURCES = null;
        // Obtained from the inherited getLowWord at class initialization, before any constructor
        // can read it.
        SUPPORT_ID = getLowWord(1073743150);
        // Both closing tables are null for this event as well.
        CLOSES = null;
        CLOSES_SUPPORT_IDS = null;
    }
}
