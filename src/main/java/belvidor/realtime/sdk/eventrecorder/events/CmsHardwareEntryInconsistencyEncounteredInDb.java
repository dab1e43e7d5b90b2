/*
 * Defines an event record for the "Certificate Manager" interface, classed as error, database
 * error and operational state. The shorter constructors supply null for any context array, detail
 * array or data bytes not given, then call the three-argument constructor. That constructor hands
 * AEventRecord the event id, the interface name, the support id, a category array, the static
 * parameter-source table and the caller's values. The static fields are set in one static block at
 * class initialization, so they are never seen unset by any constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.DatabaseError;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalState;

public class CmsHardwareEntryInconsistencyEncounteredInDb extends AEventRecord {
    private static final Object[] PARAM_SOURCES;
    /**
     * The super call uses the same number as a literal, so both must be changed together.
     */
    public static final int EVENT_ID = -1073740485;
    public static final int SUPPORT_ID;
    private static final int[] CLOSES;
    private static final int[] CLOSES_SUPPORT_IDS;
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsHardwareEntryInconsistencyEncounteredInDb() {
        // Produces a record with no contexts, detail or raw data; everything else comes from the
        // fixed values in the three-argument call.
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public CmsHardwareEntryInconsistencyEncounteredInDb(AContext[] context, Object[] detail, byte[] data) {
        // Error is named with its full package so it is not confused with java.lang.Error; each
        // instance gets a new three-element category array.
        super(-1073740485, "Certificate Manager", SUPPORT_ID, new ACategory[]{belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), DatabaseError.getInstance(), OperationalState.getInstance()}, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public CmsHardwareEntryInconsistencyEncounteredInDb(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }

    public CmsHardwareEntryInconsistencyEncounteredInDb(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }

    public CmsHardwareEntryInconsistencyEncounteredInDb(Object[] detail, byte[] data) {
        this((AContext[]) null, detail, data);
    }

    public CmsHardwareEntryInconsistencyEncounteredInDb(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public CmsHardwareEntryInconsistencyEncounteredInDb(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public CmsHardwareEntryInconsistencyEncounteredInDb(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }

    static {
        // Contains only int literals, autoboxed to Integer objects since the array type is
        // Object[]; no context class appears here, unlike the tables of the neighbouring events
        // that list ExceptionContext or EndpointContext.
        PARAM_SOURCES = new Object[]{0, 1, 2};
        // Calculated from the event id by the inherited getLowWord when the class initializes, not
        // fixed at compile time.
        SUPPORT_ID = getLowWord(-1073740485);
        // Left null, as is the support-id table below, and passed to the superclass in that state.
        CLOSES = null;
        CLOSES_SUPPORT_IDS = null;
    }
}
