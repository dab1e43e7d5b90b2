/*
 * Models one error event raised under the "Certificate Manager" interface as a subclass of
 * AEventRecord, with its fixed identity kept in static constants. Every public constructor
 * delegates to the three-argument one and substitutes null for any omitted contexts, parameters or
 * data bytes. That constructor then passes the constants and the caller's values to the superclass
 * in a single call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;

public class CmsFailedToRemoveEntry
extends AEventRecord
{
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final Object[] PARAM_SOURCES =  { 0, 1, 2 };

    public static final int EVENT_ID = -1073740500;
    /**
     * Computed from EVENT_ID during class initialisation, so editing EVENT_ID also changes this
     * value.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsFailedToRemoveEntry() {
        this((AContext[]) null, (Object[]) null, null);
    }

    public CmsFailedToRemoveEntry(AContext[] contexts, Object[] parameters, byte[] dataBytes) {
        // Error is fully qualified because the bare name would resolve to java.lang.Error rather
        // than the category class. A new category array is built for each instance.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), SoftwareError.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, dataBytes);
    }

    public CmsFailedToRemoveEntry(AContext[] contexts, Object[] parameters) {
        this(contexts, parameters, null);
    }

    public CmsFailedToRemoveEntry(Object[] parameters) {
        this((AContext[]) null, parameters, null);
    }

    public CmsFailedToRemoveEntry(Object[] parameters, byte[] dataBytes) {
        this((AContext[]) null, parameters, dataBytes);
    }

    public CmsFailedToRemoveEntry(AContext[] contexts) {
        this(contexts, (Object[]) null, null);
    }

    public CmsFailedToRemoveEntry(AContext[] contexts, byte[] dataBytes) {
        this(contexts, (Object[]) null, dataBytes);
    }

    public CmsFailedToRemoveEntry(byte[] dataBytes) {
        this((AContext[]) null, (Object[]) null, dataBytes);
    }
}
