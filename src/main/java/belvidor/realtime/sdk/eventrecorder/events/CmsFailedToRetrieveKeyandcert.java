/*
 * Defines an error event reported under "Certificate Manager" as a subclass of AEventRecord. Its
 * constants describe the event, and the constructors differ only in which of contexts, parameters
 * and raw bytes they accept. Missing ones become null before the three-argument constructor passes
 * everything to the superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class CmsFailedToRetrieveKeyandcert
extends AEventRecord
{
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    /**
     * A private static array that stays the same for every instance. AEventRecord receives it by
     * reference from the constructor below.
     */
    private static final Object[] PARAM_SOURCES =  { 0, 1, 2 };

    public static final int EVENT_ID = -1073740511;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsFailedToRetrieveKeyandcert() {
        this((AContext[]) null, (Object[]) null, null);
    }

    public CmsFailedToRetrieveKeyandcert(AContext[] contexts, Object[] parameters, byte[] dataBytes) {
        // Error needs its package prefix here, since the bare name resolves to java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, dataBytes);
    }

    public CmsFailedToRetrieveKeyandcert(AContext[] contexts, Object[] parameters) {
        this(contexts, parameters, null);
    }

    public CmsFailedToRetrieveKeyandcert(Object[] parameters) {
        this((AContext[]) null, parameters, null);
    }

    /**
     * Leaves contexts null, so the record depends only on the parameters and bytes given.
     */
    public CmsFailedToRetrieveKeyandcert(Object[] parameters, byte[] dataBytes) {
        this((AContext[]) null, parameters, dataBytes);
    }

    public CmsFailedToRetrieveKeyandcert(AContext[] contexts) {
        this(contexts, (Object[]) null, null);
    }

    public CmsFailedToRetrieveKeyandcert(AContext[] contexts, byte[] dataBytes) {
        this(contexts, (Object[]) null, dataBytes);
    }

    /**
     * Calling with a raw null is ambiguous among the one-argument overloads. Callers must cast it
     * to byte[] to reach this one.
     */
    public CmsFailedToRetrieveKeyandcert(byte[] dataBytes) {
        this((AContext[]) null, (Object[]) null, dataBytes);
    }
}
