/*
 * Defines an event record for the "Certificate Manager" interface, classed as error, database
 * error, operational issue and legacy event log event. Every constructor ends in the
 * three-argument one. That constructor passes AEventRecord the fixed event id, the interface name,
 * the derived support id, the category list and the static parameter-source table, along with the
 * caller's contexts, detail values and raw data. The static block sets the table fields once
 * during class initialization, before any instance exists, so all records hand over the same
 * PARAM_SOURCES array.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.DatabaseError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class CmsFailedToSyncDbToKeystore extends AEventRecord {
    private static final Object[] PARAM_SOURCES;
    /**
     * The super call below repeats this literal instead of reading the constant, so a change to
     * one must be copied to the other.
     */
    public static final int EVENT_ID = -1073740520;
    public static final int SUPPORT_ID;
    private static final int[] CLOSES;
    private static final int[] CLOSES_SUPPORT_IDS;
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsFailedToSyncDbToKeystore() {
        // Casting each null makes the target overload explicit; callers passing a bare null to a
        // one-argument constructor must cast it as well, because the AContext[] and byte[]
        // overloads would otherwise be ambiguous.
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public CmsFailedToSyncDbToKeystore(AContext[] context, Object[] detail, byte[] data) {
        // A new category array is built for each record; Error carries its full package name so it
        // cannot be read as java.lang.Error, which every Java file sees without an import.
        super(-1073740520, "Certificate Manager", SUPPORT_ID, new ACategory[]{belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), DatabaseError.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance()}, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public CmsFailedToSyncDbToKeystore(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public CmsFailedToSyncDbToKeystore(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public CmsFailedToSyncDbToKeystore(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public CmsFailedToSyncDbToKeystore(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public CmsFailedToSyncDbToKeystore(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public CmsFailedToSyncDbToKeystore(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }

    static {
        // Holds one entry, the ExceptionContext class object, given to AEventRecord as this
        // event's parameter sources.
        PARAM_SOURCES = new Object[]{ExceptionContext.class};
        // Derived from the event id through the inherited getLowWord rather than written out, so
        // it is not a compile-time constant and only gets its value when the class initializes.
        SUPPORT_ID = getLowWord(-1073740520);
        CLOSES = null;
        CLOSES_SUPPORT_IDS = null;
    }
}
