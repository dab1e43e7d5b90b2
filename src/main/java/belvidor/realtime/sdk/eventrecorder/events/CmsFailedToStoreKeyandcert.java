/*
 * Defines an error event for the "Certificate Manager" interface on top of AEventRecord. Static
 * fields fix its event id, its derived support id, its categories and its parameter sources. The
 * constructors all delegate to the three-argument version, putting null in place of any omitted
 * argument, and that version makes the single superclass call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;

public class CmsFailedToStoreKeyandcert
extends AEventRecord
{
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final Object[] PARAM_SOURCES =  { 0, 1, 2 };

    /**
     * The support id below is derived from this value, so changing it alters both.
     */
    public static final int EVENT_ID = -1073740504;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsFailedToStoreKeyandcert() {
        this((AContext[]) null, (Object[]) null, null);
    }

    public CmsFailedToStoreKeyandcert(AContext[] contexts, Object[] parameters, byte[] dataBytes) {
        // The package prefix on Error is required, because the simple name would otherwise refer
        // to java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), SoftwareError.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, dataBytes);
    }

    public CmsFailedToStoreKeyandcert(AContext[] contexts, Object[] parameters) {
        this(contexts, parameters, null);
    }

    /**
     * A bare null here does not compile, because the AContext[] and byte[] one-argument overloads
     * also match. Cast it to Object[].
     */
    public CmsFailedToStoreKeyandcert(Object[] parameters) {
        this((AContext[]) null, parameters, null);
    }

    public CmsFailedToStoreKeyandcert(Object[] parameters, byte[] dataBytes) {
        this((AContext[]) null, parameters, dataBytes);
    }

    public CmsFailedToStoreKeyandcert(AContext[] contexts) {
        this(contexts, (Object[]) null, null);
    }

    public CmsFailedToStoreKeyandcert(AContext[] contexts, byte[] dataBytes) {
        this(contexts, (Object[]) null, dataBytes);
    }

    /**
     * Both contexts and parameters go to the superclass as null, and only the raw bytes are kept.
     */
    public CmsFailedToStoreKeyandcert(byte[] dataBytes) {
        this((AContext[]) null, (Object[]) null, dataBytes);
    }
}
