/*
 * Represents an error event that the "Certificate Manager" interface records as an AEventRecord.
 * Its event id, support id, categories and parameter sources are class constants. Callers pick
 * whichever constructor matches the pieces they have, and each one reaches the three-argument
 * constructor, which hands everything to the superclass at once.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class CmsFailedToRetrieveCaRootCertificate
extends AEventRecord
{
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    /**
     * One array is shared by every instance and is passed to AEventRecord without being copied
     * here.
     */
    private static final Object[] PARAM_SOURCES =  { 0, 1, 2 };

    public static final int EVENT_ID = -1073740509;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsFailedToRetrieveCaRootCertificate() {
        this((AContext[]) null, (Object[]) null, null);
    }

    public CmsFailedToRetrieveCaRootCertificate(AContext[] contexts, Object[] parameters, byte[] dataBytes) {
        // This runs after the delegating constructors have replaced omitted arguments with null,
        // so contexts, parameters and dataBytes may each arrive here as null.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, dataBytes);
    }

    public CmsFailedToRetrieveCaRootCertificate(AContext[] contexts, Object[] parameters) {
        this(contexts, parameters, null);
    }

    public CmsFailedToRetrieveCaRootCertificate(Object[] parameters) {
        this((AContext[]) null, parameters, null);
    }

    public CmsFailedToRetrieveCaRootCertificate(Object[] parameters, byte[] dataBytes) {
        this((AContext[]) null, parameters, dataBytes);
    }

    public CmsFailedToRetrieveCaRootCertificate(AContext[] contexts) {
        this(contexts, (Object[]) null, null);
    }

    public CmsFailedToRetrieveCaRootCertificate(AContext[] contexts, byte[] dataBytes) {
        this(contexts, (Object[]) null, dataBytes);
    }

    /**
     * With only raw bytes given, both contexts and parameters reach the superclass as null, as
     * with the no-argument constructor.
     */
    public CmsFailedToRetrieveCaRootCertificate(byte[] dataBytes) {
        this((AContext[]) null, (Object[]) null, dataBytes);
    }
}
