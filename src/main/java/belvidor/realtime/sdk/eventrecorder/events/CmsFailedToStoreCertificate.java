/*
 * Defines an error event from the "Certificate Manager" interface as an AEventRecord. It differs
 * from the other store events here only in its constants, including a ConfigurationError category
 * next to the error categories. Every public constructor ends in the three-argument one, which
 * passes caller data and the constants to the superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;

public class CmsFailedToStoreCertificate
extends AEventRecord
{
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    /**
     * This shared array is handed to AEventRecord by reference from every instance.
     */
    private static final Object[] PARAM_SOURCES =  { 0, 1, 2 };

    public static final int EVENT_ID = -1073740503;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsFailedToStoreCertificate() {
        this((AContext[]) null, (Object[]) null, null);
    }

    public CmsFailedToStoreCertificate(AContext[] contexts, Object[] parameters, byte[] dataBytes) {
        // Four categories are listed here, ending with ConfigurationError. Error is fully
        // qualified so that it does not resolve to java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), SoftwareError.getInstance(), LegacyEventLogEvent.getInstance(), ConfigurationError.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, dataBytes);
    }

    public CmsFailedToStoreCertificate(AContext[] contexts, Object[] parameters) {
        this(contexts, parameters, null);
    }

    /**
     * new CmsFailedToStoreCertificate(null) cannot compile, because the AContext[] and byte[]
     * overloads are equally specific. Cast the null argument.
     */
    public CmsFailedToStoreCertificate(Object[] parameters) {
        this((AContext[]) null, parameters, null);
    }

    public CmsFailedToStoreCertificate(Object[] parameters, byte[] dataBytes) {
        this((AContext[]) null, parameters, dataBytes);
    }

    public CmsFailedToStoreCertificate(AContext[] contexts) {
        this(contexts, (Object[]) null, null);
    }

    /**
     * The contexts and raw bytes go through unchanged, and parameters reaches the superclass as
     * null.
     */
    public CmsFailedToStoreCertificate(AContext[] contexts, byte[] dataBytes) {
        this(contexts, (Object[]) null, dataBytes);
    }

    public CmsFailedToStoreCertificate(byte[] dataBytes) {
        this((AContext[]) null, (Object[]) null, dataBytes);
    }
}
