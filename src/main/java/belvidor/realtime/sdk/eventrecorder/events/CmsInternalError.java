/*
 * Defines an internal-error event record for the "Certificate Manager" interface, classed as
 * error, operational issue and legacy event log event. Each convenience constructor fills absent
 * arguments with null and calls the three-argument constructor. That constructor passes
 * AEventRecord the event id, the interface name, the support id, a new category array, the static
 * parameter-source table and the caller's values. The static block sets the tables when the class
 * initializes, ahead of any construction.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class CmsInternalError extends AEventRecord {
    private static final Object[] PARAM_SOURCES;
    /**
     * The super call repeats this number as a literal, so both must change together.
     */
    public static final int EVENT_ID = -1073740515;
    public static final int SUPPORT_ID;
    private static final int[] CLOSES;
    private static final int[] CLOSES_SUPPORT_IDS;
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsInternalError() {
        // All three inputs are null; the casts direct the call to the three-argument constructor.
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public CmsInternalError(AContext[] context, Object[] detail, byte[] data) {
        // Error is fully qualified to keep it apart from java.lang.Error; a new three-entry
        // category array is built per record.
        super(-1073740515, "Certificate Manager", SUPPORT_ID, new ACategory[]{belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance()}, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public CmsInternalError(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public CmsInternalError(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public CmsInternalError(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public CmsInternalError(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public CmsInternalError(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public CmsInternalError(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }

    static {
        // Two int literals, autoboxed to Integer objects because the array is Object[]; there are
        // no context classes in this table.
        PARAM_SOURCES = new Object[]{0, 1};
        // Set from the inherited getLowWord applied to the event id when the class loads.
        SUPPORT_ID = getLowWord(-1073740515);
        // Both closing tables remain null.
        CLOSES = null;
        CLOSES_SUPPORT_IDS = null;
    }
}
