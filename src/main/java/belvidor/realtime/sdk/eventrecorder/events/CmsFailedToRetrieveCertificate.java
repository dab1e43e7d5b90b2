/*
 * Describes an error event from the "Certificate Manager" interface as an AEventRecord subclass
 * built entirely from static constants plus caller input. The constructors form a chain: the
 * shorter ones supply null for absent arguments and call the three-argument constructor. Only that
 * constructor calls super, with the event id, support id, interface label, categories and
 * parameter sources.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class CmsFailedToRetrieveCertificate
extends AEventRecord
{
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final Object[] PARAM_SOURCES =  { 0, 1, 2 };

    public static final int EVENT_ID = -1073740512;
    /**
     * Derived from EVENT_ID when the class initialises, so the two values always stay consistent.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsFailedToRetrieveCertificate() {
        this((AContext[]) null, (Object[]) null, null);
    }

    public CmsFailedToRetrieveCertificate(AContext[] contexts, Object[] parameters, byte[] dataBytes) {
        // The category class Error is written with its package, since the plain name would mean
        // java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, dataBytes);
    }

    public CmsFailedToRetrieveCertificate(AContext[] contexts, Object[] parameters) {
        this(contexts, parameters, null);
    }

    /**
     * Calling new CmsFailedToRetrieveCertificate(null) does not compile, because the AContext[]
     * and byte[] constructors fit equally well. A cast resolves it.
     */
    public CmsFailedToRetrieveCertificate(Object[] parameters) {
        this((AContext[]) null, parameters, null);
    }

    public CmsFailedToRetrieveCertificate(Object[] parameters, byte[] dataBytes) {
        this((AContext[]) null, parameters, dataBytes);
    }

    public CmsFailedToRetrieveCertificate(AContext[] contexts) {
        this(contexts, (Object[]) null, null);
    }

    public CmsFailedToRetrieveCertificate(AContext[] contexts, byte[] dataBytes) {
        this(contexts, (Object[]) null, dataBytes);
    }

    public CmsFailedToRetrieveCertificate(byte[] dataBytes) {
        this((AContext[]) null, (Object[]) null, dataBytes);
    }
}
