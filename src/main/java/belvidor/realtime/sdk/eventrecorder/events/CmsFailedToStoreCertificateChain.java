/*
 * Models an error event under the "Certificate Manager" interface as an AEventRecord subclass
 * whose identity is fixed by static constants. Callers choose a constructor by which of contexts,
 * parameters and raw bytes they hold. Each path fills the gaps with null and reaches the
 * three-argument constructor, where the one call to super is made.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;

public class CmsFailedToStoreCertificateChain
extends AEventRecord
{
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final Object[] PARAM_SOURCES =  { 0, 1, 2 };

    public static final int EVENT_ID = -1073740502;
    /**
     * Computed from EVENT_ID by AEventRecord.getLowWord during class initialisation, so it follows
     * any change to EVENT_ID.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsFailedToStoreCertificateChain() {
        this((AContext[]) null, (Object[]) null, null);
    }

    public CmsFailedToStoreCertificateChain(AContext[] contexts, Object[] parameters, byte[] dataBytes) {
        // Error is qualified with its package to keep the bare name from binding to
        // java.lang.Error. A new array is created per instance.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), SoftwareError.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, dataBytes);
    }

    public CmsFailedToStoreCertificateChain(AContext[] contexts, Object[] parameters) {
        this(contexts, parameters, null);
    }

    public CmsFailedToStoreCertificateChain(Object[] parameters) {
        this((AContext[]) null, parameters, null);
    }

    public CmsFailedToStoreCertificateChain(Object[] parameters, byte[] dataBytes) {
        this((AContext[]) null, parameters, dataBytes);
    }

    /**
     * new CmsFailedToStoreCertificateChain(contexts, null) would be ambiguous between the Object[]
     * and byte[] overloads. This constructor passes contexts alone.
     */
    public CmsFailedToStoreCertificateChain(AContext[] contexts) {
        this(contexts, (Object[]) null, null);
    }

    public CmsFailedToStoreCertificateChain(AContext[] contexts, byte[] dataBytes) {
        this(contexts, (Object[]) null, dataBytes);
    }

    public CmsFailedToStoreCertificateChain(byte[] dataBytes) {
        this((AContext[]) null, (Object[]) null, dataBytes);
    }
}
