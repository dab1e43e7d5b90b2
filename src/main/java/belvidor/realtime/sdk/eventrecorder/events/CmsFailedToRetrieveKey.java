/*
 * Records an error event for the "Certificate Manager" interface as an AEventRecord. Static fields
 * fix the identity of the event. The constructors let callers supply any combination of contexts,
 * parameters and raw bytes, and each funnels into the three-argument constructor, which makes the
 * single superclass call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class CmsFailedToRetrieveKey
extends AEventRecord
{
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final Object[] PARAM_SOURCES =  { 0, 1, 2 };

    public static final int EVENT_ID = -1073740491;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * The same label is used by every event shown here, so records from these classes share this
     * interface name.
     */
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsFailedToRetrieveKey() {
        this((AContext[]) null, (Object[]) null, null);
    }

    public CmsFailedToRetrieveKey(AContext[] contexts, Object[] parameters, byte[] dataBytes) {
        // A fresh ACategory array is allocated on each construction. Error is qualified to avoid
        // java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, dataBytes);
    }

    public CmsFailedToRetrieveKey(AContext[] contexts, Object[] parameters) {
        this(contexts, parameters, null);
    }

    public CmsFailedToRetrieveKey(Object[] parameters) {
        this((AContext[]) null, parameters, null);
    }

    public CmsFailedToRetrieveKey(Object[] parameters, byte[] dataBytes) {
        this((AContext[]) null, parameters, dataBytes);
    }

    /**
     * Passing null as the second argument instead, as in new CmsFailedToRetrieveKey(contexts,
     * null), is ambiguous between the Object[] and byte[] overloads. This one-argument form avoids
     * that.
     */
    public CmsFailedToRetrieveKey(AContext[] contexts) {
        this(contexts, (Object[]) null, null);
    }

    public CmsFailedToRetrieveKey(AContext[] contexts, byte[] dataBytes) {
        this(contexts, (Object[]) null, dataBytes);
    }

    public CmsFailedToRetrieveKey(byte[] dataBytes) {
        this((AContext[]) null, (Object[]) null, dataBytes);
    }
}
