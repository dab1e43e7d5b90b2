/*
 * Represents an error event of the "Certificate Manager" interface as an AEventRecord subclass.
 * Everything fixed about the event sits in static fields, and only the three-argument constructor
 * calls super. The other constructors substitute null for the arguments they do not take and
 * delegate to it, so construction always ends in the same superclass call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class CmsFailedToRetrieveLocalCertificate
extends AEventRecord
{
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final Object[] PARAM_SOURCES =  { 0, 1, 2 };

    public static final int EVENT_ID = -1073740510;
    /**
     * Derived from EVENT_ID at class initialisation. Changing EVENT_ID alone is enough to change
     * both identifiers.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsFailedToRetrieveLocalCertificate() {
        this((AContext[]) null, (Object[]) null, null);
    }

    public CmsFailedToRetrieveLocalCertificate(AContext[] contexts, Object[] parameters, byte[] dataBytes) {
        // The categories array is rebuilt for each new instance. Writing Error with its full
        // package keeps it from meaning java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, dataBytes);
    }

    public CmsFailedToRetrieveLocalCertificate(AContext[] contexts, Object[] parameters) {
        this(contexts, parameters, null);
    }

    public CmsFailedToRetrieveLocalCertificate(Object[] parameters) {
        this((AContext[]) null, parameters, null);
    }

    public CmsFailedToRetrieveLocalCertificate(Object[] parameters, byte[] dataBytes) {
        this((AContext[]) null, parameters, dataBytes);
    }

    /**
     * Two-argument calls with a null second argument would be ambiguous, so this overload gives a
     * way to pass contexts only.
     */
    public CmsFailedToRetrieveLocalCertificate(AContext[] contexts) {
        this(contexts, (Object[]) null, null);
    }

    public CmsFailedToRetrieveLocalCertificate(AContext[] contexts, byte[] dataBytes) {
        this(contexts, (Object[]) null, dataBytes);
    }

    public CmsFailedToRetrieveLocalCertificate(byte[] dataBytes) {
        this((AContext[]) null, (Object[]) null, dataBytes);
    }
}
