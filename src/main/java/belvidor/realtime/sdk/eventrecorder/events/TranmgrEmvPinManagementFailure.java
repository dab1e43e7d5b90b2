/*
 * Defines a "Transaction Manager" event record at Warning level, also tagged LegacyEventLogEvent.
 * The convenience constructors supply null for whatever the caller omits, and all of them delegate
 * to the three-argument constructor. That constructor passes the class constants, a newly built
 * category array and the caller's contexts, params and user data to AEventRecord in one call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.IssuerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;

public class TranmgrEmvPinManagementFailure extends AEventRecord {

    /**
     * Interleaves two context classes with the integers 0, 1 and 2, five entries in all:
     * PanContext.class comes first and IssuerContext.class fourth. Every instance reuses the array
     * unchanged.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { PanContext.class, 0, 1, IssuerContext.class, 2 };

    public static final int EVENT_ID = -2147478534;

    /**
     * Derived from EVENT_ID through AEventRecord.getLowWord once, when the class is initialised.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    /**
     * Builds the event with no contexts, params or user data.
     */
    public TranmgrEmvPinManagementFailure() {
        this(null, null, null);
    }

    public TranmgrEmvPinManagementFailure(AContext[] contexts, Object[] params, byte[] userData) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, params, PARAM_SOURCES, CLOSES,
                CLOSES_SUPPORT_IDS, userData);
    }

    public TranmgrEmvPinManagementFailure(AContext[] contexts, Object[] params) {
        this(contexts, params, null);
    }

    public TranmgrEmvPinManagementFailure(Object[] params) {
        this(null, params, null);
    }

    public TranmgrEmvPinManagementFailure(Object[] params, byte[] userData) {
        this(null, params, userData);
    }

    public TranmgrEmvPinManagementFailure(AContext[] contexts) {
        this(contexts, null, null);
    }

    public TranmgrEmvPinManagementFailure(AContext[] contexts, byte[] userData) {
        this(contexts, null, userData);
    }

    public TranmgrEmvPinManagementFailure(byte[] userData) {
        this(null, null, userData);
    }
}
